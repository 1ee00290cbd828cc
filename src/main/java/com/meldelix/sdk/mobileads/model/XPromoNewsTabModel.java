package com.meldelix.sdk.mobileads.model;

import android.net.Uri;

/**
 * A cross-promotion news tab: the image of its line item's content, the redirect URL and the
 * promoted app, named by the "id" parameter of the redirect (store) URL.
 */
public class XPromoNewsTabModel {

	private final String mImageURL;
	private final String mRedirectURL;
	private final String mPackageName;

	public XPromoNewsTabModel(LineItem lineItem) {
		String imageURL = null;
		for (AdContent content : lineItem.getAdContents()) {
			if (content.getContentClass() == AdContent.ContentClass.CONTENT) {
				imageURL = content.getPayload();
				break;
			}
		}
		mImageURL = imageURL;
		mRedirectURL = lineItem.getRedirectURL();
		mPackageName = mRedirectURL != null ? Uri.parse(mRedirectURL).getQueryParameter("id") : null;
	}

	public String getImageURL() {
		return mImageURL;
	}

	public String getRedirectURL() {
		return mRedirectURL;
	}

	public String getPackageName() {
		return mPackageName;
	}
}
