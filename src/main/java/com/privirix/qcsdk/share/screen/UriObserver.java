/*
 * Adapts ContentObserver to a listener. The handler passed to super decides which thread runs
 * onChange, and so the listener.
 */
package com.privirix.qcsdk.share.screen;

import android.database.ContentObserver;
import android.net.Uri;
import android.os.Handler;

/**
 * Watches a media store table and reports each changed row to its listener.
 */
public class UriObserver extends ContentObserver {
    private final UriChangeListener listener;

    public UriObserver(Handler handler, UriChangeListener listener) {
        super(handler);
        this.listener = listener;
    }

    /**
     * A change without a row (the table as a whole) names no file and is not reported.
     */
    @Override
    public void onChange(boolean selfChange, Uri uri) {
        // A null listener drops every change instead of throwing.
        if (uri != null && listener != null) {
            listener.change(selfChange, uri);
        }
    }

    public interface UriChangeListener {
        void change(Boolean selfChange, Uri uri);
    }
}
