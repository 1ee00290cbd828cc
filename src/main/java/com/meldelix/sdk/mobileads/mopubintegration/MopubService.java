package com.meldelix.sdk.mobileads.mopubintegration;

import android.content.Context;

import com.meldelix.sdk.mobileads.AdConfiguration;
import com.meldelix.sdk.mobileads.AdService;
import com.meldelix.sdk.mobileads.AdsDelegate;
import com.meldelix.sdk.mobileads.config.ClientConfigOptions;

/**
 * The "mopub" ad service, made by name by MeldelixAdsManager and driven by the ad factory. MoPub
 * itself is initialized by MeldelixMoPubMediator and its ads are loaded by the MoPub creative
 * adapters, so the life cycle calls have nothing further to do.
 */
public class MopubService implements AdService {

    public MopubService(AdConfiguration configuration) {
    }

    @Override
    public void start(Context context, AdsDelegate delegate, ClientConfigOptions options) {
    }

    @Override
    public void pause() {
    }

    @Override
    public void resume() {
    }

    @Override
    public void destroy() {
    }

    @Override
    public void setAdsDelegate(AdsDelegate delegate) {
    }
}
