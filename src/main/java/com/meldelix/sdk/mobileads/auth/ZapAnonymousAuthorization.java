/*
 * Signs an app in anonymously at the ads backend: getSharedInstance keeps one provider per app id,
 * and authenticateAnonymousUser reads the backend URL when called, does the request on the shared
 * pool and turns the answer, read through AdEngineResult, into an AnonymousSessionResult. A
 * missing URL or a body that cannot be built gives a failed result instead of a request.
 */
package com.meldelix.sdk.mobileads.auth;

import android.content.Context;
import android.text.TextUtils;

import com.meldelix.sdk.mobileads.adengine.AdEngineMethodCall;
import com.meldelix.sdk.mobileads.adengine.AdEngineResult;
import com.meldelix.sdk.mobileads.execution.CompletionBlock;
import com.meldelix.sdk.mobileads.execution.ServiceThreadPoolExecutor;
import com.meldelix.sdk.mobileads.network.SimpleHttpRequest;
import com.meldelix.sdk.mobileads.network.SimpleHttpResponse;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Anonymous sign-in of an app at the ads backend: {"appId"} is POSTed to {ads backend URL}/auth/anonymous,
 * which answers data {"zid", "snid", "token"} (see AdEngineResult for errors). The completion
 * runs on a pool thread.
 */
public class ZapAnonymousAuthorization implements AnonymousAuthorizationProvider {

	/**
	 * Keyed by app id and guarded by getSharedInstance's lock; instances are never removed.
	 */
	private static final Map<String, ZapAnonymousAuthorization> sInstances = new HashMap<>();

	private final String mAppId;

	private ZapAnonymousAuthorization(String appId) {
		mAppId = appId;
	}

	public static synchronized ZapAnonymousAuthorization getSharedInstance(String appId) {
		ZapAnonymousAuthorization instance = sInstances.get(appId);
		if (instance == null) {
			instance = new ZapAnonymousAuthorization(appId);
			sInstances.put(appId, instance);
		}
		return instance;
	}

	@Override
	public void authenticateAnonymousUser(final Context context, final CompletionBlock<AnonymousSessionResult> completion) {
		// Read before queuing, so a URL set afterwards does not affect this sign-in.
		final String url = AdEngineMethodCall.getAdEngineURL();
		ServiceThreadPoolExecutor.getSharedThreadPool().execute(new Runnable() {
			@Override
			public void run() {
				SimpleHttpResponse response;
				try {
					response = TextUtils.isEmpty(url) ? new SimpleHttpResponse("No ads backend URL set")
							: new SimpleHttpRequest(context, url + "/auth/anonymous", new JSONObject().put("appId", mAppId), 0).execute();
				} catch (JSONException e) {
					response = new SimpleHttpResponse(e.toString());
				}
				AdEngineResult result = new AdEngineResult(response);
				JSONObject data = result.getHttpResponse().getJSON();
				data = data != null ? data.optJSONObject("data") : null;
				// isSuccess requires the data object, so data is not null here; a success without
				// a token still fails.
				if (result.isSuccess() && !TextUtils.isEmpty(data.optString("token"))) {
					completion.onComplete(new AnonymousSessionResult(new AnonymousSession(data.optString("zid"), data.optInt("snid"), data.optString("token")), null));
				} else {
					// A 200 answer with data but an empty token gives "No session token", while a
					// failed call gives AdEngineResult's message.
					completion.onComplete(new AnonymousSessionResult(null, result.isSuccess() ? "No session token" : result.getErrorMessage()));
				}
			}
		});
	}
}
