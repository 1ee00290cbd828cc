package com.meldelix.sdk.mobileads;

import android.text.TextUtils;

import com.meldelix.sdk.mobileads.adengine.AdEngineMethodCall;
import com.meldelix.sdk.mobileads.adengine.SelectAdsResult;
import com.meldelix.sdk.mobileads.auth.AnonymousAuthorizationProvider;
import com.meldelix.sdk.mobileads.model.AdEvent.FailedSelectAdsCause;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The remote service MeldelixAdsManager builds: DefaultAdRemoteService with a select-ads cache.
 * While the configuration enables the cache, a request for slots none of which is blacklisted is
 * answered from the last result for the same slots while that is younger than the cache TTL;
 * otherwise it goes out as a cache request, retried through retrySelectAdsInternal up to
 * getSelectAdsRetryMax times with the cache connection timeout, and its result is kept.
 * The ads backend URL is the ad engine URL override, else the remote URL override the app gave.
 */
class DefaultCacheableAdRemoteService extends DefaultAdRemoteService {

    private final String mRemoteUrlOverride;
    private final Map<String, CachedResult> mCache = new HashMap<>();

    private static class CachedResult {
        final SelectAdsResult result;
        final long timeMs;

        CachedResult(SelectAdsResult result, long timeMs) {
            this.result = result;
            this.timeMs = timeMs;
        }
    }

    DefaultCacheableAdRemoteService(AnonymousAuthorizationProvider authProvider, AdConfiguration adConfiguration, int clientId, String adEngineUrlOverride, String remoteUrlOverride) {
        // The last parameter of the parent names a Unity version; the value here is a URL, and no
        // Unity version is known.
        super(authProvider, adConfiguration, clientId, adEngineUrlOverride, null);
        mRemoteUrlOverride = remoteUrlOverride;
        setAdEngineUrlOverride(adEngineUrlOverride);
    }

    @Override
    public void setAdEngineUrlOverride(String url) {
        super.setAdEngineUrlOverride(TextUtils.isEmpty(url) ? mRemoteUrlOverride : url);
        // Anonymous sign-in goes to the same backend.
        AdEngineMethodCall.setAdEngineURL(mAdEngineUrlOverride);
    }

    @Override
    protected void selectAdsInternal(final List<String> slotNames, final String requestId, final AdTargetingParameters targetingParameterOverrides, final int maxLineItems, int connectionTimeoutMS, boolean isRetry, int retryCount, int maxRetries, final SelectAdsInternalListener listener) {
        List<String> blacklist = mConfiguration.getSelectAdsCacheBlacklist();
        if (isRetry || !mConfiguration.isSelectAdsCacheEnabled() || slotNames == null || slotNames.isEmpty()
                || (blacklist != null && !Collections.disjoint(slotNames, blacklist))) {
            super.selectAdsInternal(slotNames, requestId, targetingParameterOverrides, maxLineItems, connectionTimeoutMS, isRetry, retryCount, maxRetries, listener);
            return;
        }

        final String key = TextUtils.join(",", slotNames);
        final long ttlSeconds = mConfiguration.getSelectAdsCacheTTL();
        final long startTime = System.currentTimeMillis();
        CachedResult cached = mCache.get(key);
        if (cached != null && startTime - cached.timeMs < ttlSeconds * 1000L) {
            listener.onSuccess(cached.result, slotNames, requestId, targetingParameterOverrides, 0, 0, startTime, 0, 0);
            return;
        }

        if (mReportService != null) {
            mReportService.reportSelectAdsCacheRequest(key, requestId);
        }
        super.selectAdsInternal(slotNames, requestId, targetingParameterOverrides, maxLineItems, mConfiguration.getSelectAdsCacheConnectionTimeout(), true, 0, mConfiguration.getSelectAdsRetryMax(), new SelectAdsInternalListener() {
            @Override
            public void onSuccess(SelectAdsResult result, List<String> slotNames, String requestId, AdTargetingParameters targetingParameterOverrides, long callMs, long authMs, long selectAdsStartTime, long selectAdsPreparationTime, int retryCount) {
                mCache.put(key, new CachedResult(result, System.currentTimeMillis()));
                if (mReportService != null) {
                    mReportService.reportSelectAdsCacheRequestCompleted(key, requestId, System.currentTimeMillis() - startTime, ttlSeconds, retryCount, null);
                }
                listener.onSuccess(result, slotNames, requestId, targetingParameterOverrides, callMs, authMs, selectAdsStartTime, selectAdsPreparationTime, retryCount);
            }

            @Override
            public void onFailure(SelectAdsResult result, List<String> slotNames, String requestId, AdTargetingParameters targetingParameterOverrides, long callMs, long authMs, long selectAdsStartTime, long selectAdsPreparationTime, int retryCount, FailedSelectAdsCause cause) {
                if (mReportService != null) {
                    mReportService.reportSelectAdsCacheRequestFailed(key, requestId, System.currentTimeMillis() - startTime, ttlSeconds, retryCount, result.getErrorMessage());
                }
                listener.onFailure(result, slotNames, requestId, targetingParameterOverrides, callMs, authMs, selectAdsStartTime, selectAdsPreparationTime, retryCount, cause);
            }
        });
    }
}
