package com.meldelix.sdk.mobileads.model;

import android.content.ContentValues;
import android.database.Cursor;
import android.provider.BaseColumns;

import java.util.Comparator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One reported event: its name and fields as JSON, plus the id and upload attempts of its row in
 * the events table (columns _id, customFields, pending, attempts).
 */
public class AdEvent {

	/** Key of the event name in the event's JSON. */
	public static final String KEY_NAME = "name";
	/** Key of the time the event was made, in ms since the epoch. */
	public static final String KEY_TIMESTAMP = "timestamp";

	/** Orders events by attempt count, fewest first. */
	public static final Comparator<AdEvent> ATTEMPT_COMPARATOR = new Comparator<AdEvent>() {
		@Override
		public int compare(AdEvent lhs, AdEvent rhs) {
			return Integer.compare(lhs.mAttemptCount, rhs.mAttemptCount);
		}
	};

	public enum DisplayState {
		Idle("idle"), Waiting("waiting"), Opening("opening"), Displayed("displayed");

		public final String stateString;

		DisplayState(String stateString) {
			this.stateString = stateString;
		}
	}

	public enum RestartState {
		Never("never"), Loading("loading"), Complete("complete");

		public final String stateString;

		RestartState(String stateString) {
			this.stateString = stateString;
		}
	}

	public enum FailedLoadAdCause {
		Timeout("timeout"), MemoryThreshold("memoryThreshold"), Unfulfilled("unfulfilled"), AdAbandoned("adAbandoned"),
		LoadingContinued("loadingContinued"), LoadLineItemFailed("loadLineItemFailed"),
		NoSelectAdsResult("noSelectAdsResult"), InvalidSelectAdsResult("invalidSelectAdsResult");

		public final String causeString;

		FailedLoadAdCause(String causeString) {
			this.causeString = causeString;
		}
	}

	public enum FailedAdCause {
		MemoryThreshold("memoryThreshold"), AdAbandoned("adAbandoned"), NoAd("noAd"), Unfulfilled("unfulfilled"),
		LoadFailed("loadFailed"), DisplayFailed("displayFailed");

		public final String causeString;

		FailedAdCause(String causeString) {
			this.causeString = causeString;
		}
	}

	public enum FailedLoadLineItemCause {
		ProviderFailed("providerFailed"), LoadContentFailed("loadContentFailed"), InvalidLineItem("invalidLineItem"),
		ContentUnsupported("contentUnsupported"), InvalidContent("invalidContent"), AdAbandoned("adAbandoned"),
		LoadContentTimeout("loadContentTimeout");

		public final String causeString;

		FailedLoadLineItemCause(String causeString) {
			this.causeString = causeString;
		}
	}

	public enum FailedSelectAdsCause {
		Offline("offline"), Http("http"), AuthException("authException"), AuthExpired("authExpired"), NoData("noData"),
		InvalidData("invalidData");

		public final String causeString;

		FailedSelectAdsCause(String causeString) {
			this.causeString = causeString;
		}
	}

	public enum MemoryState {
		BeforeShow("beforeShow"), AfterShow("afterShow"), BeforePrecache("beforePrecache"), AfterPrecache("afterPrecache");

		public final String memoryString;

		MemoryState(String memoryString) {
			this.memoryString = memoryString;
		}
	}

	public enum DiscardCause {
		Destroyed("destroyed"), PrecacheExpired("precacheExpired");

		public final String causeString;

		DiscardCause(String causeString) {
			this.causeString = causeString;
		}
	}

	/**
	 * Why a slot went unfulfilled, as a string of '0' and '1' in which the character at index n is
	 * '1' when cause code n applies. The server sends one in the same form; client codes are added
	 * to it.
	 */
	public static class UnfulfilledBitmask {
		private final StringBuilder mBits;

		public UnfulfilledBitmask() {
			this(null);
		}

		public UnfulfilledBitmask(String serverBitmask) {
			mBits = new StringBuilder(serverBitmask != null ? serverBitmask : "");
		}

		public void addCauseCode(int causeCode) {
			while (mBits.length() <= causeCode) {
				mBits.append('0');
			}
			mBits.setCharAt(causeCode, '1');
		}

		public String getBitmask() {
			return mBits.toString();
		}
	}

	private final JSONObject mData;
	private Long mId;
	private int mAttemptCount;

	public AdEvent(String name) {
		this(name, null);
	}

	/**
	 * The given data object becomes the event's JSON; the name and time are added to it.
	 */
	public AdEvent(String name, JSONObject data) {
		mData = data != null ? data : new JSONObject();
		set(KEY_NAME, name);
		set(KEY_TIMESTAMP, System.currentTimeMillis());
	}

	/**
	 * Reads an event from a row of the events table.
	 */
	public AdEvent(Cursor cursor) throws JSONException {
		mId = cursor.getLong(cursor.getColumnIndexOrThrow(BaseColumns._ID));
		mData = new JSONObject(cursor.getString(cursor.getColumnIndexOrThrow("customFields")));
		mAttemptCount = cursor.getInt(cursor.getColumnIndexOrThrow("attempts"));
	}

	/**
	 * The row for a new event; the id and the pending flag are left to the table.
	 */
	public ContentValues serializeToDb() {
		ContentValues values = new ContentValues();
		values.put("customFields", mData.toString());
		values.put("attempts", mAttemptCount);
		return values;
	}

	public String getName() {
		return mData.optString(KEY_NAME, null);
	}

	/** The event's JSON as it is uploaded. */
	public JSONObject toJSON() {
		return mData;
	}

	public boolean hasKey(String key) {
		return mData.has(key);
	}

	/** A null value removes the key. */
	public void set(String key, String value) {
		put(key, value);
	}

	public void set(String key, long value) {
		put(key, value);
	}

	public void set(String key, int value) {
		put(key, value);
	}

	public void set(String key, boolean value) {
		put(key, value);
	}

	public void set(String key, Map<String, Map<String, String>> value) {
		JSONObject json = new JSONObject();
		if (value != null) {
			for (Map.Entry<String, Map<String, String>> entry : value.entrySet()) {
				putQuietly(json, entry.getKey(), entry.getValue() != null ? new JSONObject(entry.getValue()) : null);
			}
		}
		put(key, json);
	}

	private void put(String key, Object value) {
		putQuietly(mData, key, value);
	}

	private static void putQuietly(JSONObject json, String key, Object value) {
		try {
			json.put(key, value);
		} catch (JSONException e) {
			throw new IllegalArgumentException(e);
		}
	}

	public Long getId() {
		return mId;
	}

	public void setId(long id) {
		mId = id;
	}

	public int getAttemptCount() {
		return mAttemptCount;
	}

	public void incrementAttemptCount() {
		mAttemptCount++;
	}

	@Override
	public String toString() {
		return "AdEvent" + (mId != null ? " #" + mId : "") + " " + mData;
	}
}
