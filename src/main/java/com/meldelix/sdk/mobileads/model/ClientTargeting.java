package com.meldelix.sdk.mobileads.model;

import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * A line item's rules on the app's targeting values: each key names a targeting parameter and
 * holds the value it must have, or an array of the values it may have.
 */
public class ClientTargeting {

	private final JSONObject mRules;

	public ClientTargeting(JSONObject rules) {
		mRules = rules;
	}

	/**
	 * True when every rule is met. A list value meets a rule when one of its elements does.
	 */
	public boolean evaluate(Map<String, Object> targeting) {
		for (Iterator<String> keys = mRules.keys(); keys.hasNext(); ) {
			String key = keys.next();
			Object value = targeting.get(key);
			if (value == null || !matches(mRules.opt(key), value)) {
				return false;
			}
		}
		return true;
	}

	private static boolean matches(Object rule, Object value) {
		if (value instanceof List) {
			for (Object element : (List<?>) value) {
				if (matches(rule, element)) {
					return true;
				}
			}
			return false;
		}
		if (rule instanceof JSONArray) {
			JSONArray allowed = (JSONArray) rule;
			for (int i = 0; i < allowed.length(); i++) {
				if (matches(allowed.opt(i), value)) {
					return true;
				}
			}
			return false;
		}
		if (rule instanceof Number && value instanceof Number) {
			return ((Number) rule).doubleValue() == ((Number) value).doubleValue();
		}
		return String.valueOf(rule).equals(String.valueOf(value));
	}
}
