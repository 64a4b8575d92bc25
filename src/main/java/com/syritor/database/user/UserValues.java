/*
 * Collects column values for chatDBUser rows through chained setters, each putting one column into
 * the inherited values and returning the builder, then writes them with update. The query passed
 * to update supplies the WHERE selection and its arguments, so the same UserQuery builder the
 * loaders use picks which rows change. Values must use the encodings the loaders filter on, or
 * updated rows land in the wrong lists or drop out.
 */
package com.syritor.database.user;

import android.content.ContentResolver;
import android.net.Uri;

import com.syritor.database.base.ValuesBuilder;

public class UserValues extends ValuesBuilder {
    public UserValues setBroadcastUsers(String value) {
        this.values.put("broadcast_users", value);
        return this;
    }

    public UserValues setComapnyAddress(String value) {
        this.values.put("comapnyaddress", value);
        return this;
    }

    public UserValues setCountryIsd(String value) {
        this.values.put("countryisd", value);
        return this;
    }

    public UserValues setCurrentTypingStatus(Integer value) {
        this.values.put("current_typing_status", value);
        return this;
    }

    public UserValues setCurrentUserStatus(String value) {
        this.values.put("current_user_status", value);
        return this;
    }

    public UserValues setDisplayName(String value) {
        this.values.put("display_name", value);
        return this;
    }

    /**
     * Rows whose ejabber_username equals the signed-in user's stored name or "chat.example" are
     * left out of both loaders.
     */
    public UserValues setEjabberUsername(String value) {
        this.values.put("ejabber_username", value);
        return this;
    }

    public UserValues setFullEjabberUsername(String value) {
        this.values.put("full_ejabber_username", value);
        return this;
    }

    public UserValues setGender(String value) {
        this.values.put("gender", value);
        return this;
    }

    public UserValues setIsLastseen(String value) {
        this.values.put("is_lastseen", value);
        return this;
    }

    public UserValues setIsOnline(String value) {
        this.values.put("is_online", value);
        return this;
    }

    /**
     * Store "yes" or "no": the list loader matches only these exact strings to split pinned from
     * unpinned rows.
     */
    public UserValues setIsPinned(String value) {
        this.values.put("is_pinned", value);
        return this;
    }

    /**
     * Sort key of the pinned list, ascending, so 1 shows before 2.
     */
    public UserValues setIsPinnedPriority(Integer value) {
        this.values.put("is_pinned_priority", value);
        return this;
    }

    public UserValues setIsProfile(String value) {
        this.values.put("is_profile", value);
        return this;
    }

    public UserValues setIsReadReceipt(String value) {
        this.values.put("is_read_receipt", value);
        return this;
    }

    public UserValues setIsStatus(String value) {
        this.values.put("is_status", value);
        return this;
    }

    /**
     * Search leaves out rows whose is_broadcast is "yes" from username matches.
     */
    public UserValues setIsBroadcast(String value) {
        this.values.put("is_broadcast", value);
        return this;
    }

    public UserValues setImageurl(String value) {
        this.values.put("imageurl", value);
        return this;
    }

    /**
     * Store 1 for an app user; the loaders match is_appuser against the Integer 1.
     */
    public UserValues setIsAppuser(Integer value) {
        this.values.put("is_appuser", value);
        return this;
    }

    /**
     * "yes" rows appear only when a loader asks for archived rows, "no" rows only otherwise.
     */
    public UserValues setIsArchieved(String value) {
        this.values.put("is_archieved", value);
        return this;
    }

    public UserValues setIsSubscribed(String value) {
        this.values.put("is_subscribed", value);
        return this;
    }

    /**
     * UserQuery.whereMember matches this column by exact value.
     */
    public UserValues setIsVerifyed(String value) {
        this.values.put("is_verifyed", value);
        return this;
    }

    /**
     * With 0, an app user drops out of the chat list, whose app-user terms leave out last_message
     * 0; group rows are not filtered on it.
     */
    public UserValues setLastMessage(Integer value) {
        this.values.put("last_message", value);
        return this;
    }

    /**
     * Sort key, descending, for the unpinned lists and search.
     */
    public UserValues setLastMessageTimestamp(String value) {
        this.values.put("last_message_timestamp", value);
        return this;
    }

    public UserValues setLastMessageTxt(String value) {
        this.values.put("last_message_txt", value);
        return this;
    }

    /**
     * The default chat list leaves out rows whose value is exactly "0".
     */
    public UserValues setZextra1(String value) {
        this.values.put("zextra1", value);
        return this;
    }

    public UserValues setOwnerName(String value) {
        this.values.put("owner_name", value);
        return this;
    }

    public UserValues setPhone(String value) {
        this.values.put("phone", value);
        return this;
    }

    public UserValues setServerTimestamp(String value) {
        this.values.put("server_timestamp", value);
        return this;
    }

    public UserValues setServerUserid(String value) {
        this.values.put("server_userid", value);
        return this;
    }

    public UserValues setMuteTimeSet(String value) {
        this.values.put("mute_time_set", value);
        return this;
    }

    public UserValues setMuteTimeStart(String value) {
        this.values.put("mute_time_start", value);
        return this;
    }

    public UserValues setStatus(String value) {
        this.values.put("status", value);
        return this;
    }

    public UserValues setStatusTime(String value) {
        this.values.put("status_time", value);
        return this;
    }

    /**
     * Pass a RecordType ordinal as text, such as String.valueOf(RecordType.GROUP.ordinal()) giving
     * "1", to match the loaders' type filters.
     */
    public UserValues setType(String value) {
        this.values.put("type", value);
        return this;
    }

    public UserValues setUsername(String value) {
        this.values.put("username", value);
        return this;
    }

    public UserValues setSecretTimeVal(String value) {
        this.values.put("secret_time_val", value);
        return this;
    }

    public UserValues setIsSecret(String value) {
        this.values.put("is_secret", value);
        return this;
    }

    public UserValues setIsMute(String value) {
        this.values.put("is_mute", value);
        return this;
    }

    public UserValues setSentTimestamp(String value) {
        this.values.put("sent_timestamp", value);
        return this;
    }

    /**
     * Returns the number of rows the resolver reports updated; with a null query both selection
     * and arguments are null, so no row filter is sent.
     */
    public int update(ContentResolver contentResolver, UserQuery userQuery) {
        return contentResolver.update(getUri(), getValues(), userQuery == null ? null : userQuery.getSelection(), userQuery != null ? userQuery.getSelectionArgs() : null);
    }

    @Override
    public Uri getUri() {
        return UserContract.CONTENT_URI;
    }
}
