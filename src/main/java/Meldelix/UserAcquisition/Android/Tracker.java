/*
 * Forwards user-acquisition events to two attribution libraries, HasOffers (MobileAppTracker) and
 * Adjust, through a class made only of static members. Initialize takes a key/value map, or a
 * "key,value;" string parsed into one, and keeps it in a shared static map. It reads the log level
 * and environment from that map, starts each enabled provider, then sends an AppOpen event
 * carrying the SDK version. The event methods all funnel into TrackInternalEvent, which refuses to
 * run before initialization and looks up an Adjust token named "Adjust_<event>Token" in the stored
 * map. Adjust reports attribution changes through a listener, and GetInvitedPlayerId reads what
 * that listener stored.
 */
package Meldelix.UserAcquisition.Android;

import Meldelix.UserAcquisition.Android.classes.Parameter;
import Meldelix.UserAcquisition.Android.enums.Registrar;
import Meldelix.UserAcquisition.Android.enums.TrackerEnvironment;
import Meldelix.UserAcquisition.Android.enums.TrackerLogLevel;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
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

import java.util.HashMap;
import java.util.Map;

/**
 * All state is static, so one tracker configuration is shared by the whole process, and callers
 * invoke the class methods directly.
 */
public final class Tracker {
	/**
	 * Keys of the callback parameters attached to Adjust events; the last one is read by
	 * OnLeveledUp.
	 */
	private static final String ADJUST_EVENT_UA_SDK_VERSION_KEY = "UASDKVersion";
    private static final String ADJUST_EVENT_ZID_KEY = "ZID";
    private static final String ADJUST_EVENT_REGISTRAR_KEY = "registrar";
    private static final String ADJUST_EVENT_GAME_ID_KEY = "gameID";
    private static final String ADJUST_EVENT_ANDROID_ID_KEY = "android_id";
    private static final String ADJUST_EVENT_NAME_KEY = "event_name";
    private static final String ADJUST_EVENT_TUTORIAL_ID_KEY = "tutorialIdentifier";
    private static final String ADJUST_LEVELED_UP_LEVEL_KEY = "newLevel";
    /**
     * Event names sent to both providers; each also forms the Adjust token lookup key, so PURCHASE
     * is looked up as "Adjust_PurchaseToken".
     */
    private static final String PURCHASE = "Purchase";
    private static final String TUTORIAL_COMPLETE = "TutorialComplete";
	private static final String FTUE_COMPLETE = "FTUEComplete";
	private static final String GAME_UPDATED = "GameUpdated";
	private static final String REGISTRATION = "Registration";
	private static final String APP_OPEN = "AppOpen";
	private static final String LEVELED_UP = "LeveledUp";
    private static final String UA_LOG_TAG = "UA Tracker";

    /**
     * Advertiser id and conversion key passed unchanged to MobileAppTracker.init in HasOffersInit.
     */
    private static final String HASOFFERS_AD_ID 	= "YOUR_HASOFFERS_ADVERTISER_ID";
    private static final String HASOFFERS_CONVERT_KEY = "YOUR_HASOFFERS_CONVERSION_KEY";
    /**
     * Reported as the UASDKVersion parameter of the AppOpen event sent at the end of Initialize.
     */
    private static final String UA_SDK_VERSION = "android-0.9.9";

    /**
     * Identifier caches filled lazily from the init map by AppendAdjustParams and HasOffersInit;
     * mAndroidID comes from the "UA_AndroidID" entry that SetIDs writes.
     */
    private static String mAndroidID;
    private static String mZID;
    private static String mGameId;

    /**
     * Last attribution delivered by the Adjust listener; GetInvitedPlayerId reads it only once
     * mAdjustAttributionLoaded is true.
     */
    private static AdjustAttribution mAdjustAttribution;
    
    // Providers can only be switched on or off before initialization.
    private static boolean mAdjustEnabled  = true;
    /**
     * Initialize clears a provider's flag when that provider's setup fails, so later calls skip
     * it.
     */
    private static boolean mHasOffersEnabled = true;

	private static boolean mAdjustAttributionLoaded = false;

