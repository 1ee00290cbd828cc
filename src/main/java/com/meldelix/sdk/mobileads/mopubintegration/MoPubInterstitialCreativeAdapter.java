/*
 * Loads and presents a MoPub full-screen interstitial as a direct creative. loadAd gets the
 * keywords, optionally through the Amazon prebid fetcher, and then internalLoadAd builds a new
 * MoPubInterstitial for the content vic and starts loading. The ad is shown through showDirectAd,
 * not showAd. mIsPresenting, set while a show is pending, lets onInterstitialFailed report a
 * display failure instead of a load failure. Callbacks go to the delegate and clicks are reported.
 * Request id, network type, ad group id and revenue come from the current interstitial, with empty
 * or null values when there is none.
 */
package com.meldelix.sdk.mobileads.mopubintegration;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.mopub.mobileads.MoPubErrorCode;
import com.mopub.mobileads.MoPubInterstitial;
import com.mopub.network.ImpressionData;
import com.meldelix.sdk.mobileads.AdContainer;
import com.meldelix.sdk.mobileads.AdReportService;
import com.meldelix.sdk.mobileads.AdTargetingParameters;
import com.meldelix.sdk.mobileads.CreativeAdapterDelegate;
import com.meldelix.sdk.mobileads.MeldelixAdsManager;
import com.meldelix.sdk.mobileads.amazon.MeldelixMoPubAmazonPrebidFetcher;
import com.meldelix.sdk.mobileads.model.LineItem;
import com.meldelix.sdk.mobileads.util.AdLog;

public class MoPubInterstitialCreativeAdapter extends BaseMoPubCreativeAdapter implements MoPubInterstitial.InterstitialAdListener {
    private static final String LOG_TAG = "MoPubInterstitialCreativeAdapter";
    /**
     * Volatile, so a write on one thread is visible to reads on others; it is replaced on each
     * load and nulled by destroyAd.
     */
    private volatile MoPubInterstitial mMoPubInterstitial;
    /**
     * True from showDirectAd until dismissal, a false show() or a failure callback; it decides
     * which failure onInterstitialFailed reports.
     */
    private boolean mIsPresenting = false;

    MoPubInterstitialCreativeAdapter(LineItem ad, CreativeAdapterDelegate delegate, AdReportService reportService, AdTargetingParameters targetingParameters) {
        super(ad, delegate, reportService, targetingParameters);
    }

    /**
     * Left empty, because interstitials are presented through showDirectAd and no container is
     * used.
     */
    @Override
    public void showAd(final AdContainer container) {
    }

    @Override
    public void cancelLoadAd() {
        if (mMoPubInterstitial != null) {
            mMoPubInterstitial.cancelLoadAd();
        }
    }

    @Override
    public void resetCancelFlag() {
        if (mMoPubInterstitial != null) {
            mMoPubInterstitial.resetCancelFlag();
        }
    }

    @Override
    public void loadAd(final Context activityContext) {
        final String MOpubKeywords = getKeywords();

        // With Amazon prebid on, loading waits for the fetcher's callback, and MoPub gets the
        // keywords the callback returns.
        if (MeldelixAdsManager.isAmazonPrebidEnabled) {
            MeldelixMoPubAmazonPrebidFetcher prebidFetcher = new MeldelixMoPubAmazonPrebidFetcher(mAd.getAdSlotType(), mContent.getVic(), mAd.getRequestId());
            prebidFetcher.performPrebidAdLoad(MOpubKeywords, new MeldelixMoPubAmazonPrebidFetcher.FetcherCallback() {
                @Override
                public void onResult(String keywords) {
                    internalLoadAd(activityContext,keywords);
                }
            });
        } else {
            internalLoadAd(activityContext,MOpubKeywords);
        }

    }
    /**
     * activityContext must be an Activity, since it is cast for the MoPubInterstitial constructor,
     * and any other Context throws ClassCastException. An earlier interstitial is destroyed first;
     * with no delegate nothing new is built.
     */
    public void internalLoadAd(Context activityContext, String keywords){
        if (mMoPubInterstitial != null) {
            mMoPubInterstitial.destroy();
        }

        if (mDelegate == null) {
            return;
        }

        mMoPubInterstitial = new MoPubInterstitial((Activity)activityContext, mContent.getVic());
        mMoPubInterstitial.setInterstitialAdListener(MoPubInterstitialCreativeAdapter.this);
        mMoPubInterstitial.setKeywords(keywords);
        mMoPubInterstitial.load();
    }
    @Override
    public void destroyAd() {
        if (mMoPubInterstitial != null) {
            mMoPubInterstitial.destroy();
            mMoPubInterstitial = null;
        }
        super.destroyAd();
    }

