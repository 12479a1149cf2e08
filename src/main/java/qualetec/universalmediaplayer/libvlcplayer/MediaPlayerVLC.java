/*
 * Wraps a LibVLC MediaPlayer behind the MediaPlayerBase interface for a Unity host, turning stored
 * settings into a live player on demand. Setters only record the data path, options, surface and
 * listener; play() builds LibVLC and the MediaPlayer from them, attaches the surface and media,
 * then starts playback. The mIsReady flag is raised by onInitFrame once video dimensions are
 * known, or by onUpdate for audio-only media once buffering reaches 100, and most track, time and
 * position calls act only while it is set. LibVLC events are translated into PlayerStates for the
 * listener; stop() discards the player and resets per-media state, while release() also frees
 * LibVLC.
 */
package qualetec.universalmediaplayer.libvlcplayer;

import android.app.Activity;
import android.graphics.SurfaceTexture;
import android.net.Uri;
import android.util.Log;
import android.view.Surface;

import com.unity3d.player.UnityPlayer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.videolan.libvlc.interfaces.IVLCVout;
import org.videolan.libvlc.LibVLC;
import org.videolan.libvlc.Media;
import org.videolan.libvlc.MediaPlayer;

import qualetec.universalmediaplayer.core.MediaPlayerBase;

public class MediaPlayerVLC implements MediaPlayerBase, MediaPlayer.EventListener, IVLCVout.OnNewVideoLayoutListener {

    ////////////////////////////////////////////////////////////////////////////////////////////
    // Constants
    ////////////////////////////////////////////////////////////////////////////////////////////

    private static final String HW_ACCELERATION_STATE_KEY = "hw-state";
    /**
     * Values matched by substring against an option that contains the hw-state key, tested in
     * initMedia in the order disabled, automatic, then decoding.
     */
    private static final String HW_ACCELERATION_DISABLED = "0";
    private static final String HW_ACCELERATION_AUTOMATIC = "-1";
    private static final String HW_ACCELERATION_DECODING = "1";

    /**
     * Any option containing this text is split at "=" into a separate name and value before
     * reaching LibVLC.
     */
    private static final String VIDEO_CHROMA_KEY = "android-display-chroma";

    ////////////////////////////////////////////////////////////////////////////////////////////
    // Fields
    ////////////////////////////////////////////////////////////////////////////////////////////

    private final String[] DEFINED_LIB_OPTIONS = new String[] {
        "--aout=opensles",
    };

    /**
     * Main Activity of the application, needed for creating an instance of the LibVLC
     */
    private Activity mActivity = null;

    /**
     * Read by both initLibVLC and initMedia, so it must be set before play() builds a player:
     * options containing "--" go to LibVLC, and every option except hw-state ones goes to the
     * Media.
     */
    private String[] mOptions = null;

    /**
     * onEvent calls this without checking, so it must be set before play() registers this object
     * as the event listener.
     */
    private MediaPlayerBase.OnEventListener mOnEventListener;

    /**
     * State of a player
     */
    private boolean mIsReady;

    /**
     * Read only when play() builds a new player, so a new data path or surface takes effect after
     * stop() and the next play().
     */
    private Uri mDataPath = null;
    private Surface mSurface = null;

    private LibVLC mLibVLC = null;
    private MediaPlayer mMediaPlayer = null;
    /**
     * Latest buffering percentage from onEvent; onUpdate needs it at 100 or more to mark
     * audio-only media ready, and stop() resets it to 0.
     */
    private float mBuffering = 0;

    /**
     * Video properties
     */
    private int mVolume;
    /**
     * Cached so they can be applied when the player becomes ready; both are 0 until their setters
     * run, and those zeros are applied too.
     */
    private float mPlaybackRate;
    /**
     * Zero means unknown; filled by onNewVideoLayout or, failing that, from the current video
     * track in onInitFrame, and reset by stop().
     */
    private int mVideoWidth = 0, mVideoHeight = 0;

