/*
 * Keeps one Meldelix ad object per slot name for each of four formats (banner, interstitial,
 * prestitial and rewarded) and runs their life cycle on behalf of the game's native code. Init
 * posts SDK start-up to the UI thread. After that, each Load* replaces a slot's ad, and Show* and
 * Destroy* act on whatever the maps hold. SDK failure, skip, expiry and dismissal events request
 * removal of the slot's ad before the matching native method is called. All banners share one
 * bottom-anchored container added to the activity window. Rewarded credits pass through
 * processCredit, which wraps completion in native start and end calls, and Amazon header
 * prebidding can be configured from ZadeAdEosConfig during Init.
 */
package com.meldelix.ds.ads;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

import com.amazon.device.ads.AdRegistration;
import com.meldelix.sdk.mobileads.AdsDelegate;
import com.meldelix.sdk.mobileads.BannerView;
import com.meldelix.sdk.mobileads.InterstitialAd;
import com.meldelix.sdk.mobileads.PrestitialAd;
import com.meldelix.sdk.mobileads.RewardedAd;
import com.meldelix.sdk.mobileads.MeldelixAdsManager;
import com.meldelix.sdk.mobileads.MeldelixImpressionData;
import com.meldelix.sdk.mobileads.adengine.AdEngineMethodCall;
import com.meldelix.sdk.mobileads.adengine.CompleteActivityListener;
import com.meldelix.sdk.mobileads.auth.ZapAnonymousAuthorization;
import com.meldelix.sdk.mobileads.config.ClientConfigOptions;
import com.meldelix.sdk.mobileads.model.IncentivizedCredit;
import com.meldelix.sdk.mobileads.model.IncentivizedReward;

import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxHelper;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Bridges the Meldelix ads SDK and the game's native code. Native calls come in through the public
 * methods, and SDK events go out through the static _jni methods. Views and ad objects are
 * created, changed and destroyed on the UI thread, while the Is*, Show* and Get* methods read the
 * maps on the caller's thread.
 */
public class ZadeManager implements AdsDelegate {

    /**
     * Log tag for the credit and impression messages written through android.util.Log.
     */
    public static final String TAG = "DRAWSOME";

    /**
     * One entry per slot name, replaced by the next load for that slot. The maps exist from
     * construction and are synchronized, since the Is*, Show* and Get* methods read them on the
     * caller's thread.
     */
    Map<String, BannerView> bannerAdsBySlotName = Collections.synchronizedMap(new HashMap<String, BannerView>());

    /**
     * Each interstitial is stored together with the activity that was current when it was created.
     * ShowInterstitial checks that activity and destroys the ad instead of showing it when the
     * activity is finishing or destroyed.
     */
    Map<String, InterstialAdWithActivityRef> interstitialAdsBySlotName = Collections.synchronizedMap(new HashMap<String, InterstialAdWithActivityRef>());
    /**
     * Prestitial ads are always precached when loaded. DestroyPrestitial removes entries here by
     * value rather than by key.
     */
    Map<String, PrestitialAd> prestitialAdBySlotName = Collections.synchronizedMap(new HashMap<String, PrestitialAd>());
    /**
     * Rewarded ads can sit here without a fetch when loaded with precache false. Their readiness
     * is judged by isAvailable rather than isLoaded.
     */
    Map<String, RewardedAd> rewardedAdsBySlotName = Collections.synchronizedMap(new HashMap<String, RewardedAd>());

    /**
     * Init builds the four delegates with this manager, before it calls start, and each one is
     * handed to every ad of its format. Until then they are null, but any load that gets past the
     * wasStarted check runs after Init has set them.
     */
    ZadeBannerAdDelegate zadeBannerAdDelegate;
    ZadeInterstitialAdDelegate zadeInterstitialAdDelegate;
    ZadePrestitialAdDelegate zadePrestitialAdDelegate;
    ZadeRewardedAdDelegate zadeRewardedAdDelegate;
    /**
     * Created once by CreateZadeAdContainer and kept across later Init calls. While it is null,
     * banner loads, destroys, shows and hides do nothing.
     */
    FrameLayout zadeAdContainer;

    // Constants
    public static final String AMAZON_PREBID_APP_KEY = "YOUR_AMAZON_APP_KEY";

    //
    // Public interface methods
    //

