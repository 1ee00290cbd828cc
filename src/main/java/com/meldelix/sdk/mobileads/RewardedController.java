/*
 * Runs a rewarded ad on top of the inherited interstitial flow. For the loaded line item it builds
 * a creative adapter that matches the creative type. It gives callers the reward and an offer
 * image from the current result (mAdResult). It reports the surface and prompt steps, and a missed
 * offer, to the report service. It forwards the inherited lifecycle hooks to one delegate, passing
 * the slot name and usually the stored mSurfaceName. The delegate is set through setDelegate and
 * cleared by destroy() unless destruction is deferred.
 */
package com.meldelix.sdk.mobileads;

import android.content.Context;
import android.text.TextUtils;

import com.meldelix.sdk.mobileads.model.AdContent;
import com.meldelix.sdk.mobileads.model.AdEvent;
import com.meldelix.sdk.mobileads.model.IncentivizedReward;
import com.meldelix.sdk.mobileads.model.LineItem;
import com.meldelix.sdk.mobileads.mraid.MRAIDWebView;
import com.meldelix.sdk.mobileads.reflection.ReflectionClass;
import com.meldelix.sdk.mobileads.reflection.ReflectionMethod;
import com.meldelix.sdk.mobileads.util.AdLog;

import java.util.HashMap;
import java.util.Map;

public class RewardedController extends InterstitialController implements RewardedAd, SelectAdsListener {
    private static final String LOG_TAG = RewardedController.class.getSimpleName();

    /**
     * The single listener for rewarded callbacks. Every notify method checks it for null, so
     * events are dropped silently when no delegate is set.
     */
    private RewardedAdDelegate mAdDelegate;

    public RewardedController(Context context, RewardedControllerParameters parameters) {
        super(context, parameters);
    }

    @Override
    CreativeAdapter createCreativeAdapter(LineItem ad) {
        // Stays null for any case the switch does not fill. That includes a null or unknown
        // third-party provider id and a failed reflective load, so callers must handle a null
        // adapter.
        CreativeAdapter creativeAdapter = null;
        switch(ad.getAdCreativeType()) {
            case Rich:
                // Rich creatives use the internal MRAID adapter only when the line item has
                // internal feature access. Both MRAID paths use the Interstitial placement.
                if (ad.hasInternalFeaturesAccess()) {
                    creativeAdapter = new MRAIDInternalCreativeAdapter(ad, MRAIDWebView.PlacementType.Interstitial, this, null, getReportService());
                }
                else {
                    creativeAdapter = new MRAIDCreativeAdapter(ad, MRAIDWebView.PlacementType.Interstitial, this, getReportService());
                }
                break;

            case Video:
                creativeAdapter = new VideoCreativeAdapter(ad, this, getReportService());
                break;

            case Image:
                creativeAdapter = new ImageCreativeAdapter(ad, ImageCreativeAdapter.PlacementType.Interstitial, this, getReportService());
                break;
            case ThirdParty:
                String providerId = ad.getProviderId();
                if (providerId != null) {
                    // Only this one provider id is handled. Any other third-party id leaves the
                    // adapter null and reaches the log at the end.
                    if (providerId.equals("mopub")) {
                        // The factory is looked up by class name at run time, so this class has no
                        // compile-time link to it. A null class is logged below.
                        Class adapterFactoryClass = ReflectionClass.load("com.meldelix.sdk.mobileads.mopubintegration.MoPubCreativeAdapterFactory");
                        // The factory gets all its inputs through this string-keyed map, passed as
                        // the second argument of instantiate, so the key strings have to stay in
                        // step with the code that reads them.
                        Map<String, Object> creativeAdapterOptions = new HashMap<String, Object>();
                        creativeAdapterOptions.put("CreativeAdapterFactoryAppID", mAppId);
                        creativeAdapterOptions.put("CreativeAdapterFactoryAd", ad);
                        creativeAdapterOptions.put("CreativeAdapterFactoryDelegate", this);
                        creativeAdapterOptions.put("CreativeAdapterFactoryReportService", getReportService());
                        creativeAdapterOptions.put("CreativeAdapterFactoryAdConfiguration", getConfiguration());
                        creativeAdapterOptions.put("CreativeAdapterFactoryAdImpressionDetails", getLocalTargetingParameters());
                        creativeAdapterOptions.put("CreativeAdapterFactoryClientConfigOptions", getClientConfigOptions());

                        if (adapterFactoryClass != null) {
                            try {
                                ReflectionMethod reflectionMethod = new ReflectionMethod(adapterFactoryClass, "instantiate",
                                        CreativeAdapterType.class, Map.class);
                                // The null receiver makes this a static call. The
                                // CreativeRewardedAdapter type asks the factory for its rewarded
                                // variant.
                                Object result = reflectionMethod.invokeObject(null, CreativeAdapterType.CreativeRewardedAdapter, creativeAdapterOptions);
                                // A null or wrongly typed result is logged and leaves
                                // creativeAdapter null. Only NoSuchMethodException is caught here.
                                if (result instanceof CreativeAdapter) {
                                    creativeAdapter = (CreativeAdapter)result;
                                }
                                else {
                                    AdLog.e(LOG_TAG, "CreativeAdapterObject loaded through reflection is not an instance of CreativeAdapter. (Likely null)");
                                }
                            } catch (NoSuchMethodException e) {
                                AdLog.e(LOG_TAG, "Failed to perform reflection inside createCreativeAdapter with message: " + e.toString());
                            }
                        }
                        else {
                            AdLog.e(LOG_TAG, "CreativeAdapterFactoryClass loaded through reflection is null.");
                        }
                    }
                }
                break;
        }

        if (creativeAdapter == null) {
            AdLog.e(LOG_TAG, "CreativeAdapter not implemented for [" + ad.getAdCreativeType() + ", " + ad.getProviderId() + "]");
        }

        return creativeAdapter;
    }

