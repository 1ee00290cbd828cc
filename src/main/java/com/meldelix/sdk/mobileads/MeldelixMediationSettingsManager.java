/*
 * Pushes the app's privacy consent to the Fyber SDK by reflection, both when a MoPub SDK
 * configuration is built and each time a local consent-changed broadcast arrives. Fyber is told
 * there is consent for every status except No. A missing Fyber SDK is skipped silently, while
 * other reflection failures are logged only when logging is enabled.
 */
package com.meldelix.sdk.mobileads;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.meldelix.sdk.mobileads.util.AdLog;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/** This class is used for mediation settings management. */
class MeldelixMediationSettingsManager {

    private static final MeldelixMediationSettingsManager INSTANCE = new MeldelixMediationSettingsManager();
    private static final String LOG_TAG = MeldelixMediationSettingsManager.class.getSimpleName();
    private static final String FYBER_GDPR_CLASS_NAME = "com.fyber.inneractive.sdk.external.InneractiveAdManager";
    private static final String FYBER_GDPR_METHOD_NAME = "setGdprConsent";

    static MeldelixMediationSettingsManager getInstance() {
        return INSTANCE;
    }

    /**
     * Registers on the application context's LocalBroadcastManager, so only in-process broadcasts
     * with exactly this action string reach the receiver.
     */
    void initialize(Context context) {
        BroadcastReceiver consentChangedReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                getInstance().updateFyberGDPRConsentConfigValue(fyberGDPRValueFromPrivacyConsent());
            }
        };
        IntentFilter intentFilter = new IntentFilter("com.meldelix.ads.consent.changed");
        LocalBroadcastManager.getInstance(context.getApplicationContext())
                .registerReceiver(consentChangedReceiver, intentFilter);
    }

    /**
     * The builder is returned as given. The call's effect is refreshing Fyber's consent value just
     * before buildSdkConfiguration calls build on it.
     */
    Object setGDPRConfiguration(Class<?> builderClass, Object builder) {
        updateFyberGDPRConsentConfigValue(fyberGDPRValueFromPrivacyConsent());
        return builder;
    }

    private boolean fyberGDPRValueFromPrivacyConsent() {
        return PrivacyConsent.getInstance().getStatus() != PrivacyConsent.Status.No;
    }

    /**
     * Calls the static setGdprConsent(boolean) on Fyber's manager class; getDeclaredMethod
     * requires that method to be declared on that class itself.
     */
    void updateFyberGDPRConsentConfigValue(boolean isConsent) {
        try {
            Class<?> fyberGDPRClass = Class.forName(FYBER_GDPR_CLASS_NAME);
            Method fyberMethod = fyberGDPRClass.getDeclaredMethod(FYBER_GDPR_METHOD_NAME, boolean.class);
            fyberMethod.invoke(null, isConsent);
        } catch (ClassNotFoundException ignored) {
            // Fyber SDK not available
        } catch (NoSuchMethodException | IllegalAccessException | InvocationTargetException exception) {
            if (AdLog.isEnabled()) {
                AdLog.e(LOG_TAG, "Failed to update Fyber gdpr consent value: " + exception.getMessage());
            }
        }
    }
}
