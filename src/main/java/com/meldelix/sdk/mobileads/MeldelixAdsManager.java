package com.meldelix.sdk.mobileads;

import android.app.Activity;
import android.content.Context;
import android.os.HandlerThread;
import android.os.Looper;
import android.text.TextUtils;

import com.meldelix.sdk.mobileads.adengine.CompleteActivityListener;
import com.meldelix.sdk.mobileads.auth.AnonymousAuthorizationProvider;
import com.meldelix.sdk.mobileads.config.AmazonPrebidConfigData;
import com.meldelix.sdk.mobileads.config.ClientConfigOptions;
import com.meldelix.sdk.mobileads.customcontent.CustomContentDelegate;
import com.meldelix.sdk.mobileads.model.IncentivizedCredit;
import com.meldelix.sdk.mobileads.reflection.ReflectionClass;
import com.meldelix.sdk.mobileads.reflection.ReflectionConstructor;
import com.meldelix.sdk.mobileads.util.AdLog;
import com.meldelix.sdk.mobileads.util.ZadeAppLoadId;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * This class is the main singleton entry point into the Ad SDK.
 * <p/>
 * To begin a session on the ad sdk, a call to start must be made before any other APIs are
 * called.
 */
public final class MeldelixAdsManager {
    private static final String LOG_TAG = MeldelixAdsManager.class.getSimpleName();
    private String mAdEngineUrlOverride = "";

    //=============================
    //  Product Integration Classes
    //=============================

    private static final String MOPUB_AD_SERVICE_KEY = "mopub";
    private static final String MOAT_AD_SERVICE_KEY = "moat";

    /**
     * These classes are loaded only by name. Renaming or moving either class will not fail to
     * compile; the service just stops appearing in the service map.
     */
    private static final String MOPUB_AD_SERVICE_CLASS_NAME = "com.meldelix.sdk.mobileads.mopubintegration.MopubService";
    private static final String MOAT_AD_SERVICE_CLASS_NAME = "com.meldelix.sdk.mobileads.moatintegration.MoatAdLifeCycleService";

    //Used to determine is Meldelix ads manager started
    private AtomicBoolean mStarted = new AtomicBoolean(false);

    // invariant after start() called
    private AdFactory mFactory;

    //Holds the CNA integration instance created in startCNA
    private Object mCnaForZADE;

    //singleton must be final
    static final MeldelixAdsManager INSTANCE = new MeldelixAdsManager();

    //client options passed to start, read by other zade classes
    public ClientConfigOptions mOptions;

    /**
     * Set only by setupAmazonPrebidData and left unchanged by stop.
     */
    public static boolean isAmazonPrebidEnabled = false;
    private static HashMap<String, AmazonPrebidConfigData> amazonPrebidData = null;
    private static boolean memoryThresholdEnabled = false;
    private static long memoryThreshold = 0L;
    public static boolean memoryFeatureEnabled = false;
    public static boolean mopubBannerCancelBehavior = false;
    public static boolean mopubTrackingEnabled = false;
    /**
     * Static, so it outlives stop and applies to any later session.
     */
    static AdsTrackDelegate mTrackCallback = null;

    /**
     * List of constants to use when setting global targeting parameters
     */
    interface TargetingParameters {
        /**
         * These strings are passed unchanged as parameter keys to the factory. Changing a value
         * changes the key that later set and remove calls use.
         */
        String ZLiveId = "alternateUserId.zLiveId";
        String FacebookId = "alternateUserId.facebookId";
        String GwfId = "alternateUserId.gwfId";
        String GwfToken = "alternateUserToken.gwfToken";
        String FacebookToken = "alternateUserToken.facebookToken";
        String ZLiveToken = "alternateUserToken.zliveToken";
        String PlayerId = "alternateUserId.playerId";
        String TargetingRewardEnabled = "appClient.rewardEnabled";
        String TargetingOptionalFeatures = "appClient.optionalFeatures";
        String UserAuthInfo = "user.authInfo";
        String AppNetworkUserId = "alternateUserId.appNetworkUserId";
    }

    /**
     * MeldelixAdsManager is a singleton
     */
    private MeldelixAdsManager() {
    }

    /**
     * This will start the MeldelixAdsManager and perform any special initialization for the supported
     * mediation networks.
     *
     * @param context the android application Context
     * @param provider the {@link AnonymousAuthorizationProvider} that will supply authentication
     * method for use by the AdEngine.
     * @param appId the game identifier used to attribute ads to a specific game for this SDK.
     * @param clientId the client id for this integration
     */
    @Deprecated
    public static void start(Context context, AnonymousAuthorizationProvider provider,
            String appId, int clientId) {
        // The deprecated overloads all chain down to the seven-argument start. Each one fills in
        // null or default values for the parameters it lacks.
        start(context, provider, appId, clientId, null);
    }

    /**
     * Will pause ad fetching and prepare ads to be stopped. This should be called in android life-cycle
     * events during things like activity pause and onStop, etc.
     */
    public static void pause() {
        // Throws IllegalStateException before start or after stop. The same holds for resume and
        // isPaused.
        INSTANCE.assertStarted();
        INSTANCE.mFactory.pause();
        if (AdLog.isEnabled()) AdLog.i(LOG_TAG, "Meldelix Ads Manager is paused.");
    }

    /**
     * This will resume a paused MeldelixAdsManager.
     */
    public static void resume() {
        INSTANCE.assertStarted();
        INSTANCE.mFactory.resume();
        if (AdLog.isEnabled()) AdLog.i(LOG_TAG, "Meldelix Ads Manager has resumed.");
    }

