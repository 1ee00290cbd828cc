/*
 * Holds the user's privacy consent for the whole process as one eagerly created instance.
 * initialize binds the application context and a private SharedPreferences file, loads version,
 * timestamp and the CCPA opt-out, then passes the opt-out to the Facebook mediator. The version
 * value also encodes the status: -1 is Unknown, 0 is No, and any other value is Yes.
 * updateWithJson and updateVersion write to the preferences on the shared thread pool and send a
 * local broadcast. Neither lets a known status fall back to Unknown. Both read mPrefs, so
 * initialize must run before either is used.
 */
package com.meldelix.sdk.mobileads;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.meldelix.sdk.mobileads.adengine.AdEngineClientStorage;
import com.meldelix.sdk.mobileads.execution.ServiceThreadPoolExecutor;
import com.meldelix.sdk.mobileads.util.AdLog;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @brief Singleton for getting/storing user privacy consent.
 */
public final class PrivacyConsent {

    private static final String             LOG_TAG = PrivacyConsent.class.getSimpleName();
    private static final PrivacyConsent     mInstance = new PrivacyConsent();
    /**
     * Used as the key in incoming JSON, in the preferences and in asMap.
     */
    public static final String              VERSION_KEY = "version";

    private static final String             SHARED_PREFS = "zade_privacy_consent";
    private static final String             TIMESTAMP_KEY = "timestamp";
    public static final String              CONSENT_CHANGED_BROADCAST_ACTION =
            "com.meldelix.ads.consent.changed";

    /**
     * Taken by updateWithJson, so concurrent JSON updates check and queue one at a time.
     */
    private final Object                    mWriteLock;
    private Context                         mApplicationContext;
    private SharedPreferences               mPrefs;
    /**
     * Stores the status as a number, decoded by getStatusFromVersion.
     */
    private long                            mVersion;
    private long                            mTimestampMs;
    private boolean                         mPlayerCCPAOptOut;

    public enum Status {
        /// @brief Consent is unknown.
        Unknown(-1),

        /// @brief User has not given consent.
        No(0),

        /// @brief User has given consent.
        Yes(1);

        private final int value;

