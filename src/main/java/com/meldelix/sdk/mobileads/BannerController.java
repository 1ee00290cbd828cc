package com.meldelix.sdk.mobileads;

import android.app.Activity;
import android.text.TextUtils;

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
import java.util.UUID;

class BannerController extends BaseAdSlotController implements BannerAd, BannerAdContainerDelegate, CreativeAdapterDelegate, SelectAdsListener {
    private final static String LOG_TAG = "BannerController";

    interface Banner {
        enum DisplayState {
            READY_TO_ROTATE,
            ROTATION_FAILED,
            DISPLAYED_AD,
            HIDDEN;

            // Get the corresponding eventstate
            public AdEvent.DisplayState getEventState() {
                if (this == READY_TO_ROTATE) {
                    return AdEvent.DisplayState.Waiting;
                } else if (this == DISPLAYED_AD) {
                    return AdEvent.DisplayState.Displayed;
                } else {
                    // Hidden and rotation failed are marked as Idle
                    return AdEvent.DisplayState.Idle;
                }
            }
        }

        enum LoadState {
            IDLE("idle"),
            LOADING_AD("loading"),
            FAILED_TO_LOAD_AD("failed"),
            AD_READY("ready")
            ;

            public String getJsonValue() {
                return mJsonValue;
            }
            private final String mJsonValue;
            LoadState(String v) {
                mJsonValue = v;
            }
        }
    }

    enum RotationStoppedCause {
        RotationIntervalZero("ROTATION_INTERVAL_ZERO"),
        RotationCap("ROTATION_CAP"),
        Disabled("DISABLED")
        ;

        public String getJsonValue() {
            return mJsonValue;
        }
        private final String mJsonValue;
        RotationStoppedCause(String v) {
            mJsonValue = v;
        }

    }

    private final AdContainer mAdContainer;
    protected Banner.LoadState mLoadState = Banner.LoadState.IDLE;
    protected Banner.DisplayState mDisplayState = Banner.DisplayState.HIDDEN;
    /**
     * The currently active creative adapter.
     */
    protected CreativeAdapter mCreativeAdapter;
    /**
     * The currently active queued creative adapter. This only has a value while we are loading the next ad once the
     * rotation delay has expired on the active ad or we have received it on the callback from select ads and are in the process of
     * creating the creative. Once the queued ad has loaded, it then becomes the active ad and we set it to null.
     */
    protected CreativeAdapter mQueuedCreativeAdapter;
    /**
     * The currently active ad result. This is where the active ad lives and is the ad result that we report against.
     */
    protected AdSlotResult mAdResult;
    /**
     * The current queued ad result. This only has a value while we are loading the next ad once the rotation delay
     * has expired on the active ad or we have received it on the callback from select ads. Once that has been done, it then
     * becomes the active ad and we set it to null.
     */
    protected AdSlotResult mQueuedAdResult;
    private BannerAdDelegate mAdDelegate;

    private long mAttemptStartTime;

    private long mCreativeLoadStartTime;
    private long mCreativeNewAndReusableLoadStartTime;


    private Runnable mRotationDelayRunnable = null;
    private FacebookDelegate mFBDelegate = null;

    private boolean mIsPrecache = false;
    private int mAttemptCount = 0;
    private long mLastHiddenTime = 0;
    private long mLastVisibleTime = 0;
    private int mVisibleCount = 0;
    private long mRequestStartTime = 0;
    private long mRequestDuration = 0;
    private boolean mIsRotating = false;
    private long mRotationStartTime = 0;
    private int mRotationInterval = 0;
    private int mRenderCount = 0;
    private int mRenderCountSinceRotationEnabled = 0;
    protected String mRequestId = null;
    private AdEvent.FailedLoadAdCause mFailedLoadAdCause;
    private volatile boolean mDestroyed = false;
    private Runnable mCreativeLoadTimeoutRunnable = null;
    private int mMaxAdWidth = -1;
    private int mMaxAdHeight = -1;

    private static final long NO_BANNER_CACHING_PLACEHOLDER_CACHED_TIMER = 0;

    public BannerController(Activity context, BannerControllerParameters parameters) {
        super(context, parameters);
        mAdContainer = parameters.mAdContainer;
        AdLog.m(LOG_TAG, "constructor called " + getAdSlotName() + " ", getActivityContext());
    }

    /**
     * Builds the adapter for a line item's creative type. Rich creatives with internal feature
     * access get the variant that receives the social delegate.
     */
    CreativeAdapter createCreativeAdapter(LineItem ad) {
        CreativeAdapter creativeAdapter = null;
        switch (ad.getAdCreativeType()) {
            case Image:
                creativeAdapter = new ImageCreativeAdapter(ad, ImageCreativeAdapter.PlacementType.Banner, this, getReportService());
                break;

            case Rich:
                if (ad.hasInternalFeaturesAccess()) {
                    creativeAdapter = new MRAIDInternalCreativeAdapter(ad, MRAIDWebView.PlacementType.Inline, this, mFBDelegate, getReportService());
                } else {
                    creativeAdapter = new MRAIDCreativeAdapter(ad, MRAIDWebView.PlacementType.Inline, this, getReportService());
                }
                break;

            case ThirdParty:
                // Creates via reflection due to optional Library.
                String providerId = ad.getProviderId();
                if (providerId != null) {
                    final String mopubBannerCreativeAdapterFactoryClassName =
                            "com.meldelix.sdk.mobileads.mopubintegration.MoPubCreativeAdapterFactory";

                    Class<?> creativeAdapterFactoryClass = null;
                    // Only this provider id has a factory class. For any other id the class stays
                    // null.
                    if (providerId.equals("mopub")) {
                        creativeAdapterFactoryClass = ReflectionClass.load(mopubBannerCreativeAdapterFactoryClassName);
                    }

                    // Dynamically create creative adapter, but assign it the common interface:
                    HashMap<String, Object> argsMap = new HashMap<String, Object>();
                    argsMap.put("CreativeAdapterFactoryAppID", mAppId);
                    argsMap.put("CreativeAdapterFactoryAd", ad);
                    argsMap.put("CreativeAdapterFactoryDelegate", this);
                    argsMap.put("CreativeAdapterFactoryReportService", getReportService());
                    argsMap.put("CreativeAdapterFactoryAdConfiguration", getConfiguration());
                    argsMap.put("CreativeAdapterFactoryAdImpressionDetails",getLocalTargetingParameters());
                    argsMap.put("CreativeAdapterFactoryClientConfigOptions", getClientConfigOptions());
                    // The factory receives -1 for width and height until setMaxAdSize is called.
                    argsMap.put("CreativeAdapterFactoryMaxAdWidth", mMaxAdWidth);
                    argsMap.put("CreativeAdapterFactoryMaxAdHeight", mMaxAdHeight);

                    try {
                        ReflectionMethod instantiateMethod = new ReflectionMethod(creativeAdapterFactoryClass, "instantiate", CreativeAdapterType.class, Map.class);
                        Object creativeAdapterObject = instantiateMethod.invokeObject(null, CreativeAdapterType.CreativeBannerAdapter, argsMap);

                        // Make sure it implements CreativeAdapter:
                        if (creativeAdapterObject instanceof CreativeAdapter) {
                            creativeAdapter = (CreativeAdapter) creativeAdapterObject;
                        } else
                            AdLog.e(LOG_TAG, "CreativeAdapterObject loaded through reflection is not an instance of CreativeAdapter. (Likely null)");
                    } catch (NoSuchMethodException nsme) {
                        AdLog.e(LOG_TAG, "Failed to perform reflection inside createCreativeAdapter with message: " + nsme.toString());
                    }
                    // This break is reached only with a provider id. A third-party item without
                    // one falls through to the default case and gets no adapter.
                    break;
                }

            default:
                break;
        }
        // Callers treat a null adapter as unsupported content and move on to the next line item.
        if (creativeAdapter == null) {
            AdLog.e(LOG_TAG, "CreativeAdapter not implemented for ["
                    + ad.getAdCreativeType() + ", " + ad.getProviderId() + "]");
            return null;
        }
        return creativeAdapter;
    }

