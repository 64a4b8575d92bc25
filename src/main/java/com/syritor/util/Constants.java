/*
 * Holds keys and settings that the app shares as static fields: intent-extra and JSON field names,
 * request tags, numeric request codes, host names, URL fragments and some process-wide mutable
 * values. Many fields are compile-time constants, but BASE_BUCKET_URL, BASE_VIDEO_BUCKET_URL,
 * MENUFACTURER_MODEL and OS are computed once when the class is initialized, by calling
 * AppSettings and Utils, and they keep that result afterwards. Several public non-final fields,
 * such as the privacy values, WORDS_LIST and KycStatus, act as global variables that any class can
 * read or overwrite.
 */
package com.syritor.util;

import com.amazonaws.regions.Regions;

import java.util.ArrayList;

public class Constants {


    /**
     * FLOW_KEY and RESEND_KEY are keys, not values. The sender and the reader of the same extra or
     * field must both use the constant so that the lowercase text matches exactly.
     */
    public static final String FLOW_KEY = "flow";
    public static final String RESEND_KEY = "resend";
    /**
     * Package-private, so only classes in com.syritor.util can use it.
     */
    static final String ACTION_REDEEMPOINTS = "ACTION_REDEEMPOINTS";
    /**
     * Ends with the scheme separator, so it is prefixed directly to a bare host, as
     * BASE_VIDEO_BUCKET_URL does below.
     */
    public static final String HTTP_PROTOCOL = "https://";
    /**
     * Ends with a dot, so a suffix can be appended to form a name under the app's package.
     */
    public static final String APP_PACKAGE_NAME = "com.syritor.";
    public static final String OTP_KEY = "otp";
    public static final String PHNO_KEY = "phNo";
    public static final String COUNTRYCODE_KEY = "countryCode";
    /**
     * The stored key is the short lowercase text, not the field name, so readers must look it up
     * through this constant.
     */
    public static final String KEY_SHOWTRANSACTION = "key";
    public static final String KEY_FLOW_SHOWTRANSACTION = "SHOW_TRANSACTION";
    public static final String KEY_CHANNEL_ID = "KEY_CHANNEL_ID";
    public static final String KEY_CHANNEL_NAME = "KEY_CHANNEL_NAME";
    public static final String KEY_CHANNEL_DESCRIPTION = "KEY_CHANNEL_DESCRIPTION";
    public static final String KEY_CHANNEL_IMAGE = "KEY_CHANNEL_IMAGE";
    /**
     * Unlike the neighbouring keys, its text drops the KEY_ prefix of the field name. Code that
     * compares raw text must use the value.
     */
    public static final String KEY_CHANNEL_TYPE = "CHANNEL_TYPE";
    public static final String KEY_INTENT_FLAG = "KEY_INTENT_FLAG";
    public static final String KEY_INTENT_TOPIC = "KEY_INTENT_TOPIC";
    public static final String KEY_INTENT_IS_START_LIVE_LOCATION = "KEY_INTENT_IS_START_LIVE_LOCATION";
    /**
     * REQUEST_CODE_LOCATION, VIEW_LOCATION_ME and VIEW_LOCATION_USER hold 51, 52 and 53, so one
     * result handler can tell the three requests apart by code.
     */
    public static final int REQUEST_CODE_LOCATION = 51;
    public static final String KEY_PUBLIC = "PUBLIC";
    public static final String KEY_PRIVATE = "PRIVATE";
    public static final String KEY_IS_CREATING_CHANNEL = "IS_CREATING_CHANNEL";
    /**
     * Package-private and non-final: only classes in com.syritor.util see it, and any of them may
     * reassign it at run time.
     */
    static String BASE_URL = "https://application.app-backend.example/";
    /**
     * Begins with an ampersand, so it must be appended to a URL that already carries a query
     * string after a question mark.
     */
    public static final String APIKEY = "&key=GOOGLE_API_KEY_PLACEHOLDER";
    public static final String HOST = "chat.example";
    /**
     * Evaluated once when the class is initialized, by passing the setting key and the literal
     * fallback to AppSettings.get. Because the field is final, later changes to that setting are
     * not seen here. The text has no scheme, so one must be prepended before it is used as a URL.
     */
    public static final String BASE_BUCKET_URL =AppSettings.get(AppSettings.KEY_BASE_BUCKET_URL, "gateway.app-backend.example/Stage/");

