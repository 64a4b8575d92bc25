/*
 * Wraps a provider cursor over chatDBUser rows with typed getters, each reading one column of the
 * current row by name through the inherited RowCursor helpers. The loaders return it from
 * UserQuery.query, and callers move it row by row. Flags are mostly text such as "yes"/"no", while
 * is_appuser, last_message and current_typing_status come back as Integer.
 */
package com.syritor.database.user;

import android.database.Cursor;

import com.syritor.database.base.RowCursor;

public class UserCursor extends RowCursor {
    public UserCursor(Cursor cursor) {
        super(cursor);
    }

    /**
     * Integer flag; the loaders treat 1 as an app user.
     */
    public Integer getIsAppuser() {
        return getInteger("is_appuser");
    }

    public String getIsLastseen() {
        return getString("is_lastseen");
    }

    /**
     * Text flag that the list loader matches only as "yes" or "no".
     */
    public String getIsPinned() {
        return getString("is_pinned");
    }

    public String getIsProfile() {
        return getString("is_profile");
    }

    public String getIsStatus() {
        return getString("is_status");
    }

    public String getIsVerifyed() {
        return getString("is_verifyed");
    }

    public String getIsBroadcast() {
        return getString("is_broadcast");
    }

    /**
     * Integer; app-user rows holding 0 here are left out of the chat list.
     */
    public Integer getLastMessage() {
        return getInteger("last_message");
    }

    public String getLastMessageTimestamp() {
        return getString("last_message_timestamp");
    }

    public String getLastMessageTxt() {
        return getString("last_message_txt");
    }

    /**
     * Text that the default chat list compares with "0", leaving out rows that hold exactly "0".
     */
    public String getZextra1() {
        return getString("zextra1");
    }

    public String getPhone() {
        return getString("phone");
    }

    public String getServerUserid() {
        return getString("server_userid");
    }

    public String getMuteTimeSet() {
        return getString("mute_time_set");
    }

    public String getMuteTimeStart() {
        return getString("mute_time_start");
    }

    public String getStatus() {
        return getString("status");
    }

    public String getStatusTime() {
        return getString("status_time");
    }

    /**
     * Holds a RecordType ordinal as text, for example "1" for GROUP.
     */
    public String getType() {
        return getString("type");
    }

    public String getComapnyAddress() {
        return getString("comapnyaddress");
    }

    public Integer getCurrentTypingStatus() {
        return getInteger("current_typing_status");
    }

    public String getSecretTimeVal() {
        return getString("secret_time_val");
    }

    public String getCurrentUserStatus() {
        return getString("current_user_status");
    }

    public String getIsSecret() {
        return getString("is_secret");
    }

    public String getIsMute() {
        return getString("is_mute");
    }

    public String getDisplayName() {
        return getString("display_name");
    }

    public String getEjabberUsername() {
        return getString("ejabber_username");
    }

    public String getGender() {
        return getString("gender");
    }

    public String getSentTimestamp() {
        return getString("sent_timestamp");
    }

    public String getOwnerName() {
        return getString("owner_name");
    }

    public String getBroadcastUsers() {
        return getString("broadcast_users");
    }

    /**
     * Returns -1 when _id comes back null, so callers get a plain long without unboxing a null
     * Long; a null _id gives -1, an _id of 42 gives 42.
     */
    public long getRowId() {
        Long l = getLong("_id");
        if (l == null) {
            return -1;
        }
        return l.longValue();
    }

    /**
     * Text flag the loaders match as "yes" for archived rows and "no" for the rest.
     */
    public String getIsArchieved() {
        return getString("is_archieved");
    }

    public String getImageurl() {
        return getString("imageurl");
    }

    public String getImageurllocal() {
        return getString("imageurllocal");
    }
}
