/*
 * Reads a channel string stored in a block at the end of the app's own package file. getMarket
 * finds that file's path by reflection on a Context passed as Object, and readZipComment parses
 * the trailing block. Any failure makes getMarket return the given default. The block holds a
 * length in its last two bytes, repeated just before the block. Its data is a two-byte version and
 * one more byte, then two length-prefixed sections, and the second section is returned.
 */
package com.privirix.android.channel.util;

import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public final class PackerNgV1 {

    public static final String EMPTY_STRING = "";
    private static final String TAG = PackerNgV1.class.getSimpleName();

    /**
     * Reads two bytes little-endian, e.g. {0x34, 0x12} gives 0x1234; if the high byte has its top
     * bit set, the short comes out negative.
     */
    private static short bytes2Short(byte[] b, int pos) {
        short s = 0;
        short s0 = (short) (b[pos] & 0xff);// 最低位
        short s1 = (short) (b[pos + 1] & 0xff);
        s1 <<= 8;
        s = (short) (s0 | s1);
        return s;
    }

    public static String getMarket(Object context) {
        return getMarket(context, EMPTY_STRING);
    }

    /**
     * A missing or unreadable file gives defMarket, because exceptions here are caught and
     * readZipComment returns null on its own errors.
     */
    public static String getMarket(Object context, String defMarket) {
        String market = null;
        try {
            String path = getSourceDir(context);
            File file = new File(path);
            market = readMarket(file);
        } catch (Exception e) {
            e.printStackTrace();
            Log.e(TAG, "getMarkChannel err: " + e.getMessage());
        }
        if (market == null) {
            return defMarket;
        }
        return market;
    }


    /**
     * Tries sourceDir, then publicSourceDir, then getPackageCodePath, moving on each time the
     * previous one is null.
     */
    private static String getSourceDir(Object context)
            throws ClassNotFoundException, InvocationTargetException,
            IllegalAccessException, NoSuchFieldException, NoSuchMethodException {
        Class<?> contextType = Class.forName("android.content.Context");
        Class<?> applicationInfoType = Class.forName("android.content.pm.ApplicationInfo");

        Method getAppInfoMethod = contextType.getMethod("getApplicationInfo");
        Object appInfoObject = getAppInfoMethod.invoke(context);
        Field sourceDirField = applicationInfoType.getField("sourceDir");
        String path = (String) sourceDirField.get(appInfoObject);
        if (null == path) {
            Field publicSourceDirField = applicationInfoType.getField("publicSourceDir");
            path = (String) publicSourceDirField.get(appInfoObject);
        }

        if (null == path) {
            Method getSourceDir = contextType.getMethod("getPackageCodePath");
            path = (String) getSourceDir.invoke(context);
        }

        return path;
    }

    private static String readMarket(File file) throws IOException {
        return PackerNgV1.readZipComment(file, null);
    }

    // 文件末尾两个字节为数据块长度，数据块之前两个字节再存一次该长度用于校验
    private static String readZipComment(File file, String defaultStr) {
        String ret = null;
        RandomAccessFile rf = null;
        try {
            byte[] buf = new byte[2];
            rf = new RandomAccessFile(file, "r");
            long totalBlockLen = rf.length();

            long perSize = 2;
            long filePointerFrom = totalBlockLen - perSize; // comment的倒数第二个字节开始
            rf.seek(filePointerFrom);
            rf.read(buf, 0, buf.length);
            short commentlen = bytes2Short(buf, 0); // 获取comment长度
            if (commentlen == 0) {	// 如果为0则表示直接结束了
                return null;
            }
            // The stored length runs from the block start to the end of the file, trailing length
            // bytes included, e.g. in a 1000-byte file with length 50 the block starts at 950 and
            // its copy of the length sits at 948.
            filePointerFrom = totalBlockLen - commentlen;
            rf.seek(filePointerFrom - 2);	// comment前两个字节存储长度，以2字节为度长
            rf.read(buf, 0, buf.length);
            if (commentlen != bytes2Short(buf, 0)) { // 刚好与读取的第一个两字节相等
                return null;
            }

            // Reads past the version and the following byte, so the pointer lands on the first
            // section's length.
            rf.seek(filePointerFrom);	// 数据块开头两个字节为版本号，随后一个字节
            rf.read(buf, 0, buf.length);
            short version = bytes2Short(buf, 0);
            rf.readByte();

            // 跳过第一段（两字节长度 + 内容）
            buf = new byte[2];
            rf.read(buf);
            int offmarket = bytes2Short(buf, 0);
            rf.read(new byte[offmarket]);

            // 第二段（两字节长度 + 内容）即为结果
            buf = new byte[2];
            rf.read(buf);
            int offjson = bytes2Short(buf, 0);
            buf = new byte[offjson];
            rf.read(buf);
            // Uses the platform default charset, which is UTF-8 on Android.
            ret = new String(buf);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (rf != null) {
                try {
                    rf.close();	// 必须关闭
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return ret;
    }
}
