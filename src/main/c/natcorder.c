/*
 * Native part of api.natsuite.natcorder: HardwareRecorder.copyFrame converts a tightly packed
 * RGBA frame into the video encoder's Y, Cb and Cr planes (4:2:0, BT.601 limited range). The
 * chroma pixel stride is 1 for planar and 2 for interleaved (semi-planar) encoder layouts.
 */
#include <jni.h>
#include <stdint.h>

static uint8_t clamp8(int v) {
    return (uint8_t) (v < 0 ? 0 : v > 255 ? 255 : v);
}

JNIEXPORT void JNICALL Java_api_natsuite_natcorder_internal_HardwareRecorder_copyFrame(
        JNIEnv *env, jobject self, jobject src,
        jobject yBuffer, jint yStride,
        jobject cbBuffer, jint cbStride,
        jobject crBuffer, jint crStride, jint crPixelStride,
        jint width, jint height) {
    const uint8_t *rgba = (*env)->GetDirectBufferAddress(env, src);
    uint8_t *y = (*env)->GetDirectBufferAddress(env, yBuffer);
    uint8_t *cb = (*env)->GetDirectBufferAddress(env, cbBuffer);
    uint8_t *cr = (*env)->GetDirectBufferAddress(env, crBuffer);
    if (!rgba || !y || !cb || !cr)
        return;
    for (int j = 0; j < height; j++) {
        const uint8_t *p = rgba + (size_t) j * width * 4;
        uint8_t *row = y + (size_t) j * yStride;
        for (int i = 0; i < width; i++, p += 4)
            row[i] = clamp8(((66 * p[0] + 129 * p[1] + 25 * p[2] + 128) >> 8) + 16);
    }
    /* Each chroma sample takes the mean colour of its 2x2 block (clipped at odd edges). */
    for (int j = 0; j < height; j += 2) {
        for (int i = 0; i < width; i += 2) {
            int r = 0, g = 0, b = 0, n = 0;
            for (int dj = 0; dj < 2 && j + dj < height; dj++)
                for (int di = 0; di < 2 && i + di < width; di++, n++) {
                    const uint8_t *p = rgba + ((size_t) (j + dj) * width + i + di) * 4;
                    r += p[0]; g += p[1]; b += p[2];
                }
            r /= n; g /= n; b /= n;
            size_t x = (size_t) (i / 2) * crPixelStride;
            cb[(size_t) (j / 2) * cbStride + x] = clamp8(((-38 * r - 74 * g + 112 * b + 128) >> 8) + 128);
            cr[(size_t) (j / 2) * crStride + x] = clamp8(((112 * r - 94 * g - 18 * b + 128) >> 8) + 128);
        }
    }
}
