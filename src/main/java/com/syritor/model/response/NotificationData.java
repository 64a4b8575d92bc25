/*
 * Holds a push notification payload parsed by Gson, with flat string fields for the sender,
 * recipient, type, title, body and time stamp. Every field, including body and recipient, is a
 * String, so structured content arrives as text and any further parsing is up to the caller. The
 * nested BodyClass and Recipient describe user shapes with an id, legalName, userName and a
 * UserSetting, and UserSetting holds deviceFCMId, an id and a profile picture. Nothing in this
 * class converts the string fields into those types.
 */
package com.syritor.model.response;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class NotificationData {

    @SerializedName("activity_user_id")
    @Expose
    private String activity_user_id;

    @SerializedName("body")
    @Expose
    private String body;

    @SerializedName("group_name")
    @Expose
    private String group_name;

    /**
     * The JSON key is "msg" while the field and its accessors say message, so code that builds or
     * reads the raw payload must use "msg".
     */
    @SerializedName("msg")
    @Expose
    private String message;
    @SerializedName("name")
    @Expose
    private String name;

    /**
     * Stored as the raw string from the payload with no format enforced, so sorting by it compares
     * text, not time.
     */
    @SerializedName("notificationTimeStamp")
    @Expose
    private String notificationTimeStamp;
    /**
     * push_type and type are separate keys, both plain strings, and neither is checked against a
     * set of allowed values here.
     */
    @SerializedName("push_type")
    @Expose
    private String push_type;
    @SerializedName("recipient")
    @Expose
    private String recipient;

    @SerializedName("sendBy")
    @Expose
    private String sendBy;
    @SerializedName("title")
    @Expose
    private String title;
    @SerializedName("type")
    @Expose
    private String type;

    public String getActivity_user_id() {
        return activity_user_id;
    }

    public String getBody() {
        return body;
    }

    public String getGroup_name() {
        return group_name;
    }

    public String getMessage() {
        return message;
    }

    public String getName() {
        return name;
    }

    public String getNotificationTimeStamp() {
        return notificationTimeStamp;
    }

    public String getPush_type() {
        return push_type;
    }

    public String getRecipient() {
        return recipient;
    }

    public String getSendBy() {
        return sendBy;
    }

    public String getTitle() {
        return title;
    }

    public String getType() {
        return type;
    }

    public void setActivity_user_id(String activity_user_id) {
        this.activity_user_id = activity_user_id;
    }

    public void setBody(String body) {
        this.body = body;
    }

    public void setGroup_name(String group_name) {
        this.group_name = group_name;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setNotificationTimeStamp(String notificationTimeStamp) {
        this.notificationTimeStamp = notificationTimeStamp;
    }

    public void setPush_type(String push_type) {
        this.push_type = push_type;
    }

    public void setRecipient(String recipient) {
        this.recipient = recipient;
    }

    public void setSendBy(String sendBy) {
        this.sendBy = sendBy;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setType(String type) {
        this.type = type;
    }

    /**
     * These nested classes are not static, so creating one outside Gson needs an enclosing
     * NotificationData, as in data.new BodyClass().
     */
    public class BodyClass {
        @SerializedName("countryCode")
        @Expose
        private String countryCode;

        /**
         * id and userId are boxed Integers read from separate keys, so each is null when its key
         * is absent and the two can hold different values.
         */
        @SerializedName("id")
        @Expose
        private Integer id;

        @SerializedName("legalName")
        @Expose
        private String legalName;

        @SerializedName("phoneNo")
        @Expose
        private String phoneNo;

        @SerializedName("userId")
        @Expose
        private Integer userId;

        @SerializedName("userName")
        @Expose
        private String userName;

        /**
         * Both BodyClass and Recipient read their settings from the key "UserSetting" with a
         * capital U, following the payload rather than Java naming.
         */
        @SerializedName("UserSetting")
        @Expose
        private UserSetting userSetting;

        public String getCountryCode() {
            return countryCode;
        }

        public Integer getId() {
            return id;
        }

        public String getLegalName() {
            return legalName;
        }

        public String getPhoneNo() {
            return phoneNo;
        }

        public Integer getUserId() {
            return userId;
        }

        public String getUserName() {
            return userName;
        }

        public UserSetting getUserSetting() {
            return userSetting;
        }

        public void setCountryCode(String countryCode) {
            this.countryCode = countryCode;
        }

        public void setId(Integer id) {
            this.id = id;
        }

        public void setLegalName(String legalName) {
            this.legalName = legalName;
        }

        public void setPhoneNo(String phoneNo) {
            this.phoneNo = phoneNo;
        }

        public void setUserId(Integer userId) {
            this.userId = userId;
        }

        public void setUserName(String userName) {
            this.userName = userName;
        }

        public void setUserSetting(UserSetting userSetting) {
            this.userSetting = userSetting;
        }
    }

    /**
     * Holds the deviceFCMId string, a boxed id and a profilePicture string, each of which is null
     * when its key is absent.
     */
    public class UserSetting {
        @SerializedName("deviceFCMId")
        @Expose
        private String deviceFCMId;

        @SerializedName("id")
        @Expose
        private Integer id;

        @SerializedName("profilePicture")
        @Expose
        private String profilePicture;

        public String getDeviceFCMId() {
            return deviceFCMId;
        }

        public Integer getId() {
            return id;
        }

        public String getProfilePicture() {
            return profilePicture;
        }

        public void setDeviceFCMId(String deviceFCMId) {
            this.deviceFCMId = deviceFCMId;
        }

        public void setId(Integer id) {
            this.id = id;
        }

        public void setProfilePicture(String profilePicture) {
            this.profilePicture = profilePicture;
        }
    }

    /**
     * A lighter user record than BodyClass, without countryCode, phoneNo or userId, that uses the
     * same UserSetting type.
     */
    public class Recipient {
        @SerializedName("id")
        @Expose
        private Integer id;

        @SerializedName("legalName")
        @Expose
        private String legalName;

        @SerializedName("userName")
        @Expose
        private String userName;

        @SerializedName("UserSetting")
        @Expose
        private UserSetting userSetting;

        public Integer getId() {
            return id;
        }

        public String getLegalName() {
            return legalName;
        }

        public String getUserName() {
            return userName;
        }

        public UserSetting getUserSetting() {
            return userSetting;
        }

        public void setId(Integer id) {
            this.id = id;
        }

        public void setLegalName(String legalName) {
            this.legalName = legalName;
        }

        public void setUserName(String userName) {
            this.userName = userName;
        }

        public void setUserSetting(UserSetting userSetting) {
            this.userSetting = userSetting;
        }
    }
}
