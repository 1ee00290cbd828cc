/*
 * Builds the completeActivity call for one reward credit: the constructor puts the credit's fields
 * under params.credit, and execute, inherited from AdEngineMethodCall, later sends them and hands
 * createResult's CompleteActivityResult to the completion.
 */
package com.meldelix.sdk.mobileads.adengine;

import android.content.Context;

import com.meldelix.sdk.mobileads.model.IncentivizedCredit;
import com.meldelix.sdk.mobileads.network.SimpleHttpResponse;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Asks the ad engine to validate a reward credit: params {"credit": {"adSlotName", "lineItemId",
 * "creativeId", "impressionId", "amount"}}.
 */
public class CompleteActivityCall extends AdEngineMethodCall<CompleteActivityResult> {

	public CompleteActivityCall(Context context, IncentivizedCredit credit, int clientId) {
		super(context, "completeActivity", clientId);
		try {
			JSONObject json = new JSONObject();
			json.put("adSlotName", credit.getAdSlotName());
			// The credit's placement id is sent as the line item id.
			json.put("lineItemId", credit.getPlacementId());
			json.put("creativeId", credit.getCreativeId());
			json.put("impressionId", credit.getImpressionId());
			json.put("amount", credit.getAmount());
			mParams.put("credit", json);
		} catch (JSONException e) {
			// A put failure becomes unchecked, so the call is never built half-filled.
			throw new IllegalArgumentException(e);
		}
	}

	@Override
	public CompleteActivityResult createResult(SimpleHttpResponse response) {
		return new CompleteActivityResult(response);
	}
}
