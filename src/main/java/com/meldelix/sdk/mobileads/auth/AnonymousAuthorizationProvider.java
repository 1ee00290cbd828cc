package com.meldelix.sdk.mobileads.auth;

import android.content.Context;

import com.meldelix.sdk.mobileads.execution.CompletionBlock;

/**
 * Obtains an anonymous session for the ads backend; the completion gets the session or the error.
 */
public interface AnonymousAuthorizationProvider {

	void authenticateAnonymousUser(Context context, CompletionBlock<AnonymousSessionResult> completion);
}
