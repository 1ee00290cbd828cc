package com.meldelix.sdk.mobileads;

// placeholder: compile surface only (issue 7 writes it); dropped at merge.

public class DevelopmentModeController {
    public static void start() {}
}
