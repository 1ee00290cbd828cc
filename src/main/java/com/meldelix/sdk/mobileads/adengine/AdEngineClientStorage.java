package com.meldelix.sdk.mobileads.adengine;

import android.content.Context;
import org.json.JSONObject;

// placeholder: compile surface only (issue 4 writes it); dropped at merge.
public class AdEngineClientStorage {
    public static AdEngineClientStorage getSharedStorage(Context context) { return new AdEngineClientStorage(); }
    public JSONObject getValuesAsJSON() { return new JSONObject(); }
}
