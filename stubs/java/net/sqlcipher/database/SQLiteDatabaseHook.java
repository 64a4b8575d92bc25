package net.sqlcipher.database;

/**
 * Stand-in for SQLCipher's {@code net.sqlcipher.database.SQLiteDatabaseHook}: code run on a
 * database just before and just after it is keyed. This stand-in keys nothing (see
 * {@link SQLiteDatabase}); {@link SQLiteOpenHelper} runs both calls when it configures a newly
 * opened connection.
 */
public interface SQLiteDatabaseHook {

    /** Runs before the key would be set. */
    void preKey(SQLiteDatabase database);

    /** Runs after the key would be set. */
    void postKey(SQLiteDatabase database);
}