    /**
     * CONFERENCE_HOST and HOST are bare host names with no scheme or port, and the port is given
     * separately by PORT.
     */
    public static final String CONFERENCE_HOST = "conference.chat.example";
    public static final int PORT = 5222;
    /**
     * Ends with a slash, like BASE_URL, so relative paths are appended directly. It is also
     * package-private and reassignable.
     */
    static String BASE_URL_2 = "https://api.blockcypher.com/v1/btc/";
    /**
     * A Regions value from the AWS SDK. It names the same region as the default S3 endpoint used
     * to build BASE_VIDEO_BUCKET_URL.
     */
    final static public Regions DEFAULTREASON = Regions.EU_WEST_1;
    /**
     * A fixed User-Agent header value that identifies the requester as a desktop browser, not as
     * the app.
     */
    public static final String BROWSER_USER_AGENT = "Mozilla/5.0 (Windows; U; WindowsNT 5.1; en-US; rv1.8.1.6) Gecko/20070725 Firefox/2.0.0.6";

    public static final String AUTHINTENTEXTRA = "authIntentExtra";
    public static final String WALLETINTENTEXTRA = "walletIntentExtra";
    /**
     * KEY_JSON_* constants name fields inside JSON payloads, so they must match the other side
     * exactly, including case.
     */
    public static final String KEY_JSON_TOPIC = "topicName";
    public static final String KEY_JSON_LAT = "lati";
    /**
     * KEY_JSON_LON and KEY_JSON_MSG_LNG hold the same text, so they name one JSON field even
     * though they are separate constants.
     */
    public static final String KEY_JSON_LON = "long";
    public static final String KEY_JSON_MQQT_SERVICE_ID = "mqttId";

    public static final String KEY_JSON_IS_STOP = "isStop";
    public static final String KEY_JSON_IS_START_LOCATION = "isStartLiveLocation";
    public static final String KEY_JSON_IS_MESSAGE = "message_for_stop";
    public static final String KEY_JSON_DEVICE = "device";
    public static final String KEY_LATITUDE_DATA = "KEY_LATITUDE_DATA";
    public static final String KEY_LONGITUDE_DATA = "KEY_LONGITUDE_DATA";
    public static final String KEY_JSON_MSG_LAT = "lat";
    public static final String KEY_JSON_MSG_LNG = "long";
    public static final int CHAR_MAX_LENGTH = 24;

    public static final String KEY_LIVE_LOCATION_TIME_DATA = "KEY_LIVE_LOCATION_TIME_DATA";
    public static final String KEY_LIVE_LOCATION_COMMENT_DATA = "KEY_LIVE_LOCATION_COMMENT_DATA";

    public static final int VIEW_LOCATION_ME = 52;
    public static final int VIEW_LOCATION_USER = 53;

    public static final int CHANNLE_ID = -12310;

    public static final String ISGALLERY = "isGallery";
    public static final String ISIMAGEONLY = "isImageOnly";
    public static final String ISMULTISELECT = "isMultiSelect";
    /**
     * MEDIA_PICTURE and MEDIA_VIDEO are 0 and 1, which tell the two media kinds apart within one
     * int field.
     */
    public static final int MEDIA_PICTURE = 0;
    public static final int MEDIA_VIDEO = 1;
    public static final int REQUEST_IMAGE = 1;
    public static final int REQUEST_SELFIE = 1001;
    public static final int SCANQR = 1;
    /**
     * Query strings that begin with a question mark, so they fit only a URL that has no query yet.
     * For example, a path plus RESOULTION_100 gains width and height parameters of 100 each.
     */
    public static final String RESOULTION_10 = "?width=10&height=10";
    public static final String RESOULTION_100 = "?width=100&height=100";
    public static final String WEBVIEWTITLE_KEY = "title";
    public static final String WEBVIEWURL_KEY = "url";

