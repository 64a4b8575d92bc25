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

    public UserQuery whereDisplayNameIs(String... values) {
        whereIs("display_name", values);
        return this;
    }

    public UserQuery whereEjabberUsernameIs(String... values) {
        whereIs("ejabber_username", values);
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

    public UserQuery whereGenderIs(String... values) {
        whereIs("gender", values);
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
        Cursor query = contentResolver.query(buildUri(), projection, selection(), selectionArgs(), sortOrder);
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
        Cursor query = contentResolver.query(buildUri(), UserContract.PROJECTION, selection(), selectionArgs(), null);
        if (query != null) {
            int count = query.getCount();
            query.close();
            return count;
        }
        return 0;
    }

    public UserQuery whereZextra1Is(String... values) {
        whereIs("zextra1", values);
        return this;
    }

    public UserQuery wherePhoneIn(String... values) {
        whereIn("phone", values);
        return this;
    }

    public UserQuery wherePhoneNot(String... values) {
        whereNot("phone", values);
        return this;
    }

    /**
     * This column is qualified with the table name, unlike the other conditions here. The ids are
     * converted to strings first.
     */
    public UserQuery whereIdIn(long... ids) {
        whereIn("chatDBUser._id", toStrings(ids));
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

    public UserQuery whereTypeIs(String... values) {
        whereIs("type", values);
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
     * Adds an equality condition on a single int, unlike the In methods, which take several
     * values.
     */
    public UserQuery whereLastMessageIs(int lastMessage) {
        whereEquals("last_message", lastMessage);
        return this;
    }

    /**
     * Maps phone to display name. When rows share a phone, later rows overwrite earlier entries,
     * so the last row in provider order wins. No rows gives an empty map.
     */
    public HashMap<String, String> getPhoneMap(ContentResolver contentResolver) {
        final HashMap<String, String> hashMap = new HashMap<>();
        Cursor query = contentResolver.query(buildUri(), UserContract.PROJECTION, selection(), selectionArgs(), null);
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

    public UserQuery whereIsBroadcastIs(String... values) {
        whereIs("is_broadcast", values);
        return this;
    }
}
