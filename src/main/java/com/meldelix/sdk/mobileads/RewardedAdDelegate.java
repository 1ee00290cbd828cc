package com.meldelix.sdk.mobileads;

/**
 * <p> The methods in this interface notify the feature developers when an event related to a Rewarded Ad happens. </p>
 */
public interface RewardedAdDelegate {

    /**
     * <p>This method is called when the ad creative is clicked by the player.</p>
     *
     * @param featureId zsaid which requested the ad
     * @param adId ad id which was shown
     */
	void onClickedAd(String featureId, String adId);

    /**
     * <p>This method is called when the ad is dismissed by the player.</p>
     *
     * @param featureId zsaid which requested the ad
     * @param rewardCreditGranted flag telling whether reward credit is given to the player.
     * @param adId ad id which was shown
     */
	void onDismissedAd(String featureId, boolean rewardCreditGranted, final String adId);

    /**
     * <p>This method is called when the ad is shown on the screen to the player.</p>
     *
     * @param featureId zsaid which requested the ad
     * @param adId ad id which was shown
     */
    void onDisplayedAd(String featureId, final String adId);

    /**
     * <p>This method is called when the ad has expired.</p>
     *
     * @param featureId zsaid which requested the ad
     * @param adId ad id which was shown
     */
	void onExpiredAd(String featureId, final String adId);

    /**
     * <p>This method is called when the ad has loaded successfully.</p>
     *
     * @param featureId zsaid which requested the ad
     */
	void onLoadedAd(String featureId);

    /**
     * <p>This method is called when the ad fails to load.</p>
     *
     * @param triggerPointId zsaid which requested the ad
     */
	void onFailedToLoadAd(String triggerPointId);

    /**
     * <p>This method is called when the ad cannot be shown because of low device memory.</p>
     *
     * @param message Message indicating current memory status of the device.
     * @param triggerPointId zsaid which requested the ad
     * @param adId ad id
     */
    void onFailedMemoryThreshold(String message, String triggerPointId, String adId);

    /**
     * <p>This method is called when the ad cannot be displayed on the screen because of some error.</p>
     *
     * @param featureId zsaid which requested the ad
     * @param adId ad id which was shown
     */
	void onFailedToDisplayAd(String featureId, final String adId);
}