    /**
     * Returns the current status of the MeldelixAdsManager
     *
     * @return true - if the MeldelixAdsManager has been paused
     */
    public static boolean isPaused() {
        INSTANCE.assertStarted();
        return INSTANCE.mFactory.isPaused();
    }

    /**
     * Starts a stand-in ad load.
     *
     * @param activityContext the android activity Context
     * @param adsDelegate an optional delegate used to communicate events back to the
     * app developer
     */
    public static void startStandInAdLoad(Context activityContext, AdsDelegate adsDelegate) {
        INSTANCE.assertStarted();
        INSTANCE.mFactory.startStandInAdLoad(activityContext, adsDelegate);
    }

    /**
     * This will determine whether the Ads session was started successfully
     *
     * @return true if the session was started successfully
     */
    public static boolean wasStarted() {
        // This is the one session query that does not assert started, so it is usable before start
        // and after stop.
        return INSTANCE.mStarted.get();
    }

    /**
     * Starts the MeldelixAdsManager with a production ad factory.
     *
     * @param context the android application Context
     * @param provider the {@link AnonymousAuthorizationProvider} that will supply authentication
     * method for use by the AdEngine.
     * @param appId the game identifier used to attribute ads to a specific game for this SDK.
     * @param delegate an optional delegate used to communicate events back to the
     * app developer
     */
    @Deprecated
    public static void start(Context context, AnonymousAuthorizationProvider provider,
            String appId, int clientId, AdsDelegate delegate) {
        start(context, provider, appId, clientId, delegate, false);
    }

    /**
     * Starts the MeldelixAdsManager with a production ad factory.
     *
     * @param context the android application Context
     * @param provider the {@link AnonymousAuthorizationProvider} that will supply authentication
     * method for use by the AdEngine.
     * @param appId the game identifier used to attribute ads to a specific game for this SDK.
     * @param delegate an optional delegate used to communicate events back to the
     * app developer
     * @param developmentModeEnabled a flag for use in enabling the development mode for ads testing
     * during development. This should be set to true while using the SDK to integrate and turned
     * off for production.
     */
    @Deprecated
    public static void start(Context context, AnonymousAuthorizationProvider provider,
            String appId, int clientId, AdsDelegate delegate, boolean developmentModeEnabled) {
        // The options are fresh defaults with only development mode set from the flag.
        ClientConfigOptions clientOptions = new ClientConfigOptions();
        clientOptions.setDevelopmentModeEnabled(developmentModeEnabled);
        start(context, provider, appId, clientId, delegate, clientOptions);
    }

    /**
     * Starts the MeldelixAdsManager with a production ad factory.
     *
     * @param context the android application Context
     * @param provider the {@link AnonymousAuthorizationProvider} that will supply authentication
     * method for use by the AdEngine.
     * @param appId the game identifier used to attribute ads to a specific game for this SDK.
     * @param delegate an optional delegate used to communicate events back to the
     * app developer
     * @param clientOptions configuration options for this Ads Manager.
     */
    public static void start(Context context, AnonymousAuthorizationProvider provider,
            String appId, int clientId, AdsDelegate delegate, ClientConfigOptions clientOptions) {
        // A null remote url override is passed, leaving the remote service without one.
        start(context, provider, appId, clientId, delegate, clientOptions, null);
    }

    /**
     * Starts the MeldelixAdsManager with a production ad factory.
     *
     * @param context the android application Context
     * @param provider the {@link AnonymousAuthorizationProvider} that will supply authentication
     * method for use by the AdEngine.
     * @param appId the game identifier used to attribute ads to a specific game for this SDK.
     * @param delegate an optional delegate used to communicate events back to the
     * app developer
     * @param clientOptions configuration options for this Ads Manager.
     * @param remoteUrlOverride optionally specify a remote url override passed to the
     * remote service.
     */
    public synchronized static void start(Context context, AnonymousAuthorizationProvider provider,
            String appId, int clientId, AdsDelegate delegate, ClientConfigOptions clientOptions, String remoteUrlOverride) {
        // The context is checked before the started flag, so a null context throws
        // NullPointerException even when the manager is already running.
        if (context == null) {
            throw new NullPointerException("context == null");
        }

        // A repeated start does nothing, and its delegate gets no sessionStartSuccessful callback.
        // Only the first successful start notifies its delegate.
        if (INSTANCE.mStarted.get() == true) {
            return;
        }

        ThreadChecker.MAIN_THREAD = Looper.getMainLooper().getThread();

        // This method is synchronized and returns early once mStarted is true, so the guard in
        // createDefaultAdFactory is not reached by a second call through here. The factory is
        // built before the instance start runs, and start then keeps it as the session factory.
        INSTANCE.start(context, createDefaultAdFactory(appId, clientId, provider, clientOptions, remoteUrlOverride), delegate, clientOptions);
        if (delegate != null) {
            // The first argument names the source of the event.
            delegate.sessionStartSuccessful("zade", "Session start was successful!");
        }
    }

    /**
     * Use this method to set the delegate in which should be used by the Ad SDK to communicate
     * ad events back to the app developer.
     *
     * @param adsDelegate the delegate in which should be used by the Ad SDK to communicate
     * ad events back to the app developer.
     */
    public static void setAdsDelegate(AdsDelegate adsDelegate) {
        INSTANCE.assertStarted();
        INSTANCE.mFactory.setAdsDelegate(adsDelegate);
    }

