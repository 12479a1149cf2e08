/*
 * Robolectric checks of EmptyActivity's WebView, found under view id 10086. The first test checks
 * that the WebView loads the URL placed in WebEntrace.url before the activity is built. The second
 * checks that a page's request for the location waits on a dialog and is refused when the user
 * presses the negative button.
 */
package com.privirix.qcuniwebview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.DialogInterface;
import android.os.Looper;
import android.webkit.WebView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class EmptyActivityTest {

    @Test
    public void webViewLoadsTheUrlTheGameSet() {
        // The URL is set before the activity is built, because setup() runs the lifecycle in which
        // the test expects the page to be loaded.
        WebEntrace.url = "https://sdk.gamesdk.example/notice.html";
        EmptyActivity activity = Robolectric.buildActivity(EmptyActivity.class).setup().get();
        WebView webView = activity.findViewById(10086);
        // The shadow keeps the URL of the last loadUrl call on this WebView.
        assertEquals("https://sdk.gamesdk.example/notice.html", shadowOf(webView).getLastLoadedUrl());
    }

    @Test
    public void aPageGetsTheLocationOnlyWhenTheUserAllows() {
        EmptyActivity activity = Robolectric.buildActivity(EmptyActivity.class).setup().get();
        WebView webView = activity.findViewById(10086);
        List<Boolean> answers = new ArrayList<>();
        // The test calls the chrome client directly, as a page asking for the location would. The
        // lambda acts as the GeolocationPermissions.Callback and records only the allow flag.
        shadowOf(webView).getWebChromeClient().onGeolocationPermissionsShowPrompt("https://a.example",
                (origin, allow, retain) -> answers.add(allow));
        // No answer yet: the client must wait for the user instead of granting or denying at once.
        assertTrue(answers.isEmpty());
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // AlertDialog delivers a button click through a handler message, so the callback runs only
        // once the main looper is idled.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList(false), answers);
    }
}