	/**
	 * Stays null until the first successful AdjustInit or HasOffersInit; trackAppWillOpenUrl tests
	 * these references rather than the enabled flags.
	 */
	private static AdjustInstance mAdjustTracker;
	private static MobileAppTracker mHasOffersTracker;

    // Enums to simplify code
	private static final TrackerLogLevel mDefaultLogLevel = TrackerLogLevel.Info;
    /**
     * Reset to the default and re-read from "UA_LogLevel" by SetLogLevel on each Initialize.
     */
    private static TrackerLogLevel mLogLevel = mDefaultLogLevel;
    private static final TrackerEnvironment mDefaultEnvironment = TrackerEnvironment.Sandbox;
	/**
	 * Reset to Sandbox and re-read from "UA_Environment" by SetEnvironment on each Initialize.
	 */
	private static TrackerEnvironment mEnvironment = mDefaultEnvironment;

    //This Map is not publicly accessible. It holds the
    //initialization details passed to the Initialize method
    //so that all of the class static methods have access to them
    //without needing a class instance.
    private static Map<String, String> mInternalMasterDict;

	//Set once the tracker has been initialized
	private static boolean initialized = false;


    // Method Definitions

    public static boolean GetAdjustEnabled()
    {
    	return mAdjustEnabled;
    }

    /**
     * After initialization the flag is left unchanged and only an error is logged.
     */
    public static void SetAdjustEnabled(boolean enable) 
    {
	   	if(!initialized) 
			mAdjustEnabled = enable;
	   	else
	   	{
	   		Log.e(Tracker.UA_LOG_TAG, "You cannot enable/disable Adjust after initialization. Please call TearDown() first.");
	   	}
	}
	
    public static boolean GetHasOffersEnabled()
    {
    	return mHasOffersEnabled;
    }

    public static void SetHasOffersEnabled(boolean enable) 
    {
	   	if(!initialized) 
	   		mHasOffersEnabled = enable;
	   	else
	   	{
	   		Log.e(Tracker.UA_LOG_TAG, "You cannot enable/disable HasOffers after initialization. Please call TearDown() first.");
	   	}
    }

	/**
	 * Missing keys, a bad environment or a provider failure do not stop initialization; they only
	 * make the result false. The tracker is marked initialized either way, so events still flow to
	 * whichever providers stayed enabled, and a second call is rejected.
	 */
	public static boolean Initialize(Context context, Map<String,String> initInfo) throws IllegalArgumentException
	{
		//Errors thrown here because these cases are considered programming errors
		if(context == null)
		{
			throw new IllegalArgumentException("Context must not be null");
		}
		if(initInfo == null)
		{
			throw new IllegalArgumentException("initInfo must not be null");
		}
    	boolean success = true;

        if(initialized)
        {
        	Log.e(Tracker.UA_LOG_TAG, "Initialization failed. Please call TearDown() before trying to initialize the tracker again");
        	success = false;
        }
        else
        {
            // The caller's map is kept by reference, and SetIDs later adds "UA_AndroidID" to that
            // same map.
            mInternalMasterDict = initInfo;

            // A missing or empty UA_ZID or UA_GameID is logged by CheckKeys and makes the result
            // false, but the providers are still started.
            if(!CheckKeys("UA_ZID", "UA_GameID"))
            {
            	success = false;
            }
            SetLogLevel();
            // A missing or unrecognised environment falls back to Sandbox and reports false; the
            // log level never affects the result.
            if(!SetEnvironment())
            {
            	success = false;
            }

            // HasOffers is started before Adjust, so a HasOffers failure leaves Adjust's setup
            // untouched.
            if(mHasOffersEnabled)
            {
	        	if(!HasOffersInit(context))
	        	{
	        		Log.e(Tracker.UA_LOG_TAG, "Has Offers failed to initialize");
	        		mHasOffersEnabled = false;
	        		success = false;
	        	}
            }
            if(mAdjustEnabled)
            {
		    	if(!AdjustInit(context))
		    	{
		    		Log.e(Tracker.UA_LOG_TAG, "Adjust failed to initialize");
		    		mAdjustEnabled = false;
		    		success = false;
		    	}
            }
  
	    	if(success)
	    	{
	            Log.i(Tracker.UA_LOG_TAG, "Initialization successful");
	    	}
	    	// Set even after a partial failure, which lets the AppOpen event below pass the check
	    	// in TrackInternalEvent.
	    	initialized = true;

	    	//Send Event to UA with binary version for tracking purposes.
	    	Parameter[] p = { new Parameter(Tracker.ADJUST_EVENT_UA_SDK_VERSION_KEY, Tracker.UA_SDK_VERSION)};

	    	//"init opens app"
	    	SetIDs(context);
	    	// SetIDs must run first so that AppendAdjustParams finds UA_AndroidID in the map. The
	    	// Adjust side also needs an "Adjust_AppOpenToken" entry, and the result of this call
	    	// is ignored.
	    	TrackInternalEvent(APP_OPEN, null, 0.0, p);
        }

    	return success;
	}

