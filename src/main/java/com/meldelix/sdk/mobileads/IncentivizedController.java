package com.meldelix.sdk.mobileads;

import android.app.Activity;
import android.os.Build;
import android.text.TextUtils;

import com.meldelix.sdk.mobileads.util.AdLog;
import com.meldelix.sdk.zap.model.AdContent;
import com.meldelix.sdk.zap.model.AdEvent;
import com.meldelix.sdk.zap.model.AdSlotResult;
import com.meldelix.sdk.zap.model.IncentivizedReward;
import com.meldelix.sdk.zap.model.LineItem;
import com.meldelix.sdk.zap.mraid.MRAIDWebView;

import java.util.Collections;
import java.util.List;

class IncentivizedController extends BaseInterstitialController implements IncentivizedAd, IncentivizedAdCacheListener, SelectAdsListener {
    private static final String LOG_TAG = IncentivizedController.class.getSimpleName();

    private AdContent mBrandedContent;
    private LineItem.AdCreativeType mCreativeType;

    // Display timeout for an incentivized interstitial.
    private Runnable mDisplayTimeoutRunnable = null;

    interface SerialW2E {
        public enum LoadState {    
            IDLE,                   // We've loaded the cached ad and not touched the server
            WAITING_FOR_SELECTADS,  // We've asked the server for our first serialized packaged request
            WAITING_FOR_PROMPT,     // We've got a prompt to show
            WAITING_FOR_SERIALAD    // We've loaded a real serial ad that we need to show w/o other interaction
        };
    }

    private final IncentivizedAdCache mIncentivizedAdCache;

    private AdSlotResult mQueuedAdResult;
    private CreativeAdapter mQueuedCreativeAdapter;
    private AdValidation mQueuedValidation;

    private boolean mIsSerialized;              // Whether or not we are currently in serial mode
    private boolean mResetSerialState;          // Whether or not we should reset w2e serial state on the next reset
    private String mSerialRequestIdRaw;         // RequestID of the ad that started serial mode, without its "-1" suffix
    private AdSlotResult mSerialAdResult;             // The serial ad returned from selectads that we'll be showing
    private CreativeAdapter mSerialCreativeAdapter;   // The creative adapter for the "real" serial ad we'll show
    private CreativeAdapter mPromptCreativeAdapter;   // The creative adapter for a prompt that we'll potentially show
    private boolean mShouldDisplayPrompt;       // Whether or not we should be loading a prompt. If false we're loading the real ad
    private boolean mIsPromptLoaded;            // True if we've loaded the prompt we will show to the user to start w2e
    private boolean mIsDisplayingPrompt;
    private AdValidation mSerialValidation;

    private int mSerialCounter;
    
    private void resetSerialW2E() {
        mIsSerialized = false;
        mResetSerialState = false;
        mSerialRequestIdRaw = null;
        mIsDisplayingPrompt = false;
        mShouldDisplayPrompt = false;
        mIsPromptLoaded = false;
        mSerialAdResult = null;
        mSerialCreativeAdapter = null;
        mPromptCreativeAdapter = null;
    }

    public IncentivizedController(Activity activityContext, IncentivizedControllerParameters params) {
        super(activityContext, params);

        this.mIncentivizedAdCache = params.mIncentivizedAdCache;
        this.mIncentivizedAdCache.registerListener(getAdSlotName(), this);
        this.mQueuedValidation = new AdValidation();

        this.mSerialValidation = new AdValidation();
        resetSerialW2E();
    }

    CreativeAdapter createCreativeAdapter(LineItem adModel) {
        CreativeAdapter creativeAdapter = null;

        switch (adModel.getAdCreativeType()) {
        case Video:
            creativeAdapter = new VideoCreativeAdapter(adModel, this, getReportService(), getConfiguration());
            break;
        case Rich:
            if (adModel.hasInternalFeaturesAccess()) {
                creativeAdapter = new MRAIDInternalCreativeAdapter(adModel,
                        MRAIDWebView.PlacementType.Interstitial,
                        this, mFBDelegate, getReportService(), getConfiguration());
            } else {
                creativeAdapter = new MRAIDCreativeAdapter(adModel, MRAIDWebView.PlacementType.Interstitial,
                        this, getReportService(), getConfiguration());
            }
            break;
        case OfferWall:
            // Only the "trialpay" provider has an offer wall adapter. Other offer walls fall
            // through to the log line and get a null adapter.
            if (adModel.getProviderId().equals("trialpay")) {
                creativeAdapter = new TrialPayOfferwallCreativeAdapter(mAppId, adModel, this, getReportService(), getConfiguration());
                break;
            }
            // Fallthrough intentional
        default:
            AdLog.e(LOG_TAG, "CreativeAdapter not implemented yet for " + adModel.getAdCreativeType());
        }

        return creativeAdapter;
    }

