/*
 * Holds the schema and addressing constants for the item-count table: its name, content URI, MIME
 * types, column names, cursor indexes and CREATE statement. The indexes follow the order of
 * PROJECTION, and insertItem builds ContentValues without the oid column, so SQLite assigns that
 * key.
 */
package com.ralvevio.pos.restaurant.database.table;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.net.Uri;

public class TableItemCount {
    public static final String TABLE_NAME = "tbl_table_item";
    public static final String TYPE = "/vnd.example.dhru."+TABLE_NAME;
    public static final String CONTENT = "content://";
    public static final String AUTHORITY = "com.ralvevio.pos.restaurant.db";
    public static final Uri URI = Uri.parse(CONTENT+AUTHORITY+"/"+TABLE_NAME);
    public static final String DIR_TYPE = ContentResolver.CURSOR_DIR_BASE_TYPE +TYPE;
    public static final String ITEM_TYPE = ContentResolver.CURSOR_ITEM_BASE_TYPE +TYPE;

    public static final String ID = "oid";
    public static final String TABLE_ID = "otable_id";
    public static final String TABLE_LABEL = "otable_name";
    public static final String TABLE_ITEM = "otable_item";

    /**
     * These indexes hold only for cursors queried with PROJECTION, whose columns are in this
     * order.
     */
    public static final int I_ID =0;
    public static final int I_TABLE_ID =1;
    public static final int I_TABLE_LABEL =2;
    public static final int I_TABLE_ITEM =3;

    public static final String CREATE = "CREATE TABLE "+TABLE_NAME+" ( "+ID+ " INTEGER PRIMARY KEY AUTOINCREMENT, "+TABLE_ID
                                            +" INTEGER, "
                                            +TABLE_LABEL +" TEXT, "
                                            +TABLE_ITEM +" INTEGER );";

    public static String[] PROJECTION = {ID,TABLE_ID,TABLE_LABEL,TABLE_ITEM};

    /**
     * For example, insertItem(3, "T3", 5) sets otable_id to 3, otable_name to "T3" and otable_item
     * to 5.
     */
    public static ContentValues insertItem(int id,String label,int total){
        ContentValues data = new ContentValues();
        data.put(TABLE_ID, id);
        data.put(TABLE_LABEL, label);
        data.put(TABLE_ITEM, total);

        return data;
    }
}
