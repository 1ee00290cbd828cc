/*
 * Keeps the ads library's local data in one SQLite file through a nested SQLiteOpenHelper: an
 * event queue, reward-credit rows and named client-storage values with an expiry. A caller calls
 * open(), which gets a writable handle in mDb and begins a transaction. It then works through the
 * instance methods and calls setTransactionSuccessful() to keep its changes. Finally it calls
 * close(), which ends the transaction, committing only if it was marked successful, and closes the
 * helper. Event rows carry a pending flag and an attempt count. The batch methods update or delete
 * them by id, binding at most 100 ids per statement.
 */
package com.meldelix.sdk.mobileads;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteFullException;
import android.database.sqlite.SQLiteOpenHelper;
import android.provider.BaseColumns;
import android.text.TextUtils;

import com.meldelix.sdk.mobileads.model.AdEvent;
import com.meldelix.sdk.mobileads.util.AdLog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;

public class ZMobileAdsDatabase {

  private static final String
    LOG_TAG = ZMobileAdsDatabase.class.getSimpleName();

  private final Context mContext;
  private final SQLiteOpenHelper mOpenHelper;
  /**
   * Null until open() runs. Every query and update method uses it directly, so none of them may be
   * called before open().
   */
  private SQLiteDatabase mDb;
  /**
   * Caps the ids bound into one IN clause. Example: 250 events produce statements for 100, 100 and
   * 50 ids.
   */
  private static final int MAX_BATCH_SIZE = 100;

  private interface DbTables {
    String 
      INCENTIVIZED_CREDITS_TABLE = "incentivized_credit",
      EVENTS_TABLE = "events",
      CLIENT_STORAGE_TABLE = "client_storage_service";

    /**
     * Both deleteAll() and onUpgrade walk this array, so a new table must be listed here to be
     * cleared and dropped.
     */
    String[] ALL_TABLE_NAMES = new String[] {
      INCENTIVIZED_CREDITS_TABLE,
      EVENTS_TABLE,
      CLIENT_STORAGE_TABLE
    };
  }

  /**
   * Column names for the reward-credit table. In this class they are used only to build its CREATE
   * statement.
   */
  private interface IncentivizedCreditDbFields {
    String
      AD_SLOT_NAME = "adSlotName",
      REWARD_CLAIM = "w2eRewardClaim",
      REWARD_CLAIM_SIGNATURE = "w2eRewardClaimSignature",
      PROVIDER_PAYLOAD = "w2eProviderPayload",
      PROVIDER_SIGNATURE = "w2eProviderPayloadSignature",
      NOTIFICATION_COUNT = "notificationCount",
      IMPRESSION_ID = "impressionId";
  }
  
  /**
   * NAME is the primary key of the client-storage table, so it holds one row per name.
   */
  private interface ClientStorageDbFields {
    String
      NAME = "name",
      VALUE = "value",
      EXPIRY_DATE = "expiry_date";
  }

  public ZMobileAdsDatabase(Context context) {
    mContext = context;
    mOpenHelper = new DatabaseHelper(context);
  }

  public ZMobileAdsDatabase open() throws SQLException {
    mDb = mOpenHelper.getWritableDatabase();
    // Everything done until close() belongs to this one transaction. Without
    // setTransactionSuccessful() it is rolled back when close() ends it.
    mDb.beginTransaction();
    return this;
  }
  
  public void setTransactionSuccessful() {
    mDb.setTransactionSuccessful();
  }

  public void close() {
    if (mDb != null && mDb.isOpen()) {
      // The transaction is ended before the helper closes. A full disk while ending it is logged
      // and swallowed, so close() still releases the helper.
      if (mDb.inTransaction()) {
        try {
          mDb.endTransaction();
        } catch (SQLiteFullException e) {
          AdLog.v(LOG_TAG, "Could not end transaction because database or disk is full");
        }
      }
      mOpenHelper.close();
    }
  }

