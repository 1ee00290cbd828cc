// Stand-in for the MoPub SDK's interstitial (an ad service, not rebuilt here), with the members only a
// customised MoPub has. A loaded ad is shown full screen over the activity: a tap on it is a click,
// closing it a dismissal.
package com.mopub.mobileads;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.view.View;

import com.mopub.network.AdResponse;
import com.mopub.network.ImpressionsEmitter;

/**
 * Loads through AdViewController, and once loaded, show opens a blank, tappable view in a
 * full-screen dialog. MoPub would instead display the ad network's creative. onInterstitialShown
 * fires right after the dialog opens, and the ready flag allows one show per load.
 */
public class MoPubInterstitial implements MoPubAd {

    public interface InterstitialAdListener {
        void onInterstitialLoaded(MoPubInterstitial interstitial);

        void onInterstitialFailed(MoPubInterstitial interstitial, MoPubErrorCode errorCode);

        void onInterstitialShown(MoPubInterstitial interstitial);

        void onInterstitialClicked(MoPubInterstitial interstitial);

        void onInterstitialDismissed(MoPubInterstitial interstitial);
    }

    private final Activity mActivity;
    private final String mAdUnitId;
    private final AdViewController mAdViewController;
    private InterstitialAdListener mInterstitialAdListener;
    private String mKeywords;
    private boolean mReady;
    private Dialog mDialog;

    public MoPubInterstitial(Activity activity, String adUnitId) {
        mActivity = activity;
        mAdUnitId = adUnitId;
        mAdViewController = new AdViewController(MoPubInterstitial.class.getName(), new AdViewController.Listener() {
            @Override
            public void onAdLoaded() {
                mReady = true;
                if (mInterstitialAdListener != null) {
                    mInterstitialAdListener.onInterstitialLoaded(MoPubInterstitial.this);
                }
            }

            @Override
            public void onAdFailed(MoPubErrorCode errorCode) {
                if (mInterstitialAdListener != null) {
                    mInterstitialAdListener.onInterstitialFailed(MoPubInterstitial.this, errorCode);
                }
            }
        });
    }

    public void setInterstitialAdListener(InterstitialAdListener listener) {
        mInterstitialAdListener = listener;
    }

    /**
     * The stub only keeps the keywords; MoPub sends them with the ad request for targeting.
     */
    public void setKeywords(String keywords) {
        mKeywords = keywords;
    }

    public void load() {
        mReady = false;
        mAdViewController.loadAd(mAdUnitId);
    }

    /** Shows the loaded ad once; false when none is loaded. */
    public boolean show() {
        if (!mReady) {
            return false;
        }
        mReady = false;
        View content = new View(mActivity);
        content.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mInterstitialAdListener != null) {
                    mInterstitialAdListener.onInterstitialClicked(MoPubInterstitial.this);
                }
            }
        });
        mDialog = new Dialog(mActivity, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        mDialog.setContentView(content);
        mDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (mInterstitialAdListener != null) {
                    mInterstitialAdListener.onInterstitialDismissed(MoPubInterstitial.this);
                }
            }
        });
        mDialog.show();
        ImpressionsEmitter.send(mAdUnitId, mAdViewController.getAdResponse().getImpressionData());
        if (mInterstitialAdListener != null) {
            mInterstitialAdListener.onInterstitialShown(this);
        }
        return true;
    }

    public void cancelLoadAd() {
        mAdViewController.cancelLoadAd();
    }

    public void resetCancelFlag() {
        mAdViewController.resetCancelFlag();
    }

    /** Stops reporting, then closes the ad if it is showing. */
    public void destroy() {
        mInterstitialAdListener = null;
        mAdViewController.destroy();
        if (mDialog != null) {
            mDialog.dismiss();
        }
    }

    public String getBaseAdClassName() {
        AdResponse response = mAdViewController.getAdResponse();
        return response != null ? response.getBaseAdClassName() : null;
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
