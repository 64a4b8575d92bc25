package com.syritor.util.ChatUtils;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.provider.ContactsContract;
import android.util.Base64;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.amazonaws.auth.CognitoCachingCredentialsProvider;
import com.amazonaws.regions.Region;
import com.amazonaws.services.s3.AmazonS3;
import com.amazonaws.services.s3.AmazonS3Client;
import com.amazonaws.services.s3.S3ClientOptions;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.signature.ObjectKey;
import com.google.gson.Gson;
import com.syritor.BaseApp;
import com.syritor.R;
import com.syritor.database.groupmember.GroupMemberCursor;
import com.syritor.database.groupmember.GroupMemberQuery;
import com.syritor.database.message.MessageCursor;
import com.syritor.database.message.MessageQuery;
import com.syritor.database.message.MessageUpdate;
import com.syritor.database.message.Messages;
import com.syritor.database.user.RecordType;
import com.syritor.database.user.UserContract;
import com.syritor.database.user.UserCursor;
import com.syritor.database.user.UserQuery;
import com.syritor.database.user.UserValues;
import com.syritor.interfaces.chatinterface.ContactListCallback;
import com.syritor.model.camera.MediaData;
import com.syritor.model.chatmodel.ChatDBUser;
import com.syritor.model.chatmodel.Message;
import com.syritor.model.chatmodel.api_responsemodel.ContactListResponseModel;
import com.syritor.model.chatmodel.api_responsemodel.Group;
import com.syritor.model.request.UploadRequest;
import com.syritor.presenter.MediaUploadPresenter;
import com.syritor.services.chathelper.ChatSendGroupImageMessages;
import com.syritor.services.chathelper.ChatHelperService;
import com.syritor.services.chathelper.ChatSendMediaMessage;
import com.syritor.services.chathelper.ChatSendSecretMessage;
import com.syritor.services.chathelper.ChatService;
import com.syritor.ui.activities.chatmodule.ChatActivity;
import com.syritor.ui.activities.chatmodule.ChatContactSyncInitialize;
import com.syritor.ui.activities.chatmodule.ContactSelectionActivity;
import com.syritor.ui.activities.chatmodule.GroupChatActivity;
import com.syritor.util.AppPref;
import com.syritor.util.AppSettings;
import com.syritor.util.BasicUtils;
import com.syritor.util.Constants;
import com.syritor.util.DateUtils;
import com.syritor.util.SUtils;
import com.syritor.util.StringUtility;
import com.syritor.util.Utils;

import org.apache.commons.io.FilenameUtils;
import org.jivesoftware.smack.AbstractXMPPConnection;
import org.jivesoftware.smack.roster.Roster;
import org.jivesoftware.smack.roster.RosterEntry;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.jxmpp.jid.BareJid;
import org.jxmpp.jid.impl.JidCreate;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import io.realm.Realm;

/**
 * Static helpers of the chat screens and services: reading and writing the users, messages and
 * group members of the {@link com.syritor.database.ChatProvider} tables, the Base64 layer of the
 * message bodies, media URLs and uploads, Glide image loading, invite links, privacy labels and
 * the search bar of the list screens.
 * <p>
 * Flag columns of the user table hold "yes" or "no"; the type column holds a {@link RecordType}
 * ordinal as text. A chat is named by the local part of its JID (the group id for groups).
 */
public class ChatUtility {

    /** Domain of the users' JIDs. */
    private static final String XMPP_DOMAIN = "chat.example";

    private ChatUtility() {
    }

    /**
     * Told by {@link #setGlideImage(ImageView, String, String, boolean, onResourceReadyCallBack)}
     * when the full image has been shown: one method for a received image, the other for a sent
     * one.
     */
    public interface onResourceReadyCallBack {
        void onincomingResourceReady();

        void onOutgoingResourceready();
    }

    /**
     * A roster change for each of the users given by their JIDs (local part or full). Does nothing
     * while not logged in.
     */
    abstract static class RosterTask extends AsyncTask<String, Void, Void> {
        @Override
        protected Void doInBackground(String... jids) {
            AbstractXMPPConnection connection = ChatConnectionHelper.connection;
            if (connection == null || !connection.isAuthenticated()) {
                return null;
            }
            Roster roster = Roster.getInstanceFor(connection);
            for (String jid : jids) {
                if (!validateString(jid)) {
                    continue;
                }
                try {
                    change(roster, jid);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            return null;
        }

        abstract void change(Roster roster, String jid) throws Exception;
    }

    /** Adds the users to the XMPP roster and asks for their presence, then marks them subscribed. */
    public static class AddRosterAsynTask extends RosterTask {
        @Override
        void change(Roster roster, String jid) throws Exception {
            BareJid bareJid = bareJid(jid);
            if (roster.getEntry(bareJid) == null) {
                roster.createItemAndRequestSubscription(bareJid, localPart(jid), null);
            }
            setSubscribed(localPart(jid), "1");
        }
    }

    /** Removes the users from the XMPP roster (used when blocking) and clears their subscribed mark. */
    public static class RemoveRosterAsynTask extends RosterTask {
        @Override
        void change(Roster roster, String jid) throws Exception {
            RosterEntry entry = roster.getEntry(bareJid(jid));
            if (entry != null) {
                roster.removeEntry(entry);
            }
            setSubscribed(localPart(jid), "");
        }
    }

    // ---- small shared steps ----

    private static BareJid bareJid(String jid) throws Exception {
        return JidCreate.bareFrom(jid.contains("@") ? jid : jid + "@" + XMPP_DOMAIN);
    }

    private static String localPart(String jid) {
        return jid.split("@")[0];
    }

    private static void setSubscribed(String jid, String value) {
        UserValues values = new UserValues();
        values.setIsSubscribed(value);
        values.update(BaseApp.getAppContext().getContentResolver(), userQuery(jid));
    }

    private static UserQuery userQuery(String jid) {
        UserQuery query = new UserQuery();
        query.whereEjabberUsernameIn(jid);
        return query;
    }

    /** The signed-in user's XMPP user name. */
    private static String me(Context context) {
        return AppPref.getPreferences(context, "user_xampname");
    }

    private static boolean isYes(String value) {
        return "yes".equalsIgnoreCase(value);
    }

    private static String yesNo(boolean value) {
        return value ? "yes" : "no";
    }

    /** The text of a column that a cursor's own getters do not read, or null. */
    private static String column(Cursor cursor, String name) {
        int index = cursor.getColumnIndex(name);
        return index < 0 || cursor.isNull(index) ? null : cursor.getString(index);
    }

    /** One column of the first user row whose JID or phone is the id, or null. */
    private static String userField(Context context, String id, String columnName) {
        if (!validateString(id)) {
            return null;
        }
        UserQuery query = new UserQuery();
        query.whereEjabberUsernameIn(localPart(id));
        query.or();
        query.wherePhoneIn(localPart(id));
        UserCursor cursor = query.query(context.getContentResolver());
        String value = null;
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                value = column(cursor, columnName);
            }
            cursor.close();
        }
        return value;
    }

    /** Writes the values to the row of the JID and tells the chat lists. */
    private static void updateUser(Context context, String jid, UserValues values) {
        values.update(context.getContentResolver(), userQuery(jid));
        notifyUser(context, "chatDBUser#" + jid);
    }

    private static void notifyUser(Context context, String segment) {
        context.getContentResolver().notifyChange(Uri.withAppendedPath(UserContract.CONTENT_URI, segment), null);
    }