    /**
     * set memory threshold status
     *
     * @param enable whether or not memory threshold built into ads will be used
     */
    public static void setMemoryThresholdEnabled(boolean enable) {
        // These memory settings are plain statics. They need no started session and survive stop.
        MeldelixAdsManager.memoryThresholdEnabled = enable;
    }

    /**
     * set memory threshold limit - value for threshold
     *
     */
    public static void setMemoryThreshold(long threshold) {
        MeldelixAdsManager.memoryThreshold = threshold;
    }

    /**
     * get memory threshold status
     *
     * @return whether or not memory threshold built into ads will be used
     */
    public static boolean isMemoryThresholdEnabled() {
        return memoryThresholdEnabled;
    }

    /**
     * get memory threshold value
     *
     * @return memory threshold value
     */
    public static long getMemoryThreshold() {
        return memoryThreshold;
    }

    /**
     * This method should be used when initializing an ad to be displayed in a banner view. In most
     * cases you will want to attach this view to the view hierarchy as soon as possible.
     *
     * @param activityContext the applications Activity Context
     * @param slotName the name of the slot configured for this ad on the AdEngine.
     * @return BannerView the Ads SDK provided view that should be added to the application view
     * hierarchy used to display the ad.
     * @throws NullPointerException NPE thrown if the activityContext or slotName are null
     */
    public static BannerView createBannerView(Activity activityContext, String slotName) {
        // Passes -1 for both sizes, which go to the factory unchanged.
        return createBannerView(activityContext, slotName, -1, -1);
    }

    /**
     * This method should be used when initializing an ad to be displayed in a banner view. In most
     * cases you will want to attach this view to the view hierarchy as soon as possible.
     *
     * @param activityContext the applications Activity Context
     * @param slotName the name of the slot configured for this ad on the AdEngine.
     * @param maxWidth the maximum width of the ad view.
     * @param maxHeight the maximum height of the ad view.
     * @return BannerView the Ads SDK provided view that should be added to the application view
     * hierarchy used to display the ad.
     * @throws NullPointerException NPE thrown if the activityContext or slotName are null
     */
    public static BannerView createBannerView(Activity activityContext, String slotName,
            int maxWidth, int maxHeight) {
        INSTANCE.assertStarted();
        AdLog.d(LOG_TAG, String.format("createBannerView called with activityContext: %s, slotName %s, maxAdSize (%d, %d)",
                activityContext, slotName, maxWidth, maxHeight));
        // These checks run after assertStarted and after the log line, so a call before start
        // throws IllegalStateException rather than NullPointerException. A null argument is still
        // logged before the NullPointerException.
        Objects.requireNonNull(activityContext, "activityContext == null");
        Objects.requireNonNull(slotName, "slotName == null");
        return INSTANCE.mFactory.createBannerView(activityContext, slotName, maxWidth, maxHeight);
    }

    /**
     * This will create a PrestitialAd.
     *
     * @param activityContext the Applications activity context
     * @param slotName the name of the slot configured for this ad on the AdEngine.
     */
    public static PrestitialAd createPrestitialAd(Activity activityContext, String slotName) {
        INSTANCE.assertStarted();
        AdLog.d(LOG_TAG, "createPrestitialAd called with activityContext: " + activityContext + " and slotName: " + slotName);
        // Only slotName is checked here; activityContext is passed to the factory as given.
        Objects.requireNonNull(slotName, "slotName == null");
        return INSTANCE.mFactory.createPrestitialAd(activityContext, slotName);
    }

    /**
     * This will create an InterstitialAd.
     *
     * @param activityContext the Applications activity context
     * @param slotName the name of the slot configured for this ad on the AdEngine.
     */
    public static InterstitialAd createInterstitialAd(Activity activityContext, String slotName) {
        INSTANCE.assertStarted();
        AdLog.d(LOG_TAG, "createInterstitialAd called with activityContext: " + activityContext + " and slotName: " + slotName);
        Objects.requireNonNull(slotName, "slotName == null");
        return INSTANCE.mFactory.createInterstitialAd(activityContext, slotName);
    }

    /**
     * This will create an InterstitialAd for several slot names.
     *
     * @param activityContext the Applications activity context
     * @param slotNames an array of slot names
     */
    public static InterstitialAd createInterstitialAd(Activity activityContext, String... slotNames) {
        INSTANCE.assertStarted();
        // Unlike the single-slot overload, slotNames gets no null check here. TextUtils.join
        // receives the array as is.
        AdLog.d(LOG_TAG, "createInterstitialAd called with activityContext: " + activityContext + " and slotName: " + TextUtils.join(",", slotNames));
        return INSTANCE.mFactory.createInterstitialAd(activityContext, slotNames);
    }

    /**
     * This will load a CustomContent ad unit for the given slot.
     *
     * @param activityContext the Applications activity context
     * @param customContentDelegate the delegate notified about the custom content
     * @param slotName the slot name
     */
    public static void loadCustomContent(Activity activityContext, CustomContentDelegate customContentDelegate, String slotName) {
        INSTANCE.assertStarted();
        // A null slot is logged and ignored here, while the create methods throw
        // NullPointerException for a null slot.
        if (slotName == null) {
            AdLog.e(LOG_TAG, "slotName for loadCustomContent == null");
            return;
        }
        INSTANCE.mFactory.loadCustomContent(activityContext, customContentDelegate, slotName);
    }

