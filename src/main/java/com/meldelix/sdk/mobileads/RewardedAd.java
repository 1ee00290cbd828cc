/*
 * Declares what callers can do with a rewarded ad: set its delegate, check availability, precache,
 * show, and report prompt, accept, surface and surface-click events. It can also give the offer
 * image URL and reward, record that no ad was offered, and destroy the ad.
 */
package com.meldelix.sdk.mobileads;

import android.app.Activity;

import com.meldelix.sdk.mobileads.model.IncentivizedReward;

/**
 * Each tracking call comes in two forms, with and without a surface name.
 */
public interface RewardedAd {
    void setDelegate(RewardedAdDelegate delegate);

    boolean isAvailable();

    void precache();

    void show(Activity activity);

    void show(Activity activity, String surfaceName);

    void didPrompt();

    void didPrompt(String surfaceName);

    void didPromptAccept();

    void didPromptAccept(String surfaceName);

    void didSurface();

    void didSurface(String surfaceName);

    void didSurfaceClick();

    void didSurfaceClick(String surfaceName);

    void didNotOfferAd();

    String offerImageUrl();

    IncentivizedReward reward();

    void destroy();

}
