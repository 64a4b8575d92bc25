/*
 * Keeps one shared XMPP connection and roster, and links Smack's chat, room, roster and receipt
 * events to the app's content provider tables of users, messages and group members. Outgoing text
 * goes through the public sendMessage: it sorts the JSON payload by its "type", encodes and
 * usually encrypts the body, adds time extensions, sends through a one-to-one chat or a room, then
 * writes the message row and points the chat's user row at it. Incoming stanzas reach
 * processMessage: chat states and read receipts are handled on the listener thread, while messages
 * with a body are queued on a single-thread executor, then decrypted, sorted, checked for
 * duplicates and stored. Joined rooms are tracked in mucs, and each room is joined on its own
 * thread that is registered in joins so getConversation can wait for it. connect must run before
 * login, and logout or onNetworkLost set the static connection back to null.
 */
package com.syritor.util.ChatUtils;

import android.app.NotificationManager;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.CursorWrapper;
import android.net.Uri;
import android.text.TextUtils;

import com.syritor.util.AppSettings;
import com.syritor.BaseApp;
import com.syritor.R;
import com.syritor.api.ApiCallHelper;
import com.syritor.api.RetrofitClient;
import com.syritor.database.groupmember.GroupMemberQuery;
import com.syritor.database.groupmember.GroupMemberUpdate;
import com.syritor.database.groupmember.GroupMembers;
import com.syritor.database.message.MessageCursor;
import com.syritor.database.message.MessageQuery;
import com.syritor.database.message.MessageUpdate;
import com.syritor.database.message.Messages;
import com.syritor.database.user.RecordType;
import com.syritor.database.user.UserContract;
import com.syritor.database.user.UserCursor;
import com.syritor.database.user.UserQuery;
import com.syritor.database.user.UserValues;
import com.syritor.interfaces.chatinterface.ChatApiService;
import com.syritor.model.chatmodel.ChatDBUser;
import com.syritor.model.chatmodel.api_requestmodel.UserList;
import com.syritor.model.repository.DataRepository;
import com.syritor.model.response.TransactionList;
import com.syritor.model.response.User;
import com.syritor.model.response.UserSettings;
import com.syritor.services.chathelper.ChatHelperService;
import com.syritor.services.chathelper.ChatSendSecretMessage;
import com.syritor.services.chathelper.ChatService;
import com.syritor.services.schedulars.FetchBalanceScheduler;
import com.syritor.util.AppPref;
import com.syritor.util.BasicUtils;
import com.syritor.util.ChatUtils.ChatExtensions.ChatMessageBroadcastExtension;
import com.syritor.util.ChatUtils.ChatExtensions.ChatMessageDeleteExtension;
import com.syritor.util.ChatUtils.ChatExtensions.ChatMessageSentTimeExtension;
import com.syritor.util.ChatUtils.ChatExtensions.ChatMessageTimeExtension;
import com.syritor.util.ChatUtils.ChatExtensions.GroupImageExtension;
import com.syritor.util.ChatUtils.ChatExtensions.ReadReceipt;
import com.syritor.util.ChatUtils.ChatExtensions.TrustUserExtansion;
import com.syritor.util.Constants;
import com.syritor.util.DateUtils;
import com.syritor.util.SUtils;
import com.syritor.util.StringUtility;

import okhttp3.ResponseBody;

import org.jxmpp.jid.BareJid;
import org.jxmpp.jid.EntityJid;
import org.jxmpp.jid.Jid;
import org.jxmpp.jid.impl.JidCreate;
import org.jxmpp.jid.parts.Resourcepart;

import io.realm.Realm;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import com.google.gson.Gson;

import org.jivesoftware.smack.AbstractXMPPConnection;
import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.ConnectionListener;
import org.jivesoftware.smack.MessageListener;
import org.jivesoftware.smack.ReconnectionManager;
import org.jivesoftware.smack.SmackException;
import org.jivesoftware.smack.StanzaListener;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.chat.ChatManager;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import org.jivesoftware.smackx.disco.ServiceDiscoveryManager;
import org.jivesoftware.smack.chat.ChatManagerListener;
import org.jivesoftware.smack.chat2.Chat;
import org.jivesoftware.smack.filter.StanzaTypeFilter;
import org.jivesoftware.smack.packet.ExtensionElement;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Presence;
import org.jivesoftware.smack.packet.Stanza;
import org.jivesoftware.smack.packet.XmlEnvironment;
import org.jivesoftware.smack.roster.Roster;
import org.jivesoftware.smack.roster.RosterEntry;
import org.jivesoftware.smack.roster.RosterListener;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.jivesoftware.smack.tcp.XMPPTCPConnectionConfiguration;
import org.jivesoftware.smack.util.StringUtils;
import org.jivesoftware.smackx.chatstates.ChatState;
import org.jivesoftware.smackx.chatstates.ChatStateListener;
import org.jivesoftware.smackx.chatstates.ChatStateManager;
import org.jivesoftware.smackx.chatstates.packet.ChatStateExtension;
import org.jivesoftware.smackx.muc.Affiliate;
import org.jivesoftware.smackx.muc.DiscussionHistory;
import org.jivesoftware.smackx.muc.InvitationListener;
import org.jivesoftware.smackx.muc.MucEnterConfiguration;
import org.jivesoftware.smackx.muc.MultiUserChat;
import org.jivesoftware.smackx.muc.MultiUserChatException;
import org.jivesoftware.smackx.muc.MultiUserChatManager;
import org.jivesoftware.smackx.muc.RoomInfo;
import org.jivesoftware.smackx.muc.packet.MUCUser;
import org.jivesoftware.smackx.receipts.DeliveryReceipt;
import org.jivesoftware.smackx.receipts.DeliveryReceiptManager;
import org.jivesoftware.smackx.receipts.DeliveryReceiptRequest;
import org.jivesoftware.smackx.vcardtemp.VCardManager;
import org.jivesoftware.smackx.vcardtemp.packet.VCard;
import org.jivesoftware.smackx.xdata.form.FillableForm;
import org.jivesoftware.smackx.xdata.FormField;
import org.joda.time.DateTime;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.jxmpp.stringprep.XmppStringprepException;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Is also the listener for Smack's legacy one-to-one chats (added in connect), for each room it
 * joins (addMessageListener), and for room invitations (added in login), so every incoming message
 * and invitation passes through this object.
 */
public class ChatConnectionHelper implements ChatManagerListener, MessageListener, InvitationListener {
    private static final String TAG = "ChatConnectionHelper";
    /**
     * Static and public, so every instance and the static getJid share one connection. Null means
     * no session: it is created by setDefultConnection and cleared by logout and onNetworkLost,
     * and most methods check it before use.
     */
    public static AbstractXMPPConnection connection;
    /**
     * Created lazily by connect or updatePresenceForUser with subscription mode accept_all, and
     * reset to null together with the connection.
     */
    private static Roster roster;
    /**
     * A single static callback, replaced by each setChangeNotify call and invoked from
     * processMessage after each chat, normal or groupchat message is handled or queued.
     */
    private static ChangeNotify changeNotify;
    /**
     * Supplied by the owner at construction and attached to the connection in connect, so the
     * owner hears connection events.
     */
    private final ConnectionListener connectionListener;
    /**
     * Set up in connect with automatic reconnection at a fixed 5-second delay.
     */
    public ReconnectionManager reconnectionManager;
    public Map<String, MultiUserChat> mucs = Collections.synchronizedMap(new HashMap<>());
    /** The thread joining each room, under the same key as mucs, for getConversation to wait on. */
    private final Map<String, Thread> joins = Collections.synchronizedMap(new HashMap<>());
    /**
     * Set by login. updateLastMessage never gives an unread count to the user row whose name
     * equals this value.
     */
    private String userName;
    private Context context;
    /**
     * Holds the last blocking or unblocking IQ text built by blockFriend. The anonymous stanza
     * there reads this field when it is serialized.
     */
    private String xml = null;

    /**
     * Only stores its arguments. No connection is made until connect or login is called, and the
     * context serves for the content resolver, preferences, strings and notifications.
     */
    public ChatConnectionHelper(Context context, ConnectionListener connectionListener) {
        this.connectionListener = connectionListener;
        this.context = context;
    }

    private static void runThread(final Context context, final String valueToAppend) {

    }

    /**
     * Static, so the callback is shared by all instances. A later call replaces the earlier one,
     * and null turns the callback off.
     */
    public static void setChangeNotify(ChangeNotify changeNotify) {
        ChatConnectionHelper.changeNotify = changeNotify;
    }

    /**
     * Refreshes a chat when the network returns or a chat is reopened. Unless the chat is a
     * broadcast list (getIsBroadcast must not be null here), it sends presence and an active chat
     * state to the peer. When the call does not come from a received message, it also asks to
     * resend failed group messages. It always clears the unread counter and the chat's
     * notification.
     */
    public static void refreshChatOnnetworkcomming(final Context context, final ChatDBUser nearbyUser, final boolean isonMessageReceived) {
        String receipentJID = nearbyUser.getJabberUserName();

        if (!nearbyUser.getIsBroadcast().equalsIgnoreCase("yes")) {
            ChatHelperService.sendPresence(context, receipentJID);
            // The chat-state helper is told whether the peer is a room by comparing the stored
            // user type with the GROUP ordinal.
            ChatHelperService.sendChatState(context, receipentJID, ChatState.active, nearbyUser.getUserType() == RecordType.GROUP.ordinal());
            if (!isonMessageReceived)
                ChatHelperService.sendGroupErrorMessages(context, receipentJID);
        }

        UserQuery uquery = new UserQuery();
        uquery.whereEjabberUsernameIn(receipentJID);
        UserValues uValues = new UserValues();
        // zextra1 holds the unread counter that updateLastMessage increments, so "0" clears the
        // badge for this chat.
        uValues.setZextra1("0");

        //cancel notification
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Notification ids are the user row id cast to int, the same id updateLastMessage cancels
        // for outgoing messages.
        notificationManager.cancel((int) nearbyUser.get_id());

        // The counter is written after the notification is cancelled, then the whole user table
        // URI is notified so lists refresh.
        uValues.update(context.getContentResolver(), uquery);
        context.getContentResolver().notifyChange(UserContract.CONTENT_URI, null, true);
    }

    private ContentResolver getContentResolver() {
        return context.getContentResolver();
    }

    /**
     * Legacy one-to-one chat messages take the same path as room messages. The chat object itself
     * is not needed.
     */
    private void handleChatMessage(org.jivesoftware.smack.chat.Chat chat, final Message message) {
        processMessage(message);
    }

    private UserCursor getUserFromAccount(final Context context, final String lastEmailId) {
        String user = lastEmailId.split("@")[0];
        UserQuery uquery = new UserQuery();
        uquery.whereEjabberUsernameIn(user);
        return uquery.query(context.getContentResolver());
    }

