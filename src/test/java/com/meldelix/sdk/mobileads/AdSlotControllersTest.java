/*
 * Robolectric tests for the ad slot controllers that DefaultAdFactory builds, with the ads client
 * talking to AdsBackendServer, started in setUp. fake builds dynamic proxies for the delegate,
 * configuration, report and credit-queue interfaces. The proxies record calls as name plus
 * arguments in mCalls and credits in mCredits, return fixed configuration values, and default
 * every other primitive. Each test creates a controller for a slot name, waits with await while
 * the backend answers on other threads and the main looper runs, then checks recorded calls,
 * selectAds request counts, the started InterstitialActivity and the views placed in it. tearDown
 * destroys the remote service and resets the static memory flags that one test turns on.
 */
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

import com.meldelix.sdk.mobileads.auth.ZapAnonymousAuthorization;
import com.meldelix.sdk.mobileads.config.ClientConfigOptions;
import com.meldelix.sdk.mobileads.model.IncentivizedCredit;
import com.meldelix.sdk.mobileads.mraid.MRAIDWebView;

import adsbackend.AdsBackendServer;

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
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * The slot controllers as DefaultAdFactory builds them, with the ads backend client talking to
 * the backend stand-in (its inventory.json holds the line items), and recorded delegates, reports
 * and credits.
 */
@RunWith(RobolectricTestRunner.class)
public class AdSlotControllersTest {

    /**
     * The data of the activity that each ad click in these tests starts.
     */
    private static final String CLICK_URL = "market://details?id=com.example.promoted";

    /**
     * Every fake in a test records into this one list, so count() sees delegate, report and
     * configuration calls together.
     */
    private final List<String> mCalls = new ArrayList<>();
    private final List<IncentivizedCredit> mCredits = new ArrayList<>();
    private Activity mActivity;
    private AdRemoteService mRemoteService;
    private DefaultAdFactory mFactory;

