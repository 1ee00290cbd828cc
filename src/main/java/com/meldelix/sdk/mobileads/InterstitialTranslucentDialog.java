package com.meldelix.sdk.mobileads;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;

/**
 * The container of a translucent interstitial: a full-screen dialog with a transparent window
 * over the game's activity. Like InterstitialActivity, it finds its controller by delegate id,
 * reports its life cycle and shows the close button only when the controller allows closing.
 */
public class InterstitialTranslucentDialog extends Dialog implements AdContainer {

    private InterstitialAdContainerDelegate mDelegate;
    private final FrameLayout mLayout;
    private final ImageButton mCloseButton;

    public InterstitialTranslucentDialog(Context context, int delegateId) {
        super(context, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
        mDelegate = InterstitialAdContainerDelegateProvider.getDelegate(delegateId);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        mLayout = new FrameLayout(context);
        mCloseButton = InterstitialActivity.addCloseButton(mLayout, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        setContentView(mLayout);
        setCancelable(false);
        setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (mDelegate != null) {
                    mDelegate.onAdContainerHidden(InterstitialTranslucentDialog.this);
                    mDelegate.onAdContainerDestroyed(InterstitialTranslucentDialog.this);
                    mDelegate = null;
                }
            }
        });
    }

    @Override
    public void show() {
        // The controller is gone: there is nothing to show.
        if (mDelegate == null) {
            return;
        }
        super.show();
        mDelegate.onAdContainerCreated(this);
        if (mDelegate != null && isShowing()) {
            mDelegate.onAdContainerVisible(this);
        }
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
        dismiss();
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
        InterstitialActivity.showAdIn(mLayout, view);
    }
}
