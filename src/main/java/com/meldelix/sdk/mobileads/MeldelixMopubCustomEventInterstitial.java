/*
 * Adapts Meldelix interstitial ads to MoPub's custom event interstitial contract. loadInterstitial
 * gets a slot name from MoPubCustomEventInitializer, optionally reads targeting from the local
 * extras, then creates, configures and precaches an InterstitialAd. The inner delegate turns each
 * Meldelix ad event into the matching MoPub listener call, and maps skip, display, load and
 * memory-threshold failures to INTERNAL_ERROR. showInterstitial and onInvalidate act on the ad
 * stored by the last load, so a load must come first. Every listener call, the error constant and
 * the delegate's logging pass through static wrappers that write a debug line, skip the call when
 * DexBridge reports com.mopub disabled, and time it with StartTimeStats.
 */
package com.meldelix.sdk.mobileads;

import android.app.Activity;
import android.content.Context;

import com.mopub.mobileads.CustomEventInterstitial;
import com.mopub.mobileads.MoPubErrorCode;
import com.safedk.android.analytics.StartTimeStats;
import com.safedk.android.internal.DexBridge;
import com.safedk.android.utils.Logger;
import com.meldelix.sdk.mobileads.mopubintegration.MoPubCustomEventExtras;
import com.meldelix.sdk.mobileads.util.AdLog;

import java.util.Map;

public class MeldelixMopubCustomEventInterstitial extends CustomEventInterstitial {

    /**
     * The null initializer sits before the static block, and Java runs static initializers in
     * textual order, so the block's assignment is the value that remains. While it stays null,
     * log() passes a null tag to AdLog.i.
     */
    private static String LOG_TAG = null;

    // LOG_TAG is only set while the MoPub SDK is enabled in SafeDK
    static {
        // This debug line is written on every class load, whether or not the SDK is enabled.
        Logger.d("MoPub|SafeDK: Execution> Lcom/meldelix/sdk/mobileads/MeldelixMopubCustomEventInterstitial;-><clinit>()V");
        if (DexBridge.isSDKEnabled("com.mopub")) {
            StartTimeStats instance = StartTimeStats.getInstance();
            instance.startMeasure("com.mopub",
                    "Lcom/meldelix/sdk/mobileads/MeldelixMopubCustomEventInterstitial;-><clinit>()V");
            initLogTag();
            instance.stopMeasure("Lcom/meldelix/sdk/mobileads/MeldelixMopubCustomEventInterstitial;-><clinit>()V");
        }
    }

    /**
     * Package-private, so other classes in the package can call it too; each call sets the same
     * simple class name, "MeldelixMopubCustomEventInterstitial".
     */
    static void initLogTag() {
        LOG_TAG = MeldelixMopubCustomEventInterstitial.class.getSimpleName();
    }

    static final String AD_SLOT_NAME_KEY = "adSlotName";
    /**
     * Key under which callers place a MoPubCustomEventExtras in MoPub's local extras to pass
     * targeting.
     */
    public static final String LOCAL_EXTRAS_KEY = "meldelixExtras";

    /**
     * Assigned only when loadInterstitial gets an Activity context; a load that fails
     * initialization or gets another context does not assign it.
     */
    private InterstitialAd interstitialAd;
    /**
     * Set only when initialization succeeds; getNetworkCreativeId returns it.
     */
    private String adSlotName;

