/*
 * Puts a player backend behind one call set: configuration and playback control, per-frame texture
 * updates, time and position queries, and audio and spu track selection. State is read through the
 * is* queries rather than returned by the controls; play's boolean is the only exception.
 */
package qualetec.universalmediaplayer.core;

import android.graphics.SurfaceTexture;
import android.net.Uri;
import android.view.Surface;

/**
 * A player backend the host drives: options, data source and surface are set, then play();
 * the host calls onInitFrame once with its texture and onUpdate every frame, and gets the
 * player's events through OnEventListener.
 */
public interface MediaPlayerBase {

    /**
     * Events a player reports to its listener.
     */
    enum PlayerStates {
        Opening,
        Buffering,
        Paused,
        Stopped,
        EndReached,
        EncounteredError,
        TimeChanged,
        PositionChanged,
    }

    /**
     * Gets each event with its value: Long for TimeChanged, Float for PositionChanged and
     * Buffering, null otherwise.
     */
    interface OnEventListener {
        /**
         * One callback carries every event, so the listener must cast arg according to state.
         */
        void onEventListener(PlayerStates state, Object arg);
    }

    /**
     * Returns the backend's own object untyped, so callers cast it to the type they expect.
     */
    Object getPlayer();

    void setOptions(String[] options);

    void setDataSource(Uri dataPath);

    void setVideoSurface(Surface videoSurface);

    void setOnEventListener(OnEventListener onEventListener);

    boolean play();

    void pause();

    void stop();

    void release();

    void onInitFrame(SurfaceTexture surfaceTexture);

    void onUpdate();

    boolean isPlaying();

    boolean isReady();

    boolean isReleased();

    boolean isSeekable();

    long duration();

    long getTime();

    void setTime(long time);

    float getPosition();

    void setPosition(float position);

    float getPlaybackRate();

    void setPlaybackRate(float rate);

    int getVolume();

    void setVolume(int volume);

    int getVideoWidth();

    int getVideoHeight();

    int getAudioTrack();

    void setAudioTrack(int audioTrack);

    /**
     * Tracks are addressed by an int. Each kind has a count, a name, an id, and a getter and
     * setter for the current track.
     */
    int getAudioTrackId(int audioTrack);

    String getAudioTrackName(int audioTrack);

    int getAudioTracksLength();

    int getSpuTrack();

    void setSpuTrack(int spuTrack);

    int getSpuTrackId(int spuTrack);

    String getSpuTrackName(int spuTrack);

    int getSpuTracksLength();

    /**
     * Returns whether the subtitle file was accepted.
     */
    boolean setSubtitleFile(String subtitleFile);
}
