/*
 * Maps content URIs under the com.syritor.provider authority onto the three chat tables,
 * addressing either a whole table or one row by its numeric _id. buildQueryInfo turns a matched
 * URI and the caller's selection into a QueryInfo holding the table name, the id column and the
 * final WHERE clause. Insert, query, update, delete and bulkInsert just delegate to
 * SqlBaseProvider. The database comes from the shared ChatDatabaseHelper instance, and the
 * provider answers false to shouldNotifyChanges.
 */
package com.syritor.database;

import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.net.Uri;

import com.syritor.database.provider.SqlBaseProvider;

import net.sqlcipher.database.SQLiteOpenHelper;

/**
 * Serves the message, chatDBUser and group_members tables from ChatDatabaseHelper under the
 * com.syritor.provider authority.
 */
public class ChatProvider extends SqlBaseProvider {
    /**
     * Even codes match a whole table, and the next odd code matches one row of it; the # wildcard
     * accepts only a run of digits, so the id segment is always numeric.
     */
    private static final UriMatcher uriMatcher;

    static {
        // Create and initialize URI matcher.
        uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
        uriMatcher.addURI("com.syritor.provider", "message", 0);
        uriMatcher.addURI("com.syritor.provider", "message/#", 1);
        uriMatcher.addURI("com.syritor.provider", "chatDBUser", 2);
        uriMatcher.addURI("com.syritor.provider", "chatDBUser/#", 3);
        uriMatcher.addURI("com.syritor.provider", "group_members", 4);
        uriMatcher.addURI("com.syritor.provider", "group_members/#", 5);
    }

    @Override
    protected SQLiteOpenHelper getDatabaseHelper() {
        // Shares the single helper instance with any other code that calls
        // ChatDatabaseHelper.getInstance.
        return ChatDatabaseHelper.getInstance(getContext());
    }

    @Override
    protected boolean shouldNotifyChanges() {
        return false;
    }

    @Override
    public int bulkInsert(Uri uri, ContentValues[] values) {
        return super.bulkInsert(uri, values);
    }

    @Override
    protected QueryInfo buildQueryInfo(Uri uri, String selection, String[] selectionArgs) {
        QueryInfo queryInfo = new QueryInfo();
        final int matcher = uriMatcher.match(uri);
        switch (matcher) {
            case 0: // message
            case 1: // message by id
                queryInfo.table = "message";
                queryInfo.idColumn = "_id";
                queryInfo.from = "message";
                queryInfo.qualifiedIdColumn = "message._id";
                break;
            case 2: // chatDBUser
            case 3: // chatDBUser by id
                queryInfo.table = "chatDBUser";
                queryInfo.idColumn = "_id";
                queryInfo.from = "chatDBUser";
                queryInfo.qualifiedIdColumn = "chatDBUser._id";
                break;
            case 4: // group_members
            case 5: // group_members by id
                queryInfo.table = "group_members";
                queryInfo.idColumn = "_id";
                queryInfo.from = "group_members";
                queryInfo.qualifiedIdColumn = "group_members._id";
                break;
            default:
                // Any URI outside the six registered patterns is rejected here, before a table is
                // touched.
                throw new IllegalArgumentException("The uri '" + uri + "' is not supported by this ContentProvider");
        }

        String idValue = null;
        // Only the odd, single-row codes take an id, from the last path segment.
        switch (matcher) {
            case 1:
            case 3:
            case 5:
                idValue = uri.getLastPathSegment();
        }

        if (idValue != null) {
            if (selection != null) {
                queryInfo.selection = queryInfo.table + "." + queryInfo.idColumn + "=" + idValue + " and (" + selection + ")";
            } else {
                queryInfo.selection = queryInfo.table + "." + queryInfo.idColumn + "=" + idValue;
            }
        } else {
            // For whole-table URIs the caller's selection is used unchanged, including when it is
            // null.
            queryInfo.selection = selection;
        }
        return queryInfo;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return super.delete(uri, selection, selectionArgs);
    }

    @Override
    public String getType(Uri uri) {
        // Returns directory types for the whole-table URIs and item types for the single-row ones.
        switch (uriMatcher.match(uri)) {
            case 0:
                return "vnd.android.cursor.dir/message";
            case 1:
                return "vnd.android.cursor.item/message";
            case 2:
                return "vnd.android.cursor.dir/chatDBUser";
            case 3:
                return "vnd.android.cursor.item/chatDBUser";
            case 4:
                return "vnd.android.cursor.dir/group_members";
            case 5:
                return "vnd.android.cursor.item/group_members";
        }
        // An unmatched URI gets null here, whereas buildQueryInfo throws for it.
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return super.insert(uri, values);
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return super.query(uri, projection, selection, selectionArgs, sortOrder);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return super.update(uri, values, selection, selectionArgs);
    }
}
