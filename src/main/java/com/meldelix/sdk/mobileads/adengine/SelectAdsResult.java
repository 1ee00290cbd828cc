package com.meldelix.sdk.mobileads.adengine;

import com.meldelix.sdk.mobileads.model.AdSlotResult;
import com.meldelix.sdk.mobileads.network.SimpleHttpResponse;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * The select-ads answer: data {"slots": {slot name: slot result (see AdSlotResult)}}.
 */
public class SelectAdsResult extends AdEngineResult {

	public SelectAdsResult(SimpleHttpResponse response) {
		super(response);
	}

	/** New slot results on each call, keyed by slot name; empty when there is no data. */
	public Map<String, AdSlotResult> getAds() {
		Map<String, AdSlotResult> ads = new LinkedHashMap<>();
		JSONObject slots = mData != null ? mData.optJSONObject("slots") : null;
		if (slots != null) {
			for (Iterator<String> names = slots.keys(); names.hasNext(); ) {
				String name = names.next();
				JSONObject slot = slots.optJSONObject(name);
				if (slot != null) {
					AdSlotResult result = new AdSlotResult(slot);
					if (result.adSlotName == null) {
						result.adSlotName = name;
					}
					ads.put(name, result);
				}
			}
		}
		return ads;
	}
}
