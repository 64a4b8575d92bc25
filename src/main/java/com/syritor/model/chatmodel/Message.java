/*
 * Holds one chat message as a mutable bean: its text, type, time and date, sender and receiver
 * ids, upload progress, media playback position, location fields and status flags. The
 * three-argument constructor derives an integer view type from the type enum by calling viewType,
 * while the id-based constructors leave viewType at 0 and msgType null. Identity rests on _id
 * alone: equals and hashCode use only the id, and compareTo orders by id first and then by message
 * text. Header rows are marked with isHeader and carry their label in headerTxt.
 */
package com.syritor.model.chatmodel;

import com.syritor.util.ChatUtils.ChatConnectionHelper;

import java.io.Serializable;

public class Message implements Comparable, Cloneable, Serializable {

  /**
   * Numbers below 100 belong to the ME constants, and the USER, group and crypto constants sit
   * above 100. viewType writes these numbers as literals rather than reading these constants, so
   * changing a value here does not change what viewType assigns.
   */
  public static final int VIEW_TYPE_ME_TEXT = 1;
  public static final int VIEW_TYPE_ME_IMAGE = 2;
  public static final int VIEW_TYPE_ME_AUDIO = 3;
  public static final int VIEW_TYPE_ME_VIDEO = 4;
  public static final int VIEW_TYPE_ME_LOCATION = 5;
  public static final int VIEW_TYPE_ME_CONTACT = 6;
  public static final int VIEW_TYPE_ME_DOC = 8;
  public static final int VIEW_TYPE_USER_TEXT = 101;
  public static final int VIEW_TYPE_USER_IMAGE = 102;
  public static final int VIEW_TYPE_USER_AUDIO = 103;
  public static final int VIEW_TYPE_USER_VIDEO = 104;
  public static final int VIEW_TYPE_USER_LOCATION = 105;
  public static final int VIEW_TYPE_GROUP_NOTIFICATION = 106;
  public static final int VIEW_TYPE_USER_CONTACT = 107;
  public static final int VIEW_TYPE_USER_DOC = 111;
  public static final int VIEW_TYPE_CRYPTO_SENT = 109;
  public static final int VIEW_TYPE_CRYPTO_RECIEVE = 110;

  /**
   * viewType never produces 112, so a message only gets this value through setViewType.
   */
  public static final int VIEW_TYPE_RECEIVING_DATE = 112;

  private ChatConnectionHelper.Type msgType;
  private String msg;
  private String msgTime;
  private String msgDate;
  private String msgAction;
  private String localFileUrl;
  private String userName;
  private String userid;
  private float msgUploadDone;
  private String fromUser;
  private String toUser;
  private String xmppusername;
  private int isError;
  private String isGroupUser;
  private String isbroadcast;
  private int isIncoming;
  /**
   * isDeleted, secretTime, stared, mqtt_id and the location and duration strings start as ""
   * rather than null, so their getters return an empty string until set.
   */
  private String isDeleted = "";
  private int isSent;
  /**
   * adapterPosition starts at -1 until setAdapterPosition is called, while mpPosition and
   * mpDuration start at 0.
   */
  private int adapterPosition = -1;
  private int mpPosition = 0;
  private int mpDuration = 0;
  private String secretTime = "";
  private String stared = "";
  private String mqtt_id = "";
  private String stanzaId;
  private long msgTimestamp;

  public String getHeaderTxt() {
    return headerTxt;
  }

  public void setHeaderTxt(String headerTxt) {
    this.headerTxt = headerTxt;
  }

  /**
   * Declared after its accessors; it stays null unless setHeaderTxt is called.
   */
  private String headerTxt;

  public boolean isHeader() {
    return isHeader;
  }

  public void setIsHeader(boolean header) {
    isHeader = header;
  }

  private boolean isHeader=false;

  public void setEnableAnimation(boolean enableAnimation) {
    isEnableAnimation = enableAnimation;
  }

  private boolean isEnableAnimation = false;
  private String is_start_location = "";
  private String current_lat = "";
  private String current_lon = "";
  private String duration = "";
  /**
   * Held as an int even though the id constructors take a long; see the narrowing in those
   * constructors.
   */
  private int _id;
  /**
   * Stays 0 unless the text constructor or setViewType sets it, and 0 matches none of the
   * VIEW_TYPE constants.
   */
  private int viewType;

