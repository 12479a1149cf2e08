/*
 * Receives JSON result strings, such as login or exit replies, from the channel.
 */
package com.privirix.android.channel;

public interface ChannelCallback {
    void callback(String infoString);
}
