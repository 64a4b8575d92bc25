package com.syritor.database.message;

import android.database.Cursor;

import com.syritor.database.base.RowCursor;

/**
 * Wrapper for {@code message} provider that mimics {@link android.database.Cursor}.
 */
public class MessageCursor extends RowCursor {
  /**
   * Public, unlike GroupMemberCursor's constructor, so any Cursor over the message columns can be
   * wrapped.
   */
  public MessageCursor(Cursor cursor) {
    super(cursor);
  }


  /**
   * Can be {@code null}.
   */
  public String getResource() {
    return getString("resource");
  }

  /**
   * Can be {@code null}.
   */
  public String getSecretTime() {
    return getString("secret_time");
  }

  /**
   * Can be {@code null}.
   */
  public String getStanzaId() {
    return getString("stanza_id");
  }

  /**
   * Can be {@code null}.
   */
  public String getStared() {
    return getString("stared");
  }

  /**
   * Can be {@code null}.
   */
  public String getText() {
    return getString("text");
  }

  /**
   * Can be {@code null}.
   */
  public String getToUser() {
    return getString("to_user");
  }

  /**
   * Can be {@code null}.
   */
  public String getUser() {
    return getString("user");
  }

  /**
   * Can be {@code null}.
   */
  public String getUtcTimestamp() {
    return getString("utc_timestamp");
  }

  /**
   * Can be {@code null}.
   */
  public String getAction() {
    return getString("action");
  }

  /**
   * Can be {@code null}.
   */
  public String getFromUser() {
    return getString("from_user");
  }

  /**
   * Get the {@code _id} value.
   * Cannot be {@code null}.
   */
  public long getId() {
    // _id is read as a nullable Long first, so a NULL surfaces as this explicit exception with a
    // message rather than as a bare unboxing error.
    Long res = getLong("_id");
    if (res == null)
      throw new NullPointerException("The value of '_id' in the database was null, which is not allowed according to the model definition");
    return res;
  }

  /**
   * Can be {@code null}.
   */
  public Integer getIncoming() {
    // Flag columns like this are read as Integer, so a NULL stays null instead of becoming 0.
    return getInteger("incoming");
  }

  /**
   * Can be {@code null}.
   */
  public String getIsBroadcast() {
    return getString("is_broadcast");
  }

  /**
   * Can be {@code null}.
   */
  public String getIsDeleted() {
    return getString("is_deleted");
  }

  /**
   * Can be {@code null}.
   */
  public Integer getIsError() {
    return getInteger("is_error");
  }

  /**
   * Can be {@code null}.
   */
  public String getIsGroup() {
    return getString("is_group");
  }

  /**
   * Can be {@code null}.
   */
  public Integer getIsSent() {
    return getInteger("is_sent");
  }

  /**
   * Can be {@code null}.
   */
  public String getMsgType() {
    return getString("msg_type");
  }

  /**
   * Can be {@code null}.
   */
  public Integer getRead() {
    return getInteger("is_read");
  }

}
