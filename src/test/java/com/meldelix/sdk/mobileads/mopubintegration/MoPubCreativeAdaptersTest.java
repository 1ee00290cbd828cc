/*
 * Builds each MoPub creative adapter through MoPubCreativeAdapterFactory, runs it on a Robolectric
 * activity and checks the exact order of delegate and report calls. Each adapter comes from one
 * helper that wraps the ad unit id in a MoPub line item with keywords, and passes the Recorder
 * proxies in the factory's parameter map. AdResponse.serve primes an ad unit with impression data
 * before loading, and the main looper is idled after load and show so queued callbacks run.
 * Because the recorders belong to the test instance, each test's expected name list holds only its
 * own calls.
 */
package com.meldelix.sdk.mobileads.mopubintegration;

import com.meldelix.sdk.mobileads.reflection.ReflectionField;
import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.view.ViewGroup;

import com.meldelix.sdk.mobileads.AdContainer;
import com.meldelix.sdk.mobileads.AdReportService;
import com.meldelix.sdk.mobileads.CreativeAdapter;
import com.meldelix.sdk.mobileads.CreativeAdapterDelegate;
import com.meldelix.sdk.mobileads.CreativeAdapterType;
import com.meldelix.sdk.mobileads.model.LineItem;
import com.mopub.mobileads.MoPubRewardedVideos;
import com.mopub.mobileads.MoPubView;
import com.mopub.network.AdResponse;
import com.mopub.network.ImpressionData;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class MoPubCreativeAdaptersTest {
    private final Recorder delegateCalls = new Recorder();
    private final Recorder reportCalls = new Recorder();
    /**
     * A created, started and resumed activity is needed by loadAd. A fresh one is built for each
     * test.
     */
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    /**
     * The vic argument becomes the MoPub ad unit id. The keywords "z_level:3" come from
     * thirdPartyTargeting.mopub of the line item.
     */
    private CreativeAdapter adapter(CreativeAdapterType type, String vic) throws Exception {
        // JSONObject.putOpt adds nothing when the value is null, so a null vic leaves the key out
        // entirely. An empty string still sets it.
        JSONObject content = new JSONObject("{\"class\":\"thirdparty\"}").putOpt("vic", vic);
        LineItem ad = new LineItem(new JSONObject("{\"lineItemId\":7,\"providerId\":\"mopub\",\"creativeType\":\"thirdParty\","
                + "\"impressionId\":\"imp\",\"thirdPartyTargeting\":{\"mopub\":{\"keywords\":\"z_level:3\"}}}")
                .put("contents", new JSONArray().put(content)), "slot", "request");
        Map<String, Object> parameters = new HashMap<>();
        // These keys are the names MoPubCreativeAdapterFactory.instantiate reads the line item,
        // delegate and report service from.
        parameters.put("CreativeAdapterFactoryAd", ad);
        parameters.put("CreativeAdapterFactoryDelegate", delegateCalls.proxy(CreativeAdapterDelegate.class));
        parameters.put("CreativeAdapterFactoryReportService", reportCalls.proxy(AdReportService.class));
        return MoPubCreativeAdapterFactory.instantiate(type, parameters);
    }

    @Test
    public void factoryBuildsEachAdapterAndRejectsOneWithoutAdUnitId() throws Exception {
        assertTrue(adapter(CreativeAdapterType.CreativeBannerAdapter, "unit") instanceof MoPubBannerCreativeAdapter);
        assertTrue(adapter(CreativeAdapterType.CreativeInterstitialAdapter, "unit") instanceof MoPubInterstitialCreativeAdapter);
        CreativeAdapter rewarded = adapter(CreativeAdapterType.CreativeRewardedAdapter, "unit");
        assertTrue(rewarded instanceof MoPubRewardedCreativeAdapter);
        assertTrue(rewarded.validateAd().isValid());
        rewarded.destroyAd();
        // Validation fails for a missing ad unit id and carries this exact message in
        // errorMessage.
        assertEquals("mopub ad unit id is missing", adapter(CreativeAdapterType.CreativeBannerAdapter, null).validateAd().errorMessage);
    }

    @Test
    public void bannerLoadsWithTheLineItemKeywordsShowsAndRelaysClickAndFailure() throws Exception {
        // Primes "banner-unit" with ad group "group-b" and revenue 0.25. The adapter is expected
        // to report these through its getters once loaded.
        AdResponse.serve("banner-unit", new ImpressionData("group-b", 0.25));
        CreativeAdapter banner = adapter(CreativeAdapterType.CreativeBannerAdapter, "banner-unit");
        banner.loadAd(activity);
        // onCreatedView is recorded during loadAd, before the looper is idled. By then the view
        // already holds the line item's keywords.
        MoPubView view = (MoPubView) delegateCalls.calls("onCreatedView").get(0)[0];
        assertEquals("z_level:3", ReflectionField.safeGetFieldValue(String.class, view, "mKeywords"));
        // Loading finishes only when the queued tasks run. The getters below depend on that.
        shadowOf(getMainLooper()).idle();
        assertEquals(MoPubView.class.getName(), banner.getNetworkType());
        assertEquals("group-b", banner.getAdGroupId());
        assertEquals(0.25, banner.getRevenue(), 0);
        assertNotNull(banner.getNetworkRequestID());

        Recorder containerCalls = new Recorder();
        banner.showAd(containerCalls.proxy(AdContainer.class));
        assertSame(view, containerCalls.calls("showAd").get(0)[0]);
        view.performClick();
        // The exact order matters: view created, loaded, then clicked. The click also sends two
        // reports, the basic click first and then its details.
        assertEquals(Arrays.asList("onCreatedView", "onLoadedAd", "onClickedAd"), delegateCalls.names);
        assertEquals(Arrays.asList("reportClick", "reportClickDetails"), reportCalls.names);

        // An empty, not null, ad unit id passes through to the load. The load is then expected to
        // fail with "MISSING_AD_UNIT_ID" as the failure's second argument.
        adapter(CreativeAdapterType.CreativeBannerAdapter, "").loadAd(activity);
        shadowOf(getMainLooper()).idle();
        assertEquals("MISSING_AD_UNIT_ID", delegateCalls.calls("onFailedToLoadAd").get(0)[1]);
    }

    @Test
    public void interstitialLoadsShowsAndRelaysClickAndDismissal() throws Exception {
        CreativeAdapter interstitial = adapter(CreativeAdapterType.CreativeInterstitialAdapter, "interstitial-unit");
        interstitial.loadAd(activity);
        shadowOf(getMainLooper()).idle();
        interstitial.showDirectAd("placement");
        // The interstitial is expected to appear as the latest Robolectric dialog. Clicking the
        // first child of its content view simulates an ad click.
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((ViewGroup) dialog.findViewById(android.R.id.content)).getChildAt(0).performClick();
        dialog.dismiss();
        shadowOf(getMainLooper()).idle();
        // The order is load, display, click, close. The close comes from dismissing the dialog and
        // idling the looper.
        assertEquals(Arrays.asList("onLoadedAd", "onDisplayedDirectAd", "onClickedAd", "onDirectAdClosed"), delegateCalls.names);
    }

    @Test
    public void rewardedVideoCompletesWithCreditAndReportsItsNetworkAndImpressionData() throws Exception {
        AdResponse.serve("reward-unit", new ImpressionData("group-r", 1.5));
        CreativeAdapter rewarded = adapter(CreativeAdapterType.CreativeRewardedAdapter, "reward-unit");
        rewarded.loadAd(activity);
        shadowOf(getMainLooper()).idle();
        rewarded.showDirectAd("surface");
        shadowOf(getMainLooper()).idle();
        // On completion the reward credit comes before the adapter asks to close, and the close
        // callback comes last.
        assertEquals(Arrays.asList("onLoadedAd", "onDisplayedDirectAd", "onIncentivizedAdCredit",
                "onCreativeAdapterRequestClose", "onDirectAdClosed"), delegateCalls.names);
        // The network type is the class name of the MoPub API the adapter uses.
        assertEquals(MoPubRewardedVideos.class.getName(), rewarded.getNetworkType());
        assertNotNull(rewarded.getNetworkRequestID());
        assertEquals("group-r", rewarded.getAdGroupId());
        assertEquals(1.5, rewarded.getRevenue(), 0);
        rewarded.destroyAd();
    }

    @Test
    public void showWithNoAdReadyFailsTheDisplay() throws Exception {
        CreativeAdapter rewarded = adapter(CreativeAdapterType.CreativeRewardedAdapter, "unready-unit");
        // Shown without any load, the rewarded adapter is expected to fail the display.
        rewarded.showDirectAd("surface");
        rewarded.destroyAd();
        CreativeAdapter interstitial = adapter(CreativeAdapterType.CreativeInterstitialAdapter, "unready-unit");
        interstitial.loadAd(activity);
        interstitial.showDirectAd("placement");
        interstitial.destroyAd();
        // Both adapters fail to display, and no onLoadedAd is recorded for the interstitial's load
        // of "unready-unit".
        assertEquals(Arrays.asList("onFailedToDisplayDirectAd", "onFailedToDisplayDirectAd"), delegateCalls.names);
    }

    @Test
    public void destroyingAnOlderRewardedAdapterLeavesTheNewerOneItsEvents() throws Exception {
        CreativeAdapter older = adapter(CreativeAdapterType.CreativeRewardedAdapter, "shared-unit");
        CreativeAdapter newer = adapter(CreativeAdapterType.CreativeRewardedAdapter, "shared-unit");
        // Both adapters share one ad unit. Destroying the older one must not stop the newer one
        // from getting its load callback.
        older.destroyAd();
        newer.loadAd(activity);
        shadowOf(getMainLooper()).idle();
        // Exactly one onLoadedAd is expected, from the newer adapter only.
        assertEquals(Arrays.asList("onLoadedAd"), delegateCalls.names);
        newer.destroyAd();
    }
}