    /**
     * A shared mutable int that starts at -1. Being static, it outlives any one screen, so a
     * reader sees whatever value the last writer left.
     */
    public static int SCROLL_TO_UNREAD_POSITION = -1;

    /**
     * Declared before BASE_VIDEO_BUCKET_URL because static initializers run in textual order and
     * that URL concatenates this field.
     */
    public static String VIDEO_BUCKET = "sampleapp.media";
    /**
     * Built once at class initialization from the endpoint, a slash, VIDEO_BUCKET and a trailing
     * slash. The endpoint comes from AppSettings, with HTTP_PROTOCOL plus the regional S3 host
     * passed as fallback. Reassigning VIDEO_BUCKET later does not rebuild this string.
     */
    public static String BASE_VIDEO_BUCKET_URL = AppSettings.get(AppSettings.KEY_S3_ENDPOINT, HTTP_PROTOCOL+"s3.eu-west-1.amazonaws.com")+"/"+VIDEO_BUCKET+"/";
    public static String MNEMONICDATA = "mnemonic_data";
    public static String SIGNUP_TERMS = "https://app-site.example/terms";
    public static String COIN_TITLE = "COIN_TITLE";
    public static String COIN_ABBR = "COIN_ABBR";
    public static String ALL = "ALL";
    public static String BITCOIN = "Bitcoin";
    public static String USD = "USD";
    public static String WEEK = "week";
    public static String DAY = "day";
    public static String MONTH = "month";
    public static String QUARTER = "Quarter";
    public static String HOUR = "hour";
    public static String YEAR = "year";
    /**
     * COIN_AMOUNT through TRANSACTION_FEES carry the package prefix in their text. FROM_ADDRESS
     * stores text ending in COIN_ADDRESS, not FROM_ADDRESS, so readers must use the constant.
     */
    public static String COIN_AMOUNT = "com.syritor.COIN_AMOUNT";
    public static String FROM_ADDRESS = "com.syritor.COIN_ADDRESS";
    public static String TRANSACTION_ID = "com.syritor.TRANSACTION_ID";
    public static String TRANSACTION_FEES = "com.syritor.TRANSACTION_FEES";

    /**
     * Holds the same text as VIDEO_BUCKET but is final, so it keeps that value even if
     * VIDEO_BUCKET is reassigned.
     */
    public static final String BUCKET_ = "sampleapp.media";
    public static final String BUCKET_KYC_ = "sampleapp.kyc";
    public static final String COGNITO_POOL_ID = "COGNITO_IDENTITY_POOL_ID_PLACEHOLDER";

    /**
     * Request tags are compared as text, so each one is identified only by its value.
     * CREATEGROUPPRESENTER stores CREATEGROUP, without the suffix of its name.
     */
    public static final String FETCHGROUPINFO = "FETCHGROUPINFO";
    public static final String GETGROUPFROMSERVER = "GETGROUPFROMSERVER";
    /**
     * REQUEST_GROUP, REQUEST_CHANNEL and REQUEST_BROADCAST are lowercase, unlike the uppercase
     * tags around them.
     */
    public static final String REQUEST_GROUP = "group";
    public static final String REQUEST_CHANNEL = "channel";
    public static final String REQUEST_BROADCAST = "broadcast";
    public static final String SYNCCONTACTWITHJSON = "SYNCCONTACTWITHJSON";
    public static final String GETCONTACTFROMJSON = "GETCONTACTFROMJSON";
    public static final String SETREPORT = "SETREPORT";
    public static final String FETCHMEMBER = "FETCHMEMBER";
    public static final String SETMUTEUSER = "SETMUTEUSER";
    public static final String UPDATEGROUPMEMBERDETAILS = "UPDATEGROUPMEMBERDETAILS";
    public static final String UPDATEGROUPINFOBYOWNER = "UPDATEGROUPINFOBYOWNER";
    public static final String UPDATEGROUPINFOBYMEMBER = "UPDATEGROUPINFOBYMEMBER";
    public static final String CREATEGROUPPRESENTER = "CREATEGROUP";
    public static final String ADDMEMBER = "ADDMEMBER";
    public static final String REMOVEMEMBER = "REMOVEMEMBER";
    public static final String DELETEBROADCASTPRESENTER = "DELETEBROADCASTPRESENTER";
    public static final String VERIFYESTIMATION = "VERIFYESTIMATION";
    public static final String FEESRATES = "FEESRATES";
    public static final String CREATEADDRESS = "CREATEADDRESS";
    public static final String COMMITTRANSACTION = "COMMITTRANSACTION";
    public static final String REFRESHTRANSACTION = "REFRESHTRANSACTION";