    @Override
    protected void loadInterstitial(Context context,
            CustomEventInterstitialListener customEventInterstitialListener, Map<String, Object> localExtras, Map<String, String> serverExtras) {

        // The initializer gets the context and both extras maps. On failure its error message is
        // logged, MoPub receives INTERNAL_ERROR through the wrapper, and the method returns before
        // any ad object is made.
        MoPubCustomEventInitializerResult initializerResult = MoPubCustomEventInitializer.initialize(context, localExtras, serverExtras);

        if (initializerResult.isSuccess()) {
            adSlotName = initializerResult.getAdSlotName();
        } else {
            log(initializerResult.getErrorMessage());
            safedk_CustomEventInterstitial$CustomEventInterstitialListener_onInterstitialFailed_944f9b3022ac3d2262b3e4adf4703b77(customEventInterstitialListener,
                    safedk_getSField_MoPubErrorCode_INTERNAL_ERROR_fceb0d53d6bfff3dd44e7a84b6190bdf());
            return;
        }

        // see if there are any Meldelix-specific targeting parameters
        AdTargetingParameters meldelixTargeting = null;

        // For slot "s1" with targeting this logs "request s1 meldelixTargeting=" followed by the
        // targeting's toString(); with no extras it is just "request s1".
        StringBuilder logEntryBuilder = new StringBuilder("request ").append(adSlotName);

        // A null localExtras map is allowed; the request is then logged and made without
        // targeting.
        if (localExtras != null) {
            Object obj = localExtras.get(LOCAL_EXTRAS_KEY);
            // The instanceof test also covers a missing key and a value of another type; both
            // leave meldelixTargeting null and the load goes ahead untargeted.
            if (obj instanceof MoPubCustomEventExtras) {
               MoPubCustomEventExtras mopubExtras = (MoPubCustomEventExtras) obj;
               meldelixTargeting = mopubExtras.getMeldelixTargeting();
               logEntryBuilder.append(" meldelixTargeting=").append(meldelixTargeting);
            }            
        }
        
        // log() is called directly here rather than through the SafeDK wrapper, so this entry is
        // still written when the SDK is disabled.
        log(logEntryBuilder.toString());
        
        // The ad is created only for an Activity context. For any other context the method ends
        // after logging, and interstitialAd is left unchanged.
        if (context instanceof Activity) {
            Activity activity = (Activity) context;
            interstitialAd = MeldelixAdsManager.createInterstitialAd(activity, adSlotName);
            // The delegate and the targeting are attached before precache() starts loading. This
            // way any callback raised by the load reaches the listener, and the targeting is in
            // place when loading begins.
            interstitialAd.setDelegate(new MeldelixInterstitialDelegate(customEventInterstitialListener));
            setMeldelixTargeting(interstitialAd, meldelixTargeting);            
            interstitialAd.precache();
        }
    }

    @Override
    protected void showInterstitial() {
        // Relies on an earlier loadInterstitial call having created the ad with an Activity
        // context.
        interstitialAd.show();
    }

    @Override
    protected void onInvalidate() {
        // The null check covers a load that failed initialization or had no Activity context, and
        // an invalidate before any load.
        if (interstitialAd != null) {
            interstitialAd.destroy();
        }
    }

    @Override
    protected String getNetworkCreativeId() {
        // Null until a load gets past initialization; a later failed load keeps the earlier value.
        return adSlotName;
    }

    /**
     * Writes every entry at info level through AdLog, tagged with LOG_TAG.
     */
    private void log(String message) {
        AdLog.i(LOG_TAG, message);
    }

    // SafeDK wrappers: each call is only forwarded while the MoPub SDK is enabled

    public static void safedk_CustomEventInterstitial$CustomEventInterstitialListener_onInterstitialFailed_944f9b3022ac3d2262b3e4adf4703b77(CustomEventInterstitialListener listener,
            MoPubErrorCode errorCode) {
        // The debug line is written before the enabled check, so it appears even when the forward
        // is skipped.
        Logger.d("MoPub|SafeDK: Call> Lcom/mopub/mobileads/CustomEventInterstitial$CustomEventInterstitialListener;->onInterstitialFailed(Lcom/mopub/mobileads/MoPubErrorCode;)V");
        if (!DexBridge.isSDKEnabled("com.mopub")) {
            return;
        }
        StartTimeStats instance = StartTimeStats.getInstance();
        instance.startMeasure("com.mopub",
                "Lcom/mopub/mobileads/CustomEventInterstitial$CustomEventInterstitialListener;->onInterstitialFailed(Lcom/mopub/mobileads/MoPubErrorCode;)V");
        listener.onInterstitialFailed(errorCode);
        instance.stopMeasure("Lcom/mopub/mobileads/CustomEventInterstitial$CustomEventInterstitialListener;->onInterstitialFailed(Lcom/mopub/mobileads/MoPubErrorCode;)V");
    }

