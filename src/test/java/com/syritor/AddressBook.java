package com.syritor;

import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;

import org.robolectric.Robolectric;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The phone's address book, which the device has and Robolectric does not: the contacts provider
 * ({@link ContactsContract#AUTHORITY}) answering the phone-number query of the app's contact sync
 * with the contacts added here.
 */
public class AddressBook extends ReadOnlyProvider {

    private static final Map<String, String> CONTACTS = new LinkedHashMap<>();

    /** Adds a contact to the address book: name and number. */
    public static void add(String name, String number) {
        CONTACTS.put(number, name);
    }

    /** Installs the provider with no contacts. */
    public static void install() {
        CONTACTS.clear();
        Robolectric.setupContentProvider(AddressBook.class, ContactsContract.AUTHORITY);
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
        MatrixCursor cursor = new MatrixCursor(new String[]{Phone.DISPLAY_NAME, Phone.NUMBER});
        for (Map.Entry<String, String> contact : CONTACTS.entrySet()) {
            cursor.addRow(new Object[]{contact.getValue(), contact.getKey()});
        }
        return cursor;
    }
}
