package net.sqlcipher;

import net.sqlcipher.database.SQLiteDatabase;

/**
 * Stand-in for SQLCipher's {@code net.sqlcipher.DatabaseErrorHandler} (SQLCipher ships only
 * Android-ABI native code, so it cannot run on the host): the action taken when a database
 * opened through {@link net.sqlcipher.database.SQLiteOpenHelper} turns out to be corrupt.
 */
public interface DatabaseErrorHandler {

    /**
     * Called when the database behind {@code dbObj} is found to be corrupt.
     */
    void onCorruption(SQLiteDatabase dbObj);
}