	/**
	 * Parses the string into a map and delegates to the map overload. For example,
	 * "UA_ZID,42;UA_GameID,7" yields two entries.
	 */
	public static boolean Initialize(Context context, String initString) 
	{
        // The string format should be semi colon delimited key value pairs
        // key,value;key,value;key,value;key,value

        Map<String,String> initDict = new HashMap<String,String>();
        int initStringLength = initString.length();
        int nextSemiIndex;

        // Trace of "a,1;;b,2" (length 8): start 0 finds ';' at 3 and takes "a,1"; start 4 finds
        // ';' at 4, so the empty entry is skipped; start 5 finds no ';', uses 8 and takes "b,2";
        // start 9 ends the loop.
        for(int startKeyIndex = 0; startKeyIndex < initStringLength; startKeyIndex = nextSemiIndex + 1)
        {
            nextSemiIndex = initString.indexOf(";", startKeyIndex);
            // The last pair may have no trailing semicolon
            if(nextSemiIndex < 0)
            {
                nextSemiIndex = initStringLength;
            }

            if(startKeyIndex >= 0 && nextSemiIndex >= 0)
            {
                String keyValue = initString.substring(startKeyIndex, nextSemiIndex);
                if (!TextUtils.isEmpty(keyValue) && keyValue.contains(",")) 
                {
                    // Splits at the first comma only, so a value may itself contain commas:
                    // "k,a,b" gives key "k" and value "a,b". A non-empty entry with no comma is
                    // skipped.
                    int commaIndex = keyValue.indexOf(",");
                    String key = keyValue.substring(0, commaIndex);
                    String value = keyValue.substring(commaIndex + 1);
                    // Entries with an empty side, such as ",x" or "k,", are dropped; a repeated
                    // key keeps the later value because put overwrites.
                    if(!TextUtils.isEmpty(key) && !TextUtils.isEmpty(value))
                    {
                        initDict.put(key, value);
                    }
                }
            }
            else
            {
                break;
            }
        }

        // Initialize with map
        return Initialize(context, initDict);
    }


	// Generic Methods

	public static boolean OnActivityPause()
	{
		// Returns false only when called before Initialize. Only Adjust receives a pause callback.
		boolean success = true;
		
		if(!initialized)
		{
			Log.w(UA_LOG_TAG, "Tracker not initialized. Please call Tracker.Initialize() method before other methods.");
			success = false;
		}
		else
		{
	    	if(mAdjustEnabled)
	    	{
	    		mAdjustTracker.onPause();
	    	}
	        Log.i(Tracker.UA_LOG_TAG, "OnApplicationPaused() call successful.");
		}
		return success;
	}

	/**
	 * Each resume counts as a new HasOffers session and resumes Adjust; returns false only before
	 * Initialize.
	 */
	public static boolean OnActivityResume()
	{
		boolean success = true;

		if(!initialized)
		{
			Log.w(UA_LOG_TAG, "Tracker not initialized. Please call Tracker.Initialize() method before other methods.");
			success = false;
		}
		else
		{
	    	if(mHasOffersEnabled)
	    	{
	    		mHasOffersTracker.measureSession();
	    	}
	    	if(mAdjustEnabled)
	    	{
	    		mAdjustTracker.onResume();
	    	}
	        Log.i(Tracker.UA_LOG_TAG, "OnApplicationResume() call successful.");
		}
		return success;
	}

