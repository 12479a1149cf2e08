/*
 * Checks that CryptoUtil seals hex plaintext with AES-GCM as the 12-byte IV, then the ciphertext,
 * then a 16-byte tag, by opening its output with the JDK's own cipher and the same key. It also
 * checks that each altered or malformed input yields null.
 */
package com.privirix.android.channel.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.math.BigInteger;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** libnetsec: AES-256-GCM with the IV carried in front, hex in and out (same sandbox as the other tests). */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class CryptoUtilTest {
    /**
     * 64 hex digits, so a 32-byte key, the size AES-256 requires.
     */
    private static final String KEY = "000102030405060708090a0b0c0d0e0f101112131415161718191a1b1c1d1e1f";

    /**
     * Prefixing "10" keeps leading zero bytes that BigInteger would drop, and copyOfRange then
     * cuts that extra first byte off. For example, "00ff" parses to 10 00 ff and returns 00 ff.
     * Input needs an even digit count.
     */
    private static byte[] hex(String text) {
        byte[] b = new BigInteger("10" + text, 16).toByteArray();
        return Arrays.copyOfRange(b, 1, b.length);
    }

    @Test
    public void encryptIsStandardGcmWithIvInFrontAndDecryptReversesIt() throws Exception {
        String plain = "7b2261223a317d";
        String sealed = CryptoUtil.encryptNetAES(plain, KEY);
        // 7 plaintext bytes give 12 + 7 + 16 = 35 bytes, which is 70 hex digits.
        assertEquals(2 * (12 + 7 + 16), sealed.length());

        byte[] all = hex(sealed);
        Cipher gcm = Cipher.getInstance("AES/GCM/NoPadding");
        gcm.init(Cipher.DECRYPT_MODE, new SecretKeySpec(hex(KEY), "AES"), new GCMParameterSpec(128, all, 0, 12));
        assertArrayEquals(hex(plain), gcm.doFinal(all, 12, all.length - 12));

        assertEquals(plain, CryptoUtil.decryptNetAES(sealed, KEY));
    }

    @Test
    public void badInputGivesNull() {
        String sealed = CryptoUtil.encryptNetAES("00ff", KEY);
        // Sealing two bytes gives 60 digits. Digit 30 belongs to byte 15, inside the tag (bytes 14
        // to 29), so authentication fails.
        String tampered = sealed.substring(0, 30) + (sealed.charAt(30) == '0' ? '1' : '0') + sealed.substring(31);
        assertNull(CryptoUtil.decryptNetAES(tampered, KEY));
        assertNull(CryptoUtil.decryptNetAES(sealed, KEY.replace('0', '1')));
        assertNull(CryptoUtil.decryptNetAES("00ff", KEY));
        assertNull(CryptoUtil.encryptNetAES("0g", KEY));
        assertNull(CryptoUtil.encryptNetAES("00ff", "1700000000"));
        assertNull(CryptoUtil.NetAESGCM256Encrypt("00ff", null, null, KEY));
    }
}
