/*
 * Carries one chat contact or conversation row as a mutable bean that Android can pass between
 * components as a Parcelable and show under a title through Titled. Most members are plain getters
 * and setters, but a few turn null into an empty string (username, isBroadcast). writeToParcel and
 * the Parcel constructor must keep the same field order and types, because a Parcel is read back
 * by position. Identity rests only on _id: equals and hashCode ignore every other field, so two
 * objects with different names and the same _id count as one entry in sets and maps.
 */
package com.syritor.model.chatmodel;

import android.os.Parcel;
import android.os.Parcelable;

import com.syritor.interfaces.chatinterface.Titled;

public class ChatDBUser implements Parcelable, Titled {

    private String localImageUrl;
    private String username;
    private String phone_number;
    private String user_id;
    private long _id;
    private String profile_pic;
    private boolean is_block;
    private boolean isSelected;

    private long unreadCount;
    private String lastMessagetime;
    private String lastMessage;
    /**
     * isOnLine is not written by writeToParcel and not read by the Parcel constructor, so a copy
     * rebuilt from a Parcel always has it false. isJabberBlock is parcelled and is set through
     * setIsInContact.
     */
    private boolean isOnLine,isJabberBlock;
    private long isTyping;
    private String lastMessageId;
    private boolean isReadReceipts;
    private String gender;
    private String status;

    private String sipUserName;
    private String sipExtension;
    private boolean isMute;
    private String zExtra5;
    private int userType;
    private int isAppUser;
    /**
     * isBroadcast and isArchieved are strings, not booleans, and their getters treat null
     * differently: getIsBroadcast gives "" while getIsArchieved gives "null".
     */
    private String isBroadcast;
    private String broadcastUsers;
    private String groupusers;
    private String jabberUserName;
    private String fulljabberUserName;
    private String isArchieved;
    private String ownerName;
    private String statusMesage;
    private String statusMesageTime;
    private boolean isLastseen;
    private boolean isProfile;
    private boolean isStatus;
    private boolean isPinned;
    private String muteTimestart;
    private String muteTimeset;
    public ChatDBUser() {
        super();
    }

    public String getGroupusers() {
        return groupusers;
    }

    public void setGroupusers(String groupusers) {
        this.groupusers = groupusers;
    }

    public String getBroadcastUsers() {
        return broadcastUsers;
    }

    public void setBroadcastUsers(String broadcastUsers) {
        this.broadcastUsers = broadcastUsers;
    }

    public String getJabberUserName() {
        return jabberUserName;
    }

    public void setJabberUserName(String jabberUserName) {
        this.jabberUserName = jabberUserName;
    }

    public String getFulljabberUserName() {
        return fulljabberUserName;
    }

    public void setFulljabberUserName(String fulljabberUserName) {
        this.fulljabberUserName = fulljabberUserName;
    }

    public boolean isJabberBlock(){
        return isJabberBlock;
    }
    /**
     * Writes isJabberBlock, the same field isJabberBlock() returns; the class has no separate
     * in-contact field.
     */
    public void setIsInContact(boolean isInContact) {
        this.isJabberBlock = isInContact;
    }



    public boolean is_block() {
        return is_block;
    }

    public void setIs_block(boolean is_block) {
        this.is_block = is_block;
    }

    public long get_id() {
        return _id;
    }

    public void set_id(long _id) {
        this._id = _id;
    }

    public String getLocalImageUrl() {
        return localImageUrl;
    }

    /**
     * Stores into localImageUrl despite the parameter name; profile_pic has its own setter and is
     * a separate field.
     */
    public void setLocalImageUrl(String profile_pic) {
        this.localImageUrl = profile_pic;
    }

    public String getProfile_pic() {
        return profile_pic;
    }

    public void setProfile_pic(String profile_pic) {
        this.profile_pic = profile_pic;
    }

    public String getUser_id() {
        return user_id;
    }

    public void setUser_id(String user_id) {
        this.user_id = user_id;
    }

    public String getUsername() {
        return username;
    }

    /**
     * Null becomes an empty string, so after this call username is never null and toString no
     * longer falls back to the phone number.
     */
    public void setUsername(String username) {
        if (username != null)
            this.username = username;
        else
            this.username = "";
    }

    public boolean isSelected() {
        return isSelected;
    }

    public void setIsSelected(boolean isSelected) {
        this.isSelected = isSelected;
    }

    @Override
    public String toString() {
        // username is null only if setUsername was never called or a Parcel held null; then the
        // phone number, which may itself be null, is returned.
        if (null == username)
            return phone_number;
        return username;
    }

    public String getPhone_number() {
        return phone_number;
    }

    public void setPhone_number(String phone_number) {
        this.phone_number = phone_number;
    }


