// Stand-in for the MoPub ad mediation SDK (an ad service, not rebuilt here): its entry point, with the
// members the ads SDK calls or reaches by name, including those only a customised MoPub has.
package com.mopub.common;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.mopub.common.privacy.PersonalInfoManager;

public class MoPub {

    public enum LocationAwareness { DISABLED }

    private static LocationAwareness sLocationAwareness;
    private static AdapterConfigurationManager sAdapterConfigurationManager = new AdapterConfigurationManager();
    private static final PersonalInfoManager sPersonalInfoManager = new PersonalInfoManager();

    public static void setLocationAwareness(LocationAwareness locationAwareness) {
        sLocationAwareness = locationAwareness;
    }

    /**
     * Initializes the SDK and calls back on the main thread when done. The stand-in brings no network
     * adapters of its own, so there are none to set up here, nor to exclude.
     */
    public static void initializeSdk(Context context, SdkConfiguration configuration, SdkInitializationListener listener) {
        finish(listener);
    }

    /**
     * Sets up the adapter configurations named (by class name) as alternative networks, then calls
     * back on the main thread.
     */
    public static void meldelixInitializeNetworkSdks(Context context, SdkConfiguration configuration, SdkInitializationListener listener) {
        sAdapterConfigurationManager.initialize(configuration.getAlternativeNetworks());
        finish(listener);
    }

    public static PersonalInfoManager getPersonalInformationManager() {
        return sPersonalInfoManager;
    }

    private static void finish(final SdkInitializationListener listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onInitializationFinished();
            }
        });
    }
}