    public static final String STATUSMESSAGELIST = "STATUSMESSAGELIST";
    public static final String ADDSTATUSMESSAGE = "ADDSTATUSMESSAGE";
    public static final String STATUSDELETEMESSAGE = "STATUSDELETEMESSAGE";
    public static final String STATUSUPDATEMESSAGE = "STATUSUPDATEMESSAGE";
    public static final String CCMRULES = "CCMRULES";
    public static final String GETBALANCE = "GETBALANCE";
    public static final String GETCHART = "GETCHART";
    public static final String PRIVECYSETTINGS = "PRIVECYSETTINGS";
    public static final String UPDATEPROFILE = "UPDATEPROFILE";
    public static final String GETCONFIG = "GETCONFIG";
    public static final String MNEMONICLISTDATA = "MNEMONICLISTDATA";
    public static String TXN_RESET_PIN = "TXN_RESET_PIN";
    public static String PIN_CHECK = "PIN_CHECK";
    /**
     * VERSION is a compile-time constant and is inlined into OS. MENUFACTURER_MODEL is not a
     * compile-time constant.
     */
    public static final String VERSION = "1.6.8";
    /**
     * Utils.getDeviceName() runs once, when Constants is initialized, and its result stays fixed
     * for the rest of the process.
     */
    public static final String MENUFACTURER_MODEL = Utils.getDeviceName();
    /**
     * Built at class initialization from VERSION and MENUFACTURER_MODEL, which are declared above
     * it and so are already set. For a model text M it reads [Android-1.6.8-M] followed by two
     * spaces.
     */
    public static final String OS = "[Android-"+Constants.VERSION+"-"+MENUFACTURER_MODEL+"]  ";
    public static final String SENDTOKEN = "sendToken";
    public static final String RESTOREWALLET = "restoreWallet";
    public static final String ETH = "ETH";
    public static final String BTC = "BTC";
    public static final String BLOCKCHAIN_NAME = "main";
    public static final String DGLD = "DGLD";
    public static final String GLAM = "GLAM";
    public static final String USS = "GLAM";
    public static final String MESSAGE_PARAM_FOR_WORKER = "MessageParam";
    public static final int TOTALPAPERKEYPAGE = 6;
    public static final int TOTALPAPERKEYWORDS = 12;
    /**
     * A mutable list shared by the whole process and starting empty. ArrayList is not
     * synchronized, so callers must coordinate any access from more than one thread.
     */
    public static ArrayList<String> WORDS_LIST = new ArrayList<>();
    public static String LAST_SEEN_PRIVACY = "lastseenprivecy";
    public static String PROFILE_PRIVACY = "profileprivecy";
    public static String STATUS_PRIVACY = "statusprivecy";
    public static String ONLINE_PRIVACY = "onlineprivecy";
    public static String READ_PRIVACY = "readprivecy";
    /**
     * EVERYONE, MY_CONTACTS and NOBODY use mixed case, and equals comparisons against them are
     * case-sensitive.
     */
    public static String EVERYONE = "Everyone";
    public static String MY_CONTACTS = "MyContact";
    public static String NOBODY = "NoBody";
    /**
     * mLastSeen, mProfilePic, mStatus and mOnlineStatus are public mutable fields that start
     * empty. Every class shares them, and they reset when the process restarts.
     */
    public static String mLastSeen = "";
    public static String mProfilePic = "";
    public static String mStatus = "";
    public static String mOnlineStatus = "";
    public static final String WALLETINTENT = "walletIntent";
    public static String LINK_EXTRAS = "GROUP_INVITE_LINK";
    /**
     * LINK_PREFIX and LINK_PREFIX_CHANNEL are bare host names with no scheme.
     */
    public static String LINK_PREFIX = "group.chatapp.example";
    public static String LINK_PREFIX_CHANNEL = "channel.chatapp.example";
    public static String LINK_LOG_TAG = "INVITE";
    /**
     * Non-final, so the value 25 can be changed at run time, and every reader sees the change.
     */
    public static int FILE_LIMIT_TO_SHARE = 25;
    public static final String DEFAULT_GROUP_NAME = "SAMPLEAPP";
    /**
     * Dividing by this value moves an amount eight decimal places. For example, 150000000 /
     * BTC_DIVIDER gives 1.5.
     */
    public static final double BTC_DIVIDER = 100000000.0;
    /**
     * User-facing English text fixed in code, so it is not localized through string resources.
     */
    public static final String NETWORK_ERROR = "Network error, please try again later!";
    /**
     * The five phase labels are compared as text, so each one must stay distinct from the others.
     */
    public static String UPLOADING_GETTING_PRE_SIGNED_PHASE = "UPLOADING_GETTING_PRE_SIGNED_PHASE";
    public static String UPLOADING_VIA_PRE_SIGNED_URL_PHASE = "UPLOADING_VIA_PRE_SIGNED_URL_PHASE";
    public static String DOWNLOADING_GETTING_PRE_SIGNED_PHASE = "DOWNLOADING_GETTING_PRE_SIGNED_PHASE";
    public static String DOWNLOADING_VIA_PRE_SIGNED_URL_PHASE = "DOWNLOADING_VIA_PRE_SIGNED_URL_PHASE";
    public static String UPLOADING_ALL_MEDIA_VIA_PRE_SIGNED_URL = "UPLOADING_ALL_MEDIA_VIA_PRE_SIGNED_URL";


