/*
 * Keeps one process-wide SQLCipher open helper for the chat database, created lazily from the
 * application context on the first getInstance call. On first creation it builds the message,
 * chatDBUser and group_members tables between the DatabaseHooks start and complete calls. Open and
 * upgrade events are also forwarded to the hooks.
 */
package com.syritor.database;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;

import net.sqlcipher.DatabaseErrorHandler;
import net.sqlcipher.DefaultDatabaseErrorHandler;
import net.sqlcipher.database.SQLiteDatabase;
import net.sqlcipher.database.SQLiteOpenHelper;

public class ChatDatabaseHelper extends SQLiteOpenHelper {

    private static final String DEFAULT_DATABASE_NAME = "glamsterchat.db";
    /**
     * Lint is silenced because a static field holds a Context; getInstance stores only the
     * application context.
     */
    @SuppressLint("StaticFieldLeak")
    private static ChatDatabaseHelper instance;
    private final DatabaseHooks hooks;
    private final Context appContext;

    @TargetApi(11)
    private ChatDatabaseHelper(Context context, DatabaseErrorHandler errorHandler) {
        // Passes the file name, no cursor factory, schema version 1, no SQLCipher database hook
        // and the default error handler.
        super(context, DEFAULT_DATABASE_NAME, null, 1, null, errorHandler);
        appContext = context;
        this.hooks = new DatabaseHooks();
    }

    public static ChatDatabaseHelper getInstance(Context context) {

        // Only the first caller's context creates the instance; contexts passed later are ignored.
        if (instance == null) {
            instance = createInstance(context.getApplicationContext());
        }
        return instance;
    }

    private static ChatDatabaseHelper createInstance(Context context) {
        return newInstance(context);
    }

    @TargetApi(11)
    private static ChatDatabaseHelper newInstance(Context context) {
        return new ChatDatabaseHelper(context, new DefaultDatabaseErrorHandler());
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        hooks.onCreateStart(appContext, db);
        // With UNIQUE(stanza_id) ON CONFLICT REPLACE, inserting a row whose stanza_id already
        // exists deletes the old row and stores the new one under a new _id; rows with a NULL
        // stanza_id never conflict with each other.
        db.execSQL("CREATE TABLE IF NOT EXISTS message ( _id INTEGER PRIMARY KEY AUTOINCREMENT, stanza_id TEXT, user TEXT, from_user TEXT, to_user TEXT, resource TEXT, text TEXT, action TEXT, timestamp INTEGER, incoming INTEGER, is_read INTEGER, is_sent INTEGER, is_error INTEGER, tag TEXT, utc_date TEXT, utc_timestamp TEXT, is_deleted TEXT DEFAULT no , is_block TEXT, secret_time TEXT, stared TEXT  DEFAULT 'message_unstared',is_broadcast TEXT  DEFAULT no ,msg_type TEXT, is_start_location TEXT, current_lat TEXT, current_lon TEXT, mqtt_id TEXT, duration TEXT, is_group TEXT , CONSTRAINT unique_name UNIQUE (stanza_id) ON CONFLICT REPLACE );");

        // Apart from the autoincrement _id there is no uniqueness constraint, so the table itself
        // does not stop the same username appearing twice.
        db.execSQL("CREATE TABLE IF NOT EXISTS chatDBUser ( _id INTEGER PRIMARY KEY AUTOINCREMENT, username TEXT, display_name TEXT, current_typing_status INTEGER, current_user_status TEXT, is_subscribed TEXT, owner_name TEXT, ejabber_username TEXT, full_ejabber_username TEXT, ejabber_password TEXT, server_userid TEXT, is_appuser INTEGER DEFAULT '0', local_contact_id_long INTEGER, local_contact_id TEXT, phone TEXT, countryname TEXT, countryisd TEXT, email TEXT, gender TEXT, birthday TEXT, status TEXT, status_time TEXT, usertags TEXT, comapnyname TEXT, imageurllocal TEXT, imageurl TEXT, comapnyaddress TEXT, comapnyphone TEXT, comapnytags TEXT, last_message INTEGER, last_message_timestamp INTEGER, last_message_txt TEXT, isEdited INTEGER, isInserted INTEGER, isDeleted INTEGER, androidimageuri TEXT, android_contact_id TEXT, server_timestamp TEXT, local_timestamp TEXT, is_verifyed TEXT, tag TEXT, type TEXT, zextra1 TEXT DEFAULT 0, secret_time_val TEXT, is_secret TEXT, is_mute TEXT, mute_time_start TEXT, mute_time_set TEXT, is_broadcast TEXT DEFAULT 'no' , is_lastseen TEXT DEFAULT 'yes' , is_profile TEXT DEFAULT 'yes' , is_online TEXT DEFAULT 'yes' , is_read_receipt TEXT DEFAULT 'yes' , is_status TEXT DEFAULT 'yes' , is_pinned TEXT DEFAULT 'no' , broadcast_users TEXT, is_archieved TEXT DEFAULT 'no' , is_pinned_priority INTEGER, sent_timestamp TEXT  );");
        db.execSQL("CREATE TABLE IF NOT EXISTS group_members ( _id INTEGER PRIMARY KEY AUTOINCREMENT, ejabberd_id TEXT, group_id TEXT, nick_name TEXT, role TEXT, affiliation TEXT, current_typing_status INTEGER  );");
        hooks.onCreateComplete(appContext, db);
    }

    @Override
    public void onOpen(SQLiteDatabase db) {
        super.onOpen(db);
        hooks.onOpen(appContext, db);

    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // No schema change happens here; the whole upgrade is left to the hook.
        hooks.onUpgrade(appContext, db, oldVersion, newVersion);
    }

}
