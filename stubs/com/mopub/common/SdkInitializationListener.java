// Stand-in for the MoPub SDK's initialization callback (an ad service, not rebuilt here).
package com.mopub.common;

public interface SdkInitializationListener {

    void onInitializationFinished();
}
