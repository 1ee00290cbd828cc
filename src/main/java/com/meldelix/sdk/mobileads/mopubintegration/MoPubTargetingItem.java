package com.meldelix.sdk.mobileads.mopubintegration;

import org.json.JSONObject;

/**
 * The "mopub" entry of a line item's third-party targeting: the keywords sent with the MoPub
 * request. Null when the entry has none.
 */
public class MoPubTargetingItem {
    private static final String KEY_KEYWORDS = "keywords";

    private final String mKeywords;

    public MoPubTargetingItem(JSONObject targeting) {
        mKeywords = targeting.optString(KEY_KEYWORDS, null);
    }

    public String getKeywords() {
        return mKeywords;
    }
}
