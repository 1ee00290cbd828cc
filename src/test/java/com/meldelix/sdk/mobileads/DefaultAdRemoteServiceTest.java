/*
 * Drives DefaultCacheableAdRemoteService over real HTTP against AdsBackendServer, whose base URL
 * each setUp fetches, and reads back what that server recorded: requests per method, its session
 * count and the events it stored. The configuration and the report service are dynamic proxies:
 * configuration answers come from mConfigValues or default to zero, false or null, and the report
 * proxy logs each call with its arguments in mReports. Callbacks are delivered through the
 * Robolectric main looper, so every check first goes through await, which idles that looper until
 * a condition holds. selectAds gives each request a numbered id and waits for mSelectListener's
 * counter to grow.
 */
package com.meldelix.sdk.mobileads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Looper;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.meldelix.sdk.mobileads.adengine.CompleteActivityListener;
import com.meldelix.sdk.mobileads.auth.ZapAnonymousAuthorization;
import com.meldelix.sdk.mobileads.model.AdEvent;
import com.meldelix.sdk.mobileads.model.AdSlotResult;
import com.meldelix.sdk.mobileads.model.IncentivizedCredit;
import com.meldelix.sdk.mobileads.model.IncentivizedReward;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Proxy;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import adsbackend.AdsBackendServer;

/**
 * The remote service as MeldelixAdsManager builds it (DefaultCacheableAdRemoteService with
 * ZapAnonymousAuthorization), against the ads backend stand-in on this machine.
 */
@RunWith(RobolectricTestRunner.class)
public class DefaultAdRemoteServiceTest {

    /**
     * Slot names the backend answers with line items; NO_SUCH_SLOT below is one it answers with no
     * data.
     */
    private static final String BANNER = "MOB_DRAWSOMETHING_BANNER";
    private static final String REWARDED = "MOB_DRAWSOMETHING_REWARDED";

    /**
     * Answers for the AdConfiguration proxy, keyed by method name; the proxy reads this map on
     * every call, so a test may add values after setUp.
     */
    private final Map<String, Object> mConfigValues = new HashMap<>();
    /**
     * One entry per AdReportService call: the method name, then the raw argument array, which
     * Proxy passes as null for a method with no arguments.
     */
    private final List<Object[]> mReports = new ArrayList<>();
    private Context mContext;
    private String mUrl;
    private DefaultCacheableAdRemoteService mService;
    /**
     * Backend session count taken before start, so tests can count the sessions opened from start
     * onward.
     */
    private int mSessionsAtStart;

    /**
     * mSlots holds only the latest select's results, mPlayer keeps the player id at index 0 and
     * the zid at index 1, and mSelectCount counts completed selects.
     */
    private final List<AdSlotResult> mSlots = new ArrayList<>();
    private final String[] mPlayer = new String[2];
    private int mSelectCount;
    private final SelectAdsListener mSelectListener = new SelectAdsListener() {
        @Override
        public void onSelectAdsComplete(String requestId, List<AdSlotResult> results) {
            // Cleared first so a select that completes with an empty list, as the failing selects
            // do, leaves no earlier slots behind.
            mSlots.clear();
            mSlots.addAll(results);
            mSelectCount++;
        }

        @Override
        public void setPlayerId(String playerId) {
            mPlayer[0] = playerId;
        }

        @Override
        public void setSnid(int snid) {
        }

        @Override
        public void setZid(String zid) {
            mPlayer[1] = zid;
        }
    };