    /**
     * This will create a cross-promotion news tab for the given slot; fetch loads it.
     *
     * @param activityContext the Applications activity context
     * @param slotName the name of the slot configured for this news tab on the AdEngine.
     * @param delegate the delegate told about the loaded news tab
     */
    public static XPromoNewsTab createXPromoNewsTab(Activity activityContext, String slotName, XPromoNewsTabDelegate delegate) {
        INSTANCE.assertStarted();
        Objects.requireNonNull(slotName, "slotName == null");
        return new XPromoNewsTab(activityContext, slotName, delegate, INSTANCE.mFactory);
    }

    /**
     * This will create a rewarded ad.
     *
     * @param context the applications Context
     * @param slotName the name of the slot configured for this ad on the AdEngine.
     * @return RewardedAd the Ads SDK provided ad instance that can be used to display the ad.
     * @throws NullPointerException NPE thrown if the slotName is null
     */
    public static RewardedAd createRewardedAd(Context context, String slotName) {
        INSTANCE.assertStarted();
        AdLog.d(LOG_TAG, "createRewardedAd called with Context: " + context + " and slotName: " + slotName);
        Objects.requireNonNull(slotName, "slotName == null");
        return INSTANCE.mFactory.createRewardedAd(context, slotName);
    }

    public static void completeActivity(Activity activity, IncentivizedCredit incentivizedCredit, CompleteActivityListener completeActivityListener) {
        INSTANCE.assertStarted();
        // Only the credit is null-checked; activity and listener are passed to the factory as
        // given.
        Objects.requireNonNull(incentivizedCredit, "credit == null");
        INSTANCE.mFactory.completeActivity(activity, incentivizedCredit, completeActivityListener);
    }

    /**
     * Will notify the Ad SDK that the credits for the provided {@link IncentivizedCredit} have
     * been successfully granted to the user (committed to persistence).
     *
     * @param credit the credits that were successfully granted to a user
     */
    public static void onProcessedCredit(IncentivizedCredit credit) {
        INSTANCE.assertStarted();
        Objects.requireNonNull(credit, "credit == null");
        INSTANCE.mFactory.getIncentivizedCreditQueue().onCreditProcessed(credit);
    }

    /**
     * Will notify the Ad SDK that the credits for the provided {@link IncentivizedCredit} have
     * been successfully granted to the user (committed to persistence).
     *
     * @param adUnitId the Ad Unit Id found in the {@link IncentivizedCredit}
     * @param placementId the Zone Id found in the {@link IncentivizedCredit}
     * @param creativeId  the creative id found in the {@link IncentivizedCredit}
     * @param clientPlacementRequestId the client specified request id from the earnCredit
     * @param amount the total amount to credit
     */
    public static void onProcessedCredit(String adUnitId, String placementId, String creativeId, String clientPlacementRequestId, String amount) {
        // This wraps the separate fields in a credit and takes the same path as the overload
        // above, so it also requires start and a non-null credit.
        onProcessedCredit(new IncentivizedCredit(adUnitId, placementId, creativeId, clientPlacementRequestId, amount));
    }

    /**
     * Sets the "alternateUserId.appNetworkUserId" targeting parameter. You can remove this parameter by passing in null
     *
     * @param appNetworkUserId the users id for an app network
     */
    public static void setAppNetworkUserId(String appNetworkUserId) {
        // This goes through addGlobalTargetingParameter, which asserts the manager has started.
        // Calling any of these setters before start throws IllegalStateException, even when
        // removing with null.
        if (appNetworkUserId != null) {
            MeldelixAdsManager.addGlobalTargetingParameter(TargetingParameters.AppNetworkUserId, new AdTargetingValue(appNetworkUserId));
        }
        else {
            MeldelixAdsManager.removeGlobalTargetingParameter(TargetingParameters.AppNetworkUserId);
        }
    }

    public static void setTrackCallback(AdsTrackDelegate trackCB) {
        mTrackCallback = trackCB;
    }

    public static void makeTrackCall(String category, String action, String label, String source,
            String gameName, String clientVersion, String userId, String adNetworkName) {
        // Track calls made while no callback is set are dropped. The callback is static and needs
        // no start, so it can be installed before the session begins.
        if (mTrackCallback != null) {
            mTrackCallback.makeTrackCall(category, action, label, source, gameName, clientVersion, userId, adNetworkName);
        }
    }

    public static void setMopubTrackingEnabled(boolean enable) {
        mopubTrackingEnabled = enable;
    }

    public static boolean isMopubTrackingEnabled() {
        return mopubTrackingEnabled;
    }