    private boolean memoryThreshold() {

        boolean payloadWithinThreshold = true;

        AdLog.m(LOG_TAG, "showing " + getAdSlotName(), getActivityContext());

        HashMap<String, Object> memoryStats = MemoryUtils.getWithinMemoryThresholdInfo(getActivityContext(), "SHOW " + getAdSlotName());

        getReportService().reportMemoryStats(getAdSlotName(), null, AdEvent.MemoryState.BeforeShow,
                (Long)memoryStats.get("USED_PSS"), (Long)memoryStats.get("AVAILABLE_PSS"),
                MeldelixAdsManager.getMemoryThreshold(), (Long)memoryStats.get("THRESHOLD_PSS"),
                (Long)memoryStats.get("TOTAL_DEVICE_MEM"), (String)memoryStats.get("MESSAGE"));

        // if not within memory threshold
        if ( MeldelixAdsManager.memoryFeatureEnabled && !(Boolean)memoryStats.get("IS_WITHIN_MEMORY_THRESHOLD") )
        {
            payloadWithinThreshold = false;

            handleAdFailure( AdEvent.FailedAdCause.MemoryThreshold, (String)memoryStats.get("MESSAGE"), false );
            if (mAdDelegate != null) {
                mAdDelegate.onFailedMemoryThreshold("SHOW", getAdSlotName());
            }
        }
        // Returns true when the device is outside the memory threshold, meaning the show has
        // already been failed and reported; callers abort on true. The memory stats are reported
        // on every call, before the feature flag is checked.
        return !payloadWithinThreshold;
    }

    // Cancels pending loads on the queued and active adapters when the MoPub banner cancel behavior is enabled.
    public void cancelLoadAd() {
        // All cancel handling is off unless the global cancel-behaviour flag is set.
        if(!MeldelixAdsManager.mopubBannerCancelBehavior) return;
        if(mQueuedCreativeAdapter != null) {
            mQueuedCreativeAdapter.cancelLoadAd();
        }

        // Skips the active adapter when it is the same object as the queued one, so it is
        // cancelled only once.
        if(mCreativeAdapter != null
                && mQueuedCreativeAdapter != mCreativeAdapter) {
            mCreativeAdapter.cancelLoadAd();
        }
    }

    public void resetCancelFlag() {
        if(!MeldelixAdsManager.mopubBannerCancelBehavior) return;
        if(mQueuedCreativeAdapter != null) {
            mQueuedCreativeAdapter.resetCancelFlag();
        }

        // Skips the active adapter when it is the same object as the queued one, so its flag is
        // reset only once.
        if(mCreativeAdapter != null
                && mQueuedCreativeAdapter != mCreativeAdapter) {
            mCreativeAdapter.resetCancelFlag();
        }
    }

    private void loadAd() {
        AdLog.m(LOG_TAG, "loading " + getAdSlotName() + " ", getActivityContext());
        mLoadState = Banner.LoadState.LOADING_AD;
        // Every request gets a fresh id, which onSelectAdsComplete uses to drop responses to older
        // requests.
        mRequestId = UUID.randomUUID().toString();
        mLoadStartTime = System.currentTimeMillis();
        mRequestStartTime = mLoadStartTime;//same thing for banners
        // A load started while not waiting to rotate, for example while displayed or hidden,
        // counts as a precache.
        mIsPrecache = (mDisplayState != Banner.DisplayState.READY_TO_ROTATE);

        getReportService().reportLoadAd(getAdSlotName(), getAdSlotType(), mRequestId, mIsPrecache);
        getRemoteService().selectAds(Collections.singletonList(getAdSlotName()), mRequestId,
                getLocalTargetingParameters(), getConfiguration().getMaxBannerLineItems(),this);
    }


    private void loadAdCreative() {
        // The timeout is armed before loadAd, so an adapter that calls back synchronously still
        // finds the runnable and cancels it.
        startCreativeLoadTimeout();
        mCreativeLoadStartTime = System.currentTimeMillis();
        mCreativeNewAndReusableLoadStartTime = mCreativeLoadStartTime;
        mQueuedCreativeAdapter.loadAd( getActivityContext() );
    }


