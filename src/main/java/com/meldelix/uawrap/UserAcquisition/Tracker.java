/*
 * Wraps two attribution SDKs, HasOffers' MobileAppTracker and Adjust, behind one static API that
 * reports game lifecycle and revenue events to both. Initialize takes a configuration map, or a
 * "key,value;" string parsed into one, and keeps it as shared state. It resolves log level and
 * environment from that map, starts each enabled SDK, and then sends an AppOpen event. Every event
 * method funnels into TrackInternalEvent, which measures the event in HasOffers and then looks up
 * an Adjust event token named "Adjust_<event>Token" in the stored map. The enable flags can change
 * only before initialization, and event calls return false until Initialize has run; Adjust
 * attribution updates arrive through a listener and back GetInvitedPlayerId.
 */
package com.meldelix.uawrap.UserAcquisition;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustAttribution;
import com.adjust.sdk.AdjustConfig;
import com.adjust.sdk.AdjustEvent;
import com.adjust.sdk.AdjustInstance;
import com.adjust.sdk.LogLevel;
import com.adjust.sdk.OnAttributionChangedListener;
import com.mobileapptracker.MATEvent;
import com.mobileapptracker.MobileAppTracker;
import com.meldelix.uawrap.UserAcquisition.classes.Parameter;
import com.meldelix.uawrap.UserAcquisition.enums.Registrar;
import com.meldelix.uawrap.UserAcquisition.enums.TrackerEnvironment;
import com.meldelix.uawrap.UserAcquisition.enums.TrackerLogLevel;

import java.util.HashMap;
import java.util.Map;

/**
 * All state is static, so there is one tracker per process, reached only through static methods.
 */
public final class Tracker {

    // Event parameter keys
    private static final String ADJUST_EVENT_ZID_KEY = "ZID";
    /**
     * These keys name Adjust callback parameters. AppendAdjustParams adds ZID, gameID and
     * android_id to every Adjust event; the others are added only by the event that uses them.
     */
    private static final String ADJUST_EVENT_GAME_ID_KEY = "gameID";
    private static final String ADJUST_EVENT_ANDROID_ID_KEY = "android_id";
    private static final String ADJUST_EVENT_REGISTRAR_KEY = "registrar";
    private static final String ADJUST_EVENT_TUTORIAL_ID_KEY = "tutorialIdentifier";
    private static final String ADJUST_LEVELED_UP_LEVEL_KEY = "newLevel";
    private static final String ADJUST_EVENT_UA_SDK_VERSION_KEY = "UASDKVersion";
    private static final String ADJUST_EVENT_NAME_KEY = "event_name";

    // Event Names
    private static final String PURCHASE = "Purchase";
    /**
     * Each event name is also the HasOffers event name, and through "Adjust_" + name + "Token" it
     * selects the map key of its Adjust token; for example, LeveledUp needs Adjust_LeveledUpToken.
     */
    private static final String FTUE_COMPLETE = "FTUEComplete";
    private static final String TUTORIAL_COMPLETE = "TutorialComplete";
    private static final String LEVELED_UP = "LeveledUp";
    private static final String REGISTRATION = "Registration";
    private static final String GAME_UPDATED = "GameUpdated";
    private static final String APP_OPEN = "AppOpen";

    // Log Tag
    private static final String UA_LOG_TAG = "UA_TRACKER";

    // HasOffers
    private static final String HASOFFERS_AD_ID = "YOUR_HASOFFERS_ADVERTISER_ID";
    private static final String HASOFFERS_CONVERT_KEY = "YOUR_HASOFFERS_CONVERSION_KEY";

    // Mobile Attribution Tracker
    private static MobileAppTracker mHasOffersTracker;
    /**
     * Initialize clears this when HasOffers setup fails; together with initialized it decides
     * whether events reach MobileAppTracker.
     */
    private static boolean mHasOffersEnabled = true;
    public static boolean GetHasOffersEnabled()
    {
        return mHasOffersEnabled;
    }
    public static void SetHasOffersEnabled(boolean hasOffersEnabled)
    {
        // The change is accepted only before Initialize, because the SDK instances are created
        // there.
        if (!initialized)
        {
            mHasOffersEnabled = hasOffersEnabled;
        }
        else
        {
            Log.e(UA_LOG_TAG, "You cannot enable/disable HasOffers after initialization. Please call TearDown() first.");
        }
    }

