// Stand-in for the MoPub SDK's common type of banners and interstitials (an ad service, not rebuilt here);
// each keeps its AdViewController behind a private getAdViewController().
package com.mopub.mobileads;

public interface MoPubAd {
}
