/*
 * Keeps the settings as a single JSON object that is replaced whole, so a getter on any thread
 * sees either the old or the new configuration. start must come first: it loads the stored copy
 * and creates the handler on the periodic tasks thread, which beginUpdatingConfig, pause and
 * resume use without a null check. The refresh is one self-reposting runnable: pause and destroy
 * remove it, and resume posts it again.
 */
package com.meldelix.sdk.mobileads;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.HandlerThread;
import android.text.TextUtils;

import com.meldelix.sdk.mobileads.adengine.AdEngineMethodCall;
import com.meldelix.sdk.mobileads.config.ClientConfigOptions;
import com.meldelix.sdk.mobileads.network.SimpleHttpRequest;
import com.meldelix.sdk.mobileads.network.SimpleHttpResponse;
import com.meldelix.sdk.mobileads.util.AdLog;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The ad configuration: each setting is read from the configuration the ads backend serves, under
 * the getter's name (without get, is or should), or takes its default when the backend has not given it.
 * beginUpdatingConfig fetches the configuration on the periodic tasks thread, and again every
 * configRefreshIntervalSeconds; the last one fetched is also stored for the next start.
 */
class DefaultAdConfiguration implements AdConfiguration {

    private static final String LOG_TAG = "DefaultAdConfiguration";
    /**
     * Preferences file and key of the last fetched configuration, kept as JSON text; changing
     * either makes the next start run on the defaults until a fetch succeeds.
     */
    private static final String CONFIG_SHARED_PREFERENCES = "com.meldelix.sdk.mobileads.AdConfiguration";
    private static final String CONFIG_KEY = "config";
    /**
     * Passed to SimpleHttpRequest as the timeout of the configuration request, ten seconds.
     */
    private static final int CONFIG_TIMEOUT_MS = 10000;

    private final HandlerThread mPeriodicTasksThread;
    /**
     * Starts empty, so every getter gives its default until start reads the stored copy or a fetch
     * succeeds; volatile because the refresh writes it on the periodic tasks thread while getters
     * may read it elsewhere.
     */
    private volatile JSONObject mConfig = new JSONObject();
    private Context mContext;
    private SharedPreferences mPreferences;
    private Handler mHandler;
    private boolean mUpdating;
    private AdReportService mReportService;

    private final Runnable mUpdateConfig = new Runnable() {
        @Override
        public void run() {
            JSONObject config = fetchConfig();
            // A failed fetch leaves both the current configuration and the stored copy as they
            // were.
            if (config != null) {
                mConfig = config;
                mPreferences.edit().putString(CONFIG_KEY, config.toString()).apply();
            }
            // Reposts after every attempt, failed or not, using the interval from the
            // configuration now held: the default 3600 gives a delay of 3,600,000 ms, and 0
            // schedules the next fetch with no delay.
            mHandler.postDelayed(this, longValue("configRefreshIntervalSeconds", 3600) * 1000L);
        }
    };

    DefaultAdConfiguration(HandlerThread periodicTasksThread) {
        mPeriodicTasksThread = periodicTasksThread;
    }

    @Override
    public void start(Context context, AdsDelegate delegate, ClientConfigOptions options) {
        mContext = context;
        mPreferences = context.getSharedPreferences(CONFIG_SHARED_PREFERENCES, Context.MODE_PRIVATE);
        try {
            // With nothing stored, the fallback text parses to an empty object, so all getters
            // give their defaults.
            mConfig = new JSONObject(mPreferences.getString(CONFIG_KEY, "{}"));
        } catch (JSONException e) {
            AdLog.e(LOG_TAG, "The stored configuration could not be read", e);
        }
        // getLooper needs the periodic tasks thread to be started already; all refreshes are
        // posted to this handler.
        mHandler = new Handler(mPeriodicTasksThread.getLooper());
    }

    @Override
    public void beginUpdatingConfig() {
        // Posted without delay, so the first fetch runs as soon as the periodic tasks thread is
        // free; before start, mHandler is still null.
        mUpdating = true;
        mHandler.post(mUpdateConfig);
    }

    /**
     * The configuration from the ads backend ({base URL}/config, asked with the version held), or
     * null when the backend could not be reached or answered without one.
     */
    private JSONObject fetchConfig() {
        // The URL is the one set through AdEngineMethodCall.setAdEngineURL, as
        // DefaultCacheableAdRemoteService does; while it is null or empty, no request is made and
        // the current configuration stays.
        String url = AdEngineMethodCall.getAdEngineURL();
        if (TextUtils.isEmpty(url)) {
            return null;
        }
        try {
            // The body carries the version held, "0" until a configuration that sets configVersion
            // has arrived.
            SimpleHttpResponse response = new SimpleHttpRequest(mContext, url + "/config",
                    new JSONObject().put("version", getConfigVersion()), CONFIG_TIMEOUT_MS).execute();
            // Any status but 200 counts as no answer, whatever its body.
            JSONObject answer = response.getStatusCode() == 200 ? response.getJSON() : null;
            // The settings must sit under data; an answer without a data object, such as
            // {"version":"3"}, is treated like a failure.
            if (answer == null || answer.optJSONObject("data") == null) {
                AdLog.w(LOG_TAG, "No configuration from the ads backend: " + response.getErrorMessage());
                return null;
            }
            return answer.optJSONObject("data");
        } catch (JSONException e) {
            return null;
        }
    }

