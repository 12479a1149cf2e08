/*
 * Declares only a recorder's contract: frames are expected at frameWidth by frameHeight, frames
 * and samples both carry nanosecond timestamps, and the finished file's path comes back later
 * through Callback rather than as the return value of finishWriting.
 */
package api.natsuite.natcorder;

import java.nio.ByteBuffer;

/**
 * A recorder: RGBA frames and PCM samples in, a media file out.
 */
public interface MediaRecorder {

    /**
     * Width of the frames the recorder takes, in pixels.
     */
    int frameWidth ();

    /**
     * Height of the frames the recorder takes, in pixels.
     */
    int frameHeight ();

    /**
     * Commits an RGBA frame with its timestamp in nanoseconds.
     */
    void commitFrame (ByteBuffer pixelBuffer, long timestamp);

    /**
     * Commits interleaved audio samples in -1..1 with their timestamp in nanoseconds.
     */
    void commitSamples (float[] sampleBuffer, long timestamp);

    /**
     * Finishes the recording; the handler later gets the file's path, or "" on failure.
     */
    void finishWriting (Callback completionHandler);

    /**
     * Completion handler of finishWriting.
     */
    interface Callback {
        /**
         * A single abstract method, so a lambda can serve as the completion handler.
         */
        void onRecording (String path);
    }
}