    /* GetStarted */
    public static final String GETSTARTED = "getStarted";
    public static final String PIN_CHANGED_SUCCESS = "PIN_CHANGED_SUCCESS";
    public static final String OTP_NOT_SENT = "OTP_NOT_SENT";
    public static final String OTP_SENT = "OTP_SENT";
    public static final String MAX_OTP_LIMIT_REACHED = "MAX_OTP_LIMIT_REACHED";


    /* Dash Fragment */
    public static final String CHAT = "dashChaat";
    public static final String TRANSACTION = "dashTransaction";

    public static final String GETSTARTEDWALLET = "getStartedWallet";
    public static final String IS_REGISTER = "is_register";
    public static final String FORGOT_PASSWORD = "FORGOT_PASSWORD";
    public static final String FORGOT_PIN = "FORGOT_PIN";
    public static final String VALIDATE_PIN = "VALIDATE_PIN";
    public static final String CHANGE_PIN = "CHANGE_PIN";
    public static final String CHANGEPINDATA = "changepindata";
    public static final String SETUPPIN = "setUpPin";
    public static final String STATUS_AVAILABLE = "Available";
    public static final String STATUS_BUSY = "Busy";
    public static final String STATUS_AT_WORK = "At work";
    public static final String STATUS_AT_MOVIES = "At the movies";
    public static final String STATUS_IN_MEETING = "In a meeting";
    /**
     * REFRESHTOKENCODE is 601 and REFRESHADDRESS is 602, distinct integers that one handler can
     * branch on.
     */
    public static final int REFRESHTOKENCODE = 601;
    /**
     * Has the same text as SIGNUP_TERMS and carries no language parameter. The _EN to _PL variants
     * add an l parameter with a two-letter language code.
     */
    public static final String TERMOFSERVICES = "https://app-site.example/terms";
    public static final String TERMOFSERVICES_EN = "https://app-site.example/terms/?l=en";
    public static final String TERMOFSERVICES_DE = "https://app-site.example/terms/?l=de";
    public static final String TERMOFSERVICES_FR = "https://app-site.example/terms/?l=fr";
    public static final String TERMOFSERVICES_ES = "https://app-site.example/terms/?l=es";
    public static final String TERMOFSERVICES_IT = "https://app-site.example/terms/?l=it";
    public static final String TERMOFSERVICES_PL = "https://app-site.example/terms/?l=pl";

