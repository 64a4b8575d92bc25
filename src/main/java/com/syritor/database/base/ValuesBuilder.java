package com.syritor.database.base;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.net.Uri;

/**
 * Column values for one row of a {@link com.syritor.database.ChatProvider} table. Subclasses put
 * one column per setter into {@link #values} and name the table URI in {@link #getUri()}; the row
 * is then inserted with {@link #insert(ContentResolver)} or applied to the rows of a query by the
 * subclass's {@code update}.
 */
public abstract class ValuesBuilder {

    /** The column values collected so far. */
    protected final ContentValues values = new ContentValues();

    /**
     * The content URI of the table the values are written to.
     */
    public abstract Uri getUri();

    /** The column values collected so far. */
    public ContentValues getValues() {
        return values;
    }

    /**
     * Inserts the values as a new row.
     *
     * @return the URI of the new row (table URI plus its _id), or null when the provider inserted
     *         nothing
     */
    public Uri insert(ContentResolver contentResolver) {
        return contentResolver.insert(getUri(), values);
    }

    @Override
    public String toString() {
        return values.toString();
    }
}