    public String getLastMessagetime() {
        return lastMessagetime;
    }
    public void setLastMessagetime(String lastMessagetime) {
        this.lastMessagetime = lastMessagetime;
    }
    public String getLastMessage() {
        return lastMessage;
    }
    public void setLastMessage(String lastMessage) {
        this.lastMessage = lastMessage;
    }
    public long getUnreadCount() {
        return unreadCount;
    }

    public void setUnreadCount(long unreadCount) {
        this.unreadCount = unreadCount;
    }

    public boolean isOnLine() {
        return isOnLine;
    }

    public void setOnLine(boolean onLine) {
        this.isOnLine = onLine;
    }

    public String getzExtra5() {
        return zExtra5;
    }

    public void setzExtra5(String zExtra5) {
        this.zExtra5 = zExtra5;
    }

    public long getIsTyping() {
        return isTyping;
    }

    public void setIsTyping(long isTyping) {
        this.isTyping = isTyping;
    }

    public String getLastMessageId() {
        return lastMessageId;
    }

    public void setLastMessageId(String lastMessageId) {
        this.lastMessageId = lastMessageId;
    }
    public boolean isReadReceipts() {
        return isReadReceipts;
    }

    public void setReadReceipts(boolean readReceipts) {
        isReadReceipts = readReceipts;
    }