    /**
     * When com.mopub is disabled, this returns whatever DexBridge.generateEmptyObject builds for
     * the MoPubErrorCode type name instead of the real constant. Every INTERNAL_ERROR reported by
     * this class comes from here.
     */
    public static MoPubErrorCode safedk_getSField_MoPubErrorCode_INTERNAL_ERROR_fceb0d53d6bfff3dd44e7a84b6190bdf() {
        Logger.d("MoPub|SafeDK: SField> Lcom/mopub/mobileads/MoPubErrorCode;->INTERNAL_ERROR:Lcom/mopub/mobileads/MoPubErrorCode;");
        if (!DexBridge.isSDKEnabled("com.mopub")) {
            return (MoPubErrorCode) DexBridge.generateEmptyObject("Lcom/mopub/mobileads/MoPubErrorCode;");
        }
        StartTimeStats instance = StartTimeStats.getInstance();
        instance.startMeasure("com.mopub",
                "Lcom/mopub/mobileads/MoPubErrorCode;->INTERNAL_ERROR:Lcom/mopub/mobileads/MoPubErrorCode;");
        MoPubErrorCode code = MoPubErrorCode.INTERNAL_ERROR;
        instance.stopMeasure("Lcom/mopub/mobileads/MoPubErrorCode;->INTERNAL_ERROR:Lcom/mopub/mobileads/MoPubErrorCode;");
        return code;
    }

    /**
     * Used only by onClickedAd; it follows the same log, check, measure and forward pattern as the
     * failure wrapper.
     */
    public static void safedk_CustomEventInterstitial$CustomEventInterstitialListener_onInterstitialClicked_f1074bcd93d919000579cf2c73f41188(CustomEventInterstitialListener listener) {
        Logger.d("MoPub|SafeDK: Call> Lcom/mopub/mobileads/CustomEventInterstitial$CustomEventInterstitialListener;->onInterstitialClicked()V");
        if (!DexBridge.isSDKEnabled("com.mopub")) {
            return;
        }
        StartTimeStats instance = StartTimeStats.getInstance();
        instance.startMeasure("com.mopub",
                "Lcom/mopub/mobileads/CustomEventInterstitial$CustomEventInterstitialListener;->onInterstitialClicked()V");
        listener.onInterstitialClicked();
        instance.stopMeasure("Lcom/mopub/mobileads/CustomEventInterstitial$CustomEventInterstitialListener;->onInterstitialClicked()V");
    }

    /**
     * Used only by onDismissedAd to forward the dismissal.
     */
    public static void safedk_CustomEventInterstitial$CustomEventInterstitialListener_onInterstitialDismissed_cc261a915f27e5fba784e79d17626342(CustomEventInterstitialListener listener) {
        Logger.d("MoPub|SafeDK: Call> Lcom/mopub/mobileads/CustomEventInterstitial$CustomEventInterstitialListener;->onInterstitialDismissed()V");
        if (!DexBridge.isSDKEnabled("com.mopub")) {
            return;
        }
        StartTimeStats instance = StartTimeStats.getInstance();
        instance.startMeasure("com.mopub",
                "Lcom/mopub/mobileads/CustomEventInterstitial$CustomEventInterstitialListener;->onInterstitialDismissed()V");
        listener.onInterstitialDismissed();
        instance.stopMeasure("Lcom/mopub/mobileads/CustomEventInterstitial$CustomEventInterstitialListener;->onInterstitialDismissed()V");
    }

    /**
     * Used only by onLoadedAd to report a finished load to MoPub.
     */
    public static void safedk_CustomEventInterstitial$CustomEventInterstitialListener_onInterstitialLoaded_abe7e8e9e366112ba5576950abc77d9b(CustomEventInterstitialListener listener) {
        Logger.d("MoPub|SafeDK: Call> Lcom/mopub/mobileads/CustomEventInterstitial$CustomEventInterstitialListener;->onInterstitialLoaded()V");
        if (!DexBridge.isSDKEnabled("com.mopub")) {
            return;
        }
        StartTimeStats instance = StartTimeStats.getInstance();
        instance.startMeasure("com.mopub",
                "Lcom/mopub/mobileads/CustomEventInterstitial$CustomEventInterstitialListener;->onInterstitialLoaded()V");
        listener.onInterstitialLoaded();
        instance.stopMeasure("Lcom/mopub/mobileads/CustomEventInterstitial$CustomEventInterstitialListener;->onInterstitialLoaded()V");
    }