    boolean isRichContentSupported(int api) {
        // API 9, 10 and 14 and above return true. API 8 and below and API 11 to 13 return false.
        return api > Build.VERSION_CODES.FROYO && (api < Build.VERSION_CODES.HONEYCOMB || api >= Build.VERSION_CODES.ICE_CREAM_SANDWICH);
    }


    @Override
    protected void onAdCompleted() {
        // When we blow away the internal web view and become IDLE, log the activity closing.
        if (getDisplayState() == Interstitial.DisplayState.DISPLAYED_AD) {
            getReportService().reportActivityStopTime(
                    mAdResult.ad,
                    (System.currentTimeMillis() - getDisplayStartTime()) / 1000L
            );
        } else if (getDisplayState() != Interstitial.DisplayState.IDLE) {
            getReportService().reportActivityDropoffTime(
                    getAdSlotName(), mAdResult,
                    (System.currentTimeMillis() - getAttemptStartTime()) / 1000L
            );
        }
    }

    public float getVolumeForAd() {
        return mAdDelegate == null ? 1.0f : mAdDelegate.getVolumeForAd(getAdSlotName());
    }

    @Override
    public void destroy() {
        // The cache listener is removed first so no onAdChanged callback reaches the controller
        // while it is being torn down.
        this.mIncentivizedAdCache.removeListener(this);
        mAdDelegate = null;
        mFBDelegate = null;

        if (mQueuedCreativeAdapter != null) {
            mQueuedCreativeAdapter.destroyAd();
            mQueuedCreativeAdapter = null;
        }

        super.destroy();
    }

    @Override
    public void reset() {
        super.reset();

        // Reward credit belongs to one display and is cleared on every reset.
        mRewardCreditGranted = false;

        // Serial state lives across ordinary resets. It is cleared only when a close path has
        // requested it.
        if (mResetSerialState) {
            resetSerialW2E();
        }
    }

    @Override
    public void offerShown() {
        if (mQueuedAdResult != null) {
            getReportService().reportPrompted(mQueuedAdResult.ad);
        }
    }

    @Override
    public void offerNotShown() {
        String currentImpressionId = getImpressionId(mQueuedAdResult, null);

        if (mQueuedAdResult == null) {
            // It was stopped because we had no results ahead of time
            getReportService().reportUnavailable(getAdSlotName(), null, null, AdEvent.FailedAdCause.NoAd);

        } else if (!TextUtils.isEmpty(mQueuedAdResult.serverUnfulfilledBitmask)) {
            // It was stopped because we were unfulfilled
            getReportService().reportUnfulfilled(getAdSlotName(), currentImpressionId, getUnfulfilledMask(mAdResult));

        } else {
            // There was an error or the offer disappeared
            getReportService().reportUnavailable(getAdSlotName(), currentImpressionId, mAdResult, AdEvent.FailedAdCause.LoadFailed);
        }
    }

    // Incentivized Ad Protocol.

    @Override
    public boolean isAvailable() {
        // An ad is offered only when the result, its line item, an adapter and a passing
        // validation are all present.
        return mQueuedAdResult != null && mQueuedAdResult.ad != null && mQueuedCreativeAdapter != null && mQueuedValidation.isValid();
    }

    @Override
    public IncentivizedReward getReward() {
        return isAvailable() ? mQueuedAdResult.ad.getIncentivizedReward() : null;
    }

