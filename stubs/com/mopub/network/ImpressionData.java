// Stand-in for the MoPub SDK's impression-level revenue data (an ad service, not rebuilt here): the ad
// group and publisher revenue it was given.
package com.mopub.network;

import org.json.JSONException;
import org.json.JSONObject;

public class ImpressionData {

    private final String mAdGroupId;
    private final Double mPublisherRevenue;

    public ImpressionData(String adGroupId, Double publisherRevenue) {
        mAdGroupId = adGroupId;
        mPublisherRevenue = publisherRevenue;
    }

    public String getAdGroupId() {
        return mAdGroupId;
    }

    public Double getPublisherRevenue() {
        return mPublisherRevenue;
    }

    public JSONObject getJsonRepresentation() {
        JSONObject json = new JSONObject();
        try {
            json.putOpt("adgroup_id", mAdGroupId);
            json.putOpt("publisher_revenue", mPublisherRevenue);
        } catch (JSONException e) {
            // a revenue that is not a number is left out
        }
        return json;
    }
}
