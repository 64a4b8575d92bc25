package com.syritor.database.message;

import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;

import com.syritor.database.base.ChatQueryBase;

/**
 * Each where method adds one filter and returns this, so filters chain with and(), or() and the
 * grouping calls.
 */
public class MessageQuery extends ChatQueryBase<MessageQuery> {
  @Override
  protected Uri getUri() {
    return Messages.CONTENT_URI;
  }

  public MessageQuery whereActionIn(String... values) {
    whereIn("action", values);
    return this;
  }

  public MessageQuery whereActionNotIn(String... values) {
    // In SQL, NOT IN is never true for a NULL value. This filter goes through whereNotInOrNull,
    // while the other NotIn filters use whereNotIn.
    whereNotInOrNull("action", values);
    return this;
  }

  public MessageQuery whereFromUserIn(String... values) {
    whereIn("from_user", values);
    return this;
  }

  public MessageQuery whereIdIn(long... values) {
    // Long ids are turned into strings for the selection arguments. The column carries the message
    // table prefix, unlike the other filters.
    whereIn("message._id", toStringArray(values));
    return this;
  }

  public MessageQuery whereIncomingIn(Integer... values) {
    whereIn("incoming", values);
    return this;
  }

    public MessageQuery whereStanzaIdIn(String... values) {
        whereIn("stanza_id", values);
        return this;
    }

    public MessageQuery whereStaredIn(String... values) {
        whereIn("stared", values);
        return this;
    }

    public MessageQuery whereIsReadIn(Integer... values) {
        whereIn("is_read", values);
        return this;
    }

    public MessageQuery whereIsSentIn(Integer... values) {
        whereIn("is_sent", values);
        return this;
    }

    public MessageQuery whereIsBroadcastNotIn(String... values) {
        whereNotIn("is_broadcast", values);
        return this;
    }

    public MessageQuery whereTagIn(String... values) {
        whereIn("tag", values);
        return this;
    }

    public MessageQuery whereTextLike(String... values) {
        whereLike("text",values);
        return this;
    }

    public MessageQuery whereToUserIn(String... values) {
        whereIn("to_user", values);
        return this;
    }

    public MessageQuery whereUserIn(String... values) {
        whereIn("user", values);
        return this;
    }

    public MessageQuery whereUtcTimestampIn(String... values) {
        whereIn("utc_timestamp", values);
        return this;
    }

    public MessageQuery whereUtcTimestampGreaterThan(long value) {
        whereGreaterThan ("utc_timestamp", value);
        return this;
    }
    public MessageQuery whereUtcTimestampLessThan(long value) {
        whereLessThan ("utc_timestamp", value);
        return this;
    }

    public MessageQuery whereIsErrorIn(Integer... values) {
        whereIn("is_error", values);
        return this;
    }

    public MessageQuery whereSecretTimeIn(String... values) {
        whereIn("secret_time", values);
        return this;
    }
    public MessageQuery whereSecretTimeNotIn(String... values) {
        whereNotIn("secret_time", values);
        return this;
    }
    public MessageQuery whereMsgTypeIn(String... values) {
        whereIn("msg_type", values);
        return this;
    }
    public MessageQuery whereIsGroupIn(String... values) {
        whereIn("is_group", values);
        return this;
    }

    public MessageQuery whereMsgTypeNotIn(String... values) {
        whereNotIn("msg_type", values);
        return this;
    }

    /** Same as {@link #whereIsGroupIn(String...)}: "1" for group messages, "0" for one-to-one. */
    public MessageQuery groupFlag(String isGroup) {
        return whereIsGroupIn(isGroup);
    }

    /** Same as {@link #whereIsGroupIn(String...)}. */
    public MessageQuery userType(String isGroup) {
        return whereIsGroupIn(isGroup);
    }

    /** Same as {@link #whereIsGroupIn(String...)}. */
    public MessageQuery whereGroupFlag(String isGroup) {
        return whereIsGroupIn(isGroup);
    }

    /** Same as {@link #whereIsGroupIn(String...)}. */
    public MessageQuery whereSecretType(String isGroup) {
        return whereIsGroupIn(isGroup);
    }

    /** Same as {@link #whereActionIn(String...)}. */
    public MessageQuery msgAction(String action) {
        return whereActionIn(action);
    }

