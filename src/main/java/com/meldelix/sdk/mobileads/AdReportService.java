package com.meldelix.sdk.mobileads;

import com.meldelix.sdk.mobileads.model.AdEvent;
import com.meldelix.sdk.mobileads.model.AdSlotResult;
import com.meldelix.sdk.mobileads.model.LineItem;

import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * Sink for ad lifecycle and diagnostic events; each method records one kind of event.
 */
public interface AdReportService extends AdService {

	void reportInitialized();

	void reportLoadConfig(String adSlotName, String networks);

	void reportSkippedAd(String slotName, LineItem.AdSlotType slotType);

	void reportAttemptAd(String slotName, LineItem.AdSlotType slotType, String providers, long elapsed, int count, String interval);

	void reportDisableRotation(String slotName, String slot, AdSlotResult logType, int count, long elapsed);

	void reportClick(LineItem lineItem, String slotType);

	void reportClickDetails(LineItem lineItem, String slot, String overlay, String orientation);

	void reportBannerExpandDetails(LineItem lineItem, String slot, String overlay, String orientation);

	void reportBannerCollapseDetails(LineItem lineItem, String slot, String overlay, String orientation);

	void reportDismissedAd(LineItem lineItem, long elapsed);

	void reportActivityStopTime(LineItem lineItem, long elapsed);

	void reportDiscardedAd(LineItem lineItem, long elapsed, AdEvent.DiscardCause cause);

	void reportBackgroundedAd(LineItem lineItem, AdEvent.DisplayState adEventState, long elapsed, long duration, long stopTime);

	void reportResumedAd(LineItem lineItem, AdEvent.DisplayState adEventState, long elapsed, boolean reset);

	void reportDisplayedAd(LineItem lineItem, long elapsed, long duration, int height);

	void reportHiddenImpression(LineItem lineItem, long duration, String reason);

	void reportImpression(LineItem lineItem, String slot, long elapsed);

	void reportActivityStarted(LineItem lineItem);

	void reportActivityClientComplete(LineItem lineItem);

	void reportActivityCancelDialog(LineItem lineItem, long offset, boolean close);

	void reportQuartile(LineItem lineItem, int quartile);

	void reportLoadedAd(LineItem lineItem, boolean reset, boolean skip, long elapsed, long duration, long timestamp, AdEvent.DisplayState adEventDisplay, AdEvent.RestartState adEventRestart);

	void reportFailedLoadAd(String slot, AdSlotResult slotType, LineItem.AdSlotType adLoadFailed, boolean reset, long startTime, AdEvent.FailedLoadAdCause cause, String message, long timestamp, AdEvent.DisplayState adEventDisplay, AdEvent.RestartState adEventRestart);

	void reportEnableRotation(String slot, int count, long duration);

	void reportMoPubInitialized(Map<String, Map<String, String>> mopubEvent, long mopubState, boolean mopubCanCollect);

	void reportSurfaceClick(LineItem lineItem, String authorizationIdentifier);

	void reportSurfaced(LineItem lineItem, String authorizationIdentifier);

	void reportImpressionSurfaced(LineItem lineItem, String slotType, String authorizationIdentifier, long elapsed);

	/**
	 * Revenue is a boxed Double, so callers can pass null.
	 */
	void reportClientAuctionResult(String slotName, String adGroupId, String impressionId, String providerId, int duration, Double revenue);

	void reportContinueLoadAd(String slot, AdSlotResult logType, LineItem.AdSlotType logEvent, boolean reset, long startTime, AdEvent.FailedLoadAdCause cause, String message, long timestamp, AdEvent.DisplayState state, AdEvent.RestartState restart, boolean canContinueLoad);

	void reportStoppedRotation(String slot, String type, AdSlotResult logType, String cause, int attemptId, long timestamp);

	void reportFailedLoadConfig(String slot, AdSlotResult result, long timestamp, AdEvent.FailedLoadAdCause cause, String message);

	void reportUnavailable(String slot, String interval, AdSlotResult logType, AdEvent.FailedAdCause cause);

	void reportUnfulfilled(String slotName, String logType, String comment);

	void reportRestartLoadAd(LineItem lineItem, String deviceIdentifier, LineItem.AdSlotType identifierType, String hostname, long networkException);

	void reportFailedAd(String slot, AdSlotResult logType, LineItem.AdSlotType logEvent, long startTime, int attemptId, AdEvent.FailedAdCause cause, String message, long timestamp);

	/**
	 * One overload takes only the line item. The other also takes slot id, hostname and start time
	 * for the same failure event.
	 */
	void reportFailedLoadLineItem(LineItem lineItem, long networkExceptionExtended, AdEvent.FailedLoadLineItemCause cause, String details);
	
	void reportFailedLoadLineItem(String slotId, String hostname, LineItem lineItem, long startTime, AdEvent.FailedLoadLineItemCause cause, String details);

	void reportPrompted(LineItem lineItem, String adCauseHostname);

	void reportPromptAccept(LineItem lineItem, String adCauseHostname);

	void reportMobileSessionStart(String sessionIdentifier);

	void reportActivityRewardValidationFailed(String slotName, String network);

	void reportActivityRewardValidationStarted(String slotId, String providerId);

	void reportActivityRewardValidationSuccess(String slotId, String providerId);

	void reportLoadLineItem(LineItem followupLineItem, long exception, long networkExceptionExtended);

	void reportLoadedConfig(LineItem followupLineItem, long mopubExceptionExtended);

	void reportShowLineItem(LineItem lineItem, long count);

	void reportStop(LineItem lineItem, long elapsed, long duration);

	void reportMemoryStats(String slot, String type, AdEvent.MemoryState amount, long used, long available, long max, long networkException, long networkExceptionExtended, String message);

	void report(LineItem lineItem, String adSlotName, JSONObject metadata);

	void reportConsent(LineItem lineItem, JSONObject metadata);

	void reportLoadAd(String adSlotName, LineItem.AdSlotType contentDrumName, String fullInterval, boolean reset);

	void reportIncentivizedCreditNotify(String slotId, int finalEvent, boolean request, boolean isSuccessful);

	void reportIncentivizedCreditProcessed(String slotId);

	void reportSelectAdsCacheRequest(String adSlotName, String adGroupId);

	/**
	 * Completed and failed cache requests share the hit and miss counts, the batch size and an
	 * error message.
	 */
	void reportSelectAdsCacheRequestCompleted(String slotName, String adGroupId, long cacheHit, long cacheMiss, int requestBatchSize, String errorMessage);

	void reportSelectAdsCacheRequestFailed(String slotName, String network, long cacheHit, long cacheMiss, int requestBatchSize, String errorMessage);

	void reportClientAuction(String slotId, String providerId, int duration, int remainingTime, String status);

	/**
	 * Completed and failed select-ads reports cover a list of slot names, since one request can
	 * serve several slots.
	 */
	void reportSelectAdsCompleted(List<String> slotNames, String adGroupId, long elapsed, long duration, long expectedInstallDate, long expectedPlayDate, long expectedPlayRate);

	void reportSelectAdsFailed(List<String> slotNames, String adGroupId, long elapsed, long duration, long expectedInstallDate, long expectedPlayDate, AdEvent.FailedSelectAdsCause cause, String message);

	/**
	 * Revenue is boxed here too and may be null.
	 */
	void reportLoadedAdDetails(LineItem lineItem, String slotName, String adGroupId, String impressionId, String providerId, Double revenue);

	void reportImpressionDetails(String adSlotName, Double revenue, String network, String adGroupId, String impressionId, long elapsed);

}
