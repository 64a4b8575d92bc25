/*
 * Names the provider URI and the column list for chatDBUser rows. The loaders and UserQuery pass
 * PROJECTION as the projection, and the cursor getters and value setters address columns by these
 * same names.
 */
package com.syritor.database.user;

import android.net.Uri;
import android.provider.BaseColumns;

/**
 * BaseColumns supplies the _ID name "_id" that getRowId reads.
 */
public class UserContract implements BaseColumns {
    public static final Uri CONTENT_URI = Uri.parse("content://com.syritor.provider/chatDBUser");
    public static final String[] PROJECTION = {"_id", "username", "display_name", "current_typing_status", "current_user_status", "is_subscribed", "owner_name", "ejabber_username", "full_ejabber_username", "ejabber_password", "server_userid", "is_appuser", "local_contact_id_long", "local_contact_id", "phone", "countryname", "countryisd", "email", "gender", "birthday", "status", "status_time", "usertags", "comapnyname", "imageurllocal", "imageurl", "comapnyaddress", "comapnyphone", "comapnytags", "last_message", "last_message_timestamp", "last_message_txt", "isEdited", "isInserted", "isDeleted", "androidimageuri", "android_contact_id", "server_timestamp", "local_timestamp", "is_verifyed", "tag", "type", "zextra1", "secret_time_val", "is_secret", "is_mute", "is_broadcast", "is_lastseen", "is_profile", "is_online", "is_read_receipt", "is_status", "is_pinned", "mute_time_start", "mute_time_set", "broadcast_users", "sent_timestamp", "is_archieved", "is_pinned_priority"};
}