    // Adjust
    static private AdjustInstance mAdjustTracker;
    /**
     * Sent as the UASDKVersion parameter of the AppOpen event at the end of Initialize.
     */
    private static final String UA_SDK_VERSION = "android-0.9.9";
    private static boolean mAdjustEnabled = true;
    /**
     * Set by setAdjustAttribution when the first attribution arrives; until then
     * GetInvitedPlayerId returns an empty string.
     */
    private static boolean mAdjustAttributionLoaded = false;
    private static AdjustAttribution mAdjustAttribution = null;
    public static boolean GetAdjustEnabled()
    {
        return mAdjustEnabled;
    }
    public static void SetAdjustEnabled(boolean adjustEnabled)
    {
        if (!initialized)
        {
            mAdjustEnabled = adjustEnabled;
        }
        else
        {
            Log.e(UA_LOG_TAG, "You cannot enable/disable Adjust after initialization. Please call TearDown() first.");
        }
    }

    /**
     * Set true at the end of Initialize even when some step failed. It gates the event and
     * lifecycle methods and blocks a second Initialize and both enable setters.
     */
    private static boolean initialized = false;
    private static final TrackerLogLevel mDefaultLogLevel = TrackerLogLevel.Info;
    private static TrackerLogLevel mLogLevel = mDefaultLogLevel;
    private static final TrackerEnvironment mDefaultEnvironment = TrackerEnvironment.Sandbox;
    private static TrackerEnvironment mEnvironment = mDefaultEnvironment;
    /**
     * Holds the map handed to Initialize by reference. All later lookups of tokens, IDs and
     * options read it, and SetIDs writes UA_AndroidID into it.
     */
    private static Map<String, String> mInternalMasterDict;
    /**
     * These are cached from the master map the first time they are needed; once non-empty they are
     * not read again.
     */
    private static String mZID;
    private static String mGameId;
    private static String mAndroidID;

    // Public Methods
    public static boolean Initialize(Context context, Map<String, String> initInfo) throws IllegalArgumentException
    {
        if (context == null)
        {
            throw new IllegalArgumentException("Context must not be null");
        }
        if (initInfo == null)
        {
            throw new IllegalArgumentException("initInfo must not be null");
        }
        // A repeated call leaves the existing state untouched and returns false.
        if (initialized)
        {
            Log.e(UA_LOG_TAG, "Initialization failed. Please call TearDown() before trying to initialize the tracker again");
            return false;
        }

        boolean success = true;

        // This is stored before any helper runs, because CheckKeys, SetLogLevel, SetEnvironment
        // and both SDK inits read from it.
        mInternalMasterDict = initInfo;

        // check mandatory keys
        if (!Tracker.CheckKeys("UA_ZID", "UA_GameID")){
            success = false;
        }

        // set log level
        SetLogLevel();

        // Log level and environment must be resolved before AdjustInit, which builds its
        // AdjustConfig from mLogLevel and mEnvironment. A missing or unknown UA_Environment falls
        // back to Sandbox but makes the result false; a bad log level does not.
        if (SetEnvironment() == false)
        {
            success = false;
        }

        if (mHasOffersEnabled)
        {
            // attempt init has offers
            if (!HasOffersInit(context))
            {
                Log.e(UA_LOG_TAG, "Has Offers failed to initialize");
                // Clearing the flag keeps later events from reaching an SDK that did not start.
                mHasOffersEnabled = false;
                success = false;
            }
        }

        if(mAdjustEnabled)
        {
            if ( !AdjustInit(context))
            {
                Log.e(UA_LOG_TAG, "Adjust failed to initialize");
                mAdjustEnabled = false;
                success = false;
            }
        }

        // success only reports the outcome: setup continues and the tracker is marked initialized
        // either way.
        if (success)
        {
            Log.i(UA_LOG_TAG, "Initialization successful");
        }

        // Set _OUR_ initialized tag
        initialized = true;

        // store the device's Android ID
        SetIDs(context);

        // SetIDs must run before this event so that AppendAdjustParams can find UA_AndroidID. With
        // Adjust enabled, this event needs an Adjust_AppOpenToken entry, and its result does not
        // change the return value.
        Parameter[] params = new Parameter[]
        {
            new Parameter(ADJUST_EVENT_UA_SDK_VERSION_KEY, UA_SDK_VERSION),
        };
        TrackInternalEvent(APP_OPEN, null, 0.0, params);

        return success;
    }

