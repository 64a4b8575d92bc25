package net.sqlcipher.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for SQLCipher's {@code net.sqlcipher.database.SQLiteDatabase}. SQLCipher ships only
 * Android-ABI native code, so this class hands every call on to the platform's
 * {@link android.database.sqlite.SQLiteDatabase}, which runs here. The files are plain SQLite:
 * passwords are accepted and not applied, and {@code ATTACH ... KEY} attaches an ordinary
 * database. {@code SELECT sqlcipher_export('schema')} is carried out by this class (see
 * {@link #rawExecSQL(String)}), so a database can still be copied into an attached one.
 */
public final class SQLiteDatabase {

    /** Open for reading and writing (same value as the platform flag). */
    public static final int OPEN_READWRITE = android.database.sqlite.SQLiteDatabase.OPEN_READWRITE;
    /** Open for reading only (same value as the platform flag). */
    public static final int OPEN_READONLY = android.database.sqlite.SQLiteDatabase.OPEN_READONLY;
    /** Create the file when it does not exist (same value as the platform flag). */
    public static final int CREATE_IF_NECESSARY = android.database.sqlite.SQLiteDatabase.CREATE_IF_NECESSARY;

    /** One wrapper per platform database, so that helper callbacks and callers see the same object. */
    private static final Map<android.database.sqlite.SQLiteDatabase, SQLiteDatabase> WRAPPERS = new WeakHashMap<>();

    private static final Pattern EXPORT = Pattern.compile(
            "^\\s*SELECT\\s+sqlcipher_export\\s*\\(\\s*'([^']+)'\\s*\\)\\s*;?\\s*$", Pattern.CASE_INSENSITIVE);
    private static final Pattern CREATE_OBJECT = Pattern.compile(
            "^(\\s*CREATE\\s+(?:UNIQUE\\s+|TEMP\\s+|TEMPORARY\\s+|VIRTUAL\\s+)?(?:TABLE|INDEX|VIEW|TRIGGER)\\s+"
                    + "(?:IF\\s+NOT\\s+EXISTS\\s+)?)", Pattern.CASE_INSENSITIVE);

    /**
     * Creates a database cursor for a query; the platform factory type, so that the platform
     * database can use it as it is.
     */
    public interface CursorFactory extends android.database.sqlite.SQLiteDatabase.CursorFactory {
    }

    private final android.database.sqlite.SQLiteDatabase db;

    private SQLiteDatabase(android.database.sqlite.SQLiteDatabase db) {
        this.db = db;
    }

    /** The wrapper of a platform database, made on first use. */
    static SQLiteDatabase wrap(android.database.sqlite.SQLiteDatabase db) {
        synchronized (WRAPPERS) {
            SQLiteDatabase wrapper = WRAPPERS.get(db);
            if (wrapper == null) {
                wrapper = new SQLiteDatabase(db);
                WRAPPERS.put(db, wrapper);
            }
            return wrapper;
        }
    }

    /**
     * Loads SQLCipher's native libraries. The platform SQLite used here is already loaded, so there
     * is nothing to do.
     */
    public static synchronized void loadLibs(Context context) {
    }

    /**
     * Opens the database file at {@code path} with the platform flags {@code flags}. The password is
     * not applied: the file is plain SQLite.
     */
    public static SQLiteDatabase openDatabase(String path, String password, CursorFactory factory, int flags) {
        return wrap(android.database.sqlite.SQLiteDatabase.openDatabase(path, factory, flags));
    }

    /** Runs one SQL statement that returns no data. */
    public void execSQL(String sql) {
        db.execSQL(sql);
    }

    /** Runs one SQL statement that returns no data, with its bound arguments. */
    public void execSQL(String sql, Object[] bindArgs) {
        db.execSQL(sql, bindArgs);
    }

    /**
     * Runs one statement whatever it returns (SQLCipher uses this for {@code ATTACH ... KEY} and
     * {@code SELECT sqlcipher_export(...)}). A result set is stepped through and dropped.
     * {@code SELECT sqlcipher_export('x')} copies every table, index, view and trigger of
     * {@code main}, with the rows of the tables and of {@code sqlite_sequence}, into the attached
     * schema {@code x}.
     */
    public void rawExecSQL(String sql) {
        Matcher export = EXPORT.matcher(sql);
        if (export.matches()) {
            exportTo(export.group(1));
            return;
        }
        int type = DatabaseUtils.getSqlStatementType(sql);
        if (type == DatabaseUtils.STATEMENT_SELECT || type == DatabaseUtils.STATEMENT_PRAGMA) {
            Cursor cursor = db.rawQuery(sql, null);
            try {
                while (cursor.moveToNext()) {
                    // step through every row, as sqlite3_exec does
                }
            } finally {
                cursor.close();
            }
        } else {
            db.execSQL(sql);
        }
    }

    /** Copies schema and rows of {@code main} into the attached schema {@code target}. */
    private void exportTo(String target) {
        String quotedTarget = "\"" + target.replace("\"", "\"\"") + "\"";
        List<String[]> objects = new ArrayList<>();
        Cursor cursor = db.rawQuery("SELECT type, name, sql FROM main.sqlite_master"
                + " WHERE sql IS NOT NULL AND name NOT LIKE 'sqlite_%'"
                + " ORDER BY CASE type WHEN 'table' THEN 0 WHEN 'index' THEN 1 WHEN 'view' THEN 2 ELSE 3 END", null);
        try {
            while (cursor.moveToNext()) {
                objects.add(new String[]{cursor.getString(0), cursor.getString(1), cursor.getString(2)});
            }
        } finally {
            cursor.close();
        }
        boolean hasSequence = false;
        db.beginTransaction();
        try {
            for (String[] object : objects) {
                Matcher create = CREATE_OBJECT.matcher(object[2]);
                if (!create.find()) {
                    throw new IllegalStateException("Cannot export schema object " + object[1]);
                }
                db.execSQL(create.group(1) + quotedTarget + "." + object[2].substring(create.end()).trim());
                if ("table".equals(object[0]) && !object[2].toUpperCase().contains("VIRTUAL")) {
                    String table = "\"" + object[1].replace("\"", "\"\"") + "\"";
                    db.execSQL("INSERT INTO " + quotedTarget + "." + table + " SELECT * FROM main." + table);
                }
            }
            Cursor sequence = db.rawQuery("SELECT 1 FROM main.sqlite_master WHERE name = 'sqlite_sequence'", null);
            try {
                hasSequence = sequence.moveToFirst();
            } finally {
                sequence.close();
            }
            if (hasSequence) {
                db.execSQL("DELETE FROM " + quotedTarget + ".sqlite_sequence");
                db.execSQL("INSERT INTO " + quotedTarget + ".sqlite_sequence SELECT * FROM main.sqlite_sequence");
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /** Runs a query and returns its cursor. */
    public Cursor rawQuery(String sql, String[] selectionArgs) {
        return db.rawQuery(sql, selectionArgs);
    }

    /** Queries a table. */
    public Cursor query(String table, String[] columns, String selection, String[] selectionArgs,
                        String groupBy, String having, String orderBy) {
        return db.query(table, columns, selection, selectionArgs, groupBy, having, orderBy);
    }

    /** Queries a table, at most {@code limit} rows. */
    public Cursor query(String table, String[] columns, String selection, String[] selectionArgs,
                        String groupBy, String having, String orderBy, String limit) {
        return db.query(table, columns, selection, selectionArgs, groupBy, having, orderBy, limit);
    }

    /** Inserts a row; returns its row id, or -1 on error. */
    public long insert(String table, String nullColumnHack, ContentValues values) {
        return db.insert(table, nullColumnHack, values);
    }

    /** Inserts a row; returns its row id, throws on error. */
    public long insertOrThrow(String table, String nullColumnHack, ContentValues values) {
        return db.insertOrThrow(table, nullColumnHack, values);
    }

    /** Updates rows; returns how many changed. */
    public int update(String table, ContentValues values, String whereClause, String[] whereArgs) {
        return db.update(table, values, whereClause, whereArgs);
    }

    /** Deletes rows; returns how many went. */
    public int delete(String table, String whereClause, String[] whereArgs) {
        return db.delete(table, whereClause, whereArgs);
    }

    /** Begins an exclusive transaction. */
    public void beginTransaction() {
        db.beginTransaction();
    }

    /** Marks the current transaction as successful. */
    public void setTransactionSuccessful() {
        db.setTransactionSuccessful();
    }

    /** Ends the current transaction, committing it when marked successful. */
    public void endTransaction() {
        db.endTransaction();
    }

    /** Whether a transaction is open. */
    public boolean inTransaction() {
        return db.inTransaction();
    }

    /** The schema version ({@code PRAGMA user_version}). */
    public int getVersion() {
        return db.getVersion();
    }

    /** Sets the schema version ({@code PRAGMA user_version}). */
    public void setVersion(int version) {
        db.setVersion(version);
    }

    /** The path of the database file. */
    public String getPath() {
        return db.getPath();
    }

    /** Whether the database is still open. */
    public boolean isOpen() {
        return db.isOpen();
    }

    /** Whether the database is open for reading only. */
    public boolean isReadOnly() {
        return db.isReadOnly();
    }

    /** Closes the database. */
    public void close() {
        db.close();
    }
}
