package com.syritor.database;

import android.content.Context;

import net.sqlcipher.database.SQLiteDatabase;

/**
 * Hooks called by {@link ChatDatabaseHelper} from its SQLiteOpenHelper callbacks.
 * <p/>
 * All methods do nothing by default.
 */
class DatabaseHooks {
    /**
     * Every hook is empty, so these calls currently have no effect.
     */
    void onCreateStart(Context context, SQLiteDatabase db) {

    }

    void onCreateComplete(Context context, SQLiteDatabase db) {

    }

    void onUpgrade(Context context, SQLiteDatabase db, int oldVersion, int newVersion) {

    }

    void onOpen(Context context, SQLiteDatabase db) {

    }
}
