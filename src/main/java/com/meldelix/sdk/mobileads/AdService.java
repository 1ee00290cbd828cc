package com.meldelix.sdk.mobileads;

import android.content.Context;

import com.meldelix.sdk.mobileads.config.ClientConfigOptions;

/**
 * Life cycle shared by every service of the ad SDK.
 */
public interface AdService {

	void start(Context context, AdsDelegate delegate, ClientConfigOptions options);

	void pause();

	void resume();

	void destroy();

	void setAdsDelegate(AdsDelegate delegate);
}