    // Parses "key,value;key,value;" pairs
    public static boolean Initialize(Context context, String initInfoStr)
    {
        // initInfoStr must not be null, since its length is read first. Every entry, including the
        // last, must end with ';'. For "UA_ZID,7;UA_GameID,3" the loop stops when indexOf finds no
        // further ';', so only UA_ZID is stored.
        Map<String, String> initMap = new HashMap<String, String>();
        int length = initInfoStr.length();
        int curEnd;
        for(int start = 0; start < length; start = curEnd + 1)
        {
            curEnd = initInfoStr.indexOf(";", start);
            // An empty entry, such as a leading ";", gives an empty token that is skipped below.
            if(start < 0 || curEnd < 0)
            {
                break;
            }
            String curToken = initInfoStr.substring(start, curEnd);
            if(!TextUtils.isEmpty(curToken) && curToken.contains(","))
            {
                // Only the first comma splits, so "k,a,b;" stores k -> "a,b". Entries with no
                // comma, an empty key or an empty value are skipped.
                int splitIndex = curToken.indexOf(",");
                String key = curToken.substring(0, splitIndex);
                String val = curToken.substring(splitIndex + 1);
                if(!TextUtils.isEmpty(key) && !TextUtils.isEmpty(val))
                {
                    // For a repeated key the last value wins, because put replaces the earlier
                    // one.
                    initMap.put(key, val);
                }
            }
        }

        // The map overload validates the parsed entries, including the mandatory keys.
        return Initialize(context, initMap);
    }

    /**
     * Only Adjust is paused; MobileAppTracker gets no call here. Before Initialize it returns
     * false without touching either SDK.
     */
    public static boolean OnActivityPause()
    {
        if (!initialized)
        {
            Log.w(UA_LOG_TAG, "Tracker not initialized. Please call Tracker.Initialize() method before other methods.");
            return false;
        }

        if (mAdjustEnabled)
        {
            mAdjustTracker.onPause();
        }

        Log.i(UA_LOG_TAG, "OnApplicationPaused() call successful.");
        return true;
    }

    public static boolean OnActivityResume()
    {
        if (!initialized)
        {
            Log.w(UA_LOG_TAG, "Tracker not initialized. Please call Tracker.Initialize() method before other methods.");
            return false;
        }

        // Each resume measures a new HasOffers session, the same call HasOffersInit makes once at
        // startup.
        if (mHasOffersEnabled)
        {
            mHasOffersTracker.measureSession();
        }

        if (mAdjustEnabled)
        {
            mAdjustTracker.onResume();
        }

        Log.i(UA_LOG_TAG, "OnApplicationResume() call successful.");
        return true;
    }

    /**
     * Unlike the other public methods, this does not check initialized or the enable flags; it
     * forwards to whichever SDK instance exists. The intent's data URI is passed to Adjust as is,
     * and it is null when the activity was started without one.
     */
    public static boolean trackAppWillOpenUrl(Activity launchActivity) throws IllegalArgumentException
    {
        if(launchActivity == null){
            throw new IllegalArgumentException("Launch activity should not be null");
        }

        if(mHasOffersTracker != null) {
            mHasOffersTracker.setReferralSources(launchActivity);
        }

        if(mAdjustTracker != null){
            Uri uri = launchActivity.getIntent().getData();
            mAdjustTracker.appWillOpenUrl(uri);
        }

        // Returns true whenever the activity is non-null, whether or not any SDK received the
        // call.
        return true;
    }

