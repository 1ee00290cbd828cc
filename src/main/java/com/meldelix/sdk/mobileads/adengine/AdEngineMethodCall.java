package com.meldelix.sdk.mobileads.adengine;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.meldelix.sdk.mobileads.PrivacyConsent;
import com.meldelix.sdk.mobileads.execution.CompletionBlock;
import com.meldelix.sdk.mobileads.execution.ServiceThreadPoolExecutor;
import com.meldelix.sdk.mobileads.network.SimpleHttpRequest;
import com.meldelix.sdk.mobileads.network.SimpleHttpResponse;
import com.meldelix.sdk.mobileads.service.ApiCall;

import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A call of one ad engine method. It is POSTed to {url}/{plugin name}/{method}, where url is the
 * call's override or else the ads backend URL (setAdEngineURL; no host is built in), as
 * {"clientId": int, "token": session token, "debug": bool, "context": {name: value},
 * "privacyConsent": {"version", "timestamp"} (once known), "params": {the method's parameters}}.
 * The answer is read by createResult (see AdEngineResult); the values it asks the client to keep
 * go to AdEngineClientStorage.
 */
public abstract class AdEngineMethodCall<R extends AdEngineResult> implements ApiCall<R> {

	private static String sPluginName = "adEngine";
	private static volatile String sAdEngineURL;

	protected final Context mContext;
	protected final JSONObject mParams = new JSONObject();
	private final String mMethod;
	private final int mClientId;
	private final JSONObject mContextParameters = new JSONObject();
	private String mURLOverride;
	private boolean mDebugMode;
	private String mToken;
	private int mConnectionTimeoutMs;

	protected AdEngineMethodCall(Context context, String method, int clientId) {
		mContext = context;
		mMethod = method;
		mClientId = clientId;
	}

	/** "adEngine", or "adEngine-staging" for the staging engine. */
	public static void setPluginName(String pluginName) {
		sPluginName = pluginName;
	}

	/** The ads backend's base URL, used by calls without an override and by anonymous sign-in. */
	public static void setAdEngineURL(String url) {
		sAdEngineURL = url;
	}

	public static String getAdEngineURL() {
		return sAdEngineURL;
	}

	public void copyContextParameters(JSONObject context) {
		for (Iterator<String> keys = context.keys(); keys.hasNext(); ) {
			String key = keys.next();
			setContextParameter(key, context.opt(key));
		}
	}

	public void setContextParameter(String name, Object value) {
		try {
			mContextParameters.put(name, value);
		} catch (JSONException e) {
			// a NaN or infinite number is left out
		}
	}

	public void setAdEngineURLOverride(String url) {
		mURLOverride = url;
	}

	public void setDebugMode(boolean debugMode) {
		mDebugMode = debugMode;
	}

	public void setConnectionTimeout(int connectionTimeoutMs) {
		mConnectionTimeoutMs = connectionTimeoutMs;
	}

	@Override
	public void setToken(String token) {
		mToken = token;
	}

	@Override
	public void execute(final CompletionBlock<R> completion) {
		final String url = TextUtils.isEmpty(mURLOverride) ? sAdEngineURL : mURLOverride;
		ServiceThreadPoolExecutor.getSharedThreadPool().execute(new Runnable() {
			@Override
			public void run() {
				SimpleHttpResponse response;
				try {
					response = TextUtils.isEmpty(url) ? new SimpleHttpResponse("No ads backend URL set")
							: new SimpleHttpRequest(mContext, url + "/" + sPluginName + "/" + mMethod, buildBody(), mConnectionTimeoutMs).execute();
				} catch (JSONException e) {
					response = new SimpleHttpResponse(e.toString());
				}
				final R result = createResult(response);
				if (mContext != null && result.getClientStorageValues() != null) {
					AdEngineClientStorage.getSharedStorage(mContext).update(result.getClientStorageValues());
				}
				new Handler(Looper.getMainLooper()).post(new Runnable() {
					@Override
					public void run() {
						completion.onComplete(result);
					}
				});
			}
		});
	}

	private JSONObject buildBody() throws JSONException {
		JSONObject body = new JSONObject();
		body.put("clientId", mClientId);
		body.put("token", mToken);
		body.put("debug", mDebugMode);
		body.put("context", mContextParameters);
		Map<String, Object> consent = PrivacyConsent.getInstance().asMap();
		if (consent != null) {
			body.put("privacyConsent", new JSONObject(consent));
		}
		body.put("params", mParams);
		return body;
	}
}
