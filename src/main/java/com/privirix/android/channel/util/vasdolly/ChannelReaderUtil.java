/*
 * Tries the signing-block value first and reads the zip comment only when that value is absent;
 * both lookups go through WalleChannelReader. Bytes are decoded with the charset named by
 * ChannelConstants.CONTENT_CHARSET.
 */
package com.privirix.android.channel.util.vasdolly;

import android.content.Context;

import com.privirix.android.channel.util.WalleChannelReader;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.Charset;
import java.util.Arrays;

/**
 * Reads the channel that VasDolly writes into the installed APK: V2 in the signing block under
 * CHANNEL_BLOCK_ID, V1 at the end of the zip comment as channel bytes, their length
 * (SHORT_LENGTH bytes, little-endian) and V1_MAGIC. Null when neither is present.
 */
public class ChannelReaderUtil {

    public static String getChannel(Context context) {
        String apk = WalleChannelReader.apkPath(context);
        Charset charset = Charset.forName(ChannelConstants.CONTENT_CHARSET);
        byte[] v2 = WalleChannelReader.readSigningBlockValue(apk, ChannelConstants.CHANNEL_BLOCK_ID);
        if (v2 != null) {
            return new String(v2, charset);
        }
        byte[] comment = WalleChannelReader.readZipComment(apk);
        int magic = ChannelConstants.V1_MAGIC.length;
        // The comment must hold at least the magic and the length field, and its last bytes must
        // equal V1_MAGIC exactly.
        if (comment == null || comment.length < magic + ChannelConstants.SHORT_LENGTH
                || !Arrays.equals(Arrays.copyOfRange(comment, comment.length - magic, comment.length),
                ChannelConstants.V1_MAGIC)) {
            return null;
        }
        // end is where the length field starts. The channel is the length bytes just before it, so
        // a length greater than end would begin before the comment, and null is returned instead.
        int end = comment.length - magic - ChannelConstants.SHORT_LENGTH;
        int length = ByteBuffer.wrap(comment, end, ChannelConstants.SHORT_LENGTH)
                .order(ByteOrder.LITTLE_ENDIAN).getShort() & 0xffff;
        return length > end ? null : new String(comment, end - length, length, charset);
    }
}