    /** Same as {@link #whereActionIn(String...)}. */
    public MessageQuery multimediaAction(String action) {
        return whereActionIn(action);
    }

    /** Same as {@link #whereFromUserIn(String...)}. */
    public MessageQuery senderId(String fromUser) {
        return whereFromUserIn(fromUser);
    }

    /** Same as {@link #whereToUserIn(String...)}. */
    public MessageQuery receiverId(String toUser) {
        return whereToUserIn(toUser);
    }

    /** Same as {@link #whereMsgTypeNotIn(String...)}. */
    public MessageQuery typeNot(String msgType) {
        return whereMsgTypeNotIn(msgType);
    }

    /** Same as {@link #whereFromUserIn(String...)}. */
    public MessageQuery whereFromUser(String fromUser) {
        return whereFromUserIn(fromUser);
    }

    /** Same as {@link #whereFromUserIn(String...)}: the chat partner of a message. */
    public MessageQuery whereJid(String fromUser) {
        return whereFromUserIn(fromUser);
    }

    /** Same as {@link #whereToUserIn(String...)}. */
    public MessageQuery whereToUser(String toUser) {
        return whereToUserIn(toUser);
    }

    /** Same as {@link #whereToUserIn(String...)}. */
    public MessageQuery whereReceiver(String toUser) {
        return whereToUserIn(toUser);
    }

    /** Same as {@link #whereUserIn(String...)}: the user who wrote the message. */
    public MessageQuery whereSender(String user) {
        return whereUserIn(user);
    }

    /** Same as {@link #whereStanzaIdIn(String...)}. */
    public MessageQuery whereStanzaId(String stanzaId) {
        return whereStanzaIdIn(stanzaId);
    }

    /** Same as {@link #whereUtcTimestampIn(String...)}. */
    public MessageQuery whereUtcTime(String utcTimestamp) {
        return whereUtcTimestampIn(utcTimestamp);
    }

    /** Same as {@link #whereUtcTimestampGreaterThan(long)}. */
    public MessageQuery whereUtcTimeAfter(long utcTimestamp) {
        return whereUtcTimestampGreaterThan(utcTimestamp);
    }

    /** Same as {@link #whereIsErrorIn(Integer...)}: 1 for messages whose sending failed. */
    public MessageQuery whereFailed(int isError) {
        return whereIsErrorIn(isError);
    }

    /** Same as {@link #whereIsSentIn(Integer...)}: 1 for messages sent but not yet delivered. */
    public MessageQuery whereQueued(int isSent) {
        return whereIsSentIn(isSent);
    }

    /** Same as {@link #whereTagIn(String...)}. */
    public MessageQuery wherePresence(String tag) {
        return whereTagIn(tag);
    }

    /** Messages not marked deleted (is_deleted other than "yes", or NULL). */
    public MessageQuery whereIsNotDeleted() {
        whereNotInOrNull("is_deleted", "yes");
        return this;
    }

    /** Same as {@link #and()}. */
    public MessageQuery build() {
        return and();
    }

    /** Same as {@link #openParen()}. */
    public MessageQuery openBracket() {
        return openParen();
    }

    /** Same as {@link #closeParen()}. */
    public MessageQuery closeBracket() {
        return closeParen();
    }

    /** Same as {@link #openParen()}. */
    public MessageQuery whereFromUserOpenbrace() {
        return openParen();
    }

    /** Same as {@link #closeParen()}. */
    public MessageQuery whereFromUserCloseBrace() {
        return closeParen();
    }

    public MessageCursor query(ContentResolver contentResolver) {
        // A null projection fetches all columns, and a null sort order leaves ordering to the
        // provider.
        return queryWithArgs(contentResolver, null, null);
    }

    /**
     * Returns null when the resolver yields no cursor. Otherwise the caller owns the wrapped
     * cursor and must close it.
     */
    public MessageCursor queryWithArgs(ContentResolver contentResolver, String[] projection, String sortOrder) {
        Cursor cursor = contentResolver.query(getQueryUri(), projection, getSelection(), getSelectionArgs(), sortOrder);
        if (cursor == null) {
            return null;
        }
        return new MessageCursor(cursor);
    }

    /** Same as {@link #queryWithArgs(ContentResolver, String[], String)}. */
    public MessageCursor query(ContentResolver contentResolver, String[] projection, String sortOrder) {
        return queryWithArgs(contentResolver, projection, sortOrder);
    }
}
