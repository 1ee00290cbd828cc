package com.meldelix.sdk.mobileads;

/**
 * Holds the outcome of initialization. A success result carries an ad slot name and a null error
 * message, and an error result carries a message and a null slot name, so callers test isSuccess
 * before reading either.
 */
class MoPubCustomEventInitializerResult {

    private boolean mSuccess;
    private String mAdSlotName;
    private String mErrorMessage;

    /**
     * Private, so instances only come from success and error.
     */
    private MoPubCustomEventInitializerResult(String adSlotName, boolean success, String errorMessage) {
        mSuccess = success;
        mAdSlotName = adSlotName;
        mErrorMessage = errorMessage;
    }

    static MoPubCustomEventInitializerResult success(String adSlotName) {
        return new MoPubCustomEventInitializerResult(adSlotName,
                true,
                null);
    }

    static MoPubCustomEventInitializerResult error(String errorMessage) {
        return new MoPubCustomEventInitializerResult(null,
                false,
                errorMessage);
    }

    boolean isSuccess() {
        return mSuccess;
    }

    String getAdSlotName() {
        return mAdSlotName;
    }

    String getErrorMessage() {
        return mErrorMessage;
    }
}
