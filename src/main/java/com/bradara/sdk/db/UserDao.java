/*
 * SQLite helper for the device's saved accounts, opened with the activity from GameSDK.init. query
 * reads the first row where one of three whitelisted columns matches a value. saveLastLogin moves
 * the last-login flag to one account. Both close the helper when they finish, so every call
 * reopens the database.
 */
package com.bradara.sdk.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.bradara.sdk.GameSDK;
import com.bradara.sdk.bean.UserBean;

import java.util.Arrays;
import java.util.List;

// Accounts saved on this device; _LAST_LOGIN_FLAG is "1" for the last login
public class UserDao extends SQLiteOpenHelper {
    private static final String TABLE = "xy_user";
    /**
     * Whitelist for query: the column name is joined into the SQL text, so any other name returns
     * null without touching the database.
     */
    private static final List<String> COLUMNS = Arrays.asList("_USERNAME", "_PASSWORD", "_LAST_LOGIN_FLAG");

    public UserDao() {
        // Uses GameSDK's activity, which is null until GameSDK.init has run.
        super(GameSDK.getInstance().getActivity(), "xy_user.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // The UNIQUE constraint on _USERNAME is what lets saveLastLogin replace an existing
        // account row instead of adding a duplicate.
        db.execSQL("CREATE TABLE " + TABLE + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, _USERNAME TEXT UNIQUE,"
                + " _PASSWORD TEXT, _LAST_LOGIN_FLAG TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    // First row whose column equals value, or null
    public UserBean query(String column, String value) {
        if (!COLUMNS.contains(column)) {
            return null;
        }
        // Sorted by _id with limit "1", so the earliest matching row wins.
        Cursor c = getReadableDatabase().query(TABLE, null, column + "=?", new String[]{value},
                null, null, "_id", "1");
        try {
            if (!c.moveToFirst()) {
                return null;
            }
            UserBean bean = new UserBean();
            bean.setUserName(c.getString(c.getColumnIndexOrThrow("_USERNAME")));
            bean.setPassword(c.getString(c.getColumnIndexOrThrow("_PASSWORD")));
            return bean;
        } finally {
            c.close();
            // Closes the helper after every query; the next call reopens the database.
            close();
        }
    }

    public void saveLastLogin(String user, String pwd) {
        SQLiteDatabase db = getWritableDatabase();
        db.beginTransaction();
        try {
            ContentValues flag = new ContentValues();
            flag.put("_LAST_LOGIN_FLAG", "0");
            // Every row is cleared to "0" before the new row is written with "1". Both steps share
            // one transaction, so after a commit exactly one row holds the flag.
            db.update(TABLE, flag, null, null);
            ContentValues values = new ContentValues();
            values.put("_USERNAME", user);
            values.put("_PASSWORD", pwd);
            values.put("_LAST_LOGIN_FLAG", "1");
            // REPLACE deletes an existing row with the same username and inserts a new one. With
            // AUTOINCREMENT, the re-saved account gets a higher _id than before.
            db.insertWithOnConflict(TABLE, null, values, SQLiteDatabase.CONFLICT_REPLACE);
            db.setTransactionSuccessful();
        } finally {
            // If setTransactionSuccessful was not reached, endTransaction rolls back both the flag
            // reset and the insert.
            db.endTransaction();
            close();
        }
    }
}
