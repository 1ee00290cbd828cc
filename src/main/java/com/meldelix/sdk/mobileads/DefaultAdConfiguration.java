package com.meldelix.sdk.mobileads;

// placeholder: compile surface only (issue 7 writes it); dropped at merge.
import android.content.Context;
import android.os.HandlerThread;
import com.meldelix.sdk.mobileads.adengine.CompleteActivityListener;
import com.meldelix.sdk.mobileads.auth.AnonymousAuthorizationProvider;
import com.meldelix.sdk.mobileads.config.ClientConfigOptions;
import com.meldelix.sdk.mobileads.model.AdEvent;
import com.meldelix.sdk.mobileads.model.IncentivizedCredit;
import java.util.List;

public class DefaultAdConfiguration implements AdConfiguration {
    public DefaultAdConfiguration(HandlerThread thread) {}

    @Override
    public void setRemoteService(AdRemoteService remoteService) { }

    @Override
    public double getSelectAdsRetryDelayMultiplier() { return 0; }

    @Override
    public long getSelectAdsRetryDelayInitial() { return 0; }

    @Override
    public int getSelectAdsRetryMax() { return 0; }

    @Override
    public void setReportService(AdReportService reportService) { }

    @Override
    public AdReportService getReportService() { return null; }

    @Override
    public void beginUpdatingConfig() { }

    @Override
    public String getLatestZADEVersion() { return null; }

    @Override
    public float getLoadRetryBackoffExponent() { return 0; }

    @Override
    public long getDefaultBannerLoadDelaySeconds() { return 0; }

    @Override
    public long getDefaultBannerExpirySeconds() { return 0; }

    @Override
    public int getDefaultBannerRotationInterval() { return 0; }

    @Override
    public int getDefaultInterstitialAdFrequency() { return 0; }

    @Override
    public int getDefaultInterstitialCloseDelaySeconds() { return 0; }

    @Override
    public String getStandInPayload() { return null; }

    @Override
    public String getStandInPayloadType() { return null; }

    @Override
    public int getProviderTimeout() { return 0; }

    @Override
    public String getConfigVersion() { return null; }

    @Override
    public long getLoadTimeoutSeconds() { return 0; }

    @Override
    public long getLoadRetryDurationSeconds() { return 0; }

    @Override
    public int getMaxInterstitialLineItems() { return 0; }

    @Override
    public int getMaxBannerLineItems() { return 0; }

    @Override
    public int getDefaultInterstitialTimeoutSeconds() { return 0; }

    @Override
    public long getDefaultBannerTimeoutSeconds() { return 0; }

    @Override
    public int getClientSideStorageValueExpiration() { return 0; }

    @Override
    public boolean isDevelopmentModeEnabled() { return false; }

    @Override
    public boolean shouldLogMoat() { return false; }

    @Override
    public boolean shouldReportEvents() { return false; }

    @Override
    public String getRedirectorHost() { return null; }

    @Override
    public int getSelectAdsMaxLineItems() { return 0; }

    @Override
    public int getSelectAdsCacheConnectionTimeout() { return 0; }

    @Override
    public boolean isSelectAdsCacheEnabled() { return false; }

    @Override
    public long getSelectAdsCacheTTL() { return 0; }

    @Override
    public List<String> getSelectAdsCacheBlacklist() { return null; }

    @Override
    public int getMaxCustomContentLineItems() { return 0; }

    @Override
    public String getSelectAdsOutputFormat() { return null; }

    @Override
    public int getDefaultPrestitialLoadIntervalSeconds() { return 0; }

    @Override
    public int getPrecacheTTL() { return 0; }

    @Override
    public boolean shouldRetryInterstitialLoad() { return false; }

    @Override
    public boolean shouldRetryPrestitialLoad() { return false; }

    @Override
    public boolean shouldRetryRewardedLoad() { return false; }

    @Override
    public int getIncentivizedCreditRetryLimit() { return 0; }

    @Override
    public long getIncentivizedCreditRetryInterval() { return 0; }

    @Override
    public int getIncentivizedCreditValidationRetryLimit() { return 0; }

    @Override
    public double getIncentivizedCreditValidationRetryDelayBase() { return 0; }

    @Override
    public double getIncentivizedCreditValidationInitialDelayInSeconds() { return 0; }

    @Override
    public int getEventRecordMax() { return 0; }

    @Override
    public int getEventRetryLimit() { return 0; }

    @Override
    public long getEventRetryInterval() { return 0; }

    @Override
    public List<Long> getXPromoInstalledGames() { return null; }

    @Override
    public void start(Context context, AdsDelegate delegate, ClientConfigOptions options) { }

    @Override
    public void pause() { }

    @Override
    public void resume() { }

    @Override
    public void destroy() { }

    @Override
    public void setAdsDelegate(AdsDelegate delegate) { }
}
