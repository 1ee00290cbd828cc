package com.meldelix.sdk.mobileads.service;

import com.meldelix.sdk.mobileads.execution.CompletionBlock;
import com.meldelix.sdk.mobileads.network.SimpleHttpResponse;

/**
 * A call to the ads backend made with a session token. execute sends it in the background and
 * hands the result to the completion block on the main thread; createResult reads a response (or
 * a failure made into one) as the call's result.
 */
public interface ApiCall<R> {

	void setToken(String token);

	void execute(CompletionBlock<R> completion);

	R createResult(SimpleHttpResponse response);
}
