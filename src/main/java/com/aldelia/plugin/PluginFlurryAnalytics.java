/*
 * Adapts a host plugin interface to the static FlurryAgent analytics API. The host passes
 * parameters as flat string arrays and expects int or string results. Each public method reshapes
 * its arguments (string arrays into maps through arr2map, an int into a byte, strings into floats)
 * and hands them to one of the static wrappers at the end of the class. It then turns results back
 * into host-friendly values, such as a boolean into 1 or 0 or a record status into its enum
 * ordinal. Every wrapper writes a debug line and asks DexBridge whether "com.flurry" is enabled;
 * only then does it make the real FlurryAgent call, between StartTimeStats start and stop
 * measurements. The instance keeps only the Context and an API key, so configure has to run before
 * init for init to see the key, and the PluginListener lifecycle callbacks are all empty.
 */
package com.aldelia.plugin;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.flurry.android.FlurryAgent;
import com.flurry.android.FlurryAgentListener;
import com.flurry.android.FlurryEventRecordStatus;
import com.safedk.android.analytics.StartTimeStats;
import com.safedk.android.internal.DexBridge;
import com.safedk.android.utils.Logger;

import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;

/**
 * Each instance registers its own listener through the static FlurryAgent setter while it is being
 * built, so creating a second instance calls that setter again with a different listener object.
 */
public class PluginFlurryAnalytics implements PluginListener {
	/**
	 * Tag for the single Log.d message in configure; startSession logs under its own literal tag
	 * instead.
	 */
	private final static String PLUGIN_LOG_TAG = "PluginFlurryAnalytics";

	/**
	 * Passed to every init, session start and session end call; set once in the constructor and
	 * never replaced.
	 */
	private Context mContext;
	/**
	 * Kept as a field so the listener registered in the constructor stays referenced by this
	 * instance.
	 */
	private PluginFlurryAnalyticsListener mListener;
	/**
	 * Read only by init. It stays null until configure receives a non-null value. startSession and
	 * onStartSession(String) take their key as an argument and neither read nor update this field.
	 */
	private String mAPIKey;

	public PluginFlurryAnalytics(Context pContext) {
		mContext = pContext;
		mListener = new PluginFlurryAnalyticsListener();
		// Registration happens at construction rather than in init, so the listener is in place
		// before any configure, init or session call. If DexBridge reports the SDK disabled at
		// this moment, the registration is skipped and this class never retries it.
		safedk_FlurryAgent_setFlurryAgentListener_84263cd7e53697d151c7c2b9dbba72cf(mListener);
	}

	public void configure(String apiKey) {
		// A null key is rejected with a debug log and leaves any previously stored key in place;
		// an empty string is not rejected and is stored as given.
		if (apiKey == null) {
			Log.d(PLUGIN_LOG_TAG, "configure string is null");
			return;
		}
		mAPIKey = apiKey;
	}

	/**
	 * Uses the key stored by configure, so configure must come first; otherwise mAPIKey is still
	 * null when it reaches FlurryAgent.init.
	 */
	public void init() {
		safedk_FlurryAgent_init_9dcec879df5673e03842fd311f783037(mContext, mAPIKey);
	}

	/**
	 * Picks the session-start overload by key length: an empty string goes to the Context-only
	 * overload, and any non-empty key goes to the overload that takes the key. A null key throws
	 * NullPointerException at length() before any Flurry call.
	 */
	public void onStartSession(String apiKey) {
		if (apiKey.length() == 0) {
			safedk_FlurryAgent_onStartSession_fcbb365b9c598d504a52f9eb75304570(mContext);
		} else {
			safedk_FlurryAgent_onStartSession_7ccd49f56817909c6b1ce0b98052429e(mContext, apiKey);			
		}
	}

	/**
	 * Same keyless start as onStartSession with an empty string.
	 */
	public void onStartSession() {
		safedk_FlurryAgent_onStartSession_fcbb365b9c598d504a52f9eb75304570(mContext);
	}

	/**
	 * Same wrapper call as stopSession further down.
	 */
	public void onEndSession() {
		safedk_FlurryAgent_onEndSession_10e255fd680c6f93e3e7ae1f19fead13(mContext);
	}

	/**
	 * Returns 1 for an active session and 0 otherwise. That includes a disabled SDK, because the
	 * wrapper then returns false without asking FlurryAgent.
	 */
	public int isSessionActive() {
		boolean ret = safedk_FlurryAgent_isSessionActive_aca1ed04d0bf825b4f105c5d83a66827();
		return ret ? 1 : 0;
	}

	/**
	 * When the SDK is disabled, the result is whatever DexBridge.generateEmptyObject yields for
	 * the String type, not a value from FlurryAgent.
	 */
	public String getSessionId() {
		return safedk_FlurryAgent_getSessionId_54ba29075fc1687471d414f1c50181f5();
	}

	public String getAgentVersion() {
		// A disabled SDK makes the wrapper return 0, so the string result is then "0".
		int ver = safedk_FlurryAgent_getAgentVersion_ce7406053d5227177853b77605d982f2();
		return String.valueOf(ver);
	}

	public String getReleaseVersion() {
		return safedk_FlurryAgent_getReleaseVersion_ababe5d5898843eda6cfcda4610b3a32();
	}

	/**
	 * Logs a plain event and returns the record status as its enum ordinal. Java cannot declare a
	 * second logEvent(String) that differs only in return type, and that signature is already
	 * taken by the void variant further down that discards the status.
	 */
	public int logEventRetrnI(String eventId) {
		FlurryEventRecordStatus status = safedk_FlurryAgent_logEvent_cad8d1933860ce9353bf64ddbede474a(eventId);
		// When DexBridge reports the SDK disabled, the ordinal wrapper returns 0 without reading
		// status. The fallback object from the logEvent wrapper is therefore not dereferenced
		// here, as long as the enabled state does not change between the two calls.
		return safedk_FlurryEventRecordStatus_ordinal_a658167b626f2baf44deb97cfddfd08a(status);
	}

	/**
	 * Parameters arrive as alternating keys and values, e.g. {"level","3","mode","hard"} becomes
	 * {level=3, mode=hard}; arr2map describes odd lengths and null elements. The result is the
	 * status ordinal, as in logEventRetrnI.
	 */
	public int logEvent(String eventId, String[] parameters) {
		FlurryEventRecordStatus status = safedk_FlurryAgent_logEvent_1e83b0269651323b3efecf001a5f02b2(eventId, arr2map(parameters));
		return safedk_FlurryEventRecordStatus_ordinal_a658167b626f2baf44deb97cfddfd08a(status);
	}

