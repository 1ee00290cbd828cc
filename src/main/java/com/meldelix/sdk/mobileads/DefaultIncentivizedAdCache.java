/*
 * Keeps at most one prefetched incentivized ad result per registered slot and tells the listeners
 * of each slot when a slot's result changes. Requests go out from a background HandlerThread whose
 * CacheHandler polls every slot, either on a repeating timer or on throttled manual refreshes.
 * Each request's id is stored in mRequestIds until a matching response arrives, and responses with
 * any other id are dropped. Slots that are showing or have a request in flight are skipped. start
 * must run before the other methods, because it creates the maps and the handler they use.
 */
package com.meldelix.sdk.mobileads;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.os.Process;
import android.text.TextUtils;

import com.meldelix.sdk.mobileads.util.AdLog;
import com.meldelix.sdk.zap.model.AdSlotResult;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

class DefaultIncentivizedAdCache implements IncentivizedAdCache, SelectAdsListener {

  private final static String LOG_TAG = DefaultIncentivizedAdCache.class.getSimpleName();

  /**
   * Placeholder meaning the slot is registered but holds no usable ad; hasIncentivizedAdResult
   * treats it as empty, while polling treats it as always due.
   */
  private final static AdSlotResult SENTINEL_VALUE = new AdSlotResult();

  /**
   * Slot name to its latest accepted result or SENTINEL_VALUE; its keys define which slots are
   * polled.
   */
  private ConcurrentHashMap<String, AdSlotResult> mIncentivizedAdResults;

  private Map<String, Set<IncentivizedAdCacheListener>> mIncentivizedCacheListeners;

  private AdRemoteService mRemoteService;

  private CacheHandler mCacheHandler;

  private HandlerThread mCacheHandlerThread;

  private boolean mAdSlotsRegistered;

  private List<String> mDisplayedSlots;

  private final AdConfiguration mAdConfiguration;

  /**
   * Slot name to the id of its outstanding request; an entry marks the slot as in flight and is
   * what responses must match.
   */
  private final Map<String, String> mRequestIds;

  private boolean mAutoRefresh;

  DefaultIncentivizedAdCache(AdRemoteService remoteService, IncentivizedCreditQueue creditQueue, AdConfiguration configuration) {
    mRemoteService = remoteService;
    mAdConfiguration = configuration;
    mAdSlotsRegistered = false;
    mDisplayedSlots = Collections.synchronizedList(new ArrayList<String>());
    mRequestIds = Collections.synchronizedMap(new HashMap<String, String>());
  }

  @Override
  public void start(Context context, AdsDelegate adsDelegate) {
    mIncentivizedAdResults = new ConcurrentHashMap<String, AdSlotResult>();
    mIncentivizedCacheListeners = new HashMap<String, Set<IncentivizedAdCacheListener>>();
    mCacheHandlerThread = new HandlerThread("AdsIncentivizedCacheHandlerThread", Process.THREAD_PRIORITY_BACKGROUND);
    mCacheHandlerThread.start();
    // The polling interval from the configuration is in seconds; CacheHandler multiplies it by
    // 1000, so 30 becomes 30000 ms.
    mCacheHandler = new CacheHandler(mCacheHandlerThread.getLooper(), DefaultIncentivizedAdCache.this,
        mAdConfiguration.getDefaultIncentivizedPollingInterval());
  }

  @Override
  public void destroy() {
    mRemoteService = null;
    mIncentivizedAdResults.clear();
    mIncentivizedAdResults = null;
    mIncentivizedCacheListeners.clear();
    mIncentivizedCacheListeners = null;
    // Quits the looper before clearing queued messages, so no poll runs against the maps after
    // they are released.
    mCacheHandlerThread.quit();
    mCacheHandlerThread = null;
    mCacheHandler.removeCallbacksAndMessages(null);
    mCacheHandler = null;
    mDisplayedSlots.clear();
    mDisplayedSlots = null;
  }

