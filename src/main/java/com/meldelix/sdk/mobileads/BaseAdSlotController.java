package com.meldelix.sdk.mobileads;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;

import com.meldelix.sdk.mobileads.config.ClientConfigOptions;
import com.meldelix.sdk.mobileads.model.AdEvent;
import com.meldelix.sdk.mobileads.model.AdSlotResult;
import com.meldelix.sdk.mobileads.model.LineItem;
import com.meldelix.sdk.mobileads.util.IntentHelper;

import java.util.HashMap;
import java.util.UUID;

/**
 * Base Controller class that will contain all common functionality
 * required for ad slots
 */
abstract public class BaseAdSlotController {

    private final Context mActivityContext;
    private final String mSlotName;
    private final LineItem.AdSlotType mSlotType;
    private final AdRemoteService mRemoteService;
    private final AdReportService mReportService;
    private final AdTargetingParameters mLocalTargeting;
    private final AdConfiguration mConfiguration;
    private final ClientConfigOptions mClientConfigOptions;
    private final HashMap<String, AdService> mAdServiceMap;
    private final Handler mHandler;

    /**
     * Properties being set on the Ad Controller that has to be passed onto the server.
     */
    protected String mPlayerId;
    /**
     * Stays 0 until setSnid is called.
     */
    protected int mSnid;
    protected final String mAppId;
    protected final int mClientId;
    protected String mZid;

    /**
     * Parameters that are used internally by the Ad Controller classes.
     * They are kept together for readability and to make calling the model
     * update methods simpler
     *
     */
    protected long mLoadStartTime;
    protected long mLoadCompleteTime;
    protected int mCreativesAttempted;

    /** If this flag is set, it indicates that client failed at the provider stage
     *
     */
    protected boolean mProviderFailed;

    /** If this flag is set, it indicates that client failed at the targeting stage
     *
     */
    protected boolean mClientTargetingFailed;

    public BaseAdSlotController(final Context activityContext, final BaseAdSlotControllerParameters parameters){
        // This runs before the final fields are assigned; it touches only the non-final counters
        // and flags.
        setInternalAdParametersToInitial();

        mActivityContext = activityContext;

        mSlotName = parameters.mSlotName;
        mSlotType = parameters.mSlotType;
        mRemoteService = parameters.mRemoteService;
        mReportService = parameters.mReportService;
        mLocalTargeting = new AdTargetingParameters();
        mConfiguration = parameters.mConfiguration;
        mClientConfigOptions = parameters.mClientConfigurationOptions;
        mAppId = parameters.mAppId;
        mClientId = parameters.mClientId;
        // The map is copied, so later changes to the caller's map do not reach this controller. A
        // null or empty map is stored as null, so getAdServiceMap never returns an empty map.
        if(parameters.mAdServiceMap != null && !parameters.mAdServiceMap.isEmpty()){
            mAdServiceMap = new HashMap<String, AdService>();
            mAdServiceMap.putAll(parameters.mAdServiceMap);
        }
        else{
            mAdServiceMap = null;
        }
        // Bound to the context's main looper, so posted work runs on the UI thread whatever thread
        // posts it.
        mHandler = new Handler(activityContext.getMainLooper());
    }

    /**
     * Setter for player id.
     *
     * @param playerId
     */
    public void setPlayerId(String playerId) {
        this.mPlayerId = playerId;
    }


    /**
     * Setter for snid.
     *
     * @param snid
     */
    public void setSnid(int snid) {
        this.mSnid = snid;
    }

    /**
     * Setter for z id.
     *
     * @param zid
     */
    public void setZid(String zid){
        this.mZid = zid;
    }



    public Context getActivityContext(){
        return mActivityContext;
    }

    /**
     * Getter for the slot name
     *
     * @return The slot name
     */
    public String getAdSlotName(){
        return mSlotName;
    }

    /**
     * Getter for the slot type
     *
     * @return The slot type
     *
     * @see LineItem.AdSlotType
     */
    public LineItem.AdSlotType getAdSlotType(){
        return mSlotType;
    }

    /**
     * Getter for the remote service
     */
    public AdRemoteService getRemoteService(){
        return mRemoteService;
    }

    /**
     * Getter for the report service
     */
    public AdReportService getReportService(){
        return mReportService;
    }

    /**
     * Getter for the ad configuration
     */
    public AdConfiguration getConfiguration(){
        return mConfiguration;
    }

    /**
     * Returns the handler that the controller can use to dispatch stuff on the main thread
     *
     * Important: Do not do any time consuming work using this handler. This should only
     * be used to dispatch actions on to the main thread
     *
     * @return android.os.Handler
     */
    public Handler getHandler(){
        return mHandler;
    }

    public ClientConfigOptions getClientConfigOptions() {
        return mClientConfigOptions;
    }

    /**
     * Adds a targeting parameter
     *
     * @see AdTargetingParameters
     *
     * @param key
     * @param value
     */
    public void addTargetingParameter(String key, AdTargetingValue value){
        this.mLocalTargeting.add(key, value);
    }

    /**
     * Removes a targeting parameter
     *
     * @see AdTargetingParameters
     *
     * @param key
     */
    public void removeTargetingParameter(String key){
        this.mLocalTargeting.remove(key);
    }

    /**
     * Removes all targeting parameters
     *
     * @see AdTargetingParameters
     *
     */
    public void removeAllTargetingParameters(){
        this.mLocalTargeting.removeAll();
    }

    /**
     * Getter for local targeting parameters
     *
     * @see AdTargetingParameters
     *
     * @return AdTargetingParameters
     */
    public AdTargetingParameters getLocalTargetingParameters(){
        // Returns the live object, so changes made through it affect later isClientTargetingValid
        // checks.
        return this.mLocalTargeting;
    }

