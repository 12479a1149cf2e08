/*
 * Receives an adapter's result as event code, result code, channel name and optional message.
 */
package com.privirix.android.channel.data;

public interface ChannelDataCallback {

    void callback(int evt, int ret, String channel, String message);
}
