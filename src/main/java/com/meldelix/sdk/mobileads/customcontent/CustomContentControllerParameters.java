package com.meldelix.sdk.mobileads.customcontent;

import com.meldelix.sdk.mobileads.BaseAdSlotControllerParameters;

/**
 * What a custom content controller is built with: the slot controller parameters and the delegate
 * that receives the content.
 */
public class CustomContentControllerParameters extends BaseAdSlotControllerParameters {
	public CustomContentDelegate delegate;
}
