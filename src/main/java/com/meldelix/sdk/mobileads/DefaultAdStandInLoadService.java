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

public class DefaultAdStandInLoadService implements AdStandInLoadService {
    public DefaultAdStandInLoadService(AdConfiguration configuration) {}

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
