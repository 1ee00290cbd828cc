package com.meldelix.sdk.mobileads;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

import com.meldelix.sdk.mobileads.util.AdLog;

/**
 * Banner container view.
 * This can be embedded in the view as needed by the developer
 */
public class BannerView extends RelativeLayout implements BannerAd{

    private static final String LOG_TAG = "BannerView";

    /**
     * Stores the view of the Mobile Ad Library that will be shown
     */
    private View mContentView;

    /**
     * Stores a reference to the Banner Ad currently being displayed
     */
    private BannerAd mBannerAd;

    /**
     * Stores a reference to the ContainerDelegate
     */
    private BannerAdContainerDelegate mAdContainerDelegate;

    /**
     * Proxy for the Ad Container
     */
    private AdContainer mProxy = new BannerViewProxy(this);

    /**
     * The screen receiver that will handle the user presents and screen locks
     */
    ScreenReceiver mScreenReceiver;

    /**
     * When set, onInterceptTouchEvent takes every touch away from the content view. Only
     * disableWebViewInteraction sets it and nothing clears it.
     */
    private boolean mWebInteractionDisabled;

    /**
     * Nothing to do here.
     * @see com.meldelix.sdk.mobileads.BannerAd#precache()
     */
    @Override
    public void precache() {

    }

    /**
     * Package-private; callers must run initialize before destroy, the visibility callbacks or any
     * forwarding method, since those dereference mBannerAd and mAdContainerDelegate.
     */
    BannerView(final Context context){
        super(context);
    }

    /**
     * Each call registers a new screen receiver, and destroy unregisters only the one last stored,
     * so call this once per view.
     */
    void initialize(final BannerAd bannerAd, final BannerAdContainerDelegate delegate){
        mAdContainerDelegate = delegate;
        mBannerAd = bannerAd;
        registerScreenReceiver();

    }

    AdContainer getAdContainer(){
        return mProxy;
    }

    void showAd(final View contentView){
        // Lets remove a previous content view
        if (mContentView != null){
            // Removing the old view first keeps at most one content child in this layout.
            removeView(mContentView);
            mContentView = null;
        }

        // Fill the parent, centered horizontally
        LayoutParams contentViewParams = new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
        contentViewParams.addRule(RelativeLayout.CENTER_HORIZONTAL);

        mContentView = contentView;
        // contentView must not be null; setVisibility below dereferences it.
        addView(mContentView, contentViewParams);

        // Always make sure we can see the content view
        mContentView.setVisibility(View.VISIBLE);

        // Lets make sure that the content view is always brought to the front
        mContentView.bringToFront();

    }

    public BannerAdContainerDelegate getBannerAdContainerDelegate(){
        return mAdContainerDelegate;
    }

    public BannerAd getBannerAd(){
        return mBannerAd;
    }

    /**
     * @see com.meldelix.sdk.mobileads.BannerAd#destroy()
     */
    @Override
    public void destroy(){
        if (mScreenReceiver != null){
            // Nulling the field makes a second destroy skip unregisterReceiver, which throws
            // IllegalArgumentException for a receiver that is not registered. mBannerAd.destroy
            // still runs on every call.
            getContext().unregisterReceiver(mScreenReceiver);
            mScreenReceiver = null;
        }

        mBannerAd.destroy();
    }

    /**
     * @see com.meldelix.sdk.mobileads.BannerAd#addTargetingParameter(java.lang.String, com.meldelix.sdk.mobileads.AdTargetingValue)
     */
    @Override
    public void addTargetingParameter(String key, AdTargetingValue value) {
        mBannerAd.addTargetingParameter(key, value);
    }

    /**
     * @see com.meldelix.sdk.mobileads.BannerAd#removeTargetingParameter(java.lang.String)
     */
    @Override
    public void removeTargetingParameter(String key) {
        mBannerAd.removeTargetingParameter(key);
    }

    /**
     * @see com.meldelix.sdk.mobileads.BannerAd#removeAllTargetingParameters()
     */
    @Override
    public void removeAllTargetingParameters() {
        mBannerAd.removeAllTargetingParameters();
    }