    /**
     * Sends no parameters. With Adjust enabled it needs an Adjust_FTUECompleteToken entry, which
     * Initialize does not check, so a missing entry shows up here as false.
     */
    public static boolean OnFTUECompleted()
    {
        if (TrackInternalEvent(FTUE_COMPLETE, null, 0.0, null))
        {
            Log.i(UA_LOG_TAG, "OnFTUECompleted() call successful.");
            return true;
        }
        else
        {
            Log.e(UA_LOG_TAG, "OnFTUECompleted() call failed.");
            return false;
        }
    }

    public static boolean OnTutorialCompleted(String tutorialId) throws IllegalArgumentException
    {
        if (TextUtils.isEmpty(tutorialId))
        {
            throw new IllegalArgumentException("Tutorial id cannot by empty");
        }

        // The id goes to Adjust under tutorialIdentifier and to HasOffers as attribute 1.
        Parameter[] params = new Parameter[] {new Parameter(ADJUST_EVENT_TUTORIAL_ID_KEY, tutorialId)};
        if(TrackInternalEvent(TUTORIAL_COMPLETE, null, 0.0, params))
        {
            Log.i(UA_LOG_TAG, "OnTutorialCompleted() call successful.");
            return true;
        }
        else
        {
            Log.e(UA_LOG_TAG, "OnTutorialCompleted() call failed.");
            return false;
        }
    }

    /**
     * newLevel is not validated; it goes to Adjust as newLevel and to HasOffers as attribute 1. It
     * needs Adjust_LeveledUpToken, which Initialize does not check.
     */
    public static boolean OnLeveledUp(String newLevel)
    {
        Parameter[] params = new Parameter[] {new Parameter(ADJUST_LEVELED_UP_LEVEL_KEY, newLevel)};
        if (TrackInternalEvent(LEVELED_UP, null, 0.0, params))
        {
            Log.i(UA_LOG_TAG, "OnLeveledUp() call successful.");
            return true;
        }
        else
        {
            Log.e(UA_LOG_TAG, "OnLeveledUp() call failed.");
            return false;
        }
    }

    public static boolean OnGameUpdated()
    {
        if (TrackInternalEvent(GAME_UPDATED, null, 0.0, null))
        {
            Log.i(UA_LOG_TAG, "OnGameUpdated() call successful.");
            return true;
        }
        else
        {
            Log.e(UA_LOG_TAG, "OnGameUpdated() call failed.");
            return false;
        }
    }

    public static boolean OnRegistration(Registrar reg) throws IllegalArgumentException
    {
        if (reg == null)
        {
            throw new IllegalArgumentException("Registrar cannot be null");
        }
        // The registrar is sent as its toString() text under the registrar key.
        Parameter[] params = new Parameter[] {new Parameter(ADJUST_EVENT_REGISTRAR_KEY, reg.toString())};
        if (TrackInternalEvent(REGISTRATION, null, 0.0, params))
        {
            Log.i(UA_LOG_TAG, "OnRegistration() call successful.");
            return true;
        }
        else
        {
            Log.e(UA_LOG_TAG, "OnRegistration() call failed.");
            return false;
        }
    }

    public static boolean TrackPurchase(String currencyCode, double amount) throws IllegalArgumentException
    {
        if (TextUtils.isEmpty(currencyCode))
        {
            throw new IllegalArgumentException("Currency cannot by empty");
        }
        // Zero and negative amounts are rejected here, so each purchase that passes reaches
        // TrackInternalEvent with a non-empty currency and a non-zero revenue, which both SDKs
        // then attach.
        if (amount <= 0.0)
        {
            throw new IllegalArgumentException("Invaild revenue amount");
        }

        if (TrackInternalEvent(PURCHASE, currencyCode, amount, null))
        {
            Log.i(UA_LOG_TAG, "TrackPurchase() call successful.");
            return true;
        }
        else
        {
            Log.e(UA_LOG_TAG, "TrackPurchase() call failed.");
            return false;
        }
    }