    public static boolean setupAmazonPrebidData(String appName, JSONArray configData) {

        // The flag is cleared first, so every early return below leaves prebid disabled. It
        // becomes true only at the end, after every entry has parsed.
        isAmazonPrebidEnabled = false;

        // mOptions is null before start, and also when start was given null options. In either
        // case nothing is parsed, and the map from an earlier call is left as is.
        if (INSTANCE.mOptions == null || !INSTANCE.mOptions.isAmazonPrebidEnabled()) {
            return false;
        }

        //source value used for the track calls below
        String source = "amazon:" + appName;
        // A fresh map replaces any earlier one before validation. Every failure path sets it back
        // to null, so callers never see a half-filled map.
        amazonPrebidData = new HashMap<>();

        if (configData == null || configData.length() == 0) {
            MeldelixAdsManager.makeTrackCall("ads_prebid", "initialize_library", "failed", "zade: config-data missing", source, null, null, null);
            amazonPrebidData = null;
            return false;
        }

        int count = configData.length();
        AmazonPrebidConfigData prebidData = null;

        try {
            for (int i = 0; i < count; i++) {

                // A missing key, a non-object element or a non-integer width or height throws
                // JSONException. The catch below handles that and abandons the whole array, not
                // just this entry.
                JSONObject obj = configData.getJSONObject(i);
                String name = obj.getString("name");
                String mopubAdUnit = obj.getString("mopub_adunit");
                String amazonAppUUID = obj.getString("amazon_uuid");
                int width = obj.getInt("width");
                int height = obj.getInt("height");

                // A width or height of zero is accepted and only negative sizes are rejected. One
                // invalid entry discards all entries already collected.
                if (name == null || mopubAdUnit == null || amazonAppUUID == null || width < 0 || height < 0) {
                    MeldelixAdsManager.makeTrackCall("ads_prebid", "initialize_library", "failed", "zade: config-data invalid", source, null, null, null);
                    amazonPrebidData = null;
                    return false;
                }

                prebidData = new AmazonPrebidConfigData(name, mopubAdUnit, appName, amazonAppUUID, width, height);

                // The map is keyed by mopub_adunit. When two entries share a unit, the first one
                // wins and the later one only raises a warning track call without failing setup.
                if (!amazonPrebidData.containsKey(mopubAdUnit)) {
                    amazonPrebidData.put(mopubAdUnit, prebidData);
                }
                else {
                    MeldelixAdsManager.makeTrackCall("ads_prebid", "initialize_library", "warning", "zade: duplicate mopub adunit entry", source, null, null, null);
                }

            }
        } catch (JSONException error) {
            MeldelixAdsManager.makeTrackCall("ads_prebid", "initialize_library", "failed", "zade: config-data parsing exception", source, null, null, null);
            amazonPrebidData = null;
            return false;
        }

        isAmazonPrebidEnabled = true;
        return true;
    }

    public static HashMap<String, AmazonPrebidConfigData> getAmazonPrebidConfigData() {
        return amazonPrebidData;
    }

    /**
     * Sets the zliveId targeting parameter. You can remove this parameter by passing in null
     *
     * @param zLiveId the ZLive Id for the current user.
     */
    public static void setZLiveId(String zLiveId) {
        if (zLiveId != null) {
            MeldelixAdsManager.addGlobalTargetingParameter(TargetingParameters.ZLiveId, new AdTargetingValue(zLiveId));
        }
        else {
            MeldelixAdsManager.removeGlobalTargetingParameter(TargetingParameters.ZLiveId);
        }
    }

    /**
     * Sets the facebookId targeting parameter. You can remove this parameter by passing in null
     *
     * @param facebookId the Facebook Id for the current user.
     */
    public static void setFacebookId(String facebookId) {
        if (facebookId != null) {
            MeldelixAdsManager.addGlobalTargetingParameter(TargetingParameters.FacebookId, new AdTargetingValue(facebookId));
        }
        else {
            MeldelixAdsManager.removeGlobalTargetingParameter(TargetingParameters.FacebookId);
        }
    }

    /**
     * Sets the gwfId targeting parameter. You can remove this parameter by passing in null
     *
     * @param gwfId the gwf Id for the current user.
     */
    public static void setGwfId(String gwfId) {
        AdLog.d(LOG_TAG, "setGwfId called with gwfId: " + gwfId);
        if (gwfId != null) {
            MeldelixAdsManager.addGlobalTargetingParameter(TargetingParameters.GwfId, new AdTargetingValue(gwfId));
        }
        else {
            MeldelixAdsManager.removeGlobalTargetingParameter(TargetingParameters.GwfId);
        }
    }

    /**
     * Sets the playerId targeting parameter. You can remove this parameter by passing in null
     *
     * @param playerId the Meldelix player Id for the current user
     */
    public static void setPlayerId(String playerId) {
        AdLog.d(LOG_TAG, "setPlayerId called with playerId: " + playerId);
        if (playerId != null) {
            MeldelixAdsManager.addGlobalTargetingParameter(TargetingParameters.PlayerId, new AdTargetingValue(playerId));
        }
        else {
            MeldelixAdsManager.removeGlobalTargetingParameter(TargetingParameters.PlayerId);
        }
    }

    /**
     * Sets the gwfToken targeting parameter. You can remove this parameter by passing in null
     *
     * @param gwfToken the user token
     */
    public static void setGwfToken(String gwfToken) {
        // Only the presence of the token is logged, as "<redacted>" or null, never its value. The
        // id setters above log their values as given.
        AdLog.d(LOG_TAG, "setGWFToken called with token: " + (gwfToken != null ? "<redacted>" : null));
        if (gwfToken != null) {
            MeldelixAdsManager.addGlobalTargetingParameter(TargetingParameters.GwfToken, new AdTargetingValue(gwfToken));
        }
        else {
            MeldelixAdsManager.removeGlobalTargetingParameter(TargetingParameters.GwfToken);
        }
    }

    /**
     * Sets the facebookToken targeting parameter. You can remove this parameter by passing in null
     *
     * @param facebookToken the Facebook token
     */
    public static void setFacebookToken(String facebookToken) {
        AdLog.d(LOG_TAG, "setFacebookToken called with token: " + (facebookToken != null ? "<redacted>" : null));
        if (facebookToken != null) {
            MeldelixAdsManager.addGlobalTargetingParameter(TargetingParameters.FacebookToken, new AdTargetingValue(facebookToken));
        }
        else {
            MeldelixAdsManager.removeGlobalTargetingParameter(TargetingParameters.FacebookToken);
        }
    }

