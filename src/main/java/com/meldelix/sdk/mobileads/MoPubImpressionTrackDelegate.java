package com.meldelix.sdk.mobileads;

import org.json.JSONObject;

/**
 * Told of each impression MoPub tracks.
 */
public interface MoPubImpressionTrackDelegate {

	void didTrackMoPubImpression(JSONObject impressionData);
}