    @Override
    public void show() {
        // show() is ignored unless nothing is being displayed.
        if (getDisplayState() != Interstitial.DisplayState.IDLE) return;

        // The cache is notified before the availability check, so it hears of every show attempt,
        // including ones that fail.
        mIncentivizedAdCache.onDisplayedIncentivizedAd(getAdSlotName());

        if (isAvailable()) {
            super.show(false);
        } else {
            // Send off despite mQueuedAdResult possibly being null
            getReportService().reportAttemptAd(
                getAdSlotName(), getAdSlotType(), mLoadState.getJsonValue(),
                0, 0, getImpressionId(mQueuedAdResult, null)
            );

            // The queued result is moved into mAdResult so the failure handling below works on
            // that result. The queue is emptied, and its adapter destroyed, so the same ad is not
            // offered again.
            mAdResult = mQueuedAdResult;
            mQueuedAdResult = null;
            if (mQueuedCreativeAdapter != null) {
                mQueuedCreativeAdapter.destroyAd();
            }
            mQueuedCreativeAdapter = null;

            if (mAdResult == null) {
                handleAdFailure(AdEvent.FailedAdCause.NoAd, "call show with no ad");
            } else if (!TextUtils.isEmpty(mAdResult.serverUnfulfilledBitmask)) {
                handleAdFailure(AdEvent.FailedAdCause.Unfulfilled, "call show when unfulfilled");
            } else {
                handleAdFailure(AdEvent.FailedAdCause.LoadFailed, "call show with invalid ad");
            }
        }
    }

    // Delegate protocol.

    private IncentivizedAdDelegate mAdDelegate;

    @Override
    public void setDelegate(IncentivizedAdDelegate delegate) {
        mAdDelegate = delegate;
    }

    @Override
    public boolean isOfferWall() {
        return isAvailable() && mCreativeType == LineItem.AdCreativeType.OfferWall;
    }

    private FacebookDelegate mFBDelegate = null;
    public void setFacebookDelegate(FacebookDelegate delegate) {
        mFBDelegate = delegate;
    }

    @Override
    public String getOfferText() {
        return (mBrandedContent == null || !isAvailable() || TextUtils.isEmpty(mBrandedContent.getOfferText())) ? null : mBrandedContent.getOfferText();
    }

    @Override
    public String getOfferSubText() {
        return (mBrandedContent == null || !isAvailable() || TextUtils.isEmpty(mBrandedContent.getOfferSubText())) ? null : mBrandedContent.getOfferSubText();
    }

    @Override
    public String getOfferImageURL() {
        return (mBrandedContent == null || !isAvailable() || TextUtils.isEmpty(mBrandedContent.getPayload())) ? null : mBrandedContent.getPayload();
    }

    @Override
    protected String getAndUpdateRequestId() {
        String requestId;

        if (!mIsSerialized) {
            requestId = super.getAndUpdateRequestId();
        } else {
            // Serial requests reuse the raw request id with a counter suffix.
            requestId = mSerialRequestIdRaw + "-" + mSerialCounter;
            mRequestId = requestId;
        }

        return requestId;
    }

    private AdContent selectBrandedContent(LineItem adItem) {
        if (adItem != null) {
            for (AdContent content : adItem.getAdContents()) {
                if (content.getContentClass() == AdContent.ContentClass.BRANDED_ASSET) {
                    return content;
                }
            }
        }

        return null;
    }

    @Override
    void startDisplayTimeout() {
        mDisplayTimeoutRunnable = new Runnable() {
            @Override
            public void run() {
                onDisplayTimeout();
            }
        };

        // The configured timeout is in seconds. It is multiplied by 1000L so the product is
        // computed as a long in milliseconds.
        getHandler().postDelayed(mDisplayTimeoutRunnable, getConfiguration().getDefaultIncentivizedTimeoutSeconds() * 1000L);
    }

    private void onDisplayTimeout() {
        // Only report the line item failure if its creative adapter was actually set up
        //  and we were still loading it.
        if (mLoadState == Interstitial.LoadState.LOADING_AD && mCreativeAdapter != null && mAdResult != null) {
            getReportService().reportFailedLoadLineItem(
                    mAdResult.ad,
                    System.currentTimeMillis() - mLoadStartTime,
                    AdEvent.FailedLoadLineItemCause.AdAbandoned,
                    "displayTimeout"
            );
        }

        handleAdLoadFailure(AdEvent.FailedLoadAdCause.AdAbandoned, "onDisplayTimeout");
    }

    @Override
    void cancelDisplayTimeout() {
        if (mDisplayTimeoutRunnable != null) {
            getHandler().removeCallbacks(mDisplayTimeoutRunnable);
            mDisplayTimeoutRunnable = null;
        }
    }

    @Override
    void startCreativeLoadTimeout() {
        // Incentivized ads have no separate creative load timeout. The display timeout covers the
        // load instead.
        return;
    }

    @Override
    void cancelCreativeLoadTimeout() {
        return;
    }

