/*
 * loadAd builds the VideoView, registers this adapter for prepare, error and completion, hands the
 * view to the delegate and then sets the URI. Showing starts playback, hidden pauses it, and
 * visible resumes it unless the video has finished. mPrepared and mCompleted decide how errors and
 * visibility changes are handled.
 */
package com.meldelix.sdk.mobileads;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.view.MotionEvent;
import android.view.View;
import android.widget.VideoView;

import com.meldelix.sdk.mobileads.model.LineItem;

/**
 * Shows a video creative from the content's URL in a VideoView. Prepared is loaded; the end of
 * the video earns the incentivized credit and allows closing; a tap is a click.
 */
public class VideoCreativeAdapter extends BaseCreativeAdapter implements MediaPlayer.OnPreparedListener,
        MediaPlayer.OnErrorListener, MediaPlayer.OnCompletionListener {

    private VideoView mVideoView;
    /**
     * Decides whether an error counts as a load failure or a playback failure.
     */
    private boolean mPrepared;
    /**
     * Keeps onAdVisible from restarting a video that has already ended.
     */
    private boolean mCompleted;

    public VideoCreativeAdapter(LineItem ad, CreativeAdapterDelegate delegate, AdReportService reportService) {
        super(ad, delegate, reportService);
    }

    @Override
    public void loadAd(Context context) {
        if (mDelegate == null) {
            return;
        }
        mVideoView = new VideoView(context);
        mVideoView.setOnPreparedListener(this);
        mVideoView.setOnErrorListener(this);
        mVideoView.setOnCompletionListener(this);
        mVideoView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // A click is counted only on ACTION_UP, so one tap gives one click. Returning true
                // consumes every touch, so the VideoView's own touch handling never runs.
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    doClick();
                }
                return true;
            }
        });
        // The view is handed over before the URI is set, so it exists before onPrepared reports
        // the ad as loaded.
        mDelegate.onCreatedView(mVideoView, this);
        mVideoView.setVideoURI(Uri.parse(mContent.getPayload()));
    }

    @Override
    public void showAd(AdContainer adContainer) {
        mContainer = adContainer;
        if (mVideoView != null) {
            mContainer.showAd(mVideoView);
            // Playback starts when shown, whether or not onPrepared has already fired.
            mVideoView.start();
        }
    }

    @Override
    public View getContent() {
        return mVideoView;
    }

    @Override
    public void onAdVisible() {
        // Once the video has completed, visibility changes no longer restart it.
        if (mVideoView != null && !mCompleted) {
            mVideoView.start();
        }
    }

    @Override
    public void onAdHidden() {
        if (mVideoView != null) {
            mVideoView.pause();
        }
    }

    @Override
    public void doExplicitClick() {
        doClick();
    }

    @Override
    public void cancelLoadAd() {
    }

    @Override
    public void resetCancelFlag() {
    }

    @Override
    public void destroyAd() {
        if (mVideoView != null) {
            // stopPlayback releases the player; the nulled field turns later show and visibility
            // calls into no-ops.
            mVideoView.stopPlayback();
            mVideoView = null;
        }
        super.destroyAd();
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        mPrepared = true;
        if (mDelegate != null) {
            mDelegate.onLoadedAd(this);
        }
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        // Before it is prepared the video failed to load; later, playback ends and the ad may close.
        if (mDelegate != null && !mPrepared) {
            // For example, what 1 and extra -1004 give the message "video error 1/-1004".
            mDelegate.onFailedToLoadAd(this, "video error " + what + "/" + extra);
        } else if (mDelegate != null) {
            mDelegate.setCloseAllowed();
        }
        // Returning true marks the error as handled, so MediaPlayer does not go on to call
        // onCompletion. An error therefore never grants the credit.
        return true;
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        mCompleted = true;
        if (mDelegate != null) {
            // The credit is reported before closing is allowed.
            mDelegate.onIncentivizedAdCredit();
            mDelegate.setCloseAllowed();
        }
    }
}