    ////////////////////////////////////////////////////////////////////////////////////////////
    // Public methods
    ////////////////////////////////////////////////////////////////////////////////////////////

    public MediaPlayerVLC() {
        // The activity captured at construction is the context later handed to LibVLC.
        mActivity = UnityPlayer.currentActivity;
    }

    ////////////////////////////////////////////////////////////////////////////////////////////
    // Private methods
    ////////////////////////////////////////////////////////////////////////////////////////////

    private LibVLC initLibVLC(String[] options) {
        LibVLC libVLC = null;
        try {
            // The fixed options come first, then only entries containing "--" from the supplied
            // options; the rest are left for the Media.
            List<String> libOptions = new ArrayList<>();
            libOptions.addAll(Arrays.asList(DEFINED_LIB_OPTIONS));
            for (String option : options) {
                if (option.contains("--")) {
                    // The chroma option is passed to LibVLC as a separate name and value
                    if(option.contains(VIDEO_CHROMA_KEY)){
                        // Example: "--android-display-chroma=ABC" becomes the two entries
                        // "--android-display-chroma" and "ABC"; an entry with no "=" is dropped.
                        String[] separated = option.split("=");
                        if (separated.length > 1) {
                            libOptions.add(separated[0]);
                            libOptions.add(separated[1]);
                        }
                    } else {
                        libOptions.add(option);
                    }
                }
            }

            libVLC = new LibVLC(mActivity, libOptions);
            libOptions.clear();

            Log.d("Unity", "LibVLC Version: " + libVLC.version());

        } catch (Exception e) {
            // Any failure, including a null options array, is logged and returned as null, so
            // play() then builds its player from a null LibVLC.
            Log.e("Unity", this.getClass().toString() + "Can't initialize the new instance of 'LibVLC' class: " + e.toString());
            libVLC = null;
        }
        return libVLC;
    }

    private Media initMedia(Uri dataPath, String[] options) {
        // Each hw-state option is consumed here rather than passed on: "hw-state=0" disables
        // hardware decoding, "hw-state=-1" keeps the library default, "hw-state=1" enables it and
        // is replaced by ":no-omxil-dr", and any other hw-state value enables it and is dropped.
        Media media = new Media(mLibVLC, dataPath);
        for (String option : options) {
            if (option.contains(HW_ACCELERATION_STATE_KEY)) {
                if (option.contains(HW_ACCELERATION_DISABLED)) {
                    media.setHWDecoderEnabled(false, false);
                    continue;
                }
                else if (option.contains(HW_ACCELERATION_AUTOMATIC)) {
                    continue;
                }
                else {
                    media.setHWDecoderEnabled(true, true);

                    if (option.contains(HW_ACCELERATION_DECODING)) {
                        option = ":no-omxil-dr";
                    }
                    else {
                        continue;
                    }
                }
            }
            // Every other option is added, including the "--" ones already given to LibVLC.
            media.addOption(option);
        }
        return media;
    }

    ////////////////////////////////////////////////////////////////////////////////////////////
    // IVLCVout.OnNewVideoLayoutListener overrides methods
    ////////////////////////////////////////////////////////////////////////////////////////////

    @Override
    public void onNewVideoLayout(IVLCVout vlcVout, int width, int height, int visibleWidth, int visibleHeight, int sarNum, int sarDen) {
        // Decoder-reported size; onInitFrame keeps it in preference to track metadata because it
        // only falls back when a value is still 0 or less.
        mVideoWidth = width;
        mVideoHeight = height;
    }

    ////////////////////////////////////////////////////////////////////////////////////////////
    // MediaPlayerBase interface overrides methods
    ////////////////////////////////////////////////////////////////////////////////////////////

    @Override
    public long duration() {
        // Returns 0 until the player is ready, otherwise LibVLC's media length.
        long duration = 0;
        if (mIsReady == true) {
            duration = mMediaPlayer.getLength();
        }
        return duration;
    }

