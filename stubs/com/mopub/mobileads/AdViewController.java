// Stand-in for the MoPub SDK's ad loader behind a banner or interstitial (an ad service, not rebuilt
// here): asks the stand-in ad server (AdResponse) and answers on the main thread; the answer is kept in
// the private field mAdResponse, which the ads SDK reads by name.
package com.mopub.mobileads;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.mopub.network.AdResponse;

public class AdViewController {

    interface Listener {
        void onAdLoaded();

        void onAdFailed(MoPubErrorCode errorCode);
    }

    private final String mBaseAdClassName;
    private final Listener mListener;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private AdResponse mAdResponse;
    private boolean mCancelled;

    AdViewController(String baseAdClassName, Listener listener) {
        mBaseAdClassName = baseAdClassName;
        mListener = listener;
    }

    /** An empty ad unit id fails; an answer arriving while the load is cancelled is dropped. */
    void loadAd(final String adUnitId) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mCancelled) {
                    return;
                }
                if (TextUtils.isEmpty(adUnitId)) {
                    mListener.onAdFailed(MoPubErrorCode.MISSING_AD_UNIT_ID);
                    return;
                }
                mAdResponse = AdResponse.request(adUnitId, mBaseAdClassName);
                mListener.onAdLoaded();
            }
        });
    }

    void cancelLoadAd() {
        mCancelled = true;
    }

    void resetCancelFlag() {
        mCancelled = false;
    }

    void destroy() {
        mHandler.removeCallbacksAndMessages(null);
    }

    AdResponse getAdResponse() {
        return mAdResponse;
    }
}
