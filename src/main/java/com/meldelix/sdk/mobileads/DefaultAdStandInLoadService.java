package com.meldelix.sdk.mobileads;

import android.content.Context;
import android.webkit.WebView;

import com.meldelix.sdk.mobileads.config.ClientConfigOptions;

/**
 * Loads the configuration's stand-in ad (its payload, of its payload type) into a web view, so that
 * the ad web views that follow find it ready.
 */
class DefaultAdStandInLoadService implements AdStandInLoadService {

    private final AdConfiguration mConfiguration;
    WebView mWebView;

    DefaultAdStandInLoadService(AdConfiguration configuration) {
        mConfiguration = configuration;
    }

    /**
     * Starts a stand-in ad load; a load already made is replaced.
     */
    @Override
    public void start(Context context, AdsDelegate delegate, ClientConfigOptions options) {
        destroy();
        mWebView = new WebView(context);
        mWebView.loadData(mConfiguration.getStandInPayload(), mConfiguration.getStandInPayloadType(), "UTF-8");
    }

    @Override
    public void pause() {
        if (mWebView != null) {
            mWebView.onPause();
        }
    }

    @Override
    public void resume() {
        if (mWebView != null) {
            mWebView.onResume();
        }
    }

    @Override
    public void destroy() {
        if (mWebView != null) {
            mWebView.destroy();
            mWebView = null;
        }
    }

    @Override
    public void setAdsDelegate(AdsDelegate delegate) {
        //nothing to do
    }
}
