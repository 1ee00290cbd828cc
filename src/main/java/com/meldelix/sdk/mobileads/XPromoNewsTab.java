package com.meldelix.sdk.mobileads;

import android.app.Activity;
import android.content.Intent;

import com.meldelix.sdk.mobileads.customcontent.CustomContentDelegate;
import com.meldelix.sdk.mobileads.model.LineItem;
import com.meldelix.sdk.mobileads.model.XPromoNewsTabModel;
import com.meldelix.sdk.mobileads.util.IntentHelper;

import java.util.List;

/**
 * A cross-promotion news tab. fetch loads its slot through the factory's custom content (a
 * select-ads call of the remote service) and hands the model to the delegate; a click then
 * launches the promoted app when it is installed, or opens the redirect URL.
 */
public class XPromoNewsTab {

	private final Activity mActivity;
	private final String mSlotName;
	private final XPromoNewsTabDelegate mDelegate;
	private final AdFactory mFactory;
	private XPromoNewsTabModel mModel;

	XPromoNewsTab(Activity activity, String slotName, XPromoNewsTabDelegate delegate, AdFactory factory) {
		mActivity = activity;
		mSlotName = slotName;
		mDelegate = delegate;
		mFactory = factory;
	}

	public void fetch() {
		mFactory.loadCustomContent(mActivity, new CustomContentDelegate() {
			@Override
			public void onLoadedCustomContent(String slotName, List<LineItem> content) {
				mModel = new XPromoNewsTabModel(content.get(0));
				if (mDelegate != null) {
					mDelegate.onLoadedAd(mModel);
				}
			}

			@Override
			public void onFailedToLoadCustomContent(String slotName, String errorMessage) {
				if (mDelegate != null) {
					mDelegate.onFailedToLoadAd(slotName);
				}
			}
		}, mSlotName);
	}

	public boolean isAppInstalled() {
		return launchIntent() != null;
	}

	public void launch() {
		Intent intent = launchIntent();
		if (intent != null) {
			mActivity.startActivity(intent);
		}
	}

	public void redirect() {
		if (mModel != null) {
			IntentHelper.launchBrowser(mActivity, mModel.getRedirectURL());
		}
	}

	private Intent launchIntent() {
		if (mModel == null || mModel.getPackageName() == null) {
			return null;
		}
		return mActivity.getPackageManager().getLaunchIntentForPackage(mModel.getPackageName());
	}
}
