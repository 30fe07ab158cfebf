/*
 * Exposes a single SQLite table through a ContentProvider under one content URI. The static
 * UriMatcher maps that URI to one code, and query, insert, update and delete act on it using the
 * database opened in onCreate. Any other URI makes these methods throw
 * UnsupportedOperationException, and getType throws for every URI. Each insert, update or delete
 * notifies the content resolver, so cursors registered through setNotificationUri in query can
 * reload.
 */
package com.ralvevio.pos.restaurant.database.provider;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.ralvevio.pos.restaurant.database.sqlitehelper.DBHelper;
import com.ralvevio.pos.restaurant.database.table.TableItemCount;

public class RestaurantProvider extends ContentProvider {

    /**
     * The matcher recognises only the exact authority and table path; a URI with an id appended,
     * such as the one insert returns, maps to NO_MATCH.
     */
    public static final UriMatcher URI_MATCHER;
    /**
     * The version is passed to DBHelper when the database is opened.
     */
    private static final int DATABASE_VERSION = 1;
    public static final String DATABASE_NAME = "restaurant_pos";
    private static final int ORDER_TABLE = 1;

    static {
        URI_MATCHER = new UriMatcher(UriMatcher.NO_MATCH);
        URI_MATCHER.addURI(TableItemCount.AUTHORITY,
                            TableItemCount.TABLE_NAME,ORDER_TABLE);
    }

    /**
     * Opened once in onCreate and shared by every operation of this provider.
     */
    private SQLiteDatabase database;

    @Override
    public int delete(@NonNull Uri uri, @Nullable String selection,
                      @Nullable String[] selectionArgs) {

        switch (URI_MATCHER.match(uri)){
            case ORDER_TABLE:
                // A null selection deletes every row; the count of removed rows is returned.
                int cnt = database.delete(TableItemCount.TABLE_NAME,
                                            selection, selectionArgs);
                // Observers of the URI are notified even when no row was deleted.
                getContext().getContentResolver()
                            .notifyChange(uri, null);

                return cnt;

            default:
                throw new UnsupportedOperationException("Not yet implemented");
        }
    }

    @Nullable
    @Override
    public String getType(Uri uri) {
        throw new UnsupportedOperationException("Not yet implemented");
    }

    @Nullable
    @Override
    public Uri insert(@NonNull Uri uri, @Nullable ContentValues values) {
        // SQLiteDatabase.insert returns -1 on failure, so the id > 0 test sends failures to a null
        // result with no change notification.
        if (URI_MATCHER.match(uri)==ORDER_TABLE){
            long id = database.insert(TableItemCount.TABLE_NAME,
                                            null,values);
            if (id>0){
                // Appends the new row id to the table URI, for example ".../tbl_table_item/5", and
                // notifies observers of that item URI.
                Uri item = ContentUris.withAppendedId(TableItemCount.URI, id);
                getContext().getContentResolver()
                            .notifyChange(item, null);
                return item;
            }
            return null;
        }
        throw new UnsupportedOperationException("Not yet implemented");
    }

    @Override
    public boolean onCreate() {
        Context context = getContext();
        // On first access, getWritableDatabase creates the file and runs DBHelper.onCreate to
        // build the table.
        DBHelper dbHelper = new DBHelper(context, DATABASE_NAME,
                                            null, DATABASE_VERSION);
        database= dbHelper.getWritableDatabase();
        // Reports whether a database was obtained.
        return (database == null)? false:true;
    }

    @Nullable
    @Override
    public Cursor query(@NonNull Uri uri, @Nullable String[] projection,
                        @Nullable String selection, @Nullable String[] selectionArgs,
                        @Nullable String sortOrder) {
        SQLiteQueryBuilder sqLiteQueryBuilder = new SQLiteQueryBuilder();

        switch (URI_MATCHER.match(uri)){
            case ORDER_TABLE:
                sqLiteQueryBuilder.setTables(TableItemCount.TABLE_NAME);
                break;
            default:
                throw new UnsupportedOperationException("Not yet implemented");
        }

        // No grouping or having clause is applied; the cursor is registered on the request URI, so
        // later change notifications on it reach this cursor.
        Cursor c = sqLiteQueryBuilder.query(database, projection, selection,
                                            selectionArgs, null, null, sortOrder);
        c.setNotificationUri(getContext().getContentResolver(), uri);
        return c;
    }

    @Override
    public int update(@NonNull Uri uri, @Nullable ContentValues values,
                      @Nullable String selection, @Nullable String[] selectionArgs) {

        switch (URI_MATCHER.match(uri)){
            case ORDER_TABLE:
                // Returns the number of rows changed and notifies observers of the request URI.
                int cnt = database.update(TableItemCount.TABLE_NAME,values,
                                            selection,selectionArgs);
                getContext().getContentResolver()
                            .notifyChange(uri, null);
                return cnt;
            default:
                throw new UnsupportedOperationException("Not yet implemented");
        }
    }
}
