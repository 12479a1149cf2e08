/*
 * Tools that can be chained to build the share image from a loaded screenshot. The band comes from
 * drawRectToBitmap, marks from the createWaterMask variants and a caption from
 * drawTextToLeftBottom. Each step first copies its input to a mutable ARGB_8888 bitmap, because
 * Canvas needs a mutable target. The corner variants turn dp padding into pixels with dp, work out
 * the mark's top-left from the source size, and leave the drawing to drawMark.
 */
package com.privirix.qcsdk.share.misc;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

import java.io.FileInputStream;

/**
 * Decorations of the shared screenshot. Each call returns a new bitmap and leaves its input as it
 * is. Paddings and margins are in dp, sizes in px.
 */
public class BitmapUtil {

    /**
     * Null when the path is missing or the file is not an image.
     */
    public static Bitmap file2Bitmap(Activity activity, String path) {
        // decodeStream itself returns null for data it cannot decode; a missing or unreadable file
        // throws, and the catch also gives null.
        try (FileInputStream in = new FileInputStream(path)) {
            return BitmapFactory.decodeStream(in);
        } catch (Exception e) {
            return null;
        }
    }

    public static Bitmap createWaterMaskLeftTop(Context context, Bitmap src, Bitmap mark, int paddingLeft, int paddingTop, int width, int height) {
        // Both paddings become the mark's top-left corner directly, after the dp conversion.
        return drawMark(src, mark, dp(context, paddingLeft), dp(context, paddingTop), width, height);
    }

    public static Bitmap createWaterMaskRightTop(Context context, Bitmap src, Bitmap mark, int paddingRight, int paddingTop, int width, int height) {
        // The mark's right edge sits paddingRight dp in from the right. Example: src 1080 px wide,
        // width 150, and dp turning 10 dp into 30 px give left = 1080 - 150 - 30 = 900.
        return drawMark(src, mark, src.getWidth() - width - dp(context, paddingRight), dp(context, paddingTop), width, height);
    }

    public static Bitmap createWaterMaskLeftBottom(Context context, Bitmap src, Bitmap mark, int paddingLeft, int paddingBottom, int width, int height) {
        // Mirrors the right-hand case vertically. Example: src 1920 px high, height 150 and 30 px
        // of padding give top = 1740.
        return drawMark(src, mark, dp(context, paddingLeft), src.getHeight() - height - dp(context, paddingBottom), width, height);
    }

    public static Bitmap createWaterMaskRightBottom(Context context, Bitmap src, Bitmap mark, int paddingRight, int paddingBottom, int width, int height) {
        return drawMark(src, mark, src.getWidth() - width - dp(context, paddingRight), src.getHeight() - height - dp(context, paddingBottom), width, height);
    }

    /** The avatar, inside the bottom band. */
    public static Bitmap createWaterMaskLeftBottom2(Context context, Bitmap src, Bitmap mark, int paddingLeft, int paddingBottom, int width, int height) {
        // Placement is the same as createWaterMaskLeftBottom; putting the mark inside the band
        // depends only on the padding and size the caller passes.
        return createWaterMaskLeftBottom(context, src, mark, paddingLeft, paddingBottom, width, height);
    }

    /** The QR code, inside the bottom band. */
    public static Bitmap createWaterMaskRightBottom2(Context context, Bitmap src, Bitmap mark, int paddingRight, int paddingBottom, int width, int height) {
        return createWaterMaskRightBottom(context, src, mark, paddingRight, paddingBottom, width, height);
    }

    /**
     * Fills the bottom heightPx rows across the whole width; an ARGB colour with alpha lets the
     * screenshot show through.
     */
    public static Bitmap drawRectToBitmap(Bitmap src, int color, int heightPx) {
        // The copy is mutable for Canvas, keeps src untouched, and ARGB_8888 keeps an alpha
        // channel. Example: heightPx 270 on a 1920 px high image fills rows 1650 to 1920.
        Bitmap result = src.copy(Bitmap.Config.ARGB_8888, true);
        Paint paint = new Paint();
        paint.setColor(color);
        new Canvas(result).drawRect(0, result.getHeight() - heightPx, result.getWidth(), result.getHeight(), paint);
        return result;
    }

    /**
     * One line of text on a bgColor backing, its baseline bottomMargin dp plus scaledMargin px
     * above the bottom. It starts at avatarSize - 25 dp: 25 dp from the left without an avatar
     * (50), 10 dp right of the 50 dp avatar drawn 15 dp from the left (100).
     */
    public static Bitmap drawTextToLeftBottom(Context context, Bitmap src, String text, int textSize, int bgColor, int textColor, int bottomMargin, int avatarSize, int scaledMargin) {
        Bitmap result = src.copy(Bitmap.Config.ARGB_8888, true);
        Canvas canvas = new Canvas(result);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setTextSize(textSize);
        // avatarSize is taken as dp: 50 gives x = 25 dp, and 100 gives 75 dp, which is 15 dp
        // offset plus the 50 dp avatar plus a 10 dp gap.
        float x = dp(context, avatarSize - 25);
        // y is a text baseline; the text rises above it by the font's ascent.
        float y = result.getHeight() - dp(context, bottomMargin) - scaledMargin;
        paint.setColor(bgColor);
        // ascent is negative, so the backing runs from the top of the glyphs to below the baseline
        // by descent, and it is exactly as wide as the measured text.
        canvas.drawRect(x, y + paint.ascent(), x + paint.measureText(text), y + paint.descent(), paint);
        paint.setColor(textColor);
        canvas.drawText(text, x, y, paint);
        return result;
    }

    public static Bitmap scaleBitmap(Bitmap src, float scale) {
        // Sizes are rounded and kept at least 1 px, because createScaledBitmap rejects a zero
        // size. Example: 1080x1920 at 0.5 gives 540x960, and at 0.0001 gives 1x1.
        int width = Math.max(1, Math.round(src.getWidth() * scale));
        int height = Math.max(1, Math.round(src.getHeight() * scale));
        return Bitmap.createScaledBitmap(src, width, height, true);
    }

    private static Bitmap drawMark(Bitmap src, Bitmap mark, int left, int top, int width, int height) {
        Bitmap result = src.copy(Bitmap.Config.ARGB_8888, true);
        // A null source rectangle draws the whole mark stretched into width by height px;
        // FILTER_BITMAP_FLAG smooths that scaling.
        new Canvas(result).drawBitmap(mark, null, new Rect(left, top, left + width, top + height), new Paint(Paint.FILTER_BITMAP_FLAG));
        return result;
    }

    private static int dp(Context context, float value) {
        return CommonUtil.dp2px(context, value);
    }
}
