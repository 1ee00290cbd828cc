package com.meldelix.sdk.mobileads.customcontent;

import android.app.Activity;

// placeholder: compile surface only (issue 7 writes it); dropped at merge.
public class CustomContentController {
    public CustomContentController(Activity activity, CustomContentControllerParameters parameters) {}
    public void loadCustomContent() {}
}