    /**
     * Already selects English through the l parameter, unlike TERMOFSERVICES, which has no
     * parameter.
     */
    public static final String FAQ_LINK = "https://app-site.example/faq/?l=en";
    public static final String FAQ_LINK_DE = "https://app-site.example/faq/?l=de";
    public static final String FAQ_LINK_FR = "https://app-site.example/faq/?l=fr";
    public static final String FAQ_LINK_ES = "https://app-site.example/faq/?l=es";
    public static final String FAQ_LINK_IT = "https://app-site.example/faq/?l=it";
    public static final String FAQ_LINK_PL = "https://app-site.example/faq/?l=pl";



    public static final String PRIVACYPOLICY = "https://app-site.example/privacy";
    public static final String ANOTHER_TRANSACTION = "bad-txns-in-belowout";
    public static final String NETWORK_FEE_DUST = "dust";

    public static final int MAXPINLENGTH = 6;

    public static String CHAT_WALLET_USERNAME = "CHAT_WALLET_USERNAME";
    /**
     * Its stored text spells DISPALYNAME, which differs from the field name, so readers must use
     * the constant rather than retype the key.
     */
    public static String CHAT_WALLET_DISPLAYNAME = "CHAT_WALLET_DISPALYNAME";
    public static String CHAT_WALLET_SUCCESS_MESSAGE = "CHAT_WALLET_SUCCESS_MESSAGE";
    public static String CHAT_WALLET_VIEW_TRANSACTION_DETAILS = "CHAT_WALLET_VIEW_TRANSACTION_DETAILS";
    public static String CHAT_WALLET_TRANSACTION_REF = "CHAT_WALLET_TRANSACTION_REF";
    public static String CHAT_WALLET_TRANSACTION_AMOUNT_WITH_FEE = "CHAT_WALLET_TRANSACTION_AMOUNT_WITH_FEE";
    public static String CHAT_WALLET_TRANSACTION_AMOUNT = "CHAT_WALLET_TRANSACTION_AMOUNT";


    public static final String TRANSACTION_HISTORY = "TRANSACTION_HISTORY";
    public static final String RECEIVETOKEN = "receiveToken";
    public static String REFRESH_AUTHTOKEN_CALLBACK_API = "";
    /**
     * STATUS_SUCCESS and STATUS_MSG_SUCCESS are non-final, so comparisons read whatever value is
     * current, not necessarily true or Success.
     */
    public static boolean STATUS_SUCCESS = true;
    public static String STATUS_MSG_SUCCESS = "Success";
    /**
     * TAB_FROM_DATE_TAG and TAB_TO_DATE_TAG hold the lowercase start and end labels.
     */
    public static String TAB_FROM_DATE_TAG = "start";
    public static String TAB_TO_DATE_TAG = "end";
    public static String PROFILE_SECURITY_INTENT_KEY = "isProfileSecurity";