  /**
   * msgType must not be null, because the switch in viewType throws NullPointerException on a null
   * enum.
   */
  public Message(String msg, ChatConnectionHelper.Type msgType, String msgTime) {
    this.msgType = msgType;
    this.msgTime = msgTime;
    this.msg = msg;
    viewType(msgType);
  }


  public Message(long id) {
    // The (int) cast keeps only the low 32 bits, so for example 2147483648L becomes -2147483648.
    this._id = (int) id;
  }

  /**
   * Leaves msg, msgType and the other unset fields null, and viewType stays 0.
   */
  public Message(long id, String action) {
    this._id = (int) id;
    this.msgAction = action;
  }

  public Message(long id, String action, String url) {
    this._id = (int) id;
    this.msgAction = action;
    this.localFileUrl = url;
  }

  public void set_id(int _id) {
    this._id = _id;
  }

  public int get_id() {
    return this._id;
  }

  public int getViewType() {
    return viewType;
  }

  /**
   * Throws ClassCastException for a non-Message argument. It orders by _id ascending and falls
   * back to the text only when the ids match: ids 3 and 5 give -1, while id 4 with a null text
   * against id 4 with "hi" also gives -1.
   */
  @Override
  public int compareTo(Object o) {
    Message message = (Message) o;
    if (message.get_id() != this._id) {
      return this._id < message.get_id() ? -1 : 1;
    }
    String other = message.getMsg();
    if (this.msg == null || other == null) {
      // Both texts null compare equal by ==, giving 0; otherwise the null side sorts first.
      return this.msg == other ? 0 : (this.msg == null ? -1 : 1);
    }
    // Non-null texts use String's lexicographic order, so "a" against "b" gives a negative value.
    return this.msg.compareTo(other);
  }

  /**
   * Two messages are equal whenever their _id matches, whatever their text. Any other argument,
   * null included, falls to Object.equals and gives false.
   */
  @Override
  public boolean equals(Object obj) {
    if (obj instanceof Message) {
      return this._id == ((Message) obj)._id;
    } else {
      return super.equals(obj);
    }
  }

  @Override
  public int hashCode() {
    // Returns the id itself, so equal messages always share a hash code.
    return _id;
  }

  public ChatConnectionHelper.Type getMsgType() {
    return msgType;
  }

  public String getMsg() {
    return msg;
  }

  public String getMsgDate() {
    return msgDate;
  }

  public String getMsgTime() {
    return msgTime;
  }



  public int getAdapterPosition() {
    return adapterPosition;
  }

  public int getMpPosition() {
    return mpPosition;
  }

  public int getMpDuration() {
    return mpDuration;
  }

  public void setViewType(int viewType) {
    this.viewType = viewType;
  }

  public void setAdapterPosition(int adapterPosition) {
    this.adapterPosition = adapterPosition;
  }

  public void setMpPosition(int mpPosition) {
    this.mpPosition = mpPosition;
  }

  public void setMpDuration(int mpDuration) {
    this.mpDuration = mpDuration;
  }

  public void setMsgDate(String msgDate) {
    this.msgDate = msgDate;
  }

  public void setMsg(String msg) {
    this.msg = msg;
  }

  public void setMsgTime(String msgTime) {
    this.msgTime = msgTime;
  }

  public float getMsgUploadDone() {
    return msgUploadDone;
  }

  public void setMsgUploadDone(float msgUploadDone) {
    this.msgUploadDone = msgUploadDone;
  }

  public String getUserName() {
    return userName;
  }

  public void setUserName(String userName) {
    this.userName = userName;
  }

  public String getToUser() {
    return toUser;
  }

  public void setToUser(String toUser) {
    this.toUser = toUser;
  }

  public String getIsGroupUser() {
    return isGroupUser;
  }

  public void setIsGroupUser(String isGroupUser) {
    this.isGroupUser = isGroupUser;
  }

  public String getIsbroadcast() {
    return isbroadcast;
  }

  public void setIsbroadcast(String isbroadcast) {
    this.isbroadcast = isbroadcast;
  }

  public String getFromUser() {
    return fromUser;
  }

  public void setFromUser(String fromUser) {
    this.fromUser = fromUser;
  }

  public String getXmppusername() {
    return xmppusername;
  }

  public void setXmppusername(String xmppusername) {
    this.xmppusername = xmppusername;
  }

  public String getUserid() {
    return userid;
  }

  public void setUserid(String userid) {
    this.userid = userid;
  }


