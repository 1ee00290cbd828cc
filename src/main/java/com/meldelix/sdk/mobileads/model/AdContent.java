package com.meldelix.sdk.mobileads.model;

import java.util.Locale;

import org.json.JSONObject;

/**
 * One content entry of a line item: its class, its payload (markup, image url or asset url) and,
 * for third-party content, the vic (the provider's ad unit id).
 */
public class AdContent {

	static final String KEY_CLASS = "class";
	static final String KEY_PAYLOAD = "payload";
	static final String KEY_VIC = "vic";

	public enum ContentClass {
		CONTENT, THIRDPARTY, BRANDED_ASSET
	}

	private final ContentClass mContentClass;
	private final String mPayload;
	private final String mVic;

	/**
	 * The class is named in lower or upper case ("content", "thirdparty", "branded_asset"); an
	 * unknown class is kept as null.
	 */
	public AdContent(JSONObject json) {
		ContentClass contentClass = null;
		String name = json.optString(KEY_CLASS, null);
		if (name != null) {
			try {
				contentClass = ContentClass.valueOf(name.toUpperCase(Locale.US));
			} catch (IllegalArgumentException e) {
				contentClass = null;
			}
		}
		mContentClass = contentClass;
		mPayload = json.optString(KEY_PAYLOAD, null);
		mVic = json.optString(KEY_VIC, null);
	}

	public ContentClass getContentClass() {
		return mContentClass;
	}

	public String getPayload() {
		return mPayload;
	}

	public String getVic() {
		return mVic;
	}
}