    @SuppressWarnings("unchecked")
    private <T> T fake(Class<T> type) {
        // One handler serves every faked interface, dispatching on the method name and return type
        // alone.
        return (T) Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] {type}, (proxy, method, args) -> {
            String name = method.getName();
            if (name.equals("addCredit")) {
                mCredits.add((IncentivizedCredit) args[0]);
            } else if (!name.startsWith("get") || method.getReturnType() == float.class) {
                mCalls.add(name + (args == null ? "" : Arrays.toString(args)));
            }
            switch (name) {
                case "getDefaultInterstitialAdFrequency": return 100;
                case "getDefaultInterstitialTimeoutSeconds": return 30;
                case "getPrecacheTTL": return 300;
                case "getXPromoInstalledGames": return new ArrayList<Long>();
                default: break;
            }
            // The default is picked by return type: int gives 0 and float gives 1f. Any type not
            // in the list, such as String or void, gives null.
            Object[] defaults = {false, 0, 0L, 1f, 0d};
            int i = Arrays.asList(boolean.class, int.class, long.class, float.class, double.class).indexOf(method.getReturnType());
            return i < 0 ? null : defaults[i];
        });
    }

    @Before
    public void setUp() throws Exception {
        mActivity = Robolectric.buildActivity(Activity.class).setup().get();
        // The impression tracker is a singleton, so it is given a fresh fake delegate before each
        // test.
        MeldelixFirstPartyAdsImpressionTracker.getInstance().initialize(fake(AdsDelegate.class));
        AdConfiguration configuration = fake(AdConfiguration.class);
        // AdsBackendServer.start() supplies the backend this client sends its requests to.
        mRemoteService = new DefaultCacheableAdRemoteService(ZapAnonymousAuthorization.getSharedInstance("app-1"),
                configuration, 3, "", AdsBackendServer.start());
        // This report fake and the one given to the factory are separate, but both record into
        // mCalls.
        mRemoteService.setReportService(fake(AdReportService.class));
        // The remote service is started before the factory that uses it is built.
        mRemoteService.start(mActivity, null, null);
        DefaultAdFactory.DefaultAdFactoryParameters parameters = new DefaultAdFactory.DefaultAdFactoryParameters();
        parameters.mRemoteService = mRemoteService;
        parameters.mReportService = fake(AdReportService.class);
        parameters.mConfiguration = configuration;
        parameters.mIncentivizedCreditQueue = fake(IncentivizedCreditQueue.class);
        parameters.mClientConfigOptions = new ClientConfigOptions();
        mFactory = new DefaultAdFactory(parameters);
    }

    @After
    public void tearDown() {
        // destroy ends the remote service started in setUp.
        mRemoteService.destroy();
        // Both memory flags are static and would otherwise carry into later tests.
        MeldelixAdsManager.memoryFeatureEnabled = false;
        MeldelixAdsManager.setMemoryThresholdEnabled(false);
    }

    /**
     * Matches by prefix, so "onLoadedAd[MOB_DRAWSOMETHING_I12_" counts the loads of every slot
     * with that prefix.
     */
    private int count(String call) {
        int n = 0;
        for (String c : mCalls) {
            n += c.startsWith(call) ? 1 : 0;
        }
        return n;
    }

    /**
     * The count is cumulative on the server, so tests compare it with a value taken before they
     * act.
     */
    private static int selects() {
        return AdsBackendServer.requests("selectAds").size();
    }

    /** Runs the main looper until the condition holds (the backend answers on other threads). */
    private static void await(BooleanSupplier condition) throws InterruptedException {
        // At most 500 rounds of 10 ms, about 5 s. A condition still false then fails the assert
        // below.
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(condition.getAsBoolean());
    }

    /** Opens the InterstitialActivity the controller asked for. */
    private ActivityController<InterstitialActivity> openContainer() {
        // Takes, and so consumes, the next activity the test activity started. It must be the
        // InterstitialActivity.
        Intent intent = shadowOf(mActivity).getNextStartedActivity();
        assertEquals(InterstitialActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(InterstitialActivity.class, intent).setup();
    }

    private static View child(Activity activity, Class<?> type) {
        // Looks only at direct children of the content view's first child, returning the first
        // child of the type, or null if there is none.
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
        String slot = "MOB_DRAWSOMETHING_BANNER";
        int before = selects();
        BannerView banner = mFactory.createBannerView(mActivity, slot, -1, -1);
        banner.setDelegate(fake(BannerAdDelegate.class));
        // Showing the view starts the first load.
        banner.onViewShown();
        await(() -> count("onDisplayedAd[" + slot + "]") == 1);
        assertEquals(1, count("onLoadedAd[" + slot + "]"));
        // The first line item loaded: one creative attempted.
        assertTrue(mCalls.toString(), mCalls.stream().anyMatch(c -> c.matches("reportLoadedAd\\[.*, 1, \\w+, \\w+\\]")));

        ((ImageView) banner.getChildAt(0)).performClick();
        assertEquals(1, count("onClickedAd[" + slot + "]"));
        assertEquals(CLICK_URL, shadowOf(mActivity).getNextStartedActivity().getDataString());

        // The line item rotates every 30 s.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        // Two selectAds requests: the first load, and the rotation after 30 s.
        await(() -> selects() == before + 2);
        banner.onViewHidden();
        // While hidden, 120 s would cover four rotations, yet no request is made.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(120));
        // Gives any request sent on another thread time to reach the server before counting.
        Thread.sleep(100);
        assertEquals(before + 2, selects());
    }

    @Test
    public void richInterstitialPrecachesShowsClosesWhenAllowedAndIsDismissed() throws Exception {
        String slot = "MOB_DRAWSOMETHING_I12";
        InterstitialController interstitial = (InterstitialController) mFactory.createInterstitialAd(mActivity, slot);
        interstitial.setDelegate(fake(InterstitialAdDelegate.class));
        interstitial.precache();
        // Precaching is done once the controller holds a creative adapter.
        await(() -> interstitial.mCreativeAdapter != null);
        MRAIDWebView web = (MRAIDWebView) interstitial.mCreativeAdapter.getContent();
        assertTrue(shadowOf(web).getLastLoadDataWithBaseURL().data.contains("mraid://close"));
        // The page-finished callback is called by hand, after which the interstitial reports
        // loaded.
        shadowOf(web).getWebViewClient().onPageFinished(web, "about:blank");
        assertTrue(interstitial.isLoaded());
        assertEquals(1, count("onLoadedAd[" + slot + "]"));

        interstitial.show();
        ActivityController<InterstitialActivity> container = openContainer();
        // Interstitial delegate calls carry a second argument, null here.
        assertEquals(1, count("onDisplayedAd[" + slot + ", null]"));
        // The precached web view is the one placed in the container.
        assertEquals(web, child(container.get(), MRAIDWebView.class));
        // The line item allows closing after 2 s.
        View close = child(container.get(), ImageButton.class);
        // The close button stays hidden until the line item's 2 s close delay has run.
        assertEquals(View.GONE, close.getVisibility());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(View.VISIBLE, close.getVisibility());

        // A link is a click, and this line item closes on click-through.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "http://127.0.0.1/");
        // Loading a link in the creative counts as a click and opens the click URL.
        assertEquals(1, count("onClickedAd[" + slot + ", null]"));
        assertEquals(CLICK_URL, shadowOf(mActivity).getNextStartedActivity().getDataString());
        assertTrue(container.get().isFinishing());
        // Destroying the finished container reports the dismissal, with false as the second
        // argument.
        container.pause().stop().destroy();
        assertEquals(1, count("onDismissedAd[" + slot + ", false, null]"));
    }

    @Test
    public void closeDelayCountsOnlyTheTimeItRanAcrossPauses() throws Exception {
        InterstitialController interstitial = (InterstitialController) mFactory.createInterstitialAd(mActivity, "MOB_DRAWSOMETHING_I12");
        interstitial.setDelegate(fake(InterstitialAdDelegate.class));
        interstitial.precache();
        await(() -> interstitial.mCreativeAdapter != null);
        MRAIDWebView web = (MRAIDWebView) interstitial.mCreativeAdapter.getContent();
        shadowOf(web).getWebViewClient().onPageFinished(web, "about:blank");
        interstitial.show();
        openContainer();
        // The line item allows closing after 2 s: 1 s runs, then the ad is paused, resumed, paused and resumed.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        interstitial.pauseCloseDelayTimer();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        interstitial.resumeCloseDelayTimer();
        interstitial.pauseCloseDelayTimer();
        interstitial.resumeCloseDelayTimer();
        assertFalse(interstitial.isCloseAllowed());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(interstitial.isCloseAllowed());
    }

    @Test
    public void showFailsWhenUnfulfilledOrOverTheMemoryThreshold() throws Exception {
        String slot = "MOB_DRAWSOMETHING_I12_UNFULFILLED";
        InterstitialAd unfulfilled = mFactory.createInterstitialAd(mActivity, slot);
        unfulfilled.setDelegate(fake(InterstitialAdDelegate.class));
        // Shown without a precache, the unfulfilled slot fails to display and reports unfulfilled;
        // the recorded report ends with ", 0101]".
        unfulfilled.show();
        await(() -> count("onFailedToDisplayAd[" + slot) == 1);
        assertTrue(mCalls.toString(), mCalls.toString().contains("reportUnfulfilled[" + slot + ", "));
        assertTrue(mCalls.toString(), mCalls.toString().contains(", 0101]"));

        int before = selects();
        // Both flags are set, and ActivityManager reports low memory.
        MeldelixAdsManager.memoryFeatureEnabled = true;
        MeldelixAdsManager.setMemoryThresholdEnabled(true);
        ActivityManager.MemoryInfo low = new ActivityManager.MemoryInfo();
        low.lowMemory = true;
        shadowOf((ActivityManager) mActivity.getSystemService(Context.ACTIVITY_SERVICE)).setMemoryInfo(low);
        InterstitialAd interstitial = mFactory.createInterstitialAd(mActivity, "MOB_DRAWSOMETHING_I12_MOREGAMES");
        interstitial.setDelegate(fake(InterstitialAdDelegate.class));
        interstitial.show();
        // The memory check fails the show at once, so no selectAds request is sent.
        assertEquals(1, count("onFailedMemoryThreshold[SHOW, MOB_DRAWSOMETHING_I12_MOREGAMES"));
        Thread.sleep(100);
        assertEquals(before, selects());
    }

    @Test
    public void prestitialShowsOnlyWhenLoadedAndWithinItsLoadInterval() throws Exception {
        // The load interval is kept as a java.util.Date, so the shadowed clock is set to the real one.
        SystemClock.setCurrentTimeMillis(System.currentTimeMillis());
        String slot = "MOB_DRAWSOMETHING_PRE";
        PrestitialAd prestitial = mFactory.createPrestitialAd(mActivity, slot);
        prestitial.setDelegate(fake(PrestitialAdDelegate.class));
        // Nothing is loaded yet, so the prestitial is skipped.
        prestitial.showIfAvailable();
        assertEquals(1, count("onSkippedAd[" + slot + "]"));

        prestitial.precache();
        await(prestitial::isLoaded);
        prestitial.showIfAvailable();
        ActivityController<InterstitialActivity> container = openContainer();
        assertEquals(1, count("onDisplayedAd[" + slot + "]"));
        // Closing the ad and destroying the container end the first show.
        container.get().closeAd();
        container.pause().stop().destroy();

        int before = selects();
        // A second precache within the load interval is skipped without any request.
        prestitial.precache();
        assertEquals(1, count("onSkippedAdLoad[" + slot + "]"));
        Thread.sleep(100);
        assertEquals(before, selects());
    }

    @Test
    public void rewardedVideoPlaysAndItsCreditReachesTheQueue() throws Exception {
        String slot = "MOB_DRAWSOMETHING_REWARDED";
        RewardedController rewarded = (RewardedController) mFactory.createRewardedAd(mActivity, slot);
        rewarded.setDelegate(fake(RewardedAdDelegate.class));
        rewarded.precache();
        await(() -> rewarded.mCreativeAdapter != null);
        VideoView video = (VideoView) rewarded.mCreativeAdapter.getContent();
        // The video creative is loaded from the backend's creatives path.
        assertTrue(shadowOf(video).getVideoURIString().endsWith("/creatives/video.mp4"));
        // The video counts as available only after it is prepared.
        shadowOf(video).getOnPreparedListener().onPrepared(null);
        assertTrue(rewarded.isAvailable());

        rewarded.show(mActivity);
        ActivityController<InterstitialActivity> container = openContainer();
        assertEquals(video, child(container.get(), VideoView.class));
        // Finishing the video adds a credit for this slot to the queue.
        shadowOf(video).getOnCompletionListener().onCompletion(null);
        assertEquals(slot, mCredits.get(0).getAdSlotName());
        child(container.get(), ImageButton.class).performClick();
        container.pause().stop().destroy();
        // A rewarded dismissal after completion reports true as its second argument.
        assertEquals(1, count("onDismissedAd[" + slot + ", true, null]"));
    }

    @Test
    public void parallelInterstitialFallsBackAndShowsTheBestByRevenueThenPriority() throws Exception {
        // One ad backed by three slots, each precached in parallel.
        InterstitialAd parallel = mFactory.createInterstitialAd(mActivity,
                "MOB_DRAWSOMETHING_I12_PAL_A", "MOB_DRAWSOMETHING_I12_PAL_B", "MOB_DRAWSOMETHING_I12_MOREGAMES");
        parallel.setDelegate(fake(InterstitialAdDelegate.class));
        parallel.precache();
        // All three slots loaded, PAL_B on its second line item.
        await(() -> count("onLoadedAd[MOB_DRAWSOMETHING_I12_") == 3);
        // PAL_B's first line item has no image: the slot loaded its second one.
        assertEquals(1, count("reportFailedLoadLineItem[MOB_DRAWSOMETHING_I12_PAL_B"));

        // PAL_A pays most; of the two that pay the same, MOREGAMES (priority 0) goes before PAL_B (1).
        for (String expected : new String[] {"PAL_A", "MOREGAMES", "PAL_B"}) {
            // Each show consumes the best slot still loaded, so three shows give the expected
            // order.
            parallel.show();
            // The container is given a DELEGATE_ID, which the provider maps back to the controller
            // that was shown.
            int id = shadowOf(mActivity).getNextStartedActivity().getIntExtra("DELEGATE_ID", 0);
            assertEquals("MOB_DRAWSOMETHING_I12_" + expected,
                    ((InterstitialController) InterstitialAdContainerDelegateProvider.getDelegate(id)).getAdSlotName());
        }
    }
}
