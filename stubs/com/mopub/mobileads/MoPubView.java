// Stand-in for the MoPub SDK's banner view (an ad service, not rebuilt here), with the members only a
// customised MoPub has. A loaded banner counts an impression while it is on screen; a tap on it is a click.
package com.mopub.mobileads;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

import com.mopub.network.AdResponse;
import com.mopub.network.ImpressionsEmitter;

/**
 * A banner that loads through AdViewController and reports one impression for each loaded answer,
 * at load time or when it is next attached to a window. In this stub any tap on the whole view
 * counts as a click once an answer exists. onBannerExpanded and onBannerCollapsed are never
 * called, unlike MoPub, where rich-media banners expand and collapse.
 */
public class MoPubView extends FrameLayout implements MoPubAd {

    private static final int REFRESH_INTERVAL_MILLIS = 60000;

    public interface BannerAdListener {
        void onBannerLoaded(MoPubView banner);

        void onBannerFailed(MoPubView banner, MoPubErrorCode errorCode);

        void onBannerClicked(MoPubView banner);

        void onBannerExpanded(MoPubView banner);

        void onBannerCollapsed(MoPubView banner);
    }

    public enum MoPubAdSize {
        MATCH_VIEW(-1), HEIGHT_50(50), HEIGHT_90(90), HEIGHT_250(250);

        private final int mHeight;

        MoPubAdSize(int height) {
            mHeight = height;
        }

        /** The tallest size within the given height; MATCH_VIEW when none fits. */
        public static MoPubAdSize valueOf(int height) {
            MoPubAdSize size = MATCH_VIEW;
            for (MoPubAdSize candidate : values()) {
                if (candidate.mHeight > 0 && candidate.mHeight <= height) {
                    size = candidate;
                }
            }
            return size;
        }
    }

    private final AdViewController mAdViewController;
    private BannerAdListener mBannerAdListener;
    private String mAdUnitId;
    private String mKeywords;
    private MoPubAdSize mAdSize;
    private boolean mAutorefreshEnabled = true;
    private boolean mImpressionTracked;

    public MoPubView(Context context) {
        super(context);
        mAdViewController = new AdViewController(MoPubView.class.getName(), new AdViewController.Listener() {
            @Override
            public void onAdLoaded() {
                mImpressionTracked = false;
                if (isAttachedToWindow()) {
                    trackImpression();
                }
                if (mBannerAdListener != null) {
                    mBannerAdListener.onBannerLoaded(MoPubView.this);
                }
            }

            @Override
            public void onAdFailed(MoPubErrorCode errorCode) {
                if (mBannerAdListener != null) {
                    mBannerAdListener.onBannerFailed(MoPubView.this, errorCode);
                }
            }
        });
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mAdViewController.getAdResponse() != null && mBannerAdListener != null) {
                    mBannerAdListener.onBannerClicked(MoPubView.this);
                }
            }
        });
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        trackImpression();
    }

    private void trackImpression() {
        AdResponse response = mAdViewController.getAdResponse();
        if (response != null && !mImpressionTracked) {
            mImpressionTracked = true;
            ImpressionsEmitter.send(mAdUnitId, response.getImpressionData());
        }
    }

    public void setBannerAdListener(BannerAdListener listener) {
        mBannerAdListener = listener;
    }

    public void setAdUnitId(String adUnitId) {
        mAdUnitId = adUnitId;
    }

    /**
     * The stub only keeps the keywords; MoPub sends them with the ad request.
     */
    public void setKeywords(String keywords) {
        mKeywords = keywords;
    }


    /** The stand-in loads only when asked, so the flag is only kept. */
    public void setAutorefreshEnabled(boolean enabled) {
        mAutorefreshEnabled = enabled;
    }

    public void loadAd(MoPubAdSize adSize) {
        mAdSize = adSize;
        mAdViewController.loadAd(mAdUnitId);
    }

    public void cancelLoadAd() {
        mAdViewController.cancelLoadAd();
    }

    public void resetCancelFlag() {
        mAdViewController.resetCancelFlag();
    }

    public void destroy() {
        mAdViewController.destroy();
    }

    public String getBaseAdClassName() {
        AdResponse response = mAdViewController.getAdResponse();
        return response != null ? response.getBaseAdClassName() : null;
    }

    public int getRefreshInterval() {
        return REFRESH_INTERVAL_MILLIS;
    }

    public String getRequestID() {
        AdResponse response = mAdViewController.getAdResponse();
        return response != null ? response.getRequestId() : null;
    }

    public String getAdGroupId() {
        AdResponse response = mAdViewController.getAdResponse();
        return response != null ? response.getAdGroupId() : null;
    }

    private AdViewController getAdViewController() {
        return mAdViewController;
    }
}