    /**
     * @see com.meldelix.sdk.mobileads.BannerAd#setDelegate(com.meldelix.sdk.mobileads.BannerAdDelegate)
     */
    @Override
    public void setDelegate(BannerAdDelegate delegate) {
        mBannerAd.setDelegate(delegate);
    }

    /**
     * @see com.meldelix.sdk.mobileads.BannerAd#onViewHidden()
     */
    @Override
    public void onViewHidden() {
        mBannerAd.onViewHidden();
        // The ad is notified before the container delegate, and both always receive the same proxy
        // instance.
        this.mAdContainerDelegate.onAdContainerHidden(this.mProxy);
    }

    /**
     * @see com.meldelix.sdk.mobileads.BannerAd#onViewShown()
     */
    @Override
    public void onViewShown() {
        mBannerAd.onViewShown();
        this.mAdContainerDelegate.onAdContainerVisible(this.mProxy);
    }

    @Override
    public void disableWebViewInteraction() {
        this.mWebInteractionDisabled = true;
        // This replaces any touch listener already set on this view.
        setOnTouchListener(new OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Returning true for every other action claims the gesture from ACTION_DOWN
                // onward, so the matching ACTION_UP reaches this listener. One tap gives exactly
                // one doExplicitClick.
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    mAdContainerDelegate.doExplicitClick();

                    return false;
                } else {
                    return true;
                }

            }

        });

    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // Intercepting sends the whole gesture to this view's own listener instead of the content
        // view.
        if (this.mWebInteractionDisabled) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * @see com.meldelix.sdk.mobileads.BannerAd#setFacebookDelegate(com.meldelix.sdk.mobileads.FacebookDelegate)
     */
    @Override
    public void setFacebookDelegate(FacebookDelegate facebookDelegate){
        mBannerAd.setFacebookDelegate(facebookDelegate);
    }

    @Override
    protected void onWindowVisibilityChanged(int visibility) {
        // Lets make sure we call the super
        super.onWindowVisibilityChanged(visibility);

        // On VISIBLE only the container delegate is told and mBannerAd.onViewShown is not called.
        // INVISIBLE or GONE goes through onViewHidden, which notifies both.
        if (visibility == View.VISIBLE){
            mAdContainerDelegate.onAdContainerVisible(mProxy);
        }
        else{
            this.onViewHidden();
        }
    }

    /**
     * Register the screen receiver with the context
     */
    private void registerScreenReceiver(){
        // Lets register for the user present or user not present action
        mScreenReceiver = new ScreenReceiver();
        IntentFilter actionIntentFilter = new IntentFilter(Intent.ACTION_SCREEN_OFF);
        // USER_PRESENT arrives after the keyguard is dismissed rather than at screen-on, so the
        // banner is not reported visible behind the lock screen.
        actionIntentFilter.addAction(Intent.ACTION_USER_PRESENT);
        getContext().registerReceiver(mScreenReceiver, actionIntentFilter);
    }

    /**
     * The class that will handle the user presents and screen locks
     */
    protected class ScreenReceiver extends BroadcastReceiver{

        @Override
        public void onReceive(final Context context, final Intent intent) {
            String action = intent.getAction();
            // The isShown checks drop broadcasts while this view or any ancestor is not visible.
            if (Intent.ACTION_SCREEN_OFF.equals(action) && isShown()){
                if (AdLog.isEnabled()){
                    AdLog.d(BannerView.LOG_TAG, "Rotation. Screen lock occurred");
                }
                BannerView.this.onViewHidden();
            }
            else if (Intent.ACTION_USER_PRESENT.equals(action) && isShown()){
                if (AdLog.isEnabled()){
                    AdLog.d(BannerView.LOG_TAG, "Rotation. User is now present");
                }
                // Unlike the screen-off path, only the container delegate is notified here, not
                // mBannerAd.
                mAdContainerDelegate.onAdContainerVisible(mProxy);
            }

        }

    }

}
