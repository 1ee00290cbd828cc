/*
 * Shared base for the MoPub creative adapters. It stores the ids the host sets, reads MoPub
 * keywords from the line item's third-party targeting, and adds a vic check on top of the parent
 * validation. Subclasses build their MoPub objects from the vic and getKeywords(), and set
 * mNetwork once an ad loads. Clicks and visibility hooks do nothing here, and the adapter reports
 * itself as direct, reusable and rotatable, with network type "MoPub" and an empty ad group id
 * unless a subclass overrides them.
 */
package com.meldelix.sdk.mobileads.mopubintegration;

import android.text.TextUtils;

import com.meldelix.sdk.mobileads.AdReportService;
import com.meldelix.sdk.mobileads.AdTargetingParameters;
import com.meldelix.sdk.mobileads.AdValidation;
import com.meldelix.sdk.mobileads.BaseCreativeAdapter;
import com.meldelix.sdk.mobileads.CreativeAdapterDelegate;
import com.meldelix.sdk.mobileads.model.LineItem;
import com.meldelix.sdk.mobileads.model.thirdpartytargeting.ThirdPartyTargeting;
import com.meldelix.sdk.mobileads.util.AdLog;

public abstract class BaseMoPubCreativeAdapter extends BaseCreativeAdapter {
    private static final String AD_NETWORK_TYPE_MOPUB = "MoPub";

    private static final String LOG_TAG = "BaseMoPubCreativeAdapter";

    protected String mAppId;
    protected int mClientId;
    protected int mSnid;
    protected String mZid;
    protected String mPlayerId;
    protected String mNetwork;

    BaseMoPubCreativeAdapter(LineItem ad, CreativeAdapterDelegate delegate, AdReportService reportService, AdTargetingParameters targetingParameters) {
        super(ad, delegate, reportService, null);
    }

    @Override
    public void onAdHidden() {
        // Nothing to do on AdHidden.
    }

    @Override
    public void onAdVisible() {
        // Nothing to do on AdVisible.
    }

    /**
     * No click is issued; the call only writes a log line, and only when AdLog is enabled.
     */
    @Override
    public void doExplicitClick() {
        if (AdLog.isEnabled()) {
            AdLog.i(LOG_TAG, "Explicit click not supported by MoPub creative adapters");
        }
    }

    @Override
    public AdValidation validateAd() {
        AdValidation validation = super.validateAd();
        // A parent failure is returned as it is, so the vic check runs only on an ad that passed
        // the base checks.
        if (!validation.isValid()) {
            return validation;
        }

        // The subclasses use the vic as the MoPub ad unit id; a null or empty vic gets an error
        // message recorded on the validation object.
        String vic = mContent.getVic();
        if (validation.isValid() && TextUtils.isEmpty(vic)) {
            validation.errorMessage = "mopub ad unit id is missing";
        }
        return validation;
    }

    /**
     * Goes from line item to third-party targeting to the entry under "mopub"; a null at either
     * step gives null keywords, which the subclasses pass on as they are.
     */
    protected String getKeywords() {
        ThirdPartyTargeting targeting = mAd.getThirdPartyTargeting();
        if(targeting == null){
            return null;
        }
        MoPubTargetingItem item = targeting.get("mopub", MoPubTargetingItem.class);
        if (item == null) {
            return null;
        }
        return item.getKeywords();
    }

    public String getNetwork() {
        return mNetwork;
    }

    @Override
    public void setPlayerId(String playerId) {
        mPlayerId = playerId;
    }

    public String getPlayerId() {
        return mPlayerId;
    }

    @Override
    public void setSnid(int snid) {
        mSnid = snid;
    }

    @Override
    public void setZid(String zid) {
        mZid = zid;
    }

    @Override
    public void setAppId(String appId) {
        mAppId = appId;
    }

    @Override
    public void setClientId(int clientId) {
        mClientId = clientId;
    }

    @Override
    public String getAdGroupId() {
        return "";
    }

    @Override
    public String getNetworkType() {
        return AD_NETWORK_TYPE_MOPUB;
    }

    @Override
    public boolean isDirect() {
        return true;
    }

    @Override
    public boolean isSafeToReuse() {
        return true;
    };

    @Override
    public boolean isSafeToRotate() {
        return true;
    };
}
