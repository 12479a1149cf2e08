/*
 * Bitmap helpers that decode image files, raw resources and media-store thumbnails, encode bitmaps
 * to PNG bytes, and crop bitmaps to a target shape. The file decoders share a two-pass pattern: a
 * bounds-only decode fills outWidth and outHeight, a sample size is chosen from them, and a second
 * decode loads the downsampled pixels. extractThumbNail adds a pixel-count cap, an exact rescale
 * and an optional center crop. scaleBitmap crops an existing bitmap to a canvas aspect ratio.
 * Several methods recycle the bitmap they are given, so callers must not reuse a bitmap they
 * passed in unless it was handed back.
 */
package com.privirix.android.channel.util;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class BitmapUtil
{
    private final static String TAG = "BitmapUtil";
    /**
     * Upper bound, 2,764,800, on outWidth*outHeight/inSampleSize in extractThumbNail; the sample
     * size is raised until the image falls at or under it.
     */
    private static final int MAX_DECODE_PICTURE_SIZE = 2560 * 1080;

    /**
     * Encodes the bitmap as PNG into memory. PNG is lossless, so the quality argument of 100 has
     * no effect on the output. Returns null if anything throws, a null bitmap included.
     */
    public static byte[] bmpToByteArray(Bitmap bitmap, boolean needRecycle)
    {
        byte[] result = null;
        try
        {
            ByteArrayOutputStream output = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, output);
            if (needRecycle)
            {
                // Recycling before toByteArray is fine here, since compress has already written
                // every byte to the stream.
                bitmap.recycle();
            }

            result = output.toByteArray();
            output.close();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        return result;
    }

    /**
     * Calculate bitmap sample size
     *
     * @param options   BitmapFactory options
     * @param reqWidth  request width
     * @param reqHeight request height
     * @return scale size in int
     */
    private static int calculateInSampleSize(BitmapFactory.Options options,
                                             int reqWidth, int reqHeight)
    {
        // 原始图片的高宽
        final int height = options.outHeight;
        final int width = options.outWidth;

        // 1 means full size and is kept when the image already fits within the request.
        int inSampleSize = 1;
        // 如果原始图片的宽高有一个大于请求的宽高则计算缩放值
        if (height > reqHeight || width > reqWidth)
        {
            // 取高宽缩放比中较小的一个
            final int heightRatio = Math.round((float) height
                    / (float) reqHeight);
            final int widthRatio = Math.round((float) width / (float) reqWidth);
            // Example: 4000x3000 with a 1000x1000 request gives heightRatio 3 and widthRatio 4, so
            // 3 is used and the image decodes at about 1333x1000.
            inSampleSize = (heightRatio < widthRatio ? heightRatio : widthRatio);
        }
        return inSampleSize;
    }

    /**
     * 获取缩略图功能
     *
     * @param bmpPath    bitmap file path
     * @param height     target height
     * @param width      target width
     * @param is_squared true if it should crop
     * @return bitmap
     */
    public static Bitmap extractThumbNail(final String bmpPath,
                                          int height, int width, boolean is_squared)
    {
        // Returns a thumbnail width wide and height high. With is_squared the image is scaled
        // to cover that box and then center-cropped; otherwise it is scaled to fit inside it,
        // keeping its aspect ratio. Returns null on decode failure or OutOfMemoryError.
        BitmapFactory.Options options = new BitmapFactory.Options();

        try
        {
            options.inJustDecodeBounds = true;// 获取图片分辨率
            // With inJustDecodeBounds set, decodeFile fills only options.outWidth and outHeight;
            // any bitmap it does return is released at once.
            Bitmap bmp = BitmapFactory.decodeFile(bmpPath, options);
            if (bmp != null)
            {
                bmp.recycle();
                bmp = null;
            }

            int target_width = width;
            int target_height = height;
            Log.d(TAG, "extractThumbNail: round=" + target_width + "x" + target_height + ", crop=" + is_squared);

            // beY and beX are how many times the source exceeds the target in each direction.
            final double beY = (double) options.outHeight
                    * 1.0 / target_height;
            final double beX = (double) options.outWidth
                    * 1.0 / target_width;
            Log.d(TAG, "extractThumbNail: extract beX = " + beX + ", beY = " + beY);
            // Squared takes the smaller ratio so both sides stay at least as large as the box
            // after sampling, as the crop needs; otherwise the larger ratio keeps both sides
            // within it. The cast truncates, e.g. 2.9 becomes 2.
            options.inSampleSize = (int) (is_squared ? (beY > beX ? beX
                    : beY) : (beY < beX ? beX : beY));
            // Ratios below 2, including a source smaller than the target, truncate to 0 or 1; both
            // become 1, full resolution.
            if (options.inSampleSize <= 1)
            {
                options.inSampleSize = 1;
            }

            // NOTE: out of memory error
            while (options.outHeight
                    * options.outWidth
                    / options.inSampleSize > MAX_DECODE_PICTURE_SIZE)
            {
                // Raised one step at a time. Example: a 4000x3000 file with a 1000x1000 squared
                // target starts at 3; 12,000,000/3 and /4 both exceed 2,764,800, so the loop stops
                // at 5.
                options.inSampleSize++;
            }

            // The target size keeps the source aspect ratio. When squared, the side with the
            // smaller ratio is pinned to the request and the other overshoots, e.g. 4000x3000 at
            // 200x200 gives 266x200.
            if (is_squared)
            {
                if (beY > beX)
                {
                    target_width = width;
                    target_height = (int) (width * 1.0 * options.outHeight / options.outWidth);
                }
                else
                {
                    target_height = height;
                    target_width = (int) (height * 1.0 * options.outWidth / options.outHeight);
                }
            }
            else
            {
                // In the fit case the side with the larger ratio is pinned and the other
                // undershoots: 4000x3000 at 200x200 gives 200x150.
                if (beY < beX)
                {
                    target_width = width;
                    target_height = (int) (width * 1.0 * options.outHeight / options.outWidth);
                }
                else
                {
                    target_height = height;
                    target_width = (int) (height * 1.0 * options.outWidth / options.outHeight);
                }
            }

            // Must be cleared, or the second decode would again return only bounds.
            options.inJustDecodeBounds = false;
            Log.i(TAG, "bitmap required size=" + target_width + "x" + target_height
                    + ", orig=" + options.outWidth + "x" + options.outHeight
                    + ", sample=" + options.inSampleSize);
            bmp = BitmapFactory.decodeFile(bmpPath, options);

            if (bmp == null)
            {
                Log.e(TAG, "bitmap decode failed");
                return null;
            }

            Log.i(TAG, "bitmap decoded size=" + bmp.getWidth() + "x" + bmp.getHeight());
            // A filtered rescale from the sampled size to the exact target; the sampled bitmap is
            // released only when a distinct one came back.
            Bitmap bmp2 = Bitmap.createScaledBitmap(bmp, target_width, target_height, true);
            if (bmp2 != null && bmp2 != bmp)
            {
                bmp.recycle();
                bmp = bmp2;
            }

            if (is_squared)
            {
                // Center crop: with 266x200 and a 200x200 box, the offset is (66>>1, 0) = (33, 0).
                bmp2 = Bitmap.createBitmap(bmp, (bmp.getWidth() - width) >> 1, (bmp.getHeight() - height) >> 1, width, height);
                if (bmp2 == null)
                {
                    return bmp;
                }

                // The source is recycled only when the crop produced a distinct bitmap, since
                // recycling the returned object would hand the caller dead pixels.
                if (bmp2 != bmp)
                {
                    bmp.recycle();
                }
                bmp = bmp2;

                Log.i(TAG, "bitmap croped size=" + bmp.getWidth() + "x" + bmp.getHeight());
            }

            return bmp;
        }
        catch (OutOfMemoryError e)
        {
            // Running out of memory during decode or scaling is caught, so the caller gets null
            // instead of a crash.
            e.printStackTrace();
            Log.e(TAG, "decode bitmap failed: " + e.getMessage());
            return null;
        }
        catch (Exception e)
        {
            e.printStackTrace();
            Log.e(TAG, "decode bitmap failed: " + e.getMessage());
            return null;
        }
    }

    /**
     * Generate bitmap with activity
     *
     * @param act       Activity
     * @param imagePath bitmap file path
     * @return bitmap
     */
    public static Bitmap file2Bitmap(Activity act, String imagePath)
    {
        // Requests the default display size in pixels, so the image is sampled down to roughly
        // screen size.
        int reqWidth = act.getWindowManager().getDefaultDisplay().getWidth();
        int reqHeight = act.getWindowManager().getDefaultDisplay().getHeight();
        return file2Bitmap(imagePath, reqWidth, reqHeight);
    }

    /**
     * Generate bitmap from File
     *
     * @param imagePath bitmap file path
     * @param reqWidth  bitmap request width
     * @param reqHeight bitmap request height
     * @return bitmap
     */
    public static Bitmap file2Bitmap(String imagePath, int reqWidth,
                                     int reqHeight)
    {
        final BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true; // 首先不加载图片
        BitmapFactory.decodeFile(imagePath, options);// 第一次解析将inJustDecodeBounds设置为true，来获取图片大小
        // Uses the bounds from the first pass; see calculateInSampleSize for how the ratio is
        // picked.
        options.inSampleSize = calculateInSampleSize(options, reqWidth,
                reqHeight); // 原生api设置了采样率之后，它就会给你压缩显示的
        options.inJustDecodeBounds = false;
        // ARGB_8888 keeps alpha at 4 bytes per pixel.
        options.inPreferredConfig = Bitmap.Config.ARGB_8888;
        // These two flags are ignored from Android 5.0 on.
        options.inPurgeable = true;
        options.inInputShareable = true;
        // Returns null if the file cannot be decoded.
        return BitmapFactory.decodeFile(imagePath, options);
    }

    /**
     * 得到 bitmap
     *
     * @param context  context
     * @param drawable drawable
     * @return bitmap
     */
    public static Bitmap getBitmap(Context context, int drawable)
    {
        // RGB_565 stores 2 bytes per pixel and drops alpha, which halves memory compared with
        // ARGB_8888 for opaque images.
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inPreferredConfig = Bitmap.Config.RGB_565;
        options.inPurgeable = true;
        options.inInputShareable = true;

        // drawable is a resource id; openRawResource throws Resources.NotFoundException if it does
        // not exist.
        InputStream stream = context.getResources().openRawResource(drawable);
        Bitmap bitmap = BitmapFactory.decodeStream(stream, null, options);
        try
        {
            // Closed after decoding; a close failure is only printed, and the bitmap is still
            // returned.
            stream.close();
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
        return bitmap;
    }

    /**
     * 得到 Thumb bitmap
     *
     * @param context context
     * @param uri     thumb uri
     * @return thumb bitmap
     */
    public static Bitmap getThumbBitmap(Context context, Uri uri)
    {
        ContentResolver cr = context.getContentResolver();
        // Uses the last path segment of uri, for a media-store image URI its row id, as the row
        // under the external thumbnails table.
        Uri thumbUri = Uri.withAppendedPath(MediaStore.Images.Thumbnails.EXTERNAL_CONTENT_URI,
                uri.getLastPathSegment());

        Bitmap bitmap = null;
        try
        {
            // Any IOException leaves the result null.
            bitmap = MediaStore.Images.Media.getBitmap(cr, thumbUri);
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }

        return bitmap;
    }

    /**
     * Recycle bitmap
     */
    public static void recycleBitmap(Bitmap bitmap)
    {
        // Skips null and already-recycled bitmaps, so a second call on the same bitmap does
        // nothing.
        if (bitmap != null && !bitmap.isRecycled())
        {
            bitmap.recycle();
            // Only a hint; the collector may not run.
            System.gc();
        }
    }

    /**
     * 图片按比例缩放函数
     *
     * @param canvasWidth  canvas width
     * @param canvasHeight canvas height
     * @return scaled bitmap
     */
    public static Bitmap scaleBitmap(Bitmap orig, float canvasWidth, float canvasHeight)
    {
        // Crops a centered region to the canvas aspect ratio without resizing. Example: 1000x1000
        // with a 200x100 canvas gives scale 2 and a 1000x500 region at y = 250. orig is recycled
        // on success unless it is itself returned; on failure null is returned and orig is left
        // untouched.
        float origWidth = orig.getWidth();
        float origHeight = orig.getHeight();
        float newX = 0, newY = 0, scaleWidth = origWidth, scaleHeight = origHeight;
        float scale = 1.0f;

        // Landscape canvas: try the full width first, cutting the height to width/scale; if the
        // source is too short, use the full height and cut the width instead. Example: 400x100
        // with a 200x100 canvas gives scale 2 and a needed height of 200, so a 200x100 region at x
        // = 100.
        if (canvasWidth > canvasHeight)
        {
            scale = canvasWidth / canvasHeight;
            scaleHeight = origWidth / scale;
            if (origHeight > scaleHeight)
            {
                newX = 0;
                newY = (origHeight - scaleHeight) / 2;
            }
            else
            {
                scaleHeight = origHeight;
                scaleWidth = origHeight * scale;
                newX = (origWidth - scaleWidth) / 2;
                newY = 0;
            }

            Log.e("gacmy", "scale:" + scale + " scaleWidth:" + scaleWidth + " scaleHeight:" + scaleHeight);
        }
        else if (canvasWidth < canvasHeight)
        {
            // The portrait canvas mirrors the landscape case with width and height swapped.
            // Example: 1000x1000 with a 100x200 canvas gives scale 2 and a 500x1000 region at x =
            // 250.
            scale = canvasHeight / canvasWidth;
            scaleWidth = origHeight / scale;
            if (origWidth > scaleWidth)
            {
                newX = (origWidth - scaleWidth) / 2;
                newY = 0;

                scaleHeight = origHeight;
            }
            else
            {
                scaleWidth = origWidth;
                scaleHeight = origWidth * scale;
                newX = 0;
                newY = (origHeight - scaleHeight) / 2;
            }
        }
        else
        {
            // Square canvas: the central square whose side is the shorter source side.
            if (origWidth > origHeight)
            {
                scaleWidth = origHeight;
                scaleHeight = origHeight;
                newX = (origWidth - origHeight) / 2;
                newY = 0;
            }
            else
            {
                scaleHeight = origWidth;
                scaleWidth = origWidth;
                newX = 0;
                newY = (origHeight - origWidth) / 2;
            }
        }

        Bitmap target;

        try
        {
            // A null matrix and no filtering copy the region pixel for pixel, and the float
            // offsets and sizes are truncated. When the region covers all of an immutable orig,
            // the call can return orig itself.
            target = Bitmap.createBitmap(orig, (int) newX, (int) newY, (int) scaleWidth, (int) scaleHeight, null, false);
            if (target != orig)
            {
                orig.recycle();
            }
        }
        catch (Exception e)
        {
            // Failures such as a region outside orig's bounds end here, and orig is not recycled.
            e.printStackTrace();
            target = null;
        }

        return target;
    }
}