    /**
     * Does not check initialization; it forwards to whichever provider instances exist. HasOffers
     * reads referral data from the activity, and Adjust gets the launch intent's data URI.
     */
    public static boolean trackAppWillOpenUrl(Activity lauchActivity) throws IllegalArgumentException
    {
    	//Errors thrown here because these cases are considered programming errors
		if(lauchActivity == null)
		{
			throw new IllegalArgumentException("Launch activity should not be null");
		}
        boolean success = true;
        
        if (mHasOffersTracker != null) {
            mHasOffersTracker.setReferralSources(lauchActivity);
        }
        if (mAdjustTracker != null) {
            Intent intent = lauchActivity.getIntent();
            Uri url = intent.getData();
            mAdjustTracker.appWillOpenUrl(url);
        }
        return success;
    }


	// Standard Event Calls

	public static boolean OnFTUECompleted()
	{
		// Sends an event with no revenue and no parameters; it needs an "Adjust_FTUECompleteToken"
		// entry when Adjust is enabled.
		boolean success = true;

		if(TrackInternalEvent(Tracker.FTUE_COMPLETE, null, 0.0, null))
		{
	        Log.i(Tracker.UA_LOG_TAG, "OnFTUECompleted() call successful.");
		}
		else
		{
			Log.e(UA_LOG_TAG, "OnFTUECompleted() call failed.");
			success = false;
		}
		return success;
	}

	public static boolean OnTutorialCompleted(String tutorialId) throws IllegalArgumentException
	{
		//Errors thrown here because these cases are considered programming errors
		if(TextUtils.isEmpty(tutorialId)) {
			throw new IllegalArgumentException("Tutorial id cannot by empty");
		}
		boolean success = true;

        // The tutorial id reaches HasOffers as attribute1 and Adjust as the tutorialIdentifier
        // callback parameter.
        Parameter[] params = { new Parameter(Tracker.ADJUST_EVENT_TUTORIAL_ID_KEY, tutorialId) };

		if(TrackInternalEvent(Tracker.TUTORIAL_COMPLETE, null, 0.0, params))
		{
			Log.i(UA_LOG_TAG, "OnTutorialCompleted() call successful.");
		}
		else
		{
			Log.e(UA_LOG_TAG, "OnTutorialCompleted() call failed.");
			success = false;
		}

		return success;
	}

	public static boolean OnLeveledUp(String newLevel)
	{
		boolean success = true;

        // newLevel is not validated here and is passed through as the newLevel parameter.
        Parameter[] params = { new Parameter(Tracker.ADJUST_LEVELED_UP_LEVEL_KEY, newLevel) };
		if(TrackInternalEvent(Tracker.LEVELED_UP, null, 0.0, params )) {
			Log.i(UA_LOG_TAG, "OnLeveledUp() call successful.");
		} else {
			Log.e(UA_LOG_TAG, "OnLeveledUp() call failed.");
			success = false;
		}

		return success;
	}

	public static boolean OnGameUpdated()
	{
		boolean success = true;
		// Needs the "Adjust_GameUpdatedToken" entry, which AdjustInit also requires at startup.
		if(TrackInternalEvent(Tracker.GAME_UPDATED, null, 0.0, null))
		{
	        Log.i(Tracker.UA_LOG_TAG, "OnGameUpdated() call successful.");
		}
		else
		{
			success = false;
            Log.e(Tracker.UA_LOG_TAG, "OnGameUpdated() call failed.");
		}
		return success;
	}

	public static boolean OnRegistration(Registrar registrar) throws IllegalArgumentException
	{
		//Errors thrown here because these cases are considered programming errors
		if(registrar == null)
		{
			throw new IllegalArgumentException("Registrar cannot be null");
		}
		boolean success = true;

        // The registrar enum's toString() value is what both providers receive.
        Parameter[] params = { new Parameter(Tracker.ADJUST_EVENT_REGISTRAR_KEY, registrar.toString()) }; 
		if(TrackInternalEvent(Tracker.REGISTRATION, null, 0.0, params))
		{
			Log.i(Tracker.UA_LOG_TAG, "OnRegistration() call successful.");
		}
		else
		{
			success = false;
    		Log.e(Tracker.UA_LOG_TAG, "OnRegistration() call failed.");
		}
		return success;
		
	}

