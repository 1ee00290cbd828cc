/*
 * Downloads an image creative and turns it into a clickable ImageView. loadAd reads the payload
 * URL, then opens and decodes it on the shared thread pool. The bitmap or an error message is
 * posted back to the main looper, where onImageFetched either reports a load failure or builds the
 * view. It then reports the view as created before reporting the ad as loaded. mImageView is set
 * and cleared only on the main thread; showAd and getContent read it.
 */
package com.meldelix.sdk.mobileads;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

import com.meldelix.sdk.mobileads.execution.ServiceThreadPoolExecutor;
import com.meldelix.sdk.mobileads.model.LineItem;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

/**
 * Shows an image creative: the bitmap is fetched from the content's URL off the main thread and
 * shown in an ImageView; a tap on it is a click.
 */
public class ImageCreativeAdapter extends BaseCreativeAdapter {

    public enum PlacementType {
        Banner,
        Interstitial
    }

    private final PlacementType mPlacementType;
    /**
     * Bound to the main looper so the fetch result is handled on the UI thread, where the
     * ImageView may be built.
     */
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    private ImageView mImageView;

    public ImageCreativeAdapter(LineItem ad, PlacementType placementType, CreativeAdapterDelegate delegate, AdReportService reportService) {
        super(ad, delegate, reportService);
        mPlacementType = placementType;
    }

    @Override
    public void loadAd(final Context context) {
        // Read on the calling thread, before the pool task runs.
        final String url = mContent.getPayload();
        ServiceThreadPoolExecutor.getSharedThreadPool().execute(new Runnable() {
            @Override
            public void run() {
                Bitmap bitmap = null;
                // Kept when decodeStream returns null without throwing; replaced only when an
                // IOException is caught.
                String error = "image could not be decoded";
                try {
                    InputStream in = new URL(url).openStream();
                    try {
                        bitmap = BitmapFactory.decodeStream(in);
                    } finally {
                        // In the finally block, the stream is closed even when decoding throws. An
                        // IOException from close lands in the catch, but a bitmap that was already
                        // decoded is still used.
                        in.close();
                    }
                } catch (IOException e) {
                    error = "image download failed: " + e;
                }
                // Copied into finals so the posted Runnable can capture them.
                final Bitmap image = bitmap;
                final String errorMessage = error;
                mMainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        onImageFetched(context, image, errorMessage);
                    }
                });
            }
        });
    }

    private void onImageFetched(Context context, Bitmap image, String errorMessage) {
        // Destroyed while the image was fetched: nothing is reported.
        if (mDelegate == null) {
            return;
        }
        if (image == null) {
            mDelegate.onFailedToLoadAd(this, errorMessage);
            return;
        }
        mImageView = new ImageView(context);
        mImageView.setImageBitmap(image);
        mImageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        // Black fills the letterbox that FIT_CENTER leaves around an image whose aspect ratio
        // differs from the full-screen container's.
        if (mPlacementType == PlacementType.Interstitial) {
            mImageView.setBackgroundColor(Color.BLACK);
        }
        mImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                doClick();
            }
        });
        // The view goes to the delegate before the loaded callback, so it already exists when the
        // ad is reported ready.
        mDelegate.onCreatedView(mImageView, this);
        mDelegate.onLoadedAd(this);
    }

    @Override
    public void showAd(AdContainer adContainer) {
        mContainer = adContainer;
        // Called before the image arrives, this only records the container; onImageFetched does
        // not show the view later.
        if (mImageView != null) {
            mContainer.showAd(mImageView);
        }
    }

    @Override
    public View getContent() {
        return mImageView;
    }

    /**
     * A static image has nothing to pause or resume.
     */
    @Override
    public void onAdVisible() {
    }

    @Override
    public void onAdHidden() {
    }

    @Override
    public void doExplicitClick() {
        doClick();
    }

    /**
     * A fetch already running is not stopped here.
     */
    @Override
    public void cancelLoadAd() {
    }

    @Override
    public void resetCancelFlag() {
    }

    @Override
    public void destroyAd() {
        if (mImageView != null) {
            // Dropping the listener stops the detached view from calling doClick.
            mImageView.setOnClickListener(null);
            mImageView = null;
        }
        super.destroyAd();
    }
}