    @Override
    public void showDirectAd(String placement) {
        if (mMoPubInterstitial != null) {
            // The flag is set before show(), so a failure callback raised during the show is
            // reported as a display failure.
            mIsPresenting = true;
            // show() is false when no ad is loaded; the delegate then hears of the failed display.
            if (!mMoPubInterstitial.show()) {
                mIsPresenting = false;
                if (mDelegate != null) {
                    mDelegate.onFailedToDisplayDirectAd(MoPubInterstitialCreativeAdapter.this);
                }
            }
        }
    }

    @Override
    public void onInterstitialClicked(MoPubInterstitial interstitial) {
        AdLog.d(LOG_TAG, "onInterstitialClicked");
        if (mDelegate != null) {
            mDelegate.onClickedAd(MoPubInterstitialCreativeAdapter.this);
        }

        // The click is reported even when there is no delegate.
        mReportService.reportClick(mAd, null);
        mReportService.reportClickDetails(mAd, this.getNetworkRequestID(), this.getNetworkType(),this.getAdGroupId());
    }

    @Override
    public void onInterstitialDismissed(MoPubInterstitial interstitial) {
        AdLog.d(LOG_TAG, "onInterstitialDismissed");
        mDelegate.onDirectAdClosed(MoPubInterstitialCreativeAdapter.this);
        mIsPresenting = false;
    }

    @Override
    public void onInterstitialFailed(MoPubInterstitial interstitial, MoPubErrorCode errorCode) {
        AdLog.e(LOG_TAG, "onInterstitialFailed, error code = " + errorCode);

        // Example: a loaded ad is passed to showDirectAd, which sets the flag, and MoPub then
        // fails, so onFailedToDisplayDirectAd is called and the flag is cleared. A failure with no
        // show pending goes to onFailedToLoadAd with the error code's name.
        if (mIsPresenting) {
            mDelegate.onFailedToDisplayDirectAd(MoPubInterstitialCreativeAdapter.this);
            mIsPresenting = false;
        } else {
            mDelegate.onFailedToLoadAd(MoPubInterstitialCreativeAdapter.this, errorCode.name());
        }
    }

    @Override
    public void onInterstitialLoaded(MoPubInterstitial interstitial) {
        AdLog.i(LOG_TAG, "onInterstitialLoaded");
        mNetwork = interstitial.getBaseAdClassName();
        mDelegate.onLoadedAd(MoPubInterstitialCreativeAdapter.this);
    }

    @Override
    public void onInterstitialShown(MoPubInterstitial interstitial) {
        AdLog.d(LOG_TAG, "onInterstitialShown");
        mDelegate.onDisplayedDirectAd(MoPubInterstitialCreativeAdapter.this);
    }

    @Override
    public String getNetworkRequestID() {
        // Returns an empty string rather than null when no interstitial exists.
        String requestId = "";
        if(mMoPubInterstitial != null) {
            requestId = mMoPubInterstitial.getRequestID();
        }
        return requestId;
    }

    @Override
    public String getNetworkType() {
        // Returns null when no interstitial exists, unlike getNetworkRequestID.
        String adClassName = null;
        if(mMoPubInterstitial != null) {
            adClassName = mMoPubInterstitial.getBaseAdClassName();
        }
        return adClassName;
    }

    @Override
    public String getAdGroupId() {
        // Impression data comes first; if it is null or empty, the interstitial's own ad group id
        // is used, or "" when there is no interstitial.
        String adGroup = getAdGroupIdFromImpData();
        if (TextUtils.isEmpty(adGroup)) {
            adGroup = "";
            if (mMoPubInterstitial != null) {
                adGroup = mMoPubInterstitial.getAdGroupId();
            }
        }
        return adGroup;
    }

    private String getAdGroupIdFromImpData() {
        String adGroup = null;
        ImpressionData impData = getImpressionData();
        if (impData != null) {
            adGroup = impData.getAdGroupId();
        }
        return adGroup;
    }

    private ImpressionData getImpressionData() {
        // The null check here means both the ad group and the revenue lookups get null when no
        // interstitial exists.
        return mMoPubInterstitial == null ? null : ZADECustom.getImpressionData(mMoPubInterstitial);
    }

    @Override
    public Double getRevenue (){
        Double revenue = null;
        ImpressionData impData = getImpressionData();
        if (impData != null) {
            revenue =  impData.getPublisherRevenue();
        }
        return revenue;
    }
}
