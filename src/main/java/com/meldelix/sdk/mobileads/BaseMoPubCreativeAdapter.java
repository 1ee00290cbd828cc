/*
 * Base for adapters that serve line items through MoPub ad units, where the content's vendor
 * integration code holds the ad unit id. It marks these creatives as direct, safe to rotate and
 * reusable. It ignores visibility changes and only logs explicit clicks. It also builds the
 * keyword string that tags each request with its impression id and slot name.
 */
package com.meldelix.sdk.mobileads;

import android.text.TextUtils;

import com.meldelix.sdk.mobileads.util.AdLog;
import com.meldelix.sdk.zap.model.LineItem;

public abstract class BaseMoPubCreativeAdapter extends BaseCreativeAdapter {

  private final static String LOG_TAG = BaseMoPubCreativeAdapter.class.getSimpleName();

  BaseMoPubCreativeAdapter(String appId, LineItem ad, AdTargetingParameters localTargetingParams,
                           CreativeAdapterDelegate delegate, AdReportService reportService,
                           AdConfiguration configuration) {
    super(ad, delegate, reportService, configuration);
  }

  @Override
  public void onAdVisible() {
  }

  @Override
  public void onAdHidden() {
  }

  @Override
  public void doExplicitClick() {
    if (AdLog.isEnabled()) {
      AdLog.i(LOG_TAG, "Explicit click not supported by MoPub creative adapters");
    }
  }

  @Override
  public boolean isSafeToRotate() {
    return true;
  }

  @Override
  public boolean isDirect() {
    return true;
  }

  @Override
  public boolean isSafeToReuse() {
    return true;
  }

  @Override
  public AdValidation validateAd() {
    // Adds one check after the base validation passes: an empty vendor integration code leaves no
    // ad unit id to load.
    AdValidation result = super.validateAd();

    if (result.isValid()) {
      final String vic = this.mContent.getVic();
      if (result.isValid() && TextUtils.isEmpty(vic)) {
        result.errorMessage = "mopub ad unit id is missing";
      }
    }

    return result;
  }

  /**
   * Fills the fixed template in order, so impression "abc" and slot "home" give a string starting
   * z_impression_id:abc,z_slot_name:home, followed by the fixed flags.
   */
  static String buildMoPubKeywordString(final String impressionId, final String slotName) {
    String keywordFormat = "z_impression_id:%s,z_slot_name:%s,z_nexage:true,z_min_version:4.1.4";
    return String.format(keywordFormat, impressionId, slotName);
  }
}
