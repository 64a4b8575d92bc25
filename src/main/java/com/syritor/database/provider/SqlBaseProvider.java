package com.syritor.database.provider;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import com.syritor.database.base.ChatQueryBase;
import com.syritor.util.ChatUtils.ChatConstants;

import net.sqlcipher.database.SQLiteDatabase;
import net.sqlcipher.database.SQLiteOpenHelper;

/**
 * ContentProvider over the tables of one {@link SQLiteOpenHelper}. The subclass maps each URI to
 * its table in {@link #buildQueryInfo(Uri, String, String[])}; this class runs the query, insert,
 * update and delete on that table and, when {@link #shouldNotifyChanges()} says so, notifies the
 * URI after a change.
 * <p>
 * A query URI may carry the query parameters {@link ChatQueryBase#PARAM_LIMIT} (SQL LIMIT) and
 * {@link ChatQueryBase#PARAM_ORDER_BY} (ORDER BY used when the query passes no sort order).
 */
public abstract class SqlBaseProvider extends ContentProvider {

    /**
     * Where a URI's rows live: {@code table} is written to, {@code from} is read from (a table or a
     * join), {@code idColumn} and {@code qualifiedIdColumn} name the row id, and {@code selection}
     * is the where clause to apply (the caller's, with the URI's id filter added).
     */
    public static class QueryInfo {
        public String table;
        public String from;
        public String idColumn;
        public String qualifiedIdColumn;
        public String selection;
    }

    /** The helper of the database that holds the tables. */
    protected abstract SQLiteOpenHelper getDatabaseHelper();

    /** Whether a change is notified on the URI it was made through. */
    protected abstract boolean shouldNotifyChanges();

    /**
     * The table and selection for a URI.
     *
     * @throws IllegalArgumentException when the URI is not served
     */
    protected abstract QueryInfo buildQueryInfo(Uri uri, String selection, String[] selectionArgs);

    @Override
    public boolean onCreate() {
        return true;
    }

    /** The database, opened with the app's database password. */
    private SQLiteDatabase getDatabase() {
        return getDatabaseHelper().getWritableDatabase(ChatConstants.DIGIDBPASSOWRD);
    }

    private void notifyChange(Uri uri) {
        if (shouldNotifyChanges()) {
            getContext().getContentResolver().notifyChange(uri, null);
        }
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        QueryInfo queryInfo = buildQueryInfo(uri, selection, selectionArgs);
        String orderBy = sortOrder != null ? sortOrder : uri.getQueryParameter(ChatQueryBase.PARAM_ORDER_BY);
        String limit = uri.getQueryParameter(ChatQueryBase.PARAM_LIMIT);
        Cursor cursor = getDatabase().query(queryInfo.from, projection, queryInfo.selection, selectionArgs,
                null, null, orderBy, limit);
        if (shouldNotifyChanges()) {
            cursor.setNotificationUri(getContext().getContentResolver(), uri);
        }
        return cursor;
    }

    /**
     * Inserts one row.
     *
     * @return the URI plus the new row's id
     */
    @Override
    public Uri insert(Uri uri, ContentValues values) {
        QueryInfo queryInfo = buildQueryInfo(uri, null, null);
        long rowId = getDatabase().insertOrThrow(queryInfo.table, null, values);
        if (rowId == -1) {
            return null;
        }
        notifyChange(uri);
        return ContentUris.withAppendedId(uri, rowId);
    }

    /**
     * Inserts all rows in one transaction.
     *
     * @return the number of rows inserted
     */
    @Override
    public int bulkInsert(Uri uri, ContentValues[] values) {
        QueryInfo queryInfo = buildQueryInfo(uri, null, null);
        SQLiteDatabase db = getDatabase();
        int count = 0;
        db.beginTransaction();
        try {
            for (ContentValues row : values) {
                if (db.insertOrThrow(queryInfo.table, null, row) != -1) {
                    count++;
                }
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
        if (count > 0) {
            notifyChange(uri);
        }
        return count;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        QueryInfo queryInfo = buildQueryInfo(uri, selection, selectionArgs);
        int count = getDatabase().update(queryInfo.table, values, queryInfo.selection, selectionArgs);
        if (count > 0) {
            notifyChange(uri);
        }
        return count;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        QueryInfo queryInfo = buildQueryInfo(uri, selection, selectionArgs);
        int count = getDatabase().delete(queryInfo.table, queryInfo.selection, selectionArgs);
        if (count > 0) {
            notifyChange(uri);
        }
        return count;
    }
}
