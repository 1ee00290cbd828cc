package com.meldelix.sdk.mobileads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.VideoView;

import com.meldelix.sdk.mobileads.config.ClientConfigOptions;
import com.meldelix.sdk.mobileads.model.AdSlotResult;
import com.meldelix.sdk.mobileads.model.IncentivizedCredit;
import com.meldelix.sdk.mobileads.mraid.MRAIDWebView;

import adsbackend.AdsBackendServer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

/**
 * The slot controllers as DefaultAdFactory builds them, with a remote service written here that
 * hands the controllers the line items (as the real one does), image creatives served by the ads
 * backend stand-in, and recorded delegates and reports.
 */
@RunWith(RobolectricTestRunner.class)
public class AdSlotControllersTest {

    private final List<String> mCalls = new ArrayList<>();
    private final List<Object[]> mSelects = new ArrayList<>();
    private final List<IncentivizedCredit> mCredits = new ArrayList<>();
    private String mImageUrl;
    private Activity mActivity;
    private DefaultAdFactory mFactory;
    private int mLineItemId;

    @SuppressWarnings("unchecked")
    private <T> T fake(Class<T> type) {
        return (T) Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] {type}, (proxy, method, args) -> {
            String name = method.getName();
            if (name.equals("selectAds")) {
                mSelects.add(args);
            } else if (name.equals("addCredit")) {
                mCredits.add((IncentivizedCredit) args[0]);
            } else if (!name.startsWith("get") || method.getReturnType() == float.class) {
                mCalls.add(name + (args == null ? "" : Arrays.toString(args)));
            }
            switch (name) {
                case "getDefaultInterstitialAdFrequency": return 100;
                case "getDefaultInterstitialTimeoutSeconds": return 30;
                case "getPrecacheTTL": return 300;
                default: break;
            }
            Class<?> r = method.getReturnType();
            Object[] defaults = {false, 0, 0L, 1f, 0d};
            int i = Arrays.asList(boolean.class, int.class, long.class, float.class, double.class).indexOf(r);
            return i < 0 ? null : defaults[i];
        });
    }

    @Before
    public void setUp() throws Exception {
        mImageUrl = AdsBackendServer.start() + "/creatives/ad.png";
        mActivity = Robolectric.buildActivity(Activity.class).setup().get();
        MeldelixFirstPartyAdsImpressionTracker.getInstance().initialize(fake(AdsDelegate.class));
        DefaultAdFactory.DefaultAdFactoryParameters parameters = new DefaultAdFactory.DefaultAdFactoryParameters();
        parameters.mRemoteService = fake(AdRemoteService.class);
        parameters.mReportService = fake(AdReportService.class);
        parameters.mConfiguration = fake(AdConfiguration.class);
        parameters.mIncentivizedCreditQueue = fake(IncentivizedCreditQueue.class);
        parameters.mClientConfigOptions = new ClientConfigOptions();
        mFactory = new DefaultAdFactory(parameters);
    }

    @After
    public void tearDown() {
        MeldelixAdsManager.memoryFeatureEnabled = false;
        MeldelixAdsManager.setMemoryThresholdEnabled(false);
    }

    private JSONObject item(String slotType, String creativeType, String payload) throws Exception {
        return new JSONObject().put("lineItemId", ++mLineItemId).put("adSlotType", slotType)
                .put("creativeType", creativeType).put("redirectUrl", "http://127.0.0.1/click/" + mLineItemId)
                .put("contents", new JSONArray().put(new JSONObject().put("class", "content").put("payload", payload)));
    }

    private AdSlotResult result(String slot, JSONObject... items) throws Exception {
        return new AdSlotResult(new JSONObject().put("adSlotName", slot).put("ads", new JSONArray(Arrays.asList(items))));
    }

    /**
     * Answers the last selectAds call the way the remote service does: the parallel controller's
     * listener gets the results by slot name, any other listener the list.
     */
    @SuppressWarnings("unchecked")
    private void answer(AdSlotResult... results) {
        Object[] select = mSelects.get(mSelects.size() - 1);
        SelectAdsListener listener = (SelectAdsListener) select[4];
        if (listener instanceof ParallelInterstitialController.PALSelectAdsListener) {
            Map<String, AdSlotResult> map = new HashMap<>();
            for (AdSlotResult result : results) {
                map.put(result.adSlotName, result);
            }
            ((ParallelInterstitialController.PALSelectAdsListener) listener).onSelectAdsComplete((List<String>) select[0], (String) select[1], map);
        } else {
            listener.onSelectAdsComplete((String) select[1], new ArrayList<>(Arrays.asList(results)));
        }
    }

    private int count(String call) {
        int n = 0;
        for (String c : mCalls) {
            n += c.startsWith(call) ? 1 : 0;
        }
        return n;
    }

    /** Runs the main looper until the condition holds (image fetches finish on a pool thread). */
    private void await(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(condition.getAsBoolean());
    }

    /** Opens the InterstitialActivity the controller asked for. */
    private ActivityController<InterstitialActivity> openContainer() {
        Intent intent = shadowOf(mActivity).getNextStartedActivity();
        assertEquals(InterstitialActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(InterstitialActivity.class, intent).setup();
    }

    private static View child(Activity activity, Class<?> type) {
        ViewGroup layout = (ViewGroup) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        for (int i = 0; i < layout.getChildCount(); i++) {
            if (type.isInstance(layout.getChildAt(i))) {
                return layout.getChildAt(i);
            }
        }
        return null;
    }

    @Test
    public void bannerShowsClicksRotatesAndStopsWhileHidden() throws Exception {
        BannerView banner = mFactory.createBannerView(mActivity, "banner", -1, -1);
        banner.setDelegate(fake(BannerAdDelegate.class));
        mActivity.setContentView(banner);
        banner.onViewShown();
        assertEquals(1, mSelects.size());
        answer(result("banner", item("banner", "image", mImageUrl).put("rotationInterval", 30)));
        await(() -> count("onDisplayedAd[banner]") == 1);
        assertEquals(1, count("onLoadedAd[banner]"));
        ImageView image = (ImageView) banner.getChildAt(0);

        image.performClick();
        assertEquals(1, count("onClickedAd[banner]"));
        assertEquals("http://127.0.0.1/click/1", shadowOf(mActivity).getNextStartedActivity().getDataString());

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        assertEquals(2, mSelects.size());
        banner.onViewHidden();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(120));
        assertEquals(2, mSelects.size());
    }

    @Test
    public void richBannerLoadsInAWebViewAndItsLinksAreClicks() throws Exception {
        BannerView banner = mFactory.createBannerView(mActivity, "rich", -1, -1);
        banner.setDelegate(fake(BannerAdDelegate.class));
        banner.onViewShown();
        answer(result("rich", item("banner", "rich", "<a href='http://127.0.0.1/'>ad</a>")));
        MRAIDWebView web = (MRAIDWebView) ((BannerController) banner.getBannerAd()).mQueuedCreativeAdapter.getContent();
        assertEquals("<a href='http://127.0.0.1/'>ad</a>", shadowOf(web).getLastLoadDataWithBaseURL().data);
        shadowOf(web).getWebViewClient().onPageFinished(web, "about:blank");
        assertEquals(1, count("onDisplayedAd[rich]"));
        assertEquals(web, banner.getChildAt(0));

        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "http://127.0.0.1/"));
        assertEquals(1, count("onClickedAd[rich]"));
        assertEquals("http://127.0.0.1/click/1", shadowOf(mActivity).getNextStartedActivity().getDataString());
    }

    @Test
    public void interstitialFallsBackPrecachesShowsClosesAndIsDismissed() throws Exception {
        InterstitialAd interstitial = mFactory.createInterstitialAd(mActivity, "inter");
        interstitial.setDelegate(fake(InterstitialAdDelegate.class));
        interstitial.precache();
        answer(result("inter", item("interstitial", "image", mImageUrl.replace("ad.png", "none.png")), item("interstitial", "image", mImageUrl)));
        await(interstitial::isLoaded);
        assertEquals(1, count("onLoadedAd[inter]"));
        assertEquals(1, count("reportFailedLoadLineItem[inter"));

        interstitial.show();
        ActivityController<InterstitialActivity> container = openContainer();
        assertEquals(1, count("onDisplayedAd[inter, null]"));
        assertNotNull(child(container.get(), ImageView.class));
        child(container.get(), ImageButton.class).performClick();
        assertTrue(container.get().isFinishing());
        container.pause().stop().destroy();
        assertEquals(1, count("onDismissedAd[inter, false, null]"));
    }

    @Test
    public void showFailsWhenUnfulfilledOrOverTheMemoryThreshold() throws Exception {
        InterstitialAd unfulfilled = mFactory.createInterstitialAd(mActivity, "unfulfilled");
        unfulfilled.setDelegate(fake(InterstitialAdDelegate.class));
        unfulfilled.show();
        AdSlotResult result = result("unfulfilled");
        result.serverUnfulfilledBitmask = "0101";
        answer(result);
        assertEquals(1, count("onFailedToDisplayAd[unfulfilled"));
        assertTrue(mCalls.toString(), mCalls.toString().contains(", 0101]"));

        MeldelixAdsManager.memoryFeatureEnabled = true;
        MeldelixAdsManager.setMemoryThresholdEnabled(true);
        ActivityManager.MemoryInfo low = new ActivityManager.MemoryInfo();
        low.lowMemory = true;
        shadowOf((ActivityManager) mActivity.getSystemService(Context.ACTIVITY_SERVICE)).setMemoryInfo(low);
        InterstitialAd interstitial = mFactory.createInterstitialAd(mActivity, "memory");
        interstitial.setDelegate(fake(InterstitialAdDelegate.class));
        interstitial.show();
        assertEquals(1, count("onFailedMemoryThreshold[SHOW, memory"));
        assertEquals(1, mSelects.size());
    }

    @Test
    public void prestitialShowsOnlyWhenLoadedAndWithinItsLoadInterval() throws Exception {
        // The load interval is kept as a java.util.Date, so the shadowed clock is set to the real one.
        SystemClock.setCurrentTimeMillis(System.currentTimeMillis());
        PrestitialAd prestitial = mFactory.createPrestitialAd(mActivity, "pre");
        prestitial.setDelegate(fake(PrestitialAdDelegate.class));
        prestitial.showIfAvailable();
        assertEquals(1, count("onSkippedAd[pre]"));

        prestitial.precache();
        answer(result("pre", item("interstitial", "image", mImageUrl).put("prestitialLoadInterval", 600)));
        await(prestitial::isLoaded);
        prestitial.showIfAvailable();
        ActivityController<InterstitialActivity> container = openContainer();
        assertEquals(1, count("onDisplayedAd[pre]"));
        container.get().closeAd();
        container.pause().stop().destroy();

        prestitial.precache();
        assertEquals(1, count("onSkippedAdLoad[pre]"));
        assertEquals(1, mSelects.size());
    }

    @Test
    public void rewardedVideoPlaysAndItsCreditReachesTheQueue() throws Exception {
        RewardedController rewarded = (RewardedController) mFactory.createRewardedAd(mActivity, "rew");
        rewarded.setDelegate(fake(RewardedAdDelegate.class));
        rewarded.precache();
        answer(result("rew", item("rewarded", "video", "http://127.0.0.1/ad.mp4")
                .put("reward", new JSONObject().put("amount", 5)).put("interstitialCloseDelay", 30)));
        VideoView video = (VideoView) rewarded.mCreativeAdapter.getContent();
        assertEquals("http://127.0.0.1/ad.mp4", shadowOf(video).getVideoURIString());
        shadowOf(video).getOnPreparedListener().onPrepared(null);
        assertTrue(rewarded.isAvailable());

        rewarded.show(mActivity);
        ActivityController<InterstitialActivity> container = openContainer();
        assertEquals(video, child(container.get(), VideoView.class));
        assertEquals(View.GONE, child(container.get(), ImageButton.class).getVisibility());
        container.get().onBackPressed();
        assertFalse(container.get().isFinishing());

        shadowOf(video).getOnCompletionListener().onCompletion(null);
        assertEquals("rew", mCredits.get(0).getAdSlotName());
        child(container.get(), ImageButton.class).performClick();
        container.pause().stop().destroy();
        assertEquals(1, count("onDismissedAd[rew, true, null]"));
    }

    @Test
    public void parallelInterstitialShowsTheBestByRevenueThenPriority() throws Exception {
        InterstitialAd parallel = mFactory.createInterstitialAd(mActivity, "pa", "pb", "pc");
        parallel.setDelegate(fake(InterstitialAdDelegate.class));
        parallel.precache();
        answer(result("pa", item("interstitial", "image", mImageUrl).put("cpm", 1000).put("priority", 3)),
                result("pb", item("interstitial", "image", mImageUrl).put("cpm", 2000).put("priority", 5)),
                result("pc", item("interstitial", "image", mImageUrl).put("cpm", 1000).put("priority", 1)));
        await(() -> count("onLoadedAd[p") == 3);

        for (String expected : new String[] {"pb", "pc"}) {
            parallel.show();
            int id = shadowOf(mActivity).getNextStartedActivity().getIntExtra("DELEGATE_ID", 0);
            assertEquals(expected, ((InterstitialController) InterstitialAdContainerDelegateProvider.getDelegate(id)).getAdSlotName());
        }
    }
}