    /**
     * Returns a map of services that have been plugged in
     *
     * Returns null if no such services have been plugged
     */
    public HashMap<String, AdService> getAdServiceMap(){
        // The stored map itself is returned, not a copy.
        return mAdServiceMap;
    }

    /**
     * Opens the given url in the default browser
     */
    public boolean openURL(final String url){
        return IntentHelper.launchBrowser(mActivityContext, url);
    }

    /**
     * Validates loaded ad model. If ad is valid, the result carries no error message.
     * @param ad
     * @return
     */
    protected AdValidation validateAdModel(LineItem ad) {
        AdValidation validationResult = new AdValidation();

        // A line item id of 0 or an ad without content counts as no ad. The slot type is compared
        // only after that passes.
        if (ad == null || ad.getLineItemId() == 0L || !ad.hasAdContent()) {
            validationResult.errorMessage = "selectAds did not return an ad";
        } else if (ad.getAdSlotType() != mSlotType) {
            validationResult.errorMessage = "wrong ad slot type";
        }
        return validationResult;
    }

    protected boolean isClientTargetingValid(LineItem ad) {
        // ad must be non-null. An ad without client targeting always passes.
        if (!ad.hasClientTargeting()) {
            return true;
        }

        // A fresh map is built on each call, so the rules are evaluated against the local
        // targeting values at call time.
        HashMap<String, Object> targetingParameters = new HashMap<String, Object>();
        mLocalTargeting.addToMap(targetingParameters);
        return ad.getClientTargeting().evaluate(targetingParameters);
    }

    protected String getImpressionId(AdSlotResult result, String previousImpressionId) {
        String impressionId = null;

        if (result != null) {
            //Take either the creative_impression_id or requestId whichever is present in that order.
            if (result.ad != null) {
                impressionId = result.ad.getImpressionId();
            }

            if (impressionId == null) {
                impressionId = result.requestId;
            }
        }

        // Falling back to the previous id keeps one impression id across results that carry none.
        // A random UUID is used only when nothing else exists.
        if (impressionId == null) {
            impressionId = previousImpressionId;
        }

        if (impressionId == null) {
            impressionId = UUID.randomUUID().toString();
        }

        return impressionId;
    }

    protected String getUnfulfilledMask(AdSlotResult result) {
        AdEvent.UnfulfilledBitmask cumulativeUnfulfilledBitmask;
        // The server's bitmask is the base. A null result or an empty mask starts from a blank
        // one, and the client cause codes are added on top.
        if (result != null && !TextUtils.isEmpty(result.serverUnfulfilledBitmask)) {
            cumulativeUnfulfilledBitmask = new AdEvent.UnfulfilledBitmask(result.serverUnfulfilledBitmask);
        } else {
            cumulativeUnfulfilledBitmask = new AdEvent.UnfulfilledBitmask();
        }

        // Cause codes: 28 = client targeting failed, 29 = provider failed
        if (this.mClientTargetingFailed) {
            cumulativeUnfulfilledBitmask.addCauseCode(28);
        }
        if (this.mProviderFailed) {
            cumulativeUnfulfilledBitmask.addCauseCode(29);
        }

        return cumulativeUnfulfilledBitmask.getBitmask();
    }

    protected LineItem getAd(AdSlotResult result) {
        return result != null ? result.ad : null;
    }


    /**
     * This is to reset all the internal ad parameters to initial
     */
    protected void setInternalAdParametersToInitial(){
        // These flags feed getUnfulfilledMask, so a flag left set would add its cause code to the
        // next mask.
        mCreativesAttempted = 0;
        mLoadStartTime = mLoadCompleteTime = 0;
        mProviderFailed = mClientTargetingFailed = false;
    }

    protected void onCreatedCreativeAdapter(final CreativeAdapter adapter) {
        // The activity context is passed along, not any view context.
        forEachLifeCycleService(new AdLifeCycleServiceAction() {
            @Override
            public void perform(AdLifeCycleService service) {
                service.onCreatedCreativeAdapter(mActivityContext, adapter);
            }
        });
    }

    public void onCreatedView(final View view, final CreativeAdapter adapter) {
        forEachLifeCycleService(new AdLifeCycleServiceAction() {
            @Override
            public void perform(AdLifeCycleService service) {
                service.onCreatedView(view, adapter);
            }
        });
    }

    protected void onBeforeShow(final CreativeAdapter adapter, final AdContainer container) {
        forEachLifeCycleService(new AdLifeCycleServiceAction() {
            @Override
            public void perform(AdLifeCycleService service) {
                service.onBeforeShow(adapter, container);
            }
        });
    }

    protected void onBeforeReuse(final CreativeAdapter adapter) {
        forEachLifeCycleService(new AdLifeCycleServiceAction() {
            @Override
            public void perform(AdLifeCycleService service) {
                service.onBeforeReuse(adapter);
            }
        });
    }

    protected void onBeforeDestroy(final CreativeAdapter adapter) {
        forEachLifeCycleService(new AdLifeCycleServiceAction() {
            @Override
            public void perform(AdLifeCycleService service) {
                service.onBeforeDestroy(adapter);
            }
        });
    }

    protected void forEachLifeCycleService(AdLifeCycleServiceAction action) {
        if (mAdServiceMap != null) {
            // Only services implementing AdLifeCycleService are called, and nothing happens when
            // the map is null. HashMap iteration order is unspecified, so services cannot rely on
            // call order.
            for (AdService adService : mAdServiceMap.values()) {
                if (adService instanceof AdLifeCycleService) {
                    action.perform((AdLifeCycleService) adService);
                }
            }
        }
    }
}
