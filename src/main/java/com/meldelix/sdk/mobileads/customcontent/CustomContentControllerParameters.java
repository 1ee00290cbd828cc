package com.meldelix.sdk.mobileads.customcontent;

import com.meldelix.sdk.mobileads.BaseAdSlotControllerParameters;

// placeholder: compile surface only (issue 7 writes it); dropped at merge.
public class CustomContentControllerParameters extends BaseAdSlotControllerParameters {
    public CustomContentDelegate delegate;
}
