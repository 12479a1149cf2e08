package com.syvibex.uwascreen;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.hardware.display.DisplayManager;
import android.hardware.display.VirtualDisplay;
import android.media.Image;
import android.media.ImageReader;
import android.media.projection.MediaProjection;
import android.media.projection.MediaProjectionManager;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;

import java.nio.ByteBuffer;

/**
 * Captures the screen through MediaProjection into an ImageReader. One shared instance comes from
 * getInstance.
 */
public class ScreenCaptureFrag extends Fragment {

    private static final String TAG = "uwa_Screencap";

    public static final int RECORD_REQUEST_CODE = 1000;

    /**
     * Screen capture status flow
     * IDLE --capture requested--> RUNNING --projection stopped, or prompt denied--> IDLE
     */
    public enum State {
        IDLE,
        RUNNING,
        ;
    }

    public State state = State.IDLE;

    private MediaProjection mediaProjection;
    private MediaProjectionManager projectionManager;
    private VirtualDisplay virtualDisplay;
    private ImageReader imageReader;

    private int resultCode = 0;
    private Intent data;

    private Activity mActivity;
    private ScreenCaptureCallback screenCaptureCallback;

    private static ScreenCaptureFrag instance;

    public static ScreenCaptureFrag getInstance() {
        if (instance == null) {
            instance = new ScreenCaptureFrag();
        }
        return instance;
    }

    /**
     * When set, onStop starts a new capture with the saved result code and intent instead of going
     * back to IDLE.
     */
    private boolean needRestart = false;
    private long old_time = 0;
    private int FPS = 20;

    /**
     * While true, every frame reaches the callback. After the first frame is saved to a file it
     * turns false, until SetImagePath is given a different path.
     */
    private Boolean bCapture = true;

    private String imagePath = null;
    private String imageName = null;

    /**
     * Splits a trimmed path into a directory and a file name. For example, "/sdcard/a/shot.jpg"
     * gives imagePath "/sdcard/a/" and imageName "shot.jpg". A path with no slash leaves imagePath
     * empty. The path must be non-null.
     */
    public void SetImagePath(String path) {
        Log.i(TAG, "SetImagePath");
        if (imagePath == null || !path.trim().equals(imagePath + imageName)) {
            bCapture = true;
            imagePath = path;

            Log.d(TAG, "mImagePath1:" + imagePath);

            imagePath = imagePath.trim();
            imageName = imagePath.substring(imagePath.lastIndexOf("/") + 1);

            Log.d(TAG, "mImageName:" + imageName);
            imagePath = imagePath.substring(0, imagePath.lastIndexOf(imageName));

            Log.d(TAG, "mImagePath2:" + imagePath);
        }

    }

    /**
     * mediaProjection must already be set before this is called.
     */
    public void initVirtualDisplay(Activity activity){
        Log.i(TAG, "initVirtualDisplay");
        DisplayMetrics mDisplayMetrics = activity.getResources().getDisplayMetrics();
        int screenDensity = mDisplayMetrics.densityDpi;
        DisplayMetrics dm = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getRealMetrics(dm);

        // The height is fixed at 405 and the width keeps the real screen's aspect ratio, using
        // integer division. For example, 1080x2400 gives 1080*405/2400 = 182.
        int targetHeight = 405;
        int targetWidth = dm.widthPixels * targetHeight / dm.heightPixels;
        Log.i(TAG, "width：" + targetWidth);

        // The reader holds only one image, so each frame must be closed before the next one can be
        // acquired.
        imageReader = ImageReader.newInstance(targetWidth,
                targetHeight,
                PixelFormat.RGBA_8888,
                1);
        imageReader.setOnImageAvailableListener(new ImageAvailableListener(), null);
        virtualDisplay = mediaProjection.createVirtualDisplay(
                "Screenshot",
                targetWidth,
                targetHeight,
                screenDensity,
                DisplayManager.VIRTUAL_DISPLAY_FLAG_PUBLIC | DisplayManager.VIRTUAL_DISPLAY_FLAG_OWN_CONTENT_ONLY,
                imageReader.getSurface(),
                null,
                null);
    }

    private class MediaProjectionStopCallback extends MediaProjection.Callback {
        // Called when the projection is stopped: releases the virtual display,
        // detaches the image listener, closes the reader, and either restarts the capture or
        // sets the state back to IDLE.
        @Override
        public void onStop() {
            Log.i(TAG, "onStop: ");
            if (virtualDisplay != null) {
                virtualDisplay.release();
            }

            if(imageReader != null) {
                imageReader.setOnImageAvailableListener(null, null);
                imageReader.close();
            }

            // This callback is removed before start registers a new one, so a restarted projection
            // never has two stop callbacks.
            mediaProjection.unregisterCallback(MediaProjectionStopCallback.this);
            if (needRestart) {
                needRestart = false;
                start(resultCode, data);
            } else {
                state = State.IDLE;
                mActivity = null;
            }
        }
    }

