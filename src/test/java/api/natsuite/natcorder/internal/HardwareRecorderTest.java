/*
 * Feeds RGBA pixels through the recorder's native copy into hand-made Y, Cb and Cr planes and
 * compares every byte, padding included. Red converts to Y 82, Cb 90, Cr 240, and blue to Y 41, Cb
 * 240, Cr 110.
 */
package api.natsuite.natcorder.internal;

import static org.junit.Assert.assertArrayEquals;

import java.lang.reflect.Method;
import java.nio.ByteBuffer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * HardwareRecorder's native frame copy (libnatcorder, built from src/main/c/natcorder.c). The
 * encoder's input images it copies into can't be had under Robolectric, so the planes are made
 * here as an encoder lays them out.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class HardwareRecorderTest {

    static {
        System.loadLibrary("natcorder");
    }

    private static final int[] RED = {255, 0, 0, 255}, BLUE = {0, 0, 255, 255};

    private static ByteBuffer rgba(int[]... pixels) {
        ByteBuffer buffer = ByteBuffer.allocateDirect(pixels.length * 4);
        for (int[] pixel : pixels) for (int channel : pixel) buffer.put((byte) channel);
        return buffer;
    }

    /**
     * Reads the whole capacity through a duplicate, whatever the buffer's position is after the
     * write.
     */
    private static byte[] bytes(ByteBuffer buffer) {
        byte[] out = new byte[buffer.capacity()];
        buffer.duplicate().clear().get(out);
        return out;
    }

    /**
     * Casts ints to bytes so that values such as 240 compare as the signed bytes the buffers hold.
     */
    private static byte[] expect(int... values) {
        byte[] out = new byte[values.length];
        for (int i = 0; i < values.length; i++) out[i] = (byte) values[i];
        return out;
    }

    private static void copyFrame(ByteBuffer src, ByteBuffer y, int yStride, ByteBuffer cb, int cbStride,
                                  ByteBuffer cr, int crStride, int pixelStride, int width, int height) throws Exception {
        Method copy = HardwareRecorder.class.getDeclaredMethod("copyFrame", ByteBuffer.class, ByteBuffer.class, int.class,
                ByteBuffer.class, int.class, ByteBuffer.class, int.class, int.class, int.class, int.class);
        copy.setAccessible(true);
        // Reflection with setAccessible reaches the method whatever its access, and the anonymous
        // subclass gives it a receiver.
        copy.invoke(new HardwareRecorder() { }, src, y, yStride, cb, cbStride, cr, crStride, pixelStride, width, height);
    }

    @Test
    public void copiesRgbaIntoPlanarYuvWithEachPlanesRowStride() throws Exception {
        ByteBuffer y = ByteBuffer.allocateDirect(12), cb = ByteBuffer.allocateDirect(4), cr = ByteBuffer.allocateDirect(6);
        // Width 2 and height 4. Each Y row holds two samples plus one untouched pad byte of its
        // stride 3. Chroma is one sample wide and two rows high, with row stride 2 for Cb and 3
        // for Cr. The red rows come first.
        copyFrame(rgba(RED, RED, RED, RED, BLUE, BLUE, BLUE, BLUE), y, 3, cb, 2, cr, 3, 1, 2, 4);
        assertArrayEquals(expect(82, 82, 0, 82, 82, 0, 41, 41, 0, 41, 41, 0), bytes(y));
        assertArrayEquals(expect(90, 0, 240, 0), bytes(cb));
        assertArrayEquals(expect(240, 0, 0, 110, 0, 0), bytes(cr));
    }

    @Test
    public void copiesOddSizedRgbaIntoInterleavedChroma() throws Exception {
        ByteBuffer y = ByteBuffer.allocateDirect(3), uv = ByteBuffer.allocateDirect(4);
        // Cr starts one byte into the same buffer, so with pixel stride 2 the chroma interleaves
        // as Cb, Cr, Cb, Cr.
        ByteBuffer cr = uv.duplicate().position(1).slice();
        // Width 3 rounds up to two chroma samples, and the last one comes from the lone blue
        // pixel.
        copyFrame(rgba(RED, RED, BLUE), y, 3, uv, 4, cr, 4, 2, 3, 1);
        assertArrayEquals(expect(82, 82, 41), bytes(y));
        assertArrayEquals(expect(90, 240, 240, 110), bytes(uv));
    }
}
