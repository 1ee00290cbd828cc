/*
 * Wraps a single targeting value: a string, a string list, a double, a long or a map of further
 * values. The constructor fixes which of these it is. The value is written under a given key into
 * either a JSONObject or a plain Map. Nested maps are written recursively, so maps of maps can go
 * to any depth.
 */
package com.meldelix.sdk.mobileads;

import com.meldelix.sdk.mobileads.util.AdLog;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AdTargetingValue {

	private static final String LOG_TAG = "AdTargetingValue";

	enum Type {
		STRING, STRING_LIST, DOUBLE, LONG, STRING_MAP
	}

	/**
	 * Final and set only by the constructor, so it decides which single field the switches read.
	 * The other fields keep their defaults.
	 */
	private final Type mType;
	private String mStringValue;
	private List<String> mStringListValue;
	private double mDoubleValue;
	private long mLongValue;
	private Map<String, AdTargetingValue> mMapValue;

	public AdTargetingValue(String value) {
		mStringValue = value;
		mType = Type.STRING;
	}

	public AdTargetingValue(List<String> list) {
		mStringListValue = list;
		mType = Type.STRING_LIST;
	}

	public AdTargetingValue(double value) {
		mDoubleValue = value;
		mType = Type.DOUBLE;
	}

	public AdTargetingValue(long value) {
		mLongValue = value;
		mType = Type.LONG;
	}

	public AdTargetingValue(Map<String, AdTargetingValue> map)
	{
		mMapValue = map;
		mType = Type.STRING_MAP;
	}

	/**
	 * Passes on JSONException from JSONObject.put, which org.json throws for a NaN or infinite
	 * double.
	 */
	void addToJSON(String key, JSONObject json) throws JSONException {
		switch (mType) {
			case STRING:
				json.put(key, mStringValue);
				break;
			case STRING_LIST:
				json.put(key, new JSONArray(mStringListValue));
				break;
			case DOUBLE:
				json.put(key, mDoubleValue);
				break;
			case LONG:
				json.put(key, mLongValue);
				break;
				
			case STRING_MAP:
				JSONObject nestedJson = new JSONObject();
				// A null map still writes the key, holding an empty JSON object.
				if (mMapValue != null) {
					for (Map.Entry<String, AdTargetingValue> entry : mMapValue.entrySet()) {
						AdTargetingValue value = entry.getValue();
						value.addToJSON(entry.getKey(), nestedJson);
					}
				}
				json.put(key, nestedJson); // Add the nested JSONObject to the parent
				break;
		}
	}

	void addToMap(String key, Map<String, Object> map) {
		switch (mType) {
			case STRING:
				map.put(key, mStringValue);
				break;
			case STRING_LIST:
				// Puts the list reference itself into the map.
				map.put(key, mStringListValue);
				break;
			case DOUBLE:
				// The primitive value is autoboxed to Double here and to Long below.
				map.put(key, mDoubleValue);
				break;
			case LONG:
				map.put(key, mLongValue);
				break;
			case STRING_MAP:
				// Each nested map becomes a new HashMap, filled by the nested values' own addToMap
				// calls.
				HashMap<String, Object> newMap = new HashMap<>();
				if (mMapValue != null) {
					for (Map.Entry<String, AdTargetingValue> entry : mMapValue.entrySet()) {
						AdTargetingValue value = entry.getValue();
						value.addToMap(entry.getKey(), newMap);
					}
				}
				map.put(key, newMap); // Add the nested Map to the parent
				break;

			default:
				if (AdLog.isEnabled()) {
					AdLog.e(LOG_TAG, "attempted to add targeting param of unsupported type to map: " + mType);
				}
		}
	}

}
