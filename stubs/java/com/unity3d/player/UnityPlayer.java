// Stand-in for the Unity engine's player: a message to a game object is logged, so a run shows it.
package com.unity3d.player;

import android.util.Log;

public class UnityPlayer {
	public static void UnitySendMessage(String gameObject, String method, String message) {
		// Unity delivers this to the named object's method; this stub only logs it.
		Log.i("Unity", gameObject + "." + method + "(" + message + ")");
	}
}
