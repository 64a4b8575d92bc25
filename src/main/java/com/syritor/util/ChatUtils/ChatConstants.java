/*
 * Gathers the chat code's shared values: send-status and direction codes, string keys and
 * '#'-ended prefixes, the JSON 'type' tags used by MessageUtills, request codes for activity
 * results and permission prompts, negative menu ids and groups of Android permission names. Almost
 * every member is a compile-time constant. groups, TOTALRECORDS, ADDNEWGROUPINDB and the three
 * permission arrays are mutable statics, so a change made anywhere in the process is seen by every
 * other reader.
 */
package com.syritor.util.ChatUtils;

import android.Manifest;

import com.syritor.model.chatmodel.api_responsemodel.Group;

import java.util.List;

public class ChatConstants {
    public static final String KYC  = "kyc";
    public static final String WORD_SPACE_ENTITY  = "";
    public static final int CHAT_SENT_FAILED = 0;
    public static final int CHAT_SENT  = 1;
    public static  final int CHAT_NOT_SENT = 1;
    public static final int CHAT_DELIVER  = 2;
    public static final int CHAT_SEEN  = 3;
    public  static  final String RICHTEXTTYPE="link";
    public static final int INCOMING  = 1;
    public static final int OUTGOING  = 0;
    public static final String USER_ID = "user_id";
    public static final String USER_XAMPNAME  = "user_xampname";
    public static final String USER_XAMPPROFILEPIC = "user_xampprofile";
    public static final String USER_XAMPPASSWORD = "user_xamppassword";
    public static final  String VERIFICATION_CODE ="verification_code";
    public static final String DIGIDBPASSOWRD= "DB_PASSWORD_PLACEHOLDER";
    public static final  String DELETEHASH="delete#";
    /**
     * Package-private, as are GROUPMEMBERSHASH, GROUPPROFILEIMAGECHANGE and GROUPNOTIFICATIONTYPE,
     * so only classes in com.syritor.util.ChatUtils can read these four keys.
     */
    static final String DELETEGROUPHASH="delete_group#";
    public static final String DELETEGROUPEXIT="deleteGroup#";
    public static final  String DELETERECIEVERMESSAGE="deleterecievermessage#";
    public static final  String UPDATEMESSAGEHASH="update#";
    public static final  String CHATUSER="chat_user";
    public static final  String CHATUSERPRESENCEHASH="chatDBUser#";
    public static final  String PRESENCEHASH="presence#";
    public static final  String LASTSEENHASH="lastseen#";
    public static final  String CHAT_RECEIVE_MESSAGE="chat_receive_message";
    public static final  String PROFILEIMAGECHANGE="profilePic#";
    /**
     * These refresh keys are digit strings, so they must be compared with equals as text, not
     * parsed and compared as numbers.
     */
    public static final  String BROADCASTREFRESHONUPDATE="100000002";
    public static final  String CONTACT_SYNC_HASH="contact_sync";
    public static final  String CONTACTINITIALIZE="contact_initialize#";
    public static final  String GROUPCREATED="groupCreated";
    public static final  String CONCENTIUMCONTACTREGISTERED="consentiumContactRegistered";
    public static final  String CONTACTSYNCED="contactSynced";
    public static final  String GROUPNAME_PREFIX="tkngroup";
    public static final  String CHANNEL_NAME_PREFIX="tknchannel";
    public static final  String BROADCASTNAME_PREFIX="tknbroadcast";
    public static final  String GROUPREFRESHONUPDATE="100000001";
    public static final  String GROUPREFRESHONUPDATEIMAGE="100000001";
    public static final  String NETWORKLOST="networklost#";
    public static final  String STOPRECIEVEDLOCATION="sropreceivedlocation#";
    public static final  String GROUPRECIEVEMESSAGE="#groupmessagea#!@%()&&&cbghjkl~!!";
    public static final  String DOCTYPECODE="#doca#!@%()&&&cbghjkl~!!";
    public static final  String CREATEGROUP="createGroup";
    /**
     * Not final, so any class may reassign this key at run time, and every later reader gets the
     * new text.
     */
    public static String ADDNEWGROUPINDB="chatDBGroup#";
    static final String GROUPMEMBERSHASH="group_members#";
    public static  final String CRYPTO_OUT_Original_Amt_SEPARATOR ="__CRYPT@_@UT_@rigin@l_Amt_S3P@R@T@R__";
    /**
     * Ends with a slash, so a stored object key can be appended directly to form the full address.
     */
    public   static final String AMAZON_BUCKETURL = "https://api-gateway.example/Stage/";
    public   static final String CRYPTO_OUT_SEPARATOR ="__CRYPT@_@UT@_SEP@AR@T@R__";
    public  static  final  String PROFILESTATUSCHANGE="profileStatus";
    /**
     * Starts with the same text as PROFILEIMAGECHANGE, so a test for the 'profilePic#' prefix also
     * matches this group form. Test for this longer value first when the two must be told apart.
     */
    static final  String GROUPPROFILEIMAGECHANGE="profilePic#group/";
    public  static final  String UPDATEUSER="updateUser#";
    public  static final  String UPDATEMESSAGE="updateMessage#";
    /**
     * MessageUtills writes this value as the 'type' field of each group notification JSON it
     * builds.
     */
    static final String GROUPNOTIFICATIONTYPE="group_notification";
    public static final String OFFLINEGROUPNOTIFICATION="offlinegroupnotification";
    public static final String OFFLINEGROUPJOINNOTIFICATION="offlinegroupjoinnotification";
    public static final String OFFLINEONETOONECHATPUSH="offlineNotification";
    public static final  String ACKNOWLEGETTPE="acknowledge";
    public static final  String PROGRESSDOWNLOADHASH="progress#";
    public static final  String DOWNLOADEDFILEPATH="downloadedfilepath#";
    public static final  String DOWNLOADINGDONEFLAG="download_done_flag#";
    public static final  String DOWNLOADINGFIALEDFLAG="download_fail_flag#";
    public static final  String RESTARTLOADER="restartLoader#";
    public static final  String MESSAGE_TO_USER="MESSAGE_TO_USER";
    public static final  String MESSAGE_ID="MESSAGE_ID";
    /**
     * MessageUtills writes these tags as the 'type' field of its message JSON,
     * MEDIA_TYPE_CRYPTO_SENT included and MEDIA_TYPE_LOCATION excepted. RICHTEXTTYPE and REPLYTYPE
     * play the same role for link and reply bodies.
     */
    public static final  String MEDIA_TYPE_IMAGE="image";
    public static final  String MEDIA_TYPE_VIDEO="video";
    public static final  String MEDIA_TYPE_DOC="doc";
    public static final  String MEDIA_TYPE_AUDIO="audio";
    public static final  String MEDIA_TYPE_LOCATION="location";
    public static final  String MEDIA_TYPE_CONTACT="contact";
    public static final String MEDIA_TYPE_CRYPTO_SENT = "crypto";


