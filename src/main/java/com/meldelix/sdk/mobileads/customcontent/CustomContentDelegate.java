package com.meldelix.sdk.mobileads.customcontent;

import com.meldelix.sdk.mobileads.model.LineItem;

import java.util.List;

/**
 * The app's receiver of custom content, told on the main thread.
 */
public interface CustomContentDelegate {

	/**
	 * The slot's line items; their contents carry the payloads.
	 */
	void onLoadedCustomContent(String slotName, List<LineItem> content);

	void onFailedToLoadCustomContent(String slotName, String errorMessage);
}
