/*
 * Bridges to AES-GCM-256 encryption in the native library netsec and computes digests of an app's
 * signing certificate. The static initializer loads the library when the class is first
 * initialized. A missing library therefore fails there with UnsatisfiedLinkError before any native
 * method runs, and calling the empty init() is enough to trigger it. Plaintext, ciphertext and
 * keys cross the native boundary as hex strings. Certificate fingerprints are read through
 * PackageManager, parsed as X.509 and hashed with a MessageDigest algorithm the caller chooses.
 */
package com.privirix.android.channel.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.Build;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;

public class CryptoUtil
{
    static
    {
        System.loadLibrary("netsec");
    }

    // SecureRandom is thread safe
    private static SecureRandom secRand = new SecureRandom();
    /**
     * Both take hex text and a hex key and return a String; aad and iv are passed straight to
     * native code.
     */
    public static native String NetAESGCM256Encrypt(String srcHexText, byte[] aad, byte[] iv, String keyHex);
    public static native String NetAESGCM256Decrypt(String srcHexText, byte[] aad, byte[] iv, String keyHex);

    /**
     * Lowercase hex, two digits per byte.
     */
    private static String byte2HexFormatted(byte[] bytes)
    {
        StringBuilder str = new StringBuilder(bytes.length * 2);
        for (byte tmp : bytes)
        {
            // Negative bytes sign-extend, so (byte) -1 gives ffffffff, which the check below cuts
            // to its last two digits, ff.
            String s = Integer.toHexString(tmp);
            int len = s.length();
            // Example: 10 gives a, padded to 0a.
            if (len == 1)
            {
                // 1得到一位的进行补0操作
                s = "0" + s;
            }
            if (len > 2)
            {
                s = s.substring(len - 2, len);
            }
            str.append(s.toLowerCase());
        }
        return str.toString();
    }

    public static String decryptNetAES(String srcHex, String key)
    {
        // No AAD and no IV are passed.
        return NetAESGCM256Decrypt(srcHex, null, null, key);
    }

    public static String encryptNetAES(String srcHex, String key)
    {
        // A fresh random IV on each call; under GCM an IV must never repeat for the same key.
        byte[] iv = new byte[12];   // GCM recommended length is 12 bytes.
        secRand.nextBytes(iv);

        return NetAESGCM256Encrypt(srcHex, null, iv, key);
    }

    /**
     * Digest of the first signer certificate of packageName as lowercase hex. Returns null on any
     * failure, such as an unknown package, an unsupported algorithm or no signers.
     */
    public static String getCertificateFingerprint(Context paramContext, String packageName, String algorithm)
    {
        try
        {
            // API 28 (P) added GET_SIGNING_CERTIFICATES with signingInfo; older releases fill only
            // the legacy signatures array.
            int flag = android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.P ? PackageManager.GET_SIGNING_CERTIFICATES : PackageManager.GET_SIGNATURES;

            PackageInfo packageInfo = paramContext.getPackageManager().getPackageInfo(packageName, flag);
            if (packageInfo == null)
            {
                return null;
            }

            Signature[] signatures;
            if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.P)
            {
                if (packageInfo.signingInfo == null)
                {
                    return null;
                }
                // Certificates that signed the APK contents.
                signatures = packageInfo.signingInfo.getApkContentsSigners();
            }
            else
            {
                signatures = packageInfo.signatures;
            }

            // Only the first signer is hashed; an empty array throws and ends in the catch.
            byte[] cert = signatures[0].toByteArray();
            InputStream input = new ByteArrayInputStream(cert);
            CertificateFactory cf = CertificateFactory.getInstance("X509");
            X509Certificate x509Cert = (X509Certificate) cf.generateCertificate(input);

            // The digest covers the DER encoding of the certificate; MD5 gives 32 hex characters,
            // SHA-256 gives 64.
            return byte2HexFormatted(MessageDigest.getInstance(algorithm).digest(x509Cert.getEncoded()));
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return null;
    }

    public static String getPackageJksFpMd5(Context context)
    {
        // MD5 fingerprint of this app's own signing certificate.
        return getCertificateFingerprint(context, context.getPackageName(), "MD5");
    }

    /**
     * Empty body; calling it forces class initialization and so the library load.
     */
    public static void init()
    {

    }
}
