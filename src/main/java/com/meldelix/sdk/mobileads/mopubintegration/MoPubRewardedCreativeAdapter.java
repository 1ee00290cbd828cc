/*
 * Connects one line item to the MoPub rewarded video API, keyed by the ad unit id from
 * mContent.getVic(). loadAd requests a video and showDirectAd plays it. MoPub's events for that id
 * come back through MoPubRewardedVideoListenerManager: the constructor registers this adapter
 * there and destroyAd removes it. The adapter passes those events on to the
 * CreativeAdapterDelegate and also reports clicks to the AdReportService. Request id, network
 * type, ad group id and revenue are read from MoPub internals through ZADECustom, using the same
 * ad unit id.
 */
package com.meldelix.sdk.mobileads.mopubintegration;

import android.content.Context;
import android.text.TextUtils;
import android.util.Base64;

import com.mopub.common.MoPubReward;
import com.mopub.mobileads.AdAdapter;
import com.mopub.mobileads.MoPubErrorCode;
import com.mopub.mobileads.MoPubRewardedVideoManager;
import com.mopub.mobileads.MoPubRewardedVideos;
import com.mopub.network.ImpressionData;
import com.meldelix.sdk.mobileads.AdContainer;
import com.meldelix.sdk.mobileads.AdReportService;
import com.meldelix.sdk.mobileads.AdTargetingParameters;
import com.meldelix.sdk.mobileads.CreativeAdapterDelegate;
import com.meldelix.sdk.mobileads.model.LineItem;
import com.meldelix.sdk.mobileads.util.AdLog;

import org.json.JSONObject;

public class MoPubRewardedCreativeAdapter extends BaseMoPubCreativeAdapter {

    private static final String LOG_TAG = "MoPubRewardedCreativeAdapter";
    /**
     * JSON keys of the custom data string that showDirectAd hands to MoPub.
     */
    private static final String APP_ID = "appId";
    private static final String CLIENT_ID = "clientId";
    private static final String SN_ID = "snid";
    private static final String ZID = "zid";
    private static final String AD_SLOT_NAME = "adSlotName";
    private static final String LINE_ITEM_ID = "lineItemId";
    private static final String CREATIVE_ID = "creativeId";
    private static final String IMPRESSION_ID = "impressionId";
    private static final String SURFACE_NAME = "surfaceName";
    /**
     * Set by showDirectAd so that a load failure arriving after a show request goes to
     * onFailedToDisplayDirectAd instead of onFailedToLoadAd. Only that failure path, or a show
     * with no video ready, clears it.
     */
    private boolean mIsPresenting = false;

    MoPubRewardedCreativeAdapter(LineItem ad, CreativeAdapterDelegate delegate,
            AdReportService reportService, AdTargetingParameters targetingParameters) {
        super(ad, delegate, reportService, targetingParameters);
        // The listener manager keeps one adapter per ad unit id, so the adapter built most
        // recently for an id replaces any earlier one, which then stops getting events.
        MoPubRewardedVideoListenerManager.getInstance()
                .setCreativeAdapterForAdUnitId(mContent.getVic(), this);
    }

    @Override
    public void loadAd(Context context) {
        // With no delegate, nobody would hear the outcome, so no request is made.
        if (mDelegate == null) {
            return;
        }
        String keywords = getKeywords();
        String adUnitId = mContent.getVic();
        String customerId = getPlayerId();
        // The request carries the keywords and the player id as customer id, and passes the two
        // middle arguments as null. The result comes back later through onRewardedVideoLoadSuccess
        // or onRewardedVideoLoadFailure.
        MoPubRewardedVideoManager.RequestParameters totalParameters =
                new MoPubRewardedVideoManager.RequestParameters(keywords, null, null, customerId);
        MoPubRewardedVideos.loadRewardedVideo(adUnitId, totalParameters);
    }

    @Override
    public void cancelLoadAd() {
        // no-op
    }

    @Override
    public void resetCancelFlag() {
        // no-op
    }

    @Override
    public void destroyAd() {
        // Unregister so events for this ad unit id stop reaching a destroyed adapter. Only this
        // adapter is removed, so a newer adapter registered under the same id keeps its events.
        if (mContent != null) {
            MoPubRewardedVideoListenerManager.getInstance()
                    .removeCreativeAdapterForAdUnitId(mContent.getVic(), this);
        }
        super.destroyAd();
    }

    @Override
    public void showAd(AdContainer adContainer) {
        // no-op
    }

    @Override
    public void showDirectAd(String surfaceName) {
        // This is set before the readiness check, so a load failure reported during the show is
        // treated as a display failure.
        mIsPresenting = true;
        String adUnitId = mContent.getVic();
        AdLog.i(LOG_TAG, "showDirectAd: adUnitId=" + adUnitId);
        // If no video is ready, nothing is shown and the delegate hears of the failed display.
        if (MoPubRewardedVideos.hasRewardedVideo(adUnitId)) {
            // If building the JSON or encoding it throws, customData stays null and the video is
            // still shown without it.
            String customData = null;
            try {
                JSONObject customDataJson = new JSONObject();
                customDataJson.put(APP_ID, mAppId);
                customDataJson.put(CLIENT_ID, mClientId);
                customDataJson.put(SN_ID, mSnid);
                customDataJson.put(ZID, mZid);
                customDataJson.put(AD_SLOT_NAME, mAd.getAdSlotName());
                customDataJson.put(LINE_ITEM_ID, mAd.getLineItemId());
                customDataJson.put(CREATIVE_ID, mAd.getCreativeId());
                customDataJson.put(IMPRESSION_ID, mAd.getImpressionId());
                customDataJson.put(SURFACE_NAME, surfaceName);
                // The JSON text, for example {"appId":...,"surfaceName":...}, becomes UTF-8 bytes
                // and then Base64 with NO_WRAP, so the string has no line breaks.
                byte[] strBytes = customDataJson.toString().getBytes("UTF-8");
                customData = Base64.encodeToString(strBytes, Base64.NO_WRAP);
            } catch (Exception e) {
                AdLog.e(LOG_TAG, "showDirectAd, failed to build custom data.", e);
            }
            MoPubRewardedVideos.showRewardedVideo(adUnitId, customData);
        } else {
            // No show will follow, so the flag is cleared here to keep later load failures
            // reported as load failures.
            mIsPresenting = false;
            if (mDelegate != null) {
                mDelegate.onFailedToDisplayDirectAd(this);
            }
        }
    }

