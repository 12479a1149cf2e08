/*
 * Drives PlatformAPI end to end under Robolectric. Each test brings up StandInServer, a connected
 * network and a fresh activity, then calls the API as a game would and reads back the JSON
 * callbacks. All callbacks land in one queue, keyed by their request number. Helpers poll that
 * queue while idling the main looper, find welcome and alert dialogs by tag or title, click their
 * buttons, and watch started intents and logs. The last helpers build small zip files carrying a
 * signing block or a comment, so that getChannelMark can be checked against each kind of mark.
 */
package com.privirix.android.channel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.URLSpan;
import android.util.Base64;
import android.view.ViewGroup;
import android.widget.TextView;

import com.privirix.android.channel.impl.QCChanAlertDialog;
import com.privirix.android.channel.impl.QCChanWelcomeActivity;
import com.privirix.android.channel.service.HeartBeatDelegate;
import com.privirix.android.channel.service.HeartJobTask;
import com.privirix.android.channel.util.BitmapUtil;
import com.privirix.android.channel.util.CtxUtil;
import com.privirix.android.channel.util.DeviceInfo;
import com.telriro.mi.R;
import com.xiaomi.gamecenter.sdk.MiCommplatform;
import com.xiaomi.gamecenter.sdk.entry.MiAccountInfo;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.function.Supplier;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkCapabilities;
import org.robolectric.shadows.ShadowNetworkInfo;

import standin.StandInServer;

