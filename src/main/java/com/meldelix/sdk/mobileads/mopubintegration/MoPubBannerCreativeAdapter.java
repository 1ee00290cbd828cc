/*
 * Loads and shows a MoPub banner as a creative. loadAd reads the keywords, optionally sends them
 * through the Amazon prebid fetcher, and then internalLoadAd builds a new MoPubView with the
 * content vic as ad unit id and auto-refresh off. The view goes to the delegate before loading
 * starts. The BannerAdListener callbacks become delegate calls and click, expand and collapse
 * reports. A loaded banner records its network class name and refresh interval, and showAd puts
 * the view into the given container. Request id, network type, ad group id and revenue are all
 * read from the current view.
 */
package com.meldelix.sdk.mobileads.mopubintegration;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import com.mopub.mobileads.MoPubErrorCode;
import com.mopub.mobileads.MoPubView;
import com.mopub.network.ImpressionData;
import com.meldelix.sdk.mobileads.AdContainer;
import com.meldelix.sdk.mobileads.AdReportService;
import com.meldelix.sdk.mobileads.AdTargetingParameters;
import com.meldelix.sdk.mobileads.CreativeAdapterDelegate;
import com.meldelix.sdk.mobileads.MeldelixAdsManager;
import com.meldelix.sdk.mobileads.amazon.MeldelixMoPubAmazonPrebidFetcher;
import com.meldelix.sdk.mobileads.model.LineItem;
import com.meldelix.sdk.mobileads.util.AdLog;

public class MoPubBannerCreativeAdapter extends BaseMoPubCreativeAdapter implements MoPubView.BannerAdListener {
    private static final String LOG_TAG = "MoPubBannerCreativeAdapter";

    /**
     * Refresh interval MoPub reported for the last loaded banner, 0 until one loads; callers can
     * only read it through getRotationInterval, since auto-refresh is off on the view.
     */
    private int mRotationInterval = 0;

    private MoPubView mMoPubBannerView;
    private MoPubView.MoPubAdSize mMaxMoPubAdSize;

    MoPubBannerCreativeAdapter(LineItem ad, CreativeAdapterDelegate delegate, AdReportService reportService, AdTargetingParameters targetingParameters, int maxBannerWidth, int maxBannerHeight) {
        super(ad, delegate, reportService, targetingParameters);
        // The MoPub ad size comes from maxBannerHeight alone through MoPubAdSize.valueOf, and the
        // same size is used for every load and reload.
        mMaxMoPubAdSize = MoPubView.MoPubAdSize.valueOf(maxBannerHeight);
    }

    @Override
    public View getContent() {
        return mMoPubBannerView;
    }

    /**
     * Before the first internalLoadAd creates a view, both cancel and reset do nothing.
     */
    @Override
    public void cancelLoadAd() {
        if (mMoPubBannerView != null) {
            mMoPubBannerView.cancelLoadAd();
        }
    }

    @Override
    public void resetCancelFlag() {
        if (mMoPubBannerView != null) {
            mMoPubBannerView.resetCancelFlag();
        }
    }


