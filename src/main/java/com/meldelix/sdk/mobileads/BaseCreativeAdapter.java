/*
 * Provides a shared base for creative adapters. It holds the line item, the chosen content, the
 * report service and the delegate, and supplies defaults for most CreativeAdapter methods, so a
 * subclass overrides only what it needs. Content is fixed at construction: either the one passed
 * in or the first displayable entry of the line item. validateAd later fails when no content was
 * found. Clicks, close requests and close-button changes reach the delegate only while it is
 * non-null, and destroyAd clears it. Network type, group id and revenue are derived from the line
 * item.
 */
package com.meldelix.sdk.mobileads;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.View;

import com.meldelix.sdk.mobileads.config.ClientConfigOptions;
import com.meldelix.sdk.mobileads.model.AdContent;
import com.meldelix.sdk.mobileads.model.LineItem;

import java.util.Map;

public abstract class BaseCreativeAdapter implements CreativeAdapter{
    /**
     * Network type names returned by getNetworkType, chosen by the line item's slot type.
     */
    private final static String AD_NETWORK_TYPE_MELDELIX = "Meldelix";
    private final static String AD_NETWORK_TYPE_MELDELIX_BANNER = "MeldelixBanner";
    private final static String AD_NETWORK_TYPE_MELDELIX_INTERSTITIAL = "MeldelixInterstitial";
    private final static String AD_NETWORK_TYPE_MELDELIX_PRESTITIAL = "MeldelixPrestitial";
    private final static String AD_NETWORK_TYPE_MELDELIX_REWARDED = "MeldelixRewarded";

    protected final AdContent mContent;
    protected final AdReportService mReportService;
    protected final ClientConfigOptions mClientConfigOptions;
    protected CreativeAdapterDelegate mDelegate;
    protected LineItem mAd;
    protected AdContainer mContainer;

    /**
     * Result labels for a provider request; fields declared in an interface are implicitly public,
     * static and final.
     */
    interface ProviderRequestResult {
        public String SUCCESS = "success";
        public String INVALID_RESPONSE = "invalid_response";
        public String UNAVAILABLE_INVENTORY = "unavailable_inventory";
        public String COMMUNICATION_ERROR = "communication_error";
    }

    /**
     * Both shorter constructors lead to the five-argument one with null options. Passing null
     * content makes it pick content through selectAdContent.
     */
    protected BaseCreativeAdapter(LineItem ad, CreativeAdapterDelegate delegate, AdReportService reportService) {
        this(ad, delegate, reportService, null);
    }

    protected BaseCreativeAdapter(LineItem ad, CreativeAdapterDelegate delegate, AdReportService reportService, AdContent content) {
        this(ad, delegate, reportService, null, content);
    }

    protected BaseCreativeAdapter(LineItem ad, CreativeAdapterDelegate delegate, AdReportService reportService, ClientConfigOptions options, AdContent content) {
        // mAd must be assigned before selectAdContent runs, because that method reads
        // mAd.getAdContents(). With content null, the ad must also be non-null.
        mDelegate = delegate;
        mAd = ad;

        if (content == null) {
            mContent = selectAdContent();
        } else {
            mContent = content;
        }

        mReportService = reportService;
        mClientConfigOptions = options;
    }
    /*************** CreativeAdapter Implementation *********************/

    /** @inheritDoc */
    @Override
    public AdValidation validateAd() {
        // An AdValidation with no error message means valid. The only check here is that usable
        // content was found.
        AdValidation validationResult = new AdValidation();

        if (mContent == null) {
            validationResult.errorMessage = "ad response had no content";
            return validationResult;
        }

        return validationResult;
    }

    /** @inheritDoc */
    @Override
    public void requestClose() {
        // Reads the field once, so the null check and the call use the same reference even if
        // destroyAd nulls mDelegate in between.
        CreativeAdapterDelegate delegate = mDelegate;
        if (delegate != null) {
            delegate.onCreativeAdapterRequestClose(this);
        }
    }

    CreativeAdapterDelegate getDelegate() {
        return mDelegate;
    }


    /*************** Implementations *********************/

    protected void doClick() {
        // The click is reported even when the URL is empty or there is no delegate. In that case
        // no URL is opened and no click callback fires.
        String redirectUrl = mAd.getRedirectURL();
        if (!TextUtils.isEmpty(redirectUrl) && mDelegate != null) {
            mDelegate.openURL(redirectUrl);
            mDelegate.onClickedAd(this);
        }

        mReportService.reportClick(mAd, redirectUrl);
    }

    /**
     * Selects one of the categories in the ad response to show to the developer.
     *
     * @return AdContent, or null if none of the ad responses appear to be something
     * we know how to display.
     */
    protected AdContent selectAdContent() {

        // Iterate through and pick the first one we know how to display
        for (AdContent adContent : mAd.getAdContents()) {

            // The first entry classed CONTENT or THIRDPARTY wins and other classes are skipped.
            // For example, contents [other, THIRDPARTY, CONTENT] yield the THIRDPARTY entry.
            AdContent.ContentClass category = adContent.getContentClass();

            if (AdContent.ContentClass.CONTENT.equals(category)) {
                return adContent;
            } else if (AdContent.ContentClass.THIRDPARTY.equals(category)) {
                // return thirdparty - it gets handled further down
                // the stack.
                return adContent;
            }
        }

        return null;
    }

