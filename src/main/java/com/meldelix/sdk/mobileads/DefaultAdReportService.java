package com.meldelix.sdk.mobileads;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.text.TextUtils;

import com.meldelix.sdk.mobileads.config.ClientConfigOptions;
import com.meldelix.sdk.mobileads.model.AdEvent;
import com.meldelix.sdk.mobileads.model.AdSlotResult;
import com.meldelix.sdk.mobileads.model.LineItem;
import com.meldelix.sdk.mobileads.util.AdLog;
import com.meldelix.sdk.mobileads.util.TrackingUrlList;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * Used to batch and send reporting events back up to the remote service.
 */
class DefaultAdReportService implements AdReportService {
    /**
     * Every report method builds an AdEvent on the caller's thread and hands it to reportEvent.
     * Any exception while building it is caught and logged, and that event is not reported. Only
     * consent, impression, impression details, impression surfaced, unfulfilled, unavailable and
     * reward-validation-failed events ask for an immediate flush.
     */
    private static final String LOG_TAG = DefaultAdReportService.class.getSimpleName();
    /**
     * Stands in for a missing revenue value in doubleToStringDefaultZero.
     */
    private static final String ZERO = "0";

    private final AdRemoteService mRemoteService;
    private final AdLocalStorage mLocalStorage;
    private final AdConfiguration mConfig;
    private final HandlerThread mHandlerThread;

    /**
     * Reference to the {@link AdEventUploader} used to send events.
     */
    private AdEventUploader mEventUploader;

    /**
     * Stays null until start(). reportEvent uses that null to decide between queueing an event in
     * memory and posting it to the handler thread.
     */
    private Handler mHandler;
    /**
     * Synchronized because report methods can be called from any thread before start() assigns the
     * handler.
     */
    private List<AdEvent> mStartupEvents;

    /**
     * Private interface containing report and event name strings.
     */
    private interface EventNames {
        // Initialization events
        String INITIALIZED = "initialized";
        /**
         * These strings are written into each stored event as its name. Renaming one changes what
         * is uploaded.
         */
        String CONSENT = "gdpr_consent";

        String LOAD_CONFIG = "loadConfig";
        String FAILED_LOAD_CONFIG = "failedLoadConfig";
        String LOADED_CONFIG = "loadedConfig";

        String SHOW_LINE_ITEM = "showLineItem";

        String HIDDEN_IMPRESSION = "hiddenImpression";

        // Select Ads Events
        String SELECT_ADS_COMPLETED = "selectAdsCompleted";
        String SELECT_ADS_FAILED = "selectAdsFailed";

        // Select Ads Cache Request Events
        String SELECT_ADS_CACHE_REQUEST = "selectAdsCacheRequest";
        String SELECT_ADS_CACHE_REQUEST_COMPLETED = "selectAdsCacheRequestCompleted";
        String SELECT_ADS_CACHE_REQUEST_FAILED = "selectAdsCacheRequestFailed";

        // Load Line Item Events
        String LOAD_LINE_ITEM = "loadLineItem";
        String FAILED_LOAD_LINE_ITEM = "failedLoadLineItem";

        // Load Ad Events
        String LOAD_AD = "loadAd";
        String RESTART_LOAD_AD = "restartLoadAd";
        String FAILED_LOAD_AD = "failedLoadAd";
        String CONTINUE_LOADING_AD = "continueLoadingAd";
        String LOADED_AD = "loadedAd";
        String LOADED_AD_DETAILS = "loadedAdDetails";

        // Displayed Ad Events
        String ATTEMPT_AD = "attemptAd";
        String SKIPPED_AD = "skippedAd";
        String FAILED_AD = "failedAd";
        String DISPLAYED_AD = "displayedAd";
        String DISMISSED_AD = "dismissedAd";
        String DISCARDED_AD = "discardedAd";
        String BACKGROUNDED_AD = "backgroundedAd";
        String RESUMED_AD = "resumedAd";

        // Rotation Events
        String ENABLE_ROTATION = "enableRotation";
        String DISABLE_ROTATION = "disableRotation";
        String STOPPED_ROTATION = "stoppedRotation";

        // Video Interaction Events
        String CLICK = "click";
        String CLICK_DETAILS = "click_details";
        String BANNER_EXPAND_DETAILS = "banner_expand_details";
        String BANNER_COLLAPSE_DETAILS = "banner_collapse_details";
        String START = "start";
        String COMPLETE = "complete";
        String STOP = "stop";
        String FIRST_QUARTILE = "firstQuartile";
        String MIDPOINT = "midpoint";
        String THIRD_QUARTILE = "thirdQuartile";

        // Incentivized Ad Events
        String INCENTIVIZED_CREDIT_NOTIFY = "incentivizedCreditNotify";
        String INCENTIVIZED_CREDIT_PROCESSED = "incentivizedCreditProcessed";

        // Activity Events
        String ACTIVITY_STARTED = "activity_started";
        String ACTIVITY_STOP_TIME = "activity_stop_time";
        String ACTIVITY_CANCEL_DIALOG = "activity_cancel_dialog";
        String ACTIVITY_REWARD_VALIDATION_STARTED = "activity_reward_validation_started";
        String ACTIVITY_REWARD_VALIDATION_SUCCESS = "activity_reward_validation_success";
        String ACTIVITY_REWARD_VALIDATION_FAILED = "activity_reward_validation_failed";
        String ACTIVITY_CLIENT_COMPLETE = "activity_client_complete";

        // Surface Events
        String PROMPTED = "prompted";
        String PROMPT_ACCEPT = "prompt_accept";
        String SURFACED = "surfaced";
        String SURFACE_CLICK = "surface_click";

        // Remote Event Reporting Events
        String UNFULFILLED = "unfulfilled";
        String UNAVAILABLE = "unavailable";

        // Impression Events
        String IMPRESSION = "impression";
        String IMPRESSION_DETAILS = "impression_details";
        String IMPRESSION_SURFACED = "impression_surfaced";

        // Client Auction Events
        String CLIENT_AUCTION = "clientAuction";
        String CLIENT_AUCTION_RESULT = "clientAuctionResult";

        String MEMORY_STAT = "memoryStat";

        // Mobile Session Events (Unity)
        String MOBILE_SESSION_START = "mobileSessionStart";
        String MOPUB_INITIALIZED = "mopubInitialized";
    }

    /**
     * Private interface containing event data key strings.
     */
    private interface EventKeys {
        // Ad Fields
        String AD_SLOT_NAME = "adSlotName";
        /**
         * The data keys written into event bodies. Several are reused for values other than their
         * name suggests; the report methods note each case.
         */
        String AD_SLOT_NAMES = "adSlotNames";
        String AD_SLOT_TYPE = "adSlotType";
        String CREATIVE_ID = "creativeId";
        String CREATIVE_TYPE = "creativeType";
        String FIRST_REPORT = "firstReport";
        String HAS_DELEGATE = "hasDelegate";
        String IMPRESSION_ID = "impressionId";
        String IS_PRECACHE = "isPrecache";
        String IS_REUSE = "isReuse";
        String LINE_ITEM_ID = "lineItemId";
        String PROVIDER_ID = "providerId";
        String REQUEST_ID = "requestId";
        String ACTIVITY_ID = "activityId";

        // Load Ad Fields
        String LINE_ITEMS_ATTEMPTED = "lineItemsAttempted";

        // Impression fields
        String CACHED_MS = "cachedMs";
        String NETWORK_TYPE = "networkType";
        String NETWORK_REQUEST_ID = "networkRequestId";
        String AD_GROUP_ID = "adGroupId";
        String REVENUE = "revenue";

        // Activity fields
        String SURFACE_NAME = "surfaceName";
        String SLOT_COUNT = "slotCount";
        String DURATION = "duration";
        String DURATION_MS = "durationMs";
        String REMAINING = "remaining";
        String CONFIRMED = "confirmed";
        String CANCELLED = "cancelled";

        // State Fields
        String DISPLAY_STATE = "displayState";
        String RESTART_STATE = "restartState";
        String LOAD_STATE = "loadState";

        // Failure Fields
        String UNFULFILLED_CAUSE = "unfulfilledCause";
        String CAUSE = "cause";

        // Timespans, counts
        String START_MS = "startMs";
        String LOAD_MS = "loadMs";
        String LOAD_CREATIVE_MS = "loadCreativeMs";
        String PRECACHE_MS = "precacheMs";
        String SHOW_CREATIVE_MS = "showCreativeMs";
        String DISPLAY_MS = "displayMs";
        String BACKGROUND_MS = "backgroundMs";
        String ATTEMPT_MS = "attemptMs";
        String ROTATION_MS = "rotationMs";
        String PAUSE_MS = "pauseMs";
        String ROTATION_COUNT = "rotationCount";
        String IMPRESSION_COUNT = "impressionCount";
        String START_COUNT = "startCount";
        String URL = "url";
        String NOTIFY_COUNT = "notifyCount";
        String RETRY_LIMIT = "retryLimit";
        String SIZE = "size";
        String PREVIOUS_IMPRESSION_ID = "previousImpressionId";
        String LOADED_ITEMS_SIZE = "loadedItemsSize";

        // Mobile Session Events (Unity)
        String UNITY_VERSION = "unityVersion";

        // MoPub
        String NETWORK_SDKS = "networkSDKs";
        String IS_PRE_INIT_SDK = "isPreInitSDK";

        // Select Ads fields
        String SELECT_ADS_MS = "selectAdsMs";
        String AUTH_MS = "authMs";
        String PREPARE_SELECT_ADS_MS = "prepareSelectAdsMs";
        String CACHED_RESULT_DURATION = "cachedResultDuration";

        // Select Ads Cache Request fields
        String RETRIES = "retries";

        // Memory Stat Reporting
        String USED_MB = "usedMB";
        String DEVICE_THRESHOLD_MB = "deviceThresholdMB";
        String TOTAL_DEVICE_MB = "totalDeviceMB";
        String AVAILABLE_MB = "availableMB";
        String THRESHOLD_MB = "thresholdMB";

        String MESSAGE = "message";

