// Stand-in for the MoPub SDK's impression callback (an ad service, not rebuilt here).
package com.mopub.network;

public interface ImpressionListener {

    void onImpression(String adUnitId, ImpressionData impressionData);
}
