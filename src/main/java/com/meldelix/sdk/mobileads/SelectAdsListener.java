package com.meldelix.sdk.mobileads;

import com.meldelix.sdk.mobileads.model.AdSlotResult;

import java.util.List;

/**
 * Receives the result of a select-ads request and the player's identity from the session.
 */
public interface SelectAdsListener {

	void onSelectAdsComplete(String requestId, List<AdSlotResult> results);

	void setPlayerId(String playerId);

	void setSnid(int snid);

	void setZid(String zid);
}
