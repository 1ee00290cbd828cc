/*
 * Connects the ad SDK to a remote ad engine: it selects ads for named slots, validates
 * incentivized rewards and reports ad events. Every remote request goes through callAdEngine,
 * which merges global and per-call targeting into the call's context. It then goes through
 * callApi, which gets an anonymous session from the auth worker thread, attaches its token, and
 * repeats the request once with a forced session refresh if the engine answers with an auth error.
 * start must run before any request, because it creates the main-thread handler that runs every
 * delayed retry, reads the user agent and starts the auth worker. destroy tears these down and
 * drops retries that are still pending.
 */
package com.meldelix.sdk.mobileads;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.text.TextUtils;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.meldelix.sdk.mobileads.adengine.AdEngineMethodCall;
import com.meldelix.sdk.mobileads.adengine.AdEngineResult;
import com.meldelix.sdk.mobileads.adengine.CompleteActivityCall;
import com.meldelix.sdk.mobileads.adengine.CompleteActivityListener;
import com.meldelix.sdk.mobileads.adengine.CompleteActivityResult;
import com.meldelix.sdk.mobileads.adengine.ReportCall;
import com.meldelix.sdk.mobileads.adengine.ReportResult;
import com.meldelix.sdk.mobileads.adengine.SelectAdsCall;
import com.meldelix.sdk.mobileads.adengine.SelectAdsResult;
import com.meldelix.sdk.mobileads.auth.AnonymousAuthorizationProvider;
import com.meldelix.sdk.mobileads.auth.AnonymousSession;
import com.meldelix.sdk.mobileads.config.ClientConfigOptions;
import com.meldelix.sdk.mobileads.execution.CompletionBlock;
import com.meldelix.sdk.mobileads.model.AdEvent;
import com.meldelix.sdk.mobileads.model.AdEvent.FailedSelectAdsCause;
import com.meldelix.sdk.mobileads.model.AdSlotResult;
import com.meldelix.sdk.mobileads.model.IncentivizedCredit;
import com.meldelix.sdk.mobileads.network.SimpleHttpRequest;
import com.meldelix.sdk.mobileads.network.SimpleHttpResponse;
import com.meldelix.sdk.mobileads.service.ApiCall;
import com.meldelix.sdk.mobileads.util.AdLog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class DefaultAdRemoteService implements AdRemoteService {

    /**
     * Lower bound of the inclusive error-code range that shouldRetryForCompleteActivityError
     * refuses to retry.
     */
    private static final int E_W2E_EXCEEDED_LIMIT_FOR_TIME_PERIOD = 40961;

    /**
     * Upper bound of that same inclusive range; codes between the two constants end reward
     * validation without further attempts.
     */
    private static final int E_W2E_REWARD_CLAIMED = 40964;

    /**
     * Internal result callback for selectAdsInternal, carrying timings and retry count so the
     * public listener and the reporting calls can be fed from one place.
     */
    protected interface SelectAdsInternalListener {
        void onSuccess(SelectAdsResult result, List<String> slotNames, String requestId, AdTargetingParameters targetingParameterOverrides, long callMs, long authMs, long selectAdsStartTime, long selectAdsPreparationTime, int retryCount);
        void onFailure(SelectAdsResult result, List<String> slotNames, String requestId, AdTargetingParameters targetingParameterOverrides, long callMs, long authMs, long selectAdsStartTime, long selectAdsPreparationTime, int retryCount, FailedSelectAdsCause cause);
    }

    private static final String LOG_TAG = "DefaultAdRemoteService";

    protected final AdConfiguration mConfiguration;
    /**
     * Targeting values merged into the context of every engine call; cleared on destroy.
     */
    protected final AdTargetingParameters mGlobalTargetingParameters;
    protected Context mContext;
    protected String mAdEngineUrlOverride;
    protected String mUserAgent;
    protected int mClientId;
    protected AnonymousAuthorizationProvider mAuthProvider;
    protected HandlerThread mAuthWorkerThread;
    /**
     * Owns the anonymous session; null before start and after destroy, and initializeUserSession
     * reports an error when it is null.
     */
    protected DapiAnonAuthHandler mAuthWorkerThreadHandler;
    /**
     * Runs all delayed reward-validation and select-ads retries on the main looper; null before
     * start and after destroy, which makes scheduling a no-op.
     */
    protected Handler mMainHandler;
    protected AdReportService mReportService;
    protected String mUnityVersion;

    DefaultAdRemoteService(AnonymousAuthorizationProvider authProvider, AdConfiguration adConfiguration, int clientId, String adEngineUrlOverride, String unityVersion) {
        mConfiguration = adConfiguration;
        mGlobalTargetingParameters = new AdTargetingParameters();
        mAdEngineUrlOverride = adEngineUrlOverride;
        mAuthProvider = authProvider;
        mClientId = clientId;
        mUnityVersion = unityVersion;
    }

    @Override
    public void setAdEngineUrlOverride(String url) {
        mAdEngineUrlOverride = url;
    }

    @Override
    public void setReportService(AdReportService service) {
        mReportService = service;
    }


    @Override
    public void start(Context context, final AdsDelegate delegate, ClientConfigOptions options) {
        mContext = context;

        // Created first so that retries scheduled from any later callback have a handler to post
        // to.
        mMainHandler = new Handler(context.getMainLooper());

        // Get the user agent string
        mUserAgent = getDefaultUserAgent(mContext);

        // Create the auth worker thread
        mAuthWorkerThread = new HandlerThread("DapiAuthWorkerThread");
        mAuthWorkerThread.start();

        // The session callback reports the mobile session start once the auth handler completes a
        // session, and logs the ZID when logging is on.
        mAuthWorkerThreadHandler = new DapiAnonAuthHandler(context, mAuthProvider, mAuthWorkerThread.getLooper(), new DapiAnonAuthHandler.SessionCallback() {
            @Override
            public void onComplete() {
                if (mReportService != null) {
                    mReportService.reportMobileSessionStart(mUnityVersion);
                }
                if (AdLog.isEnabled()) {
                    AdLog.d(LOG_TAG, String.format("ZID: %s", mAuthWorkerThreadHandler.getUserSession().getZid()));
                }
            }
        });

        // Starts the first anonymous auth right away so a session is usually cached before the
        // first ad request.
        mAuthWorkerThreadHandler.refreshNow();
    }

    @Override
    public void pause() {

    }

    @Override
    public void resume() {

    }


    @Override
    public void destroy() {
        if (mAuthWorkerThreadHandler != null) {
            mAuthWorkerThreadHandler.shutdown();
            mAuthWorkerThreadHandler = null;
        }

        mAuthWorkerThread.quit();
        mAuthWorkerThread = null;

        if (mMainHandler != null) {
            // Removing all callbacks cancels reward-validation and select-ads retries already
            // posted with a delay.
            mMainHandler.removeCallbacksAndMessages(null);
            mMainHandler = null;
        }

        removeAllGlobalContextParameters();
    }

    @Override
    public void setAdsDelegate(AdsDelegate delegate) {
        // no-op
    }

    /**
     * Runs one reward-validation attempt and sorts the outcome into three cases: a success with no
     * reward (the engine sent error details), a transport or engine failure, and a success
     * carrying a reward. Only the first case can schedule another attempt.
     */
    private void completeActivityInternal(final Context context, final IncentivizedCredit incentivizedCredit, final CompleteActivityListener listener, final int attemptNum) {

        final CompleteActivityCall call = new CompleteActivityCall(context, incentivizedCredit, mClientId);

        final String slotName = incentivizedCredit.getAdSlotName();
        final String impressionId = incentivizedCredit.getImpressionId();

        if (mReportService != null) {
            mReportService.reportActivityRewardValidationStarted(slotName, impressionId);
        }

        // No targeting overrides are passed, so only the global parameters go into the context.
        callAdEngine(call, null, new TimestampedCompletionBlock<CompleteActivityResult>() {
            @Override
            public void onComplete(CompleteActivityResult result) {
                // A successful call without a reward means the engine rejected the credit; the
                // error details decide whether to retry.
                if (result.isSuccess() && result.getReward() == null) {
                    if (mReportService != null) {
                        mReportService.reportActivityRewardValidationFailed(slotName, impressionId);
                    }
                    /**
                     * Retry complete activity if it is a retriable error
                     */
                    int errorCode = -1;
                    String description = "Unknown error";
                    boolean shouldRetryForError = false;
                    boolean shouldRetryEnabled = false;
                    try {
                        // Only the first error in the array is read. If a field is missing and
                        // getString throws, values read before it are kept and the rest stay at
                        // their defaults.
                        JSONArray error = result.getErrors();
                        if (error != null && error.length() > 0) {
                            JSONObject jsonObject = error.getJSONObject(0);
                            errorCode = jsonObject.optInt("code");
                            description = jsonObject.getString("description");
                            shouldRetryForError = jsonObject.optBoolean("shouldRetry", false);
                            shouldRetryEnabled = jsonObject.optBoolean("shouldRetryEnabled", false);
                        }
                    }
                    catch (JSONException e) {
                        if (AdLog.isEnabled()) {
                            AdLog.d(LOG_TAG, "Unexpected format of error message");
                        }
                    }

                    // Returning here skips clearing the in-progress flag, so the next attempt
                    // still passes the in-progress check in shouldRetryForCompleteActivity.
                    if (shouldRetryForCompleteActivity(shouldRetryEnabled, shouldRetryForError, errorCode, incentivizedCredit, attemptNum)) {
                        scheduleRetryForCompleteActivity(context, incentivizedCredit, listener, attemptNum + 1);
                        return;
                    } else {
                        // A server-side "do not retry" while retry control is enabled, or a code
                        // in the non-retriable range, counts as final: raising the notification
                        // count to the limit makes the failure callback below fire at once.
                        if ((shouldRetryEnabled && !shouldRetryForError) || !shouldRetryForCompleteActivityError(errorCode)) {
                            // Errors that cannot be retried set the notification count to max
                            incentivizedCredit.setNotificationCount(mConfiguration.getIncentivizedCreditRetryLimit());
                        }
                        // Otherwise the listener hears of the failure only once the credit's
                        // notification count has reached the configured limit.
                        if (incentivizedCredit.getNotificationCount() >= mConfiguration.getIncentivizedCreditRetryLimit()) {
                            listener.onCompleteActivityFailure(Integer.toString(errorCode), description);
                        }
                    }
                } else if (!result.isSuccess()) {
                    // A failed call is not retried here; it is reported, and the listener is told
                    // only if the notification count is already at the limit.
                    if (mReportService != null) {
                        mReportService.reportActivityRewardValidationFailed(slotName, impressionId);
                    }

                    if (incentivizedCredit.getNotificationCount() >= mConfiguration.getIncentivizedCreditRetryLimit()) {
                        listener.onCompleteActivityFailure(result.getErrorType(), result.getErrorMessage());
                    }
                } else {

                    if (mReportService != null) {
                        mReportService.reportActivityRewardValidationSuccess(slotName, impressionId);
                    }
                    listener.onCompleteActivitySuccess(result.getReward());
                }

                // Marks the credit as no longer being validated, so any later retry check for it
                // returns false.
                incentivizedCredit.setExpValidationReqInProgress(false);
            }
        });
    }

    /**
     * Retries only while the attempt number is below the configured limit and the credit is still
     * marked in progress. Example: with a limit of 3, attempt 2 and retry control disabled, code
     * 40963 gives false and code 500 gives true.
     */
    private boolean shouldRetryForCompleteActivity(boolean shouldRetryEnabled, boolean shouldRetryForError, int errorCode, IncentivizedCredit incentivizedCredit, int attemptNum) {
        int errorValidationRetryLimit = mConfiguration.getIncentivizedCreditValidationRetryLimit();

        if (AdLog.isEnabled()) {
            AdLog.d(LOG_TAG, "shouldRetryForCompleteActivity for attempt:" + attemptNum + " maxAttempt: " + errorValidationRetryLimit + " notification count: " + incentivizedCredit.getNotificationCount());
        }

        if ((attemptNum < errorValidationRetryLimit) &&
                incentivizedCredit.isExpValidationReqInProgress()) {
            if ( shouldRetryEnabled ) {  // if not shouldRetryEnabled, ignore shouldRetryForError value, use our own list
                // With server retry control enabled, the server's own shouldRetry flag decides.
                return  shouldRetryForError;
            } else {
                return shouldRetryForCompleteActivityError(errorCode);
            }
        }
        return false;
    }


    /**
     * Schedules the reward validation; failed attempts are retried
     * with an exponential back-off
     */
    @Override
    public void completeActivity(final Context context, final IncentivizedCredit incentivizedCredit, final CompleteActivityListener listener) {
        // The flag must be set before scheduling, because every later retry decision requires it.
        incentivizedCredit.setExpValidationReqInProgress(true);
        scheduleRetryForCompleteActivity(context, incentivizedCredit, listener, 0);
    }

    /**
     * Posts one validation attempt after a delay. Attempt 0 waits the configured initial delay;
     * attempt n waits base to the power n seconds. Example: with base 2, attempt 3 waits 8 s,
     * which is 8000 ms.
     */
    private void scheduleRetryForCompleteActivity(final Context context, final IncentivizedCredit incentivizedCredit, final CompleteActivityListener listener, final int attemptNum) {
        double delayInSec = mConfiguration.getIncentivizedCreditValidationInitialDelayInSeconds();
        double base = mConfiguration.getIncentivizedCreditValidationRetryDelayBase();

        if (attemptNum > 0) {
            delayInSec = Math.pow(base, attemptNum);
        }

        // Fractional seconds are kept before truncation, so 0.5 s becomes 500 ms.
        long delayMs = (long)(delayInSec * 1000);

        if (AdLog.isEnabled()) {
            AdLog.d(LOG_TAG, "Scheduling completeActivityInternal for attempt:" + attemptNum + " with a delay of: " + delayInSec + " and delayMs of: " + delayMs + " notification count: " + incentivizedCredit.getNotificationCount());
        }
        // After destroy there is no handler: the attempt is dropped, as destroy drops those
        // already scheduled.
        if (mMainHandler == null) {
            return;
        }
        mMainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                completeActivityInternal(context, incentivizedCredit , listener, attemptNum);
            }
        }, delayMs);
    }

    @Override
    public void addGlobalContextParameter(String key, AdTargetingValue value) {
        // Null keys and values are rejected up front with a NullPointerException naming the
        // argument.
        Objects.requireNonNull(key, "key == null");
        Objects.requireNonNull(value, "value == null");
        mGlobalTargetingParameters.add(key, value);
    }

    @Override
    public void removeGlobalContextParameter(String key) {
        Objects.requireNonNull(key, "key == null");
        mGlobalTargetingParameters.remove(key);
    }

    @Override
    public void removeAllGlobalContextParameters() {
        mGlobalTargetingParameters.removeAll();
    }

    @Override
    public void selectAds(final List<String> slotNames, final String requestId, final AdTargetingParameters targetingParameterOverrides, final int maxLineItems, final SelectAdsListener listener) {
        // isRetry is false and maxRetries is 0, so a failure on this path goes straight to
        // onFailure without any retry.
        selectAdsInternal(slotNames, requestId, targetingParameterOverrides, maxLineItems, 0, false, 0, 0 /*maxRetries*/, new SelectAdsInternalListener() {
            @Override
            public void onSuccess(SelectAdsResult result, List<String> slotNames, String requestId, AdTargetingParameters targetingParameterOverrides, long callMs, long authMs, long selectAdsStartTime, long selectAdsPreparationTime, int retryCount) {
                // Total time runs from the start of selectAdsInternal, so it covers preparation,
                // auth and the network call.
                long totalSelectAdsTime = System.currentTimeMillis() - selectAdsStartTime;
                onComplete(result, slotNames, requestId);
                AdLog.d(LOG_TAG, "selectAds succeeded for requestId: " + requestId + " targetingParamOverrides: " + targetingParameterOverrides + " and slotNames: " + Arrays.toString(slotNames.toArray()));
                reportSelectAdsSuccess(slotNames, requestId, totalSelectAdsTime, callMs, authMs, selectAdsPreparationTime, 0);
            }

            @Override
            public void onFailure(SelectAdsResult result, List<String> slotNames, String requestId, AdTargetingParameters targetingParameterOverrides, long callMs, long authMs, long selectAdsStartTime, long selectAdsPreparationTime, int retryCount, FailedSelectAdsCause cause) {
                long totalSelectAdsTime = System.currentTimeMillis() - selectAdsStartTime;
                onComplete(result, slotNames, requestId);
                AdLog.d(LOG_TAG, "selectAds failed for requestId: " + requestId + " targetingParamOverrides: " + targetingParameterOverrides + " slotNames: " + Arrays.toString(slotNames.toArray()) + " and error message: " + result.getErrorMessage());
                reportSelectAdsFailure(slotNames, requestId, totalSelectAdsTime, callMs, authMs, selectAdsPreparationTime, cause, result);
            }

            private void onComplete(SelectAdsResult result, List<String> slotNames, String requestId) {
                if (listener == null) {
                    return;
                }

                // set the user info on the listener
                AnonymousSession authSession = mAuthWorkerThreadHandler != null ? mAuthWorkerThreadHandler.getUserSession() : null;
                // Without a session, as after destroy, the player id, snid and zid on the listener
                // are left untouched.
                if(authSession != null) {
                    String playerId = authSession.getPlayerIdFromClientStorage(mContext);
                    listener.setPlayerId(playerId);
                    listener.setSnid(authSession.getSnid());
                    listener.setZid(authSession.getZid());
                }

                Map<String, AdSlotResult> ads = result.getAds();

                // The parallel interstitial listener gets the slot-keyed map together with the
                // slot names. Every other listener gets only the slot results as a list, with map
                // order deciding list order.
                if(listener instanceof ParallelInterstitialController.PALSelectAdsListener){
                    ((ParallelInterstitialController.PALSelectAdsListener)listener).onSelectAdsComplete(slotNames, requestId, ads);
                }else {
                    listener.onSelectAdsComplete(requestId, new ArrayList<>(ads.values()));
                }
            }
        });
    }

    /**
     * Builds a select-ads call, adds device, waterfall, config-version and installed cross-promo
     * context, and times the preparation separately from the auth and network phases. A null or
     * empty slot list ends the request before any call is built.
     */
    protected void selectAdsInternal(final List<String> slotNames, final String requestId, final AdTargetingParameters targetingParameterOverrides, final int maxLineItems, final int connectionTimeoutMS, final boolean isRetry, final int retryCount, final int maxRetries, final SelectAdsInternalListener listener) {
        final long selectAdsStartTime = System.currentTimeMillis();
        AdLog.d(LOG_TAG, "selectAds called for requestId: "+requestId+" targetingParamOverrides: " +targetingParameterOverrides + " and slotNames: "+Arrays.toString(slotNames == null ? null : slotNames.toArray()));
        if (slotNames == null || slotNames.size() == 0) {
            AdLog.d(LOG_TAG, "Skipping selectAds() call because slotName is null or empty");
            return;
        }
        long selectAdsPreparationStartTime = System.currentTimeMillis();

        SelectAdsCall call = new SelectAdsCall(mContext, slotNames, requestId, mClientId);
        call.setContextParameter("device.userAgent", mUserAgent);
        call.setContextParameter("client.maxWaterfallLineItems", maxLineItems);
        call.setContextParameter("madConfiguration.version", mConfiguration.getConfigVersion());
        call.setConnectionTimeout(connectionTimeoutMS);

        // install XPromo game ids
        List<Long> installedXPromoGames = mConfiguration.getXPromoInstalledGames();
        if (!installedXPromoGames.isEmpty()) {
            // The game list is added only when non-empty, so requests without installed
            // cross-promo games carry no user.gamelist key.
            call.setContextParameter("user.gamelist", new JSONArray(installedXPromoGames));
        }

        final long selectAdsPreparationTime = System.currentTimeMillis() - selectAdsPreparationStartTime;
        callAdEngine(call, targetingParameterOverrides, new TimestampedCompletionBlock<SelectAdsResult>() {
            @Override
            public void onComplete(SelectAdsResult result) {

                // callMs and authMs are fields of the completion block, filled in by callApi
                // before onComplete runs.
                handleSelectAdsInternalResult(result, slotNames, requestId, targetingParameterOverrides, maxLineItems, callMs, authMs, selectAdsStartTime, selectAdsPreparationTime, connectionTimeoutMS, isRetry, retryCount, maxRetries, listener);

            }
        });
    }

    protected void handleSelectAdsInternalResult(SelectAdsResult result, List<String> slotNames, String requestId, AdTargetingParameters targetingParameterOverrides, int maxLineItems,
                                                 long callMs, long authMs, long selectAdsStartTime, long selectAdsPreparationTime, int connectionTimeoutMS,
                                                 boolean isRetry, int retryCount, int maxRetries, SelectAdsInternalListener listener) {
        if (!result.isSuccess()) {
            FailedSelectAdsCause failedSelectAdsCause = getFailedAdsCause(result);

            // A retry happens only when the request was flagged as retryable and shouldRetry
            // allows another attempt for this cause; otherwise the first failure is final.
            if (isRetry && shouldRetry(failedSelectAdsCause, retryCount, maxRetries)) {
                retrySelectAdsInternal(slotNames, requestId, targetingParameterOverrides, maxLineItems, connectionTimeoutMS, retryCount, maxRetries, listener);
            } else {
                listener.onFailure(result, slotNames, requestId, targetingParameterOverrides, callMs, authMs, selectAdsStartTime, selectAdsPreparationTime, retryCount, failedSelectAdsCause);
            }
        } else {
            listener.onSuccess(result, slotNames, requestId, targetingParameterOverrides, callMs, authMs, selectAdsStartTime, selectAdsPreparationTime, retryCount);
        }
    }

    /**
     * Stops once the retry count reaches the maximum. Example: with maxRetries 2, retryCount 2
     * gives false. NoData and Offline are never retried; all other causes are.
     */
    protected boolean shouldRetry(FailedSelectAdsCause failedSelectAdsCause, int retryCount, int maxRetries) {
        if (retryCount >= maxRetries) {
            return false;
        }

        switch (failedSelectAdsCause) {
            case NoData:
            case Offline: {
                return false;
            }

        }

        return true;
    }

    /**
     * Schedules the next attempt with delay initial × multiplier^(newRetryCount − 1). Example:
     * initial 2 s, multiplier 3 and retryCount 1 give newRetryCount 2 and a delay of 2000 × 3 =
     * 6000 ms; the first retry waits exactly the initial delay.
     */
    protected void retrySelectAdsInternal(final List<String> slotNames, final String requestId, final AdTargetingParameters targetingParameterOverrides, final int maxLineItems, final int connectionTimeoutMS, final int retryCount, final int maxRetries, final SelectAdsInternalListener listener) {
        int newRetryCount = retryCount + 1;

        long delayMs = 0;

        if (newRetryCount > 0) {
            long initialDelayMs = mConfiguration.getSelectAdsRetryDelayInitial() * 1000L;
            delayMs = (long)(initialDelayMs * Math.pow(mConfiguration.getSelectAdsRetryDelayMultiplier(), newRetryCount - 1));
        }

        // After destroy there is no handler: the retry is dropped, as destroy drops those already
        // scheduled.
        if (mMainHandler == null) {
            return;
        }
        mMainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // The retry goes through selectAdsInternal again, so its start time and
                // preparation time are measured afresh and the same internal listener receives the
                // final result.
                selectAdsInternal(slotNames, requestId, targetingParameterOverrides, maxLineItems, connectionTimeoutMS, true /*isRetry*/, newRetryCount, maxRetries, listener);
            }
        }, delayMs);
    }

    /**
     * Causes are tested in a fixed order, so the first match wins. Being offline is checked before
     * the HTTP status, so a non-200 response while offline is still classed as Offline, and auth
     * errors are classed only on a 200 response.
     */
    protected FailedSelectAdsCause getFailedAdsCause(AdEngineResult adEngineResult) {
        FailedSelectAdsCause cause;
        if (!SimpleHttpRequest.isDataNetworkConnected(mContext)) {
            cause = FailedSelectAdsCause.Offline;
        }  else if (adEngineResult.getHttpResponse().getStatusCode() != 200) {
            cause = FailedSelectAdsCause.Http;
        } else if (adEngineResult.hasCoreAuthExceptionError()) {
            cause = FailedSelectAdsCause.AuthException;
        } else if (adEngineResult.hasAuthSessionExpiredError()) {
            cause = FailedSelectAdsCause.AuthExpired;
        } else if (!adEngineResult.hasData()) {
            cause = FailedSelectAdsCause.NoData;
        }
        else {
            // The response has data but still reports an error
            cause = FailedSelectAdsCause.InvalidData;
        }

        return cause;
    }

    protected void reportSelectAdsFailure(List<String> slotNames, String requestId, long selectAdsTime, long callMs, long authMs, long selectAdsPreparationTime, FailedSelectAdsCause cause, AdEngineResult result) {
        if  (mReportService != null) {
            mReportService.reportSelectAdsFailed(slotNames, requestId, selectAdsTime, callMs, authMs, selectAdsPreparationTime, cause, result.getErrorMessage());
        }
    }

    /**
     * retryCount is passed through to reportSelectAdsCompleted as a long.
     */
    protected void reportSelectAdsSuccess(List<String> slotNames, final String requestId, final long totalSelectAdsTime, final long callMs, final long authMs, final long selectAdsPreparationTime, final long retryCount) {
        if (mReportService != null) {
            mReportService.reportSelectAdsCompleted(slotNames, requestId, totalSelectAdsTime, callMs, authMs, selectAdsPreparationTime, retryCount);
        }
    }

    @Override
    public void reportEvents(List<AdEvent> events, final ReportEventsListener listener) {

        // Uses the shared engine path with no targeting overrides, so only global parameters go
        // into the context.
        final ReportCall call = new ReportCall(mContext, events, mClientId);
        callAdEngine(call, null, new TimestampedCompletionBlock<ReportResult>() {
            @Override
            public void onComplete(ReportResult result) {
                if (result.isSuccess()) {
                    listener.onReportedEvents(events);
                } else {
                    // The result's own shouldRetry flag is handed to the listener, which decides
                    // whether to resend the events.
                    listener.onFailedToReportEvents(events, result.shouldRetry(), result.getErrorMessage());
                }
            }
        });


    }

    /**
     * Tries WebSettings on API 17 and later, then falls back to a throwaway WebView. If building
     * the WebView throws, it falls back to the http.agent system property, which may itself be
     * null.
     */
    private String getDefaultUserAgent(Context context) {

        String userAgent = "";
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            userAgent = getDefaultUserAgentNewApi();
        }

        if (userAgent == null || TextUtils.isEmpty(userAgent)) {
            try {
                // The WebView is destroyed right after reading the string; it only serves as a
                // source for the default user agent.
                WebView webView = new WebView(context);
                userAgent = webView.getSettings().getUserAgentString();
                webView.destroy();
            } catch (Exception e) {
                if (AdLog.isEnabled()) {
                    AdLog.e(LOG_TAG, "Could not get default user agent from WebView", e);
                }
                userAgent = System.getProperty("http.agent");
            }
        }

        return userAgent;
    }

    private String getDefaultUserAgentNewApi() {
        String userAgent = null;
        try {
            userAgent = WebSettings.getDefaultUserAgent(mContext);
        } catch (Exception e) {
            if (AdLog.isEnabled()) {
                AdLog.e(LOG_TAG, "Could not get default user agent from WebSettings", e);
            }
        }

        return userAgent;
    }

    /**
     * Hands a cached session straight to the callback unless the caller asked for a forced
     * refresh. With no handler, it reports the error through the callback so the request still
     * completes.
     */
    private void initializeUserSession(final DapiAnonAuthHandler.AnonAuthCallback callback) {
        if (mAuthWorkerThreadHandler == null) {
            callback.onError("AuthWorker unavailable");
            return;
        }

        AnonymousSession authSession = mAuthWorkerThreadHandler.getUserSession();
        // A cached session is used directly, unless the call asks for a forced refresh. A refresh
        // runs when no session exists yet or when it is forced.
        if (authSession != null && !callback.isForcedRefresh()) {
            callback.onSuccess(authSession);
        } else {
            mAuthWorkerThreadHandler.refreshNow(callback);
        }

    }

    protected <Result extends AdEngineResult> void callAdEngine(AdEngineMethodCall<Result> apiCall, AdTargetingParameters targetingParamOverrides, TimestampedCompletionBlock<Result> listener) {
        // Global parameters are written first and overrides after them, into a fresh JSON object
        // built for each call.
        JSONObject context = new JSONObject();

        // add global targeting params
        mGlobalTargetingParameters.addToJSON(context);

        // add the targeting params here
        if (targetingParamOverrides != null) {
            targetingParamOverrides.addToJSON(context);
        }

        // use the context info in the call
        apiCall.copyContextParameters(context);
        apiCall.setAdEngineURLOverride(mAdEngineUrlOverride);
        // Debug mode on the call follows whether SDK logging is enabled.
        apiCall.setDebugMode(AdLog.isEnabled());

        callApi(apiCall, false, listener);
    }

    /**
     * Gets a session, sets its token on the call and executes it. On an auth-expired or core-auth
     * error it calls itself once with forceAnonAuthRefresh true. A second auth error is delivered
     * as-is, which bounds the recursion to two requests.
     */
    private <Result extends AdEngineResult> void callApi(final ApiCall<Result> call, final boolean forceAnonAuthRefresh, final TimestampedCompletionBlock<Result> listener) {
        final long authStartTime = System.currentTimeMillis();
        initializeUserSession(new DapiAnonAuthHandler.AnonAuthCallback(forceAnonAuthRefresh) {
            @Override
            public void onSuccess(AnonymousSession anonymousSession) {
                // authMs is overwritten on the forced-refresh pass, so it reports only the last
                // auth phase.
                listener.authMs = System.currentTimeMillis() - authStartTime;
                final long callStartTime = System.currentTimeMillis();
                call.setToken(anonymousSession.getApiToken());
                call.execute(new CompletionBlock<Result>() {
                    @Override
                    public void onComplete(Result result) {
                        listener.callMs = System.currentTimeMillis() - callStartTime;
                        if (result.hasAuthSessionExpiredError() || result.hasCoreAuthExceptionError()) {
                            if (forceAnonAuthRefresh) {
                                listener.callMs = System.currentTimeMillis() - callStartTime;
                                listener.onComplete(result);
                            } else {
                                callApi(call, true, listener);
                            }
                        } else {
                            listener.onComplete(result);
                        }
                    }
                });
            }

            @Override
            public void onError(String errorMessage) {
                listener.authMs = System.currentTimeMillis() - authStartTime;
                if (AdLog.isEnabled()) {
                    AdLog.e(LOG_TAG, "Failed to initialize DAPI: " + errorMessage);
                }
                // An auth failure becomes a normal engine result built from an HTTP response
                // carrying the message, so callers see it through their usual failure path.
                listener.onComplete(call.createResult(new SimpleHttpResponse(errorMessage)));
            }
        });
    }

    protected void runOnMainThread(Runnable runBlock) {
        mMainHandler.post(runBlock);
    }

    /**
     * Error codes in the W2E range are not retried
     */
    private boolean shouldRetryForCompleteActivityError(int errorCode) {
        // Codes from 40961 to 40964 inclusive return false. Example: 40962 gives false and 40000
        // gives true.
        return (errorCode < E_W2E_EXCEEDED_LIMIT_FOR_TIME_PERIOD || errorCode > E_W2E_REWARD_CLAIMED);
    }
}