    private void presentAd() {
        // We should only be trying to present an ad while we are waiting to rotate.
        if (mDisplayState != Banner.DisplayState.READY_TO_ROTATE) {
            return;
        }
        // Captured before any swap: a queued adapter means a new creative was loaded, and none
        // means the active adapter is reused for the new line item.
        boolean isNewAd = (mQueuedCreativeAdapter != null);

        if (MeldelixAdsManager.memoryFeatureEnabled && memoryThreshold()) {
            return;
        }

        // Check if the old ad is safe to rotate.
        if (mCreativeAdapter != null)
        {
            // An active ad that is not safe to rotate fails this attempt. The loaded queued ad is
            // left in place.
            if (!mCreativeAdapter.isSafeToRotate()) {
                String message = "creativeAdapter is not isSafeToRotate";
                handleAdFailure(AdEvent.FailedAdCause.DisplayFailed, message, false);
                return;
            }
        }

        // Set our display state to displayed ad.
        mDisplayState = Banner.DisplayState.DISPLAYED_AD;
        // The load state returns to idle because the ready ad is being consumed.
        mLoadState = Banner.LoadState.IDLE;

        // Make the queued ad result to the active ad result.
        mAdResult = mQueuedAdResult;
        mQueuedAdResult = null;

        // Log the displayed ad event.
        long rotationDelayMs = System.currentTimeMillis() - mAttemptStartTime;
        long loadDurationMs = System.currentTimeMillis() - mLoadCompleteTime;
        // The attempt index is zero-based, so the first attempt reports 0.
        getReportService().reportDisplayedAd(mAdResult.ad, rotationDelayMs, loadDurationMs, (mAttemptCount - 1));
        mRenderCount++;
        mRenderCountSinceRotationEnabled++;

        // Show the queued adaptor.
        if (isNewAd) {
            // The new adapter is shown before the old one is destroyed, and only then does it
            // become the active adapter.
            onBeforeShow(mQueuedCreativeAdapter, mAdContainer);

            mQueuedCreativeAdapter.showAd(mAdContainer);
            if (mCreativeAdapter != null) {
                onBeforeDestroy(mCreativeAdapter);
                mCreativeAdapter.destroyAd();
            }

            mCreativeAdapter = mQueuedCreativeAdapter;
            mQueuedCreativeAdapter = null;
        } else {
            onBeforeReuse(mCreativeAdapter);
            mCreativeNewAndReusableLoadStartTime = System.currentTimeMillis();
            // The reused adapter is handed the new line item. The load start time is reset so that
            // a hidden impression measures from this reuse.
            mCreativeAdapter.onReusedAd(mAdResult.ad);
        }

        // Report the ad impression/impression details for new ads and for reused first party ads.
        // Impressions of a reused third party ad are reported when the ad reports that it has loaded.
        if (isNewAd || mAdResult.ad.getAdCreativeType() != LineItem.AdCreativeType.ThirdParty) {
            String thirdPartyRequestId = "networkRequestID_missing";
            try {
                thirdPartyRequestId = mCreativeAdapter.getNetworkRequestID();
            } catch(Exception e) {}

            String thirdPartyNetwork = "networkType_missing";
            try {
                thirdPartyNetwork = mCreativeAdapter.getNetworkType();
            } catch(Exception e) {}

            String thirdPartyPlacementID = "adGroupId_missing";
            try {
                thirdPartyPlacementID = mCreativeAdapter.getAdGroupId();
            } catch(Exception e) {}

            // Unlike the three lookups above, this call has no fallback value.
            Double estimatedRevenue = mCreativeAdapter.getRevenue();

            // Log the impression.
            getReportService().reportImpression(mAdResult.ad, thirdPartyNetwork, 0);
            getReportService().reportImpressionDetails(mAdResult.ad.getImpressionId(), estimatedRevenue, thirdPartyRequestId, thirdPartyNetwork, thirdPartyPlacementID, 0);

            DefaultAdLocalStorage.setLastBannerAdImpressionDetails(getActivityContext(), new AdImpressionDetails(mAdResult.ad, thirdPartyNetwork, thirdPartyPlacementID));

            // Send the first party impression to the tracker if this is a first party ad.
            if (mAdResult.ad.getAdCreativeType() != LineItem.AdCreativeType.ThirdParty) {
                // Only first-party impressions reach the first-party tracker.
                MeldelixFirstPartyAdsImpressionTracker.getInstance().send(estimatedRevenue);
            }

            // Notify our delegate we've been displayed
            if (mAdDelegate != null) {
                mAdDelegate.onDisplayedAd(getAdSlotName());
            }

        }

        AdLog.m(LOG_TAG, "displaying " + getAdSlotName() + " ", getActivityContext());

        // Start the rotation timer.
        startRotation();

        if ( MeldelixAdsManager.memoryFeatureEnabled )
        {

            HashMap<String, Object> memoryStats = MemoryUtils.getWithinMemoryThresholdInfo(getActivityContext(), "After precaching " + getAdSlotName());

            getReportService().reportMemoryStats(getAdSlotName(), null, AdEvent.MemoryState.AfterShow,
                    (Long)memoryStats.get("USED_PSS"), (Long)memoryStats.get("AVAILABLE_PSS"),
                    MeldelixAdsManager.getMemoryThreshold(), (Long)memoryStats.get("THRESHOLD_PSS"),
                    (Long)memoryStats.get("TOTAL_DEVICE_MEM"), (String)memoryStats.get("MESSAGE"));

        }
    }

    /**
     * Returns the interval in seconds. The order is the third-party refresh rate when enabled,
     * then the line item interval, then the configuration default. It stays 0 when there is no
     * active ad.
     */
    private int getBannerRotationInterval() {
        int rotation = 0;
        if (mAdResult != null &&
            mAdResult.ad != null) {

            Class<?> mopubBannerCreativeAdapterClass = ReflectionClass.load(
                    "com.meldelix.sdk.mobileads.mopubintegration.MoPubBannerCreativeAdapter");
            boolean useThirdPartyRefresh = mAdResult.ad.getUseThirdPartyRefreshRate();

            if (useThirdPartyRefresh &&
                mCreativeAdapter != null &&
                mopubBannerCreativeAdapterClass != null &&
                mCreativeAdapter.getClass().isAssignableFrom(mopubBannerCreativeAdapterClass)) {
                try {
                    ReflectionMethod getRotationIntervalMethod = new ReflectionMethod(mopubBannerCreativeAdapterClass, "getRotationInterval");
                    Object result = getRotationIntervalMethod.invokeObject(mCreativeAdapter);
                    // TP creative adapter would return in milliseconds
                    rotation = (int)(((Integer) result).intValue() / 1000L);
                } catch(NoSuchMethodException nsme) {
                    AdLog.e(LOG_TAG, "Failed to perform reflection inside getBannerRotationInterval with message: " + nsme.toString());
                }
            }

            // If the third-party generated interval was not used, or was 0 or less, fall back.
            // If the rotation interval was not overridden by the server, use the local default.
            if (rotation <= 0) {
                // A server interval of zero or less also falls back to the local default.
                rotation = mAdResult.ad.getRotationInterval();
                if (rotation <= 0) {
                    rotation = getConfiguration().getDefaultBannerRotationInterval();
                }
            }
        }

        return rotation;
    }

