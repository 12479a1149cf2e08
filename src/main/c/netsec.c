/*
 * libnetsec: the natives of com.privirix.android.channel.util.CryptoUtil.
 *
 * NetAESGCM256Encrypt(srcHexText, aad, iv, keyHex): AES-256-GCM of the bytes that srcHexText
 * spells in hex, under the 32-byte key that keyHex spells, with the 12-byte iv and the optional
 * aad. Returns lower-case hex of iv || ciphertext || 16-byte tag.
 * NetAESGCM256Decrypt(srcHexText, aad, iv, keyHex): the reverse; the IV is the one carried at the
 * front of srcHexText (the iv argument is not needed). Returns the plaintext as lower-case hex.
 * Both return null on bad input: a null or odd-length or non-hex text, a key that is not 64 hex
 * digits, a missing 12-byte IV on encrypt, or a text that fails authentication on decrypt.
 */
#include <jni.h>
#include <openssl/evp.h>
#include <stdlib.h>
#include <string.h>

#define IV_LEN 12
#define TAG_LEN 16
#define KEY_LEN 32

static int hex_digit(char c) {
    if (c >= '0' && c <= '9') return c - '0';
    if (c >= 'a' && c <= 'f') return c - 'a' + 10;
    if (c >= 'A' && c <= 'F') return c - 'A' + 10;
    return -1;
}

/* Bytes spelled by a hex string (malloc'd, at least one byte long), or NULL. */
static unsigned char *from_hex(JNIEnv *env, jstring text, int *len) {
    if (text == NULL) return NULL;
    const char *chars = (*env)->GetStringUTFChars(env, text, NULL);
    if (chars == NULL) return NULL;
    size_t n = strlen(chars);
    unsigned char *out = (n % 2 == 0) ? malloc(n / 2 + 1) : NULL;
    for (size_t i = 0; out != NULL && i < n; i += 2) {
        int hi = hex_digit(chars[i]), lo = hex_digit(chars[i + 1]);
        if (hi < 0 || lo < 0) {
            free(out);
            out = NULL;
        } else {
            out[i / 2] = (unsigned char) (hi << 4 | lo);
        }
    }
    (*env)->ReleaseStringUTFChars(env, text, chars);
    *len = (int) (n / 2);
    return out;
}

static jstring to_hex(JNIEnv *env, const unsigned char *bytes, int len) {
    static const char digits[] = "0123456789abcdef";
    char *text = malloc((size_t) len * 2 + 1);
    if (text == NULL) return NULL;
    for (int i = 0; i < len; i++) {
        text[2 * i] = digits[bytes[i] >> 4];
        text[2 * i + 1] = digits[bytes[i] & 15];
    }
    text[2 * len] = 0;
    jstring result = (*env)->NewStringUTF(env, text);
    free(text);
    return result;
}

/* Runs AES-256-GCM one way; returns the output length, or -1 on failure. */
static int gcm(JNIEnv *env, int encrypt, const unsigned char *key, const unsigned char *iv,
               jbyteArray aad, const unsigned char *in, int in_len, unsigned char *out,
               unsigned char *tag) {
    EVP_CIPHER_CTX *ctx = EVP_CIPHER_CTX_new();
    int len = 0, total = -1;
    if (ctx != NULL
            && EVP_CipherInit_ex(ctx, EVP_aes_256_gcm(), NULL, NULL, NULL, encrypt) == 1
            && EVP_CIPHER_CTX_ctrl(ctx, EVP_CTRL_GCM_SET_IVLEN, IV_LEN, NULL) == 1
            && EVP_CipherInit_ex(ctx, NULL, NULL, key, iv, encrypt) == 1) {
        int ok = 1;
        if (aad != NULL) {
            jsize aad_len = (*env)->GetArrayLength(env, aad);
            jbyte *aad_bytes = (*env)->GetByteArrayElements(env, aad, NULL);
            ok = aad_bytes != NULL
                    && EVP_CipherUpdate(ctx, NULL, &len, (unsigned char *) aad_bytes, aad_len) == 1;
            if (aad_bytes != NULL) (*env)->ReleaseByteArrayElements(env, aad, aad_bytes, JNI_ABORT);
        }
        if (ok && !encrypt) ok = EVP_CIPHER_CTX_ctrl(ctx, EVP_CTRL_GCM_SET_TAG, TAG_LEN, tag) == 1;
        if (ok && EVP_CipherUpdate(ctx, out, &len, in, in_len) == 1) {
            total = len;
            if (EVP_CipherFinal_ex(ctx, out + total, &len) == 1) {
                total += len;
                if (encrypt && EVP_CIPHER_CTX_ctrl(ctx, EVP_CTRL_GCM_GET_TAG, TAG_LEN, tag) != 1) total = -1;
            } else {
                total = -1;
            }
        }
    }
    EVP_CIPHER_CTX_free(ctx);
    return total;
}

JNIEXPORT jstring JNICALL Java_com_privirix_android_channel_util_CryptoUtil_NetAESGCM256Encrypt(
        JNIEnv *env, jclass cls, jstring src, jbyteArray aad, jbyteArray iv, jstring key_hex) {
    int src_len = 0, key_len = 0;
    jstring result = NULL;
    unsigned char *plain = from_hex(env, src, &src_len);
    unsigned char *key = from_hex(env, key_hex, &key_len);
    unsigned char *out = malloc((size_t) src_len + IV_LEN + TAG_LEN);
    if (plain != NULL && key != NULL && out != NULL && key_len == KEY_LEN && iv != NULL
            && (*env)->GetArrayLength(env, iv) == IV_LEN) {
        (*env)->GetByteArrayRegion(env, iv, 0, IV_LEN, (jbyte *) out);
        int n = gcm(env, 1, key, out, aad, plain, src_len, out + IV_LEN, out + IV_LEN + src_len);
        if (n == src_len) result = to_hex(env, out, IV_LEN + src_len + TAG_LEN);
    }
    free(plain);
    free(key);
    free(out);
    return result;
}

JNIEXPORT jstring JNICALL Java_com_privirix_android_channel_util_CryptoUtil_NetAESGCM256Decrypt(
        JNIEnv *env, jclass cls, jstring src, jbyteArray aad, jbyteArray iv, jstring key_hex) {
    int src_len = 0, key_len = 0;
    jstring result = NULL;
    unsigned char *in = from_hex(env, src, &src_len);
    unsigned char *key = from_hex(env, key_hex, &key_len);
    unsigned char *out = malloc((size_t) src_len + 1);
    if (in != NULL && key != NULL && out != NULL && key_len == KEY_LEN && src_len >= IV_LEN + TAG_LEN) {
        int body = src_len - IV_LEN - TAG_LEN;
        int n = gcm(env, 0, key, in, aad, in + IV_LEN, body, out, in + IV_LEN + body);
        if (n == body) result = to_hex(env, out, body);
    }
    free(in);
    free(key);
    free(out);
    return result;
}
