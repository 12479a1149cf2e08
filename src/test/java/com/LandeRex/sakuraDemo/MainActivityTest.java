/*
 * Starts MainActivity through UnityLauncher and drives it with text commands, the way the game's
 * script and the player's taps would. Each engine.call names a method or a tap, followed by its
 * argument. Results are read from three places: Unity messages queued in UnityPlayer.messages,
 * requests logged by StandInServer, and intents the engine records as opened. The server's request
 * log outlives a single test, so firstRequest marks where this test's requests begin. Most jobs
 * first need the consent dialog accepted, which is what starts SDK init.
 */
package com.LandeRex.sakuraDemo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlarmManager;
import android.app.AppOpsManager;
import android.app.Application;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.provider.Settings;
import android.view.WindowManager;

import com.LandeRex.sakura.Notch.NotchScreenManager;
import com.engagelab.privates.push.api.NotificationMessage;
import com.privirix.qcsdk.plugin.jpush.QCSDKPushDelegate;
import com.tencent.bugly.crashreport.CrashReport;
import com.unity3d.player.UnityPlayer;
import com.xiaomi.gamecenter.sdk.MiCommplatform;

import engine.UnityLauncher;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowSystemProperties;
import org.robolectric.shadows.ShadowToast;

import standin.StandInServer;

