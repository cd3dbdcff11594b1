/*
 * Stand-in for Umeng's analytics agent, which no registry serves: accepts the calls
 * TikuApplication makes and sends nothing anywhere.
 */
package com.umeng.analytics;

import android.content.Context;

public class MobclickAgent {

	public static void setDebugMode(boolean debug) {
	}

	public static void setSessionContinueMillis(long millis) {
	}

	public static void openActivityDurationTrack(boolean track) {
	}

	public static void onKillProcess(Context context) {
	}
}
