/*
 * Turns one line item JSON object into fields that are fixed once the constructor returns. A
 * missing number becomes 0, a missing string or nested object becomes null, and a missing boolean
 * becomes false. Two exceptions default to -1: interstitialCloseDelay and providerTimeout. Nested
 * objects are handed to AdContent, ClientTargeting, ThirdPartyTargeting and IncentivizedReward.
 * After construction only the ad slot type and the attempted-load flag change.
 * getIncentivizedCredit builds a credit from the read fields each time it is called.
 */
package com.meldelix.sdk.mobileads.model;

import com.meldelix.sdk.mobileads.model.thirdpartytargeting.ThirdPartyTargeting;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * One ad of a select-ads result, read from the JSON the ads backend sends. The keys below are
 * the whole line item format; AdContent, IncentivizedReward, ClientTargeting and
 * ThirdPartyTargeting read the objects nested in it.
 */
public class LineItem {

	/**
	 * Each key is read once, in the constructor. A misspelled key raises no error: the field just
	 * takes its default.
	 */
	static final String KEY_LINE_ITEM_ID = "lineItemId";
	static final String KEY_CREATIVE_ID = "creativeId";
	static final String KEY_IMPRESSION_ID = "impressionId";
	static final String KEY_REQUEST_ID = "requestId";
	static final String KEY_AD_SLOT_NAME = "adSlotName";
	static final String KEY_AD_SLOT_TYPE = "adSlotType";
	static final String KEY_CREATIVE_TYPE = "creativeType";
	static final String KEY_PROVIDER_ID = "providerId";
	static final String KEY_CPM = "cpm";
	static final String KEY_REDIRECT_URL = "redirectUrl";
	static final String KEY_CONTENTS = "contents";
	static final String KEY_CLIENT_TARGETING = "clientTargeting";
	static final String KEY_THIRD_PARTY_TARGETING = "thirdPartyTargeting";
	static final String KEY_INTERNAL_FEATURES_ACCESS = "internalFeaturesAccess";
	static final String KEY_REWARD = "reward";
	static final String KEY_W2E_ACTIVITY_ID = "w2eActivityId";
	static final String KEY_CONGRATS_MESSAGE = "congratsMessage";
	static final String KEY_TOAST_DURATION = "toastDuration";
	static final String KEY_W2E_LOCALIZATION = "w2eLocalization";
	static final String KEY_CLOSE_ON_CLICKTHROUGH = "closeOnClickthrough";
	static final String KEY_INTERSTITIAL_CLOSE_DELAY = "interstitialCloseDelay";
	static final String KEY_PRECACHE_TTL = "precacheTTL";
	static final String KEY_PRESTITIAL_LOAD_INTERVAL = "prestitialLoadInterval";
	static final String KEY_PRIORITY = "priority";
	static final String KEY_PROVIDER_TIMEOUT = "providerTimeout";
	static final String KEY_ROTATION_CAP = "rotationCap";
	static final String KEY_ROTATION_INTERVAL = "rotationInterval";
	static final String KEY_USE_THIRD_PARTY_REFRESH_RATE = "useThirdPartyRefreshRate";
	static final String KEY_TRACKING_URLS = "trackingUrls";

	/**
	 * slotTypeForKey matches each constant's key exactly and case-sensitively, so "banner" gives
	 * Banner but "Banner" gives null.
	 */
	public enum AdSlotType {
		Banner("banner"), Interstitial("interstitial"), Prestitial("prestitial"), Rewarded("rewarded"),
		CustomContent("customContent");

		private final String mKey;

		AdSlotType(String key) {
			mKey = key;
		}

		public String getKey() {
			return mKey;
		}
	}

	/**
	 * creativeTypeForKey matches these keys the same way: exactly and case-sensitively, so "Video"
	 * gives null.
	 */
	public enum AdCreativeType {
		Image("image"), Rich("rich"), Video("video"), ThirdParty("thirdParty");

		private final String mKey;

		AdCreativeType(String key) {
			mKey = key;
		}

		public String getKey() {
			return mKey;
		}
	}

	private final long mLineItemId;
	private final long mCreativeId;
	private final String mImpressionId;
	private final String mRequestId;
	private final String mAdSlotName;
	/**
	 * The only field from the JSON that is not final, so setAdSlotType can replace the value read
	 * from adSlotType, including a null one.
	 */
	private AdSlotType mAdSlotType;
	private final AdCreativeType mAdCreativeType;
	private final String mProviderId;
	private final double mCPM;
	private final String mRedirectURL;
	/**
	 * Filled only by the constructor. getAdContents hands out an unmodifiable view of this list.
	 */
	private final List<AdContent> mAdContents = new ArrayList<>();
	private final ClientTargeting mClientTargeting;
	private final ThirdPartyTargeting mThirdPartyTargeting;
	private final boolean mInternalFeaturesAccess;
	private final IncentivizedReward mIncentivizedReward;
	private final String mW2EActivityId;
	private final String mIncentivizedCongratsMsg;
	private final int mToastDuration;
	/**
	 * Null when w2eLocalization is absent. An empty JSON object instead gives an empty map.
	 */
	private final Map<String, String> mWatchToEarnLocalizationMap;
	private final boolean mCloseOnClickthrough;
	private final int mInterstitialCloseDelay;
	private final int mPrecacheTTL;
	private final int mPrestitialLoadInterval;
	private final int mPriority;
	private final int mProviderTimeout;
	private final int mRotationCap;
	private final int mRotationInterval;
	private final boolean mUseThirdPartyRefreshRate;
	/**
	 * getTrackingUrls returns this list itself, not a copy or a view.
	 */
	private final List<String> mTrackingUrls = new ArrayList<>();
	/**
	 * Not part of the JSON; it starts false. onAttemptedLoad sets it and resetAttemptedLoad clears
	 * it, so a line item can be tried again.
	 */
	private boolean mAttemptedLoad;

