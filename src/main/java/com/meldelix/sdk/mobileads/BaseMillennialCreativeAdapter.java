/*
 * Base for adapters that serve line items through the SDK reached via MillennialProxy. Subclasses
 * call loadAd to stamp the load start time and getRequestParams to tag requests with the line
 * item's metadata. validateAd rejects the ad when that SDK is absent or the content has no vendor
 * integration code. Visibility changes, hiding and explicit clicks are ignored.
 */
package com.meldelix.sdk.mobileads;

import android.app.Activity;
import android.text.TextUtils;

import com.meldelix.sdk.zap.model.LineItem;

public abstract class BaseMillennialCreativeAdapter extends BaseCreativeAdapter {
  private static final String LOG_TAG = BaseMillennialCreativeAdapter.class.getSimpleName();

  protected long mBeginLoadTime;
  protected long mBeginShowTime;
  protected boolean mIsPresenting;
  protected long mShowTime;
  protected String mAppId;

  final AdTargetingParameters mLocalTargetingParams;

  BaseMillennialCreativeAdapter(String appId, LineItem ad, AdTargetingParameters localTargetingParams,
      CreativeAdapterDelegate delegate, AdReportService reportService, AdConfiguration configuration) {
    super(ad, delegate, reportService, configuration);
    mLocalTargetingParams = localTargetingParams;

    mIsPresenting = false;
    mAppId = appId;
  }

  /**
   * Builds a new parameter set on each call, keyed by RequestParamKeys. The numeric creative and
   * line item ids are sent as decimal strings, so creative id 42 is sent as "42".
   */
  protected MillennialProxy.MillennialRequestProxy getRequestParams() {
    MillennialProxy.MillennialRequestProxy requestParams = new MillennialProxy.MillennialRequestProxy();
    requestParams.put(RequestParamKeys.AD_SLOT_NAME, mAd.getAdSlotName());
    requestParams.put(RequestParamKeys.APP_ID, mAppId);
    requestParams.put(RequestParamKeys.CLIENT_VERSION, "4.1.4");
    requestParams.put(RequestParamKeys.CREATIVE_ID, Long.toString(mAd.getCreativeId()));
    requestParams.put(RequestParamKeys.LINE_ITEM_ID, Long.toString(mAd.getLineItemId()));
    requestParams.put(RequestParamKeys.REQUEST_ID, mAd.getRequestId());

    return requestParams;
  }

  @Override
  public void onAdVisible() {
  }

  @Override
  public void onAdHidden() {
  }

  @Override
  public void doExplicitClick() {
  }

  @Override
  public AdValidation validateAd() {
    // Runs the base checks first and adds its own only when those pass. It records the first
    // missing requirement in errorMessage and returns without checking the rest.
    AdValidation ret = super.validateAd();
    if (ret.isValid()) {
      if (!MillennialProxy.MillennialSdkProxy.hasMillennial()) {
        ret.errorMessage = "millennial sdk could not be found";
        return ret;
      }

      final String vic = this.mContent.getVic();
      if (TextUtils.isEmpty(vic)) {
        ret.errorMessage = "millennial ad requires vendor integration code";
        return ret;
      }
    }

    return ret;
  }

  /**
   * Keys under which getRequestParams stores each metadata value sent with the request.
   */
  protected interface RequestParamKeys {
    String AD_SLOT_NAME = "meldelix_adSlotName";
    String APP_ID = "meldelix_appId";
    String CLIENT_VERSION = "meldelix_clientVersion";
    String CREATIVE_ID = "meldelix_creativeId";
    String LINE_ITEM_ID = "meldelix_lineItemId";
    String REQUEST_ID = "meldelix_requestId";
  }

  @Override
  public void loadAd(Activity activityContext) {
    // Only records the load start time, so subclasses that override loadAd must call through to
    // keep mBeginLoadTime set.
    mBeginLoadTime = System.currentTimeMillis();
  }

}
