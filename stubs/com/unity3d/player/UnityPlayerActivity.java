/*
 * Stand-in for the Unity engine's UnityPlayerActivity, the activity a Unity game runs in. Unity is
 * not rebuilt here: this is a plain Activity for OverriddenPlayer to extend. Unity's own build
 * brings the real class, so this one is kept out of the jar.
 */
package com.unity3d.player;

import android.app.Activity;

public class UnityPlayerActivity extends Activity {
}
