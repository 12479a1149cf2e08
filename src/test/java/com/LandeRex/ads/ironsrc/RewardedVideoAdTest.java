/*
 * Runs the rewarded-ad router end to end under Robolectric. STopOnAds is initialised against
 * StandInServer, and showAd starts the consent screen for result. answer drives that screen and
 * returns its result through Host into RewardedAdAdapter, while rewards and router callbacks are
 * collected in lists. Consent is stored in shared preferences, which later shows and inits read.
 * Config is fetched on a thread of its own, so every init goes through awaitConfig. The main
 * looper is idled after each step so that posted callbacks have run before any assertion.
 */
package com.LandeRex.ads.ironsrc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.style.URLSpan;
import android.view.View;
import android.widget.TextView;

import com.privirix.android.adrouter.adadapter.AdConsentInfo;
import com.privirix.android.adrouter.adadapter.AdapterCallback;
import com.privirix.android.adrouter.adadapter.RewardedAdAdapter;
import com.privirix.android.adrouter.consent.QCAdConsentActivity;
import com.privirix.android.adrouter.consent.R;
import com.privirix.android.adrouter.impl.ad_mimoad.MimoAdRewardedAdapterImpl;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class RewardedVideoAdTest {

    /** Forwards activity results to the ad router, as MainActivity does. */
    public static class Host extends Activity {
        @Override
        protected void onActivityResult(int requestCode, int resultCode, Intent data) {
            super.onActivityResult(requestCode, resultCode, data);
            // Without this forward, the consent screen's answer would never reach the router.
            RewardedAdAdapter.getInstance().onActivityResult(this, requestCode, resultCode, data);
        }
    }

    private Host host;
    /**
     * Placements from onRewardedVideoAdRewarded, in order.
     */
    private final List<String> rewards = new ArrayList<>();
    private final List<String> results = new ArrayList<>();
    /**
     * Formats each router callback as func,result,channel,params, for example 1,-1,all,null.
     */
    private final AdapterCallback record = (func, result, channel, params) ->
            results.add(func + "," + result + "," + channel + "," + params);

    @Before
    public void initAds() throws Exception {
        StandInServer.start();
        host = Robolectric.buildActivity(Host.class).setup().get();
        STopOnAds.getInstance().setAdListener(new STopToAdListener() {
            public void onRewardedVideoAdAvailable(boolean isAvailable) { }
            public void onRewardedVideoAdOpened() { }
            public void onRewardedVideoAdClosed() { }
            public void onRewardedVideoAdFailed(String error) { }
            public void onRewardedVideoAdClicked(String placement) { }
            public void onRewardedVideoAdRewarded(String placement) {
                rewards.add(placement);
            }
        });
        awaitConfig(() -> STopOnAds.getInstance().init(host, "", "", new HashMap<String, String>()));
    }

    /** Runs an init and waits for the ad config request it starts on its own thread. */
    private static void awaitConfig(Runnable init) throws InterruptedException {
        // Threads that exist before init are remembered, so that only the ones init starts are
        // joined.
        Set<Thread> before = new HashSet<>(Thread.getAllStackTraces().keySet());
        init.run();
        for (Thread t : Thread.getAllStackTraces().keySet()) {
            // Unnamed Java threads are called Thread-N, which tells the config request's thread
            // apart from other new threads.
            if (!before.contains(t) && t.getName().startsWith("Thread-")) {
                // Waits at most 10 s per thread, so a stalled request can't hang the suite.
                t.join(10000);
            }
        }
        // Runs whatever the finished request posted to the main thread.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private ShadowActivity.IntentForResult showAd(String arg) {
        STopOnAds.getInstance().showAd(arg);
        shadowOf(Looper.getMainLooper()).idle();
        // Null when the show started nothing for result.
        return shadowOf(host).getNextStartedActivityForResult();
    }

    /** Opens the consent screen the router started, taps a button and hands the result back. */
    private void answer(ShadowActivity.IntentForResult started, int button) {
        assertEquals(QCAdConsentActivity.class.getName(), started.intent.getComponent().getClassName());
        QCAdConsentActivity screen = Robolectric.buildActivity(QCAdConsentActivity.class, started.intent).setup().get();
        tap(screen, button);
        // Delivers the screen's result code and intent the way the system would return them to the
        // host.
        shadowOf(host).receiveResult(started.intent, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void tap(Activity screen, int text) {
        ArrayList<View> views = new ArrayList<>();
        // FIND_VIEWS_WITH_TEXT matches case-insensitive substrings, so one button's text can also
        // match another button.
        screen.getWindow().getDecorView().findViewsWithText(views, screen.getString(text), View.FIND_VIEWS_WITH_TEXT);
        for (View v : views) {
            // Only the view whose text is exactly the string gets clicked.
            if (((TextView) v).getText().toString().equals(screen.getString(text))) {
                v.performClick();
            }
        }
    }

    private SharedPreferences consentPrefs() {
        // Mode 0 is MODE_PRIVATE, and this is the preferences file the router keeps consent in.
        return host.getSharedPreferences("com.privirix.android.adrouter.adadapter", 0);
    }

    @Test
    public void firstShowAsksConsentThenAgreeLoadsShowsAndRewards() {
        ShadowActivity.IntentForResult consent = showAd("30,2");
        // The slot string 30,2 becomes time=30, type=2 and index=0 in the placement. The consent
        // screen is started with request code 11026.
        assertEquals(11026, consent.requestCode);
        assertTrue(rewards.isEmpty());
        answer(consent, R.string.qcad_btn_agree);
        assertEquals(Arrays.asList("{index=0, time=30, type=2}"), rewards);
    }

    @Test
    public void consentScreenShowsLinkedClauseAndAnswersAgreeOrDisagree() {
        QCAdConsentActivity screen = Robolectric.buildActivity(QCAdConsentActivity.class).setup().get();
        assertEquals(screen.getString(R.string.qcad_title_privacy_consent),
                ((TextView) screen.findViewById(R.id.welcome_title)).getText().toString());
        Spanned clause = (Spanned) ((TextView) screen.findViewById(R.id.welcome_clause)).getText();
        URLSpan[] links = clause.getSpans(0, clause.length(), URLSpan.class);
        // The clause carries two links, and the first is drawn in the hyperlink color without an
        // underline.
        assertEquals(2, links.length);
        TextPaint paint = new TextPaint();
        links[0].updateDrawState(paint);
        assertFalse(paint.isUnderlineText());
        assertEquals(screen.getColor(R.color.qcad_text_hyperlink_btn), paint.getColor());

        tap(screen, R.string.qcad_btn_agree);
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        assertTrue(screen.isFinishing());
        screen = Robolectric.buildActivity(QCAdConsentActivity.class).setup().get();
        tap(screen, R.string.qcad_btn_disagree);
        assertEquals(Activity.RESULT_CANCELED, shadowOf(screen).getResultCode());
        assertTrue(screen.isFinishing());
    }

    @Test
    public void disagreeReportsNotApprovedAndAsksAgainNextTime() {
        answer(showAd("30,2"), R.string.qcad_btn_disagree);
        assertTrue(rewards.isEmpty());
        // The refusal shows in the log as a -2 result for all channels, with err_code -1000.
        assertTrue(ShadowLog.getLogsForTag(STopOnAds.TAG).stream().anyMatch(log ->
                log.msg.contains("result = {2}, result = {-2}, channel= all") && log.msg.contains("\"err_code\":-1000")));
        // The refusal is stored as isAgree false, with gdprApproved set to the Rejected ordinal.
        assertFalse(consentPrefs().getBoolean("isAgree", true));
        assertEquals(AdConsentInfo.GDPRStatus.Rejected.ordinal(), consentPrefs().getInt("gdprApproved", -1));
        // A refusal isn't final: the next show asks again.
        assertNotNull(showAd("30,2"));
    }

    @Test
    public void slotWithoutConfigNeitherAsksNorRewards() {
        // Type 9 has no slot, so no consent screen is started and nothing is rewarded.
        assertNull(showAd("30,9"));
        assertTrue(rewards.isEmpty());
    }

    @Test
    public void agreementIsKeptInPreferencesAcrossInit() throws Exception {
        answer(showAd("30,1"), R.string.qcad_btn_agree);
        assertTrue(consentPrefs().getBoolean("isAgree", false));
        assertEquals(AdConsentInfo.GDPRStatus.Approved.ordinal(), consentPrefs().getInt("gdprApproved", -1));

        // Re-initialising reads the stored agreement, so the second show goes straight to the ad
        // and rewards again.
        initAds();
        assertNull(showAd("30,1"));
        assertEquals(Arrays.asList("{index=0, time=30, type=1}", "{index=0, time=30, type=1}"), rewards);
    }

    @Test
    public void slotLookupReadsTheServerTableOrTheAssetOn404() throws Exception {
        consentPrefs().edit().putBoolean("isAgree", true).commit();
        RewardedAdAdapter router = RewardedAdAdapter.getInstance();
        router.init(host, new JSONObject(), record);
        // Init without a game_id fails at once, with func 1, result -1 and no params.
        assertEquals("1,-1,all,null", results.get(results.size() - 1));

        awaitConfig(() -> router.init(host, json("{'game_id':'YOUR_GAME_ID'}"), record));
        router.load(1);
        router.load(3);
        // Loads report through posted callbacks, so the looper runs before the last result is
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        // For this game id the unit id is built from the package, the game id and reward1; load(3)
        // added nothing after it.
        assertEquals("2,0,MimoAd,{\"ad_slot_index\":1,\"ad_unit_id\":\"com.telriro.mi.YOUR_GAME_ID.reward1\"}",
                results.get(results.size() - 1));

        // As the test name says, the g7 table gets a 404 from the server, and the asset's table
        // answers instead.
        awaitConfig(() -> router.init(host, json("{'game_id':'g7'}"), record));
        router.load(1);
        router.load(2);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("2,0,MimoAd,{\"ad_slot_index\":1,\"ad_unit_id\":\"YOUR_MIMO_REWARD_UNIT_ID_2\"}",
                results.get(results.size() - 1));
    }

    @Test
    public void mimoAdRefusesWithoutConsentAndShowsOnlyALoadedAd() throws Exception {
        MimoAdRewardedAdapterImpl mimo = MimoAdRewardedAdapterImpl.getInstance();
        JSONObject slot = json("{'ad_slot_index':0,'ad_unit_id':'u9'}");
        AdConsentInfo consent = new AdConsentInfo();
        consent.gdprStatus = AdConsentInfo.GDPRStatus.Rejected;
        mimo.setConsentInfo(host, consent);
        // With consent rejected, load and show both fail as funcs 2 and 3, with err_code -1000 and
        // the not-approved message.
        mimo.load(host, slot, record);
        mimo.show(host, slot, record);
        String refused = ",-1,MimoAd,{\"ad_slot_index\":0,\"ad_unit_id\":\"u9\",\"err_code\":-1000,\"err_msg\":\""
                + host.getString(com.telriro.mi.R.string.qcad_em_gdpr_status_not_approved) + "\"}";
        assertEquals(Arrays.asList("2" + refused, "3" + refused), results);

        consent.gdprStatus = AdConsentInfo.GDPRStatus.Approved;
        mimo.setConsentInfo(host, consent);
        // Consent is approved now, but the refused load left no ad, so show fails with -2 and Ad
        // is null.
        mimo.show(host, slot, record);
        assertEquals("3,-1,MimoAd,{\"ad_slot_index\":0,\"ad_unit_id\":\"u9\",\"err_code\":-2,\"err_msg\":\"Ad is null\"}",
                results.get(2));
    }

    private static JSONObject json(String text) {
        try {
            // Single quotes are swapped for double quotes so that JSON literals read without
            // escapes.
            return new JSONObject(text.replace('\'', '"'));
        } catch (Exception e) {
            throw new IllegalArgumentException(e);
        }
    }
}
