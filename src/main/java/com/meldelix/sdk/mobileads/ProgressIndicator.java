/*
 * Draws an ad's progress inside a given RelativeLayout as either a countdown timer with a rotating
 * ring or a power bar. initialize stores the duration in milliseconds and inflates the layout for
 * the chosen type. update is then called with the elapsed milliseconds to refresh the label or the
 * bar. pause and stop reset the timer's rotation. Until initialize runs the type is null, so
 * update, pause and stop do nothing.
 */
package com.meldelix.sdk.mobileads;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.meldelix.sdk.mobileads.model.AdContent;

public class ProgressIndicator {

    private RelativeLayout                      mParent;
    private TextView                            mTimerLabel;

    private Context                             mContext;

    /**
     * Total ad length in milliseconds; the timer divides it by 1000 for whole seconds.
     */
    private int                                 mDuration;
    private Animation                           mTimerAnimation;
    private View                                mAnimatedView;

    private ProgressBar                         mPowerBar;

    private AdContent.ProgressType              mProgressType;

    public void initialize(final RelativeLayout parent, final AdContent.ProgressType progressType, final int duration) {
        mParent = parent;
        mProgressType = progressType;
        mDuration = duration;
        mContext = parent.getContext();

        // Any other progress type inflates nothing, and update then changes nothing.
        if (mProgressType.equals(AdContent.ProgressType.TIMER)) {
            setupTimer();
        }
        else if (mProgressType.equals(AdContent.ProgressType.POWER_BAR)) {
            setupPowerBar();
        }
    }

    private void setupPowerBar() {
        // With attachToRoot true, inflate returns mParent itself, so the lookup searches the whole
        // parent.
        RelativeLayout powerBarParent = (RelativeLayout) LayoutInflater.from(mContext).inflate(AdResource.layout.power_bar.id(mContext), mParent, true);

        mPowerBar = (ProgressBar) powerBarParent.findViewById(AdResource.id.powerBar.id(mContext));

    }

    private void setupTimer() {
        RelativeLayout timerLayout = (RelativeLayout) LayoutInflater.from(mContext).inflate(AdResource.layout.timer.id(mContext), mParent, true);
        mTimerLabel = (TextView) timerLayout.findViewById(AdResource.id.timerLabel.id(mContext));

        // Integer division drops the remainder, e.g. 15500 ms gives 15 and the label "15". Under
        // 1000 ms gives 0, and the label keeps its layout text.
        int timerSeconds = mDuration / 1000;
        if (timerSeconds > 0) {
            setTimerLabel(timerSeconds);
        }

        Drawable drawable = mContext.getResources().getDrawable(AdResource.drawable.timer_circle.id(mContext));

        mAnimatedView = timerLayout.findViewById(AdResource.id.timerAnimationView.id(mContext));
        setBackgroundUniversal(mAnimatedView, drawable);

        mTimerAnimation = AnimationUtils.loadAnimation(mContext, AdResource.anim.timer_rotate.id(mContext));
        // The ring starts rotating as soon as the timer is set up, before any update.
        mAnimatedView.startAnimation(mTimerAnimation);
    }

    public void update(final float currentTime) {
        if (mProgressType == null) {
            return;
        }

        if (mProgressType.equals(AdContent.ProgressType.TIMER)) {
            // Shows whole seconds left, rounded toward zero; with 15000 ms total and 4200 ms
            // elapsed, (15000-4200)/1000 = 10.
            int timeLeft = (mDuration - (int) currentTime) / 1000;
            setTimerLabel(timeLeft);
        }
        else if (mProgressType.equals(AdContent.ProgressType.POWER_BAR)) {
            // Elapsed share as a percentage, truncated to an int; 4500 ms of 15000 gives 30.
            float percentTime = (currentTime / mDuration) * 100;
            mPowerBar.setProgress((int) percentTime);
        }
    }

    public void pause() {
        if (mProgressType != null && mProgressType.equals(AdContent.ProgressType.TIMER)) {
            // reset rewinds the loaded animation; as shown, pause and stop do the same thing.
            mTimerAnimation.reset();
        }
    }

    public void stop() {
        if (mProgressType != null && mProgressType.equals(AdContent.ProgressType.TIMER)) {
            mTimerAnimation.reset();
        }
    }

    private void setBackgroundUniversal(View view, Drawable backgroundDrawable) {
        // setBackground exists only from API 16, so older devices use the earlier setter.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            view.setBackground(backgroundDrawable);
        } else {
            view.setBackgroundDrawable(backgroundDrawable);
        }
    }

    private void setTimerLabel(int timeLeft) {
        // Pads to at least two digits, so 5 shows as "05" and 120 as "120".
        mTimerLabel.setText(String.format("%02d", timeLeft));
    }
}
