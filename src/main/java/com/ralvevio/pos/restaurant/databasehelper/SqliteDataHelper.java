/*
 * Stores server URL keys and user id, name and token rows in two tables of the "APIURL" SQLite
 * database. insertApi adds one URL key, and getUrlKey and getusertoken read every row of their
 * tables into ServerKey and UserDetailToken objects. Each method opens the database, works inside
 * a transaction, and closes the database in its finally block, so each call reopens it. An upgrade
 * drops both tables and recreates them empty.
 */
package com.ralvevio.pos.restaurant.databasehelper;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.ralvevio.pos.restaurant.listutils.model.ServerKey;
import com.ralvevio.pos.restaurant.listutils.model.UserDetailToken;

import java.util.ArrayList;
import java.util.List;

public class SqliteDataHelper extends SQLiteOpenHelper {

    public static final String DATABASE_NAME = "APIURL";
    /**
     * Raising this version runs onUpgrade, which drops both tables and loses their rows.
     */
    public static final int DATABASE_VERSION = 2;
    public static final String TABLE_NAMEURL = "apiurl_table";
    public static final String TABLE_NAMEUSER = "user_table";
    public static final String URL_KEYID= "id";
    public static final String URL_KEY = "urlkey";

    public static final String USER_KEYID= "_id";
    public static final String USER_ID= "user_ID";
    public static final String USER_NAME= "username";
    public static final String USER_TOKEN = "usertoken";



    public static final String CREATE_TABLEURL = "CREATE TABLE IF NOT EXISTS " + TABLE_NAMEURL + "(" +
            URL_KEYID + " INTEGER PRIMARY KEY AUTOINCREMENT," +
            URL_KEY + " TEXT NULL)";
    public static final String DELETE_TABLEURL = "DROP TABLE IF EXISTS " + TABLE_NAMEURL;

    /**
     * user_ID is declared TEXT but is read with getInt in getusertoken; SQLite converts numeric
     * text such as "42" to 42, and non-numeric text to 0.
     */
    public static final String CREATE_TABLEUSER= "CREATE TABLE IF NOT EXISTS " + TABLE_NAMEUSER + "(" +
            USER_KEYID + " INTEGER PRIMARY KEY AUTOINCREMENT," +
            USER_ID + " TEXT NULL," +
            USER_NAME + " TEXT NULL," +
            USER_TOKEN + " TEXT NULL )";
    public static final String DELETE_TABLEUSER= "DROP TABLE IF EXISTS " + TABLE_NAMEUSER;

    /**
     * Assigned by insertApi; the read methods use their own local database variable instead.
     */
    public SQLiteDatabase db;
    long rowId;

    public SqliteDataHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(CREATE_TABLEURL);
        db.execSQL(CREATE_TABLEUSER);

    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL(DELETE_TABLEURL);
        db.execSQL(DELETE_TABLEUSER);
        onCreate(db);
    }

    /**
     * Returns true when the insert gave a row id. Any exception sets rowId to -1, and db.insert
     * itself also returns -1 on failure.
     */
    public boolean insertApi(String urlkey) {

        db = this.getWritableDatabase();
        db.beginTransaction();
        try {

            ContentValues contentValues = new ContentValues();
            contentValues.put(URL_KEY, urlkey);
            rowId = db.insert(TABLE_NAMEURL, null, contentValues);
            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
            rowId = -1;
        } finally {
            db.endTransaction();
            // Closing after each call means the next getWritableDatabase or getReadableDatabase
            // opens the database again.
            db.close();
        }

        return rowId != -1;
    }

    //read data from table
    public List<ServerKey> getUrlKey() {
        // Collects every stored key with no filter or ordering; an empty table gives an empty
        // list, and an exception returns the keys read so far.
        List<ServerKey> urlkeydb = new ArrayList<ServerKey>();
        SQLiteDatabase db = this.getReadableDatabase();
        db.beginTransaction();
        Cursor cursor = null;
        try {

            cursor = db.query(TABLE_NAMEURL, null, null, null, null, null, null);
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                // The column allows NULL, so a ServerKey may receive a null key.
                String urlkey = cursor.getString(cursor.getColumnIndex(URL_KEY));
                ServerKey server = new ServerKey(urlkey);

                urlkeydb.add(server);
                cursor.moveToNext();
            }
            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            db.endTransaction();
            db.close();
        }

        return urlkeydb;
    }

    public List<UserDetailToken> getusertoken() {
        // Builds one UserDetailToken per user row; an empty table gives an empty list, and an
        // exception returns the rows read so far.
        List<UserDetailToken> usertokendb = new ArrayList<UserDetailToken>();
        SQLiteDatabase db = this.getReadableDatabase();
        db.beginTransaction();
        Cursor cursor = null;
        try {
            cursor = db.query(TABLE_NAMEUSER, null, null, null, null, null, null);
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                int userid = cursor.getInt(cursor.getColumnIndex(USER_ID));
                String username = cursor.getString(cursor.getColumnIndex(USER_NAME));
                String usertoken = cursor.getString(cursor.getColumnIndex(USER_TOKEN));

                UserDetailToken userDetailToken = new UserDetailToken(userid, username, usertoken);
                usertokendb.add(userDetailToken);
                cursor.moveToNext();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            db.endTransaction();
            db.close();
        }

        return usertokendb;
    }
}
