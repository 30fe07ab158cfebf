/*
 * Keeps a waiting list of guests in the "WaitingList" SQLite database, with name, party size,
 * phone and reservation id all stored as text. The insert, select and delete methods each get the
 * database, do their work in a transaction and commit it by marking success before endTransaction.
 * They all assign the shared db field, and insert also sets rowId. An upgrade drops the table and
 * recreates it, so every stored row is lost.
 */
package com.ralvevio.pos.restaurant.databasehelper;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;

import com.ralvevio.pos.restaurant.listutils.model.WaitingGuestList;

import java.util.ArrayList;
import java.util.List;

public class RestaurantDatabase extends SQLiteOpenHelper {

    private static final String DATABASE_NAME = "WaitingList";
    private static final int DATABASE_VERSION = 1;
    public static final String TABLE_NAME = "Waiting";
    public static final String ID = "ID";
    public static final String GuestName = "GuestName";
    public static final String Pax = "Pax";
    public static final String PhoneNo = "PhoneNo";
    public static final String reservationid = "reservationid";


    private static final String CREATE_TABLE = "CREATE TABLE IF NOT EXISTS " + TABLE_NAME + "(" +
            ID + " INTEGER PRIMARY KEY AUTOINCREMENT, " +
            GuestName + " TEXT , " +
            Pax + " TEXT , " +
            PhoneNo + " TEXT , " +
            reservationid + " TEXT )";

    private static final String DELETE_TABLE = "DROP TABLE IF EXISTS " + TABLE_NAME;
    /**
     * Both fields are reassigned by each operation rather than kept between calls.
     */
    SQLiteDatabase db;
    long rowId;

    public RestaurantDatabase(Context context) {
        super(context, DATABASE_NAME , null, DATABASE_VERSION );
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(CREATE_TABLE);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL(DELETE_TABLE);
        onCreate(db);
    }

    /**
     * Returns true when the insert produced a row id. db.insert reports failure by returning -1
     * rather than throwing, and the catch also sets -1, so both failure paths give false.
     */
    public Boolean InsertWaitingListData (String guestname, String pax, String phoneNumber,String reservationid1){

        db=this.getWritableDatabase();
        db.beginTransaction();
        try {
            ContentValues contentValues = new ContentValues();
            contentValues.put(GuestName, guestname);
            contentValues.put(Pax, pax);
            contentValues.put(PhoneNo, phoneNumber);
            contentValues.put(reservationid, reservationid1);
            rowId=db.insert(TABLE_NAME, null, contentValues);
            // Marking success makes endTransaction commit; without it, the insert is rolled back.
            db.setTransactionSuccessful();
        }catch (SQLiteException e){
            rowId = -1;
            e.printStackTrace();
        }finally {
            db.endTransaction();
        }

        return rowId != -1;
    }

    public List<WaitingGuestList> SelectAllWaitingListData() {
        // Reads every row in table order into models, looking columns up by name. On an empty
        // table the cursor starts after the last row, so an empty list is returned. On a
        // SQLiteException the rows gathered so far are returned.
        List<WaitingGuestList> productList = new ArrayList<WaitingGuestList>();
        db=this.getReadableDatabase();
        db.beginTransaction();
        try {
            String searchQuery = "SELECT * FROM " + TABLE_NAME;

            Cursor cursor = db.rawQuery(searchQuery, null);
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                WaitingGuestList product = new WaitingGuestList();
                product.setId(cursor.getInt(cursor.getColumnIndex("ID")));
                product.setGuestName(cursor.getString(cursor.getColumnIndex("GuestName")));
                product.setPax(cursor.getString(cursor.getColumnIndex("Pax")));
                product.setPhoneNo(cursor.getString(cursor.getColumnIndex("PhoneNo")));
                product.setReservationid(cursor.getString(cursor.getColumnIndex("reservationid")));
                productList.add(product);
                cursor.moveToNext();
            }
            db.setTransactionSuccessful();
            cursor.close();
        }catch (SQLiteException e){
            e.printStackTrace();
        }finally {
            db.endTransaction();
        }

        return productList;
    }

    /**
     * Deletes only rows whose ID equals position and whose reservationid also matches, and returns
     * the count, which is 0 on no match or on error. A null reservationid becomes the string
     * "null" through String.valueOf.
     */
    public int DeleteWaitingListItem(int position,String reservationid) {
        int rows = 0;
        db = this.getWritableDatabase();
        db.beginTransaction();
        try {
            rows = db.delete(TABLE_NAME, "ID=? AND reservationid=?", new String[]{String.valueOf(position),String.valueOf(reservationid)});
            db.setTransactionSuccessful();
        }catch (SQLiteException e){
            e.printStackTrace();
        }finally {
            db.endTransaction();
        }
        return rows;
    }


}
