package com.syritor.database.base;

import android.database.Cursor;
import android.database.CursorWrapper;

/**
 * Cursor over one of the {@link com.syritor.database.ChatProvider} tables whose subclasses read
 * the columns by name. A getter whose column is not in the query's projection, or whose value is
 * SQL NULL, returns null.
 */
public abstract class RowCursor extends CursorWrapper {

    protected RowCursor(Cursor cursor) {
        super(cursor);
    }

    /** The value of the column as text, or null. */
    protected String getString(String column) {
        int index = getColumnIndex(column);
        if (index < 0 || isNull(index)) {
            return null;
        }
        return getString(index);
    }

    /** The value of the column as an Integer, or null. */
    protected Integer getInteger(String column) {
        int index = getColumnIndex(column);
        if (index < 0 || isNull(index)) {
            return null;
        }
        return getInt(index);
    }

    /** The value of the column as a Long, or null. */
    protected Long getLong(String column) {
        int index = getColumnIndex(column);
        if (index < 0 || isNull(index)) {
            return null;
        }
        return getLong(index);
    }
}
