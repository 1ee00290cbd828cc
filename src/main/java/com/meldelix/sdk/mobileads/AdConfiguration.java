/*
 * Declares the settings side of the ad SDK as an extension of AdService: getters for retry,
 * timeout, expiry, cache, line-item limit and event-reporting values, plus setters that wire in
 * the remote and report services. The report service is set and read back through this interface,
 * and a separate call starts updating the configuration. Units are given only by each getter's
 * name and return type.
 */
package com.meldelix.sdk.mobileads;

import java.util.List;

public interface AdConfiguration extends AdService {

	void setRemoteService(AdRemoteService remoteService);

	/**
	 * The select-ads retry schedule is described by three values: an initial delay as a long, a
	 * multiplier as a double, and a maximum count as an int.
	 */
	double getSelectAdsRetryDelayMultiplier();

	long getSelectAdsRetryDelayInitial();

	int getSelectAdsRetryMax();

	void setReportService(AdReportService reportService);

	AdReportService getReportService();

	/**
	 * Returns nothing, so any updated values are seen only through later calls to the getters.
	 */
	void beginUpdatingConfig();

	String getLatestZADEVersion();

	float getLoadRetryBackoffExponent();

	long getDefaultBannerLoadDelaySeconds();

	long getDefaultBannerExpirySeconds();

	int getDefaultBannerRotationInterval();

	int getDefaultInterstitialAdFrequency();

	int getDefaultInterstitialCloseDelaySeconds();

	String getStandInPayload();

	String getStandInPayloadType();

	int getProviderTimeout();

	String getConfigVersion();

	long getLoadTimeoutSeconds();

	long getLoadRetryDurationSeconds();

	int getMaxInterstitialLineItems();

	int getMaxBannerLineItems();

	int getDefaultInterstitialTimeoutSeconds();

	long getDefaultBannerTimeoutSeconds();

	int getClientSideStorageValueExpiration();

	boolean isDevelopmentModeEnabled();

	boolean shouldLogMoat();

	boolean shouldReportEvents();

	String getRedirectorHost();

	int getSelectAdsMaxLineItems();

    int getSelectAdsCacheConnectionTimeout();

	boolean isSelectAdsCacheEnabled();

	long getSelectAdsCacheTTL();

	/**
	 * Slot entries excluded from the select-ads cache are returned as plain strings.
	 */
	List<String> getSelectAdsCacheBlacklist();

	int getMaxCustomContentLineItems();

	String getSelectAdsOutputFormat();

	int getDefaultPrestitialLoadIntervalSeconds();

	int getPrecacheTTL();

	boolean shouldRetryInterstitialLoad();

	boolean shouldRetryPrestitialLoad();

	boolean shouldRetryRewardedLoad();

	int getIncentivizedCreditRetryLimit();

	long getIncentivizedCreditRetryInterval();

	int getIncentivizedCreditValidationRetryLimit();

	/**
	 * Unlike the other delays, which are longs, the credit validation delay base and initial delay
	 * are doubles, so fractional values are possible.
	 */
	double getIncentivizedCreditValidationRetryDelayBase();

	double getIncentivizedCreditValidationInitialDelayInSeconds();

	int getEventRecordMax();

	int getEventRetryLimit();

	long getEventRetryInterval();

	List<Long> getXPromoInstalledGames();
}
