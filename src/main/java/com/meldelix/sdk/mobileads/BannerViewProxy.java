package com.meldelix.sdk.mobileads;

import android.content.Context;
import android.view.View;

/**
 * The container face of a BannerView: ads are shown in the view. A banner has no close button and
 * is not closed by its ad.
 */
class BannerViewProxy implements AdContainer {

	private final BannerView mBannerView;

	BannerViewProxy(BannerView bannerView) {
		mBannerView = bannerView;
	}

	@Override
	public void closeAd() {
	}

	@Override
	public Context getContext() {
		return mBannerView.getContext();
	}

	@Override
	public void showCloseButton() {
	}

	@Override
	public void hideCloseButton() {
	}

	@Override
	public void showAd(View view) {
		mBannerView.showAd(view);
	}
}