    private class ImageAvailableListener implements ImageReader.OnImageAvailableListener {
        @Override
        public void onImageAvailable(ImageReader reader) {
            Log.i(TAG, "onImageAvailable");
            Image image = reader.acquireNextImage();

            long now_time = System.currentTimeMillis();

            if (bCapture) {
                Log.d(TAG, "capture next");
                if (image != null) {
                    old_time = now_time;
                    Image.Plane[] planes = image.getPlanes();
                    ByteBuffer byteBuffer = planes[0].getBuffer();
                    int width = image.getWidth();
                    int height = image.getHeight();
                    //add log
                    Log.d(TAG, "width:" + width);
                    Log.d(TAG, "height:" + height);

                    // Rows can be longer than width*pixelStride. For example, width 182 and stride
                    // 4 give 728 bytes; a rowStride of 768 leaves 40 bytes of padding. The bitmap
                    // is then made 182+40/4 = 192 wide, so copyPixelsFromBuffer fits the padded
                    // rows.
                    int pixelStride = planes[0].getPixelStride();
                    int rowStride = planes[0].getRowStride();
                    int rowPadding = rowStride - pixelStride * width;

                    // create bitmap
                    Bitmap bmp = Bitmap.createBitmap(width + rowPadding / pixelStride, height, Bitmap.Config.ARGB_8888);
                    bmp.copyPixelsFromBuffer(byteBuffer);

                    if (screenCaptureCallback != null) {
                        screenCaptureCallback.onBitmap(bmp);
                    }

                    if (bmp != null && imagePath != null && imageName != null) {

                        Log.d(TAG, "mImagePath:" + imagePath);

                        FileUtil.createFile(imagePath, imageName);

                        FileUtil.saveBitmap(imagePath + imageName, bmp, "JPG", 70);

                        bCapture = false;
                    }
                }
            }

            // The image is closed on every path, even when nothing is captured, to free the
            // reader's single slot.
            if (image != null) {
                image.close();
            }
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        Log.i(TAG, "ScreenCaptureFrag onActivityCreated");

        // mActivity is set in onAttach, which runs before this method.
        projectionManager = (MediaProjectionManager) mActivity.getSystemService(Context.MEDIA_PROJECTION_SERVICE);
        // RUNNING is set as soon as the permission prompt is shown. This keeps a second prompt
        // from opening while the state is not IDLE.
        if (projectionManager != null && state == State.IDLE) {
            Log.i(TAG, "this.projectionManager != null");
            startActivityForResult(projectionManager.createScreenCaptureIntent(), RECORD_REQUEST_CODE);
            state = State.RUNNING;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        Log.i(TAG, "ScreenCaptureFrag onActivityResult");
        Log.i(TAG, "init service");

        if (resultCode == Activity.RESULT_OK) {
            if(requestCode == RECORD_REQUEST_CODE) {
                Log.i(TAG, "init service " + RECORD_REQUEST_CODE);
                // On these versions the result is handed to a foreground service. Older versions
                // start the projection here directly.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    Log.i(TAG, "init service >= Q");
                    Intent intent = new Intent(mActivity.getApplicationContext(), CaptureScreenService.class);
                    Log.i(TAG, "new init service is done");
                    intent.putExtra("code", resultCode);
                    intent.putExtra("data", data);
                    mActivity.startForegroundService(intent);
                }else{
                    ScreenCaptureFrag.getInstance().start(resultCode, data);
                }
            }
        } else {
            state = State.IDLE;
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        Log.i(TAG, "ScreenCaptureFrag onAttach");
        this.mActivity = (Activity) context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Log.i(TAG, "ScreenCaptureFrag onCreate");
        super.onCreate(savedInstanceState);
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.i(TAG, "ScreenCaptureFrag onDestroy");
    }

    public void setScreenCaptureCallback(ScreenCaptureCallback screenCaptureCallback) {
        this.screenCaptureCallback = screenCaptureCallback;
    }

    /**
     * data must be non-null, because it is logged with toString. The code and intent are kept so
     * that onStop can restart with them.
     */
    public void start(int resultCode, Intent data) {

        String resultStr = "Capture screen start failed! ProjectionManager is null";
        Log.i(TAG, "start: " + resultCode + " - " + data.toString());
        if (projectionManager != null) {
            mediaProjection = projectionManager.getMediaProjection(resultCode, data);
            if (mediaProjection != null) {
                this.resultCode = resultCode;
                this.data = data;
                Log.i(TAG, "start: resultCode: " + resultCode + " - intent: " + data);
                mediaProjection.registerCallback(new MediaProjectionStopCallback(), null);
                initVirtualDisplay(mActivity);
            }
            resultStr = "Capture screen start success!";
        }

        Log.d(TAG, resultStr);
    }

    /**
     * Uses a projection obtained elsewhere. It still needs projectionManager, which is set in
     * onActivityCreated.
     */
    public void start(MediaProjection mediaProjection) {
        Log.i(TAG, "start(MediaProjection mediaProjection)");
        this.mediaProjection = mediaProjection;
        if(projectionManager != null){
            Log.i(TAG, "this.projectionManager != null");
            this.mediaProjection.registerCallback(new MediaProjectionStopCallback(), null);
            initVirtualDisplay(mActivity);
        }else{
            Log.i(TAG, "this.projectionManager == null");
        }
    }

    /**
     * get bitmap callback
     */
    public interface ScreenCaptureCallback {
        public void onBitmap(Bitmap bitmap);
    }
}