  @Override
  public void setAdsDelegate(final AdsDelegate delegate) {

  }

  @Override
  public void registerAdSlots(List<String> incentivizedAdSlotNames, boolean autoRefresh) {
    // Only the first call takes effect; later calls, whatever their autoRefresh, just log. Slots
    // already present keep their stored results.
    if (!mAdSlotsRegistered) {
      mAdSlotsRegistered = true;
      for (String slotName : incentivizedAdSlotNames) {
        if (!mIncentivizedAdResults.containsKey(slotName)) {
          mIncentivizedAdResults.put(slotName, SENTINEL_VALUE);
        }
      }

      mAutoRefresh = autoRefresh;
      if (mAutoRefresh) {
        // The first poll is queued to the handler thread instead of run here, so selectAds is
        // always issued from that thread.
        mCacheHandler.sendEmptyMessage(CacheHandler.MessageType.POLL_ALL);
      } else {
        mCacheHandler.sendEmptyMessage(CacheHandler.MessageType.POLL_ALL_MANUAL);
      }
    } else if (AdLog.isEnabled()) {
      AdLog.i(LOG_TAG, String.format("Skipping subsequent call to registerAdSlots, autoRefresh parameter is %s", String.valueOf(autoRefresh)));
    }
  }

  @Override
  public void registerListener(String slotName, IncentivizedAdCacheListener incentivizedAdCacheListener) {
    Set<IncentivizedAdCacheListener> cacheListeners = mIncentivizedCacheListeners.get(slotName);
    if (cacheListeners == null) {
      cacheListeners = new HashSet<IncentivizedAdCacheListener>();
      mIncentivizedCacheListeners.put(slotName, cacheListeners);
    }

    // A HashSet, so registering the same listener twice for one slot delivers each change to it
    // once.
    cacheListeners.add(incentivizedAdCacheListener);

    // A late listener gets the slot's current ad at once, but only a real result, never the
    // placeholder.
    if (hasIncentivizedAdResult(slotName)) {
      incentivizedAdCacheListener.onAdChanged(mIncentivizedAdResults.get(slotName));
    }
  }

  @Override
  public void removeListener(IncentivizedAdCacheListener incentivizedAdCacheListener) {
    for (Set<IncentivizedAdCacheListener> set : mIncentivizedCacheListeners.values()) {
      // Removes the listener from every slot; sets left empty stay in the map.
      set.remove(incentivizedAdCacheListener);
    }
  }

  private void notifyListenersOfAdChange(String slotName, AdSlotResult result) {
    final Set<IncentivizedAdCacheListener> listeners = mIncentivizedCacheListeners.get(slotName);
    if (listeners != null) {
      for (IncentivizedAdCacheListener listener : listeners) {
        listener.onAdChanged(result);
      }
    }
  }

  private boolean hasIncentivizedAdResult(String slotName) {
    return mIncentivizedAdResults.get(slotName) != null && mIncentivizedAdResults.get(slotName) != SENTINEL_VALUE;
  }

  @Override
  public void onDisplayedIncentivizedAd(String slotName) {
    // Resetting to the placeholder stops new listeners from getting the shown ad. Marking the slot
    // displayed blocks polling. Dropping its request id makes any response still pending for it be
    // discarded.
    mIncentivizedAdResults.put(slotName, SENTINEL_VALUE);
    mDisplayedSlots.add(slotName);
    mRequestIds.remove(slotName);
  }

  @Override
  public void onDismissedIncentivizedAd(String slotName) {
    mDisplayedSlots.remove(slotName);
    // The replacement request for just this slot goes through SELECT_ONE, which is neither
    // throttled nor held back by pause.
    mCacheHandler.obtainMessage(CacheHandler.MessageType.SELECT_ONE, slotName).sendToTarget();
  }