    @SuppressWarnings("unchecked")
    private <T> T fake(Class<T> type) {
        return (T) Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] {type}, (proxy, method, args) -> {
            // Every interface gets a proxy, but only calls on the AdReportService proxy are
            // logged.
            if (type == AdReportService.class) {
                mReports.add(new Object[] {method.getName(), args});
            }
            // A value set in mConfigValues wins over the defaults below.
            if (mConfigValues.containsKey(method.getName())) {
                return mConfigValues.get(method.getName());
            }
            Class<?> r = method.getReturnType();
            // A primitive return type needs a boxed value of that kind, because a proxy handler
            // returning null for it throws; other types get null, so for example
            // getSelectAdsRetryMax answers 0 unless a test sets it.
            return r == boolean.class ? (Object) false : r == int.class ? (Object) 0 : r == long.class ? (Object) 0L : r == double.class ? (Object) 0.0 : null;
        });
    }

    @Before
    public void setUp() throws Exception {
        mContext = RuntimeEnvironment.getApplication();
        // Base URL of the local backend; every request the service makes goes there unless a test
        // overrides the ad engine URL.
        mUrl = AdsBackendServer.start();
        // Values the service reads: config version "7", two credit validation retries with a base
        // delay of 2.0, and one credit retry.
        mConfigValues.put("getXPromoInstalledGames", new ArrayList<Long>());
        mConfigValues.put("getConfigVersion", "7");
        mConfigValues.put("getIncentivizedCreditValidationRetryLimit", 2);
        mConfigValues.put("getIncentivizedCreditValidationRetryDelayBase", 2.0);
        mConfigValues.put("getIncentivizedCreditRetryLimit", 1);
        mService = new DefaultCacheableAdRemoteService(ZapAnonymousAuthorization.getSharedInstance("app-1"), fake(AdConfiguration.class), 3, "", mUrl);
        // Set before start, so reports made from start onward reach mReports.
        mService.setReportService(fake(AdReportService.class));
        mSessionsAtStart = AdsBackendServer.sessionCount();
        mService.start(mContext, null, null);
    }

    @After
    public void tearDown() {
        mService.destroy();
    }

    private static void await(BooleanSupplier condition) throws InterruptedException {
        // Up to 500 rounds of a main looper idle and a 10 ms sleep, about five seconds, so
        // callbacks posted to the main thread get to run.
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        // Fails the test if the condition still does not hold after the last round.
        assertTrue(condition.getAsBoolean());
    }

    private void selectAds(String... slots) throws InterruptedException {
        // The wait is for the counter to pass its value at the call, so selects completed earlier
        // cannot satisfy it; the same value numbers the request id, for example "req-0" for the
        // first.
        int count = mSelectCount;
        mService.selectAds(Arrays.asList(slots), "req-" + count, null, 0, mSelectListener);
        await(() -> mSelectCount > count);
    }

    private int count(String method) {
        int count = 0;
        for (Object[] report : mReports) {
            count += report[0].equals(method) ? 1 : 0;
        }
        return count;
    }

    private Object[] lastReport(String method) {
        // Scans from the end so the newest matching call wins; returns that call's argument array,
        // or null when there is none.
        for (int i = mReports.size() - 1; i >= 0; i--) {
            if (mReports.get(i)[0].equals(method)) {
                return (Object[]) mReports.get(i)[1];
            }
        }
        return null;
    }

    /**
     * Two selects after start must add exactly one backend session. The last select replaces
     * mSlots with its single banner slot, whose line item is 101 and whose second ad names another
     * provider, and the listener's player id is "player-" followed by the zid.
     */
    @Test
    public void selectAdsSharesOneSessionAndReturnsLineItemsBySlotWithGlobalContext() throws Exception {
        mService.addGlobalContextParameter("alternateUserId.playerId", new AdTargetingValue("p-42"));
        selectAds(BANNER, REWARDED);
        selectAds(BANNER);

        assertEquals(mSessionsAtStart + 1, AdsBackendServer.sessionCount());
        assertEquals(1, mSlots.size());
        assertEquals(BANNER, mSlots.get(0).adSlotName);
        assertEquals(101, mSlots.get(0).ad.getLineItemId());
        assertEquals("mopub", mSlots.get(0).ads.get(1).getProviderId());
        assertEquals("player-" + mPlayer[1], mPlayer[0]);
        List<JSONObject> requests = AdsBackendServer.requests("selectAds");
        // Second from the end is the two-slot select, since the last request was the banner-only
        // one; it carries the global context value and both slot names in order.
        JSONObject first = requests.get(requests.size() - 2);
        assertEquals("p-42", first.getJSONObject("context").getString("alternateUserId.playerId"));
        assertEquals("[\"" + BANNER + "\",\"" + REWARDED + "\"]", first.getJSONObject("params").getJSONArray("slots").toString());
    }

    /**
     * After the backend expires its sessions, one select makes two backend calls, the refused one
     * and a single retry on a new session, and still returns line item 101.
     */
    @Test
    public void anExpiredSessionGetsOneRetryWithANewSession() throws Exception {
        selectAds(BANNER);
        int sessions = AdsBackendServer.sessionCount();
        int calls = AdsBackendServer.requests("selectAds").size();
        AdsBackendServer.expireSessions();

        selectAds(BANNER);
        assertEquals(calls + 2, AdsBackendServer.requests("selectAds").size());
        assertEquals(sessions + 1, AdsBackendServer.sessionCount());
        assertEquals(101, mSlots.get(0).ad.getLineItemId());
    }

    @Test
    public void selectAdsFailsWithTheCauseOfNoDataHttpErrorAndNoNetwork() throws Exception {
        selectAds("NO_SUCH_SLOT");
        assertTrue(mSlots.isEmpty());
        // Argument index 6 of reportSelectAdsFailed holds the failure cause; an unknown slot gives
        // NoData with mSlots left empty.
        assertEquals(AdEvent.FailedSelectAdsCause.NoData, lastReport("reportSelectAdsFailed")[6]);

        // A path the server does not serve gives the Http cause.
        mService.setAdEngineUrlOverride(mUrl + "/nothing");
        selectAds(BANNER);
        assertEquals(AdEvent.FailedSelectAdsCause.Http, lastReport("reportSelectAdsFailed")[6]);

        mService.setAdEngineUrlOverride(mUrl);
        ConnectivityManager connectivity = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network the service reports Offline without calling the backend, as the
        // unchanged request count shows.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        int calls = AdsBackendServer.requests("selectAds").size();
        selectAds(BANNER);
        assertEquals(AdEvent.FailedSelectAdsCause.Offline, lastReport("reportSelectAdsFailed")[6]);
        assertEquals(calls, AdsBackendServer.requests("selectAds").size());
    }

    /**
     * With the cache on, a TTL of 60 and at most one retry, the first banner select fills the
     * cache. The rewarded select against the bad URL then reports a failed cache request whose
     * argument at index 4 is 1, and the next banner select is answered from the cache with no
     * backend call and line item 101.
     */
    @Test
    public void cachedSelectAdsIsRetriedThenServedFromTheCache() throws Exception {
        mConfigValues.put("isSelectAdsCacheEnabled", true);
        mConfigValues.put("getSelectAdsCacheTTL", 60L);
        mConfigValues.put("getSelectAdsRetryMax", 1);
        selectAds(BANNER);
        mService.setAdEngineUrlOverride(mUrl + "/nothing");
        selectAds(REWARDED);
        assertEquals(1, (int) (Integer) lastReport("reportSelectAdsCacheRequestFailed")[4]);

        mService.setAdEngineUrlOverride(mUrl);
        int calls = AdsBackendServer.requests("selectAds").size();
        selectAds(BANNER);
        assertEquals(calls, AdsBackendServer.requests("selectAds").size());
        assertEquals(101, mSlots.get(0).ad.getLineItemId());
    }

    @Test
    public void reportedEventsReachTheServerAndFailuresSayWhetherToRetry() throws Exception {
        // Outcomes are recorded in call order: "ok" on success, otherwise the shouldRetry flag.
        final List<Object> outcome = new ArrayList<>();
        AdRemoteService.ReportEventsListener listener = new AdRemoteService.ReportEventsListener() {
            @Override
            public void onReportedEvents(List<AdEvent> events) {
                outcome.add("ok");
            }

            @Override
            public void onFailedToReportEvents(List<AdEvent> events, boolean shouldRetry, String errorMessage) {
                outcome.add(shouldRetry);
            }
        };
        AdEvent event = new AdEvent("impression");
        event.set("adSlotName", BANNER);
        mService.reportEvents(Arrays.asList(event), listener);
        await(() -> outcome.size() == 1);
        assertEquals("ok", outcome.get(0));
        // The newest stored event holds the name and the adSlotName that were set on it.
        JSONObject stored = AdsBackendServer.events().get(AdsBackendServer.events().size() - 1);
        assertEquals("impression", stored.getString("name"));
        assertEquals(BANNER, stored.getString("adSlotName"));

        // An event the backend refuses comes back as a failure with shouldRetry false.
        mService.reportEvents(Arrays.asList(new AdEvent("")), listener);
        await(() -> outcome.size() == 2);
        assertEquals(false, outcome.get(1));

        // Binding port 0 and closing the socket leaves a local port with nothing listening, so the
        // connection fails and shouldRetry is true.
        ServerSocket socket = new ServerSocket(0);
        socket.close();
        mService.setAdEngineUrlOverride("http://127.0.0.1:" + socket.getLocalPort());
        mService.reportEvents(Arrays.asList(event), listener);
        await(() -> outcome.size() == 3);
        assertEquals(true, outcome.get(2));
    }

    /**
     * The rewarded slot's line item carries a credit. The first completeActivity grants amount 25,
     * and the second with the same credit fails with the backend's error code passed as errorCode.
     */
    @Test
    public void completeActivityGrantsOnceAndFailsAClaimedRewardAtOnce() throws Exception {
        selectAds(REWARDED);
        final List<String> outcome = new ArrayList<>();
        CompleteActivityListener listener = new CompleteActivityListener() {
            @Override
            public void onCompleteActivityFailure(String errorCode, String description) {
                outcome.add(errorCode);
            }

            @Override
            public void onCompleteActivitySuccess(IncentivizedReward reward) {
                outcome.add("granted " + reward.getAmount());
            }
        };
        IncentivizedCredit credit = mSlots.get(0).ad.getIncentivizedCredit();
        mService.completeActivity(mContext, credit, listener);
        await(() -> outcome.size() == 1);
        assertEquals("granted 25", outcome.get(0));

        // A claimed reward (40964) is not retried and fails at once.
        int calls = AdsBackendServer.requests("completeActivity").size();
        mService.completeActivity(mContext, credit, listener);
        await(() -> outcome.size() == 2);
        assertEquals("40964", outcome.get(1));
        // Exactly one more backend call shows the failure was not retried.
        assertEquals(calls + 1, AdsBackendServer.requests("completeActivity").size());
    }

    /**
     * A second service is built without a report service and its calls are made only after its
     * auth worker holds a session. It sends a credit the backend answers with a retriable error,
     * then a select, and is destroyed straight after. The select still completes once, and the
     * credit reaches the backend once.
     */
    @Test
    public void destroyWhileCallsAreOnTheirWayDropsTheirRetriesAndStillAnswersSelectAds() throws Exception {
        DefaultCacheableAdRemoteService service = new DefaultCacheableAdRemoteService(ZapAnonymousAuthorization.getSharedInstance("app-1"), fake(AdConfiguration.class), 3, "", mUrl);
        service.start(mContext, null, null);
        await(() -> service.mAuthWorkerThreadHandler.getUserSession() != null);
        int calls = AdsBackendServer.requests("completeActivity").size();
        IncentivizedCredit unknown = new IncentivizedCredit(REWARDED, "601", "1601", "no-such-impression", "25");
        service.completeActivity(mContext, unknown, fake(CompleteActivityListener.class));
        shadowOf(Looper.getMainLooper()).idle();
        int selects = mSelectCount;
        service.selectAds(Arrays.asList(BANNER), "req", null, 0, mSelectListener);
        service.destroy();
        // The backend answers the credit with an error worth retrying; the answers reach the main thread.
        await(() -> AdsBackendServer.requests("completeActivity").size() == calls + 1 && mSelectCount == selects + 1);
        // About 400 ms of sleeping and idling so that anything posted once the answers arrive gets
        // queued and run.
        for (int i = 0; i < 20; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Moving the main looper clock on 60 s runs any delayed work still queued; the count
        // staying at calls + 1 shows no retry was made.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(60));
        assertEquals(calls + 1, AdsBackendServer.requests("completeActivity").size());
    }

    /**
     * Consent updates are stored and broadcast, go with the next select, and the opt-out the
     * backend sends back is read from client storage.
     */
    @Test
    public void privacyConsentIsStoredBroadcastAndTheOptOutReadBackFromClientStorage() throws Exception {
        PrivacyConsent consent = PrivacyConsent.getInstance();
        consent.initialize(mContext);
        final int[] broadcasts = {0};
        LocalBroadcastManager.getInstance(mContext).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                broadcasts[0]++;
            }
        }, new IntentFilter(PrivacyConsent.CONSENT_CHANGED_BROADCAST_ACTION));
        // The consent and client storage are process-wide singletons: start from a consent that no
        // other test sets, which the backend answers with no opt-out.
        consent.updateWithJson(new JSONObject().put("version", 1).put("timestamp", 4));
        // Each changed consent sends one local broadcast; await waits for the count to reach the
        // expected value.
        await(() -> broadcasts[0] == 1);
        selectAds(BANNER);
        consent.updateWithJson(new JSONObject().put("version", 0).put("timestamp", 5));
        await(() -> broadcasts[0] == 2);
        // Version 0 reads back as Status.No with timestamp 5, and there is no opt-out yet because
        // no select has carried this consent.
        assertEquals(PrivacyConsent.Status.No, consent.getStatus());
        assertEquals(5, consent.getTimestampMs());
        assertFalse(consent.isPlayerCCPAOptOut());

        // The consent goes with the next call; the backend answers the opt-out into client storage.
        selectAds(BANNER);
        List<JSONObject> requests = AdsBackendServer.requests("selectAds");
        // The newest select carries version 0 under privacyConsent.
        assertEquals(0, requests.get(requests.size() - 1).getJSONObject("privacyConsent").getLong("version"));
        consent.updateWithJson(new JSONObject().put("version", 0).put("timestamp", 6));
        // The opt-out appears after the next update, and the broadcast count is still 2 at that
        // point.
        await(consent::isPlayerCCPAOptOut);
        assertEquals(2, broadcasts[0]);
        // The consent is a process-wide singleton: its last write ends here, not in a later test.
        await(() -> consent.getTimestampMs() == 6);
    }
}