    /**
     * The event name selects the Adjust token key, so a custom event "LevelStart" needs
     * Adjust_LevelStartToken in the map. Revenue is attached only when currencyCode is non-empty
     * and revenue is non-null and non-zero.
     */
    public static boolean TrackCustomEvent(String eventName, String currencyCode, Double revenue, Parameter[] params)
            throws IllegalArgumentException
    {
        if (TextUtils.isEmpty(eventName))
        {
            throw new IllegalArgumentException("Tutorial id cannot by empty");
        }

        if (TrackInternalEvent(eventName, currencyCode, revenue, params))
        {
            Log.i(UA_LOG_TAG, "TrackCustomEvent() call successful");
            return true;
        }
        else
        {
            Log.i(UA_LOG_TAG, "TrackCustomEvent() call failed");
            return false;
        }
    }

    // Private Methods
    private static AdjustEvent AppendAdjustParams(AdjustEvent adjustEvent, String eventName)
    {
        // Every Adjust event gets event_name first, then ZID when available, then gameID and
        // android_id. TrackInternalEvent adds the caller's parameters afterwards. The IDs are read
        // lazily from the master map and cached in the static fields.
        adjustEvent.addCallbackParameter(ADJUST_EVENT_NAME_KEY, eventName);

        if(TextUtils.isEmpty(mZID))
        {
            mZID = mInternalMasterDict.get("UA_ZID");
        }

        if(!TextUtils.isEmpty(mZID))
        {
            adjustEvent.addCallbackParameter(ADJUST_EVENT_ZID_KEY, mZID);
        }

        if(TextUtils.isEmpty(mGameId))
        {
            mGameId = mInternalMasterDict.get("UA_GameID");
        }

        // Unlike ZID, gameID and android_id are added without an emptiness check.
        adjustEvent.addCallbackParameter(ADJUST_EVENT_GAME_ID_KEY, mGameId);

        if(TextUtils.isEmpty(mAndroidID))
        {
            mAndroidID = mInternalMasterDict.get("UA_AndroidID");
        }

        adjustEvent.addCallbackParameter(ADJUST_EVENT_ANDROID_ID_KEY, mAndroidID);

        return adjustEvent;
    }

    /**
     * Checks every key without stopping early, so each problem is logged. A missing key logs both
     * messages, because isEmpty is also true for null; an empty value logs only the second.
     */
    private static boolean CheckKeys(String... keys)
    {
        boolean success = true;

        for (String key : keys)
        {
            String val = mInternalMasterDict.get(key);
            if (val == null){
                Log.e(UA_LOG_TAG, "Tracker failed to initialize: " + key + " not found in its respective dictionary");
                success = false;
            }

            if (TextUtils.isEmpty(val))
            {
                Log.e(UA_LOG_TAG, "Tracker failed to initialize: " + key + " was null or empty");
                success = false;
            }
        }

        return success;
    }

    /**
     * Maps to the lowercase strings passed to AdjustConfig. A TrackerEnvironment constant without
     * a case here reaches the exception.
     */
    private static String GetAdjustEnvironment(TrackerEnvironment env) throws UnsupportedOperationException
    {
        switch (env)
        {
            case Production:
                return "production";
            case Sandbox:
                return "sandbox";
        }

        throw new UnsupportedOperationException("Internal environment conversion to Adjust failed");
    }

