package com.meldelix.sdk.mobileads.adengine;

import android.content.Context;

import com.meldelix.sdk.mobileads.network.SimpleHttpResponse;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Asks the ad engine for the line items of the given slots: params {"slots": [names], "requestId"}.
 */
public class SelectAdsCall extends AdEngineMethodCall<SelectAdsResult> {

	public SelectAdsCall(Context context, List<String> slotNames, String requestId, int clientId) {
		super(context, "selectAds", clientId);
		try {
			mParams.put("slots", new JSONArray(slotNames));
			mParams.put("requestId", requestId);
		} catch (JSONException e) {
			throw new IllegalArgumentException(e);
		}
	}

	@Override
	public SelectAdsResult createResult(SimpleHttpResponse response) {
		return new SelectAdsResult(response);
	}
}
