/*
 * Runs DefaultAdReportService and DefaultAdLocalStorage on one HandlerThread, and idle() waits for
 * what is posted there to run before each check. The remote service is a proxy that records each
 * reportEvents batch with its listener and returns without answering; a test answers later through
 * the stored listener, which drives the storage's pending, attempt count and delete paths.
 * mConfigValues turns reporting on and sets a cap of 100 events and 3 retries. Further tests cover
 * the storage cap, destroy while work is still queued, and impression details read back once their
 * in-memory copies are cleared.
 */
package com.meldelix.sdk.mobileads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;

import com.meldelix.sdk.mobileads.model.AdEvent;
import com.meldelix.sdk.mobileads.model.LineItem;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * Events reported through DefaultAdReportService, kept by DefaultAdLocalStorage in SQLite and
 * uploaded by AdEventUploader through the remote service.
 */
@RunWith(RobolectricTestRunner.class)
public class DefaultAdReportServiceTest {

    private final Map<String, Object> mConfigValues = new HashMap<>();
    /**
     * mUploads.get(i) and mListeners.get(i) come from the same reportEvents call; each batch is
     * copied, so later changes to the service's list do not alter it.
     */
    private final List<List<AdEvent>> mUploads = new ArrayList<>();
    private final List<AdRemoteService.ReportEventsListener> mListeners = new ArrayList<>();
    private Context mContext;
    private HandlerThread mThread;
    private DefaultAdLocalStorage mStorage;
    private DefaultAdReportService mReportService;

