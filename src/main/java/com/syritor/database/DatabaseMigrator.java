package com.syritor.database;

import android.content.Context;

import java.io.File;
import java.io.IOException;

import net.sqlcipher.database.SQLiteDatabase;

public class DatabaseMigrator {
    /**
     * Copies the fixed source syritor.db into a new file encrypted with the password, named
     * databaseName. Once the source is deleted, later calls do nothing.
     */
    public static void migrateToEncrypted(Context context, String databaseName, String password)
            throws IOException {
        File databasePath = context.getDatabasePath("syritor.db");
        File databaseEnc = context.getDatabasePath(databaseName);

        if (databasePath.exists()) {
            SQLiteDatabase.loadLibs(context);
            File newFile = File.createTempFile("sqlcipherutils", "tmp", context.getCacheDir());

            SQLiteDatabase db = SQLiteDatabase.openDatabase(databasePath.getAbsolutePath(), "", null, SQLiteDatabase.OPEN_READWRITE);

            // Escape quotes so the key cannot break out of the SQL literal
            String escapedPassword = String.valueOf(password).replace("'", "''");
            db.rawExecSQL(String.format("ATTACH DATABASE '%s' AS encrypted KEY '%s';", newFile.getAbsolutePath(), escapedPassword));
            // Exports the whole schema and data into the attached encrypted file.
            db.rawExecSQL("SELECT sqlcipher_export('encrypted')");
            db.rawExecSQL("DETACH DATABASE encrypted;");

            // The version is read from the source and written to the new file, so the open helper
            // sees the same schema version.
            int version = db.getVersion();

            db.close();

            db = SQLiteDatabase.openDatabase(newFile.getAbsolutePath(), password, null, SQLiteDatabase.OPEN_READWRITE);

            db.setVersion(version);

            db.close();
            // The source is removed before the temp file is moved into place as databaseName.
            databasePath.delete();
            newFile.renameTo(databaseEnc);
        }
    }
}
