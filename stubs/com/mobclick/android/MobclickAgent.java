/*
 * Stand-in for the analytics agent, a service that is not rebuilt here. It sends nothing and
 * only remembers the last call it was told of.
 */
package com.mobclick.android;

import android.content.Context;

public class MobclickAgent {

	public static String lastEvent;

	public static void onError(Context context) {
		lastEvent = "onError";
	}

	public static void onPause(Context context) {
		lastEvent = "onPause";
	}

	public static void onResume(Context context) {
		lastEvent = "onResume";
	}
}