  public List<AdEvent> getAllNonPendingEvents() {
    List<AdEvent> allNonPendingEvents = new ArrayList<AdEvent>();
    Cursor cursor = null;
    try {
      // Only rows with pending = 0 are read. Rows already marked pending by updatePendingOnEvents
      // are left out.
      cursor = mDb.query(DbTables.EVENTS_TABLE, new String[] {"*"}, "pending = 0", null, null, null, null);
      try {
        while (cursor.moveToNext()) {
          try {
            // A row that cannot be parsed is logged and skipped, and the rest are still read.
            allNonPendingEvents.add(new AdEvent(cursor));
          } catch (JSONException e) {
            AdLog.e(LOG_TAG, "Could not parse event from store, will ignore", e);
          }
        }
      } catch (RuntimeException e) {
        AdLog.e(LOG_TAG, "Problem while querying for non pending events", e);
      }
    } finally {
      if (cursor != null) {
        cursor.close();
      }
    }
    return allNonPendingEvents;
  }

  public long getEventCount() {
    // Counts every event row, pending or not.
    return DatabaseUtils.queryNumEntries(mDb, DbTables.EVENTS_TABLE);
  }

  /**
   * @param pending true to set pending, false to unset pending
   */
  public int updatePendingOnEvents(List<AdEvent> events, boolean pending) {
    ContentValues values = new ContentValues();
    // SQLite stores the boolean as 1 or 0, which matches the pending = 0 and pending = 1 filters
    // elsewhere in this class.
    values.put("pending", pending);

    // A null list sets the flag on every stored event; an empty list issues no SQL and returns 0.
    if (events == null) {
      return mDb.update(DbTables.EVENTS_TABLE, values, null, null);
    }
    if (events.size() == 0) {
      return 0;
    }

    Iterator<AdEvent> eventsIt = events.iterator();
    List<String> idBatch = new ArrayList<String>(MAX_BATCH_SIZE);
    int totalRowsAffected = 0;

    while (eventsIt.hasNext()) {
      // Collect a batch of event ids as strings, used as args for the update of the pending field.
      int idCount = 0;
      // The outer loop runs only while events remain, so each batch holds between 1 and 100 ids.
      // makePlaceholders therefore always gets at least 1.
      while (idCount < MAX_BATCH_SIZE && eventsIt.hasNext()) {
        idBatch.add(String.valueOf(eventsIt.next().getId()));
        idCount++;
      }

      // Example: three ids give "_id IN (?,?,?)", with the ids bound as string arguments.
      String clause = String.format(Locale.US, "%s IN (%s)", BaseColumns._ID, makePlaceholders(idCount));
      int rowsAffected = mDb.update(
          DbTables.EVENTS_TABLE,
          values,
          clause,
          idBatch.toArray(new String[0]));
      totalRowsAffected += rowsAffected;
      idBatch.clear();
    }

    return totalRowsAffected;
  }

  public int updateEventAttemptCount(List<AdEvent> events) {
    ContentValues values = new ContentValues();
    // Sorts the caller's list in place. Each UPDATE writes one attempts value, so it may only
    // cover events that share that count.
    Collections.sort(events, AdEvent.ATTEMPT_COMPARATOR);

    List<String> idBatch = new ArrayList<String>(MAX_BATCH_SIZE);
    int totalRowsAffected = 0;
    int i = 0;
    while (i < events.size()) {
      int currentAttemptValue = events.get(i).getAttemptCount();
      values.put("attempts", currentAttemptValue);

      // The inner loop stops at the first event whose count differs, or at 100 ids. Example:
      // sorted counts 1,1,2 give two updates, attempts=1 on two ids and then attempts=2 on one id.
      // The event at index i always matches currentAttemptValue, so each pass adds at least one id
      // and i keeps advancing. An empty list returns 0.
      while (i < events.size() && idBatch.size() < MAX_BATCH_SIZE) {
        AdEvent nextEvent = events.get(i);
        if (nextEvent.getAttemptCount() != currentAttemptValue) {
          break;
        }
        idBatch.add(String.valueOf(nextEvent.getId()));
        i++;
      }

      if (AdLog.isEnabled()) {
        AdLog.v(LOG_TAG, "SET attempts = " + currentAttemptValue + " on " + idBatch.size() + " events with IDs: " + TextUtils.join(" ", idBatch.toArray(new String[0])) );
      }
      String clause = String.format(Locale.US, "%s IN (%s)", BaseColumns._ID, makePlaceholders(idBatch.size()));
      int rowsAffected = mDb.update(
          DbTables.EVENTS_TABLE,
          values,
          clause,
          idBatch.toArray(new String[0]));

      totalRowsAffected += rowsAffected;

      idBatch.clear();
    }

    return totalRowsAffected;
  }