  @Override
  public void onSelectAdsComplete(String requestId, List<AdSlotResult> slotResults) {
    for (AdSlotResult result : slotResults) {

      final String slotName = result.adSlotName;
      // A result is stored only if its id equals the slot's outstanding one. The id is removed at
      // once, so a second result with the same id for that slot is discarded.
      if (slotName != null && result.requestId != null
          && result.requestId.equals(mRequestIds.get(slotName))) {
        mRequestIds.remove(slotName);
        mIncentivizedAdResults.put(result.adSlotName, result);
      }
    }

    // Listeners hear only about the results that were stored; stale ones are not delivered.
    for (AdSlotResult result : slotResults) {
      // Uses identity, not equals, so only the exact object stored in the first loop counts as
      // stored.
      if (result.adSlotName != null && mIncentivizedAdResults.get(result.adSlotName) == result) {
        notifyListenersOfAdChange(result.adSlotName, result);
      }
    }
  }

  @Override
  public void refreshIncentivizedAdSlots() {
    // With auto refresh on, the timer already polls, so manual refresh requests are ignored.
    if (!mAutoRefresh) {
      mCacheHandler.sendEmptyMessage(CacheHandler.MessageType.POLL_ALL_MANUAL);
    }
  }

  @Override
  public void pause() {
    // Pause and resume travel as messages, so mPaused is only read and written on the handler
    // thread.
    mCacheHandler.pause();
  }

  @Override
  public void resume() {
    mCacheHandler.resume();
  }

  private static String createIncentivizedImpressionId() {
    // Appends a fixed "-1" to a random UUID; the value serves as both impression id and request
    // id.
    return new StringBuilder(UUID.randomUUID().toString()).append("-").append("1").toString();
  }

  private static class CacheHandler extends Handler {

    interface MessageType {
      int POLL_ALL = 1;
      int SELECT_ONE = 2;
      int POLL_ALL_MANUAL = 3;
      int PAUSE = 4;
      int RESUME = 5;
    }

    /**
     * Held weakly so a queued or delayed message does not keep a discarded cache alive; once it is
     * collected, handleMessage stops and the polling chain ends.
     */
    private final WeakReference<DefaultIncentivizedAdCache> mCache;

    private final long mRefreshInterval;

    private boolean mPaused;

    /**
     * Set when a timed poll arrives while paused, so resume can restart the chain it would have
     * scheduled.
     */
    private boolean mPendingPollAll;

    /**
     * Earliest time in ms at which a manual poll may run; 0 lets the first one through.
     */
    private long mNextRefreshAvailable;

    private CacheHandler(Looper looper, DefaultIncentivizedAdCache cache, int refreshInterval) {
      super(looper);
      mCache = new WeakReference<DefaultIncentivizedAdCache>(cache);
      mRefreshInterval = refreshInterval * 1000L;
      mNextRefreshAvailable = 0;
    }

    private void pollAdSlots(DefaultIncentivizedAdCache cache, long now) {
      String slotName;

      List<String> slotsToPoll = new ArrayList<String>();

      // One id is shared by every slot in this poll, so a single selectAds response answers them
      // all.
      final String impressionId = createIncentivizedImpressionId();

      Set<Map.Entry<String, AdSlotResult>> incentivizedAdResults = cache.mIncentivizedAdResults.entrySet();
      for (Map.Entry<String, AdSlotResult> slotResultEntry : incentivizedAdResults) {
        slotName = slotResultEntry.getKey();

        if (cache.mDisplayedSlots.contains(slotName) || cache.mRequestIds.containsKey(slotName)) {
          if (AdLog.isEnabled()) {
            AdLog.w(LOG_TAG, "Already displaying or loading incentivized ad; blocking attempt to select a new one for slot " + slotName);
          }
        } else {
          AdSlotResult cachedResult = slotResultEntry.getValue();

          // Skip slots whose last result had no ad and that are not yet due for another availability check.
          if (SENTINEL_VALUE == cachedResult || cachedResult.ad != null || now >= cachedResult.nextAvailabilityCheckTs) {
            // The id is recorded before the request goes out, so a response can never arrive ahead
            // of the id it must match.
            cache.mRequestIds.put(slotName, impressionId);
            slotsToPoll.add(slotName);
          }
        }
      }
      if (slotsToPoll.size() > 0) {
        // Asks for one ad per slot and names the cache as the SelectAdsListener that gets the
        // results.
        cache.mRemoteService.selectAds(slotsToPoll, impressionId, null, 1, cache);
      }
    }