    private void startRotation() {
        // go easy on us just in case something is trying to trigger rotation after we have been destroyed
        if (mDestroyed) {
            return;
        }

        // Make sure we are currently rotating.
        if (!mIsRotating) {
            mIsRotating = true;
            // The render count restarts at 1 whenever rotation begins after having stopped, so the
            // cap counts renders from that point on.
            mRenderCount = 1;
        }

        mRotationInterval = getBannerRotationInterval();

        // If we have a valid ad and rotation interval, try to rotate.
        if (mAdResult != null &&
            mAdResult.ad != null &&
            mRotationInterval > 0) {

            // Start ad rotation delay.
            stopRotation();
            mRotationStartTime = System.currentTimeMillis();
            mRotationDelayRunnable = new Runnable() {
                @Override
                public void run() {
                    rotate();
                }
            };

            // Widened to long before multiplying so a large interval in seconds cannot overflow
            // int. With adaptive rotation, a 30 s interval and a 4000 ms request leave a 26000 ms
            // delay.
            long rotationIntervalMs = (long)mRotationInterval * 1000;

            if (getClientConfigOptions().isAdaptiveRotateEnabled()) {
                // Start the delay timer minus the time it took to load the ad.
                rotationIntervalMs -= mRequestDuration;
            }

            // A request that took at least as long as the interval gives a delay of zero or less.
            // The rotation then runs synchronously inside this call instead of being posted.
            if (rotationIntervalMs <= 0) {
                // If we took too long, lets just rotate right away.
                mRotationDelayRunnable.run();
            } else {
                // Fire when the delay timer expires. If another request is started before it expires, we really just destroy and start all over again.
                getHandler().postDelayed(mRotationDelayRunnable, rotationIntervalMs);
            }
        }
        // If we are in an idle state (ex: after hidden and show) and the ad failed to load try again after the default rotation.
        else if (mLoadState == Banner.LoadState.FAILED_TO_LOAD_AD) {
            // Start ad rotation delay.
            stopRotation();
            mRotationDelayRunnable = new Runnable() {
                @Override
                public void run() {
                    rotate();
                }
            };

            // Relaunch rotation so that the rotate() method can be called and try again.
            getHandler().postDelayed(mRotationDelayRunnable, getConfiguration().getDefaultBannerRotationInterval() * 1000L);
        }
        // else do nothing but send rotation status to the server (likely case occurs if static image)
        else {
            // Visible time is counted only once the container has been shown at least once.
            long visibleDurationMs = 0;
            if (mLastVisibleTime != 0) {
                visibleDurationMs = System.currentTimeMillis() - mLastVisibleTime;
            }
            getReportService().reportStoppedRotation(getAdSlotName(), mRequestId, mAdResult, RotationStoppedCause.RotationIntervalZero.getJsonValue(),
                    mRenderCountSinceRotationEnabled, visibleDurationMs);
        }
    }

    private void rotate() {
        // Ignore any requests to rotate if we have been destroyed and our rotation timer have fired anyway.
        if (mDestroyed) {
            return;
        }

        // If the render count has reached the rotation cap, stop rotating and stop loading new ads,
        // instead show only the last shown ad
        if ( mAdResult != null && mAdResult.ad.getRotationCap() != 0 && mRenderCount >= mAdResult.ad.getRotationCap() ) {
            if (AdLog.isEnabled())
                AdLog.d(LOG_TAG, "Not rotating anymore, reached rotation cap of " + mRenderCount);

            long visibleDurationMs = 0;
            if (mLastVisibleTime != 0) {
                visibleDurationMs = System.currentTimeMillis() - mLastVisibleTime;
            }

            getReportService().reportStoppedRotation(getAdSlotName(), mRequestId, mAdResult, RotationStoppedCause.RotationCap.getJsonValue(),
                    mRenderCountSinceRotationEnabled, visibleDurationMs);

            stopRotation();

        } else {
            long rotationDelayMs = 0;
            String rotationDelayFailedReason = null;
            if (mDisplayState != Banner.DisplayState.HIDDEN) {
                mDisplayState = Banner.DisplayState.READY_TO_ROTATE;

                // Determine how long the last load request was outstanding (if it exists).
                if (mLoadState != Banner.LoadState.IDLE) {
                    // Measures how long the previous load has been outstanding. It stays 0 when
                    // the load state is idle.
                    rotationDelayMs = System.currentTimeMillis() - mLoadStartTime;
                }

                // Report the rotation ad attempt if we are not loading another ad.
                if (mLoadState != Banner.LoadState.LOADING_AD) {
                    mAttemptCount++;
                    mAttemptStartTime = System.currentTimeMillis();
                    getReportService().reportAttemptAd(getAdSlotName(), getAdSlotType(), mLoadState.getJsonValue(), rotationDelayMs, (mAttemptCount - 1), rotationDelayFailedReason);
                }
            }

            // If there is another request in progress, wait until that one completes.
            if (mLoadState == Banner.LoadState.LOADING_AD) {
                return;
            }

            // Show the already loaded ad or rotate and load another creative.
            if (mLoadState == Banner.LoadState.AD_READY) {
                // A load that completed while presentAd was refused, because the banner was not
                // waiting to rotate, stays AD_READY and is presented here without a new request.
                presentAd();
            } else {
                loadAd();
            }
        }
    }

    /**
     * Returns true only when a pending timer was actually removed.
     */
    private boolean stopRotation() {
        // Stop the rotation timer.
        if (mRotationDelayRunnable != null) {
            getHandler().removeCallbacks(mRotationDelayRunnable);
            mRotationDelayRunnable = null;
            return true;
        }
        return false;
    }