    /**
     * Joins fifteen statistics fields with "@" in a fixed order that readers must split by
     * position; returns null when not ready or when the media has no stats.
     */
    public String expandedGetMediaStats() {
        String str = null;
        if (mIsReady == true) {
            Media media = (Media) mMediaPlayer.getMedia();
            Media.Stats stats = media.getStats();
            if (stats != null) {
                // Starting from an empty string makes each += append the number as text.
                str = "";

                str += stats.readBytes;
                str += "@";
                str += stats.inputBitrate;
                str += "@";
                str += stats.demuxReadBytes;
                str += "@";
                str += stats.demuxBitrate;
                str += "@";
                str += stats.demuxCorrupted;
                str += "@";
                str += stats.demuxDiscontinuity;
                str += "@";
                str += stats.decodedVideo;
                str += "@";
                str += stats.decodedAudio;
                str += "@";
                str += stats.displayedPictures;
                str += "@";
                str += stats.lostPictures;
                str += "@";
                str += stats.playedAbuffers;
                str += "@";
                str += stats.lostAbuffers;
                str += "@";
                str += stats.sentPackets;
                str += "@";
                str += stats.sentBytes;
                str += "@";
                str += stats.sendBitrate;
            }
        }
        return str;
    }

    @Override
    public float getPosition() {
        // Returns 0 until ready, otherwise LibVLC's position fraction.
        float position = 0;
        if (mIsReady == true) {
            position = mMediaPlayer.getPosition();
        }
        return position;
    }

    @Override
    public float getPlaybackRate() {
        // Returns the cached value, so it is valid even before a player exists.
        return mPlaybackRate;
    }

    @Override
    public Object getPlayer() {
        // Returns this wrapper, not the underlying LibVLC player.
        return this;
    }

    @Override
    public int getVolume() {
        return mVolume;
    }

    @Override
    public int getVideoWidth() {
        return mVideoWidth;
    }

    @Override
    public int getVideoHeight() {
        return mVideoHeight;
    }

    @Override
    public boolean isPlaying() {
        return (mMediaPlayer != null && mMediaPlayer.isPlaying() == true);
    }

    @Override
    public boolean isReady() {
        return (mMediaPlayer != null && mIsReady == true);
    }

    @Override
    public boolean isReleased() {
        // True when no player exists, which is the case before play() and after stop().
        return (mMediaPlayer == null || mMediaPlayer.isReleased() == true);
    }

    @Override
    public boolean isSeekable() {
        return (mMediaPlayer != null && mMediaPlayer.isSeekable() == true);
    }

    @Override
    public void onEvent(MediaPlayer.Event event) {
        // Playing and Vout are not forwarded to the listener; Buffering is both forwarded and
        // cached.
        switch (event.type) {
            case MediaPlayer.Event.Opening:
                mOnEventListener.onEventListener(PlayerStates.Opening, null);
                break;
            case MediaPlayer.Event.Playing:
                break;
            case MediaPlayer.Event.Paused:
                mOnEventListener.onEventListener(PlayerStates.Paused, null);
                break;
            case MediaPlayer.Event.Stopped:
                mOnEventListener.onEventListener(PlayerStates.Stopped, null);
                break;
            case MediaPlayer.Event.EndReached:
                mOnEventListener.onEventListener(PlayerStates.EndReached, null);
                break;
            case MediaPlayer.Event.TimeChanged:
                mOnEventListener.onEventListener(PlayerStates.TimeChanged, event.getTimeChanged());
                break;
            case MediaPlayer.Event.PositionChanged:
                mOnEventListener.onEventListener(PlayerStates.PositionChanged, event.getPositionChanged());
                break;
            case MediaPlayer.Event.Vout:
                break;
            case MediaPlayer.Event.EncounteredError:
                mOnEventListener.onEventListener(PlayerStates.EncounteredError, null);
                break;
            case MediaPlayer.Event.Buffering:
                mOnEventListener.onEventListener(PlayerStates.Buffering, event.getBuffering());
                // Cached for onUpdate's audio-only readiness test.
                mBuffering = event.getBuffering();
                break;
            default:
                break;
        }
    }