    @Override
    public void pause() {
        // Removes the queued or delayed refresh; a fetch already running on the other thread still
        // finishes and posts the next one.
        mHandler.removeCallbacks(mUpdateConfig);
    }

    @Override
    public void resume() {
        // Fetches at once instead of waiting out the interval; nothing is posted before
        // beginUpdatingConfig or after destroy.
        if (mUpdating) {
            mHandler.post(mUpdateConfig);
        }
    }

    @Override
    public void destroy() {
        // Clearing the flag stops a later resume from restarting the refresh; the null check
        // allows destroy before start.
        mUpdating = false;
        if (mHandler != null) {
            mHandler.removeCallbacks(mUpdateConfig);
        }
    }

    @Override
    public void setAdsDelegate(AdsDelegate delegate) {
        //nothing to do
    }

    @Override
    public void setRemoteService(AdRemoteService remoteService) {
        //nothing to do: the configuration is read with a request of its own
    }

    @Override
    public void setReportService(AdReportService reportService) {
        mReportService = reportService;
    }

    @Override
    public AdReportService getReportService() {
        return mReportService;
    }

    /**
     * Each helper reads the object held at that moment through an optX call, which converts a
     * compatible value: a setting sent as the string "30" reads as 30, while a missing or
     * unconvertible one gives the default.
     */
    private int intValue(String key, int defaultValue) {
        return mConfig.optInt(key, defaultValue);
    }

    private long longValue(String key, long defaultValue) {
        // A fractional value is truncated, so 2.9 reads as 2.
        return mConfig.optLong(key, defaultValue);
    }

    private double doubleValue(String key, double defaultValue) {
        return mConfig.optDouble(key, defaultValue);
    }

    private boolean booleanValue(String key, boolean defaultValue) {
        return mConfig.optBoolean(key, defaultValue);
    }

    private String stringValue(String key, String defaultValue) {
        return mConfig.optString(key, defaultValue);
    }

    @Override
    public double getSelectAdsRetryDelayMultiplier() {
        return doubleValue("selectAdsRetryDelayMultiplier", 2.0);
    }

    @Override
    public long getSelectAdsRetryDelayInitial() {
        return longValue("selectAdsRetryDelayInitial", 1);
    }

    @Override
    public int getSelectAdsRetryMax() {
        return intValue("selectAdsRetryMax", 2);
    }

    @Override
    public String getLatestZADEVersion() {
        // With no configuration, the running SDK's own version counts as the latest.
        return stringValue("latestZADEVersion", MeldelixAdsManager.version());
    }

    @Override
    public float getLoadRetryBackoffExponent() {
        return (float) doubleValue("loadRetryBackoffExponent", 2.0);
    }

    @Override
    public long getDefaultBannerLoadDelaySeconds() {
        return longValue("defaultBannerLoadDelaySeconds", 0);
    }

    @Override
    public long getDefaultBannerExpirySeconds() {
        return longValue("defaultBannerExpirySeconds", 3600);
    }

    @Override
    public int getDefaultBannerRotationInterval() {
        return intValue("defaultBannerRotationInterval", 30);
    }

    @Override
    public int getDefaultInterstitialAdFrequency() {
        return intValue("defaultInterstitialAdFrequency", 100);
    }

    @Override
    public int getDefaultInterstitialCloseDelaySeconds() {
        return intValue("defaultInterstitialCloseDelaySeconds", 5);
    }

    @Override
    public String getStandInPayload() {
        return stringValue("standInPayload", "<html><body></body></html>");
    }

    @Override
    public String getStandInPayloadType() {
        return stringValue("standInPayloadType", "text/html");
    }

    @Override
    public int getProviderTimeout() {
        return intValue("providerTimeout", 10);
    }

    @Override
    public String getConfigVersion() {
        return stringValue("configVersion", "0");
    }

    @Override
    public long getLoadTimeoutSeconds() {
        return longValue("loadTimeoutSeconds", 30);
    }

    @Override
    public long getLoadRetryDurationSeconds() {
        return longValue("loadRetryDurationSeconds", 5);
    }

    @Override
    public int getMaxInterstitialLineItems() {
        return intValue("maxInterstitialLineItems", 5);
    }

    @Override
    public int getMaxBannerLineItems() {
        return intValue("maxBannerLineItems", 5);
    }

    @Override
    public int getDefaultInterstitialTimeoutSeconds() {
        return intValue("defaultInterstitialTimeoutSeconds", 10);
    }

    @Override
    public long getDefaultBannerTimeoutSeconds() {
        return longValue("defaultBannerTimeoutSeconds", 10);
    }

    @Override
    public int getClientSideStorageValueExpiration() {
        return intValue("clientSideStorageValueExpiration", 86400);
    }