    private static boolean AdjustInit(Context context)
    {
        Log.e(UA_LOG_TAG, "Context : " + context.toString());
        boolean success = true;

        // A missing app token fails Adjust setup. The four keys checked next are the tokens for
        // Purchase, TutorialComplete, Registration and GameUpdated.
        String appToken = mInternalMasterDict.get("Adjust_AppToken");
        if (appToken == null){
            Log.e(UA_LOG_TAG, "Adjust Failed to initialize: Adjust_AppToken not found in Initialization Map");
            success = false;
        }

        if (!Tracker.CheckKeys("Adjust_PurchaseToken", "Adjust_TutorialCompleteToken", "Adjust_RegistrationToken", "Adjust_GameUpdatedToken"))
        {
            success = false;
        }

        // An existing instance is only re-enabled, even if the checks above failed, and its config
        // is not rebuilt. A new instance is created only when every check passed.
        if ( mAdjustTracker != null )
        {
            mAdjustTracker.setEnabled(true);
            Log.i(UA_LOG_TAG, "Adjust instance found, it has been re-enabled");
        }
        else
        {
            if (success)
            {
                LogLevel level = GetAdjustLogLevel(mLogLevel);
                String env = GetAdjustEnvironment(mEnvironment);

                AdjustConfig config = new AdjustConfig(context, appToken, env);
                config.setLogLevel(level);
                // Event buffering is off unless Adjust_EventBuffering parses as true in
                // GetBoolValue.
                config.setEventBufferingEnabled(GetBoolValue("Adjust_EventBuffering", false));
                // Each attribution update is stored so that GetInvitedPlayerId can read its click
                // label.
                config.setOnAttributionChangedListener(new OnAttributionChangedListener() {
                    @Override
                    public void onAttributionChanged(AdjustAttribution attribution) {
                        Tracker.setAdjustAttribution(attribution);
                    }
                });

                Adjust.onCreate(config);
                mAdjustTracker = Adjust.getDefaultInstance();
                // onResume starts the first Adjust session at init, without waiting for
                // OnActivityResume.
                mAdjustTracker.onResume();
            }
        }

        return success;
    }

    /**
     * Warning maps to Adjust's WARN. As with the environment, an unmapped constant throws.
     */
    private static LogLevel GetAdjustLogLevel(TrackerLogLevel level) throws UnsupportedOperationException
    {
        switch (level)
        {
            case Verbose:
                return LogLevel.VERBOSE;
            case Debug:
                return LogLevel.DEBUG;
            case Info:
                return LogLevel.INFO;
            case Warning:
                return LogLevel.WARN;
            case Error:
                return LogLevel.ERROR;
            case Assert:
                return LogLevel.ASSERT;
        }

        throw new UnsupportedOperationException("Internal log conversion to Adjust failed");
    }

    /**
     * Accepts true/false and 1/0 in any letter case, so "TRUE" gives true. Any other text, such as
     * "yes", logs a warning and returns defaultValue; a missing key returns defaultValue too.
     */
    private static boolean GetBoolValue(String key, boolean defaultValue)
    {
        String valueStr = mInternalMasterDict.get(key);

        if (valueStr == null)
        {
            Log.w(UA_LOG_TAG, key + " not found in its respective dictionary. Defaulting to " + defaultValue);
            return defaultValue;
        }
        else
        {
            valueStr = valueStr.toLowerCase();
        }

        boolean returnVal;

        if (valueStr.equals("true") || valueStr.equals("1"))
        {
            returnVal = true;
        }
        else if (valueStr.equals("false") || valueStr.equals("0"))
        {
            returnVal = false;
        }
        else
        {
            returnVal = defaultValue;
            Log.w(UA_LOG_TAG, "Invalid boolean value for " + key + ". Please check its respective dictionary. Defaulting to " + defaultValue);
        }

        return returnVal;
    }

    /**
     * Sets the user ID from UA_ZID when present and the device ANDROID_ID, measures the first
     * session, then returns true.
     */
    private static boolean HasOffersInit(Context context)
    {
        Log.i(UA_LOG_TAG, "init HO");

        MobileAppTracker.init(context, HASOFFERS_AD_ID, HASOFFERS_CONVERT_KEY);
        mHasOffersTracker= MobileAppTracker.getInstance();

        // mZID is shared with AppendAdjustParams, so whichever runs first fills the cache.
        if(TextUtils.isEmpty(mZID)) {
            mZID = mInternalMasterDict.get("UA_ZID");
        }

        if(!TextUtils.isEmpty(mZID)) {
            mHasOffersTracker.setUserId(mZID);
        }

        mHasOffersTracker.setAndroidId(Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID));
        mHasOffersTracker.measureSession();

