package com.syritor.database.user;

import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;

import com.syritor.database.base.ChatQueryBase;

import java.util.HashMap;

/**
 * Fluent selection builder for the chatDBUser URI. Each where method adds a condition through
 * ChatQueryBase and returns this for chaining.
 */
public class UserQuery extends ChatQueryBase<UserQuery> {
    public UserQuery whereDisplayNameIn(String... values) {
        whereIn("display_name", values);
        return this;
    }

    public UserQuery whereDisplayNameLike(String... values) {
        whereLike("display_name", values);
        return this;
    }

    /** Leaves out the rows whose display_name is one of the values. */
    public UserQuery whereDisplayNameIs(String... values) {
        whereNotIn("display_name", values);
        return this;
    }

    /** Leaves out the rows whose ejabber_username is one of the values. */
    public UserQuery whereEjabberUsernameIs(String... values) {
        whereNotIn("ejabber_username", values);
        return this;
    }

    public UserQuery whereEjabberUsernameIn(String... values) {
        whereIn("ejabber_username", values);
        return this;
    }

    public UserQuery whereEjabberUsernameLike(String... values) {
        whereLike("ejabber_username", values);
        return this;
    }

    /** Leaves out the rows whose gender is one of the values. */
    public UserQuery whereGenderIs(String... values) {
        whereNotIn("gender", values);
        return this;
    }

    public UserQuery whereIsMuteIn(String... values) {
        whereIn("is_mute", values);
        return this;
    }

    public UserQuery whereSentTimestampIn(String... values) {
        whereIn("sent_timestamp", values);
        return this;
    }

    @Override
    protected Uri getUri() {
        return UserContract.CONTENT_URI;
    }

    /**
     * A null projection and null sort order ask the provider for all columns in its default order.
     */
    public UserCursor query(ContentResolver contentResolver) {
        return query(contentResolver, null, null);
    }

    /**
     * Returns null when the resolver returns null. Otherwise the caller owns the returned cursor
     * and must close it.
     */
    public UserCursor query(ContentResolver contentResolver, String[] projection, String sortOrder) {
        Cursor query = contentResolver.query(getQueryUri(), projection, getSelection(), getSelectionArgs(), sortOrder);
        if (query == null) {
            return null;
        }
        return new UserCursor(query);
    }

    /**
     * Returns 0 when the resolver gives no cursor, so a failure and an empty result look the same.
     * The cursor is closed before returning.
     */
    public int count(ContentResolver contentResolver) {
        Cursor query = contentResolver.query(getQueryUri(), UserContract.PROJECTION, getSelection(), getSelectionArgs(), null);
        if (query != null) {
            int count = query.getCount();
            query.close();
            return count;
        }
        return 0;
    }

    /** Leaves out the rows whose zextra1 is one of the values. */
    public UserQuery whereZextra1Is(String... values) {
        whereNotIn("zextra1", values);
        return this;
    }

    public UserQuery wherePhoneIn(String... values) {
        whereIn("phone", values);
        return this;
    }

    /**
     * This column is qualified with the table name, unlike the other conditions here. The ids are
     * converted to strings first.
     */
    public UserQuery whereIdIn(long... ids) {
        whereIn("chatDBUser._id", toStringArray(ids));
        return this;
    }

    public UserQuery whereIsAppuserIn(Integer... values) {
        whereIn("is_appuser", values);
        return this;
    }

    public UserQuery whereLastMessageIn(Integer... values) {
        whereIn("last_message", values);
        return this;
    }

    public UserQuery wherePhoneLike(String... values) {
        whereLike("phone", values);
        return this;
    }

    public UserQuery whereTypeIn(String... values) {
        whereIn("type", values);
        return this;
    }

    /** Leaves out the rows whose type is one of the values. */
    public UserQuery whereTypeIs(String... values) {
        whereNotIn("type", values);
        return this;
    }

    public UserQuery whereUsernameLike(String... values) {
        whereLike("username", values);
        return this;
    }

    public UserQuery whereIsSubscribedIn(String... values) {
        whereIn("is_subscribed", values);
        return this;
    }

    public UserQuery whereIsPinnedIn(String... values) {
        whereIn("is_pinned", values);
        return this;
    }

    public UserQuery whereIsArchievedIn(String... values) {
        whereIn("is_archieved", values);
        return this;
    }

    /**
     * Leaves out the rows whose last_message equals the int: with 0, the rows that have a last
     * message.
     */
    public UserQuery whereLastMessageIs(int lastMessage) {
        whereNotIn("last_message", lastMessage);
        return this;
    }

    /**
     * Maps phone to display name. When rows share a phone, later rows overwrite earlier entries,
     * so the last row in provider order wins. No rows gives an empty map.
     */
    public HashMap<String, String> getPhoneMap(ContentResolver contentResolver) {
        final HashMap<String, String> hashMap = new HashMap<>();
        Cursor query = contentResolver.query(getQueryUri(), UserContract.PROJECTION, getSelection(), getSelectionArgs(), null);
        UserCursor userCursor = new UserCursor(query);
        if (userCursor.moveToFirst()) {
            do {
                hashMap.put(userCursor.getPhone(), userCursor.getDisplayName());
            } while (userCursor.moveToNext());
        }
        if (!userCursor.isClosed()) {
            userCursor.close();
        }
        return hashMap;
    }

    /** Leaves out the rows whose is_broadcast is one of the values. */
    public UserQuery whereIsBroadcastNot(String... values) {
        whereNotIn("is_broadcast", values);
        return this;
    }

    /** Rows whose is_verifyed (group membership, "1") is the value. */
    public UserQuery whereMember(String value) {
        whereIn("is_verifyed", value);
        return this;
    }

    /** Rows whose last_message_timestamp is the value. */
    public UserQuery whereLastMessageTime(String value) {
        whereIn("last_message_timestamp", value);
        return this;
    }

    /**
     * Sorts the result by this ORDER BY clause when the query passes no sort order of its own.
     */
    public UserQuery orderBy(String orderBy) {
        this.orderBy = orderBy;
        return this;
    }
}