    void handleAdLoad(boolean isCaching) {
        // If the ad is not in a loading state, ignore the response that results from a request being canceled.
        if (mLoadState != Banner.LoadState.LOADING_AD) {
            return;
        }

        // Ad has finished loading.
        mLoadState = Banner.LoadState.AD_READY;
        long now = System.currentTimeMillis();
        // Stored so that adaptive rotation can shorten the next delay by this amount.
        mRequestDuration = now - mLoadStartTime;

        // Report the loaded ads event.
        getReportService().reportLoadedAd(mQueuedAdResult.ad, mIsPrecache, isCaching,
                mRequestDuration, now - mCreativeLoadStartTime, mCreativesAttempted,
                mDisplayState.getEventState(), AdEvent.RestartState.Never);

        String thirdPartyRequestId = mQueuedCreativeAdapter.getNetworkRequestID();
        String thirdPartyNetwork = mQueuedCreativeAdapter.getNetworkType();
        String thirdPartyPlacementID = mQueuedCreativeAdapter.getAdGroupId();
        Double estimatedRevenue = mQueuedCreativeAdapter.getRevenue();

        // Report the loaded ads detail event
        getReportService().reportLoadedAdDetails(mQueuedAdResult.ad, mRequestId, thirdPartyRequestId,
                thirdPartyNetwork, thirdPartyPlacementID, estimatedRevenue);

        // Notify the delegate that the ad has loaded
        if (mAdDelegate != null) {
            mAdDelegate.onLoadedAd(getAdSlotName());
        }

        // Presents right away when waiting to rotate. Otherwise the ad stays ready for the next
        // rotation.
        presentAd();
    }

    void handleAdLoadFailure(AdEvent.FailedLoadAdCause failedCause, String errorMessage) {
        // Memory-threshold failures are always reported and failed here, whatever the load state.
        // They then also go through the normal handling below.
        if (failedCause == AdEvent.FailedLoadAdCause.MemoryThreshold) {
            getReportService().reportFailedLoadAd(getAdSlotName(), mQueuedAdResult, getAdSlotType(), mIsPrecache, System.currentTimeMillis() - mLoadStartTime,
                    failedCause, errorMessage, mCreativesAttempted, mDisplayState.getEventState(), AdEvent.RestartState.Never);
            handleAdFailure(AdEvent.FailedAdCause.MemoryThreshold, errorMessage, false);
        }

        // If the ad is not in a loading state, ignore the error response that results from a request being canceled.
        if (mLoadState == Banner.LoadState.LOADING_AD) {
            // Report the failed ad event.
            mLoadState = Banner.LoadState.FAILED_TO_LOAD_AD;
            getReportService().reportFailedLoadAd(getAdSlotName(), mQueuedAdResult, getAdSlotType(), mIsPrecache,
                    System.currentTimeMillis() - mLoadStartTime, failedCause, errorMessage, mCreativesAttempted,
                    mDisplayState.getEventState(), AdEvent.RestartState.Never);
        }

        // Only report the failed ad attempt if the ad was loading while on stage. If the ad was loading
        // in the background and failed, the ad was already rotating regularly (so don't double count
        // the load fail contributing to the ad attempt).
        if (mDisplayState == Banner.DisplayState.READY_TO_ROTATE) {

            AdEvent.FailedAdCause failedAdCause = AdEvent.FailedAdCause.LoadFailed;

            if (failedCause == AdEvent.FailedLoadAdCause.Unfulfilled) {
                failedAdCause = AdEvent.FailedAdCause.Unfulfilled;
            } else if (failedCause == AdEvent.FailedLoadAdCause.AdAbandoned) {
                failedAdCause = AdEvent.FailedAdCause.AdAbandoned;
            }
            handleAdFailure(failedAdCause, errorMessage, false);
        }
    }

    void handleAdFailure(AdEvent.FailedAdCause failedAdCause, String errorMessage, boolean isRestarting) {
        if(failedAdCause == AdEvent.FailedAdCause.MemoryThreshold) {
            if (mAdDelegate != null) {
                mAdDelegate.onFailedAd(getAdSlotName());
            }
        }

        // Only an attempt that is waiting to rotate is marked failed and reported. Any other
        // display state ignores the failure, apart from the memory-threshold delegate call above.
        if (mDisplayState == Banner.DisplayState.READY_TO_ROTATE) {
            mDisplayState = Banner.DisplayState.ROTATION_FAILED;
            getReportService().reportFailedAd(getAdSlotName(), mQueuedAdResult, getAdSlotType(),
                    System.currentTimeMillis() - mAttemptStartTime, (mAttemptCount - 1),
                    failedAdCause, errorMessage, 0);

            // Restart the rotation process.
            if (!isRestarting) {
                startRotation();
            }

            // Report unfulfilled
            String impressionId = getImpressionId(mQueuedAdResult, mRequestId);
            if (failedAdCause == AdEvent.FailedAdCause.Unfulfilled) {
                getReportService().reportUnfulfilled(getAdSlotName(), impressionId, getUnfulfilledMask(mQueuedAdResult));
                if (mAdDelegate != null) {
                    mAdDelegate.onFailedAd(getAdSlotName());
                }
            }
        }

    }

    @Override
    public void destroy() {
        // An ad that was loaded but never presented is reported as discarded before the state is
        // cleared.
        if (mLoadState == Banner.LoadState.AD_READY && mQueuedAdResult != null) {
            long duration = System.currentTimeMillis() - mLoadCompleteTime;
            getReportService().reportDiscardedAd(mQueuedAdResult.ad, duration, AdEvent.DiscardCause.Destroyed);
        }
        // Set before the timers are cancelled so that any rotation or load callback that still
        // arrives returns early.
        mDestroyed = true;
        mLoadState = Banner.LoadState.IDLE;
        mDisplayState = Banner.DisplayState.HIDDEN;

        // Cancel the creative load timeout and the rotation timer.
        cancelCreativeLoadTimeout();
        stopRotation();

        // Destroy any queued creative adapter.
        if (mQueuedCreativeAdapter != null) {
            onBeforeDestroy(mQueuedCreativeAdapter);
            mQueuedCreativeAdapter.destroyAd();
            mQueuedCreativeAdapter = null;
        }

        // Destroy the currently visible creative adapter.
        if (mCreativeAdapter != null) {
            onBeforeDestroy(mCreativeAdapter);
            mCreativeAdapter.destroyAd();
            mCreativeAdapter = null;
        }

        mAdResult = null;
        mFBDelegate = null;
        mQueuedAdResult = null;
        mRequestId = null;
        mLoadCompleteTime = 0L;
    }

    @Override
    public void onViewHidden() {
        cancelLoadAd();
    }

    @Override
    public void onViewShown() {
        resetCancelFlag();
    }

    @Override
    public void setDelegate(BannerAdDelegate delegate) {
        mAdDelegate = delegate;
    }

    @Override
    public void setFacebookDelegate(FacebookDelegate delegate) {
        mFBDelegate = delegate;
    }

    @Override
    public void doExplicitClick() {
        if (null != mCreativeAdapter) {
            mCreativeAdapter.doExplicitClick();
        }
    }

