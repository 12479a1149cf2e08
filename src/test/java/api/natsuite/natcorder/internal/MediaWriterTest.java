/*
 * Drives MediaWriter and AVMediaWriter with hand-built encoder buffers, then checks the finish
 * callback and the bytes in the output file. Each kept sample lands in the file as its raw bytes.
 * The expected file contents therefore show exactly which samples were written and in what order.
 */
package api.natsuite.natcorder.internal;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.media.MediaCodec;
import android.media.MediaFormat;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class MediaWriterTest {

    @Rule public TemporaryFolder folder = new TemporaryFolder();
    /**
     * Collects every path passed to a finish callback.
     */
    private final List<String> finished = new ArrayList<>();
    private final MediaFormat video = MediaFormat.createVideoFormat(MediaFormat.MIMETYPE_VIDEO_AVC, 4, 2);
    private final MediaFormat audio = MediaFormat.createAudioFormat(MediaFormat.MIMETYPE_AUDIO_AAC, 44100, 2);

    /**
     * Offset 0 and a timestamp of 1000 µs; only size and flags vary between samples.
     */
    private static MediaCodec.BufferInfo info(int size, int flags) {
        MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
        info.set(0, size, 1000, flags);
        return info;
    }

    private static ByteBuffer bytes(int... values) {
        ByteBuffer buffer = ByteBuffer.allocate(values.length);
        for (int value : values) buffer.put((byte) value);
        // Flipped so that the sample reads from position 0 up to its length.
        buffer.flip();
        return buffer;
    }

    @Test
    public void writesEncodedFramesButNotCodecConfigOrEmptyBuffers() throws Exception {
        File file = folder.newFile("video.mp4");
        MediaWriter writer = new MediaWriter(file.getPath());
        // The codec-config buffer and the empty end-of-stream buffer leave no bytes, so only 1, 2,
        // 3 is written.
        writer.appendVideoFrame(video, bytes(9, 9), info(2, MediaCodec.BUFFER_FLAG_CODEC_CONFIG));
        writer.appendVideoFrame(video, bytes(1, 2, 3), info(3, 0));
        writer.appendVideoFrame(video, bytes(), info(0, MediaCodec.BUFFER_FLAG_END_OF_STREAM));
        writer.finishWriting(finished::add);
        assertEquals(List.of(file.getPath()), finished);
        assertArrayEquals(new byte[] {1, 2, 3}, Files.readAllBytes(file.toPath()));
    }

    @Test
    public void finishingWithoutAnyFrameReportsEmptyPath() throws Exception {
        new MediaWriter(folder.newFile("empty.mp4").getPath()).finishWriting(finished::add);
        // With nothing written, the callback still runs, with an empty string in place of a path.
        assertEquals(List.of(""), finished);
    }

    @Test
    public void avWriterStartsOnceAudioFormatIsKnownAndFinishesAfterBothTracks() throws Exception {
        File file = folder.newFile("av.mp4");
        AVMediaWriter writer = new AVMediaWriter(file.getPath());
        writer.appendAudioFrame(audio, bytes(7), info(1, 0)); // before the muxer starts: dropped
        // Both formats are known now, so the muxer starts. This frame and the next audio frame are
        // written, giving 1, 2, 5.
        writer.appendVideoFrame(video, bytes(1, 2), info(2, 0));
        writer.appendAudioFrame(audio, bytes(5), info(1, 0));
        writer.finishWriting(finished::add);
        // The first finish counts one track only; the callback fires on the second.
        assertTrue(finished.isEmpty());
        writer.finishWriting(finished::add);
        assertEquals(List.of(file.getPath()), finished);
        assertArrayEquals(new byte[] {1, 2, 5}, Files.readAllBytes(file.toPath()));
    }
}
