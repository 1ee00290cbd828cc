package com.meldelix.sdk.mobileads.mraid;

import android.content.Context;
import android.graphics.Color;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * The web view an MRAID (HTML) creative is rendered in. It reports the end of the page load, a
 * failed load, the creative's request to close, and the user's navigation away from the
 * creative, which counts as a click.
 */
public class MRAIDWebView extends WebView {

    /**
     * Where the creative is placed: inline in a banner, or full screen.
     */
    public enum PlacementType {
        Inline,
        Interstitial
    }

    /**
     * What the web view tells its creative adapter.
     */
    public interface Listener {
        void onPageLoaded(MRAIDWebView view);

        void onPageFailed(MRAIDWebView view, String errorMessage);

        void onClick(MRAIDWebView view);

        void onClose(MRAIDWebView view);
    }

    private Listener mListener;
    private boolean mPageLoaded;

    public MRAIDWebView(Context context, PlacementType placementType, Listener listener) {
        super(context);
        mListener = listener;
        getSettings().setJavaScriptEnabled(true);
        // An inline creative lies over the game's own view; a full-screen one on black.
        setBackgroundColor(placementType == PlacementType.Inline ? Color.TRANSPARENT : Color.BLACK);
        setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                // Only the first page is the creative; pages opened from it are clicks.
                if (!mPageLoaded && mListener != null) {
                    mPageLoaded = true;
                    mListener.onPageLoaded(MRAIDWebView.this);
                }
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                if (!mPageLoaded && mListener != null) {
                    mListener.onPageFailed(MRAIDWebView.this, description);
                }
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // The creative never navigates itself: "mraid://close" asks to close the ad, any
                // other link is a click, whose click-through the adapter opens.
                if (mListener != null && url.startsWith("mraid://close")) {
                    mListener.onClose(MRAIDWebView.this);
                } else if (mListener != null) {
                    mListener.onClick(MRAIDWebView.this);
                }
                return true;
            }
        });
    }

    /**
     * Loads the creative's markup.
     */
    public void loadCreative(String markup) {
        loadDataWithBaseURL(null, markup, "text/html", "UTF-8", null);
    }

    @Override
    public void destroy() {
        mListener = null;
        super.destroy();
    }
}
