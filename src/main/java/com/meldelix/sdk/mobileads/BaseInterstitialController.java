/*
 * Drives one full-screen interstitial ad slot through two linked state machines. The load state
 * runs IDLE, LOADING_AD, AD_READY, FAILED, and the display state runs IDLE, WAITING_FOR_AD,
 * OPENING_CONTAINER, DISPLAYED_AD; each transition is reported to the report service. show starts
 * an attempt and calls loadAd, then opens a container at once if an ad is ready, or shows a
 * progress dialog until onLoadedAd arrives. The creative adapter and the container call back
 * through the delegate methods, and failures pass through handleAdLoadFailure and handleAdFailure
 * into adCompleted. adCompleted closes the container and ends in reset, which returns the states
 * and per-ad fields to their initial values; subclasses supply the timeouts and delegate
 * notifications.
 */
package com.meldelix.sdk.mobileads;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.text.TextUtils;
import android.view.WindowManager;

import com.meldelix.sdk.mobileads.model.AdEvent;
import com.meldelix.sdk.mobileads.model.AdSlotResult;
import com.meldelix.sdk.mobileads.model.IncentivizedCredit;
import com.meldelix.sdk.mobileads.model.IncentivizedReward;
import com.meldelix.sdk.mobileads.model.LineItem;
import com.meldelix.sdk.mobileads.reflection.ReflectionClass;
import com.meldelix.sdk.mobileads.reflection.ReflectionMethod;
import com.meldelix.sdk.mobileads.util.AdLog;
import com.meldelix.sdk.mobileads.util.AdVolumeSettings;
import com.meldelix.sdk.mobileads.util.MemoryUtils;

import java.util.HashMap;
import java.util.UUID;

/**
 * Serves as both the container delegate and the creative adapter delegate. It registers with
 * InterstitialAdContainerDelegateProvider in the constructor and unregisters in destroy.
 */
