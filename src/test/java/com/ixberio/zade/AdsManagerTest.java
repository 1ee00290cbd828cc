/*
 * Before each test, the AdsManager singleton and the prestitial's per-slot load-interval map are
 * reset by reflection. Then the local ads backend is started, the SDK is pointed at it, and Main
 * is built. tearDown idles the main looper for a short while and stops the SDK if it was started.
 * Tests follow progress in two ways: by counting exact messages under the ZADE log tag, and
 * through the requests the backend recorded. await polls up to 500 times at 10 ms, idling the main
 * looper each time.
 */
package com.ixberio.zade;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.webkit.WebView;
import android.widget.FrameLayout;

import com.ixberio.dstfree.Main;
import com.meldelix.sdk.mobileads.CreativeAdapter;
import com.meldelix.sdk.mobileads.InterstitialActivity;
import com.meldelix.sdk.mobileads.MeldelixAdsManager;

import adsbackend.AdsBackendServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Map;
import java.util.function.BooleanSupplier;

/**
 * AdsManager as the game's native side calls it (static instance, main thread, a running Main),
 * against the ads backend stand-in on this machine.
 */
@RunWith(RobolectricTestRunner.class)
public class AdsManagerTest {

    /**
     * Base URL of this test's backend; expected creative URLs are built from it.
     */
    private String mUrl;
    private Main mMain;
    private AdsManager mAds;

    /**
     * Polls instead of waiting a fixed time, because ad answers arrive on background threads and
     * are posted to the main looper; after about five seconds the final assertTrue fails the test.
     */
    private static void await(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(condition.getAsBoolean());
    }

    private static int logged(String msg) {
        // Counts exact matches, so a test can require one occurrence or, after a destroy and a new
        // show, a second one.
        return (int) ShadowLog.getLogsForTag(" ***** ZADE Android:").stream().filter(log -> log.msg.equals(msg)).count();
    }

    /** The host's WebView finishes loading the interstitial's rich creative, once it has one. */
    private void finishRichCreativeLoad() throws Exception {
        // Both fields are read by reflection with setAccessible: the manager's interstitial and
        // its controller's creative adapter.
        Field ad = AdsManager.class.getDeclaredField("mInterstitialAd");
        Field adapter = Class.forName("com.meldelix.sdk.mobileads.BaseInterstitialController").getDeclaredField("mCreativeAdapter");
        ad.setAccessible(true);
        adapter.setAccessible(true);
        // Waits until the adapter exists, since it appears only after the ad answer arrives; an
        // IllegalAccessException becomes a test failure.
        await(() -> {
            try {
                return adapter.get(ad.get(mAds)) != null;
            } catch (IllegalAccessException e) {
                throw new AssertionError(e);
            }
        });
        WebView web = (WebView) ((CreativeAdapter) adapter.get(ad.get(mAds))).getContent();
        // Robolectric's WebView loads nothing, so the page-finished callback is invoked by hand on
        // the client the SDK installed.
        shadowOf(web).getWebViewClient().onPageFinished(web, "about:blank");
    }

    /** Opens the ad screen that the last show asked for. */
    private void openAdScreen() {
        // Removes the started intent, so each show that starts a screen needs exactly one
        // openAdScreen; setting up the activity is what lets the SDK report a display.
        Intent intent = shadowOf(mMain).getNextStartedActivity();
        assertEquals(InterstitialActivity.class.getName(), intent.getComponent().getClassName());
        Robolectric.buildActivity(InterstitialActivity.class, intent).setup();
    }

    @Before
    public void setUp() throws Exception {
        // Clearing the static instance makes getInstance build a fresh AdsManager instead of
        // reusing one from an earlier test.
        Field instance = AdsManager.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        // The prestitial's load interval after a display is kept per slot for the process; other tests show it too.
        Field nextLoad = Class.forName("com.meldelix.sdk.mobileads.PrestitialController").getDeclaredField("mNextAllowedLoad");
        nextLoad.setAccessible(true);
        ((Map<?, ?>) nextLoad.get(null)).clear();
        // Each test gets a fresh backend URL, set as the override before Main is built and the SDK
        // starts.
        mUrl = AdsBackendServer.start();
        MeldelixAdsManager.setAdEngineUrlOverride(mUrl);
        mMain = Robolectric.buildActivity(Main.class).setup().get();
        mAds = AdsManager.getInstance();
    }