    @Override
    public boolean isCloseAllowed() {
        return true;
    }

    @Override
    public void onAdChanged(AdSlotResult result) {
        mQueuedAdResult = result;

        // The previous queued adapter is destroyed before it is replaced, so only one queued
        // creative holds resources at a time.
        if (mQueuedCreativeAdapter != null) {
            mQueuedCreativeAdapter.destroyAd();
            mQueuedCreativeAdapter = null;
        }

        // Validation runs in two stages, first the model and then the creative adapter. If no
        // adapter can be created, the model result stays, and isAvailable still fails because the
        // adapter is null.
        mQueuedValidation = validateAdModel(mQueuedAdResult.ad);

        if (mQueuedValidation.isValid()) {
            mQueuedCreativeAdapter = createCreativeAdapter(mQueuedAdResult.ad);
            if (mQueuedCreativeAdapter != null) {
                mQueuedValidation = mQueuedCreativeAdapter.validateAd();
            }

            // Branded content and creative type are updated only for a valid ad. Their getters
            // also check isAvailable, so stale values from an earlier ad are not exposed.
            if (mQueuedValidation.isValid()) {
                mBrandedContent = selectBrandedContent(mQueuedAdResult.ad);
                mCreativeType = result.ad.getAdCreativeType();
            }
        }

        if (mAdDelegate != null) {
            mAdDelegate.onAdUpdated(getAdSlotName());
        }
    }

    @Override
    protected void loadAd() {
        // Outside serial mode a load only starts from IDLE. In serial mode the check is skipped so
        // the prompt or serial ad can load while the current ad is still on screen.
        if (getLoadState() != Interstitial.LoadState.IDLE && !mIsSerialized) return;

        super.loadAd();

        boolean loadSucceeded = false;
        if (mIsSerialized) {
            // When loading a prompt, keep the current ad; otherwise switch to the serial ad.
            if (!mShouldDisplayPrompt) {
                mAdResult = mSerialAdResult; 
                mCreativeAdapter = mSerialCreativeAdapter;
            }

            loadSucceeded = mCreativeAdapter != null && mAdResult != null && mSerialValidation.isValid();
            if (loadSucceeded && !mShouldDisplayPrompt) {
                // If we're immediately displaying this guy, report the line item load here,
                //  otherwise we're loading prompt content.
                getReportService().reportLoadLineItem(mAdResult.ad, 0, 0);
            }

        } else {
            mAdResult = mQueuedAdResult;
            mCreativeAdapter = mQueuedCreativeAdapter;
            // The queued ad is consumed here, so isAvailable stays false until the cache delivers
            // another ad through onAdChanged.
            mQueuedAdResult = null; mQueuedCreativeAdapter = null;

            if (mAdResult != null && mCreativeAdapter != null) {
                getReportService().reportLoadLineItem(mAdResult.ad, 0, 0);
                loadSucceeded = true;

                // Serial mode is turned on only by a loaded ad that reports itself serializable.
                // The next reset turns it off only if mResetSerialState was set.
                mIsSerialized = mAdResult.ad.isSerializable();
                if (mIsSerialized) {
                    // Strip the "-1" suffix so later serial requests can append their own counter.
                    mSerialRequestIdRaw = mAdResult.requestId;
                    // Only a trailing "-1" is removed, for example "abc-1" becomes "abc". Any
                    // other id is kept whole and the counter is appended to it as is.
                    if (mSerialRequestIdRaw != null && mSerialRequestIdRaw.endsWith("-1")) {
                        mSerialRequestIdRaw = mSerialRequestIdRaw.substring(0, mSerialRequestIdRaw.length() - 2);
                    }

                    // The load that started serial mode counts as 1, so the counter starts at 2.
                    mSerialCounter = 2;
                }
            }
        }

        // The serialized flag is sent as a targeting value so requests made after this load carry
        // the current serial state.
        addTargetingParameter("serialized", new AdTargetingValue(mIsSerialized ? "true" : "false"));

        if (loadSucceeded) {
            loadAdCreative();
        } else {
            handleAdFailure(AdEvent.FailedAdCause.LoadFailed, "tried to load an incentivzied ad when we didn't have one");
        }
    }

    @Override
    void loadAdCreative() {
        if (mShouldDisplayPrompt) {
            mPromptCreativeAdapter.loadAd(getActivityContext());
        } else {
            super.loadAdCreative();
        }
    }

