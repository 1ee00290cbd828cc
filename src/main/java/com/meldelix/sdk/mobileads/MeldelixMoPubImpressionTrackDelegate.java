package com.meldelix.sdk.mobileads;

import org.json.JSONObject;

/**
 * Told of each impression MoPub reports, as MoPub's impression JSON. MeldelixMoPubSdkWrapper
 * implements it by name.
 */
public interface MeldelixMoPubImpressionTrackDelegate {

    void didTrackImpression(JSONObject impressionData);
}
