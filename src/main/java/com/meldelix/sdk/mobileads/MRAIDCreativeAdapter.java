/*
 * loadAd builds the MRAIDWebView, hands it to the delegate and then loads the payload. The web
 * view's listener callbacks report load success or failure only for the current view while a
 * delegate is set. Visibility changes are forwarded to the web view's onResume and onPause.
 */
package com.meldelix.sdk.mobileads;

import android.content.Context;
import android.view.View;

import com.meldelix.sdk.mobileads.model.LineItem;
import com.meldelix.sdk.mobileads.mraid.MRAIDWebView;

/**
 * Shows a rich (HTML/MRAID) creative: its markup is loaded in an MRAIDWebView, the end of the
 * page load is the end of the ad load, a navigation from the page is a click, and
 * "mraid://close" asks to close the ad.
 */
public class MRAIDCreativeAdapter extends BaseCreativeAdapter implements MRAIDWebView.Listener {

    private final MRAIDWebView.PlacementType mPlacementType;
    private MRAIDWebView mWebView;

    public MRAIDCreativeAdapter(LineItem ad, MRAIDWebView.PlacementType placementType, CreativeAdapterDelegate delegate, AdReportService reportService) {
        super(ad, delegate, reportService);
        mPlacementType = placementType;
    }

    @Override
    public void loadAd(Context context) {
        // Without a delegate, no web view is made, so a later showAd shows nothing.
        if (mDelegate == null) {
            return;
        }
        mWebView = new MRAIDWebView(context, mPlacementType, this);
        // The view is handed over before loadCreative, so the delegate has it before any page
        // callback can arrive.
        mDelegate.onCreatedView(mWebView, this);
        mWebView.loadCreative(mContent.getPayload());
    }

    @Override
    public void showAd(AdContainer adContainer) {
        mContainer = adContainer;
        if (mWebView != null) {
            mContainer.showAd(mWebView);
            // The web view is resumed as soon as it is placed, without waiting for a separate
            // visible callback.
            onAdVisible();
        }
    }

    @Override
    public View getContent() {
        return mWebView;
    }

    @Override
    public void onAdVisible() {
        if (mWebView != null) {
            mWebView.onResume();
        }
    }

    @Override
    public void onAdHidden() {
        if (mWebView != null) {
            mWebView.onPause();
        }
    }

    @Override
    public void doExplicitClick() {
        doClick();
    }

    @Override
    public void cancelLoadAd() {
    }

    @Override
    public void resetCancelFlag() {
    }

    @Override
    public void destroyAd() {
        if (mWebView != null) {
            mWebView.destroy();
            // Once this is null, later show and visibility calls do nothing, and page callbacks
            // from the destroyed view fail the identity check.
            mWebView = null;
        }
        super.destroyAd();
    }

    @Override
    public void onPageLoaded(MRAIDWebView view) {
        // Comparing to mWebView ignores callbacks from any web view that is no longer current.
        if (mDelegate != null && view == mWebView) {
            mDelegate.onLoadedAd(this);
        }
    }

    @Override
    public void onPageFailed(MRAIDWebView view, String errorMessage) {
        if (mDelegate != null && view == mWebView) {
            mDelegate.onFailedToLoadAd(this, errorMessage);
        }
    }

    @Override
    public void onClick(MRAIDWebView view) {
        doClick();
    }

    @Override
    public void onClose(MRAIDWebView view) {
        requestClose();
    }
}
