/*
 * Checks BitmapUtil's placement arithmetic on a 200 × 100 white bitmap at mdpi, where dp and px
 * coincide. It also checks QCSharePlatform's storage gate in the denied, granted and
 * all-files-access cases. Each decoration is located by reading pixels around a 10 × 10 red mark.
 * The gate is judged by the permission request, dialog or settings intent it leaves on the game
 * activity.
 */
package com.privirix.qcsdk.share;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AppOpsManager;
import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.provider.Settings;
import android.widget.TextView;

import com.privirix.qcsdk.share.dialog.QCAlertDialog;
import com.privirix.qcsdk.share.misc.BitmapUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

/** The rules the share screens rest on: where decorations land, and the storage permission gate. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ShareRulesTest {

    /**
     * Red at both corners of the mark and white just outside them pin its top-left to exactly
     * (left, top).
     */
    private static void assertMarkAt(Bitmap bitmap, int left, int top) {
        assertEquals(Color.RED, bitmap.getPixel(left, top));
        assertEquals(Color.RED, bitmap.getPixel(left + 9, top + 9));
        assertEquals(Color.WHITE, bitmap.getPixel(left - 1, top));
        assertEquals(Color.WHITE, bitmap.getPixel(left + 10, top + 10));
    }

    @Test
    public void decorationsLandAtTheirCornersAndInTheBottomBand() {
        Application c = RuntimeEnvironment.getApplication(); // mdpi: 1 dp = 1 px
        Bitmap src = Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888);
        src.eraseColor(Color.WHITE);
        Bitmap mark = Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888);
        mark.eraseColor(Color.RED);

        assertMarkAt(BitmapUtil.createWaterMaskLeftTop(c, src, mark, 15, 15, 10, 10), 15, 15);
        // Right edge: 200 − 15 − 10 = 175.
        assertMarkAt(BitmapUtil.createWaterMaskRightTop(c, src, mark, 15, 15, 10, 10), 175, 15);
        // Bottom edge: 100 − 32 − 10 = 58.
        assertMarkAt(BitmapUtil.createWaterMaskLeftBottom2(c, src, mark, 15, 32, 10, 10), 15, 58);
        // 200 − 8 − 10 = 182 and 100 − 8 − 10 = 82.
        assertMarkAt(BitmapUtil.createWaterMaskRightBottom2(c, src, mark, 8, 8, 10, 10), 182, 82);
        // The source stays white, so each call draws on a new bitmap.
        assertEquals(Color.WHITE, src.getPixel(15, 15));

        // A 30 px band fills rows 70 to 99 of the 100.
        Bitmap band = BitmapUtil.drawRectToBitmap(src, Color.BLUE, 30);
        assertEquals(Color.WHITE, band.getPixel(0, 69));
        assertEquals(Color.BLUE, band.getPixel(0, 70));
        assertEquals(Color.BLUE, band.getPixel(199, 99));

        // Text after a 50 dp avatar starts at 75 dp; its baseline 25 dp + 18 px above the bottom.
        Bitmap text = BitmapUtil.drawTextToLeftBottom(c, src, "分享", 20, Color.YELLOW, Color.BLACK, 25, 100, 18);
        assertEquals(Color.WHITE, text.getPixel(74, 55));
        assertNotEquals(Color.WHITE, text.getPixel(75, 55));
        // The baseline sits at 100 − 25 − 18 = 57, so row 55 holds glyph pixels and row 65, below
        // the baseline, stays white.
        assertEquals(Color.WHITE, text.getPixel(75, 65));

        // Scaling by 0.5 halves each side: 200 × 100 becomes 100 × 50.
        Bitmap half = BitmapUtil.scaleBitmap(src, 0.5f);
        assertEquals(100, half.getWidth());
        assertEquals(50, half.getHeight());
        // A missing file gives null rather than an exception.
        assertNull(BitmapUtil.file2Bitmap(null, "/no/such/file.png"));
    }

    @Test
    public void storageGateAsksFirstAndSendsAllFilesDevicesToSettings() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Activity game = Robolectric.buildActivity(Activity.class).setup().get();
        QCSharePlatform platform = QCSharePlatform.getInstance();
        platform.initShareSDK(game, null);

        // Not granted: the runtime request goes out with the caller's code, and a screenshot brings
        // the prompt instead of the share screen.
        assertFalse(platform.requestNeedPermission(game, true, QCSharePlatform.RC_QCShare_Permissions1));
        ShadowActivity.PermissionsRequest request = shadowOf(game).getLastRequestedPermission();
        assertEquals(QCSharePlatform.RC_QCShare_Permissions1, request.requestCode);
        assertArrayEquals(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE},
                request.requestedPermissions);
        // Cleared so the null check after the change event sees only what that event starts.
        shadowOf(game).clearNextStartedActivities();
        Thread.sleep(1000); // the platform drops events less than a second apart
        // Called directly, as the content observer would call it, while the permission is still
        // missing.
        platform.change(false, Uri.parse("content://media/external/images/media/3"));
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(game).getNextStartedActivity());
        // The prompt dialog appears in place of the share screen.
        assertEquals("温馨提示！", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.alert_title)).getText().toString());
        QCAlertDialog.create(game, "温馨提示！", null).show(); // no message: shown empty
        assertEquals("", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.content_text)).getText().toString());

        // Granted: open, except on a Samsung phone without all-files access, which goes to that page.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Once both permissions are granted, the two-argument form passes on this device.
        assertTrue(platform.requestNeedPermission(game, QCSharePlatform.RC_QCShare_Permissions));
        // A Samsung device with shared storage and the all-files op left at its default does not
        // pass the three-argument check.
        ShadowBuild.setManufacturer("samsung");
        ShadowEnvironment.addExternalDir("sdcard");
        shadowOf(app.getSystemService(AppOpsManager.class)).setMode("android:manage_external_storage",
                app.getApplicationInfo().uid, app.getPackageName(), AppOpsManager.MODE_DEFAULT);
        assertFalse(platform.requestNeedPermission(game, true, QCSharePlatform.RC_QCShare_Permissions1)); // a share asks
        // Instead of a runtime request, the caller is sent to the system's all-files access page.
        assertEquals(Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION, shadowOf(game).getNextStartedActivity().getAction());
        assertFalse(platform.requestNeedPermission(game, true, true, QCSharePlatform.RC_QCShare_Permissions));
        assertEquals(Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION, shadowOf(game).getNextStartedActivity().getAction());
        shadowOf(app).grantPermissions(Manifest.permission.MANAGE_EXTERNAL_STORAGE);
        // With MANAGE_EXTERNAL_STORAGE granted as well, the same four-argument call passes.
        assertTrue(platform.requestNeedPermission(game, true, true, QCSharePlatform.RC_QCShare_Permissions));
    }
}