    @Override
    public void onInitFrame(SurfaceTexture surfaceTexture) {
        // Applies the cached volume and rate, then fills any still-unknown dimension from the
        // current video track.
        mMediaPlayer.setVolume(mVolume);
        mMediaPlayer.setRate(mPlaybackRate);
        if (mMediaPlayer.getCurrentVideoTrack() != null) {
            if (mVideoWidth <= 0) {
                mVideoWidth = mMediaPlayer.getCurrentVideoTrack().width;
            }
            if (mVideoHeight <= 0) {
                mVideoHeight = mMediaPlayer.getCurrentVideoTrack().height;
            }
        }

        // Readiness needs both dimensions, e.g. a 1920x1080 layout sizes the texture buffer to
        // 1920x1080; with either still 0 the player stays not ready and a later call can retry.
        if (mVideoWidth > 0 && mVideoHeight > 0) {
            surfaceTexture.setDefaultBufferSize(mVideoWidth, mVideoHeight);
            mIsReady = true;
        }
    }

    @Override
    public void onUpdate() {
        // Acts only while a player exists and is not yet ready, reapplying rate and volume on each
        // call once audio tracks are present.
        if (mMediaPlayer != null && mIsReady == false) {
            if (mMediaPlayer.getAudioTracksCount() > 0) {
                mMediaPlayer.setRate(mPlaybackRate);
                mMediaPlayer.setVolume(mVolume);

                // Audio-only media becomes ready once fully buffered
                if (mMediaPlayer.getVideoTracksCount() <= 0 && mBuffering >= 100) {
                    mIsReady = true;
                }
            }
        }
    }

    @Override
    public void pause() {
        if (mMediaPlayer != null) {
            mMediaPlayer.pause();
        }
    }

    @Override
    public boolean play() {
        // A player is built only when none exists; otherwise the existing one is simply resumed.
        // LibVLC survives stop() and is rebuilt only after release().
        if (mMediaPlayer == null) {
            try {
                if (mLibVLC == null) {
                    mLibVLC = initLibVLC(mOptions);
                }

                mMediaPlayer = new MediaPlayer(mLibVLC);
                mMediaPlayer.setEventListener(this);

                IVLCVout vlcVout = mMediaPlayer.getVLCVout();
                // mSurface must already be set, since the surface is bound here.
                vlcVout.setVideoSurface(mSurface, null);
                // Registers this object for layout callbacks, so onNewVideoLayout can supply the
                // video size.
                vlcVout.attachViews(this);

                Media newMedia = initMedia(mDataPath, mOptions);
                mMediaPlayer.setMedia(newMedia);
                // The local Media reference is released once it has been handed to the player.
                newMedia.release();

            } catch (Exception e) {
                Log.e("Unity", this.getClass().toString() + "Can't initialize the new instance of 'MediaPlayer' class: " + e.toString());
                // A half-built player is discarded so the next call builds it again.
                stop();
                return false;
            }
        }
        mMediaPlayer.play();
        return true;
    }

    @Override
    public void release() {
        // The player is stopped and released first because it was created from this LibVLC
        // instance.
        stop();
        if (mLibVLC != null) {
            mLibVLC.release();
            mLibVLC = null;
        }
    }

    @Override
    public void setAudioTrack(int audioTrack) {
        // Ignored until ready; the same gate applies to the other track, time and position setters
        // below.
        if (mIsReady) {
            mMediaPlayer.setAudioTrack(audioTrack);
        }
    }

    @Override
    public int getAudioTrack() {
        int track = 0;
        if (mIsReady) {
            track = mMediaPlayer.getAudioTrack();
        }
        return track;
    }

    @Override
    public int getAudioTrackId(int audioTrack) {
        int track = 0;
        if (mIsReady) {
            // audioTrack is an index into the description array, not a track id, and must be below
            // getAudioTracksLength().
            track = mMediaPlayer.getAudioTracks()[audioTrack].id;
        }
        return track;
    }