    public void pause() {
      this.sendEmptyMessage(MessageType.PAUSE);
    }

    public void resume() {
      this.sendEmptyMessage(MessageType.RESUME);
    }

    @Override
    public void handleMessage(Message msg) {
      DefaultIncentivizedAdCache cache = mCache.get();
      long now = System.currentTimeMillis();
      if (cache == null) {
        if (AdLog.isEnabled()) {
          AdLog.e(LOG_TAG,
              "CacheHandler's weak reference to DefaultIncentivizedAdCache was nulled out. Ceasing to call selectAds for incentivized ads on interval.");
        }
        return;
      }

      switch (msg.what) {
        case MessageType.POLL_ALL:
          // A poll that arrives while paused is not rescheduled, so the timed chain stops until
          // RESUME sends a new POLL_ALL.
          if (mPaused) {
            if (AdLog.isEnabled()) {
              AdLog.i(LOG_TAG, "Not handling automatic refresh of incentivized ad slots, service is paused");
            }
            mPendingPollAll = true;
            break;
          }
          if (AdLog.isEnabled()) {
            AdLog.i(LOG_TAG, "Automatically starting refresh of incentivized ad slots.");
          }
          pollAdSlots(cache, now);
          // An interval of 0 or less gives a single poll with no repeats.
          if (mRefreshInterval > 0L) {
            this.sendEmptyMessageDelayed(MessageType.POLL_ALL, mRefreshInterval);
          }

          break;

        case MessageType.SELECT_ONE:
          String requestId;
          String slotName = (String) msg.obj;
          // A null or empty slot name is ignored, and no request id is recorded.
          if (!TextUtils.isEmpty(slotName)) {
            requestId = createIncentivizedImpressionId();
            cache.mRequestIds.put(slotName, requestId);
            cache.mRemoteService.selectAds(Arrays.asList(slotName), requestId, null, 1, cache);
          }
          break;

        case MessageType.POLL_ALL_MANUAL:
          if (AdLog.isEnabled()) {
            AdLog.i(LOG_TAG, "Manually starting refresh of incentivized ad slots.");
          }
          // For example, with a 30000 ms interval, a manual poll at time 1000 sets the next
          // allowed time to 31000, so a request at 20000 is skipped. Manual polls ignore pause.
          if (now < mNextRefreshAvailable) {
            if (AdLog.isEnabled()) {
              AdLog.d(LOG_TAG, "Skipping Manual refresh, next refresh is not available yet");
            }

            break;
          }
          mNextRefreshAvailable = mRefreshInterval + now;
          pollAdSlots(cache, now);
          break;

        case MessageType.PAUSE:
          mPaused = true;
          break;

        case MessageType.RESUME:
          mPaused = false;
          // Only a timed poll missed while paused is replayed. The flag is cleared before the new
          // message is queued, so one pause gives at most one replay.
          if (mPendingPollAll) {
            mPendingPollAll = false;
            sendEmptyMessage(MessageType.POLL_ALL);
            if (AdLog.isEnabled()) {
              AdLog.i(LOG_TAG, "Resuming automatic refresh of incentivized ad slots, service is resumed");
            }
          }
          break;

        default:
          if (AdLog.isEnabled()) {
            AdLog.w(LOG_TAG, "CacheHandler does not know how to handle message " + msg.what);
          }
          break;
      }
    }

  }

}
