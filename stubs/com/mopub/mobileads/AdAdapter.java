// Stand-in for the MoPub SDK's adapter of one loaded rewarded ad (an ad service, not rebuilt here), with
// the members only a customised MoPub has.
package com.mopub.mobileads;

import com.mopub.network.AdResponse;

public class AdAdapter {

    private final AdResponse mAdResponse;

    AdAdapter(AdResponse adResponse) {
        mAdResponse = adResponse;
    }

    public String getNetworkRequestId() {
        return mAdResponse.getRequestId();
    }

    public String getNetworkType() {
        return mAdResponse.getBaseAdClassName();
    }

    public String getAdGroupId() {
        return mAdResponse.getAdGroupId();
    }
}
