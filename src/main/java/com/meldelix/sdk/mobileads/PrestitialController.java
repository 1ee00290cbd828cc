/*
 * Runs a prestitial ad slot on top of the interstitial controller, adding a per-slot cooldown
 * between loads and optional memory checks. When an ad is displayed, the time of the next allowed
 * load is stored in a static map keyed by slot name and shared by every instance. A later precache
 * for that slot is skipped until the cooldown has passed. When the memory feature is on, memory
 * stats are reported before and after precaching, and a load can be failed early if memory is over
 * the threshold. Each delegate callback forwards to PrestitialAdDelegate with the slot name, and
 * is dropped when no delegate is set.
 */
package com.meldelix.sdk.mobileads;

import android.app.Activity;

import com.meldelix.sdk.mobileads.model.AdEvent;
import com.meldelix.sdk.mobileads.model.LineItem;
import com.meldelix.sdk.mobileads.util.AdLog;
import com.meldelix.sdk.mobileads.util.MemoryUtils;

import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class PrestitialController extends InterstitialController implements PrestitialAd, SelectAdsListener {

    /**
     * Receives the callbacks. It is null until setDelegate runs and is cleared again by destroy,
     * so every notify method checks it before calling.
     */
    PrestitialAdDelegate                                mAdDelegate;

    private static final String LOG_TAG = PrestitialController.class.getSimpleName();

    /**
     * Static, so cooldowns outlive any one controller and apply to every controller using the same
     * slot name. Only notifyDelegateDisplayedAd writes entries; the synchronized wrapper makes
     * each get and put atomic.
     */
    private static Map<String, Date> mNextAllowedLoad =
            Collections.synchronizedMap(new HashMap<String, Date>());

    /**
     * Creates a prestitial controller to request, load, show, track and finally destroy prestitial ads.
     */
    public PrestitialController(Activity activity, PrestitialControllerParameters parameters) {
        super(activity, parameters);
    }

    @Override
    protected boolean shouldShowAd() {
        // Always true, so a prestitial adds no show-time gate of its own; the only extra gate is
        // the load cooldown in precache.
        return true;
    }

    @Override
    protected boolean canRetryLoadForConfiguration(AdConfiguration config) {
        // Whether a failed load is retried is decided by the configuration's prestitial-specific
        // flag rather than the interstitial one.
        return config.shouldRetryPrestitialLoad();
    }

    @Override
    public void precache() {
        Date now = new Date();
        // Null when this slot has never displayed an ad, which lets the load proceed below.
        Date nextAllowedTime = mNextAllowedLoad.get(this.getAdSlotName());

        if (MeldelixAdsManager.memoryFeatureEnabled == true) {
            AdLog.m(LOG_TAG, "precaching " + this.getAdSlotName(), getActivityContext());

            // The returned map is read by string key with casts, so each key must hold the type it
            // is cast to here.
            HashMap<String, Object> memoryThreshold = MemoryUtils.getWithinMemoryThresholdInfo(getActivityContext(),"Precaching " + this.getAdSlotName());

            getReportService().reportMemoryStats(this.getAdSlotName(), null,
                    AdEvent.MemoryState.BeforePrecache,(Long) memoryThreshold.get("USED_PSS"),(Long) memoryThreshold.get("AVAILABLE_PSS"),
                    MeldelixAdsManager.getMemoryThreshold(),(Long) memoryThreshold.get("THRESHOLD_PSS"), (Long) memoryThreshold.get("TOTAL_DEVICE_MEM"), (String) memoryThreshold.get("MESSAGE"));

            // The threshold is enforced only when both the memory feature and the threshold
            // setting are on. On failure this returns before the cooldown check, so neither
            // precache nor the skipped-load callback happens.
            if (MeldelixAdsManager.isMemoryThresholdEnabled()) {
                Boolean isWithinMemoryThreshold = (Boolean) memoryThreshold.get("IS_WITHIN_MEMORY_THRESHOLD");
                if (isWithinMemoryThreshold == false) {
                    handleAdLoadFailure(AdEvent.FailedLoadAdCause.MemoryThreshold, (String) memoryThreshold.get("MESSAGE"));
                    return;
                }
            }
        }

        // The load is skipped unless now is strictly after the stored time. For example, an ad
        // displayed at time t with a 30 s interval stores t+30000 ms; a precache at exactly
        // t+30000 is skipped, and one at t+30001 proceeds.
        if (nextAllowedTime != null && !now.after(nextAllowedTime)) {
            AdLog.i(LOG_TAG, "Prestitial load skipped.");

            // A cooldown skip is reported as onSkippedAdLoad, not as a load failure.
            notifyDelegateSkippedLoad();
        }
        else {
            super.precache();

            // After-precache stats are sent only on the path that actually called the base
            // precache.
            if (MeldelixAdsManager.memoryFeatureEnabled == true) {
                HashMap<String, Object> memoryUsage = MemoryUtils.getWithinMemoryThresholdInfo(getActivityContext(),"After precaching " + this.getAdSlotName());
                getReportService().reportMemoryStats(this.getAdSlotName(), null,
                        AdEvent.MemoryState.AfterPrecache,(Long) memoryUsage.get("USED_PSS"),(Long) memoryUsage.get("AVAILABLE_PSS"),
                        MeldelixAdsManager.getMemoryThreshold(),(Long) memoryUsage.get("THRESHOLD_PSS"), (Long) memoryUsage.get("TOTAL_DEVICE_MEM"), (String) memoryUsage.get("MESSAGE"));
            }
        }
    }

    @Override
    public void showIfAvailable() {
        // IDLE means nothing is loading or loaded. Any other state, including one where the load
        // is still in progress, goes on to show.
        if (mLoadState == BaseInterstitialController.Interstitial.LoadState.IDLE)
        {
            if(AdLog.isEnabled()){
                AdLog.i(LOG_TAG, "An attempt to show an ad was made, but no ad was loading or loaded");
            }

            notifyDelegateSkippedAd();

            return;
        }

        show(null, true, null);
    }

    @Override
    void reset() {
        // Only when a load is in flight and a display is waiting for it are the display state and
        // the completion flag cleared here, before the base reset runs.
        if ((mLoadState == BaseInterstitialController.Interstitial.LoadState.LOADING_AD)
                && (mDisplayState == BaseInterstitialController.Interstitial.DisplayState.WAITING_FOR_AD)) {
            mDisplayState = BaseInterstitialController.Interstitial.DisplayState.IDLE;
            mAdCompleted = false;
        }

        super.reset();
    }

    @Override
    public void destroy() {
        super.destroy();

        // Null out the delegate unless destruction was deferred.
        if (!mDestroyDeferred) {
            // mDestroyDeferred is read after the base destroy has run, so the decision uses
            // whatever that call set.
            mAdDelegate = null;
        }
    }

    @Override
	public float getVolumeForAd() {
        if (mAdDelegate == null) {
            // Without a delegate, the ad plays at full volume.
            return 1.0f;
        }

        return mAdDelegate.getVolumeForAd(getAdSlotName());
    }

    @Override
    protected AdValidation validateAdModel(LineItem ad)
    {
        // Changes the line item in place, so the same object now reports Prestitial to the base
        // validation and to any later reader. A null ad goes straight to the base.
        if (ad != null && LineItem.AdSlotType.Interstitial.equals(ad.getAdSlotType())) {
            ad.setAdSlotType(LineItem.AdSlotType.Prestitial);
        }

        return super.validateAdModel(ad);
    }


	/**
	 * Notifies the delegate of the click and forwards it to the base controller.
	 */
	@Override
	public void onClickedAd(CreativeAdapter adapter) {
        if (mAdDelegate != null) {
            // The delegate hears of the click before the base controller handles it.
            mAdDelegate.onClickedAd(getAdSlotName());
        }

		super.onClickedAd(adapter);
	}

    @Override
    public void setDelegate(PrestitialAdDelegate delegate) {
        mAdDelegate = delegate;
    }

    @Override
    void notifyDelegateLoadedAd() {
        if (mAdDelegate == null) {
            return;
        }

        mAdDelegate.onLoadedAd(getAdSlotName());
    }

    @Override
    void notifyDelegateFailedToLoadAd() {
        if (mAdDelegate == null) {
            return;
        }

        mAdDelegate.onFailedToLoadAd(getAdSlotName());
    }

    @Override
    void notifyDelegateFailedMemoryThreshold(final String message) {
        if (mAdDelegate == null) {
            return;
        }

        mAdDelegate.onFailedMemoryThreshold(message, getAdSlotName());
    }

    @Override
	void notifyDelegateDisplayedAd() {
        if (mAdDelegate != null) {
            mAdDelegate.onDisplayedAd(getAdSlotName());
        }

        // Runs whether or not a delegate is set, and needs mAdResult to be set. A zero or negative
        // ad interval falls back to the configuration default; for example, interval 0 with a
        // default of 60 stores now+60000 ms.
        int adDelaySeconds = mAdResult.ad.getPrestitialLoadInterval();

        if (adDelaySeconds <= 0) {
            adDelaySeconds = this.getConfiguration().getDefaultPrestitialLoadIntervalSeconds();
        }

        // Multiplying by 1000L makes the product long, so large second counts do not wrap as int.
        Date nextAllowedTime =
                new Date(System.currentTimeMillis() + adDelaySeconds * 1000L);

        // Replaces any earlier cooldown for this slot name.
        mNextAllowedLoad.put(this.getAdSlotName(), nextAllowedTime);
    }

	@Override
	void notifyDelegateFailedToDisplayAd(boolean retry) {
        if (mAdDelegate == null) {
            return;
        }

        mAdDelegate.onFailedToDisplayAd(getAdSlotName());
	}

	@Override
	void notifyDelegateDismissedAd() {
        if (mAdDelegate == null) {
            return;
        }

        // Passes whether reward credit was granted along with the slot name.
        mAdDelegate.onDismissedAd(getAdSlotName(), mRewardCreditGranted);
	}

    @Override
	void notifyDelegateSkippedAd() {
        if (mAdDelegate == null) {
            return;
        }

        mAdDelegate.onSkippedAd(getAdSlotName());
	}

    /**
     * Not an override. Only precache calls it, when the cooldown blocks a load.
     */
    void notifyDelegateSkippedLoad() {
        if (mAdDelegate == null) {
            return;
        }

        mAdDelegate.onSkippedAdLoad(getAdSlotName());
    }
}