	public static boolean TrackPurchase(String currency, double revenue) throws IllegalArgumentException
	{
		//Errors thrown here because these cases are considered programming errors
		if(TextUtils.isEmpty(currency)) {
			throw new IllegalArgumentException("Currency cannot by empty");
		}
		
		// Zero and negative amounts are rejected here; TrackInternalEvent would otherwise drop a
		// zero revenue silently.
		if(revenue <= 0.0) {
			throw new IllegalArgumentException("Invaild revenue amount");
		}

		boolean success = true;

		// The amount reaches both providers only because the currency is non-empty and the revenue
		// is non-zero.
		if(TrackInternalEvent(Tracker.PURCHASE, currency, revenue, null))
		{
	        Log.i(Tracker.UA_LOG_TAG, "TrackPurchase() call successful.");
		}
		else
		{
			success = false;
			Log.e(Tracker.UA_LOG_TAG, "TrackPurchase() call failed.");
		}

		return success;
		
	}

	
	// Custom Event Call

	public static boolean TrackCustomEvent(String eventName, String currencyCode, Double revenue, Parameter[] parameters) 
		throws IllegalArgumentException 
	{
		
		//Errors thrown here because these cases are considered programming errors
		if(TextUtils.isEmpty(eventName))
		{
			throw new IllegalArgumentException("Tutorial id cannot by empty");
		}

    	boolean success = true;

    	// A null revenue is reported as no revenue.
    	if (TrackInternalEvent(eventName, currencyCode, revenue, parameters))
    	{
            Log.i(Tracker.UA_LOG_TAG, "TrackCustomEvent() call successful");
    	}
    	else
    	{
            Log.i(Tracker.UA_LOG_TAG, "TrackCustomEvent() call failed");
    		success = false;
    	}

    	return success;
	}
	

	// static Helper Methods

	private static AdjustEvent AppendAdjustParams(AdjustEvent adjustEvent, String eventName)
	{
		//First name the event
		adjustEvent.addCallbackParameter(ADJUST_EVENT_NAME_KEY, eventName);

		//ZID
		if(TextUtils.isEmpty(mZID)) {
			// Reads the map only while the cached value is empty, so the first non-empty value
			// found is kept for later events.
			mZID = mInternalMasterDict.get("UA_ZID");
		}
		// The ZID parameter is omitted when no ZID is available, but gameID and android_id are
		// always added, even when their value is missing.
		if(!TextUtils.isEmpty(mZID)) {
			adjustEvent.addCallbackParameter(ADJUST_EVENT_ZID_KEY, mZID);
		}
		//gameID
		if(TextUtils.isEmpty(mGameId)) {
			mGameId = mInternalMasterDict.get("UA_GameID");
		}
		adjustEvent.addCallbackParameter(ADJUST_EVENT_GAME_ID_KEY, mGameId);
		//android id
		if(TextUtils.isEmpty(mAndroidID)) {
			mAndroidID = mInternalMasterDict.get("UA_AndroidID");
		}
		adjustEvent.addCallbackParameter(ADJUST_EVENT_ANDROID_ID_KEY, mAndroidID);

		return adjustEvent;
	}

	/**
	 * Checks every key rather than stopping at the first failure, so all problems are logged; a
	 * null value produces both error messages.
	 */
	private static boolean CheckKeys(String... required) {
        boolean success = true;
		// All values for the given keys must be present and non-empty
		for(String k : required)
		{
            String v = mInternalMasterDict.get(k);
			if(v == null)
			{
        		Log.e(Tracker.UA_LOG_TAG, "Tracker failed to initialize: " + k + " not found in its respective dictionary");
				success = false;
			}
			if(TextUtils.isEmpty(v))
			{
        		Log.e(Tracker.UA_LOG_TAG, "Tracker failed to initialize: " + k + " was null or empty");
				success = false;
			}
		}
		return success;
	}

	/**
	 * Converts the internal enum to Adjust's environment string, either "sandbox" or "production".
	 */
	private static String GetAdjustEnvironment(TrackerEnvironment enviro) throws UnsupportedOperationException
	{
		String environment = null;
		switch(enviro)
		{
			case Sandbox:
				environment = "sandbox";
				break;
			case Production:
				environment = "production";
				break;
			default:
				throw new UnsupportedOperationException("Internal environment conversion to Adjust failed");
		}
		return environment;
	}