    /**
     * Sets the zliveToken targeting parameter. You can remove this parameter by passing in null
     *
     * @param zliveToken the zlive token
     */
    public static void setZLiveToken(String zliveToken) {
        AdLog.d(LOG_TAG, "setZLiveToken called with token: " + (zliveToken != null ? "<redacted>" : null));
        if (zliveToken != null) {
            MeldelixAdsManager.addGlobalTargetingParameter(TargetingParameters.ZLiveToken, new AdTargetingValue(zliveToken));
        }
        else {
            MeldelixAdsManager.removeGlobalTargetingParameter(TargetingParameters.ZLiveToken);
        }
    }

    /**
     * Sets the user id, zid, and session token for the current user. If any of them is null,
     * the parameter is removed.
     *
     * @param snId         The id of the user
     * @param snZid        The Meldelix ID for this user
     * @param snAuthToken  A token that identifies something about the user's session
     */
    public static void setUserAuthInfo(String snId, String snZid, String snAuthToken) {
        AdLog.d(LOG_TAG, "setUserAuthInfo called with snId: " + snId + ", snZid: " + snZid + ", snAuthToken: " + (snAuthToken != null ? "<redacted>" : null));
        if (snId == null || snZid == null || snAuthToken == null) {
            MeldelixAdsManager.removeGlobalTargetingParameter(TargetingParameters.UserAuthInfo);
        }
        else {
            // The three values are joined with colons, for example "a", "b" and "c" become
            // "a:b:c". If any one of them is null, the whole parameter is removed rather than sent
            // in part.
            String mergedAuthInfo = snId + ":" + snZid + ":" + snAuthToken;
            MeldelixAdsManager.addGlobalTargetingParameter(TargetingParameters.UserAuthInfo, new AdTargetingValue(mergedAuthInfo));
        }
    }

    /**
     * Use this method to add a global targeting parameter at runtime. This will also overwrite any global config parameters
     * with the same name
     *
     * @param key the parameter name
     * @param value a non null parameter value
     */
    public static void addGlobalTargetingParameter(String key, AdTargetingValue value) {
        AdLog.d(LOG_TAG, "addGlobalTargetingParameter called with key: " + key);
        INSTANCE.assertStarted();
        INSTANCE.mFactory.addGlobalContextParameter(key, value);
    }

    /**
     * removes a global targeting parameter at runtime
     *
     * @param parameterName the name of the parameter to remove
     */
    public static void removeGlobalTargetingParameter(String parameterName) {
        INSTANCE.assertStarted();
        INSTANCE.mFactory.removeGlobalContextParameter(parameterName);
    }

    /**
     * <b>Please Note</b> Only use this when restoring the state of global context parameters on initialization of the SDK!
     * <br/></br/>
     * Removes all parameters in the global context.
     */
    public static void removeAllGlobalTargetingParameters() {
        INSTANCE.assertStarted();
        INSTANCE.mFactory.removeAllGlobalContextParameters();
    }

    /*
     * If this flag is set to true, it will let the ad engine know that your app is capable of supporting reward
     * ads. Equivalent to adding key="appClient.rewardEnabled" with value new AdTargetingValue("true").
     *
     * @param flag true if your app supports rewarded ads
     */
    public static void setRewardEnabled(boolean flag) {
        // This asserts started before branching, so it throws before start even when flag is
        // false.
        INSTANCE.assertStarted();
        if (flag == true) {
            MeldelixAdsManager.addGlobalTargetingParameter(TargetingParameters.TargetingRewardEnabled, new AdTargetingValue("true"));
        }
        else {
            MeldelixAdsManager.removeGlobalTargetingParameter(TargetingParameters.TargetingRewardEnabled);
        }
    }

    /*
     * Sets the "appClient.optionalFeatures" targeting parameter, or removes it when the list is null.
     *
     * @param features an array of string values used by the clients to control the server-side ad experience
     */
    public static void setOptionalFeatures(List<String> features) {
        if (features != null) {
            MeldelixAdsManager.addGlobalTargetingParameter(TargetingParameters.TargetingOptionalFeatures,
                    new AdTargetingValue(features));
        }
        else {
            MeldelixAdsManager.removeGlobalTargetingParameter(TargetingParameters.TargetingOptionalFeatures);
        }
    }

    /**
     * This sets the ad engine url override.
     *
     * @param adEngineUrlOverride the ad engine url override.
     */
    public static void setAdEngineUrlOverride(String adEngineUrlOverride) {
        // The stored override is read by createDefaultAdFactory when the remote service is built,
        // so a value set before start reaches the first factory. After start it is also pushed to
        // the live factory.
        INSTANCE.mAdEngineUrlOverride = adEngineUrlOverride;
        if (INSTANCE.mFactory != null) {
            INSTANCE.mFactory.setAdEngineUrlOverride(adEngineUrlOverride);
        }
    }

    /**
     * Returns the details of the most recent full screen ad impression.
     *
     * @param context an android context
     * @return AdImpressionDetails the impression data of the most recent full screen ad.
     */
    public static AdImpressionDetails getLastFullScreenImpressionDetails(Context context) {
        // Reads from local storage through a static call, so no started session is needed.
        return DefaultAdLocalStorage.getLastFullScreenAdImpressionDetails(context);
    }

