package com.meldelix.sdk.mobileads;

import android.content.Context;
import android.view.View;

/**
 * Where an ad is shown: a banner view or a full-screen container.
 */
public interface AdContainer {

	void closeAd();

	Context getContext();

	void showCloseButton();

	void hideCloseButton();

	void showAd(View view);
}