    public boolean Init(final String userId, final String appId, final int clientId, final boolean inDebugMode) {

        // Inside the anonymous Runnable, this would be the Runnable, so the manager is captured
        // here for the delegates, start and setAdsDelegate.
        final ZadeManager that = this;

        // All set-up runs as one UI-thread task. Init returns true at once without waiting for it,
        // so the return value does not say whether start-up worked.
        Cocos2dxHelper.getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {

                // Runs first so that ads from any earlier Init are gone before the new delegates
                // and session replace them.
                InitAdSlotMaps();

                zadeBannerAdDelegate = new ZadeBannerAdDelegate(that);
                zadeInterstitialAdDelegate = new ZadeInterstitialAdDelegate(that);
                zadePrestitialAdDelegate = new ZadePrestitialAdDelegate(that);
                zadeRewardedAdDelegate = new ZadeRewardedAdDelegate(that);

                // Called from the UI thread, so the container's runOnUiThread task runs inline and
                // the container exists before start is called.
                CreateZadeAdContainer();

                // inDebugMode switches development mode and MoPub debug logging here, and Amazon
                // logging in setUpAmazonHeaderPrebid.
                final ClientConfigOptions options = new ClientConfigOptions();
                options.setDevelopmentModeEnabled(inDebugMode);
                options.setAmazonPrebidEnabled(ZadeAdEosConfig.isAmazonHeaderPrebidEnabled());
                options.setMoPubDebugLogEnabled(inDebugMode);

                AdEngineMethodCall.setPluginName("adEngine");

                // This manager is passed as the delegate argument here and is set again with
                // setAdsDelegate after prebid set-up.
                MeldelixAdsManager.start(
                        Cocos2dxHelper.getActivity(),
                        ZapAnonymousAuthorization.getSharedInstance(appId),
                        appId,
                        clientId,
                        that,
                        options);

                // Returns early, with nothing logged, when prebidding is disabled in
                // ZadeAdEosConfig. The options above read the same flag.
                setUpAmazonHeaderPrebid(inDebugMode);

                MeldelixAdsManager.setAdsDelegate(that);
            }
        });

        return true;
    }

    /**
     * Replaces the slot's banner with a newly created one, adds it to the shared container and
     * marks it shown. The container stays GONE until ShowBanner, so a loaded banner is not yet
     * visible.
     */
    public void LoadBanner(final String slotName) {

        // Load calls are dropped, not queued, until MeldelixAdsManager.start has run. Init posts
        // start to the UI thread and returns at once, so a load issued right after Init can be
        // lost.
        if (!MeldelixAdsManager.wasStarted()) {
            return;
        }

        Cocos2dxHelper.getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {

                // make sure we have a container
                if (zadeAdContainer != null) {
                    // remove the current banner
                    BannerView banner = bannerAdsBySlotName.get(slotName);
                    // An exception from removeView or destroy is counted through logCount and
                    // swallowed, so the replacement below still goes ahead.
                    if (banner != null) {
                        try {
                            zadeAdContainer.removeView(banner);
                            banner.destroy();
                        } catch (Exception e) {
                            logCount("ds_banner", "distroy", "crash", "catch", "", "", "", "", "");
                        }
                    }
                    // add the new one
                    BannerView bannerView = MeldelixAdsManager.createBannerView(Cocos2dxHelper.getActivity(), slotName);
                    // Several slots can share this container. FrameLayout draws its children in
                    // the order they were added, so the last banner added is on top.
                    zadeAdContainer.addView(bannerView);
                    bannerView.setDelegate(zadeBannerAdDelegate);
                    // The banner is told it is shown as soon as it is added, even though the
                    // container may still be GONE.
                    bannerView.onViewShown();

                    // put overwrites the old entry, which was destroyed above, so each slot keeps
                    // a single banner.
                    bannerAdsBySlotName.put(slotName, bannerView);
                }
            }
        });

    }

    /**
     * Removes the slot's banner from the map, the container and the SDK. An empty slot, or a call
     * made before the container exists, does nothing.
     */
    public void DestroyBanner(final String slotName) {
        Cocos2dxHelper.getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {

                // make sure we have a container
                if (zadeAdContainer != null) {
                    // remove the current banner
                    BannerView banner = bannerAdsBySlotName.remove(slotName);
                    if (banner != null) {
                        try {
                            zadeAdContainer.removeView(banner);
                            banner.destroy();
                        } catch (Exception e) {
                            logCount("ds_banner", "distroy", "crash", "catch", "", "", "", "", "");
                        }
                    }
                }
            }
        });

    }

    public void RefreshBanner(final String slotName) {
    }

    /**
     * True as soon as a banner object exists for the slot, whether or not its content has loaded.
     * The read happens on the caller's thread and can miss a LoadBanner that is still queued on
     * the UI thread.
     */
    public boolean IsBannerAvailable(String slotName) {
        BannerView bannerView = bannerAdsBySlotName.get(slotName);
        return bannerView != null;
    }

    /**
     * Looks up the banner on the caller's thread. If there is no banner or no container yet, no
     * task is posted.
     */
    public void ShowBanner(final String slotName) {
        if (zadeAdContainer != null) {
            final BannerView bannerView = bannerAdsBySlotName.get(slotName);
            if (bannerView != null) {
                Cocos2dxHelper.getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        // The container is GONE from creation and after any HideBanner, so it has
                        // to be made visible along with the banner.
                        zadeAdContainer.setVisibility(View.VISIBLE);
                        bannerView.setVisibility(View.VISIBLE);

                        bannerView.onViewShown();
                    }
                });
            }
        }
    }

    /**
     * Hides the shared container as well as the banner, so every banner in the container
     * disappears, not just this slot's.
     */
    public void HideBanner(String slotName) {
        if (zadeAdContainer != null) {
            final BannerView bannerView = bannerAdsBySlotName.get(slotName);
            if (bannerView != null) {
                Cocos2dxHelper.getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        zadeAdContainer.setVisibility(View.GONE);
                        bannerView.setVisibility(View.GONE);

                        // Pairs with the onViewShown calls made by LoadBanner and ShowBanner.
                        bannerView.onViewHidden();
                    }
                });
            }
        }
    }

    /**
     * Builds the banner container: full width, 50 dp tall, anchored to the bottom of the window
     * and hidden until a banner is shown. Once the field is set, later calls do nothing.
     */
    private void CreateZadeAdContainer() {

        final Activity appActivity = Cocos2dxHelper.getActivity();
        appActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {

                if (zadeAdContainer == null) {
                    zadeAdContainer = new FrameLayout(Cocos2dxActivity.getContext());
                    // Height example: on a screen with density 2.0, convertDpToPx turns 50 dp into
                    // 100 px.
                    FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, convertDpToPx(Cocos2dxActivity.getContext(), 50));
                    zadeAdContainer.setVisibility(View.GONE);
                    params.gravity = Gravity.BOTTOM;
                    // addContentView lays the container over the existing content instead of
                    // replacing it, so the game view keeps the whole window underneath.
                    appActivity.getWindow().addContentView(zadeAdContainer, params);
                }
            }
        });
    }


    //
    // Interstial Ads
    //

    public void LoadInterstitial(final String slotName, final boolean precache) {

        // Like the other loads, this is ignored until start has run.
        if (!MeldelixAdsManager.wasStarted()) {
            return;
        }

        Cocos2dxHelper.getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {

                // clean up, we only hold on to the last ad
                InterstialAdWithActivityRef interstialAdWithActivityRef = interstitialAdsBySlotName.get(slotName);
                // Only the last ad per slot is kept, so the old one is destroyed before its entry
                // is overwritten below.
                if (interstialAdWithActivityRef != null && interstialAdWithActivityRef.interstitialAd != null) {
                    interstialAdWithActivityRef.interstitialAd.destroy();
                }

                InterstialAdWithActivityRef newInterstialAdWithActivityRef = new InterstialAdWithActivityRef();
                InterstitialAd interstitialAd = MeldelixAdsManager.createInterstitialAd(Cocos2dxHelper.getActivity(), slotName);
                interstitialAd.setDelegate(zadeInterstitialAdDelegate);

                // Without precache the ad is only created. PrecacheInterstitial or a later load
                // with precache true calls precache on it.
                if (precache) {
                    interstitialAd.precache();
                }
                newInterstialAdWithActivityRef.interstitialAd = interstitialAd;
                // The current activity is recorded so that ShowInterstitial can check it is still
                // alive before showing.
                newInterstialAdWithActivityRef.activity = Cocos2dxHelper.getActivity();
                interstitialAdsBySlotName.put(slotName, newInterstialAdWithActivityRef);
            }
        });
    }

    /**
     * Precaches the slot's existing interstitial, or creates, precaches and stores one if the slot
     * is empty. Unlike LoadInterstitial, it never discards an existing ad.
     */
    public void PrecacheInterstitial(final String slotName) {
        if (!MeldelixAdsManager.wasStarted()) {
            return;
        }

        Cocos2dxHelper.getActivity().runOnUiThread(new Runnable() {

            @Override
            public void run() {
                InterstialAdWithActivityRef interstialAdWithActivityRef = interstitialAdsBySlotName.get(slotName);
                if (interstialAdWithActivityRef != null && interstialAdWithActivityRef.interstitialAd != null) {
                    interstialAdWithActivityRef.interstitialAd.precache();
                } else {

                    InterstialAdWithActivityRef newInterstialAdWithActivityRef = new InterstialAdWithActivityRef();
                    InterstitialAd interstitialAd = MeldelixAdsManager.createInterstitialAd(Cocos2dxHelper.getActivity(), slotName);
                    interstitialAd.setDelegate(zadeInterstitialAdDelegate);
                    interstitialAd.precache();
                    newInterstialAdWithActivityRef.interstitialAd = interstitialAd;
                    newInterstialAdWithActivityRef.activity = Cocos2dxHelper.getActivity();
                    interstitialAdsBySlotName.put(slotName, newInterstialAdWithActivityRef);
                }
            }
        });
    }

    /**
     * Removes and destroys the slot's interstitial in a UI-thread task, and ignores an empty slot.
     * The interstitial failure, skip and dismissal callbacks call this before notifying native
     * code.
     */
    public void DestroyInterstitial(final String slotName) {
        Cocos2dxHelper.getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                InterstialAdWithActivityRef interstialAdWithActivityRef = interstitialAdsBySlotName.remove(slotName);
                if (interstialAdWithActivityRef != null && interstialAdWithActivityRef.interstitialAd != null) {
                    interstialAdWithActivityRef.interstitialAd.destroy();
                }
            }
        });

    }

    /**
     * Ready only when an ad exists for the slot and the SDK reports it as loaded.
     */
    public boolean IsInterstitialAvailable(String slotName) {
        InterstialAdWithActivityRef interstialAdWithActivityRef = interstitialAdsBySlotName.get(slotName);
        if (interstialAdWithActivityRef != null && interstialAdWithActivityRef.interstitialAd != null && interstialAdWithActivityRef.interstitialAd.isLoaded()) {
            return true;
        }
        return false;
    }

    /**
     * With fromCache true, the ad must already be loaded. With false, the loaded check is skipped
     * and any ad held for the slot is passed to show.
     */
    public void ShowInterstitial(String slotName, boolean fromCache) {
        if (!fromCache || IsInterstitialAvailable(slotName)) {
            // The entry is read now, on the caller's thread. The task below works on this captured
            // entry even if the slot is reloaded in between.
            final InterstialAdWithActivityRef interstialAdWithActivityRef = interstitialAdsBySlotName.get(slotName);
            Cocos2dxHelper.getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {

                    if (interstialAdWithActivityRef != null && interstialAdWithActivityRef.interstitialAd != null) {
                        // show needs a live activity. If the activity recorded at load time is
                        // finishing or destroyed, the ad is destroyed instead.
                        if (interstialAdWithActivityRef.activity != null && !interstialAdWithActivityRef.activity.isFinishing() && !interstialAdWithActivityRef.activity.isDestroyed()) {
                            interstialAdWithActivityRef.interstitialAd.show();
                        } else {
                            if (interstialAdWithActivityRef != null && interstialAdWithActivityRef.interstitialAd != null) {
                                interstialAdWithActivityRef.interstitialAd.destroy();
                            }
                        }
                    }
                }
            });
        }
    }

    /**
     * Returns the empty string when the slot has no interstitial. Otherwise the ad's offerImageUrl
     * value is passed through.
     */
    public String GetInterstitialOfferImageURL(String slotName) {
        String offerImageURL = "";
        InterstialAdWithActivityRef interstialAdWithActivityRef = interstitialAdsBySlotName.get(slotName);
        if (interstialAdWithActivityRef != null && interstialAdWithActivityRef.interstitialAd != null) {
            offerImageURL = interstialAdWithActivityRef.interstitialAd.offerImageUrl();
        }
        return offerImageURL;
    }

    //
    // Prestitial Ads
    //

    public void LoadPrestitial(final String slotName) {
        if (!MeldelixAdsManager.wasStarted()) {
            return;
        }

        Cocos2dxHelper.getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {

                // Any previous prestitial for the slot is destroyed first, which keeps one per
                // slot.
                PrestitialAd prestitialAd = prestitialAdBySlotName.get(slotName);

                if (prestitialAd != null) {
                    prestitialAd.destroy();
                }

                prestitialAd = MeldelixAdsManager.createPrestitialAd(Cocos2dxHelper.getActivity(), slotName);
                prestitialAd.setDelegate(zadePrestitialAdDelegate);

                // Prestitials are always precached on load. There is no precache flag as there is
                // for interstitial and rewarded ads.
                prestitialAd.precache();
                prestitialAdBySlotName.put(slotName, prestitialAd);
            }
        });
    }

    /**
     * Reads the ad on the caller's thread and removes it on the UI thread by value, not by key. If
     * the slot holds a different ad by then, that ad's entry stays.
     */
    public void DestroyPrestitial(String slotName) {
        final PrestitialAd prestitialAd = prestitialAdBySlotName.get(slotName);

        Cocos2dxHelper.getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (prestitialAd != null) {
                    prestitialAdBySlotName.values().remove(prestitialAd);
                    prestitialAd.destroy();
                }
            }
        });

    }

    /**
     * Ready only when a prestitial exists for the slot and reports isLoaded.
     */
    public boolean IsPrestitialAvailable(String slotName) {
        PrestitialAd prestitialAd = prestitialAdBySlotName.get(slotName);
        if (prestitialAd != null && prestitialAd.isLoaded()) {
            return true;
        }
        return false;
    }

    /**
     * Follows the same fromCache rule as ShowInterstitial. The ad is captured on the caller's
     * thread and shown through showIfAvailable on the UI thread.
     */
    public void ShowPrestitial(String slotName, boolean fromCache) {
        if (!fromCache || IsPrestitialAvailable(slotName)) {
            final PrestitialAd prestitialAd = prestitialAdBySlotName.get(slotName);

            if (prestitialAd != null) {
                Cocos2dxHelper.getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        prestitialAd.showIfAvailable();
                    }
                });
            }
        }
    }

    //
    // Rewarded Ads
    //

    public void LoadRewardedAd(final String slotName, final boolean precache) {
        if (!MeldelixAdsManager.wasStarted()) {
            return;
        }

        Cocos2dxHelper.getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {

                // The slot's old rewarded ad is destroyed before the new one replaces its entry.
                RewardedAd rewardedAd = rewardedAdsBySlotName.get(slotName);
                if (rewardedAd != null) {
                    rewardedAd.destroy();
                }

                rewardedAd = MeldelixAdsManager.createRewardedAd(Cocos2dxHelper.getActivity(), slotName);
                rewardedAd.setDelegate(zadeRewardedAdDelegate);
                if (precache) {
                    rewardedAd.precache();
                }
                rewardedAdsBySlotName.put(slotName, rewardedAd);
            }
        });
    }

    /**
     * Uses the same reuse-or-create rule as PrecacheInterstitial, here for rewarded ads.
     */
    public void PrecacheRewardedAd(final String slotName) {
        if (!MeldelixAdsManager.wasStarted()) {
            return;
        }

        Cocos2dxHelper.getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {

                RewardedAd rewardedAd = rewardedAdsBySlotName.get(slotName);

                if (rewardedAd != null) {
                    rewardedAd.precache();
                } else {
                    rewardedAd = MeldelixAdsManager.createRewardedAd(Cocos2dxHelper.getActivity(), slotName);
                    rewardedAd.setDelegate(zadeRewardedAdDelegate);
                    rewardedAd.precache();
                    rewardedAdsBySlotName.put(slotName, rewardedAd);
                }
            }
        });
    }

    /**
     * Called by the rewarded failure, expiry, display-failure and dismissal callbacks. Removes and
     * destroys the ad on the UI thread and ignores empty slots.
     */
    public void DestroyRewardedAd(final String slotName) {
        Cocos2dxHelper.getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                RewardedAd rewardedAd = rewardedAdsBySlotName.remove(slotName);
                if (rewardedAd != null) {
                    rewardedAd.destroy();
                }
            }
        });

    }

    /**
     * Uses isAvailable, where the other formats use isLoaded.
     */
    public boolean IsRewardedAdAvailable(String slotName) {
        RewardedAd rewardedAd = rewardedAdsBySlotName.get(slotName);

        if (rewardedAd != null && rewardedAd.isAvailable()) {
            return true;
        }
        return false;
    }

    public void ShowRewardedAd(String slotName, boolean fromCache) {
        if (!fromCache || IsRewardedAdAvailable(slotName)) {
            final RewardedAd rewardedAd = rewardedAdsBySlotName.get(slotName);

            if (rewardedAd != null) {

                // CacheRequestedRewadedAdData and didPrompt run on the caller's thread, before the
                // show task is queued, so native code has recorded the slot before the ad is
                // shown.
                CacheRequestedRewadedAdData(slotName);

                rewardedAd.didPrompt();

                Cocos2dxHelper.getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The activity is fetched when the task runs, not when ShowRewardedAd was
                        // called.
                        rewardedAd.show(Cocos2dxHelper.getActivity());
                    }
                });
            }
        }
    }

    /**
     * Returns the empty string when the slot has no rewarded ad.
     */
    public String GetRewardedAdOfferImageURL(String slotName) {
        String offerImageURL = "";
        RewardedAd rewardedAd = rewardedAdsBySlotName.get(slotName);
        if (rewardedAd != null) {
            offerImageURL = rewardedAd.offerImageUrl();
        }
        return offerImageURL;
    }

    //
    // ZADE configuration
    //

    public void SetUserAuthInfo(String userId, String clientId, String userToken) {
        // These three setters pass their values straight to MeldelixAdsManager but drop them if
        // start has not run yet. They only take effect once Init's UI-thread task has finished.
        if (!MeldelixAdsManager.wasStarted()) {
            return;
        }

        MeldelixAdsManager.setUserAuthInfo(userId, clientId, userToken);
    }

    public void SetPlayerId(String playerId) {
        if (!MeldelixAdsManager.wasStarted()) {
            return;
        }

        MeldelixAdsManager.setPlayerId(playerId);
    }

    public void SetFacebookInfo(String userId, String userToken) {
        if (!MeldelixAdsManager.wasStarted()) {
            return;
        }

        MeldelixAdsManager.setFacebookId(userId);
        MeldelixAdsManager.setFacebookToken(userToken);
    }

    //
    // Helper methods
    //
    private void InitAdSlotMaps()
    {
        // clean up any ads we have
        DestroyAds();

        // Init calls this on the UI thread, where Activity.runOnUiThread runs its Runnable at
        // once, so DestroyAds finishes here. Ads left from an earlier Init are destroyed and the
        // maps cleared before they are reused. On the first Init the maps are still empty and
        // nothing is destroyed.
        if (bannerAdsBySlotName == null) {
            bannerAdsBySlotName = new HashMap<String, BannerView>();
        }
        if (interstitialAdsBySlotName == null) {
            interstitialAdsBySlotName = new HashMap<String, InterstialAdWithActivityRef>();
        }
        if (prestitialAdBySlotName == null) {
            prestitialAdBySlotName = new HashMap<String, PrestitialAd>();
        }
        if (rewardedAdsBySlotName == null) {
            rewardedAdsBySlotName = new HashMap<String, RewardedAd>();
        }
    }

    /**
     * Destroys every ad in the four maps and clears the maps. Banner destroy errors are counted
     * and the loop carries on. An exception from an interstitial, prestitial or rewarded destroy
     * would end the task before the maps after it are cleared.
     */
    private void DestroyAds()
    {
        Cocos2dxHelper.getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {

                if (bannerAdsBySlotName != null) {
                    // Every write to these maps happens in a UI-thread task, so this loop does not
                    // race with them. Callers on other threads only read.
                    Collection<BannerView> values = bannerAdsBySlotName.values();

                    for (BannerView bv : values) {
                        try {
                            bv.destroy();
                        } catch (Exception e) {
                            logCount("ds_banner", "distroy", "crash", "catch", "", "", "", "", "");
                        }
                    }

                    // Clearing after the loop, not during it, keeps the map unchanged while it is
                    // being iterated.
                    bannerAdsBySlotName.clear();
                }

                if (interstitialAdsBySlotName != null) {
                    Collection<InterstialAdWithActivityRef> values = interstitialAdsBySlotName.values();

                    for (InterstialAdWithActivityRef iv : values) {
                        if (iv != null && iv.interstitialAd != null) {
                            iv.interstitialAd.destroy();
                        }
                    }
                    interstitialAdsBySlotName.clear();
                }

                if (prestitialAdBySlotName != null) {
                    Collection<PrestitialAd> values = prestitialAdBySlotName.values();

                    for (PrestitialAd pv : values) {
                        pv.destroy();
                    }

                    prestitialAdBySlotName.clear();
                }

                if (rewardedAdsBySlotName != null) {
                    Collection<RewardedAd> values = rewardedAdsBySlotName.values();

                    for (RewardedAd rv : values) {
                        rv.destroy();
                    }

                    rewardedAdsBySlotName.clear();
                }
            }
        });
   }

    /**
     * applyDimension multiplies dp by the display density, and the cast truncates. For example, 50
     * dp at density 1.5 gives 75 px, and at 1.33 it gives 66.5, cut to 66.
     */
    private int convertDpToPx(Context pContext, int dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, pContext.getResources().getDisplayMetrics());
    }

    //
    // Event callbacks to native land
    //

    public void onDisplayedBannerAd(String slotName) {
        // A pure pass-through, like the other load, display, click and memory-threshold callbacks
        // below: the slot name reaches native code unchanged.
        onDisplayedBannerAd_jni(slotName);
    }

    public void onLoadedBannerAd(String slotName) {
        onLoadedBannerAd_jni(slotName);
    }

    public void onClickedBannerAd(String slotName) {
        onClickedBannerAd_jni(slotName);
    }

    public void onFailedBannerAd(String slotName) {
        // The failed banner is removed before native code is told. When this callback runs on the
        // UI thread the removal happens inline; otherwise it is queued, and the slot may still
        // hold the banner when native code is notified.
        DestroyBanner(slotName);

        onFailedBannerAd_jni(slotName);
    }

    public void onFailedMemoryThresholdForBannerAd(String slotName, String memoryThreshold){
        onFailedMemoryThresholdForBannerAd_jni(slotName, memoryThreshold);
    }

    public float getVolumeForExpandedBannerAd(String slotName) {
        // Answered synchronously by native code, and the float is returned to the SDK unchanged.
        return getVolumeForExpandedBannerAd_jni(slotName);
    }

    public void onLoadedInterstitialAd(String slotName) {
        onLoadedInterstitialAd_jni(slotName);
    }

    public void onFailedToLoadInterstitialAd(String slotName) {
        // Follows the same destroy-then-notify order as onFailedBannerAd. The skip,
        // display-failure and dismissal callbacks below do the same.
        DestroyInterstitial(slotName);

        onFailedToLoadInterstitialAd_jni(slotName);
    }

    public void onDisplayedInterstitialAd(String slotName) {
        onDisplayedInterstitialAd_jni(slotName);
    }

    public void onSkippedInterstitialAd(String slotName) {
        DestroyInterstitial(slotName);

        onSkippedInterstitialAd_jni(slotName);
    }

    public void onFailedToDisplayInterstitialAd(String slotName) {
        DestroyInterstitial(slotName);
        onFailedToDisplayInterstitialAd_jni(slotName);
    }

    public void onDismissedInterstitialAd(String slotName, boolean showSuccessful) {
        DestroyInterstitial(slotName);
        // showSuccessful is forwarded as the native didComplete argument.
        onDismissedInterstitialAd_jni(slotName, showSuccessful);
    }

    public void onClickedInterstitialAd(String slotName) {
        onClickedInterstitialAd_jni(slotName);
    }

    public void onFailedMemoryThresholdForInterstitialAd(String slotName, String memoryThreshold) {
        onFailedMemoryThresholdForInterstitialAd_jni(slotName, memoryThreshold);
    }

    public float getVolumeForInterstitialAd(String slotName) {
        return getVolumeForInterstitialAd_jni(slotName);
    }

    public void onLoadedPrestitialAd(String slotName) {
        onLoadedPrestitialAd_jni(slotName);
    }

    public void onFailedToLoadPrestitialAd(String slotName) {
        // The prestitial failure, skip, skipped-load, display-failure and dismissal events all
        // destroy the slot first. DestroyPrestitial captures the ad on the thread that delivers
        // the event.
        DestroyPrestitial(slotName);
        onFailedToLoadPrestitialAd_jni(slotName);
    }

    public void onDisplayedPrestitialAd(String slotName) {
        onDisplayedPrestitialAd_jni(slotName);
    }

    public void onSkippedPrestitialAd(String slotName) {
        DestroyPrestitial(slotName);
        onSkippedPrestitialAd_jni(slotName);
    }

    public void onSkippedPrestitialAdLoad(String slotName) {
        DestroyPrestitial(slotName);
        onSkippedPrestitialAdLoad_jni(slotName);
    }

    public void onFailedToDisplayPrestitialAd(String slotName) {
        DestroyPrestitial(slotName);
        onFailedToDisplayPrestitialAd_jni(slotName);
    }

    public void onDismissedPrestitialAd(String slotName, boolean showSuccessful) {
        DestroyPrestitial(slotName);
        onDismissedPrestitialAd_jni(slotName, showSuccessful);
    }

    public void onFailedMemoryThresholdForPrestitialAd(String slotName, String memoryThreshold){
        onFailedMemoryThresholdForPrestitialAd_jni(slotName, memoryThreshold);
    }

    public void onClickedPrestitialAd(String slotName) {
        onClickedPrestitialAd_jni(slotName);
    }

    public float getVolumeForPrestitialAd(String slotName) {
        return getVolumeForPrestitialAd_jni(slotName);
    }

    public void onLoadedRewardedAd(String slotName) {
        onLoadedRewardedAd_jni(slotName);
    }

    public void onFailedToLoadRewardedAd(String slotName) {
        // The rewarded failure, expiry, display-failure and dismissal events drop the slot's ad,
        // so a new LoadRewardedAd is needed before the next show.
        DestroyRewardedAd(slotName);

        onFailedToLoadRewardedAd_jni(slotName);
    }

    public void onExpiredRewardedAd(String slotName) {
        DestroyRewardedAd(slotName);

        onExpiredRewardedAd_jni(slotName);
    }

    public void onDisplayedRewardedAd(String slotName) {
        onDisplayedRewardedAd_jni(slotName);
    }

    public void onFailedToDisplayRewardedAd(String slotName) {
        DestroyRewardedAd(slotName);

        onFailedToDisplayRewardedAd_jni(slotName);
    }

    public void onClickedRewardedAd(String slotName) {
        onClickedRewardedAd_jni(slotName);
    }

    public void onDismissedRewardedAd(String slotName, boolean showSuccessful) {
        DestroyRewardedAd(slotName);

        onDismissedRewardedAd_jni(slotName, showSuccessful);
    }

    public void onFailedMemoryThresholdForRewardedAd(String slotName, String memoryThreshold){
        onFailedMemoryThresholdForRewardedAd_jni(slotName, memoryThreshold);
    }

    /**
     * Hands a rewarded credit to native code and asks the SDK to complete it. Native code is told
     * that processing started and receives every credit field. Each completion listener then calls
     * rewardedAdCreditProcessEnd once, which keeps the start and end calls paired.
     */
    @Override
    public void processCredit(final IncentivizedCredit credit) {

        Handler handler = new Handler();
        Cocos2dxHelper.getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {

                // Credits that arrive before start are dropped here without completeActivity, so
                // no end call and no onProcessedCredit happen for them.
                if (!MeldelixAdsManager.wasStarted()) {
                    return;
                }

                rewardedAdCreditProcessStart();

                // The claim, the payload and their signatures are passed on as received.
                processCredit_jni(credit.getNotificationCount(),
                        credit.getAdSlotName(),
                        credit.getRewardClaim(),
                        credit.getRewardClaimSignature(),
                        credit.getProviderPayload(),
                        credit.getProviderPayloadSignature(),
                        credit.getImpressionId());

                MeldelixAdsManager.completeActivity(Cocos2dxHelper.getActivity(), credit, new CompleteActivityListener() {

                    @Override
                    public void onCompleteActivitySuccess(final IncentivizedReward reward) {
                        // Native code sees the process end before delayedCredit_jni delivers the
                        // reward's type and value.
                        rewardedAdCreditProcessEnd();

                        Log.i(TAG, "Credit Success!  " + reward.getType() + " " +  reward.getValue());

                        delayedCredit_jni(reward.getType(), reward.getValue(), credit.getAdSlotName(), credit.getImpressionId(), credit.getNotificationCount());
                        // The credit is marked as processed with the SDK only on this success
                        // path. The failure path leaves it unmarked.
                        MeldelixAdsManager.onProcessedCredit(credit);


                }
                    @Override
                    public void onCompleteActivityFailure(final String code, final String message) {
                        Log.e(TAG, "Credit could not be processed - " + "(" + code + ", " + message + ")");

                        rewardedAdCreditProcessEnd();

                        // A failure reaches native code only when the slot has validation enabled.
                        // Otherwise it is only logged.
                        if(IsZadeValidationEnabledForRewardSlot(credit.getAdSlotName()))
                            processCreditFailed_jni(code, credit.getAdSlotName(), credit.getImpressionId());
                    }
                });
            }
        });
    }

    @Override
    public void didTrackImpression(final MeldelixImpressionData data) {
        // Impression data is only logged; nothing is forwarded to native code.
        if(data != null)
            Log.i(TAG, "Received impression data: " +  " " + data.getImpressionData() + " from " + data.getSource());
    }


    @Override
    public void sessionStartSuccessful(final String id, final String message) {
        // Session results, and the mediator result below, are forwarded to native code unchanged.
        sessionStartSuccessful_jni(id, message);
    }

    @Override
    public void sessionStartFailure(final String id, final String message) {
        sessionStartFailure_jni(id, message);
    }

    @Override
    public void mediatorSdkInitializationFinished(String code, String message) {
        mediatorSdkInitializationFinished_jni(code, message);
    }

    //
    // Amazon Prebidding
    //

    private void setUpAmazonHeaderPrebid(boolean inDebugMode)
    {
        // Configures Amazon header bidding in a fixed order: tracker, then config checks, then
        // setupAmazonPrebidData, with AdRegistration only after that succeeds. Each early return
        // after this enabled check is counted through logCount with a reason.
        if (!ZadeAdEosConfig.isAmazonHeaderPrebidEnabled()) {
            return;
        }

        // The tracker is installed only when ZadeAdEosConfig.isZadeTrackingEnabled() is true.
        if (ZadeAdEosConfig.isZadeTrackingEnabled()) {
            MeldelixAdsManager.setTrackCallback(new ZadeAdTracker(this));
        }

        JSONArray amazonPrebidData = null;

        // adnw = "amazon:" + Prebid Application Key

        String adnw = "amazon:" + AMAZON_PREBID_APP_KEY;
        String amazonPrebidJsonData = ZadeAdEosConfig.getAmazonPrebidJsonData();
        // A null config and one that is exactly the empty JSON object are both treated as missing.
        if (amazonPrebidJsonData == null || amazonPrebidJsonData.equalsIgnoreCase("{}")) {
            logCount("ads_prebid", "initialize_library", "failed", "game: config-data missing", adnw, null, null, null, null);
            return;
        }

        try {
            JSONObject prebidDataJson = new JSONObject(amazonPrebidJsonData);
            // getJSONArray throws JSONException when the key is missing or its value is not an
            // array, which leads to the parsing-error branch below.
            amazonPrebidData = prebidDataJson.getJSONArray("amazonAdUnitData");
            if (amazonPrebidData == null) {
                logCount("ads_prebid", "initialize_library", "failed", "game: config-data invalid", adnw, null, null, null, null);
                return;
            }
        } catch (JSONException e) {
            logCount("ads_prebid", "initialize_library", "failed", "game: config-data parsing error", adnw, null, null, null, null);
            return;
        }

        // AdRegistration set-up, debug logging and the started count all happen only when
        // setupAmazonPrebidData returns true. A false return ends the method with nothing logged.
        if (MeldelixAdsManager.setupAmazonPrebidData(AMAZON_PREBID_APP_KEY, amazonPrebidData)) {
            AdRegistration.getInstance(AMAZON_PREBID_APP_KEY, Cocos2dxHelper.getActivity());
            if (inDebugMode) {
                AdRegistration.enableLogging(true);
            }

            logCount("ads_prebid", "initialize_library", "started", null, adnw, null, null, null, null);
        }
    }

    //
    // Native Method to ZADE
    //

    public boolean IsZadeValidationEnabledForRewardSlot(String slotName){
        // A synchronous query to native code. processCredit uses it to decide whether a failed
        // credit is reported.
        return IsZadeValidationEnabledForRewardSlot_jni(slotName);
    }

    public boolean isZadeRewardedAdCredited(String slotName){
        return IsZadeRewardedAdCredited_jni(slotName);
    }

    /**
     * Paired with rewardedAdCreditProcessEnd around each credit that processCredit passes to
     * completeActivity.
     */
    public void rewardedAdCreditProcessStart(){
        RewardedAdCreditProcessStart_jni();
    }

    public void rewardedAdCreditProcessEnd(){
        RewardedAdCreditProcessEnd_jni();
    }

    /**
     * Called by ShowRewardedAd just before the show task is posted.
     */
    public void CacheRequestedRewadedAdData(String slotName) {
        CacheRequestedRewadedAdData_jni(slotName);
    }

    /**
     * Converts count to an int for the native call. "3" becomes 3, while "", null or any
     * non-numeric text makes parseInt throw and leaves 0. Every call in this class passes "" or
     * null, so they all send 0.
     */
    public void logCount(String category, String action, String status, String reason, String key, String value, String count, String subCategory, String uploadedPath) {
        int valCount = 0;
        try {
            valCount = Integer.parseInt(count);
        } catch (Exception ex) {
            // do nothing
        }
        logCount_jni(category, action, status, reason, key, value, valCount, subCategory, uploadedPath);
    }

    //
    // Native Method Declarations
    //

    public static final native float getVolumeForExpandedBannerAd_jni(String slotName);
    /**
     * These are bound to native code through JNI. As static methods they receive the class rather
     * than this manager, so native code cannot reach instance state through them.
     */
    public static final native void onLoadedBannerAd_jni(String slotName);
    public static final native void onClickedBannerAd_jni(String slotName);
    public static final native void onFailedBannerAd_jni(String slotName);
    public static final native void onDisplayedBannerAd_jni(String slotName);
    public static final native void onFailedMemoryThresholdForBannerAd_jni(String slotName, String memoryThreshold);

    public static final native float getVolumeForPrestitialAd_jni(String slotName);
    public static final native void onLoadedPrestitialAd_jni(String slotName);
    public static final native void onFailedToLoadPrestitialAd_jni(String slotName);
    public static final native void onDisplayedPrestitialAd_jni(String slotName);
    public static final native void onSkippedPrestitialAd_jni(String slotName);
    public static final native void onSkippedPrestitialAdLoad_jni(String slotName);
    public static final native void onFailedToDisplayPrestitialAd_jni(String slotName);
    public static final native void onDismissedPrestitialAd_jni(String slotName, boolean didComplete);
    public static final native void onFailedMemoryThresholdForPrestitialAd_jni(String slotName, String memoryThreshold);
    public static final native void onClickedPrestitialAd_jni(String slotName);

    public static final native float getVolumeForInterstitialAd_jni(String slotName);
    public static final native void onLoadedInterstitialAd_jni(String slotName);
    public static final native void onFailedToLoadInterstitialAd_jni(String slotName);
    public static final native void onDisplayedInterstitialAd_jni(String slotName);
    public static final native void onSkippedInterstitialAd_jni(String slotName);
    public static final native void onFailedToDisplayInterstitialAd_jni(String slotName);
    public static final native void onDismissedInterstitialAd_jni(String slotName, boolean didComplete);
    public static final native void onFailedMemoryThresholdForInterstitialAd_jni(String slotName, String memoryThreshold);
    public static final native void onClickedInterstitialAd_jni(String slotName);

    public static final native void onLoadedRewardedAd_jni(String slotName);
    public static final native void onFailedToLoadRewardedAd_jni(String slotName);
    public static final native void onExpiredRewardedAd_jni(String slotName);
    public static final native void onDisplayedRewardedAd_jni(String slotName);
    public static final native void onFailedToDisplayRewardedAd_jni(String slotName);
    public static final native void onClickedRewardedAd_jni(String slotName);
    public static final native void onDismissedRewardedAd_jni(String slotName, boolean didComplete);
    public static final native void onFailedMemoryThresholdForRewardedAd_jni(String slotName, String memoryThreshold);

    /**
     * Targets of the AdsDelegate session and mediator overrides above.
     */
    public static final native void sessionStartSuccessful_jni(String id, String message);
    public static final native void sessionStartFailure_jni(String id, String message);
    public static final native void mediatorSdkInitializationFinished_jni(String code, String message);

    /**
     * JNI matches native methods by name and parameter types, so any change to a signature here
     * needs the same change on the native side.
     */
    public static final native void processCredit_jni(int notificationCount, String adSlotName, String rewardClaim, String rewardClaimSignature, String providerPayload, String providerPayloadSignature, String impressionId);

    /**
     * count is already an int here; logCount does the conversion from String.
     */
    public static final native void logCount_jni(String category, String action, String status, String reason, String key, String value, int count, String subCategory, String uploadedPath);

    public static final native void RewardedAdCreditProcessStart_jni();
    public static final native void RewardedAdCreditProcessEnd_jni();

    public static final native void CacheRequestedRewadedAdData_jni(String slotName);

    public static final native void processCreditSuccess_jni(String rewardType, String rewardValue, String adSlotName, String impressionId);
    public static final native void processCreditFailed_jni(String errorCode, String adSlotName, String impressionId);
    /**
     * Called from the completeActivity success listener with the reward's type and value.
     */
    public static final native void delayedCredit_jni(String type, String value, String slotName, String impressionId, int notificationCount);

    /**
     * Synchronous native queries behind IsZadeValidationEnabledForRewardSlot and
     * isZadeRewardedAdCredited.
     */
    public static final native boolean IsZadeValidationEnabledForRewardSlot_jni(String slotName);
    public static final native boolean IsZadeRewardedAdCredited_jni(String slotName);
}
