/*
 * Drives the MeldelixMoPubMediator instance from getInstance() through initialize,
 * preInitializeNetworkSdks and initializeMoPubSdkIfNecessary, then idles the Robolectric main
 * looper and checks what it reported and passed on. Recorder proxies stand in for the AdsDelegate
 * and AdReportService, and each assertion reads a recorded call back by method name and argument
 * position. The first test checks the two initialization reports and that a MoPub impression
 * reaches the delegate. The second checks that the consent values held by MoPub and Inneractive
 * follow the PrivacyConsent version, both at start and after a consent-changed broadcast.
 */
package com.meldelix.sdk.mobileads;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.meldelix.sdk.mobileads.reflection.ReflectionField;
import com.fyber.inneractive.sdk.external.InneractiveAdManager;
import com.meldelix.sdk.mobileads.mopubintegration.Recorder;
import com.mopub.common.MoPub;
import com.mopub.network.ImpressionData;
import com.mopub.network.ImpressionsEmitter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class MeldelixMoPubMediatorTest {
    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * JUnit creates a new test instance for each test method, so each test starts with empty
     * recorders.
     */
    private final Recorder delegateCalls = new Recorder();
    private final Recorder reportCalls = new Recorder();

    /** A network adapter configuration, as MoPub finds it by class name. */
    public static class TestNetworkAdapterConfiguration {
        /**
         * The first test expects this network to be reported under the key "testnet", not under
         * this full string.
         */
        public String getMoPubNetworkName() {
            return "mopubintegration-testnet";
        }

        /**
         * Expected as "sdkVersion" in the first report's network map.
         */
        public String getNetworkSdkVersion() {
            return "2.0";
        }

        /**
         * Expected as "adapterVersion" in the first report's network map.
         */
        public String getAdapterVersion() {
            return "2.0.1";
        }
    }

    @Test
    public void initializesMoPubAfterPreInitializedNetworksAndHandsImpressionsToTheDelegate() throws Exception {
        MeldelixMoPubMediator mediator = MeldelixMoPubMediator.getInstance();
        mediator.initialize(context, "consent-unit", delegateCalls.proxy(AdsDelegate.class), reportCalls.proxy(AdReportService.class), false);
        mediator.preInitializeNetworkSdks(new String[] {TestNetworkAdapterConfiguration.class.getName()});
        mediator.initializeMoPubSdkIfNecessary();
        // Runs everything queued on the main looper, so reports made from posted tasks are
        // recorded before the assertions read them.
        shadowOf(getMainLooper()).idle();

        List<Object[]> reports = reportCalls.calls("reportMoPubInitialized");
        // Two reports are expected. The first carries the pre-initialized network map and true as
        // its third argument. The second carries an empty map and false.
        assertEquals(2, reports.size());
        assertEquals(Map.of("testnet", Map.of("sdkVersion", "2.0", "adapterVersion", "2.0.1")), reports.get(0)[0]);
        assertEquals(true, reports.get(0)[2]);
        assertEquals(Collections.emptyMap(), reports.get(1)[0]);
        assertEquals(false, reports.get(1)[2]);
        assertEquals("mopub", delegateCalls.calls("mediatorSdkInitializationFinished").get(0)[0]);

        // Emits a MoPub impression for ad group "group-i". The delegate should get it wrapped as
        // MeldelixImpressionData with source "mopub", with the group id readable under
        // "adgroup_id".
        ImpressionsEmitter.send("unit", new ImpressionData("group-i", 0.5));
        MeldelixImpressionData impression = (MeldelixImpressionData) delegateCalls.calls("didTrackImpression").get(0)[0];
        assertEquals("mopub", impression.getSource());
        assertEquals("group-i", impression.getImpressionData().getString("adgroup_id"));
    }

    @Test
    public void keepsMediatedConsentInStepWithPrivacyConsent() {
        PrivacyConsent.getInstance().initialize(context);
        // A non-zero consent version (3) is expected to turn on consent in the mediated SDKs.
        PrivacyConsent.getInstance().updateVersion(3L);
        MeldelixMoPubMediator mediator = MeldelixMoPubMediator.getInstance();
        mediator.initialize(context, null, null, reportCalls.proxy(AdReportService.class), true);
        mediator.preInitializeNetworkSdks(null);
        mediator.initializeMoPubSdkIfNecessary();
        MeldelixMediationSettingsManager.getInstance().initialize(context);
        shadowOf(getMainLooper()).idle();
        // Here only one report is expected, unlike the two in the first test.
        assertEquals(1, reportCalls.calls("reportMoPubInitialized").size());
        // The consent flags are private fields, so they are read by reflection and compared with
        // Boolean.TRUE.
        assertEquals(Boolean.TRUE, ReflectionField.safeGetFieldValue(Boolean.class, MoPub.getPersonalInformationManager(), "mConsent"));
        assertEquals(Boolean.TRUE, ReflectionField.safeGetStaticFieldValue(Boolean.class, InneractiveAdManager.class, "sGdprConsent"));

        PrivacyConsent.getInstance().updateVersion(0L);
        // sendBroadcastSync delivers the broadcast before it returns, so the assertions can check
        // the new values right away.
        LocalBroadcastManager.getInstance(context).sendBroadcastSync(new Intent(PrivacyConsent.CONSENT_CHANGED_BROADCAST_ACTION));
        assertEquals(Boolean.FALSE, ReflectionField.safeGetFieldValue(Boolean.class, MoPub.getPersonalInformationManager(), "mConsent"));
        assertEquals(Boolean.FALSE, ReflectionField.safeGetStaticFieldValue(Boolean.class, InneractiveAdManager.class, "sGdprConsent"));
        // After the consent change, toggling Facebook limited data use by the FAN SDK class name
        // is expected to return true.
        assertTrue(new MeldelixFacebookMediator().toggleFBLimitedDataUse(MeldelixFacebookMediator.FAN_SDK_CLASS_NAME, true));
    }
}
