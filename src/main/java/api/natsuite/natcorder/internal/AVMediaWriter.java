/*
 * Writes a video track and an audio track into one MP4 file, fed by two encoder threads. The audio
 * thread only stores the latest audio format and writes samples once the muxer runs. On its first
 * frame the video thread blocks until that format is known, then adds both tracks and starts the
 * muxer, because the muxer needs every track before start. Audio frames that arrive before then
 * are dropped, and the file is finalized on the second finishWriting call.
 */
package api.natsuite.natcorder.internal;

import android.media.MediaCodec;
import android.media.MediaFormat;
import android.util.Log;

import api.natsuite.natcorder.MediaRecorder;

import java.io.IOException;
import java.nio.ByteBuffer;

/**
 * AV media writer.
 */
public final class AVMediaWriter extends MediaWriter {
    
    public AVMediaWriter (String recordingPath) throws IOException {
        super(recordingPath);
    }

    interface Predicate { boolean get (); }

    /**
     * Polls every 10 ms, and an interrupt ends the wait early without the condition holding.
     */
    private static void waitUntil (Predicate predicate) {
        try {
            while (!predicate.get())
                Thread.sleep(10);
        } catch (InterruptedException ignored) { }
    }

    /**
     * Counts the finishWriting calls still expected, one from each encoder thread.
     */
    private int tracks = 2; // video and audio
    private volatile MediaFormat audioFormat;

    private volatile boolean muxerStarted = false;
    /**
     * Both track indices are written before muxerStarted turns true, so an audio thread that sees
     * the flag as true also sees the assigned audioTrack.
     */
    private volatile int videoTrack = -1;
    private volatile int audioTrack = -1;

    @Override
    public void appendAudioFrame (MediaFormat format, ByteBuffer frame, MediaCodec.BufferInfo bufferInfo) {
        // Ignore
        if (bufferInfo.size == 0)
            return;
        // Remember format
        this.audioFormat = format;
        // Write frame
        if ((bufferInfo.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) != MediaCodec.BUFFER_FLAG_CODEC_CONFIG && this.muxerStarted) {
            try {
                this.muxer.writeSampleData(audioTrack, frame, bufferInfo);
            } catch (Exception ex) {
                Log.e("NatML", "MediaWriter failed to write audio frame for time " + bufferInfo.presentationTimeUs, ex);
            }
        }
    }

    @Override
    public void appendVideoFrame(MediaFormat format, ByteBuffer frame, MediaCodec.BufferInfo bufferInfo) {
        // Ignore
        if (bufferInfo.size == 0)
            return;
        // Add tracks once the audio format is known
        try {
            if (!muxerStarted) {
                waitUntil(() -> audioFormat != null);
                this.videoTrack = muxer.addTrack(format);
                this.audioTrack = muxer.addTrack(audioFormat);
                this.muxer.start();
                this.muxerStarted = true;
            }
            // Write frame
            if ((bufferInfo.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) != MediaCodec.BUFFER_FLAG_CODEC_CONFIG)
                this.muxer.writeSampleData(videoTrack, frame, bufferInfo);
        } catch (Exception ex) {
            Log.e("NatML", "MediaWriter failed to write video frame for time " + bufferInfo.presentationTimeUs, ex);
        }
    }

    @Override
    public void finishWriting (final MediaRecorder.Callback completionHandler) {
        synchronized (this) {
            // Synchronized because both encoder threads can reach end of stream at the same time,
            // and only the call that brings the count to 0 stops the muxer.
            this.tracks --;
            if (this.tracks > 0)
                return;
            super.finishWriting(completionHandler);
        }
    }
}
