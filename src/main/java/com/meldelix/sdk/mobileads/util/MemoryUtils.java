package com.meldelix.sdk.mobileads.util;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Debug;

import java.util.HashMap;

/**
 * Memory figures, in MB, taken before an ad is shown or precached.
 */
public class MemoryUtils {

	public static final String USED_PSS = "USED_PSS";
	public static final String AVAILABLE_PSS = "AVAILABLE_PSS";
	public static final String THRESHOLD_PSS = "THRESHOLD_PSS";
	public static final String TOTAL_DEVICE_MEM = "TOTAL_DEVICE_MEM";
	public static final String MESSAGE = "MESSAGE";
	public static final String IS_WITHIN_MEMORY_THRESHOLD = "IS_WITHIN_MEMORY_THRESHOLD";

	private static final long MB = 1024L * 1024L;

	/**
	 * USED_PSS: this process's PSS; AVAILABLE_PSS: the device's available memory; THRESHOLD_PSS:
	 * the device's low-memory threshold; TOTAL_DEVICE_MEM: the device's memory (all Long, MB);
	 * MESSAGE: the given message with these figures; IS_WITHIN_MEMORY_THRESHOLD: false when the
	 * device is low on memory.
	 */
	public static HashMap<String, Object> getWithinMemoryThresholdInfo(Context context, String message) {
		ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
		ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		if (activityManager != null) {
			activityManager.getMemoryInfo(memoryInfo);
		}
		long used = Debug.getPss() / 1024L;
		long available = memoryInfo.availMem / MB;
		long threshold = memoryInfo.threshold / MB;
		long total = memoryInfo.totalMem / MB;
		boolean within = !memoryInfo.lowMemory;

		HashMap<String, Object> info = new HashMap<>();
		info.put(USED_PSS, used);
		info.put(AVAILABLE_PSS, available);
		info.put(THRESHOLD_PSS, threshold);
		info.put(TOTAL_DEVICE_MEM, total);
		info.put(MESSAGE, message + ": used " + used + " MB, available " + available + " MB, threshold "
				+ threshold + " MB, total " + total + " MB" + (within ? "" : ", low memory"));
		info.put(IS_WITHIN_MEMORY_THRESHOLD, within);
		return info;
	}
}
