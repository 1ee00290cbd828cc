/*
 * Declares the sink for ad analytics events, with a method for each kind of event. The kinds cover
 * SDK initialization, config loads, slot and line-item loads, displays and impressions, clicks,
 * rotation, incentivized credit, select-ads cache and calls, and memory stats. Most methods take
 * either the LineItem concerned or a slot name with an AdSlotResult, followed by timings as longs
 * and a cause from the AdEvent enums. Some causes are plain strings instead of enums.
 */
package com.meldelix.sdk.mobileads;

import com.meldelix.sdk.mobileads.model.AdEvent;
import com.meldelix.sdk.mobileads.model.AdSlotResult;
import com.meldelix.sdk.mobileads.model.LineItem;

import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public interface AdReportService extends AdService {

	void reportInitialized();

	void reportLoadConfig(String adSlotName, String requestId);

	void reportSkippedAd(String slotName, LineItem.AdSlotType slotType);

	/**
	 * The load state is passed as a free string and the impression id as a separate string.
	 */
	void reportAttemptAd(String slotName, LineItem.AdSlotType slotType, String loadState, long elapsed, int count, String impressionId);

	void reportDisableRotation(String slotName, String requestId, AdSlotResult result, int count, long elapsed);

	void reportClick(LineItem lineItem, String url);

	void reportClickDetails(LineItem lineItem, String networkRequestId, String providerId, String adGroupId);

	void reportBannerExpandDetails(LineItem lineItem, String networkRequestId, String providerId, String adGroupId);

	void reportBannerCollapseDetails(LineItem lineItem, String networkRequestId, String providerId, String adGroupId);

	void reportDismissedAd(LineItem lineItem, long elapsed);

	void reportActivityStopTime(LineItem lineItem, long elapsed);

	void reportDiscardedAd(LineItem lineItem, long elapsed, AdEvent.DiscardCause cause);

	/**
	 * Three separate durations are passed for load, display and background time, unlike the single
	 * elapsed value in most other methods.
	 */
	void reportBackgroundedAd(LineItem lineItem, AdEvent.DisplayState adEventState, long loadMs, long displayMs, long backgroundMs);

	void reportResumedAd(LineItem lineItem, AdEvent.DisplayState adEventState, long elapsed, boolean wasSlept);

	void reportDisplayedAd(LineItem lineItem, long elapsed, long duration, int rotationCount);

	void reportHiddenImpression(LineItem lineItem, long duration, String displayState);

	void reportImpression(LineItem lineItem, String sendingProviderName, long elapsed);

	void reportActivityStarted(LineItem lineItem);

	void reportActivityClientComplete(LineItem lineItem);

	void reportActivityCancelDialog(LineItem lineItem, long duration, boolean canceled);

	void reportQuartile(LineItem lineItem, int quartile);

	/**
	 * The two flags record whether this load was a precache and whether an earlier ad was reused.
	 * The display and restart states come from AdEvent.
	 */
	void reportLoadedAd(LineItem lineItem, boolean isPrecache, boolean isReuse, long loadMs, long loadCreativeMs, long lineItemsAttempted, AdEvent.DisplayState adEventDisplay, AdEvent.RestartState adEventRestart);

	/**
	 * The failure is described by an AdSlotResult, a FailedLoadAdCause enum and a free-text
	 * message, together with the number of line items attempted.
	 */
	void reportFailedLoadAd(String slot, AdSlotResult result, LineItem.AdSlotType slotType, boolean isPrecache, long loadMs, AdEvent.FailedLoadAdCause cause, String message, long lineItemsAttempted, AdEvent.DisplayState adEventDisplay, AdEvent.RestartState adEventRestart);

	void reportEnableRotation(String slot, int count, long duration);

	/**
	 * The network SDKs are passed as a map from a name to its own map of string details. The
	 * duration is paired with a flag for pre-initialization.
	 */
	void reportMoPubInitialized(Map<String, Map<String, String>> networkSdks, long duration, boolean isPreInitSdk);

	void reportSurfaceClick(LineItem lineItem, String surfaceName);

	void reportSurfaced(LineItem lineItem, String surfaceName);

	void reportImpressionSurfaced(LineItem lineItem, String networkType, String surfaceName, long elapsed);

	/**
	 * The bid is a boxed Double, so callers can pass null.
	 */
	void reportClientAuctionResult(String winningSlotName, String impressionIds, String secondSlotName, String reason, int loadedItemsSize, Double bid);

	/**
	 * Takes the same parameters as reportFailedLoadAd plus firstReport, which lets the first
	 * report of a continued load be told apart from later ones.
	 */
	void reportContinueLoadAd(String slot, AdSlotResult result, LineItem.AdSlotType slotType, boolean isPrecache, long loadMs, AdEvent.FailedLoadAdCause cause, String message, long lineItemsAttempted, AdEvent.DisplayState state, AdEvent.RestartState restart, boolean firstReport);

	/**
	 * The cause here is a String, not an AdEvent enum.
	 */
	void reportStoppedRotation(String slot, String requestId, AdSlotResult result, String cause, int impressionCount, long rotationMs);

	void reportFailedLoadConfig(String slot, AdSlotResult result, long loadMs, AdEvent.FailedLoadAdCause cause, String message);

	/**
	 * Unavailable takes a FailedAdCause enum, while reportUnfulfilled below takes its cause as a
	 * String.
	 */
	void reportUnavailable(String slot, String impressionId, AdSlotResult result, AdEvent.FailedAdCause cause);

	void reportUnfulfilled(String slotName, String impressionId, String cause);

	void reportRestartLoadAd(LineItem lineItem, String adSlotName, LineItem.AdSlotType adSlotType, String loadState, long precacheTimeSpan);

	void reportFailedAd(String slot, AdSlotResult result, LineItem.AdSlotType slotType, long attemptMs, int rotationCount, AdEvent.FailedAdCause cause, String message, long showCreativeMs);

	/**
	 * One overload takes only the line item. The other also takes slot id and request id
	 * for the same failure event.
	 */
	void reportFailedLoadLineItem(LineItem lineItem, long loadCreativeTimeSpan, AdEvent.FailedLoadLineItemCause cause, String details);
	
	void reportFailedLoadLineItem(String slotId, String requestId, LineItem lineItem, long loadCreativeTimeSpan, AdEvent.FailedLoadLineItemCause cause, String details);

	void reportPrompted(LineItem lineItem, String surfaceName);

	void reportPromptAccept(LineItem lineItem, String surfaceName);

	/**
	 * Takes only a version string and no slot or line item.
	 */
	void reportMobileSessionStart(String unityVersion);

	void reportActivityRewardValidationFailed(String slotName, String impressionId);

	void reportActivityRewardValidationStarted(String slotId, String impressionId);

	void reportActivityRewardValidationSuccess(String slotId, String impressionId);

	void reportLoadLineItem(LineItem lineItem, long elapsed, long lineItemsAttempted);

	void reportLoadedConfig(LineItem lineItem, long loadMs);

	void reportShowLineItem(LineItem lineItem, long timeShowingAd);

	void reportStop(LineItem lineItem, long elapsed, long duration);

	/**
	 * All memory figures are in megabytes, and the state comes from the AdEvent.MemoryState enum.
	 */
	void reportMemoryStats(String slot, String impressionId, AdEvent.MemoryState cause, long usedMB, long availableMB, long thresholdMB, long deviceThresholdMB, long totalDeviceMB, String message);

	/**
	 * A generic event carries a caller-chosen name with JSON metadata, for events that have no
	 * dedicated method.
	 */
	void report(LineItem lineItem, String name, JSONObject metadata);

	void reportConsent(LineItem lineItem, JSONObject metadata);

	void reportLoadAd(String adSlotName, LineItem.AdSlotType adSlotType, String requestId, boolean isPrecache);

	void reportIncentivizedCreditNotify(String slotId, int impressions, boolean retryEnabled, boolean hasDelegate);

	void reportIncentivizedCreditProcessed(String slotId);

	void reportSelectAdsCacheRequest(String slotNames, String requestId);

	/**
	 * Completed and failed cache requests share the duration, the time to live, the retry count and a
	 * message.
	 */
	void reportSelectAdsCacheRequestCompleted(String slotNames, String requestId, long duration, long ttl, int retries, String message);

	void reportSelectAdsCacheRequestFailed(String slotNames, String requestId, long duration, long ttl, int retries, String message);

	/**
	 * Slot names and impression ids are joined into single strings here, while the select-ads
	 * reports below take a List of slot names.
	 */
	void reportClientAuction(String slotNames, String impressionIds, int size, int cachedSize, String previousImpressionIds);

	void reportSelectAdsCompleted(List<String> slotNames, String requestId, long duration, long callMs, long authMs, long selectAdsPreparationTime, long retryCount);

	/**
	 * The failed variant swaps the retry count for a FailedSelectAdsCause and a message.
	 */
	void reportSelectAdsFailed(List<String> slotNames, String requestId, long duration, long callMs, long authMs, long selectAdsPreparationTime, AdEvent.FailedSelectAdsCause cause, String message);

	/**
	 * Revenue is a boxed Double, like the auction bid, so callers can pass null.
	 */
	void reportLoadedAdDetails(LineItem lineItem, String requestId, String networkRequestId, String networkType, String adGroupId, Double revenue);

	/**
	 * Keyed by impression id rather than by LineItem.
	 */
	void reportImpressionDetails(String impressionId, Double revenue, String networkRequestId, String providerId, String adGroupId, long elapsed);

}
