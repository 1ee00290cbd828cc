/*
 * Gives native code device identifiers, each returned as null when its source is unavailable.
 * AndroidInfo_FlurryId returns the secure ANDROID_ID, and AndroidInfo_W3iId returns the OpenUDID
 * value. AndroidInfo_MillennialId returns an MD5 hex digest of the IMEI, falling back to
 * ANDROID_ID. AndroidInfo_SyncOpenUdid starts OpenUDID syncing and calls onOpenUdidGenerated when
 * it is already initialized; until then AndroidInfo_W3iId returns null.
 */
package com.ixberio.androidinfo;

import android.content.Context;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.ideaworks3d.marmalade.LoaderActivity;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import org.OpenUDID.OpenUDID_manager;

public class AndroidInfo 
{
    public static void print(final String s)                                     
    {                                                                                                                              
        Log.v("marmalade", s);    
    }
    
	public String AndroidInfo_FlurryId()
	{
		if (LoaderActivity.m_Activity == null)
			return null;
		return Settings.Secure.getString(LoaderActivity.m_Activity.getContentResolver(),
                Settings.Secure.ANDROID_ID); 
	}
	
	public String AndroidInfo_W3iId()
	{
		String uuid = null;
		if (OpenUDID_manager.isInitialized())
			uuid = OpenUDID_manager.getOpenUDID();
		
		return uuid;
	}
	
	public String AndroidInfo_MillennialId()
	{
		String userId = null;
		if (LoaderActivity.m_Activity != null)
		{
			TelephonyManager tm = (TelephonyManager)LoaderActivity.m_Activity.getSystemService(Context.TELEPHONY_SERVICE);
			String imeiDeviceId = null;
			String androidId = null;
			String deviceIdentifier = null;
			 
			if (tm != null) 
			{
				try {
					// Without the phone-state permission getDeviceId throws SecurityException; it
					// is caught and the IMEI is treated as absent.
					imeiDeviceId = tm.getDeviceId();
				} catch (SecurityException e) {
					e.printStackTrace();
				}
			}
			if (imeiDeviceId == null || imeiDeviceId.length() == 0)
			{
				androidId = Settings.Secure.getString(LoaderActivity.m_Activity.getContentResolver(), Settings.Secure.ANDROID_ID);
			}
			
			// Uses a non-empty IMEI first, then a non-empty ANDROID_ID, and otherwise null, in
			// which case the method returns null without hashing.
			deviceIdentifier = (imeiDeviceId != null && imeiDeviceId.length() >0 ? imeiDeviceId : (androidId!=null && androidId.length()>0 ? androidId : null));
			 
			if (deviceIdentifier != null)
				userId = hashUserIdMD5(deviceIdentifier);
		}
		return userId;
	}
	
	public void AndroidInfo_SyncOpenUdid()
	{
		if (LoaderActivity.m_Activity != null)
		{
			OpenUDID_manager.sync(LoaderActivity.m_Activity);
			if (OpenUDID_manager.isInitialized())
			{
				onOpenUdidGenerated();
			}
		}
	}
	
	/**
	 * Turns the 16-byte MD5 digest into 32 lowercase hex characters. Each byte is masked to 0..255
	 * and padded to two digits; for example, byte -1 becomes "ff" and byte 10 becomes "0a".
	 * Returns null for null input or when MD5 is unavailable. getBytes uses the platform default
	 * charset.
	 */
	public static String hashUserIdMD5(String text) {
		String result = null;
		try {
			if (text != null) {
				MessageDigest digest = MessageDigest.getInstance("MD5");
				byte[] rawDigest;
				synchronized (digest) {
					rawDigest = digest.digest(text.getBytes());
				}
				if (rawDigest != null) {
					StringBuilder builder = new StringBuilder();
					for (byte b : rawDigest) {
						String hex = Integer.toHexString(b & 0xff);
						if (hex.length() == 1) {
							hex = "0" + hex;
						}
						builder.append(hex);
					}
					result = builder.toString();
				}
			}
		} catch (NoSuchAlgorithmException e) {
			// Do nothing!
		}
		return result;
	}
	
	public native static void onOpenUdidGenerated();
}
