/*
 * Holds constants for a channel information block: the v1 magic bytes, the block ID, the content
 * charset and a two-byte short length.
 */
package com.privirix.android.channel.util.vasdolly;

public class ChannelConstants {
    /**
     * v1签名块魔数
     */
    static final byte[] V1_MAGIC = new byte[]{
            108, 116, 108, 111, 118, 101, 122, 104
    };

    /**
     * 渠道信息块的ID
     */
    public static final int CHANNEL_BLOCK_ID = -2012129793;

    /**
     * 渠道信息块内容编码方式
     */
    public static final String CONTENT_CHARSET = "UTF-8";

    static final int SHORT_LENGTH = 2;
}
