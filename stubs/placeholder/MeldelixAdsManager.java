// placeholder: compile surface of issue 7's MeldelixAdsManager (the real file is still excluded); the
// lead drops this commit when issue 7 brings MeldelixAdsManager into the build.
package com.meldelix.sdk.mobileads;

import com.meldelix.sdk.mobileads.config.AmazonPrebidConfigData;

import java.util.HashMap;

public class MeldelixAdsManager {

    public static boolean isAmazonPrebidEnabled = false;
    public static boolean mopubBannerCancelBehavior = false;

    public static boolean wasStarted() {
        return false;
    }

    public static HashMap<String, AmazonPrebidConfigData> getAmazonPrebidConfigData() {
        return null;
    }
}
