/*
 * Wraps the Audience Network icon view so that SafeDK can time each constructor and switch the
 * view off. Each public constructor passes its arguments plus a StartTimeStats from startInit to a
 * private twin. The twin calls the matching MediaView constructor and then stopMeasure with the
 * same signature string. onMeasure collapses the view to nothing when the SDK is disabled.
 */
package com.facebook.ads;

import android.annotation.TargetApi;
import android.content.Context;
import android.support.annotation.Keep;
import android.support.annotation.Nullable;
import android.util.AttributeSet;

import com.safedk.android.analytics.StartTimeStats;
import com.safedk.android.internal.DexBridge;
import com.safedk.android.utils.Logger;

@Keep
@Deprecated
public class AdIconView extends MediaView {
    /**
     * Java allows no statement before this(...) or super(...), so the timer arrives as an
     * argument; that lets startInit run before the superclass constructor does.
     */
    private AdIconView(Context context, StartTimeStats instance) {
        super(context);
        instance.stopMeasure("Lcom/facebook/ads/AdIconView;-><init>(Landroid/content/Context;)V");
    }

    private AdIconView(Context context, AttributeSet attrs, StartTimeStats instance) {
        super(context, attrs);
        instance.stopMeasure("Lcom/facebook/ads/AdIconView;-><init>(Landroid/content/Context;Landroid/util/AttributeSet;)V");
    }

    private AdIconView(Context context, AttributeSet attrs, int defStyleAttr, StartTimeStats instance) {
        super(context, attrs, defStyleAttr);
        instance.stopMeasure("Lcom/facebook/ads/AdIconView;-><init>(Landroid/content/Context;Landroid/util/AttributeSet;I)V");
    }

    @TargetApi(21)
    private AdIconView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes, StartTimeStats instance) {
        super(context, attrs, defStyleAttr, defStyleRes);
        instance.stopMeasure("Lcom/facebook/ads/AdIconView;-><init>(Landroid/content/Context;Landroid/util/AttributeSet;II)V");
    }

    public AdIconView(Context context) {
        // startInit is evaluated as the argument to this(...), so logging and timing start before
        // MediaView's constructor runs.
        this(context, startInit("Lcom/facebook/ads/AdIconView;-><init>(Landroid/content/Context;)V"));
    }

    public AdIconView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, startInit("Lcom/facebook/ads/AdIconView;-><init>(Landroid/content/Context;Landroid/util/AttributeSet;)V"));
    }

    public AdIconView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, startInit("Lcom/facebook/ads/AdIconView;-><init>(Landroid/content/Context;Landroid/util/AttributeSet;I)V"));
    }

    @TargetApi(21)
    public AdIconView(Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        this(context, attrs, defStyleAttr, defStyleRes, startInit("Lcom/facebook/ads/AdIconView;-><init>(Landroid/content/Context;Landroid/util/AttributeSet;II)V"));
    }

    // Logs the constructor call and starts SafeDK timing before the superclass constructor runs
    private static StartTimeStats startInit(String signature) {
        Logger.d("FacebookAudienceNetwork|SafeDK: Execution> " + signature);
        StartTimeStats instance = StartTimeStats.getInstance();
        Logger.d("FacebookAudienceNetwork|SafeDK: Execution> " + signature);
        // The measurement key is the SDK package and the signature joined by a bar, while
        // stopMeasure later receives the signature alone.
        DexBridge.startMeasureIfSDKEnabled("com.facebook.ads|" + signature);
        return instance;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // A disabled SDK gets a zero-by-zero size, so the view takes no room in its layout and
        // MediaView's own measuring is skipped entirely.
        if (!DexBridge.isSDKEnabled("com.facebook.ads")) {
            setMeasuredDimension(0, 0);
            return;
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
