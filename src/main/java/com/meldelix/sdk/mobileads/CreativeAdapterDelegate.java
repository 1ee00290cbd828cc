/*
 * Declares the calls a creative adapter makes back to its controller: load, display, click and
 * close outcomes, a rewarded credit, the volume to play at, resize and collapse, and control of
 * the close permission and its delay timer.
 */
package com.meldelix.sdk.mobileads;

import android.view.View;

/**
 * What a creative adapter tells the controller that owns it.
 */
public interface CreativeAdapterDelegate {

	boolean isCloseAllowed();

	boolean openURL(String url);

	void onClickedAd(CreativeAdapter adapter);

	void onCreatedView(View view, CreativeAdapter adapter);

	void onCreativeAdapterRequestClose(CreativeAdapter adapter);

	void onDirectAdClosed(CreativeAdapter adapter);

	void onDisplayedDirectAd(CreativeAdapter adapter);

	void onFailedToDisplayDirectAd(CreativeAdapter adapter);

	void onFailedToLoadAd(CreativeAdapter adapter, String errorMessage);

	void onIncentivizedAdCredit();

	void onLoadedAd(CreativeAdapter adapter);

	float getVolumeForAd();

	void onAdResized();

	void onAdCollapsed();

	void setCloseAllowed();

	void pauseCloseDelayTimer();

	void restartCloseDelay();

	void resumeCloseDelayTimer();

	void handleSerialW2EProceed();
}