  public int isError() {
    return isError;
  }

  public void setIsError(Integer isError) {
    // The Integer is unboxed into an int field, so passing null throws NullPointerException.
    this.isError = isError;
  }

  public String getIsDeleted() {
    return isDeleted;
  }

  public void setIsDeleted(String isDeleted) {
    this.isDeleted = isDeleted;
  }

  public int getIsIncoming() {
    return isIncoming;
  }

  public void setIsIncoming(int isIncoming) {
    this.isIncoming = isIncoming;
  }

  public int getIsSent() {
    return isSent;
  }

  public void setIsSent(int isSent) {
    this.isSent = isSent;
  }

  public String getSecretTime() {
    return secretTime;
  }

  public void setSecretTime(String secretTime) {
    this.secretTime = secretTime;
  }

  public String getStared() {
    return stared;
  }

  public void setStared(String stared) {
    this.stared = stared;
  }

  public boolean isEnableAnimation() {
    return isEnableAnimation;
  }

  public String getIs_start_location() {
    return is_start_location;
  }

  public void setIs_start_location(String is_start_location) {
    this.is_start_location = is_start_location;
  }

  public String getCurrent_lat() {
    return current_lat;
  }

  public void setCurrent_lat(String current_lat) {
    this.current_lat = current_lat;
  }


  public String getCurrent_lon() {
    return current_lon;
  }

  public void setCurrent_lon(String current_lon) {
    this.current_lon = current_lon;
  }

  public String getDuration() {
    return duration;
  }

  public void setDuration(String duration) {
    this.duration = duration;
  }

  public String getMqtt_id() {
    return mqtt_id;
  }

  public void setMqtt_id(String mqtt_id) {
    this.mqtt_id = mqtt_id;
  }

  @Override
  public String toString() {
    // For id 7 and text "hi" this yields "_id:7,Message Text:hi"; a null text prints as "null".
    return "_id:" + _id + ",Message Text:" + getMsg();
  }
 /* msgAction */

  public String getMsgAction() {
    return msgAction;
  }

  public void setMsgAction(String msgAction) {
    this.msgAction = msgAction;
  }

  public long getMsgTimestamp() {
    return msgTimestamp;
  }

  public void setMsgTimestamp(long msgTimestamp) {
    this.msgTimestamp = msgTimestamp;
  }
  /*localFileUrl */

  public String getLocalFileUrl() {
    return localFileUrl;
  }

  public void setLocalFileUrl(String localFileUrl) {
    this.localFileUrl = localFileUrl;
  }

  public String getStanzaId() {
    return stanzaId;
  }

  public void setStanzaId(String stanzaId) {
    this.stanzaId = stanzaId;
  }

  /**
   * Maps the enum to one of the numeric view types. For example, IMAGE_USER sets 102. A constant
   * not listed among the cases leaves viewType unchanged.
   */
  public void viewType(ChatConnectionHelper.Type type) {

    switch (type) {
      case TEXT_ME:
        setViewType(1);
        break;
      case TEXT_USER:
        setViewType(101);
        break;

      case IMAGE_ME:
        setViewType(2);
        break;
      case IMAGE_USER:
        setViewType(102);
        break;

      case AUDIO_ME:
        setViewType(3);
        break;
      case AUDIO_USER:
        setViewType(103);
        break;

      case VIDEO_ME:
        setViewType(4);
        break;
      case VIDEO_USER:
        setViewType(104);
        break;

      case LOCATION_ME:
        setViewType(5);
        break;

      case CONTACT_ME:
        setViewType(6);
        break;

      case CONTACT_USER:
        setViewType(107);
        break;

      case LOCATION_USER:
        setViewType(105);
        break;

      case GROUP_NOTIFICATION:
        setViewType(106);
        break;
      // Replies reuse the plain text numbers, 1 for ME and 101 for USER, so they share the text
      // layout slot.
      case REPLY_ME:
        setViewType(1);
        break;

      case REPLY_USER:
        setViewType(101);
        break;

      case DOC_ME:
        setViewType(8);
        break;
      case DOC_USER:
        setViewType(111);
        break;

      // This ME-side case sets 109, above 100, unlike the other ME cases.
      case CRYPTO_SENT_ME:
        setViewType(109);
        break;

      case VIEW_TYPE_CRYPTO_RECIEVE_USER:
        setViewType(110);
        break;
    }
  }



}