    /**
     * Used only by onDisplayedAd to report the ad as shown.
     */
    public static void safedk_CustomEventInterstitial$CustomEventInterstitialListener_onInterstitialShown_376ec80b73326eb5a389922422fcae4c(CustomEventInterstitialListener listener) {
        Logger.d("MoPub|SafeDK: Call> Lcom/mopub/mobileads/CustomEventInterstitial$CustomEventInterstitialListener;->onInterstitialShown()V");
        if (!DexBridge.isSDKEnabled("com.mopub")) {
            return;
        }
        StartTimeStats instance = StartTimeStats.getInstance();
        instance.startMeasure("com.mopub",
                "Lcom/mopub/mobileads/CustomEventInterstitial$CustomEventInterstitialListener;->onInterstitialShown()V");
        listener.onInterstitialShown();
        instance.stopMeasure("Lcom/mopub/mobileads/CustomEventInterstitial$CustomEventInterstitialListener;->onInterstitialShown()V");
    }

    /**
     * Routes the delegate's logging to the private log(). When com.mopub is disabled the message
     * is dropped, unlike the direct log() calls in loadInterstitial.
     */
    public static void safedk_MeldelixMopubCustomEventInterstitial_access$100_3d75b292367f9c618f7683b921dc9ecf(MeldelixMopubCustomEventInterstitial target,
            String message) {
        Logger.d("MoPub|SafeDK: Call> Lcom/meldelix/sdk/mobileads/MeldelixMopubCustomEventInterstitial;->access$100(Lcom/meldelix/sdk/mobileads/MeldelixMopubCustomEventInterstitial;Ljava/lang/String;)V");
        if (!DexBridge.isSDKEnabled("com.mopub")) {
            return;
        }
        StartTimeStats instance = StartTimeStats.getInstance();
        instance.startMeasure("com.mopub",
                "Lcom/meldelix/sdk/mobileads/MeldelixMopubCustomEventInterstitial;->access$100(Lcom/meldelix/sdk/mobileads/MeldelixMopubCustomEventInterstitial;Ljava/lang/String;)V");
        target.log(message);
        instance.stopMeasure("Lcom/meldelix/sdk/mobileads/MeldelixMopubCustomEventInterstitial;->access$100(Lcom/meldelix/sdk/mobileads/MeldelixMopubCustomEventInterstitial;Ljava/lang/String;)V");
    }

    /**
     * A non-static inner class, so each delegate can pass its enclosing instance to the logging
     * wrapper. It holds the listener from the load that created it.
     */
    private class MeldelixInterstitialDelegate implements InterstitialAdDelegate {

        private CustomEventInterstitialListener customEventInterstitialListener;

        private MeldelixInterstitialDelegate(
                CustomEventInterstitialListener customEventInterstitialListener) {
            this.customEventInterstitialListener = customEventInterstitialListener;
        }

        @Override
        public void onDisplayedAd(String adSlotName) {
            safedk_MeldelixMopubCustomEventInterstitial_access$100_3d75b292367f9c618f7683b921dc9ecf(MeldelixMopubCustomEventInterstitial.this,
                    "onDisplayedAd " + adSlotName);
            safedk_CustomEventInterstitial$CustomEventInterstitialListener_onInterstitialShown_376ec80b73326eb5a389922422fcae4c(customEventInterstitialListener);
        }

