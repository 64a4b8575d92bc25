/*
 * Gathers column values for message rows into the inherited ContentValues. values() exposes them
 * for an insert, and update applies them to the rows chosen by a MessageQuery. Every setter puts
 * one column and returns the builder for chaining, except setTag, which returns nothing and so
 * ends a chain. A second call for the same column overwrites the first.
 */
package com.syritor.database.message;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.net.Uri;

import com.syritor.database.base.ValuesBuilder;

public class MessageUpdate extends ValuesBuilder {
  @Override
  public Uri getUri() {return Messages.CONTENT_URI;}

  public MessageUpdate setAction(String action) {
    values.put("action", action);
    return this;
  }

  /**
   * Stores an explicit NULL in action, so an update clears the column. A row left this way is
   * matched by whereActionNotIn, which also accepts NULL.
   */
  public MessageUpdate clearAction() {
    values.putNull("action");
    return this;
  }

  public MessageUpdate setCurrentLat(String currentLat) {
    values.put("current_lat", currentLat);
    return this;
  }

  public MessageUpdate setCurrentLon(String currentLon) {
    values.put("current_lon", currentLon);
    return this;
  }

  public MessageUpdate setFromUser(String fromUser) {
    values.put("from_user", fromUser);
    return this;
  }

  public MessageUpdate setIncoming(Integer incoming) {
    values.put("incoming", incoming);
    return this;
  }

  public MessageUpdate setIsBroadcast(String isBroadcast) {
    values.put("is_broadcast", isBroadcast);
    return this;
  }

  public MessageUpdate setIsDeleted(String isDeleted) {
    values.put("is_deleted", isDeleted);
    return this;
  }

  public MessageUpdate setIsError(Integer isError) {
    values.put("is_error", isError);
    return this;
  }

  public MessageUpdate setIsGroup(String isGroup) {
    values.put("is_group", isGroup);
    return this;
  }

  public MessageUpdate setIsRead(Integer isRead) {
    values.put("is_read", isRead);
    return this;
  }

  public MessageUpdate setIsSent(Integer isSent) {
    values.put("is_sent", isSent);
    return this;
  }

  /**
   * Goes through the Boolean overload of ContentValues.put; how that value lands in the column is
   * up to the provider.
   */
  public MessageUpdate setIsStartLocation(Boolean isStartLocation) {
    values.put("is_start_location", isStartLocation);
    return this;
  }

  public MessageUpdate setMqttId(String mqttId) {
    values.put("mqtt_id", mqttId);
    return this;
  }

  public MessageUpdate setMsgType(String msgType) {
    values.put("msg_type", msgType);
    return this;
  }

  public MessageUpdate setResource(String resource) {
    values.put("resource", resource);
    return this;
  }

  public MessageUpdate setSecretTime(String secretTime) {
    values.put("secret_time", secretTime);
    return this;
  }

  @Override
  public String toString() {
    return super.toString();
  }

  public MessageUpdate setStanzaId(String stanzaId) {
    values.put("stanza_id", stanzaId);
    return this;
  }

  public MessageUpdate setStared(String stared) {
    values.put("stared", stared);
    return this;
  }

  /**
   * Returns void, unlike every other setter here, so it cannot sit inside a chain and must be
   * called as its own statement.
   */
  public void setTag(String tag) {
    values.put("tag", tag);
  }

  public MessageUpdate setText(String text) {
    values.put("text", text);
    return this;
  }

  /**
   * timestamp is stored as a long, while setUtcTimestamp writes the separate utc_timestamp column
   * as a String.
   */
  public MessageUpdate setTimestamp(long timestamp) {
    values.put("timestamp", timestamp);
    return this;
  }

  public MessageUpdate setToUser(String toUser) {
    values.put("to_user", toUser);
    return this;
  }

  public MessageUpdate setUser(String userId) {
    values.put("user", userId);
    return this;
  }

  public MessageUpdate setUtcDate(String dateTime) {
    values.put("utc_date", dateTime);
    return this;
  }

  public MessageUpdate setUtcTimestamp(String timestamp) {
    values.put("utc_timestamp", timestamp);
    return this;
  }

  /**
   * The column values collected so far, for {@code ContentResolver.insert}.
   */
  public ContentValues values() {
    // Returns the field itself, so setters called afterwards also change the ContentValues a
    // caller already holds.
    return values;
  }

  /**
   * Returns the row count the provider reports. A null query sends no selection or arguments, so
   * the provider gets no filter.
   */
  public int update(ContentResolver contentResolver, MessageQuery query) {
    return contentResolver.update(getUri(), getValues(), query == null ? null : query.getSelection(), query == null ? null : query.getSelectionArgs());
  }
}
