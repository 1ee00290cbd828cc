/*
 * Exercises the static MeldelixAdsManager calls end to end against AdsBackendServer: starting and
 * stopping, loading prestitial, interstitial, banner, rewarded, custom content and news tab slots,
 * reward credits and prebid setup. Delegates and listeners come from record(), which appends each
 * call to mCalls as its name followed by its arguments and keeps the first argument in mArgs at
 * the same index; count and lastArg query them by prefix. Answers arrive on other threads, so
 * checks go through await and settle on the main looper. MeldelixAdsManager.INSTANCE lives for the
 * whole process, so tearDown stops it after every test that started it.
 */
package com.meldelix.sdk.mobileads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.VideoView;

import com.meldelix.sdk.mobileads.adengine.CompleteActivityListener;
import com.meldelix.sdk.mobileads.auth.ZapAnonymousAuthorization;
import com.meldelix.sdk.mobileads.config.ClientConfigOptions;
import com.meldelix.sdk.mobileads.customcontent.CustomContentDelegate;
import com.meldelix.sdk.mobileads.model.IncentivizedCredit;
import com.meldelix.sdk.mobileads.model.XPromoNewsTabModel;
import com.meldelix.sdk.mobileads.util.ZadeAppLoadId;

import adsbackend.AdsBackendServer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * The ads SDK's facade as the app uses it, started with its default factory against the ads
 * backend stand-in on this machine.
 */
@RunWith(RobolectricTestRunner.class)
public class MeldelixAdsManagerTest {

    private static final String BANNER = "MOB_DRAWSOMETHING_BANNER";
    private static final String PRE = "MOB_DRAWSOMETHING_PRE";
    private static final String I12 = "MOB_DRAWSOMETHING_I12";
    private static final String MOREGAMES = "MOB_DRAWSOMETHING_I12_MOREGAMES";
    private static final String NEWSTAB = "MOB_DRAWSOMETHING_XNEWSTAB";
    private static final String REWARDED = "MOB_DRAWSOMETHING_REWARDED";

    /**
     * Parallel lists: mArgs.get(i) is the first argument of the call in mCalls.get(i), or null for
     * a call with none.
     */
    private final List<String> mCalls = new ArrayList<>();
    private final List<Object> mArgs = new ArrayList<>();
    private String mUrl;
    private Activity mActivity;