    @After
    public void tearDown() throws Exception {
        Field sdk = MeldelixAdsManager.class.getDeclaredField("INSTANCE");
        Method stop = MeldelixAdsManager.class.getDeclaredMethod("stop", Context.class);
        sdk.setAccessible(true);
        stop.setAccessible(true);
        // Answers still on their way reach this session, not the next test's.
        for (int i = 0; i < 10; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // wasStarted guards the reflective stop call on the SDK singleton.
        if (MeldelixAdsManager.wasStarted()) {
            stop.invoke(sdk.get(null), mMain);
        }
    }

    @Test
    public void stagingStartCallsTheStagingEngineWithTheUsersContext() throws Exception {
        mAds.setStaging(true);
        assertTrue(mAds.startAdsManager("game-1", 2));
        mAds.setContext("fb-1", "fb-token");
        // Counting the selectAds requests sent so far lets the test pick out the one sent by
        // showMoreGames, whatever start itself sent.
        int selects = AdsBackendServer.requests("selectAds").size();
        mAds.showMoreGames();
        await(() -> logged("showMoreGames, onLoadedAd, slotName:MOB_DRAWSOMETHING_I12_MOREGAMES") == 1);

        JSONObject request = AdsBackendServer.requests("selectAds").get(selects);
        // Staging selects the staging plugin; clientId is the 2 given to startAdsManager, and the
        // context carries the user id passed to setContext.
        assertEquals("adEngine-staging", request.getString("plugin"));
        assertEquals(2, request.getInt("clientId"));
        assertEquals("fb-1", request.getJSONObject("context").getString("alternateUserId.facebookId"));
    }

    @Test
    public void bannerIsShownAtTheBottomHiddenAndDestroyed() throws Exception {
        mAds.startAdsManager("game-1", 3);
        FrameLayout frame = mMain.m_FrameLayout;
        mAds.showBannerAd("MOB_DRAWSOMETHING_BANNER");
        // The banner view is added to Main's frame at once, at index 0 and at the bottom, before
        // any ad has loaded.
        View banner = frame.getChildAt(0);
        assertEquals(Gravity.BOTTOM, ((FrameLayout.LayoutParams) banner.getLayoutParams()).gravity);
        await(() -> logged("showBannerAd, onDisplayedAd, bannerId:MOB_DRAWSOMETHING_BANNER") == 1);

        mAds.hideBannerAd();
        // Hiding removes the view from the frame but keeps it, so the next show adds back the same
        // object; only destroy makes the next show create a new view, whose display raises the log
        // count to 2.
        assertEquals(0, frame.getChildCount());
        mAds.showBannerAd("MOB_DRAWSOMETHING_BANNER");
        assertSame(banner, frame.getChildAt(0));
        mAds.hideBannerAd();
        mAds.destroyBannerAd();
        mAds.showBannerAd("MOB_DRAWSOMETHING_BANNER");
        assertNotSame(banner, frame.getChildAt(0));
        await(() -> logged("showBannerAd, onDisplayedAd, bannerId:MOB_DRAWSOMETHING_BANNER") == 2);
    }

    @Test
    public void bannerDestroyedFromAnotherThreadWhileShownLeavesTheLayout() throws Exception {
        mAds.startAdsManager("game-1", 3);
        mAds.showBannerAd("MOB_DRAWSOMETHING_BANNER");
        await(() -> logged("showBannerAd, onDisplayedAd, bannerId:MOB_DRAWSOMETHING_BANNER") == 1);

        // destroyBannerAd runs on a separate thread, and the frame is checked only after idling
        // the main looper, which runs anything the call posted there.
        Thread game = new Thread(mAds::destroyBannerAd);
        game.start();
        game.join();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, mMain.m_FrameLayout.getChildCount());
    }

    @Test
    public void prestitialShowsOnceWhenLoadedAndTheNewsTabOpensItsRedirect() throws Exception {
        mAds.startAdsManager("game-1", 3);
        // Before any more-games ad has loaded, the news-tab URL is empty, not null.
        assertEquals("", mAds.getNewsTabBannerURL());
        mAds.preCacheAds();
        await(() -> logged("showPrestitial, onLoadedAd, slotName:MOB_DRAWSOMETHING_PRE") == 1);
        // After precache, the loaded prestitial starts its ad screen without a show call; opening
        // that screen produces the display report.
        openAdScreen();
        await(() -> logged("showPrestitial, onDisplayedAd, slotName:MOB_DRAWSOMETHING_PRE") == 1);
        // A show right after the display starts no activity, so the prestitial is shown only once.
        mAds.showPrestitial();
        assertNull(shadowOf(mMain).getNextStartedActivity());

        // Precache also loads the more-games ad, whose image URL becomes the news-tab banner and
        // whose click opens a market link.
        await(() -> !mAds.getNewsTabBannerURL().isEmpty() && logged("showMoreGames, onLoadedAd, slotName:MOB_DRAWSOMETHING_I12_MOREGAMES") == 1);
        assertEquals(mUrl + "/creatives/ad.png", mAds.getNewsTabBannerURL());
        mAds.onNewsTabClicked();
        assertEquals("market://details?id=com.example.promoted", shadowOf(mMain).getNextStartedActivity().getDataString());
    }

    @Test
    public void interstitialAndMoreGamesPrecacheAndShow() throws Exception {
        mAds.startAdsManager("game-1", 3);
        // The shows before anything has loaded, plus the precache, only lead to loads; no ad
        // screen starts until shows made after both slots report loaded.
        mAds.showInterstitial();
        mAds.showMoreGames();
        mAds.preCacheI12();
        finishRichCreativeLoad();
        await(() -> logged("showInterstitial, onLoadedAd, slotName:MOB_DRAWSOMETHING_I12") == 1
                && logged("showMoreGames, onLoadedAd, slotName:MOB_DRAWSOMETHING_I12_MOREGAMES") == 1);
        assertNull(shadowOf(mMain).getNextStartedActivity());

        // Once loaded, each show starts one ad screen, which is opened here so the display is
        // reported.
        mAds.showInterstitial();
        openAdScreen();
        await(() -> logged("showInterstitial, onDisplayedAd, slotName:MOB_DRAWSOMETHING_I12") == 1);
        mAds.showMoreGames();
        openAdScreen();
        await(() -> logged("showMoreGames, onDisplayedAd, slotName:MOB_DRAWSOMETHING_I12_MOREGAMES") == 1);
    }
}
