/*
 * Drives Android hardware encoders: callers push raw video frames and float audio samples into the
 * codecs' input buffers, and one background thread per codec drains the encoded output and passes
 * it to a MediaWriter along with the codec's current output format. A subclass must call start
 * with configured codecs and a writer before using any other method. finishWriting queues an
 * end-of-stream buffer on each codec. When a drain thread sees that flag, it stops and releases
 * its codec and calls the writer's finishWriting with the stored handler.
 */
package api.natsuite.natcorder.internal;

import android.media.Image;
import android.media.MediaCodec;
import android.media.MediaFormat;
import android.util.Log;

import api.natsuite.natcorder.MediaRecorder;

import java.nio.ByteBuffer;

/**
 * Hardware AV recorder.
 */
public abstract class HardwareRecorder implements MediaRecorder {

    private MediaCodec videoCodec;
    private MediaCodec audioCodec;
    private MediaWriter mediaWriter;
    /**
     * Set by finishWriting and read by the drain threads when they reach end of stream.
     */
    private MediaRecorder.Callback completionHandler;

    @Override
    public void commitFrame (final ByteBuffer pixelBuffer, final long timestamp) {
        // Dequeue input buffer fast
        final int inputBufferIndex = videoCodec.dequeueInputBuffer(-1);
        // The full buffer capacity is queued as the frame size, because the pixels are written
        // through the Image planes and no byte count is produced.
        final int inputBufferSize = videoCodec.getInputBuffer(inputBufferIndex).capacity();
        // Copy pixels
        final Image inputImage = videoCodec.getInputImage(inputBufferIndex);
        final Image.Plane[] planes = inputImage.getPlanes();
        // YUV420Flexible leaves the plane layout to the codec, so its strides are passed on; for
        // example, a chroma pixel stride of 2 means Cb and Cr samples are interleaved.
        final Image.Plane yPlane = planes[0], uPlane = planes[1], vPlane = planes[2];
        copyFrame(pixelBuffer,
            yPlane.getBuffer(), yPlane.getRowStride(),
            uPlane.getBuffer(), uPlane.getRowStride(),
            vPlane.getBuffer(), vPlane.getRowStride(), uPlane.getPixelStride(),
            inputImage.getWidth(), inputImage.getHeight()
        );
        // Commit video frame
        videoCodec.queueInputBuffer(inputBufferIndex, 0, inputBufferSize, timestamp / 1000, 0);
    }

    @Override
    public void commitSamples (final float[] sampleBuffer, final long timestamp) {
        // Copy data fast
        final int inputBufferIndex = audioCodec.dequeueInputBuffer(-1);
        // Each float is scaled to 16-bit PCM, so 0.5 becomes 16383. Values outside -1 to 1
        // overflow the short cast and wrap.
        final ByteBuffer inputBuffer = audioCodec.getInputBuffer(inputBufferIndex);
        for (final float sample : sampleBuffer)
            inputBuffer.putShort((short)(sample * Short.MAX_VALUE));
        // Commit audio frame
        final int inputBufferSize = sampleBuffer.length * 2;
        // Two bytes per sample, so 1024 samples queue 2048 bytes. The timestamp is divided by 1000
        // because the codec takes microseconds, which means callers pass nanoseconds.
        audioCodec.queueInputBuffer(inputBufferIndex, 0, inputBufferSize, timestamp / 1000, 0);
    }

