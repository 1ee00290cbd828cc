package com.meldelix.sdk.mobileads.util;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

/**
 * Intents the SDK starts.
 */
public class IntentHelper {

	/**
	 * Opens the url in the default browser; false when nothing can open it.
	 */
	public static boolean launchBrowser(Context context, String url) {
		if (context == null || url == null) {
			return false;
		}
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		try {
			context.startActivity(intent);
			return true;
		} catch (ActivityNotFoundException e) {
			return false;
		}
	}
}
