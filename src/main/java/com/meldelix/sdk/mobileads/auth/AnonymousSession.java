package com.meldelix.sdk.mobileads.auth;

import android.content.Context;

import com.meldelix.sdk.mobileads.adengine.AdEngineClientStorage;

import org.json.JSONException;

/**
 * An anonymous session: the user's zid and social network id, and the token that ad engine calls
 * carry.
 */
public class AnonymousSession {

	private final String mZid;
	private final int mSnid;
	private final String mApiToken;

	public AnonymousSession(String zid, int snid, String apiToken) {
		mZid = zid;
		mSnid = snid;
		mApiToken = apiToken;
	}

	public String getZid() {
		return mZid;
	}

	public int getSnid() {
		return mSnid;
	}

	public String getApiToken() {
		return mApiToken;
	}

	/** The player id the ads backend asked the client to keep ("playerId"), or null. */
	public String getPlayerIdFromClientStorage(Context context) {
		try {
			return AdEngineClientStorage.getSharedStorage(context).getValuesAsJSON().optString("playerId", null);
		} catch (JSONException e) {
			return null;
		}
	}
}
