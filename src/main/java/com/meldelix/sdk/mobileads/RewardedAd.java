package com.meldelix.sdk.mobileads;

import android.app.Activity;

import com.meldelix.sdk.mobileads.model.IncentivizedReward;

/**
 * Each tracking call comes in two forms, with and without a reward label.
 */
public interface RewardedAd {
    void setDelegate(RewardedAdDelegate delegate);

    boolean isAvailable();

    void precache();

    void show(Activity activity);

    void show(Activity activity, String rewardLabel);

    void didPrompt();

    void didPrompt(String rewardLabel);

    void didPromptAccept();

    void didPromptAccept(String rewardLabel);

    void didSurface();

    void didSurface(String rewardLabel);

    void didSurfaceClick();

    void didSurfaceClick(String rewardLabel);

    void didNotOfferAd();

    String offerImageUrl();

    IncentivizedReward reward();

    void destroy();

}
