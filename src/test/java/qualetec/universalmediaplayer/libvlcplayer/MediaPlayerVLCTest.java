/*
 * Hands LibVLC MediaPlayer events straight to MediaPlayerVLC.onEvent and records what its listener
 * receives as "state=value" strings. This checks which events are passed on and which argument
 * each carries.
 */
package qualetec.universalmediaplayer.libvlcplayer;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.videolan.libvlc.MediaPlayer.Event;

/** LibVLC's natives don't load here: only the events the player hands on are checked. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class MediaPlayerVLCTest {

    @Test
    public void forwardsLibVlcEventsAsPlayerStatesWithTheirValues() {
        List<String> seen = new ArrayList<>();
        MediaPlayerVLC player = new MediaPlayerVLC();
        player.setOnEventListener((state, arg) -> seen.add(state + "=" + arg));
        // Each event is built as an anonymous subclass, so no native player is needed to create
        // it.
        player.onEvent(new Event(Event.Opening) { });
        player.onEvent(new Event(Event.Playing) { });
        // The long 1500 arrives as "1500" and the float 0.25 as "0.25". Buffering's 100f prints as
        // "100.0" by Java's float formatting.
        player.onEvent(new Event(Event.TimeChanged, 1500L) { });
        player.onEvent(new Event(Event.PositionChanged, 0.25f) { });
        player.onEvent(new Event(Event.Buffering, 100f) { });
        player.onEvent(new Event(Event.Vout, 1L) { });
        player.onEvent(new Event(Event.EncounteredError) { });
        player.onEvent(new Event(Event.EndReached) { });
        // Playing and Vout are missing from the expected list, so they are not forwarded. Events
        // without a value arrive with null.
        assertEquals(List.of("Opening=null", "TimeChanged=1500", "PositionChanged=0.25", "Buffering=100.0",
                "EncounteredError=null", "EndReached=null"), seen);
    }
}