	/**
	 * Passes the timed flag straight through. logTimedEventBegin further down uses the same
	 * wrapper with true but discards the status.
	 */
	public int logEvent(String eventId, boolean timed) {
		FlurryEventRecordStatus status = safedk_FlurryAgent_logEvent_035a01b79cdef3604ef1eb7365218b4b(eventId, timed);
		return safedk_FlurryEventRecordStatus_ordinal_a658167b626f2baf44deb97cfddfd08a(status);
	}

	/**
	 * Combines the arr2map conversion with the timed flag. A null parameter array throws inside
	 * arr2map before FlurryAgent is reached.
	 */
	public int logEvent(String eventId, String[] parameters, boolean timed) {
		FlurryEventRecordStatus status = safedk_FlurryAgent_logEvent_4923b1f605531836a340a94ff353fc01(eventId, arr2map(parameters), timed);
		return safedk_FlurryEventRecordStatus_ordinal_a658167b626f2baf44deb97cfddfd08a(status);
	}

	/**
	 * Shares its wrapper with logTimedEventEnd, so both end a timed event identically.
	 */
	public void endTimedEvent(String eventId) {
		safedk_FlurryAgent_endTimedEvent_6c7eafb548f69641a747d00f60bd8c2f(eventId);
	}

	/**
	 * Attaches parameters converted by arr2map while ending the event; a null array throws before
	 * the wrapper runs.
	 */
	public void endTimedEvent(String eventId, String[] parameters) {
		safedk_FlurryAgent_endTimedEvent_5c37103b81cecb60b21ef29116ba3838(eventId, arr2map(parameters));
	}

	/**
	 * The error class travels as a plain string; logError reuses this wrapper with an empty class
	 * string.
	 */
	public void onError(String id, String message, String errorClass) {
		safedk_FlurryAgent_onError_940b26eb7d6b9a88719c1d3a1d68132d(id, message, errorClass);
	}
	
	/**
	 * Wraps the text in a new Throwable so the Throwable-based onError overload can be used. The
	 * new Throwable's stack trace is captured here at construction, not at the caller's original
	 * failure, so only its message carries the caller's data.
	 */
	public void onErrorWithThrowableString(String id, String message, String throwable) {
		Throwable t = new Throwable(throwable);
		safedk_FlurryAgent_onError_f863c1c3c970c977c878cf5fc00872ba(id, message, t);
	}

	public void onEvent(String eventId) {
		safedk_FlurryAgent_onEvent_f9181a17b9e806a278ace5d7ab5261e3(eventId);
	}

	/**
	 * Converts the flat parameter array through arr2map before delegating.
	 */
	public void onEvent(String eventId, String[] parameters) {
		safedk_FlurryAgent_onEvent_76e71ba626cd88f99804f42737d01bf4(eventId, arr2map(parameters));
	}

	public void onPageView() {
		safedk_FlurryAgent_onPageView_5a268495272a9216c5f0df97ca232629();
	}

	/**
	 * The age is passed through unchanged; no range check happens in this class.
	 */
	public void setAge(int age) {
		safedk_FlurryAgent_setAge_73ed309792c0b9c7152ea25331c635a4(age);
	}

	/**
	 * Narrowing to byte keeps only the low 8 bits: 1 stays 1, 257 also becomes 1, and 255 becomes
	 * -1.
	 */
	public void setGender(int gender) {
		safedk_FlurryAgent_setGender_fadf976c5093aac9ce280f3ccf8b54eb((byte)gender);
	}

	public void setUserId(String userId) {
		safedk_FlurryAgent_setUserId_6b0575261366cf30954303714ec5f971(userId);
	}

	/**
	 * setDebugMode further down makes exactly the same wrapper call.
	 */
	public void setLogEnabled(boolean isEnabled) {
		safedk_FlurryAgent_setLogEnabled_26adc8f87f1e15fe6158f78261763155(isEnabled);
	}

	/**
	 * The int is forwarded unchanged, so its valid values are whatever FlurryAgent.setLogLevel
	 * accepts.
	 */
	public void setLogLevel(int logLevel) {
		safedk_FlurryAgent_setLogLevel_53b7469fd37abf52c7bda30d0000a39e(logLevel);
	}

    public void setVersionName(String versionName) {
    	safedk_FlurryAgent_setVersionName_f2eaf517ddfeac08590d2f8ca42b82f7(versionName);
    }

    public void setReportLocation(boolean reportLocation) {
    	safedk_FlurryAgent_setReportLocation_c3ac4de7aa01cf5c146c652fc965bea9(reportLocation);
    }

    /**
     * Parses both coordinates from strings and always calls setLocation, even on bad input. Any
     * parse failure, including a null string, ends with both values at 0: if latStr fails, neither
     * variable is assigned; if only lonStr fails, the catch resets the already parsed lat. For
     * example ("48.85", "x") sends (0, 0).
     */
    public void setLocation(String latStr, String lonStr) {
    	// The zero defaults double as the values reported when parsing fails.
    	float lat = 0;
    	float lon = 0;
    	try {
    		lat = Float.parseFloat(latStr);
    		lon = Float.parseFloat(lonStr);
    	} catch (Exception e){
    		// Resetting lat here is what turns a failure on lonStr into (0, 0) rather than a
    		// parsed latitude paired with a zero longitude.
    		lat = 0;
    	}
    	safedk_FlurryAgent_setLocation_eaf0663eab9d68ebb7971631209f3c04(lat, lon);
    }

    public void clearLocation() {
    	safedk_FlurryAgent_clearLocation_f1568d66290a4b85b3670d4ea62b5a81();
    }

    /**
     * Takes a long; setSessionContinueMillis reaches the same wrapper with an int.
     */
    public void setContinueSessionMillis(long milliseconds) {
    	safedk_FlurryAgent_setContinueSessionMillis_dc883a7bccafa55c54be1185eaea2d8d(milliseconds);
    }

    public void setLogEvents(boolean enabled) {
    	safedk_FlurryAgent_setLogEvents_5ddcc531319ce3a2095d160598062c73(enabled);
    }