	private static boolean AdjustInit(Context context) {
		
		
        boolean success = true;

        // A missing app token makes success false, which prevents creating a new Adjust instance.
        String adjustAppToken = mInternalMasterDict.get("Adjust_AppToken");
		if(adjustAppToken == null)
		{
    		Log.e(Tracker.UA_LOG_TAG, "Adjust Failed to initialize: Adjust_AppToken not found in Initialization Map");
    		success = false;
		}

    	// Only these four event tokens are checked at startup; tokens for other events, such as
    	// AppOpen or LeveledUp, fail only when those events are tracked.
    	if(!CheckKeys("Adjust_PurchaseToken", "Adjust_TutorialCompleteToken", "Adjust_RegistrationToken", "Adjust_GameUpdatedToken"))
        {
        	success = false;
        }


		//If an instance already exists, re-enable it
		if(mAdjustTracker != null)
		{
			// An instance left from an earlier setup is reused and re-enabled, whatever the key
			// checks above returned.
			mAdjustTracker.setEnabled(true);
			Log.i(Tracker.UA_LOG_TAG, "Adjust instance found, it has been re-enabled");
		}
		else
		{
			//first time tracker was called
			if(success)
			{
				// Both conversions use the values that SetLogLevel and SetEnvironment have just
				// stored.
				LogLevel aLogLevel = GetAdjustLogLevel(mLogLevel);
				String aEnvironment = GetAdjustEnvironment(mEnvironment);

				// Set environment
				AdjustConfig aConfig = new AdjustConfig(context, adjustAppToken, aEnvironment);
				// Set log level
				aConfig.setLogLevel(aLogLevel);
				// Set event buffering
				aConfig.setEventBufferingEnabled(GetBoolValue("Adjust_EventBuffering", false));
                // Runs whenever Adjust reports a new attribution and stores it for
                // GetInvitedPlayerId.
                aConfig.setOnAttributionChangedListener(new OnAttributionChangedListener() {
                    @Override
                    public void onAttributionChanged(AdjustAttribution theAttribution)
                    {
					Tracker.setAdjustAttribution(theAttribution);
                    }
                });

				// Init instance
				Adjust.onCreate(aConfig);
				mAdjustTracker = Adjust.getDefaultInstance();
				// Resuming right after creation starts tracking without waiting for the first
				// OnActivityResume.
				mAdjustTracker.onResume();
			}
			else
			{
				success = false;
			}
		}
        return success;
	}

	/**
	 * One-to-one mapping from the internal log levels to Adjust's LogLevel values.
	 */
	private static LogLevel GetAdjustLogLevel(TrackerLogLevel log) throws UnsupportedOperationException
	{
		LogLevel level = null;

		switch(log)
		{
			case Verbose:
				level = LogLevel.VERBOSE;
				break;
			case Debug:
				level = LogLevel.DEBUG;
				break;
			case Info:
				level = LogLevel.INFO;
				break;
			case Warning:
				level = LogLevel.WARN;
				break;
			case Error:
				level = LogLevel.ERROR;
				break;
			case Assert:
				level = LogLevel.ASSERT;
				break;
			default:
				throw new UnsupportedOperationException("Internal log conversion to Adjust failed");
		}

		return level;
	}

	/**
	 * Accepts "true", "1", "false" or "0" in any case; for example, "TRUE" gives true, while "yes"
	 * logs a warning and returns the default.
	 */
	private static boolean GetBoolValue(String key, boolean defaultValue) {
		
		String val = mInternalMasterDict.get(key);
		if(val == null)
		{
        	Log.w(Tracker.UA_LOG_TAG, key + " not found in its respective dictionary. Defaulting to " + defaultValue);
		}
		else
		{
			val = val.toLowerCase();
			if(val.equals("true") || val.equals("1"))
			{
				defaultValue = true;
			}
			else if(val.equals("false") || val.equals("0"))
			{
				defaultValue = false;
			}
			else
			{
				// Warn them of invalid value
				Log.w(Tracker.UA_LOG_TAG, "Invalid boolean value for " + key + ". Please check its respective dictionary. Defaulting to " + defaultValue);
			}
		}
	    return defaultValue;
	}

