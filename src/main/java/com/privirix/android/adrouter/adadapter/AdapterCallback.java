/*
 * Callback with a single method that receives a function code, a result code, a channel name and a
 * params string.
 */
package com.privirix.android.adrouter.adadapter;

public interface AdapterCallback {
    void callback(int func, int result, String channel, String params);
}
