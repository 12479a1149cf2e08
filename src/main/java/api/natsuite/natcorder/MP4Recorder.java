/*
 * Sets up an MP4 recording: it creates a file writer and a hardware H.264 encoder, adds an AAC
 * encoder when both sampleRate and channelCount are positive, and passes all three to
 * HardwareRecorder.start, which starts the encoding threads. With audio it uses the two-track
 * AVMediaWriter, and without audio the single-track MediaWriter. If creation throws IOException,
 * the constructor logs it, finishes the writer and releases any codec already made instead of
 * rethrowing, so start is never reached.
 */
package api.natsuite.natcorder;

import android.media.AudioFormat;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.util.Log;

import api.natsuite.natcorder.internal.AVMediaWriter;
import api.natsuite.natcorder.internal.HardwareRecorder;
import api.natsuite.natcorder.internal.MediaWriter;

import java.io.IOException;

/**
 * MP4 recorder.
 */
public class MP4Recorder extends HardwareRecorder {

    public MP4Recorder (
        String path,
        int width,
        int height,
        float frameRate,
        int sampleRate,
        int channelCount,
        int videoBitrate,
        int keyframeInterval,
        int audioBitrate
    ) {
        // Check
        final boolean recordAudio = sampleRate > 0 && channelCount > 0;
        // Create
        MediaWriter mediaWriter = null;
        // These are declared before the try and assigned as each object is created, so the catch
        // block can tell which ones exist and release only those.
        MediaCodec videoCodec = null, audioCodec = null;
        try {
            // Create writer
            mediaWriter = recordAudio ? new AVMediaWriter(path) : new MediaWriter(path);
            // Create video encoder
            MediaFormat videoFormat = MediaFormat.createVideoFormat(MediaFormat.MIMETYPE_VIDEO_AVC, width, height);
            // Flexible YUV 420 input lets the codec choose the plane layout, which commitFrame
            // reads from the input Image planes.
            videoFormat.setInteger(MediaFormat.KEY_COLOR_FORMAT, MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Flexible);
            videoFormat.setFloat(MediaFormat.KEY_FRAME_RATE, frameRate);
            videoFormat.setInteger(MediaFormat.KEY_BIT_RATE, videoBitrate);
            // KEY_I_FRAME_INTERVAL is measured in seconds, so keyframeInterval is a time gap
            // rather than a frame count.
            videoFormat.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, keyframeInterval);
            videoCodec = MediaCodec.createEncoderByType(MediaFormat.MIMETYPE_VIDEO_AVC);
            videoCodec.configure(videoFormat, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
            Log.v("NatML", "MP4Recorder prepared video encoder with format: " + videoFormat);
            // Create audio encoder
            if (recordAudio) {
                MediaFormat audioFormat = MediaFormat.createAudioFormat(MediaFormat.MIMETYPE_AUDIO_AAC, sampleRate, channelCount);
                audioFormat.setInteger(MediaFormat.KEY_CHANNEL_COUNT, channelCount);
                // A count of exactly 2 selects the stereo mask, and any other positive count,
                // including 3 or more, gets the mono mask.
                audioFormat.setInteger(MediaFormat.KEY_CHANNEL_MASK, channelCount == 2 ? AudioFormat.CHANNEL_IN_STEREO : AudioFormat.CHANNEL_IN_MONO);
                audioFormat.setInteger(MediaFormat.KEY_BIT_RATE, audioBitrate);
                audioFormat.setInteger(MediaFormat.KEY_AAC_PROFILE, MediaCodecInfo.CodecProfileLevel.AACObjectLC);
                // commitSamples writes two bytes per sample, so a 16384-byte input buffer holds
                // 8192 samples per call.
                audioFormat.setInteger(MediaFormat.KEY_MAX_INPUT_SIZE, 16384);
                audioCodec = MediaCodec.createEncoderByType(MediaFormat.MIMETYPE_AUDIO_AAC);
                audioCodec.configure(audioFormat, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
                Log.v("NatML", "MP4Recorder prepared audio encoder with format: " + audioFormat);
            }
            // Start
            start(videoCodec, audioCodec, mediaWriter);
        } catch (IOException ex) {
            // The writer is finished with a null callback, so no path is reported to anyone for a
            // recorder that failed to build.
            Log.e("NatML", "MP4Recorder failed to create encoder", ex);
            // Clean up
            if (mediaWriter != null)
                mediaWriter.finishWriting(null);
            // The AV writer finishes on its second call, one per track.
            if (mediaWriter instanceof AVMediaWriter)
                mediaWriter.finishWriting(null);
            if (videoCodec != null)
                videoCodec.release();
            if (audioCodec != null)
                audioCodec.release();
        }
    }
}
