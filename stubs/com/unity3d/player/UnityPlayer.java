/*
 * Stand-in for Unity's player (com.unity3d.player.UnityPlayer), which is a whole engine and is not
 * rebuilt here. Only the one member that the plug-in calls is present. The game ships the real one.
 */
package com.unity3d.player;

import android.util.Log;

public class UnityPlayer {

	/**
	 * Logs the message that Unity would hand to the named object's method, under the tag "Unity",
	 * as "gameObject.method message".
	 */
	public static void UnitySendMessage(String gameObject, String method, String message) {
		// Only logs the message. Unity's own player delivers it to the named object's method.
		Log.i("Unity", gameObject + "." + method + " " + message);
	}
}