    /** A delegate or listener that records each call as "name[args]" and its first argument. */
    @SuppressWarnings("unchecked")
    private <T> T record(Class<T> type) {
        return (T) Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] {type}, (proxy, method, args) -> {
            mCalls.add(method.getName() + (args == null ? "" : Arrays.toString(args)));
            mArgs.add(args == null ? null : args[0]);
            // Only float returns get a value, 1f; every other call returns null.
            return method.getReturnType() == float.class ? (Object) 1f : null;
        });
    }

    private int count(String call) {
        int n = 0;
        // Iterates a copy, so a call recorded from another thread meanwhile cannot break the loop.
        for (String c : new ArrayList<>(mCalls)) {
            // Prefix match: "sessionStartSuccessful[zade, " counts only calls whose first argument
            // prints as zade.
            n += c.startsWith(call) ? 1 : 0;
        }
        return n;
    }

    private Object lastArg(String call) {
        for (int i = mCalls.size() - 1; i >= 0; i--) {
            if (mCalls.get(i).startsWith(call)) {
                return mArgs.get(i);
            }
        }
        return null;
    }

    private static void await(BooleanSupplier condition) throws InterruptedException {
        // Up to 500 rounds of a 10 ms sleep and a main looper idle, about five seconds, then fails
        // if the condition is still false.
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(condition.getAsBoolean());
    }

    private void start(AdsDelegate delegate, ClientConfigOptions options) throws InterruptedException {
        // The last argument points the SDK at the local backend.
        MeldelixAdsManager.start(mActivity, ZapAnonymousAuthorization.getSharedInstance("app-1"), "app-1", 3, delegate, options, mUrl);
        // The configuration comes from the backend on the periodic tasks thread.
        await(() -> "2".equals(MeldelixAdsManager.INSTANCE.getAdFactory().getConfiguration().getConfigVersion()));
    }

    private void restart(AdsDelegate delegate) throws InterruptedException {
        // stop then start opens a new session whose delegate sees only what the new start does,
        // such as credits read back from storage.
        MeldelixAdsManager.INSTANCE.stop(mActivity);
        start(delegate, new ClientConfigOptions());
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Before
    public void setUp() throws Exception {
        // The prestitial's load interval after a display is kept per slot for the process; other tests show it too.
        Field nextLoad = PrestitialController.class.getDeclaredField("mNextAllowedLoad");
        nextLoad.setAccessible(true);
        ((java.util.Map<?, ?>) nextLoad.get(null)).clear();
        mUrl = AdsBackendServer.start();
        // A created, started and resumed Activity that every SDK call in these tests receives.
        mActivity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    /** Lets answers on their way from the backend reach the main thread. */
    private static void settle() throws InterruptedException {
        // About 200 ms of sleeping and idling, with no condition to wait for.
        for (int i = 0; i < 10; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @After
    public void tearDown() throws InterruptedException {
        // Answers still on their way reach this session, not the next test's.
        settle();
        // Guards stop for tests that never started the manager.
        if (MeldelixAdsManager.wasStarted()) {
            MeldelixAdsManager.INSTANCE.stop(mActivity);
        }
    }

    /**
     * Before start, pause and view creation throw IllegalStateException, but setAppLoadId already
     * checks its value: 0 is Invalid and 42 is Valid. A second start is ignored, so only one
     * sessionStartSuccessful is recorded across both delegates.
     */
    @Test
    public void startsOncePausesAndResumesAndRejectsCallsBeforeStart() throws Exception {
        assertThrows(IllegalStateException.class, MeldelixAdsManager::pause);
        assertThrows(IllegalStateException.class, () -> MeldelixAdsManager.createBannerView(mActivity, BANNER));
        assertEquals(ZadeAppLoadId.ValidationResult.Invalid, MeldelixAdsManager.setAppLoadId(0L));
        assertEquals(ZadeAppLoadId.ValidationResult.Valid, MeldelixAdsManager.setAppLoadId(42L));

        ClientConfigOptions options = new ClientConfigOptions();
        options.setDevelopmentModeEnabled(true);
        start(record(AdsDelegate.class), options);
        assertEquals(1, count("sessionStartSuccessful[zade, "));
        start(record(AdsDelegate.class), options);
        assertEquals(1, count("sessionStartSuccessful"));
        assertTrue(MeldelixAdsManager.INSTANCE.getAdFactory().getConfiguration().isDevelopmentModeEnabled());

        MeldelixAdsManager.pause();
        assertTrue(MeldelixAdsManager.isPaused());
        MeldelixAdsManager.resume();
        assertFalse(MeldelixAdsManager.isPaused());
        assertEquals("8.10.0", MeldelixAdsManager.version());
    }

    /**
     * Null options must still start a session.
     */
    @Test
    public void startsWithNullOptions() throws Exception {
        start(record(AdsDelegate.class), null);
        assertEquals(1, count("sessionStartSuccessful[zade, "));
        assertTrue(MeldelixAdsManager.wasStarted());
    }

    /**
     * Builds DefaultAdFactory directly from recorded parts plus one AdService under the key
     * "standInAd" that stores the first argument of each call; setting the delegate must hand
     * exactly that delegate to the service, once.
     */
    @Test
    public void aNewDelegateReachesTheStandInAdService() {
        DefaultAdFactory.DefaultAdFactoryParameters params = new DefaultAdFactory.DefaultAdFactoryParameters();
        params.mConfiguration = record(AdConfiguration.class);
        params.mLocalStorage = record(AdLocalStorage.class);
        params.mRemoteService = record(AdRemoteService.class);
        params.mReportService = record(AdReportService.class);
        params.mIncentivizedCreditQueue = record(IncentivizedCreditQueue.class);
        List<Object> standInDelegates = new ArrayList<>();
        params.mAdServices = java.util.Map.of("standInAd", (AdService) Proxy.newProxyInstance(AdService.class.getClassLoader(),
                new Class<?>[] {AdService.class}, (proxy, method, args) -> standInDelegates.add(args[0])));
        AdsDelegate delegate = record(AdsDelegate.class);
        new DefaultAdFactory(params).setAdsDelegate(delegate);
        assertEquals(List.of(delegate), standInDelegates);
    }

    @Test
    public void adsLoadFromTheBackendWithTheUsersIdsTokensAndTargeting() throws Exception {
        // A null AdsDelegate is accepted here.
        start(null, new ClientConfigOptions());
        MeldelixAdsManager.setPlayerId("p-7");
        MeldelixAdsManager.setGwfToken("gwf-token");
        MeldelixAdsManager.setUserAuthInfo("sn", "zid", "auth");
        MeldelixAdsManager.addGlobalTargetingParameter("game.level", new AdTargetingValue("12"));
        MeldelixAdsManager.setFacebookId("fb-1");
        // Setting and then clearing the id must leave its key out of the next request's context.
        MeldelixAdsManager.setFacebookId(null);
        // Index of the first request this test causes, taken after the setters so the precache's
        // select is the one checked.
        int selects = AdsBackendServer.requests("selectAds").size();

        PrestitialAd prestitial = MeldelixAdsManager.createPrestitialAd(mActivity, PRE);
        prestitial.setDelegate(record(PrestitialAdDelegate.class));
        prestitial.precache();
        await(() -> count("onLoadedAd[" + PRE + "]") == 1);
        // The setters' values reach the select's context under dotted keys: "sn:zid:auth" shows
        // setUserAuthInfo joining its three parts with colons, and madConfiguration.version
        // carries the config version "2".
        JSONObject context = AdsBackendServer.requests("selectAds").get(selects).getJSONObject("context");
        assertEquals("p-7", context.getString("alternateUserId.playerId"));
        assertEquals("gwf-token", context.getString("alternateUserToken.gwfToken"));
        assertEquals("sn:zid:auth", context.getString("user.authInfo"));
        assertEquals("12", context.getString("game.level"));
        assertEquals("true", context.getString("appClient.rewardEnabled"));
        assertEquals("2", context.getString("madConfiguration.version"));
        assertFalse(context.has("alternateUserId.facebookId"));

        InterstitialAd interstitial = MeldelixAdsManager.createInterstitialAd(mActivity, I12, MOREGAMES);
        interstitial.setDelegate(record(InterstitialAdDelegate.class));
        interstitial.precache();
        // An interstitial created with a second slot sends one request naming both slots.
        await(() -> AdsBackendServer.requests("selectAds").size() == selects + 2);
        JSONArray slots = AdsBackendServer.requests("selectAds").get(selects + 1).getJSONObject("params").getJSONArray("slots");
        assertEquals(2, slots.length());
        // Created with a single slot, the interstitial is still an InterstitialController.
        assertTrue(MeldelixAdsManager.createInterstitialAd(mActivity, I12) instanceof InterstitialController);
    }

    @Test
    public void shownBannerIsTheLastBannerImpression() throws Exception {
        start(null, new ClientConfigOptions());
        BannerView banner = MeldelixAdsManager.createBannerView(mActivity, BANNER);
        banner.setDelegate(record(BannerAdDelegate.class));
        // Attached to the activity and marked shown; once the displayed callback arrives, the last
        // banner impression is line item 101.
        mActivity.setContentView(banner);
        banner.onViewShown();
        await(() -> count("onDisplayedAd[" + BANNER + "]") == 1);
        assertEquals(101, MeldelixAdsManager.getLastBannerImpressionDetails(mActivity).getLineItemId());
    }

    @Test
    public void rewardedVideoCreditIsValidatedAndProcessed() throws Exception {
        start(record(AdsDelegate.class), new ClientConfigOptions());
        RewardedController rewarded = (RewardedController) MeldelixAdsManager.createRewardedAd(mActivity, REWARDED);
        rewarded.setDelegate(record(RewardedAdDelegate.class));
        rewarded.precache();
        // Waits until the adapter's content is a VideoView. Robolectric's VideoView does not call
        // its listeners by itself, so the prepared and completion callbacks are invoked here.
        await(() -> rewarded.mCreativeAdapter != null && rewarded.mCreativeAdapter.getContent() instanceof VideoView);
        VideoView video = (VideoView) rewarded.mCreativeAdapter.getContent();
        shadowOf(video).getOnPreparedListener().onPrepared(null);
        rewarded.show(mActivity);
        // show starts an activity; building InterstitialActivity from the started Intent runs the
        // full-screen container.
        Intent container = shadowOf(mActivity).getNextStartedActivity();
        Robolectric.buildActivity(InterstitialActivity.class, container).setup();
        // Finishing the video hands the credit to the delegate through processCredit, once.
        shadowOf(video).getOnCompletionListener().onCompletion(null);
        assertEquals(1, count("processCredit"));
        IncentivizedCredit credit = (IncentivizedCredit) lastArg("processCredit");

        // Backend validation succeeds, and the credit's impression becomes the last full-screen
        // impression.
        MeldelixAdsManager.completeActivity(mActivity, credit, record(CompleteActivityListener.class));
        await(() -> count("onCompleteActivitySuccess") == 1);
        assertEquals(credit.getImpressionId(), MeldelixAdsManager.getLastFullScreenImpressionDetails(mActivity).getImpressionId());
        // Marked processed before the restart, the credit is not handed out again, so the count
        // stays at 1.
        MeldelixAdsManager.onProcessedCredit(credit);
        restart(record(AdsDelegate.class));
        assertEquals(1, count("processCredit"));
    }

    /**
     * The backend refuses an unknown credit with a retriable error. Retries follow at growing
     * delays until the limit, after which nothing more is sent and no listener callback is made.
     */
    @Test
    public void creditRefusedWithARetriableErrorIsRetriedWithBackOffUpToTheLimit() throws Exception {
        start(record(AdsDelegate.class), new ClientConfigOptions());
        int calls = AdsBackendServer.requests("completeActivity").size();
        IncentivizedCredit unknown = new IncentivizedCredit(REWARDED, "601", "1601", "no-such-impression", "25");
        MeldelixAdsManager.completeActivity(mActivity, unknown, record(CompleteActivityListener.class));
        // The first call goes at once; the limit of 3 retries follows after 2, 4 and 8 s.
        for (int attempt = 1; attempt <= 3; attempt++) {
            final int made = attempt;
            await(() -> AdsBackendServer.requests("completeActivity").size() == calls + made);
            settle();
            // (1000L << attempt) - 100 gives 1900, 3900 and 7900 ms for attempts 1 to 3: no new
            // call may go out 100 ms before a retry is due, and the next 100 ms lets it go.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis((1000L << attempt) - 100));
            assertEquals(calls + made, AdsBackendServer.requests("completeActivity").size());
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        // Four calls in all, the first and three retries, and another 60 s of looper time brings
        // no fifth.
        await(() -> AdsBackendServer.requests("completeActivity").size() == calls + 4);
        settle();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
        settle();
        assertEquals(calls + 4, AdsBackendServer.requests("completeActivity").size());
        // Below the credit retry limit the failure is not passed on.
        assertEquals(0, count("onCompleteActivity"));
        // The in-progress flag is cleared once the retries end.
        assertFalse(unknown.isExpValidationReqInProgress());
    }

    @Test
    public void unprocessedCreditsSurviveARestart() throws Exception {
        start(record(AdsDelegate.class), new ClientConfigOptions());
        IncentivizedCredit credit = new IncentivizedCredit(REWARDED, "601", "1601", "imp-1", "25");
        // A credit added to the queue goes to the delegate at once.
        MeldelixAdsManager.INSTANCE.getAdFactory().getIncentivizedCreditQueue().addCredit(credit);
        assertEquals(credit, lastArg("processCredit"));

        restart(record(AdsDelegate.class));
        // After restart the unprocessed credit is read back and handed out again;
        // onProcessedCredit with the same fields removes it, so the next restart brings no third.
        assertEquals(2, count("processCredit"));
        assertEquals("imp-1", ((IncentivizedCredit) lastArg("processCredit")).getImpressionId());
        MeldelixAdsManager.onProcessedCredit(REWARDED, "601", "1601", "imp-1", "25");
        restart(record(AdsDelegate.class));
        assertEquals(2, count("processCredit"));
    }

    @Test
    public void customContentAndTheNewsTabLoadTheirSlot() throws Exception {
        start(null, new ClientConfigOptions());
        // The known slot loads and the unknown one fails, each reported to its own delegate.
        MeldelixAdsManager.loadCustomContent(mActivity, record(CustomContentDelegate.class), NEWSTAB);
        MeldelixAdsManager.loadCustomContent(mActivity, record(CustomContentDelegate.class), "NO_SUCH_SLOT");
        await(() -> count("onLoadedCustomContent[" + NEWSTAB) == 1 && count("onFailedToLoadCustomContent[NO_SUCH_SLOT") == 1);

        XPromoNewsTab tab = MeldelixAdsManager.createXPromoNewsTab(mActivity, NEWSTAB, record(XPromoNewsTabDelegate.class));
        tab.fetch();
        await(() -> count("onLoadedAd") == 1);
        // The model's image URL is the server's creative path under its base URL.
        assertEquals(mUrl + "/creatives/ad.png", ((XPromoNewsTabModel) lastArg("onLoadedAd")).getImageURL());
        assertFalse(tab.isAppInstalled());
        tab.redirect();
        assertEquals("market://details?id=com.example.promoted", shadowOf(mActivity).getNextStartedActivity().getDataString());

        // Registering a launcher activity for the package makes isAppInstalled true, and launch
        // then starts that package.
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage("com.example.promoted");
        android.content.pm.ResolveInfo info = new android.content.pm.ResolveInfo();
        info.activityInfo = new android.content.pm.ActivityInfo();
        info.activityInfo.packageName = "com.example.promoted";
        info.activityInfo.name = "com.example.promoted.Main";
        shadowOf(mActivity.getPackageManager()).addResolveInfoForIntent(launcher, info);
        assertTrue(tab.isAppInstalled());
        tab.launch();
        assertEquals("com.example.promoted", shadowOf(mActivity).getNextStartedActivity().getComponent().getPackageName());
    }

    @Test
    public void standInAdLoadsTheConfiguredPayload() throws Exception {
        start(null, new ClientConfigOptions());
        // Started with a null second argument; the payload loaded into the service's WebView is
        // read through the factory's private field.
        MeldelixAdsManager.startStandInAdLoad(mActivity, null);
        Field service = DefaultAdFactory.class.getDeclaredField("mStandInLoadService");
        service.setAccessible(true);
        DefaultAdStandInLoadService standIn = (DefaultAdStandInLoadService) service.get(MeldelixAdsManager.INSTANCE.getAdFactory());
        assertEquals("<html><body></body></html>", shadowOf(standIn.mWebView).getLastLoadData().data);
    }

    @Test
    public void amazonPrebidDataIsParsedAndABadEntryReachesTheTrackCallback() throws Exception {
        start(null, new ClientConfigOptions() {
            @Override
            public boolean isAmazonPrebidEnabled() {
                return true;
            }
        });
        MeldelixAdsManager.setTrackCallback(record(AdsTrackDelegate.class));
        // A valid entry with a unit id, a uuid and a 320 by 50 size; the stored data is keyed by
        // the unit id.
        JSONObject entry = new JSONObject().put("name", "banner").put("mopub_adunit", "unit-1").put("amazon_uuid", "uuid").put("width", 320).put("height", 50);
        assertTrue(MeldelixAdsManager.setupAmazonPrebidData("draw", new JSONArray().put(entry)));
        assertEquals("uuid", MeldelixAdsManager.getAmazonPrebidConfigData().get("unit-1").getAmazonAppUUID());

        // A negative height makes the whole setup fail: the prebid flag turns false, the data
        // becomes null, and one failure track call is made with the message shown.
        entry.put("height", -1);
        assertFalse(MeldelixAdsManager.setupAmazonPrebidData("draw", new JSONArray().put(entry)));
        assertFalse(MeldelixAdsManager.isAmazonPrebidEnabled);
        assertNull(MeldelixAdsManager.getAmazonPrebidConfigData());
        assertEquals(1, count("makeTrackCall[ads_prebid, initialize_library, failed, zade: config-data invalid, amazon:draw"));
        // Cleared so the recording callback does not outlive this test.
        MeldelixAdsManager.setTrackCallback(null);
    }
}