    /**
     * Each text comes from the localization map and falls back to an English default when the map
     * is null, lacks the key, or maps it to null. For example, a map holding only
     * confirmDismissStopButton="Quit" gives the default message with buttons "Quit" and "No". The
     * dialog is built but not shown.
     */
    protected static AlertDialog getConfirmDismissDialog(final Context context, final LineItem ad, final DialogInterface.OnClickListener stopListener, final DialogInterface.OnClickListener continueListener) {
        Map<String, String> watchToEarnLocalizationMap = ad.getWatchToEarnLocalizationMap();
        String confirmDismissMessageText;
        if (watchToEarnLocalizationMap != null && watchToEarnLocalizationMap.containsKey("confirmDismissMessage")) {
            confirmDismissMessageText = watchToEarnLocalizationMap.get("confirmDismissMessage");
        } else {
            confirmDismissMessageText = null;
        }
        if (confirmDismissMessageText == null) {
            confirmDismissMessageText = "Are you sure you want to exit? You won't get the reward.";
        }
        String confirmDismissStopButtonText;
        if (watchToEarnLocalizationMap != null && watchToEarnLocalizationMap.containsKey("confirmDismissStopButton")) {
            confirmDismissStopButtonText = watchToEarnLocalizationMap.get("confirmDismissStopButton");
        } else {
            confirmDismissStopButtonText = null;
        }
        if (confirmDismissStopButtonText == null) {
            confirmDismissStopButtonText = "Yes";
        }
        String confirmDismissContinueButtonText;
        if (watchToEarnLocalizationMap != null && watchToEarnLocalizationMap.containsKey("confirmDismissResumeButton")) {
            confirmDismissContinueButtonText = watchToEarnLocalizationMap.get("confirmDismissResumeButton");
        } else {
            confirmDismissContinueButtonText = null;
        }
        if (confirmDismissContinueButtonText == null) {
            confirmDismissContinueButtonText = "No";
        }

        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(context);
        dialogBuilder.setMessage(confirmDismissMessageText);
        dialogBuilder.setPositiveButton(confirmDismissStopButtonText, stopListener);
        dialogBuilder.setNegativeButton(confirmDismissContinueButtonText, continueListener);
        return dialogBuilder.create();
    }

    /************** CreativeAdapter Defaults *************/

    /** @inheritDoc */
    @Override
    public View getContent() {
        return null;
    }

    /** @inheritDoc */
    @Override
    public boolean isSafeToReuse() {
        // By default an adapter is never reused but may be rotated.
        return false;
    }

    /** @inheritDoc */
    @Override
    public boolean isSafeToRotate(){
        return true;
    }

    /** @inheritDoc */
    @Override
    public void onReusedAd(LineItem ad) {

    }

    /** @inheritDoc */
    @Override
    public void destroyAd() {
        // The base only drops the delegate. After this, doClick, requestClose and
        // onCloseAllowedChanged skip their delegate calls, though doClick still reports the click.
        mDelegate = null;
    }

    @Override
    public void setPlayerId(String playerId) {

    }

    @Override
    public void setSnid(int snid) {

    }

    @Override
    public void setAppId(String appId) {

    }

    @Override
    public void setClientId(int clientId) {

    }

    @Override
    public void onCloseAllowedChanged() {
        // mContainer is not assigned in this class, so this does nothing unless a subclass sets it
        // and a delegate is present.
        if (mContainer != null && mDelegate != null) {
            if (mDelegate.isCloseAllowed()) {
                mContainer.showCloseButton();
            } else {
                mContainer.hideCloseButton();
            }
        }
    }

    @Override
    public void setZid(String zid) {

    }

    /** @inheritDoc */
    @Override
    public void onCallerActivityPause() {

    }

    /** @inheritDoc */
    @Override
    public void onCallerActivityResume() {

    }

    @Override
    public void showToast(String message, int duration) {

    }

    @Override
    public void showDirectAd(String surfaceName) {

    }

    @Override
    public boolean isAdTranslucent() {
        return false;
    }

    @Override
    public boolean isDirect() {
        return false;
    }

    @Override
    public String getNetworkRequestID() {
        // The creative id is returned only when the ad exists and its id is positive. For example,
        // 42 gives "42", while 0 or a negative id gives null.
        return null!=mAd&&0<mAd.getCreativeId()?String.valueOf(mAd.getCreativeId()):null;
    }

    @Override
    public String getNetworkType() {
        // mAd must be non-null. Slot types not listed fall back to the generic "Meldelix".
        switch (mAd.getAdSlotType()) {
            case Banner:
                return AD_NETWORK_TYPE_MELDELIX_BANNER;
            case Interstitial:
                return AD_NETWORK_TYPE_MELDELIX_INTERSTITIAL;
            case Prestitial:
                return AD_NETWORK_TYPE_MELDELIX_PRESTITIAL;
            case Rewarded:
                return AD_NETWORK_TYPE_MELDELIX_REWARDED;
        }
        return AD_NETWORK_TYPE_MELDELIX;
    }

    @Override
    public String getAdGroupId() {
        // The line item id is returned as a decimal string, for example 1234L gives "1234".
        return Long.toString(mAd.getLineItemId());
    }

    @Override
    public Double getRevenue() {
        // CPM is a price per thousand impressions, so dividing by 1000 gives a per-impression
        // value. For example, a CPM of 2.5 gives 0.0025, which is autoboxed to Double.
        return mAd.getCPM() / 1000.0;
    }
}
