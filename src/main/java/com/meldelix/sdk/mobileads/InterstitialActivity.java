package com.meldelix.sdk.mobileads;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;

/**
 * The full-screen container of an interstitial. The controller that started it is found through
 * the "DELEGATE_ID" extra; the activity reports its life cycle to it and shows the close button
 * only when the controller allows closing.
 */
public class InterstitialActivity extends Activity implements AdContainer {

    static final String DELEGATE_ID = "DELEGATE_ID";

    private InterstitialAdContainerDelegate mDelegate;
    private FrameLayout mLayout;
    private ImageButton mCloseButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mDelegate = InterstitialAdContainerDelegateProvider.getDelegate(getIntent().getIntExtra(DELEGATE_ID, 0));
        // The controller is gone (destroyed, or the process restarted): there is nothing to show.
        if (mDelegate == null) {
            finish();
            return;
        }
        mLayout = new FrameLayout(this);
        mLayout.setBackgroundColor(Color.BLACK);
        mCloseButton = addCloseButton(mLayout, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mDelegate.onUserRequestedClose(InterstitialActivity.this);
            }
        });
        setContentView(mLayout);
        mDelegate.onAdContainerCreated(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (mDelegate != null) {
            mDelegate.onAdContainerVisible(this);
        }
    }

    @Override
    protected void onPause() {
        if (mDelegate != null) {
            mDelegate.onAdContainerHidden(this);
        }
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        if (mDelegate != null) {
            mDelegate.onAdContainerDestroyed(this);
            mDelegate = null;
        }
        super.onDestroy();
    }

    /**
     * Back is a close request, which the controller grants only when closing is allowed.
     */
    @Override
    public void onBackPressed() {
        if (mDelegate != null) {
            mDelegate.onUserRequestedClose(this);
        }
    }

    @Override
    public void closeAd() {
        finish();
    }

    @Override
    public Context getContext() {
        return this;
    }

    @Override
    public void showCloseButton() {
        mCloseButton.setVisibility(View.VISIBLE);
    }

    @Override
    public void hideCloseButton() {
        mCloseButton.setVisibility(View.GONE);
    }

    @Override
    public void showAd(View view) {
        showAdIn(mLayout, view);
    }

    /**
     * Adds the close button, hidden until closing is allowed, to a container's layout.
     */
    static ImageButton addCloseButton(FrameLayout layout, View.OnClickListener listener) {
        ImageButton closeButton = new ImageButton(layout.getContext());
        closeButton.setImageResource(android.R.drawable.ic_menu_close_clear_cancel);
        closeButton.setBackgroundColor(Color.TRANSPARENT);
        closeButton.setVisibility(View.GONE);
        closeButton.setOnClickListener(listener);
        layout.addView(closeButton, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.END));
        return closeButton;
    }

    /**
     * The ad fills a container's layout under the close button.
     */
    static void showAdIn(FrameLayout layout, View view) {
        if (view.getParent() instanceof ViewGroup) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
        layout.addView(view, 0, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
    }
}