        // Client Auction fields
        String WINNING_AD_SLOT_NAME = "winningAdSlotName";
        String SECOND_AD_SLOT_NAME = "secondAdSlotName";
        String SECOND_BID = "secondBid";
        String WINNING_REASON = "winningReason";
    }

    /**
     * Interface containing MoPub sdk version keys.
     */
    public interface MoPubInitializedKeys {
        /**
         * Version key names. Public, unlike the other key sets in this class.
         */
        String SDK_VERSION = "sdkVersion";
        String ADAPTER_VERSION = "adapterVersion";
    }

    /**
     * Create an instance of the DefaultAdReportService
     *
     * @param remoteService remote service to use for sending data to the backend.
     * @param storage       local storage to use for caching data.
     * @param config        AdSDK configuration model.
     * @param handlerThread background thread to run events on.
     */
    DefaultAdReportService(final AdRemoteService remoteService,
                           final AdLocalStorage storage,
                           final AdConfiguration config,
                           final HandlerThread handlerThread) {
        // The constructor only stores its collaborators. No thread, handler or uploader is used
        // until start().
        mRemoteService = remoteService;
        mLocalStorage = storage;
        mConfig = config;
        mHandlerThread = handlerThread;
        mStartupEvents = Collections.synchronizedList(new ArrayList<>());
    }

