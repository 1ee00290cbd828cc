/*
 * Opens the platform share chooser for text, or for an image file with text, and reports
 * completion back to native code. NativeShare forwards each call to the single instance that
 * GetInstance creates. On its first call, GetInstance also registers that instance for a local
 * broadcast named after the package. When that broadcast arrives, onReceive passes completion on
 * to the native callback.
 */
package com.meldelix.nativeshare;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.util.Log;

import androidx.core.content.FileProvider;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.io.File;

import org.cocos2dx.lib.Cocos2dxHelper;

class NativeShareManager extends BroadcastReceiver {
	private static final String TAG = "nativeshare";

	/**
	 * Assigned only inside GetInstance, so the receiver registration there happens once per
	 * process.
	 */
	private static NativeShareManager instance;
	public static int INTENT_NATIVE_SHARE = 1002;

	protected NativeShareManager()
	{
	}

	public static NativeShareManager GetInstance()
	{
		if( instance == null )
		{
			instance = new NativeShareManager();

			// The action is the package name plus ".NativeShareComplete", the same string
			// onReceive rebuilds to match incoming broadcasts.
			final String nativeShareComplete = (Cocos2dxHelper.getActivity().getApplicationContext().getPackageName() + ".NativeShareComplete");
			LocalBroadcastManager.getInstance(Cocos2dxHelper.getActivity().getApplicationContext()).registerReceiver(instance, new IntentFilter(nativeShareComplete));
		}

		return instance;
	}

	public boolean ShareMessage( final String message, final String link )
	{
		boolean didShare = false;
		try {
			Intent sendIntent = new Intent();
			sendIntent.setAction(Intent.ACTION_SEND);
			// Message and link are joined by a newline and trimmed, so an empty link leaves no
			// trailing break: "Hi" and "" give "Hi".
			sendIntent.putExtra(Intent.EXTRA_TEXT, (message + "\n" + link).trim());
			sendIntent.setType("text/plain");			

			// Verify that the intent will resolve to an activity
			if (sendIntent.resolveActivity(Cocos2dxHelper.getActivity().getPackageManager()) != null) {
				// The chooser is started only when some activity accepts ACTION_SEND for this
				// type; otherwise didShare stays false.
				Cocos2dxHelper.getActivity().startActivityForResult(Intent.createChooser(sendIntent, "Send ..."), INTENT_NATIVE_SHARE);
				didShare = true;
			} else {
				// No Intent available to handle action
				Log.i(TAG, "NativeShare.ShareMessage : resolveActivity returned null");
			}
		} catch (Exception e) {
			// Exceptions are logged and turned into a false return instead of reaching the caller.
			Log.e(TAG, "NativeShare.ShareMessage : " + e);
		}
		
		return didShare;
	}

	public boolean ShareImage( final String message, final String link, final String localPath )
	{
		boolean didShare = false;
		try {
			File file = new File(localPath);

			// The authority is the package name plus a fixed suffix; if getUriForFile throws for
			// the file, the catch below returns false.
			Uri uri = FileProvider.getUriForFile(Cocos2dxHelper.getActivity().getApplicationContext(), Cocos2dxHelper.getActivity().getApplicationContext().getPackageName() + ".provder.NativeShareProvider", file);
			Log.i(TAG, "NativeShare.ShareImage : fileName " + localPath);
			Log.i(TAG, "NativeShare.ShareImage : uri " + uri);

			Intent sendIntent = new Intent();
			sendIntent.setAction(Intent.ACTION_SEND);
			sendIntent.putExtra(Intent.EXTRA_TEXT, (message + "\n" + link).trim());
			sendIntent.setType("text/plain");			
			sendIntent.putExtra(Intent.EXTRA_STREAM, uri);
			sendIntent.setType("image/*");
			sendIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION); // Temporary read permission for the shared URI
			// Verify that the intent will resolve to an activity
			if (sendIntent.resolveActivity(Cocos2dxHelper.getActivity().getPackageManager()) != null) {
				Cocos2dxHelper.getActivity().startActivityForResult(Intent.createChooser(sendIntent, "Send ..."), INTENT_NATIVE_SHARE);
				didShare = true;
			} else {
				// No Intent available to handle action
				Log.i(TAG, "NativeShare.ShareImage : resolveActivity returned null");
			}
		} catch (Exception e) {
			Log.e(TAG, "NativeShare.ShareImage : " + e);
		}
		
		return didShare;
	}

	@Override
	public void onReceive(Context context, Intent intent)
	{
		boolean DidComplete = false;

		final String nativeShareComplete = (context.getPackageName() + ".NativeShareComplete");
		// Only the package-scoped completion action reaches native code, always with empty data
		// and DidComplete true.
		if(intent.getAction() != null && intent.getAction().equals(nativeShareComplete) )
		{
			DidComplete = true;
			NativeShare.OnNativeShareCallback("", DidComplete);
		}
	}
}