    /**
     * setCaptureUncaughtException, singular, further down makes the same wrapper call.
     */
    public void setCaptureUncaughtExceptions(boolean enabled) {
    	safedk_FlurryAgent_setCaptureUncaughtExceptions_a64fd7624baeb8bc683bddb04ce19c4a(enabled);
    }
    
    public void addOrigin(String originName, String originVersion) {
    	// Two-argument form with no parameter map.
    	safedk_FlurryAgent_addOrigin_840897a714d9cfe567c56a040e88665b(originName, originVersion);
    }
    
    public void addOrigin(String originName, String originVersion, String[] originParameter){
    	// The origin parameters go through arr2map, so they use the same alternating key and value
    	// layout as the event methods.
    	safedk_FlurryAgent_addOrigin_f282b8207cdacae4a04298e603cba42c(originName, originVersion, arr2map(originParameter));
    }
    
    public void setPulseEnabled(boolean pulseEnabled) {
    	safedk_FlurryAgent_setPulseEnabled_1e40d1fe06c00f173a51fd80947dcd5e(pulseEnabled);
    }

    /// plugin common

    public void startSession(String apiKey) {
        // Runs init and keyed session start in one step with the given key, init first. It neither
        // reads nor updates mAPIKey. The message goes to the error log level under the tag
        // "Flurry".
        Log.e("Flurry", "start session java");
        safedk_FlurryAgent_init_9dcec879df5673e03842fd311f783037(mContext, apiKey);
        safedk_FlurryAgent_onStartSession_7ccd49f56817909c6b1ce0b98052429e(mContext, apiKey);
    }

    /**
     * Identical to onEndSession.
     */
    public void stopSession() {
        safedk_FlurryAgent_onEndSession_10e255fd680c6f93e3e7ae1f19fead13(mContext);
    }

    /**
     * The int is widened to long, so this variant cannot pass more than 2147483647 ms (about 24.8
     * days), unlike setContinueSessionMillis.
     */
    public void setSessionContinueMillis(int sessionMillis) {
        safedk_FlurryAgent_setContinueSessionMillis_dc883a7bccafa55c54be1185eaea2d8d(sessionMillis);
    }
    
    public void setCaptureUncaughtException(boolean captureUncaughtException) {
        safedk_FlurryAgent_setCaptureUncaughtExceptions_a64fd7624baeb8bc683bddb04ce19c4a(captureUncaughtException);
    }
    
    /**
     * Debug mode maps onto the agent's log-enabled switch and nothing else.
     */
    public void setDebugMode(boolean debugMode) {
    	safedk_FlurryAgent_setLogEnabled_26adc8f87f1e15fe6158f78261763155(debugMode);
    }

    /**
     * Sends an empty error-class string; this variant carries neither a class nor throwable text.
     */
    public void logError(String errorId, String message) {
        safedk_FlurryAgent_onError_940b26eb7d6b9a88719c1d3a1d68132d(errorId, message, "");
    }

    /**
     * Logs a plain event and discards the record status; logEventRetrnI returns it instead.
     */
    public void logEvent(String eventId) {
        safedk_FlurryAgent_logEvent_cad8d1933860ce9353bf64ddbede474a(eventId);
    }

    /**
     * Passes the Hashtable directly as the Map without arr2map. A Hashtable rejects null keys and
     * values at insertion, so any map reaching here contains neither.
     */
    public void logEvent(String eventId, Hashtable<String, String> paramMap) {
        safedk_FlurryAgent_logEvent_1e83b0269651323b3efecf001a5f02b2(eventId, paramMap);
    }

    /**
     * Always passes true as the timed flag and discards the status.
     */
    public void logTimedEventBegin(String eventId) {
        safedk_FlurryAgent_logEvent_035a01b79cdef3604ef1eb7365218b4b(eventId, true);
    }

    public void logTimedEventEnd(String eventId) {
        safedk_FlurryAgent_endTimedEvent_6c7eafb548f69641a747d00f60bd8c2f(eventId);
    }

    /**
     * Returns a fixed label without querying FlurryAgent, unlike getPluginVersion.
     */
    public String getSDKVersion() {
        return "FlurryAnalytics 1.0";
    }

    /**
     * Computes exactly what getAgentVersion returns, including "0" when the SDK is disabled.
     */
    public String getPluginVersion() {
        int ret = safedk_FlurryAgent_getAgentVersion_ce7406053d5227177853b77605d982f2();
        return String.valueOf(ret);
    }

    /**
     * All five lifecycle callbacks are empty, so sessions start and end only when the host calls
     * the session methods explicitly.
     */
    @Override
    public void onStart() { }

    @Override
    public void onStop() { }

    @Override
    public void onResume() { }

    @Override
    public void onPause() { }

    @Override
    public void onDestroy() { }

    /**
     * Always returns false.
     */
    @Override
    public boolean onBackPressed() {
        return false;
    }

