/*
 * Hands out one lazily built pool that ad engine calls and anonymous sign-in run their network
 * work on.
 */
package com.meldelix.sdk.mobileads.execution;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * The SDK's pool for background work such as network calls.
 */
public class ServiceThreadPoolExecutor extends ThreadPoolExecutor {

	private static final int POOL_SIZE = 4;

	private static ServiceThreadPoolExecutor sSharedThreadPool;

	private ServiceThreadPoolExecutor() {
		// Four threads at most; the unbounded queue means extra tasks wait rather than being
		// rejected.
		super(POOL_SIZE, POOL_SIZE, 30, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>());
		// Idle threads, core ones included, end after 30 seconds.
		allowCoreThreadTimeOut(true);
	}

	public static synchronized ServiceThreadPoolExecutor getSharedThreadPool() {
		if (sSharedThreadPool == null) {
			sSharedThreadPool = new ServiceThreadPoolExecutor();
		}
		return sSharedThreadPool;
	}
}
