/*
 * Writes encoded output from a single codec into an MPEG-4 file through MediaMuxer. The first
 * non-empty buffer adds the track with its format and starts the muxer, and later buffers are
 * written to that track. AVMediaWriter reuses the muxer field and overrides both append methods to
 * handle two tracks.
 */
package api.natsuite.natcorder.internal;

import android.media.MediaCodec;
import android.media.MediaFormat;
import android.media.MediaMuxer;
import android.util.Log;

import api.natsuite.natcorder.MediaRecorder;

import java.io.IOException;
import java.nio.ByteBuffer;

/**
 * Media writer.
 */
public class MediaWriter {

    /**
     * Package-visible so AVMediaWriter can add its two tracks to this same muxer and write to it.
     */
    final MediaMuxer muxer;
    private final String recordingPath;
    /**
     * Stays -1 until the first frame adds the track, and also serves as the started flag.
     */
    private int track = -1;

    public MediaWriter (String recordingPath) throws IOException {
        this.recordingPath = recordingPath;
        this.muxer = new MediaMuxer(recordingPath, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
    }

    private void appendFrame (MediaFormat format, ByteBuffer frame, MediaCodec.BufferInfo bufferInfo) {
        // Ignore
        if (bufferInfo.size == 0)
            return;
        // Add track if necessary
        try {
            // The track is added on the first non-empty frame, because the muxer needs the codec's
            // output format before it can start.
            if (track < 0) {
                this.track = muxer.addTrack(format);
                // Codec-config buffers are never written as samples, because the codec parameters
                // already travel in the format given to addTrack.
                this.muxer.start();
            }
            // Write frame
            if ((bufferInfo.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) != MediaCodec.BUFFER_FLAG_CODEC_CONFIG)
                this.muxer.writeSampleData(track, frame, bufferInfo);
        } catch (Exception ex) {
            // A failure is logged and the frame dropped, so the encoder thread that called in
            // keeps running.
            Log.e("NatML", "MediaWriter failed to write frame for time " + bufferInfo.presentationTimeUs, ex);
        }
    }

    public void appendAudioFrame (MediaFormat format, ByteBuffer frame, MediaCodec.BufferInfo bufferInfo) {
        appendFrame(format, frame, bufferInfo);
    }

    public void appendVideoFrame (MediaFormat format, ByteBuffer frame, MediaCodec.BufferInfo bufferInfo) {
        appendFrame(format, frame, bufferInfo);
    }

    /**
     * The callback gets the file path on success. If stop or release throws IllegalStateException,
     * for example when the muxer never started, it gets an empty string instead, and the muxer is
     * still released.
     */
    public void finishWriting (final MediaRecorder.Callback completionHandler) {
        try {
            this.muxer.stop();
            this.muxer.release();
            if (completionHandler != null)
                completionHandler.onRecording(recordingPath);
        } catch (IllegalStateException ex) {
            Log.e("NatML", "MediaWriter failed to finish writing media", ex);
            this.muxer.release();
            if (completionHandler != null)
                completionHandler.onRecording("");
        }
    }
}
