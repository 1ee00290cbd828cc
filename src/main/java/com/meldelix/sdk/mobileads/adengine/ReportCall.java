/*
 * Wraps a batch of events in one report call, putting each event's JSON into params.events in list
 * order; an empty list sends an empty array.
 */
package com.meldelix.sdk.mobileads.adengine;

import android.content.Context;

import com.meldelix.sdk.mobileads.model.AdEvent;
import com.meldelix.sdk.mobileads.network.SimpleHttpResponse;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Sends events to the ad engine: params {"events": [event JSON]}.
 */
public class ReportCall extends AdEngineMethodCall<ReportResult> {

	public ReportCall(Context context, List<AdEvent> events, int clientId) {
		super(context, "report", clientId);
		JSONArray array = new JSONArray();
		for (AdEvent event : events) {
			// The event's own JSON object is added, not a copy, so later changes to the event show
			// in the sent body.
			array.put(event.toJSON());
		}
		try {
			mParams.put("events", array);
		} catch (JSONException e) {
			throw new IllegalArgumentException(e);
		}
	}

	@Override
	public ReportResult createResult(SimpleHttpResponse response) {
		return new ReportResult(response);
	}
}
