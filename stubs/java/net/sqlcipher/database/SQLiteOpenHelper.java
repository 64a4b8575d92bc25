package net.sqlcipher.database;

import android.content.Context;

import net.sqlcipher.DatabaseErrorHandler;

/**
 * Stand-in for SQLCipher's {@code net.sqlcipher.database.SQLiteOpenHelper}: creates, upgrades and
 * opens a database through the platform's {@link android.database.sqlite.SQLiteOpenHelper} and
 * hands the subclass the {@link SQLiteDatabase} stand-in in each callback. The password is not
 * applied (see {@link SQLiteDatabase}).
 */
public abstract class SQLiteOpenHelper {

    private final android.database.sqlite.SQLiteOpenHelper helper;
    private final SQLiteDatabaseHook hook;

    public SQLiteOpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version,
                            SQLiteDatabaseHook hook, final DatabaseErrorHandler errorHandler) {
        this.hook = hook;
        android.database.DatabaseErrorHandler platformHandler = errorHandler == null ? null
                : dbObj -> errorHandler.onCorruption(SQLiteDatabase.wrap(dbObj));
        this.helper = new android.database.sqlite.SQLiteOpenHelper(context, name, factory, version, platformHandler) {
            @Override
            public void onConfigure(android.database.sqlite.SQLiteDatabase db) {
                if (SQLiteOpenHelper.this.hook != null) {
                    SQLiteDatabase wrapped = SQLiteDatabase.wrap(db);
                    SQLiteOpenHelper.this.hook.preKey(wrapped);
                    SQLiteOpenHelper.this.hook.postKey(wrapped);
                }
            }

            @Override
            public void onCreate(android.database.sqlite.SQLiteDatabase db) {
                SQLiteOpenHelper.this.onCreate(SQLiteDatabase.wrap(db));
            }

            @Override
            public void onUpgrade(android.database.sqlite.SQLiteDatabase db, int oldVersion, int newVersion) {
                SQLiteOpenHelper.this.onUpgrade(SQLiteDatabase.wrap(db), oldVersion, newVersion);
            }

            @Override
            public void onOpen(android.database.sqlite.SQLiteDatabase db) {
                SQLiteOpenHelper.this.onOpen(SQLiteDatabase.wrap(db));
            }
        };
    }

    /** Opens (creating or upgrading first when needed) the database for reading and writing. */
    public synchronized SQLiteDatabase getWritableDatabase(String password) {
        return SQLiteDatabase.wrap(helper.getWritableDatabase());
    }

    /** Opens (creating or upgrading first when needed) the database, for reading if it cannot be written. */
    public synchronized SQLiteDatabase getReadableDatabase(String password) {
        return SQLiteDatabase.wrap(helper.getReadableDatabase());
    }

    /** The database name given to the constructor. */
    public String getDatabaseName() {
        return helper.getDatabaseName();
    }

    /** Closes the open database. */
    public synchronized void close() {
        helper.close();
    }

    /** Creates the tables when the database is new. */
    public abstract void onCreate(SQLiteDatabase db);

    /** Moves the schema from {@code oldVersion} to {@code newVersion}. */
    public abstract void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion);

    /** Called each time the database has been opened; does nothing by default. */
    public void onOpen(SQLiteDatabase db) {
    }
}