    @Override
    public String getAudioTrackName(int audioTrack) {
        String track = "";
        if (mIsReady) {
            track = mMediaPlayer.getAudioTracks()[audioTrack].name;
        }
        return track;
    }

    @Override
    public int getAudioTracksLength() {
        int length = 0;
        if (mIsReady) {
            MediaPlayer.TrackDescription[] result = mMediaPlayer.getAudioTracks();
            if (result != null) {
                length = result.length;
            }
        }
        return length;
    }

    @Override
    public void setDataSource(Uri dataPath) {
        // Only stored; used by the next play() that builds a player.
        mDataPath = dataPath;
    }

    @Override
    public void setOnEventListener(OnEventListener onEventListener) {
        mOnEventListener = onEventListener;
    }

    @Override
    public void setOptions(String[] options) {
        mOptions = options;
    }

    @Override
    public void setPlaybackRate(float rate) {
        // Cached even when not ready, so onInitFrame or onUpdate can apply it later.
        mPlaybackRate = rate;
        if (mIsReady) {
            mMediaPlayer.setRate(rate);
        }
    }

    @Override
    public void setPosition(float position) {
        if (mIsReady) {
            mMediaPlayer.setPosition(position);
        }
    }

    @Override
    public void setSpuTrack(int spuTrack) {
        if (mIsReady) {
            mMediaPlayer.setSpuTrack(spuTrack);
        }
    }

    @Override
    public int getSpuTrack() {
        int track = 0;
        if (mIsReady) {
            track = mMediaPlayer.getSpuTrack();
        }
        return track;
    }

    @Override
    public int getSpuTrackId(int spuTrack) {
        int track = 0;
        if (mIsReady) {
            // spuTrack is an index into the description array and must be below
            // getSpuTracksLength().
            track = mMediaPlayer.getSpuTracks()[spuTrack].id;
        }
        return track;
    }

    @Override
    public String getSpuTrackName(int spuTrack) {
        String track = "";
        if (mIsReady) {
            track = mMediaPlayer.getSpuTracks()[spuTrack].name;
        }
        return track;
    }

    @Override
    public int getSpuTracksLength() {
        int length = 0;
        if (mIsReady) {
            MediaPlayer.TrackDescription[] result = mMediaPlayer.getSpuTracks();
            if (result != null) {
                length = result.length;
            }
        }
        return length;
    }

    @Override
    public boolean setSubtitleFile(String subtitleFile) {
        boolean result = false;
        if (mMediaPlayer != null) {
            // Needs only an existing player, not readiness; the path string is parsed as a URI.
            result = mMediaPlayer.addSlave(0, Uri.parse(subtitleFile), true);
        }
        return result;
    }

    @Override
    public long getTime() {
        long time = 0;
        if (mIsReady) {
            // Returns 0 until ready.
            time = mMediaPlayer.getTime();
        }
        return time;
    }

    @Override
    public void setTime(long time) {
        if (mIsReady) {
            mMediaPlayer.setTime(time);
        }
    }

    @Override
    public void setVideoSurface(Surface videoSurface) {
        mSurface = videoSurface;
    }

    @Override
    public void setVolume(int volume) {
        // Stored even when not ready, so the value is applied once the player becomes ready.
        this.mVolume = volume;
        if (mIsReady) {
            mMediaPlayer.setVolume(volume);
        }
    }

    @Override
    public void stop() {
        if (mMediaPlayer != null) {
            // The player is stopped, its views detached and then released, so the next play()
            // starts from a fresh player.
            mMediaPlayer.stop();

            IVLCVout vlcVout = mMediaPlayer.getVLCVout();
            vlcVout.detachViews();

            mMediaPlayer.release();
            mMediaPlayer = null;
        }
        // Per-media state is cleared even when no player existed, so the next player must become
        // ready again.
        mVideoWidth = 0;
        mVideoHeight = 0;
        mBuffering = 0;
        mIsReady = false;
    }

}