    /**
     * Always returns false; the request code, result code and intent are not read.
     */
    @Override
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }

	/**
	 * Builds a new HashMap from a flat array of alternating keys and values. A trailing key
	 * without a value is dropped, e.g. {"a","1","b"} gives {a=1}. A repeated key keeps its last
	 * value, e.g. {"a","1","a","2"} gives {a=2}. An empty array gives an empty map, and a null
	 * array throws NullPointerException in the loop.
	 */
	private Map<String, String> arr2map(String[] arr) {
    	Map<String, String> map = new HashMap<String, String>();

		int i = 0;
		// Holds the pending key between iterations; null means the next element will be read as a
		// key.
		String key = null;
		for (String v : arr) {
			// Because null marks "no pending key", a null element in key position is absorbed and
			// the following element becomes the key, e.g. {null,"a","b"} gives {a=b}.
			if (key == null) {
				key = v;
				continue;
			}
			if (i == 0) {
				i++;
				// A null value is stored as is, since HashMap permits null values.
				map.put(key,  v);
				// Clearing the key makes the next element start a new pair.
				key = null;
				i = 0;
			}
		}
		return map;
    }
    /**
     * Each static wrapper below follows one pattern. It writes a debug line naming the target
     * method's JVM descriptor, calls FlurryAgent only when DexBridge.isSDKEnabled("com.flurry") is
     * true, and brackets that call with StartTimeStats startMeasure and stopMeasure. Void wrappers
     * such as this one do nothing at all when the SDK is disabled.
     */
    public static void safedk_FlurryAgent_addOrigin_840897a714d9cfe567c56a040e88665b(String str, String str2) {
        Logger.d("FlurryAnalytics|SafeDK: Call> Lcom/flurry/android/FlurryAgent;->addOrigin(Ljava/lang/String;Ljava/lang/String;)V");
        // The enabled check is repeated on every call rather than cached in this class.
        if (DexBridge.isSDKEnabled("com.flurry")) {
            StartTimeStats.getInstance().startMeasure("com.flurry", "Lcom/flurry/android/FlurryAgent;->addOrigin(Ljava/lang/String;Ljava/lang/String;)V");
            FlurryAgent.addOrigin(str, str2);
            // stopMeasure receives the same descriptor string that was passed to startMeasure.
            StartTimeStats.getInstance().stopMeasure("Lcom/flurry/android/FlurryAgent;->addOrigin(Ljava/lang/String;Ljava/lang/String;)V");
        }
    }

    /**
     * Receives the map built by arr2map in addOrigin.
     */
    public static void safedk_FlurryAgent_addOrigin_f282b8207cdacae4a04298e603cba42c(String str, String str2, Map map) {
        Logger.d("FlurryAnalytics|SafeDK: Call> Lcom/flurry/android/FlurryAgent;->addOrigin(Ljava/lang/String;Ljava/lang/String;Ljava/util/Map;)V");
        if (DexBridge.isSDKEnabled("com.flurry")) {
            StartTimeStats.getInstance().startMeasure("com.flurry", "Lcom/flurry/android/FlurryAgent;->addOrigin(Ljava/lang/String;Ljava/lang/String;Ljava/util/Map;)V");
            FlurryAgent.addOrigin(str, str2, map);
            StartTimeStats.getInstance().stopMeasure("Lcom/flurry/android/FlurryAgent;->addOrigin(Ljava/lang/String;Ljava/lang/String;Ljava/util/Map;)V");
        }
    }

    /**
     * Clears the location with no arguments, so it needs no conversion from the caller.
     */
    public static void safedk_FlurryAgent_clearLocation_f1568d66290a4b85b3670d4ea62b5a81() {
        Logger.d("FlurryAnalytics|SafeDK: Call> Lcom/flurry/android/FlurryAgent;->clearLocation()V");
        if (DexBridge.isSDKEnabled("com.flurry")) {
            StartTimeStats.getInstance().startMeasure("com.flurry", "Lcom/flurry/android/FlurryAgent;->clearLocation()V");
            FlurryAgent.clearLocation();
            StartTimeStats.getInstance().stopMeasure("Lcom/flurry/android/FlurryAgent;->clearLocation()V");
        }
    }

    /**
     * Receives the arr2map result from endTimedEvent with parameters.
     */
    public static void safedk_FlurryAgent_endTimedEvent_5c37103b81cecb60b21ef29116ba3838(String str, Map map) {
        Logger.d("FlurryAnalytics|SafeDK: Call> Lcom/flurry/android/FlurryAgent;->endTimedEvent(Ljava/lang/String;Ljava/util/Map;)V");
        if (DexBridge.isSDKEnabled("com.flurry")) {
            StartTimeStats.getInstance().startMeasure("com.flurry", "Lcom/flurry/android/FlurryAgent;->endTimedEvent(Ljava/lang/String;Ljava/util/Map;)V");
            FlurryAgent.endTimedEvent(str, map);
            StartTimeStats.getInstance().stopMeasure("Lcom/flurry/android/FlurryAgent;->endTimedEvent(Ljava/lang/String;Ljava/util/Map;)V");
        }
    }

    /**
     * Shared by endTimedEvent and logTimedEventEnd.
     */
    public static void safedk_FlurryAgent_endTimedEvent_6c7eafb548f69641a747d00f60bd8c2f(String str) {
        Logger.d("FlurryAnalytics|SafeDK: Call> Lcom/flurry/android/FlurryAgent;->endTimedEvent(Ljava/lang/String;)V");
        if (DexBridge.isSDKEnabled("com.flurry")) {
            StartTimeStats.getInstance().startMeasure("com.flurry", "Lcom/flurry/android/FlurryAgent;->endTimedEvent(Ljava/lang/String;)V");
            FlurryAgent.endTimedEvent(str);
            StartTimeStats.getInstance().stopMeasure("Lcom/flurry/android/FlurryAgent;->endTimedEvent(Ljava/lang/String;)V");
        }
    }

    /**
     * Value wrappers return early when disabled and skip the measurement entirely; here the
     * fallback is 0, which both version getters turn into "0".
     */
    public static int safedk_FlurryAgent_getAgentVersion_ce7406053d5227177853b77605d982f2() {
        Logger.d("FlurryAnalytics|SafeDK: Call> Lcom/flurry/android/FlurryAgent;->getAgentVersion()I");
        if (!DexBridge.isSDKEnabled("com.flurry")) {
            return 0;
        }
        StartTimeStats.getInstance().startMeasure("com.flurry", "Lcom/flurry/android/FlurryAgent;->getAgentVersion()I");
        int agentVersion = FlurryAgent.getAgentVersion();
        StartTimeStats.getInstance().stopMeasure("Lcom/flurry/android/FlurryAgent;->getAgentVersion()I");
        return agentVersion;
    }

    public static String safedk_FlurryAgent_getReleaseVersion_ababe5d5898843eda6cfcda4610b3a32() {
        Logger.d("FlurryAnalytics|SafeDK: Call> Lcom/flurry/android/FlurryAgent;->getReleaseVersion()Ljava/lang/String;");
        if (!DexBridge.isSDKEnabled("com.flurry")) {
            // The disabled fallback is whatever DexBridge.generateEmptyObject produces for the
            // String descriptor.
            return (String) DexBridge.generateEmptyObject("Ljava/lang/String;");
        }
        StartTimeStats.getInstance().startMeasure("com.flurry", "Lcom/flurry/android/FlurryAgent;->getReleaseVersion()Ljava/lang/String;");
        String releaseVersion = FlurryAgent.getReleaseVersion();
        StartTimeStats.getInstance().stopMeasure("Lcom/flurry/android/FlurryAgent;->getReleaseVersion()Ljava/lang/String;");
        return releaseVersion;
    }

    /**
     * Same fallback scheme as the release version wrapper.
     */
    public static String safedk_FlurryAgent_getSessionId_54ba29075fc1687471d414f1c50181f5() {
        Logger.d("FlurryAnalytics|SafeDK: Call> Lcom/flurry/android/FlurryAgent;->getSessionId()Ljava/lang/String;");
        if (!DexBridge.isSDKEnabled("com.flurry")) {
            return (String) DexBridge.generateEmptyObject("Ljava/lang/String;");
        }
        StartTimeStats.getInstance().startMeasure("com.flurry", "Lcom/flurry/android/FlurryAgent;->getSessionId()Ljava/lang/String;");
        String sessionId = FlurryAgent.getSessionId();
        StartTimeStats.getInstance().stopMeasure("Lcom/flurry/android/FlurryAgent;->getSessionId()Ljava/lang/String;");
        return sessionId;
    }

    /**
     * Called by init with mAPIKey and by startSession with its own argument.
     */
    public static void safedk_FlurryAgent_init_9dcec879df5673e03842fd311f783037(Context context, String str) {
        Logger.d("FlurryAnalytics|SafeDK: Call> Lcom/flurry/android/FlurryAgent;->init(Landroid/content/Context;Ljava/lang/String;)V");
        if (DexBridge.isSDKEnabled("com.flurry")) {
            StartTimeStats.getInstance().startMeasure("com.flurry", "Lcom/flurry/android/FlurryAgent;->init(Landroid/content/Context;Ljava/lang/String;)V");
            FlurryAgent.init(context, str);
            StartTimeStats.getInstance().stopMeasure("Lcom/flurry/android/FlurryAgent;->init(Landroid/content/Context;Ljava/lang/String;)V");
        }
    }

    /**
     * The false fallback is what makes isSessionActive report 0 for a disabled SDK.
     */
    public static boolean safedk_FlurryAgent_isSessionActive_aca1ed04d0bf825b4f105c5d83a66827() {
        Logger.d("FlurryAnalytics|SafeDK: Call> Lcom/flurry/android/FlurryAgent;->isSessionActive()Z");
        if (!DexBridge.isSDKEnabled("com.flurry")) {
            return false;
        }
        StartTimeStats.getInstance().startMeasure("com.flurry", "Lcom/flurry/android/FlurryAgent;->isSessionActive()Z");
        boolean isSessionActive = FlurryAgent.isSessionActive();
        StartTimeStats.getInstance().stopMeasure("Lcom/flurry/android/FlurryAgent;->isSessionActive()Z");
        return isSessionActive;
    }

    /**
     * Shared by logEvent with a timed flag and by logTimedEventBegin.
     */
    public static FlurryEventRecordStatus safedk_FlurryAgent_logEvent_035a01b79cdef3604ef1eb7365218b4b(String str, boolean z) {
        Logger.d("FlurryAnalytics|SafeDK: Call> Lcom/flurry/android/FlurryAgent;->logEvent(Ljava/lang/String;Z)Lcom/flurry/android/FlurryEventRecordStatus;");
        if (!DexBridge.isSDKEnabled("com.flurry")) {
            // Every caller that uses this fallback passes it on to the ordinal wrapper, which
            // returns 0 without reading it while the SDK is still disabled.
            return (FlurryEventRecordStatus) DexBridge.generateEmptyObject("Lcom/flurry/android/FlurryEventRecordStatus;");
        }
        StartTimeStats.getInstance().startMeasure("com.flurry", "Lcom/flurry/android/FlurryAgent;->logEvent(Ljava/lang/String;Z)Lcom/flurry/android/FlurryEventRecordStatus;");
        FlurryEventRecordStatus logEvent = FlurryAgent.logEvent(str, z);
        StartTimeStats.getInstance().stopMeasure("Lcom/flurry/android/FlurryAgent;->logEvent(Ljava/lang/String;Z)Lcom/flurry/android/FlurryEventRecordStatus;");
        return logEvent;
    }

    /**
     * Receives either an arr2map result or a caller's Hashtable, both as a raw Map.
     */
    public static FlurryEventRecordStatus safedk_FlurryAgent_logEvent_1e83b0269651323b3efecf001a5f02b2(String str, Map map) {
        Logger.d("FlurryAnalytics|SafeDK: Call> Lcom/flurry/android/FlurryAgent;->logEvent(Ljava/lang/String;Ljava/util/Map;)Lcom/flurry/android/FlurryEventRecordStatus;");
        if (!DexBridge.isSDKEnabled("com.flurry")) {
            return (FlurryEventRecordStatus) DexBridge.generateEmptyObject("Lcom/flurry/android/FlurryEventRecordStatus;");
        }
        StartTimeStats.getInstance().startMeasure("com.flurry", "Lcom/flurry/android/FlurryAgent;->logEvent(Ljava/lang/String;Ljava/util/Map;)Lcom/flurry/android/FlurryEventRecordStatus;");
        FlurryEventRecordStatus logEvent = FlurryAgent.logEvent(str, map);
        StartTimeStats.getInstance().stopMeasure("Lcom/flurry/android/FlurryAgent;->logEvent(Ljava/lang/String;Ljava/util/Map;)Lcom/flurry/android/FlurryEventRecordStatus;");
        return logEvent;
    }

    /**
     * Used only by the four-argument logEvent with parameters and the timed flag.
     */
    public static FlurryEventRecordStatus safedk_FlurryAgent_logEvent_4923b1f605531836a340a94ff353fc01(String str, Map map, boolean z) {
        Logger.d("FlurryAnalytics|SafeDK: Call> Lcom/flurry/android/FlurryAgent;->logEvent(Ljava/lang/String;Ljava/util/Map;Z)Lcom/flurry/android/FlurryEventRecordStatus;");
        if (!DexBridge.isSDKEnabled("com.flurry")) {
            return (FlurryEventRecordStatus) DexBridge.generateEmptyObject("Lcom/flurry/android/FlurryEventRecordStatus;");
        }
        StartTimeStats.getInstance().startMeasure("com.flurry", "Lcom/flurry/android/FlurryAgent;->logEvent(Ljava/lang/String;Ljava/util/Map;Z)Lcom/flurry/android/FlurryEventRecordStatus;");
        FlurryEventRecordStatus logEvent = FlurryAgent.logEvent(str, map, z);
        StartTimeStats.getInstance().stopMeasure("Lcom/flurry/android/FlurryAgent;->logEvent(Ljava/lang/String;Ljava/util/Map;Z)Lcom/flurry/android/FlurryEventRecordStatus;");
        return logEvent;
    }

    /**
     * Shared by logEventRetrnI and the void logEvent(String).
     */
    public static FlurryEventRecordStatus safedk_FlurryAgent_logEvent_cad8d1933860ce9353bf64ddbede474a(String str) {
        Logger.d("FlurryAnalytics|SafeDK: Call> Lcom/flurry/android/FlurryAgent;->logEvent(Ljava/lang/String;)Lcom/flurry/android/FlurryEventRecordStatus;");
        if (!DexBridge.isSDKEnabled("com.flurry")) {
            return (FlurryEventRecordStatus) DexBridge.generateEmptyObject("Lcom/flurry/android/FlurryEventRecordStatus;");
        }
        StartTimeStats.getInstance().startMeasure("com.flurry", "Lcom/flurry/android/FlurryAgent;->logEvent(Ljava/lang/String;)Lcom/flurry/android/FlurryEventRecordStatus;");
        FlurryEventRecordStatus logEvent = FlurryAgent.logEvent(str);
        StartTimeStats.getInstance().stopMeasure("Lcom/flurry/android/FlurryAgent;->logEvent(Ljava/lang/String;)Lcom/flurry/android/FlurryEventRecordStatus;");
        return logEvent;
    }

    /**
     * Shared by onEndSession and stopSession.
     */
    public static void safedk_FlurryAgent_onEndSession_10e255fd680c6f93e3e7ae1f19fead13(Context context) {
        Logger.d("FlurryAnalytics|SafeDK: Call> Lcom/flurry/android/FlurryAgent;->onEndSession(Landroid/content/Context;)V");
        if (DexBridge.isSDKEnabled("com.flurry")) {
            StartTimeStats.getInstance().startMeasure("com.flurry", "Lcom/flurry/android/FlurryAgent;->onEndSession(Landroid/content/Context;)V");
            FlurryAgent.onEndSession(context);
            StartTimeStats.getInstance().stopMeasure("Lcom/flurry/android/FlurryAgent;->onEndSession(Landroid/content/Context;)V");
        }
    }

    /**
     * Shared by onError and logError.
     */
    public static void safedk_FlurryAgent_onError_940b26eb7d6b9a88719c1d3a1d68132d(String str, String str2, String str3) {
        Logger.d("FlurryAnalytics|SafeDK: Call> Lcom/flurry/android/FlurryAgent;->onError(Ljava/lang/String;Ljava/lang/String;Ljava/lang/String;)V");
        if (DexBridge.isSDKEnabled("com.flurry")) {
            StartTimeStats.getInstance().startMeasure("com.flurry", "Lcom/flurry/android/FlurryAgent;->onError(Ljava/lang/String;Ljava/lang/String;Ljava/lang/String;)V");
            FlurryAgent.onError(str, str2, str3);
            StartTimeStats.getInstance().stopMeasure("Lcom/flurry/android/FlurryAgent;->onError(Ljava/lang/String;Ljava/lang/String;Ljava/lang/String;)V");
        }
    }

    /**
     * Receives the Throwable built from text in onErrorWithThrowableString.
     */
    public static void safedk_FlurryAgent_onError_f863c1c3c970c977c878cf5fc00872ba(String str, String str2, Throwable th) {
        Logger.d("FlurryAnalytics|SafeDK: Call> Lcom/flurry/android/FlurryAgent;->onError(Ljava/lang/String;Ljava/lang/String;Ljava/lang/Throwable;)V");
        if (DexBridge.isSDKEnabled("com.flurry")) {
            StartTimeStats.getInstance().startMeasure("com.flurry", "Lcom/flurry/android/FlurryAgent;->onError(Ljava/lang/String;Ljava/lang/String;Ljava/lang/Throwable;)V");
            FlurryAgent.onError(str, str2, th);
            StartTimeStats.getInstance().stopMeasure("Lcom/flurry/android/FlurryAgent;->onError(Ljava/lang/String;Ljava/lang/String;Ljava/lang/Throwable;)V");
        }
    }

    /**
     * Receives the arr2map result from onEvent with parameters.
     */
    public static void safedk_FlurryAgent_onEvent_76e71ba626cd88f99804f42737d01bf4(String str, Map map) {
        Logger.d("FlurryAnalytics|SafeDK: Call> Lcom/flurry/android/FlurryAgent;->onEvent(Ljava/lang/String;Ljava/util/Map;)V");
        if (DexBridge.isSDKEnabled("com.flurry")) {
            StartTimeStats.getInstance().startMeasure("com.flurry", "Lcom/flurry/android/FlurryAgent;->onEvent(Ljava/lang/String;Ljava/util/Map;)V");
            FlurryAgent.onEvent(str, map);
            StartTimeStats.getInstance().stopMeasure("Lcom/flurry/android/FlurryAgent;->onEvent(Ljava/lang/String;Ljava/util/Map;)V");
        }
    }

    /**
     * Single-argument event form with no parameter map.
     */
    public static void safedk_FlurryAgent_onEvent_f9181a17b9e806a278ace5d7ab5261e3(String str) {
        Logger.d("FlurryAnalytics|SafeDK: Call> Lcom/flurry/android/FlurryAgent;->onEvent(Ljava/lang/String;)V");
        if (DexBridge.isSDKEnabled("com.flurry")) {
            StartTimeStats.getInstance().startMeasure("com.flurry", "Lcom/flurry/android/FlurryAgent;->onEvent(Ljava/lang/String;)V");
            FlurryAgent.onEvent(str);
            StartTimeStats.getInstance().stopMeasure("Lcom/flurry/android/FlurryAgent;->onEvent(Ljava/lang/String;)V");
        }
    }

    /**
     * Takes no arguments, so it needs no conversion from the caller.
     */
    public static void safedk_FlurryAgent_onPageView_5a268495272a9216c5f0df97ca232629() {
        Logger.d("FlurryAnalytics|SafeDK: Call> Lcom/flurry/android/FlurryAgent;->onPageView()V");
        if (DexBridge.isSDKEnabled("com.flurry")) {
            StartTimeStats.getInstance().startMeasure("com.flurry", "Lcom/flurry/android/FlurryAgent;->onPageView()V");
            FlurryAgent.onPageView();
            StartTimeStats.getInstance().stopMeasure("Lcom/flurry/android/FlurryAgent;->onPageView()V");
        }
    }

    /**
     * Keyed session start, reached from onStartSession with a non-empty key and from startSession.
     */
    public static void safedk_FlurryAgent_onStartSession_7ccd49f56817909c6b1ce0b98052429e(Context context, String str) {
        Logger.d("FlurryAnalytics|SafeDK: Call> Lcom/flurry/android/FlurryAgent;->onStartSession(Landroid/content/Context;Ljava/lang/String;)V");
        if (DexBridge.isSDKEnabled("com.flurry")) {
            StartTimeStats.getInstance().startMeasure("com.flurry", "Lcom/flurry/android/FlurryAgent;->onStartSession(Landroid/content/Context;Ljava/lang/String;)V");
            FlurryAgent.onStartSession(context, str);
            StartTimeStats.getInstance().stopMeasure("Lcom/flurry/android/FlurryAgent;->onStartSession(Landroid/content/Context;Ljava/lang/String;)V");
        }
    }

    /**
     * Keyless session start, reached from onStartSession() and from onStartSession with an empty
     * key.
     */
    public static void safedk_FlurryAgent_onStartSession_fcbb365b9c598d504a52f9eb75304570(Context context) {
        Logger.d("FlurryAnalytics|SafeDK: Call> Lcom/flurry/android/FlurryAgent;->onStartSession(Landroid/content/Context;)V");
        if (DexBridge.isSDKEnabled("com.flurry")) {
            StartTimeStats.getInstance().startMeasure("com.flurry", "Lcom/flurry/android/FlurryAgent;->onStartSession(Landroid/content/Context;)V");
            FlurryAgent.onStartSession(context);
            StartTimeStats.getInstance().stopMeasure("Lcom/flurry/android/FlurryAgent;->onStartSession(Landroid/content/Context;)V");
        }
    }

    /**
     * Forwards the age as received from setAge.
     */
    public static void safedk_FlurryAgent_setAge_73ed309792c0b9c7152ea25331c635a4(int i) {
        Logger.d("FlurryAnalytics|SafeDK: Call> Lcom/flurry/android/FlurryAgent;->setAge(I)V");
        if (DexBridge.isSDKEnabled("com.flurry")) {
            StartTimeStats.getInstance().startMeasure("com.flurry", "Lcom/flurry/android/FlurryAgent;->setAge(I)V");
            FlurryAgent.setAge(i);
            StartTimeStats.getInstance().stopMeasure("Lcom/flurry/android/FlurryAgent;->setAge(I)V");
        }
    }

    /**
     * Shared by setCaptureUncaughtExceptions and setCaptureUncaughtException.
     */
    public static void safedk_FlurryAgent_setCaptureUncaughtExceptions_a64fd7624baeb8bc683bddb04ce19c4a(boolean z) {
        Logger.d("FlurryAnalytics|SafeDK: Call> Lcom/flurry/android/FlurryAgent;->setCaptureUncaughtExceptions(Z)V");
        if (DexBridge.isSDKEnabled("com.flurry")) {
            StartTimeStats.getInstance().startMeasure("com.flurry", "Lcom/flurry/android/FlurryAgent;->setCaptureUncaughtExceptions(Z)V");
            FlurryAgent.setCaptureUncaughtExceptions(z);
            StartTimeStats.getInstance().stopMeasure("Lcom/flurry/android/FlurryAgent;->setCaptureUncaughtExceptions(Z)V");
        }
    }

    /**
     * Takes a long; the int caller is widened before arriving here.
     */
    public static void safedk_FlurryAgent_setContinueSessionMillis_dc883a7bccafa55c54be1185eaea2d8d(long j) {
        Logger.d("FlurryAnalytics|SafeDK: Call> Lcom/flurry/android/FlurryAgent;->setContinueSessionMillis(J)V");
        if (DexBridge.isSDKEnabled("com.flurry")) {
            StartTimeStats.getInstance().startMeasure("com.flurry", "Lcom/flurry/android/FlurryAgent;->setContinueSessionMillis(J)V");
            FlurryAgent.setContinueSessionMillis(j);
            StartTimeStats.getInstance().stopMeasure("Lcom/flurry/android/FlurryAgent;->setContinueSessionMillis(J)V");
        }
    }

    /**
     * Called only from the constructor.
     */
    public static void safedk_FlurryAgent_setFlurryAgentListener_84263cd7e53697d151c7c2b9dbba72cf(FlurryAgentListener flurryAgentListener) {
        Logger.d("FlurryAnalytics|SafeDK: Call> Lcom/flurry/android/FlurryAgent;->setFlurryAgentListener(Lcom/flurry/android/FlurryAgentListener;)V");
        if (DexBridge.isSDKEnabled("com.flurry")) {
            StartTimeStats.getInstance().startMeasure("com.flurry", "Lcom/flurry/android/FlurryAgent;->setFlurryAgentListener(Lcom/flurry/android/FlurryAgentListener;)V");
            FlurryAgent.setFlurryAgentListener(flurryAgentListener);
            StartTimeStats.getInstance().stopMeasure("Lcom/flurry/android/FlurryAgent;->setFlurryAgentListener(Lcom/flurry/android/FlurryAgentListener;)V");
        }
    }

    /**
     * Receives a value already narrowed to a byte by setGender.
     */
    public static void safedk_FlurryAgent_setGender_fadf976c5093aac9ce280f3ccf8b54eb(byte b) {
        Logger.d("FlurryAnalytics|SafeDK: Call> Lcom/flurry/android/FlurryAgent;->setGender(B)V");
        if (DexBridge.isSDKEnabled("com.flurry")) {
            StartTimeStats.getInstance().startMeasure("com.flurry", "Lcom/flurry/android/FlurryAgent;->setGender(B)V");
            FlurryAgent.setGender(b);
            StartTimeStats.getInstance().stopMeasure("Lcom/flurry/android/FlurryAgent;->setGender(B)V");
        }
    }

    /**
     * Receives the parsed coordinates from setLocation, which are (0, 0) after any parse failure.
     */
    public static void safedk_FlurryAgent_setLocation_eaf0663eab9d68ebb7971631209f3c04(float f, float f2) {
        Logger.d("FlurryAnalytics|SafeDK: Call> Lcom/flurry/android/FlurryAgent;->setLocation(FF)V");
        if (DexBridge.isSDKEnabled("com.flurry")) {
            StartTimeStats.getInstance().startMeasure("com.flurry", "Lcom/flurry/android/FlurryAgent;->setLocation(FF)V");
            FlurryAgent.setLocation(f, f2);
            StartTimeStats.getInstance().stopMeasure("Lcom/flurry/android/FlurryAgent;->setLocation(FF)V");
        }
    }

    /**
     * Shared by setLogEnabled and setDebugMode.
     */
    public static void safedk_FlurryAgent_setLogEnabled_26adc8f87f1e15fe6158f78261763155(boolean z) {
        Logger.d("FlurryAnalytics|SafeDK: Call> Lcom/flurry/android/FlurryAgent;->setLogEnabled(Z)V");
        if (DexBridge.isSDKEnabled("com.flurry")) {
            StartTimeStats.getInstance().startMeasure("com.flurry", "Lcom/flurry/android/FlurryAgent;->setLogEnabled(Z)V");
            FlurryAgent.setLogEnabled(z);
            StartTimeStats.getInstance().stopMeasure("Lcom/flurry/android/FlurryAgent;->setLogEnabled(Z)V");
        }
    }

    /**
     * Forwards the flag as received from setLogEvents.
     */
    public static void safedk_FlurryAgent_setLogEvents_5ddcc531319ce3a2095d160598062c73(boolean z) {
        Logger.d("FlurryAnalytics|SafeDK: Call> Lcom/flurry/android/FlurryAgent;->setLogEvents(Z)V");
        if (DexBridge.isSDKEnabled("com.flurry")) {
            StartTimeStats.getInstance().startMeasure("com.flurry", "Lcom/flurry/android/FlurryAgent;->setLogEvents(Z)V");
            FlurryAgent.setLogEvents(z);
            StartTimeStats.getInstance().stopMeasure("Lcom/flurry/android/FlurryAgent;->setLogEvents(Z)V");
        }
    }

    /**
     * Forwards the level as received from setLogLevel.
     */
    public static void safedk_FlurryAgent_setLogLevel_53b7469fd37abf52c7bda30d0000a39e(int i) {
        Logger.d("FlurryAnalytics|SafeDK: Call> Lcom/flurry/android/FlurryAgent;->setLogLevel(I)V");
        if (DexBridge.isSDKEnabled("com.flurry")) {
            StartTimeStats.getInstance().startMeasure("com.flurry", "Lcom/flurry/android/FlurryAgent;->setLogLevel(I)V");
            FlurryAgent.setLogLevel(i);
            StartTimeStats.getInstance().stopMeasure("Lcom/flurry/android/FlurryAgent;->setLogLevel(I)V");
        }
    }

    /**
     * Forwards the flag as received from setPulseEnabled.
     */
    public static void safedk_FlurryAgent_setPulseEnabled_1e40d1fe06c00f173a51fd80947dcd5e(boolean z) {
        Logger.d("FlurryAnalytics|SafeDK: Call> Lcom/flurry/android/FlurryAgent;->setPulseEnabled(Z)V");
        if (DexBridge.isSDKEnabled("com.flurry")) {
            StartTimeStats.getInstance().startMeasure("com.flurry", "Lcom/flurry/android/FlurryAgent;->setPulseEnabled(Z)V");
            FlurryAgent.setPulseEnabled(z);
            StartTimeStats.getInstance().stopMeasure("Lcom/flurry/android/FlurryAgent;->setPulseEnabled(Z)V");
        }
    }

    /**
     * Forwards the flag as received from setReportLocation.
     */
    public static void safedk_FlurryAgent_setReportLocation_c3ac4de7aa01cf5c146c652fc965bea9(boolean z) {
        Logger.d("FlurryAnalytics|SafeDK: Call> Lcom/flurry/android/FlurryAgent;->setReportLocation(Z)V");
        if (DexBridge.isSDKEnabled("com.flurry")) {
            StartTimeStats.getInstance().startMeasure("com.flurry", "Lcom/flurry/android/FlurryAgent;->setReportLocation(Z)V");
            FlurryAgent.setReportLocation(z);
            StartTimeStats.getInstance().stopMeasure("Lcom/flurry/android/FlurryAgent;->setReportLocation(Z)V");
        }
    }

    /**
     * Forwards the id as received from setUserId.
     */
    public static void safedk_FlurryAgent_setUserId_6b0575261366cf30954303714ec5f971(String str) {
        Logger.d("FlurryAnalytics|SafeDK: Call> Lcom/flurry/android/FlurryAgent;->setUserId(Ljava/lang/String;)V");
        if (DexBridge.isSDKEnabled("com.flurry")) {
            StartTimeStats.getInstance().startMeasure("com.flurry", "Lcom/flurry/android/FlurryAgent;->setUserId(Ljava/lang/String;)V");
            FlurryAgent.setUserId(str);
            StartTimeStats.getInstance().stopMeasure("Lcom/flurry/android/FlurryAgent;->setUserId(Ljava/lang/String;)V");
        }
    }

    /**
     * Forwards the name as received from setVersionName.
     */
    public static void safedk_FlurryAgent_setVersionName_f2eaf517ddfeac08590d2f8ca42b82f7(String str) {
        Logger.d("FlurryAnalytics|SafeDK: Call> Lcom/flurry/android/FlurryAgent;->setVersionName(Ljava/lang/String;)V");
        if (DexBridge.isSDKEnabled("com.flurry")) {
            StartTimeStats.getInstance().startMeasure("com.flurry", "Lcom/flurry/android/FlurryAgent;->setVersionName(Ljava/lang/String;)V");
            FlurryAgent.setVersionName(str);
            StartTimeStats.getInstance().stopMeasure("Lcom/flurry/android/FlurryAgent;->setVersionName(Ljava/lang/String;)V");
        }
    }

    /**
     * Turns a record status into its zero-based enum position. The disabled fallback is also 0, so
     * a 0 result alone cannot distinguish a disabled SDK from the first FlurryEventRecordStatus
     * constant.
     */
    public static int safedk_FlurryEventRecordStatus_ordinal_a658167b626f2baf44deb97cfddfd08a(FlurryEventRecordStatus flurryEventRecordStatus) {
        Logger.d("FlurryAnalytics|SafeDK: Call> Lcom/flurry/android/FlurryEventRecordStatus;->ordinal()I");
        if (!DexBridge.isSDKEnabled("com.flurry")) {
            return 0;
        }
        StartTimeStats.getInstance().startMeasure("com.flurry", "Lcom/flurry/android/FlurryEventRecordStatus;->ordinal()I");
        int ordinal = flurryEventRecordStatus.ordinal();
        StartTimeStats.getInstance().stopMeasure("Lcom/flurry/android/FlurryEventRecordStatus;->ordinal()I");
        return ordinal;
    }
}
