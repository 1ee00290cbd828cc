package com.meldelix.sdk.mobileads.util;

import android.content.Context;
import android.os.Debug;
import android.util.Log;

/**
 * The SDK's log, written to android.util.Log. Callers test isEnabled before building costly
 * messages; it is on when the "MeldelixAds" tag is loggable at DEBUG.
 */
public class AdLog {

	private static final String TAG = "MeldelixAds";

	public static boolean isEnabled() {
		return Log.isLoggable(TAG, Log.DEBUG);
	}

	public static void d(String tag, String msg) {
		Log.d(tag, msg);
	}

	public static void i(String tag, String msg) {
		Log.i(tag, msg);
	}

	public static void w(String tag, String msg) {
		Log.w(tag, msg);
	}

	public static void v(String tag, String msg) {
		Log.v(tag, msg);
	}

	public static void e(String tag, String msg) {
		Log.e(tag, msg);
	}

	public static void e(String tag, String msg, Throwable t) {
		Log.e(tag, msg, t);
	}

	/**
	 * Logs the message with the memory this process uses (PSS, MB).
	 */
	public static void m(String tag, String msg, Context context) {
		Log.i(tag, msg + " [used PSS " + Debug.getPss() / 1024 + " MB]");
	}
}
