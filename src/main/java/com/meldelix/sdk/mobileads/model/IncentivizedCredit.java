package com.meldelix.sdk.mobileads.model;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A reward earned by watching an ad, to be credited by the app. The ad unit id is the ad slot's
 * name and the client placement request id the impression id.
 */
public class IncentivizedCredit {

	private final String mAdSlotName;
	private final String mPlacementId;
	private final String mCreativeId;
	private final String mImpressionId;
	private final String mAmount;
	private String mSurfaceName;
	private int mNotificationCount;
	private boolean mExpValidationReqInProgress;

	public IncentivizedCredit(String adUnitId, String placementId, String creativeId, String clientPlacementRequestId, String amount) {
		mAdSlotName = adUnitId;
		mPlacementId = placementId;
		mCreativeId = creativeId;
		mImpressionId = clientPlacementRequestId;
		mAmount = amount;
	}

	/**
	 * A credit read back from toJSON, as the credit queue stores it.
	 */
	public IncentivizedCredit(JSONObject json) {
		this(json.optString("adUnitId", null), json.optString("placementId", null), json.optString("creativeId", null),
				json.optString("clientPlacementRequestId", null), json.optString("amount", null));
		mSurfaceName = json.optString("surfaceName", null);
	}

	public JSONObject toJSON() throws JSONException {
		return new JSONObject().put("adUnitId", mAdSlotName).put("placementId", mPlacementId).put("creativeId", mCreativeId)
				.put("clientPlacementRequestId", mImpressionId).put("amount", mAmount).put("surfaceName", mSurfaceName);
	}

	public void setSurfaceName(String surfaceName) {
		mSurfaceName = surfaceName;
	}

	public String getAdSlotName() {
		return mAdSlotName;
	}

	public String getImpressionId() {
		return mImpressionId;
	}

	public String getPlacementId() {
		return mPlacementId;
	}

	public String getCreativeId() {
		return mCreativeId;
	}

	public String getAmount() {
		return mAmount;
	}

	public int getNotificationCount() {
		return mNotificationCount;
	}

	public void setNotificationCount(int notificationCount) {
		mNotificationCount = notificationCount;
	}

	public boolean isExpValidationReqInProgress() {
		return mExpValidationReqInProgress;
	}

	public void setExpValidationReqInProgress(boolean inProgress) {
		mExpValidationReqInProgress = inProgress;
	}
}
