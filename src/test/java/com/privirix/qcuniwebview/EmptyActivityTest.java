package com.privirix.qcuniwebview;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class EmptyActivityTest {

    @Test
    public void webViewLoadsTheUrlTheGameSet() {
        WebEntrace.url = "https://sdk.gamesdk.example/notice.html";
        EmptyActivity activity = Robolectric.buildActivity(EmptyActivity.class).setup().get();
        WebView webView = activity.findViewById(10086);
        assertEquals("https://sdk.gamesdk.example/notice.html", shadowOf(webView).getLastLoadedUrl());
    }
}
