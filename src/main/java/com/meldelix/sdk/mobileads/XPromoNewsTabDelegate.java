package com.meldelix.sdk.mobileads;

import com.meldelix.sdk.mobileads.model.XPromoNewsTabModel;

/**
 * The app's receiver of a news tab's fetch, told on the main thread.
 */
public interface XPromoNewsTabDelegate {

	void onLoadedAd(XPromoNewsTabModel model);

	void onFailedToLoadAd(String slotName);
}
