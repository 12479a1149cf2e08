/*
 * Encodes text with android.util.Base64. NO_WRAP matters here because a line break inside a header
 * value would end that header early.
 */
package com.privirix.android.channel.util;

import android.util.Base64;

import java.nio.charset.StandardCharsets;

/**
 * Base64 for HTTP header values.
 */
public class Base64Util {

    /**
     * Base64 of the UTF-8 bytes on a single line (no line breaks), e.g. "Pixel" gives "UGl4ZWw=".
     */
    public static String stringToBase64(String text) {
        return Base64.encodeToString(text.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
    }
}