    /**
     * Synchronized, as are createConversation and joinConversation: one leave and join of a room at a
     * time, so that a room joined on one thread is not left and rejoined on another.
     */
    private synchronized void InvitationRecievedCreateConversation(final String roomName) {
        // With no connection the method returns quietly, so invitation and link flows keep their
        // local rows but do not join the room.
        if (connection == null)
            return;
        if (!ChatUtility.validateString(roomName))
            return;
        MultiUserChat muc = null;
        // A room that is not tracked gets a new handle from the manager. If Smack still reports
        // that handle as joined, it is left first, so the join below runs with this method's enter
        // configuration and the listener and member sync that follow.
        if (mucs != null && !mucs.containsKey(roomName)) {
            try {
                muc = MultiUserChatManager.getInstanceFor(connection).getMultiUserChat(JidCreate.entityBareFrom(roomName.contains("@") ? roomName : roomName + "@conference.chat.example"));
            } catch (XmppStringprepException e) {
                e.printStackTrace();
            }
            if (muc.isJoined())
                try {
                    muc.leave();
                    // The same round trip as before a rejoin in createConversation.
                    ServiceDiscoveryManager.getInstanceFor(connection).discoverInfo(connection.getXMPPServiceDomain(), null);
                } catch (SmackException.NotConnectedException | InterruptedException e) {
                    e.printStackTrace();
                } catch (MultiUserChatException.MucNotJoinedException e) {
                    e.printStackTrace();
                } catch (SmackException.NoResponseException e) {
                    e.printStackTrace();
                } catch (XMPPException.XMPPErrorException e) {
                    e.printStackTrace();
                }
        } else if (mucs != null)
            muc = mucs.get(roomName);
        if (muc == null)
            return;
        // The nickname is the local part of the account's own address. History is requested only
        // from the moment of joining, so no earlier room traffic is replayed into the message
        // table. Join failures are printed and leave the room unjoined.
        if (!muc.isJoined()) {
            try {
                MucEnterConfiguration.Builder builder = muc.getEnterConfigurationBuilder(Resourcepart.from(connection.getUser().asEntityBareJidString().split("@")[0]));
                builder.requestHistorySince(new Date());
                muc.join(builder.build());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Only a joined room is tracked, gets this object as its message listener and has its
        // owners copied into the group member table. An unjoined room is left untracked, so a
        // later lookup tries again.
        if (muc.isJoined()) {
            mucs.put(roomName, muc);
            muc.addMessageListener(this);
            syncGroupMembers(muc);
        }
    }

    /**
     * Writes a local group notice row for the room. The notice is marked outgoing, read and sent,
     * runs from the room name to the account's own local part, and has is_group "1". It then
     * points the room's user row at it through updateLastMessage. isNotRead true leaves the unread
     * counter alone. A nonzero nativeTime is stored as the sender time.
     */
    private void addGroupNotificationMessage(String roomName, String message, boolean isNotRead, boolean isOfflineMSg, final long nativeTime) {

        String room = roomName;
        MessageUpdate values = new MessageUpdate();
        try {
            // The notice JSON names its actor in "fromJID". That user row is created if unknown,
            // which may load a vCard from the server. A missing field throws JSONException, which
            // is printed, and the notice is still stored.
            String key = new JSONObject(message).getString("fromJID");
            insertOrUpdateUnknownUser(key.contains("@") ? key.split("@")[0] : key);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (roomName.contains("@"))
            room = roomName.split("@")[0];
        // Unlike addGroupEncryptNotificationMessage, this line needs a live connection with a
        // bound user. It has no fallback to the stored account name.
        String fromJid = connection.getUser().asEntityBareJidString();
        if (fromJid.contains("@"))
            fromJid = fromJid.split("@")[0];
        String fromuser = AppPref.getPreferences(context, "user_xampname");
        String type = Type.GROUP_NOTIFICATION.name().toLowerCase();
        values.setUser(fromuser);
        values.setFromUser(room);
        values.setText(message);
        values.clearAction();
        values.setIncoming(0);
        values.setIsRead(1);
        values.setIsSent(1);
        values.setIsError(0);
        values.setToUser(fromJid);
        // A local notice has no server stanza, so the current millisecond count serves as its
        // stanza id.
        values.setStanzaId("" + System.currentTimeMillis());
        values.setUtcDate(DateTime.now().toString("yyyy-MM-dd HH:mm:ss"));
        values.setTimestamp(DateUtils.getLocalTimeMilli());
        values.setUtcTimestamp("" + DateUtils.getCurrentUTC());
        values.setIsGroup("1");
        values.setMsgType(type);

        // The provider returns the new row's URI. Its last path segment is the numeric row id that
        // updateLastMessage stores as the chat's last message.
        Uri uri = getContentResolver().insert(Messages.CONTENT_URI, values.values());
        if (uri != null) {
            getContentResolver().notifyChange(uri, null);
            updateLastMessage(room, uri, message, false, isNotRead, isOfflineMSg, nativeTime, DateUtils.getCurrentUTC());
        }
    }

    private void addGroupEncryptNotificationMessage(String roomName, String message, boolean isNotRead, boolean isOfflineMSg, final long nativeTime) {

        MessageUpdate values = new MessageUpdate();

        String fromuser = AppPref.getPreferences(context, "user_xampname");

        if (roomName.contains("@"))
            roomName = roomName.split("@")[0];
        String fromJid = connection != null && connection.getUser() != null ? connection.getUser().asEntityBareJidString() : fromuser;
        if (fromJid.contains("@"))
            fromJid = fromJid.split("@")[0];
        String type = Type.GROUP_NOTIFICATION.name().toLowerCase();
        values.setUser(fromuser);
        values.setFromUser(roomName);
        values.setText(message);
        values.clearAction();
        values.setIncoming(0);
        values.setIsRead(1);
        values.setIsSent(1);
        values.setIsError(0);
        values.setToUser(fromJid);
        values.setStanzaId("" + System.currentTimeMillis());
        values.setUtcDate(DateTime.now().toString("yyyy-MM-dd HH:mm:ss"));
        values.setTimestamp(DateUtils.getLocalTimeMilli());
        values.setUtcTimestamp("" + DateUtils.getCurrentUTC());
        values.setIsGroup("1");
        values.setMsgType(type);
    }

    public void addEncryptMessage(String jabberId, String msg, long sentTime, String recieverId) {
        MessageUpdate values = new MessageUpdate();

        String reciever = jabberId;
        if (reciever.contains("@"))
            reciever = reciever.split("@")[0];
        String fromuser = AppPref.getPreferences(context, "user_xampname");
        String type = Type.GROUP_NOTIFICATION.name().toLowerCase();
        values.setUser(fromuser);
        values.setFromUser(reciever);
        values.setText(msg);
        values.clearAction();
        values.setIncoming(0);
        values.setIsRead(1);
        values.setIsSent(1);
        values.setIsError(0);
        values.setToUser(AppPref.getPreferencesValue(context, "user_xampname"));
        values.setStanzaId("" + System.currentTimeMillis());
        values.setUtcDate(DateTime.now().toString("yyyy-MM-dd HH:mm:ss"));
        values.setTimestamp(sentTime);
        values.setUtcTimestamp("" + sentTime);
        values.setIsGroup(recieverId);
        values.setMsgType(type);
    }

    /**
     * Stores a local notice row in a one-to-one chat. The caller-given time fills both the local
     * and UTC timestamps, and offlinemessage is stored as given in the is_group column. The chat's
     * user row is not updated, so the chat list preview keeps its previous last message.
     */
    public void addDestructMessage(String rosteritem, String message, long sentDateTime, String offlinemessage) {
        MessageUpdate values = new MessageUpdate();

        if (rosteritem.contains("@"))
            rosteritem = rosteritem.split("@")[0];
        String fromuser = AppPref.getPreferences(context, "user_xampname");
        String type = Type.GROUP_NOTIFICATION.name().toLowerCase();
        values.setUser(fromuser);
        values.setFromUser(rosteritem);
        values.setText(message);
        values.clearAction();
        values.setIncoming(0);
        values.setIsRead(1);
        values.setIsSent(1);
        values.setIsError(0);
        values.setToUser(AppPref.getPreferencesValue(context, "user_xampname"));
        values.setStanzaId("" + System.currentTimeMillis());
        values.setUtcDate(DateTime.now().toString("yyyy-MM-dd HH:mm:ss"));
        values.setTimestamp(sentDateTime);
        values.setUtcTimestamp("" + sentDateTime);
        values.setIsGroup(offlinemessage);
        values.setMsgType(type);

        Uri uri = getContentResolver().insert(Messages.CONTENT_URI, values.values());
        if (uri != null) {
            getContentResolver().notifyChange(uri, null);
        }
    }

    /**
     * Points a chat's user row at a newly stored message and keeps its unread counter. Incoming
     * messages raise zextra1 by one (null becomes "1", "4" becomes "5"). Outgoing messages set it
     * to "0" and cancel the chat's notification. isNotRead true leaves the counter as it was. If
     * no user row matches, nothing is written. When a row is updated, the chat URI is notified,
     * and an incoming, non-offline message also sends a "chat_receive_message" broadcast.
     */
    private void updateLastMessage(String emailid, Uri uri, String message, boolean isoutgoingMessage, boolean isNotRead, boolean isOfflinemessage, final long mnativeTime, final long createdTimeUTC) {

        // Any resource after "/" is dropped before the lookup, so "u42/phone" is looked up and
        // updated as "u42".
        String user = emailid.split("/")[0];
        UserCursor ucursor = getUserFromAccount(context, user.split("/")[0]);
        UserValues values = new UserValues();
        String lastPathSegment = uri.getLastPathSegment();
        Objects.requireNonNull(lastPathSegment);
        // Provider row URIs end in the numeric row id. A non-numeric segment throws
        // NumberFormatException to the caller.
        int pri = Integer.parseInt(lastPathSegment);
        values.setLastMessage(pri);
        // A zero mnativeTime means the sender's time is unknown, so the last-message time becomes
        // now. Otherwise createdTimeUTC becomes the last-message time and mnativeTime the sent
        // timestamp, which createConversation later reads as the history-since point for rooms.
        if (mnativeTime != 0) {
            values.setLastMessageTimestamp("" + createdTimeUTC);
            values.setSentTimestamp("" + mnativeTime);
        } else
            values.setLastMessageTimestamp("" + DateUtils.getCurrentUTC());
        values.setLastMessageTxt(message);
        if (ucursor.moveToFirst()) {
            UserQuery uquery = new UserQuery();
            uquery.whereEjabberUsernameIn(user);
            // The account's own row (userName from login) never gets an unread count.
            if (!user.equalsIgnoreCase(userName)) {
                String count = ucursor.getZextra1();
                String counter;
                if (count == null)
                    counter = "1";
                else
                    counter = "" + (Integer.parseInt(count) + 1);
                if (isoutgoingMessage) {
                    NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                    notificationManager.cancel((int) ucursor.getRowId());
                    counter = "0";
                }
                // Notices written while setting up a group pass isNotRead true, so they do not
                // show up as unread.
                if (!isNotRead)
                    values.setZextra1(counter);
            }

            int i = values.update(context.getContentResolver(), uquery);
            if (i > 0) {
                // The "chatDBUser#<name>" segment lets observers of a single chat refresh only
                // that chat.
                context.getContentResolver().notifyChange(Uri.withAppendedPath(UserContract.CONTENT_URI, "chatDBUser#" + user), null);
                if (!isoutgoingMessage) {
                    Intent intent = new Intent();
                    intent.setAction("chat_receive_message");
                    intent.putExtra("senderId", user);
                    // Delayed (offline) messages update the row silently, so a backlog fetched at
                    // login does not fire one broadcast per message.
                    if (!isOfflinemessage)
                        context.sendBroadcast(intent);
                }
            }
        }
        try {
            ucursor.close();
        } catch (Exception e) {
            String s = "K ignored: " + e;
        }
    }

    /**
     * Same as updateLastMessage, except that the last-message timestamp is always "0" and the
     * sender-time arguments are ignored. Only the "local_first" broadcast setup uses it.
     */
    private void updateLastMessageFirst(String emailid, Uri uri, String message, boolean isoutgoingMessage, boolean isNotRead, boolean isOfflinemessage, final long mnativeTime, final long createdTimeUTC) {

        String user = emailid.split("/")[0];
        UserCursor ucursor = getUserFromAccount(context, user.split("/")[0]);
        UserValues values = new UserValues();
        String lastPathSegment = uri.getLastPathSegment();
        Objects.requireNonNull(lastPathSegment);
        int row = Integer.parseInt(lastPathSegment);
        values.setLastMessage(row);
        values.setLastMessageTimestamp("0");
        values.setLastMessageTxt(message);
        if (ucursor.moveToFirst()) {
            UserQuery uquery = new UserQuery();
            uquery.whereEjabberUsernameIn(user);
            if (!user.equalsIgnoreCase(userName)) {
                String count = ucursor.getZextra1();
                String counter;
                if (count == null)
                    counter = "1";
                else
                    counter = "" + (Integer.parseInt(count) + 1);
                if (isoutgoingMessage) {
                    NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                    notificationManager.cancel((int) ucursor.getRowId());
                    counter = "0";
                }
                if (!isNotRead)
                    values.setZextra1(counter);
            }
            int i = values.update(context.getContentResolver(), uquery);
            if (i > 0) {
                context.getContentResolver().notifyChange(Uri.withAppendedPath(UserContract.CONTENT_URI, "chatDBUser#" + user), null);
                if (!isoutgoingMessage) {
                    Intent intent = new Intent();
                    intent.setAction("chat_receive_message");
                    intent.putExtra("senderId", user);
                    if (!isOfflinemessage)
                        context.sendBroadcast(intent);
                }
            }
        }

        try {
            ucursor.close();
        } catch (Exception e) {
            String s = "K ignored1 : " + e;
        }
    }

    /**
     * Handles a delivery receipt. The receipt extension's id is matched against stored stanza ids,
     * which sendMessage records before sending. A row that is already read only has its read flag
     * set again. Otherwise the row moves to is_sent 2, and newer messages still queued for the
     * same peer are sent again. In this class is_sent means 0 unsent or failed, 1 sent, 2
     * delivered and 3 read.
     */
    private void handleDeliveryReceipt(Jid fromJid, Jid toJid, String receiptId, Stanza stanza) {
        MessageQuery query = new MessageQuery();
        DeliveryReceipt receipt = (DeliveryReceipt) stanza.getExtension(DeliveryReceipt.ELEMENT, DeliveryReceipt.NAMESPACE);
        query.whereStanzaIdIn(receipt.getId());
        String s = "K connect: delivery" + receipt.getId();
        MessageCursor cursor = query.query(getContentResolver());
        if (cursor.moveToFirst()) {
            MessageUpdate values = new MessageUpdate();
            if (cursor.getRead() != null && cursor.getRead() == 1) {
                String s1 = "K query.getIncoming --> connect: read receipt" + receipt.getId();
                values.setIsRead(1);
                values.update(getContentResolver(), query);
            } else {
                values.setIsSent(2);
                values.update(getContentResolver(), query);

                // resend the messages to this user that are still queued after this one
                MessageQuery pendingQuery = new MessageQuery();
                // Pending resends are the same peer's one-to-one rows that are newer than the
                // acknowledged one (UTC timestamp greater), still at is_sent 1 and tagged
                // "Online".
                pendingQuery.whereToUserIn(fromJid.asUnescapedString().split("@")[0]);
                pendingQuery.and();
                pendingQuery.whereIsGroupIn("0");
                pendingQuery.and();
                // The acknowledged row must have a UTC timestamp. A null throws
                // NullPointerException out of the receipt listener, and a non-numeric one throws
                // NumberFormatException.
                String utcTime = cursor.getUtcTimestamp();
                Objects.requireNonNull(utcTime);
                pendingQuery.whereUtcTimestampGreaterThan(Long.parseLong(utcTime));
                pendingQuery.and();
                pendingQuery.whereIsSentIn(1);
                pendingQuery.and();
                pendingQuery.whereTagIn("Online");
                MessageCursor pendingCursor = pendingQuery.query(context.getContentResolver());
                if (pendingCursor.moveToFirst()) {
                    do {
                        // Each resend passes the existing row id, so sendMessage updates that row
                        // instead of inserting a copy.
                        sendMessage(pendingCursor.getId(), fromJid.asUnescapedString().split("@")[0], pendingCursor.getText(), false);
                    } while (pendingCursor.moveToNext());
                }
                if (!pendingCursor.isClosed())
                    pendingCursor.close();
                context.getContentResolver().notifyChange(Uri.withAppendedPath(Messages.CONTENT_URI, "update#" + cursor.getId()), null);
            }
        }
        if (!cursor.isClosed())
            cursor.close();
    }

    /**
     * Marks the first row with this stanza id as read by the peer (is_sent 3) and notifies its
     * "update#<id>" URI. Rows flagged deleted ("yes") keep their state, and an unknown id changes
     * nothing.
     */
    private void setMessageSeen(String messageid) {
        MessageQuery query = new MessageQuery();
        query.whereStanzaIdIn(messageid);
        MessageCursor cursor = query.query(getContentResolver());
        if (cursor.moveToNext()) {
            if (cursor.getIsDeleted() == null || !cursor.getIsDeleted().equalsIgnoreCase("yes")) {
                MessageUpdate values = new MessageUpdate();
                values.setIsSent(3);
                values.update(context.getContentResolver(), query);
                context.getContentResolver().notifyChange(Uri.withAppendedPath(Messages.CONTENT_URI, "update#" + cursor.getId()), null);
            }
        }
        if (!cursor.isClosed())
            cursor.close();
    }

    private void setTypingStatus(final Message msg) {
        String s = "K setTypingStatus packet : " + msg;
        Integer state;
        List<ExtensionElement> Extensions = (msg).getExtensions();
        for (int i = 0; i < Extensions.size(); i++) {
            ExtensionElement _pe = Extensions.get(i);
            if (_pe instanceof ChatStateExtension) {
                // Zero is the typing status written for every chat state other than composing.
                state = 0;
                String from = msg.getFrom().asUnescapedString();
                String user = from.substring(from.lastIndexOf("/") + 1);
                if (user.contains("-"))
                    user = user.split("-")[0];
                if (user.contains("@"))
                    user = user.split("@")[0];
                if (connection != null && connection.getUser().asUnescapedString().split("@")[0].equals(user))
                    return;
                else {
                    ChatStateExtension stateExt = (ChatStateExtension) _pe;
                    // Room states go to the group member row for this sender and room: composing
                    // writes 1 and any other state writes 0. The URI segment names both, for
                    // example "group_members#u42#g1".
                    if (msg.getType() == Message.Type.groupchat) {
                        GroupMemberQuery gQuery = new GroupMemberQuery();
                        GroupMemberUpdate gupdate = new GroupMemberUpdate();
                        if (stateExt.getChatState() == ChatState.composing) {
                            gupdate.setCurrentTypingStatus(1);
                        } else
                            gupdate.setCurrentTypingStatus(state);
                        gQuery.whereEjabberdIdIn(user);
                        gQuery.and();
                        gQuery.whereGroupIdIn(from.split("@")[0]);
                        gupdate.update(getContentResolver(), gQuery);
                        context.getContentResolver().notifyChange(Uri.withAppendedPath(GroupMembers.CONTENT_URI, "group_members#" + user + "#" + from.split("@")[0]), null);
                    } else {

                        UserQuery query = new UserQuery();
                        query.whereEjabberUsernameIn(from.split("@")[0]);
                        UserValues uvalue = new UserValues();
                        // In a one-to-one chat, composing sets typing to 1 and active sets the
                        // status "Online" but leaves typing as it was. Every other state writes
                        // typing 0.
                        if (stateExt.getChatState() == ChatState.composing) {
                            uvalue.setCurrentTypingStatus(1);
                        } else if (stateExt.getChatState() == ChatState.active) {
                            uvalue.setCurrentUserStatus("Online");
                        } else {
                            uvalue.setCurrentTypingStatus(state);
                        }
                        uvalue.update(getContentResolver(), query);
                        context.getContentResolver().notifyChange(Uri.withAppendedPath(UserContract.CONTENT_URI, "chatDBUser#" + (from.contains("@") ? from.split("@")[0] : from)), null);
                    }
                }
            } else if (_pe instanceof ReadReceipt) {
                ReadReceipt readRe = (ReadReceipt) _pe;
                String id = readRe.getId();
                setMessageSeen(id);
            }
        }
    }


    /**
     * Writes the given flag into the start-location column of the row with this stanza id, unless
     * that row is flagged deleted, and notifies the row's "update#<id>" URI.
     */
    private void setLocationStopped(String messageid, boolean isLocationStopped) {
        MessageQuery query = new MessageQuery();
        query.whereStanzaIdIn(messageid);
        MessageCursor cursor = query.query(getContentResolver());
        if (cursor.moveToNext()) {
            if (cursor.getIsDeleted() == null || !cursor.getIsDeleted().equalsIgnoreCase("yes")) {
                MessageUpdate values = new MessageUpdate();
                values.setIsStartLocation(isLocationStopped);
                values.update(context.getContentResolver(), query);
                context.getContentResolver().notifyChange(Uri.withAppendedPath(Messages.CONTENT_URI, "update#" + cursor.getId()), null);
            }
        }
        if (!cursor.isClosed())
            cursor.close();
    }

    /**
     * Removes a member from a room the account has joined, waiting for the join if needed (see
     * getConversation). Removing oneself sends a "01" left notice and deletes the local group.
     * Removing someone else sends a "0" removed notice from the account's own address. The notice
     * goes out before membership is revoked. Returns true only after the revocation is sent. It
     * returns false when the room is not joined, the service or connection is missing, or any step
     * throws.
     */
    boolean removeUserFromGroup(String groupName, String user, Context context) {
        MultiUserChat muc = getConversation(groupName);

        if (muc != null && muc.isJoined()) {
            try {
                if (ChatService.chatHelper != null && connection != null && connection.isConnected()) {
                    if (user.equals(connection.getUser().asEntityBareJidString().split("@")[0])) {
                        sendMessage(-1, groupName, MessageUtills.getGroupNotificationJson("01", user + "@chat.example", R.string.left, user + "@chat.example", null), true);
                        ChatUtility.deleteGroupFromDB(groupName, context);
                    } else
                        sendMessage(-1, groupName, MessageUtills.getGroupNotificationJson("0", connection.getUser().asEntityBareJidString(), R.string.removed, user + "@chat.example", null), true);
                    muc.revokeMembership(JidCreate.from(user + "@chat.example"));
                    return true;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return false;
    }

    boolean isMemberInGroup(String groupName, String user, Context context) {
        getConversation(groupName);
        return false;
    }

    /**
     * Deletes a room for everyone. The group is first marked verified, the room is fetched or
     * joined, and a "2" notice is sent, which makes members delete the group locally (see
     * processMessage). The local group row is deleted when the account's own name is among the
     * stored members, then the room is destroyed. Returns true only after the destroy succeeds.
     */
    boolean removeGroup(String groupName, Context context) {

        ChatUtility.putGroupVerified(groupName, context);
        MultiUserChat muc = getConversation(groupName);
        deleteGroupFromMemberSide(groupName);
        if (muc != null && muc.isJoined()) {
            try {
                List<String> RemovableMembers = ChatUtility.getGroupMembersFromDB(groupName, context);
                for (String member : RemovableMembers) {
                    if (member.equalsIgnoreCase(AppPref.getPreferences(context, "user_xampname")))
                        ChatUtility.deleteGroupFromDB(groupName, context);
                }
                // The alternate-venue argument of destroy is the room's own address.
                muc.destroy("", JidCreate.entityBareFrom(groupName + "@conference.chat.example"));
                return true;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return false;
    }

    /**
     * Invites each user as a member and then as an owner, and announces each one with a "1" added
     * notice. The invitation reason carries the current UTC time as text. Owners are granted in
     * one request after the loop, then the room row and member table are refreshed and any new
     * image is stored. If a step fails, earlier invitations stay sent and the method returns
     * false. An added notice that cannot be built is skipped for that user only.
     */
    boolean sendGroupInvitesWithejabberName(ArrayList<String> users, final String gJId, String groupImage) {

        if (!ChatUtility.validateString(gJId))
            return false;
        MultiUserChat muc = getConversation(gJId);

        if (muc != null && muc.isJoined()) {
            try {
                List<Jid> ownerJids = new ArrayList<>();
                for (String name : users) {
                    ownerJids.add(JidCreate.from(name + "@chat.example"));
                    muc.invite(JidCreate.entityBareFrom(name + "@chat.example"), "" + DateUtils.getCurrentUTC());
                    try {
                        if (ChatService.chatHelper != null && connection != null && connection.isConnected())
                            sendMessage(-1, gJId, MessageUtills.getGroupNotificationJson("1", connection.getUser().asEntityBareJidString(), R.string.added, name + "@chat.example", null), true);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                muc.grantOwnership(ownerJids);
                addUpdateGroup(getRoomInfo(muc.getRoom().asEntityBareJidString()));
                syncGroupMembers(muc);
                if (groupImage != null && !groupImage.isEmpty()) {
                    ChatUtility.onlyupdateGroupImageinDB(gJId, groupImage, context);
                }
                return true;
            } catch (SmackException.NotConnectedException | SmackException.NoResponseException | XMPPException.XMPPErrorException | XmppStringprepException | InterruptedException e) {
                e.printStackTrace();
            }
        }
        return false;
    }

    /**
     * Changes a room's subject. It uses the tracked handle if there is one, else a new handle that
     * may not be joined. setConfig swallows its own errors, so the "3" notice is sent either way.
     * Members receiving code "3" reload the room's info (see processMessage).
     */
    public void updateGroupInfo(String gJId, String subject) {

        MultiUserChat muc = null;
        if (mucs.containsKey(gJId))
            muc = mucs.get(gJId);
        if (muc == null)
            try {
                muc = MultiUserChatManager.getInstanceFor(connection).getMultiUserChat(JidCreate.entityBareFrom(gJId.contains("@") ? gJId : gJId + "@conference.chat.example"));
            } catch (XmppStringprepException e) {
                e.printStackTrace();
            }
        if (muc == null)
            return;
        setConfig(muc, subject, "");
        try {
            if (ChatService.chatHelper != null && connection != null && connection.isConnected())
                sendMessage(-1, gJId, MessageUtills.getGroupNotificationJson("3", connection.getUser().asEntityBareJidString(), R.string.changedsubject, "", subject), true);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Creates a room with the account's resource as nickname, configures it through setConfig, and
     * tracks it at once. The account itself and every user become owners, and each user is
     * invited. The room row, member table and local notices follow. muc.create throws if the room
     * exists or cannot be created, and the method then returns false. Any failure after create
     * also returns false, while the room stays tracked.
     */
    public boolean createRoom(String roomName, String subject, String description, ArrayList<String> users) {

        MultiUserChat muc = null;
        try {
            muc = MultiUserChatManager.getInstanceFor(connection).getMultiUserChat(JidCreate.entityBareFrom(roomName + "@conference.chat.example"));
        } catch (XmppStringprepException e) {
            e.printStackTrace();
        }
        if (muc == null)
            return false;
        try {

            muc.create(connection.getUser().getResourcepart());
            setConfig(muc, subject, description);
            muc.addMessageListener(this);

            // The room is tracked under the bare name the caller passed, for example "g1", which
            // is the key sendMessage and getConversation use.
            mucs.put(roomName, muc);

            List<Jid> ownerJids = new ArrayList<>();
            ownerJids.add(connection.getUser().asBareJid());

            for (String name : users) {
                ownerJids.add(JidCreate.from(name + "@chat.example"));
                muc.invite(JidCreate.entityBareFrom(name + "@chat.example"), "" + DateUtils.getCurrentUTC());
            }
            muc.grantOwnership(ownerJids);
            addUpdateGroup(getRoomInfo(muc.getRoom().asEntityBareJidString()));
            // The creation notices are written on a separate thread, so their order against the
            // "added" notices written below is not fixed.
            new Thread(() -> sendInitialGroupMessages(roomName)).start();
            syncGroupMembers(muc);

            for (String name : users) {
                // These added notices are stored only locally with isNotRead true, so creating a
                // group raises no unread count.
                addGroupNotificationMessage(roomName, MessageUtills.getGroupNotificationJson("1", connection.getUser().asEntityBareJidString(), R.string.added, name, null), true, false, 0);
            }
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Writes the encryption notice (code "-4") and then the "created group" notice (code "-1") for
     * a new room. A JSON failure stops before the second one.
     */
    private void sendInitialGroupMessages(String roomName) {
        try {
            addGroupEncryptNotificationMessage(roomName, MessageUtills.getGroupNotificationJson("-4", context.getString(R.string.encryptionmsg), R.string.createdgroup, "", null), true, false, 0);
            addGroupNotificationMessage(roomName, MessageUtills.getGroupNotificationJson("-1", connection.getUser().asEntityBareJidString(), R.string.createdgroup, "", null), true, false, 0);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Copies the room's owner list into the group member table under the room's local part.
     * Members who are not owners are not listed. A server error or disconnect is printed, and
     * already copied rows stay.
     */
    private void syncGroupMembers(MultiUserChat muc) {
        if (muc == null)
            return;
        try {
            List<Affiliate> admins = muc.getOwners();
            for (Affiliate affiliate : admins) {
                addUpdateGroupMember(affiliate, muc.getRoom().asEntityBareJidString().split("@")[0]);
            }
        } catch (SmackException.NoResponseException | SmackException.NotConnectedException
                | XMPPException.XMPPErrorException | InterruptedException e) {
            e.printStackTrace();
        }
    }

    /**
     * Looks up or joins the room, then syncs its owners. An unjoined room is skipped.
     */
    public void syncGroupMembers(String groupName) {
        MultiUserChat muc = getConversation(groupName);
        if (muc != null && muc.isJoined())
            syncGroupMembers(muc);
    }

    /**
     * Returns the tracked, joined room, or starts a join and waits for it. createConversation
     * registers the join thread in joins under the name it was given, and this method removes and
     * joins that thread. The caller is blocked for the whole join, and the caller must not hold
     * this object's lock, because joinConversation needs it. Returns null when offline,
     * unauthenticated, or the join failed.
     */
    private MultiUserChat getConversation(String groupName) {
        MultiUserChat muc = mucs.containsKey(groupName) ? mucs.get(groupName) : null;
        if (muc == null || !muc.isJoined()) {
            createConversation(groupName.split("@")[0], false);
            // the room is joined on its own thread, and put in mucs when joined
            Thread join = joins.remove(groupName);
            if (join != null)
                try {
                    join.join();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
        }
        return mucs.containsKey(groupName) ? mucs.get(groupName) : null;
    }

    /**
     * Inserts or updates a group member row keyed by the member's local part and the group id. A
     * missing nickname or role is stored as "". An update notifies with the updated row count in
     * the URI segment, while an insert notifies the new row's URI. A null affiliate is ignored.
     */
    private void addUpdateGroupMember(Affiliate member, String gJId) {
        if (member == null)
            return;
        GroupMemberUpdate groupMemberUpdate = new GroupMemberUpdate();
        GroupMemberQuery groupMemberQuery = new GroupMemberQuery();
        groupMemberUpdate.setNickName((member.getNick() != null ? member.getNick().intern() : ""));
        groupMemberUpdate.setAffiliation(member.getAffiliation().name());
        groupMemberUpdate.setEjabberdId(member.getJid().asUnescapedString().split("@")[0]);
        groupMemberUpdate.setRole((member.getRole() != null ? member.getRole().name() : ""));
        groupMemberUpdate.setGroupId(gJId);
        groupMemberQuery.whereEjabberdIdIn(member.getJid().asUnescapedString().split("@")[0]);
        groupMemberQuery.and();
        groupMemberQuery.whereGroupIdIn(gJId);
        CursorWrapper cursor = groupMemberQuery.query(getContentResolver());
        if (cursor != null && cursor.getCount() > 0) {
            int rowCount = groupMemberUpdate.update(getContentResolver(), groupMemberQuery);
            getContentResolver().notifyChange(Uri.withAppendedPath(GroupMembers.CONTENT_URI, "group_members#" + rowCount), null);
        } else {
            Uri uri = groupMemberUpdate.insert(getContentResolver());
            getContentResolver().notifyChange(uri, null);
        }
        if (cursor != null && !cursor.isClosed())
            cursor.close();
    }

    /**
     * Sends the "2" group-deleted notice to the room. Receivers delete the group locally and store
     * no message. Nothing is sent without the chat service and a live connection, and failures are
     * printed.
     */
    private void deleteGroupFromMemberSide(String groupName) {
        try {
            if (ChatService.chatHelper != null && connection != null && connection.isConnected())
                sendMessage(-1, groupName, MessageUtills.getGroupNotificationJson("2", connection.getUser().asEntityBareJidString(), R.string.removed, "", null), true);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Inserts or updates the user row for a broadcast list. It stores USER as the type, "yes" in
     * is_broadcast, the country code in the full-username column and "UNBLOCK" in gender. An empty
     * photo leaves any stored image as it is. The encryption and "created" notices are then
     * written on a background thread, so this method returns before they are stored.
     */
    public void addUpdateBroadcast(String platformId, String title, String photo, String owner, String countryCode, int membersCount) {
        UserValues values = new UserValues();
        UserQuery uquery = new UserQuery();
        values.setDisplayName(title);
        values.setIsSubscribed("1");
        values.setEjabberUsername(platformId);
        values.setStatus("");
        values.setIsAppuser(1);
        values.setFullEjabberUsername(countryCode);
        values.setType("" + RecordType.USER.ordinal());
        values.setGender("UNBLOCK");
        values.setOwnerName(owner);
        values.setIsBroadcast("yes");
        if (ChatUtility.validateString(photo))
            values.setImageurl(photo);
        uquery.whereEjabberUsernameIn(platformId);
        CursorWrapper cursor = uquery.query(getContentResolver());
        if (cursor != null && cursor.getCount() > 0) {
            values.update(getContentResolver(), uquery);
            getContentResolver().notifyChange(Uri.withAppendedPath(UserContract.CONTENT_URI, "chatDBUser#" + platformId), null);
        } else {
            Uri uri = values.insert(getContentResolver());
            getContentResolver().notifyChange(uri, null);
        }
        if (cursor != null && !cursor.isClosed())
            cursor.close();
        new Thread(() -> ChatConnectionHelper.this.initBroadcastConversation(platformId, membersCount)).start();
    }

    /**
     * Same row as addUpdateBroadcast, but the initial notices go through the "local_first" path,
     * which stores a last-message timestamp of "0" (see updateLastMessageFirst).
     */
    public void addUpdateBroadcast_local(String platformId, String title, String photo, String owner, String countryCode, int membersCount) {
        UserValues values = new UserValues();
        UserQuery uquery = new UserQuery();
        values.setDisplayName(title);
        values.setIsSubscribed("1");
        values.setEjabberUsername(platformId);
        values.setStatus("");
        values.setIsAppuser(1);
        values.setFullEjabberUsername(countryCode);
        values.setType("" + RecordType.USER.ordinal());
        values.setGender("UNBLOCK");
        values.setOwnerName(owner);
        values.setIsBroadcast("yes");
        if (ChatUtility.validateString(photo))
            values.setImageurl(photo);
        uquery.whereEjabberUsernameIn(platformId);
        CursorWrapper cursor = uquery.query(getContentResolver());
        if (cursor != null && cursor.getCount() > 0) {
            values.update(getContentResolver(), uquery);
            getContentResolver().notifyChange(Uri.withAppendedPath(UserContract.CONTENT_URI, "chatDBUser#" + platformId), null);
        } else {
            Uri uri = values.insert(getContentResolver());
            getContentResolver().notifyChange(uri, null);
        }
        if (cursor != null && !cursor.isClosed())
            cursor.close();
        new Thread(() -> ChatConnectionHelper.this.initBroadcastLocalConversation(platformId, membersCount)).start();
    }

    /**
     * Stores a channel as a GROUP-type user row with is_broadcast "channel". The title is also
     * written to the full-username column, and the country code goes to the company-address
     * column. Initial notices follow on a background thread.
     */
    public void addUpdateChannel(String platformId, String title, String photo, String owner, String countryCode, int membersCount) {
        UserValues values = new UserValues();
        UserQuery uquery = new UserQuery();
        values.setDisplayName(title);
        values.setIsSubscribed("1");
        values.setEjabberUsername(platformId);
        values.setStatus("");
        values.setIsAppuser(1);
        values.setFullEjabberUsername(title);
        values.setType("" + RecordType.GROUP.ordinal());
        values.setComapnyAddress(countryCode);
        values.setGender("UNBLOCK");
        values.setIsBroadcast("channel");
        if (ChatUtility.validateString(photo))
            values.setImageurl(photo);
        uquery.whereEjabberUsernameIn(platformId);
        CursorWrapper cursor = uquery.query(getContentResolver());
        if (cursor != null && cursor.getCount() > 0) {
            values.update(getContentResolver(), uquery);
            getContentResolver().notifyChange(Uri.withAppendedPath(UserContract.CONTENT_URI, "chatDBUser#" + platformId), null);
        } else {
            Uri uri = values.insert(getContentResolver());
            getContentResolver().notifyChange(uri, null);
        }
        if (cursor != null && !cursor.isClosed())
            cursor.close();
        new Thread(() -> ChatConnectionHelper.this.initChannelConversation(platformId, membersCount)).start();
    }

    /**
     * Inserts or updates a group row from locally known data and then joins the room if it is not
     * tracked. The sent timestamp is set to now, and createConversation uses it as the
     * history-since point, so no earlier room traffic is replayed. A newly inserted group also
     * gets the encryption notice and the ADDNEWGROUPINDB notification. The join passes
     * isLastDateSet true, so failed group messages are resent and members synced once joined.
     */
    void addUpdateGroup_local(String jabberUserName, String groupJabberId, String groupName, String groupPhoto) {
        UserValues values = new UserValues();
        UserQuery uquery = new UserQuery();
        values.setDisplayName(groupName);
        values.setIsSubscribed("1");
        values.setEjabberUsername(groupJabberId);
        values.setStatus("");
        values.setOwnerName(jabberUserName);
        values.setType("" + RecordType.GROUP.ordinal());
        values.setIsVerifyed("1");
        values.setGender("SYNC_CONTACT");
        values.setLastMessageTimestamp("0");
        long currentUTC = DateUtils.getCurrentUTC();
        values.setSentTimestamp("" + currentUTC);
        if (ChatUtility.validateString(groupPhoto))
            values.setImageurl(groupPhoto);
        uquery.whereEjabberUsernameIn(groupJabberId);
        CursorWrapper cursor = uquery.query(getContentResolver());
        if (cursor != null && cursor.getCount() > 0) {
            values.update(getContentResolver(), uquery);
            getContentResolver().notifyChange(Uri.withAppendedPath(UserContract.CONTENT_URI, "chatDBUser#" + groupJabberId), null);
            context.getContentResolver().notifyChange(Uri.withAppendedPath(UserContract.CONTENT_URI, "100000001"), null);
        } else {
            values.insert(getContentResolver());
            getContentResolver().notifyChange(Uri.withAppendedPath(UserContract.CONTENT_URI, ChatConstants.ADDNEWGROUPINDB + groupJabberId), null);
            try {
                ChatService.chatHelper.addGroupEncryptNotificationMessage(groupJabberId, MessageUtills.getGroupNotificationJson("-4", context.getString(R.string.encryptionmsg), R.string.added, "", null), true, false, 0);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        if (cursor != null && !cursor.isClosed())
            cursor.close();

        if (!mucs.containsKey(groupJabberId))
            createConversation(groupJabberId, true);
    }

    /**
     * Builds the group's user row from server room info: name, description, GROUP type, verified
     * and "SYNC_CONTACT". It inserts or updates by the room's local part. A null roomInfo, as
     * getRoomInfo returns on any failure, changes nothing.
     */
    private void addUpdateGroup(RoomInfo roomInfo) {
        if (roomInfo == null)
            return;
        UserValues values = new UserValues();
        UserQuery uquery = new UserQuery();
        String s = roomInfo.getRoom().asEntityBareJidString().split("@")[0];
        values.setDisplayName(roomInfo.getName());
        values.setIsSubscribed("1");
        values.setEjabberUsername(s);
        values.setStatus(roomInfo.getDescription());
        values.setType("" + RecordType.GROUP.ordinal());
        values.setIsVerifyed("1");
        values.setGender("SYNC_CONTACT");
        uquery.whereEjabberUsernameIn(roomInfo.getRoom().asEntityBareJidString().split("@")[0]);
        CursorWrapper cursor = uquery.query(getContentResolver());
        if (cursor != null && cursor.getCount() > 0) {
            values.update(getContentResolver(), uquery);
            getContentResolver().notifyChange(Uri.withAppendedPath(UserContract.CONTENT_URI, "chatDBUser#" + roomInfo.getRoom().asEntityBareJidString().split("@")[0]), null);
            context.getContentResolver().notifyChange(Uri.withAppendedPath(UserContract.CONTENT_URI, "100000001"), null);
        } else {
            Uri uri = values.insert(getContentResolver());
            getContentResolver().notifyChange(uri, null);
        }
        if (cursor != null && !cursor.isClosed())
            cursor.close();
    }

    /**
     * Writes a roster presence to the peer's user row. Available gives "Online" plus the local
     * time as server timestamp. Any other type gives "Offline" and clears the typing flag.
     */
    private void updatePresence(final Presence presence, final Jid user) {

        UserQuery uquery = new UserQuery();
        uquery.whereEjabberUsernameIn(user.asUnescapedString().split("@")[0]);
        UserValues values = new UserValues();
        if (presence.getType().equals(Presence.Type.available)) {
            values.setCurrentUserStatus("Online");
            values.setServerTimestamp(DateTime.now().toString("yyyy-MM-dd HH:mm:ss"));
        } else {
            values.setCurrentUserStatus("Offline");
            values.setCurrentTypingStatus(0);
        }
        values.update(getContentResolver(), uquery);
        context.getContentResolver().notifyChange(Uri.withAppendedPath(UserContract.CONTENT_URI, "chatDBUser#" + (user.asUnescapedString().contains("@") ? user.asUnescapedString().split("@")[0] : user)), null);
    }

    /**
     * Reads the peer's current presence from the roster and stores it. With no connection this
     * starts a reconnect instead. A connection that exists but is not authenticated changes
     * nothing.
     */
    public void updatePresenceForUser(String platformId) {

        if (connection != null) {
            if (connection.isAuthenticated()) {
                Presence presence;
                if (roster == null) {
                    roster = Roster.getInstanceFor(connection);
                    roster.setSubscriptionMode(Roster.SubscriptionMode.accept_all);
                }
                roster.setSubscriptionMode(Roster.SubscriptionMode.accept_all);
                try {
                    presence = roster.getPresence(JidCreate.bareFrom((platformId.contains("@") ? platformId : platformId + "@chat.example")));
                } catch (XmppStringprepException e) {
                    e.printStackTrace();
                    presence = null;
                }

                UserQuery uquery = new UserQuery();
                uquery.whereEjabberUsernameIn(platformId);
                UserValues values = new UserValues();
                if (presence.getType().equals(Presence.Type.available)) {
                    values.setCurrentUserStatus("Online");
                    values.setServerTimestamp(DateTime.now().toString("yyyy-MM-dd HH:mm:ss"));
                } else {
                    values.setCurrentUserStatus("offline");
                    values.setCurrentTypingStatus(0);
                }
                values.update(getContentResolver(), uquery);
                context.getContentResolver().notifyChange(Uri.withAppendedPath(UserContract.CONTENT_URI, "chatDBUser#" + platformId), null);
            }
        } else {
            ChatHelperService.startConnect(context);
        }
    }

    /**
     * Returns a display name for a sender and makes sure a user row exists. A known row returns
     * its display name, or the bare name when that is empty. An unknown sender has its vCard
     * loaded and is matched by phone, then by country code plus phone (country "44" and phone
     * "700" give "44700"). A match is updated, otherwise a row is inserted and subscribed. Unknown
     * senders, and any failure, return the bare name.
     */
    public String insertOrUpdateUnknownUser(String jabberString) {

        String contact = "";
        String jid = jabberString.split("@")[0];
        // A roster entry is requested on an async task first, whether or not the user is already
        // stored.
        new ChatUtility.AddRosterAsynTask().execute(jid);

        UserQuery uquery = new UserQuery();
        uquery.whereEjabberUsernameIn(jid);
        UserCursor cursor = uquery.query(getContentResolver());
        try {
            // Loading the vCard is a round trip to the server on the caller's thread, which is why
            // incoming messages are stored off Smack's listener.
            VCard vCard = VCardManager.getInstanceFor(connection).loadVCard(JidCreate.entityBareFrom(jid + "@chat.example"));
            UserValues userValues = getChatUserValuesusingxmppVcard(jid, vCard);
            String phone = vCard.getField("phone");
            String countryCode = vCard.getField("countryCode");

            if (!cursor.moveToFirst()) {
                // Without a phone number, or when the vCard fields could not be read, no row is
                // created and "" is returned here, not the bare name.
                if (phone == null || phone.isEmpty() || userValues == null)
                    return "";

                UserQuery uquery1 = new UserQuery();
                uquery1.wherePhoneIn(phone);
                cursor.close();
                cursor = uquery1.query(getContentResolver());
                if (!cursor.moveToFirst()) {
                    UserQuery uquery2 = new UserQuery();
                    uquery2.wherePhoneIn(countryCode + phone);
                    cursor.close();
                    cursor = uquery2.query(getContentResolver());
                    if (!cursor.moveToFirst()) {
                        // Only a newly inserted row triggers setSubscription, which picks it up
                        // because its is_subscribed is "".
                        userValues.insert(getContentResolver());
                        setSubscription();
                    } else {
                        userValues.update(getContentResolver(), uquery2);
                    }
                } else {
                    userValues.update(getContentResolver(), uquery1);
                }
            } else {
                contact = cursor.getDisplayName();
                if (!StringUtility.validateString(contact))
                    contact = jid;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null && !cursor.isClosed())
                cursor.close();
        }

        return !TextUtils.isEmpty(contact) ? contact : jid;
    }

    /**
     * Maps the custom vCard fields (userId, phone, countryCode, profilePic, statusMessage,
     * statusTime) onto a new user row. The display name is empty, gender is "UNBLOCK", is_appuser
     * is 1 and is_subscribed is "", so setSubscription later subscribes to it. Returns null if any
     * field read throws.
     */
    private UserValues getChatUserValuesusingxmppVcard(String jabberString, VCard vCard) {
        try {
            String userId = vCard.getField("userId");
            String mobile = vCard.getField("phone");
            String countryCode = vCard.getField("countryCode");
            String profilePic = vCard.getField("profilePic");
            String statusMessage = vCard.getField("statusMessage");
            String statusTime = vCard.getField("statusTime");

            UserValues userValues = new UserValues();
            userValues.setEjabberUsername(jabberString);
            userValues.setUsername(jabberString);
            userValues.setDisplayName("");
            userValues.setGender("UNBLOCK");
            userValues.setServerUserid(userId);
            userValues.setStatus(statusMessage);
            userValues.setStatusTime(statusTime);
            userValues.setIsAppuser(1);
            userValues.setIsSubscribed("");
            userValues.setPhone(mobile);
            userValues.setCountryIsd(countryCode);
            userValues.setImageurl(profilePic);
            return userValues;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Subscribes to every app user whose is_subscribed is still "". For each one it creates a
     * roster item named by display name or bare name, sends a subscribe presence, and marks the
     * row "1". A row whose step throws stays "", so the next call tries it again. It runs after
     * connect, after login and after a new user is inserted.
     */
    private void setSubscription() {
        UserQuery uquery = new UserQuery();
        uquery.whereIsAppuserIn(1);
        uquery.and();
        uquery.whereIsSubscribedIn("");
        UserCursor cursor = uquery.query(getContentResolver());
        if (cursor.moveToFirst()) {
            do {
                String jid_str = cursor.getEjabberUsername();
                String fullJid = jid_str + "@chat.example";
                BareJid jid;
                try {
                    jid = JidCreate.bareFrom(fullJid);
                } catch (XmppStringprepException e) {
                    e.printStackTrace();
                    jid = null;
                }

                Presence sub = new Presence(Presence.Type.subscribe);
                try {
                    if (cursor.getDisplayName() != null)
                        roster.createItem(jid, cursor.getDisplayName(), null);
                    else
                        roster.createItem(jid, cursor.getEjabberUsername(), null);
                    sub.setTo(JidCreate.from(fullJid));
                    sub.setFrom(connection.getUser());
                    connection.sendStanza(sub);
                    UserValues values = new UserValues();
                    values.setIsSubscribed("1");
                    UserQuery query = new UserQuery();
                    query.whereEjabberUsernameIn(jid_str);
                    values.update(getContentResolver(), query);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } while (cursor.moveToNext());
        }
        try {
            cursor.close();
        } catch (Exception e) {
        }
    }

    public void sendChatState(final String jabberid, ChatState state, boolean isGroup) {
        try {
            if (connection != null) {
                if (connection.isConnected()) {
                    if (isGroup) {
                        MultiUserChat multiUserChat = mucs.get(jabberid);
                        if (multiUserChat != null && multiUserChat.isJoined()) {
                            Message message = new Message();
                            message.addExtension(new ChatStateExtension(state));
                            multiUserChat.sendMessage(message);
                        }
                    } else {
                        ChatStateManager.getInstance(connection).setCurrentState(state, org.jivesoftware.smack.chat2.ChatManager.getInstanceFor(connection).chatWith(JidCreate.entityBareFrom((jabberid + "@chat.example"))));
                    }
                }
            } else {
                String user = AppPref.getPreferences(context, "user_xampname");
                String password = AppPref.getPreferences(context, "user_xamppassword");
                if (user != null) {
                    connect(user, password);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Resends failed group messages in one conversation, where the name appears as sender or
     * recipient. Only text, location, contact and sent-crypto rows, or rows whose upload finished,
     * are resent. Each one keeps its row id, so sendMessage updates the failed row instead of
     * adding a new one.
     */
    public void sendErrorMsg(String jabberId) {
        MessageQuery query = new MessageQuery();
        query.whereIsErrorIn(1);
        query.and();
        query.whereIsGroupIn("1");
        query.and();
        query.openParen();
        query.whereFromUserIn(jabberId);
        query.or();
        query.whereToUserIn(jabberId);
        query.closeParen();
        MessageCursor cursor = query.query(getContentResolver());
        Type type;
        if (cursor.moveToFirst()) {
            do {
                if (StringUtility.validateString(cursor.getMsgType())) {
                    // Stored type names may be upper or lower case, so they are upper-cased before
                    // Type.valueOf.
                    type = Type.valueOf(cursor.getMsgType() != null ? cursor.getMsgType().toUpperCase() : "");
                    if (type == Type.TEXT_ME || type == Type.LOCATION_ME || type == Type.CONTACT_ME || type == Type.CRYPTO_SENT_ME || (cursor.getAction() != null && cursor.getAction().equalsIgnoreCase(MultiMediaAction.COMPLETEUPLOADINGDONE.name().toLowerCase()))) {
                        sendMessage((int) cursor.getId(), cursor.getToUser(), cursor.getText(), cursor.getIsGroup() != null && cursor.getIsGroup().equals("1"));
                    }
                }
            } while (cursor.moveToNext());
        }
        if (!cursor.isClosed())
            cursor.close();
    }


    /**
     * Resends failed messages everywhere. true limits the resend to group rows, and false includes
     * one-to-one rows. The same type filter as the other overload applies.
     */
    public void sendErrorMsg(boolean status) {
        MessageQuery query = new MessageQuery();
        query.whereIsErrorIn(1);
        if (status) {
            query.and();
            query.whereIsGroupIn("1");
        }
        MessageCursor cursor = query.query(getContentResolver());
        Type type;
        if (cursor.moveToFirst()) {
            do {
                if (StringUtility.validateString(cursor.getMsgType())) {
                    type = Type.valueOf(cursor.getMsgType() != null ? cursor.getMsgType().toUpperCase() : "");
                    if (type == Type.TEXT_ME || type == Type.LOCATION_ME || type == Type.CONTACT_ME || type == Type.CRYPTO_SENT_ME || (cursor.getAction() != null && cursor.getAction().equalsIgnoreCase(MultiMediaAction.COMPLETEUPLOADINGDONE.name().toLowerCase()))) {
                        sendMessage((int) cursor.getId(), cursor.getToUser(), cursor.getText(), cursor.getIsGroup() != null && cursor.getIsGroup().equals("1"));
                    }
                }
            } while (cursor.moveToNext());
        }
        if (!cursor.isClosed())
            cursor.close();
    }


    /**
     * Sends a body-less message carrying the trust extension with the account's own name. With no
     * body, the receiver handles it in setTypingStatus rather than storing it as a message.
     */
    public void sendDefaultMessage(String jabberid) {
        Jid jid = null;
        try {
            jid = JidCreate.from(jabberid + "@chat.example");
        } catch (XmppStringprepException e) {
            e.printStackTrace();
        }
        org.jivesoftware.smack.chat.Chat chat = getchat(jid.asUnescapedString());
        Message message = new Message(jid);

        TrustUserExtansion textMessageExtension = new TrustUserExtansion(AppPref.getPreferences(context, "user_xampname"));
        message.addExtension(textMessageExtension);
        if (chat != null) {
            try {
                chat.sendMessage(message);
            } catch (SmackException.NotConnectedException e) {
                e.printStackTrace();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Stores a local notice row in a one-to-one chat, written as outgoing, read and sent. The time
     * argument is stored as text in the is_group column.
     */
    public void addSecretMessage(String jabberId, String msg, int time) {

        MessageUpdate values = new MessageUpdate();

        String fromuser = AppPref.getPreferences(context, "user_xampname");
        String reciever = jabberId;
        if (reciever.contains("@"))
            reciever = reciever.split("@")[0];
        String fromJid = connection != null && connection.getUser() != null ? connection.getUser().asEntityBareJidString() : fromuser;
        if (fromJid.contains("@"))
            fromJid = fromJid.split("@")[0];
        String type = Type.GROUP_NOTIFICATION.name().toLowerCase();
        values.setUser(fromuser);
        values.setFromUser(reciever);
        values.setText(msg);
        values.clearAction();
        values.setIncoming(0);
        values.setIsRead(1);
        values.setIsSent(1);
        values.setIsError(0);
        values.setToUser(fromJid);
        values.setStanzaId("" + System.currentTimeMillis());
        values.setUtcDate(DateTime.now().toString("yyyy-MM-dd HH:mm:ss"));
        values.setTimestamp(DateUtils.getLocalTimeMilli());
        values.setUtcTimestamp("" + DateUtils.getCurrentUTC());
        values.setIsGroup("" + time);
        values.setMsgType(type);

        Uri uri = getContentResolver().insert(Messages.CONTENT_URI, values.values());
        if (uri != null) {
            getContentResolver().notifyChange(uri, null);
        }
    }

    public void blockFriend(String jabberId, boolean block, Context context) throws SmackException.NotConnectedException {
        CharSequence escapedJid = StringUtils.escapeForXmlAttribute(jabberId);
        if (block) {
            xml = "<iq from='" + connection.getUser()
                    + "' type='set' id='block1'>\n  <block xmlns='urn:xmpp:blocking'>\n    <item jid='" + escapedJid
                    + "@chat.example'/>\n  </block>\n</iq>";
        } else {
            xml = "<iq type='set' id='unblock1'>\n  <unblock xmlns='urn:xmpp:blocking'>\n    <item jid='" + escapedJid
                    + "@chat.example'/>\n  </unblock>\n</iq>";
        }
        new ChatUtility.RemoveRosterAsynTask().execute(jabberId);
        // raw stanza carrying the blocking command built above
        Stanza blockStanza = new Stanza() {
            @Override
            public String toString() {
                return ChatConnectionHelper.this.xml;
            }

            @Override
            public CharSequence toXML(XmlEnvironment environment) {
                return ChatConnectionHelper.this.xml;
            }

            @Override
            public CharSequence toXML() {
                return ChatConnectionHelper.this.xml;
            }

            @Override
            public String getElementName() {
                return "iq";
            }
        };
        try {
            connection.sendStanza(blockStanza);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        // The block state is written to the gender column by the helper, which is where "UNBLOCK"
        // is stored elsewhere in this class.
        ChatUtility.updateGenderinDB(jabberId, block, context);
        UserValues values = new UserValues();
        values.setCurrentTypingStatus(0);
        values.setCurrentUserStatus("Offline");
        ContentResolver contentResolver = getContentResolver();
        UserQuery uquery = new UserQuery();
        uquery.whereEjabberUsernameIn(jabberId);
        values.update(contentResolver, uquery);
        GroupMemberUpdate gupdate = new GroupMemberUpdate();
        gupdate.setCurrentTypingStatus(0);
        ContentResolver contentResolver1 = getContentResolver();
        GroupMemberQuery gQuery = new GroupMemberQuery();
        gQuery.whereEjabberdIdIn(jabberId);
        gupdate.update(contentResolver1, gQuery);
    }

    @Override
    public void chatCreated(org.jivesoftware.smack.chat.Chat chat, boolean createdLocally) {
        // Every legacy one-to-one chat, created locally or remotely, routes its messages into
        // processMessage through handleChatMessage.
        chat.addMessageListener((chat1, message) -> handleChatMessage(chat1, message));
    }

    /**
     * Rejoins every stored group after a (re)connect. Dropping each mucs entry first forces a new
     * handle and join, and isLastDateSet true makes each join resend failed messages and sync
     * members. Then it handles pending invite links: the third "/" segment of each link is
     * decrypted and split again on "/", where part 0 is the room and part 2 is the group name.
     * Each handled link is removed, and the smaller set is saved back.
     */
    public void connectToallGroup() {
        UserQuery query = new UserQuery();
        query.whereTypeIn(String.valueOf(RecordType.GROUP.ordinal()));
        UserCursor cursor = query.query(context.getContentResolver());

        if (cursor.moveToFirst()) {
            do {
                mucs.remove(cursor.getEjabberUsername());
                createConversation(cursor.getEjabberUsername(), true);
            } while (cursor.moveToNext());
        }

        if (!cursor.isClosed()) {
            cursor.close();
        }

        //join via link
        Set<String> groupSet = AppPref.getStringGroupSet();
        if (groupSet.size() > 0) {
            Iterator<String> linkIterator = groupSet.iterator();
            while (linkIterator.hasNext()) {
                String link = linkIterator.next();

                String[] value = SUtils.decryptUrl(link.split("/")[2]).split("/");
                ChatService.chatHelper.joinGroupviaLink(value[0], value[2]);
                // Removing through the iterator needs the stored set to be mutable. The set is
                // saved back only after the loop, so a failure inside the loop leaves the saved
                // links in place.
                linkIterator.remove();
            }
            AppPref.setStringGroupSet(groupSet);
        }

    }

    /**
     * Builds the shared connection only when none exists. The reply timeout goes back to 5000 ms
     * on each call, which undoes the longer timeout connect sets after a failure.
     */
    public void setDefultConnection(String user, String pass) {
        if (connection == null)
            connection = new XMPPTCPConnection(initdefaultConfig(user, pass));
        connection.setReplyTimeout(5000);
    }

    /**
     * Configures TLS as required on port 5222 for the chat domain and sends presence on login. The
     * host address comes from the app setting, which defaults to the domain. An address that
     * cannot be resolved becomes null, leaving the host name to be resolved by the library. Stream
     * management is turned off globally for later connections. An invalid domain returns null.
     */
    private XMPPTCPConnectionConfiguration initdefaultConfig(String userh, String pass) {

        XMPPTCPConnectionConfiguration config = null;
        InetAddress inetAddress;
        try {
            inetAddress = InetAddress.getByName(AppSettings.get(AppSettings.KEY_XMPP_HOST_ADDRESS, "chat.example"));
        } catch (UnknownHostException e) {
            e.printStackTrace();
            inetAddress = null;
        }
        try {
            config = XMPPTCPConnectionConfiguration.builder()
                    .setConnectTimeout(5000)
                    .enableDefaultDebugger()
                    .setXmppDomain(JidCreate.domainBareFrom("chat.example"))
                    .setHostAddress(inetAddress)
                    .setUsernameAndPassword(userh, pass)
                    .setSecurityMode(ConnectionConfiguration.SecurityMode.required)
                    .setSendPresence(true)
                    .setHost("chat.example")
                    .setPort(5222)
                    .build();
            XMPPTCPConnection.setUseStreamManagementDefault(false);
        } catch (XmppStringprepException e) {
            e.printStackTrace();
        }

        return config;
    }

    /**
     * Returns true at once if already connected, and builds the connection if it is null. Then, in
     * order: reconnection policy, connect, chat-state and chat listeners, the owner's connection
     * listener, the roster and its presence listener, subscriptions, the delivery receipt
     * listener, and login when a user name is given. A failure of connect() itself is absorbed,
     * and the method still registers everything and returns true. Only later exceptions return
     * false.
     */
    public synchronized boolean connect(final String user, final String pass) {

        if (connection != null) {
            if (connection.isConnected())
                return true;
        } else {
            setDefultConnection(user, pass);
        }

        ConfigurationXMPP.configure();
        try {
            reconnectionManager = ReconnectionManager.getInstanceFor(connection);
            reconnectionManager.enableAutomaticReconnection();
            reconnectionManager.setFixedDelay(5);
            reconnectionManager.setReconnectionPolicy(ReconnectionManager.ReconnectionPolicy.FIXED_DELAY);
            try {
                connection.connect();
                ConfigurationXMPP.configure();
            } catch (Exception ex) {
                // Each failed connect adds 3 s to the reply timeout: 5000 ms becomes 8000, then
                // 11000 on the next failure, until setDefultConnection sets it back.
                connection.setReplyTimeout(connection.getReplyTimeout() + 3000);
                String s = "K exception ex:" + ex;
            }
            ChatStateManager.getInstance(connection).addChatStateListener(getListener());
            ChatManager.getInstanceFor(connection)
                    .addChatListener(this);

            connection.addConnectionListener(connectionListener);

            ChatStateManager.getInstance(connection);


            if (roster == null) {
                roster = Roster.getInstanceFor(connection);
                roster.setSubscriptionMode(Roster.SubscriptionMode.accept_all);
            }
            roster.addRosterListener(new RosterListener() {

                @Override
                public void entriesAdded(Collection<Jid> paramCollection) {
                }

                @Override
                public void entriesDeleted(Collection<Jid> paramCollection) {
                }

                @Override
                public void entriesUpdated(Collection<Jid> paramCollection) {
                }

                @Override
                public void presenceChanged(Presence paramPresence) {
                    if (connection != null && connection.getUser() != null) {
                        Jid from = paramPresence.getFrom();
                        if (from != null) {
                            if (from.asUnescapedString().split("@")[0].startsWith(connection.getUser().asUnescapedString().split("@")[0]))
                                return;
                            updatePresence(paramPresence, paramPresence.getFrom());
                        }
                    }
                }

            });
            setSubscription();
            DeliveryReceiptManager manager = DeliveryReceiptManager.getInstanceFor(connection);
            manager.addReceiptReceivedListener((fromJid, toJid, receiptId, stanza) -> handleDeliveryReceipt(fromJid, toJid, receiptId, stanza));
            if (!TextUtils.isEmpty(user))
                login(user, pass);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            String s = "K exception here e .. " + e;
            return false;
        }
    }

    /**
     * Joins a room without blocking the caller and ignores the call when offline, unauthenticated
     * or given an empty name. A room that is not tracked gets a new handle, left first if Smack
     * still has it joined. History is requested from the chat's stored sent timestamp, so only
     * missed room messages are replayed: a stored "1000" asks for history since epoch millisecond
     * 1000, while "0" or an empty value means now.
     */
    public synchronized void createConversation(final String roomJid, boolean isLastDateSet) {

        if (!BasicUtils.isOnline(context))
            return;
        if (connection == null)
            return;
        if (!connection.isConnected() || !connection.isAuthenticated())
            return;
        if (!ChatUtility.validateString(roomJid))
            return;
        MultiUserChat muc = null;
        if (mucs != null && !mucs.containsKey(roomJid)) {
            try {
                muc = MultiUserChatManager.getInstanceFor(connection).getMultiUserChat(JidCreate.entityBareFrom(roomJid.contains("@") ? roomJid : roomJid + "@conference.chat.example"));
            } catch (XmppStringprepException e) {
                e.printStackTrace();
            }
            if (muc != null && muc.isJoined())
                try {
                    muc.leave();
                    // A round trip to the server: Smack 4.4 reads its answer only after the room's
                    // listener has taken the leave in, which join() would otherwise wait on. (The
                    // node argument makes Smack ask the server; without it a cached entity-caps
                    // answer may come back with no round trip.)
                    ServiceDiscoveryManager.getInstanceFor(connection).discoverInfo(connection.getXMPPServiceDomain(), null);
                } catch (SmackException.NotConnectedException | InterruptedException e) {
                    e.printStackTrace();
                } catch (MultiUserChatException.MucNotJoinedException e) {
                    e.printStackTrace();
                } catch (SmackException.NoResponseException e) {
                    e.printStackTrace();
                } catch (XMPPException.XMPPErrorException e) {
                    e.printStackTrace();
                }
        } else if (mucs != null)
            muc = mucs.get(roomJid);

        if (muc == null)
            return;

        if (!muc.isJoined()) {
            try {
                UserQuery uquery = new UserQuery();
                uquery.whereEjabberUsernameIn(roomJid);
                UserCursor ucursor = uquery.query(getContentResolver());
                DiscussionHistory history = null;
                if (ucursor != null && ucursor.moveToFirst()) {
                    DiscussionHistory lastHistory = new DiscussionHistory();
                    try {
                        String lastSeenInttime;
                        if (StringUtility.validateString(ucursor.getSentTimestamp())) {
                            String s = ucursor.getSentTimestamp();
                            Objects.requireNonNull(s);
                            if (!s.equalsIgnoreCase("0")) {
                                lastSeenInttime = ucursor.getSentTimestamp();
                            } else {
                                lastSeenInttime = DateUtils.getCurrentUTC() + "";
                            }
                        } else
                            lastSeenInttime = DateUtils.getCurrentUTC() + "";
                        // The stored value is epoch milliseconds. A non-numeric value is caught,
                        // leaving history null, and joinConversation then requests history from
                        // now.
                        lastHistory.setSince(new Date(Long.parseLong(lastSeenInttime)));
                        history = lastHistory;
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                    }
                }
                if (ucursor != null && !ucursor.isClosed())
                    ucursor.close();

                createConversationinThread(muc, history, roomJid, isLastDateSet);

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * The listener is added before the join, so room messages that arrive during or right after
     * the join are processed. The thread is registered in joins before it starts, so
     * getConversation, which reads joins right after createConversation returns, always finds it.
     */
    private void createConversationinThread(final MultiUserChat muc, final DiscussionHistory finalHistory, final String roomJid, final boolean isLastDateSet) {
        muc.addMessageListener(this);
        Thread join = new Thread(() -> ChatConnectionHelper.this.joinConversation(muc, finalHistory, roomJid, isLastDateSet));
        joins.put(roomJid, join);
        join.start();
    }

    /**
     * Runs on the join thread and is synchronized with createConversation, so a room is not left
     * on one thread while being joined on another. After joining, it reads the room configuration.
     * A room whose name still equals its own id is destroyed and deleted locally. Errors from the
     * configuration read, such as when the account is not an owner, are caught before the tracking
     * step, so a joined room is still tracked.
     */
    private synchronized void joinConversation(MultiUserChat muc, DiscussionHistory finalHistory, String roomJid, boolean isLastSeenSet) {
        try {
            if (connection != null) {
                MucEnterConfiguration.Builder builder = muc.getEnterConfigurationBuilder(Resourcepart.from(connection.getUser().asEntityBareJidString().split("@")[0]));
                builder.requestHistorySince(finalHistory != null ? finalHistory.getSince() : new Date());
                // Joined on another thread meanwhile: joining again would leave the room first.
                if (!muc.isJoined())
                    muc.join(builder.build());
                for (FormField formField : muc.getConfigurationForm().getDataForm().getFields()) {
                    if ("muc#roomconfig_roomname".equalsIgnoreCase(formField.getVariable())) {
                        // a room still named after its own id is destroyed and removed locally
                        if (((CharSequence) formField.getValues().get(0)).toString().equalsIgnoreCase(roomJid)) {
                            muc.destroy("", JidCreate.entityBareFrom(roomJid + "@conference.chat.example"));
                            ChatUtility.deleteGroupFromDB(roomJid, context);
                            getContentResolver().notifyChange(Uri.withAppendedPath(UserContract.CONTENT_URI, "deleteGroup#"), null);
                        }
                        break;
                    }
                }
            }
        } catch (XMPPException.XMPPErrorException | SmackException.NoResponseException | SmackException.NotConnectedException
                | InterruptedException | MultiUserChatException.NotAMucServiceException | XmppStringprepException e) {
            e.printStackTrace();
        }

        // Only a joined room is tracked. With isLastSeenSet true, its failed messages are resent
        // and its owners synced.
        if (muc.isJoined()) {
            mucs.put(roomJid, muc);
            if (isLastSeenSet) {
                ChatHelperService.sendGroupErrorMessages(context, roomJid);
                syncGroupMembers(muc);
            }
        }
    }

    /**
     * Writes a new channel's first notices. The encryption notice is written on its own thread and
     * only if the chat has no messages, then the channel notice (code "-3") is stored with the
     * member count in its text. With membersCount 5, the string resource's placeholder becomes
     * "5".
     */
    private void initChannelConversation(String platformId, int membersCount) {
        try {
            ChatDBUser chatDBUser = new ChatDBUser();
            chatDBUser.setJabberUserName(platformId);
            chatDBUser.setUserType(RecordType.GROUP.ordinal());
            saveEncryptDefaultmessage(chatDBUser, DateUtils.getCurrentUTC());
            String encryption_message = context.getString(R.string.channelinitialmsg);
            String initialmsg = String.format(encryption_message, "" + membersCount);
            String message = MessageUtills.getGroupNotificationJson("-3", initialmsg, R.string.createdChannel, "", null);
            addBroadcastNotificationMessage(platformId, message, "");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Same as initChannelConversation for a broadcast list stored as a USER row, using the
     * broadcast text and the "created group" string.
     */
    private void initBroadcastConversation(String platformId, int membersCount) {
        try {
            ChatDBUser chatDBUser = new ChatDBUser();
            chatDBUser.setJabberUserName(platformId);
            chatDBUser.setUserType(RecordType.USER.ordinal());
            saveEncryptDefaultmessage(chatDBUser, DateUtils.getCurrentUTC());
            String encryption_message = context.getString(R.string.broadcastinitialmsg);
            String initialmsg = String.format(encryption_message, "" + membersCount);
            String message = MessageUtills.getGroupNotificationJson("-3", initialmsg, R.string.createdgroup, "", null);
            addBroadcastNotificationMessage(platformId, message, "");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Same as initBroadcastConversation, but the notice is stored in "local_first" mode, so the
     * chat's last-message timestamp is "0".
     */
    private void initBroadcastLocalConversation(String platformId, int membersCount) {
        try {
            ChatDBUser chatDBUser = new ChatDBUser();
            chatDBUser.setJabberUserName(platformId);
            chatDBUser.setUserType(RecordType.USER.ordinal());
            saveEncryptDefaultmessage(chatDBUser, DateUtils.getCurrentUTC());
            String encryption_message = context.getString(R.string.broadcastinitialmsg);
            String initialmsg = String.format(encryption_message, "" + membersCount);
            String message = MessageUtills.getGroupNotificationJson("-3", initialmsg, R.string.createdgroup, "", null);
            addBroadcastNotificationMessage(platformId, message, "local_first");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Stores a local notice with is_group "0" and points the chat's user row at it with isNotRead
     * true, so no unread count appears. mode "local_first" (case-insensitive) picks
     * updateLastMessageFirst, and any other value picks updateLastMessage.
     */
    private void addBroadcastNotificationMessage(String rosteritem, String message, String mode) {
        MessageUpdate values = new MessageUpdate();
        if (rosteritem.contains("@"))
            rosteritem = rosteritem.split("@")[0];
        String fromuser = AppPref.getPreferences(context, "user_xampname");
        String type = Type.GROUP_NOTIFICATION.name().toLowerCase();
        values.setUser(fromuser);
        values.setFromUser(rosteritem);
        values.setText(message);
        values.clearAction();
        values.setIncoming(0);
        values.setIsRead(1);
        values.setIsSent(1);
        values.setIsError(0);
        values.setToUser(AppPref.getPreferencesValue(context, "user_xampname"));
        values.setStanzaId("" + System.currentTimeMillis());
        values.setUtcDate(DateTime.now().toString("yyyy-MM-dd HH:mm:ss"));
        values.setTimestamp(DateUtils.getLocalTimeMilli());
        values.setUtcTimestamp("" + DateUtils.getCurrentUTC());
        values.setIsGroup("0");
        values.setMsgType(type);

        Uri uri = getContentResolver().insert(Messages.CONTENT_URI, values.values());
        if (uri != null) {
            getContentResolver().notifyChange(uri, null);
            if (mode.equalsIgnoreCase("local_first"))
                updateLastMessageFirst(rosteritem, uri, message, false, true, false, 0, DateUtils.getCurrentUTC());
            else
                updateLastMessage(rosteritem, uri, message, false, true, false, 0, DateUtils.getCurrentUTC());
        }
    }

    /**
     * Authenticates on the shared connection. With no connection it calls connect, which logs in
     * itself. An authenticated session only publishes the vCard and subscribes. A connected
     * session logs in with the credentials from the configuration. A disconnected one connects and
     * logs in with the given ones. Afterwards it sends presence to the open chat, adds the
     * invitation listener and notifies "presence#". Exceptions are printed.
     */
    public synchronized void login(final String user, final String pass) {

        if (connection == null) {
            connect(user, pass);
            return;
        }
        try {
            this.userName = user;
            if (connection.isAuthenticated()) {
                addVcardToXmpp();
                setSubscription();
            } else {
                if (connection.isConnected()) {
                    connection.login();
                } else {
                    connection.connect();
                    if (!connection.isAuthenticated()) {
                        connection.login(user, pass);

                        StanzaTypeFilter filter = new StanzaTypeFilter(Message.class);
                        connection.addAsyncStanzaListener(new StanzaListener() {
                            @Override
                            public void processStanza(Stanza stanza) throws SmackException.NotConnectedException, InterruptedException, SmackException.NotLoggedInException {
                                if (stanza instanceof Message) {
                                    Message message = (Message) stanza;
                                    String body = message.getBody();
                                    String s = "processStanza: " + message.getBody();
                                }
                                String s = "processStanza: " + stanza.getStanzaId();
                            }
                        }, filter);
                    }
                    addVcardToXmpp();
                }
            }

            String openChat = BaseApp.getInstance().getOpenChatJid();
            if (ChatUtility.validateString(openChat)) {
                ChatHelperService.sendPresence(BaseApp.getInstance(), openChat);
            }

            MultiUserChatManager manager = MultiUserChatManager.getInstanceFor(connection);
            manager.addInvitationListener(this);

            context.getContentResolver().notifyChange(Uri.withAppendedPath(UserContract.CONTENT_URI, "presence#"), null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Publishing the vCard makes server round trips, so it runs on its own thread and login
     * returns before it ends.
     */
    private void addVcardToXmpp() {
        Thread vCardWritingThread = new Thread(() -> publishVcard());
        vCardWritingThread.start();

    }

    /**
     * Publishes the account's vCard only if the stored one has no phone field. The card is filled
     * from the locally stored user: phone, country code, first name, id and status message, with
     * the default status text when the status is empty. Any failure, including a missing local
     * user, is printed.
     */
    private void publishVcard() {
        try {
            VCardManager vCardManager = VCardManager.getInstanceFor(connection);
            if (vCardManager.loadVCard().getField("phone") != null)
                return;

            VCard vCard = new VCard();

            DataRepository helper = new DataRepository();
            User user = helper.getUser();
            vCard.setField("phone", user.getPhoneNo());
            vCard.setField("countryCode", user.getCountryCode());
            vCard.setField("FN", user.getFirstName());
            vCard.setField("userId", user.getId() + "");
            vCard.setField("statusMessage", StringUtility.validateString(user.getStatusMessage().getMessage()) ? user.getStatusMessage().getMessage() : context.getString(R.string.defaultstatusmessage));

            vCardManager.saveVCard(vCard);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Joins a channel from an invite link. Whether the channel is new is checked before
     * addUpdateGroup, because that call inserts the row. The "created" notice is written only for
     * a new channel, followed by the encryption and "added" notices. Then the room is joined with
     * history from now, and the server is asked to add the account as a member.
     */
    public void joinChannelviaLink(String roomJid, String grouName) {

        // the creation notice is only added for a channel not stored yet
        UserQuery query = new UserQuery();
        query.whereEjabberUsernameIn(roomJid);
        CursorWrapper uCursor1 = query.query(getContentResolver());
        boolean isNewChannel = uCursor1.getCount() <= 0;
        if (!uCursor1.isClosed())
            uCursor1.close();
        addUpdateGroup(getRoomInfo(roomJid + "@conference.chat.example"));
        long currentUTC = DateUtils.getCurrentUTC();
        try {
            if (isNewChannel)
                addGroupNotificationMessage(roomJid, MessageUtills.getGroupNotificationJson("-1", grouName, R.string.createChannel, "", null), false, false, currentUTC);

            addGroupEncryptNotificationMessage(roomJid, MessageUtills.getGroupNotificationJson("-4", context.getString(R.string.encryptionmsg), R.string.createChannel, "", null), false, false, currentUTC);

            addGroupNotificationMessage(roomJid, MessageUtills.getGroupNotificationJson("1", grouName, R.string.added, AppPref.getPreferences(context, "user_xampname"), null), false, false, currentUTC);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        InvitationRecievedCreateConversation(roomJid);
        ArrayList<String> in = new ArrayList<>();
        in.add(AppPref.getPreferences(context, "user_xampname"));
        joinGroupViaLink(roomJid, in);
    }

    /**
     * Asks the server to add the account to the group. The request always names only the account
     * itself. usrList is used only on success, to add those names to the local member table. A 200
     * or 201 response with a body adds them. An error body sets the auth-refresh marker
     * "ADDMEMBER". Network failures are printed.
     */
    public void joinGroupViaLink(final String groupUID, final ArrayList<String> usrList) {
        ChatApiService apiService = RetrofitClient.getCachedApiService(ChatApiService.class);
        UserList validUsers = new UserList();
        ArrayList<String> users = new ArrayList<>();
        users.add(AppPref.getPreferences(context, "user_xampname"));
        validUsers.setUsers(users);

        Call<ResponseBody> call = apiService.addMemberInGroupViaInvite(groupUID, SUtils.generateString(validUsers));
        ApiCallHelper.enqueueWithErrorHandling(call, new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                if (response.body() != null) {
                    int statusCode = response.code();

                    if (statusCode == 201 || statusCode == 200) {
                        ChatUtility.addMemberinGroup(usrList, groupUID, null);
                    }
                } else if (response.errorBody() != null) {
                    Constants.REFRESH_AUTHTOKEN_CALLBACK_API = "ADDMEMBER";
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                t.printStackTrace();
            }
        });
    }


    /**
     * Same flow as joinChannelviaLink for a group, with the "created group" strings.
     */
    public void joinGroupviaLink(String roomJid, String grouName) {
        // the creation notice is only added for a group not stored yet
        UserQuery query = new UserQuery();
        query.whereEjabberUsernameIn(roomJid);
        CursorWrapper uCursor1 = query.query(getContentResolver());
        boolean isNewGroup = uCursor1.getCount() <= 0;
        if (!uCursor1.isClosed())
            uCursor1.close();
        addUpdateGroup(getRoomInfo(roomJid + "@conference.chat.example"));
        long currentUTC = DateUtils.getCurrentUTC();
        try {
            if (isNewGroup)
                addGroupNotificationMessage(roomJid, MessageUtills.getGroupNotificationJson("-1", grouName, R.string.createdgroup, "", null), false, false, currentUTC);

            addGroupEncryptNotificationMessage(roomJid, MessageUtills.getGroupNotificationJson("-4", context.getString(R.string.encryptionmsg), R.string.createdgroup, "", null), false, false, currentUTC);
            addGroupNotificationMessage(roomJid, MessageUtills.getGroupNotificationJson("1", grouName, R.string.added, AppPref.getPreferences(context, "user_xampname"), null), false, false, currentUTC);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        InvitationRecievedCreateConversation(roomJid);
        ArrayList<String> in = new ArrayList<>();
        in.add(AppPref.getPreferences(context, "user_xampname"));
        joinGroupViaLink(roomJid, in);
    }

    /**
     * Logs out without forcing, so an app-wide user name that is still set keeps the connection
     * open.
     */
    public void logout() {
        logout(false);
    }

    /**
     * Acts only on a live connection, and only when the app-wide user name is null or force is
     * true. It then drops all tracked rooms, disconnects, clears the shared connection and roster,
     * and marks app users (type "" or member "1") offline and not typing. A connection that is
     * already down is left as it is.
     */
    void logout(boolean force) {

        if (connection != null && (BaseApp.xmppUserName == null || force) && connection.isConnected()) {
            mucs.clear();
            connection.disconnect();
            connection = null;
            roster = null;
            UserValues values = new UserValues();
            values.setCurrentTypingStatus(0);
            values.setCurrentUserStatus("Offline");
            ContentResolver contentResolver = getContentResolver();
            UserQuery qq = new UserQuery();
            qq.whereIsAppuserIn(1);
            qq.and();
            qq.openParen();
            qq.whereTypeIn("");
            qq.or();
            qq.whereMember("1");
            qq.closeParen();

            values.update(contentResolver, qq);
        }
    }

    /**
     * Always clears the shared connection and roster, even if it was already null. It marks app
     * users offline, clears typing for group member rows, and sets messages to failed through
     * ChatUtility, so they can be resent after the next login. Tracked rooms are kept in mucs.
     */
    public synchronized void onNetworkLost() {
        if (connection != null) {
            connection.disconnect();
        }
        connection = null;
        roster = null;
        UserValues values = new UserValues();
        values.setCurrentTypingStatus(0);
        values.setCurrentUserStatus("Offline");
        ContentResolver contentResolver = getContentResolver();
        UserQuery qq = new UserQuery();
        qq.whereIsAppuserIn(1);
        qq.and();
        qq.openParen();
        qq.whereTypeIn("");
        qq.or();
        qq.whereMember("1");
        qq.closeParen();

        values.update(contentResolver, qq);

        GroupMemberUpdate gupdate = new GroupMemberUpdate();
        gupdate.setCurrentTypingStatus(0);
        gupdate.update(getContentResolver(), null);
        ChatUtility.setAllMessagesStatusToFailed(context);
    }

    /**
     * Handles a room invitation. The invitation counts as offline when its XML carries the delay
     * namespace. Whether the group is new is read before addUpdateGroup inserts its row. The
     * invitation password carries the sender's time as a number: "1700" gives 1700, while null,
     * empty or non-numeric text gives 0. Then it stores the notices (created only when new,
     * encryption, added with the invitee as target) and joins with history from now.
     */
    @Override
    public void invitationReceived(XMPPConnection conn, MultiUserChat room, EntityJid inviter, String reason, String password, Message message, MUCUser.Invite invitation) {

        boolean isOfflineMSg = false;
        try {
            isOfflineMSg = message.toString().contains("urn:xmpp:delay");
        } catch (Exception e) {
        }

        UserQuery uquery = new UserQuery();
        uquery.whereEjabberUsernameIn(room.getRoom().asEntityBareJidString().split("@"));
        CursorWrapper cursor = uquery.query(getContentResolver());
        boolean isNewGroup = cursor.getCount() <= 0;
        if (!cursor.isClosed())
            cursor.close();
        addUpdateGroup(getRoomInfo(room.getRoom().asEntityBareJidString()));
        long l = 0;
        if (password != null) {
            try {
                if (!password.isEmpty())
                    l = Long.parseLong(password);
            } catch (Exception e) {
            }
        }

        try {
            if (isNewGroup)
                addGroupNotificationMessage(room.getRoom().asEntityBareJidString(), MessageUtills.getGroupNotificationJson("-1", inviter.asEntityBareJidString(), R.string.createdgroup, "", null), false, isOfflineMSg, l);
            addGroupEncryptNotificationMessage(room.getRoom().asEntityBareJidString(), MessageUtills.getGroupNotificationJson("-4", context.getString(R.string.encryptionmsg), R.string.createdgroup, "", null), false, isOfflineMSg, l);

            addGroupNotificationMessage(room.getRoom().asEntityBareJidString(), MessageUtills.getGroupNotificationJson("1", inviter.asEntityBareJidString(), R.string.added, message.getTo().asUnescapedString(), null), false, isOfflineMSg, l);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        InvitationRecievedCreateConversation(room.getRoom().asEntityBareJidString().split("@")[0]);
    }

    /**
     * Configures a room as public, persistent, open to non-members and with a changeable subject,
     * using the given name and description. Any error, such as the account not being an owner, is
     * printed and ignored, so callers carry on as if it succeeded.
     */
    private void setConfig(MultiUserChat muc, String mucName, String mucDescription) {
        try {
            FillableForm form = muc.getConfigurationForm().getFillableForm();
            form.setAnswer("muc#roomconfig_publicroom", true);
            form.setAnswer("muc#roomconfig_persistentroom", true);
            form.setAnswer("muc#roomconfig_roomname", mucName);
            form.setAnswer("muc#roomconfig_roomdesc", mucDescription);
            form.setAnswer("muc#roomconfig_membersonly", false);
            form.setAnswer("muc#roomconfig_changesubject", true);
            muc.sendConfigurationForm(form);
        } catch (Exception e) {
            e.printStackTrace();
            String s = "K setConfig exception : " + e;
        }
    }

    /**
     * Returns null on any failure, and addUpdateGroup treats null as "nothing to store".
     */
    private RoomInfo getRoomInfo(String roomName) {
        RoomInfo roomInfo = null;
        try {
            roomInfo = MultiUserChatManager.getInstanceFor(connection).getRoomInfo(JidCreate.entityBareFrom(roomName));
        } catch (SmackException.NoResponseException | SmackException.NotConnectedException | XMPPException.XMPPErrorException | XmppStringprepException | InterruptedException e) {
            e.printStackTrace();
        }
        return roomInfo;
    }

    /**
     * Opens a legacy chat for the full address. Returns null when the address is invalid, and
     * callers then skip the send.
     */
    private org.jivesoftware.smack.chat.Chat getchat(String jid) {

        try {
            return ChatManager.getInstanceFor(connection).createChat((EntityJid) JidCreate.from(jid));
        } catch (XmppStringprepException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Runs the check and the insert on a background thread, so the encryption notice is not yet
     * stored when this returns.
     */
    public void saveEncryptDefaultmessage(final ChatDBUser user, final long sendTime) {
        new Thread(() -> ChatConnectionHelper.this.saveEncryptDefaultMessageIfNeeded(user, sendTime)).start();
    }

    /**
     * Adds the encryption notice only to a chat that has no messages yet. A stored user row with
     * no last message gets it through addEncryptMessage. A user with no row is first resolved
     * through insertOrUpdateUnknownUser, and the whole check then runs again on a new thread.
     */
    private void saveEncryptDefaultMessageIfNeeded(final ChatDBUser user, long sendTime) {
        try {
            MessageQuery mQuery = new MessageQuery();
            mQuery.whereFromUserIn(user.getJabberUserName());
            mQuery.or();
            mQuery.whereToUserIn(user.getJabberUserName());
            CursorWrapper mCursor = mQuery.query(getContentResolver());
            if (mCursor.moveToFirst()) {
                mCursor.close();
                return;
            } else
                mCursor.close();
            UserQuery uu = new UserQuery();
            uu.whereEjabberUsernameIn(user.getJabberUserName());
            UserCursor ucursor = uu.query(getContentResolver());
            if (ucursor.moveToFirst()) {
                if (ucursor.getLastMessage() == null || (ucursor.getLastMessage() != null && ucursor.getLastMessage() <= 0)) {
                    ChatService.chatHelper.addEncryptMessage(user.getJabberUserName(), MessageUtills.getGroupNotificationJson("-4", context.getString(R.string.encryptionmsg), R.string.createdgroup, "", null), sendTime, "" + user.getUserType());
                }
            } else {
                insertOrUpdateUnknownUser(user.getJabberUserName());
                saveEncryptDefaultmessage(user, sendTime);
            }
            if (!ucursor.isClosed())
                ucursor.close();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * messageId below zero sends a new message and inserts its row, while zero or above resends a
     * stored row and updates it. The JSON "type" picks the stored type, action and preview text.
     * An acknowledgement is sent as a read receipt with no row written. Other messages get their
     * stanza id recorded, a body encoded and, unless marked for receiver deletion, encrypted, an
     * address and type chosen by isBroadcast, and time extensions, before the private overload
     * sends and stores them.
     */
    public void sendMessage(final long messageId, String jabberId, String message, boolean isBroadcast) {

        String reciever = jabberId;
        if (reciever.contains("@"))
            reciever = reciever.split("@")[0];
        String type = Type.TEXT_ME.name();
        MessageUpdate values = new MessageUpdate();
        String msg;
        String body = message;
        if (BasicUtils.isValidJson(message)) {
            msg = message;
            try {
                JSONObject jsonobject = new JSONObject(message);
                msg = jsonobject.optString("type");
                switch (msg) {
                    case "image":
                        type = Type.IMAGE_ME.name();
                        values.setAction(MultiMediaAction.COMPLETEUPLOADINGDONE.name().toLowerCase());
                        break;
                    case "video":
                        type = Type.VIDEO_ME.name();
                        values.setAction(MultiMediaAction.COMPLETEUPLOADINGDONE.name().toLowerCase());
                        break;
                    case "audio":
                        type = Type.AUDIO_ME.name();
                        break;
                    case "doc":
                        type = Type.DOC_ME.name();
                        // A document's preview is its file name plus a fixed marker string.
                        // processMessage adds the same marker for incoming documents.
                        msg = jsonobject.optString("fname") + "#doca#!@%()&&&cbghjkl~!!";
                        values.setAction(MultiMediaAction.COMPLETEUPLOADINGDONE.name().toLowerCase());
                        break;
                    case "reply":
                        type = Type.REPLY_ME.name();
                        values.setAction(MultiMediaAction.DOWNLOADINGDONE.name().toLowerCase());
                        msg = message;
                        break;
                    case "contact":
                        type = Type.CONTACT_ME.name();
                        values.setAction(MultiMediaAction.DOWNLOADINGDONE.name().toLowerCase());
                        break;
                    case "crypto":
                        type = Type.CRYPTO_SENT_ME.name();
                        values.setAction(MultiMediaAction.DOWNLOADINGDONE.name().toLowerCase());
                        break;
                    case "location":
                        type = Type.LOCATION_ME.name();
                        values.setAction(MultiMediaAction.DOWNLOADINGDONE.name().toLowerCase());
                        break;
                    case "acknowledge":
                        type = Type.ACKNOWLEDGE.name();
                        String acknowledgedId = jsonobject.getString("message_id");
                        msg = message;
                        // For an acknowledgement the body becomes the acknowledged stanza id,
                        // which the ReadReceipt extension below carries.
                        body = acknowledgedId;
                        break;
                    case "group_notification":
                        type = Type.GROUP_NOTIFICATION.name();
                        msg = message;
                        break;
                    default:
                        msg = message;
                        break;
                }
            } catch (JSONException e) {
                msg = message;
                e.printStackTrace();
            }
        } else {
            msg = message;
        }
        if (type.equals(Type.ACKNOWLEDGE.name())) {
            Jid fulljid = null;
            try {
                fulljid = JidCreate.from(reciever + "@chat.example");
            } catch (XmppStringprepException e) {
                e.printStackTrace();
            }
            org.jivesoftware.smack.chat.Chat chat = getchat(fulljid.asUnescapedString());
            Message message1 = new Message(fulljid);
            message1.addExtension(new ReadReceipt(body));
            if (chat != null) {
                try {
                    DeliveryReceiptRequest.addTo(message1);
                    chat.sendMessage(message1);
                } catch (SmackException.NotConnectedException | InterruptedException e) {
                    e.printStackTrace();
                }
            }
            return;
        }
        Message messagePacket = new Message();

        // The stanza id is recorded before sending, so later delivery and read receipts can find
        // this row by it.
        values.setStanzaId(messagePacket.getStanzaId());
        // messages marked for deletion on the receiver side are sent without encryption
        if (body.endsWith("deleterecievermessage#")) {
            messagePacket.setBody(ChatUtility.getEncodedMessage(body.replace("deleterecievermessage#", "")).replace("\n", ""));
        } else {
            messagePacket.setBody(SUtils.encrypt(ChatUtility.getEncodedMessage(body.replace("deleterecievermessage#", "")))
                    .replace("\n", ""));
        }
        messagePacket.setTo(JidCreate.fromOrThrowUnchecked(reciever + "@" + (isBroadcast ? "conference.chat.example" : "chat.example")));
        // Offline the text is still stored, as failed, for the resend after the next login.
        if (connection != null)
            messagePacket.setFrom(connection.getUser());
        messagePacket.setType(isBroadcast ? Message.Type.groupchat : Message.Type.chat);

        ChatMessageTimeExtension timeExtension = null;
        // A new message gets the same current time as message time and sent time. A resend keeps
        // the stored UTC time as message time and takes now as sent time. Receivers skip a message
        // whose sender and message time are already stored (insertOrUpdateLastMessage), so a
        // resend of a message that already arrived is not stored twice.
        if (messageId < 0) {
            String currentUtcTime = "" + DateUtils.getCurrentUTC();
            timeExtension = new ChatMessageTimeExtension(currentUtcTime);
            messagePacket.addExtension(timeExtension);
            messagePacket.addExtension(new ChatMessageSentTimeExtension(currentUtcTime));
        } else {
            String currentUtcTime = "" + DateUtils.getCurrentUTC();

            MessageQuery messageQuery = new MessageQuery();
            messageQuery.whereId(messageId);
            MessageCursor mcursor = messageQuery.query(getContentResolver());
            if (mcursor.moveToFirst()) {
                timeExtension = new ChatMessageTimeExtension("" + mcursor.getUtcTimestamp());
                messagePacket.addExtension(timeExtension);
            }
            if (!mcursor.isClosed())
                mcursor.close();
            messagePacket.addExtension(new ChatMessageSentTimeExtension(currentUtcTime));
        }
        // The marker is removed from the stored text, and the delete extension tells the receiver
        // to treat the body as a deletion request (see processMessage).
        if (body.contains("deleterecievermessage#")) {
            body = body.replace("deleterecievermessage#", "");
            messagePacket.addExtension(new ChatMessageDeleteExtension());
        }
        sendMessage(messagePacket, messageId, isBroadcast, type, msg, values, reciever, body, timeExtension.getTime());
    }

    /**
     * Sends the packet and records the outcome in values. For rooms: offline, no connection, not
     * authenticated or not joined marks the row failed and drops the room from mucs, so a later
     * lookup rejoins it. The last two cases also start a reconnect. For users: names containing
     * "tknbroadcast" fan out to every broadcast member. Deletion packets return without storing.
     * Otherwise a new row is inserted or the existing one updated, and the last message is
     * refreshed.
     */
    private void sendMessage(Message messagePacket, long messageId, boolean isBroadcast, String type, String msg, MessageUpdate values, String reciever, String message, String timeStamp) {
        String fromuser = AppPref.getPreferences(context, "user_xampname");
        try {
            if (isBroadcast) {
                if (!BasicUtils.isOnline(context)) {
                    mucs.remove(reciever);
                    values.setIsError(1);
                    values.setIsSent(0);
                } else if (connection == null) {
                    mucs.remove(reciever);
                    values.setIsError(1);
                    values.setIsSent(0);
                    ChatHelperService.startPresenceConnect(context);
                } else if (!connection.isAuthenticated()) {
                    mucs.remove(reciever);
                    values.setIsError(1);
                    values.setIsSent(0);
                    ChatHelperService.startPresenceConnect(context);
                } else {
                    MultiUserChat muc = MultiUserChatManager.getInstanceFor(connection).getMultiUserChat(JidCreate.entityBareFrom(reciever.contains("@") ? reciever : reciever + "@conference.chat.example"));
                    if (muc != null && !muc.isJoined()) {
                        mucs.remove(reciever);
                        values.setIsError(1);
                        values.setIsSent(0);
                    } else if (muc == null) {
                        mucs.remove(reciever);
                        values.setIsError(1);
                        values.setIsSent(0);
                    } else {
                        sendGroupMessage(reciever, values, messagePacket);
                    }
                }
                values.setIsGroup("1");
            } else {

                if (!BasicUtils.isOnline(context)) {
                    values.setIsError(1);
                    values.setIsSent(0);
                } else if (reciever.contains("tknbroadcast")) {

                    // The same packet and the same values object are used for every member, so the
                    // stored status shows the last member's send.
                    JSONArray users = BaseApp.getInstance().getBroadcastUsers();
                    for (int i = 0; i < users.length(); i++) {
                        if (connection != null && connection.isAuthenticated()) {
                            if (!messagePacket.hasExtension(ChatMessageBroadcastExtension.ELEMENTNAME, ChatMessageBroadcastExtension.NAMESPACE))
                                messagePacket.addExtension(new ChatMessageBroadcastExtension());
                            sendMessage(users.getString(i), values, messagePacket);
                        } else {
                            values.setIsError(1);
                            values.setIsSent(0);
                        }
                    }
                    values.setIsBroadcast("yes");
                } else {
                    if (connection != null && connection.isAuthenticated()) {
                        runThread(context, "authenticated");
                        sendMessage(reciever, values, messagePacket);
                        if (messagePacket.hasExtension("message:delete"))
                            return;
                        reciever = reciever.split("/")[0];

                        UserCursor ucursor = getUserFromAccount(context, reciever.split("/")[0]);
                        if (ucursor.moveToFirst()) {
                            // The recipient's display name is stored in the tag column of the
                            // message row.
                            values.setTag(ucursor.getDisplayName());
                        }
                        if (!ucursor.isClosed())
                            ucursor.close();
                    } else {
                        values.setIsError(1);
                        values.setIsSent(0);
                    }
                    // A deletion request is never stored as a message of its own. On the offline
                    // path it is also not recorded as failed.
                    if (messagePacket.hasExtension("message:delete"))
                        return;
                }
                values.setIsGroup("0");
            }

            // Acknowledgements only mark their own row read. They get no text, type or timestamps.
            if (type.equals(Type.ACKNOWLEDGE.name())) {
                MessageQuery query = new MessageQuery();
                query.whereId(messageId);
                values.setIsRead(1);
                values.update(getContentResolver(), query);
                return;
            }
            if (type.equalsIgnoreCase(Type.ACKNOWLEDGE.name()))
                return;
            values.setMsgType(type);

            values.setUser(fromuser);
            values.setFromUser(fromuser);
            values.setToUser(reciever);
            values.setText(message);
            values.setIncoming(0);
            values.setIsRead(0);

            values.setUtcDate(DateTime.now().toString("yyyy-MM-dd HH:mm:ss"));
            values.setTimestamp(DateUtils.getLocalTimeMilli());
            // A new message's row id comes from the insert URI, and the secret-message timer is
            // started with it before the change is announced.
            if (messageId < 0) {
                values.setUtcTimestamp("" + DateUtils.getCurrentUTC());
                Uri uri = context.getContentResolver().insert(Messages.CONTENT_URI, values.values());
                if (uri == null)
                    return;
                String lastPathSegment = uri.getLastPathSegment();
                Objects.requireNonNull(lastPathSegment);
                sendSecretMessageforGroup(Long.valueOf(lastPathSegment));
                context.getContentResolver().notifyChange(uri, null);
                // Passing outgoing true sets the chat's unread counter to "0" and cancels its
                // notification.
                updateLastMessage(reciever, uri, msg, true, false, false, 0, Long.parseLong(timeStamp));
            } else {
                // A video resend is stored with upload finished, the same action the first send
                // sets.
                if (Type.VIDEO_ME.name().equalsIgnoreCase(type))
                    values.setAction(MultiMediaAction.COMPLETEUPLOADINGDONE.name().toLowerCase());
                sendSecretMessageforGroup(messageId);
                MessageQuery query = new MessageQuery();
                query.whereId(messageId);
                values.update(getContentResolver(), query);
                context.getContentResolver().notifyChange(Uri.withAppendedPath(Messages.CONTENT_URI, "update#" + messageId), null);
            }
        } catch (Exception e) {
            String s = "K sendMessage exception : " + e;
            if (type.equalsIgnoreCase(Type.ACKNOWLEDGE.name()))
                return;
            values.setMsgType(type);
            updatemessagewhenFailed(values, fromuser, reciever, message, messageId, messagePacket.getStanzaId(), msg, Long.parseLong(timeStamp));
        }
    }

    /**
     * Starts the secret-message countdown for one row. Sent-crypto rows are skipped. For a row not
     * yet read whose recipient's user row has is_secret "yes", the secret-time column is set to
     * the text "null" and the timer starts with the recipient's stored value, or "15" when none is
     * stored. Failures are printed per row.
     */
    private void sendSecretMessageforGroup(long msgId) {
        MessageQuery mQueryNew = new MessageQuery();
        mQueryNew.whereId(msgId);
        MessageCursor msgCur = mQueryNew.query(context.getContentResolver());
        if (msgCur.moveToFirst()) {
            do {
                if (msgCur.getMsgType() != null && msgCur.getMsgType().equalsIgnoreCase(Type.CRYPTO_SENT_ME.name())) {
                } else {
                    try {
                        if (msgCur.getRead() != null && msgCur.getRead() != 1) {
                            UserQuery uQuery = new UserQuery();
                            uQuery.whereEjabberUsernameIn(msgCur.getToUser());
                            UserCursor uCursor = uQuery.query(context.getContentResolver());
                            if (uCursor.moveToFirst()) {
                                if (uCursor.getIsSecret() != null && uCursor.getIsSecret().equalsIgnoreCase("yes")) {
                                    MessageUpdate messageupdate = new MessageUpdate();
                                    messageupdate.setSecretTime("null");
                                    messageupdate.update(context.getContentResolver(), mQueryNew);
                                    String rtId;
                                    if (uCursor.getSecretTimeVal() == null)
                                        rtId = "15";
                                    else
                                        rtId = uCursor.getSecretTimeVal();
                                    ChatSendSecretMessage.startTimer(context, rtId.trim(), msgId);
                                }
                            }
                            if (!uCursor.isClosed())
                                uCursor.close();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
            } while (msgCur.moveToNext());
        }
        if (!msgCur.isClosed())
            msgCur.close();
    }

    /**
     * Like sendSecretMessageforGroup, but starts the countdown for every non-crypto row, read or
     * not, using the secret time from the user settings, or "" when there are no settings.
     */
    private void sendSecretMessage(long msgId) {
        MessageQuery mQueryNew = new MessageQuery();
        mQueryNew.whereId(msgId);
        MessageCursor msgCur = mQueryNew.query(context.getContentResolver());
        if (msgCur.moveToFirst()) {
            do {
                if (msgCur.getMsgType() != null && msgCur.getMsgType().equalsIgnoreCase(Type.CRYPTO_SENT_ME.name())) {
                } else {
                    MessageUpdate messageupdate = new MessageUpdate();
                    messageupdate.setSecretTime("null");
                    messageupdate.update(context.getContentResolver(), mQueryNew);
                    UserSettings setting = new DataRepository().getUserSettings();
                    String rtId = "";
                    if (setting != null)
                        rtId = setting.getSecretMsgTime();
                    ChatSendSecretMessage.startTimer(context, rtId, msgId);
                }
            } while (msgCur.moveToNext());
        }
        if (!msgCur.isClosed())
            msgCur.close();
    }

    /**
     * Stores a message as failed (is_error 1, is_sent 0). A new message (msgID below zero) is
     * inserted and becomes the chat's last message with outgoing semantics. An existing row is
     * updated in place, and both its "<id>" and "update#<id>" URIs are notified.
     */
    private void updatemessagewhenFailed(MessageUpdate values, String fromuser, String jid, String messageString, long msgID, String stanzaid, String lastMessage, long timeMillis) {
        values.setUser(fromuser);
        values.setFromUser(fromuser);
        values.setToUser(jid);
        values.setText(messageString);
        values.setIncoming(0);
        values.setIsRead(0);
        values.setIsSent(0);
        values.setIsError(1);
        values.setUtcDate(DateTime.now().toString("yyyy-MM-dd HH:mm:ss"));
        values.setTimestamp(DateUtils.getLocalTimeMilli());

        if (msgID < 0) {
            values.setUtcTimestamp("" + DateUtils.getCurrentUTC());
            Uri uri = context.getContentResolver().insert(Messages.CONTENT_URI, values.values());
            context.getContentResolver().notifyChange(uri, null);
            updateLastMessage(jid, uri, lastMessage, true, false, false, 0, timeMillis);
            context.getContentResolver().notifyChange(Messages.CONTENT_URI, null);
        } else {
            MessageQuery mquery = new MessageQuery();
            mquery.whereId(msgID);
            values.update(getContentResolver(), mquery);

            context.getContentResolver().notifyChange(Uri.withAppendedPath(Messages.CONTENT_URI, msgID + ""), null);
            context.getContentResolver().notifyChange(Uri.withAppendedPath(Messages.CONTENT_URI, "update#" + msgID), null);
        }
    }

    /**
     * Asks for a delivery receipt on everything except deletion packets, so handleDeliveryReceipt
     * can later move the row to is_sent 2. Only a send that returns without throwing marks the row
     * sent.
     */
    private void sendMessage(Message message, org.jivesoftware.smack.chat.Chat chat1, MessageUpdate values) {
        if (!message.hasExtension("message:delete")) {
            DeliveryReceiptRequest.addTo(message);
        }
        try {
            chat1.sendMessage(message);
            values.setIsError(0);
            values.setIsSent(1);
        } catch (Exception e) {
            values.setIsError(1);
            values.setIsSent(0);
            e.printStackTrace();
        }
    }

    private MessageUpdate sendMessage(String user, MessageUpdate values, Message message) {
        try {
            sendMessage(message, ChatManager.getInstanceFor(connection).createChat(JidCreate.entityBareFrom(user + "@chat.example")), values);
        } catch (Exception e) {
            values.setIsError(1);
            values.setIsSent(0);
        }
        return values;
    }

    /**
     * getJid returns non-null whenever a connection exists and the address parses, so in practice
     * this checks the connection. The send uses a new manager handle, and a success tracks the
     * room if it was not tracked yet.
     */
    private MessageUpdate sendGroupMessage(String groupJid, MessageUpdate values, Message message) {
        try {
            if (getJid(groupJid + "@conference.chat.example") != null) {
                MultiUserChatManager mucm = MultiUserChatManager.getInstanceFor(connection);
                MultiUserChat muc = mucm.getMultiUserChat(JidCreate.entityBareFrom(groupJid.contains("@") ? groupJid : groupJid + "@conference.chat.example"));
                muc.sendMessage(message);
                values.setIsError(0);
                values.setIsSent(1);
                if (!mucs.containsKey(groupJid)) {
                    mucs.put(groupJid, muc);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            values.setIsError(1);
            values.setIsSent(0);
        }
        return values;
    }

    /**
     * Returns the jid of the first roster entry whose display name equals nodeName. If there is
     * none, it parses nodeName as a bare address. Returns null with no connection or an invalid
     * address.
     */
    public static BareJid getJid(String nodeName) {
        if (connection != null) {
            RosterEntry entry = null;
            Iterator<RosterEntry> i = Roster.getInstanceFor(connection).getEntries().iterator();
            while (i.hasNext()) {
                RosterEntry r = i.next();
                if (r.getName() != null && r.getName().equals(nodeName)) {
                    entry = r;
                    break;
                }
            }
            if (entry != null) {
                return entry.getJid();
            }
            try {
                return JidCreate.bareFrom(nodeName);
            } catch (XmppStringprepException e) {
                e.printStackTrace();
                return null;
            }
        }
        return null;
    }

    /**
     * Stores the placeholder row for a media upload and returns its row id, or -1 when the insert
     * or id parse fails. The row is outgoing with action "uploading#0", unsent and flagged as
     * error until the upload ends and sendMessage is called with this id. The preview defaults to
     * the first part of the enum name, so VIDEO_ME gives "video".
     */
    public int sendMultimedia(String mediaId, final String jid, final String message, Type ty, boolean isGroup) {
        String user = jid;
        Integer state = 0;
        if (user.contains("@"))
            user = user.split("@")[0];
        String fromuser = AppPref.getPreferences(context, "user_xampname");
        final long timeStamp = System.currentTimeMillis();
        MessageUpdate values = new MessageUpdate();
        String type = Type.IMAGE_ME.name();
        String messageString = ty.name().split("_")[0].toLowerCase();
        // JSON without a "type" throws JSONException, which is caught, and the stored type stays
        // IMAGE_ME.
        if (BasicUtils.isValidJson(message)) {
            try {
                JSONObject jsonobject = new JSONObject(message);
                String type1 = jsonobject.getString("type");
                switch (type1) {
                    case "image":
                        type = Type.IMAGE_ME.name();
                        break;
                    case "video":
                        type = Type.VIDEO_ME.name();
                        break;
                    case "audio":
                        type = Type.AUDIO_ME.name();
                        break;
                    case "location":
                        type = Type.LOCATION_ME.name();
                        break;
                    case "contact":
                        type = Type.CONTACT_ME.name();
                        break;
                    case "doc":
                        type = Type.DOC_ME.name();
                        // A document's preview becomes its file name plus the same fixed marker
                        // the text path uses.
                        messageString = jsonobject.optString("fname") + "#doca#!@%()&&&cbghjkl~!!";
                        break;
                    case "crypto":
                        type = Type.CRYPTO_SENT_ME.name();
                        break;
                    case "reply":
                        type = Type.REPLY_ME.name();
                        break;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        values.setUser(fromuser);
        values.setFromUser(fromuser);
        values.setToUser(user);
        values.setText(message);
        values.setAction(MultiMediaAction.UPLOADING.name().toLowerCase() + "#" + state);
        values.setTimestamp(timeStamp);
        values.setIncoming(state);
        values.setText(message);
        values.setIsRead(state);
        values.setIsSent(state);
        values.setIsError(1);
        values.setMsgType(type);
        values.setUtcDate(DateTime.now().toString("yyyy-MM-dd HH:mm:ss"));
        values.setTimestamp(DateUtils.getLocalTimeMilli());
        values.setUtcTimestamp("" + DateUtils.getCurrentUTC());
        values.setResource(mediaId);
        values.setIsGroup(isGroup ? "1" : "0");
        Uri uri = context.getContentResolver().insert(Messages.CONTENT_URI, values.values());
        if (type.equalsIgnoreCase(Type.ACKNOWLEDGE.name()))
            return -1;
        values.setMsgType(type);

        int msgid = -1;
        if (uri != null) {
            context.getContentResolver().notifyChange(uri, null);
            try {
                String lastPathSegment = uri.getLastPathSegment();
                Objects.requireNonNull(lastPathSegment);
                msgid = Integer.parseInt(lastPathSegment);
            } catch (Exception e) {
                e.printStackTrace();
                msgid = -1;
            }
            // Outgoing semantics: the chat's unread counter becomes "0" and its notification is
            // cancelled.
            updateLastMessage(jid, uri, messageString, true, false, false, 0, DateUtils.getCurrentUTC());
        }
        return msgid;
    }

    /**
     * Sends a read receipt for one received message. The encrypted body is an acknowledge JSON
     * naming the stanza, for example {"message_id" : "abc", "type" : "acknowledge"}. A ReadReceipt
     * extension names the same stanza. The receipt reuses the original stanza id and asks for a
     * delivery receipt. Without a chat nothing is sent, and all exceptions are printed.
     */
    public void sendReadRecipt(long messageId, String JabberId, String stanzaid, boolean isGRoup) {

        String user = JabberId;
        if (user.contains("@"))
            user = user.split("@")[0];

        String json = String.format("{\"message_id\" : \"%s\", \"type\" : \"acknowledge\"}", stanzaid);

        Jid fulljid = null;
        try {
            try {
                fulljid = JidCreate.from(user + "@chat.example");
            } catch (XmppStringprepException e) {
                e.printStackTrace();
            }
            org.jivesoftware.smack.chat.Chat chat = getchat(fulljid.asUnescapedString());

            Message receiptMessage = new Message(fulljid);

            ReadReceipt readReceipt = new ReadReceipt(stanzaid);
            receiptMessage.addExtension(readReceipt);
            receiptMessage.setBody(SUtils.encrypt(ChatUtility.getEncodedMessage(json)).replace("\n", ""));

            if (chat != null) {
                try {
                    receiptMessage.setStanzaId(stanzaid);
                    DeliveryReceiptRequest.addTo(receiptMessage);
                    chat.sendMessage(receiptMessage);
                } catch (SmackException.NotConnectedException e) {
                    e.printStackTrace();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            String s = "K sendReadRecipt exception : " + e;
        }
    }

    /**
     * Messages with a body are stored here, one at a time in their order, off Smack's listener:
     * storing one may ask the server (an unknown sender's vCard, a roster entry), and Smack 4.4
     * reads further stanzas of the connection only once a room's listener has returned.
     */
    private static final ExecutorService incomingMessages = Executors.newSingleThreadExecutor();

    /**
     * Entry point for one-to-one and room messages. Stanzas with the explicit-encryption extension
     * are dropped. Messages with a body and no read extension are queued for storage. The rest
     * (chat states, read receipts, trust notices) are handled at once on the listener thread.
     * changeNotify fires when a message is queued, not when it is stored.
     */
    @Override
    public void processMessage(Message packet) {
        //don't process encrypted messages
        if (packet.hasExtension("urn:xmpp:eme:0"))
            return;

        if ((packet).getType().equals(Message.Type.chat) || (packet).getType().equals(Message.Type.normal) || (packet).getType().equals(Message.Type.groupchat)) {
            String s = "K processMessage packet type : " + packet.getType();
            String body = (packet).getBody();
            if (!TextUtils.isEmpty(body) && !packet.hasExtension("urn:xmpp:read")) {
                String s1 = "K processMessage message : " + body;
                incomingMessages.execute(() -> processMessage(packet, body));
            } else
                setTypingStatus(packet);
            if (changeNotify != null)
                changeNotify.changeOnMessage();
        }
    }

    /**
     * Returns true only for ordinary messages not from the account itself, which the caller then
     * stores. Profile control messages are applied here and return false. "profileStatus…" is
     * dropped. "profilePic#" with the group image extension sets the group's image. In one-to-one
     * chats, a ".png" ending sets the sender's image and "no image" clears it. The image name is
     * the text after "profilePic#" up to "@": "profilePic#p1.png@x" gives "p1.png".
     */
    private boolean ifMessagereadyToinsert(Message packet, String body, String user) {
        if (body.startsWith("profileStatus")) {
            String s = "ifMessagereadyToinsert: " + body;
            return false;
        } else if (body.startsWith("profilePic#") && packet.hasExtension("message:image")) {
            //for groups
            UserQuery uQuery = new UserQuery();
            // The group address comes from the image extension with the text "createGroup"
            // removed.
            String messageSenderJabberId = ((GroupImageExtension) packet.getExtension("message:image")).getGroupJid().replace("createGroup", "");
            uQuery.whereEjabberUsernameIn(messageSenderJabberId);
            UserCursor cu = uQuery.query(getContentResolver(), UserContract.PROJECTION, "display_name DESC");
            if (cu.moveToFirst()) {
                UserValues uv = new UserValues();
                if (body.split("profilePic#").length == 0)
                    return false;
                uv.setImageurl(body.split("profilePic#")[1].split("@")[0]);
                uv.update(getContentResolver(), uQuery);
                getContentResolver().notifyChange(Uri.withAppendedPath(UserContract.CONTENT_URI, "profilePic#" + messageSenderJabberId), null);
            }
            if (!cu.isClosed())
                cu.close();
            return false;
        } else if (!packet.getType().equals(Message.Type.groupchat) && body.startsWith("profilePic#") && body.endsWith(".png")) {
            //Mark : Update user profile Image
            UserQuery uQuery = new UserQuery();
            uQuery.whereEjabberUsernameIn(user);
            UserCursor cu = uQuery.query(getContentResolver(), UserContract.PROJECTION, "display_name DESC");
            if (cu.moveToFirst()) {
                UserValues uv = new UserValues();
                uv.setImageurl(body.split("profilePic#")[1].split("@")[0]);
                uv.update(getContentResolver(), uQuery);
                getContentResolver().notifyChange(Uri.withAppendedPath(UserContract.CONTENT_URI, "profilePic#" + user), null);
            }
            if (!cu.isClosed())
                cu.close();
            return false;
        } else if (!packet.getType().equals(Message.Type.groupchat) && body.startsWith("profilePic#") && body.endsWith("no image")) {
            //Mark : Remove user profile Image
            UserQuery uQuery = new UserQuery();
            uQuery.whereEjabberUsernameIn(user);
            UserCursor cu = uQuery.query(getContentResolver(), UserContract.PROJECTION, "display_name DESC");
            if (cu.moveToFirst()) {
                String value = "";
                UserValues uv = new UserValues();
                uv.setImageurl(value);
                uv.update(getContentResolver(), uQuery);
                getContentResolver().notifyChange(Uri.withAppendedPath(UserContract.CONTENT_URI, "profilePic#" + user), null);
            }
            if (!cu.isClosed())
                cu.close();
            return false;
        } else if (connection != null && connection.getUser() != null)
            return !user.equals(connection.getUser().asUnescapedString().split("@")[0]);
        else
            return false;
    }

    /**
     * Stores one queued message on the executor thread. Deletion requests are only decoded,
     * matching the sender, which does not encrypt them. All other bodies are decrypted and then
     * decoded twice. The sender and times are worked out, the JSON type is sorted (group notices
     * may change members or delete the group and stop here), and the row is stored. An
     * acknowledgement instead marks the referenced message as seen.
     */
    private void processMessage(Message message, String body) {

        if (message.hasExtension("messagedelete", "message:delete")) {
            deleteMessage(ChatUtility.getDecodedMessage(body));
            return;
        }

        String decodedString = ChatUtility.getDecodedMessage(ChatUtility.getDecodedMessage(SUtils.dcrypt(body)));
        String s = "processMessage: " + decodedString;
        String from = (message).getFrom().asUnescapedString();
        String user;
        if (from.contains("@")) {
            user = from.split("@")[0];
        } else {
            user = from;
        }

        if (!ifMessagereadyToinsert(message, decodedString, user))
            return;
        boolean offlinemessage = false;
        try {
            // Offline (delayed) messages are stored without the new-message broadcast (see
            // updateLastMessage).
            offlinemessage = message.toString().contains("urn:xmpp:delay");
        } catch (Exception e) {
        }
        long messageTime = 0;
        long sentTime;
        try {
            // The message and sent times come from the custom time extensions. A missing or
            // unparsable value becomes the current UTC time, so the stored UTC timestamp is never
            // 0.
            if (message.hasExtension("messagetime", "message:timecustom"))
                messageTime = Long.parseLong(((ChatMessageTimeExtension) message.getExtension("messagetime", "message:timecustom")).getTime());
            else
                messageTime = 0;
            if (message.hasExtension("messagesenttime", "message:timesentcustom"))
                sentTime = Long.parseLong(((ChatMessageSentTimeExtension) message.getExtension("messagesenttime", "message:timesentcustom")).getTime());
            else
                sentTime = 0;
        } catch (Exception e) {
            e.printStackTrace();
            sentTime = 0;
        }
        if (messageTime == 0)
            messageTime = DateUtils.getCurrentUTC();

        if (sentTime == 0)
            sentTime = DateUtils.getCurrentUTC();

        String senderName;
        String sender;
        MessageUpdate values = new MessageUpdate();
        // A message counts as one-to-one only if it is not groupchat and its address has no
        // "conference". In that case the sender is the address's local part.
        if (!message.getType().equals(Message.Type.groupchat) && !from.contains("conference")) {
            //For Single Chat Mode
            values.setIsGroup("0");
            values.setUser(user);
            senderName = insertOrUpdateUnknownUser(user);
            sender = user;
        } else {
            //For Group mode, the sender is the resource part of the room jid
            sender = from.substring(from.lastIndexOf("/") + 1);
            if (sender.contains("-"))
                sender = sender.split("-")[0];
            if (sender.contains("@"))
                sender = sender.split("@")[0];
            if (connection.getUser().asUnescapedString().split("@")[0].equals(sender))
                return;

            values.setUser(sender);
            values.setIsGroup("1");
            senderName = insertOrUpdateUnknownUser(sender);
        }

        String to = "";
        if (message.getTo() != null)
            to = message.getTo().asUnescapedString();
        if (to.contains("@"))
            to = to.split("@")[0];
        String type = Type.TEXT_USER.name();
        String lastMessage = decodedString;
        String seenMessageId = "";
        if (BasicUtils.isValidJson(decodedString)) {
            try {
                JSONObject jsonobject = new JSONObject(decodedString);
                String type1 = jsonobject.getString("type");
                lastMessage = type1;
                values.clearAction();
                switch (type1) {
                    case "image":
                        type = Type.IMAGE_USER.name();
                        break;
                    case "video":
                        type = Type.VIDEO_USER.name();
                        break;
                    case "audio":
                        type = Type.AUDIO_USER.name();
                        break;
                    case "doc":
                        type = Type.DOC_USER.name();
                        lastMessage = jsonobject.optString("fname") + "#doca#!@%()&&&cbghjkl~!!";
                        break;
                    case "contact":
                        type = Type.CONTACT_USER.name();
                        values.setAction(MultiMediaAction.DOWNLOADINGDONE.name().toLowerCase());
                        break;
                    case "crypto":
                        type = Type.VIEW_TYPE_CRYPTO_RECIEVE_USER.name();
                        String payer = sender;
                        // The payment record is written asynchronously on the default store, so it
                        // may land after this message row is stored. FetchBalanceScheduler is then
                        // scheduled so the balance is read again.
                        Realm.getDefaultInstance().executeTransactionAsync(realm1 -> {
                            TransactionList txList;
                            try {
                                txList = new Gson().fromJson(jsonobject.getString("transaction"), TransactionList.class);
                            } catch (JSONException e) {
                                e.printStackTrace();
                                txList = null;
                            }
                            if (txList != null) {
                                // The sender's debit row is kept as this user's credit from the sender.
                                txList.setDebit(false);
                                txList.setCreditAmount(txList.getDebitAmount());
                                txList.setUserName(payer);
                                realm1.insertOrUpdate(txList);
                            }
                        });
                        values.setAction(MultiMediaAction.DOWNLOADINGDONE.name().toLowerCase());
                        FetchBalanceScheduler.scheduleFetch(1);
                        break;
                    case "location": {
                        type = Type.LOCATION_USER.name();
                        values.setAction(MultiMediaAction.DOWNLOADINGDONE.name().toLowerCase());
                        // A live-location share is flagged on the row from the
                        // "isStartLiveLocation" text, where "true" in any case counts as true.
                        boolean isLive = jsonobject.has("isStartLiveLocation") && Boolean.parseBoolean(jsonobject.getString("isStartLiveLocation"));
                        values.setIsStartLocation(isLive);
                        if (isLive) {
                            try {
                                seenMessageId = jsonobject.getString("message_id");
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                    break;
                    case "acknowledge":
                        type = Type.ACKNOWLEDGE.name();
                        seenMessageId = jsonobject.getString("message_id");
                        lastMessage = decodedString;
                        break;
                    case "group_notification": {
                        type = Type.GROUP_NOTIFICATION.name();
                        switch (jsonobject.getString("notification_code")) {
                            case "3":
                                // Code "3" (subject changed) reloads the room's info from the
                                // server into its user row, using the room's bare address.
                                addUpdateGroup(getRoomInfo(from.split("/")[0]));
                                break;
                            case "4":
                                getContentResolver().notifyChange(Uri.withAppendedPath(UserContract.CONTENT_URI, "100000001"), null);
                                break;
                            case "0":
                            case "01": {
                                //Mark : member removed or left
                                String toJid = jsonobject.getString("toJID");
                                if (ChatUtility.validateString(toJid)) {
                                    GroupMemberQuery gQuery = new GroupMemberQuery();
                                    gQuery.whereGroupIdIn(from.split("@")[0]);
                                    gQuery.and();
                                    gQuery.whereEjabberdIdIn(toJid.split("@")[0]);
                                    gQuery.delete(getContentResolver());
                                } else {
                                    toJid = from.substring(from.lastIndexOf("/") + 1);
                                    if (toJid.contains("-"))
                                        toJid = toJid.split("-")[0];
                                    if (toJid.contains("@"))
                                        toJid = toJid.split("@")[0];
                                    GroupMemberQuery gQuery = new GroupMemberQuery();
                                    gQuery.whereGroupIdIn(from.split("@")[0]);
                                    gQuery.and();
                                    gQuery.whereEjabberdIdIn(toJid);
                                    gQuery.delete(getContentResolver());
                                }

                                if ((toJid.contains("@") ? toJid.split("@")[0] : toJid).equalsIgnoreCase(AppPref.getPreferences(context, "user_xampname"))) {
                                    ChatUtility.deleteGroupFromDB(from.split("@")[0], context);
                                    getContentResolver().notifyChange(Uri.withAppendedPath(UserContract.CONTENT_URI, "deleteGroup#"), null);
                                    return;
                                }
                            }
                            break;
                            case "1": {
                                //Mark : member added
                                String toUser = jsonobject.optString("toJID").split("@")[0];
                                if (!StringUtility.validateString(toUser) || toUser.equalsIgnoreCase(AppPref.getPreferences(context, "user_xampname")))
                                    return;
                                syncGroupMembers(getConversation(from.split("/")[0]));
                            }
                            break;
                            // Code "2" deletes the local group and returns without storing the
                            // notice.
                            case "2":
                                //Mark : group deleted
                                ChatUtility.deleteGroupFromDB(from.split("@")[0], context);
                                getContentResolver().notifyChange(Uri.withAppendedPath(UserContract.CONTENT_URI, "deleteGroup#"), null);
                                return;
                        }
                        lastMessage = decodedString;
                    }
                    break;
                    default:
                        lastMessage = decodedString;
                        break;
                }
            } catch (JSONException e) {
                lastMessage = decodedString;
                e.printStackTrace();
            }
        }

        // Incoming types are stored in lower case, for example "IMAGE_USER" becomes "image_user".
        type = type.toLowerCase();
        if (message.hasExtension("messagebroadcast", "message:broadcast"))
            values.setIsBroadcast("yes");
        values.setFromUser(user);
        values.setText(decodedString);
        values.setIncoming(1);
        values.setIsRead(0);
        values.setIsSent(0);
        values.setIsError(0);
        values.setToUser(to);
        values.setStanzaId(message.getStanzaId());
        values.setUtcDate(DateTime.now().toString("yyyy-MM-dd HH:mm:ss"));
        values.setTimestamp(DateUtils.getLocalTimeMilli());
        values.setUtcTimestamp("" + messageTime);

        // Acknowledgements are not stored. They only move the referenced message to is_sent 3.
        if (!Type.ACKNOWLEDGE.name().equalsIgnoreCase(type))
            insertOrUpdateLastMessage(message, messageTime, sender, from, sentTime, type, user, senderName, lastMessage, offlinemessage, values);
        else
            setMessageSeen(seenMessageId);
    }

    /**
     * Handles a deletion request. The JSON "id" field holds a JSON array as text, for example
     * {"id":"[\"a\",\"b\"]"}. Each stored row with one of those stanza ids has its text replaced
     * by the "deleted" string, its type set to text and is_deleted set to "yes". If that row was
     * its chat's last message, the preview text changes too. Unknown ids are skipped, and
     * malformed JSON is printed.
     */
    private void deleteMessage(String deleteString) {
        MessageQuery query;
        try {
            JSONObject messageObject = new JSONObject(deleteString);
            String idString = messageObject.getString("id");
            JSONArray idArray = new JSONArray(idString);

            for (int i = 0; i < idArray.length(); i++) {
                query = new MessageQuery();
                String id = idArray.getString(i);
                query.whereStanzaIdIn(id);
                MessageCursor cursor = query.query(getContentResolver());
                if (cursor.moveToFirst()) {
                    MessageUpdate message = new MessageUpdate();
                    message.setText(context.getString(R.string.messagewasdeleted));
                    message.setMsgType(Type.TEXT_USER.name());
                    message.setIsDeleted("yes");
                    message.update(getContentResolver(), query);

                    //Update sideviews
                    UserQuery uQuery = new UserQuery();
                    uQuery.whereEjabberUsernameIn(cursor.getFromUser());
                    UserCursor uCursor = uQuery.query(getContentResolver());
                    if (uCursor.moveToFirst() && uCursor.getLastMessage() != null && uCursor.getLastMessage() > 0 && uCursor.getLastMessage() == cursor.getId()) {
                        UserValues uv = new UserValues();
                        uv.setLastMessageTxt(context.getString(R.string.messagewasdeleted));
                        uv.update(getContentResolver(), uQuery);
                        context.getContentResolver().notifyChange(Uri.withAppendedPath(UserContract.CONTENT_URI, "updateUser#" + cursor.getFromUser()), null);
                    }
                    if (!uCursor.isClosed()) {
                        uCursor.close();
                    }

                    context.getContentResolver().notifyChange(Uri.withAppendedPath(Messages.CONTENT_URI, "updateMessage#" + cursor.getId()), null);
                }
                if (!cursor.isClosed()) {
                    cursor.close();
                }
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Stores an incoming message unless it is a duplicate. Normal-type messages are dropped. A
     * stanza id already stored means it was already received. A row with the same sender and
     * message time means a resend. For rooms, a chat whose last-message time equals this sent time
     * already holds it. New rows unarchive the chat and update its last message. Room previews put
     * the sender name and a fixed marker before the text.
     */
    private void insertOrUpdateLastMessage(Message packet, long messageTime, String sender, String from, long sentTime, String type, String tabelName, String sendermsisdn, String lastMessage, boolean offlinemessage, MessageUpdate values) {
        if (packet.getType() == Message.Type.normal) {
            return;
        }
        if (packet.getStanzaId() != null) {
            //skip a message already stored, e.g. received on another resource
            MessageQuery mQuery = new MessageQuery();
            mQuery.whereStanzaIdIn(packet.getStanzaId());
            CursorWrapper mCursor = mQuery.query(getContentResolver());
            if (mCursor.getCount() > 0) {
                if (!mCursor.isClosed())
                    mCursor.close();
                return;
            }
            if (!mCursor.isClosed())
                mCursor.close();
        }
        MessageQuery mQuery = new MessageQuery();
        mQuery.whereUserIn(sender);
        mQuery.and();
        mQuery.whereUtcTimestampIn("" + messageTime);
        CursorWrapper cursor = mQuery.query(getContentResolver());
        if (cursor.getCount() > 0) {
            if (!cursor.isClosed())
                cursor.close();
            return;
        }
        if (!cursor.isClosed())
            cursor.close();
        String chatJid = from.split("/")[0].contains("@") ? from.split("/")[0].split("@")[0] : from.split("/")[0];

        UserQuery uquery = new UserQuery();
        uquery.whereEjabberUsernameIn(chatJid);
        uquery.and();
        uquery.whereLastMessageTime("" + sentTime);
        CursorWrapper userCursor = uquery.query(getContentResolver());
        boolean isSingleChat = !packet.getType().equals(Message.Type.groupchat) && !from.contains("conference");
        // group messages are only stored when the chat does not already hold this last message
        if (isSingleChat || userCursor.getCount() <= 0) {
            if (userCursor != null && !userCursor.isClosed())
                userCursor.close();
            values.setMsgType(type);
            Uri uri = getContentResolver().insert(Messages.CONTENT_URI, values.values());
            if (uri != null) {
                getContentResolver().notifyChange(uri, null);
                ChatUtility.unarchiveChat(tabelName, context);
                if (!packet.getType().equals(Message.Type.groupchat) && !from.contains("conference"))
                    updateLastMessage(tabelName, uri, lastMessage, false, false, offlinemessage, sentTime, messageTime);
                else
                    updateLastMessage(tabelName, uri, sendermsisdn + "#groupmessagea#!@%()&&&cbghjkl~!!" + lastMessage, false, false, offlinemessage, sentTime, messageTime);
            }
            return;
        }
        if (!userCursor.isClosed())
            userCursor.close();
    }

    /**
     * Adapts chat-state events from ChatStateManager into onChatState. connect registers it once
     * per connect call.
     */
    private ChatStateListener getListener() {
        return (chat, state, message) -> ChatConnectionHelper.this.onChatState(chat, state, message);
    }

    /**
     * Stores a peer's typing state from the chat-state manager: composing writes 1 and every other
     * state writes 0. States whose peer name is a prefix of the account's own address are skipped.
     */
    private void onChatState(Chat chat, ChatState state, Message message) {

        String id = chat.getXmppAddressOfChatPartner().asEntityBareJidString().split("@")[0];
        if (connection != null && connection.getUser().asUnescapedString().startsWith(id))
            return;
        UserQuery uquery = new UserQuery();
        UserValues uvalues = new UserValues();
        if (state == ChatState.composing) {
            uvalues.setCurrentTypingStatus(1);
        } else if (state == ChatState.inactive) {
            uvalues.setCurrentTypingStatus(0);
        } else {
            uvalues.setCurrentTypingStatus(0);
        }
        uquery.whereEjabberUsernameIn(id);
        uvalues.update(getContentResolver(), uquery);
        context.getContentResolver().notifyChange(Uri.withAppendedPath(UserContract.CONTENT_URI, "chatDBUser#" + id), null);
    }

    /**
     * Callback set through setChangeNotify. processMessage calls it after each chat, normal or
     * groupchat message is handled or queued.
     */
    public interface ChangeNotify {
        void changeOnMessage();
    }

    /**
     * Stored in lower case in the action column, sometimes with a suffix, as in "uploading#0" from
     * sendMultimedia.
     */
    public enum MultiMediaAction {
        UPLOADING,
        UPLOADINGFAIL,
        COMPLETEUPLOADINGDONE,
        PROGRESSDOWNLOADING,
        DOWNLOADINGFAIL,
        DOWNLOADINGDONE,
        SECRETTIMER,
        COMPRESSION
    }

    /**
     * Names ending in _ME are outgoing and names ending in _USER are incoming. Rows may hold the
     * name in either case: the send path stores it as declared and the receive path in lower case,
     * which is why sendErrorMsg upper-cases it before valueOf.
     */
    public enum Type {
        TEXT_ME,
        IMAGE_ME,
        REPLY_ME,
        REPLY_USER,
        VIDEO_ME,
        AUDIO_ME,
        LOCATION_ME,
        TEXT_USER,
        IMAGE_USER,
        VIDEO_USER,
        AUDIO_USER,
        LOCATION_USER,
        ACKNOWLEDGE,
        GROUP_NOTIFICATION,
        CONTACT_ME,
        CONTACT_USER,
        DOC_ME,
        DOC_USER,
        TIME_TYPE,
        CRYPTO_SENT_ME,
        VIEW_TYPE_CRYPTO_RECIEVE_USER
    }
}
