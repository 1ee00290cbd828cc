// placeholder: compile surface of issue 4's adengine.AdEngineClientStorage, needed by PrivacyConsent; the
// lead drops this commit when issue 4 brings it in.
package com.meldelix.sdk.mobileads.adengine;

import android.content.Context;

import org.json.JSONObject;

public class AdEngineClientStorage {

    public static AdEngineClientStorage getSharedStorage(Context context) {
        return new AdEngineClientStorage();
    }

    public JSONObject getValuesAsJSON() {
        return new JSONObject();
    }
}
