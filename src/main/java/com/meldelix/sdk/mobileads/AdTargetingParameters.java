package com.meldelix.sdk.mobileads;

import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Named targeting values, each key holding at most one value.
 */
public class AdTargetingParameters {

	// contains name-value pairs of targeting parameters
	private final Map<String, AdTargetingValue> mParameters;

	public AdTargetingParameters() {
		// ConcurrentHashMap rejects null names and values with a NullPointerException, so add must
		// never get either.
		mParameters = new ConcurrentHashMap<>();
	}

	/**
	 * The given map is kept as is, not copied, so add and remove write through to the caller's
	 * map.
	 */
	AdTargetingParameters(Map<String, AdTargetingValue> parameters) {
		mParameters = parameters;
	}

	/**
	 * Returns a new object containing all parameters from this object plus all parameters from the specified
	 * object (parameters from the specified object override colliding parameters in the existing object).
	 */
	AdTargetingParameters merge(AdTargetingParameters other) {
		// A null argument returns this same object, not a copy, so changes to the result also
		// change this one.
		if (other == null) {
			return this;
		}
		
		AdTargetingParameters combined = new AdTargetingParameters();
		combined.mParameters.putAll(mParameters);
		// Putting other's entries second makes its values win on colliding keys.
		combined.mParameters.putAll(other.mParameters);
		return combined;
	}

	void add(String name, AdTargetingValue value) {
		mParameters.put(name, value);
	}

	void remove(String name) {
		mParameters.remove(name);
	}

	void removeAll() {
		mParameters.clear();
	}

	/**
	 * Returns all string keys in this targeting parameter object.
	 */
	Iterable<String> keys() {
		return mParameters.keySet();
	}

	AdTargetingValue getTargetingValue(String param) {
		return mParameters.get(param);
	}

	void addToMap(Map<String, Object> map) {
		Set<String> keys = mParameters.keySet();
		if (keys != null) {
			for (String key : keys) {
				AdTargetingValue value = mParameters.get(key);
				// A parameter removed since its key was read is left out.
				if (value == null) {
					continue;
				}
				value.addToMap(key, map);
			}
		}
	}

	/**
	 * Adds the contents of this object to a JSON object.
	 */
	void addToJSON(JSONObject json) {
		Set<String> keys = mParameters.keySet();
		if (keys != null) {
			for (String key : keys) {
				AdTargetingValue value = mParameters.get(key);
				if (value == null) {
					continue;
				}
				try {
					value.addToJSON(key, json);
				}
				catch (JSONException e) {
					// ignore
				}
			}
		}
	}

}