    // Rewarded Ad Operations

    @Override
    protected boolean canRetryLoadForConfiguration(AdConfiguration adConfiguration) {
        // Load retries for this controller follow the configuration's rewarded-specific flag.
        return adConfiguration.shouldRetryRewardedLoad();
    }

    @Override
    public boolean isAvailable() {
        // True only in the AD_READY load state. Every other load state reports the ad as
        // unavailable.
        return getLoadState() == Interstitial.LoadState.AD_READY;
    }

    @Override
    public String offerImageUrl() {
        // Returns the payload of the first non-null BRANDED_ASSET content that has a non-empty
        // payload. It returns one only while isAvailable() is true, and null in every other case.
        if(mAdResult == null)
            return null;

        LineItem ad = mAdResult.ad;

        if(ad != null && isAvailable()) {
            for(AdContent content : ad.getAdContents()) {
                if(content != null && content.getContentClass() == AdContent.ContentClass.BRANDED_ASSET &&
                        !TextUtils.isEmpty(content.getPayload())) {
                    return content.getPayload();
                }
            }
        }

        return null;
    }

    @Override
    public IncentivizedReward reward() {
        if(mAdResult != null) {
            LineItem ad = mAdResult.ad;
            if (ad != null) {
                return ad.getIncentivizedReward();
            }
        }

        return null;
    }

    @Override
    public void didSurface() {
        // Each no-argument reporting method delegates with a null surface name, which
        // String.format logs as 'null'. The reporting methods skip the report service when no
        // result is held, but they still log.
        this.didSurface(null);
    }

    @Override
    public void didSurface(String surfaceName) {
        AdLog.d(LOG_TAG, String.format("didSurface at '%s'", surfaceName));

        if(mAdResult != null) {
            getReportService().reportSurfaced(mAdResult.ad, surfaceName);
        }
    }

    @Override
    public void didSurfaceClick() {
        this.didSurfaceClick(null);
    }

    @Override
    public void didSurfaceClick(String surfaceName) {
        AdLog.d(LOG_TAG, String.format("didSurfaceClick at '%s'", surfaceName));

        if(mAdResult != null) {
            getReportService().reportSurfaceClick(mAdResult.ad, surfaceName);
        }
    }

    @Override
    public void didPrompt() {
        this.didPrompt(null);
    }

    @Override
    public void didPrompt(String surfaceName) {
        AdLog.d(LOG_TAG, String.format("didPrompt at '%s'", surfaceName));

        if(mAdResult != null) {
            getReportService().reportPrompted(mAdResult.ad, surfaceName);
        }
    }

    @Override
    public void didPromptAccept() {
        this.didPromptAccept(null);
    }

    @Override
    public void didPromptAccept(String surfaceName) {
        AdLog.d(LOG_TAG, String.format("didPromptAccept at '%s'", surfaceName));

        if(mAdResult != null) {
            getReportService().reportPromptAccept(mAdResult.ad, surfaceName);
        }
    }