	private static boolean HasOffersInit(Context context) {
		boolean success = true;

		Log.i(UA_LOG_TAG, "init HO");

	    // The ZID is used as the HasOffers user id and the device ANDROID_ID as its Android id,
	    // then a first session is measured.
	    MobileAppTracker.init(context, Tracker.HASOFFERS_AD_ID, Tracker.HASOFFERS_CONVERT_KEY);
	    mHasOffersTracker = MobileAppTracker.getInstance();

        //userId == ZID
        if(TextUtils.isEmpty(mZID)) {
        	mZID = mInternalMasterDict.get("UA_ZID");
        }
        if(!TextUtils.isEmpty(mZID)) {
        	mHasOffersTracker.setUserId(mZID);
        }
        //AndroidID
        String androidId = Settings.Secure.getString(context.getContentResolver(),
                Settings.Secure.ANDROID_ID);
        mHasOffersTracker.setAndroidId(androidId);

        mHasOffersTracker.measureSession();

        Log.i(UA_LOG_TAG, "inited");
	   
	    // Returns true once the instance is configured and the session has been measured.
	    return success;
	}

	/**
	 * This entry is the only source AppendAdjustParams has for the android_id parameter.
	 */
	private static void SetIDs(Context context) {
		//Set here only
		//Do not remove the put statement.
        mInternalMasterDict.put(
        	"UA_AndroidID",
        	Settings.Secure.getString(context.getContentResolver(),
                    Settings.Secure.ANDROID_ID));
	}

	private static void SetLogLevel() {
		
        // Resetting first means a value from an earlier initialization does not carry over.
        mLogLevel = mDefaultLogLevel;
        String logLevelText = mInternalMasterDict.get("UA_LogLevel");

        if(logLevelText == null)
        {
            Log.w(Tracker.UA_LOG_TAG, "Log level was not provided. Defaulting to info");
        }
        else if(!TryGetLogLevel(logLevelText))
        {
            Log.w(Tracker.UA_LOG_TAG, "Log level value was invalid. Defaulting to info");
        }
	}

	/**
	 * Returns true only for a recognised value; a missing or invalid value leaves Sandbox in
	 * place.
	 */
	private static boolean SetEnvironment() {
		boolean success = false;
        mEnvironment = mDefaultEnvironment;
        String envText = mInternalMasterDict.get("UA_Environment");

        if(envText == null)
        {
            Log.e(Tracker.UA_LOG_TAG, "Environment not provided. Defaulting to Sandbox");
        }
        else if(!TryGetEnvironment(envText))
        {
            Log.e(Tracker.UA_LOG_TAG, "Environment value invalid. Defaulting to Sandbox");
        }
        else
        {
        	success = true;
        }
        return success;
	}

	/**
	 * Matching ignores case but needs the full word, so "warn" is rejected and Info is used.
	 */
	private static boolean TryGetLogLevel(String s)
	{
		boolean success = true;

		if(s.equalsIgnoreCase("Info"))
		{
			mLogLevel = TrackerLogLevel.Info;
		}
		else if(s.equalsIgnoreCase("Error"))
		{
			mLogLevel = TrackerLogLevel.Error;
		}
		else if(s.equalsIgnoreCase("Verbose"))
		{
			mLogLevel = TrackerLogLevel.Verbose;
		}
		else if(s.equalsIgnoreCase("Debug"))
		{
			mLogLevel = TrackerLogLevel.Debug;
		}
		else if(s.equalsIgnoreCase("Warning"))
		{
			mLogLevel = TrackerLogLevel.Warning;
		}
		else if(s.equalsIgnoreCase("Assert"))
		{
			mLogLevel = TrackerLogLevel.Assert;
		}
		else
		{
			mLogLevel = TrackerLogLevel.Info;
			success = false;
		}

		return success;
	}

	/**
	 * Only "Production" or "Sandbox", ignoring case, are accepted; anything else sets Sandbox and
	 * returns false.
	 */
	private static boolean TryGetEnvironment(String s)
	{
		boolean success = true;

		if(s.equalsIgnoreCase("Production"))
		{
			mEnvironment = TrackerEnvironment.Production;
		}
		else if(s.equalsIgnoreCase("Sandbox"))
		{
			mEnvironment = TrackerEnvironment.Sandbox;
		}
		else
		{
			mEnvironment = TrackerEnvironment.Sandbox;
			success = false;
		}

		return success;
	}


