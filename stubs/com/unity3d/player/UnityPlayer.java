/*
 * Stand-in for the Unity engine's UnityPlayer. In Unity, UnitySendMessage hands the message to a
 * game script's method; here it writes one log line, so a run or a test sees what the game would
 * receive. Unity's own build brings the real class, so this one is kept out of the jar.
 */
package com.unity3d.player;

import android.util.Log;

public class UnityPlayer {

	public static void UnitySendMessage(String gameObject, String methodName, String message) {
		Log.i("Unity", gameObject + "." + methodName + "(" + message + ")");
	}
}
