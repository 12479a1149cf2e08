/*
 * Locates zip structures by reading only the file's tail. endOfCentralDirectory finds the end
 * record, readZipComment returns the bytes after it, and readSigningBlockValue uses the
 * central-directory offset from that record to step back to the signing block and walk its
 * ID-value pairs. Each public reader opens and closes its own RandomAccessFile and turns every
 * failure into null, so callers only need to test for null. All multi-byte fields are
 * little-endian, which read and the slice in endOfCentralDirectory both set.
 */
package com.privirix.android.channel.util;

import android.content.Context;

import org.json.JSONObject;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;

/**
 * Reads the channel that Walle writes into the installed APK's signing block: the value under ID
 * 0x71777777 is a JSON object whose "channel" is the channel. The zip readers here are shared
 * with vasdolly.ChannelReaderUtil.
 */
public class WalleChannelReader {
    private static final int WALLE_BLOCK_ID = 0x71777777;
    private static final int EOCD_SIGNATURE = 0x06054b50;
    private static final int EOCD_SIZE = 22;
    /** "APK Sig Block 42" read as two little-endian longs. */
    private static final long SIG_BLOCK_MAGIC_LO = 0x20676953204b5041L;
    private static final long SIG_BLOCK_MAGIC_HI = 0x3234206b636f6c42L;

    /**
     * Null when the APK has no Walle block or its value is not JSON with a channel.
     */
    public static String getChannel(Context context) {
        // Parse errors and an absent key both end in null: optString with a null fallback returns
        // null when "channel" is missing.
        byte[] value = readSigningBlockValue(apkPath(context), WALLE_BLOCK_ID);
        if (value == null) {
            return null;
        }
        try {
            return new JSONObject(new String(value, StandardCharsets.UTF_8)).optString("channel", null);
        } catch (Exception e) {
            return null;
        }
    }

    public static String apkPath(Context context) {
        String path = context.getApplicationInfo().sourceDir;
        // sourceDir is the installed APK's path; getPackageCodePath is used only when it is null.
        return path != null ? path : context.getPackageCodePath();
    }

    /**
     * The zip comment of the file, or null when it is not a zip.
     */
    public static byte[] readZipComment(String apkPath) {
        try (RandomAccessFile apk = new RandomAccessFile(apkPath, "r")) {
            ByteBuffer eocd = endOfCentralDirectory(apk);
            if (eocd == null) {
                return null;
            }
            // The comment length is the unsigned 16-bit field at offset 20 of the record; the mask
            // keeps lengths above 32767 positive.
            byte[] comment = new byte[eocd.getShort(20) & 0xffff];
            eocd.position(EOCD_SIZE);
            eocd.get(comment);
            return comment;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * The value stored under id in the APK signing block (the block that sits right before the
     * central directory), or null when there is no such block or id.
     */
    public static byte[] readSigningBlockValue(String apkPath, int id) {
        try (RandomAccessFile apk = new RandomAccessFile(apkPath, "r")) {
            ByteBuffer eocd = endOfCentralDirectory(apk);
            if (eocd == null) {
                return null;
            }
            // The central-directory offset is the unsigned 32-bit field at offset 16. Below 32
            // there is no room for the 24-byte footer plus the block's leading 8-byte size, so
            // there can be no block.
            long cdOffset = eocd.getInt(16) & 0xffffffffL;
            if (cdOffset < 32) {
                return null;
            }
            // The last 24 bytes before the central directory hold the block size and the two magic
            // halves. The size counts everything after the leading size field, so the check size
            // <= cdOffset - 8 keeps that field inside the file.
            ByteBuffer footer = read(apk, cdOffset - 24, 24);
            long size = footer.getLong(0);
            if (footer.getLong(8) != SIG_BLOCK_MAGIC_LO || footer.getLong(16) != SIG_BLOCK_MAGIC_HI
                    || size < 24 || size > cdOffset - 8) {
                return null;
            }
            // Block: size, ID-value pairs (each with a long length), size again, magic.
            ByteBuffer pairs = read(apk, cdOffset - size, (int) (size - 24));
            // A pair needs at least an 8-byte length and a 4-byte ID; when fewer bytes remain, the
            // loop ends and null is returned.
            while (pairs.remaining() >= 12) {
                long length = pairs.getLong();
                // length covers the ID plus the value, so it is at least 4 and must fit in what
                // remains; a bad length stops the search instead of reading past the pairs.
                if (length < 4 || length > pairs.remaining()) {
                    return null;
                }
                int pairId = pairs.getInt();
                byte[] value = new byte[(int) length - 4];
                pairs.get(value);
                // The first pair with a matching ID wins.
                if (pairId == id) {
                    return value;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /** The end-of-central-directory record with the comment after it, or null. */
    private static ByteBuffer endOfCentralDirectory(RandomAccessFile apk) throws IOException {
        // The record is 22 bytes plus at most 65535 comment bytes, so it lies within the last
        // 65557 bytes; smaller files are read whole.
        int tail = (int) Math.min(apk.length(), EOCD_SIZE + 0xffff);
        ByteBuffer buf = read(apk, apk.length() - tail, tail);
        // The scan goes backwards from the last place a record could start. A hit counts only if
        // its comment ends exactly at the end of the file, which rejects signature bytes that
        // happen to sit inside a comment. Example: tail 1000 and a record at 978 with comment
        // length 0 gives 1000 - 22 - 978 = 0.
        for (int i = tail - EOCD_SIZE; i >= 0; i--) {
            if (buf.getInt(i) == EOCD_SIGNATURE && (buf.getShort(i + 20) & 0xffff) == tail - EOCD_SIZE - i) {
                // slice makes offsets 16 and 20 relative to the record. It also resets the byte
                // order to big-endian, so the order is set again.
                buf.position(i);
                return buf.slice().order(ByteOrder.LITTLE_ENDIAN);
            }
        }
        return null;
    }

    /**
     * readFully throws EOFException when the file is shorter than offset plus length; the callers
     * turn that into null.
     */
    private static ByteBuffer read(RandomAccessFile file, long offset, int length) throws IOException {
        byte[] bytes = new byte[length];
        file.seek(offset);
        file.readFully(bytes);
        return ByteBuffer.wrap(bytes).order(ByteOrder.LITTLE_ENDIAN);
    }
}