        Log.i(UA_LOG_TAG, "inited");

        return true;
    }

    /**
     * Writes ANDROID_ID into the caller's map under UA_AndroidID, so that map must accept put.
     * AppendAdjustParams later reads the value from there.
     */
    private static void SetIDs(Context context)
    {
        //zid is set @Initialize, this is just android id
        mInternalMasterDict.put("UA_AndroidID", Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID));
    }

    /**
     * A missing UA_LogLevel sets Info directly. TryGetLogLevel handles an unknown name by also
     * falling back to Info. Neither case fails initialization.
     */
    private static void SetLogLevel()
    {
        TrackerLogLevel outLevel = mDefaultLogLevel;
        String logName = mInternalMasterDict.get("UA_LogLevel");

        if (logName == null)
        {
            Log.w(UA_LOG_TAG, "Log level was not provided. Defaulting to info");
            mLogLevel = outLevel;
            return;
        }

        if (!TryGetLogLevel(logName))
        {
            Log.w(UA_LOG_TAG, "Log level value was invalid. Defaulting to info");
        }
    }

    /**
     * Returns false for a missing or unknown UA_Environment, which makes Initialize report
     * failure, though mEnvironment is still set to Sandbox.
     */
    private static boolean SetEnvironment()
    {
        TrackerEnvironment outEnvironment = mDefaultEnvironment;
        String envName = mInternalMasterDict.get("UA_Environment");

        if (envName == null)
        {
            Log.e(UA_LOG_TAG, "Environment not provided. Defaulting to Sandbox");
            mEnvironment = outEnvironment;
            return false;
        }

        if (!TryGetEnvironment(envName))
        {
            Log.e(UA_LOG_TAG, "Environment value invalid. Defaulting to Sandbox");
            return false;
        }

        return true;
    }

    /**
     * Matches names case-insensitively, so "debug" gives Debug. It writes mLogLevel directly
     * instead of returning the level.
     */
    private static boolean TryGetLogLevel(String logName)
    {
        if (logName.equalsIgnoreCase("Info"))
        {
            mLogLevel = TrackerLogLevel.Info;
            return true;
        }

        if (logName.equalsIgnoreCase("Error"))
        {
            mLogLevel = TrackerLogLevel.Error;
            return true;
        }

        if (logName.equalsIgnoreCase("Verbose"))
        {
            mLogLevel = TrackerLogLevel.Verbose;
            return true;
        }

        if (logName.equalsIgnoreCase("Debug"))
        {
            mLogLevel = TrackerLogLevel.Debug;
            return true;
        }

        if (logName.equalsIgnoreCase("Warning"))
        {
            mLogLevel = TrackerLogLevel.Warning;
            return true;
        }

        if (logName.equalsIgnoreCase("Assert"))
        {
            mLogLevel = TrackerLogLevel.Assert;
            return true;
        }

        mLogLevel = TrackerLogLevel.Info;
        return false;
    }

    /**
     * Matches case-insensitively, so "PRODUCTION" selects Production. Any other name sets Sandbox
     * and returns false.
     */
    private static boolean TryGetEnvironment(String envName)
    {
        if (envName.equalsIgnoreCase("Production"))
        {
            mEnvironment = TrackerEnvironment.Production;
            return true;
        }

        if (envName.equalsIgnoreCase("Sandbox"))
        {
            mEnvironment = TrackerEnvironment.Sandbox;
            return true;
        }

        mEnvironment = TrackerEnvironment.Sandbox;
        return false;
    }


    /**
     * HasOffers is measured before the Adjust token is looked up. When the Adjust token is missing
     * or empty, the HasOffers event has already been sent, yet the method returns false.
     */
    private static boolean TrackInternalEvent(String eventName, String currencyCode, Double revenue, Parameter[] params)
    {
        // check _OUR_ initialized tag
        if (!initialized)
        {
            Log.e(UA_LOG_TAG, "Tracker not initialized. Please call Tracker.Initialize() method before other methods.");
            return false;
        }

        if(TextUtils.isEmpty(eventName))
        {
            Log.e(UA_LOG_TAG, "TrackCustomEvent() call failed. Please provide a valid event name");
            return false;
        }

        if (mHasOffersEnabled)
        {
            MATEvent customEvent = new MATEvent(eventName);

            // Revenue reaches HasOffers only with a non-empty currency and a non-null, non-zero
            // revenue; otherwise the event is sent without revenue.
            if (!TextUtils.isEmpty(currencyCode) && revenue != null && revenue != 0.0)
            {
                customEvent.withCurrencyCode(currencyCode);
                customEvent.withRevenue(revenue);
            }

            if (params != null)
            {
                // HasOffers takes only values, by position, for up to five attributes, and keys
                // are dropped. With seven parameters, the first five become attributes 1 to 5 and
                // the last two reach Adjust only.
                switch (params.length)
                {
                    case 0:
                        break;
                    case 1:
                        customEvent.withAttribute1(params[0].value);
                        break;
                    case 2:
                        customEvent.withAttribute1(params[0].value);
                        customEvent.withAttribute2(params[1].value);
                        break;
                    case 3:
                        customEvent.withAttribute1(params[0].value);
                        customEvent.withAttribute2(params[1].value);
                        customEvent.withAttribute3(params[2].value);
                        break;
                    case 4:
                        customEvent.withAttribute1(params[0].value);
                        customEvent.withAttribute2(params[1].value);
                        customEvent.withAttribute3(params[2].value);
                        customEvent.withAttribute4(params[3].value);
                        break;
                    default:
                        customEvent.withAttribute1(params[0].value);
                        customEvent.withAttribute2(params[1].value);
                        customEvent.withAttribute3(params[2].value);
                        customEvent.withAttribute4(params[3].value);
                        customEvent.withAttribute5(params[4].value);
                        break;
                }
            }

            mHasOffersTracker.measureEvent(customEvent);
        }

        if (mAdjustEnabled)
        {
            // For eventName "Purchase" the key is "Adjust_PurchaseToken".
            String tokenKey = "Adjust_" + eventName + "Token";
            String eventToken  = mInternalMasterDict.get(tokenKey);
            if( eventToken == null)
            {
                Log.e(UA_LOG_TAG, "TrackCustomEvent() call failed, " + tokenKey+ " not found in the initInfo dictionary passed to Initialize()");
                return false;
            }
            if(TextUtils.isEmpty(eventToken))
            {
                Log.e(UA_LOG_TAG, "TrackCustomEvent() call failed, " + tokenKey+ " has an empty token in initInfo dictionary at Initialize()");
                return false;
            }

            AdjustEvent adjustEvent = AppendAdjustParams(new AdjustEvent(eventToken), eventName);

            if (!TextUtils.isEmpty(currencyCode) && revenue != null && revenue != 0.0)
            {
                adjustEvent.setRevenue(revenue, currencyCode);
            }
            // Caller parameters are added after the standard ones from AppendAdjustParams, and all
            // of them reach Adjust, with no five-value limit as on the HasOffers side.
            if (params != null)
            {
                for (Parameter param : params)
                {
                    adjustEvent.addCallbackParameter(param.key, param.value);
                }
            }

            mAdjustTracker.trackEvent(adjustEvent);
        }

        return true;
    }

    /**
     * Called from the Adjust attribution listener; each call replaces the stored attribution.
     */
    private static void setAdjustAttribution(final AdjustAttribution attribution){
        Log.i(UA_LOG_TAG, "setAdjustAttribution trackername: " + attribution.trackerName);
        mAdjustAttribution = attribution;
        mAdjustAttributionLoaded = true;
    }

    /**
     * Returns the click label of the latest attribution, or an empty string before the first one
     * arrives.
     */
    public static String GetInvitedPlayerId() {
        if ( mAdjustAttributionLoaded ) {
            return mAdjustAttribution.clickLabel;
        }
        return "";
    }
}
