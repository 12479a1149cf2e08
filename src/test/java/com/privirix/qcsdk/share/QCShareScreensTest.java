/*
 * Drives the share screens end to end. The image screen loads a saved screenshot, decorates it and
 * shows a QR code, which the test decodes from the preview. The video screen plays a given file on
 * tap. A media-store change after initShareSDK opens the image screen with the new file.
 * MediaProvider answers the platform's media query with one fixed row, and screenshot writes the
 * PNG that both the provider and the image screen read. Native graphics mode lets drawn pixels be
 * read back.
 */
package com.privirix.qcsdk.share;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.widget.ImageView;
import android.view.View;
import android.widget.VideoView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.privirix.qcsdk.share.screen.ui.QCShareImageScreenActivity;
import com.privirix.qcsdk.share.screen.ui.QCShareVideoScreenActivity;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowVideoView;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class QCShareScreensTest {

    /** The media store as the observer's query sees it: every row is the last file named. */
    public static class MediaProvider extends ContentProvider {
        /**
         * Static so the test can set it before Robolectric creates the provider. It must name an
         * existing file, since the row also reports that file's length.
         */
        static String path;

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor cursor = new MatrixCursor(projection);
            // The row assumes a two-column projection: a path, then a size.
            cursor.addRow(new Object[]{path, new File(path).length()});
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    private static File screenshot(String name) throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getExternalFilesDir(null), name);
        // A 540 × 960 solid gray image, so any non-gray pixel in the preview comes from
        // decoration.
        Bitmap bitmap = Bitmap.createBitmap(540, 960, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.GRAY);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    private static String decodeQr(Bitmap bitmap) {
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        int[] pixels = new int[w * h];
        bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
        try {
            // Any decode failure, such as no QR code in the picture yet, yields null so the
            // polling loop keeps trying.
            return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(w, h, pixels)))).getText();
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * xxhdpi is 3 px per dp, so the 15 dp logo offset is 45 px in the full-size image.
     */
    @Test
    @Config(qualifiers = "xxhdpi")
    public void imageScreenShowsDecoratedPreviewWithTheServersQrLink() throws Exception {
        standin.StandInServer.start();
        Bitmap logo = Bitmap.createBitmap(60, 60, Bitmap.Config.ARGB_8888);
        logo.eraseColor(Color.RED);
        QCSharePlatform.getInstance().setGameLogo(logo);
        String path = screenshot("Screenshot_1.png").getAbsolutePath();

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), QCShareImageScreenActivity.class).putExtra("imagePath", path);
        Activity activity = Robolectric.buildActivity(QCShareImageScreenActivity.class, intent).setup().get();
        ImageView preview = activity.findViewById(R.id.image_view);
        String qr = null;
        Bitmap shown = null;
        // Up to 200 rounds of 50 ms, about 10 seconds, idling the main looper each round until the
        // preview decodes to the expected link.
        for (int i = 0; i < 200 && !"https://sdkapi.gamesdk.example/share/download".equals(qr); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
            if (preview.getDrawable() instanceof BitmapDrawable) {
                shown = ((BitmapDrawable) preview.getDrawable()).getBitmap();
                qr = decodeQr(shown);
            }
        }
        assertEquals("https://sdkapi.gamesdk.example/share/download", qr);
        assertFalse(activity.isFinishing());
        // Halved preview: the logo 15 dp (45 px) from the top left, the light band across the bottom.
        assertEquals(Color.RED, shown.getPixel(30, 30));
        assertEquals(Color.GRAY, shown.getPixel(10, 10));
        // Red channel at 230 or more ten pixels above the bottom, while 150 pixels up is still
        // plain gray, so the light band is under 150 preview pixels tall.
        assertTrue(Color.red(shown.getPixel(10, shown.getHeight() - 10)) >= 230);
        assertEquals(Color.GRAY, shown.getPixel(10, shown.getHeight() - 150));
        // Back in the starting orientation nothing turns: an unchanged image stays usable.
        Bitmap still = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).copy(Bitmap.Config.ARGB_8888, false);
        assertFalse(((QCShareImageScreenActivity) activity).rotaingImage(0, still).isRecycled());
    }

    @Test
    public void videoScreenOpensWithTheVideoPathAndPlaysOnTap() throws Exception {
        File video = new File(RuntimeEnvironment.getApplication().getExternalFilesDir(null), "screenrecord_1.mp4");
        // An empty file is enough, since only the path handed to the VideoView is checked.
        new FileOutputStream(video).close();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), QCShareVideoScreenActivity.class).putExtra("videoPath", video.getPath());
        Activity activity = Robolectric.buildActivity(QCShareVideoScreenActivity.class, intent).setup().get();
        VideoView videoView = activity.findViewById(R.id.video_view);
        assertEquals(video.getAbsolutePath(), shadowOf(videoView).getVideoPath());
        activity.findViewById(R.id.image_to_play).performClick();
        // Tapping the play icon starts the VideoView and hides the icon.
        assertEquals(ShadowVideoView.START, shadowOf(videoView).getCurrentVideoState());
        assertEquals(View.GONE, activity.findViewById(R.id.image_to_play).getVisibility());
    }

    @Test
    public void newScreenshotAfterInitShareSDKOpensTheImageScreen() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Storage permissions are granted first so that the screenshot opens the image screen
        // rather than a permission prompt.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        MediaProvider.path = screenshot("Screenshot_2.png").getAbsolutePath();
        Robolectric.setupContentProvider(MediaProvider.class, "media");
        Activity game = Robolectric.buildActivity(Activity.class).setup().get();
        QCSharePlatform.getInstance().initShareSDK(game, null);

        Thread.sleep(1000); // the platform drops events less than a second apart
        // The platform's observer reacts to this change and looks up the file path through
        // MediaProvider.
        app.getContentResolver().notifyChange(Uri.parse("content://media/external/images/media/2"), null);
        shadowOf(Looper.getMainLooper()).idle();

        Intent started = shadowOf(game).getNextStartedActivity();
        assertEquals(QCShareImageScreenActivity.class.getName(), started.getComponent().getClassName());
        // The extra carries exactly the path the provider returned.
        assertEquals(MediaProvider.path, started.getStringExtra("imagePath"));
    }
}