  public long insertEvent(AdEvent ev) {
    // Returns the new row id, or -1 if SQLite rejected the insert.
    return mDb.insert(DbTables.EVENTS_TABLE, null, ev.serializeToDb());
  }

  public void deleteAll() {
    for (String tableName: DbTables.ALL_TABLE_NAMES) {
      // Deletes all rows but keeps the tables. Unlike an upgrade, it leaves the schema in place.
      mDb.delete(tableName, null, null);
    }
  }

  public int deletePendingEvents(List<AdEvent> events) {

    if (events == null || events.size() == 0) {
      return 0;
    }

    Iterator<AdEvent> eventsIt = events.iterator();
    List<String> idBatch = new ArrayList<String>(MAX_BATCH_SIZE);
    int totalDeleted = 0;
    while (eventsIt.hasNext()) {
      int idCount = 0;
      while (idCount < MAX_BATCH_SIZE && eventsIt.hasNext()) {
        idBatch.add(String.valueOf(eventsIt.next().getId()));
        idCount++;
      }

      String clause =
        String.format(
            Locale.US,
            "%s IN (%s) AND %s = 1",
            BaseColumns._ID,
            makePlaceholders(idCount),
            "pending");

      int deleteCount = mDb.delete(
          DbTables.EVENTS_TABLE,
          clause,
          idBatch.toArray(new String[0]));
      totalDeleted += deleteCount;
      idBatch.clear();
    }
    return totalDeleted;
  }

  private static class DatabaseHelper extends SQLiteOpenHelper {
      // Changing the version drops and recreates all tables on upgrade.
      private static final int DATABASE_VERSION = 114;

      public DatabaseHelper(Context context) {
        // The helper opens or creates the database under this file name and compares
        // DATABASE_VERSION to decide whether onUpgrade runs.
        super(context, "mobileads.sqlite", null, DATABASE_VERSION);
      }

      @Override
      public void onCreate(SQLiteDatabase db) {
        createDatabaseTables(db);
      }

      private void createDatabaseTables(SQLiteDatabase db) {
        if (AdLog.isEnabled()) {
          AdLog.v(LOG_TAG, "Creating database " + "mobileads.sqlite");
        }

        // SQLite has no boolean type, so BOOLEAN fields are created as TINYINT(1).
        createTable(db, DbTables.INCENTIVIZED_CREDITS_TABLE, new FieldDef[] {
          new FieldDef(IncentivizedCreditDbFields.AD_SLOT_NAME, FieldDef.FieldType.TEXT, "NOT NULL"),
          new FieldDef(IncentivizedCreditDbFields.REWARD_CLAIM, FieldDef.FieldType.TEXT, "NOT NULL"),
          new FieldDef(IncentivizedCreditDbFields.REWARD_CLAIM_SIGNATURE, FieldDef.FieldType.TEXT, "NOT NULL"),
          new FieldDef(IncentivizedCreditDbFields.PROVIDER_PAYLOAD, FieldDef.FieldType.TEXT, "NOT NULL"),
          new FieldDef(IncentivizedCreditDbFields.PROVIDER_SIGNATURE, FieldDef.FieldType.TEXT, "NOT NULL"),
          new FieldDef(IncentivizedCreditDbFields.NOTIFICATION_COUNT, FieldDef.FieldType.INTEGER),
          new FieldDef(IncentivizedCreditDbFields.IMPRESSION_ID, FieldDef.FieldType.TEXT, "NOT NULL")
        });

        createTable(db, DbTables.EVENTS_TABLE, new FieldDef[] {
            new FieldDef(BaseColumns._ID, FieldDef.FieldType.INTEGER, new String[]{ "NOT NULL", "PRIMARY KEY" }),
            new FieldDef("customFields", FieldDef.FieldType.TEXT, "NOT NULL"),
            new FieldDef("pending", FieldDef.FieldType.BOOLEAN, new String[] { "NOT NULL", "DEFAULT 0"}),
            new FieldDef("attempts", FieldDef.FieldType.INTEGER, new String[] {"NOT NULL", "DEFAULT 0"})
          });

        createTable(db, DbTables.CLIENT_STORAGE_TABLE, new FieldDef[] {
            new FieldDef(ClientStorageDbFields.NAME, FieldDef.FieldType.TEXT, new String[]{ "NOT NULL", "PRIMARY KEY" }),
            new FieldDef(ClientStorageDbFields.VALUE, FieldDef.FieldType.TEXT, "NOT NULL"),
            new FieldDef(ClientStorageDbFields.EXPIRY_DATE, FieldDef.FieldType.NUMERIC)
          });
        
        if (AdLog.isEnabled()) {
          AdLog.v(LOG_TAG, "Created database " + "mobileads.sqlite");
        }
      }