    public void onRewardedVideoLoadSuccess(String adUnitId) {
        AdLog.i(LOG_TAG, "onRewardedVideoLoadSuccess");
        if (mDelegate != null) {
            mDelegate.onLoadedAd(this);
        }
    }

    public void onRewardedVideoLoadFailure(String adUnitId,
            MoPubErrorCode errorCode) {
        AdLog.e(LOG_TAG, "onRewardedVideoLoadFailure, error code = " + errorCode);
        if (mDelegate == null) {
            return;
        }
        // Example: showDirectAd is called, then MoPub reports a load failure. The delegate gets a
        // single display failure and the flag is cleared, so the next load failure goes to
        // onFailedToLoadAd with the error code's enum name.
        if (mIsPresenting) {
            mDelegate.onFailedToDisplayDirectAd(this);
            mIsPresenting = false;
        } else {
            mDelegate.onFailedToLoadAd(this, errorCode.name());
        }
    }

    public void onRewardedVideoStarted(String adUnitId) {
        AdLog.i(LOG_TAG, "onRewardedVideoStarted");
        if (mDelegate != null) {
            // MoPub's video start is what counts as the direct ad being displayed.
            mDelegate.onDisplayedDirectAd(this);
        }
    }

    public void onRewardedVideoPlaybackError(String adUnitId,
            MoPubErrorCode errorCode) {
        AdLog.i(LOG_TAG, "onRewardedVideoPlaybackError");
        if (mDelegate != null) {
            mDelegate.onFailedToDisplayDirectAd(this);
        }
    }

    public void onRewardedVideoClicked(String adUnitId) {
        AdLog.d(LOG_TAG, "onRewardedVideoClicked");
        if (mDelegate != null) {
            mDelegate.onClickedAd(this);
        }
        // report click event
        mReportService.reportClick(mAd, null);
        mReportService.reportClickDetails(mAd, getNetworkRequestID(), getNetworkType(),
                getAdGroupId());
    }

    public void onRewardedVideoClosed(String adUnitId) {
        AdLog.d(LOG_TAG, "onRewardedVideoClosed");
        if (mDelegate != null) {
            // The delegate is first asked to close this adapter and then told that the direct ad
            // closed.
            mDelegate.onCreativeAdapterRequestClose(this);
            mDelegate.onDirectAdClosed(this);
        }
    }

    public void onRewardedVideoCompleted(String adUnitId, MoPubReward reward) {
        AdLog.d(LOG_TAG, "onRewardedVideoCompleted");
        if (mDelegate != null) {
            // The MoPub reward is not passed on; the delegate is only told to grant the incentive.
            mDelegate.onIncentivizedAdCredit();
        }
    }

    @Override
    public String getNetworkRequestID() {
        String adUnitId = mContent.getVic();
        // Returns null when ZADECustom finds no MoPub ad adapter for this ad unit id.
        AdAdapter adAdapter = ZADECustom.getMoPubRewardedVideoManagerAdAdapter(adUnitId);
        if (adAdapter != null) {
            return adAdapter.getNetworkRequestId();
        }
        return null;
    }

    @Override
    public String getNetworkType() {
        String adUnitId = mContent.getVic();
        AdAdapter adAdapter = ZADECustom.getMoPubRewardedVideoManagerAdAdapter(adUnitId);
        if (adAdapter != null) {
            return adAdapter.getNetworkType();
        }
        return null;
    }

    @Override
    public String getAdGroupId() {
        // Ad group id from impression data is preferred. If it is null or empty, the MoPub ad
        // adapter's value is used, which may also be null.
        String adGroupId = getAdGroupIdFromImpData();
        if (adGroupId != null) {
            return adGroupId;
        } else {
            return getAdGroupIdFromCustomData();
        }
    }

    private String getAdGroupIdFromImpData() {
        String adGroupId = null;
        String adUnitId = mContent.getVic();
        ImpressionData impression = ZADECustom
                .getMoPubRewardedVideoManagerImpData(adUnitId);
        // TextUtils.isEmpty treats both null and "" as missing, so an empty ad group id falls
        // through to the ad adapter lookup.
        if (impression != null && !TextUtils.isEmpty(impression.getAdGroupId())) {
            adGroupId = impression.getAdGroupId();
        }
        return adGroupId;
    }

    private String getAdGroupIdFromCustomData() {
        String adUnitId = mContent.getVic();
        AdAdapter adAdapter = ZADECustom.getMoPubRewardedVideoManagerAdAdapter(adUnitId);
        if (adAdapter != null) {
            return adAdapter.getAdGroupId();
        }
        return null;
    }

    @Override
    public Double getRevenue() {
        String adUnitId = mContent.getVic();
        ImpressionData impression = ZADECustom
                .getMoPubRewardedVideoManagerImpData(adUnitId);
        if (impression != null) {
            // Revenue comes only from the last delivered impression data for this ad unit id;
            // without it the result is null.
            return impression.getPublisherRevenue();
        }
        return null;
    }

}