    @Override
    public void loadAd(final Context activityContext) {
        final String MOpubKeywords = getKeywords();

        // With Amazon prebid on, loading waits for the fetcher's callback, and MoPub gets the
        // keywords that callback returns rather than the original ones.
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
     * Any earlier view is destroyed first, so each load gets a new MoPubView; with no delegate the
     * method returns after that destroy and creates nothing.
     */
    public void internalLoadAd(Context activityContext, String keywords) {
        if (mMoPubBannerView != null) {
            mMoPubBannerView.destroy();
        }

        if (mDelegate == null) {
            return;
        }

        mMoPubBannerView = new MoPubView(activityContext);

        // The delegate receives the view before the listener is attached and loading starts, so it
        // has the view before any banner callback can arrive.
        mDelegate.onCreatedView(mMoPubBannerView, MoPubBannerCreativeAdapter.this);
        mMoPubBannerView.setBannerAdListener(MoPubBannerCreativeAdapter.this);
        mMoPubBannerView.setAdUnitId(mContent.getVic());
        mMoPubBannerView.setKeywords(keywords);
        // With auto-refresh off, a new banner comes only from internalLoadAd or onReusedAd.
        mMoPubBannerView.setAutorefreshEnabled(false);
        mMoPubBannerView.loadAd(mMaxMoPubAdSize);
    }

    @Override
    public void destroyAd() {
        // The listener is cleared and the field nulled after destroy, so this view's later
        // callbacks no longer reach the adapter and getContent returns null.
        if (mMoPubBannerView != null) {
            mMoPubBannerView.destroy();
            mMoPubBannerView.setBannerAdListener(null);
            mMoPubBannerView = null;
        }
        super.destroyAd();
    }

    @Override
    public void showAd(final AdContainer container) {
        // The container is kept even when no view exists yet; in that case nothing is shown.
        mContainer = container;
        if (mMoPubBannerView != null) {
            mContainer.showAd(mMoPubBannerView);
            onAdVisible();
        }
    }

    public int getRotationInterval() {
        return mRotationInterval;
    }

    @Override
    public void onReusedAd(LineItem ad) {
        AdLog.i(LOG_TAG, "onReusedAd");
        // Reuse reloads the existing view with its earlier ad unit id and keywords instead of
        // building a new view.
        if (mMoPubBannerView != null) {
            mMoPubBannerView.loadAd(mMaxMoPubAdSize);
        }
    }

    @Override
    public void onBannerClicked(MoPubView banner) {
        AdLog.i(LOG_TAG, "onBannerClicked");

        if (mDelegate != null) {
            mDelegate.onClickedAd(MoPubBannerCreativeAdapter.this);
        }

        // The click is reported even with no delegate; the detail report takes request id, class
        // name and ad group id from the current view.
        mReportService.reportClick(mAd, null);
        mReportService.reportClickDetails(mAd, this.getNetworkRequestID(), this.getNetworkType(),this.getAdGroupId());
    }

    @Override
    public void onBannerCollapsed(MoPubView banner) {
        AdLog.d(LOG_TAG, "onBannerCollapsed");
        mReportService.reportBannerCollapseDetails(mAd, this.getNetworkRequestID(), this.getNetworkType(),this.getAdGroupId());
    }

    @Override
    public void onBannerExpanded(MoPubView banner) {
        AdLog.d(LOG_TAG, "onBannerExpanded");
        mReportService.reportBannerExpandDetails(mAd, this.getNetworkRequestID(), this.getNetworkType(),this.getAdGroupId());
    }

    @Override
    public void onBannerFailed(MoPubView banner, MoPubErrorCode errorCode) {
        AdLog.e(LOG_TAG, "onBannerFailed, error code = " + errorCode);

        if (mDelegate != null) {
            mDelegate.onFailedToLoadAd(MoPubBannerCreativeAdapter.this, errorCode.name());
        }
    }

    @Override
    public void onBannerLoaded(MoPubView banner) {
        AdLog.i(LOG_TAG, "onBannerLoaded");
        // mNetwork and the rotation interval are taken from the loaded banner before the delegate
        // is told of the load.
        mNetwork = banner.getBaseAdClassName();
        mRotationInterval = banner.getRefreshInterval();
        mDelegate.onLoadedAd(MoPubBannerCreativeAdapter.this);
    }

    @Override
    public String getNetworkRequestID() {
        return mMoPubBannerView.getRequestID();
    }

    @Override
    public String getNetworkType() {
        return mMoPubBannerView.getBaseAdClassName();
    }

    /**
     * The ad group id from impression data wins; if it is null or empty, the view's own ad group
     * id is used.
     */
    @Override
    public String getAdGroupId() {
        String adGroup = getAdGroupIdFromImpData();
        if (TextUtils.isEmpty(adGroup)) {
            adGroup = mMoPubBannerView.getAdGroupId();
        }
        return adGroup;
    }

    private String getAdGroupIdFromImpData() {
        ImpressionData impData = ZADECustom.getImpressionData(mMoPubBannerView);
        String adGroup = null;
        if (impData != null) {
            adGroup = impData.getAdGroupId();
        }
        return adGroup;
    }

    /**
     * Null when no impression data is available; otherwise the publisher revenue it carries.
     */
    @Override
    public Double getRevenue (){
        Double revenue = null;
        ImpressionData impData = ZADECustom.getImpressionData(mMoPubBannerView);
        if (impData != null) {
        revenue =  impData.getPublisherRevenue();
        }
        return revenue;
    }
}
