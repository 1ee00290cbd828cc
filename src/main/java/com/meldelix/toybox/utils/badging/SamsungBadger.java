package com.meldelix.toybox.utils.badging;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.util.Log;

/**
 * Handles Samsung icon badging.
 */
public class SamsungBadger {

    private static final String TAG = SamsungBadger.class.getSimpleName();

    //make a singleton
    private static SamsungBadger INSTANCE;
    /**
     * Every query, insert, update and delete goes through this provider. Rows are keyed by package
     * name plus activity class name.
     */
    private static final String CONTENT_URI_RAW = "content://com.sec.badge/apps";
    private static final Uri CONTENT_URI = Uri.parse(CONTENT_URI_RAW);

    private Context mAppContext;
    private boolean mBadgingSupported = false;

    /**
     * Column names of the provider's table. Only PACKAGE, CLASS and BADGECOUNT are read or written
     * here.
     */
    private interface SamsungBadgerColumns {
        String EXTRADATA = "extraData";
        String ICON = "icon";
        String PACKAGE = "package";
        String CLASS = "class";
        String BADGECOUNT = "badgecount";
        String ID = "_id";
    }

    /**
     * static method to get this guy instantiated
     */
    public static synchronized SamsungBadger getInstance(Context context) {
        // Built lazily under the class lock. Later calls ignore their context argument, so the
        // first caller's application context is kept for the life of the process.
        if (INSTANCE == null) {
            INSTANCE = new SamsungBadger(context);
        }
        return INSTANCE;
    }

    /**
     * private constructor, gets an instance
     */
    private SamsungBadger(Context context) {
        if (context == null) {
            throw new IllegalArgumentException("You must pass a valid context to use the badger!");
        }
        mAppContext = context.getApplicationContext();
        // Support is probed once, here. Every public method relies on this cached result, so a
        // provider that becomes available later is not noticed.
        mBadgingSupported = queryBadgeSupport();
    }

    /**
     * @return true if the badger is supported, false otherwise
     */
    public final boolean supportsBadging() {
        return mBadgingSupported;
    }

    /**
     * Get the current badge count for the specified icon activity class
     *
     * @param iconActivityClass the class that is the icon's activity to update
     * @return the current badge count
     */
    public final int getCurrentBadgeCount(Class iconActivityClass) {
        // Unlike the setters, a null class throws here even on devices without badging, because
        // this check comes before the support check.
        if (iconActivityClass == null) {
            throw new IllegalArgumentException("iconActivityClass must not be null!");
        }
        if (!mBadgingSupported) {
            return 0;
        }
        int currentCount = 0;
        Cursor cursor = null;
        try {
            cursor = getCurrentBadgesCursor(iconActivityClass);

            // A null cursor or an empty result means no row exists for this class and is reported
            // as 0. The setters read 0 as "insert rather than update".
            if ((cursor == null) || (!cursor.moveToFirst())) {
                return 0;
            } else {
                // When several rows match, only the first row's count is returned.
                if (cursor.getCount() > 1) {
                    Log.w(TAG, "Someone else has been manipulating badge count, "
                            + "and likely incorrectly, there is more than one entry found, "
                            + "returning first value only");
                }
                currentCount = cursor.getInt(cursor.getColumnIndex(SamsungBadgerColumns.BADGECOUNT));
            }

        } catch (Throwable e) {
        } finally {
            if (cursor != null) { cursor.close(); }
        }
        return currentCount;
    }

    /**
     * Set the badge count for the specified icon activity class
     *
     * @param iconActivityClass the class that is the icon's activity to update
     * @param newCount          the new count
     */
    public final void setCurrentBadgeCount(Class iconActivityClass, int newCount) {
        // On unsupported devices this returns before the argument checks, so a null class or a
        // negative count is silently accepted there.
        if (!mBadgingSupported) {
            return;
        }
        if (iconActivityClass == null) {
            throw new IllegalArgumentException("iconActivityClass must not be null!");
        }
        if (newCount < 0) {
            throw new IllegalArgumentException("newCount must be greater than zero");
        }
        // A zero count deletes the row instead of storing 0.
        if (newCount == 0) {
            clearBadgeCount(iconActivityClass);
            return;
        }
        ContentValues cv = new ContentValues();
        cv.put(SamsungBadgerColumns.PACKAGE, mAppContext.getPackageName());
        cv.put(SamsungBadgerColumns.CLASS, iconActivityClass.getName());
        cv.put(SamsungBadgerColumns.BADGECOUNT, newCount);

        try {
            // A positive current count means a row exists, so it is updated in place. Otherwise a
            // new row is inserted.
            if (getCurrentBadgeCount(iconActivityClass) > 0) {
                // something should get updated
                String packageName = mAppContext.getPackageName();
                String className = iconActivityClass.getName();
                // Matches on package and class, the same key getCurrentBadgesCursor filters on.
                mAppContext.getContentResolver().update(
                        CONTENT_URI, cv, SamsungBadgerColumns.PACKAGE + " = '"
                                + packageName + "' AND "
                                + SamsungBadgerColumns.CLASS + " = '"
                                + className + "'", null);
            } else {
                // should be an insert
                mAppContext.getContentResolver().insert(CONTENT_URI, cv);
            }
        } catch (Throwable e) {
        }
    }

