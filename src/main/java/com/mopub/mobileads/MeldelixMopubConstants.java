/*
 * Declares one static flag, tracingEnabled, and gives it an explicit false in the static
 * initializer, which is logged and wrapped in StartTimeStats measurement under the "com.mopub"
 * key.
 */
package com.mopub.mobileads;

import com.safedk.android.analytics.StartTimeStats;
import com.safedk.android.internal.DexBridge;
import com.safedk.android.utils.Logger;

public class MeldelixMopubConstants {
    //convenience variable for setting tracing on
    public static boolean tracingEnabled;

    static {
        Logger.d("MoPub|SafeDK: Execution> Lcom/mopub/mobileads/MeldelixMopubConstants;-><clinit>()V");
        // When DexBridge reports "com.mopub" disabled, the helper is skipped, but the flag still
        // reads false, the Java default for a static boolean.
        if (DexBridge.isSDKEnabled("com.mopub")) {
            StartTimeStats instance = StartTimeStats.getInstance();
            instance.startMeasure("com.mopub", "Lcom/mopub/mobileads/MeldelixMopubConstants;-><clinit>()V");
            safedk_ZyngaMopubConstants_clinit_f74284942f2a7a574f20f2742193552f();
            instance.stopMeasure("Lcom/mopub/mobileads/MeldelixMopubConstants;-><clinit>()V");
        }
    }

    static void safedk_ZyngaMopubConstants_clinit_f74284942f2a7a574f20f2742193552f() {
        tracingEnabled = false;
    }
}
