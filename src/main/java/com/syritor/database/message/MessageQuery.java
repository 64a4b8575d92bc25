/*
 * Builds filters over the message content URI and runs them through a ContentResolver. Each where
 * method maps one message column to an inherited ChatQueryBase condition (in, not in,
 * not-in-or-null, like, greater than or less than) and returns the builder, so conditions chain.
 * Callers combine these conditions with and, or and parentheses from the base class, as both
 * loaders do. queryWithArgs then sends the collected selection and arguments to the resolver and
 * wraps a non-null cursor in MessageCursor.
 */
package com.syritor.database.message;

import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;

import com.syritor.database.base.ChatQueryBase;

public class MessageQuery extends ChatQueryBase<MessageQuery> {
  @Override
  protected Uri getUri() {
    return Messages.CONTENT_URI;
  }

  public MessageQuery whereActionIn(String... values) {
    whereIn("action", values);
    return this;
  }

  /**
   * Built on the not-in-or-null helper, so rows whose action is NULL match too, the same behaviour
   * whereIsNotDeleted relies on for is_deleted.
   */
  public MessageQuery whereActionNotIn(String... values) {
    whereNotInOrNull("action", values);
    return this;
  }

  public MessageQuery whereFromUserIn(String... values) {
    whereIn("from_user", values);
    return this;
  }

  /**
   * The column is written as message._id, qualified by table name. The primitive long ids pass
   * through toStringArray before reaching whereIn.
   */
  public MessageQuery whereIdIn(long... values) {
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

    /**
     * Uses plain whereNotIn, unlike whereActionNotIn. ChatMessageLoader passes "yes" here to keep
     * only messages not marked as broadcast.
     */
    public MessageQuery whereIsBroadcastNotIn(String... values) {
        whereNotIn("is_broadcast", values);
        return this;
    }

    public MessageQuery whereTagIn(String... values) {
        whereIn("tag", values);
        return this;
    }

    /**
     * The values go straight to whereLike; ChatMessageLoader passes the user's search text
     * unchanged.
     */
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

    /**
     * The bound is a long, while MessageUpdate and MessageCursor handle utc_timestamp as a String.
     */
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

    /** Messages not marked deleted (is_deleted other than "yes", or NULL). */
    public MessageQuery whereIsNotDeleted() {
        whereNotInOrNull("is_deleted", "yes");
        return this;
    }

    public MessageCursor query(ContentResolver contentResolver) {
        return queryWithArgs(contentResolver, null, null);
    }

    /**
     * A null cursor from the resolver comes back as null rather than wrapped. A null projection or
     * sortOrder asks for all columns in the provider's default order; both loaders instead pass
     * Messages.COLUMNS and "utc_timestamp DESC".
     */
    public MessageCursor queryWithArgs(ContentResolver contentResolver, String[] projection, String sortOrder) {
        Cursor cursor = contentResolver.query(getQueryUri(), projection, getSelection(), getSelectionArgs(), sortOrder);
        if (cursor == null) {
            return null;
        }
        return new MessageCursor(cursor);
    }
}
