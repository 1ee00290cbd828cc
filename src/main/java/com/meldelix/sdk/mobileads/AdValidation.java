package com.meldelix.sdk.mobileads;

/**
 * Result of validating an ad; an invalid ad carries the reason in errorMessage.
 */
public class AdValidation {

	public String errorMessage;

	public boolean isValid() {
		return errorMessage == null;
	}
}
