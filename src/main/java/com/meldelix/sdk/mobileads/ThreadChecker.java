package com.meldelix.sdk.mobileads;

// placeholder: compile surface only (issue 7 writes it); dropped at merge.

public class ThreadChecker {
    public static Thread MAIN_THREAD;
}
