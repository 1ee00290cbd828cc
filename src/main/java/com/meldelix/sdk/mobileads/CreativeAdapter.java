package com.meldelix.sdk.mobileads;

import android.content.Context;
import android.view.View;

import com.meldelix.sdk.mobileads.model.LineItem;

/**
 * Contract for one creative. BaseCreativeAdapter supplies defaults for the optional hooks, and
 * destroyAd ends its use.
 */
public interface CreativeAdapter {

    /**
     * Cancel an ongoing AdLoad request
     */
    void cancelLoadAd();

    /**
     * Loads ad content.
     */
    void loadAd(Context context);

    /**
     * Validate the ad that was received.
     *
     * @return the validation result; its error message is set if the ad is invalid
     */
    AdValidation validateAd();

    /**
     * Shows the ad in the given container.
     *
     * @param adContainer
     *      The container the ad is shown in
     */
    void showAd(AdContainer adContainer);

    /**
     * Hook method called when the ad is set to visible by whoever is displaying it. This gives ad view implementations
     * a chance to make any updates immediately prior to the user viewing the ad.
     */
    void onAdVisible();

    /**
     * Hook method called when the add is set to hidden by whoever is displaying it. This gives ad view implementations
     * a chance to make any updates immediately prior to the user no longer viewing the ad.
     */
    void onAdHidden();

    /**
     * Return the content of the ad
     *
     * @return A View object containing the content of the ad
     */
    View getContent();

    /**
     * Returns if it is safe to reuse the ad view
     *
     * @return A Boolean if true means the view can be reused. False means otherwise
     */
    boolean isSafeToReuse();

    /**
     * Returns if it is safe to rotate when the ad view is shown.
     *
     * @return boolean
     */
    boolean isSafeToRotate();

    /**
     * Populates the reused ad with next ad in cache.
     *
     * @param ad
     */
    void onReusedAd(LineItem ad);

    /**
     * BaseCreativeAdapter leaves this abstract, so each subclass defines the click.
     */
    void doExplicitClick();

    /**
     * Cleans up references to an ad. The ad instance itself will no longer be functional past this call.
     */
    void destroyAd();

    void resetCancelFlag();

    /**
     * BaseCreativeAdapter shows or hides the container's close button according to the delegate's
     * isCloseAllowed.
     */
    void onCloseAllowedChanged();

    /**
     * Ask the ad to close itself
     */
    void requestClose();

    /**
     * Let creative adapter know that activity paused
     */
    void onCallerActivityPause();

    /**
     * Let creative adapter know that activity resumed
     */
    void onCallerActivityResume();


    void showToast(String message, int duration);

    void showDirectAd(String surfaceName);

    /**
     * These identity setters are no-ops in BaseCreativeAdapter unless a subclass overrides them.
     */
    void setPlayerId(String playerId);

    void setSnid(int snid);

    void setAppId(String appId);

    void setClientId(int clientId);

    void setZid(String zid);

    /**
     * BaseCreativeAdapter returns false, as it does for isDirect.
     */
    boolean isAdTranslucent();

    /**
     * Determine if this ad is direct or not.
     */
    boolean isDirect();

    /**
     * \brief Identifies the network/SSP for this Ad
     */
    String getNetworkType();

    /**
     * Returns an id associated with the original creative.
     */
    String getNetworkRequestID();

    /**
     * \brief Obtains the group ID of the ad for proper net-revenue reporting.
     */
    String getAdGroupId();

    /**
     * \brief Obtains the revenue of the ad.
     */
    Double getRevenue();

}
