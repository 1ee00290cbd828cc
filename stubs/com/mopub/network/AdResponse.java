// Stand-in for the MoPub ad server and its answer to one ad request (an ad service, not rebuilt here).
// The server serves every non-empty ad unit id; the impression data of an ad unit is what serve() was
// given for it (as the MoPub dashboard would be set up), none otherwise.
package com.mopub.network;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class AdResponse {

    private static final Map<String, ImpressionData> sImpressionDataByAdUnitId = new HashMap<>();

    private final String mRequestId;
    private final String mBaseAdClassName;
    private final ImpressionData mImpressionData;

    private AdResponse(String requestId, String baseAdClassName, ImpressionData impressionData) {
        mRequestId = requestId;
        mBaseAdClassName = baseAdClassName;
        mImpressionData = impressionData;
    }

    public static synchronized void serve(String adUnitId, ImpressionData impressionData) {
        sImpressionDataByAdUnitId.put(adUnitId, impressionData);
    }

    /** Answers a request for the ad unit with a fresh request id; baseAdClassName is the class that shows the ad. */
    public static synchronized AdResponse request(String adUnitId, String baseAdClassName) {
        return new AdResponse(UUID.randomUUID().toString(), baseAdClassName, sImpressionDataByAdUnitId.get(adUnitId));
    }

    public String getRequestId() {
        return mRequestId;
    }

    public String getBaseAdClassName() {
        return mBaseAdClassName;
    }

    public ImpressionData getImpressionData() {
        return mImpressionData;
    }

    public String getAdGroupId() {
        return mImpressionData != null ? mImpressionData.getAdGroupId() : null;
    }
}
