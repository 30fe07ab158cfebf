/*
 * Opens the SQLite database named by the caller and creates the item-count table from
 * TableItemCount.CREATE when the file is first made.
 */
package com.ralvevio.pos.restaurant.database.sqlitehelper;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.ralvevio.pos.restaurant.database.table.TableItemCount;

public class DBHelper extends SQLiteOpenHelper {
    Context context;
    public SQLiteDatabase db;

    public DBHelper(Context context, String name,
                    SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
        this.context=context;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Runs once, when the database file is first created.
        db.execSQL(TableItemCount.CREATE);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /**
     * Drops the named table if it exists, then calls onCreate, which recreates only the item-count
     * table.
     */
    private void upgradeTable(SQLiteDatabase db, String table){
        db.execSQL("DROP TABLE IF EXISTS "+table);
        onCreate(db);
    }
}
