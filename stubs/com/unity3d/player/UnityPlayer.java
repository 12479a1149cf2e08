// Stand-in for the Unity engine's com.unity3d.player.UnityPlayer (not rebuilt): only the
// activity the engine runs in, which the Unity plug-ins read. The start's Unity stand-in is the
// full one and takes this file's place.
package com.unity3d.player;

import android.app.Activity;

public class UnityPlayer {

    public static Activity currentActivity;
}