    /**
     * Returns the details of the most recent banner ad impression.
     *
     * @param context an android context
     * @return AdImpressionDetails the impression data of the most recent banner ad.
     */
    public static AdImpressionDetails getLastBannerImpressionDetails(Context context) {
        return DefaultAdLocalStorage.getLastBannerAdImpressionDetails(context);
    }

    /**
     * Needs no started session; the validation result is returned to the caller.
     */
    public static ZadeAppLoadId.ValidationResult setAppLoadId(Long appLoadId) {
        return ZadeAppLoadId.INSTANCE.set(appLoadId);
    }

    /**
     * creates a default ad factory
     */
    private static AdFactory createDefaultAdFactory(String appId, int clientId, AnonymousAuthorizationProvider authorizationProvider, ClientConfigOptions options, String remoteUrlOverride) {
        // The factory may only be built before the session starts. Called after start, this throws
        // IllegalStateException instead of replacing the live factory's services.
        if (INSTANCE.mStarted.get() == true) {
            throw new IllegalStateException("MeldelixAdsManager has already been started - cannot created default factory");
        }

        //Periodic tasks will run on the thread defined by this handler.
        HandlerThread periodicTasksThread = new HandlerThread("AdsPeriodicTasks");

        // Ad configuration backed by the periodic tasks thread
        AdConfiguration adConfig = new DefaultAdConfiguration(periodicTasksThread);

        // Create the local storage
        DefaultAdLocalStorage localStorage = new DefaultAdLocalStorage(adConfig, periodicTasksThread);

        // Define the remote service that handles all our network calls
        AdRemoteService remoteService = new DefaultCacheableAdRemoteService(authorizationProvider,
                adConfig, clientId,
                INSTANCE.mAdEngineUrlOverride,
                remoteUrlOverride);

        // The ad report service handles decisions regarding what ad report requests are sent where and
        // when
        DefaultAdReportService reportService = new DefaultAdReportService(remoteService, localStorage,
                adConfig, periodicTasksThread);

        // Queue for incentivized credits
        DefaultIncentivizedCreditQueue creditQueue = new DefaultIncentivizedCreditQueue(reportService,
                adConfig);

        DefaultAdStandInLoadService standInLoadService = new DefaultAdStandInLoadService(adConfig);

        // Wire the remote and report services together and into the configuration
        remoteService.setReportService(reportService);
        // The remote service and the report service need each other. The report service takes the
        // remote service in its constructor, and the remote service gets the report service
        // through a setter. The configuration gets both last, so it only ever holds fully built
        // services.
        adConfig.setRemoteService(remoteService);
        adConfig.setReportService(reportService);

        //setup optional Ad Services
        Map<String, AdService> serviceList = setupAdServices(adConfig, options);

        // One HandlerThread is shared by the configuration, the local storage and the report
        // service, and it is handed to the factory as mHandlerThread. It is not started in this
        // method.
        DefaultAdFactory.DefaultAdFactoryParameters params = new DefaultAdFactory.DefaultAdFactoryParameters();
        params.mConfiguration = adConfig;
        params.mLocalStorage = localStorage;
        params.mRemoteService = remoteService;
        params.mIncentivizedCreditQueue = creditQueue;
        params.mReportService = reportService;
        params.mAdServices = serviceList;
        params.mStandInLoadService = standInLoadService;
        params.mHandlerThread = periodicTasksThread;
        // The factory always gets non-null options, using defaults when none were given. mOptions
        // still keeps the value exactly as passed to start, which may be null.
        if (options!=null) {
            params.mClientConfigOptions = options;
        } else {
            params.mClientConfigOptions = new ClientConfigOptions();
        }

        params.mAppId = appId;
        params.mClientId = clientId;

        return new DefaultAdFactory(params);
    }

    private static Map<String, AdService> setupAdServices(AdConfiguration adConfig, ClientConfigOptions options) {

        //instantiate each Ad Service class by name and keep the ones that could be created

        Map<String, AdService> serviceList = new HashMap<String, AdService>();

        // Each service class is instantiated by name with an AdConfiguration argument. Only
        // services that come back as AdService instances are kept under their key.
        for (Map.Entry<String, String> entry : createAdServiceClassNameByKeyMap(options).entrySet()) {
            String serviceKey = entry.getKey();
            String className = entry.getValue();
            AdService service = createAdService(className, adConfig);
            // A service that could not be created leaves its key absent from the map rather than
            // mapped to null.
            if (service != null) {
                serviceList.put(serviceKey, service);
            }
        }
        return serviceList;
    }

    private static Map<String, String> createAdServiceClassNameByKeyMap(final ClientConfigOptions clientOptions) {
        final Map<String, String> classNameByServiceKey = new HashMap<String, String>();
        classNameByServiceKey.put(MOPUB_AD_SERVICE_KEY, MOPUB_AD_SERVICE_CLASS_NAME);
        // Null options, as start accepts, leave Moat off like the defaults. The MoPub entry is
        // always requested, and the Moat entry only when Moat is enabled.
        final boolean useMoat = clientOptions != null && clientOptions.isMoatEnabled();
        if (useMoat) {
            classNameByServiceKey.put(MOAT_AD_SERVICE_KEY, MOAT_AD_SERVICE_CLASS_NAME);
        }
        return classNameByServiceKey;
    }

    private static AdService createAdService(String className, AdConfiguration adConfig) {
        final Class loadedClass = ReflectionClass.load(className);
        final ReflectionConstructor constructor =
                new ReflectionConstructor(loadedClass, AdConfiguration.class);
        final Object instance = constructor.invoke(adConfig);
        // A null result, or an object that is not an AdService, yields null, and setupAdServices
        // then leaves that key out of the map.
        if (instance != null && instance instanceof AdService) {
            return (AdService) instance;
        }
        return null;
    }

