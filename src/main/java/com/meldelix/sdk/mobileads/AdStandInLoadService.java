package com.meldelix.sdk.mobileads;

/**
 * Loads the stand-in ad when the client options enable it.
 */
public interface AdStandInLoadService extends AdService {
}
