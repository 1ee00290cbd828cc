package com.meldelix.sdk.mobileads.util;

/**
 * The id of this app load, set by the app. An id must be above 0.
 */
public enum ZadeAppLoadId {
	INSTANCE;

	public enum ValidationResult {
		Valid, Invalid
	}

	private volatile Long mAppLoadId;

	/**
	 * Keeps a valid id; an invalid one (null or not above 0) leaves the id as it was.
	 */
	public ValidationResult set(Long appLoadId) {
		if (appLoadId == null || appLoadId <= 0) {
			return ValidationResult.Invalid;
		}
		mAppLoadId = appLoadId;
		return ValidationResult.Valid;
	}
}
