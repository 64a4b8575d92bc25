package com.syritor.database.message;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.net.Uri;

import com.syritor.database.base.ValuesBuilder;

/**
 * Each setter puts one column into values and returns this for chaining. update applies them to
 * the messages matching a MessageQuery.
 */
public class MessageUpdate extends ValuesBuilder {
  @Override
  public Uri getUri() {return Messages.CONTENT_URI;}

  public MessageUpdate setAction(String action) {
    values.put("action", action);
    return this;
  }

  /**
   * Writes an explicit SQL NULL into action instead of leaving the column out of the update.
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
   * The Boolean goes into ContentValues as given, and null stores SQL NULL.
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
   * Unlike the other setters, this returns nothing, so it cannot be chained.
   */
  public void setTag(String tag) {
    values.put("tag", tag);
  }

  public MessageUpdate setText(String text) {
    values.put("text", text);
    return this;
  }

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
   * Same as {@link #setUser(String)}: the user who wrote the message.
   */
  public MessageUpdate setSender(String user) {
    return setUser(user);
  }

  /**
   * Same as {@link #setFromUser(String)}: the chat partner of the message.
   */
  public MessageUpdate setJid(String fromUser) {
    return setFromUser(fromUser);
  }

  /**
   * Same as {@link #setToUser(String)}.
   */
  public MessageUpdate setReceiver(String toUser) {
    return setToUser(toUser);
  }

  /**
   * Same as {@link #setTag(String)}, chainable.
   */
  public MessageUpdate setReceiverName(String name) {
    setTag(name);
    return this;
  }

  /**
   * Same as {@link #setText(String)}.
   */
  public MessageUpdate setMessage(String text) {
    return setText(text);
  }

  /**
   * Same as {@link #clearAction()}: a new message has no media action yet.
   */
  public MessageUpdate setJsonContent() {
    return clearAction();
  }

  /**
   * Same as {@link #setIsRead(Integer)}.
   */
  public MessageUpdate setRead(Integer isRead) {
    return setIsRead(isRead);
  }

  /**
   * Same as {@link #setIsSent(Integer)}: 0 queued, 1 sent, 2 delivered, 3 seen.
   */
  public MessageUpdate setDeliveryStatus(Integer isSent) {
    return setIsSent(isSent);
  }

  /**
   * Same as {@link #setIsError(Integer)}.
   */
  public MessageUpdate setFailed(Integer isError) {
    return setIsError(isError);
  }

  /**
   * Same as {@link #setUtcDate(String)}.
   */
  public MessageUpdate setDateTime(String dateTime) {
    return setUtcDate(dateTime);
  }

  /**
   * Same as {@link #setTimestamp(long)}.
   */
  public MessageUpdate setLocalTime(long timestamp) {
    return setTimestamp(timestamp);
  }

  /**
   * Same as {@link #setUtcTimestamp(String)}.
   */
  public MessageUpdate setUtcTime(String timestamp) {
    return setUtcTimestamp(timestamp);
  }

  /**
   * Same as {@link #setIsGroup(String)}.
   */
  public MessageUpdate setGroupFlag(String isGroup) {
    return setIsGroup(isGroup);
  }

  /**
   * Same as {@link #setMsgType(String)}.
   */
  public MessageUpdate setType(String msgType) {
    return setMsgType(msgType);
  }

  /**
   * Same as {@link #setAction(String)}: the media transfer state of the message.
   */
  public MessageUpdate setMediaStatus(String action) {
    return setAction(action);
  }

  /**
   * Same as {@link #setAction(String)}.
   */
  public MessageUpdate putMsgAction(String action) {
    return setAction(action);
  }

  /**
   * Same as {@link #setResource(String)}: the local file of a media message.
   */
  public MessageUpdate setMediaId(String resource) {
    return setResource(resource);
  }

  /**
   * Same as {@link #setSecretTime(String)}.
   */
  public MessageUpdate setSecretTimer(String secretTime) {
    return setSecretTime(secretTime);
  }

  /**
   * Same as {@link #setSecretTime(String)}.
   */
  public MessageUpdate putSecretTime(String secretTime) {
    return setSecretTime(secretTime);
  }

  /**
   * Same as {@link #setStared(String)}.
   */
  public MessageUpdate putStared(String stared) {
    return setStared(stared);
  }

  /**
   * Same as {@link #setIsDeleted(String)}.
   */
  public MessageUpdate setDeleted(String isDeleted) {
    return setIsDeleted(isDeleted);
  }

  /**
   * Same as {@link #setIsBroadcast(String)}.
   */
  public MessageUpdate setBroadcast(String isBroadcast) {
    return setIsBroadcast(isBroadcast);
  }

  /**
   * Same as {@link #setIsStartLocation(Boolean)}.
   */
  public MessageUpdate setLiveLocation(boolean isStartLocation) {
    return setIsStartLocation(isStartLocation);
  }

  /**
   * The column values collected so far, for {@code ContentResolver.insert}.
   */
  public ContentValues values() {
    return values;
  }

  /**
   * Returns the number of rows changed. With a null query the selection is null, and every message
   * row is updated.
   */
  public int update(ContentResolver contentResolver, MessageQuery query) {
    return contentResolver.update(getUri(), getValues(), query == null ? null : query.getSelection(), query == null ? null : query.getSelectionArgs());
  }
}
