/*
 * Stand-in for Unity's player (com.unity3d.player.UnityPlayer): the engine is not rebuilt here.
 * It keeps the current activity, loads the game's native plug-ins as the engine starts, and
 * UnitySendMessage, the app's way to talk to the game's C#, prints each message on one line and
 * keeps it for the caller (the launcher, the tests).
 */
package com.unity3d.player;

import android.app.Activity;
import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class UnityPlayer {
    public static Activity currentActivity;

    /** Every message sent so far, as "object.method(message)". */
    public static final List<String> messages = new ArrayList<>();

    /** Native plug-ins the game's C# calls into (natcorder: HardwareRecorder.copyFrame). */
    private static final String[] PLUGINS = {"natcorder"};

    public UnityPlayer(Context context) {
        for (String plugin : PLUGINS) {
            try {
                System.loadLibrary(plugin);
            } catch (UnsatisfiedLinkError e) {
                // As in the engine, a plug-in that fails to load fails its calls, not the game.
                System.out.println("[unity] plug-in " + plugin + " not loaded: " + e.getMessage());
            }
        }
    }

    public static void UnitySendMessage(String gameObject, String method, String message) {
        String line = gameObject + "." + method + "(" + message + ")";
        synchronized (messages) {
            messages.add(line);
        }
        System.out.println("[unity] " + line);
    }

    /** The engine would stop its render loop here; there is none to stop. */
    public void pause() {
    }
}