    private static void notifyMessage(Context context, String segment) {
        context.getContentResolver().notifyChange(Uri.withAppendedPath(Messages.CONTENT_URI, segment), null);
    }

    /** The messages of one chat: those sent from or to the JID. */
    private static MessageQuery chatMessages(String jid) {
        MessageQuery query = new MessageQuery();
        query.whereFromUserIn(jid);
        query.or();
        query.whereToUserIn(jid);
        return query;
    }

    // ---- users ----

    /**
     * The user or conversation of the cursor's current row.
     */
    public static ChatDBUser getUser(UserCursor cursor) {
        ChatDBUser user = new ChatDBUser();
        user.set_id(cursor.getRowId());
        user.setUsername(cursor.getDisplayName());
        user.setJabberUserName(cursor.getEjabberUsername());
        user.setFulljabberUserName(column(cursor, "full_ejabber_username"));
        user.setPhone_number(cursor.getPhone());
        user.setUser_id(cursor.getServerUserid());
        user.setProfile_pic(cursor.getImageurl());
        user.setLocalImageUrl(cursor.getImageurllocal());
        user.setLastMessage(cursor.getLastMessageTxt());
        user.setLastMessageId("" + cursor.getLastMessage());
        user.setLastMessagetime(cursor.getLastMessageTimestamp());
        user.setUnreadCount(toLong(cursor.getZextra1()));
        user.setIsTyping(cursor.getCurrentTypingStatus() == null ? 0 : cursor.getCurrentTypingStatus());
        user.setOnLine("online".equalsIgnoreCase(cursor.getCurrentUserStatus()));
        user.setGender(cursor.getGender());
        user.setIs_block(ChatConstants.BLOCKUSER.equalsIgnoreCase(cursor.getGender()));
        user.setStatus(cursor.getStatus());
        user.setStatusMesage(cursor.getStatus());
        user.setStatusMesageTime(cursor.getStatusTime());
        user.setIsMute(isYes(cursor.getIsMute()));
        user.setUserType((int) toLong(cursor.getType()));
        user.setIsAppUser(cursor.getIsAppuser() == null ? 0 : cursor.getIsAppuser());
        user.setIsBroadcast(cursor.getIsBroadcast());
        user.setBroadcastUsers(cursor.getBroadcastUsers());
        user.setIsArchieved(cursor.getIsArchieved() == null ? "no" : cursor.getIsArchieved());
        user.setOwnerName(cursor.getOwnerName());
        user.setLastseen(isYes(cursor.getIsLastseen()));
        user.setProfile(isYes(cursor.getIsProfile()));
        user.setStatus(isYes(cursor.getIsStatus()));
        user.setReadReceipts(isYes(column(cursor, "is_read_receipt")));
        user.setPinned(isYes(cursor.getIsPinned()));
        user.setMuteTimestart(cursor.getMuteTimeStart());
        user.setMuteTimeset(cursor.getMuteTimeSet());
        // A chat in secret (self-destruct) mode: "yes" and its timer in seconds.
        user.setSipUserName(yesNo(isYes(cursor.getIsSecret())));
        user.setSipExtension(cursor.getSecretTimeVal());
        return user;
    }

