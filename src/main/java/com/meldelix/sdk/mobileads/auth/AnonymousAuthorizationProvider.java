package com.meldelix.sdk.mobileads.auth;

// placeholder: compile surface only (issue 4 writes it); dropped at merge.
public interface AnonymousAuthorizationProvider {
}