	/**
	 * Passes no fallbacks, so slot name and request id come only from the JSON and stay null when
	 * absent there.
	 */
	public LineItem(JSONObject json) {
		this(json, null, null);
	}

	/**
	 * Slot name and request id come from the line item's JSON, else from the given ones (those of
	 * the slot result that holds it).
	 */
	public LineItem(JSONObject json, String adSlotName, String requestId) {
		// A missing or non-numeric id becomes 0.
		mLineItemId = json.optLong(KEY_LINE_ITEM_ID);
		mCreativeId = json.optLong(KEY_CREATIVE_ID);
		mImpressionId = json.optString(KEY_IMPRESSION_ID, null);
		// A value in the item wins over the slot's. For example, an item without requestId, inside
		// a slot result with requestId "r1", gets "r1".
		mRequestId = json.optString(KEY_REQUEST_ID, requestId);
		mAdSlotName = json.optString(KEY_AD_SLOT_NAME, adSlotName);
		// An unknown or missing type string gives null here rather than an exception.
		mAdSlotType = slotTypeForKey(json.optString(KEY_AD_SLOT_TYPE, null));
		mAdCreativeType = creativeTypeForKey(json.optString(KEY_CREATIVE_TYPE, null));
		mProviderId = json.optString(KEY_PROVIDER_ID, null);
		mCPM = json.optDouble(KEY_CPM, 0);
		mRedirectURL = json.optString(KEY_REDIRECT_URL, null);
		// Elements that are not JSON objects are skipped, so a contents array of three entries can
		// yield fewer than three AdContent.
		JSONArray contents = json.optJSONArray(KEY_CONTENTS);
		if (contents != null) {
			for (int i = 0; i < contents.length(); i++) {
				JSONObject content = contents.optJSONObject(i);
				if (content != null) {
					mAdContents.add(new AdContent(content));
				}
			}
		}
		JSONObject clientTargeting = json.optJSONObject(KEY_CLIENT_TARGETING);
		// Null when absent; hasClientTargeting reports this.
		mClientTargeting = clientTargeting != null ? new ClientTargeting(clientTargeting) : null;
		JSONObject thirdPartyTargeting = json.optJSONObject(KEY_THIRD_PARTY_TARGETING);
		// Never null: a missing entry becomes an empty object, for which ThirdPartyTargeting.get
		// returns null for every key.
		mThirdPartyTargeting = new ThirdPartyTargeting(thirdPartyTargeting != null ? thirdPartyTargeting : new JSONObject());
		mInternalFeaturesAccess = json.optBoolean(KEY_INTERNAL_FEATURES_ACCESS);
		JSONObject reward = json.optJSONObject(KEY_REWARD);
		// A missing reward leaves this null, which makes isIncentivized false and the credit's
		// amount null.
		mIncentivizedReward = reward != null ? new IncentivizedReward(reward) : null;
		mW2EActivityId = json.optString(KEY_W2E_ACTIVITY_ID, null);
		mIncentivizedCongratsMsg = json.optString(KEY_CONGRATS_MESSAGE, null);
		mToastDuration = json.optInt(KEY_TOAST_DURATION);
		JSONObject localization = json.optJSONObject(KEY_W2E_LOCALIZATION);
		if (localization != null) {
			mWatchToEarnLocalizationMap = new HashMap<>();
			for (Iterator<String> keys = localization.keys(); keys.hasNext(); ) {
				String key = keys.next();
				// optString turns non-string values into text, so a number 5 is stored as "5".
				mWatchToEarnLocalizationMap.put(key, localization.optString(key, null));
			}
		} else {
			mWatchToEarnLocalizationMap = null;
		}
		mCloseOnClickthrough = json.optBoolean(KEY_CLOSE_ON_CLICKTHROUGH);
		// The -1 default tells "not sent" apart from an explicit 0.
		mInterstitialCloseDelay = json.optInt(KEY_INTERSTITIAL_CLOSE_DELAY, -1);
		mPrecacheTTL = json.optInt(KEY_PRECACHE_TTL);
		mPrestitialLoadInterval = json.optInt(KEY_PRESTITIAL_LOAD_INTERVAL);
		mPriority = json.optInt(KEY_PRIORITY);
		// -1 when absent, so a server-sent 0 still reaches the getter and disables the timeout.
		mProviderTimeout = json.optInt(KEY_PROVIDER_TIMEOUT, -1);
		mRotationCap = json.optInt(KEY_ROTATION_CAP);
		mRotationInterval = json.optInt(KEY_ROTATION_INTERVAL);
		mUseThirdPartyRefreshRate = json.optBoolean(KEY_USE_THIRD_PARTY_REFRESH_RATE);
		JSONArray trackingUrls = json.optJSONArray(KEY_TRACKING_URLS);
		if (trackingUrls != null) {
			for (int i = 0; i < trackingUrls.length(); i++) {
				// Elements are kept in array order and stored as strings, so a number element 7
				// becomes "7".
				mTrackingUrls.add(trackingUrls.optString(i));
			}
		}
	}