    @Override
    public void disableWebViewInteraction() {

    }

    @Override
    public void handleSerialW2EProceed() {

    }

    // ----------------------------------------------------------------
    // Creative Delegate
    // ----------------------------------------------------------------

    @Override
    public void onLoadedAd(CreativeAdapter adapter) {
        if (mDestroyed) {return;}

        boolean isQueuedCreativeAdapter = mQueuedCreativeAdapter == adapter;

        // Safety net in case mQueuedAdResult has been reset to null, add a track call here
        if( mQueuedAdResult == null && adapter != null) {
            MeldelixAdsManager.makeTrackCall("ZADE_tracing", "bannerControllerFailure",
                    "mQueuedAdResult=null",
                    adapter.getNetworkType(), null, mDisplayState.getEventState().toString(),
                    Boolean.toString(isQueuedCreativeAdapter), getAdSlotName());
        }

        // A reload of the already active third-party adapter while visible counts as the
        // impression of a reused ad. presentAd skips that impression for reused third-party ads,
        // so it is reported only here.
        if (mCreativeAdapter == adapter && mAdResult.ad.getAdCreativeType() == LineItem.AdCreativeType.ThirdParty
                && mDisplayState != Banner.DisplayState.HIDDEN) {

            String thirdPartyNetwork = "networkType_missing";
            try {
                thirdPartyNetwork = mCreativeAdapter.getNetworkType();
            } catch(Exception e) {}

            // Log the impression of the reused third party ad.
            long duration = 0;

            getReportService().reportImpression(mAdResult.ad, thirdPartyNetwork, duration);

            if (mAdDelegate != null) {
                mAdDelegate.onDisplayedAd(getAdSlotName());
            }

            int rotationIntervalSecs = getBannerRotationInterval();

            if (mIsRotating && rotationIntervalSecs != mRotationInterval) {
                mRotationInterval = rotationIntervalSecs;
                long delta = System.currentTimeMillis() - mRotationStartTime;
                getHandler().removeCallbacks(mRotationDelayRunnable);
                // The rotation interval changed after the reused ad reloaded. The timer is
                // rescheduled from the original start time: if 10 s have passed and the new
                // interval is 30 s, it fires after 20000 ms. If the new interval has already
                // elapsed, it fires on the next handler pass.
                if (delta >= ((long)rotationIntervalSecs * 1000)) {
                    getHandler().post(mRotationDelayRunnable);
                } else {
                    getHandler().postDelayed(mRotationDelayRunnable, ((long)mRotationInterval * 1000) - delta);
                }
            }
            // There is nothing else to process here.
            return;
        }

        // A reused third-party ad that reloads while hidden is reported as a hidden impression
        // with the time since reuse. Processing then continues.
        if (mCreativeAdapter == adapter && mAdResult.ad.getAdCreativeType() == LineItem.AdCreativeType.ThirdParty
                && mDisplayState == Banner.DisplayState.HIDDEN) {
            long now = System.currentTimeMillis();
            long duration = now - mCreativeNewAndReusableLoadStartTime;
            String loadState = mLoadState.getJsonValue();
            getReportService().reportHiddenImpression(mAdResult.ad, duration,
                    loadState);
        }

        // From here on only the queued adapter matters. Callbacks from stale or already promoted
        // adapters end here, apart from the reused-ad reporting above.
        if (mQueuedCreativeAdapter != adapter) {
            return;
        }

        // Cancel the timeout and track the time this creative finished loading.
        cancelCreativeLoadTimeout();
        // This time is used later as the load-complete timestamp for the display and discard
        // durations.
        mLoadCompleteTime = System.currentTimeMillis();

        // Next, log and deliver the load ad and ad present.
        handleAdLoad(false);
    }

    @Override
    public void onFailedToLoadAd(CreativeAdapter adapter, String errorMessage) {
        // A failure of the active third-party adapter while visible is reported as unfulfilled and
        // sent to the delegate. It does not fall back to another line item.
        if (mCreativeAdapter == adapter && mAdResult.ad.getAdCreativeType() == LineItem.AdCreativeType.ThirdParty
                && mDisplayState != Banner.DisplayState.HIDDEN) {

            int code = 29;
            AdEvent.UnfulfilledBitmask ubm = new AdEvent.UnfulfilledBitmask();
            ubm.addCauseCode(code);

            getReportService().reportUnfulfilled(getAdSlotName(), getImpressionId(mAdResult, mRequestId), ubm.getBitmask());

            if (mAdDelegate != null) {
                mAdDelegate.onFailedAd(getAdSlotName());
            }
            return;
        }
        else if (mQueuedCreativeAdapter != adapter) {
            return;
        }

        // Cancel the creative load timeout.
        cancelCreativeLoadTimeout();

        if(mQueuedAdResult != null
                && mQueuedAdResult.ad != null
                && mQueuedAdResult.ad.getAdCreativeType() == LineItem.AdCreativeType.ThirdParty) {
            // Third-party failures mark the provider as failed. Other failures set
            // LoadLineItemFailed as the final cause.
            mProviderFailed = true;

            // Log the failed creative attempt.
            getReportService().reportFailedLoadLineItem(
                    mQueuedAdResult.ad, System.currentTimeMillis() - mLoadStartTime,
                    AdEvent.FailedLoadLineItemCause.ProviderFailed, errorMessage);
        } else {
            mFailedLoadAdCause = AdEvent.FailedLoadAdCause.LoadLineItemFailed;

            // Log the failed creative attempt.
            getReportService().reportFailedLoadLineItem(
                    getAdSlotName(), mRequestId, null,
                    System.currentTimeMillis() - mLoadStartTime,
                    AdEvent.FailedLoadLineItemCause.LoadContentFailed, errorMessage);
        }

        // Loop through the backfill ads for the select ads call.
        loadNextCreative();

    }

    @Override
    public float getVolumeForAd() {
        // Full volume is used when no delegate is set.
        if(mAdDelegate == null) {
            return 1.0f;
        } else {
            return mAdDelegate.getVolumeForExpandedBannerAd(getAdSlotName());
        }
    }