    /* Notification */
    public static final String ACTION_LOGOUT = "ACTION_LOGOUT";
    public static final String ACTION_CHANGELANGUAGE = "ACTION_CHANGELANGUAGE";
    public static final String ACTION_CHANGEPRIVECYOPTIONS = "ACTION_CHANGEPRIVECYOPTIONS";
    public static final String ACTION_CHANGEUSER = "ACTION_CHANGEUSER";
    /**
     * ACTION_REFRESH_DATA and ACTION_REFRESH_DATA_GROUP store lowercase text that does not follow
     * their names, and receivers must match that text exactly.
     */
    public static final String ACTION_REFRESH_DATA = "msg_refresh";
    public static final String ACTION_REFRESH_DATA_GROUP = "msg_refresh_group";
    public static final String ACTION_DELETE_MESSAGE = "ACTION_DELETE_MESSAGE";
    public static final String ACTION_DELETEGROUP = "ACTION_DELETEGROUP";
    public static final String ACTION_MUTE = "ACTION_MUTE";
    public static final String ACTION_DELETE = "ACTION_DELETE";
    public static final String ACTION_ADDCONTACT = "ACTION_ADDCONTACT";
    public static final String ACTION_BLOCKUSER = "ACTION_BLOCKUSER";
    public static final String ACTION_REMOVEMEMBER = "ACTION_REMOVEMEMBER";
    public static final String ACTION_GROUPTIMERCHANGE = "ACTION_GROUPTIMERCHANGE";
    public static final String ACTION_DELETESTATUS = "ACTION_DELETESTATUS";
    public static final String ACTION_DELETE_GROUPMESSAGE = "ACTION_DELETE_GROUPMESSAGE";
    public static final String ACTION_DELETE_USERCHAT = "ACTION_DELETE_USERCHAT";
    public static final String ACTION_AUTOFORCE = "ACTION_AUTOFORCE";

    /**
     * Three distinct labels for the connection state, compared as text.
     */
    public static final String CONNECT_TO_WIFI = "WIFI";
    public static final String CONNECT_TO_MOBILE = "MOBILE";
    public static final String NOT_CONNECT = "NOT_CONNECT";

    public static final int REFRESHADDRESS = 602;
    public static final String ADDRESS_CHECKER = "ADDRESS_CHECKER";

    public static final String DIALOGSTATUS = "DIALOGSTATUS";
    /**
     * DIALOGMESSAGE through DIALOGINPT2HINT store text spelled DAILOG, and only DIALOGSTATUS
     * stores its own name. Code that reads these keys must go through the constants.
     */
    public static final String DIALOGMESSAGE = "DAILOGMESSAGE";
    public static final String DIALOGTITLE = "DAILOGTITLE";
    public static final String DIALOGNEGATIVEMSG = "DAILOGNEGATIVEMSG";
    public static final String DIALOGPOSITIVEMSG = "DAILOGPOSITIVEMSG";
    public static final String DIALOGACTION = "DAILOGACTION";
    public static final String DIALOGINPT1HINT = "DAILOGINPT1HINT";
    public static final String DIALOGINPT2HINT = "DAILOGINPT2HINT";

    /**
     * Holds the same text as the platform's connectivity-change broadcast action, so it can serve
     * as that action when filtering intents.
     */
    public static final String CONNECTIVITY_ACTION = "android.net.conn.CONNECTIVITY_CHANGE";
    public static final String CHATPROFILEPRIVECY = "CHATPROFILEPRIVECY";
    public static final String CHATSTATUSPRIVECY = "CHATSTATUSPRIVECY";
    public static final String CHATLASTSEENPRIVECY = "CHATLASTSEENPRIVECY";
    public static final String CHATREADRECEIPTPRIVECY = "CHATREADRECEIPTPRIVECY";
    public static final String ONLINESTATUSPRIVACY = "ONLINESTATUSPRIVACY";
    public static final String MUTEGROUP = "MUTEGROUP";
    public static final String GETSERVERTIME = "GETSERVERTIME";
    /* Verification KYC */
    public static final String KYC_SUBMITDOCS = "KYC_SUBMITDOCS";
    public static final String KYC_GETDOCS = "KYC_GETDOCS";
    public static final String KYC_GETSTATUS = "KYC_GETSTATUS";
    public static final String GETPOINTHISTORY = "GETPOINTHISTORY";
    public static final String VIEWCOUNT = "VIEWCOUNT";
    public static final String REDEEMPOINTS = "REDEEMPOINTS";

    public static final String VERIFICATION_USER = "verification_user";
    /**
     * The status values are lowercase, and equals comparisons against them are case-sensitive.
     */
    public final static String  STATUS_PENDING = "pending";
    public final static String  STATUS_APPROVED = "approved";
    public final static String  STATUS_REJECTED = "rejected";
    public final static String  STATUS_SUBMITTED = "submitted";

    /**
     * Has no initializer, so KycStatus is null until some class assigns it, and readers must
     * handle null.
     */
    public static String KycStatus;

}