    @SuppressWarnings("unchecked")
    private <T> T fake(Class<T> type) {
        return (T) Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] {type}, (proxy, method, args) -> {
            if (method.getName().equals("reportEvents")) {
                mUploads.add(new ArrayList<>((List<AdEvent>) args[0]));
                mListeners.add((AdRemoteService.ReportEventsListener) args[1]);
                return null;
            }
            if (mConfigValues.containsKey(method.getName())) {
                return mConfigValues.get(method.getName());
            }
            Class<?> r = method.getReturnType();
            // Zero or false for primitive returns, null for everything else.
            return r == boolean.class ? false : r == int.class ? 0 : r == long.class ? 0L : null;
        });
    }

    @Before
    public void setUp() {
        mContext = RuntimeEnvironment.getApplication();
        mConfigValues.put("shouldReportEvents", true);
        mConfigValues.put("getEventRecordMax", 100);
        mConfigValues.put("getEventRetryLimit", 3);
        mThread = new HandlerThread("events");
        mThread.start();
        AdConfiguration config = fake(AdConfiguration.class);
        // Storage and report service share mThread, so their posted work runs in order on one
        // looper.
        mStorage = new DefaultAdLocalStorage(config, mThread);
        mStorage.start(mContext, null, null);
        mReportService = new DefaultAdReportService(fake(AdRemoteService.class), mStorage, config, mThread);
        mReportService.start(mContext, null, null);
        // Runs the start tasks of both services before any test reports.
        idle();
    }

    @After
    public void tearDown() {
        mReportService.destroy();
        mThread.quit();
    }

    private void idle() {
        // Returns once every task queued on the events thread so far has run.
        shadowOf(mThread.getLooper()).idle();
    }

    private static List<String> names(List<AdEvent> events) {
        List<String> names = new ArrayList<>();
        for (AdEvent event : events) {
            names.add(event.getName());
        }
        return names;
    }

    /**
     * Three reports go out together as one upload, in reporting order; the discarded event carries
     * the line item's id and slot type and the lowercase cause.
     */
    @Test
    public void reportedEventsAreStoredUploadedAndDeletedAfterSuccess() throws Exception {
        LineItem item = new LineItem(new JSONObject("{\"lineItemId\":7,\"adSlotName\":\"slot\",\"adSlotType\":\"banner\"}"));
        mReportService.reportInitialized();
        mReportService.reportDiscardedAd(item, 5, AdEvent.DiscardCause.Destroyed);
        mReportService.reportUnfulfilled("slot", "imp", "01");
        idle();

        assertEquals(1, mUploads.size());
        List<AdEvent> batch = mUploads.get(0);
        assertEquals(List.of("initialized", "discardedAd", "unfulfilled"), names(batch));
        AdEvent discarded = batch.get(1);
        assertEquals(7, discarded.toJSON().getLong("lineItemId"));
        assertEquals("banner", discarded.toJSON().getString("adSlotType"));
        assertEquals("destroyed", discarded.toJSON().getString("cause"));
        // Pending while the upload runs.
        assertTrue(mStorage.getNonPendingEvents().isEmpty());

        // Answering success deletes the batch: even after resetAllEvents turns pending events back
        // into non-pending ones, none remain.
        mListeners.get(0).onReportedEvents(batch);
        idle();
        mStorage.resetAllEvents();
        assertTrue(mStorage.getNonPendingEvents().isEmpty());
    }

    /**
     * A retriable failure keeps both events with an attempt count of 1. A new report then uploads
     * every non-pending event, the new one with 0 attempts first, then the two with 1.
     */
    @Test
    public void failedUploadKeepsEventsWithOneMoreAttemptAndRetriesFewestAttemptsFirst() {
        mReportService.reportInitialized();
        mReportService.reportUnfulfilled("slot", "imp", "01");
        idle();
        mListeners.get(0).onFailedToReportEvents(mUploads.get(0), true, "offline");
        idle();

        List<AdEvent> kept = mStorage.getNonPendingEvents();
        assertEquals(List.of("initialized", "unfulfilled"), names(kept));
        assertEquals(1, kept.get(0).getAttemptCount());

        mReportService.reportUnfulfilled("slot2", "imp2", "1");
        idle();
        List<AdEvent> retry = mUploads.get(1);
        assertEquals(List.of("unfulfilled", "initialized", "unfulfilled"), names(retry));
        assertEquals(List.of(0, 1, 1), List.of(retry.get(0).getAttemptCount(), retry.get(1).getAttemptCount(), retry.get(2).getAttemptCount()));

        // A failure not worth retrying drops the events.
        mListeners.get(1).onFailedToReportEvents(retry, false, "bad request");
        idle();
        // resetAllEvents would bring back any pending survivor, so the empty result proves the
        // refused batch was deleted.
        mStorage.resetAllEvents();
        assertTrue(mStorage.getNonPendingEvents().isEmpty());
    }

    @Test
    public void storeCapHoldsAndResetAllEventsMakesPendingEventsUploadableAgain() {
        // Cap lowered after setUp, which works because the proxy reads it on every call. Of four
        // adds only e0 and e1 are kept, so events past the cap are dropped rather than replacing
        // older ones.
        mConfigValues.put("getEventRecordMax", 2);
        for (int i = 0; i < 4; i++) {
            mStorage.addEvent(new AdEvent("e" + i));
        }
        List<AdEvent> stored = mStorage.getNonPendingEvents();
        assertEquals(List.of("e0", "e1"), names(stored));

        // Marked pending, the events vanish from non-pending reads, and resetAllEvents brings both
        // back.
        mStorage.setEventsPending(stored);
        assertTrue(mStorage.getNonPendingEvents().isEmpty());
        mStorage.resetAllEvents();
        assertEquals(2, mStorage.getNonPendingEvents().size());
    }

    /** Whether the events thread still runs what is posted to it. */
    private boolean threadRuns() throws InterruptedException {
        CountDownLatch ran = new CountDownLatch(1);
        new Handler(mThread.getLooper()).post(ran::countDown);
        // Returns false if the post has not run within 5 s.
        return ran.await(5, TimeUnit.SECONDS);
    }

    @Test
    public void storageDestroyedBeforeItsStartTaskRanLeavesTheThreadRunning() throws Exception {
        // Blocks the events thread so the new storage's start task is still queued when destroy
        // runs; once released, that task runs after destroy, and the thread must still run later
        // posts.
        CountDownLatch release = new CountDownLatch(1);
        new Handler(mThread.getLooper()).post(() -> {
            try {
                release.await();
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        });
        DefaultAdLocalStorage storage = new DefaultAdLocalStorage(fake(AdConfiguration.class), mThread);
        storage.start(mContext, null, null);
        storage.destroy();
        release.countDown();
        assertTrue(threadRuns());
    }

    /**
     * After destroy a report is still stored on the events thread, but nothing is uploaded.
     */
    @Test
    public void aFlushingReportAfterDestroyIsStoredAndLeavesTheThreadRunning() throws Exception {
        mReportService.destroy();
        mReportService.reportUnfulfilled("slot", "imp", "01");
        assertTrue(threadRuns());
        assertEquals(List.of("unfulfilled"), names(mStorage.getNonPendingEvents()));
        assertTrue(mUploads.isEmpty());
    }

    @Test
    public void lastImpressionDetailsSurviveARoundTrip() throws Exception {
        LineItem item = new LineItem(new JSONObject("{\"lineItemId\":7,\"creativeId\":9,\"impressionId\":\"imp\","
                + "\"adSlotName\":\"slot\",\"adSlotType\":\"rewarded\",\"creativeType\":\"video\",\"providerId\":\"p\"}"));
        DefaultAdLocalStorage.setLastFullScreenAdImpressionDetails(mContext, new AdImpressionDetails(item, "net", "group"));
        DefaultAdLocalStorage.setLastBannerAdImpressionDetails(mContext, new AdImpressionDetails(item, null, null));
        // Forget the cached copies, as a new process would.
        for (String name : new String[] {"sLastFullScreenImpressionDetails", "sLastBannerImpressionDetails"}) {
            Field field = DefaultAdLocalStorage.class.getDeclaredField(name);
            field.setAccessible(true);
            // The fields are static, hence the null target.
            field.set(null, null);
        }

        AdImpressionDetails full = DefaultAdLocalStorage.getLastFullScreenAdImpressionDetails(mContext);
        assertEquals("imp", full.getImpressionId());
        assertEquals("slot", full.getSlotName());
        assertEquals(LineItem.AdSlotType.Rewarded, full.getSlotType());
        // The stored "video" comes back as "Video".
        assertEquals("Video", full.getCreativeType());
        assertEquals(7, full.getLineItemId());
        assertEquals(9, full.getCreativeId());
        assertEquals("p", full.getProviderId());
        assertEquals("net", full.getNetwork());
        assertEquals("group", full.getAdGroupId());
        AdImpressionDetails banner = DefaultAdLocalStorage.getLastBannerAdImpressionDetails(mContext);
        assertEquals("imp", banner.getImpressionId());
        // A null network given when saving comes back as null.
        assertNull(banner.getNetwork());
    }
}
