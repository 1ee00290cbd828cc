/*
 * Declares the SDK's entry point for creating interstitial, rewarded, prestitial and banner ads
 * for named ad slots. It also holds global targeting parameters, the pause state, the ads delegate
 * and the configuration. Incentivized credit is reached through the credit queue, and completing
 * an activity reports back through a listener.
 */
package com.meldelix.sdk.mobileads;

import android.app.Activity;
import android.content.Context;

import com.meldelix.sdk.mobileads.adengine.CompleteActivityListener;
import com.meldelix.sdk.mobileads.customcontent.CustomContentDelegate;
import com.meldelix.sdk.mobileads.model.IncentivizedCredit;

public interface AdFactory extends AdService {

	void startStandInAdLoad(Context context, AdsDelegate standInAdDelegate);

	/**
	 * Global parameters are keyed by name and hold any AdTargetingValue type.
	 */
	void addGlobalContextParameter(String name, AdTargetingValue value);

	void removeAllGlobalContextParameters();

	void removeGlobalContextParameter(String name);

	@Override
	void pause();

	@Override
	void resume();

	/**
	 * Reads back the state set by pause and resume.
	 */
	boolean isPaused();

	@Override
	void setAdsDelegate(AdsDelegate adsDelegate);

	void loadCustomContent(Activity activity,
						   final CustomContentDelegate customContentDelegate,
						   String contentGroup);

	void completeActivity(final Context context, IncentivizedCredit incentivizedCredit, CompleteActivityListener listener);

	void setAdEngineUrlOverride(String url);

	InterstitialAd createInterstitialAd(Activity activity, String adSlotName);

	/**
	 * A call with a single slot name resolves to the non-varargs overload above, because Java
	 * picks it before a varargs match.
	 */
	InterstitialAd createInterstitialAd(Activity activity, String... adSlotNames);

	/**
	 * Takes a Context, while the interstitial, prestitial and banner factories take an Activity.
	 */
	RewardedAd createRewardedAd(Context context, String adSlotName);

	/**
	 * Creates a {@link PrestitialAd} for the given ad slot.
	 */
	PrestitialAd createPrestitialAd(Activity activity, String adSlotName);

	IncentivizedCreditQueue getIncentivizedCreditQueue();

	/**
	 * The requested banner size is given as int width and height.
	 */
	BannerView createBannerView(Activity context, String adSlotName, int width, int height);

	AdConfiguration getConfiguration();

}
