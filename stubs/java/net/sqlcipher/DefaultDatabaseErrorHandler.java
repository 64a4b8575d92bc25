package net.sqlcipher;

import android.util.Log;

import net.sqlcipher.database.SQLiteDatabase;

import java.io.File;

/**
 * Stand-in for SQLCipher's {@code net.sqlcipher.DefaultDatabaseErrorHandler}: on corruption it
 * closes the database and deletes its file (with journal and WAL files), so that the next open
 * starts from an empty database that the open helper creates again.
 */
public final class DefaultDatabaseErrorHandler implements DatabaseErrorHandler {

    private static final String TAG = "DefaultDatabaseErrorHandler";

    @Override
    public void onCorruption(SQLiteDatabase dbObj) {
        String path = dbObj.getPath();
        Log.e(TAG, "Corruption reported by sqlite on database, deleting: " + path);
        try {
            dbObj.close();
        } catch (RuntimeException e) {
            Log.w(TAG, "Could not close the corrupt database " + path, e);
        }
        if (path != null && !path.equalsIgnoreCase(":memory:") && path.trim().length() > 0) {
            android.database.sqlite.SQLiteDatabase.deleteDatabase(new File(path));
        }
    }
}
