/*
 * Drives MoPub SDK start-up by reflection for the shared instance. initialize stores the context,
 * ad unit, delegate, report service and log flag. preInitializeNetworkSdks can optionally start a
 * chosen set of network SDKs first. The main MoPub initialization then follows either from that
 * step's completion callback or from initializeMoPubSdkIfNecessary. Each finished stage is
 * reported with adapter metadata and elapsed time, consent is pushed to MoPub after initialization
 * and on every local consent broadcast, and MoPub impressions are relayed to the delegate tagged
 * with the mopub source. initialize must run first, and calling it again clears any
 * pre-initialized network list.
 */
package com.meldelix.sdk.mobileads;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Looper;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.meldelix.sdk.mobileads.util.AdLog;

import java.lang.reflect.InvocationTargetException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

class MeldelixMoPubMediator implements MoPubImpressionTrackDelegate {
    private static final String LOG_TAG = MeldelixMoPubMediator.class.getSimpleName();

    // Placeholder ad unit id for the MoPub SDK initialization.
    private static final String DEFAULT_INIT_AD_UNIT_ID = "YOUR_MOPUB_AD_UNIT_ID";
    private static final MeldelixMoPubMediator INSTANCE = new MeldelixMoPubMediator();
    private Context context;
    private String  adUnitId;
    private boolean isMoPubDebugLogEnabled;
    private AdsDelegate delegate;
    private AdReportService reportService;
    /**
     * Null or empty means there is no pre-initialization stage. While the list is non-empty,
     * initializeMoPubSdkIfNecessary does nothing and the main run excludes these networks from its
     * configuration.
     */
    private String[] preInitializedNetworks;

    // Impression tracking related properties
    private Object meldelixMoPubImpressionTracker;

    static MeldelixMoPubMediator getInstance() {
        return INSTANCE;
    }

    public void initialize(Context context,
                           String adUnitId,
                           AdsDelegate adsDelegate,
                           AdReportService adReportService,
                           boolean isDebugLoggingEnabled) {
        AdLog.i(LOG_TAG, "Initialize");
        this.context = context;
        this.delegate = adsDelegate;
        // A null ad unit falls back to the placeholder constant, because the configuration builder
        // is constructed with this value.
        this.adUnitId = adUnitId != null ? adUnitId : DEFAULT_INIT_AD_UNIT_ID;
        this.reportService = adReportService;
        this.preInitializedNetworks = null;
        this.isMoPubDebugLogEnabled = isDebugLoggingEnabled;
    }

    /** Initialize MoPub Sdk. */
    public void initializeMoPubSdkIfNecessary() {
        AdLog.i(LOG_TAG, "Initialize MoPub Sdk.");
        // If we have pre-initialize networks our initialization of MoPub has been delayed until after
        // network pre-initialization
        if (!hasPreInitializedNetworks()) {
            // Skipped while pre-initialization is pending, because that stage's completion
            // callback starts the main initialization itself. preInitializeNetworkSdks must
            // therefore be called before this for the two stages to chain.
            doInitializeMoPubSdk();
        }
    }