    /**
     * Called to inform the service that it's okay to start sending events.
     *
     * @param context  an android context
     * @param delegate delegate for the service if required
     * @param options  client options for configuring the service
     */
    @Override
    public void start(final Context context, AdsDelegate delegate, final ClientConfigOptions options) {
        // Requires handlerThread to be started already. HandlerThread.getLooper() returns null for
        // a thread that is not running, and a Handler cannot be built on a null looper.
        mEventUploader = new AdEventUploader(mRemoteService, mLocalStorage, mConfig, mHandlerThread.getLooper());

        // mHandler must be assigned before the replay loop below. While it is null, reportEvent
        // appends to mStartupEvents, which would add to the list the loop is iterating. Both take
        // the list's lock, so a report from another thread sees the handler once it is set.
        synchronized (mStartupEvents) {
            mHandler = new Handler(mHandlerThread.getLooper());
        }
        // The storage reset is posted before any replayed event, and the looper runs posts in
        // order, so the reset always runs before those events are added.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                mLocalStorage.resetAllEvents();
            }
        });

        // Replay any events stored while the service was not yet started.
        for (AdEvent event : mStartupEvents) {
            this.reportEvent(event);
        }
        // Clears the startup list so a second call to start() does not replay the same events
        // again.
        mStartupEvents.clear();

        // This is called on the caller's thread, while the replayed events are still waiting on
        // the handler thread.
        mEventUploader.sendEventsImmediately();
    }

    @Override
    public void setAdsDelegate(final AdsDelegate delegate) {
        // Do nothing.
    }

    @Override
    public void pause() {
        // Only valid between start() and destroy(). Outside that window mEventUploader is null.
        mEventUploader.pause();
    }

    @Override
    public void resume() {
        mEventUploader.resume();
    }

    /**
     * Shuts down the event uploader.
     */
    @Override
    public void destroy() {
        // The null check lets destroy() run more than once. mHandler is kept, so later reports are
        // still posted to the handler, but they ask the uploader for no flush.
        if (mEventUploader != null) {
            mEventUploader.shutdown();
            mEventUploader = null;
        }
    }

    /**
     * Report an ad event to the server
     *
     * @param event event to report
     */
    private void reportEvent(final AdEvent event) {
        // Reports without asking for an immediate upload.
        reportEvent(event, false);
    }

    /**
     * Events reported before start() have no handler yet, so they wait in mStartupEvents. The
     * flush request is not kept: start() replays them through the one-argument overload, so a
     * consent or impression reported early is stored but does not trigger an immediate upload.
     */
    private void reportEvent(final AdEvent event, final boolean shouldFlush) {
        synchronized (mStartupEvents) {
            if (mHandler == null) {
                mStartupEvents.add(event);
                return;
            }
        }

        // Everything after this point runs on the handler thread in posting order. Storage writes
        // and flushes therefore never run on the caller's thread, and events from one thread reach
        // storage in the order they were reported.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                // The reporting switch is read when the runnable runs, not when the event was
                // reported. A config change between the two decides whether a queued event is
                // kept.
                boolean shouldReportEvents = mConfig.shouldReportEvents();
                // When reporting is off the event is dropped, not stored for later. It still
                // appears in the verbose log, marked as not uploaded.
                if (shouldReportEvents) {
                    mLocalStorage.addEvent(event);
                    // A flush is only requested for an event that was actually stored.
                    if (shouldFlush) {
                        flush();
                    }
                }

                if (AdLog.isEnabled()) {
                    AdLog.v(LOG_TAG, (!shouldReportEvents ? "(NOT UPLOADED) " : "") + event.toString());
                }
            }
        });
    }

    /**
     * Force an update to the server with the current events in the queue
     */
    private void flush() {
        if (AdLog.isEnabled()) {
            AdLog.v(LOG_TAG, "Forcing flush of Report Events");
        }

        // Runs on the handler thread when called from reportEvent, after the event has been added
        // to storage. After destroy there is no uploader, and the stored event waits for the next
        // upload.
        final AdEventUploader uploader = mEventUploader;
        if (uploader != null) {
            uploader.sendEventsImmediately();
        }
    }

    /**
     * Adds select ads result fields to an event.
     *
     * @param event  event to add to
     * @param result result to extract data from
     */
    private static void addSelectAdsResultFieldsToEvent(AdEvent event, AdSlotResult result) {
        addSelectAdsResultFieldsToEvent(event, result, true);
    }

    /**
     * Adds select ads result fields to an event.
     *
     * @param event      event to add to
     * @param result     result to extract data from
     * @param showExtras should include the extra fields if available
     */
    private static void addSelectAdsResultFieldsToEvent(AdEvent event, AdSlotResult result, boolean showExtras) {
        // A null event or result makes this a no-op. Callers can pass a missing result without
        // checking it first.
        if (event == null || result == null) {
            return;
        }

        // Copy in LineItem fields
        addAdModelFieldsToEvent(event, result.ad, showExtras);

        if (!event.hasKey(EventKeys.AD_SLOT_NAME) && result.adSlotName != null) {
            event.set(EventKeys.AD_SLOT_NAME, result.adSlotName);
        }

        if (!event.hasKey(EventKeys.MESSAGE) && result.errorMessage != null) {
            event.set(EventKeys.MESSAGE, result.errorMessage);
        }

        if (!event.hasKey(EventKeys.REQUEST_ID) && result.requestId != null) {
            event.set(EventKeys.REQUEST_ID, result.requestId);
        }
    }

    /**
     * Uses showExtras true, so all available line item ids are copied.
     */
    private static void addAdModelFieldsToEvent(AdEvent event, LineItem model) {
        addAdModelFieldsToEvent(event, model, true);
    }

    private static void addAdModelFieldsToEvent(AdEvent event, LineItem model, String surfaceName) {
        // A null surfaceName is omitted. Otherwise surfaceName is written unconditionally, before
        // any line item field, and no line item field uses this key.
        if (surfaceName != null) {
            event.set(EventKeys.SURFACE_NAME, surfaceName);
        }
        addAdModelFieldsToEvent(event, model, true);
    }

    /**
     * Adds lineitem fields to an event.
     *
     * @param event      event to add to
     * @param model      model to extract data from
     * @param showExtras should include the extra fields if available
     */
    private static void addAdModelFieldsToEvent(AdEvent event, LineItem model, boolean showExtras) {
        // A null model leaves the event unchanged. Callers rely on this and pass line items that
        // may be null.
        if (event == null || model == null) {
            return;
        }

        // Slot name is filled from the model only when the caller has not already set one.
        if (!event.hasKey(EventKeys.AD_SLOT_NAME) && model.getAdSlotName() != null) {
            event.set(EventKeys.AD_SLOT_NAME, model.getAdSlotName());
        }

        if (!event.hasKey(EventKeys.IMPRESSION_ID) && model.getImpressionId() != null) {
            event.set(EventKeys.IMPRESSION_ID, model.getImpressionId());
        }

        if (!event.hasKey(EventKeys.REQUEST_ID) && model.getRequestId() != null) {
            event.set(EventKeys.REQUEST_ID, model.getRequestId());
        }

        // With showExtras false, only slot name, impression id, request id and slot type are
        // copied. Provider, activity, creative and line item ids are left out.
        if (showExtras) {
            if (!event.hasKey(EventKeys.PROVIDER_ID) && model.getProviderId() != null) {
                event.set(EventKeys.PROVIDER_ID, model.getProviderId());
            }

            if (!event.hasKey(EventKeys.ACTIVITY_ID) && model.getW2EActivityId() != null) {
                event.set(EventKeys.ACTIVITY_ID, model.getW2EActivityId());
            }

            // A creative id of 0 is treated as "not set" and is not sent. The same applies to a
            // line item id of 0 below.
            if (!event.hasKey(EventKeys.CREATIVE_ID) && model.getCreativeId() != 0) {
                event.set(EventKeys.CREATIVE_ID, model.getCreativeId());
            }

            if (!event.hasKey(EventKeys.CREATIVE_TYPE) && model.getAdCreativeType() != null) {
                event.set(EventKeys.CREATIVE_TYPE, model.getAdCreativeType().getKey());
            }

            if (!event.hasKey(EventKeys.LINE_ITEM_ID) && model.getLineItemId() != 0) {
                event.set(EventKeys.LINE_ITEM_ID, model.getLineItemId());
            }
        }

        // Slot type is copied whether or not showExtras is set.
        if (!event.hasKey(EventKeys.AD_SLOT_TYPE) && model.getAdSlotType() != null) {
            event.set(EventKeys.AD_SLOT_TYPE, model.getAdSlotType().getKey());
        }
    }


    /**
     * Report a named event to the server.
     *
     * @param adModel  Line Item
     * @param name event name.
     * @param data event data.
     */
    @Override
    public void report(final LineItem adModel, final String name, final JSONObject data) {
        try {
            // The caller's data object becomes the event body. Line item fields are only added for
            // keys that data does not already hold, so data wins on a clash.
            AdEvent event = new AdEvent(name, data);
            addAdModelFieldsToEvent(event, adModel);
            reportEvent(event);
        } catch (Exception e) {
            AdLog.e(LOG_TAG, "Exception in DefaultAdReportService.report", e);
        }
    }

    /**
     * Report a GDPR consent event.
     *
     * @param adModel  Line Item
     * @param data event data.
     */
    @Override
    public void reportConsent(final LineItem adModel, final JSONObject data) {
        try {
            AdEvent event = new AdEvent(EventNames.CONSENT, data);
            if (adModel != null) {
                addAdModelFieldsToEvent(event, adModel);
            }
            // Consent is the only event here that always asks for an immediate flush and also
            // accepts a null line item.
            reportEvent(event, true);
        } catch (Exception e) {
            AdLog.e(LOG_TAG, "Exception in DefaultAdReportService.report", e);
        }
    }

    /**
     * Report the initialization completed event to the server.
     */
    @Override
    public void reportInitialized() {
        try {
            AdEvent initializedEvent = new AdEvent(EventNames.INITIALIZED);
            reportEvent(initializedEvent);
        } catch (Exception e) {
            AdLog.e(LOG_TAG, "Exception in DefaultAdReportService.reportInitialized", e);
        }
    }

    @Override
    public void reportMoPubInitialized(final Map<String, Map<String, String>> networkSdks, final long duration, final boolean isPreInitSdk) {
        try {
            AdEvent event = new AdEvent(EventNames.MOPUB_INITIALIZED);
            event.set(EventKeys.DURATION, duration);
            event.set(EventKeys.NETWORK_SDKS, networkSdks);
            event.set(EventKeys.IS_PRE_INIT_SDK, isPreInitSdk);
            reportEvent(event);
        } catch (Exception exception) {
            AdLog.e(LOG_TAG, "Exception in DefaultAdReportService.reportMoPubInitialized", exception);
        }
    }

    @Override
    public void reportMobileSessionStart(final String unityVersion) {
        try {
            AdEvent event = new AdEvent(EventNames.MOBILE_SESSION_START);
            if (unityVersion != null) {
                event.set(EventKeys.UNITY_VERSION, unityVersion);
            }
            reportEvent(event);
        } catch (Exception e) {
            AdLog.e(LOG_TAG, "Exception in DefaultAdReportService.reportMobileSessionStart", e);
        }
    }

    @Override
    public void reportMemoryStats(String originSlotName, String originImpressionId, AdEvent.MemoryState cause, long usedMB, long availableMB, long thresholdMB, long deviceThresholdMB,
                                  long totalDeviceMB, String message) {
        try {
            AdEvent event = new AdEvent(EventNames.MEMORY_STAT);
            // The currently loaded event to blame.
            event.set(EventKeys.AD_SLOT_NAME, originSlotName);
            // Slot name and impression id are set even when null. They identify the loaded ad that
            // was current when memory was measured.
            event.set(EventKeys.IMPRESSION_ID, originImpressionId);

            // Memory status
            event.set(EventKeys.CAUSE, cause.memoryString);
            event.set(EventKeys.USED_MB, usedMB);
            event.set(EventKeys.DEVICE_THRESHOLD_MB, deviceThresholdMB);
            event.set(EventKeys.TOTAL_DEVICE_MB, totalDeviceMB);
            event.set(EventKeys.AVAILABLE_MB, availableMB);
            event.set(EventKeys.THRESHOLD_MB, thresholdMB);
            event.set(EventKeys.MESSAGE, message);

            reportEvent(event);
        } catch (Exception e) {
            AdLog.e(LOG_TAG, "Exception in DefaultAdReportService.reportMemoryStats", e);
        }
    }

    /**
     * Report an impression and ping the line item's tracking URLs.
     *
     * @param adModel line item that is getting the impression.
     * @param sendingProviderName provider associated with this adaptor.
     * @param cachingTimeSpan the amount of time we hung onto the ad.
     */
    @Override
    public void reportImpression(final LineItem adModel, final String sendingProviderName, long cachingTimeSpan) {
        try {
            AdEvent event = new AdEvent(EventNames.IMPRESSION);
            addAdModelFieldsToEvent(event, adModel);

            event.set(EventKeys.NETWORK_TYPE, sendingProviderName);

            // Zero or negative caching times are left off the event, not sent as 0.
            // reportDiscardedAd, by contrast, always sends the value.
            if (cachingTimeSpan > 0) {
                event.set(EventKeys.CACHED_MS, cachingTimeSpan);
            }

            // Impressions ask for an immediate flush rather than waiting for the next batch.
            reportEvent(event, true);

            // The ping runs after the event is posted. With a null adModel the event is still
            // queued, then getTrackingUrls throws, and the exception is only logged.
            pingTrackingUrls(adModel);

        } catch (Exception e) {
            AdLog.e(LOG_TAG, "Exception in DefaultAdReportService.reportImpression", e);
        }
    }

    /**
     * Report the details of an impression.
     *
     * @param impressionId line item impression id.
     * @param revenue amount returned by the ad provider network.
     * @param networkRequestId request id used by the ad provider network.
     * @param providerId provider associated with this adaptor.
     * @param adGroupId ad group id.
     * @param cachingTimeSpan total amount of time content was cached.
     */
    @Override
    public void reportImpressionDetails(final String impressionId,
                                        final Double revenue,
                                        final String networkRequestId,
                                        final String providerId,
                                        final String adGroupId,
                                        long cachingTimeSpan) {
        try {
            AdEvent event = new AdEvent(EventNames.IMPRESSION_DETAILS);

            event.set(EventKeys.IMPRESSION_ID, impressionId);

            // The provider id is stored under the networkType key.
            event.set(EventKeys.NETWORK_TYPE, providerId);
            event.set(EventKeys.NETWORK_REQUEST_ID, networkRequestId);
            event.set(EventKeys.AD_GROUP_ID, adGroupId);
            // A null revenue is sent as "0". Otherwise the value uses Double.toString, so 0.25
            // becomes "0.25".
            event.set(EventKeys.REVENUE, doubleToStringDefaultZero(revenue));

            if (cachingTimeSpan > 0) {
                event.set(EventKeys.CACHED_MS, cachingTimeSpan);
            }

            reportEvent(event, true);
        } catch (Exception e) {
            AdLog.e(LOG_TAG, "Exception in DefaultAdReportService.reportImpressionDetails", e);
        }
    }

    /**
     * Report when an impression is surfaced.
     *
     * @param adModel      line item that is getting the impression.
     * @param networkType  the network type that was seen.
     * @param surfaceName  the placement tied to the ad.
     * @param cachingTimeSpan  the amount of time we hung onto the ad.
     */
    @Override
    public void reportImpressionSurfaced(final LineItem adModel,
                                         final String networkType,
                                         final String surfaceName,
                                         long cachingTimeSpan) {
        try {
            AdEvent event = new AdEvent(EventNames.IMPRESSION_SURFACED);
            addAdModelFieldsToEvent(event, adModel);

            event.set(EventKeys.NETWORK_TYPE, networkType);
            event.set(EventKeys.SURFACE_NAME, surfaceName);

            if (cachingTimeSpan > 0) {
                event.set(EventKeys.CACHED_MS, cachingTimeSpan);
            }

            reportEvent(event, true);

            pingTrackingUrls(adModel);

        } catch (Exception e) {
            AdLog.e(LOG_TAG, "Exception in DefaultAdReportService.reportImpressionSurfaced", e);
        }
    }

    /**
     * Report unfulfilled when an invalid response from the remote service is found.
     * @param slotName slot name that was fired on
     * @param impressionId impression id that was attempted
     * @param cause string cause
     */
    @Override
    public void reportUnfulfilled(final String slotName, final String impressionId, final String cause) {
        try {
            AdEvent event = new AdEvent(EventNames.UNFULFILLED);
            event.set(EventKeys.AD_SLOT_NAME, slotName);
            event.set(EventKeys.IMPRESSION_ID, impressionId);
            event.set(EventKeys.UNFULFILLED_CAUSE, cause);
            reportEvent(event, true);
        } catch (Exception e) {
            AdLog.e(LOG_TAG, "Exception in DefaultAdReportService.reportUnfulfilled", e);
        }
    }

    /**
     * Report unavailable when a load fails at the remote service because no ads could be found.
     * @param slotName slot name that was fired on
     * @param impressionId impression id that was attempted
     * @param failedResult result that failed
     * @param cause failure cause
     */
    @Override
    public void reportUnavailable(final String slotName, final String impressionId, final AdSlotResult failedResult, final AdEvent.FailedAdCause cause) {
        try {
            AdEvent event = new AdEvent(EventNames.UNAVAILABLE);
            // Unlike the other callers, this fills from the result first and writes slot name and
            // impression id afterwards. The explicit arguments are set after the helper, so its
            // "only if absent" checks never protect them.
            addSelectAdsResultFieldsToEvent(event, failedResult);
            event.set(EventKeys.AD_SLOT_NAME, slotName);
            event.set(EventKeys.IMPRESSION_ID, impressionId);
            event.set(EventKeys.CAUSE, cause.causeString);
            reportEvent(event, true);
        } catch (Exception e) {
            AdLog.e(LOG_TAG, "Exception in DefaultAdReportService.reportUnavailable", e);
        }
    }

    /**
     * User has clicked on a line item. If the URL is to the redirector, don't report this.
     *
     * @param model line item being clicked on.
     * @param url url being clicked on.
     */
    @Override
    public void reportClick(final LineItem model, final String url) {
        try {
            String redirectorHost = mConfig.getRedirectorHost();

            if (!TextUtils.isEmpty(redirectorHost)
                    && !TextUtils.isEmpty(url)
                    && url.contains("://" + redirectorHost)) {
                return;
            }

            AdEvent event = new AdEvent(EventNames.CLICK);
            addAdModelFieldsToEvent(event, model);
            event.set(EventKeys.URL, url);
            reportEvent(event);
        } catch (Exception e) {
            AdLog.e(LOG_TAG, "Exception in DefaultAdReportService.reportClick", e);
        }
    }

    /**
     * User has clicked on a line item.
     *
     * @param model line item being clicked on.
     * @param networkRequestId network request id.
     * @param providerId provider id.
     * @param adGroupId ad group id.
     */
    @Override
    public void reportClickDetails(final LineItem model,
                                   final String networkRequestId,
                                   final String providerId,
                                   final String adGroupId) {
        try {
            AdEvent event = new AdEvent(EventNames.CLICK_DETAILS);
            addAdModelFieldsToEvent(event, model);
            event.set(EventKeys.NETWORK_REQUEST_ID, networkRequestId);
            event.set(EventKeys.NETWORK_TYPE, providerId);
            event.set(EventKeys.AD_GROUP_ID, adGroupId);
            reportEvent(event);
        } catch (Exception e) {
            AdLog.e(LOG_TAG, "Exception in DefaultAdReportService.reportClickDetails", e);
        }
    }

    /**
     * User has expanded a banner.
     *
     * @param model line item.
     * @param networkRequestId network request id.
     * @param providerId provider id.
     * @param adGroupId ad group id.
     */
    @Override
    public void reportBannerExpandDetails(final LineItem model,
                                   final String networkRequestId,
                                   final String providerId,
                                   final String adGroupId) {
        try {
            AdEvent event = new AdEvent(EventNames.BANNER_EXPAND_DETAILS);
            addAdModelFieldsToEvent(event, model);
            event.set(EventKeys.NETWORK_REQUEST_ID, networkRequestId);
            event.set(EventKeys.NETWORK_TYPE, providerId);
            event.set(EventKeys.AD_GROUP_ID, adGroupId);
            reportEvent(event);
        } catch (Exception e) {
            AdLog.e(LOG_TAG, "Exception in DefaultAdReportService.reportBannerExpandDetails", e);
        }
    }

    /**
     * User has collapsed a banner.
     *
     * @param model line item.
     * @param networkRequestId network request id.
     * @param providerId provider id.
     * @param adGroupId ad group id.
     */
    @Override
    public void reportBannerCollapseDetails(final LineItem model,
                                          final String networkRequestId,
                                          final String providerId,
                                          final String adGroupId) {
        try {
            AdEvent event = new AdEvent(EventNames.BANNER_COLLAPSE_DETAILS);
            addAdModelFieldsToEvent(event, model);
            event.set(EventKeys.NETWORK_REQUEST_ID, networkRequestId);
            event.set(EventKeys.NETWORK_TYPE, providerId);
            event.set(EventKeys.AD_GROUP_ID, adGroupId);
            reportEvent(event);
        } catch (Exception e) {
            AdLog.e(LOG_TAG, "Exception in DefaultAdReportService.reportBannerCollapseDetails", e);
        }
    }

    /**
     * Reports when the SDK has successfully finished the getAds call.
     *
     * @param slotNames    array of the slot names that were selected for.
     * @param requestId    request identification
     * @param duration     duration.
     * @param callMs       time spent in the select ads call.
     * @param authMs       time spent authenticating.
     */
    @Override
    public void reportSelectAdsCompleted(List<String> slotNames, String requestId, long duration, long callMs, long authMs, long selectAdsPreparationTime, long retryCount) {
        try {
            AdEvent completed = new AdEvent(EventNames.SELECT_ADS_COMPLETED);
            // Slot names are joined with single spaces, so ["a", "b"] becomes "a b".
            completed.set(EventKeys.AD_SLOT_NAMES, buildSlotNameString(slotNames));
            completed.set(EventKeys.REQUEST_ID, requestId);
            // slotNames must not be null. buildSlotNameString would accept null, but size() then
            // throws, and the event is dropped and logged.
            completed.set(EventKeys.SLOT_COUNT, slotNames.size());
            completed.set(EventKeys.DURATION_MS, duration);
            completed.set(EventKeys.SELECT_ADS_MS, callMs);
            completed.set(EventKeys.AUTH_MS, authMs);
            completed.set(EventKeys.PREPARE_SELECT_ADS_MS, selectAdsPreparationTime);
            completed.set(EventKeys.CACHED_RESULT_DURATION, retryCount);
            reportEvent(completed);
        } catch (Exception e) {
            AdLog.e(LOG_TAG, "Exception in DefaultAdReportService.reportSelectAdsCompleted", e);
        }
    }

    /**
     * Reports when the SDK has failed to finish the getAds call.
     *
     * @param slotNames    combined ad slot names, user for invalidating the result set as a whole.
     * @param requestId    request identifier for the getAds call
     * @param duration     duration for the entire call.
     * @param callMs       time spent in the select ads call.
     * @param authMs       time spent authenticating.
     * @param cause        cause for the failure.
     * @param message      any additional error message context to report.
     */
    @Override
    public void reportSelectAdsFailed(List<String> slotNames, String requestId, long duration, long callMs, long authMs, long selectAdsPreparationTime, AdEvent.FailedSelectAdsCause cause, String message) {
        try {
            AdEvent failed = new AdEvent(EventNames.SELECT_ADS_FAILED);
            failed.set(EventKeys.AD_SLOT_NAMES, buildSlotNameString(slotNames));
            failed.set(EventKeys.REQUEST_ID, requestId);
            // As in reportSelectAdsCompleted, a null slotNames list ends in the catch block and
            // the failure is not reported.
            failed.set(EventKeys.SLOT_COUNT, slotNames.size());
            failed.set(EventKeys.DURATION_MS, duration);
            failed.set(EventKeys.SELECT_ADS_MS, callMs);
            failed.set(EventKeys.AUTH_MS, authMs);
            failed.set(EventKeys.PREPARE_SELECT_ADS_MS, selectAdsPreparationTime);
            // cause must not be null. Reading causeString from null throws, and the event is
            // dropped.
            failed.set(EventKeys.CAUSE, cause.causeString);
            failed.set(EventKeys.MESSAGE, message);

            reportEvent(failed);
        } catch (Exception e) {
            AdLog.e(LOG_TAG, "Exception in DefaultAdReportService.reportSelectAdsFailed", e);
        }
    }

    @Override
    public void reportSelectAdsCacheRequest(String slotNames, String requestId) {
        try {
            AdEvent requestStarted = new AdEvent(EventNames.SELECT_ADS_CACHE_REQUEST);
            requestStarted.set(EventKeys.AD_SLOT_NAMES, slotNames);
            requestStarted.set(EventKeys.REQUEST_ID, requestId);
            reportEvent(requestStarted);
        } catch (Exception e) {
            AdLog.e(LOG_TAG, "Exception in DefaultAdReportService.reportSelectAdsCacheRequest", e);
        }
    }

    @Override
    public void reportSelectAdsCacheRequestCompleted(String slotNames, String requestId, long duration, long ttl, int retries, String message) {
        try {
            AdEvent requestCompleted = new AdEvent(EventNames.SELECT_ADS_CACHE_REQUEST_COMPLETED);
            requestCompleted.set(EventKeys.AD_SLOT_NAMES, slotNames);
            requestCompleted.set(EventKeys.REQUEST_ID, requestId);
            requestCompleted.set(EventKeys.DURATION_MS, duration);
            requestCompleted.set(EventKeys.SELECT_ADS_MS, ttl);
            requestCompleted.set(EventKeys.RETRIES, retries);
            requestCompleted.set(EventKeys.MESSAGE, message);
            reportEvent(requestCompleted);
        } catch (Exception e) {
            AdLog.e(LOG_TAG, "Exception in DefaultAdReportService.reportSelectAdsCacheRequestCompleted", e);
        }
    }

    @Override
    public void reportSelectAdsCacheRequestFailed(String slotNames, String requestId, long duration, long ttl, int retries, String message) {
        try {
            AdEvent requestFailure = new AdEvent(EventNames.SELECT_ADS_CACHE_REQUEST_FAILED);
            requestFailure.set(EventKeys.AD_SLOT_NAMES, slotNames);
            requestFailure.set(EventKeys.REQUEST_ID, requestId);
            requestFailure.set(EventKeys.DURATION_MS, duration);
            requestFailure.set(EventKeys.SELECT_ADS_MS, ttl);
            requestFailure.set(EventKeys.RETRIES, retries);
            // The failure message is sent under the cause key, not the message key.
            requestFailure.set(EventKeys.CAUSE, message);
            reportEvent(requestFailure);
        } catch (Exception e) {
            AdLog.e(LOG_TAG, "Exception in DefaultAdReportService.reportSelectAdsCacheRequestFailed", e);
        }
    }

    /**
     * User has requested a load ad event for an ad slot.
     *
     * @param adSlotName the name of the ad slot loading.
     * @param adSlotType the ad slot type loading.
     * @param requestId  request identifier for the getAds call.
     * @param isPrecache whether or not this request is a precache.
     */
    @Override
    public void reportLoadAd(final String adSlotName, final LineItem.AdSlotType adSlotType, final String requestId, boolean isPrecache) {
        try {
            AdEvent event = new AdEvent(EventNames.LOAD_AD);
            event.set(EventKeys.AD_SLOT_NAME, adSlotName);
            // adSlotType must not be null here, unlike reportFailedLoadAd, which checks it first.
            event.set(EventKeys.AD_SLOT_TYPE, adSlotType.getKey());
            event.set(EventKeys.REQUEST_ID, requestId);
            event.set(EventKeys.IS_PRECACHE, isPrecache);
            reportEvent(event);
        } catch (Exception e) {
            AdLog.e(LOG_TAG, "Exception in DefaultAdReportService.reportLoadAd", e);
        }
    }

    /**
     * User has restart the load ad event.
     *
     * @param adModel    line item that was being loaded before the restart.
     * @param adSlotName the name of the ad slot loading.
     * @param adSlotType the ad slot type loading
     * @param loadState  state of the load
     * @param precacheTimeSpan the amount of time we were precaching before we were restarted.
     */
    @Override
    public void reportRestartLoadAd(
            final LineItem adModel,
            final String adSlotName,
            final LineItem.AdSlotType adSlotType,
            final String loadState,
            final long precacheTimeSpan) {
        try {
            AdEvent event = new AdEvent(EventNames.RESTART_LOAD_AD);
            event.set(EventKeys.AD_SLOT_NAME, adSlotName);
            event.set(EventKeys.AD_SLOT_TYPE, adSlotType.getKey());
            event.set(EventKeys.LOAD_STATE, loadState);
            event.set(EventKeys.PRECACHE_MS, precacheTimeSpan);
            // Slot name and type are already set above, so only the impression id and request id
            // can come from adModel. Extras are suppressed.
            addAdModelFieldsToEvent(event, adModel, false);
            reportEvent(event);
        } catch (Exception e) {
            AdLog.e(LOG_TAG, "Exception in DefaultAdReportService.reportRestartLoadAd", e);
        }
    }

    /**
     * User has experienced a failed load ad event.
     *
     * @param adSlotName the ad slot name that is failing.
     * @param result     result returned that is failing.
     * @param adSlotType the ad slot type that is failing.
     * @param isPrecache whether or not to include the precache flag.
     * @param loadMs     the amount of time spent loading content.
     * @param cause      failure cause.
     * @param errorMessage any additional error message.
     * @param lineItemsAttempted number of line items attempted while trying to load the ad.
     * @param displayState display state when fail occurred.
     * @param restartState restart state.
     */
    @Override
    public void reportFailedLoadAd(final String adSlotName, final AdSlotResult result, final LineItem.AdSlotType adSlotType, final boolean isPrecache, final long loadMs, final AdEvent.FailedLoadAdCause cause, final String errorMessage, long lineItemsAttempted, final AdEvent.DisplayState displayState, final AdEvent.RestartState restartState) {
        try {
            AdEvent event = new AdEvent(EventNames.FAILED_LOAD_AD);
            event.set(EventKeys.AD_SLOT_NAME, adSlotName);

            if (adSlotType != null) {
                // A null slot type is simply omitted here.
                event.set(EventKeys.AD_SLOT_TYPE, adSlotType.getKey());
            }

            event.set(EventKeys.IS_PRECACHE, isPrecache);
            event.set(EventKeys.LOAD_MS, loadMs);
            // cause, displayState and restartState must all be non-null. Any null throws, and the
            // failed-load event is not reported.
            event.set(EventKeys.CAUSE, cause.causeString);
            event.set(EventKeys.MESSAGE, errorMessage);
            event.set(EventKeys.LINE_ITEMS_ATTEMPTED, lineItemsAttempted);
            event.set(EventKeys.DISPLAY_STATE, displayState.stateString);
            event.set(EventKeys.RESTART_STATE, restartState.stateString);
            // The helper runs last, so slot name and message come from the arguments, not from the
            // result. The line item's extra ids are left out.
            addSelectAdsResultFieldsToEvent(event, result, false);
            reportEvent(event);
        } catch (Exception e) {
            AdLog.e(LOG_TAG, "Exception in DefaultAdReportService.reportFailedLoadAd", e);
        }
    }

    /**
     * Report that loading an ad continues after a failure.
     *
     * @param adSlotName  the ad slot name that is failing.
     * @param result      result returned that is failing.
     * @param adSlotType  the ad slot type that is failing.
     * @param isPrecache  whether or not to include the precache flag.
     * @param loadMs      the amount of time spent loading content.
     * @param cause       failure cause.
     * @param errorMessage any additional error message
     * @param lineItemsAttempted number of line items attempted while trying to load the ad.
     * @param displayState display state when fail occurred.
     * @param restartState restart state.
     * @param firstReport  whether this is the first report.
     */
    @Override
    public void reportContinueLoadAd(final String adSlotName, final AdSlotResult result, final LineItem.AdSlotType adSlotType, final boolean isPrecache, final long loadMs, final AdEvent.FailedLoadAdCause cause, final String errorMessage, long lineItemsAttempted, final AdEvent.DisplayState displayState, final AdEvent.RestartState restartState, boolean firstReport) {
        try {
            AdEvent event = new AdEvent(EventNames.CONTINUE_LOADING_AD);
            event.set(EventKeys.AD_SLOT_NAME, adSlotName);

            if (adSlotType != null) {
                event.set(EventKeys.AD_SLOT_TYPE, adSlotType.getKey());
            }

            event.set(EventKeys.IS_PRECACHE, isPrecache);
            event.set(EventKeys.LOAD_MS, loadMs);
            event.set(EventKeys.CAUSE, cause.causeString);
            event.set(EventKeys.MESSAGE, errorMessage);
            event.set(EventKeys.LINE_ITEMS_ATTEMPTED, lineItemsAttempted);
            event.set(EventKeys.DISPLAY_STATE, displayState.stateString);
            event.set(EventKeys.RESTART_STATE, restartState.stateString);
            // The firstReport argument is sent under the firstReport key exactly as passed.
            event.set(EventKeys.FIRST_REPORT, firstReport);
            addSelectAdsResultFieldsToEvent(event, result, false);
            reportEvent(event);
        } catch (Exception e) {
            AdLog.e(LOG_TAG, "Exception in DefaultAdReportService.reportContinueLoadAd", e);
        }
    }

    /**
     * User has started to load a line item for a slot.
     *
     * @param adModel           line item loading.
     * @param loadStartTime     start time.
     * @param lineItemsAttempted number of line items attempted while trying to load the ad.
     */
    @Override
    public void reportLoadLineItem(final LineItem adModel, final long loadStartTime, long lineItemsAttempted) {
        try {
            AdEvent event = new AdEvent(EventNames.LOAD_LINE_ITEM);
            event.set(EventKeys.START_MS, loadStartTime);
            event.set(EventKeys.LINE_ITEMS_ATTEMPTED, lineItemsAttempted);
            addAdModelFieldsToEvent(event, adModel);
            reportEvent(event);
        } catch (Exception e) {
            AdLog.e(LOG_TAG, "Exception in DefaultAdReportService.reportLoadLineItem", e);
        }
    }

    /**
     * User has experienced a failed line item load attempt.
     *
     * @param adSlotName the ad slot being loaded.
     * @param requestId the request ID from which this line item was selected.
     * @param adModel failing line item.
     * @param loadCreativeTimeSpan time spent loading the creative.
     * @param cause failure cause.
     * @param errorMessage optional error message.
     */
    @Override
    public void reportFailedLoadLineItem(final String adSlotName, final String requestId, final LineItem adModel, final long loadCreativeTimeSpan, final AdEvent.FailedLoadLineItemCause cause, final String errorMessage) {
        try {
            AdEvent event = new AdEvent(EventNames.FAILED_LOAD_LINE_ITEM);
            event.set(EventKeys.AD_SLOT_NAME, adSlotName);
            event.set(EventKeys.REQUEST_ID, requestId);
            event.set(EventKeys.LOAD_CREATIVE_MS, loadCreativeTimeSpan);

            // For provider failures the message is appended to the cause. Cause text "p" with
            // message "timeout" gives "p:timeout", and a null message gives "p:null". Other causes
            // send the cause text alone.
            if (cause == AdEvent.FailedLoadLineItemCause.ProviderFailed) {
                // StringBuilder appends the text "null" for a null message.
                event.set(EventKeys.CAUSE, new StringBuilder(cause.causeString).append(":").append(errorMessage).toString());
            } else {
                event.set(EventKeys.CAUSE, cause.causeString);
            }
            event.set(EventKeys.MESSAGE, errorMessage);
            addAdModelFieldsToEvent(event, adModel);
            reportEvent(event);
        } catch (Exception e) {
            AdLog.e(LOG_TAG, "Exception in DefaultAdReportService.reportFailedLoadLineItem", e);
        }
    }

    /**
     * User has experienced a failed line item load attempt.
     *
     * @param adModel failing line item.
     * @param loadCreativeTimeSpan time spent loading the creative.
     * @param cause failure cause.
     * @param errorMessage optional error message.
     */
    @Override
    public void reportFailedLoadLineItem(final LineItem adModel, final long loadCreativeTimeSpan, final AdEvent.FailedLoadLineItemCause cause, final String errorMessage) {
        // Delegates with a null slot name and null request id. It does not look them up from
        // adModel itself.
        this.reportFailedLoadLineItem(null, null, adModel, loadCreativeTimeSpan, cause, errorMessage);
    }

    /**
     * User has successfully loaded a line item.
     *
     * @param adModel        line item loaded.
     * @param isPrecache     whether or not this was a precache attempt.
     * @param isReuse        whether or not this line item was wired for re-use.
     * @param loadMs         the amount of time spent loading content.
     * @param loadCreativeMs time spent loading the creative.
     * @param lineItemsAttempted number of line items attempted while trying to load the ad.
     * @param displayState display state when fail occurred.
     * @param restartState restart state.
     */
    @Override
    public void reportLoadedAd(final LineItem adModel,
                               final boolean isPrecache,
                               final boolean isReuse,
                               final long loadMs,
                               final long loadCreativeMs,
                               long lineItemsAttempted,
                               final AdEvent.DisplayState displayState,
                               final AdEvent.RestartState restartState) {
        try {
            AdEvent event = new AdEvent(EventNames.LOADED_AD);
            event.set(EventKeys.IS_PRECACHE, isPrecache);
            event.set(EventKeys.IS_REUSE, isReuse);
            event.set(EventKeys.LOAD_MS, loadMs);
            event.set(EventKeys.LOAD_CREATIVE_MS, loadCreativeMs);
            event.set(EventKeys.LINE_ITEMS_ATTEMPTED, lineItemsAttempted);
            // displayState and restartState must be non-null, or the loaded event is dropped in
            // the catch block.
            event.set(EventKeys.DISPLAY_STATE, displayState.stateString);
            event.set(EventKeys.RESTART_STATE, restartState.stateString);
            addAdModelFieldsToEvent(event, adModel);
            reportEvent(event);
        } catch (Exception e) {
            AdLog.e(LOG_TAG, "Exception in DefaultAdReportService.reportLoadedAd", e);
        }
    }


    /**
     * User has successfully loaded a line item.
     *
     * @param adModel line item loaded.
     * @param requestId request id.
     * @param networkRequestId ad provider network objectId.
     * @param networkType ad provider network type.
     * @param adGroupId ad group id.
     * @param revenue ad revenue.
     */
    @Override
    public void reportLoadedAdDetails(LineItem adModel,
                                      final String requestId,
                                      final String networkRequestId,
                                      final String networkType,
                                      final String adGroupId,
                                      final Double revenue) {
        try {
            AdEvent event = new AdEvent(EventNames.LOADED_AD_DETAILS);
            event.set(EventKeys.REQUEST_ID, requestId);
            event.set(EventKeys.NETWORK_REQUEST_ID, networkRequestId);
            event.set(EventKeys.NETWORK_TYPE, networkType);
            event.set(EventKeys.AD_GROUP_ID, adGroupId);
            // Missing revenue is sent as "0", the same as in impression details.
            event.set(EventKeys.REVENUE, doubleToStringDefaultZero(revenue));
            addAdModelFieldsToEvent(event, adModel);
            reportEvent(event);
        } catch (Exception e) {
            AdLog.e(LOG_TAG, "Exception in DefaultAdReportService.reportLoadedAdDetails", e);
        }
    }

    /**
     * User has successfully loaded a line item but should not display.
     *
     * @param adModel        line item loaded.
     * @param loadCreativeMs time spent loading the creative.
     * @param displayState   the state of the display.
     */
    @Override
    public void reportHiddenImpression(final LineItem adModel, final long loadCreativeMs,
                                       final String displayState) {
        try {
            AdEvent event = new AdEvent(EventNames.HIDDEN_IMPRESSION);
            event.set(EventKeys.LOAD_CREATIVE_MS, loadCreativeMs);
            // The display state string is sent under the loadState key.
            event.set(EventKeys.LOAD_STATE, displayState);
            addAdModelFieldsToEvent(event, adModel);
            reportEvent(event);
        } catch (Exception e) {
            AdLog.e(LOG_TAG, "Exception in DefaultAdReportService.reportHiddenImpression", e);
        }
    }

    /**
     * User has discarded a loaded ad and is attempting to load a new one.
     *
     * @param adModel lineitem that is discarded.
     * @param cachingTimeSpan the amount of time we hung onto the ad before we discarded it.
     * @param cause the reason why we were discarding this line item.
     */
    @Override
    public void reportDiscardedAd(final LineItem adModel, long cachingTimeSpan, final AdEvent.DiscardCause cause) {
        try {
            // The line item fields are added before the caching time and cause.
            AdEvent event = new AdEvent(EventNames.DISCARDED_AD);
            addAdModelFieldsToEvent(event, adModel);
            // Sent even when zero or negative, unlike the impression events, which omit it.
            event.set(EventKeys.CACHED_MS, cachingTimeSpan);
            event.set(EventKeys.CAUSE, cause.causeString);
            reportEvent(event);
        } catch (Exception e) {
            AdLog.e(LOG_TAG, "Exception in DefaultAdReportService.reportDiscardedAd", e);
        }
    }

    /**
     * The SDK has been requested to show a slot/type.
     *
     * @param adSlotName slot being shown.
     * @param adSlotType the type of slot being shown.
     * @param loadState  state of the load being in.
     * @param precacheDuration the amount of time we were precaching before we were restarted.
     * @param rotationCount number of times the ad at this slot has rotated.
     * @param impressionId the rotation impression Id.
     */
    @Override
    public void reportAttemptAd(
            final String adSlotName,
            final LineItem.AdSlotType adSlotType,
            final String loadState,
            final long precacheDuration,
            final int rotationCount,
            final String impressionId) {

        try {
            AdEvent showRequest = new AdEvent(EventNames.ATTEMPT_AD);
            showRequest.set(EventKeys.AD_SLOT_NAME, adSlotName);
            // adSlotType must not be null. getKey() would throw, and the attempt would not be
            // reported.
            showRequest.set(EventKeys.AD_SLOT_TYPE, adSlotType.getKey());
            showRequest.set(EventKeys.LOAD_STATE, loadState);
            showRequest.set(EventKeys.PRECACHE_MS, precacheDuration);
            showRequest.set(EventKeys.ROTATION_COUNT, rotationCount);
            showRequest.set(EventKeys.IMPRESSION_ID, impressionId);
            reportEvent(showRequest);
        } catch (Exception e) {
            AdLog.e(LOG_TAG, "Exception in DefaultAdReportService.reportAttemptAd", e);
        }
    }

    /**
     * The SDK has been requested to show a slot/type that got skipped.
     *
     * @param adSlotName slot being shown.
     * @param adSlotType the type of slot being shown.
     */
    @Override
    public void reportSkippedAd(
            final String adSlotName,
            final LineItem.AdSlotType adSlotType) {
        try {
            AdEvent showRequest = new AdEvent(EventNames.SKIPPED_AD);
            showRequest.set(EventKeys.AD_SLOT_NAME, adSlotName);
            showRequest.set(EventKeys.AD_SLOT_TYPE, adSlotType.getKey());
            reportEvent(showRequest);
        } catch (Exception e) {
            AdLog.e(LOG_TAG, "Exception in DefaultAdReportService.reportSkippedAd", e);
        }
    }

    /**
     * User has experienced an error attempting to show an ad.
     *
     * @param adSlotName name of the ad slot being wired in.
     * @param result slot result being wired in.
     * @param adSlotType ad slot type being wired in.
     * @param attemptMs amount of time spent attempting to show the ad.
     * @param rotationCount number of times the ad at this slot has rotated.
     * @param cause reason for the error.
     * @param errorMessage string error message (optional)
     * @param showCreativeMs amount of time spent showing the creative/duration of display.
     */
    @Override
    public void reportFailedAd(final String adSlotName,
                               final AdSlotResult result,
                               final LineItem.AdSlotType adSlotType,
                               final long attemptMs,
                               final int rotationCount,
                               final AdEvent.FailedAdCause cause,
                               final String errorMessage,
                               final long showCreativeMs) {
        try {
            AdEvent event = new AdEvent(EventNames.FAILED_AD);

            event.set(EventKeys.AD_SLOT_NAME, adSlotName);

            if (adSlotType != null) {
                event.set(EventKeys.AD_SLOT_TYPE, adSlotType.getKey());
            }

            event.set(EventKeys.ATTEMPT_MS, attemptMs);
            event.set(EventKeys.ROTATION_COUNT, rotationCount);
            event.set(EventKeys.CAUSE, cause.causeString);
            event.set(EventKeys.MESSAGE, errorMessage);
            event.set(EventKeys.SHOW_CREATIVE_MS, showCreativeMs);
            // Unlike reportFailedLoadAd, this copies the extra line item ids from the result as
            // well.
            addSelectAdsResultFieldsToEvent(event, result);
            reportEvent(event);
        } catch (Exception e) {
            AdLog.e(LOG_TAG, "Exception in DefaultAdReportService.reportFailedAd", e);
        }
    }

    /**
     * User has successfully shown a line item.
     *
     * @param adModel lineitem that is getting shown.
     * @param attemptMs amount of time spent attempting to show the ad.
     * @param showCreativeMs amount of time spent showing the creative/duration of display.
     * @param rotationCount number of times the ad at this slot has rotated.
     */
    @Override
    public void reportDisplayedAd(final LineItem adModel,
                                  final long attemptMs,
                                  final long showCreativeMs,
                                  final int rotationCount) {
        try {
            AdEvent event = new AdEvent(EventNames.DISPLAYED_AD);
            event.set(EventKeys.ATTEMPT_MS, attemptMs);
            event.set(EventKeys.SHOW_CREATIVE_MS, showCreativeMs);
            event.set(EventKeys.ROTATION_COUNT, rotationCount);
            addAdModelFieldsToEvent(event, adModel);
            reportEvent(event);
        } catch (Exception e) {
            AdLog.e(LOG_TAG, "Exception in DefaultAdReportService.reportDisplayedAd", e);
        }
    }

    /**
     * User has dismissed an ad.
     *
     * @param adModel line item being dismissed.
     * @param displayTimeSpan amount of time the ad was being displayed
     */
    @Override
    public void reportDismissedAd(final LineItem adModel, final long displayTimeSpan) {
        try {
            AdEvent event = new AdEvent(EventNames.DISMISSED_AD);
            event.set(EventKeys.DISPLAY_MS, displayTimeSpan);
            addAdModelFieldsToEvent(event, adModel);
            reportEvent(event);
        } catch (Exception e) {
            AdLog.e(LOG_TAG, "Exception in DefaultAdReportService.reportDismissedAd", e);
        }
    }

    /**
     * An ad has been backgrounded.
     *
     * @param adModel line item being backgrounded.
     * @param displayState the state when reporting the backgrounding.
     * @param loadMs amount of time spent loading
     * @param displayMs amount of time the ad was being displayed
     * @param backgroundMs amount of time spent in the background
     */
    @Override
    public void reportBackgroundedAd(final LineItem adModel,
                                     final AdEvent.DisplayState displayState,
                                     final long loadMs,
                                     final long displayMs,
                                     final long backgroundMs) {
        try {
            AdEvent event = new AdEvent(EventNames.BACKGROUNDED_AD);
            event.set(EventKeys.DISPLAY_STATE, displayState.stateString);
            event.set(EventKeys.LOAD_MS, loadMs);
            event.set(EventKeys.DISPLAY_MS, displayMs);
            event.set(EventKeys.BACKGROUND_MS, backgroundMs);
            addAdModelFieldsToEvent(event, adModel);
            reportEvent(event);
        } catch (Exception e) {
            AdLog.e(LOG_TAG, "Exception in DefaultAdReportService.reportBackgroundedAd", e);
        }
    }

    /**
     * @param adModel line item being resumed.
     * @param displayState the state when reporting the resume.
     * @param backgroundMs amount of time spent in the background
     * @param wasSlept reported as the cancelled flag
     */
    @Override
    public void reportResumedAd(final LineItem adModel,
                                AdEvent.DisplayState displayState,
                                final long backgroundMs,
                                final boolean wasSlept) {
        try {
            AdEvent event = new AdEvent(EventNames.RESUMED_AD);
            event.set(EventKeys.DISPLAY_STATE, displayState.stateString);
            event.set(EventKeys.BACKGROUND_MS, backgroundMs);
            // wasSlept is sent under the cancelled key.
            event.set(EventKeys.CANCELLED, wasSlept);
            addAdModelFieldsToEvent(event, adModel);
            reportEvent(event);
        } catch (Exception e) {
            AdLog.e(LOG_TAG, "Exception in DefaultAdReportService.reportResumedAd", e);
        }
    }

    /**
     * Enable rotation of the ad at the specified slot.
     *
     * @param adSlotName slot name that is enabled.
     * @param impressionCount start count reported for the supplied slot.
     * @param pauseMsProperty the amount of time spent between shows.
     */
    @Override
    public void reportEnableRotation(final String adSlotName, final int impressionCount,
                                     final long pauseMsProperty) {
        try {
            AdEvent event = new AdEvent(EventNames.ENABLE_ROTATION);
            event.set(EventKeys.AD_SLOT_NAME, adSlotName);
            // The impression count is sent under the startCount key.
            event.set(EventKeys.START_COUNT, impressionCount);
            event.set(EventKeys.PAUSE_MS, pauseMsProperty);
            reportEvent(event);
        } catch (Exception e) {
            AdLog.e(LOG_TAG, "Exception in DefaultAdReportService.reportEnableRotation", e);
        }
    }

    /**
     * Disable rotation of the ad at the specified slot.
     *
     * @param adSlotName slot being disabled.
     * @param requestId request that is disabling the rotation
     * @param result select ads result.
     * @param impressionCount number of impressions tracked over the entire ad rotation for the supplied slot.
     * @param rotationMs length of the entire time spent rotating the ad.
     */
    @Override
    public void reportDisableRotation(final String adSlotName,
                                      final String requestId,
                                      final AdSlotResult result,
                                      final int impressionCount,
                                      final long rotationMs) {
        try {
            AdEvent event = new AdEvent(EventNames.DISABLE_ROTATION);
            event.set(EventKeys.AD_SLOT_NAME, adSlotName);
            event.set(EventKeys.REQUEST_ID, requestId);
            event.set(EventKeys.IMPRESSION_COUNT, impressionCount);
            event.set(EventKeys.ROTATION_MS, rotationMs);
            addSelectAdsResultFieldsToEvent(event, result);
            reportEvent(event);
        } catch (Exception e) {
            AdLog.e(LOG_TAG, "Exception in DefaultAdReportService.reportDisableRotation", e);
        }
    }

    /**
     * Report when rotation is stopped.
     *
     * @param adSlotName the name of the ad slot being stopped.
     * @param requestId request that is disabling the rotation
     * @param result select ads result.
     * @param cause the reason for stopping rotation.
     * @param impressionCount the number of impressions seen for this slot.
     * @param rotationMs the amount of time spent rotating this ad slot.
     */
    @Override
    public void reportStoppedRotation(final String adSlotName,
                                      final String requestId,
                                      final AdSlotResult result,
                                      final String cause,
                                      final int impressionCount,
                                      final long rotationMs) {
        try {
            AdEvent event = new AdEvent(EventNames.STOPPED_ROTATION);
            event.set(EventKeys.AD_SLOT_NAME, adSlotName);
            event.set(EventKeys.REQUEST_ID, requestId);
            event.set(EventKeys.CAUSE, cause);
            event.set(EventKeys.IMPRESSION_COUNT, impressionCount);
            event.set(EventKeys.ROTATION_MS, rotationMs);
            addSelectAdsResultFieldsToEvent(event, result);
            reportEvent(event);
        } catch (Exception e) {
            AdLog.e(LOG_TAG, "Exception in DefaultAdReportService.reportStoppedRotation", e);
        }
    }

    /**
     * Report the time to show a specific ad
     * @param adModel   line item
     * @param timeShowingAd     time taken to show the line item in ms
     */
     @Override
     public void reportShowLineItem(final LineItem adModel,
                                   final long timeShowingAd) {
        try {
            AdEvent event = new AdEvent(EventNames.SHOW_LINE_ITEM);
            // The show duration is sent under the startMs key.
            event.set(EventKeys.START_MS, timeShowingAd);
            addAdModelFieldsToEvent(event, adModel);
            reportEvent(event);
        } catch (Exception e) {
            AdLog.e(LOG_TAG, "Exception in DefaultAdReportService.reportShowLineItem", e);
        }
    }

    /**
     * Report a client auction.
     */
    @Override
    public void reportClientAuction(final String slotNames,
                                    final String impressionIds,
                                    final int size,
                                    final int cachedSize,
                                    final String previousImpressionIds) {
        try {
            AdEvent event = new AdEvent(EventNames.CLIENT_AUCTION);
            event.set(EventKeys.AD_SLOT_NAMES, slotNames);
            // The impressionIds string goes under the singular impressionId key, and cachedSize
            // under loadedItemsSize.
            event.set(EventKeys.IMPRESSION_ID, impressionIds);
            event.set(EventKeys.SIZE, size);
            event.set(EventKeys.LOADED_ITEMS_SIZE, cachedSize);
            event.set(EventKeys.PREVIOUS_IMPRESSION_ID, previousImpressionIds);
            reportEvent(event);
        } catch (Exception e) {
            AdLog.e(LOG_TAG, "Exception in DefaultAdReportService.reportClientAuction", e);
        }
    }

    /**
     * Report client auction results.
     */
    @Override
    public void reportClientAuctionResult(final String winningSlotName,
                                    final String impressionIds,
                                    final String secondSlotName,
                                    final String reason,
                                    final int loadedItemsSize,
                                    final Double bid) {
        try {
            AdEvent event = new AdEvent(EventNames.CLIENT_AUCTION_RESULT);
            event.set(EventKeys.WINNING_AD_SLOT_NAME, winningSlotName);
            event.set(EventKeys.IMPRESSION_ID, impressionIds);
            event.set(EventKeys.SECOND_AD_SLOT_NAME, secondSlotName);
            event.set(EventKeys.WINNING_REASON, reason);
            event.set(EventKeys.LOADED_ITEMS_SIZE, loadedItemsSize);
            // bid must not be null. Unlike revenue elsewhere it has no "0" default, and a null bid
            // throws so the result is not reported.
            event.set(EventKeys.SECOND_BID, bid.toString());
            reportEvent(event);
        } catch (Exception e) {
            AdLog.e(LOG_TAG, "Exception in DefaultAdReportService.reportClientAuctionResult", e);
        }
    }

    /**
     * Report the time an activity was stopped.
     *
     * @param adModel line item loaded.
     * @param duration amount of time spent watching the video in ms
     */
    @Override
    public void reportActivityStopTime(final LineItem adModel, final long duration) {
        try {
            AdEvent event = new AdEvent(EventNames.ACTIVITY_STOP_TIME);
            event.set(EventKeys.DURATION, duration);
            addAdModelFieldsToEvent(event, adModel);
            reportEvent(event);
        } catch (Exception e) {
            AdLog.e(LOG_TAG, "Exception in DefaultAdReportService.reportActivityStopTime", e);
        }
    }

    /**
     * Report the result of an activity cancel dialog.
     *
     * @param lineItem line item loaded.
     * @param duration amount of time spent watching the video in ms
     * @param canceled if the user chose to cancel the video
     */
    @Override
    public void reportActivityCancelDialog(final LineItem lineItem, final long duration, final boolean canceled) {
        try {
            AdEvent event = new AdEvent(EventNames.ACTIVITY_CANCEL_DIALOG);
            event.set(EventKeys.DURATION, duration);
            // The boolean is sent as a number: canceled true gives 1, false gives 0.
            event.set(EventKeys.CONFIRMED, (canceled ? 1L : 0L));
            addAdModelFieldsToEvent(event, lineItem);
            reportEvent(event);
        } catch (Exception e) {
            AdLog.e(LOG_TAG, "Exception in DefaultAdReportService.reportActivityCancelDialog", e);
        }
    }

    /**
     * Reward validation for an Activity has started.
     *
     * @param slotName name of the slot.
     * @param impressionId impression Id.
     */
    @Override
    public void reportActivityRewardValidationStarted(String slotName, String impressionId) {
        try {
            AdEvent event = new AdEvent(EventNames.ACTIVITY_REWARD_VALIDATION_STARTED);
            event.set(EventKeys.AD_SLOT_NAME, slotName);
            event.set(EventKeys.IMPRESSION_ID, impressionId);
            reportEvent(event);
        } catch (Exception e) {
            AdLog.e(LOG_TAG, "Exception in DefaultAdReportService.reportActivityRewardValidationStarted", e);
        }
    }

    /**
     * Reward validation for an Activity has succeeded.
     *
     * @param slotName name of the slot.
     * @param impressionId impression Id.
     */
    @Override
    public void reportActivityRewardValidationSuccess(String slotName, String impressionId) {
        try {
            AdEvent event = new AdEvent(EventNames.ACTIVITY_REWARD_VALIDATION_SUCCESS);
            event.set(EventKeys.AD_SLOT_NAME, slotName);
            event.set(EventKeys.IMPRESSION_ID, impressionId);
            reportEvent(event);
        } catch (Exception e) {
            AdLog.e(LOG_TAG, "Exception in DefaultAdReportService.reportActivityRewardValidationSuccess", e);
        }
    }

    /**
     * Reward validation for an Activity has failed.
     *
     * @param slotName name of the slot.
     * @param impressionId impression id.
     */
    @Override
    public void reportActivityRewardValidationFailed(String slotName, String impressionId) {
        try {
            AdEvent event = new AdEvent(EventNames.ACTIVITY_REWARD_VALIDATION_FAILED);
            event.set(EventKeys.AD_SLOT_NAME, slotName);
            event.set(EventKeys.IMPRESSION_ID, impressionId);
            // Only the failed validation asks for an immediate flush. Started and success wait for
            // the next batch.
            reportEvent(event, true);
        } catch (Exception e) {
            AdLog.e(LOG_TAG, "Exception in DefaultAdReportService.reportActivityRewardValidationFailed", e);
        }
    }


    /**
     * An Activity has sent a client complete event.
     * @param model line item for the activity.
     */
    @Override
    public void reportActivityClientComplete(final LineItem model) {
        try {
            AdEvent event = new AdEvent(EventNames.ACTIVITY_CLIENT_COMPLETE);
            addAdModelFieldsToEvent(event, model);
            reportEvent(event);
        } catch (Exception e) {
            AdLog.e(LOG_TAG, "Exception in DefaultAdReportService.reportActivityClientComplete", e);
        }
    }

    /**
     * Notify when the user has been prompted to watch an activity.
     * @param adModel line item for the activity.
     * @param surfaceName   the product type bound to the activity
     */
    @Override
    public void reportPrompted(final LineItem adModel, final String surfaceName) {
        try {
            AdEvent event = new AdEvent(EventNames.PROMPTED);
            // Writes surfaceName first, then the line item fields.
            addAdModelFieldsToEvent(event, adModel, surfaceName);
            reportEvent(event);
        } catch (Exception e) {
            AdLog.e(LOG_TAG, "Exception in DefaultAdReportService.reportPrompted", e);
        }
    }

    /**
     * User has accepted a prompt for watching an activity.
     * @param adModel line item for the activity.
     * @param surfaceName   the product type bound to the activity
     */
    @Override
    public void reportPromptAccept(final LineItem adModel, final String surfaceName) {
        try {
            AdEvent event = new AdEvent(EventNames.PROMPT_ACCEPT);
            addAdModelFieldsToEvent(event, adModel, surfaceName);
            reportEvent(event);
        } catch (Exception e) {
            AdLog.e(LOG_TAG, "Exception in DefaultAdReportService.reportPromptAccept", e);
        }
    }

    /**
     * Notify of the video being shown for tracking surface data.
     *
     * @param adModel      line item that represents the activity.
     * @param surfaceName  the product type of activity being shown.
     */
    @Override
    public void reportSurfaced(final LineItem adModel, final String surfaceName) {
        try {
            AdEvent event = new AdEvent(EventNames.SURFACED);
            addAdModelFieldsToEvent(event, adModel, surfaceName);
            reportEvent(event);
        } catch (Exception e) {
            AdLog.e(LOG_TAG, "Exception in DefaultAdReportService.reportSurfaced", e);
        }
    }

    /**
     * User has clicked from the surface.
     *
     * @param adModel      line item being surfaced.
     * @param surfaceName  the product type bound to the activity
     */
    @Override
    public void reportSurfaceClick(final LineItem adModel, final String surfaceName) {
        try {
            AdEvent event = new AdEvent(EventNames.SURFACE_CLICK);
            addAdModelFieldsToEvent(event, adModel, surfaceName);
            reportEvent(event);
        } catch (Exception e) {
            AdLog.e(LOG_TAG, "Exception in DefaultAdReportService.reportSurfaceClick", e);
        }
    }

    /**
     * User has started an activity.
     *
     * @param adModel line item for the activity.
     */
    @Override
    public void reportActivityStarted(final LineItem adModel) {
        try {
            AdEvent event = new AdEvent(EventNames.ACTIVITY_STARTED);
            addAdModelFieldsToEvent(event, adModel);
            reportEvent(event);
        } catch (Exception e) {
            AdLog.e(LOG_TAG, "Exception in DefaultAdReportService.reportActivityStarted", e);
        }
    }

    /**
     * User has notified an incentive credit callback.
     *
     * @param slotName      ad slot name that has triggered an incentive credit callback.
     * @param impressions   the number of impressions seen since the last callback.
     * @param retryEnabled  whether or not the sdk has retries set to enabled.
     * @param hasDelegate   whether or not the delegate got fired yet.
     */
    @Override
    public void reportIncentivizedCreditNotify(final String slotName, final int impressions, final boolean retryEnabled, final boolean hasDelegate) {
        try {
            AdEvent event = new AdEvent(EventNames.INCENTIVIZED_CREDIT_NOTIFY);
            event.set(EventKeys.AD_SLOT_NAME, slotName);
            event.set(EventKeys.NOTIFY_COUNT, impressions);
            // The retryEnabled boolean is sent under the retryLimit key.
            event.set(EventKeys.RETRY_LIMIT, retryEnabled);
            event.set(EventKeys.HAS_DELEGATE, hasDelegate);
            reportEvent(event);
        } catch (Exception e) {
            AdLog.e(LOG_TAG, "Exception in DefaultAdReportService.reportIncentivizedCreditNotify", e);
        }
    }

    /**
     * User has processed credit.
     *
     * @param slotName ad slot for the credit that was processed.
     */
    @Override
    public void reportIncentivizedCreditProcessed(final String slotName) {
        try {
            AdEvent event = new AdEvent(EventNames.INCENTIVIZED_CREDIT_PROCESSED);
            event.set(EventKeys.AD_SLOT_NAME, slotName);
            reportEvent(event);
        } catch (Exception e) {
            AdLog.e(LOG_TAG, "Exception in DefaultAdReportService.reportIncentivizedCreditProcessed", e);
        }
    }

    /**
     * User has stopped the video.
     *
     * @param adModel line item loaded.
     * @param currentSeconds amount of time spent watching the video in seconds.
     * @param totalSeconds total number of seconds the whole video should last based on the config.
     */
    @Override
    public void reportStop(final LineItem adModel, final long currentSeconds, final long totalSeconds) {
        try {
            AdEvent event = new AdEvent(EventNames.STOP);
            // This duration is in seconds, while reportActivityStopTime uses the same key for
            // milliseconds. totalSeconds is sent as given under remaining, not as a difference.
            event.set(EventKeys.DURATION, currentSeconds);
            event.set(EventKeys.REMAINING, totalSeconds);
            addAdModelFieldsToEvent(event, adModel);
            reportEvent(event);
        } catch (Exception e) {
            AdLog.e(LOG_TAG, "Exception in DefaultAdReportService.reportStop", e);
        }
    }

    /**
     * report the quartile of a video.
     *
     * @param adModel line item loaded.
     * @param quartile quartile hit by the video playing.
     */
    @Override
    public void reportQuartile(final LineItem adModel, final int quartile) {
        try {
            String eventName = "";
            // 0 maps to start, 1 to first quartile, 2 to midpoint, 3 to third quartile and 4 to
            // complete. Only these five values map to a named event.
            switch (quartile) {
                case 0:
                    eventName = EventNames.START;
                    break;

                case 1:
                    eventName = EventNames.FIRST_QUARTILE;
                    break;

                case 2:
                    eventName = EventNames.MIDPOINT;
                    break;

                case 3:
                    eventName = EventNames.THIRD_QUARTILE;
                    break;

                case 4:
                    eventName = EventNames.COMPLETE;
                    break;
            }

            AdEvent event = new AdEvent(eventName);
            addAdModelFieldsToEvent(event, adModel);
            reportEvent(event);
        } catch (Exception e) {
            AdLog.e(LOG_TAG, "Exception in DefaultAdReportService.reportQuartile", e);
        }
    }

    /**
     * Attempting a program/ad config load event.
     *
     * @param adSlotName ad slot name for the requested load.
     * @param requestId unique request identifier for the getAds call.
     */
    @Override
    public void reportLoadConfig(final String adSlotName, final String requestId) {
        try {
            AdEvent event = new AdEvent(EventNames.LOAD_CONFIG);
            event.set(EventKeys.AD_SLOT_NAME, adSlotName);
            event.set(EventKeys.REQUEST_ID, requestId);
            reportEvent(event);
        } catch (Exception e) {
            AdLog.e(LOG_TAG, "Exception in DefaultAdReportService.reportLoadConfig", e);
        }
    }

    /**
     * Failed config load attempt.
     *
     * @param adSlotName ad slot name for the failed load.
     * @param result result that failed being wired in.
     * @param loadMs the amount of time spent trying to load the config.
     * @param cause the reason for the failure.
     * @param message string message for the failure.
     */
    @Override
    public void reportFailedLoadConfig(
            final String adSlotName,
            final AdSlotResult result,
            final long loadMs,
            final AdEvent.FailedLoadAdCause cause,
            final String message) {
        try {
            AdEvent event = new AdEvent(EventNames.FAILED_LOAD_CONFIG);
            event.set(EventKeys.AD_SLOT_NAME, adSlotName);
            event.set(EventKeys.LOAD_MS, loadMs);
            event.set(EventKeys.CAUSE, cause.causeString);
            event.set(EventKeys.MESSAGE, message);
            // The result is copied with extras, and slot name and message from the arguments take
            // precedence.
            addSelectAdsResultFieldsToEvent(event, result);
            reportEvent(event);
        } catch (Exception e) {
            AdLog.e(LOG_TAG, "Exception in DefaultAdReportService.reportFailedLoadConfig", e);
        }
    }

    /**
     * Success for a config load attempt.
     *
     * @param adModel the line item for the program that was attempted.
     * @param loadMs the amount of time spent trying to download the program/config.
     */
    @Override
    public void reportLoadedConfig(final LineItem adModel, final long loadMs) {
        try {
            AdEvent event = new AdEvent(EventNames.LOADED_CONFIG);
            event.set(EventKeys.LOAD_MS, loadMs);
            addAdModelFieldsToEvent(event, adModel);
            reportEvent(event);
        } catch (Exception e) {
            AdLog.e(LOG_TAG, "Exception in DefaultAdReportService.reportLoadedConfig", e);
        }
    }

    private void pingTrackingUrls(LineItem lineItem) {
        // lineItem must not be null. getTrackingUrls is called without a check.
        new TrackingUrlList(lineItem.getTrackingUrls(), LOG_TAG).requestUrls();
    }

    private String doubleToStringDefaultZero(final Double value) {
        // Double.toString switches to scientific notation below 0.001, so 0.0005 becomes "5.0E-4".
        // A null value becomes "0".
        return value != null ? value.toString() : ZERO;
    }

    @SuppressWarnings("SameParameterValue")
    private static String buildSlotNameString(final List<String> slotNames) {
        // A null list gives an empty string. An empty list also gives an empty string.
        if (slotNames == null) {
            return "";
        }

        // Each element is joined with one space between neighbours, and no space at either end.
        return TextUtils.join(" ", slotNames.toArray());
    }
}