    public static final  int REQUEST_SEND_CRYPTO = 999;
    public static final  int PERMISSIONS_REQUEST_LOCATION=11;
    /**
     * Evaluates to 12, one above the location request code.
     */
    public static final  int PERMISSIONS_REQUEST_CAMERA=11+1;
    public static final  int PERMISSIONS_REQUEST_CHAT=11;
    public static final  int PERMISSIONS_REQUEST_STORAGE1=14;
    public static final  int PERMISSIONS_REQUEST_AUDIO=15;
    public static final  int PERMISSION_REQUEST_CONTACT=16;
    public static final  int AUDIO_FILE_SEND=36;
    public static final  int CHANNEL_MEMBER_SELECTION_REQUEST=9;
    public static final  int GROUP_MEMBER_SELECTION_REQUEST=8;
    public static final  int PLACE_PICKER_REQUEST=107;
    public static final  int CONTACT_SHARE_CODE=108;
    /**
     * A consecutive run from -1234 down to -1239; being negative, none of them can equal a
     * positive request code declared here.
     */
    public static final  int CREATEGROUPID=-1234;
    public static final  int CREATESECRETID=-1235;
    public static final  int BROADCASTID=-1236;
    public static final  int ADDCONTACTID=-1237;
    public static final  int INVITEFRIEND=-1238;
    public static final  int CONTACTSHELP=-1239;

    public static final  String SLASAHCONSTANT="slashconstantpart#";
    public static final  String REPLYTYPE="reply";

    public static final  String UNSTAR="message_unstared";
    public static final String STAR="message_stared";
    public static final  int SELECT_FORWARD_USER=35;
    public static final  int PROFILESETTINGS=4001;
    public static final  int PERMISSIONSETTINGS=9;

    public static   final String BLOCKUSER="BLOCK";
    public static   final String UNBLOCKUSER="UNBLOCK";
    public static   final String EXPORTCHATPREFIX="tknexportchat#";
    public static   final String USERWALLPAPERPREFIX="tknwallpaper";
    public static   final String LOGOUTUSER="userAlreadyLoggedIn";
    public static final  String TIMERHASH="timer#";

    public static final  int SELECT_ALL=18;
    public static final  int SELECT_UNREAD=19;
    public static final  int EDIT=17;
    /**
     * Begins with '/', so it can be joined straight onto a directory path without adding a
     * separator.
     */
    public  static final  String SYNC_FILE_PATH="/xcontact.sync";
    public static final String  SENDER="sender";
    public static final String  RECEIVER="receiver";
    public static final  String ONEWEEK="1weeks";
    public static final  String ONEYEAR="1years";
    public static final  String EIGHTHOURS="8hours";
    public static final  int CLOSEACTIVITY=4000;
    public static  final String NOIMAGE="no image";
    public static  final String SECRETMESSAGEFORMATE="\u0f3c  \u0c66 \u2038 \u0c66  \u0f3d";
    public static final String BLOCKUSERHASH="blockuser#";
    public  static  final String UNBLOCK="unblock";
    /**
     * 20971520 is 20 × 1024 × 1024, that is 20 MiB when the size is counted in bytes.
     */
    public static final  long MIN_VIDEO_SIZE_TO_COMPRESS   = 20971520;
    /**
     * Shared, mutable and not set here: it stays null until some caller assigns a list, and every
     * caller then sees that same list.
     */
    public static List<Group> groups;
    /**
     * Mutable and starting at 15; a write anywhere changes the value for all later readers.
     */
    public static int TOTALRECORDS=15;
    /**
     * Public and non-final, so both the array reference and its elements can be replaced by any
     * caller. Each entry is an Android manifest permission name.
     */
    public static String[] PERMISSIONS_CAMERA = {
            Manifest.permission.CAMERA,
    };

    public static String[] PERMISSIONS_STORAGE = {
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };

    /**
     * Asks for location, microphone and camera in one group; CAMERA also appears alone in
     * PERMISSIONS_CAMERA.
     */
    public static String[] CHAT_PERMISSION = {
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.RECORD_AUDIO,
            Manifest.permission.CAMERA
    };



}
