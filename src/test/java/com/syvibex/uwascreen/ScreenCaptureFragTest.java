/*
 * Robolectric checks of ScreenCaptureFrag, a fragment added without a view that asks for
 * screen-capture permission as soon as it is attached. The first test follows one capture end to
 * end. The permission result starts CaptureScreenService in the foreground as a media-projection
 * service, and a frame drawn into the fragment's virtual display surface ends up as a JPEG at the
 * set path. The second test checks that a refused prompt does not stop a later attach from asking
 * again.
 */
package com.syvibex.uwascreen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.content.Intent;
import android.content.pm.ServiceInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.hardware.display.VirtualDisplay;
import android.os.Binder;
import android.os.Looper;
import android.view.Surface;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ScreenCaptureFragTest {

    @Test
    public void capturedFrameIsSavedThroughTheForegroundService() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The folder is not created here, so saving the frame has to create it.
        File dir = new File(activity.getFilesDir(), "shots");
        ScreenCaptureFrag frag = ScreenCaptureFrag.getInstance();
        // The path has spaces at both ends, yet the file is read back from dir/shot.jpg, so the
        // fragment is expected to trim it.
        frag.SetImagePath(" " + dir + "/shot.jpg ");
        // commitNow attaches the fragment at once, so its permission request has already been
        // started when the next line checks it.
        activity.getFragmentManager().beginTransaction().add(frag, "capture").commitNow();
        assertEquals(ScreenCaptureFrag.RECORD_REQUEST_CODE,
                shadowOf(activity).getNextStartedActivityForResult().requestCode);

        // The permission screen's answer carries the projection's binder.
        Intent data = new Intent().putExtra("android.media.projection.extra.EXTRA_MEDIA_PROJECTION", new Binder());
        // There is no permission screen under Robolectric, so its answer is delivered by hand.
        // RESULT_OK with the projection binder is what leads the fragment to start the capture
        // service.
        frag.onActivityResult(ScreenCaptureFrag.RECORD_REQUEST_CODE, Activity.RESULT_OK, data);
        Intent started = shadowOf(activity.getApplication()).getNextStartedService();
        // The service is built from the very intent the fragment started, so it sees the same
        // extras. startCommand(0, 1) runs onStartCommand once, with no flags and start id 1.
        CaptureScreenService service = Robolectric.buildService(CaptureScreenService.class, started)
                .create().startCommand(0, 1).get();
        Notification notification = shadowOf(service).getLastForegroundNotification();
        assertEquals("uwascreen_capture", notification.getChannelId());
        // Android lets an app capture the screen only while a foreground service of the
        // media-projection type is running, so the type is checked as well as the channel.
        assertEquals(ServiceInfo.FOREGROUND_SERVICE_TYPE_MEDIA_PROJECTION, service.getForegroundServiceType());

        // The system draws the screen into the virtual display's surface.
        Field field = ScreenCaptureFrag.class.getDeclaredField("virtualDisplay");
        field.setAccessible(true);
        Surface surface = ((VirtualDisplay) field.get(frag)).getSurface();
        Canvas canvas = surface.lockHardwareCanvas();
        canvas.drawColor(Color.GREEN);
        surface.unlockCanvasAndPost(canvas);
        // Idling the main looper runs the pending work that turns the posted frame into the saved
        // file, so the file is read only after this call.
        shadowOf(Looper.getMainLooper()).idle();

        byte[] jpeg = Files.readAllBytes(new File(dir, "shot.jpg").toPath());
        Bitmap saved = BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length);
        assertEquals(405, saved.getHeight());
        // The pixel is taken from the middle column at row 200, inside the 405-row image. The
        // check allows a margin on each channel because JPEG compression shifts colour values
        // slightly. The failure message shows the pixel in hex.
        int pixel = saved.getPixel(saved.getWidth() / 2, 200);
        assertTrue(Integer.toHexString(pixel), Color.green(pixel) > 200 && Color.red(pixel) < 50 && Color.blue(pixel) < 50);
    }

    @Test
    public void deniedPromptLetsTheNextCaptureAskAgain() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ScreenCaptureFrag frag = new ScreenCaptureFrag();
        activity.getFragmentManager().beginTransaction().add(frag, "capture").commitNow();
        // This consumes the first request, so the assertion below can only see a new one.
        shadowOf(activity).getNextStartedActivityForResult();
        // A cancelled result with no data is how a refused prompt arrives.
        frag.onActivityResult(ScreenCaptureFrag.RECORD_REQUEST_CODE, Activity.RESULT_CANCELED, null);
        activity.getFragmentManager().beginTransaction().remove(frag).commitNow();
        // Attaching the same fragment again runs its request path a second time. A new request
        // shows that the refusal left nothing behind that blocks asking again.
        activity.getFragmentManager().beginTransaction().add(frag, "capture").commitNow();
        assertEquals(ScreenCaptureFrag.RECORD_REQUEST_CODE,
                shadowOf(activity).getNextStartedActivityForResult().requestCode);
    }
}
