/*
 * Loads a custom content slot: loadCustomContent starts a select-ads request under a fresh request
 * id, and onSelectAdsComplete keeps the line items that pass validation and client targeting, then
 * posts either the list or an error to the delegate through the controller's handler.
 */
package com.meldelix.sdk.mobileads.customcontent;

import android.app.Activity;

import com.meldelix.sdk.mobileads.BaseAdSlotController;
import com.meldelix.sdk.mobileads.SelectAdsListener;
import com.meldelix.sdk.mobileads.model.AdSlotResult;
import com.meldelix.sdk.mobileads.model.LineItem;
import com.meldelix.sdk.mobileads.util.AdLog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

/**
 * Loads the custom content of one slot through select-ads and hands its line items to the
 * delegate on the main thread.
 */
public class CustomContentController extends BaseAdSlotController implements SelectAdsListener {

    private static final String LOG_TAG = "CustomContentController";

    private final CustomContentDelegate mDelegate;
    private String mRequestId;

    public CustomContentController(Activity activity, CustomContentControllerParameters parameters) {
        super(activity, parameters);
        mDelegate = parameters.delegate;
    }

    public void loadCustomContent() {
        // Each load gets a new id, so an answer to an earlier load is ignored when it arrives.
        mRequestId = UUID.randomUUID().toString();
        getReportService().reportLoadAd(getAdSlotName(), getAdSlotType(), mRequestId, false);
        // Only this controller's slot is asked for, capped at the configuration's custom content
        // line item count.
        getRemoteService().selectAds(Collections.singletonList(getAdSlotName()), mRequestId,
                getLocalTargetingParameters(), getConfiguration().getMaxCustomContentLineItems(), this);
    }

    @Override
    public void onSelectAdsComplete(String requestId, List<AdSlotResult> results) {
        // Also drops answers that arrive before any load has been started.
        if (mRequestId == null || !mRequestId.equals(requestId)) {
            return;
        }
        // Only line items that pass validation and client targeting are handed on.
        final List<LineItem> content = new ArrayList<>();
        String error = "selectAds did not return an ad";
        for (AdSlotResult result : results) {
            if (result.errorMessage != null) {
                // The last result with an error message wins, though any valid item still makes
                // the load succeed.
                error = result.errorMessage;
            }
            for (LineItem ad : result.ads) {
                if (validateAdModel(ad).isValid() && isClientTargetingValid(ad)) {
                    content.add(ad);
                }
            }
        }
        // A final copy, since the posted runnable can only capture final locals.
        final String errorMessage = error;
        getHandler().post(new Runnable() {
            @Override
            public void run() {
                // Without a delegate the result is dropped, with nothing logged.
                if (mDelegate == null) {
                    return;
                }
                if (content.isEmpty()) {
                    AdLog.d(LOG_TAG, "No custom content for " + getAdSlotName() + ": " + errorMessage);
                    mDelegate.onFailedToLoadCustomContent(getAdSlotName(), errorMessage);
                } else {
                    mDelegate.onLoadedCustomContent(getAdSlotName(), content);
                }
            }
        });
    }
}