    @Override
    public void onAdContainerVisible(AdContainer container) {
        // go easy on us just in case something is trying to trigger rotation after we have been destroyed
        if (mDestroyed) {
            return;
        }

        mLastVisibleTime = System.currentTimeMillis();

        // Stop rotation timer (if one exists).
        stopRotation();

        if (mCreativeAdapter != null) {
            mCreativeAdapter.onAdVisible();
        }

        // The banner becomes visible and rotates at once: it presents a ready ad, starts a load,
        // or waits for the load in progress.
        mDisplayState = Banner.DisplayState.READY_TO_ROTATE;
        rotate();

        long hiddenDelta = 0;
        // The hidden duration is known only after a first hide. On the first show it stays 0.
        if (mLastHiddenTime != 0) {
            hiddenDelta =  mLastVisibleTime - mLastHiddenTime;
        }
        mVisibleCount++;

        getReportService().reportEnableRotation(getAdSlotName(), mVisibleCount, hiddenDelta);
    }

    @Override
    public void onAdContainerHidden(AdContainer container) {
        if (mCreativeAdapter != null) {
            mCreativeAdapter.onAdHidden();
        }
        long visibleDelta = 0;
        mLastHiddenTime = System.currentTimeMillis();

        // Fails the in-progress attempt as abandoned, with restart suppressed, before the timer is
        // stopped. The container is being hidden, so no rotation should be restarted.
        if (mDisplayState == Banner.DisplayState.READY_TO_ROTATE) {
            String message = "adContainer hidden while loading the next ad";
            handleAdFailure(AdEvent.FailedAdCause.AdAbandoned, message, true);
        }
        // The return value shows whether a timer was pending, and the "disabled" rotation stop is
        // reported only in that case.
        boolean rotationStopped = stopRotation();
        if (mLastVisibleTime != 0) {
            visibleDelta =  mLastHiddenTime - mLastVisibleTime;
        }
        if(rotationStopped) {
            getReportService().reportStoppedRotation(getAdSlotName(), mRequestId, mAdResult, RotationStoppedCause.Disabled.getJsonValue(),
                    mRenderCountSinceRotationEnabled, visibleDelta);
        }

        if(mDisplayState != Banner.DisplayState.HIDDEN) {
            getReportService().reportDisableRotation(getAdSlotName(), mRequestId, mAdResult, mRenderCountSinceRotationEnabled, visibleDelta);
        }

        // Renders since rotation was enabled are counted per visible period and restart at every
        // hide.
        mRenderCountSinceRotationEnabled = 0;
        mDisplayState = Banner.DisplayState.HIDDEN;

        // Without hidden loading, queued work is dropped and the request id cleared. A select-ads
        // response that arrives later then fails the id check and is ignored.
        if (!getClientConfigOptions().isBannerHiddenLoadEnabled()) {
            if (mQueuedCreativeAdapter != null) {
                onBeforeDestroy(mQueuedCreativeAdapter);
                mQueuedCreativeAdapter.destroyAd();
                mQueuedCreativeAdapter = null;
            }
            mQueuedAdResult = null;
            mLoadState = Banner.LoadState.IDLE;
            mRequestId = null;
        }
    }

    @Override
    public void onClickedAd(CreativeAdapter adapter) {
        if (mAdDelegate != null) {
            mAdDelegate.onClickedAd(getAdSlotName());
        }
    }

    @Override
    public void onAdResized() {
        // Stop rotation timer (if one exists).
        stopRotation();
    }

    @Override
    public void onAdCollapsed() {
        startRotation();
    }

    void startCreativeLoadTimeout() {
        int timeoutSeconds = mQueuedAdResult.ad.getProviderTimeout();
        if ( timeoutSeconds < 0 ) {
            timeoutSeconds = getConfiguration().getProviderTimeout();
        }

        // A negative provider timeout means the configuration timeout is used, and zero disables
        // the timeout. The result's last line item never gets one.
        if (timeoutSeconds > 0 && mQueuedAdResult.ad != mQueuedAdResult.lastAd) {
            if (AdLog.isEnabled()) AdLog.i(LOG_TAG, "Starting Creative load time out.");
            // Captures the adapter so that a timeout firing after a newer adapter has been queued
            // is ignored in onCreativeLoadTimeout.
            final CreativeAdapter creativeAdapter = mQueuedCreativeAdapter;
            mCreativeLoadTimeoutRunnable = new Runnable() {
                @Override
                public void run() {
                    onCreativeLoadTimeout(creativeAdapter);
                }
            };

            // Start the timeout. If this ad succeeds or fails, we will cancel the timeout.
            getHandler().postDelayed(mCreativeLoadTimeoutRunnable, (long) timeoutSeconds * 1000);
        }
        else {
            if (AdLog.isEnabled()) AdLog.i(LOG_TAG, "Not Starting Creative load time out");
        }
    }

    private void onCreativeLoadTimeout(CreativeAdapter adapter) {
        // A stale timeout for an adapter that is no longer queued is ignored.
        if (adapter != mQueuedCreativeAdapter) {
            return;
        }

        if (AdLog.isEnabled()) AdLog.i(LOG_TAG, "Creative load timed out.");
        // Handle timeout.
        getReportService().reportFailedLoadLineItem(mQueuedAdResult.ad, System.currentTimeMillis() - mLoadStartTime,
                AdEvent.FailedLoadLineItemCause.LoadContentTimeout, "onCreativeLoadTimeout");
        loadNextCreative();
    }

    void cancelCreativeLoadTimeout() {
        if (mCreativeLoadTimeoutRunnable != null) {
            if (AdLog.isEnabled()) AdLog.i(LOG_TAG, "Cancelling Creative load time out.");
            getHandler().removeCallbacks(mCreativeLoadTimeoutRunnable);
            mCreativeLoadTimeoutRunnable = null;
        }
    }

    // ---------------------------------------------------------------------------------------------
    // BannerAd
    // ---------------------------------------------------------------------------------------------

    @Override
    public void precache() {
        // No implementation.
    }

    @Override
    public void setCloseAllowed() {
        // No implementation.
    }

    @Override
    public boolean isCloseAllowed() {
        return true;
    }

    @Override
    public void onIncentivizedAdCredit() {

    }

    @Override
    public void pauseCloseDelayTimer() {
        // No implementation.
    }

    @Override
    public void restartCloseDelay() {
        // No implementation.
    }

    @Override
    public void resumeCloseDelayTimer() {
        // No implementation.
    }

    @Override
    public void onCreativeAdapterRequestClose(CreativeAdapter adapter) {
        // no implementation in display ad
    }

    @Override
    public void onDisplayedDirectAd(CreativeAdapter adapter) {
        // Intentionally left empty
    }