/** The channel's jobs through PlatformAPI on a Robolectric activity, against the stand-ins. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class PlatformAPIChannelTest {
    /**
     * Every callback passed to init adds its parsed result here. The queue is shared by all
     * request kinds, and await sorts them out by their "request" field.
     */
    private final BlockingQueue<JSONObject> results = new LinkedBlockingQueue<>();
    /**
     * Taken from getInstance, so the same API object may outlive a single test. Only the callback
     * given to init ties its results to this test's queue.
     */
    private final PlatformAPI api = PlatformAPI.getInstance();
    private Activity activity;

    @Before
    public void setUp() throws Exception {
        // The server is started before the activity is built. The network is also marked up first,
        // so any request made during setup finds both ready.
        StandInServer.start();
        network(true);
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void stopHeartbeat() {
        // The heartbeat is stopped after every test so that a task started by a login cannot keep
        // running into the next test. HeartJobTask is also reached through getInstance.
        HeartBeatDelegate.getInstance().stopService(activity);
    }

    private static void network(boolean up) {
        ConnectivityManager cm = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
        // The detailed state is always CONNECTED. Only the coarse State follows the flag, so
        // "down" means a Wi-Fi network that reports DISCONNECTED.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, up ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED));
        NetworkCapabilities caps = ShadowNetworkCapabilities.newInstance();
        // The active network is also given the validated capability, so code that checks
        // capabilities rather than NetworkInfo sees a working connection.
        shadowOf(caps).addCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED);
        shadowOf(cm).setNetworkCapabilities(cm.getActiveNetwork(), caps);
    }

    /** Init as the game does; consented means the clause was accepted on an earlier launch. */
    private void init(boolean consented, String params) {
        if (consented) {
            // Version 1 under this key is the same value the accept test later expects the welcome
            // flow to store. Writing it before init means no welcome dialog is shown.
            clausePrefs().edit().putInt("qcchan_welcome_clause_version", 1).commit();
        }
        // The result string is parsed at once. A callback that is not valid JSON fails the test
        // through json rather than reaching the queue.
        api.init(activity, params, result -> results.add(json(result)));
    }

    private JSONObject initConsented() throws Exception {
        init(true, "{}");
        // Request 1 is the init answer. The numbers used in this class are 1 init, 2 login, 3
        // logout, 4 purchase, 5 exit and 30 role report.
        return await(1);
    }

    private android.content.SharedPreferences clausePrefs() {
        return activity.getSharedPreferences("com.privirix.android.channel.impl.chanapi", Context.MODE_PRIVATE);
    }

    private static JSONObject json(String text) {
        try {
            return new JSONObject(text);
        } catch (Exception e) {
            // A parse failure is rethrown as an AssertionError carrying the raw text, so the
            // failing callback shows up in the test report.
            throw new AssertionError(text, e);
        }
    }

    /**
     * Polls for up to 15 seconds. Each round drains the main looper before asking again, so posted
     * callbacks can run between checks.
     */
    private static <T> T waitFor(Supplier<T> what) throws Exception {
        long end = System.currentTimeMillis() + 15000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            T value = what.get();
            // Both null and Boolean.FALSE count as not yet. This lets a Boolean supplier work as a
            // condition: a false result keeps waiting, and true is returned.
            if (value != null && !Boolean.FALSE.equals(value)) {
                return value;
            }
            // The short sleep gives background threads, such as network calls, time to post their
            // work to the main looper.
            Thread.sleep(20);
        }
        throw new AssertionError("timed out");
    }

    /** The next callback for this request; callbacks for other requests are skipped. */
    private JSONObject await(int request) throws Exception {
        return waitFor(() -> {
            // Results for other request numbers are polled and dropped for good. A later await for
            // one of those numbers will not see them.
            for (JSONObject r; (r = results.poll()) != null; ) {
                if (r.optInt("request") == request) {
                    return r;
                }
            }
            return null;
        });
    }

    private void assertNoResult(int request) {
        // Idles once, then only reads the queue without removing anything. It therefore sees just
        // the results that have already been posted, and callers give background work time first.
        shadowOf(Looper.getMainLooper()).idle();
        for (JSONObject r : results) {
            assertFalse(r.toString(), r.optInt("request") == request);
        }
    }

    private Intent awaitStarted() throws Exception {
        // getNextStartedActivity returns null until something is started, so waitFor keeps polling
        // until an intent appears.
        return waitFor(() -> shadowOf(activity).getNextStartedActivity());
    }

    private static void click(Dialog dialog, int id) {
        // performClick returns true only when a click listener ran. The assertion therefore also
        // checks that the button is wired.
        assertTrue(dialog.findViewById(id).performClick());
    }

    private Dialog welcomeDialog() throws Exception {
        return waitFor(() -> {
            DialogFragment f = (DialogFragment) activity.getFragmentManager().findFragmentByTag("WelcomeDialog");
            // Stays null until the fragment exists, has its dialog and that dialog is showing.
            // Callers always get a visible dialog.
            return f == null || f.getDialog() == null || !f.getDialog().isShowing() ? null : f.getDialog();
        });
    }

    private static Dialog alertShowing(String title) throws Exception {
        return waitFor(() -> {
            Dialog d = ShadowDialog.getLatestDialog();
            // Only the latest dialog is checked, so an alert hidden under a newer dialog would
            // never match.
            TextView t = d == null || !d.isShowing() ? null : d.findViewById(R.id.alert_title);
            return t != null && t.getText().toString().equals(title) ? d : null;
        });
    }

    private JSONObject login() throws Exception {
        api.login("{}");
        return await(2);
    }

    private static String order(String... fields) throws Exception {
        // org.json accepts the unquoted keys and single quotes. Price and cnyPrice are numbers
        // here, and context is echoed back in the pay result.
        JSONObject o = new JSONObject("{sku:'gem_60',cpOrderId:'o-1',userId:'t-1',itemName:'60 gems',"
                + "itemDesc:'gems',price:600,cnyPrice:600,context:'ctx'}");
        // Arguments are taken as name/value pairs that overwrite or add string fields. For
        // example, order("itemName", "") keeps every other field and blanks the item name. An odd
        // count throws an ArrayIndexOutOfBoundsException.
        for (int i = 0; i < fields.length; i += 2) {
            o.put(fields[i], fields[i + 1]);
        }
        return o.toString();
    }

    // ---- Jobs ----

    @Test
    public void firstLaunchConsentAcceptedInitsAndKeepsConsent() throws Exception {
        // Without stored consent, init must show the welcome dialog before answering.
        init(false, "{}");
        Dialog welcome = welcomeDialog();
        TextView clause = welcome.findViewById(R.id.welcome_clause_text);
        assertTrue(clause.getText().toString().contains("《隐私政策》"));
        // The clause links are pointed at the agreement URLs the server gives.
        waitFor(() -> java.util.Arrays.stream(((Spanned) clause.getText()).getSpans(0, clause.length(), URLSpan.class))
                .filter(u -> u.getURL().startsWith("https://static.gamesdk.example/agreement/74/")).count() == 3);
        // Accepting is what lets init finish. The stored clause version and the closed dialog are
        // checked after the answer.
        click(welcome, R.id.btn_welcome_ok);

        JSONObject init = await(1);
        assertEquals(0, init.getInt("result"));
        assertEquals("mi", init.getString("channel"));
        assertEquals(1, clausePrefs().getInt("qcchan_welcome_clause_version", 0));
        assertFalse(welcome.isShowing());
    }

    @Test
    @SuppressWarnings("removal")
    public void firstLaunchConsentDeclinedTakesExitPath() throws Exception {
        init(false, "{}");
        click(welcomeDialog(), R.id.btn_welcome_cancel);
        // Declining opens a second alert whose disagree button reads as the exit label. That
        // button is then pressed under a custom security manager.
        Dialog warning = alertShowing("温馨提示");
        TextView exit = warning.findViewById(R.id.btn_disagree);
        assertEquals("退出游戏", exit.getText().toString());

        SecurityManager previous = System.getSecurityManager();
        // Starts at -1 so the later check fails if System.exit is never called.
        int[] exitStatus = {-1};
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(java.security.Permission perm) {
            }

            @Override
            public void checkExit(int status) {
                // The status is recorded before throwing, so the check can read it after the
                // exception has stopped the exit.
                exitStatus[0] = status;
                throw new SecurityException("exit " + status);
            }
        });
        try {
            exit.performClick();
        } catch (SecurityException expected) {
            // System.exit(0) was reached; the stand-in security manager kept the JVM alive.
        } finally {
            System.setSecurityManager(previous);
        }
        assertEquals(0, exitStatus[0]);
        // The exit path still reports request 5 with result 0, and the activity is left finishing.
        JSONObject refused = await(5);
        assertEquals(0, refused.getInt("result"));
        assertEquals("mi", refused.getString("channel"));
        assertTrue(activity.isFinishing());
        // Declining must not store the clause version, so the next launch asks again.
        assertEquals(0, clausePrefs().getInt("qcchan_welcome_clause_version", 0));
    }

    @Test
    public void loginAnswersUserIdAndVerifyCodeFromServer() throws Exception {
        initConsented();
        JSONObject login = login();
        assertEquals(login.toString(), 0, login.getInt("result"));
        assertEquals("mi", login.getString("channel"));
        // The user id is exactly 32 lowercase hex characters. The verify code is checked only for
        // being non-empty hex.
        assertTrue(login.getString("userId").matches("[0-9a-f]{32}"));
        assertTrue(login.getJSONObject("playerData").getString("verifyCode").matches("[0-9a-f]+"));
    }

    @Test
    public void loginRefusedByServerReportsFailureAfterAlert() throws Exception {
        initConsented();
        // A successful login code paired with an account whose second field is null. The test
        // expects the server to refuse this with a missing-session message.
        MiCommplatform.getInstance().setNextLogin(0, new MiAccountInfo("1001", null));
        api.login("{}");
        // The failure callback only arrives after the alert is confirmed, so the click comes
        // before await.
        click(alertShowing("温馨提示"), R.id.btn_confirm);
        JSONObject login = await(2);
        assertEquals(-2, login.getInt("result"));
        assertTrue(login.getString("message").contains("缺少会话"));
        assertFalse(login.has("userId"));
    }

    @Test
    public void heartbeatStartsAfterLoginAndLogoutReportsAndStopsIt() throws Exception {
        initConsented();
        assertEquals(0, login().getInt("result"));
        waitFor(() -> HeartJobTask.getInstance().isTaskRunning());

        // Logs are cleared before the clock is advanced 60 seconds. A matching heartbeat line can
        // then only come from a report sent after login.
        ShadowLog.clear();
        ShadowLooper.idleMainLooper(60, TimeUnit.SECONDS);
        waitFor(() -> ShadowLog.getLogsForTag("ChanImpl").stream()
                .anyMatch(l -> l.msg.startsWith("reqReportHeart onSuccess msg: {\"code\":200")));
        assertTrue(HeartJobTask.getInstance().isTaskRunning());

        // Logout with null parameters must still answer request 3 and stop the heartbeat task.
        api.logout(null);
        assertEquals(0, await(3).getInt("result"));
        assertFalse(HeartJobTask.getInstance().isTaskRunning());
    }

    @Test
    public void payUnpaidByMiReportsFailure() throws Exception {
        initConsented();
        // By default MiCommplatform does not mark the payment as paid. The result carries result
        // -2 and that platform's pay status.
        api.purchase(order());
        JSONObject pay = await(4);
        assertEquals(-2, pay.getInt("result"));
        assertEquals("mi", pay.getString("payChannel"));
        assertEquals(-18003, pay.getInt("payStatus"));
    }

    @Test
    public void payMarkedPaidByTestSucceeds() throws Exception {
        initConsented();
        // Marking the next payment as paid makes the purchase succeed. The order's sku, cpOrderId
        // and context are echoed back.
        MiCommplatform.getInstance().setNextPayPaid();
        api.purchase(order());
        JSONObject pay = await(4);
        assertEquals(0, pay.getInt("result"));
        assertEquals("gem_60", pay.getString("sku"));
        assertEquals("o-1", pay.getString("cpOrderId"));
        assertEquals("mi", pay.getString("payChannel"));
        assertEquals("ctx", pay.getString("context"));
    }

    @Test
    public void payWithoutSkuOrCpOrderIdSendsNothing() throws Exception {
        initConsented();
        JSONObject noSku = new JSONObject(order());
        noSku.remove("sku");
        JSONObject noOrder = new JSONObject(order());
        noOrder.remove("cpOrderId");
        api.purchase(noSku.toString());
        api.purchase(noOrder.toString());
        // No callback is expected, so there is nothing to await. The sleep gives background work
        // time to post before assertNoResult reads the queue.
        Thread.sleep(300);
        assertNoResult(4);
    }

    @Test
    public void exitConfirmedInMiDialogReportsRequest5() throws Exception {
        initConsented();
        api.onExitReact();
        JSONObject exit = await(5);
        assertEquals(0, exit.getInt("result"));
    }

    @Test
    public void callFunction23OpensQqGroupWithServerKey() throws Exception {
        initConsented();
        // callFunction returns whether the function was accepted. The started intent's data ends
        // with the encoded key the server supplies.
        assertTrue(api.callFunction(23, "{}"));
        Uri data = awaitStarted().getData();
        assertTrue(data.toString(), data.toString().startsWith("mqqopensdkapi://bizAgent/qm/qr?url="));
        assertTrue(data.toString().endsWith("%26k%3Dqq74mi"));
    }

    @Test
    public void callFunction30ReportsRoleInfo() throws Exception {
        initConsented();
        assertTrue(api.callFunction(30, "{roleId:'r1',roleName:'Ann',roleLevel:3,serverId:'s1',serverName:'S1'}"));
        // Role info goes through the same callback, under request number 30.
        assertEquals(0, await(30).getInt("result"));
    }

    @Test
    public void callFunction58OpensServiceAgreementFromServer() throws Exception {
        initConsented();
        assertTrue(api.callFunction(58, "{}"));
        Intent view = awaitStarted();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("https://static.gamesdk.example/agreement/74/service.html", view.getDataString());
    }

    @Test
    public void callFunction80OpensMiMarketReviewPage() throws Exception {
        initConsented();
        PackageInfo market = new PackageInfo();
        market.packageName = "com.xiaomi.market";
        // The market package is installed in the shadow package manager before the call. The
        // asserted intent targets that market's comment tab for this app's package.
        shadowOf(activity.getPackageManager()).installPackage(market);
        assertTrue(api.callFunction(80, "{}"));
        assertEquals("mimarket://details?id=com.telriro.mi&ext_tabIndex=commentTab", awaitStarted().getDataString());
    }

    @Test
    public void requestHeadersCarryOaidDeviceFactsAndChannelMark() throws Exception {
        initConsented();
        // The OAID is read asynchronously, so it is awaited before logs are cleared and login
        // sends its requests.
        String oaid = waitFor(() -> DeviceInfo.getInstance().getOaid());
        ShadowLog.clear();
        login();
        String headers = ShadowLog.getLogsForTag("ChanImpl").stream().map(l -> l.msg)
                .filter(m -> m.startsWith("HttpUtil modHeader:")).findFirst().get();
        assertTrue(headers, headers.contains("X-Device-Oaid=" + oaid));
        assertTrue(headers.contains("X-Channel-Mark=mi"));
        assertTrue(headers.contains("X-Game-Id=74"));
        assertTrue(headers.contains("X-Device-Terminal="
                + Base64.encodeToString(Build.MODEL.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP)));
    }

    @Test
    public void channelMarkFromEachReaderAndFromAsset() throws Exception {
        initConsented();
        // With neither a signing block nor a comment, the mark is "mi".
        assertEquals("mi", markOf(apk(null, new byte[0])));

        byte[] pk = "pk_1".getBytes(StandardCharsets.UTF_8);
        // The packer comment layout is short 1, byte 0, short 1, the byte 'x', the payload length,
        // the payload, and finally the total length as a short. For "pk_1" that is 2+1+2+1+2+4+2 =
        // 14 bytes, matching 10+4.
        ByteBuffer packer = le(10 + pk.length).putShort((short) 1).put((byte) 0).putShort((short) 1).put((byte) 'x')
                .putShort((short) pk.length).put(pk).putShort((short) (10 + pk.length));
        assertEquals("pk:1", markOf(apk(null, packer.array())));

        // Each signing-block id carries its own value format: JSON for the first, plain text for
        // the second. In each expected mark the underscore of the stored value appears as a colon.
        assertEquals("wl:2", markOf(apk(block(0x71777777, "{\"channel\":\"wl_2\"}"), new byte[0])));
        assertEquals("vd:3", markOf(apk(block(-2012129793, "vd_3"), new byte[0])));
        // This comment is the payload "v1_4", its length 4 as a short, then an 8-byte marker,
        // giving 4+2+8 = 14 bytes.
        ByteBuffer v1 = le(14).put("v1_4".getBytes(StandardCharsets.UTF_8)).putShort((short) 4).put("ltlovezh".getBytes(StandardCharsets.UTF_8));
        assertEquals("v1:4", markOf(apk(null, v1.array())));
    }

    @Test
    public void welcomeActivityConfirmEndsWithResultOk() throws Exception {
        // permission_hint is a JSON array of lines. The test expects its text to appear inside the
        // clause shown by the activity.
        Intent start = new Intent(activity, QCChanWelcomeActivity.class).putExtra("initParams", "{permission_hint:['• 电话权限\\n']}");
        QCChanWelcomeActivity welcome = Robolectric.buildActivity(QCChanWelcomeActivity.class, start).setup().get();
        TextView clause = welcome.findViewById(R.id.welcome_clause);
        assertTrue(clause.getText().toString().contains("• 电话权限"));
        assertEquals(3, ((Spanned) clause.getText()).getSpans(0, clause.length(), URLSpan.class).length);
        ViewGroup root = (ViewGroup) clause.getParent();
        // The third child of the clause's parent is the confirm control, so this depends on the
        // layout's child order.
        assertTrue(root.getChildAt(2).performClick());
        assertEquals(Activity.RESULT_OK, shadowOf(welcome).getResultCode());
        assertTrue(welcome.isFinishing());
    }

    // ---- Rules and error paths the jobs rest on ----

    @Test
    public void loginIsRefusedUntilClauseAcceptedOrSkipped() throws Exception {
        // Without consent and before the dialog is answered, login is refused with -1, and nothing
        // is stored.
        init(false, "{}");
        api.login("{}");
        assertEquals(-1, await(2).getInt("result"));
        assertEquals(0, clausePrefs().getInt("qcchan_welcome_clause_version", 0));

        // A second init with skipClause answers at once, and login then succeeds even though no
        // clause version was stored.
        init(false, "{\"skipClause\":true}");
        assertEquals(0, await(1).getInt("result"));
        assertEquals(0, login().getInt("result"));
    }

    @Test
    public void miLoginCodesOtherThanSuccessMapToResults() throws Exception {
        initConsented();
        // Each platform code maps differently: -12 gives result -1, -102 gives -2 with the code as
        // the message, and -18006 gives no callback at all.
        MiCommplatform.getInstance().setNextLogin(-12, null);
        assertEquals(-1, login().getInt("result"));
        MiCommplatform.getInstance().setNextLogin(-102, null);
        JSONObject failed = login();
        assertEquals(-2, failed.getInt("result"));
        assertEquals("-102", failed.getString("message"));
        MiCommplatform.getInstance().setNextLogin(-18006, null);
        api.login("{}");
        assertNoResult(2);
    }

    @Test
    public void payMissingFieldsIsRefusedLocallyOrByServer() throws Exception {
        initConsented();
        JSONObject noPrice = new JSONObject(order());
        noPrice.remove("price");
        // A missing price is caught before any request, and the message names the field. An empty
        // itemName passes locally but is refused by the server.
        api.purchase(noPrice.toString());
        JSONObject local = await(4);
        assertEquals(-2, local.getInt("result"));
        assertTrue(local.getString("message").contains("price"));

        api.purchase(order("itemName", ""));
        JSONObject server = await(4);
        assertEquals(-2, server.getInt("result"));
        assertEquals("缺少参数 sku_name", server.getString("message"));
    }

    @Test
    public void initWithoutNetworkOffersRetryUntilNetworkIsBack() throws Exception {
        // Init starts with the network down, so it shows the retry alert instead of answering.
        network(false);
        init(true, "{}");
        Dialog noNetwork = alertShowing("提示");
        assertNoResult(1);
        // The network is restored before confirming, so the retry triggered by the click finds it
        // up and init answers 0.
        network(true);
        click(noNetwork, R.id.btn_confirm);
        assertEquals(0, await(1).getInt("result"));
    }

    @Test
    public void unsupportedFunctionsAreRefused() throws Exception {
        initConsented();
        // Functions 5 and 15 are refused by callFunction. isFuncAvailable is checked separately,
        // where 59 is available and 8 is not.
        for (int function : new int[]{5, 15}) {
            assertFalse(String.valueOf(function), api.callFunction(function, "{}"));
        }
        assertTrue(api.isFuncAvailable(59));
        assertFalse(api.isFuncAvailable(8));
    }

    @Test
    public void alertNegativeButtonWithoutTextShowsDefaultLabel() throws Exception {
        CtxUtil.init(activity);
        // Passing null text for the negative button must still give it the default label.
        QCChanAlertDialog.create(activity, "提示", "m").setNegativeBtn(null, null).show();
        TextView cancel = alertShowing("提示").findViewById(R.id.btn_disagree);
        assertEquals("不同意", cancel.getText().toString());
    }

    @Test
    public void lifecycleHandlerDropsDestroyedActivities() {
        ActivityLifecycleHandler handler = new ActivityLifecycleHandler();
        // The handler is registered before the screen is built so that it sees the creation. It is
        // unregistered after destroy so it does not keep watching later tests.
        activity.getApplication().registerActivityLifecycleCallbacks(handler);
        ActivityController<Activity> screen = Robolectric.buildActivity(Activity.class).setup();
        assertTrue(handler.getStack().contains(screen.get()));
        screen.pause().stop().destroy();
        activity.getApplication().unregisterActivityLifecycleCallbacks(handler);
        assertFalse(handler.getStack().contains(screen.get()));
    }

    @Test
    public void bitmapAlreadyInShapeComesBackUsable() throws Exception {
        File png = File.createTempFile("channel", ".png");
        png.deleteOnExit();
        try (FileOutputStream out = new FileOutputStream(png)) {
            // A blank 200 by 100 image has a 2:1 shape, the same as the 400 by 200 target used
            // below.
            Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // The image already has the canvas's shape and the thumbnail's size, so nothing is cut.
        assertFalse(BitmapUtil.scaleBitmap(BitmapFactory.decodeFile(png.getPath()), 400, 200).isRecycled());
        Bitmap thumb = BitmapUtil.extractThumbNail(png.getPath(), 100, 200, true);
        // The thumbnail keeps the source width of 200 and must not come back recycled.
        assertEquals(200, thumb.getWidth());
        assertFalse(thumb.isRecycled());
    }

    // ---- APK files with channel marks ----

    private String markOf(File apk) {
        // The application's source directory is pointed at the built file before the mark is asked
        // for. Each call therefore sees only that file.
        activity.getApplicationInfo().sourceDir = apk.getPath();
        return api.getChannelMark();
    }

    /**
     * Zip and APK signing-block fields are little-endian, so every buffer built here uses that
     * order.
     */
    private static ByteBuffer le(int size) {
        return ByteBuffer.allocate(size).order(ByteOrder.LITTLE_ENDIAN);
    }

    /** An APK signing block holding one ID-value pair. */
    private static byte[] block(int id, String value) {
        byte[] v = value.getBytes(StandardCharsets.UTF_8);
        // The block size counts everything after the leading size field: 8 for the pair length, 4
        // for the id, the value, 8 for the repeated size and 16 for the magic. For "vd_3" this is
        // 12+4+8+16 = 40, and the buffer is 48.
        long size = 12 + v.length + 8 + 16;
        // The pair length is 4 plus the value length because it covers the id and the value.
        return le((int) size + 8).putLong(size).putLong(4 + v.length).putInt(id).put(v).putLong(size)
                .put("APK Sig Block 42".getBytes(StandardCharsets.US_ASCII)).array();
    }

    /** A one-entry zip with the signing block (if any) before its central directory and this comment. */
    private static File apk(byte[] signingBlock, byte[] comment) throws Exception {
        ByteArrayOutputStream zip = new ByteArrayOutputStream();
        try (ZipOutputStream out = new ZipOutputStream(zip)) {
            out.putNextEntry(new ZipEntry("classes.dex"));
            out.write(1);
        }
        byte[] z = zip.toByteArray();
        // The zip is written without a comment, so its end-of-central-directory record is the last
        // 22 bytes. Offset 16 in that record holds where the central directory starts.
        int eocd = z.length - 22;
        int cd = ByteBuffer.wrap(z).order(ByteOrder.LITTLE_ENDIAN).getInt(eocd + 16);
        byte[] sb = signingBlock == null ? new byte[0] : signingBlock;
        ByteArrayOutputStream file = new ByteArrayOutputStream();
        // Entries are copied up to the central directory, the signing block is inserted, and then
        // the central directory follows. This places the block directly before the directory, as
        // the signing-block layout expects.
        file.write(z, 0, cd);
        file.write(sb);
        file.write(z, cd, eocd - cd);
        // The first 16 bytes of the end record are kept. The directory offset is moved by the
        // block's length, and the comment length is set before the comment bytes are appended.
        file.write(le(22).put(z, eocd, 16).putInt(cd + sb.length).putShort((short) comment.length).array());
        file.write(comment);
        File apk = File.createTempFile("channel", ".apk");
        apk.deleteOnExit();
        Files.write(apk.toPath(), file.toByteArray());
        return apk;
    }
}