      @Override
      public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        if (AdLog.isEnabled()) {
          AdLog.i(LOG_TAG, "Upgrading ZMobileAds database from version "
              + oldVersion + " to " + newVersion
              + ", which will destroy all old data");
        }

        for (String tableName : DbTables.ALL_TABLE_NAMES) {
          // Each table is dropped in turn and then all are recreated. Any version change therefore
          // discards every event, credit and stored value.
          db.execSQL(String.format(
              Locale.US, 
                "DROP TABLE IF EXISTS %s; ", 
                DatabaseUtils.sqlEscapeString(tableName)));
        }

        createDatabaseTables(db);

      }

      /**
       * One column definition. fieldParams are column constraints appended in order after the
       * type.
       */
      private static class FieldDef {
        enum FieldType {
          TEXT, INTEGER, NUMERIC, DOUBLE, BOOLEAN
        }
        public FieldDef(String fieldName, FieldType fieldType) {
          this(fieldName, fieldType, new String[] { });
        }

        public FieldDef(String fieldName, FieldType fieldType, String fieldParam) {
          this(fieldName, fieldType, new String[] { fieldParam });
        }

        public FieldDef(String fieldName, FieldType fieldType, String[] fieldParams) {
          this.fieldName = fieldName;
          this.fieldType = fieldType;
          this.fieldParams = fieldParams;
        }

        public String fieldName;
        public FieldType fieldType;
        public String[] fieldParams;
      }

      /**
       * Builds one CREATE TABLE IF NOT EXISTS statement from the field list. Example: the pending
       * field becomes "pending TINYINT(1) NOT NULL DEFAULT 0", with fields joined by commas.
       */
      private static void createTable(SQLiteDatabase db, String tableName, FieldDef[] fields) {
        StringBuilder fieldDbRep = new StringBuilder();
        for (FieldDef field : fields) {
          if (fieldDbRep.length() != 0) {
            fieldDbRep.append(",");
          }

          String fieldTypeString;
          if (FieldDef.FieldType.BOOLEAN == field.fieldType) {
            // Booleans are stored as TINYINT(1)
            fieldTypeString = "TINYINT(1)";
          } else {
            // All other types use the enum name as the SQL type, so DOUBLE is written literally as
            // "DOUBLE".
            fieldTypeString = field.fieldType.name();
          }

          // Joins field parameters (ex: "PRIMARY KEY", "NOT NULL") with a space in between them.
          StringBuilder fieldRep = new StringBuilder();
          for (String param : field.fieldParams) {
            fieldRep.append(" " + param);
          }

          fieldDbRep.append(field.fieldName + " " + fieldTypeString + fieldRep.toString());
        }

        db.execSQL("CREATE TABLE IF NOT EXISTS " + tableName + " (" + fieldDbRep.toString() + ");");
        if (AdLog.isEnabled()) {
          AdLog.v(LOG_TAG, "Created table " + tableName);
        }
      }
  }

  /**
   * Returns len question marks joined by commas, for example "?,?,?" for 3. Every caller passes 1
   * or more.
   */
  private static String makePlaceholders(int len) {
    if (len == 1) {
      return "?";
    }

    StringBuilder builder = new StringBuilder(len * 2);
    builder.append("?");

    for (int i = 1; i < len; i++) {
      builder.append(",?");
    }

    return builder.toString();
  }
}
