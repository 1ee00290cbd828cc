package com.meldelix.sdk.mobileads;

import com.meldelix.sdk.mobileads.model.LineItem;
import com.meldelix.sdk.mobileads.mraid.MRAIDWebView;

/**
 * The rich creative of a line item with internal features access. It is shown like any MRAID
 * creative; it also holds the game's social (Facebook) delegate, which may be null.
 */
public class MRAIDInternalCreativeAdapter extends MRAIDCreativeAdapter {

    private FacebookDelegate mFacebookDelegate;

    public MRAIDInternalCreativeAdapter(LineItem ad, MRAIDWebView.PlacementType placementType, CreativeAdapterDelegate delegate, FacebookDelegate facebookDelegate, AdReportService reportService) {
        super(ad, placementType, delegate, reportService);
        mFacebookDelegate = facebookDelegate;
    }

    @Override
    public void destroyAd() {
        mFacebookDelegate = null;
        super.destroyAd();
    }
}