/** Jobs 1-14: MainActivity started and driven as the launcher does (the game's C# calls in, Unity messages out). */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * Ten semicolon-separated fields with the role id first; the role rule test shows that nine
     * are enough.
     */
    private static final String ROLE = "10001;Sakura;1;Zone 1;Guild;12;3;500;1;Server 1";

    private final UnityLauncher engine = new UnityLauncher();
    private Application app;
    private MainActivity game;
    private int firstRequest;

    @Before
    public void startGame() throws Exception {
        // Taken before starting, so requests made during startup count for this test.
        firstRequest = StandInServer.requests().size();
        game = (MainActivity) engine.start();
        app = RuntimeEnvironment.getApplication();
    }

    /**
     * Taps the consent dialog's OK button by its view id name.
     */
    private void accept() throws Exception {
        engine.call("tap btn_welcome_ok");
    }

    /** Payloads of the Unity messages sent to that method, oldest first. */
    private static List<String> sent(String method) {
        List<String> found = new ArrayList<>();
        // Locked, since messages can be added from other threads while the list is scanned.
        synchronized (UnityPlayer.messages) {
            for (String message : UnityPlayer.messages) {
                if (message.startsWith("GameStart." + method + "(")) {
                    // Skips 11 characters plus the method's length, which covers GameStart., the
                    // method and the bracket, and drops the closing bracket. For example,
                    // GameStart.OnSDKExit() gives an empty payload.
                    found.add(message.substring(method.length() + 11, message.length() - 1));
                }
            }
        }
        return found;
    }

    private static JSONObject last(String method) throws Exception {
        List<String> found = sent(method);
        assertFalse(method + " not sent", found.isEmpty());
        // The newest payload, parsed as JSON; if the method sent nothing, the test fails with its
        // name.
        return new JSONObject(found.get(found.size() - 1));
    }

    /** Whether a request of this test carried that text. */
    private boolean requested(String part) {
        List<String> requests = StandInServer.requests();
        synchronized (requests) {
            // Only requests at or after firstRequest belong to this test.
            return requests.subList(firstRequest, requests.size()).stream().anyMatch(line -> line.contains(part));
        }
    }

    private int endsProcess(String line) throws Exception {
        try {
            // catchingExit turns the process exit into a ProcessExit carrying the status.
            UnityLauncher.catchingExit(() -> engine.call(line));
        } catch (UnityLauncher.ProcessExit exit) {
            return exit.status;
        }
        fail(line + " did not end the process");
        // fail always throws, but Java still needs a return here.
        return -1;
    }

    private Intent lastOpened() {
        return engine.opened.get(engine.opened.size() - 1);
    }

    @Test
    public void firstLaunchAsksConsentThenInitsAnalyticsAndAdsAndSdkInitRunsAgain() throws Exception {
        // SDK init waits for consent, so no OnSDKInit is queued yet.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertTrue(sent("OnSDKInit").isEmpty());
        accept();
        // success arrives as the string true, not as a JSON boolean.
        JSONObject init = last("OnSDKInit");
        assertEquals("true", init.getString("success"));
        assertEquals(1, new JSONObject(init.getString("result")).getInt("request"));
        // Accepting also sends the analytics sync, the init-success event and the ad flag request
        // for the game id.
        assertTrue(requested("ta.gamesdk.example/sync") && requested("Login_SDKInitSuccess"));
        assertTrue(requested("sdkapi.example/YOUR_GAME_ID/v1/ad/flag"));
        assertEquals(true, engine.call("IsSDKInit"));

        // A later SDKInit from the game runs init again and reports a second time.
        engine.call("SDKInit {\"game_version\":\"3.4.0\"}");
        assertEquals(2, sent("OnSDKInit").size());
    }

    @Test
    public void decliningConsentOffersBackToSeeThenExitEndsTheProcess() throws Exception {
        engine.call("tap btn_welcome_cancel");
        // Declining shows a confirm dialog whose button goes back to the consent dialog.
        engine.call("tap btn_confirm");
        assertTrue(ShadowDialog.getLatestDialog() != null);
        engine.call("tap btn_welcome_cancel");
        // A second decline then ends the process with status 0, and init never runs.
        assertEquals(0, endsProcess("tap btn_disagree"));
        assertTrue(sent("OnSDKInit").isEmpty());
    }

    @Test
    public void loginVerifiesWithTheServerReportsTheTokenAndStartsTheHeartbeat() throws Exception {
        accept();
        engine.call("SDKLogin");
        JSONObject login = last("OnSDKLogin");
        assertEquals("true", login.getString("success"));
        // The token reported to the game is the verifyCode from the server's player data.
        assertEquals(login.getJSONObject("playerData").getString("verifyCode"), login.getString("token"));
        assertTrue(requested("/74/v1/login/mi"));
        assertEquals(true, engine.call("IsSDKLogin"));

        // 61 seconds of main-looper time let the heartbeat fire, and settle runs before the
        // request log is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        engine.settle();
        // The heartbeat path carries the logged-in user id.
        assertTrue(requested("/v2/heart/channel/74/" + login.getString("userId")));
    }

    @Test
    public void changeAccountLogsOut() throws Exception {
        accept();
        engine.call("SDKLogin");
        engine.call("SDKChangeAccount");
        assertEquals("true", last("OnSDKChangeAccount").getString("success"));
        assertEquals(false, engine.call("IsSDKLogin"));
    }

    @Test
    public void payFailsUnpaidSucceedsPaidAndSendsNothingWithoutOrderId() throws Exception {
        accept();
        String pay = "SDKPay {\"sku\":\"gem_60\",\"cpOrderId\":\"order-1\",\"userId\":\"u1\",\"itemName\":\"60 gems\","
                + "\"itemDesc\":\"60 gems\",\"price\":\"6\",\"cnyPrice\":\"6\",\"serverId\":\"1\"}";
        engine.call(pay);
        JSONObject unpaid = last("OnSDKPay");
        assertEquals("false", unpaid.getString("success"));
        // The failure text keeps the -2 result of the unpaid purchase.
        assertTrue(unpaid.getString("result").startsWith("FuncPurchase result = -2"));

        MiCommplatform.getInstance().setNextPayPaid();
        engine.call(pay);
        assertEquals("true", last("OnSDKPay").getString("success"));

        // Without cpOrderId no OnSDKPay is sent, so the count stays at two.
        engine.call("SDKPay {\"sku\":\"gem_60\"}");
        assertEquals(2, sent("OnSDKPay").size());
    }

    @Test
    public void sdkExitEchoesAndExitReactEndsTheProcess() throws Exception {
        accept();
        engine.call("SDKExit");
        // SDKExit answers with an empty payload; the process ends only on onExitReact.
        assertEquals(Arrays.asList(""), sent("OnSDKExit"));
        assertEquals(0, endsProcess("SDKLJumpThirdPartApp onExitReact"));
    }

    @Test
    public void roleInfoAndChannelFunctionsAndGetters() throws Exception {
        accept();
        assertEquals("flavor_substd_mi_3.4.0", engine.call("GetChannel"));
        assertEquals("android", engine.call("GetSDKVersion"));
        assertEquals(false, engine.call("IsWhiteList"));

        engine.call("SDKSetRoleInfo " + ROLE);
        engine.call("ClientEventLog_ThinkingData role | {}");
        // Analytics events sent after SDKSetRoleInfo carry the role id as #account_id.
        assertTrue(requested("\"#account_id\":\"10001\""));

        engine.call("SDKLJumpThirdPartApp joinQQGroup");
        assertTrue(lastOpened().getDataString().endsWith("%26k%3Dqq74mi"));
        // callQcFunction 58 opens the service agreement page, and 80 shows the toast asserted
        // below.
        engine.call("SDKLJumpThirdPartApp {\"callQcFunction\":58,\"extendData\":\"\"}");
        assertEquals("https://static.gamesdk.example/agreement/74/service.html", lastOpened().getDataString());
        engine.call("SDKLJumpThirdPartApp {\"callQcFunction\":80,\"extendData\":\"\"}");
        assertEquals("请先安装小米应用商店App", ShadowToast.getTextOfLatestToast());

        // Functions the mi channel lacks are only logged.
        engine.call("SDKAntiAddiction");
        engine.call("ContactCustomerService vip");
        engine.call("EnterSdkPlatform");
        assertTrue(sent("OnSDKAntiAddiction").isEmpty());
    }

    @Test
    public void analyticsEventsReachTheReceiverAndPresetPropertiesAnswer() throws Exception {
        accept();
        engine.call("ClientEventLog_ThinkingData level_up | {\"level\":12}");
        String distinctId = (String) engine.call("GetDistinctId");
        assertFalse(distinctId.isEmpty());
        // The event name, the distinct id and the properties all appear in the request body.
        assertTrue(requested("\"#event_name\":\"level_up\",") && requested("\"#distinct_id\":\"" + distinctId + "\""));
        assertTrue(requested("\"level\":12"));
        assertEquals("Android", engine.call("GetPresetProperty #os"));
        assertEquals("Android", new JSONObject((String) engine.call("GetPresetProperties")).getString("#lib"));

        // The other event call must not add a request to the log.
        int before = StandInServer.requests().size();
        engine.call("ClientEventLog_AppsFlyer level_up | {\"level\":12}");
        assertEquals(before, StandInServer.requests().size());
    }

    @Test
    public void buglyStartsFromLuaInitAndThenTakesRoleAndExceptions() throws Exception {
        accept();
        engine.call("SDKSetRoleInfo " + ROLE);
        // Role info set before PostLuaInit doesn't reach the crash reporter.
        assertNotEquals("10001", CrashReport.getUserId());
        engine.call("PostLuaInit {\"bugly\":{\"buglyAppId\":\"bugly-app\",\"isDebug\":false}}");
        assertEquals("bugly-app", CrashReport.getAppID());
        // Set again after the init, the role id becomes the crash reporter's user id.
        engine.call("SDKSetRoleInfo " + ROLE);
        assertEquals("10001", CrashReport.getUserId());
        // This call only has to go through without throwing.
        engine.call("PostException LuaError | nil value | main.lua:1");
    }

    @Test
    public void rewardedVideoAsksConsentOnceAgreedAndRewards() throws Exception {
        accept();
        engine.call("ShowRewardedVideoAd 30,2,0");
        // The first answer leaves no reward and the next show asks again; the second answer leads
        // to the reward.
        engine.call("tap 不同意");
        assertTrue(sent("OnRewardedVideoAdRewarded").isEmpty());
        engine.call("ShowRewardedVideoAd 30,2,0");
        engine.call("tap 同意");
        // The payload is the placement as the ad router builds it, with time 30 and type 2 taken
        // from 30,2,0.
        assertEquals(Arrays.asList("{index=0, time=30, type=2}"), sent("OnRewardedVideoAdRewarded"));
    }

    @Test
    public void pushRegistersClearsNotificationsAndOpensItsSettings() throws Exception {
        accept();
        JSONObject info = new JSONObject((String) engine.call("GetSDKInfo"));
        // A registration id shows that push registration ran during init.
        assertFalse(info.getString("JPush_registrationID").isEmpty());
        assertFalse(info.getBoolean("isHarmonyOs"));

        NotificationManager notifications = app.getSystemService(NotificationManager.class);
        QCSDKPushDelegate.getInstance().addLocalNotification(new NotificationMessage().setNotificationId(1).setTitle("Energy"));
        // settle runs before the posted notifications are counted.
        engine.settle();
        assertEquals(1, shadowOf(notifications).size());
        engine.call("ClearLocalNotifications");
        assertEquals(0, shadowOf(notifications).size());

        engine.call("SDKLJumpThirdPartApp goToAppNotificationSettings");
        assertEquals(Settings.ACTION_APP_NOTIFICATION_SETTINGS, lastOpened().getAction());
    }

    @Test
    public void luaBroadcastRunsInTheGame() throws Exception {
        engine.call("broadcast sakura.doLua luaCode=print(1)");
        // An empty luaCode is not forwarded, so only print(1) reaches DoString.
        engine.call("broadcast sakura.doLua luaCode=");
        assertEquals(Arrays.asList("print(1)"), sent("DoString"));
    }

    @Test
    public void permissionsAreAskedForWhatIsMissing() throws Exception {
        // False until both storage write and phone state are granted.
        assertEquals(false, engine.call("CheckPermission"));
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE);
        assertEquals(true, engine.call("CheckPermission"));
        // Without an argument, only the missing notification permission is requested.
        engine.call("RequestPermission");
        assertEquals(Arrays.asList(Manifest.permission.POST_NOTIFICATIONS),
                Arrays.asList(shadowOf(game).getLastRequestedPermission().requestedPermissions));

        engine.call("RequestPermission android.permission.READ_EXTERNAL_STORAGE");
        ShadowActivity.PermissionsRequest storage = shadowOf(game).getLastRequestedPermission();
        // A named permission is requested by itself, with request code 1.
        assertEquals(1, storage.requestCode);
        assertEquals(Arrays.asList(Manifest.permission.READ_EXTERNAL_STORAGE), Arrays.asList(storage.requestedPermissions));
        // The player allowed both: nothing is asked again.
        engine.call("RequestPermission android.permission.READ_EXTERNAL_STORAGE");
        engine.call("RequestPermission");
        // The request object is the same one, so neither call started a new request.
        assertTrue(storage == shadowOf(game).getLastRequestedPermission());
    }

    @Test
    public void screenUtilities() throws Exception {
        engine.call("DisableShot");
        // FLAG_SECURE keeps the window out of screenshots and recordings.
        assertTrue((game.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_SECURE) != 0);
        engine.call("EnableShot");
        assertEquals(0, game.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_SECURE);

        engine.call("SetAppBrightness 0.5");
        assertEquals(0.5f, (float) engine.call("GetAppBrightness"), 0f);
        // Besides the window, 0.5 sets system brightness to 127: 0.5 × 255 = 127.5, cut down to
        // 127.
        assertEquals(127, Settings.System.getInt(app.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS));
        // -1 hands brightness back to the system's automatic mode.
        engine.call("SetAppBrightness -1");
        assertEquals(Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC,
                Settings.System.getInt(app.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE));
        // Without write-settings access only the game's window changes.
        shadowOf(app.getSystemService(AppOpsManager.class)).setMode("android:write_settings",
                app.getApplicationInfo().uid, app.getPackageName(), AppOpsManager.MODE_ERRORED);
        engine.call("SetAppBrightness 0.3");
        assertEquals(0.3f, (float) engine.call("GetAppBrightness"), 0f);
        assertEquals(127, Settings.System.getInt(app.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS));

        // Without a notch the height is 0.0; with the notch property set, it equals the status bar
        // height.
        assertEquals("0.0", engine.call("GetFringeHeight"));
        ShadowSystemProperties.override("ro.miui.notch", "1");
        int statusBar = app.getResources().getDimensionPixelSize(
                app.getResources().getIdentifier("status_bar_height", "dimen", "android"));
        assertEquals(String.valueOf(statusBar), NotchScreenManager.getInstance().getNotchHight(game));
    }

    @Test
    public void systemUtilities() throws Exception {
        engine.call("GoToSystemSetting " + Settings.ACTION_WIFI_SETTINGS);
        assertEquals(Settings.ACTION_WIFI_SETTINGS, lastOpened().getAction());
        engine.call("OpenBrowser https://www.example.com/");
        assertEquals("https://www.example.com/", lastOpened().getDataString());
        // 51200 available blocks of 4096 bytes are 200 MiB; the 60000 free blocks would give 234
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 100000, 60000, 51200);
        assertEquals(200L, engine.call("GetFreeDiskSpace"));

        engine.call("DoRestart 500");
        // A restart schedules an alarm and finishes the current activity.
        assertTrue(shadowOf(app.getSystemService(AlarmManager.class)).getNextScheduledAlarm() != null);
        assertTrue(game.isFinishing());
    }

    // Rules the jobs rest on.

    @Test
    public void roleInfoNeedsNineFieldsAndTakesTheFirstAsRoleId() throws Exception {
        accept();
        try {
            // Called directly rather than through the engine, so the exception reaches the test.
            game.SDKSetRoleInfo("10001;Sakura;1");
            fail("a short role string is refused");
        } catch (ArrayIndexOutOfBoundsException expected) {
            // the game gets the error; nothing was set
        }
        engine.call("ClientEventLog_ThinkingData before | {}");
        assertFalse(requested("\"#account_id\":\"20002\""));
        // Nine fields are accepted, and the role id is taken from the first.
        engine.call("SDKSetRoleInfo 20002;Sakura;1;Zone 1;Guild;12;3;500;0");
        engine.call("ClientEventLog_ThinkingData after | {}");
        assertTrue(requested("\"#account_id\":\"20002\""));
    }

    @Test
    public void gameInitFillsDefaultsKeepsGivenValuesAndReportsBadJson() throws Exception {
        // The init parameters are read by reflection from the QCSDKMethod singleton.
        Field params = QCSDKMethod.class.getDeclaredField("initJsonParams");
        params.setAccessible(true);
        // Consent is never accepted in this test, so these are the defaults set at start.
        JSONObject defaults = new JSONObject((String) params.get(QCSDKMethod.getInstance()));
        assertFalse(defaults.getBoolean("login_after_init"));
        assertEquals("1.0.0", defaults.getString("game_version"));

        // Values given by the game replace the defaults.
        engine.call("SDKInit {\"game_version\":\"3.4.0\",\"login_after_init\":true}");
        JSONObject given = new JSONObject((String) params.get(QCSDKMethod.getInstance()));
        assertTrue(given.getBoolean("login_after_init"));
        assertEquals("3.4.0", given.getString("game_version"));

        // Text that isn't JSON is answered with success false.
        engine.call("SDKInit not json");
        assertEquals("false", last("OnSDKInit").getString("success"));
    }

    @Test
    public void failuresThatAreNotJsonReachUnityAsText() throws Exception {
        accept();
        // A -102 code from the login call reaches the game as result -2, along with the text.
        MiCommplatform.getInstance().setNextLogin(-102, null);
        engine.call("SDKLogin");
        JSONObject login = last("OnSDKLogin");
        assertEquals("false", login.getString("success"));
        // The failure text isn't JSON, so it goes into result as a plain string.
        assertTrue(login.getString("result").startsWith("FuncLogin result = -2 params ="));
        assertEquals(false, engine.call("IsSDKLogin"));
    }
}