    @Override
    public void finishWriting (final MediaRecorder.Callback completionHandler) {
        this.completionHandler = completionHandler;
        // Blocks until an input buffer is free, then queues an empty buffer flagged end-of-stream.
        // The drain threads finish the writer when that flag comes out.
        int inputBufferIndex = videoCodec.dequeueInputBuffer(-1);
        videoCodec.queueInputBuffer(inputBufferIndex, 0, 0, 0, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
        // Finish audio
        if (this.audioCodec != null) {
            inputBufferIndex = audioCodec.dequeueInputBuffer(-1);
            audioCodec.queueInputBuffer(inputBufferIndex, 0, 0, 0, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
        }
    }

    @Override
    public int frameHeight () {
        // Reads the configured size from the codec, so start must have run first, since videoCodec
        // is unset before then.
        return this.videoCodec.getInputFormat().getInteger(MediaFormat.KEY_HEIGHT);
    }

    @Override
    public int frameWidth () {
        return this.videoCodec.getInputFormat().getInteger(MediaFormat.KEY_WIDTH);
    }

    protected final void start (MediaCodec videoCodec, MediaCodec audioCodec, MediaWriter mediaWriter) {
        this.videoCodec = videoCodec;
        this.audioCodec = audioCodec;
        this.mediaWriter = mediaWriter;
        // Start
        videoCodec.start();
        new Thread(videoCodecFlusher, this.getClass().getSimpleName() + " Video Encoding Thread").start();
        if (audioCodec != null) {
            audioCodec.start();
            new Thread(audioCodecFlusher, this.getClass().getSimpleName() + " Audio Encoding Thread").start();
        }
    }

    private final native void copyFrame (
        ByteBuffer src,
        ByteBuffer y, int yStride,
        ByteBuffer cb, int cbStride,
        ByteBuffer cr, int crStride, int crPixelStride,
        int width, int height
    );

    private final Runnable videoCodecFlusher = new Runnable() {
        @Override public void run () {
            // Flush
            final MediaCodec.BufferInfo bufferInfo = new MediaCodec.BufferInfo();
            while (true) {
                // The 2 ms sleep spaces out the polls. A timeout of -1 then blocks until output or
                // an info code arrives, and the index check skips negative info codes such as a
                // format change.
                int bufferIndex = -1;
                try {
                    // Sleep for a little bit
                    Thread.sleep(2);
                    // Dequeue output
                    bufferIndex = videoCodec.dequeueOutputBuffer(bufferInfo, -1);
                } catch (Exception ex) {
                    Log.e("NatML", HardwareRecorder.this.getClass().getSimpleName() + " failed to fetch video encoder output", ex);
                    // A failed dequeue is logged and retried, so the loop exits only through end
                    // of stream.
                    continue;
                }
                // Queue output
                if (bufferIndex >= 0) {
                    mediaWriter.appendVideoFrame(videoCodec.getOutputFormat(), videoCodec.getOutputBuffer(bufferIndex), bufferInfo);
                    // The buffer goes back to the codec only after appendVideoFrame returns,
                    // because the ByteBuffer is the codec's own memory.
                    videoCodec.releaseOutputBuffer(bufferIndex, false);
                    // Finish on end of stream
                    final boolean endOfStream = (bufferInfo.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0;
                    if (endOfStream) {
                        Log.v("NatML", HardwareRecorder.this.getClass().getSimpleName() + " video encoder encountered EOS");
                        videoCodec.stop();
                        videoCodec.release();
                        // With AVMediaWriter this is one of two calls, and the file closes only
                        // after the audio thread makes the other.
                        mediaWriter.finishWriting(completionHandler);
                        // We are done
                        break;
                    }
                }
            }
        }
    };

    private final Runnable audioCodecFlusher = new Runnable() {
        @Override public void run () {
            // Flush
            long lastTimestamp = 0;
            final MediaCodec.BufferInfo bufferInfo = new MediaCodec.BufferInfo();
            while (true) {
                int bufferIndex = -1;
                try {
                    // Sleep for a little bit
                    Thread.sleep(2);
                    // Dequeue output
                    bufferIndex = audioCodec.dequeueOutputBuffer(bufferInfo, -1);
                } catch (Exception ex) {
                    Log.e("NatML", HardwareRecorder.this.getClass().getSimpleName() + " failed to fetch audio encoder output", ex);
                    continue;
                }
                // Queue output
                if (bufferIndex >= 0) {
                    // Correct timestamp
                    bufferInfo.presentationTimeUs = bufferInfo.presentationTimeUs < lastTimestamp ? lastTimestamp + 10000 : bufferInfo.presentationTimeUs;
                    // Presentation times never go backwards. The line above moves a late one 10 ms
                    // past the last: with a last time of 50000 µs, an incoming 45000 becomes
                    // 60000, and that corrected value becomes the new reference.
                    lastTimestamp = bufferInfo.presentationTimeUs;
                    // Write frame
                    mediaWriter.appendAudioFrame(audioCodec.getOutputFormat(), audioCodec.getOutputBuffer(bufferIndex), bufferInfo);
                    audioCodec.releaseOutputBuffer(bufferIndex, false);
                    // Finish on end of stream
                    boolean endOfStream = (bufferInfo.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0;
                    if (endOfStream) {
                        Log.v("NatML", HardwareRecorder.this.getClass().getSimpleName() + " audio encoder encountered EOS");
                        audioCodec.stop();
                        audioCodec.release();
                        // Passes the same completion handler, and the writer's own logic decides
                        // whether this call or the video thread's closes the file.
                        mediaWriter.finishWriting(completionHandler);
                        // We are done
                        break;
                    }
                }
            }
        }
    };
}