    @Override
    public void didNotOfferAd() {
        // Once the ad is on screen nothing is reported, so a displayed ad is never also counted as
        // not offered.
        if (getDisplayState() == BaseInterstitialController.Interstitial.DisplayState.DISPLAYED_AD) {
            return;
        }

        String impressionId = getImpressionId(mAdResult, getRequestId());
        // There are three outcomes. With no result, NoAd is reported with no impression id. With a
        // server unfulfilled bitmask, an unfulfilled event carries that mask. Otherwise LoadFailed
        // is reported with the impression id and the result.
        if(mAdResult == null) {
            getReportService().reportUnavailable(getAdSlotName(), null, null, AdEvent.FailedAdCause.NoAd);
        }
        else if (!TextUtils.isEmpty(mAdResult.serverUnfulfilledBitmask)) {
            getReportService().reportUnfulfilled(getAdSlotName(), impressionId, getUnfulfilledMask(mAdResult));
        }
        else {
            getReportService().reportUnavailable(getAdSlotName(), impressionId, mAdResult, AdEvent.FailedAdCause.LoadFailed);
        }
    }

    @Override
    public void destroy() {
        super.destroy();

        // When destruction is deferred the delegate is kept, so later notifications still reach
        // it.
        if (!mDestroyDeferred) {
            mAdDelegate = null;
        }
    }

    // Rewarded Ad Delegate

    @Override
    public void setDelegate(RewardedAdDelegate delegate) {
        mAdDelegate = delegate;
    }

    @Override
    void notifyDelegateLoadedAd() {
        // The load callbacks pass only the slot name. The display-side callbacks below also pass
        // mSurfaceName, as set on this controller.
        if (mAdDelegate != null) {
            AdLog.d(LOG_TAG, "notifyDelegateLoadedAd");
            mAdDelegate.onLoadedAd(getAdSlotName());
        }
    }

    @Override
    void notifyDelegateFailedToLoadAd() {
        if (mAdDelegate != null) {
            AdLog.d(LOG_TAG, "notifyDelegateFailedToLoadAd");
            mAdDelegate.onFailedToLoadAd(getAdSlotName());
        }
    }

    @Override
    void notifyDelegateFailedMemoryThreshold(String message) {
        if (mAdDelegate != null) {
            AdLog.d(LOG_TAG, "notifyDelegateFailedMemoryThreshold");
            // Passes both the given message and the stored mSurfaceName.
            mAdDelegate.onFailedMemoryThreshold(message, getAdSlotName(), mSurfaceName);
        }
    }

    @Override
    void notifyDelegateDisplayedAd() {
        if (mAdDelegate != null) {
            AdLog.d(LOG_TAG, "notifyDelegateDisplayedAd");
            mAdDelegate.onDisplayedAd(getAdSlotName(), mSurfaceName);
        }
    }

    @Override
    void notifyDelegateDismissedAd() {
        if (mAdDelegate != null) {
            AdLog.d(LOG_TAG, "notifyDelegateDismissedAd");
            // The dismissal callback carries mRewardCreditGranted, so the delegate learns at close
            // time whether the reward was earned.
            mAdDelegate.onDismissedAd(getAdSlotName(), mRewardCreditGranted, mSurfaceName);
        }
    }

    void notifyDelegateExpiredAd() {
        if (mAdDelegate != null) {
            AdLog.d(LOG_TAG, "notifyDelegateDismissedAd");
            mAdDelegate.onExpiredAd(getAdSlotName(), mSurfaceName);
        }
    }

    @Override
    void notifyDelegateFailedToDisplayAd(boolean continueLoading) {
        if (mAdDelegate != null) {
            AdLog.d(LOG_TAG, "notifyDelegateFailedToDisplayAd");
            mAdDelegate.onFailedToDisplayAd(getAdSlotName(), mSurfaceName);
        }
    }

    @Override
    public void onClickedAd(CreativeAdapter creativeAdapter) {
        if (mAdDelegate != null) {
            AdLog.d(LOG_TAG, "onClickedAd");
            mAdDelegate.onClickedAd(getAdSlotName(), mSurfaceName);
        }
    }

    // Rewarded Ad Overrides

    @Override
    protected boolean shouldShowAd() {
        // Returns true unconditionally for rewarded ads.
        return true;
    }
}