        @Override
        public void onSkippedAd(String adSlotName) {
            safedk_MeldelixMopubCustomEventInterstitial_access$100_3d75b292367f9c618f7683b921dc9ecf(MeldelixMopubCustomEventInterstitial.this,
                    "onSkippedAd " + adSlotName);
            safedk_CustomEventInterstitial$CustomEventInterstitialListener_onInterstitialFailed_944f9b3022ac3d2262b3e4adf4703b77(customEventInterstitialListener,
                    safedk_getSField_MoPubErrorCode_INTERNAL_ERROR_fceb0d53d6bfff3dd44e7a84b6190bdf());
        }

        @Override
        public void onFailedToDisplayAd(String adSlotName, boolean willRetry) {
            safedk_MeldelixMopubCustomEventInterstitial_access$100_3d75b292367f9c618f7683b921dc9ecf(MeldelixMopubCustomEventInterstitial.this,
                    "onFailedToDisplayAd" + adSlotName);
            safedk_CustomEventInterstitial$CustomEventInterstitialListener_onInterstitialFailed_944f9b3022ac3d2262b3e4adf4703b77(customEventInterstitialListener,
                    safedk_getSField_MoPubErrorCode_INTERNAL_ERROR_fceb0d53d6bfff3dd44e7a84b6190bdf());
        }

        @Override
        public void onDismissedAd(String adSlotName, boolean rewardCreditGranted) {
            safedk_MeldelixMopubCustomEventInterstitial_access$100_3d75b292367f9c618f7683b921dc9ecf(MeldelixMopubCustomEventInterstitial.this,
                    "onDismissedAd" + adSlotName);
            safedk_CustomEventInterstitial$CustomEventInterstitialListener_onInterstitialDismissed_cc261a915f27e5fba784e79d17626342(customEventInterstitialListener);
        }

        @Override
        public float getVolumeForAd(String adSlotName) {
            return 1.0f;
        }

        @Override
        public void onClickedAd(String adSlotName) {
            safedk_CustomEventInterstitial$CustomEventInterstitialListener_onInterstitialClicked_f1074bcd93d919000579cf2c73f41188(customEventInterstitialListener);
        }

        @Override
        public void onFailedMemoryThreshold(String memoryThresholdLabel,
                String adSlotName) {
            // The threshold label and slot name are neither logged nor passed on. MoPub only
            // sees INTERNAL_ERROR.
            safedk_CustomEventInterstitial$CustomEventInterstitialListener_onInterstitialFailed_944f9b3022ac3d2262b3e4adf4703b77(customEventInterstitialListener,
                    safedk_getSField_MoPubErrorCode_INTERNAL_ERROR_fceb0d53d6bfff3dd44e7a84b6190bdf());
        }

        @Override
        public void onLoadedAd(String adSlotName) {
            safedk_MeldelixMopubCustomEventInterstitial_access$100_3d75b292367f9c618f7683b921dc9ecf(MeldelixMopubCustomEventInterstitial.this,
                    "onLoadedAd " + adSlotName);
            safedk_CustomEventInterstitial$CustomEventInterstitialListener_onInterstitialLoaded_abe7e8e9e366112ba5576950abc77d9b(customEventInterstitialListener);
        }

        @Override
        public void onFailedToLoadAd(String adSlotName) {
            safedk_MeldelixMopubCustomEventInterstitial_access$100_3d75b292367f9c618f7683b921dc9ecf(MeldelixMopubCustomEventInterstitial.this,
                    "onFailedToLoadAd" + adSlotName);
            safedk_CustomEventInterstitial$CustomEventInterstitialListener_onInterstitialFailed_944f9b3022ac3d2262b3e4adf4703b77(customEventInterstitialListener,
                    safedk_getSField_MoPubErrorCode_INTERNAL_ERROR_fceb0d53d6bfff3dd44e7a84b6190bdf());
        }
    }
    
    /**
     * Copies each key from keys() onto the ad, with the value getTargetingValue returns for it.
     * Null targeting adds no parameters to the ad.
     */
    private void setMeldelixTargeting(InterstitialAd zad, AdTargetingParameters meldelixTargeting) {
        if (meldelixTargeting != null) {
            for (String key : meldelixTargeting.keys()) {
                String value = meldelixTargeting.getTargetingValue(key);
                zad.addTargetingParameter(key, value);
            }            
        }    	
    }
    
}
