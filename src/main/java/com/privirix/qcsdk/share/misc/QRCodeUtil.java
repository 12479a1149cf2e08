/*
 * Builds the share image's QR code in two separate parts. getQrCodeUrl fetches the link through
 * HttpUtil and passes the raw response to the caller on the main thread. createQRCodeBitmap
 * renders whatever text it is given with ZXing. Reading the link out of the response is left to
 * the callback, and getDefaultQrcodeUrl gives content to encode before any answer arrives.
 */
package com.privirix.qcsdk.share.misc;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.privirix.android.channel.util.HttpUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * The QR code of the share image: its link, asked from the SDK server, and its bitmap.
 */
public class QRCodeUtil {
    /** Encoded until the server has answered with the game's own link. */
    private static final String DEFAULT_QRCODE_URL = "https://www.gamesdk.example/";
    /** Answers {"code":200,"message":…,"data":{"qrcode_url":…}}. */
    private static final String QRCODE_URL_API = "https://sdkapi.gamesdk.example/v1/share/qrcode";
    /** Side of the QR code: it fits the 90 dp band with 8 dp around it. */
    private static final int QRCODE_SIZE_DP = 74;

    public static String getDefaultQrcodeUrl() {
        return DEFAULT_QRCODE_URL;
    }

    /**
     * Black modules on white with a one-module quiet zone. Text that does not fit a QR code gives a
     * blank white square.
     */
    public static Bitmap createQRCodeBitmap(Context context, String content) {
        // The pixel size depends on screen density. Example: if dp2px turns 74 dp into 222 px, the
        // matrix and the bitmap are both 222x222.
        int size = CommonUtil.dp2px(context, QRCODE_SIZE_DP);
        Bitmap bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        // The bitmap is filled white first, so it is already a blank square if encode throws
        // WriterException.
        bitmap.eraseColor(Color.WHITE);
        Map<EncodeHintType, Object> hints = new HashMap<>();
        hints.put(EncodeHintType.CHARACTER_SET, "UTF-8");
        // MARGIN 1 asks ZXing for a one-module quiet zone instead of its wider default.
        hints.put(EncodeHintType.MARGIN, 1);
        try {
            // Given the target size, QRCodeWriter scales the modules up and pads to size by size,
            // so each matrix cell maps to one pixel.
            BitMatrix matrix = new QRCodeWriter().encode(content, BarcodeFormat.QR_CODE, size, size, hints);
            int[] pixels = new int[size * size];
            for (int y = 0; y < size; y++) {
                for (int x = 0; x < size; x++) {
                    // Row-major index: row y starts at y * size, as setPixels expects with a
                    // stride of size.
                    pixels[y * size + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
                }
            }
            // One setPixels call writes the whole square instead of size * size setPixel calls.
            bitmap.setPixels(pixels, 0, size, 0, 0, size, size);
        } catch (WriterException e) {
            e.printStackTrace();
        }
        return bitmap;
    }

    /**
     * Asks the server for the link; the callback runs on the main thread, where the share screen
     * redraws its preview.
     */
    public static void getQrCodeUrl(final HttpUtil.Callback cb) {
        // The Handler is bound to the main looper, so its posts run on the main thread whatever
        // thread HttpUtil calls back on.
        final Handler main = new Handler(Looper.getMainLooper());
        HttpUtil.sendHttpRequest(QRCODE_URL_API, null, null, HttpUtil.Method.GET, null, null, new HttpUtil.Callback() {
            @Override
            public void onSuccess(final String message) {
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        // message is the raw response body; parsing it is left to cb.
                        cb.onSuccess(message);
                    }
                });
            }

            @Override
            public void onError(final int statusCode, final String message, final Exception throwable) {
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        // Errors are also forwarded on the main thread, with the status, message
                        // and exception unchanged.
                        cb.onError(statusCode, message, throwable);
                    }
                });
            }
        });
    }
}