    // Override notifyDelegateLoadedAd because we don't want it getting sent
    //  from BaseInterstitialController
    @Override
    void notifyDelegateLoadedAd() {
    }

    @Override
    void notifyDelegateFailedToLoadAd() {
        // A failed load still counts as a dismissal for the cache, so its displayed and dismissed
        // notifications stay paired.
        mIncentivizedAdCache.onDismissedIncentivizedAd(getAdSlotName());
    }

    @Override
    void notifyDelegateDisplayedAd() {
        if (mAdDelegate != null) {
            mAdDelegate.onDisplayedAd(getAdSlotName());
        }
    }

    @Override
    void notifyDelegateFailedToDisplayAd() {
        if (mAdDelegate != null) {
            mAdDelegate.onFailedToDisplayAd(getAdSlotName());
        }
        mIncentivizedAdCache.onDismissedIncentivizedAd(getAdSlotName());
    }

    @Override
    void notifyDelegateDismissedAd() {
        if (mAdDelegate != null) {
            mAdDelegate.onDismissedAd(getAdSlotName(), mRewardCreditGranted);
        }

        mIncentivizedAdCache.onDismissedIncentivizedAd(getAdSlotName());
    }

    // Skips aren't reported for incentivized ads, so stub this.
    @Override
    void notifyDelegateSkippedAd() {}

    @Override
    public void onSelectAdsComplete(String requestId, List<AdSlotResult> results) {
        if (AdLog.isEnabled()) {
            AdLog.d(LOG_TAG, "Serial w2e select ads response received");
        }

        if (!mIsSerialized) {
            // Sanity check that we're supposed to be doing this.
            if (AdLog.isEnabled()) {
                AdLog.e(LOG_TAG, "Ignoring select ads response because we aren't in serial w2e mode.");
            }
            return;
        } else if (mRequestId == null || !mRequestId.equals(requestId)) {
            if (AdLog.isEnabled()) {
                AdLog.e(LOG_TAG, "Ignoring select ads response because it is too late.");
            }
            return;
        }

        if (results == null || results.size() == 0) {
            getReportService().reportFailedLoadPrompt(getAdSlotName(), mRequestId, mAdResult.ad);
            return;
        }

        // Only the first result is used, because the serial request asks for a single ad.
        mSerialAdResult = results.get(0);
        if (mSerialAdResult == null) {
            mSerialValidation.errorMessage = "mSerialAdResult is null";
        } else {
            mSerialValidation = validateAdModel(mSerialAdResult.ad);
        }

        if (!mSerialValidation.isValid()) {
            getReportService().reportFailedLoadPrompt(getAdSlotName(), mRequestId, mSerialAdResult.ad);

            if (AdLog.isEnabled()) {
                AdLog.d(LOG_TAG, "Serial serial line item validation.");
            }

            return;
        }

        mSerialCreativeAdapter = createCreativeAdapter(mSerialAdResult.ad);
        if (mSerialCreativeAdapter == null) {
            mSerialValidation.errorMessage = "serialCreativeAdapter is null";
        } else {
            mSerialValidation = mSerialCreativeAdapter.validateAd();
        }

        if (!mSerialValidation.isValid()) {
            getReportService().reportFailedLoadPrompt(getAdSlotName(), mRequestId, mSerialAdResult.ad);

            if (AdLog.isEnabled()) {
                AdLog.d(LOG_TAG, "Serial w2e ad model failed creative adapter validation.");
            }

            return;
        }

        // Try to setup a prompt ad.
        AdContent promptContent = null;
        for (AdContent content : mSerialAdResult.ad.getAdContents()) {
            AdContent.ContentClass contentClass = content.getContentClass();

            // The loop has no break, so when several PROMPT contents exist the last one is used.
            if (AdContent.ContentClass.PROMPT.equals(contentClass)) {
                promptContent = content;
            }
        }

        if (promptContent != null) {
            mPromptCreativeAdapter =  new MRAIDCreativeAdapter(
                    mSerialAdResult.ad, MRAIDWebView.PlacementType.Interstitial, this,
                    getReportService(), getConfiguration(), promptContent
            );

            if (mPromptCreativeAdapter == null) {
                mSerialValidation.errorMessage = "serialAdResult is null";
            } else {
                mSerialValidation = mPromptCreativeAdapter.validateAd();
            }
        } else {
            mSerialValidation.errorMessage = "Could not find prompt content";
        }

        // At this point we either :
        //  1) Didn't find the prompt content
        //  2) Are having trouble creating the adapter for it
        if (!mSerialValidation.isValid()) {
            getReportService().reportFailedLoadPrompt(getAdSlotName(), mRequestId, mSerialAdResult.ad);

            if (AdLog.isEnabled()) {
                AdLog.d(LOG_TAG, "Prompt creative adapter failed validation");
            }

            return;
        }

        // At this point, we're good to go and we'll kick off the loading of the prompt.
        mShouldDisplayPrompt = true;
        mIsPromptLoaded = false;
        loadAd();
    }

