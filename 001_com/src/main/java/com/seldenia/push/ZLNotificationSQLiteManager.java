/*
 * getInstance gives one shared manager whose SQLiteOpenHelper builds the table from COLUMNS on
 * first open. select, delete, insert and update all run under the instance lock. where() checks
 * column names from callers against COLUMNS before they go into SQL text, and values() keeps only
 * keys that appear in COLUMNS. select returns rows keyed by their notificationId, each row a map
 * of its non-null columns.
 */
package com.seldenia.push;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Scheduled local notifications kept in SQLite, one row a notification with the request's parameters
 * as columns (delayTime as a number, so it compares by time). Rows are keyed by notificationId.
 * Conditions: "ConditionEqual" (column = value), "ConditionLess" (column < value), all null = every row.
 */
public class ZLNotificationSQLiteManager {
    private static final String TABLE = "local_notification";
    /**
     * Order matters: onCreate declares the first two columns by hand and the rest as TEXT from
     * index 2, so notificationId and delayTime must stay first.
     */
    private static final List<String> COLUMNS = Arrays.asList("notificationId", "delayTime", "channelId",
            "channelName", "channelImportance", "channelDesc", "channelEnableVibration", "channelLockScreenVisibility",
            "notificationTitle", "notificationContent", "notificationBigTitle", "notificationBigText",
            "notificationSummaryText", "notificationSmallIconName", "notificationLargeIconName",
            "notificationPriority", "notificationIntentClassName");

    /**
     * Volatile, so the double-checked locking in getInstance sees a fully built manager.
     */
    private static volatile ZLNotificationSQLiteManager single;
    private final SQLiteOpenHelper helper;

    private ZLNotificationSQLiteManager(Context context) {
        // Version 1 with an empty onUpgrade, so a change to COLUMNS does not alter a table that
        // already exists.
        helper = new SQLiteOpenHelper(context.getApplicationContext(), "zl_local_notification.db", null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                StringBuilder sql = new StringBuilder("CREATE TABLE " + TABLE + " (notificationId TEXT PRIMARY KEY, delayTime INTEGER");
                for (String column : COLUMNS.subList(2, COLUMNS.size())) {
                    sql.append(", ").append(column).append(" TEXT");
                }
                db.execSQL(sql.append(')').toString());
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
    }

    /**
     * The first context passed in decides the database; contexts passed later are ignored.
     */
    public static ZLNotificationSQLiteManager getInstance(Context context) {
        if (single == null) {
            synchronized (ZLNotificationSQLiteManager.class) {
                if (single == null) {
                    single = new ZLNotificationSQLiteManager(context);
                }
            }
        }
        return single;
    }

    private static String where(String condition, String column) {
        if (condition == null) {
            return null;
        }
        // The column name is pasted into the SQL text, so only names in COLUMNS pass; the value
        // always goes in as a bound argument.
        if (!COLUMNS.contains(column)) {
            throw new IllegalArgumentException("unknown column " + column);
        }
        // Any condition other than ConditionLess means equality. For example, ("ConditionLess",
        // "delayTime", "5000") gives "delayTime < ?" with args {"5000"}. Because the column is
        // INTEGER, SQLite compares the text argument as a number.
        return column + ("ConditionLess".equals(condition) ? " < ?" : " = ?");
    }

    private static String[] args(String condition, String value) {
        return condition == null ? null : new String[] { value };
    }

    private static ContentValues values(Map<String, String> params) {
        ContentValues values = new ContentValues();
        for (String column : COLUMNS) {
            // Keys outside COLUMNS are dropped. Absent columns are not put, so they stay NULL on
            // insert and unchanged on update.
            if (params.containsKey(column)) {
                values.put(column, params.get(column));
            }
        }
        return values;
    }

    public synchronized Map<String, Map<String, String>> selectNotificationData(String condition, String column, String value) {
        Map<String, Map<String, String>> rows = new HashMap<>();
        try (Cursor cursor = helper.getReadableDatabase().query(TABLE, null, where(condition, column),
                args(condition, value), null, null, null)) {
            while (cursor.moveToNext()) {
                Map<String, String> row = new HashMap<>();
                for (int i = 0; i < cursor.getColumnCount(); i++) {
                    // NULL columns are left out of the row map rather than mapped to null.
                    if (!cursor.isNull(i)) {
                        row.put(cursor.getColumnName(i), cursor.getString(i));
                    }
                }
                rows.put(row.get("notificationId"), row);
            }
        }
        return rows;
    }

    public synchronized void deleteNotificationData(String condition, String column, String value) {
        // With a null condition, both where and args are null, so every row is deleted.
        helper.getWritableDatabase().delete(TABLE, where(condition, column), args(condition, value));
    }

    public synchronized void insertNotificationData(Map<String, String> params) {
        // Throws SQLException when the notificationId already exists, since it is the primary key.
        helper.getWritableDatabase().insertOrThrow(TABLE, null, values(params));
    }

    /** Only the columns present in params change; the notification id stays. */
    public synchronized void updateNotificationData(String notificationId, Map<String, String> params) {
        ContentValues values = values(params);
        values.remove("notificationId");
        // Params holding nothing but the id, or no known columns at all, leave the row untouched.
        if (values.size() > 0) {
            helper.getWritableDatabase().update(TABLE, values, "notificationId = ?", new String[] { notificationId });
        }
    }

    /** Closes the database; the next call opens it again. */
    public synchronized void destroyResources() {
        helper.close();
    }
}
