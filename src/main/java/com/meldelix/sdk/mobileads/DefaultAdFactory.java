package com.meldelix.sdk.mobileads;

import android.app.Activity;
import android.content.Context;
import android.os.HandlerThread;

import com.meldelix.sdk.mobileads.adengine.CompleteActivityListener;
import com.meldelix.sdk.mobileads.config.ClientConfigOptions;
import com.meldelix.sdk.mobileads.customcontent.CustomContentController;
import com.meldelix.sdk.mobileads.customcontent.CustomContentControllerParameters;
import com.meldelix.sdk.mobileads.customcontent.CustomContentDelegate;
import com.meldelix.sdk.mobileads.model.IncentivizedCredit;
import com.meldelix.sdk.mobileads.model.LineItem;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class DefaultAdFactory implements AdFactory {
  private final AdConfiguration mConfiguration;
  private final IncentivizedCreditQueue mIncentivizedCreditQueue;
  private final AdLocalStorage mLocalStorage;
  private final AdRemoteService mRemoteService;
  private final AdReportService mReportService;
  private final ClientConfigOptions mClientConfigOptions;
  private final AdStandInLoadService mStandInLoadService;
  /**
   * Null when no services were supplied or the supplied map was empty; lookups go through
   * modifyAdService by the names "mopub" and "standInAd".
   */
  private final HashMap<String, AdService> mAdServiceMap;
  private final String mAppId;
  private final int mClientId;
  /**
   * Makes pause and resume run only on a real state change.
   */
  private boolean mPaused;
  private HandlerThread mHandlerThread;

  /**
   * Field bag the package fills before calling the constructor; every field is copied into the
   * factory.
   */
  static class DefaultAdFactoryParameters {
    Map<String, AdService> mAdServices;
    AdConfiguration mConfiguration;
    IncentivizedCreditQueue mIncentivizedCreditQueue;
    AdLocalStorage mLocalStorage;
    AdRemoteService mRemoteService;
    AdReportService mReportService;
    AdStandInLoadService mStandInLoadService;
    ClientConfigOptions mClientConfigOptions;

    String mAppId;
    int mClientId;

    HandlerThread mHandlerThread;
  }

  DefaultAdFactory(DefaultAdFactoryParameters parameters) {
    mConfiguration = parameters.mConfiguration;
    mIncentivizedCreditQueue = parameters.mIncentivizedCreditQueue;
    mLocalStorage = parameters.mLocalStorage;
    mRemoteService = parameters.mRemoteService;
    mReportService = parameters.mReportService;
    mClientConfigOptions = parameters.mClientConfigOptions;
    mStandInLoadService = parameters.mStandInLoadService;
    // Copies entries into a new map so the factory keeps its own map rather than the caller's.
    if (parameters.mAdServices != null && !parameters.mAdServices.isEmpty()) {
      mAdServiceMap = new HashMap<>();
      mAdServiceMap.putAll(parameters.mAdServices);
    } else {
      mAdServiceMap = null;
    }

    mAppId = parameters.mAppId;
    mClientId = parameters.mClientId;

    mHandlerThread = parameters.mHandlerThread;
  }

  @Override
  public void start(Context context, AdsDelegate delegate, ClientConfigOptions clientConfigOptions) {
    // The handler thread starts before any subsystem, in this fixed order, followed by the ad
    // services.
    mHandlerThread.start();
    mConfiguration.start(context, delegate, clientConfigOptions);
    mLocalStorage.start(context, delegate, clientConfigOptions);
    mIncentivizedCreditQueue.start(context, delegate, clientConfigOptions);
    mRemoteService.start(context, delegate, clientConfigOptions);
    mReportService.start(context, delegate, clientConfigOptions);
    if (clientConfigOptions != null && clientConfigOptions.isStandInAdLoadEnabled()) {
      mStandInLoadService.start(context, delegate, clientConfigOptions);
    }
    // Only the "mopub" service is started here; a "standInAd" entry in the map gets the delegate
    // and destroy calls but no start.
    modifyAdService(context, delegate, clientConfigOptions, "mopub", 1);

    // Config updates and the initialized report run only after every service has been started.
    mConfiguration.beginUpdatingConfig();
    mReportService.reportInitialized();
  }

  // Actions: 1 = start, 2 = set ads delegate, 3 = pause, 4 = resume, 5 = destroy
  private void modifyAdService(Context context,
                               AdsDelegate delegate,
                               ClientConfigOptions options,
                               String serviceName,
                               int actionToPerform) {
    // Any missing map, null name, unknown name or action outside 1 to 5 makes this a silent no-op;
    // for example, action 6 or a name absent from the map returns at once.
    if (mAdServiceMap == null || mAdServiceMap.isEmpty() || serviceName == null ||
            actionToPerform > 5 || actionToPerform < 1 ||
            !mAdServiceMap.containsKey(serviceName)) {
      return;
    }
    AdService adService = mAdServiceMap.get(serviceName);
    if (adService == null) {
      return;
    }

    switch (actionToPerform) {
      case 1:
        // A null context skips the start call, so the callers that pass null here never start a
        // service.
        if (context != null) {
          adService.start(context, delegate, options);
        }
        break;
      case 2:
        // A null delegate is ignored, so the service keeps whatever delegate it had.
        if (delegate != null) {
          adService.setAdsDelegate(delegate);
        }
        break;
      case 3:
        adService.pause();
        break;
      case 4:
        adService.resume();
        break;
      case 5:
        adService.destroy();
        break;
      default:
        break;
    }
  }

  @Override
  public void destroy() {
    mConfiguration.destroy();
    mLocalStorage.destroy();
    mRemoteService.destroy();
    mReportService.destroy();
    if (mStandInLoadService != null) {
      mStandInLoadService.destroy();
    }
    mIncentivizedCreditQueue.destroy();
    // Ad services are destroyed after the core services and before the handler thread is quit.
    modifyAdService(null, null, null,
            "standInAd", 5);

    modifyAdService(null, null, null,
            "mopub", 5);

    mHandlerThread.quit();
    // The reference is dropped once quit is called.
    mHandlerThread = null;
  }

  @Override
  public void setAdsDelegate(AdsDelegate delegate) {
    mConfiguration.setAdsDelegate(delegate);
    mLocalStorage.setAdsDelegate(delegate);
    mRemoteService.setAdsDelegate(delegate);
    mReportService.setAdsDelegate(delegate);
    if (mStandInLoadService != null) {
      mStandInLoadService.setAdsDelegate(delegate);
    }
    mIncentivizedCreditQueue.setAdsDelegate(delegate);
    modifyAdService(null, delegate, null,
            "standInAd", 2);
    modifyAdService(null, delegate, null,
            "mopub", 2);
  }

  @Override
  public AdConfiguration getConfiguration() {
    return mConfiguration;
  }

  @Override
  public void addGlobalContextParameter(String key, AdTargetingValue value) {
    mRemoteService.addGlobalContextParameter(key, value);
  }

  @Override
  public void removeGlobalContextParameter(String key) {
    mRemoteService.removeGlobalContextParameter(key);
  }

  @Override
  public void removeAllGlobalContextParameters() {
    mRemoteService.removeAllGlobalContextParameters();
  }

  @Override
  public BannerView createBannerView(Activity activity, String slotName, int maxWidth, int maxHeight) {
    BannerView bannerView = new BannerView(activity);
    BannerControllerParameters parameters = createBannerParameters(slotName,
            bannerView.getAdContainer());
    BannerController controller = new BannerController(activity, parameters);
    controller.setMaxAdSize(maxWidth, maxHeight);
    // The controller is passed as both arguments of initialize.
    bannerView.initialize(controller, controller);
    return bannerView;
  }

  @Override
  public PrestitialAd createPrestitialAd(Activity activity, String slotName) {
    return new PrestitialController(activity, createPrestitialParameters(slotName));
  }

  @Override
  public InterstitialAd createInterstitialAd(Activity activity, String slotName) {
    return new InterstitialController(activity, createInterstitialParameters(slotName));
  }

  @Override
  public InterstitialAd createInterstitialAd(Activity activity, String... slotNames) {
    // One name gives a plain controller. Otherwise names are deduplicated in a HashSet, so ("a",
    // "b", "a") yields two controllers in no set order, and zero names yield a parallel controller
    // over an empty list.
    if (slotNames.length == 1) {
      return createInterstitialAd(activity, slotNames[0]);
    } else {
      Set<String> slots = new HashSet<>(Arrays.asList(slotNames));
      return new ParallelInterstitialController(createInterstitialAds
              (activity, slots), mRemoteService, mReportService, mConfiguration);
    }
  }

  @Override
  public RewardedAd createRewardedAd(Context context, String slotName) {
    return new RewardedController(context, createRewardedParameters(slotName));
  }

  @Override
  public IncentivizedCreditQueue getIncentivizedCreditQueue() {
    return mIncentivizedCreditQueue;
  }

  @Override
  public void pause() {
    // A second pause without a resume returns here, so subsystems are never paused twice.
    if (mPaused) {
      return;
    }

    mPaused = true;

    mConfiguration.pause();
    mLocalStorage.pause();
    mRemoteService.pause();
    mReportService.pause();
    if (mStandInLoadService != null) {
      mStandInLoadService.pause();
    }
    mIncentivizedCreditQueue.pause();
    modifyAdService(null, null, null,
            "mopub", 3);
  }

  @Override
  public void resume() {
    if (!mPaused) {
      return;
    }

    mConfiguration.resume();
    mLocalStorage.resume();
    mRemoteService.resume();
    mReportService.resume();
    if (mStandInLoadService != null) {
      mStandInLoadService.resume();
    }
    mIncentivizedCreditQueue.resume();
    modifyAdService(null, null, null,
            "mopub", 4);

    // The flag is cleared only after every subsystem has resumed.
    mPaused = false;
  }

  @Override
  public boolean isPaused() {
    return mPaused;
  }

  @Override
  public void setAdEngineUrlOverride(String url) {
    mRemoteService.setAdEngineUrlOverride(url);
  }

  @Override
  public void startStandInAdLoad(Context context, AdsDelegate delegate) {
    if (mStandInLoadService != null) {
      // Uses the options given at construction, without the isStandInAdLoadEnabled check that
      // start applies.
      mStandInLoadService.start(context, delegate, mClientConfigOptions);
    }
  }

  @Override
  public void completeActivity(Context context,
                               IncentivizedCredit credit,
                               CompleteActivityListener callback) {

    mRemoteService.completeActivity(context, credit, callback);
  }

  @Override
  public void loadCustomContent(Activity activity, CustomContentDelegate delegate, String slotName) {
    // Filled by hand rather than through setCommonBaseParameters, so no ad service map is passed
    // to custom content.
    CustomContentControllerParameters parameters = new CustomContentControllerParameters();
    parameters.mRemoteService = mRemoteService;
    parameters.mReportService = mReportService;
    parameters.mConfiguration = mConfiguration;
    parameters.mSlotName = slotName;
    parameters.mSlotType = LineItem.AdSlotType.CustomContent;
    parameters.mAppId = mAppId;
    parameters.mClientId = mClientId;
    parameters.delegate = delegate;
    parameters.mClientConfigurationOptions = mClientConfigOptions;


    CustomContentController controller = new CustomContentController(activity, parameters);
    // The controller is not kept by the factory; loading begins as soon as it is built.
    controller.loadCustomContent();
  }

  private BannerControllerParameters createBannerParameters(String slotName, AdContainer container) {
    BannerControllerParameters parameters = new BannerControllerParameters();
    setCommonBaseParameters(parameters, slotName, LineItem.AdSlotType.Banner);
    // The container comes from the banner view that createBannerView builds.
    parameters.mAdContainer = container;
    return parameters;
  }

  private PrestitialControllerParameters createPrestitialParameters(String slotName) {
    PrestitialControllerParameters parameters = new PrestitialControllerParameters();
    setCommonBaseParameters(parameters, slotName, LineItem.AdSlotType.Prestitial);
    // Prestitial, interstitial and rewarded controllers also receive the credit queue; banners do
    // not.
    parameters.mIncentivizedCreditQueue = mIncentivizedCreditQueue;
    return parameters;
  }

  private InterstitialControllerParameters createInterstitialParameters(String slotName) {
    InterstitialControllerParameters parameters = new InterstitialControllerParameters();
    setCommonBaseParameters(parameters, slotName, LineItem.AdSlotType.Interstitial);
    parameters.mIncentivizedCreditQueue = mIncentivizedCreditQueue;
    return parameters;
  }

  private RewardedControllerParameters createRewardedParameters(String slotName) {
    RewardedControllerParameters parameters = new RewardedControllerParameters();
    setCommonBaseParameters(parameters, slotName, LineItem.AdSlotType.Rewarded);
    parameters.mIncentivizedCreditQueue = mIncentivizedCreditQueue;
    return parameters;
  }

  private void setCommonBaseParameters(BaseAdSlotControllerParameters parameters,
                                       String slotName,
                                       LineItem.AdSlotType slotType) {
    parameters.mAppId = mAppId;
    parameters.mClientId = mClientId;
    parameters.mRemoteService = mRemoteService;
    parameters.mReportService = mReportService;
    parameters.mConfiguration = mConfiguration;
    // The factory's map reference is shared with the controller rather than copied, and it may be
    // null.
    parameters.mAdServiceMap = mAdServiceMap;
    parameters.mClientConfigurationOptions = mClientConfigOptions;
    parameters.mSlotName = slotName;
    parameters.mSlotType = slotType;
  }

  private List<InterstitialController> createInterstitialAds(Activity activity, Set<String> slots) {
    List<InterstitialController> controllers = new ArrayList<>();
    for (String slot : slots) {
      // The cast holds because the single-slot createInterstitialAd always returns an
      // InterstitialController.
      controllers.add((InterstitialController) createInterstitialAd(activity, slot));
    }
    return controllers;
  }
}
