/*
 * Exception for calls judged too slow, with SafeDK timing around its construction and a fixed
 * message when the SDK is disabled. The package-private constructor gets the timer through
 * startInit and hands it to the private one.
 */
package com.facebook.ads.internal.bench;

import com.safedk.android.analytics.StartTimeStats;
import com.safedk.android.internal.DexBridge;
import com.safedk.android.utils.Logger;

public class InvocationTooSlowException extends RuntimeException {
    // A disabled SDK replaces the message with a fixed notice
    private InvocationTooSlowException(String message, StartTimeStats instance) {
        // The check sits inside the super argument because nothing may run before super(...);
        // unlike AdIconView, timing starts here rather than in startInit.
        super(DexBridge.startMeasureIfSDKEnabled("com.facebook.ads|Lcom/facebook/ads/internal/bench/InvocationTooSlowException;-><init>(Ljava/lang/String;)V")
                ? message
                : "SafeDK: SDK com.facebook.ads has been disabled");
        instance.stopMeasure("Lcom/facebook/ads/internal/bench/InvocationTooSlowException;-><init>(Ljava/lang/String;)V");
    }

    InvocationTooSlowException(String message) {
        this(message, startInit());
    }

    // Logs the constructor call before the superclass constructor runs
    private static StartTimeStats startInit() {
        Logger.d("FacebookAudienceNetwork|SafeDK: Execution> Lcom/facebook/ads/internal/bench/InvocationTooSlowException;-><init>(Ljava/lang/String;)V");
        StartTimeStats instance = StartTimeStats.getInstance();
        Logger.d("FacebookAudienceNetwork|SafeDK: Execution> Lcom/facebook/ads/internal/bench/InvocationTooSlowException;-><init>(Ljava/lang/String;)V");
        return instance;
    }
}