    @Override
    public void onLoadedAd(CreativeAdapter creativeAdapter) {
        // A loaded prompt is only flagged here. It is not passed to the base handler, so it does
        // not count as the slot's loaded ad.
        if (creativeAdapter == mPromptCreativeAdapter) {
            if (AdLog.isEnabled()) {
                AdLog.d(LOG_TAG, "Serial w2e prompt loaded");
            }

            mIsPromptLoaded = true;
        } else {
            if (creativeAdapter == mSerialCreativeAdapter) {
                if (AdLog.isEnabled()) {
                    AdLog.d(LOG_TAG, "Serial w2e ad loaded. displaying immediately.");
                }

                // The serial ad follows the user's proceed, so it is shown as soon as it loads.
                // The pending display timeout is cancelled first so it cannot abandon the ad while
                // it is on screen.
                cancelDisplayTimeout();
                mIsDisplayingPrompt = false;
                mDisplayState = Interstitial.DisplayState.DISPLAYED_AD;
                mCreativeAdapter.showAd(getAdContainer());
            }

            // The serial chain continues while the counter is at most the rotation cap. The
            // counter starts at 2 and is incremented before the request id is built, so the first
            // follow-up request ends in "-3". With a cap of 3, requests "-3" and "-4" are sent,
            // and the chain then stops because 4 > 3.
            if (mIsSerialized && mSerialCounter <= mAdResult.ad.getRotationCap()) {
                if (AdLog.isEnabled()) {
                    AdLog.d(LOG_TAG, "A non-prompt ad just loaded. Making serial w2e select ads request.");
                }

                mSerialCounter++;

                // We got a line item that wasn't intended to be our prompt, do another serialized select ads request.
                getRemoteService().selectAds(
                    Collections.singletonList(getAdSlotName()), getAndUpdateRequestId(),
                    getLocalTargetingParameters(), 1, this
                );
            }

            super.onLoadedAd(creativeAdapter);
        }
    }

    @Override
    public void onFailedToLoadAd(CreativeAdapter creativeAdapter, String error) {
        // A failed prompt is reported but not passed to the base handler. Clearing
        // mShouldDisplayPrompt makes a later close follow the no-prompt path.
        if (creativeAdapter == mPromptCreativeAdapter) {
            mShouldDisplayPrompt = false;

            getReportService().reportFailedLoadPrompt(getAdSlotName(), mRequestId, mSerialAdResult.ad);

            // If we fail to load a prompt we don't actually care, we'll still chug through
            //  the loading of the serialized ad.

        } else {
            super.onFailedToLoadAd(creativeAdapter, error);
        }
    }

    @Override
    public void handleSerialW2EProceed() {
        if (AdLog.isEnabled()) {
            AdLog.d(LOG_TAG, "Serial w2e Handling proceed, and loading serial ad creative adapter");
        }

        mShouldDisplayPrompt = false;
        // Credit is cleared so the serial ad must grant its own reward before a close counts as
        // credited.
        mRewardCreditGranted = false;

        getReportService().reportAttemptAd(
            getAdSlotName(), getAdSlotType(),
            Interstitial.LoadState.IDLE.getJsonValue(),
            0, 0, getImpressionId(mSerialAdResult, null)
        );

        // The timeout is started before loadAd so it covers the serial creative's load. onLoadedAd
        // cancels it when the serial ad arrives.
        startDisplayTimeout();
        loadAd();
    }