	/**
	 * Scans every constant. A null key equals none of them, so null input gives null.
	 */
	static AdSlotType slotTypeForKey(String key) {
		for (AdSlotType type : AdSlotType.values()) {
			if (type.getKey().equals(key)) {
				return type;
			}
		}
		return null;
	}

	static AdCreativeType creativeTypeForKey(String key) {
		for (AdCreativeType type : AdCreativeType.values()) {
			if (type.getKey().equals(key)) {
				return type;
			}
		}
		return null;
	}

	public AdCreativeType getAdCreativeType() {
		return mAdCreativeType;
	}

	public AdSlotType getAdSlotType() {
		return mAdSlotType;
	}

	public void setAdSlotType(AdSlotType adSlotType) {
		mAdSlotType = adSlotType;
	}

	public String getAdSlotName() {
		return mAdSlotName;
	}

	public String getImpressionId() {
		return mImpressionId;
	}

	public String getRequestId() {
		return mRequestId;
	}

	public String getProviderId() {
		return mProviderId;
	}

	/** 0 means no ad. */
	public long getLineItemId() {
		return mLineItemId;
	}

	/** 0 means not set. */
	public long getCreativeId() {
		return mCreativeId;
	}

	public List<AdContent> getAdContents() {
		// A read-only view of the list. It is not a copy.
		return Collections.unmodifiableList(mAdContents);
	}

	public boolean hasAdContent() {
		return !mAdContents.isEmpty();
	}

	/** Revenue per thousand impressions. */
	public double getCPM() {
		return mCPM;
	}

	public String getRedirectURL() {
		return mRedirectURL;
	}

	public boolean hasClientTargeting() {
		return mClientTargeting != null;
	}

	public ClientTargeting getClientTargeting() {
		return mClientTargeting;
	}

	public boolean hasAttemptedLoad() {
		return mAttemptedLoad;
	}

	public void onAttemptedLoad() {
		mAttemptedLoad = true;
	}

	public void resetAttemptedLoad() {
		mAttemptedLoad = false;
	}

	public boolean hasInternalFeaturesAccess() {
		return mInternalFeaturesAccess;
	}

	/** An ad that grants a reward. */
	public boolean isIncentivized() {
		return mIncentivizedReward != null;
	}

	public IncentivizedReward getIncentivizedReward() {
		return mIncentivizedReward;
	}

	/**
	 * A new credit for this ad's reward: slot name, line item id, creative id, impression id and
	 * amount.
	 */
	public IncentivizedCredit getIncentivizedCredit() {
		// Ids are written as decimal strings, so a missing creative id becomes "0". For example,
		// line item 42, creative 0 and reward amount 100 give placement "42", creative "0" and
		// amount "100".
		return new IncentivizedCredit(mAdSlotName, String.valueOf(mLineItemId), String.valueOf(mCreativeId),
				mImpressionId, mIncentivizedReward != null ? String.valueOf(mIncentivizedReward.getAmount()) : null);
	}

	public String getIncentivizedCongratsMsg() {
		return mIncentivizedCongratsMsg;
	}

	public int getToastDuration() {
		return mToastDuration;
	}

	public Map<String, String> getWatchToEarnLocalizationMap() {
		return mWatchToEarnLocalizationMap;
	}

	public boolean shouldCloseOnClickthrough() {
		return mCloseOnClickthrough;
	}

	/** Below 0: the configuration's delay is used. */
	public int getInterstitialCloseDelay() {
		return mInterstitialCloseDelay;
	}

	/** 0 or below: the configuration's TTL is used. */
	public int getPrecacheTTL() {
		return mPrecacheTTL;
	}

	public int getPrestitialLoadInterval() {
		return mPrestitialLoadInterval;
	}

	public int getPriority() {
		return mPriority;
	}

	/** Below 0: the configuration's timeout is used; 0 disables it. */
	public int getProviderTimeout() {
		return mProviderTimeout;
	}

	/** 0: no cap. */
	public int getRotationCap() {
		return mRotationCap;
	}

	public int getRotationInterval() {
		return mRotationInterval;
	}

	public boolean getUseThirdPartyRefreshRate() {
		return mUseThirdPartyRefreshRate;
	}

	public ThirdPartyTargeting getThirdPartyTargeting() {
		return mThirdPartyTargeting;
	}

	public List<String> getTrackingUrls() {
		return mTrackingUrls;
	}

	public String getW2EActivityId() {
		return mW2EActivityId;
	}
}