        Status(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    private PrivacyConsent() {
        mWriteLock = new Object();
        // Stays Unknown until initialize reads storage.
        mVersion = Status.Unknown.getValue();
        mPlayerCCPAOptOut = false;
    }

    public static PrivacyConsent getInstance() {
        return mInstance;
    }

    public void initialize(Context context) {
        // Only the first call has any effect; later calls, including those with other contexts,
        // return here.
        if (mApplicationContext != null) {
            return;
        }

        // Holds the application context, so an Activity passed in is not retained by the
        // singleton.
        mApplicationContext = context.getApplicationContext();
        mPrefs = mApplicationContext.getSharedPreferences(SHARED_PREFS, Context.MODE_PRIVATE);

        updatePropertiesFromStorage();

        MeldelixFacebookMediator meldelixFacebookMediator = new MeldelixFacebookMediator();
        // Only initialize forwards the opt-out to the mediator; later reloads of the value in
        // updateWithJson do not.
        meldelixFacebookMediator.toggleCCPAStatus(mPlayerCCPAOptOut);
    }

    public Status getStatus() {
        return getStatusFromVersion(mVersion);
    }

    public long getVersion() {
        return mVersion;
    }

    public long getTimestampMs() {
        return mTimestampMs;
    }

    /*
    * Returns the Player Privacy Choice / CCPA Opt Out status
    */
    public boolean isPlayerCCPAOptOut() {
        return mPlayerCCPAOptOut;
    }

    /**
     * @brief Returns a map representing the consent as key/value pairs, or null if the consent
     * status is unknown.
     * @return A map containing key/value pairs for version and timestamp, or null.
     */
    public Map<String, Object> asMap() {
        if (getStatus() == Status.Unknown) {
            return null;
        }

        Map<String, Object> map = new HashMap<>();

        map.put(VERSION_KEY, mVersion);
        map.put(TIMESTAMP_KEY, mTimestampMs);

        return map;
    }

    /**
     * @brief Asynchronously stores the consent version and timestamp from the given JSON, and
     * broadcasts a local broadcast message if the new version is different than the
     * previously saved version.
     * @param config JSON object containing the version and timestamp.
     */
    public void updateWithJson(JSONObject config) {
        synchronized (mWriteLock) {
            // A JSON object without a version is ignored, with no write and no broadcast.
            if (!config.has(VERSION_KEY)) {
                return;
            }

            try {
                final long newVersion = config.getLong(VERSION_KEY);
                // A known status is never replaced by Unknown. With stored 1 (Yes) and incoming
                // -1, this returns; with stored -1 and incoming -1, it goes on.
                if (getStatusFromVersion(newVersion) == Status.Unknown &&
                        getStatus() != Status.Unknown) {
                    return;
                }

                // Read under the lock before the task is queued. mVersion itself changes only when
                // the task reloads from storage, so getVersion keeps returning the old value until
                // then.
                final long originalVersion = mVersion;
                // A missing timestamp throws JSONException, which is logged below, and nothing is
                // stored.
                final long newTimestampAsLong = config.getLong(TIMESTAMP_KEY);

                ServiceThreadPoolExecutor.getSharedThreadPool().execute(new Runnable() {
                    @Override
                    public void run() {
                        SharedPreferences.Editor editor = mPrefs.edit();

                        editor.putLong(VERSION_KEY, newVersion);
                        editor.putLong(TIMESTAMP_KEY, newTimestampAsLong);
                        // apply updates the in-memory preferences at once, so the reload on the
                        // next line sees the new values even though the disk write may not have
                        // finished.
                        editor.apply();

                        updatePropertiesFromStorage();

                        // Broadcasts only when the version actually changed; a new timestamp alone
                        // sends nothing.
                        if (newVersion != originalVersion) {
                            broadcastChange();
                        }
                    }
                });
            } catch (JSONException e) {
                if (AdLog.isEnabled()) {
                    Log.e(LOG_TAG, "Failure parsing JSON for PrivacyConsent");
                }
            }
        }
    }

    /**
     * @brief Updates the consent version, then asynchronously stores it and broadcasts a local
     * broadcast message.
     * @param newVersion The privacy consent version.
     */
    public void updateVersion(Long newVersion) {
        if (newVersion == null) {
            // A null version is treated as Unknown and then meets the same no-downgrade rule.
            newVersion = (long)Status.Unknown.getValue();
        }

        if (getStatusFromVersion(newVersion) == Status.Unknown && getStatus() != Status.Unknown) {
            return;
        }

        // Unlike the JSON path, the fields change at once on the calling thread, and a broadcast
        // is always sent even if the value did not change.
        mVersion = newVersion;
        mTimestampMs = System.currentTimeMillis();

        ServiceThreadPoolExecutor.getSharedThreadPool().execute(new Runnable() {
            @Override
            public void run() {
                SharedPreferences.Editor editor = mPrefs.edit();

                // The fields are read when the task runs, not when it was queued, so a newer
                // update made in between is the one written.
                editor.putLong(VERSION_KEY, mVersion);
                editor.putLong(TIMESTAMP_KEY, mTimestampMs);
                editor.apply();

                broadcastChange();
            }
        });
    }

    /*
    * Reads the Player CCPA Opt Out status from client storage
    */
    protected boolean getPlayerCCPAOptOutStatusFromClientStorage(Context context) {
        String clientStorageValue = null;
        JSONObject clientStorage = null;

        try {
            clientStorage = AdEngineClientStorage.getSharedStorage(context).getValuesAsJSON();

            if (clientStorage != null) {
                // The stored entry is itself a JSON string holding an object with a boolean
                // "value", e.g. {"value":true}. A missing key throws, which is logged, and the
                // value stays null.
                clientStorageValue = clientStorage.getString("ccpa_is_player_opt_out");
            }
        }  catch(JSONException ex) {
            Log.e(LOG_TAG, "Unable to retrieve client storage.", ex);
        }

        boolean ccpIsPlayerOptOut = false;

        // With no stored entry, the player is treated as not opted out.
        if (clientStorageValue == null) {
            Log.d(LOG_TAG, "No ccpa_is_player_opt_out use default value.");
            return ccpIsPlayerOptOut;
        }

        try {
            ccpIsPlayerOptOut = new JSONObject(clientStorageValue).getBoolean("value");
        } catch(JSONException ex) {
            Log.i(LOG_TAG, "Unable to read Player CCPA Opt Out value from AdEngineClientStorage", ex);
        }

        Log.d(LOG_TAG, "Player CCPA Opt Out value is " + ccpIsPlayerOptOut);
        return ccpIsPlayerOptOut;
    }

    private void updatePropertiesFromStorage() {
        // Populate privacy consent information from the shared preferences.
        mVersion = mPrefs.getLong(VERSION_KEY, Status.Unknown.value);
        mTimestampMs = mPrefs.getLong(TIMESTAMP_KEY, 0);
        // The opt-out comes from the ad engine's client storage, not from this preferences file.
        mPlayerCCPAOptOut = getPlayerCCPAOptOutStatusFromClientStorage(mApplicationContext);
    }

    private Status getStatusFromVersion(long version) {
        // -1 maps to Unknown and 0 to No; every other value, such as 3, maps to Yes.
        int intVal = (int)version;

        switch (intVal) {
            case -1:
                return Status.Unknown;
            case 0:
                return Status.No;
            default:
                return Status.Yes;
        }
    }

    // Broadcast that the consent value has changed.
    private void broadcastChange() {
        // Nothing is sent before initialize has stored a context.
        if (mApplicationContext == null) {
            return;
        }

        Intent resultIntent = new Intent();
        resultIntent.setAction(CONSENT_CHANGED_BROADCAST_ACTION);
        // sendBroadcastSync runs the matching receivers on the calling thread before it returns;
        // for the update methods, that is a pool thread.
        LocalBroadcastManager.getInstance(mApplicationContext).sendBroadcastSync(resultIntent);
    }
}
