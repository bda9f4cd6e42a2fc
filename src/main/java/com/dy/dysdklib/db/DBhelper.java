/*
 * Every static method opens its own helper on the application context and closes it before
 * returning, so no connection is held between calls and returned Users are detached copies.
 * InsertDate is the only writer of login = 1 and clears the mark on all rows in the same
 * transaction, which keeps at most one account logged in. Reads come back in rowid-descending
 * order, which puts the most recently saved account first.
 */
package com.dy.dysdklib.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;

/**
 * The local account store: one table of accounts, one of them marked logged in.
 */
public class DBhelper extends SQLiteOpenHelper {

    private static final String DB_NAME = "dysdk.db";
    /**
     * Raising this runs onUpgrade, which drops the table together with every stored account and
     * password.
     */
    private static final int DB_VERSION = 1;
    private static final String TABLE = "user";

    private DBhelper(Context context) {
        // The application context keeps a helper from holding on to an activity passed in by a
        // caller.
        super(context.getApplicationContext(), DB_NAME, null, DB_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE " + TABLE + " (id TEXT PRIMARY KEY, username TEXT, password TEXT,"
                + " token TEXT, login INTEGER DEFAULT 0)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("DROP TABLE IF EXISTS " + TABLE);
        onCreate(db);
    }

    /** Inserts or replaces the account by id and marks it the only logged-in one. */
    public static void InsertDate(Context context, User user) {
        DBhelper helper = new DBhelper(context);
        SQLiteDatabase db = helper.getWritableDatabase();
        // Clearing the mark and inserting in one transaction means a failure between them rolls
        // both back, so the old login is never lost without the new one stored.
        db.beginTransaction();
        try {
            ContentValues clear = new ContentValues();
            clear.put("login", 0);
            db.update(TABLE, clear, null, null);
            ContentValues values = new ContentValues();
            values.put("id", user.getId());
            values.put("username", user.getUsername());
            values.put("password", user.getPassword());
            values.put("token", user.getToken());
            values.put("login", 1);
            // REPLACE deletes the row with the same id and inserts a fresh one with a new rowid,
            // so a re-saved account moves to the front of QueryData.
            db.insertWithOnConflict(TABLE, null, values, SQLiteDatabase.CONFLICT_REPLACE);
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
            helper.close();
        }
    }

    /** The logged-in account, or null. */
    public static User QueryLoginData(Context context) {
        DBhelper helper = new DBhelper(context);
        try {
            ArrayList<User> users = query(helper.getReadableDatabase(), "login = ?", new String[]{"1"});
            // Should more than one row carry the mark, the rowid order makes the most recently
            // inserted one win.
            return users.isEmpty() ? null : users.get(0);
        } finally {
            helper.close();
        }
    }

    /** All stored accounts, newest first. */
    public static ArrayList<User> QueryData(Context context) {
        DBhelper helper = new DBhelper(context);
        try {
            return query(helper.getReadableDatabase(), null, null);
        } finally {
            helper.close();
        }
    }

    /** Clears the logged-in mark of the account. */
    public static void UpdateData(Context context, String id) {
        ContentValues values = new ContentValues();
        values.put("login", 0);
        // After this QueryLoginData returns null until InsertDate runs again; the row and its
        // password stay stored.
        update(context, id, values);
    }

    public static void UpdateDataToken(Context context, String id, String token) {
        ContentValues values = new ContentValues();
        values.put("token", token);
        update(context, id, values);
    }

    public static void UpdateDataPass(Context context, String id, String password) {
        ContentValues values = new ContentValues();
        values.put("password", password);
        update(context, id, values);
    }

    public static void DeleteData(Context context, String id) {
        DBhelper helper = new DBhelper(context);
        try {
            helper.getWritableDatabase().delete(TABLE, "id = ?", new String[]{id});
        } finally {
            helper.close();
        }
    }

    private static void update(Context context, String id, ContentValues values) {
        DBhelper helper = new DBhelper(context);
        try {
            // An id that matches no row changes nothing and raises no error.
            helper.getWritableDatabase().update(TABLE, values, "id = ?", new String[]{id});
        } finally {
            helper.close();
        }
    }

    private static ArrayList<User> query(SQLiteDatabase db, String selection, String[] args) {
        ArrayList<User> users = new ArrayList<User>();
        // The column order here fixes the indexes read below; adding a column means updating both.
        Cursor cursor = db.query(TABLE, new String[]{"id", "username", "password", "token"},
                selection, args, null, null, "rowid DESC");
        try {
            while (cursor.moveToNext()) {
                User user = new User();
                user.setId(cursor.getString(0));
                user.setUsername(cursor.getString(1));
                user.setPassword(cursor.getString(2));
                user.setToken(cursor.getString(3));
                users.add(user);
            }
        } finally {
            cursor.close();
        }
        return users;
    }
}