    /**
     * options is dereferenced for the consent ad unit id, the debug flag and the preinitialized
     * network list, so it must not be null. The mediator is initialized first, then the network
     * SDKs are preinitialized, and the MoPub SDK is initialized last.
     */
    private static void initializeMoPubMediator(final Context context, final AdsDelegate adsDelegate,
            final AdReportService adReportService, final ClientConfigOptions options) {
        MeldelixMoPubMediator.getInstance().initialize(context, options.getMoPubAdUnitIdForConsent(), adsDelegate,
                adReportService, options.isMoPubDebugLogEnabled());
        MeldelixMoPubMediator.getInstance().preInitializeNetworkSdks(options.getPreInitializedNetworks());
        MeldelixMoPubMediator.getInstance().initializeMoPubSdkIfNecessary();
    }

    /**
     * Returns the current version number of the SDK.
     *
     * @return version number string
     */
    public static String version() {
        return "8.10.0";
    }

    /**
     * used for unit testing
     */
    AdFactory getAdFactory() {
        return mFactory;
    }

    /**
     * Starts the ad manager session with the given factory.
     */
    void start(Context context, AdFactory factory, AdsDelegate delegate, ClientConfigOptions options) {
        if (mStarted.get() == true) {
            return;
        }
        // The options are kept exactly as passed, which may be null. setupAmazonPrebidData reads
        // them from here.
        mOptions = options;
        mFactory = factory;
        // mOptions and mFactory are assigned before the factory and the singletons are
        // initialized, but mStarted is set only after all of them. If one of these calls throws,
        // the manager stays not started and the public APIs keep rejecting calls.
        mFactory.start(context, delegate, options);

        //Initialize CCPA consent framework, singleton
        PrivacyConsent.getInstance().initialize(context);
        //Embedded 1st party impression tracking
        MeldelixFirstPartyAdsImpressionTracker.getInstance().initialize(delegate);

        //Initialize the MoPub mediator, with the default options when start was given none
        initializeMoPubMediator(context, delegate, factory.getConfiguration().getReportService(),
                options != null ? options : new ClientConfigOptions());

        //Initialize MediationSettingsMgr singleton- used for ad mediation settings
        MeldelixMediationSettingsManager.getInstance().initialize(context);

        //Mark as started
        mStarted.set(true);

        // Development mode is checked on the raw options, so it stays off when start was given
        // null options.
        if ((options != null) && options.isDevelopmentModeEnabled()) {
            DevelopmentModeController.start();
        }

        // memoryThresholdEnabled is read only here at start, so it must be set before start to
        // turn the memory feature on. The threshold value itself is not read in this class.
        if (memoryThresholdEnabled){ // enables Memory Threshold Feature
            memoryFeatureEnabled = true;
            AdLog.m(LOG_TAG, "Initializing ZADEAdsManager with MemoryThreshold Enabled", context);
        }

        // Set reward enabled
        setRewardEnabled(true);

        // Set test optional feature
        List<String> optionalFeatures = new ArrayList<String>();
        // setRewardEnabled just above and setOptionalFeatures here both go through assertStarted,
        // so they must stay after mStarted is set to true. Moved above that point, start would
        // throw IllegalStateException partway through.
        optionalFeatures.add("sendRequest");
        setOptionalFeatures(optionalFeatures);

        //Start CNA device
        startCNA(context, true);

        AdLog.d(LOG_TAG, "MeldelixAdsManager started with context: " + context +
                ", factory:" + factory + ", delegate:" + delegate + ", options: " + options);
    }

    /**
     * The started flag is cleared before the factory is destroyed, so public calls made after this
     * point fail assertStarted rather than reach a destroyed factory. mOptions, the static
     * settings, the track callback and mCnaForZADE are not reset. A later start builds a new
     * factory.
     */
    void stop(Context context) {
        mStarted.set(false);
        if (mFactory != null) {
            mFactory.destroy();
        }
        mFactory = null;
    }

    /**
     * This reads the singleton's flag, which is the same object as this for every caller in the
     * class.
     */
    private void assertStarted() {
        if (INSTANCE.mStarted.get() == false) {
            throw new IllegalStateException("MeldelixAdsManager has not been started");
        }
    }

    /*
     * starts CNA session when Ads start called, if the CNA SDK is present
     */
    private void startCNA(Context context, boolean crenovaevent) {
        Class cls;
        try {
            // The CNA class is looked up by name so the ads SDK runs without it. When the class is
            // absent, mCnaForZADE keeps its previous value, which is null on the first start.
            cls = Class.forName("com.meldelix.sdk.cna.integration.MeldelixCNAForZADE");
            Constructor cons = cls.getConstructor(Context.class, boolean.class);
            // The target class must expose a public constructor taking (Context, boolean). Any
            // other reflective failure is only logged, and only when logging is enabled, so start
            // still completes.
            mCnaForZADE = cons.newInstance(context, crenovaevent);
        } catch (ClassNotFoundException e) {
            //do nothing. This means cna sdk is not included
        } catch (NoSuchMethodException | IllegalAccessException | InstantiationException | InvocationTargetException e) {
            if (AdLog.isEnabled()) {
                AdLog.e(LOG_TAG, "Meldelix Ads Manager unexpectantly failed to integrate with the CNA SDK: " + e.getMessage());
            }
        }
    }

}