    @Override
    public void onFailedToDisplayDirectAd(CreativeAdapter adapter) {
        // Intentionally left empty
    }

    @Override
    public void onDirectAdClosed(CreativeAdapter adapter) {
        // Intentionally left empty
    }

    // ---------------------------------------------------------------------------------------------
    // Select Ads Listener
    // ---------------------------------------------------------------------------------------------

    @Override
    public void onSelectAdsComplete(String requestId, List<AdSlotResult> results) {

        MeldelixAdsManager.makeTrackCall("ZADE_tracing", "banner_selectAdsDidComplete", getAdSlotName(),null,null, null, Integer.toString(results.size()), Long.toString(System.currentTimeMillis() - mRequestStartTime));
        // Ignore responses that do not belong to the current request.

         if (mRequestId == null || !mRequestId.equals(requestId)) {
            return;
        }

        // Get our select ad result and reset our select ad attempts.
        mQueuedAdResult = null;
        // The attempt counter and failure flags start fresh for each new result.
        mCreativesAttempted = 0;
        mProviderFailed = false;
        mClientTargetingFailed = false;

        // Report the loaded creative lines and move to next step if no failure.
        if (results.size() > 0) {
            // Only the first slot result is used; this controller requests a single slot.
            mQueuedAdResult = results.get(0);
        }

        // If no ad result is returned, report the failure.
       if (mQueuedAdResult == null) {
            // Report the failed ad event.
           handleAdLoadFailure(AdEvent.FailedLoadAdCause.NoSelectAdsResult, "No select ads result.");
           return;
        }
        // Prepare an unfulfilled call for handling by the load ad failure later as needed
        else if (!TextUtils.isEmpty(mQueuedAdResult.serverUnfulfilledBitmask)) {
            handleAdLoadFailure(AdEvent.FailedLoadAdCause.Unfulfilled, mQueuedAdResult.errorMessage);
            return;
        }

        // Starts with Unfulfilled as the failure cause. Each line item that fails in
        // loadNextCreative replaces it with LoadLineItemFailed, so the final failure reflects
        // whether any item was actually tried.
        mFailedLoadAdCause = AdEvent.FailedLoadAdCause.Unfulfilled;

        // Loop through the backfill ads for the select ads call.
        loadNextCreative();
    }

    /**
     * Find the next line item that has not been attempted yet and load its creative,
     * or report the load failure if none is left.
     */
    private void loadNextCreative() {
        // If there is no providers, bail out completely.
        if (mQueuedAdResult == null) {
            handleAdLoadFailure(AdEvent.FailedLoadAdCause.NoSelectAdsResult, "mQueuedAdResult was null");
            return;
        }

        // Report cancellation if the response was returned and we have no more ads to serve
        if (mQueuedAdResult.ads == null || mQueuedAdResult.ads.size() == 0) {
            handleAdLoadFailure(AdEvent.FailedLoadAdCause.InvalidSelectAdsResult, mQueuedAdResult.errorMessage);
            return;
        }

        // Trying creatives until we get one that works
        LineItem targetedAd = null;
        boolean gotNextCreative = false;
        for (LineItem lineItem : mQueuedAdResult.ads) {

            // If we have already attempted to load the ad and failed, move to the next creative.
            if (lineItem.hasAttemptedLoad()) {
                continue;
            }

            // Mark that we have attempted to load this creative for later possible retry and report loading this creative.
            lineItem.onAttemptedLoad();
            getReportService().reportLoadLineItem(lineItem, System.currentTimeMillis() - mLoadStartTime, mCreativesAttempted);
            mCreativesAttempted++;

            // Check if the ad model is valid.
            AdValidation validAd = validateAdModel(lineItem);
            if (!validAd.isValid()) {
                mFailedLoadAdCause = AdEvent.FailedLoadAdCause.LoadLineItemFailed;
                getReportService().reportFailedLoadLineItem(lineItem, System.currentTimeMillis() - mLoadStartTime, AdEvent.FailedLoadLineItemCause.InvalidLineItem, validAd.errorMessage);
                continue;
            }

            // Create the creative adapter.
            CreativeAdapter creativeAdapter = createCreativeAdapter(lineItem);
            if (creativeAdapter == null) {
                mFailedLoadAdCause = AdEvent.FailedLoadAdCause.LoadLineItemFailed;
                getReportService().reportFailedLoadLineItem(lineItem, System.currentTimeMillis() - mLoadStartTime,
                        AdEvent.FailedLoadLineItemCause.ContentUnsupported, "could not create adapter");
                continue;
            }

            // Check if the creative object is valid.
            AdValidation validCreative = creativeAdapter.validateAd();
            if (!validCreative.isValid()) {
                if(creativeAdapter != null) {
                    creativeAdapter.destroyAd();
                }

                mFailedLoadAdCause = AdEvent.FailedLoadAdCause.LoadLineItemFailed;
                getReportService().reportFailedLoadLineItem(lineItem, System.currentTimeMillis() - mLoadStartTime,
                        AdEvent.FailedLoadLineItemCause.InvalidContent, validCreative.errorMessage);
                continue;
            }

            // A previously queued adapter, for example one whose load failed or timed out, is
            // destroyed before it is replaced.
            if ( mQueuedCreativeAdapter != null ) {
                onBeforeDestroy(mQueuedCreativeAdapter);
                mQueuedCreativeAdapter.destroyAd();
                mQueuedCreativeAdapter = null;
            }

            mQueuedCreativeAdapter = creativeAdapter;
            // Now set the targeted ad's ad model, not last attempted model:
            targetedAd = lineItem;
            // Points the queued result at the chosen line item, which the load, timeout and
            // display reports then use.
            mQueuedAdResult.ad = targetedAd;
            onCreatedCreativeAdapter(mQueuedCreativeAdapter);

            gotNextCreative = true;
            break;
        }

        MeldelixAdsManager.makeTrackCall("ZADE_tracing", "banner_loadNextCreative", getAdSlotName(),
                (gotNextCreative) ? "foundAd" : "failed", null, null, null, Integer.toString(mCreativesAttempted));
        if (gotNextCreative) {
            // If we got another creative to try out, load that.
            loadAdCreative();
        } else {
            // If no more creatives on the line, simply bail.
            handleAdLoadFailure(mFailedLoadAdCause, "No more creatives to fallback to");
        }
    }

    public void setMaxAdSize(int maxWidth, int maxHeight) {
        mMaxAdWidth = maxWidth;
        mMaxAdHeight = maxHeight;
    }

}
