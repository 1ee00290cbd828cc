/*
 * Pairs an impression's JSON payload with the source it came from, "mopub" or "meldelix" in this
 * code, in two final fields. create is package-private, so only classes in this package build
 * instances.
 */
package com.meldelix.sdk.mobileads;

import org.json.JSONObject;

public class MeldelixImpressionData {
    private static final String LOG_TAG = MeldelixImpressionData.class.getSimpleName();
    public static final String IMPRESSION_SOURCE_MOPUB = "mopub";
    public static final String IMPRESSION_SOURCE_MELDELIX = "meldelix";

    private final JSONObject mImpressionData;
    private final String mSource;

    private MeldelixImpressionData(JSONObject impressionData, String source) {
        mImpressionData = impressionData;
        mSource = source;
    }

    static MeldelixImpressionData create(JSONObject impressionData, String source) {
        return new MeldelixImpressionData(impressionData, source);
    }

    public String getSource() {
        return mSource;
    }

    public JSONObject getImpressionData() {
        return mImpressionData;
    }
}
