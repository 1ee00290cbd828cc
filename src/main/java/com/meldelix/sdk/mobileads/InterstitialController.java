package com.meldelix.sdk.mobileads;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;

import com.meldelix.sdk.mobileads.model.AdContent;
import com.meldelix.sdk.mobileads.model.AdEvent;
import com.meldelix.sdk.mobileads.model.AdSlotResult;
import com.meldelix.sdk.mobileads.model.LineItem;
import com.meldelix.sdk.mobileads.mraid.MRAIDWebView;
import com.meldelix.sdk.mobileads.reflection.ReflectionClass;
import com.meldelix.sdk.mobileads.reflection.ReflectionMethod;
import com.meldelix.sdk.mobileads.util.AdLog;
import com.meldelix.sdk.mobileads.util.MemoryUtils;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

/**
 * This is the base implementation for interstitials
 */
class InterstitialController extends BaseInterstitialController
        implements InterstitialAd, SelectAdsListener {
    private static final String LOG_TAG = InterstitialController.class.getSimpleName();

    static final double LOWEST_REVENUE = 0;
    /**
     * In case of ties in priority, larger integer values are lowest priority.
     */
    static final int LOWEST_PRIORITY = Integer.MAX_VALUE;

    private InterstitialAdDelegate mAdDelegate;
    private Runnable mCloseDelayRunnable = null;
    private boolean mCloseAllowed = false;
    private int mCloseDelaySec = 0;
    private long mRemainingCloseDelay = 0;
    private long mCloseDelayStartTime = 0;

    // timing for various ad load stages
    private long mRequestStartTime = 0;
    private Runnable mDisplayTimeoutRunnable = null;
    private Runnable mCreativeLoadTimeoutRunnable = null;

    private FacebookDelegate mFBDelegate = null;

    // current number of retries that have been made
    private int mRetryCount = 0;

    /**
     * Runnable that triggers when the a timeout happens
     */
    private final Runnable mLoadTimeoutRunnable = new Runnable() {
        @Override
        public void run() {
            AdLog.i(LOG_TAG, "Failed to load a creative on time");
            if (mCreativeAdapter != null) {
                mCreativeAdapter.destroyAd();
                mCreativeAdapter = null;
            }
            // Both pending timers are removed before reporting failure, so neither a creative
            // timeout nor a retry can run loadNextCreative against a load that has already failed.
            cancelCreativeLoadTimeout();
            cancelRetryLoadWaitDelay();
            handleAdLoadFailure(AdEvent.FailedLoadAdCause.Timeout, LOAD_TIMEOUT_MESSAGE);
        }
    };

    private static final String LOAD_TIMEOUT_MESSAGE = "timeout";

    /**
     * Runnable that triggers when we retry to load.
     */
    private final Runnable mRetryLoadRunnable = new Runnable() {
        @Override
        public void run() {
            retryLoad();
        }
    };

    private final Random mRandom = new Random();

    /**
     * Whether we pretend to show an ad because frequencyCap is set
     * and we're not supposed to show THIS time
     */
    private boolean mPretendToShowAd;

    /**
     * Constructor
     *
     * @param context    System Service context for the UI.
     * @param parameters Constructor Parameters
     */
    public InterstitialController(final Context context, final InterstitialControllerParameters parameters) {
        super(context, parameters);

        // initialize mPretendToShowAd
        mPretendToShowAd = !shouldShowAd();
    }


    /**
     * freqCap is a percentage. 0 or below never shows, 100 or above always shows, and values in
     * between are a random draw per call.
     */
    protected boolean shouldShowAd() {
        int freqCap = getConfiguration().getDefaultInterstitialAdFrequency();

        if (freqCap <= 0) {
            // never show
            return false;
        }

        if (freqCap >= 100) {
            return true;
        }

        // nextInt(100) gives 0..99, so rand is 1..100. With freqCap 30, exactly 30 of the 100
        // values pass, for a 30% chance to show.
        int rand = mRandom.nextInt(100) + 1; // random number between [1, 100]

        return rand <= freqCap;
    }

    // ------------------------------------------------------------------------
    // CreativeAdapter Creation(PRIVATE METHODS)
    // ------------------------------------------------------------------------

    /**
     * Create a CreativeAdapter for the given ad to render it's content
     *
     * @param ad an LineItem that has information on how to render creatives.
     * @return a CreativeAdapter or null if a valid implemention cannot be found.
     */
    CreativeAdapter createCreativeAdapter(final LineItem ad) {
        CreativeAdapter result = null;
        LineItem.AdCreativeType adCreativeType = ad.getAdCreativeType();

        switch (adCreativeType) {
            case Image:
                result = new ImageCreativeAdapter(
                        ad,
                        ImageCreativeAdapter.PlacementType.Interstitial,
                        this,
                        getReportService());
                break;

            case Rich:
                // This is the only adapter that receives mFBDelegate.
                if (ad.hasInternalFeaturesAccess()) {
                    result = new MRAIDInternalCreativeAdapter(
                            ad,
                            MRAIDWebView.PlacementType.Interstitial,
                            this,
                            mFBDelegate,
                            getReportService());
                } else {
                    result = new MRAIDCreativeAdapter(
                            ad,
                            MRAIDWebView.PlacementType.Interstitial,
                            this,
                            getReportService());
                }
                break;
            case Video:
                result = new VideoCreativeAdapter(
                        ad,
                        this,
                        getReportService());
                break;
            case ThirdParty:
                String providerId = ad.getProviderId();
                if (providerId != null) {
                    Class<?> CreativeAdapterFactoryClass = null;
                    // Only the one provider id matched here has a factory class. Any other id
                    // leaves the class null and is logged below.
                    if (providerId.equals("mopub")) {
                        CreativeAdapterFactoryClass = ReflectionClass.load("com.meldelix.sdk.mobileads.mopubintegration.MoPubCreativeAdapterFactory");
                    }

                    Map<String, Object> creativeAdapterParameters = new HashMap<>();
                    creativeAdapterParameters.put("CreativeAdapterFactoryAppID", mAppId);
                    creativeAdapterParameters.put("CreativeAdapterFactoryAd", ad);
                    creativeAdapterParameters.put("CreativeAdapterFactoryDelegate", this);
                    creativeAdapterParameters.put("CreativeAdapterFactoryReportService", getReportService());
                    creativeAdapterParameters.put("CreativeAdapterFactoryAdConfiguration", getConfiguration());
                    creativeAdapterParameters.put("CreativeAdapterFactoryAdImpressionDetails", getLocalTargetingParameters());
                    creativeAdapterParameters.put("CreativeAdapterFactoryClientConfigOptions", getClientConfigOptions());

                    if (CreativeAdapterFactoryClass != null) {

                        try {
                            // instantiate is invoked as a static method (null receiver) with the
                            // parameter map built above.
                            Object CreativeAdapterObject = new ReflectionMethod(CreativeAdapterFactoryClass, "instantiate", CreativeAdapterType.class, Map.class).invokeObject(null, CreativeAdapterType.CreativeInterstitialAdapter, creativeAdapterParameters);

                            // instanceof is false for null, so a null return from the factory also
                            // takes the error branch.
                            if (CreativeAdapterObject instanceof CreativeAdapter) {
                                result = (CreativeAdapter) CreativeAdapterObject;
                            } else {
                                AdLog.e(LOG_TAG, "CreativeAdapterObject loaded through reflection is not an instance of CreativeAdapter. (Likely null)");
                            }
                        } catch (NoSuchMethodException nsme) {
                            AdLog.e(LOG_TAG, "Failed to perform reflection inside createCreativeAdapter with message: " + nsme.toString());
                        }
                    } else {
                        AdLog.e(LOG_TAG, "CreativeAdapterFactoryClass loaded through reflection is null.");
                    }
                }
                break;
            default:
                break;
        }

        // A null result makes loadNextCreative report ContentUnsupported and move on to the next
        // line item.
        if (result == null) {
            AdLog.e(LOG_TAG, "CreativeAdapter not implemented for [" + adCreativeType + ", " + ad.getProviderId() + "]");
        }

        return result;
    }

    /**
     * Check if it is time to discard the preache-ad for too long.
     *
     * @return true if the precache is expired
     */
    private boolean isPrecacheExpired() {
        boolean result = false;

        if (mAdResult != null && mAdResult.ad != null) {
            if (mLoadState == Interstitial.LoadState.AD_READY) {

                // Get the duration that it's in precached
                long precachedDuration = System.currentTimeMillis() - mLoadCompleteTime;

                // Likely device clock change.
                if (precachedDuration < 0) {
                    return true;
                }

                if ((System.currentTimeMillis() - mLoadStartTime) < 0) {
                    // Edge case. If the load start time is some value without the mLoadCompleteTime filled, might result in a negative value here.
                    // This shouldn't happen unless state gets unexpectedly changed.
                    return true;
                }

                int precacheTTLSec = mAdResult.ad.getPrecacheTTL();
                // A TTL of zero or less on the line item means "not set" and uses the configured
                // TTL instead.
                if (precacheTTLSec <= 0) {
                    precacheTTLSec = getConfiguration().getPrecacheTTL();
                }

                // Integer division truncates to whole seconds. With a 60 s TTL, 60999 ms gives 60,
                // which is not > 60, so the ad stays. It first counts as expired at 61000 ms.
                result = (precachedDuration / 1000) > precacheTTLSec;
            }
        }

        return result;
    }

    // ------------------------------------------------------------------------
    // InterstitialAd (PUBLIC METHODS)
    // ------------------------------------------------------------------------

    @Override
    public String getRequestId() {
        return mRequestId;
    }

    /**
     * @see InterstitialAd#precache()
     */
    @Override
    public void precache() {
        // FAILED resets and reloads. An expired cached ad is reported, reset and reloaded.
        // LOADING_AD and AD_READY return without doing anything.
        if (getLoadState() == Interstitial.LoadState.FAILED) {
            reset(true);
        } else if (isPrecacheExpired()) { // cached ad is expired
            getReportService().reportDiscardedAd(mAdResult.ad, (System.currentTimeMillis() - mLoadCompleteTime), AdEvent.DiscardCause.PrecacheExpired);

            // Set to IDLE before reset so the loadAd below, which only runs from IDLE, goes ahead.
            mLoadState = Interstitial.LoadState.IDLE;
            reset(true);
        } else if (getLoadState() != Interstitial.LoadState.IDLE) {
            // LOADING_AD or AD_READY
            return;
        }

        // The delegate is told an ad loaded, yet a real load still follows below.
        if (mPretendToShowAd) {
            // no ad is needed because frequencyCap is enabled
            // so pretend as if we've loaded an ad
            notifyDelegateLoadedAd();
        }

        if (MeldelixAdsManager.memoryFeatureEnabled) {
            AdLog.m(LOG_TAG, "precaching " + getAdSlotName(), this.getActivityContext());
            HashMap<String, Object> memoryStats = MemoryUtils.getWithinMemoryThresholdInfo(this.getActivityContext(), "Precaching " + this.getAdSlotName());
            getReportService().reportMemoryStats(this.getAdSlotName(), null,
                    AdEvent.MemoryState.BeforePrecache, (Long) memoryStats.get("USED_PSS"),
                    (Long) memoryStats.get("AVAILABLE_PSS"), MeldelixAdsManager.getMemoryThreshold(),
                    (Long) memoryStats.get("THRESHOLD_PSS"), (Long) memoryStats.get("TOTAL_DEVICE_MEM"),
                    (String) memoryStats.get("MESSAGE"));

            // Above the memory threshold the load fails before any request is made, and no
            // after-precache stats are sent.
            if (MeldelixAdsManager.isMemoryThresholdEnabled()
                    && !(Boolean) memoryStats.get("IS_WITHIN_MEMORY_THRESHOLD")) {
                this.handleAdLoadFailure(
                        AdEvent.FailedLoadAdCause.MemoryThreshold,
                        (String) memoryStats.get("MESSAGE"));
                return;
            }
        }

        loadAd();
        if (MeldelixAdsManager.memoryFeatureEnabled) {
            HashMap<String, Object> memoryStats = MemoryUtils.getWithinMemoryThresholdInfo(this.getActivityContext(), "After precaching " + this.getAdSlotName());
            getReportService().reportMemoryStats(this.getAdSlotName(), null,
                    AdEvent.MemoryState.AfterPrecache, (Long) memoryStats.get("USED_PSS"),
                    (Long) memoryStats.get("AVAILABLE_PSS"), MeldelixAdsManager.getMemoryThreshold(),
                    (Long) memoryStats.get("THRESHOLD_PSS"), (Long) memoryStats.get("TOTAL_DEVICE_MEM"),
                    (String) memoryStats.get("MESSAGE"));
        }

    }

    /**
     * @see InterstitialAd#show()
     */
    @Override
    public void show() {
        show(null, false, null);
    }

    @Override
    public void show(final String surfaceName) {
        show(null, false, surfaceName);
    }

    public void show(final Activity activity) {
        show(activity, false, null);
    }

    public void show(final Activity activity, final String surfaceName) {
        show(activity, false, surfaceName);
    }

    @Override
    public void show(final boolean forceShow) {
        show(null, forceShow, null);
    }

    @Override
    public void show(final boolean forceShow, final String surfaceName) {
        show(null, forceShow, surfaceName);
    }

    @Override
    protected void show(final Activity activity, final boolean forceShow, final String surfaceName) {
        // Calls while an ad is displaying or in transition are ignored.
        if (getDisplayState() != Interstitial.DisplayState.IDLE) {
            return;
        }

        // Frequency cap says skip this time: report and notify a skip instead of displaying
        // anything.
        if (mPretendToShowAd) {
            getReportService().reportSkippedAd(getAdSlotName(), getAdSlotType());
            notifyDelegateSkippedAd();
            // Draws again after each skip, so every show attempt is an independent draw against
            // the frequency cap.
            mPretendToShowAd = !shouldShowAd();
            return;
        }

        // An expired cached ad is discarded before showing, leaving the load state IDLE for the
        // base class.
        if (isPrecacheExpired()) { // cached ad is expired
            getReportService().reportDiscardedAd(mAdResult.ad, (System.currentTimeMillis() - mLoadCompleteTime), AdEvent.DiscardCause.PrecacheExpired);
            mLoadState = Interstitial.LoadState.IDLE;
            reset(true);
        }

        // forceShow is honoured only when no client-targeted creative was just started. A newly
        // started load always goes in with false.
        super.show(activity, tryLoadingClientTargetedCreative() ? false : forceShow, surfaceName);
    }

    /**
     * @see InterstitialAd#isLoaded()
     */
    @Override
    public boolean isLoaded() {
        return getLoadState() == Interstitial.LoadState.AD_READY;
    }

    /**
     * Forward call to Creative Adapter to notify of onResume
     */
    @Override
    public void onResumeActivity() {
        if (mCreativeAdapter != null) {
            mCreativeAdapter.onCallerActivityResume();
        }
    }

    /**
     * Forward call to Creative Adapter to notify of onPause
     */
    @Override
    public void onPauseActivity() {
        if (mCreativeAdapter != null) {
            mCreativeAdapter.onCallerActivityPause();
        }
    }

    // ------------------------------------------------------------------------
    // InterstitialAd (PUBLIC METHODS)
    // ------------------------------------------------------------------------

    /**
     * Destroy this controller.
     * This MUST be called so it can clean up any handlers/reciever registered
     */
    @Override
    public void destroy() {
        super.destroy();

        // parent us not marked as destroyDeferred, so destroy references
        if (!mDestroyDeferred) {
            mAdDelegate = null;
            mFBDelegate = null;
        }
    }

    // ------------------------------------------------------------------------
    // InterstitialAd delegates (PUBLIC METHODS)
    // ------------------------------------------------------------------------

    @Override
    public void setDelegate(InterstitialAdDelegate delegate) {
        mAdDelegate = delegate;
    }

    /**
     * Get the set delegate
     *
     * @return the active delegate
     */
    public InterstitialAdDelegate getDelegate() {
        return mAdDelegate;
    }

    @Override
    public void setFacebookDelegate(FacebookDelegate fbDelegate) {
        mFBDelegate = fbDelegate;
    }

    // ------------------------------------------------------------------------
    // SelectAdsListener (PUBLIC METHODS)
    // ------------------------------------------------------------------------

    @Override
    public void onSelectAdsComplete(final String requestId, final List<AdSlotResult> results) {
        MeldelixAdsManager.makeTrackCall("ZADE_tracing", "i12_selectAdsDidComplete", getAdSlotName(), null, null, null, Integer.toString(results.size()), Long.toString(System.currentTimeMillis() - mRequestStartTime));

        // check that the request ID matches
        if (mRequestId != null && mRequestId.equals(requestId)) {
            mAdResult = null;
            // loadAd requests a single slot, so only the first result is used. An empty list
            // leaves mAdResult null and fails below.
            if (results.size() > 0) {
                mAdResult = results.get(0);
            }

            // make sure mAdResult is valid
            if (mAdResult == null) {
                handleAdLoadFailure(AdEvent.FailedLoadAdCause.NoSelectAdsResult, "mAdResult was null");
                return;
            }
            // Any line items that weren't returned are supposed to be in the unfulfilled field.
            // Treat that as a failed load.
            if (!TextUtils.isEmpty(mAdResult.serverUnfulfilledBitmask)) {
                handleAdLoadFailure(AdEvent.FailedLoadAdCause.Unfulfilled, mAdResult.errorMessage);
                return;
            }

            // A fresh result restarts backoff from the base duration.
            mRetryCount = 0;
            // The load timeout is only armed when retries are allowed. It spans the whole retry
            // sequence: when it fires it cancels any pending retry wait and fails the load.
            // Retries end when a creative loads or this timeout fires.
            if (canRetryLoad()) {
                startLoadTimeout();
            }

            // default cause for failing to load
            mFailedLoadAdCause = AdEvent.FailedLoadAdCause.Unfulfilled;

            loadNextCreative();
        }
    }

    /**
     * Start timing out for ad load
     */
    private void startLoadTimeout() {
        long loadTimeout = getLoadTimeoutMS();
        Handler handler = getHandler();
        handler.postDelayed(mLoadTimeoutRunnable, loadTimeout);
        AdLog.i(LOG_TAG, "Started load timeout for " + loadTimeout + "ms");
    }

    /**
     * Return's the current load timeout in milliseconds
     */
    private long getLoadTimeoutMS() {
        long loadTimeoutSeconds = mAdResult.loadTimeoutSeconds;

        // deal with per-adresult zero value
        if (loadTimeoutSeconds <= 0) {
            loadTimeoutSeconds = getConfiguration().getLoadTimeoutSeconds();
        }

        return loadTimeoutSeconds * 1000;
    }

    /**
     * Cancel the load timout
     */
    private void cancelLoadTimeout() {
        Handler handler = getHandler();
        handler.removeCallbacks(mLoadTimeoutRunnable);
    }

    /**
     * Checks if we can retry a load.
     */
    private boolean canRetryLoad() {
        return canRetryLoadForConfiguration(getConfiguration()) && mAdResult.shouldRetryLoad;
    }

    /**
     * Separate hook so the retry switch can come from another configuration flag.
     */
    protected boolean canRetryLoadForConfiguration(AdConfiguration config) {
        return config.shouldRetryInterstitialLoad();
    }

    /**
     * Wait a bit before retrying a load.
     * <p>The wait time is calculated from by calculating:
     * retryDuration * (backOffExponent ^ number of retries) seconds.
     * </p>
     */
    private void waitAndRetryLoad() {

        // The first wait uses the count before retryLoad increments it, so it is the plain base
        // duration (exponent^0 = 1). Each later wait is one power longer.
        long durationMS = getRetryWaitDurationMS(mRetryCount);
        Handler handler = getHandler();
        handler.postDelayed(mRetryLoadRunnable, durationMS);
        AdLog.i(LOG_TAG, "Started retry load timeout for " + durationMS + "ms");
    }

    private long getRetryWaitDurationMS(final int retryCount) {
        AdConfiguration config = getConfiguration();
        long loadRetryDurationSeconds = config.getLoadRetryDurationSeconds();
        float loadRetryBackoffExponent = config.getLoadRetryBackoffExponent();

        // A positive value on the ad result overrides the configuration. Zero or negative falls
        // back to the configured value.
        loadRetryDurationSeconds = mAdResult.loadRetryDurationSeconds > 0 ? mAdResult.loadRetryDurationSeconds : loadRetryDurationSeconds;
        loadRetryBackoffExponent = mAdResult.loadRetryBackoffExponent > 0 ? mAdResult.loadRetryBackoffExponent : loadRetryBackoffExponent;

        // Worked example: with a 5 s duration and exponent 2, retry counts 0, 1 and 2 wait 5000,
        // 10000 and 20000 ms. The cast to long happens before the multiply by 1000, so fractional
        // seconds are dropped: 5 × 1.5 = 7.5 becomes 7000 ms, not 7500.
        return (long) (loadRetryDurationSeconds * Math.pow(loadRetryBackoffExponent, retryCount)) * 1000L;
    }

    private void cancelRetryLoadWaitDelay() {
        Handler handler = getHandler();
        handler.removeCallbacks(mRetryLoadRunnable);
    }

    private void retryLoad() {

        mRetryCount = mRetryCount + 1;
        AdLog.i(LOG_TAG, "Retrying to load line items.  Retry count=" + mRetryCount);

        // reset the state for all line items
        for (LineItem li : mAdResult.ads) {
            // Clears every line item, client-targeted ones included, so the next pass can try all
            // of them again.
            li.resetAttemptedLoad();
        }

        loadNextCreative();
    }

    /**
     * Find the next available creative to display.
     */
    private void loadNextCreative() {
        if (mAdResult == null) {
            handleAdLoadFailure(AdEvent.FailedLoadAdCause.NoSelectAdsResult, "mAdResult was null");
            return;
        }

        if (mAdResult.ads == null || mAdResult.ads.size() == 0) {
            handleAdLoadFailure(AdEvent.FailedLoadAdCause.InvalidSelectAdsResult, mAdResult.errorMessage);
            return;
        }

        AdValidation adValidation;
        boolean didFindAd = false;

        CreativeAdapter creativeAdapter = null;

        // find the first valid ad
        for (LineItem ad : mAdResult.ads) {

            // IMPORTANT: when IDLE, client-targeted ads are skipped here;
            // they are tried when the ad is shown
            if (getDisplayState() == Interstitial.DisplayState.IDLE && ad.hasClientTargeting()) {
                continue;
            }
            if (ad.hasAttemptedLoad()) {
                // this ad has already been loaded, so skip it
                continue;
            }
            // The item is marked before any check, so each line item is tried at most once per
            // pass. retryLoad clears every mark to allow a new pass.
            ad.onAttemptedLoad();

            if (!isClientTargetingValid(ad)) {
                // A targeting miss is neither counted in mCreativesAttempted nor reported as a
                // failed line item. It only sets the flag.
                mClientTargetingFailed = true;
                continue;
            }

            // report that a LI is going to be loaded
            getReportService().reportLoadLineItem(ad, System.currentTimeMillis() - mLoadStartTime, mCreativesAttempted);

            // increment the number of ad load attempted so far
            mCreativesAttempted++;

            adValidation = validateAdModel(ad);

            // validate the ad model
            if (!adValidation.isValid()) {

                // at least one line item didn't get loaded because it was invalid
                // if all line items result in FailedLoadLineItemCause.InvalidLineItem
                // then we return FailedLoadAdCause.LoadLineItemFailed by default
                mFailedLoadAdCause = AdEvent.FailedLoadAdCause.LoadLineItemFailed;

                // report that the LI was not loaded because it was invalid
                getReportService().reportFailedLoadLineItem(ad, System.currentTimeMillis() - mLoadStartTime, AdEvent.FailedLoadLineItemCause.InvalidLineItem, adValidation.errorMessage);

                continue;
            }

            // create an ad renderer from the model
            creativeAdapter = createCreativeAdapter(ad);

            if (creativeAdapter == null) {

                // at least one line item didn't get loaded because it was unsupported
                // if all line items result in FailedLoadLineItemCause.ContentUnsupported
                // then we return FailedLoadAdCause.LoadLineItemFailed by default
                mFailedLoadAdCause = AdEvent.FailedLoadAdCause.LoadLineItemFailed;

                // report that the LI was not loaded because the content is not supported
                getReportService().reportFailedLoadLineItem(ad, System.currentTimeMillis() - mLoadStartTime, AdEvent.FailedLoadLineItemCause.ContentUnsupported, "could not create adapter");

                continue;
            }

            adValidation = creativeAdapter.validateAd();

            // validate an ad model
            if (!adValidation.isValid()) {

                // clean up the never-loaded creativeAdapter
                if (creativeAdapter != null) {
                    creativeAdapter.destroyAd();
                }

                // at least one line item didn't get loaded because its creativeAdapter was invalid
                // if all line items result in FailedLoadLineItemCause.InvalidContent
                // then we return FailedLoadAdCause.LoadLineItemFailed by default
                mFailedLoadAdCause = AdEvent.FailedLoadAdCause.LoadLineItemFailed;

                // report that the LI was not loaded because the creative was invalid
                getReportService().reportFailedLoadLineItem(ad, System.currentTimeMillis() - mLoadStartTime, AdEvent.FailedLoadLineItemCause.InvalidContent, adValidation.errorMessage);

                continue;
            }

            // get the close delay from the ad
            mCloseDelaySec = ad.getInterstitialCloseDelay();
            // Only a negative value means "unset". Zero is kept and lets the ad close immediately,
            // as startCloseDelay shows.
            if (mCloseDelaySec < 0) {
                // override with configuration if ad value is invalid
                mCloseDelaySec = getConfiguration().getDefaultInterstitialCloseDelaySeconds();
            }

            // ads are being loaded via selectAds call.
            if (mCreativeAdapter != null) {
                // The previous adapter is handed to onBeforeDestroy while still alive, then
                // destroyed. onLoadedAd and onFailedToLoadAd ignore callbacks from any adapter
                // other than mCreativeAdapter, so late callbacks from it are dropped.
                onBeforeDestroy(mCreativeAdapter);
                mCreativeAdapter.destroyAd();
                mCreativeAdapter = null;
            }

            // set the ad on the adresult
            mCreativeAdapter = creativeAdapter;
            // Identifiers are pushed before onCreatedCreativeAdapter and loadAdCreative run, so
            // the adapter has them when it starts loading.
            mCreativeAdapter.setPlayerId(mPlayerId);
            mCreativeAdapter.setSnid(mSnid);
            mCreativeAdapter.setZid(mZid);
            mCreativeAdapter.setAppId(mAppId);
            mCreativeAdapter.setClientId(mClientId);

            mAdResult.ad = ad;
            onCreatedCreativeAdapter(mCreativeAdapter);
            didFindAd = true;
            break;
        }

        MeldelixAdsManager.makeTrackCall("ZADE_tracing", "i12_loadNextCreative", getAdSlotName(), (didFindAd) ? "foundAd" : "failed", null, null, null, Integer.toString(mCreativesAttempted));

        if (didFindAd) {
            loadAdCreative();

        } else if (canRetryLoad() && mDisplayState == Interstitial.DisplayState.IDLE) {
            waitAndRetryLoad();

            // failed to load, quit
        } else {
            handleAdLoadFailure(mFailedLoadAdCause, "No more creatives to fallback to");
        }
    }

    /**
     * Runs from show(). It tries only client-targeted line items, in list order, and returns true
     * if one began loading.
     */
    private boolean tryLoadingClientTargetedCreative() {
        if (mAdResult == null) {
            return false;
        }

        AdValidation adValidation;

        if (mAdResult.ads == null || mAdResult.ads.size() == 0) {
            return false;
        }

        // find the first valid ad
        for (LineItem ad : mAdResult.ads) {

            // IMPORTANT: while LOADING_AD, only ads ahead of the one
            // currently loading are tried
            if (getLoadState() == Interstitial.LoadState.LOADING_AD && ad == mAdResult.ad) {
                return false;
            }

            if (!ad.hasClientTargeting()) {
                continue;
            }
            if (ad.hasAttemptedLoad()) {
                // this ad has already been loaded, so skip it
                continue;
            }
            ad.onAttemptedLoad();

            if (!isClientTargetingValid(ad)) {
                mClientTargetingFailed = true;
                continue;
            }

            // report that a LI is going to be loaded
            getReportService().reportLoadLineItem(ad, System.currentTimeMillis() - mLoadStartTime, mCreativesAttempted);
            // increment the number of ad load attempted so far
            mCreativesAttempted++;

            adValidation = validateAdModel(ad);

            // validate the ad model
            if (!adValidation.isValid()) {
                // report that the LI was not loaded because it was invalid
                getReportService().reportFailedLoadLineItem(ad, System.currentTimeMillis() - mLoadStartTime, AdEvent.FailedLoadLineItemCause.InvalidLineItem, adValidation.errorMessage);

                continue;
            }

            // create an ad renderer from the model
            CreativeAdapter creativeAdapter = createCreativeAdapter(ad);

            if (creativeAdapter == null) {
                // report that the LI was not loaded because the content is not supported
                getReportService().reportFailedLoadLineItem(ad, System.currentTimeMillis() - mLoadStartTime, AdEvent.FailedLoadLineItemCause.ContentUnsupported, "could not create adapter");

                continue;
            }

            adValidation = creativeAdapter.validateAd();

            // validate an ad model
            if (!adValidation.isValid()) {

                // clean up the never-loaded creativeAdapter
                if (creativeAdapter != null) {
                    creativeAdapter.destroyAd();
                }
                // report that the LI was not loaded because the creative was invalid
                getReportService().reportFailedLoadLineItem(ad, System.currentTimeMillis() - mLoadStartTime, AdEvent.FailedLoadLineItemCause.InvalidContent, adValidation.errorMessage);

                continue;
            }

            // The line item that was loading is reported abandoned before it is replaced.
            if (getLoadState() == Interstitial.LoadState.LOADING_AD && ad != mAdResult.ad) {
                getReportService().reportFailedLoadLineItem(mAdResult.ad, System.currentTimeMillis() - mLoadStartTime, AdEvent.FailedLoadLineItemCause.AdAbandoned, "abandoned for client targeting");
            }

            // The replaced line item is unmarked so a later loadNextCreative pass may try it
            // again.
            mAdResult.ad.resetAttemptedLoad();

            // elapsedDuration stays 0 when nothing had started loading. Otherwise it is the time
            // spent on the previous load, measured before mLoadStartTime restarts below.
            long elapsedDuration = 0;
            if (getLoadState() != Interstitial.LoadState.IDLE) {
                elapsedDuration = System.currentTimeMillis() - mLoadStartTime;
            }

            mLoadStartTime = System.currentTimeMillis();

            getReportService().reportRestartLoadAd(ad, getAdSlotName(), getAdSlotType(), mLoadState.getJsonValue(), elapsedDuration);

            // Loading means an in-progress load was cut short. Any other state is recorded as
            // Complete.
            mRestartState = (mLoadState == Interstitial.LoadState.LOADING_AD) ? AdEvent.RestartState.Loading : AdEvent.RestartState.Complete;

            // get the close delay from the ad
            mCloseDelaySec = ad.getInterstitialCloseDelay();
            if (mCloseDelaySec < 0) {
                // override with configuration if ad value is invalid
                mCloseDelaySec = getConfiguration().getDefaultInterstitialCloseDelaySeconds();
            }

            // ads are being loaded via selectAds call.
            if (mCreativeAdapter != null) {
                onBeforeDestroy(mCreativeAdapter);
                mCreativeAdapter.destroyAd();
                mCreativeAdapter = null;
            }

            // set the ad on the adresult
            mCreativeAdapter = creativeAdapter;
            mAdResult.ad = ad;
            // Forced to LOADING_AD here because this path can start from AD_READY or IDLE, not
            // only from a running load.
            mLoadState = Interstitial.LoadState.LOADING_AD;
            onCreatedCreativeAdapter(mCreativeAdapter);
            loadAdCreative();

            return true;
        }

        return false;
    }

    // -------------------------------------------------------------------------
    // RenderDelegate (PUBLIC METHODS)
    // -------------------------------------------------------------------------

    /**
     * Return true if we can close the ad.
     */
    @Override
    public boolean isCloseAllowed() {
        return mCloseAllowed;
    }

    /**
     * Start the delay before closing is allowed.
     */
    @Override
    protected void startCloseDelay() {

        // A new runnable on every start lets cancelCloseDelay remove exactly the one that is
        // pending.
        mCloseDelayRunnable = new Runnable() {
            @Override
            public void run() {
                setCloseAllowed();
            }
        };

        if (mCloseDelaySec > 0) {
            // Seconds to milliseconds: a 5 s delay posts at 5000 ms. The start time is kept for
            // pauseCloseDelayTimer.
            getHandler().postDelayed(mCloseDelayRunnable, mCloseDelaySec * 1000L);
            mCloseDelayStartTime = System.currentTimeMillis();
        } else {
            setCloseAllowed();
        }
    }

    /**
     * Cancel the pending close delay, if any.
     */
    @Override
    void cancelCloseDelay() {
        // cancel runnable if there's one
        if (mCloseDelayRunnable != null) {
            getHandler().removeCallbacks(mCloseDelayRunnable);
            mCloseDelayRunnable = null;
        }
    }

    @Override
    public void restartCloseDelay() {
        cancelCloseDelay();
        startCloseDelay();
    }

    /**
     * Pause the close delay, keeping the remaining time.
     */
    @Override
    public void pauseCloseDelayTimer() {
        long elapsed = System.currentTimeMillis() - mCloseDelayStartTime;
        // Example: a 5 s delay paused after 2000 ms leaves 3000 ms. A result of zero or less means
        // the delay already ran out and resume posts nothing.
        mRemainingCloseDelay = (mCloseDelaySec * 1000L) - elapsed;

        cancelCloseDelay();
    }

    /**
     * Resume the close delay with the remaining time.
     */
    @Override
    public void resumeCloseDelayTimer() {
        if (mRemainingCloseDelay > 0) {
            mCloseDelayRunnable = new Runnable() {
                @Override
                public void run() {
                    setCloseAllowed();
                }
            };

            getHandler().postDelayed(mCloseDelayRunnable, mRemainingCloseDelay);
            // The start time moves on by the paused time, so a later pause counts only the time
            // the delay has run.
            mCloseDelayStartTime = System.currentTimeMillis() - (mCloseDelaySec * 1000L - mRemainingCloseDelay);
        }
        // Cleared so a second resume does not post the delay again.
        mRemainingCloseDelay = 0;

    }

    /**
     * Allow closing and notify the creative adapter.
     */
    @Override
    public void setCloseAllowed() {
        mCloseAllowed = true;
        if (mCreativeAdapter != null) {
            mCreativeAdapter.onCloseAllowedChanged();
        }
    }

    /**
     * Start the load timeout
     */
    @Override
    void startCreativeLoadTimeout() {
        int timeoutSeconds = mAdResult.ad.getProviderTimeout();
        // Only a negative value falls back to the configuration. Zero disables the per-creative
        // timeout.
        if (timeoutSeconds < 0) {
            timeoutSeconds = getConfiguration().getProviderTimeout();
        }

        // No timeout is started when the current line item is mAdResult.lastAd.
        if (timeoutSeconds > 0 && mAdResult.ad != mAdResult.lastAd) {
            if (AdLog.isEnabled()) {
                String adId = ((mAdResult == null) || (mAdResult.ad == null)) ? "null" : Long.toString(mAdResult.ad.getLineItemId());
                AdLog.i(LOG_TAG, "Start to load this creative with LineItem[" + adId + "] with timeout " + timeoutSeconds + "s");
            }

            mCreativeLoadTimeoutRunnable = new Runnable() {
                @Override
                public void run() {
                    onCreativeLoadTimeout();
                }
            };
            getHandler().postDelayed(mCreativeLoadTimeoutRunnable, timeoutSeconds * 1000L);
        } else {
            AdLog.i(LOG_TAG, "Not Starting Creative load time out");
        }
    }

    /**
     * A per-creative timeout skips to the next creative instead of failing the whole load. It is
     * ignored once the load state has left LOADING_AD.
     */
    private void onCreativeLoadTimeout() {
        // don't call handleAdLoadFailure
        // just load the next ad
        if (getLoadState() != Interstitial.LoadState.LOADING_AD) {
            return;
        }
        if (AdLog.isEnabled()) {
            String adId = ((mAdResult == null) || (mAdResult.ad == null)) ? "null" : Long.toString(mAdResult.ad.getLineItemId());
            AdLog.i(LOG_TAG, "Failed to load this creative with LineItem[" + adId + "] due to timeout");
        }
        getReportService().reportFailedLoadLineItem(mAdResult.ad,
                System.currentTimeMillis() - mLoadStartTime,
                AdEvent.FailedLoadLineItemCause.LoadContentTimeout,
                "onCreativeLoadTimeout");
        loadNextCreative();
    }

    @Override
    void cancelCreativeLoadTimeout() {
        if (mCreativeLoadTimeoutRunnable != null) {
            if (AdLog.isEnabled()) {
                String adId = ((mAdResult == null) || (mAdResult.ad == null)) ? "null" : Long.toString(mAdResult.ad.getLineItemId());
                AdLog.i(LOG_TAG, "Cancel the timeout thread for this creative with LineItem[" + adId + "]");
            }
            getHandler().removeCallbacks(mCreativeLoadTimeoutRunnable);
            mCreativeLoadTimeoutRunnable = null;
        }
    }

    /* Start display timeout
    *
    */
    @Override
    void startDisplayTimeout() {
        // Configured seconds converted to milliseconds, e.g. 10 s posts at 10000 ms.
        long displayTimeout = getConfiguration().getDefaultInterstitialTimeoutSeconds() * 1000L;
        AdLog.d(LOG_TAG, "startDisplayTimeout: " + displayTimeout);

        mDisplayTimeoutRunnable = new Runnable() {
            @Override
            public void run() {
                onDisplayTimeout();
            }
        };

        getHandler().postDelayed(mDisplayTimeoutRunnable, displayTimeout);
    }

    private void onDisplayTimeout() {
        AdLog.d(LOG_TAG, "onDisplayTimeout");

        // The abandoned line item is reported only when a creative was mid-load. The load is
        // failed in every case.
        if (mLoadState == Interstitial.LoadState.LOADING_AD && mCreativeAdapter != null && mAdResult != null) {
            getReportService().reportFailedLoadLineItem(mAdResult.ad, System.currentTimeMillis() - mLoadStartTime, AdEvent.FailedLoadLineItemCause.AdAbandoned, "displayTimeout");
        }

        handleAdLoadFailure(AdEvent.FailedLoadAdCause.Timeout, "onDisplayTimeout");
    }

    @Override
    void cancelDisplayTimeout() {
        AdLog.d(LOG_TAG, "cancelDisplayTimeout");

        if (mDisplayTimeoutRunnable != null) {
            getHandler().removeCallbacks(mDisplayTimeoutRunnable);
            mDisplayTimeoutRunnable = null;
        }
    }

    /**
     * Call selectAds to load the ad assets from remote into memory.
     */
    @Override
    protected void loadAd() {

        // Only IDLE starts a request, so repeated precache calls do not issue duplicate selectAds
        // requests.
        if (getLoadState() != Interstitial.LoadState.IDLE) {
            return;
        }

        super.loadAd();

        mRequestStartTime = System.currentTimeMillis();

        // Upper bound on line items the server may return for fallback.
        int maxNumLineItems = getConfiguration().getMaxInterstitialLineItems();

        getRemoteService().selectAds(
                Collections.singletonList(getAdSlotName()),
                mRequestId,
                getLocalTargetingParameters(),
                maxNumLineItems,
                this);

        MeldelixAdsManager.makeTrackCall("ZADE_tracing", "i12_loadAd", getAdSlotName(), null, null, null, Integer.toString(maxNumLineItems), "madeSelectAdsCall");
    }

    /**
     * Reset this controller to be used again
     *
     * @param force Set to true to reset the states even when no ad is being displayed
     */
    @Override
    protected void reset(boolean force) {
        // Controller-owned timers are removed before the base reset, so none can fire into the
        // reset state.
        cancelRetryLoadWaitDelay();
        cancelLoadTimeout();
        super.reset(force);

        // reset mPretendToShowAd
        mPretendToShowAd = !shouldShowAd();

            /* reset mCloseAllowed (so if the close delay is 0,
             * it's not "allowed") */
        mCloseAllowed = false;
    }

    /**
     * When the ad has been successfully loaded
     *
     * @param adRenderer the adRenderer to set.
     */
    @Override
    public void onLoadedAd(final CreativeAdapter adRenderer) {
        // Only the current adapter may complete the load. This also cancels the overall load
        // timeout.
        if (mCreativeAdapter == adRenderer) {
            cancelLoadTimeout();
            super.onLoadedAd(adRenderer);
        }
    }

    /**
     * When the ad fails to load.  Renderers call this method if they
     * fail to load.  This could be remote or local failure.
     *
     * @param adRenderer   the ad renderer calling the method.
     *                     Null if no renderer is yet to be assigned.
     * @param errorMessage the error message, whether it's from
     *                     the failure to download assets, network error,
     *                     out of memory, etc.
     */
    @Override
    public void onFailedToLoadAd(final CreativeAdapter adRenderer, final String errorMessage) {
        if (mCreativeAdapter != adRenderer) {
            return;
        }

        cancelCreativeLoadTimeout();
        // Third-party failures set mProviderFailed and leave mFailedLoadAdCause unchanged.
        // Internal adapter failures set LoadLineItemFailed.
        if (mAdResult != null && mAdResult.ad != null && mAdResult.ad.getAdCreativeType() == LineItem.AdCreativeType.ThirdParty) {
            //  onFailedToLoadAd is called by a third-party creative adapter (ad network)
            mProviderFailed = true;
            getReportService().reportFailedLoadLineItem(mAdResult.ad, (System.currentTimeMillis() - mLoadStartTime), AdEvent.FailedLoadLineItemCause.ProviderFailed, errorMessage);
        } else {
            //  onFailedToLoadAd is called by an internal creative adapter
            mFailedLoadAdCause = AdEvent.FailedLoadAdCause.LoadLineItemFailed;
            getReportService().reportFailedLoadLineItem(getAdSlotName(), mRequestId, null, System.currentTimeMillis() - mLoadStartTime, AdEvent.FailedLoadLineItemCause.LoadContentFailed, errorMessage);
        }

        // couldn't load the ad
        // but try to load next available creative
        loadNextCreative();
    }

    // ------------------------------------------------------------------------
    // CreativeAdapter.Delegate (PUBLIC METHODS)
    // ------------------------------------------------------------------------
    @Override
    public void onAdCollapsed() {
        // interstitials do not do anything with this
    }

    @Override
    public void onAdResized() {
        // interstitials do not do anything with this
    }

    @Override
    public float getVolumeForAd() {
        // Full volume when no delegate is set.
        if (mAdDelegate == null) {
            return 1.0f;
        }
        return mAdDelegate.getVolumeForAd(getAdSlotName());
    }

    // -------------------------------------------------------------------------
    // BaseInterstitialController (PROTECTED METHODS)
    // -------------------------------------------------------------------------

    /**
     * Delegate call
     */
    @Override
    void notifyDelegateLoadedAd() {
        if (mAdDelegate != null) {
            mAdDelegate.onLoadedAd(getAdSlotName());
        }
    }

    /**
     * Delegate call
     */
    @Override
    void notifyDelegateFailedToLoadAd() {
        if (mAdDelegate != null) {
            mAdDelegate.onFailedToLoadAd(getAdSlotName());
        }
    }

    /**
     * Delegate call
     */
    @Override
    void notifyDelegateFailedMemoryThreshold(String message) {
        if (mAdDelegate != null) {
            mAdDelegate.onFailedMemoryThreshold(message, getAdSlotName(), mSurfaceName);
        }
    }


    /**
     * Delegate call
     */
    @Override
    void notifyDelegateDisplayedAd() {
        if (mAdDelegate != null) {
            mAdDelegate.onDisplayedAd(getAdSlotName(), mSurfaceName);
        }
    }

    /**
     * Delegate call
     */
    @Override
    void notifyDelegateFailedToDisplayAd(final boolean continueLoading) {
        if (mAdDelegate != null) {
            mAdDelegate.onFailedToDisplayAd(getAdSlotName(), continueLoading, mSurfaceName);
        }
    }

    /**
     * Delegate call
     */
    @Override
    void notifyDelegateDismissedAd() {
        if (mAdDelegate != null) {
            mAdDelegate.onDismissedAd(getAdSlotName(), mRewardCreditGranted, mSurfaceName);
        }
    }

    /**
     * Delegate call
     */
    @Override
    void notifyDelegateSkippedAd() {
        if (mAdDelegate != null) {
            mAdDelegate.onSkippedAd(getAdSlotName());
        }
    }

    /**
     * Delegate call
     */
    @Override
    public void onClickedAd(final CreativeAdapter adRenderer) {
        // The delegate hears about clicks only for Interstitial slot types. The base class is told
        // in every case.
        if (mAdResult.ad.getAdSlotType().equals(LineItem.AdSlotType.Interstitial)) {
            if (mAdDelegate != null) {
                mAdDelegate.onClickedAd(getAdSlotName(), mSurfaceName);
            }
        }
        super.onClickedAd(adRenderer);
    }

    // ------------------------------------------------------------------------
    // InterstitialCreativeAdapter.Controller (PUBLIC) section
    // ------------------------------------------------------------------------

    /**
     * Gets the image url from branded assets if available.
     *
     * @return the url of the branded image, or null
     */
    @Override
    public String offerImageUrl() {
        if (mAdResult == null) {
            return null;
        }
        LineItem ad = mAdResult.ad;
        // Only an ad that finished loading exposes an image. The first branded asset with a
        // non-empty payload wins.
        if (ad != null && isLoaded()) {

            for (AdContent adc : ad.getAdContents()) {
                if (adc != null && adc.getContentClass() == AdContent.ContentClass.BRANDED_ASSET && !TextUtils.isEmpty(adc.getPayload())) {
                    return adc.getPayload();
                }
            }
        }

        return null;
    }

    double getRevenue() {

        // Revenue falls back to 0 when there is no adapter or it reports none.
        if (mCreativeAdapter != null && mCreativeAdapter.getRevenue() != null) {
            return mCreativeAdapter.getRevenue();
        } else {
            return LOWEST_REVENUE;
        }
    }

    int getPriority() {

        // Larger numbers rank lower, so Integer.MAX_VALUE puts a controller without a line item
        // last.
        int priority = LOWEST_PRIORITY;

        LineItem ad = getCreativeLineItem();
        if (ad != null) {
            priority = ad.getPriority();
        }

        return priority;
    }

    private LineItem getCreativeLineItem() {

        LineItem ad = null;

        // Only a BaseCreativeAdapter exposes its line item. Any other adapter, or none, yields
        // null and the lowest priority.
        if (mCreativeAdapter instanceof BaseCreativeAdapter) {
            ad = ((BaseCreativeAdapter) mCreativeAdapter).mAd;
        }

        return ad;
    }
}