    /**
     * Increment the badge count for the application.
     *
     * @param iconActivityClass the class name to update the badge count by
     */
    public final void incrementBadgeCount(Class iconActivityClass) {
        if (!mBadgingSupported) {
            return;
        }
        if (iconActivityClass == null) {
            throw new IllegalArgumentException("iconActivityClass must not be null!");
        }
        ContentValues cv = new ContentValues();
        cv.put(SamsungBadgerColumns.PACKAGE, mAppContext.getPackageName());
        cv.put(SamsungBadgerColumns.CLASS, iconActivityClass.getName());
        // For example, a current count of 3 writes 4. With no row, 0 + 1 = 1 is inserted.
        cv.put(SamsungBadgerColumns.BADGECOUNT,
                getCurrentBadgeCount(iconActivityClass) + 1);

        try {
            if (getCurrentBadgeCount(iconActivityClass) > 0) {
                // something should get updated
                String packageName = mAppContext.getPackageName();
                String className = iconActivityClass.getName();
                mAppContext.getContentResolver().update(
                        CONTENT_URI, cv, SamsungBadgerColumns.PACKAGE + " = '"
                                + packageName + "' AND "
                                + SamsungBadgerColumns.CLASS + " = '"
                                + className + "'", null);
            } else {
                // should be an insert
                mAppContext.getContentResolver().insert(CONTENT_URI, cv);
            }

        } catch (Throwable e) {
        }
    }

    /**
     * Removes the icon badge from the application.
     *
     * @param iconActivityClass the activity icon to clear, may be null for all activities
     */
    public final void clearBadgeCount(Class iconActivityClass) {
        if (!mBadgingSupported) {
            return;
        }
        try {
            // Zeroing runs before the delete. If the delete then throws, the rows are left at
            // count 0 rather than at their old value.
            setCountToZero(iconActivityClass);
            StringBuilder where = new StringBuilder(
                    SamsungBadgerColumns.PACKAGE
            ).append(" = '").append(mAppContext.getPackageName()).append("'");
            // A null class widens the filter to every row of this package.
            if (iconActivityClass != null) {
                where.append(" AND ").append(SamsungBadgerColumns.CLASS).append(" = '")
                        .append(iconActivityClass.getName()).append("'");
            }
            mAppContext.getContentResolver().delete(CONTENT_URI, where.toString(), null);

        } catch (Throwable e) {
        }
    }

    /**
     * Clears all badges from all activity classes
     */
    public final void clearAllBadges() {
        clearBadgeCount(null);
    }

    /**
     * Sets all current badge counts to zero
     *
     * @param iconClass the activity icon to set to zero, may be null for all activities
     */
    private final void setCountToZero(Class iconClass) {
        Cursor cursor = null;
        try {
            cursor = getCurrentBadgesCursor(iconClass);

            // When no rows match, no update is issued.
            if (cursor != null && cursor.moveToFirst()) {
                ContentValues cv = new ContentValues();
                cv.put(SamsungBadgerColumns.BADGECOUNT, 0);

                StringBuilder where = new StringBuilder(
                        SamsungBadgerColumns.PACKAGE
                ).append(" = '").append(mAppContext.getPackageName()).append("'");
                if (iconClass != null) {
                    where.append(" AND ").append(SamsungBadgerColumns.CLASS).append(" = '")
                            .append(iconClass.getName()).append("'");
                }

                mAppContext.getContentResolver().update(CONTENT_URI, cv, where.toString(), null);
            }
        } catch (Throwable e) {
        } finally {
            if (cursor != null) { cursor.close(); }
        }
    }

    /**
     * Gets the cursor for the provided class
     *
     * @param iconClass the class to get the cursor for, may be null for all classes
     * @return the cursor object for the class
     */
    private final Cursor getCurrentBadgesCursor(Class iconClass) {
        Cursor cursor = null;
        try {
            String[] projection = new String[]{
                    SamsungBadgerColumns.PACKAGE,
                    SamsungBadgerColumns.CLASS,
                    SamsungBadgerColumns.BADGECOUNT
            };

            StringBuilder where = new StringBuilder(
                    SamsungBadgerColumns.PACKAGE
            ).append(" = '").append(mAppContext.getPackageName()).append("'");
            if (iconClass != null) {
                where.append(" AND ").append(SamsungBadgerColumns.CLASS).append(" = '")
                        .append(iconClass.getName()).append("'");
            }

            // Returns null on any failure. Callers must handle null and close a returned cursor.
            cursor = mAppContext.getContentResolver().query(
                    CONTENT_URI, projection,
                    where.toString(), null, null
            );
        } catch (Throwable e) {
        }

        return cursor;
    }

    /**
     * Try to retrieve query at least once to see if the service is available
     *
     * @return true if the query worked, false otherwise
     */
    private final boolean queryBadgeSupport() {
        boolean supported = false;
        Cursor cursor = null;
        try {
            // Probes with no projection or filter. A non-null cursor means the provider answered.
            // A null cursor or any exception counts as unsupported.
            cursor = mAppContext.getContentResolver().query(CONTENT_URI, null, null, null, null);

            if (cursor != null) {
                supported = true;
            }

        } catch (Throwable e) {
        } finally {
            if (cursor != null) { cursor.close(); }
        }
        return supported;
    }
}