	// Internal Methods

	private static boolean TrackInternalEvent(String UareferenceName, String currencyCode, Double revenue, Parameter[] parameters) {
		boolean success = false;

		if(!initialized)
		{
			Log.e(UA_LOG_TAG, "Tracker not initialized. Please call Tracker.Initialize() method before other methods.");
		}
		else if(TextUtils.isEmpty(UareferenceName))
		{
			Log.e(UA_LOG_TAG, "TrackCustomEvent() call failed. Please provide a valid event name");
		}
		else
		{
	    	if(mHasOffersEnabled)
	    	{
		        MATEvent event = new MATEvent(UareferenceName);

		        //Revenue is only reported together with a currency code
		        if(!TextUtils.isEmpty(currencyCode) && revenue != null && revenue != 0)
		        {
		            event.withCurrencyCode(currencyCode);
		            event.withRevenue(revenue);

		        }
		        if(parameters != null)
		        {
		        	// Up to five parameters are mapped to the event attributes
		    		switch(parameters.length)
		    		{
		    			case 0:
		    				break;
		    			case 1:
			    			event.withAttribute1(parameters[0].value);
			    			break;
		    			default:
			    			event.withAttribute5(parameters[4].value);
			    			// falls through
		    			case 4:
			    			event.withAttribute4(parameters[3].value);
			    			// falls through
		    			case 3:
			    			event.withAttribute3(parameters[2].value);
			    			// falls through
		    			case 2:
			    			event.withAttribute2(parameters[1].value);
			    			event.withAttribute1(parameters[0].value);
			    		}
		        }
		        
		        mHasOffersTracker.measureEvent(event);
	    	}
	    	if(mAdjustEnabled)
	    	{
	            // For example, UareferenceName "Purchase" looks up "Adjust_PurchaseToken".
	            String adjustEventToken = mInternalMasterDict.get("Adjust_"+UareferenceName+"Token");
	            if(adjustEventToken == null)
	            {
	            	Log.e(Tracker.UA_LOG_TAG, "TrackCustomEvent() call failed, Adjust_"+UareferenceName+"Token not found in the initInfo dictionary passed to Initialize()");
	            	return success;
	            }
	            else if(TextUtils.isEmpty(adjustEventToken))
	            {
	            	Log.e(Tracker.UA_LOG_TAG, "TrackCustomEvent() call failed, Adjust_"+UareferenceName+"Token has an empty token in initInfo dictionary at Initialize()");
	            	return success;
	            }
	            AdjustEvent adjustEvent = new AdjustEvent(adjustEventToken);

	            adjustEvent = AppendAdjustParams(adjustEvent, UareferenceName);

	            //Revenue is only reported together with a currency code
	            if(!TextUtils.isEmpty(currencyCode) && revenue != null && revenue != 0)
	            {
	                adjustEvent.setRevenue(revenue, currencyCode);
	            }
	            // Unlike HasOffers, Adjust receives every parameter, added as callback parameters
	            // after the standard ones.
	            if(parameters != null)
	            {
	            	int len = parameters.length;
		            for(int i=0; i < len; ++i)
		            {
	                    Parameter p = parameters[i];
	                    adjustEvent.addCallbackParameter(p.key, p.value);
	                }
	            }

	            mAdjustTracker.trackEvent(adjustEvent);
	    	}
	    	// Also reached when neither provider is enabled, in which case nothing is sent but
	    	// true is still returned.
	    	success = true;
		}
		return success;
	}
	/**
	 * Called only from the Adjust attribution listener registered in AdjustInit.
	 */
	private static void setAdjustAttribution(AdjustAttribution attribution) {
		Log.i(UA_LOG_TAG, "setAdjustAttribution");
		mAdjustAttribution = attribution;
		mAdjustAttributionLoaded = true;
	}
	public static String GetInvitedPlayerId() {
		// Returns the click label of the latest attribution, or "" before the first attribution
		// arrives.
		return mAdjustAttributionLoaded ? mAdjustAttribution.clickLabel : "";
	}
}
