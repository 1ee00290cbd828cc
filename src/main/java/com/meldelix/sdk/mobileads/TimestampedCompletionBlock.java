package com.meldelix.sdk.mobileads;

import com.meldelix.sdk.mobileads.execution.CompletionBlock;

/**
 * A completion block that also carries the time the call spent authenticating and on the
 * network, stored on it before onComplete runs.
 */
abstract class TimestampedCompletionBlock<R> implements CompletionBlock<R> {
    long authMs;
    long callMs;
}