    @Override
    public boolean isDevelopmentModeEnabled() {
        // Not read from the configuration: it reports whether DevelopmentModeController has been
        // started.
        return DevelopmentModeController.isStarted();
    }

    @Override
    public boolean shouldLogMoat() {
        return booleanValue("logMoat", false);
    }

    @Override
    public boolean shouldReportEvents() {
        return booleanValue("reportEvents", true);
    }

    @Override
    public String getRedirectorHost() {
        return stringValue("redirectorHost", "");
    }

    @Override
    public int getSelectAdsMaxLineItems() {
        return intValue("selectAdsMaxLineItems", 5);
    }

    @Override
    public int getSelectAdsCacheConnectionTimeout() {
        return intValue("selectAdsCacheConnectionTimeout", 5000);
    }

    @Override
    public boolean isSelectAdsCacheEnabled() {
        return booleanValue("selectAdsCacheEnabled", false);
    }

    @Override
    public long getSelectAdsCacheTTL() {
        return longValue("selectAdsCacheTTL", 300);
    }

    @Override
    public List<String> getSelectAdsCacheBlacklist() {
        // A new list on every call, empty when the key is missing or not an array;
        // DefaultCacheableAdRemoteService skips the cache for any request naming one of these
        // slots.
        List<String> blacklist = new ArrayList<>();
        JSONArray slots = mConfig.optJSONArray("selectAdsCacheBlacklist");
        for (int i = 0; slots != null && i < slots.length(); i++) {
            blacklist.add(slots.optString(i));
        }
        return blacklist;
    }

    @Override
    public int getMaxCustomContentLineItems() {
        return intValue("maxCustomContentLineItems", 5);
    }

    @Override
    public String getSelectAdsOutputFormat() {
        return stringValue("selectAdsOutputFormat", "json");
    }

    @Override
    public int getDefaultPrestitialLoadIntervalSeconds() {
        return intValue("defaultPrestitialLoadIntervalSeconds", 300);
    }

    @Override
    public int getPrecacheTTL() {
        return intValue("precacheTTL", 3600);
    }

    @Override
    public boolean shouldRetryInterstitialLoad() {
        return booleanValue("retryInterstitialLoad", true);
    }

    @Override
    public boolean shouldRetryPrestitialLoad() {
        return booleanValue("retryPrestitialLoad", true);
    }

    @Override
    public boolean shouldRetryRewardedLoad() {
        return booleanValue("retryRewardedLoad", true);
    }

    @Override
    public int getIncentivizedCreditRetryLimit() {
        // DefaultIncentivizedCreditQueue schedules another delivery only while a credit's
        // notification count is below this value: with 3 and the default 60-second interval, a new
        // credit is handed on about 0, 60 and 120 seconds after it is added.
        return intValue("incentivizedCreditRetryLimit", 3);
    }

    @Override
    public long getIncentivizedCreditRetryInterval() {
        return longValue("incentivizedCreditRetryInterval", 60);
    }

    @Override
    public int getIncentivizedCreditValidationRetryLimit() {
        return intValue("incentivizedCreditValidationRetryLimit", 3);
    }

    @Override
    public double getIncentivizedCreditValidationRetryDelayBase() {
        return doubleValue("incentivizedCreditValidationRetryDelayBase", 2.0);
    }

    @Override
    public double getIncentivizedCreditValidationInitialDelayInSeconds() {
        return doubleValue("incentivizedCreditValidationInitialDelayInSeconds", 0);
    }

    @Override
    public int getEventRecordMax() {
        return intValue("eventRecordMax", 1000);
    }

    @Override
    public int getEventRetryLimit() {
        // AdEventUploader deletes an event instead of keeping it once a failed upload brings its
        // attempt count to this value, 5 by default.
        return intValue("eventRetryLimit", 5);
    }

    @Override
    public long getEventRetryInterval() {
        // Seconds between AdEventUploader's uploads: 60 becomes a delay of 60000 ms, and 0 or less
        // schedules none, leaving only uploads asked for at once.
        return longValue("eventRetryInterval", 60);
    }

    /**
     * The ids of the cross-promoted games installed here: the configuration's xpromoGames maps
     * each game's package name to its id.
     */
    @Override
    public List<Long> getXPromoInstalledGames() {
        List<Long> installed = new ArrayList<>();
        JSONObject games = mConfig.optJSONObject("xpromoGames");
        // Before start there is no context, so an empty list comes back.
        if (games == null || mContext == null) {
            return installed;
        }
        PackageManager packageManager = mContext.getPackageManager();
        for (Iterator<String> packages = games.keys(); packages.hasNext(); ) {
            String packageName = packages.next();
            try {
                // Only whether this throws matters: NameNotFoundException means the package is not
                // installed, and the game is skipped.
                packageManager.getPackageInfo(packageName, 0);
                // optLong gives 0 for an id that is not a number, so such a game is listed as 0.
                installed.add(games.optLong(packageName));
            } catch (PackageManager.NameNotFoundException e) {
                // not installed
            }
        }
        return installed;
    }
}