abstract class BaseInterstitialController
  extends BaseAdSlotController
  implements InterstitialAdContainerDelegate, CreativeAdapterDelegate
{
  private static final String LOG_TAG = BaseInterstitialController.class.getSimpleName();
  /**
   * Set when show begins an attempt; the attempt, failure and display wait times are measured from
   * it.
   */
  long mAttemptStartTime;
  protected CreativeAdapter mCreativeAdapter;
  /**
   * Set by destroy while a display is in progress; the next reset that returns to initial states
   * runs destroy then.
   */
  protected boolean mDestroyDeferred;
  /**
   * Latch for the current ad: whichever of handleAdFailure or adDidAppear runs first sends the
   * outcome report, and the other skips it.
   */
  boolean mDidReportImpression;
  long mDisplayStartTime;
  /**
   * Zero until the container is first hidden; onAdContainerVisible reports a resume only once this
   * is non-zero.
   */
  long mLastContainerHiddenTime;
  /**
   * Zero until the container is first shown; onAdContainerHidden schedules a backgrounded report
   * only once this is non-zero.
   */
  long mLastContainerVisibleTime;
  long mLoadCreativeStartTime;
  /**
   * True when the load began while no show was waiting, that is, as a precache.
   */
  private boolean mIsPrecache;
  protected Interstitial.LoadState mLoadState;
  /**
   * Zero until presentContainer runs; handleAdFailure then reports a click wait time of 0.
   */
  long mOpenContainerTime;
  /**
   * Once-per-ad latch for onIncentivizedAdCredit; it also decides whether closing an incentivized
   * ad asks for confirmation first.
   */
  protected boolean mRewardCreditGranted;
  private ProgressDialog mProgressDialog;
  protected AdEvent.RestartState mRestartState;
  /**
   * At most one delayed backgrounded report is pending. The next hide replaces it, and
   * stopAllPendingDialogAndEvents removes it.
   */
  private Runnable mReportBackgroundedAdRunnable;
  protected boolean mAdCompleted;
  protected Interstitial.DisplayState mDisplayState;
  protected AdSlotResult mAdResult;
  protected AdEvent.FailedLoadAdCause mFailedLoadAdCause;
  protected String mRequestId;
  protected String mSurfaceName;
  private AlertDialog mConfirmDismissDialog;
  private AdContainer mAdContainer;
  /**
   * PRECACHE and SHOW are passed to notifyDelegateFailedMemoryThreshold to tell whether the memory
   * check failed during a load or during a show.
   */
  private String PRECACHE;
  private String SHOW;
  /**
   * Handed to the container through the dialog or the intent extra, so the container can look this
   * controller up in the provider.
   */
  private final InterstitialAdContainerDelegateProvider.InterstitialAdContainerDelegateId mInterstitialContainerDelegateId;
  /**
   * The desired volume is set when a container opens and restored at the start of every reset.
   */
  private final AdVolumeSettings mVolumeSettings;
  /**
   * Taken from the parameters and may be null; onIncentivizedAdCredit skips queuing when it is.
   */
  protected IncentivizedCreditQueue mIncentivizedCreditQueue;
  
  public BaseInterstitialController(Context activityContext, BaseInterstitialControllerParameters parameters)
  {
    super(activityContext, parameters);
    mConfirmDismissDialog = null;
    PRECACHE = "PRECACHE";
    SHOW = "SHOW";
    mCreativeAdapter = null;
    mDestroyDeferred = false;
    mReportBackgroundedAdRunnable = null;
    mIsPrecache = false;
    mRewardCreditGranted = false;
    
    // Leaves the controller in IDLE/IDLE with no ad result and no request id, before registering
    // it so a container can find it by id.
    setInternalStatesToInitial();
    setInternalAdParametersToInitial();
    
    mInterstitialContainerDelegateId = InterstitialAdContainerDelegateProvider.onDelegateCreated(this);
    mIncentivizedCreditQueue = parameters.mIncentivizedCreditQueue;
    mVolumeSettings = new AdVolumeSettings(activityContext);
    
    AdLog.m(LOG_TAG, "constructor called " + getAdSlotName() + " ", getActivityContext());
  }
  
  public AdContainer getAdContainer()
  {
    return mAdContainer;
  }
  
  void setAdContainer(AdContainer container)
  {
    mAdContainer = container;
  }
  
  Interstitial.DisplayState getDisplayState()
  {
    return mDisplayState;
  }
  
  Interstitial.LoadState getLoadState()
  {
    return mLoadState;
  }
  
  long getAttemptStartTime()
  {
    return mAttemptStartTime;
  }
  
  long getDisplayStartTime()
  {
    return mDisplayStartTime;
  }
  
  boolean isPrecachingForLoad()
  {
    return mIsPrecache;
  }
  
  void loadAd()
  {
    // Moves the load state to LOADING_AD and reports the load. The request id is created here if
    // absent, so the load and a later attempt share one id.
    AdLog.m(LOG_TAG, "loading " + getAdSlotName() + " ", getActivityContext());
    
    setInternalStatesToLoading();
    
    getAndUpdateRequestId();
    getReportService().reportLoadAd(getAdSlotName(), getAdSlotType(), mRequestId, mIsPrecache);
  }
  
  void loadAdCreative()
  {
    // This stamp gives the creative-only part of the load time that onLoadedAd reports.
    mLoadCreativeStartTime = System.currentTimeMillis();
    
    // The subclass timeout starts before the adapter load begins, so the timeout covers the whole
    // adapter load.
    startCreativeLoadTimeout();
    mCreativeAdapter.loadAd(getActivityContext());
  }
  
  void show(Activity activity, boolean precachedOnly, String surfaceName)
  {
    AdLog.d(LOG_TAG, "show: precachedOnly=" + precachedOnly + ", displayState=" + mDisplayState);
    // A show during an ongoing attempt or display is ignored.
    if (mDisplayState != Interstitial.DisplayState.IDLE)
    {
      AdLog.d(LOG_TAG, "  ==> display state is not IDLE, bailing!");
      return;
    }
    // A failed load is cleared by a forced reset only when the caller accepts a fresh load. With
    // precachedOnly the FAILED state is kept so the branch below can report it.
    if ((mLoadState == Interstitial.LoadState.FAILED) && (!precachedOnly))
    {
      AdLog.d(LOG_TAG, "show: loadState == FAILED and not precachedOnly, calling reset(true)");
      reset(true);
    }
    mSurfaceName = surfaceName;
    mDisplayState = Interstitial.DisplayState.WAITING_FOR_AD;
    mAttemptStartTime = System.currentTimeMillis();
    
    getAndUpdateRequestId();
    // Time since the load began. For example, a load started at 1000 and a show at 4000 give 3000
    // ms; it is 0 when no load has started.
    long loadWaitTime = 0L;
    if (mLoadState != Interstitial.LoadState.IDLE) {
      loadWaitTime = System.currentTimeMillis() - mLoadStartTime;
    }
    // Falls back to the request id when no line item has been chosen yet.
    String impressionId = (mAdResult != null && mAdResult.ad != null) ? mAdResult.ad.getImpressionId() : mRequestId;
    getReportService().reportAttemptAd(getAdSlotName(), getAdSlotType(), mLoadState.getJsonValue(), loadWaitTime, 0, impressionId);
    
    HashMap<String, Object> memoryInfo = null;
    // The memory snapshot is reported before the show. If the threshold check is enabled and
    // fails, the attempt fails with MemoryThreshold before any load starts.
    if (MeldelixAdsManager.memoryFeatureEnabled)
    {
      memoryInfo = MemoryUtils.getWithinMemoryThresholdInfo(getActivityContext(), 
        "Showing " + getAdSlotName());
      
      getReportService().reportMemoryStats(getAdSlotName(), null, 
        AdEvent.MemoryState.BeforeShow, (Long)memoryInfo.get("USED_PSS"), 
        (Long)memoryInfo.get("AVAILABLE_PSS"), MeldelixAdsManager.getMemoryThreshold(), 
        (Long)memoryInfo.get("THRESHOLD_PSS"), 
        (Long)memoryInfo.get("TOTAL_DEVICE_MEM"), 
        (String)memoryInfo.get("MESSAGE"));
      if ((MeldelixAdsManager.isMemoryThresholdEnabled()) && 
        (!((Boolean)memoryInfo.get("IS_WITHIN_MEMORY_THRESHOLD")).booleanValue()))
      {
        handleAdFailure(
          AdEvent.FailedAdCause.MemoryThreshold, 
          (String)memoryInfo.get("MESSAGE"), false);
        return;
      }
    }
    if (precachedOnly)
    {
      // A load still in progress is abandoned for this show only. The display state returns to
      // IDLE directly instead of going through handleAdFailure, so no reset runs and the adapter
      // keeps loading for a later show.
      if (mLoadState == Interstitial.LoadState.LOADING_AD)
      {
        mDisplayState = Interstitial.DisplayState.IDLE;
        
        getReportService().reportFailedAd(getAdSlotName(), mAdResult, getAdSlotType(), System.currentTimeMillis() - mAttemptStartTime, 0, AdEvent.FailedAdCause.AdAbandoned, "game called i12.show with precachedOnly and we were still loading.", 0L);
        
        notifyDelegateFailedToDisplayAd(false);
        return;
      }
      if (mLoadState == Interstitial.LoadState.IDLE)
      {
        handleAdFailure(
          AdEvent.FailedAdCause.NoAd, 
          "game called i12.show with precachedOnly flag without ever trying to precache", 
          false);
        
        return;
      }
      if (mLoadState == Interstitial.LoadState.FAILED)
      {
        // The stored load cause maps to a display cause: Unfulfilled stays Unfulfilled, and every
        // other cause is reported as LoadFailed.
        handleAdFailure(
          mFailedLoadAdCause == AdEvent.FailedLoadAdCause.Unfulfilled ? AdEvent.FailedAdCause.Unfulfilled : AdEvent.FailedAdCause.LoadFailed, 
          "game called i12.show with precachedOnly flag but precache failed", 
          false);
        
        return;
      }
    }
    // InterstitialController's loadAd() starts a new load only from IDLE, so a precached AD_READY
    // ad is presented below. A load started here is not counted as a precache, as the display
    // state is no longer IDLE.
    loadAd();
    // The display timeout starts before presenting. A ready ad opens its container now; a loading
    // ad shows the progress dialog, which onLoadedAd dismisses before presenting.
    startDisplayTimeout();
    if (mLoadState == Interstitial.LoadState.AD_READY) {
      presentContainer(activity);
    } else if (mLoadState == Interstitial.LoadState.LOADING_AD) {
      presentLoadingDialog(activity);
    }
  }
  
  protected void adCompleted(boolean continueLoading)
  {
    AdLog.m(LOG_TAG, "completed " + getAdSlotName() + " ", getActivityContext());
    // Returns early when both states are IDLE, so a completion arriving after a reset does
    // nothing.
    if ((mDisplayState == Interstitial.DisplayState.IDLE) && 
      (mLoadState == Interstitial.LoadState.IDLE)) {
      return;
    }
    // The onAdCompleted hook runs once per ad, because mAdCompleted stays set until the per-ad
    // parameters are cleared.
    if (!mAdCompleted) {
      onAdCompleted();
    }
    mAdCompleted = true;
    // When the container is still being created for a non-direct ad, this returns without
    // resetting. onAdContainerCreated then sees mAdCompleted, closes the new container and resets.
    if (mAdContainer != null) {
      mAdContainer.closeAd();
    } else if ((mDisplayState == Interstitial.DisplayState.OPENING_CONTAINER) && 
      (!isDirect())) {
      // the container is still opening; it is closed once created
      return;
    }
    // With continue loading, a failure while still waiting only returns the display state to IDLE.
    // The load state and the adapter are kept, so the running load can still reach AD_READY for a
    // later show.
    if ((getClientConfigOptions().isContinueLoadingEnabled()) && 
      (continueLoading))
    {
      if (mDisplayState != Interstitial.DisplayState.WAITING_FOR_AD)
      {
        AdLog.e(LOG_TAG, "Unexpected DisplayState " + mDisplayState + " while continuing loading.");
      }
      else
      {
        mDisplayState = Interstitial.DisplayState.IDLE;
        stopAllPendingDialogAndEvents();
        return;
      }
    }
    reset();
  }
  
  protected void onAdCompleted() {}
  
  protected void handleAdLoadFailure(AdEvent.FailedLoadAdCause cause, String reason)
  {
    // A memory failure during load reports and notifies with PRECACHE but leaves both states
    // unchanged.
    if (cause == AdEvent.FailedLoadAdCause.MemoryThreshold)
    {
      getReportService().reportFailedLoadAd(getAdSlotName(), mAdResult, getAdSlotType(), mIsPrecache, System.currentTimeMillis() - mLoadStartTime, cause, reason, mCreativesAttempted, mDisplayState.getEventState(), mRestartState);
      
      notifyDelegateFailedMemoryThreshold(PRECACHE);
      return;
    }
    boolean continueLoading = false;
    // Only a load in progress becomes FAILED, so a late failure after AD_READY does not change the
    // load state.
    if (mLoadState == Interstitial.LoadState.LOADING_AD)
    {
      mLoadState = Interstitial.LoadState.FAILED;
      mFailedLoadAdCause = cause;
      
      getReportService().reportFailedLoadAd(getAdSlotName(), mAdResult, getAdSlotType(), mIsPrecache, System.currentTimeMillis() - mLoadStartTime, cause, reason, mCreativesAttempted, mDisplayState.getEventState(), mRestartState);
      
      notifyDelegateFailedToLoadAd();
      // On a timeout with continue loading enabled, the failure is first reported and notified.
      // The state then goes back to LOADING_AD with cause LoadingContinued, so the load carries
      // on.
      if ((getClientConfigOptions().isContinueLoadingEnabled()) && 
        (cause == AdEvent.FailedLoadAdCause.Timeout))
      {
        mLoadState = Interstitial.LoadState.LOADING_AD;
        mFailedLoadAdCause = AdEvent.FailedLoadAdCause.LoadingContinued;
        continueLoading = true;
      }
    }
    // A waiting or opening show also fails. For example, a timeout while WAITING_FOR_AD with
    // continue loading maps LoadingContinued to LoadFailed and calls handleAdFailure with
    // continueLoading true, which ends in adCompleted(true) without a reset.
    if ((mDisplayState == Interstitial.DisplayState.WAITING_FOR_AD) || 
      (mDisplayState == Interstitial.DisplayState.OPENING_CONTAINER))
    {
      AdEvent.FailedAdCause failedAdCause = AdEvent.FailedAdCause.LoadFailed;
      if (mFailedLoadAdCause == AdEvent.FailedLoadAdCause.Unfulfilled) {
        failedAdCause = AdEvent.FailedAdCause.Unfulfilled;
      } else if (mFailedLoadAdCause == AdEvent.FailedLoadAdCause.AdAbandoned) {
        failedAdCause = AdEvent.FailedAdCause.AdAbandoned;
      }
      handleAdFailure(failedAdCause, reason, continueLoading);
    }
  }
  
  protected void handleAdFailure(AdEvent.FailedAdCause cause, String reason, boolean adContinueLoading)
  {
    // A continued load is reported on every such failure, whether or not an outcome was already
    // reported for this ad.
    if (adContinueLoading) {
      getReportService().reportContinueLoadAd(getAdSlotName(), mAdResult, getAdSlotType(), mIsPrecache, System.currentTimeMillis() - mAttemptStartTime, AdEvent.FailedLoadAdCause.Timeout, reason, mCreativesAttempted, mDisplayState.getEventState(), mRestartState, !mDidReportImpression);
    }
    // Only the first outcome for the ad is reported. The click wait time counts from when the
    // container opened, or is 0 if no container was opened.
    if (!mDidReportImpression)
    {
      mDidReportImpression = true;
      long clickWaitTime = 0L;
      if (mOpenContainerTime != 0L) {
        clickWaitTime = System.currentTimeMillis() - mOpenContainerTime;
      }
      getReportService().reportFailedAd(getAdSlotName(), mAdResult, getAdSlotType(), System.currentTimeMillis() - mAttemptStartTime, 0, cause, reason, clickWaitTime);
      
      String impressionId = getImpressionId(mAdResult, mRequestId);
      // Unfulfilled failures are also reported with the unfulfilled mask of the ad result.
      if (cause == AdEvent.FailedAdCause.Unfulfilled) {
        getReportService().reportUnfulfilled(getAdSlotName(), impressionId, 
          getUnfulfilledMask(mAdResult));
      }
    }
    // The delegate is notified even when the report was skipped; adCompleted then closes the
    // container or resets.
    if (cause == AdEvent.FailedAdCause.MemoryThreshold) {
      notifyDelegateFailedMemoryThreshold(SHOW);
    } else {
      notifyDelegateFailedToDisplayAd(adContinueLoading);
    }
    adCompleted(adContinueLoading);
  }
  
  void adDidAppear()
  {
    // Reached from onAdContainerCreated after showAd, or from onDisplayedDirectAd for direct
    // adapters.
    AdLog.m(LOG_TAG, "adDidAppear: slot=" + getAdSlotName() + " ", getActivityContext());
    if (MeldelixAdsManager.memoryFeatureEnabled)
    {
      HashMap<String, Object> memoryInfo = MemoryUtils.getWithinMemoryThresholdInfo(getActivityContext(), 
        "After showing " + getAdSlotName());
      getReportService().reportMemoryStats(getAdSlotName(), null, 
        AdEvent.MemoryState.AfterShow, (Long)memoryInfo.get("USED_PSS"), 
        (Long)memoryInfo.get("AVAILABLE_PSS"), MeldelixAdsManager.getMemoryThreshold(), 
        (Long)memoryInfo.get("THRESHOLD_PSS"), 
        (Long)memoryInfo.get("TOTAL_DEVICE_MEM"), 
        (String)memoryInfo.get("MESSAGE"));
    }
    mDisplayState = Interstitial.DisplayState.DISPLAYED_AD;
    
    // Both timeouts are cancelled because the ad is now on screen. A close that is not yet allowed
    // starts the close delay, which is a no-op in this class.
    cancelDisplayTimeout();
    cancelCreativeLoadTimeout();
    if (isCloseAllowed()) {
      mCreativeAdapter.onCloseAllowedChanged();
    } else {
      startCloseDelay();
    }
    mDisplayStartTime = System.currentTimeMillis();
    setAdImpressionDetails();
    if (!mDidReportImpression)
    {
      mDidReportImpression = true;
      
      getReportService().reportDisplayedAd(mAdResult.ad, 
        System.currentTimeMillis() - mAttemptStartTime, 
        System.currentTimeMillis() - mOpenContainerTime, 0);
      
      // Each adapter getter is wrapped, so a throwing adapter still yields an impression report
      // with a "_missing" placeholder value.
      String networkRequestID = "networkRequestID_missing";
      try
      {
        networkRequestID = mCreativeAdapter.getNetworkRequestID();
      }
      catch (Exception e) {}
      String networkType = "networkType_missing";
      try
      {
        networkType = mCreativeAdapter.getNetworkType();
      }
      catch (Exception e) {}
      String adGroupId = "adGroupId_missing";
      try
      {
        adGroupId = mCreativeAdapter.getAdGroupId();
      }
      catch (Exception e) {}
      Double cpm = mCreativeAdapter.getRevenue();
      
      // Measured only for precached ads. For example, a load completed at 10000 and a display at
      // 25000 give 15000 ms.
      long precacheWaitTime = 0L;
      if (mIsPrecache) {
        precacheWaitTime = System.currentTimeMillis() - mLoadCompleteTime;
      }
      getReportService().reportImpression(mAdResult.ad, networkType, 
        precacheWaitTime);
      // The surfaced impression is reported only when show was given a non-empty surface name.
      if (!TextUtils.isEmpty(mSurfaceName)) {
        getReportService().reportImpressionSurfaced(mAdResult.ad, networkType, 
          mSurfaceName, precacheWaitTime);
      }
      getReportService().reportImpressionDetails(mAdResult.ad.getImpressionId(), cpm, networkRequestID, networkType, adGroupId, precacheWaitTime);
      
      // Only creatives other than ThirdParty send their revenue to the first-party impression
      // tracker.
      if (mAdResult.ad.getAdCreativeType() != LineItem.AdCreativeType.ThirdParty) {
        MeldelixFirstPartyAdsImpressionTracker.getInstance().send(cpm);
      }
    }
    notifyDelegateDisplayedAd();
  }
  
  void destroyCreativeAdapter()
  {
    // The field is nulled after destroyAd, so repeated calls return here.
    if (mCreativeAdapter == null) {
      return;
    }
    onBeforeDestroy(mCreativeAdapter);
    
    mCreativeAdapter.destroyAd();
    mCreativeAdapter = null;
  }
  
  void reset()
  {
    reset(false);
  }
  
  void reset(boolean force)
  {
    // Volume is restored first, even for resets that change no state.
    mVolumeSettings.restoreVolume();
    // A dismissal is reported only when an ad actually reached the screen.
    if (mDisplayState == Interstitial.DisplayState.DISPLAYED_AD)
    {
      getReportService().reportDismissedAd(mAdResult.ad, System.currentTimeMillis() - mDisplayStartTime);
      
      notifyDelegateDismissedAd();
    }
    if (mCreativeAdapter != null) {
      // destroyAd runs on the handler's looper. From another thread the work is posted, so the
      // adapter may still exist briefly after reset returns.
      if (Looper.myLooper() == getHandler().getLooper()) {
        destroyCreativeAdapter();
      } else {
        getHandler().post(new Runnable()
        {
          public void run()
          {
            destroyCreativeAdapter();
          }
        });
      }
    }
    // A non-forced reset while the display is IDLE keeps the load state, the ad result and the
    // request id; it only destroys the adapter and dismisses the confirm dialog. Such a reset
    // happens, for example, when destroy runs.
    if ((force) || (mDisplayState != Interstitial.DisplayState.IDLE))
    {
      setInternalStatesToInitial();
      // A destroy deferred during display runs now that the display state is IDLE. It returns
      // before clearing parameters and dialogs, leaving that to the reset that destroy calls.
      if (mDestroyDeferred)
      {
        mDestroyDeferred = false;
        
        destroy();
        
        return;
      }
      setInternalAdParametersToInitial();
      
      stopAllPendingDialogAndEvents();
    }
    if (mConfirmDismissDialog != null)
    {
      mConfirmDismissDialog.dismiss();
      mConfirmDismissDialog = null;
    }
    mRewardCreditGranted = false;
  }
  
  public void destroy()
  {
    // Destroy is postponed while any display is in progress; reset later resumes it.
    if (getDisplayState() != Interstitial.DisplayState.IDLE)
    {
      mDestroyDeferred = true;
      return;
    }
    // A ready ad that was never shown is reported as discarded, with its age since the load
    // completed.
    if (mLoadState == Interstitial.LoadState.AD_READY) {
      getReportService().reportDiscardedAd(mAdResult.ad, 
        System.currentTimeMillis() - mLoadCompleteTime, 
        AdEvent.DiscardCause.Destroyed);
    }
    reset();
    InterstitialAdContainerDelegateProvider.onDelegateDestroyed(mInterstitialContainerDelegateId);
  }
  
  private void presentLoadingDialog(Activity activity)
  {
    // Falls back to the controller's context when onLoadedAd or show passes no activity.
    Context context = activity == null ? getActivityContext() : activity;
    
    mProgressDialog = new ProgressDialog(context);
    mProgressDialog.setIndeterminate(true);
    mProgressDialog.setMessage("Loading...");
    mProgressDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
    // The dialog cannot be cancelled by the user, so only dismissProgressDialog removes it.
    mProgressDialog.setCancelable(false);
    mProgressDialog.show();
  }
  
  void dismissProgressDialog()
  {
    if (mProgressDialog != null)
    {
      // A failing dismiss is logged, and the field is nulled anyway so later calls do nothing.
      try
      {
        mProgressDialog.dismiss();
      }
      catch (Exception e)
      {
        AdLog.e(LOG_TAG, "Could not properly dismiss progress dialog", e);
      }
      mProgressDialog = null;
    }
  }
  
  private void presentContainer(Activity activity)
  {
    Context context = activity;
    // Re-entry while a container is already opening is ignored, so onLoadedAd and show cannot open
    // two containers.
    if (mDisplayState == Interstitial.DisplayState.OPENING_CONTAINER) {
      return;
    }
    mDisplayState = Interstitial.DisplayState.OPENING_CONTAINER;
    mOpenContainerTime = System.currentTimeMillis();
    
    mVolumeSettings.setDesiredVolume(getVolumeForAd());
    // Incentivized ads report that the activity started before the container opens.
    if (mAdResult.ad.isIncentivized()) {
      getReportService().reportActivityStarted(mAdResult.ad);
    }
    long prepareToShowLineItemWaitTime = System.currentTimeMillis() - 
      mAttemptStartTime;
    getReportService().reportShowLineItem(getAd(mAdResult), prepareToShowLineItemWaitTime);
    if (activity == null) {
      context = getActivityContext();
    }
    // A direct adapter shows the ad itself and reports back through onDisplayedDirectAd. A
    // translucent ad gets a dialog only when the context is an Activity; otherwise
    // InterstitialActivity is started.
    if (isDirect())
    {
      mCreativeAdapter.showDirectAd(mSurfaceName);
    }
    else if ((mCreativeAdapter != null) && 
      (mCreativeAdapter.isAdTranslucent()) && 
      ((context instanceof Activity)))
    {
      new InterstitialTranslucentDialog(context, 
        mInterstitialContainerDelegateId.getId()).show();
    }
    else
    {
      Intent intent = new Intent(context, InterstitialActivity.class);
      // NEW_TASK lets the activity start from a context that is not an Activity, such as the
      // fallback context.
      intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
      intent.putExtra("DELEGATE_ID", mInterstitialContainerDelegateId.getId());
      context.startActivity(intent);
    }
  }
  
  private void setAdImpressionDetails()
  {
    String network = null;
    String adGroupId = null;
    
    // Looked up by name at runtime. Network and ad group stay null when the class is absent or the
    // adapter is not of that type.
    Class MoPubInterstitialCreativeAdapterClass = ReflectionClass.load("com.meldelix.sdk.mobileads.mopubintegration.MoPubInterstitialCreativeAdapter");
    if ((MoPubInterstitialCreativeAdapterClass != null) && 
      (MoPubInterstitialCreativeAdapterClass.isAssignableFrom(mCreativeAdapter.getClass())))
    {
      try
      {
        ReflectionMethod getNetwork = new ReflectionMethod(MoPubInterstitialCreativeAdapterClass, 
          "getNetwork");
        network = (String)getNetwork.invokeObject(mCreativeAdapter, new Object[0]);
      }
      catch (NoSuchMethodException e)
      {
        AdLog.d(LOG_TAG, "getNetwork reflection failed in setAdImpressionDetails with message: " + e.toString());
      }
      try
      {
        ReflectionMethod getAdGroupId = new ReflectionMethod(MoPubInterstitialCreativeAdapterClass, 
          "getAdGroupId");
        adGroupId = (String)getAdGroupId.invokeObject(mCreativeAdapter, new Object[0]);
      }
      catch (NoSuchMethodException e)
      {
        AdLog.d(LOG_TAG, "getAdGroupId reflection failed in setAdImpressionDetails with message: " + e.toString());
      }
    }
    // Stored as the last full-screen impression details, whether or not the reflection lookups
    // succeeded.
    DefaultAdLocalStorage.setLastFullScreenAdImpressionDetails(getActivityContext(), new AdImpressionDetails(
      mAdResult.ad, network, adGroupId));
  }
  
  protected String getAndUpdateRequestId()
  {
    // Created lazily, once per ad. It stays until setInternalAdParametersToInitial clears it or
    // setRequestId replaces it.
    if (mRequestId == null) {
      mRequestId = UUID.randomUUID().toString();
    }
    return mRequestId;
  }
  
  void setRequestId(String requestId)
  {
    mRequestId = requestId;
  }
  
  public void onLoadedAd(CreativeAdapter creativeAdapter)
  {
    // Callbacks from an adapter other than the current one are ignored, here and in the other
    // adapter callbacks that compare it.
    if (mCreativeAdapter != creativeAdapter) {
      return;
    }
    mLoadState = Interstitial.LoadState.AD_READY;
    mLoadCompleteTime = System.currentTimeMillis();
    getReportService().reportLoadedAd(mAdResult.ad, mIsPrecache, false, 
      System.currentTimeMillis() - mLoadStartTime, 
      System.currentTimeMillis() - mLoadCreativeStartTime, 
      mCreativesAttempted, mDisplayState.getEventState(), 
      mRestartState);
    getReportService().reportLoadedAdDetails(mAdResult.ad, mRequestId, 
      creativeAdapter.getNetworkRequestID(), 
      creativeAdapter.getNetworkType(), 
      creativeAdapter.getAdGroupId(), 
      creativeAdapter.getRevenue());
    notifyDelegateLoadedAd();
    // A show waiting on the load gets its dialog dismissed and the container opened, with a null
    // activity, so the controller's context is used.
    if (getDisplayState() == Interstitial.DisplayState.WAITING_FOR_AD)
    {
      dismissProgressDialog();
      
      presentContainer(null);
    }
  }
  
  public void onFailedToLoadAd(CreativeAdapter creativeAdapter, String reason)
  {
    if (mCreativeAdapter != creativeAdapter) {
      return;
    }
    cancelCreativeLoadTimeout();
    // A third-party failure marks the provider as failed and leaves mFailedLoadAdCause as it was,
    // which may be null. Any other creative sets the cause to LoadLineItemFailed.
    if ((mAdResult != null) && (mAdResult.ad != null) && (mAdResult.ad.getAdCreativeType() == LineItem.AdCreativeType.ThirdParty))
    {
      mProviderFailed = true;
      getReportService().reportFailedLoadLineItem(mAdResult.ad, 
        System.currentTimeMillis() - mLoadStartTime, 
        AdEvent.FailedLoadLineItemCause.ProviderFailed, reason);
    }
    else
    {
      mFailedLoadAdCause = AdEvent.FailedLoadAdCause.LoadLineItemFailed;
      
      getReportService().reportFailedLoadLineItem(getAdSlotName(), mRequestId, null, System.currentTimeMillis() - mLoadStartTime, AdEvent.FailedLoadLineItemCause.LoadContentFailed, reason);
    }
    handleAdLoadFailure(mFailedLoadAdCause, reason);
  }
  
  public void onDisplayedDirectAd(CreativeAdapter creativeAdapter)
  {
    if (mCreativeAdapter != creativeAdapter) {
      return;
    }
    adDidAppear();
  }
  
  public void onFailedToDisplayDirectAd(CreativeAdapter creativeAdapter)
  {
    if (mCreativeAdapter != creativeAdapter) {
      return;
    }
    // A direct adapter that cannot display fails the attempt with DisplayFailed.
    handleAdFailure(AdEvent.FailedAdCause.DisplayFailed, 
      "onFailedToDisplayDirectAd", false);
  }
  
  public void onDirectAdClosed(CreativeAdapter creativeAdapter)
  {
    if (mCreativeAdapter != creativeAdapter) {
      return;
    }
    // Closing a direct ad completes the attempt with no continue loading, so it ends in a reset.
    adCompleted(false);
  }
  
  public void onClickedAd(CreativeAdapter creativeAdapter)
  {
    // Closes the container when the line item asks to close on clickthrough; without a container
    // nothing happens.
    if ((mAdResult.ad.shouldCloseOnClickthrough()) && 
      (mAdContainer != null)) {
      mAdContainer.closeAd();
    }
  }
  
  public void onAdContainerCreated(AdContainer adContainer)
  {
    // A container that arrives when no ad is ready is closed at once.
    if (mLoadState != Interstitial.LoadState.AD_READY)
    {
      adContainer.closeAd();
      return;
    }
    mAdContainer = adContainer;
    // The ad was completed while its container was opening, so the container that adCompleted
    // could not close is closed now and the slot is reset.
    if (mAdCompleted)
    {
      adContainer.closeAd();
      reset();
    }
    else
    {
      // Otherwise the adapter draws into the container, and adDidAppear records the display.
      onBeforeShow(mCreativeAdapter, mAdContainer);
      mCreativeAdapter.showAd(mAdContainer);
      adDidAppear();
    }
  }
  
  public void onAdContainerVisible(AdContainer adContainer)
  {
    if (mAdContainer != adContainer) {
      return;
    }
    if (mCreativeAdapter != null) {
      mCreativeAdapter.onAdVisible();
    }
    mLastContainerVisibleTime = System.currentTimeMillis();
    // The display clock restarts on every return to view, so the next hide measures only the
    // latest visible stretch.
    if (mDisplayState == Interstitial.DisplayState.DISPLAYED_AD) {
      mDisplayStartTime = System.currentTimeMillis();
    }
    // A resume is reported only after an earlier hide. For example, hidden at 5000 and visible at
    // 8000 gives 3000 ms.
    if (mLastContainerHiddenTime != 0L) {
      getReportService().reportResumedAd(mAdResult.ad, mDisplayState.getEventState(), mLastContainerVisibleTime - mLastContainerHiddenTime, false);
    }
  }
  
  public void onAdContainerHidden(AdContainer adContainer)
  {
    if (mAdContainer != adContainer) {
      return;
    }
    if (mCreativeAdapter != null) {
      mCreativeAdapter.onAdHidden();
    }
    mLastContainerHiddenTime = System.currentTimeMillis();
    // The backgrounded report is scheduled only after the container has been visible once.
    if (mLastContainerVisibleTime != 0L)
    {
      final long totalDisplayTime = mLastContainerHiddenTime - mDisplayStartTime;
      // The minimum display time equals the total only when the ad was displayed; otherwise it is
      // 0.
      final long minDisplayTime = mDisplayState == Interstitial.DisplayState.DISPLAYED_AD ? 
        totalDisplayTime : 0L;
      
      // The values are captured now, so the delayed report describes the moment of hiding rather
      // than its own run time.
      final AdEvent.DisplayState displayState = mDisplayState.getEventState();
      
      cancelPendingReportBackgrounded();
      
      // The report waits 10000 ms and is replaced by the next hide's report.
      int backgroundedLeewayTime = 10000;
      mReportBackgroundedAdRunnable = new Runnable()
      {
        public void run()
        {
          if (mAdResult != null) {
            getReportService().reportBackgroundedAd(mAdResult.ad, displayState, 
              0L, totalDisplayTime, minDisplayTime);
          }
        }
      };
      getHandler().postDelayed(mReportBackgroundedAdRunnable, backgroundedLeewayTime);
    }
  }
  
  void cancelPendingReportBackgrounded()
  {
    if (mReportBackgroundedAdRunnable != null) {
      getHandler().removeCallbacks(mReportBackgroundedAdRunnable);
    }
    mReportBackgroundedAdRunnable = null;
  }
  
  public void onAdContainerDestroyed(AdContainer adContainer)
  {
    if (mAdContainer != adContainer) {
      return;
    }
    // A destroyed container completes the attempt without continue loading.
    adCompleted(false);
  }
  
  public void onUserRequestedClose(AdContainer adContainer)
  {
    if (mAdContainer != adContainer) {
      return;
    }
    // A close request is ignored until close is allowed. An adapter may handle the close itself
    // and come back through onCreativeAdapterRequestClose; without an adapter the attempt
    // completes directly.
    if (isCloseAllowed()) {
      if (mCreativeAdapter != null) {
        mCreativeAdapter.requestClose();
      } else {
        adCompleted(false);
      }
    }
  }
  
  public void onIncentivizedAdCredit()
  {
    if (AdLog.isEnabled()) {
      AdLog.i(LOG_TAG, "onIncentivizedAdCredit");
    }
    if (mRewardCreditGranted) {
      return;
    }
    // The latch is set before the checks below. A credit with no ad or no worthy reward still
    // counts as granted, so a later close skips the confirm dialog.
    mRewardCreditGranted = true;
    LineItem ad = mAdResult != null ? mAdResult.ad : null;
    if (ad == null) {
      return;
    }
    IncentivizedReward incentivizedReward = ad.getIncentivizedReward();
    if ((incentivizedReward == null) || (!incentivizedReward.hasWorth())) {
      return;
    }
    getReportService().reportActivityClientComplete(ad);
    // The queued credit carries the surface name that show was given.
    if (mIncentivizedCreditQueue != null)
    {
      IncentivizedCredit incentivizedCredit = ad.getIncentivizedCredit();
      incentivizedCredit.setSurfaceName(mSurfaceName);
      mIncentivizedCreditQueue.addCredit(incentivizedCredit);
    }
    mCreativeAdapter.showToast(ad.getIncentivizedCongratsMsg(), ad.getToastDuration());
  }
  
  public void onCreativeAdapterRequestClose(CreativeAdapter creativeAdapter)
  {
    // Closing an incentivized ad before its credit asks for confirmation; otherwise the container
    // is closed.
    if ((!mRewardCreditGranted) && (mAdResult.ad.isIncentivized())) {
      handleIncentivizedCloseBeforeCredit();
    } else if (mAdContainer != null) {
      mAdContainer.closeAd();
    }
  }
  
  protected final boolean isDirect()
  {
    return mCreativeAdapter != null ? mCreativeAdapter.isDirect() : false;
  }
  
  protected void handleIncentivizedCloseBeforeCredit()
  {
    // The dialog needs the container's context, so no dialog is shown without a container.
    if (getAdContainer() == null) {
      return;
    }
    // Any earlier confirm dialog is dismissed first, so only one is open at a time.
    if (mConfirmDismissDialog != null)
    {
      mConfirmDismissDialog.dismiss();
      mConfirmDismissDialog = null;
    }
    // Whole seconds since display started. For example, 45600 ms gives 45.
    final long durationInAd = (System.currentTimeMillis() - 
      getDisplayStartTime()) / 1000L;
    
    mConfirmDismissDialog = BaseCreativeAdapter.getConfirmDismissDialog(
      getAdContainer().getContext(), 
      mAdResult.ad, 
      new DialogInterface.OnClickListener()
      {
        // This listener reports the cancel choice as true and completes the ad, which ends in a
        // reset.
        public void onClick(DialogInterface dialog, int which)
        {
          getReportService().reportActivityCancelDialog(mAdResult.ad, 
            durationInAd, true);
          dialog.dismiss();
          adCompleted(false);
        }
      }, 
      new DialogInterface.OnClickListener()
      {
        // This listener reports false and tells the adapter the ad is visible again, undoing the
        // onAdHidden call below.
        public void onClick(DialogInterface dialog, int which)
        {
          getReportService().reportActivityCancelDialog(mAdResult.ad, 
            durationInAd, false);
          
          mCreativeAdapter.onAdVisible();
        }
      });
    mConfirmDismissDialog.show();
    
    // The adapter is told the ad is hidden while the dialog covers it.
    mCreativeAdapter.onAdHidden();
  }
  
  void setInternalStatesToLoading()
  {
    mLoadStartTime = System.currentTimeMillis();
    mLoadState = Interstitial.LoadState.LOADING_AD;
    // A load counts as a precache only when no show is waiting.
    mIsPrecache = (mDisplayState == Interstitial.DisplayState.IDLE);
  }
  
  void setInternalStatesToInitial()
  {
    mDisplayState = Interstitial.DisplayState.IDLE;
    mLoadState = Interstitial.LoadState.IDLE;
    // Also returns the restart state to Never.
    mRestartState = AdEvent.RestartState.Never;
  }
  
  /**
   * Clears everything tied to one ad. Zero timestamps mean the event has not happened yet, which
   * the checks elsewhere rely on.
   */
  protected void setInternalAdParametersToInitial()
  {
    super.setInternalAdParametersToInitial();
    
    mAdResult = null;
    mRequestId = null;
    
    mAdContainer = null;
    
    mDidReportImpression = false;
    mAdCompleted = false;
    
    mFailedLoadAdCause = null;
    
    mLastContainerHiddenTime = 0L;
    mLastContainerVisibleTime = 0L;
    mOpenContainerTime = 0L;
    mLoadCreativeStartTime = 0L;
    mAttemptStartTime = 0L;
    mDisplayStartTime = 0L;
  }
  
  /**
   * Cancels every dialog, timeout, close delay and delayed report that an attempt may have left
   * running.
   */
  void stopAllPendingDialogAndEvents()
  {
    dismissProgressDialog();
    cancelDisplayTimeout();
    cancelCreativeLoadTimeout();
    
    cancelCloseDelay();
    cancelPendingReportBackgrounded();
  }
  
  /**
   * startCloseDelay and cancelCloseDelay do nothing here; subclasses may override them.
   */
  void startCloseDelay() {}
  
  void cancelCloseDelay() {}
  
  abstract void cancelCreativeLoadTimeout();
  
  abstract void cancelDisplayTimeout();
  
  public void handleSerialW2EProceed() {}
  
  abstract void notifyDelegateDismissedAd();
  
  abstract void notifyDelegateDisplayedAd();
  
  abstract void notifyDelegateFailedMemoryThreshold(String reason);
  
  abstract void notifyDelegateFailedToDisplayAd(boolean continueLoading);
  
  abstract void notifyDelegateFailedToLoadAd();
  
  abstract void notifyDelegateLoadedAd();
  
  abstract void notifyDelegateSkippedAd();
  
  abstract void startCreativeLoadTimeout();
  
  abstract void startDisplayTimeout();
  
  static abstract interface Interstitial
  {
    public static enum DisplayState
    {
      IDLE,  WAITING_FOR_AD,  OPENING_CONTAINER,  DISPLAYED_AD;
      
      private DisplayState() {}
      
      /**
       * Maps each display state to its report value; DISPLAYED_AD is the only state that falls
       * through to Displayed.
       */
      public AdEvent.DisplayState getEventState()
      {
        if (this == IDLE) {
          return AdEvent.DisplayState.Idle;
        }
        if (this == WAITING_FOR_AD) {
          return AdEvent.DisplayState.Waiting;
        }
        if (this == OPENING_CONTAINER) {
          return AdEvent.DisplayState.Opening;
        }
        return AdEvent.DisplayState.Displayed;
      }
    }
    
    public static enum LoadState
    {
      /**
       * The JSON value is what reportAttemptAd receives as the load state of an attempt.
       */
      IDLE("idle"),  LOADING_AD("loading"),  AD_READY("ready"),  FAILED("failed");
      
      private final String mJsonValue;
      
      private LoadState(String jsonValue)
      {
        mJsonValue = jsonValue;
      }
      
      public String getJsonValue()
      {
        return mJsonValue;
      }
      
      /**
       * True for both end states of a load, whether it succeeded or failed.
       */
      public boolean hasCompletedLoading()
      {
        return (this == AD_READY) || (this == FAILED);
      }
    }
  }
}