    private static long toLong(String value) {
        try {
            return value == null ? 0 : Long.parseLong(value.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /**
     * The name to show for a JID or phone number: "You" for the signed-in user, the stored
     * display name, or else the id itself.
     */
    public static String getUserName(String jid, Context context) {
        if (!validateString(jid)) {
            return "";
        }
        String id = localPart(jid);
        if (id.equalsIgnoreCase(me(context))) {
            return context.getString(R.string.you);
        }
        String name = userField(context, id, "display_name");
        return validateString(name) ? name : id;
    }

    /** The profile picture key of the user with that JID or phone number, or "". */
    public static String getProfileFromNumber(String number, Context context) {
        String key = userField(context, number, "imageurl");
        return key == null ? "" : key;
    }

    /** Whether the chat of the JID is muted. */
    public static boolean getIsMute(Context context, String jid) {
        return isYes(userField(context, jid, "is_mute"));
    }

    /** The self-destruct time of the chat in seconds, "15" when none is stored. */
    public static String getSelfDestructTiming(Context context, String jid) {
        String seconds = userField(context, jid, "secret_time_val");
        return validateString(seconds) ? seconds : "15";
    }

    /**
     * Whether a row belongs in the chat lists: a group only while the user is a member of it;
     * users, broadcasts and channels always.
     */
    public static boolean isValidUserForList(ChatDBUser user, String isVerifyed) {
        if (user.getUserType() == RecordType.GROUP.ordinal() && !"channel".equalsIgnoreCase(user.getIsBroadcast())) {
            return "1".equals(isVerifyed);
        }
        return true;
    }

    /** Opens the chat of the JID and closes the calling screen. */
    public static void redirectedToChat(Activity activity, String jid) {
        UserCursor cursor = userQuery(jid).query(activity.getContentResolver());
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                ChatDBUser user = getUser(cursor);
                activity.startActivity(user.getUserType() == RecordType.GROUP.ordinal()
                        ? GroupChatActivity.newIntent(activity, user, false)
                        : ChatActivity.newIntent(activity, user, false));
            }
            cursor.close();
        }
        activity.finish();
    }

    /**
     * Reads the presence of every app user from the roster into the user table, on a background
     * thread.
     */
    public static void refreshAllUsers(Context context) {
        final ContentResolver resolver = context.getContentResolver();
        new Thread(() -> {
            ChatConnectionHelper helper = ChatService.chatHelper;
            if (helper == null) {
                return;
            }
            UserQuery query = new UserQuery();
            query.whereIsAppuserIn(1);
            query.and();
            query.whereTypeIn("" + RecordType.USER.ordinal());
            UserCursor cursor = query.query(resolver);
            if (cursor == null) {
                return;
            }
            while (cursor.moveToNext()) {
                try {
                    helper.updatePresenceForUser(cursor.getEjabberUsername());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            cursor.close();
        }).start();
    }

    // ---- flags of a chat ----

    public static void updateMuteStatusinDB(String jid, boolean isMuted, Context context) {
        UserValues values = new UserValues();
        values.setIsMute(yesNo(isMuted));
        if (!isMuted) {
            values.setMuteTimeSet(null);
        }
        updateUser(context, jid, values);
    }

    /**
     * Mutes the chat until the UTC time in milliseconds (as text, possibly in exponent form),
     * keeping the period the user chose ("8hours", "1weeks", "1years").
     */
    public static void updateMuteTime(Context context, String jid, String untilUtc, String period) {
        UserValues values = new UserValues();
        values.setIsMute("yes");
        values.setMuteTimeSet(untilUtc);
        values.setMuteTimeStart(period);
        updateUser(context, jid, values);
    }

    /** Pins or unpins the chat; a newly pinned chat is listed after those already pinned. */
    public static void updatePinnedinDB(String jid, boolean isPinned, Context context) {
        UserValues values = new UserValues();
        values.setIsPinned(yesNo(isPinned));
        if (isPinned) {
            UserQuery pinned = new UserQuery();
            pinned.whereIsPinnedIn("yes");
            values.setIsPinnedPriority(pinned.count(context.getContentResolver()));
        }
        updateUser(context, jid, values);
    }

    public static void updateArchiveStatusinDB(String jid, boolean isArchived, Context context) {
        UserValues values = new UserValues();
        values.setIsArchieved(yesNo(isArchived));
        updateUser(context, jid, values);
    }

    /** Brings the chat back from the archive, e.g. when a message arrives or is sent. */
    public static void unarchiveChat(String jid, Context context) {
        updateArchiveStatusinDB(jid, false, context);
    }

    /** Archives (true) or unarchives (false) every chat. */
    public static void archiveorunarchiveallchats(Context context, boolean archive) {
        UserValues values = new UserValues();
        values.setIsArchieved(yesNo(archive));
        values.update(context.getContentResolver(), null);
        notifyUser(context, ChatConstants.RESTARTLOADER);
    }

    /** Turns the self-destruct mode of the chat on or off with its time in seconds. */
    public static void updateSecretStatusinDB(String jid, boolean isSecret, String seconds, Context context) {
        UserValues values = new UserValues();
        values.setIsSecret(yesNo(isSecret));
        values.setSecretTimeVal(seconds);
        updateUser(context, jid, values);
    }

    /** Stores whether the user is blocked ("BLOCK") or not ("UNBLOCK"). */
    public static void updateGenderinDB(String jid, boolean block, Context context) {
        UserValues values = new UserValues();
        values.setGender(block ? ChatConstants.BLOCKUSER : ChatConstants.UNBLOCKUSER);
        updateUser(context, jid, values);
    }

    // ---- chats and messages ----

    /**
     * The message of the cursor's current row, with its date header text and time of day taken
     * from its UTC timestamp.
     */
    public static Message getMessageFromCursor(MessageCursor cursor, Context context) {
        int incoming = cursor.getIncoming() == null ? 0 : cursor.getIncoming();
        ChatConnectionHelper.Type type;
        try {
            type = ChatConnectionHelper.Type.valueOf(cursor.getMsgType().toUpperCase(Locale.US));
        } catch (RuntimeException e) {
            type = incoming == ChatConstants.INCOMING ? ChatConnectionHelper.Type.TEXT_USER : ChatConnectionHelper.Type.TEXT_ME;
        }
        long utc = toLong(cursor.getUtcTimestamp());
        Message message = new Message(cursor.getText(), type, DateUtils.getOnlyTime(utc));
        message.set_id((int) cursor.getId());
        message.setMsgDate(DateUtils.getOnlyDay(context, utc));
        message.setMsgTimestamp(utc);
        message.setMsgAction(cursor.getAction());
        message.setLocalFileUrl(cursor.getResource());
        message.setFromUser(cursor.getFromUser());
        message.setToUser(cursor.getToUser());
        message.setUserid(cursor.getUser());
        String senderName = userField(context, cursor.getUser(), "display_name");
        message.setUserName(senderName == null ? "" : senderName);
        message.setIsError(cursor.getIsError() == null ? 0 : cursor.getIsError());
        message.setIsGroupUser(cursor.getIsGroup() == null ? "0" : cursor.getIsGroup());
        message.setIsbroadcast(cursor.getIsBroadcast() == null ? "no" : cursor.getIsBroadcast());
        message.setIsIncoming(incoming);
        message.setIsDeleted(cursor.getIsDeleted() == null ? "" : cursor.getIsDeleted());
        message.setIsSent(cursor.getIsSent() == null ? 0 : cursor.getIsSent());
        message.setSecretTime(cursor.getSecretTime() == null ? "" : cursor.getSecretTime());
        message.setStared(cursor.getStared() == null ? "" : cursor.getStared());
        message.setStanzaId(cursor.getStanzaId());
        String live = column(cursor, "is_start_location");
        message.setIs_start_location(live == null ? "" : String.valueOf("1".equals(live) || "true".equalsIgnoreCase(live)));
        message.setCurrent_lat(nonNull(column(cursor, "current_lat")));
        message.setCurrent_lon(nonNull(column(cursor, "current_lon")));
        message.setMqtt_id(nonNull(column(cursor, "mqtt_id")));
        message.setDuration(nonNull(column(cursor, "duration")));
        return message;
    }

    private static String nonNull(String value) {
        return value == null ? "" : value;
    }

    /** The JID of the chat a message belongs to: its sender when received, else its receiver. */
    private static String chatOf(Message message) {
        return message.getIsIncoming() == ChatConstants.INCOMING ? message.getFromUser() : message.getToUser();
    }

    /**
     * Whether a message row belongs to the chat of the JID (sent from or to it) and is shown
     * there; read receipts are not.
     */
    public static boolean checkIfValidMessage(MessageCursor cursor, String jid) {
        return jid != null && (jid.equalsIgnoreCase(cursor.getFromUser()) || jid.equalsIgnoreCase(cursor.getToUser()))
                && !ChatConnectionHelper.Type.ACKNOWLEDGE.name().equalsIgnoreCase(cursor.getMsgType());
    }

    /**
     * Whether the message may be selected (to copy, forward, star or delete it): false for a
     * self-destructing message, whose text carries {@link ChatConstants#SECRETMESSAGEFORMATE}.
     */
    public static boolean checkIfMessageisSecret(Message message) {
        return message.getMsg() == null || !message.getMsg().contains(ChatConstants.SECRETMESSAGEFORMATE);
    }

    /**
     * Deletes a message row. When it was the chat's last message, the message shown above it
     * (when of the same chat) becomes the last one.
     */
    public static void messageDelete(Message message, Context context, Message previous) {
        MessageQuery query = new MessageQuery();
        query.whereIdIn(message.get_id());
        query.delete(context.getContentResolver());
        String jid = chatOf(message);
        if (jid != null) {
            boolean sameChat = previous != null && jid.equals(chatOf(previous));
            replaceLastMessage(context, jid, message.get_id(), sameChat ? previous : null);
        }
    }

    /**
     * Deletes the message row of the cursor with its local media file, as a self-destructing
     * message ends.
     */
    public static void messageDeletewithCursor(MessageCursor cursor, Context context) {
        long id = cursor.getId();
        if (validateString(cursor.getResource())) {
            new File(cursor.getResource()).delete();
        }
        MessageQuery query = new MessageQuery();
        query.whereIdIn(id);
        query.delete(context.getContentResolver());
        boolean incoming = cursor.getIncoming() != null && cursor.getIncoming() == ChatConstants.INCOMING;
        String jid = incoming ? cursor.getFromUser() : cursor.getToUser();
        if (jid != null) {
            replaceLastMessage(context, jid, id, null);
        }
    }

    private static void replaceLastMessage(Context context, String jid, long deletedId, Message previous) {
        UserCursor cursor = userQuery(jid).query(context.getContentResolver());
        boolean wasLast = false;
        if (cursor != null) {
            wasLast = cursor.moveToFirst() && cursor.getLastMessage() != null && cursor.getLastMessage() == deletedId;
            cursor.close();
        }
        if (!wasLast) {
            return;
        }
        UserValues values = new UserValues();
        values.setLastMessage(previous != null ? previous.get_id() : 0);
        values.setLastMessageTxt(previous != null ? previous.getMsg() : "");
        updateUser(context, jid, values);
    }

    /** Deletes every message of the chat and leaves the chat listed with no last message text. */
    public static void clearuserChat(ChatDBUser user, Context context) {
        chatMessages(user.getJabberUserName()).delete(context.getContentResolver());
        UserValues values = new UserValues();
        values.setLastMessageTxt("");
        values.setZextra1("0");
        updateUser(context, user.getJabberUserName(), values);
    }

    /** Deletes every message of the chat and takes the chat off the chat list. */
    public static void deleteuserChat(ChatDBUser user, Context context) {
        chatMessages(user.getJabberUserName()).delete(context.getContentResolver());
        UserValues values = new UserValues();
        values.setLastMessage(0);
        values.setLastMessageTxt("");
        values.setZextra1("0");
        // A deleted chat leaves the pinned rows too, so that it stays out of the list until a new message.
        values.setIsPinned("no");
        values.update(context.getContentResolver(), userQuery(user.getJabberUserName()));
        notifyUser(context, ChatConstants.RESTARTLOADER);
    }

    /** Deletes all users, messages and group members, as when another user signs in. */
    public static void deleteAllChatData(Context context) {
        ContentResolver resolver = context.getContentResolver();
        new MessageQuery().delete(resolver);
        new UserQuery().delete(resolver);
        new GroupMemberQuery().delete(resolver);
        notifyUser(context, ChatConstants.RESTARTLOADER);
    }

    /** Whether the chat of the JID holds any message. */
    public static boolean isGroupContainsMessages(String jid, Context context) {
        MessageCursor cursor = chatMessages(jid).query(context.getContentResolver());
        if (cursor == null) {
            return false;
        }
        boolean any = cursor.getCount() > 0;
        cursor.close();
        return any;
    }

    /**
     * Marks a media message as being downloaded (without progress yet), so that binding it again
     * does not start a second download.
     */
    public static void updateMessageAction(Context context, long messageId) {
        MessageUpdate update = new MessageUpdate();
        update.setAction(ChatConnectionHelper.MultiMediaAction.PROGRESSDOWNLOADING.name().toLowerCase(Locale.US));
        MessageQuery query = new MessageQuery();
        query.whereIdIn(messageId);
        update.update(context.getContentResolver(), query);
    }

    /**
     * Stores the live-location state of a location message: whether it is still live, its last
     * position and its MQTT topic, in the row and in its JSON text.
     */
    public static void updateLiveLocationToDBMessage(Context context, Message message, boolean isLive, String latitude, String longitude, String topic) {
        MessageUpdate update = new MessageUpdate();
        update.setIsStartLocation(isLive);
        update.setCurrentLat(latitude);
        update.setCurrentLon(longitude);
        update.setMqttId(topic);
        try {
            JSONObject json = new JSONObject(message.getMsg());
            json.put(Constants.KEY_JSON_IS_START_LOCATION, isLive);
            update.setText(json.toString());
        } catch (JSONException | NullPointerException e) {
            e.printStackTrace();
        }
        MessageQuery query = new MessageQuery();
        query.whereIdIn(message.get_id());
        update.update(context.getContentResolver(), query);
        notifyMessage(context, "update#" + message.get_id());
    }

    /**
     * Marks every message of the user's own (a "..._me" type) that is not sent yet as failed, so
     * that it is sent again; an upload in progress becomes a failed upload.
     */
    public static void setAllMessagesStatusToFailed(Context context) {
        ContentResolver resolver = context.getContentResolver();
        MessageQuery pending = new MessageQuery();
        pending.whereIncomingIn(ChatConstants.OUTGOING);
        pending.and();
        pending.whereIsSentIn(0);
        pending.and();
        pending.whereIsErrorIn(0);
        MessageCursor cursor = pending.query(resolver);
        if (cursor == null) {
            return;
        }
        String uploading = ChatConnectionHelper.MultiMediaAction.UPLOADING.name().toLowerCase(Locale.US);
        String compressing = ChatConnectionHelper.MultiMediaAction.COMPRESSION.name().toLowerCase(Locale.US);
        while (cursor.moveToNext()) {
            if (cursor.getMsgType() == null || !cursor.getMsgType().toLowerCase(Locale.US).endsWith("_me")) {
                continue;
            }
            String action = cursor.getAction();
            MessageUpdate update = new MessageUpdate();
            update.setIsError(1);
            if (action != null && (action.equals(compressing) || action.equals(uploading) || action.startsWith(uploading + "#"))) {
                update.setAction(ChatConnectionHelper.MultiMediaAction.UPLOADINGFAIL.name().toLowerCase(Locale.US));
            }
            MessageQuery row = new MessageQuery();
            row.whereIdIn(cursor.getId());
            update.update(resolver, row);
            notifyMessage(context, "update#" + cursor.getId());
        }
        cursor.close();
    }

    /**
     * Resumes the countdown of a self-destructing message after a restart; a message whose time
     * has run out is deleted at once.
     */
    public static void schedule(Context context, long messageId, MessageQuery query, int secondsLeft) {
        if (secondsLeft <= 0) {
            query.delete(context.getContentResolver());
            notifyMessage(context, "delete#" + messageId);
        } else {
            ChatSendSecretMessage.startTimer(context, String.valueOf(secondsLeft), messageId);
        }
    }

    // ---- message bodies ----

    /**
     * Base64 of the UTF-8 text: the layer that message bodies carry under (or, for a receiver-side
     * delete, instead of) the AES of {@link SUtils#encrypt(String)}.
     */
    public static String getEncodedMessage(String text) {
        return Base64.encodeToString(text.getBytes(StandardCharsets.UTF_8), Base64.DEFAULT);
    }

    /**
     * Reverses {@link #getEncodedMessage(String)}. Text that is not Base64 is returned as it is.
     */
    public static String getDecodedMessage(String encoded) {
        if (encoded == null) {
            return "";
        }
        try {
            return new String(Base64.decode(encoded, Base64.DEFAULT), StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            return encoded;
        }
    }

    public static boolean isValidJson(String text) {
        return BasicUtils.isValidJson(text);
    }

    /** Whether the text is a JSON message body of that type ("image", "reply", "location", ...). */
    public static boolean jsonExist(String text, String type) {
        if (!isValidJson(text)) {
            return false;
        }
        try {
            return type.equalsIgnoreCase(new JSONObject(text).optString("type"));
        } catch (JSONException e) {
            return false;
        }
    }

    /** The text of a message body: the reply text of a reply of that type, else the body. */
    public static String jsonreplyExist(String text, String type) {
        if (jsonExist(text, type)) {
            try {
                return new JSONObject(text).optString("replay_msg");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return text;
    }

    public static boolean isTextReplayOrNot(Message message) {
        return jsonExist(message.getMsg(), ChatConstants.REPLYTYPE);
    }

    /**
     * The text to show for a message type or a last-message text: the local name of a media type
     * ("image" becomes "Photo"), other text as it is.
     */
    public static String getCorrespondingText(Context context, String text) {
        if (text == null) {
            return "";
        }
        switch (text.toLowerCase(Locale.US)) {
            case ChatConstants.MEDIA_TYPE_IMAGE:
                return context.getString(R.string.picture);
            case ChatConstants.MEDIA_TYPE_VIDEO:
                return context.getString(R.string.video);
            case ChatConstants.MEDIA_TYPE_AUDIO:
                return context.getString(R.string.audio);
            case ChatConstants.MEDIA_TYPE_DOC:
                return context.getString(R.string.doc);
            case ChatConstants.MEDIA_TYPE_LOCATION:
                return context.getString(R.string.location);
            case ChatConstants.MEDIA_TYPE_CONTACT:
                return context.getString(R.string.contact);
            case ChatConstants.MEDIA_TYPE_CRYPTO_SENT:
                return context.getString(R.string.crypto);
            case ChatConstants.RICHTEXTTYPE:
                return context.getString(R.string.link);
            default:
                return text;
        }
    }

    /**
     * The sentence of a group notice built by {@link MessageUtills#getGroupNotificationJson}:
     * "&lt;from&gt; &lt;action&gt; &lt;to&gt;", with the new name for a name change. Notices with
     * codes -3 and -4 carry their whole text in "fromJID".
     */
    public static String setGroupNotification(Context context, JSONObject json, String messageType) {
        String code = json.optString(MessageUtills.NOTIFICATION_CODE);
        String from = json.optString("fromJID");
        if (MessageUtills.CREATEDINBROADCAST.equals(code) || MessageUtills.ENCRYPTEDMESSAGE.equals(code)) {
            return from;
        }
        StringBuilder text = new StringBuilder(getUserName(from, context));
        try {
            text.append(' ').append(context.getString(json.optInt("message")));
        } catch (RuntimeException e) {
            e.printStackTrace();
        }
        String to = json.optString("toJID");
        if (validateString(to)) {
            text.append(' ').append(getUserName(to, context));
        }
        if (json.has("groupName")) {
            text.append(' ').append(json.optString("groupName"));
        }
        return text.toString().trim();
    }

    // ---- groups and broadcasts ----

    /** The JIDs of the stored members of the group. */
    public static ArrayList<String> getGroupMembersFromDB(String groupId, Context context) {
        ArrayList<String> members = new ArrayList<>();
        GroupMemberQuery query = new GroupMemberQuery();
        query.whereGroupIdIn(groupId);
        GroupMemberCursor cursor = query.query(context.getContentResolver());
        if (cursor != null) {
            while (cursor.moveToNext()) {
                members.add(cursor.getEjabberdId());
            }
            cursor.close();
        }
        return members;
    }

    /** Deletes the group's row, messages and members. */
    public static void deleteGroupFromDB(String groupId, Context context) {
        ContentResolver resolver = context.getContentResolver();
        userQuery(groupId).delete(resolver);
        chatMessages(groupId).delete(resolver);
        GroupMemberQuery members = new GroupMemberQuery();
        members.whereGroupIdIn(groupId);
        members.delete(resolver);
        notifyUser(context, ChatConstants.DELETEGROUPHASH + groupId);
    }

    /**
     * Marks the group as no longer joined (is_verifyed "0"), so that the lists leave it out while
     * it is being removed.
     */
    public static void putGroupVerified(String groupId, Context context) {
        UserValues values = new UserValues();
        values.setIsVerifyed("0");
        updateUser(context, groupId, values);
    }

    /**
     * After the server deleted the group: destroys its room (telling the members) and deletes it
     * locally, on a background thread.
     */
    public static void removeGroup(String groupId, Context context) {
        final Context appContext = context.getApplicationContext();
        new Thread(() -> {
            if (ChatService.chatHelper != null) {
                ChatService.chatHelper.removeGroup(groupId, appContext);
            }
            deleteGroupFromDB(groupId, appContext);
        }).start();
    }

    /**
     * After the server removed a member: takes the member out of the room (telling the group)
     * and out of the stored members; when the member is the signed-in user, the group is deleted
     * locally.
     */
    public static void removeOrExitGroup(String groupId, String member, Context context) {
        final Context appContext = context.getApplicationContext();
        new Thread(() -> {
            if (ChatService.chatHelper != null) {
                ChatService.chatHelper.removeUserFromGroup(groupId, member, appContext);
            }
            if (member.equalsIgnoreCase(me(appContext))) {
                deleteGroupFromDB(groupId, appContext);
            } else {
                GroupMemberQuery query = new GroupMemberQuery();
                query.whereGroupIdIn(groupId);
                query.and();
                query.whereEjabberdIdIn(member);
                query.delete(appContext.getContentResolver());
            }
        }).start();
    }

    /**
     * After the server added members: invites them to the room, makes them owners and stores
     * them, with the group picture when given, on a background thread.
     */
    public static void addMemberinGroup(ArrayList<String> members, String groupId, String groupImage) {
        new Thread(() -> {
            if (ChatService.chatHelper != null) {
                ChatService.chatHelper.sendGroupInvitesWithejabberName(members, groupId, groupImage);
            }
        }).start();
    }

    /** Renames the group locally and in its room, telling the members. */
    public static void updateGroupName(String groupId, Context context, String name) {
        UserValues values = new UserValues();
        values.setDisplayName(name);
        updateUser(context, groupId, values);
        ChatHelperService.sendGroupImage(context, groupId, name);
    }

    /** Stores the group's new picture key and sends it to the members. */
    public static void updateGroupImageinDB(String groupId, String imageKey, Context context) {
        onlyupdateGroupImageinDB(groupId, imageKey, context);
        Intent intent = new Intent(context, ChatSendGroupImageMessages.class);
        intent.putExtra("groupId", groupId);
        intent.putExtra("profilePic", imageKey);
        context.startService(intent);
    }

    /** Stores the group's picture key locally only. */
    public static void onlyupdateGroupImageinDB(String groupId, String imageKey, Context context) {
        UserValues values = new UserValues();
        values.setImageurl(imageKey);
        values.update(context.getContentResolver(), userQuery(groupId));
        notifyUser(context, ChatConstants.PROFILEIMAGECHANGE + groupId);
    }

    /** Renames a broadcast list (kept on this device only). */
    public static void updateBroadcastName(String broadcastId, Context context, String name) {
        UserValues values = new UserValues();
        values.setDisplayName(name);
        updateUser(context, broadcastId, values);
    }

    /** Stores a broadcast list's picture key (kept on this device only). */
    public static void updateImageBroadcast(String broadcastId, String imageKey, Context context) {
        onlyupdateGroupImageinDB(broadcastId, imageKey, context);
    }

    /** Stores the members of a broadcast list as a JSON array of JIDs. */
    public static void UpdateMemberinBroadcast(Context context, String membersJson, String broadcastId) {
        UserValues values = new UserValues();
        values.setBroadcastUsers(membersJson);
        updateUser(context, broadcastId, values);
    }

    /**
     * Stores one page of the user's groups, channels and broadcasts from the server's group list
     * ({"status", "result": [{"groupUId", "groupName", "groupType", "profilePicUrl", "ownerName",
     * "description", "members"}]}) and asks the view for the next page while the page was not
     * empty.
     */
    public static void parseGroupResponseForBase(Context context, String response, ContactListCallback view) throws JSONException {
        JSONObject root = new JSONObject(response);
        if (!root.optBoolean("status", true)) {
            view.onContactListError(root.optString("message"));
            return;
        }
        JSONArray groups = root.optJSONArray("result");
        if (groups == null || groups.length() == 0) {
            return;
        }
        ChatConnectionHelper helper = ChatService.chatHelper;
        for (int i = 0; i < groups.length(); i++) {
            JSONObject group = groups.getJSONObject(i);
            String id = group.optString("groupUId");
            String name = group.optString("groupName");
            String picture = group.optString("profilePicUrl");
            String owner = group.optString("ownerName");
            JSONArray users = group.optJSONArray("members");
            int count = users == null ? 0 : users.length();
            String type = group.optString("groupType");
            if (Constants.REQUEST_CHANNEL.equalsIgnoreCase(type) && ChatConstants.groups != null) {
                ChatConstants.groups.add(new Gson().fromJson(group.toString(), Group.class));
            }
            if (helper == null || !validateString(id)) {
                continue;
            }
            if (Constants.REQUEST_BROADCAST.equalsIgnoreCase(type)) {
                helper.addUpdateBroadcast(id, name, picture, owner, "", count);
            } else if (Constants.REQUEST_CHANNEL.equalsIgnoreCase(type)) {
                helper.addUpdateChannel(id, name, picture, owner, group.optString("description"), count);
            } else {
                helper.addUpdateGroup_local(owner, id, name, picture);
            }
        }
        view.onContactsSynced(null);
    }

    // ---- invite links ----

    /** The prefix of a group invite link. */
    public static String getLink() {
        return Constants.HTTP_PROTOCOL + Constants.LINK_PREFIX + "/";
    }

    /** The prefix of a channel invite link. */
    public static String getLinkChannel() {
        return Constants.HTTP_PROTOCOL + Constants.LINK_PREFIX_CHANNEL + "/";
    }

    public static boolean isInviteLink(String text) {
        return text != null && text.contains(Constants.LINK_PREFIX);
    }

    public static boolean isInviteChannelLink(String text) {
        return text != null && text.contains(Constants.LINK_PREFIX_CHANNEL);
    }

    /**
     * The group id and the inviter's JID of an invite link, whose path is the Base64 of
     * "&lt;group id&gt;/inviter/&lt;inviter&gt;" ({@link SUtils#encryptUrl(String)}).
     */
    public static String[] getGroupAndInvitor(String link) {
        String text = link.trim();
        int scheme = text.indexOf("://");
        int slash = text.indexOf('/', scheme < 0 ? 0 : scheme + 3);
        String payload = slash < 0 ? text : text.substring(slash + 1);
        String decoded;
        try {
            decoded = SUtils.decryptUrl(payload).trim();
        } catch (IllegalArgumentException e) {
            decoded = payload;
        }
        String[] parts = decoded.split("/inviter/");
        return parts.length >= 2 ? parts : new String[]{parts[0], ""};
    }

    /** Whether the screen was opened with an invite link to join. */
    public static boolean isValidInvitationIntent(Intent intent) {
        return intent != null && validateString(intent.getStringExtra(Constants.LINK_EXTRAS));
    }

    /** Shares the invite link through the share sheet. */
    public static void sendGroupInvite(Activity activity, String link) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, link);
        activity.startActivity(Intent.createChooser(intent, activity.getString(R.string.share)));
    }

    /** Opens the SMS app with an invitation to the app, to the number when one is given. */
    public static void sendSMSInvite(Context context, String number) {
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:" + (number == null ? "" : number)));
        intent.putExtra("sms_body", context.getString(R.string.invite_sms_text));
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }

    // ---- contacts ----

    /**
     * Opens the phone's contact editor filled with the name and number; the editor's result
     * comes back with request code 3445.
     */
    public static void addContact(Activity activity, String name, String phone) {
        Intent intent = new Intent(ContactsContract.Intents.Insert.ACTION);
        intent.setType(ContactsContract.RawContacts.CONTENT_TYPE);
        intent.putExtra(ContactsContract.Intents.Insert.NAME, name);
        intent.putExtra(ContactsContract.Intents.Insert.PHONE, phone);
        intent.putExtra("finishActivityOnSaveCompleted", true);
        try {
            activity.startActivityForResult(intent, 3445);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }

    /** Whether the phone's address book holds the number. */
    public static boolean contactExists(Context context, String number) {
        if (!validateString(number)) {
            return false;
        }
        Uri uri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(number));
        try (Cursor cursor = context.getContentResolver().query(uri, new String[]{ContactsContract.PhoneLookup._ID}, null, null, null)) {
            return cursor != null && cursor.moveToFirst();
        } catch (RuntimeException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * The row of a phone-book contact to insert, or null when a row with the number exists (its
     * name is then brought up to date).
     */
    public static ContentValues addContactToDB(Context context, String phone, String name) {
        UserQuery query = new UserQuery();
        query.wherePhoneIn(phone);
        if (query.count(context.getContentResolver()) > 0) {
            UserValues values = new UserValues();
            values.setDisplayName(name);
            values.update(context.getContentResolver(), query);
            return null;
        }
        UserValues values = new UserValues();
        values.setPhone(phone);
        values.setDisplayName(name);
        values.setIsAppuser(0);
        values.setType("" + RecordType.USER.ordinal());
        values.setGender("SYNC_CONTACT");
        return values.getValues();
    }

    /** Inserts a phone-book contact; false when the number was stored already. */
    public static boolean insertContactToDB(Context context, String name, String phone) {
        ContentValues values = addContactToDB(context, phone, name);
        return values != null && context.getContentResolver().insert(UserContract.CONTENT_URI, values) != null;
    }

    /**
     * Gives the chat user of the JID the name picked from the address book. Returns the row to
     * insert when no row holds the JID yet, else null (the stored row is renamed).
     */
    public static ContentValues addUpdateNameToDB(Context context, String jid, String name) {
        UserQuery query = userQuery(jid);
        UserValues values = new UserValues();
        values.setDisplayName(name);
        if (query.count(context.getContentResolver()) > 0) {
            updateUser(context, jid, values);
            return null;
        }
        values.setEjabberUsername(jid);
        values.setUsername(jid);
        values.setPhone(jid);
        values.setIsAppuser(1);
        values.setType("" + RecordType.USER.ordinal());
        values.setGender(ChatConstants.UNBLOCKUSER);
        return values.getValues();
    }

    /**
     * A contact registered with the app (push "consentiumContactRegistered"): stores the user
     * and asks for its presence.
     */
    public static void addUserFromNotification(String userName, int userId, Context context, String phone, String countryCode) {
        storeAppUser(context, userName, userId, phone, countryCode, null);
        notifyContactObservers(context);
    }

    /**
     * Stores the app users the server found among the synced numbers, then tells the screens that
     * wait for the contact sync.
     */
    public static void insertDatafromresponse(ContactListResponseModel response, Context context) {
        if (response != null && response.getResult() != null) {
            for (ContactListResponseModel.Result user : response.getResult()) {
                storeAppUser(context, user.getUserName(), user.getUserId() == null ? 0 : user.getUserId(),
                        user.getPhoneNo(), user.getCountryCode(), user.getActualNo());
            }
        }
        notifyContactObservers(context);
    }

    /**
     * Turns the row of the user (found by JID, or by the number with or without country code) into
     * an app user's row, or inserts one.
     */
    private static void storeAppUser(Context context, String jid, int userId, String phone, String countryCode, String actualNo) {
        if (!validateString(jid)) {
            return;
        }
        String digits = getOnlyDigits(phone);
        UserQuery query = new UserQuery();
        query.whereEjabberUsernameIn(jid);
        query.or();
        query.wherePhoneIn(digits, getOnlyDigits(countryCode) + digits, getOnlyDigits(actualNo));
        UserValues values = new UserValues();
        values.setEjabberUsername(jid);
        values.setUsername(jid);
        values.setServerUserid(String.valueOf(userId));
        values.setCountryIsd(countryCode);
        values.setIsAppuser(1);
        values.setType("" + RecordType.USER.ordinal());
        ContentResolver resolver = context.getContentResolver();
        if (query.count(resolver) > 0) {
            values.update(resolver, query);
        } else {
            values.setPhone(digits);
            values.setDisplayName("");
            values.setGender(ChatConstants.UNBLOCKUSER);
            values.insert(resolver);
        }
        notifyUser(context, "chatDBUser#" + jid);
        new AddRosterAsynTask().execute(jid);
    }

    private static void notifyContactObservers(Context context) {
        ContentResolver resolver = context.getContentResolver();
        resolver.notifyChange(Uri.withAppendedPath(ChatContactSyncInitialize.contactInitializeUri, "contact_initialize#"), null);
        resolver.notifyChange(Uri.withAppendedPath(ContactSelectionActivity.insertContactUri, "contact_insert#"), null);
        resolver.notifyChange(ContactSelectionActivity.insertContactUri, null);
    }

    // ---- text helpers ----

    public static boolean validateString(String text) {
        return StringUtility.validateString(text);
    }

    /** The digits of the text, e.g. "+49 (30) 1234" gives "49301234". */
    public static String getOnlyDigits(String text) {
        return text == null ? "" : text.replaceAll("[^0-9]", "");
    }

    /** Whether the XMPP connection is logged in, so that the server can be asked. */
    public static boolean validToTakeInfo() {
        AbstractXMPPConnection connection = ChatConnectionHelper.connection;
        return connection != null && connection.isConnected() && connection.isAuthenticated();
    }

    /** Reads the stream as UTF-8 text; "" when it cannot be read. */
    public static String convertStreamToString(InputStream stream) {
        try (InputStream in = stream) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
            return out.toString(StandardCharsets.UTF_8.name());
        } catch (IOException e) {
            e.printStackTrace();
            return "";
        }
    }

    /** The MD5 of the file's content as lower-case hex; "" when it cannot be read. */
    public static String calculateMD5(File file) {
        try (InputStream in = new FileInputStream(file)) {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) != -1) {
                digest.update(buffer, 0, read);
            }
            StringBuilder hex = new StringBuilder();
            for (byte b : digest.digest()) {
                hex.append(String.format(Locale.US, "%02x", b));
            }
            return hex.toString();
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * The value the server takes for a privacy choice ({@link Constants#EVERYONE},
     * {@link Constants#MY_CONTACTS}, {@link Constants#NOBODY}) from its shown text or the value
     * itself; Everyone when none is given.
     */
    public static String getApiLocale(Context context, String value) {
        if (value == null) {
            return Constants.EVERYONE;
        }
        if (value.equalsIgnoreCase(Constants.MY_CONTACTS) || value.equalsIgnoreCase(context.getString(R.string.mycontact))) {
            return Constants.MY_CONTACTS;
        }
        if (value.equalsIgnoreCase(Constants.NOBODY) || value.equalsIgnoreCase(context.getString(R.string.nobody))) {
            return Constants.NOBODY;
        }
        if (value.equalsIgnoreCase(Constants.EVERYONE) || value.equalsIgnoreCase(context.getString(R.string.everyone))) {
            return Constants.EVERYONE;
        }
        return value;
    }

    /** The string resource that shows a privacy choice given by value or shown text. */
    public static int getResourceIdFromString(Context context, String value) {
        String api = getApiLocale(context, value);
        if (Constants.MY_CONTACTS.equals(api)) {
            return R.string.mycontact;
        }
        if (Constants.NOBODY.equals(api)) {
            return R.string.nobody;
        }
        return R.string.everyone;
    }

    /**
     * The name to show for a document; an exported chat (named with
     * {@link ChatConstants#EXPORTCHATPREFIX}) is shown as the chat with the user. Sets it on the
     * view when one is given.
     */
    public static String setDocName(Context context, String fileName, TextView view, String userName) {
        String name = fileName == null ? "" : fileName;
        if (name.startsWith(ChatConstants.EXPORTCHATPREFIX)) {
            name = String.format(context.getString(R.string.exportchatdocname), userName) + ".txt";
        }
        if (view != null) {
            view.setText(name);
        }
        return name;
    }

    /** Writes an exported chat to the sent-documents folder and returns the file's name. */
    public static String generateNoteOnSD(Context context, String text) {
        String name = Utils.getexportchatImageKeyForAmazon(context);
        File file = new File(BaseApp.getInstance().getDirectoryPath(BaseApp.DirectoryType.DOCUMENTSENT), name);
        try (FileWriter writer = new FileWriter(file)) {
            writer.write(text);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return name;
    }

    /** A map picture of the place, width by height pixels, from the Google static maps API. */
    public static String getPlacePreviewLink(double latitude, double longitude, int width, int height) {
        return "http://maps.google.com/maps/api/staticmap?markers=color:blue|" + latitude + "," + longitude
                + "&zoom=16&size=" + width + "x" + height + "&sensor=true" + Constants.APIKEY;
    }

    // ---- media ----

    /**
     * The URL of a media object by its key: the file itself, or (thumbnail) its 100 by 100
     * picture.
     */
    public static String getAmazonImageURL(String key, boolean thumbnail) {
        return AppSettings.get(AppSettings.KEY_AMAZON_BUCKET_URL, ChatConstants.AMAZON_BUCKETURL) + key + (thumbnail ? Constants.RESOULTION_100 : "");
    }

    /**
     * The URLs of a video by its key: the video file (false, false), its picture (true, false) or
     * the 100 by 100 picture (true, true).
     */
    public static String getAmazonVideoURL(String key, boolean picture, boolean thumbnail) {
        if (!picture) {
            return Constants.BASE_VIDEO_BUCKET_URL + key;
        }
        return Constants.HTTP_PROTOCOL + Constants.BASE_BUCKET_URL + key + (thumbnail ? Constants.RESOULTION_100 : "");
    }

    /**
     * An S3 client with the app's Cognito identity pool, for deleting media objects. Its endpoint
     * is the setting {@link AppSettings#KEY_S3_ENDPOINT}, by default the S3 endpoint of the app's
     * region; buckets are addressed in the path.
     */
    public static AmazonS3 getS3Client(Context context) {
        CognitoCachingCredentialsProvider credentials = new CognitoCachingCredentialsProvider(
                context.getApplicationContext(), Constants.COGNITO_POOL_ID, Constants.DEFAULTREASON);
        AmazonS3Client client = new AmazonS3Client(credentials, Region.getRegion(Constants.DEFAULTREASON));
        client.setEndpoint(AppSettings.get(AppSettings.KEY_S3_ENDPOINT, Constants.HTTP_PROTOCOL + "s3." + Constants.DEFAULTREASON.getName() + ".amazonaws.com"));
        client.setS3ClientOptions(S3ClientOptions.builder().setPathStyleAccess(true).build());
        return client;
    }

    /**
     * Uploads a chat media file: asks the server for a pre-signed URL for a new key (the user, the
     * time and the file's extension), which the presenter's view then uploads to. Fails at once
     * when offline.
     */
    public static void uploadImageToAmazonS3(String mediaType, ChatSendMediaMessage.UploadCallback callback, String filePath, int time, Context context, MediaUploadPresenter uploader) {
        if (!BasicUtils.isOnline(context)) {
            callback.onUploadFailed();
            return;
        }
        String extension = FilenameUtils.getExtension(filePath);
        String key = me(context).replace("+", "") + "_" + time + (extension.isEmpty() ? "" : "." + extension);
        UploadRequest request = new UploadRequest();
        request.setType(mediaType);
        request.setKeys(new ArrayList<>(Collections.singletonList(key)));
        uploader.fetchPresignedUrl(request, filePath, key, callback);
    }

    /** The media picked or captured in the camera and gallery screen, as unmanaged copies. */
    public static List<MediaData> getMediaList() {
        Realm realm = Realm.getDefaultInstance();
        try {
            return realm.copyFromRealm(realm.where(MediaData.class).findAll());
        } finally {
            realm.close();
        }
    }

    /** Removes a picked item, once it has been sent, from the stored media. */
    public static void deletePathfromtable(MediaData media) {
        Realm realm = Realm.getDefaultInstance();
        try {
            realm.executeTransaction(r -> {
                for (MediaData stored : r.where(MediaData.class).findAll()) {
                    if (stored.getId() == media.getId()) {
                        stored.deleteFromRealm();
                        break;
                    }
                }
            });
        } finally {
            realm.close();
        }
    }

    /** The path of the user's chat wallpaper. */
    public static String getWallpaper(Context context) {
        return new File(context.getFilesDir(), Utils.getWallpaperImageKeyForAmazon(context)).getAbsolutePath();
    }

    public static void deletewallpaper(Context context) {
        File wallpaper = new File(getWallpaper(context));
        if (wallpaper.exists()) {
            wallpaper.delete();
        }
    }

    /** Shows the wallpaper file as the chat background when there is one. */
    public static void setWallpaperfromsdCard(Activity activity, ImageView view, String path) {
        File file = new File(path);
        if (file.exists()) {
            Glide.with(activity).load(file).signature(new ObjectKey(file.lastModified())).centerCrop().into(view);
        }
    }

    // ---- images ----

    /** A profile picture key as a URL: full size or 100 by 100; a URL stays as it is. */
    private static String profileUrl(String key, boolean small) {
        if (key.startsWith("http")) {
            return key;
        }
        return small ? Utils.getProfileImageUrlOfSize_100x100(key) : Utils.getImageUrlOfSize_Full(key);
    }

    private static boolean hasPicture(String key) {
        return validateString(key) && !ChatConstants.NOIMAGE.equalsIgnoreCase(key);
    }

    private static void loadPicture(String key, ImageView view, boolean small, int placeholder) {
        if (!hasPicture(key)) {
            view.setImageResource(placeholder);
            return;
        }
        Glide.with(view.getContext()).load(profileUrl(key, small))
                .apply(new RequestOptions().placeholder(placeholder).error(placeholder))
                .into(view);
    }

    /** Shows the small picture of a chat, or the user or group placeholder. */
    public static void setImagewithPlaceHolder(String key, ImageView view, ChatDBUser user) {
        boolean group = user.getUserType() == RecordType.GROUP.ordinal() || isYes(user.getIsBroadcast());
        loadPicture(key, view, true, group ? R.drawable.ic_group_ : R.drawable.ic_user_);
    }

    /** Shows the small picture of a user, or the user placeholder. */
    public static void setImagewithPlaceHolder(String key, ImageView view) {
        loadPicture(key, view, true, R.drawable.ic_user_);
    }

    /** Shows the small picture of a user, or the default avatar. */
    public static void setImageviewUrl(String key, ImageView view) {
        loadPicture(key, view, true, R.drawable.user_dummy);
    }

    /** Shows the small picture of a group, or the group placeholder. */
    public static void setImageViewUrlForGroup(String key, ImageView view) {
        loadPicture(key, view, true, R.drawable.ic_group_);
    }

    /**
     * Shows the full-size profile picture, reloaded after the user changed their own picture
     * ({@link AppPref#getProfilePicSignature()}).
     */
    public static void setOriginalImagewithPlaceHolder(String key, ImageView view) {
        if (!hasPicture(key)) {
            view.setImageResource(R.drawable.user_dummy);
            return;
        }
        Glide.with(view.getContext()).load(profileUrl(key, false))
                .apply(new RequestOptions().placeholder(R.drawable.user_dummy).error(R.drawable.user_dummy)
                        .signature(new ObjectKey(AppPref.getProfilePicSignature())))
                .into(view);
    }

    /**
     * Shows the full-size picture over a default image, which stays visible when there is no
     * picture.
     */
    public static void setProfileImage(ImageView view, String key, ImageView defaultView, int placeholder) {
        defaultView.setImageResource(placeholder);
        if (!hasPicture(key)) {
            view.setImageDrawable(null);
            return;
        }
        Glide.with(view.getContext()).load(profileUrl(key, false)).into(view);
    }

    private static RequestBuilder<Drawable> mediaRequest(ImageView view, String thumbnailUrl, String imageUrl) {
        return Glide.with(view.getContext()).load(imageUrl)
                .thumbnail(Glide.with(view.getContext()).load(thumbnailUrl))
                .apply(new RequestOptions().placeholder(R.drawable.image_placeholder_icon).centerCrop());
    }

    /** Shows a media picture, the small picture first. */
    public static void setGlideImage(ImageView view, String thumbnailUrl, String imageUrl) {
        mediaRequest(view, thumbnailUrl, imageUrl).into(view);
    }

    /**
     * Shows a media picture, the small picture first, and tells the callback once the full
     * picture is shown, as a received (incoming) or a sent picture.
     */
    public static void setGlideImage(ImageView view, String thumbnailUrl, String imageUrl, boolean incoming, onResourceReadyCallBack callback) {
        mediaRequest(view, thumbnailUrl, imageUrl).listener(new RequestListener<Drawable>() {
            @Override
            public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                return false;
            }

            @Override
            public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                if (incoming) {
                    callback.onincomingResourceReady();
                } else {
                    callback.onOutgoingResourceready();
                }
                return false;
            }
        }).into(view);
    }

    /** Shows a picture at a fixed size of 300 by 300 pixels, cropped to the view. */
    public static void setGlideImagewithsize(ImageView view, String url) {
        Glide.with(view.getContext()).load(url)
                .apply(new RequestOptions().override(300, 300).centerCrop().placeholder(R.drawable.image_placeholder_icon))
                .into(view);
    }

    /** Shows a frame of a local video. */
    public static void setGlidevideoImage(ImageView view, Uri videoUri) {
        Glide.with(view.getContext()).load(videoUri).centerCrop().into(view);
    }

    // ---- list screens ----

    /**
     * Makes the search icon open the search field of a list screen's bar: gives the bar its
     * background, colours the field's text and returns the field's clear button (hidden until
     * there is text; the screens show it).
     */
    public static ImageView setSearchView(Activity activity, SearchView searchView, ImageButton searchButton, ViewGroup searchLayout, int background, int color) {
        searchLayout.setBackgroundResource(background);
        int textColor = ContextCompat.getColor(activity, color);
        TextView text = searchView.findViewById(androidx.appcompat.R.id.search_src_text);
        if (text != null) {
            text.setTextColor(textColor);
            text.setHintTextColor(textColor);
        }
        ImageView clear = searchView.findViewById(androidx.appcompat.R.id.search_close_btn);
        clear.setVisibility(View.GONE);
        clear.setOnClickListener(v -> searchView.setQuery("", true));
        searchButton.setOnClickListener(v -> {
            searchButton.setVisibility(View.GONE);
            searchView.setVisibility(View.VISIBLE);
            searchView.setIconified(false);
            searchView.requestFocus();
        });
        return clear;
    }

    /**
     * Back on a list screen: closes an open search field and returns false, or returns true when
     * no search was open (the screen may close).
     */
    public static boolean onBackSearchView(SearchView searchView, ImageButton searchButton, ViewGroup searchLayout) {
        if (!searchLayout.isShown() || searchView.getVisibility() != View.VISIBLE) {
            return true;
        }
        searchView.setQuery("", true);
        searchView.clearFocus();
        searchView.setVisibility(View.GONE);
        searchButton.setVisibility(View.VISIBLE);
        return false;
    }

    /** Keeps the newest message in sight when the keyboard opens and shrinks the list. */
    public static void scrollRecycleronKeyboard(RecyclerView recyclerView) {
        recyclerView.addOnLayoutChangeListener((v, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom) -> {
            RecyclerView.Adapter<?> adapter = recyclerView.getAdapter();
            if (bottom < oldBottom && adapter != null && adapter.getItemCount() > 0) {
                recyclerView.postDelayed(() -> recyclerView.scrollToPosition(adapter.getItemCount() - 1), 100);
            }
        });
    }
}