    @Override
    public void onCreativeAdapterRequestClose(CreativeAdapter creativeAdapter) {
        // If we aren't in serialized mode we don't need to do any special mess.
        if (!mIsSerialized) {
            super.onCreativeAdapterRequestClose(creativeAdapter);
            return;

        // If we're displaying a prompt we need to reset the state and
        //  process the close button, reporting a discarded prompt.
        } else if (mIsDisplayingPrompt) {
            getReportService().reportDiscardedPrompt(mSerialAdResult.ad);
            // The flag defers the serial reset to the next reset(), after the close has been
            // processed with the current serial fields.
            mResetSerialState = true;
            super.onCreativeAdapterRequestClose(creativeAdapter);
            return;

        // If no prompt is pending, we simply report that w2e was unavailable.
        } else if (!mShouldDisplayPrompt) {
            // In serial mode with no prompt pending, the unavailability is reported against the
            // serial result instead of the queued one, and serial state is reset on the next reset.
            serialOfferNotShown();
            mResetSerialState = true;
            super.onCreativeAdapterRequestClose(creativeAdapter);
            return;

        // The prompt is still loading: report the serial ad as abandoned
        //  and close as usual.
        } else if (!mIsPromptLoaded) {
            // The prompt is still loading. The serial ad is reported as abandoned and serial state
            // is reset on the next reset.
            String currentImpressionId = getImpressionId(mSerialAdResult, null);

            getReportService().reportUnavailable(
                    getAdSlotName(), currentImpressionId, mAdResult, AdEvent.FailedAdCause.AdAbandoned
            );

            mResetSerialState = true;

            super.onCreativeAdapterRequestClose(creativeAdapter);
            return;
        }

        // At this point we'll end up displaying the loaded creative adapter (e.g. the prompt)
        mShouldDisplayPrompt = false;

        // Log the drop off event.
        if (getDisplayState() == Interstitial.DisplayState.DISPLAYED_AD) {
            getReportService().reportActivityStopTime(
                    mAdResult.ad,
                    (System.currentTimeMillis() - getDisplayStartTime()) / 1000L
            );
        } else if (getDisplayState() != Interstitial.DisplayState.IDLE) {
            getReportService().reportActivityDropoffTime(
                    getAdSlotName(), mAdResult,
                    (System.currentTimeMillis() - getAttemptStartTime()) / 1000L
            );
        }

        // Without a valid prompt adapter, the close ends the display normally and the offer is
        // reported as not shown.
        if (mPromptCreativeAdapter == null || !mSerialValidation.isValid()) {
            offerNotShown();

            super.onCreativeAdapterRequestClose(creativeAdapter);
            return;

        } else {
            if (AdLog.isEnabled()) {
                AdLog.d(LOG_TAG, "serial w2e displaying prompt immediately.");
            }

            // The base close handler is not called on this path, so the container stays open and
            // now shows the prompt.
            mDisplayState = Interstitial.DisplayState.DISPLAYED_AD;
            mIsDisplayingPrompt = true;
            mPromptCreativeAdapter.showAd(getAdContainer());

            if (mSerialAdResult != null) {
                getReportService().reportPrompted(mSerialAdResult.ad);
            }
        }
    }

    @Override
    public void onUserRequestedClose(AdContainer adContainer) {
        // Closes from any container other than the current one are ignored.
        if (getAdContainer() == adContainer) {
            // Closing before the reward is credited takes the incentivized path, not the normal
            // close.
            if (!mRewardCreditGranted) {
                handleIncentivizedCloseBeforeCredit();
            } else {
                super.onUserRequestedClose(adContainer);
            }

            return;
        }
    }

    @Override
    public void onClickedAd(CreativeAdapter creativeAdapter) {
        if (mAdDelegate != null) {
            mAdDelegate.onClickedAd(getAdSlotName());
        }

        super.onClickedAd(creativeAdapter);
    }

    // Copy of offerNotShown that checks against the serialized ad result.
    protected void serialOfferNotShown() {
        String currentImpressionId = getImpressionId(mSerialAdResult, null);

        if (mSerialAdResult == null) {
            // It was stopped because we had no results ahead of time
            getReportService().reportUnavailable(getAdSlotName(), currentImpressionId, mAdResult, AdEvent.FailedAdCause.NoAd);

        } else if (!TextUtils.isEmpty(mSerialAdResult.serverUnfulfilledBitmask)) {
            // It was stopped because we were unfulfilled
            getReportService().reportUnfulfilled(getAdSlotName(), currentImpressionId, getUnfulfilledMask(mAdResult));

        } else {
            // There was an error or the offer disappeared
            getReportService().reportUnavailable(getAdSlotName(), currentImpressionId, mAdResult, AdEvent.FailedAdCause.LoadFailed);
        }
    }   
}