    public String getGender() {
        return gender;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public String getSipUserName() {
        return sipUserName;
    }

    public void setSipUserName(String sipUserName) {
        this.sipUserName = sipUserName;
    }

    public String getSipExtension() {
        return sipExtension;
    }

    public void setSipExtension(String sipExtension) {
        this.sipExtension = sipExtension;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public boolean isMute() {
        return isMute;
    }

    public void setIsMute(boolean isMute) {
        this.isMute = isMute;
    }

    public int getUserType() {
        return userType;
    }

    public void setUserType(int userType) {
        this.userType = userType;
    }

    public String getIsArchieved() {
        // String concatenation turns a null field into the four-character text "null": unset gives
        // "null", a stored "1" gives "1". Callers never receive null from this getter.
        return ""+isArchieved;
    }

    public void setIsArchieved(String isArchieved) {
        this.isArchieved = isArchieved;
    }

    /**
     * Despite the "is" prefix this returns the int stored by setIsAppUser or read from a Parcel,
     * not a boolean.
     */
    public int isAppUser() {
        return isAppUser;
    }
    public void setIsAppUser(int isAppUser) {
        this.isAppUser = isAppUser;
    }

    public String getIsBroadcast() {
        // Null maps to "", so callers can compare the result without a null check.
        return isBroadcast != null ? isBroadcast : "";
    }

    public void setIsBroadcast(String isBroadcast) {
        this.isBroadcast = isBroadcast;
    }

    public String getOwnerName() {
        return ownerName;
    }

    public void setOwnerName(String ownerName) {
        this.ownerName = ownerName;
    }

    @Override
    public int describeContents() {
        // Returns 0 because no field holds a file descriptor.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.localImageUrl);
        dest.writeString(this.username);
        dest.writeString(this.phone_number);
        dest.writeString(this.user_id);
        dest.writeLong(this._id);
        dest.writeString(this.profile_pic);
        dest.writeByte(this.is_block ? (byte) 1 : (byte) 0);
        dest.writeByte(this.isSelected ? (byte) 1 : (byte) 0);
        dest.writeLong(this.unreadCount);
        dest.writeString(this.lastMessagetime);
        dest.writeString(this.lastMessage);
        dest.writeByte(this.isJabberBlock ? (byte) 1 : (byte) 0);
        dest.writeLong(this.isTyping);
        dest.writeString(this.lastMessageId);
        dest.writeString(this.gender);
        // sipExtension precedes sipUserName here and in the reader; since both are strings,
        // swapping only one side would exchange the two values without any error.
        dest.writeString(this.sipExtension);
        dest.writeString(this.sipUserName);
        dest.writeString(this.status);
        dest.writeByte(this.isMute ? (byte) 1 : (byte) 0);
        dest.writeString(this.zExtra5);
        dest.writeInt(this.userType);
        dest.writeInt(this.isAppUser);
        dest.writeString(this.isBroadcast);
        dest.writeString(this.broadcastUsers);
        dest.writeString(this.jabberUserName);
        dest.writeString(this.fulljabberUserName);
        dest.writeString(this.isArchieved);
        dest.writeString(this.ownerName);
        dest.writeString(this.statusMesage);
        dest.writeString(this.statusMesageTime);
        dest.writeString(this.groupusers);
        dest.writeByte(this.isLastseen ? (byte) 1 : (byte) 0);
        dest.writeByte(this.isProfile ? (byte) 1 : (byte) 0);
        dest.writeByte(this.isStatus ? (byte) 1 : (byte) 0);
        dest.writeByte(this.isPinned ? (byte) 1 : (byte) 0);
        dest.writeString(this.muteTimestart);
        dest.writeString(this.muteTimeset);
    }

    /**
     * Reads fields back in exactly the order writeToParcel wrote them; any non-zero byte restores
     * a boolean as true.
     */
    protected ChatDBUser(Parcel in) {
        this.localImageUrl = in.readString();
        this.username = in.readString();
        this.phone_number = in.readString();
        this.user_id = in.readString();
        this._id = in.readLong();
        this.profile_pic = in.readString();
        this.is_block = in.readByte() != 0;
        this.isSelected = in.readByte() != 0;
        this.unreadCount = in.readLong();
        this.lastMessagetime = in.readString();
        this.lastMessage = in.readString();
        this.isJabberBlock = in.readByte() != 0;
        this.isTyping = in.readLong();
        this.lastMessageId = in.readString();
        this.gender = in.readString();
        this.sipExtension = in.readString();
        this.sipUserName = in.readString();
        this.status = in.readString();
        this.isMute = in.readByte() != 0;
        this.zExtra5 = in.readString();
        this.userType = in.readInt();
        this.isAppUser = in.readInt();
        this.isBroadcast = in.readString();
        this.broadcastUsers = in.readString();
        this.jabberUserName = in.readString();
        this.fulljabberUserName = in.readString();
        this.isArchieved = in.readString();
        this.ownerName = in.readString();
        this.statusMesage = in.readString();
        this.statusMesageTime = in.readString();
        this.groupusers = in.readString();
        this.isLastseen = in.readByte() != 0;
        this.isProfile = in.readByte() != 0;
        this.isStatus = in.readByte() != 0;
        this.isPinned = in.readByte() != 0;
        this.muteTimestart = in.readString();
        this.muteTimeset = in.readString();
    }

    /**
     * Android looks up this static CREATOR to rebuild objects from a Parcel; createFromParcel
     * delegates to the Parcel constructor and newArray returns an array of nulls of the given
     * size.
     */
    public static final Creator<ChatDBUser> CREATOR = new Creator<ChatDBUser>() {
        @Override
        public ChatDBUser createFromParcel(Parcel source) {
            return new ChatDBUser(source);
        }

        @Override
        public ChatDBUser[] newArray(int size) {
            return new ChatDBUser[size];
        }
    };

    public String getStatusMesage() {
        return statusMesage;
    }

    public void setStatusMesage(String statusMesage) {
        this.statusMesage = statusMesage;
    }

    public String getStatusMesageTime() {
        return statusMesageTime;
    }

    public void setStatusMesageTime(String statusMesageTime) {
        this.statusMesageTime = statusMesageTime;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj instanceof ChatDBUser) {
            final ChatDBUser other = (ChatDBUser) obj;
            // Equality uses only _id, so two users that both keep the default _id of 0 compare
            // equal whatever their other fields hold.
            return this._id == other._id;
        }
        // For null or any non-ChatDBUser object this falls to Object.equals, which compares
        // identity and so returns false.
        return super.equals(obj);
    }

    @Override
    public int hashCode() {
        // Folds the 64-bit _id into 32 bits by XORing its high half onto its low half, the same
        // result Long.hashCode gives, which keeps it consistent with equals. For example _id 5
        // gives 5, and _id 4294967296 (1L << 32) gives 1.
        return (int) (_id ^ (_id >>> 32));
    }

    public boolean isLastseen() {
        return isLastseen;
    }

    public void setLastseen(boolean lastseen) {
        isLastseen = lastseen;
    }

    public boolean isProfile() {
        return isProfile;
    }

    public void setProfile(boolean profile) {
        isProfile = profile;
    }

    public boolean isStatus() {
        return isStatus;
    }

    /**
     * Overloads setStatus(String): this one sets the boolean isStatus, the other sets the status
     * text, and the argument type alone picks which field changes.
     */
    public void setStatus(boolean status) {
        isStatus = status;
    }

    @Override
    public String getTitle() {
        // Unlike toString there is no phone-number fallback, so this returns null when username
        // was never set, or "" after setUsername(null).
        return getUsername();
    }

    public boolean isPinned() {
        return isPinned;
    }

    public void setPinned(boolean pinned) {
        isPinned = pinned;
    }

    public String getMuteTimestart() {
        return muteTimestart;
    }

    public void setMuteTimestart(String muteTimestart) {
        this.muteTimestart = muteTimestart;
    }

    public String getMuteTimeset() {
        return muteTimeset;
    }

    public void setMuteTimeset(String muteTimeset) {
        this.muteTimeset = muteTimeset;
    }
}
