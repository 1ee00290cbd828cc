package com.aldelia.plugin.util.iap;

import com.safedk.android.analytics.StartTimeStats;
import com.safedk.android.internal.DexBridge;
import com.safedk.android.utils.Logger;

/**
 * Exception thrown when something went wrong with in-app billing. An IabException has
 * an associated IabResult (an error). To get the IAB result that caused this exception
 * to be thrown, call {@link #getResult()}.
 */
public class IabException extends Exception {
    /**
     * Set by every constructor, since each one ends in the two-argument form.
     */
    IabResult mResult;

    /** Creates an exception with the given IAB result. */
    public IabException(IabResult r) {
        this(r, null);
    }

    /** Creates an exception with the given IAB result, and a nested Exception */
    public IabException(IabResult r, Exception cause) {
        // The exception message comes from the result, so r must not be null.
        super(r.getMessage(), cause);
        mResult = r;
    }

    /** Creates an exception from a response code and message, and a nested Exception */
    public IabException(int response, String message, Exception cause) {
        this(new IabResult(response, message), cause);
    }

    /** Creates an exception from a response code and message. */
    public IabException(int response, String message) {
        this(new IabResult(response, message));
    }

    /** Returns the IAB result (error) that this exception signals, or null when the SDK is disabled. */
    public IabResult getResult() {
        Logger.d("AldeLia|SafeDK: Execution> Lcom/aldelia/plugin/util/iap/IabException;->getResult()Lcom/aldelia/plugin/util/iap/IabResult;");
        // When the "com.aldelia" SDK is reported disabled, callers get null instead of the stored
        // result and must check for it.
        if (!DexBridge.isSDKEnabled("com.aldelia")) {
            return null;
        }
        // Timing wraps only the field read; the start and stop calls must stay paired.
        StartTimeStats startTimeStats = StartTimeStats.getInstance();
        startTimeStats.startMeasure("com.aldelia", "Lcom/aldelia/plugin/util/iap/IabException;->getResult()Lcom/aldelia/plugin/util/iap/IabResult;");
        IabResult result = safedk_IabException_getResult_80a62c4c29b9a29c93691f9f0cb5f2d4();
        startTimeStats.stopMeasure("Lcom/aldelia/plugin/util/iap/IabException;->getResult()Lcom/aldelia/plugin/util/iap/IabResult;");
        return result;
    }

    /**
     * Returns the stored result directly, with no enabled check or timing.
     */
    public IabResult safedk_IabException_getResult_80a62c4c29b9a29c93691f9f0cb5f2d4() {
        return mResult;
    }
}
