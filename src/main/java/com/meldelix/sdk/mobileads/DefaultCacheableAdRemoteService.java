package com.meldelix.sdk.mobileads;

// placeholder: compile surface only (issue 4 writes it); dropped at merge.
import android.content.Context;
import android.os.HandlerThread;
import com.meldelix.sdk.mobileads.adengine.CompleteActivityListener;
import com.meldelix.sdk.mobileads.auth.AnonymousAuthorizationProvider;
import com.meldelix.sdk.mobileads.config.ClientConfigOptions;
import com.meldelix.sdk.mobileads.model.AdEvent;
import com.meldelix.sdk.mobileads.model.IncentivizedCredit;
import java.util.List;

public class DefaultCacheableAdRemoteService implements AdRemoteService {
    public DefaultCacheableAdRemoteService(AnonymousAuthorizationProvider provider, AdConfiguration configuration, int clientId, String adEngineUrlOverride, String remoteUrlOverride) {}

    @Override
    public void setAdEngineUrlOverride(String url) { }

    @Override
    public void setReportService(AdReportService reportService) { }

    @Override
    public void completeActivity(Context context, IncentivizedCredit credit, CompleteActivityListener listener) { }

    @Override
    public void addGlobalContextParameter(String name, AdTargetingValue value) { }

    @Override
    public void removeGlobalContextParameter(String name) { }

    @Override
    public void removeAllGlobalContextParameters() { }

    @Override
    public void selectAds(List<String> slotNames, String requestId, AdTargetingParameters parameters, int maxLineItems, SelectAdsListener listener) { }

    @Override
    public void reportEvents(List<AdEvent> events, ReportEventsListener listener) { }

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
