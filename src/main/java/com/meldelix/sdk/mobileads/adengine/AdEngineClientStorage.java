package com.meldelix.sdk.mobileads.adengine;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The values the ads backend asks the client to keep ("clientStorage" in its answers), such as the
 * player id and the player's CCPA opt-out, kept in the app's preferences.
 */
public class AdEngineClientStorage {

	private static final String SHARED_PREFS = "zade_ad_engine_client_storage";

	private static AdEngineClientStorage sSharedStorage;

	private final SharedPreferences mPrefs;

	private AdEngineClientStorage(Context context) {
		mPrefs = context.getApplicationContext().getSharedPreferences(SHARED_PREFS, Context.MODE_PRIVATE);
	}

	public static synchronized AdEngineClientStorage getSharedStorage(Context context) {
		if (sSharedStorage == null) {
			sSharedStorage = new AdEngineClientStorage(context);
		}
		return sSharedStorage;
	}

	/** Every kept value, as a string, by name. */
	public JSONObject getValuesAsJSON() throws JSONException {
		JSONObject values = new JSONObject();
		for (Map.Entry<String, ?> entry : mPrefs.getAll().entrySet()) {
			values.put(entry.getKey(), String.valueOf(entry.getValue()));
		}
		return values;
	}

	void update(JSONObject values) {
		SharedPreferences.Editor editor = mPrefs.edit();
		for (Iterator<String> keys = values.keys(); keys.hasNext(); ) {
			String key = keys.next();
			editor.putString(key, values.optString(key));
		}
		editor.apply();
	}
}
