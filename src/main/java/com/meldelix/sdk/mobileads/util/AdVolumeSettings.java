package com.meldelix.sdk.mobileads.util;

import android.content.Context;
import android.media.AudioManager;

/**
 * Sets the music volume for an ad and puts the app's volume back afterwards.
 */
public class AdVolumeSettings {

	private final AudioManager mAudioManager;
	private int mSavedVolume = -1;

	public AdVolumeSettings(Context context) {
		mAudioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
	}

	/**
	 * @param volume fraction of the maximum, 0 to 1
	 */
	public void setDesiredVolume(float volume) {
		if (mAudioManager == null) {
			return;
		}
		if (mSavedVolume < 0) {
			mSavedVolume = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
		}
		int max = mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
		int desired = Math.round(Math.max(0f, Math.min(1f, volume)) * max);
		mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, desired, 0);
	}

	public void restoreVolume() {
		if (mAudioManager != null && mSavedVolume >= 0) {
			mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, mSavedVolume, 0);
			mSavedVolume = -1;
		}
	}
}