    /**
     * Builds the configuration on the calling thread, excluding any pre-initialized networks, then
     * posts initializeSdk to the main looper.
     */
    private void doInitializeMoPubSdk() {
        AdLog.i(LOG_TAG, "Do initialize MoPub Sdk.");
        try {
            final MeldelixMoPubSdkWrapper moPubSdkWrapper = new MeldelixMoPubSdkWrapper(adUnitId);
            moPubSdkWrapper.enableMoPubLogger(isMoPubDebugLogEnabled);
            moPubSdkWrapper.setExcludedNetworks(preInitializedNetworks);
            final Object sdkConfiguration = moPubSdkWrapper.buildSdkConfiguration();
            // Timing starts before the post, so the reported duration includes time spent waiting
            // in the main thread's queue.
            final long moPubInitTime = System.currentTimeMillis();
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    try {
                        moPubSdkWrapper.callMoPubInitializationMethod("initializeSdk", context, sdkConfiguration, new Runnable() {
                            @Override
                            public void run() {
                                // This metadata leaves out the pre-initialized networks already
                                // reported by the first stage, and the false flag marks the main
                                // initialization.
                                reportService.reportMoPubInitialized(getNetworksMetadata(preInitializedNetworks, true),
                                        System.currentTimeMillis() - moPubInitTime,
                                        false);
                                MeldelixMoPubSdkWrapper.updateConsent();
                                if (delegate != null) {
                                    delegate.mediatorSdkInitializationFinished(
                                            MeldelixImpressionData.IMPRESSION_SOURCE_MOPUB,
                                            "Initialization has been finished!");
                                }
                                AdLog.i(LOG_TAG, "MoPub SDK initialized.");
                            }
                        });
                    } catch (Exception e) {
                        AdLog.e(LOG_TAG, "MoPub SDK failed to initialize. reason:" + e.getMessage(), e);
                    }
                }
            });

            // Runs right after the post without waiting for initialization to finish; failures
            // here are only logged.
            initMoPubImpressionTracker();
        } catch (ClassNotFoundException ignored) {
            // MoPub class not available
            return;
        } catch (NoSuchMethodException | IllegalAccessException | InstantiationException |
                InvocationTargetException e) {
            AdLog.e(LOG_TAG, "Failed to create SdkConfiguration$Builder: " + e.getMessage());
        } catch (Exception e) {
            AdLog.e(LOG_TAG, "Failed to initialize MoPub SDK. " + e.getMessage());
        }

        // Reached after every failure except a missing MoPub class, which returns above. Later
        // consent changes then reach MoPub through updateConsent.
        BroadcastReceiver updateConsentBroadcastListener = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                MeldelixMoPubSdkWrapper.updateConsent();
            }
        };
        IntentFilter consentFilter = new IntentFilter("com.meldelix.ads.consent.changed");
        LocalBroadcastManager.getInstance(context.getApplicationContext())
                .registerReceiver(updateConsentBroadcastListener, consentFilter);
    }

    /**
     * Pre-initialize ad network ad SDKs, then continue with the MoPub SDK initialization.
     */
    public void preInitializeNetworkSdks(final String[] networks) {
        AdLog.i(LOG_TAG, "Pre-initialize network SDKs.");
        // Stored before the empty check, so null or an empty array also clears an earlier list and
        // lets initializeMoPubSdkIfNecessary proceed.
        this.preInitializedNetworks = networks;
        if (!hasPreInitializedNetworks()) {
            return;
        }

        // Initialize ad networks ad SDK.
        try {
            // If MoPub's classes are absent, this constructor throws ClassNotFoundException and
            // the list stays set, so initializeMoPubSdkIfNecessary then does nothing either.
            final MeldelixMoPubSdkWrapper moPubSdkWrapper = new MeldelixMoPubSdkWrapper(adUnitId);
            moPubSdkWrapper.enableMoPubLogger(isMoPubDebugLogEnabled);
            // Unlike the main stage, this configuration is limited to the listed networks.
            // meldelixInitializeNetworkSdks is also called directly on the current thread instead
            // of being posted.
            moPubSdkWrapper.setAlternativeNetworks(preInitializedNetworks);
            Object sdkConfiguration = moPubSdkWrapper.buildSdkConfiguration();
            final long moPubInitTime = System.currentTimeMillis();
            moPubSdkWrapper.callMoPubInitializationMethod("meldelixInitializeNetworkSdks",
                    context,
                    sdkConfiguration,
                    new Runnable() {
                        @Override
                        public void run() {
                            // Reports adapters without excluding any and passes the true flag for
                            // the pre-initialization stage, then chains into the main
                            // initialization.
                            reportService.reportMoPubInitialized(getNetworksMetadata(preInitializedNetworks, false),
                                    System.currentTimeMillis() - moPubInitTime,
                                    true);

                            AdLog.i(LOG_TAG, "Network SDK pre-initialized.");
                            // Continue initialization for MoPub.
                            doInitializeMoPubSdk();
                        }
                    });
        } catch (ClassNotFoundException ignored) {
            // MoPub class not available
        } catch (NoSuchMethodException | IllegalAccessException | InstantiationException |
                InvocationTargetException e) {
            if (AdLog.isEnabled()) {
                AdLog.e(LOG_TAG, "Failed to create SdkConfiguration$Builder: " + e.getMessage());
            }
            // Nothing was pre-initialized, so initializeMoPubSdkIfNecessary runs the main one.
            this.preInitializedNetworks = null;
        } catch (Exception e) {
            if (AdLog.isEnabled()) {
                AdLog.e(LOG_TAG, "Failed to pre-initialize network SDKs. " + e.getMessage());
            }
            this.preInitializedNetworks = null;
        }
    }

    private boolean hasPreInitializedNetworks() {
        return preInitializedNetworks != null && preInitializedNetworks.length > 0;
    }

    /**
     * Maps each adapter's network name to its SDK and adapter versions, read from MoPub's adapter
     * configuration map, whose keys are class names. For example, key a.b.FooAdapterConfiguration
     * with network name mopubintegration-foo yields "foo" mapped to its sdkVersion and
     * adapterVersion, unless exclusion is on and that class name is in the list. An entry that
     * fails to load or answer is logged and left out, and adapters sharing one name keep only one
     * entry.
     */
    private static Map<String, Map<String, String>> getNetworksMetadata(final String[] preInitializedNetworksList, boolean excludePreInitializedNetworks) {
        Map<String, Map<String, String>> networksMetadata = new HashMap<>();
        Map<String, Object> adapterConfigObjects = MeldelixMoPubSdkWrapper.getAdapterConfigObjects();
        for (Map.Entry<String, Object> adapterConfigEntry : adapterConfigObjects.entrySet()) {
            try {
                Class<?> adapterClass = MeldelixMoPubSdkWrapper.getMoPubClass(adapterConfigEntry.getKey());
                // The list is compared with the loaded class's name, so pre-initialized networks
                // must be given as fully qualified adapter class names.
                if (excludePreInitializedNetworks && (preInitializedNetworksList != null && Arrays.asList(preInitializedNetworksList).contains(adapterClass.getName()))) {
                    continue;
                }

                String adapterName = MeldelixMoPubSdkWrapper.getAdapterName(adapterClass, adapterConfigEntry);
                String sdkVersion = MeldelixMoPubSdkWrapper.getSdkVersion(adapterClass, adapterConfigEntry);
                String adapterVersion = MeldelixMoPubSdkWrapper.getAdapterVersion(adapterClass, adapterConfigEntry);
                Map<String, String> versions = new HashMap<String, String>(){{
                    put("sdkVersion", sdkVersion);
                    put("adapterVersion", adapterVersion);
                }};
                networksMetadata.put(adapterName, versions);
            } catch (Exception e) {
                if (AdLog.isEnabled()) {
                    AdLog.e(LOG_TAG, "getNetworksMetadata failed for " + adapterConfigEntry.getKey() + " with message: " + e.getMessage());
                }
            }
        }
        return networksMetadata;
    }

    /**
     * Keeps the tracker in a field; the proxy it receives routes each MoPub impression back to
     * didTrackMoPubImpression on this instance.
     */
    private void initMoPubImpressionTracker() {
        try {
            meldelixMoPubImpressionTracker = MeldelixMoPubSdkWrapper.createImpressionTracker(this);
        } catch (ClassNotFoundException e) {
            if (AdLog.isEnabled()) {
                AdLog.e(LOG_TAG, "Failed to load class: " + e);
            }
        } catch (NoSuchMethodException e) {
            if (AdLog.isEnabled()) {
                AdLog.e(LOG_TAG, "Failed to find method: " + e);
            }
        } catch (IllegalAccessException | InstantiationException | InvocationTargetException e) {
            if (AdLog.isEnabled()) {
                AdLog.e(LOG_TAG, "Failed to initialize meldelixMoPubImpressionTracker: ", e);
            }
        } catch (Exception e) {
            if (AdLog.isEnabled()) {
                AdLog.e(LOG_TAG, "Failed to initialize meldelixMoPubImpressionTracker: ", e);
            }
        }
    }

    /**
     * MoPub impression tracking
     */
    @Override
    public void didTrackMoPubImpression(JSONObject impressionData) {
        // Impressions arriving before initialize sets a delegate are dropped.
        if (delegate == null) {
            return;
        }
        MeldelixImpressionData mopubImpressionData =
                MeldelixImpressionData.create(impressionData, MeldelixImpressionData.IMPRESSION_SOURCE_MOPUB);
        if (mopubImpressionData == null) {
            return;
        }

        delegate.didTrackImpression(mopubImpressionData);
    }
}
