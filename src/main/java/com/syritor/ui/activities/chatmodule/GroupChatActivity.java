/*
 * Runs the chat screen for one group or channel: it shows the group's stored messages, keeps them
 * up to date and sends what the user composes. A MessageLoader fills the list from a page window
 * (pageCount, pageSize) and puts a "group created" notice first, while three ContentObservers on
 * the message, user and group-member tables read the last path segment of each change URI and
 * patch the adapter, the header or the typing line. Text, replies and link previews go out through
 * sendComposedMessage, voice notes through the bound AudioRecordingService, and picked media,
 * files, contacts and locations through the static handleChatResult, which ChatActivity shares.
 * Group info from GroupInfoPresenter decides between the send bar and the mute/join bar. onCreate
 * must resolve chatUser in initUi before anything reads it, onResume registers the observers and
 * reloads, and onStop unregisters them.
 */
package com.syritor.ui.activities.chatmodule;

import android.animation.Animator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.res.ColorStateList;
import android.database.ContentObserver;
import android.database.Cursor;
import android.database.CursorWrapper;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.location.LocationManager;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.IBinder;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatImageButton;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.devlomi.record_view.OnBasketAnimationEnd;
import com.devlomi.record_view.OnRecordListener;
import com.devlomi.record_view.RecordButton;
import com.devlomi.record_view.RecordView;
import com.syritor.util.AppSettings;
import com.syritor.BaseApp;
import com.syritor.R;
import com.syritor.chat.adapter.MessageAdapter;
import com.syritor.database.groupmember.GroupMemberCursor;
import com.syritor.database.groupmember.GroupMemberQuery;
import com.syritor.database.groupmember.GroupMembers;
import com.syritor.database.message.MessageCursor;
import com.syritor.database.message.MessageLoader;
import com.syritor.database.message.MessageQuery;
import com.syritor.database.message.MessageUpdate;
import com.syritor.database.message.Messages;
import com.syritor.database.user.RecordType;
import com.syritor.database.user.UserContract;
import com.syritor.database.user.UserCursor;
import com.syritor.database.user.UserQuery;
import com.syritor.interfaces.chatinterface.ContactListCallback;
import com.syritor.interfaces.chatinterface.GroupInfoCallback;
import com.syritor.interfaces.chatinterface.LinkPreviewCallback;
import com.syritor.interfaces.chatinterface.TranslationCallback;
import com.syritor.model.LinkPreview;
import com.syritor.model.camera.MediaData;
import com.syritor.model.chatmodel.AudioItem;
import com.syritor.model.chatmodel.ChatDBUser;
import com.syritor.model.chatmodel.Message;
import com.syritor.model.chatmodel.api_responsemodel.ContactListResponseModel;
import com.syritor.model.chatmodel.api_responsemodel.GroupInfoResponse;
import com.syritor.model.chatmodel.api_responsemodel.GroupMemberListResponse;
import com.syritor.model.chatmodel.api_responsemodel.TranslationResponse;
import com.syritor.model.repository.DataRepository;
import com.syritor.model.response.JsonArrayResponse;
import com.syritor.model.response.RefreshTokenResponse;
import com.syritor.model.response.User;
import com.syritor.presenter.TokenRefreshPresenter;
import com.syritor.presenter.TranslationPresenter;
import com.syritor.chat.presenter.ContactPresenter;
import com.syritor.chat.presenter.GroupInfoPresenter;
import com.syritor.services.chathelper.ChatHelperService;
import com.syritor.services.chathelper.ChatService;
import com.syritor.ui.activities.MainActivity;
import com.syritor.ui.activities.camera.CameraGalleryActivity;
import com.syritor.ui.widget.ChatLoadingDialog;
import com.syritor.ui.widget.GoEditText;
import com.syritor.ui.widget.chatwidget.RoundRectCornerImageView;
import com.syritor.util.AppPref;
import com.syritor.util.BaseUtil;
import com.syritor.util.ChatUtils.AudioRecordView;
import com.syritor.util.ChatUtils.ChatConnectionHelper;
import com.syritor.util.ChatUtils.ChatUtility;
import com.syritor.util.ChatUtils.ImageUtils;
import com.syritor.util.ChatUtils.LinkUtil;
import com.syritor.util.ChatUtils.MessageUtills;
import com.syritor.util.ChatUtils.NotificationUtils;
import com.syritor.util.Constants;
import com.syritor.util.CustomLinearLayoutManager;
import com.syritor.util.DateUtils;
import com.syritor.util.DisplayDialog;
import com.syritor.util.StringUtility;
import com.syritor.util.Utils;
import com.syritor.util.audiorecorder.AudioRecorder;
import com.syritor.util.audiorecorder.AudioRecordingService;
import com.google.android.gms.location.places.Place;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.gun0912.tedpermission.PermissionListener;
import com.gun0912.tedpermission.TedPermission;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.FilenameUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

import org.jivesoftware.smack.AbstractXMPPConnection;
import org.jivesoftware.smackx.chatstates.ChatState;
import org.jivesoftware.smackx.muc.MultiUserChat;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Response;

public class GroupChatActivity extends ChatNetworkActivity implements LoaderManager.LoaderCallbacks<MessageCursor>,
        SwipeRefreshLayout.OnRefreshListener, GroupInfoCallback, TranslationCallback,
        AudioRecordView.RecordingListener, MessageAdapter.LocationListener,
        ContactListCallback {

    public CustomLinearLayoutManager layoutManager;
    /**
     * The long-press selection header. Its visibility is the selection-mode flag: onBackPressed
     * checks it first, configureSelectionMenu shows it and hideSelectionMode hides it again.
     */
    public RelativeLayout longPressLayout;
    Dialog translateDialog;
    /**
     * Set only by onGroupInfoLoaded from the presenter's response, so it stays null until the
     * group-info request answers and whenever the response carries no group info.
     */
    GroupInfoResponse.GroupInfo groupInfo;
    /**
     * Read from ChatUtility.getIsMute in initUi, flipped by onMuteClick and read by muteFor to
     * decide whether an expiry time is computed and stored before the presenter call.
     */
    boolean isMuted;
    /**
     * Translation target as the code passed to TranslationPresenter.translate: the radio handler
     * in showTranslateDialog sets "0" for English and "1" for German. It keeps its last value
     * between dialogs.
     */
    String translateLanguage = "0";
    /**
     * Makes the translate dialog's OK button work in two steps: true means the next press starts a
     * translation and sets it false, false means the next press closes the dialog and sets it back
     * to true.
     */
    boolean translateActive = true;
    /**
     * Set by onRecordCancelClick before it stops the recording view, so onRecordingCompleted takes
     * its discard branch instead of sending; that branch resets it to false.
     */
    boolean recordingCancelled = false;
    /**
     * Set true whenever bindService is called here, without waiting for the connection; onDestroy
     * checks it before unbinding, and the unbind is wrapped because onPause may already have
     * unbound.
     */
    boolean serviceBound = false;
    /**
     * Set by onGroupInfoLoaded when the group type is "channel"; onLoadFinished then uses the
     * channel-created text for the notice row instead of the group-created text.
     */
    boolean isChannel = false;
    /**
     * Unread messages to jump to when the list opens; -1 means none. initUi takes it from the chat
     * user, onLoadFinished acts on it when it is above zero, and clearReply resets it to -1.
     */
    long unreadCount = -1L;
    /**
     * One-shot flag raised by onLoadFinished when there are unread messages; shouldScrollToBottom
     * reads it once and clears it, so only the first scroll after a load goes to the unread
     * marker.
     */
    boolean scrollToUnread = false;
    /**
     * Position the adapter returned for the unread marker; shouldScrollToBottom jumps only when it
     * is non-zero.
     */
    int unreadPosition = 0;
    /**
     * Derived in refreshChatHeader by comparing the chat user's SIP user name with "yes", ignoring
     * case; updateSendBarStyle uses it to pick the edit area's background and show or hide the
     * discreet icon.
     */
    private boolean sipEnabled = false;
    private String logTag = this.getClass().getSimpleName();
    private TextView titleText, subTitleText;
    private TextView headerDate;
    private RecyclerView chatRecycler;
    private MessageAdapter chatAdapter;
    private RoundRectCornerImageView thumbImage;
    private LinearLayout replyPanel, linkPreviewLayout, sendLayout, muteLayout, attachBar;
    private TextView replyUsername, replyText;
    private AppCompatImageView siteImage;
    private AppCompatTextView metadataText, siteTitleText;
    private ImageView deleteIcon;
    private LinearLayout searchLayout;
    /**
     * Reply and attachment state. The lp_replay branch of setHeaderoptionsClick fills it from the
     * chosen message, and sendComposedMessage reads it to build the reply payload and nulls the
     * media URLs once it has sent.
     */
    private String replyUser, replyMessage, amazonImageUrl, amazonVideoUrl, localFileUrl, replyStanzaId;
    private String sipExtension;
    /**
     * Voice-note length as "mm:ss" from formatDuration; the audio senders split it on ':' to get
     * whole seconds.
     */
    private String recordingDuration;
    private Bitmap replyBitmap;
    private AudioRecordingService recordingService;
    private ServiceConnection recordingConnection;
    private GoEditText messageEditText;
    private AudioRecordView audioRecordView;
    private ChatLoadingDialog loadingDialog = null;
    private RecordButton recordButton;
    private RecordView recordView;
    private ImageView copyIcon, forwardIcon, replyIcon, privacyIcon, starIcon, selectAllIcon;
    private TextView counterText;
    private AudioRecorder audioRecorder = null;
    private TextView dialogTitle;
    private RelativeLayout messageSendView, editAreaLayout;

    private LoaderManager loaderManager;
    private SwipeRefreshLayout swipeRefresh;
    /**
     * Row offset of the page window, given to the loader and to onRefresh's query as the string
     * "offset,size"; onRefresh adds 15 to it on each pull before it queries.
     */
    private int pageCount = 0;
    /**
     * Rows per page. With pageCount 0 the first load asks for "0,15", and the first
     * pull-to-refresh asks for "15,15".
     */
    private int pageSize = 15;
    /**
     * Main-thread handler shared by the 4-second "paused" chat-state runnable and the link-preview
     * fetch; afterTextChanged removes all of its callbacks on every edit, so a pending one of
     * either kind is dropped when the user types again.
     */
    private Handler typingHandler = new Handler();
    /**
     * Preview for the current text, set only when showLinkPreview gets a link while the field is
     * not empty; scheduleLinkPreview clears it on every edit, and sendComposedMessage sends a
     * rich-text payload only while it is non-null.
     */
    private LinkPreview linkPreview = null;
    /**
     * Tells CameraGalleryActivity whether to open as a gallery. It must be set before
     * requestMediaPermissions, because the permission listener reads it only when permission is
     * granted.
     */
    private boolean galleryMode;
    /**
     * Holds the start time from onRecordingStarted and is then overwritten in onRecordingCompleted
     * with the elapsed milliseconds.
     */
    private long recordStartMillis;
    /**
     * Set when a send or an activity result reaches an archived chat and unarchives it;
     * onBackPressed then also starts MainActivity with CLEAR_TOP.
     */
    private boolean unarchiveNeeded = false;
    /**
     * ContactPresenter used here for muteUser2; its onContactsSynced callback relabels the mute
     * button from isMuted.
     */
    private ContactPresenter muteManager;
    /**
     * Fetches group info in initUi, answering through onGroupInfoLoaded or onGroupError, and
     * counts a view after a token refresh in onTokenRefreshed.
     */
    private GroupInfoPresenter chatPresenter;
    private TextView muteTextView;
    /**
     * Token refresher: onSessionExpired calls refreshToken, and the answer arrives in
     * onTokenRefreshed, which stores the token.
     */
    private TokenRefreshPresenter statusHelper;
    private ImageView discreetIcon, userImage, attachButton;
    private ImageView chatBackground;
    /**
     * Watches the group-member table. The only segment it acts on has the form "group_members#<x>"
     * where <x> is not "1": "group_members#2" refreshes the typing line, while "group_members#1"
     * or a change with no URI does nothing.
     */
    private ContentObserver messageObserver = new ContentObserver(new Handler()) {

        @Override
        public boolean deliverSelfNotifications() {
            return true;
        }

        @Override
        public void onChange(boolean selfChange) {
            // The one-argument form forwards with a null URI, which the two-argument form below
            // ignores.
            this.onChange(selfChange, null);
        }

        @Override
        public void onChange(boolean selfChange, Uri uri) {
            if (uri == null) {
                return;
            }
            String where = uri.getLastPathSegment();
            if (ChatUtility.validateString(where) && where.startsWith("group_members#")
                    && !where.split("#")[1].equals("1")) {
                refreshTypingIndicator();
            }
        }
    };
    /**
     * Watches the message table. The last path segment works as a command: a bare number is an
     * inserted or changed row, "update#<id>", "delete#<id>" and "timer#<id>" name one row,
     * "networklost#" reloads, and two encoded forms report download progress and results. A null
     * URI also reloads; RefreshReceiver uses that path.
     */
    private ContentObserver chatObserver = new ContentObserver(new Handler()) {

        @Override
        public boolean deliverSelfNotifications() {
            return true;
        }

        @Override
        public void onChange(boolean selfChange) {
            // The one-argument form arrives here with a null URI and so falls into the full reload
            // below.
            this.onChange(selfChange, null);
        }

        @Override
        public void onChange(boolean selfChange, Uri uri) {
            // No segment to act on, so the whole list is reloaded from the loader.
            if (uri == null) {
                restartMessageLoader();
                return;
            }
            String where = uri.getLastPathSegment();
            if (where != null) {
                // A bare number is the id of a row that was added or changed.
                if (where.matches("\\d+")) {
                    // With nothing loaded there is no list to patch, so the whole list is loaded
                    // instead.
                    if (chatAdapter.getItemCount() <= 0) {
                        restartMessageLoader();
                    } else {
                        MessageQuery messageQuery = new MessageQuery();
                        messageQuery.whereIdIn(Long.parseLong(where));
                        // Only rows that pass ChatUtility.checkIfValidMessage for this group are
                        // put into the list, the same filter onLoadFinished applies.
                        MessageCursor cursor = messageQuery.query(getContentResolver());
                        if (cursor.moveToFirst()) {
                            Message message = ChatUtility.getMessageFromCursor(cursor, GroupChatActivity.this);
                            if (ChatUtility.checkIfValidMessage(cursor, chatUser.getJabberUserName())) {
                                chatAdapter.addOrUpdateMessage(message);
                            }
                        }
                        if (!cursor.isClosed())
                            cursor.close();
                        // Runs after the row is merged, so a new message comes into view, unless
                        // an unread jump is still pending in shouldScrollToBottom.
                        scrollToBottom();
                    }
                } else if (where.startsWith("update#")) {
                    MessageQuery messageQuery = new MessageQuery();
                    messageQuery.whereIdIn(Long.parseLong(where.split("update#")[1]));
                    MessageCursor cursor = messageQuery.query(getContentResolver());
                    if (cursor.moveToFirst()) {
                        Message message = ChatUtility.getMessageFromCursor(cursor, GroupChatActivity.this);
                        if (ChatUtility.checkIfValidMessage(cursor, chatUser.getJabberUserName())) {
                            chatAdapter.addOrUpdateMessage(message);
                        }
                    }
                    if (!cursor.isClosed())
                        cursor.close();
                } else if (where.startsWith("delete#")) {
                    // For each row with the id, the bubble is removed, and
                    // ChatUtility.messageDelete gets both the deleted message and the message that
                    // removeMessage returned.
                    long itemId = Long.parseLong(where.split("delete#")[1]);
                    MessageQuery messageQuery = new MessageQuery();
                    messageQuery.whereIdIn(itemId);
                    MessageCursor cursor = messageQuery.query(getContentResolver());
                    if (cursor.moveToFirst()) {
                        do {
                            Message message = ChatUtility.getMessageFromCursor(cursor, GroupChatActivity.this);
                            Message message1 = chatAdapter.removeMessage(message);
                            ChatUtility.messageDelete(message, GroupChatActivity.this, message1);
                        }
                        while (cursor.moveToNext());
                    } else {
                        // The row is gone already (a countdown that ran out while this screen
                        // was not the current one deleted it): the bubble goes by its id.
                        chatAdapter.removeMessage(new Message(itemId));
                    }
                    if (!cursor.isClosed())
                        cursor.close();
                } else if (where.startsWith("timer#")) {
                    long itemId = Long.parseLong(where.split("timer#")[1]);
                    MessageQuery messageQuery = new MessageQuery();
                    messageQuery.whereIdIn(itemId);
                    MessageCursor cursor = messageQuery.query(getContentResolver());
                    if (cursor.moveToFirst()) {
                        do {
                            Message message = ChatUtility.getMessageFromCursor(cursor, GroupChatActivity.this);
                            if (ChatUtility.checkIfValidMessage(cursor, chatUser.getJabberUserName())) {
                                chatAdapter.updateSecretTime(message);
                            }
                        }
                        while (cursor.moveToNext());
                    }
                    if (!cursor.isClosed())
                        cursor.close();
                } else if (where.startsWith("networklost#")) {
                    restartMessageLoader();
                } else if (where.startsWith("progress#")) {
                    long messageId = Long.parseLong(where.split("update#")[1]);
                    String rest = where.split("progress#")[1];
                    long progress = Long.parseLong(rest.substring(0, rest.indexOf("update#")));
                    chatAdapter.updateDownloadProgress(messageId, progress);
                } else if (where.startsWith("downloadedfilepath#")) {
                    long messageId = Long.parseLong(where.split("download_done_flag#")[1]);
                    String rest = where.split("downloadedfilepath#")[1];
                    String fliePath = rest.substring(0, rest.indexOf("download_done_flag#")).replace("slashconstantpart#", "/");
                    // The bubble's state is the lower-cased action name, "downloadingdone", and it
                    // carries the local path it can now open.
                    Message msg = new Message(messageId, ChatConnectionHelper.MultiMediaAction.DOWNLOADINGDONE.name().toLowerCase(), fliePath);
                    chatAdapter.updateMessageState(msg);
                } else if (where.startsWith("download_fail_flag#")) {
                    // The form is "download_fail_flag#<id>"; the bubble is put into the
                    // "downloadingfail" state by id alone.
                    long messageId = Long.parseLong(where.split("download_fail_flag#")[1]);
                    Message msg = new Message(messageId, ChatConnectionHelper.MultiMediaAction.DOWNLOADINGFAIL.name().toLowerCase());
                    chatAdapter.updateMessageState(msg);
                }
            }
        }
    };
    /**
     * Watches the user table. It reloads the chat user for one fixed numeric segment, re-sends
     * presence for "presence#", updates the header picture for "profilePic#<jid>", rebuilds the
     * conversation for "restartLoader#<flag>" and leaves the screen for "deleteGroup#".
     */
    private ContentObserver userObserver = new ContentObserver(new Handler()) {

        @Override
        public boolean deliverSelfNotifications() {
            return true;
        }

        @Override
        public void onChange(boolean selfChange) {
            this.onChange(selfChange, null);
        }

        @Override
        public void onChange(boolean selfChange, Uri uri) {
            if (uri == null) {
                return;
            }
            String where = uri.getLastPathSegment();
            if (where != null) {
                if (where.matches("\\d+")) {
                    // Only this one numeric segment is handled; a change reported with any other
                    // number is ignored.
                    if (("100000001").equalsIgnoreCase(where) || where.equalsIgnoreCase("100000001")) {
                        UserQuery userQuery = new UserQuery();
                        userQuery.whereEjabberUsernameIn(chatUser.getJabberUserName());
                        // Rows are sorted by "gender DESC", and only the first one is used.
                        UserCursor cursor = userQuery.query(getContentResolver(), UserContract.PROJECTION, "gender DESC");
                        if (cursor.moveToFirst()) {
                            chatUser = getChatUser2(cursor);
                            // The header is redrawn only when the reloaded record is a group
                            // record.
                            if (chatUser.getUserType() == RecordType.GROUP.ordinal()) {
                                refreshChatHeader();
                            }
                        }
                        if (!cursor.isClosed())
                            cursor.close();
                    }
                } else if (where.startsWith("presence#")) {
                    // Presence is sent for this group whatever the rest of the segment names.
                    ChatHelperService.sendPresence(GroupChatActivity.this.getBaseContext(), chatUser.getJabberUserName());
                } else if (where.startsWith("profilePic#")) {
                    // The id is taken from "profilePic#<id>@<domain>" up to the '@' and compared
                    // with this chat's jabber name, ignoring case; only a match updates the header
                    // picture.
                    String userid = where.split("profilePic#")[1];
                    userid = userid.split("@")[0];
                    UserQuery query = new UserQuery();
                    query.whereEjabberUsernameIn(userid);
                    UserCursor userCursor = query.query(getContentResolver());
                    if (userCursor.moveToFirst()) {
                        if (userid.equalsIgnoreCase(chatUser.getJabberUserName())) {
                            chatUser.setProfile_pic(userCursor.getImageurl());
                            refreshChatHeader();
                        }
                    }
                    if (!userCursor.isClosed())
                        userCursor.close();
                } else if (where.startsWith("restartLoader#")) {
                    String refresh = where.split("restartLoader#")[1];
                    // Any valid flag other than "false" drops the cached MultiUserChat for this
                    // group, so refreshConversation builds a new one; "false" only re-notifies the
                    // user table.
                    if (StringUtility.validateString(refresh) && !refresh.equalsIgnoreCase("false")) {
                        Map<String, MultiUserChat> mucs = ChatService.chatHelper.mucs;
                        if (mucs != null) {
                            mucs.remove(chatUser.getJabberUserName());
                        }
                        refreshConversation();
                    } else
                        GroupChatActivity.this.getContentResolver().notifyChange(UserContract.CONTENT_URI, null, true);
                } else if (where.startsWith("deleteGroup#")) {
                    // The group was deleted, so the screen is left the same way as the back
                    // button, which first ends selection mode if it is on.
                    onBackPressed();
                }
            }
        }
    };
    private boolean mediaCaption = false;
    private ChatDBUser chatUser;
    /**
     * On grant, opens CameraGalleryActivity with request code 1 and multi-select on; case 1 of
     * handleChatResult sends what it returns. The caller sets galleryMode before asking.
     */
    private PermissionListener cameraPermissionListener = new PermissionListener() {
        @Override
        public void onPermissionGranted() {
            Intent intent = new Intent(GroupChatActivity.this, CameraGalleryActivity.class);
            intent.putExtra("isGallery", galleryMode);
            intent.putExtra("isImageOnly", false);
            intent.putExtra("isMultiSelect", true);
            startActivityForResult(intent, 1);
        }

        @Override
        public void onPermissionDenied(List<String> deniedPermissions) {
            Toast.makeText(GroupChatActivity.this, GroupChatActivity.this.getResources().getString(R.string.permission_denial_msg), Toast.LENGTH_LONG).show();

        }
    };
    /**
     * On grant, checkLocationAndOpenMaps checks the location providers before MapsActivity opens
     * with request code 51.
     */
    private PermissionListener locationPermissionListener = new PermissionListener() {
        @Override
        public void onPermissionGranted() {
            checkLocationAndOpenMaps();
        }

        @Override
        public void onPermissionDenied(List<String> deniedPermissions) {
            Toast.makeText(GroupChatActivity.this, GroupChatActivity.this.getResources().getString(R.string.permission_denial_msg), Toast.LENGTH_LONG).show();

        }
    };
    /**
     * Live-location listener, registered in onResume and unregistered in onPause; only
     * onMessageArrived and onSubscriptionError do any work.
     */
    private net.igenius.mqttservice.MQTTServiceReceiver mqttListener = new net.igenius.mqttservice.MQTTServiceReceiver() {
        @Override
        public void onConnectionStatus(Context context, boolean connected) {
        }

        @Override
        public void onConnectionSuccessful(Context context, String requestId) {
        }

        @Override
        public void onException(Context context, String requestId, Exception e) {
        }

        @Override
        public void onMessageArrived(Context context, String topic, byte[] message) {
            User user = AppPref.getUser();
            // The user's own id is the country code without its first character followed by the
            // phone number, so "+1" and "5550100" give "15550100", and a topic whose first '/'
            // segment equals it is skipped.
            String uId = user.getCountryCode().substring(1) + user.getPhoneNo();
            if (uId.equals(topic.split("/")[0])) {
                return;
            }
            JSONObject object = null;
            try {
                object = new JSONObject(new String(message));
                // getString throws JSONException when a key is missing, so a payload without lati,
                // long, topicName or isStop ends in the catch below.
                object.getString("lati");
                object.getString("long");
                object.getString("topicName");
                String isStop = object.getString("isStop");
                if (isStop.equals("Yes")) {
                    for (Message messageObj : chatAdapter.getMessages()) {
                        if (ChatUtility.isValidJson(messageObj.getMsg())) {
                            JSONObject msgJson = new JSONObject(messageObj.getMsg());
                            String topicName1 = msgJson.has("mqttId") ? msgJson.getString("mqttId") : "";
                            if (topicName1.equals(topic)) {
                                // the stopped live location is not updated in the list
                            }
                        }
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onPublishSuccessful(Context context, String requestId, String topic) {
        }

        @Override
        public void onSubscriptionError(Context context, String requestId, String topic, Exception e) {
            // After a subscription error it connects again with a new random client id to the
            // broker stored in AppSettings, or the default given here when none is stored.
            String clientId = UUID.randomUUID().toString();
            net.igenius.mqttservice.MQTTServiceCommand.connect(context, AppSettings.get(AppSettings.KEY_MQTT_BROKER, "tcp://203.0.113.10:1883"), clientId, null, null);
        }

        @Override
        public void onSubscriptionSuccessful(Context context, String requestId, String topic) {
        }
    };
    private TranslationPresenter translationPresenter;

    /**
     * pass_from true makes initUi show the loading dialog before it reads the chat user from the
     * "chatDBUser" extra.
     */
    public static Intent newIntent(Context context, ChatDBUser user, boolean passFrom) {
        Intent intent = new Intent(context, GroupChatActivity.class);
        intent.putExtra("chatDBUser", user);
        intent.putExtra("pass_from", passFrom);
        return intent;
    }

    @Override
    public Activity getContext() {
        return this;
    }

    /**
     * The base screen's views. ChatBaseActivity keeps no views of its own (its onCreate only
     * registers the connectivity receiver), so there is nothing to bind here; initUi binds the
     * chat's views.
     */
    private void initBaseViews() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Order matters: initUi creates the adapter and resolves chatUser, and initChatViews and
        // the presenter setup rely on both.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat);
        initBaseViews();
        initUi();
        initChatViews();
        new RefreshReceiver(new Handler());
        // The presenter answers through onTranslationLoaded and onTranslationError, which look up
        // the views of the open translate dialog.
        this.translationPresenter = new TranslationPresenter();
        translationPresenter.setView(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        try {
            // The stop callback is cleared first, so a stop that the service reports after this
            // point no longer reaches onRecordingStopped. The block is wrapped because
            // unbindService throws IllegalArgumentException when onPause has already unbound.
            if (this.recordingService != null)
                this.recordingService.clearRecordingStopCallback();
            if (this.serviceBound)
                this.unbindService(this.recordingConnection);
            if (this.audioRecorder != null)
                this.audioRecorder.release();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Zeroes the notification count and sends the "paused" chat state on a background thread.
        new PauseStatusTask().execute();
        try {
            // The service stop callback is cleared and the service unbound on every pause; onStart
            // binds it again, and onResume rebinds to reinstall the callbacks.
            if (this.recordingService != null)
                this.recordingService.clearRecordingStopCallback();
            unbindService(this.recordingConnection);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (this.chatAdapter != null) {
            this.chatAdapter.release();
        }
        // Unregistered here and registered again in onResume, so live-location payloads are
        // handled only while the screen is in the foreground.
        if (mqttListener != null) {
            mqttListener.unregister(this);
        }
    }

    @Override
    public void onRecordingCanceled() {
        // A cancelled recording is never sent; stopRecordingService(false) deletes the file and
        // shows the edit field again.
        stopRecordingService(false);
    }

    @Override
    public void onRecordingCompleted() {
        // The start time turns into elapsed time: a start at 10000 and an end at 12500 give 2500
        // ms, which formats as "00:02".
        recordStartMillis = System.currentTimeMillis() - recordStartMillis;
        recordingDuration = formatDuration(recordStartMillis);
        if (recordingCancelled) {
            stopRecordingService(false);
            recordingCancelled = false;
        } else {
            audioRecordView.getCancelView().setVisibility(View.GONE);
            // A recording under one second formats as "00:00" and is not sent.
            if (recordStartMillis > 0 && !recordingDuration.equalsIgnoreCase("00:00")) {
                stopRecordingService(true);
            }
        }
    }

    @Override
    public void onRecordingLocked() {
        audioRecordView.getCancelView().setVisibility(View.VISIBLE);
    }

    @Override
    public void onRecordingStarted() {
        // The timestamp is taken before the permission check, so onRecordingCompleted measures
        // from the press even when permission was asked for.
        recordStartMillis = System.currentTimeMillis();
        if (checkRecordAudioPermission()) {
            if (attachBar.getVisibility() == View.VISIBLE) {
                attachBar.setVisibility(View.GONE);
            }
            Utils.hideKeyBoard(GroupChatActivity.this, messageEditText);
            // Posted, so the service starts after this callback returns, with the attach bar and
            // keyboard already hidden.
            new Handler().post(() -> startRecordingService());
        } else {
            stopRecordingService(false);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A service instance whose stop listener is null lost its callbacks in onPause; rebinding
        // runs onServiceConnected again, which installs them.
        if (this.recordingService != null && this.recordingService.getmRecordingStopListener() == null) {
            try {
                unbindService(this.recordingConnection);
            } catch (Exception e) {
                e.printStackTrace();
            }
            bindRecordingService();
        }

        // All three observers are registered on every resume and unregistered in onStop, so list,
        // header and typing updates arrive only while this screen is visible. A resume after a
        // pause alone unregisters them first, so none is registered twice.
        getContentResolver().unregisterContentObserver(chatObserver);
        getContentResolver().unregisterContentObserver(this.userObserver);
        getContentResolver().unregisterContentObserver(this.messageObserver);
        getContentResolver().registerContentObserver(Messages
                .CONTENT_URI, true, chatObserver);

        getContentResolver().registerContentObserver(UserContract.CONTENT_URI, true,
                this.userObserver);
        getContentResolver().registerContentObserver(GroupMembers.CONTENT_URI, true, this.messageObserver);

        // Marks the group read, refreshes the typing line and tells the server this chat is
        // active. chatUser is then reloaded from the database, and BaseApp records this jid as the
        // open chat until onStop clears it.
        NotificationUtils.setNotificationCountToZero(this, chatUser);
        refreshTypingIndicator();
        ChatHelperService.sendChatState(GroupChatActivity.this.getBaseContext(),
                chatUser.getJabberUserName(), ChatState.active, chatUser.getUserType() == RecordType.GROUP.ordinal());
        String jabberUserName = chatUser.getJabberUserName();
        loadChatUser(jabberUserName);
        BaseApp.getInstance().setActiveChatUser(jabberUserName);

        // The header reads sipExtension and sipEnabled from the reloaded user, and the list is
        // then reloaded or loaded for the first time.
        refreshChatHeader();
        restartMessageLoader();

        // Voice recording is turned off when the group names an owner other than the user name
        // stored in preferences.
        if (isForeignGroupOwner()) {
            audioRecordView.disableRecording();
            recordButton.setVisibility(View.GONE);
        }

        // With the enter-to-send preference on, the keyboard action is set to 4, IME_ACTION_SEND,
        // and onEditorSend sends the text on that action.
        if (AppPref.isentersend()) {
            messageEditText.setRawInputType(524433);
            messageEditText.setImeActionLabel("DONE", 4);
            messageEditText.setImeOptions(4);
            messageEditText.setOnEditorActionListener((v, actionId, event) -> onEditorSend(v, actionId, event));
        }
        ChatUtility.setWallpaperfromsdCard(this, chatBackground, ChatUtility.getWallpaper(this));
        // Live-location payloads are handled from here until onPause unregisters the listener.
        mqttListener.register(this);

    }

    @Override
    protected void onStart() {
        super.onStart();
        // Binds again when initRecordView has already created a connection; the same connection is
        // used, so its onServiceConnected installs the callbacks again.
        if (this.recordingConnection != null) {
            Intent serviceIntent = new Intent(this, AudioRecordingService.class);
            bindService(serviceIntent, this.recordingConnection, Context.BIND_AUTO_CREATE);
            this.serviceBound = true;
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Clears the active chat and removes the three observers that onResume registered, so no
        // updates reach this screen while it is not visible.
        BaseApp.getInstance().setActiveChatUser(null);
        getContentResolver().unregisterContentObserver(this.userObserver);
        getContentResolver().unregisterContentObserver(chatObserver);
        getContentResolver().unregisterContentObserver(messageObserver);

    }

    @Override
    public void onGroupInfoLoaded(GroupInfoResponse response) {
        dismissLoadingDialog();
        this.groupInfo = response.getGroupInfo();
        if (groupInfo == null)
            return;

        if (groupInfo.getGroupType().equalsIgnoreCase("channel")) {
            isChannel = true;
            sendLayout.setVisibility(View.GONE);
            muteLayout.setVisibility(View.VISIBLE);
        } else {
            sendLayout.setVisibility(View.VISIBLE);
            muteLayout.setVisibility(View.GONE);
        }

        if (response.getMyInfo() != null) {
            if (!response.getMyInfo().isAdmin() && !response.getMyInfo().isLeader()) {
                copyIcon.setVisibility(View.VISIBLE);
                forwardIcon.setVisibility(View.VISIBLE);
                deleteIcon.setVisibility(View.GONE);
                starIcon.setVisibility(View.VISIBLE);
                replyIcon.setVisibility(View.GONE);
                privacyIcon.setVisibility(View.GONE);
            } else {
                muteTextView.setText("Mute");
                sendLayout.setVisibility(View.VISIBLE);
                muteLayout.setVisibility(View.GONE);
            }
        } else {
            muteTextView.setText("Join");
            sendLayout.setVisibility(View.GONE);
            muteLayout.setVisibility(View.VISIBLE);
        }

        // The same handler serves both labels, so a tap on "Join" also runs onMuteClick.
        muteTextView.setOnClickListener(this::onMuteClick);
    }

    @Override
    public void onContactsLoaded(ContactListResponseModel response) {
    }

    @Override
    public void onContactsSynced(ContactListResponseModel response) {
        // Called after the mute request, it relabels the button from isMuted.
        if (isMuted) {
            muteTextView.setText("Unmute");
        } else {
            muteTextView.setText("Mute");
        }
    }

    @Override
    public void onGroupMembersLoaded(GroupMemberListResponse response) {
    }

    @Override
    public void onLiveLocationStopped(Message message, boolean isOpenLocation) {
        try {
            JSONObject object = new JSONObject(message.getMsg());
            boolean isLive = object.has("isStartLiveLocation") && object.getBoolean("isStartLiveLocation");
            String latit = object.has("lat") ? object.getString("lat") : "";
            String longit = object.has("long") ? object.getString("long") : "";
            String topic = object.has("mqttId") ? object.getString("mqttId") : "";
            object.put("isStartLiveLocation", false);
            for (Message msg : chatAdapter.getMessages()) {
                if (msg.get_id() == message.get_id()) {
                    JsonObject modelObject = new JsonObject();
                    modelObject.addProperty("lati", latit);
                    modelObject.addProperty("long", longit);
                    modelObject.addProperty("topicName", topic);
                    modelObject.addProperty("isStop", "Yes");
                    byte[] messageByte = new Gson().toJson(modelObject).getBytes();
                    net.igenius.mqttservice.MQTTServiceCommand.publish(this, topic, messageByte);
                    ChatUtility.updateLiveLocationToDBMessage(this, message, false, latit, longit, topic);
                    object.put("message_for_stop", BaseUtil.jsonFromModel(message));
                    object.put("stanza_id", message.getStanzaId());
                    if (isOpenLocation) {
                        // Sent through sendMessageJson, which passes this message's own id, not
                        // the -1L used for new messages.
                        new Handler().postDelayed(() -> sendMessageJson(msg, object), 1000L);
                    }

                }
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onLoaderReset(Loader<MessageCursor> loader) {

    }

    private void refreshChatHeader() {
        // The title falls back to the jabber name when the user name is not a valid string.
        if (chatUser != null) {
            if (!StringUtility.validateString(chatUser.getUsername()))
                titleText.setText(chatUser.getJabberUserName());
            else
                titleText.setText(Utils.capitalized(chatUser.getUsername()));
        }

        updateProfileImage();
        // SIP extension and discreet mode are read again on each header refresh, so the send bar
        // follows the latest stored user.
        sipExtension = chatUser.getSipExtension();
        sipEnabled = chatUser.getSipUserName().equalsIgnoreCase("yes");
        updateSendBarStyle();

    }

    private void sendMessageJson(Message msg, JSONObject object) {
        ChatHelperService.sendChatMessage(this, msg.get_id(), chatUser.getJabberUserName(), object.toString(), true);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.toolbar_back:
                onBackPressed();
                break;
            case R.id.title_click_layout:
            case R.id.action_bar_title:
            case R.id.user_imgview:
                // Request code 4000: when the settings screen returns RESULT_OK, handleChatResult
                // closes this chat as well.
                startActivityForResult(GroupSettingActivity.buildAddMemberIntent(GroupChatActivity.this, 102, chatUser.getJabberUserName(), chatUser.isMute()), 4000);
                break;
            case R.id.iv_close:
                toggleReplyPanel(false);
                break;
            case R.id.options_header_back:
                // Leaves selection mode and clears the selection, the same as the first branch of
                // onBackPressed.
                hideSelectionMode();
                chatAdapter.selectedMessages.clear();
                chatAdapter.notifyDataSetChanged();
                break;
            case R.id.group_settings:
                startActivityForResult(GroupSettingActivity.buildAddMemberIntent(GroupChatActivity.this, 102, chatUser.getJabberUserName(), chatUser.isMute()), 4000);
                break;
            case R.id.multimedia_attach:
                toggleAttachBar();
                break;
            case R.id.capture_image_directly:
                openMediaPicker();
                break;
            case R.id.btn_picture_send:
                closeComposerPanels();
                openFilePicker();
                break;
            case R.id.enable_discreate:
                closeComposerPanels();
                startActivityForResult(GroupSettingActivity.buildMuteIntent(this, chatUser.getJabberUserName(), chatUser.isMute()), 4000);
                break;
            case R.id.btn_contact_send:
                pickContact();
                break;
            case R.id.btn_video_send:
                openVideoPicker();
                closeComposerPanels();
                break;
            case R.id.btn_img_send:
                closeComposerPanels();
                // galleryMode is set before the permission request, because the grant listener
                // reads it when it opens the picker.
                galleryMode = true;
                requestMediaPermissions();
                break;
            case R.id.btn_location_send:
                requestLocationPermission();
                closeComposerPanels();
                break;
            default:
                break;
        }
        closeComposerPanels();
    }

    /**
     * Closes the attach bar with its animation, hides the link preview and the message menus, and
     * resets the recording view only while the send view is hidden, which happens while a
     * recording is shown.
     */
    private void closeComposerPanels() {
        if (attachBar.getVisibility() != View.GONE) {
            toggleAttachBar();
        }
        if (linkPreviewLayout.getVisibility() != View.GONE) {
            linkPreviewLayout.setVisibility(View.GONE);
        }
        chatAdapter.hideMessageMenus();
        if (messageSendView.getVisibility() == View.GONE) {
            resetRecordView();
        }
    }

    private static void sendLocationMessage(Activity activity, ChatDBUser chatUser, JSONObject object) {
        // Sends the location JSON as a new message with id -1L, as sendRawMessage does, flagged as
        // a group message when the chat user is a group record.
        ChatHelperService.sendChatMessage(activity, -1L, chatUser.getJabberUserName(), object.toString(), chatUser.getUserType() == RecordType.GROUP.ordinal());
    }

    private static void sendLocationAnnouncement(Activity activity, ChatDBUser chatUser, JSONObject object) {
        // Same call as sendLocationMessage; handleChatResult uses this one for the place-picker
        // result (107) and the other for the map result (51).
        ChatHelperService.sendChatMessage(activity, -1L, chatUser.getJabberUserName(), object.toString(), chatUser.getUserType() == RecordType.GROUP.ordinal());
    }

    @Override
    public void onSessionExpired() {
        // The refreshed token arrives in onTokenRefreshed.
        statusHelper.refreshToken();
    }

    public boolean shouldScrollToBottom() {
        // One-shot unread jump. With 40 items and unreadCount 5 the list scrolls to position 35
        // and the caller's scroll to the bottom is skipped; either way, when scrollToUnread was
        // set it is cleared, so the next call scrolls to the bottom.
        boolean shouldScroll = true;
        if (scrollToUnread) {
            if (unreadPosition != 0) {
                int position = chatAdapter.getItemCount() - Integer.parseInt("" + unreadCount);
                chatRecycler.scrollToPosition(position);
                shouldScroll = false;
            }
            scrollToUnread = false;
        }
        return shouldScroll;
    }

    @Override
    public void onRefresh() {
        pageCount = pageCount + 15;
        // The spinner is stopped at once because the query below runs on this thread and is done
        // before the method returns.
        swipeRefresh.setRefreshing(false);
        MessageQuery messageQuery = new MessageQuery();
        messageQuery.whereToUserIn(chatUser.getJabberUserName());
        messageQuery.or();
        messageQuery.whereFromUserIn(chatUser.getJabberUserName());
        messageQuery.limit(pageCount + "," + pageSize);
        messageQuery.and();
        messageQuery.whereIsGroupIn("1");

        MessageCursor cursor = messageQuery.queryWithArgs(this.getContentResolver(),
                Messages.COLUMNS, "utc_timestamp DESC");

        ArrayList<Message> messagesList = new ArrayList<>();
        // Today's date labels the notice row when the page is empty.
        String todayDate = DateUtils.getOnlyDayTime(GroupChatActivity.this, DateUtils.getCurrentUTC());
        Message noticeItem;
        String createdgroup = "";
        try {
            createdgroup = MessageUtills.getGroupNotificationJson("-4", getString(R.string.encryptionmsg), R.string.createdgroup, "", null);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (cursor.moveToFirst()) {
            do {
                Message message = ChatUtility.getMessageFromCursor(cursor, GroupChatActivity.this);
                // Same filter as the loader path, so both kinds of load list the same rows.
                boolean validStatus = ChatUtility.checkIfValidMessage(cursor, chatUser.getJabberUserName());
                if (validStatus) {
                    messagesList.add(message);
                }
            }
            while (cursor.moveToNext());

            // The "group created" notice is pinned to the time and date of the oldest row of this
            // page. Before the list is reversed, that row is the last one.
            noticeItem = new Message(createdgroup, ChatConnectionHelper.Type.GROUP_NOTIFICATION, messagesList.get(messagesList.size() - 1).getMsgTime());
            noticeItem.setMsgDate(messagesList.get(messagesList.size() - 1).getMsgDate());
            noticeItem.setUserName(AppPref.getPreferences(this, "user_xampname"));
            noticeItem.set_id(-1);
            noticeItem.setViewType(106);

        } else {
            // An empty page gets a notice stamped with the current time and today's date, without
            // the id and view type that the other branch sets.
            noticeItem = new Message(createdgroup, ChatConnectionHelper.Type.GROUP_NOTIFICATION, "" + DateUtils.getCurrentUTC());
            noticeItem.setUserName(AppPref.getPreferences(this, "user_xampname"));
            noticeItem.setMsgDate(todayDate);
        }
        if (!cursor.isClosed()) cursor.close();
        // The reverse puts the page in oldest-first order. Index 0 of the current list holds the
        // old notice and is dropped, so after the merge the list has one notice, then the new
        // page, then the earlier messages. [N, m16..m30] plus a page of m15..m1 becomes [N',
        // m1..m30].
        Collections.reverse(messagesList);
        chatAdapter.getMessages().remove(0);
        messagesList.add(0, noticeItem);
        messagesList.addAll(chatAdapter.getMessages());
        chatAdapter.setMessages(messagesList);
        // Posted so the scroll runs after the adapter has taken the longer list; position 0 keeps
        // the newly loaded oldest rows in view.
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                chatRecycler.scrollToPosition(0);
            }
        });

    }

    private boolean onEditorSend(TextView v, int actionId, KeyEvent event) {
        // Sends only for action 4 with no key event, and returns true for every action.
        if ((event == null) && (actionId == 4)) {
            sendComposedMessage();
        }
        return true;
    }

    /**
     * A single dialog is reused, and it closes on its own after one second whether or not loading
     * has finished; onGroupInfoLoaded and onLoadFinished also close it.
     */
    private void showLoadingDialog() {
        if (this.loadingDialog == null) {
            this.loadingDialog = new ChatLoadingDialog(this);
        }
        if (!this.loadingDialog.isShowing()) {
            this.loadingDialog.show();
        }
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (GroupChatActivity.this.loadingDialog.isShowing()) {
                    GroupChatActivity.this.loadingDialog.dismiss();
                }
            }
        }, 1000L);
    }

    private void showTranslateDialog(String text) {
        // A new Dialog is built on each call. The radio handler sets the language code and title;
        // the first OK press hides the radio group, shows the result area and asks the presenter
        // to translate, and its callbacks fill the result area through translateDialog.
        translateDialog = new Dialog(this);
        // no title bar
        translateDialog.requestWindowFeature(1);
        translateDialog.setContentView(R.layout.language_translate_dialog);
        dialogTitle = (TextView) translateDialog.findViewById(R.id.dialog_bar_title);
        TextView okButton = (TextView) translateDialog.findViewById(R.id.ok_dialog_privacy);
        RadioGroup languageGroup = (RadioGroup) translateDialog.findViewById(R.id.radio_group);
        LinearLayout translatedLayout = (LinearLayout) translateDialog.findViewById(R.id.lLayoutTranslated);
        languageGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if (checkedId == R.id.radioGerman) {
                    translateLanguage = "1";
                    dialogTitle.setText("Translating to German");
                } else if (checkedId == R.id.radioEnglish) {
                    translateLanguage = "0";
                    dialogTitle.setText("Translating to English");
                }
            }
        });
        okButton.setVisibility(View.VISIBLE);
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (translateActive) {
                    translateActive = false;
                    languageGroup.setVisibility(View.GONE);
                    translatedLayout.setVisibility(View.VISIBLE);
                    translationPresenter.translate(translateLanguage, text);
                } else {
                    // Closing resets translateActive and mediaCaption, so the next dialog starts
                    // at step one and the next translation of a text message does not read a
                    // caption.
                    translateDialog.dismiss();
                    translateActive = true;
                    mediaCaption = false;
                }
            }
        });
        translateDialog.show();
    }

    private void refreshConversation() {
        // Runs on a background thread. When the XMPP connection is connected and authenticated, it
        // creates the conversation for the part of the jid before '@'; in every case it then
        // zeroes the notification count and notifies the user table so its observers run.
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (ChatService.chatHelper != null) {
                    AbstractXMPPConnection connection = ChatConnectionHelper.connection;
                    if (connection != null && connection.isConnected()
                            && ChatConnectionHelper.connection.isAuthenticated()) {
                        ChatService.chatHelper.createConversation(chatUser.getJabberUserName().split("@")[0], true);
                    }
                }
                NotificationUtils.setNotificationCountToZero(GroupChatActivity.this, chatUser);
                getContentResolver().notifyChange(UserContract.CONTENT_URI, null, true);
            }
        }).start();
    }

    private void scheduleLinkPreview(String text) {
        // Each edit drops the previous preview first, so a stale preview can no longer be sent;
        // blank text hides the panel and schedules nothing.
        this.linkPreview = null;
        if (text.trim().isEmpty()) {
            linkPreviewLayout.setVisibility(View.GONE);
            return;
        }
        // Posted on typingHandler, so the next keystroke removes it if it has not run yet; only
        // the last text typed is looked up.
        typingHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                fetchLinkPreview();
            }
        }, 0L);
    }

    private void sendTypingPaused() {
        // Posted by afterTextChanged 4 seconds after the last edit, so "paused" goes out once
        // typing stops.
        ChatHelperService.sendChatState(getBaseContext(), chatUser
                .getJabberUserName(), ChatState.paused, chatUser.getUserType() == RecordType.GROUP.ordinal());
    }

    private void fetchLinkPreview() {
        linkPreviewLayout.setVisibility(View.GONE);
        // Reads the current field text, not the text given to scheduleLinkPreview, and both
        // callbacks move back to the UI thread before they touch views.
        LinkUtil.getInstance().getLinkPreview(this, messageEditText.getText().toString(), new LinkPreviewCallback() {

            @Override
            public void onLinkPreviewLoaded(final LinkPreview info) {
                runOnUiThread(() -> showLinkPreview(info));
            }

            @Override
            public void onLinkPreviewError(Exception e) {
                runOnUiThread(() -> hideLinkPreview());
            }

            private void showLinkPreview(LinkPreview metadata) {
                // The preview is kept only while the field still has text and a link came back;
                // otherwise the views are filled but the panel stays hidden from the first line of
                // fetchLinkPreview.
                if (!messageEditText.getText().toString().isEmpty() && metadata.getLink() != null) {
                    linkPreviewLayout.setVisibility(View.VISIBLE);
                    linkPreview = metadata;
                } else {
                    linkPreview = null;
                }
                siteTitleText.setText(metadata.getTitle() != null ? metadata.getTitle() : "");
                metadataText.setText(metadata.getDescription() != null ? metadata.getDescription() : "");
                linkPreviewLayout.setOnClickListener(v -> openLinkPreview(metadata, v));
                // Glide is not called once the activity is destroyed, since it refuses to start a
                // load for a destroyed activity.
                if (!isDestroyed()) {
                    if (metadata.getImageFile() != null) {
                        Glide.with(GroupChatActivity.this).load(metadata.getImageFile()).into(siteImage);
                    } else {
                        Glide.with(GroupChatActivity.this).load(R.mipmap.ic_launcher).into(siteImage);
                    }
                }
            }

            private void openLinkPreview(LinkPreview info, View view) {
                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(info.getLink()));
                startActivity(browserIntent);
            }

            private void hideLinkPreview() {
                linkPreviewLayout.setVisibility(View.GONE);
            }
        });
    }

    private void onRecordClick(View view) {
        // While the field has text the record button stops listening for recording
        // (afterTextChanged), so a click on it sends the text.
        sendComposedMessage();
    }

    private void onAttachmentClick(View view) {
        Utils.hideKeyBoard(this, messageEditText);
        messageEditText.clearFocus();
        // Goes through the attach button's own click, so onClick toggles the attach bar and then
        // runs closeComposerPanels.
        attachButton.performClick();
    }

    private void onCameraClick(View view) {
        openMediaPicker();
    }

    private void onRecordCancelClick(View view) {
        // The flag is set before stopRecording, so onRecordingCompleted takes its discard branch;
        // onRecordingCanceled then deletes the file as well.
        audioRecordView.getCancelView().setVisibility(View.GONE);
        audioRecordView.isLocked = false;
        recordingCancelled = true;
        audioRecordView.stopRecording(AudioRecordView.RecordingBehaviour.LOCK_DONE);
        onRecordingCanceled();
    }

    private void onSendClick(View view) {
        sendComposedMessage();
    }

    /**
     * The state is toggled first, then the label is chosen from the new state. Muting opens
     * the duration dialog, and unmuting calls muteFor with "".
     */
    private void onMuteClick(View view) {
        isMuted = !isMuted;
        if (isMuted) {
            muteTextView.setText("Unmute");
        } else {
            muteTextView.setText("Mute");
        }
        onMuteToggle();
    }

    private void onMuteToggle() {
        if (isMuted) {
            showMuteDialog();
        } else {
            muteFor("");
        }
    }

    private void openMapsActivity() {
        Intent intent = new Intent(GroupChatActivity.this, MapsActivity.class);
        startActivityForResult(intent, 51);
    }

    private void requestLocationPermission() {
        // Both coarse and fine location are requested; the listener opens the map only when both
        // are granted.
        TedPermission.with(GroupChatActivity.this)
                .setPermissionListener(locationPermissionListener)
                .setDeniedMessage(getString(R.string.permission_denial_msg))
                .setPermissions("android.permission.ACCESS_COARSE_LOCATION", "android.permission.ACCESS_FINE_LOCATION")
                .check();
    }

    private void requestMediaPermissions() {
        // Storage, camera and audio are all needed before the camera or gallery screen opens.
        TedPermission.with(GroupChatActivity.this)
                .setPermissionListener(cameraPermissionListener)
                .setDeniedMessage(getString(R.string.permission_denial_msg))
                .setPermissions("android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.READ_EXTERNAL_STORAGE",
                        "android.permission.CAMERA", "android.permission.RECORD_AUDIO")
                .check();
    }

    private void openMediaPicker() {
        // galleryMode false makes the grant listener open the camera instead of the gallery.
        closeComposerPanels();
        galleryMode = false;
        requestMediaPermissions();
    }

    /**
     * Returns true when any selected message is marked "message_unstared". updateSelectionUi then
     * tags the star icon TRUE, and lp_star stars the whole selection; otherwise it unstars it.
     */
    private boolean hasUnstarredMessages() {
        ArrayList<Message> selected = this.chatAdapter.selectedMessages;
        if (selected != null) {
            for (Message message : selected) {
                if (message.getStared().equalsIgnoreCase("message_unstared")) {
                    return true;
                }
            }
        }
        return false;
    }

    private void checkLocationAndOpenMaps() {
        // A provider check that throws counts as disabled; the map opens only when GPS or network
        // location is on, and otherwise a dialog offers the location settings.
        LocationManager locationManager = (LocationManager) getSystemService("location");
        boolean networkEnabled = false;
        boolean gpsEnabled = false;
        try {
            gpsEnabled = locationManager.isProviderEnabled("gps");
        } catch (Exception ignored) {
        }
        try {
            networkEnabled = locationManager.isProviderEnabled("network");
        } catch (Exception ignored) {
        }
        if (!gpsEnabled && !networkEnabled) {
            new AlertDialog.Builder(this).setTitle("GPS is disabled").setMessage("Show location settings?")
                    .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            startActivity(new Intent("android.settings.LOCATION_SOURCE_SETTINGS"));
                        }
                    }).show();
        } else {
            openMapsActivity();
        }
    }

    private void toggleAttachBar() {
        // Visibility changes only when the 300 ms animation ends, so a second toggle within that
        // time still sees the old visibility and runs the same direction again.
        if (attachBar.getVisibility() == View.VISIBLE) {
            attachBar.animate().alpha(0.0F).translationY(attachBar.getHeight()).setDuration(300L)
                    .setListener(new Animator.AnimatorListener() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            attachBar.setVisibility(View.GONE);
                        }

                        @Override
                        public void onAnimationCancel(Animator animation) {
                        }

                        @Override
                        public void onAnimationRepeat(Animator animation) {
                        }

                        @Override
                        public void onAnimationStart(Animator animation) {
                        }
                    });
        } else {
            // alpha(0) is replaced by the later alpha(1), so the bar fades in to full opacity
            // while it returns to its resting position.
            attachBar.animate().translationY(0.0F).alpha(0.0F).alpha(1.0F).setDuration(300L)
                    .setListener(new Animator.AnimatorListener() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            attachBar.setVisibility(View.VISIBLE);
                        }

                        @Override
                        public void onAnimationCancel(Animator animation) {
                        }

                        @Override
                        public void onAnimationRepeat(Animator animation) {
                        }

                        @Override
                        public void onAnimationStart(Animator animation) {
                        }
                    });
        }
    }

    private boolean isForeignGroupOwner() {
        // True only when the group names an owner and that owner differs, ignoring case, from the
        // user name stored as "user_xampname".
        return StringUtility.validateString(chatUser.getOwnerName())
                && !AppPref.getPreferences(this, "user_xampname").equalsIgnoreCase(chatUser.getOwnerName());
    }

    private void openFilePicker() {
        // Request code 2222: handleChatResult sends the returned "filePath" extra as a document.
        startActivityForResult(new Intent(this, SelectFileActivity.class), 2222);
    }

    private void onRecordingStopped(String filePath, boolean success) {
        AudioRecordingService service = recordingService;
        // Sends only when the bound service has finished recording, reports success and names a
        // file that exists; every other stop is dropped without sending.
        if (service != null && !service.isRecording() && success && filePath != null && !filePath.isEmpty()
                && new File(filePath).exists()) {
            saveAndSendAudio(filePath);
        }
    }

    private void showDeleteDialog() {
        // DisplayDialog is driven by this property map; DAILOGACTION names the group-message
        // delete action.
        HashMap<String, Object> properties = new HashMap<>();
        properties.put("DAILOGTITLE", getResources().getString(R.string.delete));
        properties.put("DAILOGMESSAGE", getString(R.string.sure_want_chat_delete));
        properties.put("DAILOGINPT1HINT", "");
        properties.put("DAILOGINPT2HINT", "");
        properties.put("DAILOGPOSITIVEMSG", getResources().getString(R.string.ok));
        properties.put("DAILOGNEGATIVEMSG", getResources().getString(R.string.cancel));
        properties.put("DAILOGACTION", "ACTION_DELETE_GROUPMESSAGE");
        new DisplayDialog(this).show(properties);
    }

    private void sendComposedMessage() {
        // Starts the chat connection if needed and unarchives an archived chat before sending, the
        // same steps onActivityResult takes.
        ChatHelperService.startConnectionIfNeeded(this);
        if (chatUser.getIsArchieved().equalsIgnoreCase("yes")) {
            unarchiveNeeded = true;
            ChatUtility.unarchiveChat(chatUser.getJabberUserName(), this);
        }
        String text = messageEditText.getText().toString().trim();
        replyMessage = replyText.getText().toString().trim();
        replyUser = replyUsername.getText().toString().trim();
        // Media URL order: the image URL if set; otherwise the local file, unless the reply is to
        // a location, contact or audio message, in which case it becomes ""; a video URL replaces
        // both. Replying to a location yields "", which is not null and so takes the media reply
        // branch.
        String mediaUrl = amazonImageUrl;
        if (mediaUrl == null) {
            if (!ChatUtility.jsonExist(replyMessage, "location") && !ChatUtility.jsonExist(replyMessage, "contact")
                    && !ChatUtility.jsonExist(replyMessage, "audio")) {
                mediaUrl = localFileUrl;
            } else {
                localFileUrl = "";
                mediaUrl = "";
            }
        }
        if (amazonVideoUrl != null) {
            mediaUrl = amazonVideoUrl;
        }
        // A visible reply panel with empty text sends nothing, but the reset below still runs.
        if (!TextUtils.isEmpty(replyMessage) && replyPanel.getVisibility() == View.VISIBLE && mediaUrl == null) {
            if (!TextUtils.isEmpty(text)) {
                String replyJson = "";
                try {
                    replyJson = MessageUtills.createReplayJson(replyUser, replyMessage, text, replyStanzaId);
                } catch (JSONException ignored) {
                }
                sendRawMessage(replyJson);
            }
        } else if (!TextUtils.isEmpty(replyMessage) && replyPanel.getVisibility() == View.VISIBLE && mediaUrl != null) {
            if (!TextUtils.isEmpty(text)) {
                String replyJson = "";
                try {
                    replyJson = MessageUtills.createReplayJson(replyUser, replyMessage, text, replyStanzaId, mediaUrl);
                } catch (JSONException ignored) {
                }
                sendRawMessage(replyJson);
            }
        } else if (!TextUtils.isEmpty(text) && StringUtility.extractUrls(text).size() > 0
                && replyPanel.getVisibility() == View.GONE) {
            LinkPreview preview = linkPreview;
            if (preview != null) {
                try {
                    sendRawMessage(MessageUtills.createRichTextJson(preview, text, preview.getLink()));
                } catch (JSONException e) {
                    sendRawMessage(text);
                } finally {
                    linkPreviewLayout.setVisibility(View.GONE);
                }
            } else {
                sendRawMessage(text);
            }
        } else if (!TextUtils.isEmpty(text)) {
            sendRawMessage(text);
        }
        // The reply labels keep their text; from here on only the hidden reply panel stops a stale
        // reply from being sent again.
        clearReply();
        messageEditText.setText("");
        linkPreviewLayout.setVisibility(View.GONE);
        toggleReplyPanel(false);
        amazonImageUrl = null;
        amazonVideoUrl = null;
        localFileUrl = null;
    }

    private void initRecordView() {
        // Sets up the hold-to-record view: a start hides the composer and starts the service, a
        // finish formats the duration and asks the service to stop and send, and a cancel or a
        // press under one second discards the file.
        recordView = (RecordView) findViewById(R.id.record_view);
        recordButton = (RecordButton) findViewById(R.id.record_button);
        recordButton.setRecordView(recordView);
        messageSendView = (RelativeLayout) findViewById(R.id.message_send_view);
        recordButton.setOnRecordClickListener(view -> onRecordClick(view));
        recordView.setCancelBounds(8.0F);
        // Presses shorter than a second go to onLessThanSecond, which discards the recording.
        recordView.setLessThanSecondAllowed(false);
        recordView.setSlideToCancelText(getResources().getString(R.string.slide_to_Cancel));
        recordView.setSlideToCancelArrowColor(getResources().getColor(R.color.warm_grey));
        recordView.setCounterTimeColor(getResources().getColor(R.color.warm_grey));
        recordView.setSmallMicIcon(R.drawable.ic_mic_icon);
        recordView.setSmallMicColor(getResources().getColor(R.color.colorAccent));
        recordView.setSoundEnabled(false);
        recordView.setCustomSounds(R.raw.record_start, R.raw.record_finished, 0);
        // Binding here creates the connection that onStart and onResume later reuse.
        bindRecordingService();
        recordView.setOnRecordListener(new OnRecordListener() {
            @Override
            public void onStart() {
                if (checkRecordAudioPermission()) {
                    if (attachBar.getVisibility() == View.VISIBLE) {
                        attachBar.setVisibility(View.GONE);
                    }
                    recordView.setVisibility(View.VISIBLE);
                    messageSendView.setVisibility(View.GONE);
                    messageEditText.setVisibility(View.GONE);
                    new Handler().post(() -> startRecordingService());
                } else {
                    recordView.setVisibility(View.GONE);
                    messageSendView.setVisibility(View.VISIBLE);
                    stopRecordingService(false);
                }
            }

            @Override
            public void onCancel() {
                messageSendView.setVisibility(View.VISIBLE);
                stopRecordingService(false);
            }

            @Override
            public void onFinish(long recordTime) {
                // The library's record time sets recordingDuration, which saveAndSendAudio turns
                // into seconds when the stopped service reports the file.
                recordingDuration = formatDuration(recordTime);
                messageSendView.setVisibility(View.VISIBLE);
                recordView.setVisibility(View.GONE);
                stopRecordingService(true);
            }

            @Override
            public void onLessThanSecond() {
                recordView.setVisibility(View.GONE);
                messageSendView.setVisibility(View.VISIBLE);
                attachButton.setVisibility(View.VISIBLE);
                stopRecordingService(false);
            }
        });
        recordView.setOnBasketAnimationEndListener(new OnBasketAnimationEnd() {
            @Override
            public void onAnimationEnd() {
                attachButton.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationStart() {
                attachButton.setVisibility(View.INVISIBLE);
            }
        });
    }

    private void resetRecordView() {
        // Fakes the record button's release so the record view ends its current gesture.
        recordView.onActionUp(recordButton);
    }

    @SuppressLint("DefaultLocale")
    static String formatDuration(long millis) {
        TimeUnit unit = TimeUnit.MILLISECONDS;
        return String.format("%02d:%02d", unit.toMinutes(millis),
                unit.toSeconds(millis) - TimeUnit.MINUTES.toSeconds(unit.toMinutes(millis)));
    }

    private void updateSendBarStyle() {
        // Discreet mode marks the edit area with the selected background and shows the tinted
        // discreet icon; otherwise the icon is hidden.
        if (sipEnabled) {
            editAreaLayout.setBackgroundResource(R.drawable.sendmessageback_selected);
            discreetIcon.setColorFilter(getResources().getColor(R.color.colorPrimary));
            discreetIcon.setVisibility(View.VISIBLE);
        } else {
            editAreaLayout.setBackgroundResource(R.drawable.sendmessageback_unselected);
            discreetIcon.setColorFilter(getResources().getColor(R.color.sendbaroptions_color));
            discreetIcon.setVisibility(View.GONE);
        }
    }

    private void scrollToBottom() {
        // Posted so the item count read is that of the list the adapter has just been given.
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                if (shouldScrollToBottom()) {
                    chatRecycler.scrollToPosition(chatAdapter.getItemCount() - 1);
                }
            }
        });
    }

    private String appendSipSuffix(String text) {
        // When the SIP user name is "yes" and the extension is "201", "hi" becomes "hi" followed
        // by the separator and "201"; any other value returns the text unchanged.
        return appendSipSuffix(chatUser, text);
    }

    // Appends the separator and the SIP extension when the chat is in discreet mode
    static String appendSipSuffix(ChatDBUser chatUser, String text) {
        return chatUser.getSipUserName().equalsIgnoreCase("yes")
                ? text + "\u0f3c  \u0c66 \u2038 \u0c66  \u0f3d" + chatUser.getSipExtension() : text;
    }

    private void initSwipeRefresh() {
        // A pull runs onRefresh, which loads the next older page.
        swipeRefresh = (SwipeRefreshLayout) findViewById(R.id.swipe_container);
        swipeRefresh.setOnRefreshListener(this);
        swipeRefresh.setColorSchemeResources(R.color.colorAccent, android.R.color.holo_green_dark,
                android.R.color.holo_orange_dark, android.R.color.holo_blue_dark);
    }

    private static String getDescreatSuffix(ChatDBUser chatUser) {
        // Unlike appendSipSuffix, it depends on the per-chat discreet preference and returns only
        // the suffix, or "", which the map result puts as the message text.
        return AppPref.getDescreat(chatUser.getJabberUserName())
                ? "\u0f3c  \u0c66 \u2038 \u0c66  \u0f3d" + chatUser.getSipExtension() : "";
    }

    private void loadChatUser(String jabberUserName) {
        // chatUser is replaced only when a row exists; with no row the previous value stays, which
        // on the MESSAGE_ID path of initUi is the field's initial null.
        UserQuery query = new UserQuery();
        query.whereEjabberUsernameIn(jabberUserName);
        UserCursor cursor = query.query(getContentResolver());
        if (cursor.moveToFirst()) {
            chatUser = getChatUser2(cursor);
        }
        if (!cursor.isClosed())
            cursor.close();
    }

    @SuppressLint("ClickableViewAccessibility")
    private void initChatViews() {
        // Needs the adapter that initUi creates; each position the adapter reports updates the
        // floating date header.
        chatAdapter.setPositionListener(position -> updateHeaderDate(position));
        initRecordView();
    }

    private void restartMessageLoader() {
        // Loader id 1. An existing loader is forced to reload with the page window it was built
        // with in onCreateLoader, then the list scrolls; the first call creates it through
        // onCreateLoader.
        if (loaderManager.getLoader(1) != null) {
            Loader<MessageCursor> loader = loaderManager.getLoader(1);
            loader.forceLoad();
            scrollToBottom();
        } else {
            loaderManager.initLoader(1, null, this);
        }
    }

    private void bindRecordingService() {
        // A new connection is built on each call. On connect it keeps the service instance,
        // installs an empty amplitude listener and a stop callback that leads to
        // onRecordingStopped, and so to saveAndSendAudio.
        recordingConnection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder binder) {
                AudioRecordingService.RecordingBinder recordingBinder = (AudioRecordingService.RecordingBinder) binder;
                recordingService = recordingBinder.getServiceInstance();
                recordingService.setPeriodicNotificationListener(new AudioRecorder.PeriodicNotificationListener() {
                    @Override
                    public void onPeriodicNotification(long time, float amplitude) {
                    }
                });
                recordingService.setRecordingStopCallback(new AudioRecordingService.RecordingStopListener() {
                    @Override
                    public void onRecordingStop(String filePath, boolean success) {
                        onRecordingStopped(filePath, success);
                    }
                });
                recordingService.isRecording();
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
            }
        };
        bindService(new Intent(this, AudioRecordingService.class), recordingConnection, Context.BIND_AUTO_CREATE);
        // Marked bound as soon as the request is made, not when the connection arrives.
        serviceBound = true;
    }

    private void initUi() {
        // The chat user must be resolved from the intent first, because most of the setup below
        // reads it.
        statusHelper = new TokenRefreshPresenter();
        statusHelper.setView(this);
        chatPresenter = new GroupInfoPresenter(getBaseApp(), this, this);
        chatPresenter.setView(this);
        Button cryptoButton = (Button) findViewById(R.id.crypto);
        // The button is relabelled as a camera button and opens the media picker.
        cryptoButton.setOnClickListener(view -> onCryptoClick(view));
        cryptoButton.setCompoundDrawablesWithIntrinsicBounds(null,
                getResources().getDrawable(R.drawable.dialog_camera_icon), null, null);
        cryptoButton.setText(getString(R.string.cameratxt));
        // Three intent shapes: pass_from true shows the loading dialog and reads the "chatDBUser"
        // extra, MESSAGE_ID loads the user named by MESSAGE_TO_USER and leaves unreadCount at -1,
        // and any other intent reads "chatDBUser".
        if (getIntent().hasExtra("pass_from") && getIntent().getBooleanExtra("pass_from", false)) {
            showLoadingDialog();
            chatUser = getIntent().getParcelableExtra("chatDBUser");
            unreadCount = chatUser.getUnreadCount();
        } else if (getIntent().hasExtra("MESSAGE_ID")) {
            showLoadingDialog();
            loadChatUser(getIntent().getStringExtra("MESSAGE_TO_USER"));
        } else {
            chatUser = getIntent().getParcelableExtra("chatDBUser");
            unreadCount = chatUser.getUnreadCount();
        }
        linkPreviewLayout = (LinearLayout) findViewById(R.id.metaWrapper);
        titleText = (TextView) findViewById(R.id.action_bar_title);
        userImage = (ImageView) findViewById(R.id.user_imgview);
        userImage.setVisibility(View.VISIBLE);
        chatBackground = (ImageView) findViewById(R.id.iv_chatbackground);
        headerDate = (TextView) findViewById(R.id.txt_heder_date);
        findViewById(R.id.title_click_layout).setOnClickListener(this);
        ((ImageView) findViewById(R.id.iv_close)).setOnClickListener(this);
        ((ImageButton) findViewById(R.id.toolbar_back)).setOnClickListener(this);
        ImageButton settingsButton = (AppCompatImageButton) findViewById(R.id.group_settings);
        settingsButton.setOnClickListener(this);
        subTitleText = (TextView) findViewById(R.id.action_bar_sub_title);
        subTitleText.setBackgroundColor(getResources().getColor(R.color.transparent));
        audioRecordView = (AudioRecordView) findViewById(R.id.recordingView);
        // The field belongs to AudioRecordView; a paste runs trimMessageText.
        messageEditText = audioRecordView.getMessageView();
        messageEditText.setOnPasteListener(() -> trimMessageText());
        ((AppCompatButton) findViewById(R.id.btn_img_send)).setOnClickListener(this);
        ((ConstraintLayout) findViewById(R.id.chatarea)).setOnClickListener(this);
        attachButton = (ImageView) findViewById(R.id.multimedia_attach);
        attachButton.setOnClickListener(this);
        attachBar = (LinearLayout) findViewById(R.id.lay_attachbar);
        ((AppCompatButton) findViewById(R.id.btn_picture_send)).setOnClickListener(this);
        ((AppCompatButton) findViewById(R.id.btn_video_send)).setOnClickListener(this);
        ((ImageView) findViewById(R.id.capture_image_directly)).setOnClickListener(this);
        ((AppCompatButton) findViewById(R.id.btn_contact_send)).setOnClickListener(this);
        ((AppCompatButton) findViewById(R.id.btn_location_send)).setOnClickListener(this);
        chatRecycler = (RecyclerView) findViewById(R.id.recyclerview);
        chatRecycler.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                attachBar.getVisibility();
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
            }
        });
        replyPanel = (LinearLayout) findViewById(R.id.replay_panel);
        sendLayout = (LinearLayout) findViewById(R.id.lsend_layout);
        sendLayout.setVisibility(View.GONE);
        muteManager = new ContactPresenter(BaseApp.getInstance(), this, this);
        muteLayout = (LinearLayout) findViewById(R.id.lLayoutMuteUnMute);
        muteTextView = (TextView) muteLayout.findViewById(R.id.tvJoinMute);
        muteLayout.setVisibility(View.GONE);
        replyUsername = (TextView) findViewById(R.id.replay_username);
        replyText = (TextView) findViewById(R.id.replay_text);
        thumbImage = (RoundRectCornerImageView) findViewById(R.id.iv_thumb);
        discreetIcon = audioRecordView.getdescreatView();
        discreetIcon.setOnClickListener(this);
        editAreaLayout = (RelativeLayout) findViewById(R.id.rl_edt_area);
        longPressLayout = (RelativeLayout) findViewById(R.id.longpress_wrapper);
        searchLayout = (LinearLayout) findViewById(R.id.ll_search);
        copyIcon = (ImageView) findViewById(R.id.lp_copy);
        privacyIcon = (ImageView) findViewById(R.id.lp_privacy);
        forwardIcon = (ImageView) findViewById(R.id.lp_forward);
        replyIcon = (ImageView) findViewById(R.id.lp_replay);
        selectAllIcon = (ImageView) findViewById(R.id.lp_selectall);
        starIcon = (ImageView) findViewById(R.id.lp_star);
        deleteIcon = (ImageView) findViewById(R.id.lp_delete);
        copyIcon.setVisibility(View.VISIBLE);
        forwardIcon.setVisibility(View.VISIBLE);
        deleteIcon.setVisibility(View.VISIBLE);
        starIcon.setVisibility(View.VISIBLE);
        replyIcon.setVisibility(View.VISIBLE);
        privacyIcon.setVisibility(View.VISIBLE);
        ((ImageView) findViewById(R.id.options_header_back)).setOnClickListener(this);
        counterText = (TextView) findViewById(R.id.tv_counter);
        siteImage = (AppCompatImageView) findViewById(R.id.sitedata);
        siteTitleText = (AppCompatTextView) findViewById(R.id.siteTitle);
        metadataText = (AppCompatTextView) findViewById(R.id.meatadata);
        layoutManager = new CustomLinearLayoutManager(this);
        chatRecycler.setLayoutManager(layoutManager);
        chatAdapter = new MessageAdapter(this, this);
        // Stable ids let the adapter keep each row bound to its message id across
        // notifyDataSetChanged.
        chatAdapter.setHasStableIds(true);
        userImage.setOnClickListener(this);
        titleText.setOnClickListener(this);
        audioRecordView.setRecordingListener(this);
        chatRecycler.setAdapter(chatAdapter);
        loaderManager = getSupportLoaderManager();
        sipExtension = chatUser.getSipExtension();
        Runnable pausedTask = () -> sendTypingPaused();
        messageEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void afterTextChanged(Editable editable) {
                // Every edit cancels the pending "paused" state and any queued preview fetch, then
                // posts "paused" again 4 seconds later. Non-blank text turns the record button
                // into a send button and sends "composing"; blank text turns it back into a mic
                // and sends "paused".
                typingHandler.removeCallbacksAndMessages(null);
                typingHandler.postDelayed(pausedTask, 4000L);
                int length = editable.toString().trim().length();
                if (length > 0) {
                    recordButton.setImageResource(R.drawable.icon_send);
                    recordButton.setListenForRecord(false);
                    ChatHelperService.sendChatState(getBaseContext(), chatUser.getJabberUserName(), ChatState.composing,
                            chatUser.getUserType() == RecordType.GROUP.ordinal());
                } else {
                    recordButton.setImageResource(R.drawable.ic_mic_icon);
                    recordButton.setListenForRecord(true);
                    ChatHelperService.sendChatState(getBaseContext(), chatUser.getJabberUserName(), ChatState.paused,
                            chatUser.getUserType() == RecordType.GROUP.ordinal());
                }
                scheduleLinkPreview(editable.toString());
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
        });
        // Drops any cached MultiUserChat for this group, so refreshConversation builds a new one,
        // as the restartLoader# path does.
        ChatConnectionHelper helper = ChatService.chatHelper;
        if (helper != null) {
            Map<String, MultiUserChat> mucs = helper.mucs;
            if (mucs != null) {
                mucs.remove(chatUser.getJabberUserName());
            }
        }
        refreshConversation();
        settingsButton.setVisibility(View.VISIBLE);
        scrollToBottom();
        initSwipeRefresh();
        ChatUtility.scrollRecycleronKeyboard(chatRecycler);
        initComposerListeners();
        // The initial label is "Un-Mute", while onMuteClick and onContactsSynced later write
        // "Unmute".
        isMuted = ChatUtility.getIsMute(this, chatUser.getJabberUserName());
        if (isMuted) {
            muteTextView.setText("Un-Mute");
        } else {
            muteTextView.setText("Mute");
        }
        // The answer arrives in onGroupInfoLoaded, which picks the bottom bar and the selection
        // icons.
        chatPresenter.fetchGroupInfo(chatUser.getJabberUserName());
    }

    private void startRecordingService() {
        // The service starts recording when it receives this action.
        Intent intent = new Intent(this, AudioRecordingService.class);
        intent.setAction("com.fhx.action.start");
        startService(intent);
    }

    private void scrollToPosition(int position) {
        chatRecycler.scrollToPosition(position);
        chatAdapter.notifyDataSetChanged();
    }

    private void stopRecordingService(boolean shouldSend) {
        // The edit field is shown and focused in both cases. Sending asks the service to stop, and
        // its stop callback leads to onRecordingStopped; discarding deletes the file through the
        // service's static method.
        messageEditText.requestFocus();
        messageEditText.setVisibility(View.VISIBLE);
        if (shouldSend) {
            Intent intent = new Intent(this, AudioRecordingService.class);
            intent.setAction("com.fhx.action.stop");
            startService(intent);
        } else
            AudioRecordingService.deleteFile();
    }

    @SuppressLint("StaticFieldLeak")
    private void refreshTypingIndicator() {
        new AsyncTask<String, Void, String>() {
            @Override
            protected String doInBackground(String... strings) {
                GroupMemberQuery query = new GroupMemberQuery();
                query.whereGroupIdIn(chatUser.getJabberUserName());
                query.and();
                query.whereTypingStatusIn(1);
                GroupMemberCursor groupMembers = query.query(getContentResolver());
                String memberText = null;
                if (groupMembers != null && groupMembers.moveToFirst()) {
                    StringBuilder builder = new StringBuilder();
                    do {
                        UserQuery query1 = new UserQuery();
                        query1.whereEjabberUsernameIn(groupMembers.getEjabberdId());
                        UserCursor userCursor = query1.query(getContentResolver());
                        if (userCursor != null && userCursor.moveToFirst()) {
                            if (builder.length() > 0) {
                                builder.append(",");
                            }
                            if (StringUtility.validateString(userCursor.getDisplayName())) {
                                builder.append(userCursor.getDisplayName() != null && !userCursor.getDisplayName().isEmpty() ? userCursor.getDisplayName().split(" ")[0] : userCursor.getEjabberUsername());
                            } else {
                                builder.append(userCursor.getEjabberUsername());
                            }
                        }
                        if (userCursor != null && !userCursor.isClosed()) {
                            userCursor.close();
                        }
                    }
                    while (groupMembers.moveToNext());
                    memberText = builder.toString() + " " + getString(R.string.typing);
                }
                if (groupMembers != null && !groupMembers.isClosed()) groupMembers.close();
                return memberText;
            }

            @Override
            protected void onPostExecute(String memberText) {
                super.onPostExecute(memberText);
                if (ChatUtility.validateString(memberText)) {
                    subTitleText.setText(memberText);
                    subTitleText.setVisibility(View.VISIBLE);
                } else {
                    subTitleText.setText("");
                    subTitleText.setVisibility(View.GONE);
                }
            }
        }.executeOnExecutor(AsyncTask.SERIAL_EXECUTOR);
    }

    private void highlightItem(int position) {
        // Only a row that is on screen has a view holder; an off-screen position is skipped.
        if (chatRecycler.findViewHolderForAdapterPosition(position) != null) {
            chatRecycler.findViewHolderForAdapterPosition(position).itemView.setAlpha(0.3F);
            chatRecycler.findViewHolderForAdapterPosition(position).itemView.setBackgroundColor(getResources().getColor(R.color.txt_color_new));
        }
    }

    private void updateHeaderDate(int position) {
        // The slide-in animation plays only when the date actually changes; the text is set either
        // way.
        String date = this.chatAdapter.getMessages().get(position).getMsgDate();
        if (!TextUtils.equals(date, headerDate.getText().toString())) {
            headerDate.startAnimation(AnimationUtils.loadAnimation(getBaseContext(), R.anim.abc_slide_in_top));
        }
        headerDate.setText(date);
    }

    private void pickContact() {
        // Request code 108 with the phone-item type; the result is read through the data1 and
        // display_name columns.
        Uri uri = Uri.parse("content://contacts");
        Intent intent = new Intent(Intent.ACTION_PICK, uri);
        intent.setType("vnd.android.cursor.dir/phone_v2");
        startActivityForResult(intent, 108);
    }

    private void openVideoPicker() {
        // Request code 36: the picker returns an AudioItem under "selected_audio".
        startActivityForResult(new Intent(this, AudioMediaScreenActivity.class), 36);
    }

    private static void sendAudioMessage(Activity activity, ChatDBUser chatUser, String filePath, String duration) {
        // A missing file path ends the call before anything is sent.
        if (filePath == null)
            return;
        ChatHelperService.startConnectionIfNeeded(activity);
        String[] time = duration.split(":");
        // "mm:ss" becomes whole seconds: "03:07" gives 3 × 60 + 7 = 187.
        int getSeconds = Integer.parseInt(time[0]) * 60 + Integer.parseInt(time[1]);
        ChatHelperService.sendMultimediaWithJson(activity.getBaseContext(), filePath, ChatConnectionHelper.Type.AUDIO_ME,
                chatUser.getJabberUserName(), appendSipSuffix(chatUser, ""), getSeconds, chatUser.getUserType() == RecordType.GROUP.ordinal());
    }

    private void sendRawMessage(String message) {
        // Each composed message gets the discreet suffix, goes out with id -1L and is flagged as a
        // group message when the chat user is a group record.
        ChatHelperService.sendChatMessage(getBaseContext(), -1L, chatUser.getJabberUserName(), appendSipSuffix(message), chatUser.getUserType() == RecordType.GROUP.ordinal());
    }

    private void onCryptoClick(View view) {
        openMediaPicker();
    }

    private void saveAndSendAudio(String audioFilePath) {
        saveAndSendAudio(this, chatUser, audioFilePath, recordingDuration);
    }

    /**
     * Moves a finished recording into the sent-audio folder and sends it to chatUser. Shared with
     * ChatActivity, which records with the same service.
     */
    static void saveAndSendAudio(Activity activity, ChatDBUser chatUser, String audioFilePath, String recordingDuration) {

        ChatHelperService.startConnectionIfNeeded(activity);
        File file = new File(audioFilePath);

        // The target name is numbered with the current local time in ms, giving
        // "<jid without +>_<millis>.wav", and an empty table gives "_<millis>.mp3".
        CursorWrapper cursor = new MessageQuery().query(activity.getContentResolver());
        String file_new;
        if (cursor.moveToFirst()) {
            file_new = BaseApp.getInstance().getDirName(BaseApp.DirectoryType.AUDIOSENT) +
                    "/" +
                    chatUser
                            .getJabberUserName().replace("+", "") +
                    "_" + DateUtils.getLocalTimeMilli() + ".wav";
        } else {
            file_new = BaseApp.getInstance().getDirName(BaseApp.DirectoryType.AUDIOSENT) +
                    "/" +
                    chatUser
                            .getJabberUserName().replace("+", "") +
                    "_" + DateUtils.getLocalTimeMilli() + ".mp3";
        }
        try {
            // The copy comes first and the original is deleted only after it succeeds; an
            // IOException skips both the delete and the send.
            FileUtils.copyFile(file, new File(file_new));
            if (file.exists()) {
                FileUtils.forceDelete(file);
            }
            String[] time = recordingDuration.split(":");
            // "02:05" gives 125 seconds.
            int getSeconds = Integer.parseInt(time[0]) * 60 + Integer.parseInt(time[1]);
            ChatHelperService.sendMultimediaWithJson(activity.getBaseContext(), file_new, ChatConnectionHelper.Type.AUDIO_ME,
                    chatUser.getJabberUserName(), appendSipSuffix(chatUser, ""), getSeconds, chatUser.getUserType() == RecordType.GROUP.ordinal());
        } catch (IOException e2) {
            e2.printStackTrace();
        }
        if (!cursor.isClosed()) cursor.close();
    }

    private void updateProfileImage() {
        if (userImage != null) {
            // Exceptions from the picture load are swallowed; with no picture URL the group
            // placeholder is drawn instead.
            userImage.setLayerType(View.LAYER_TYPE_HARDWARE, null);
            if (chatUser.getProfile_pic() != null) {

                try {
                    ChatUtility.setImagewithPlaceHolder(chatUser.getProfile_pic(), userImage, chatUser);
                } catch (Exception ex) {
                }
            } else {
                ChatUtility.setImageViewUrlForGroup("", userImage);
            }
        }
    }

    // Removes the zero-width spaces the input field adds
    private void trimMessageText() {
        String text = messageEditText.getText().toString().trim().replace("​", "");
        messageEditText.setText(text);
        messageEditText.setSelection(text.length());
    }

    @SuppressLint("StaticFieldLeak")
    class PauseStatusTask extends AsyncTask<Void, Void, Void> {
        PauseStatusTask() {
        }

        @Override
        protected Void doInBackground(Void... voids) {
            NotificationUtils.setNotificationCountToZero(GroupChatActivity.this, GroupChatActivity.this.chatUser);
            ChatHelperService.sendChatState(GroupChatActivity.this, GroupChatActivity.this.chatUser.getJabberUserName(), ChatState.paused, GroupChatActivity.this.chatUser.getUserType() == RecordType.GROUP.ordinal());
            return null;
        }
    }

    private void initComposerListeners() {
        // Focus in the field closes the attach bar, the preview and the menus.
        messageEditText.setOnFocusChangeListener((v, hasFocus) -> onFocusChanged(v, hasFocus));

        audioRecordView.getAttachmentView().setOnClickListener(v -> onAttachmentClick(v));
        audioRecordView.getCameraView().setOnClickListener(v -> onCameraClick(v));
        audioRecordView.getCancelView().setOnClickListener(v -> onRecordCancelClick(v));
        audioRecordView.getSendView().setOnClickListener(v -> onSendClick(v));
    }

    private void onFocusChanged(View v, boolean hasFocus) {
        if (hasFocus) {
            closeComposerPanels();
        }
    }

    @Override
    public void onGroupError(String error) {

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The connection is started and an archived chat unarchived before any result is handled,
        // as sendComposedMessage does.
        ChatHelperService.startConnectionIfNeeded(this);
        if (chatUser.getIsArchieved().equalsIgnoreCase("yes")) {
            unarchiveNeeded = true;
            ChatUtility.unarchiveChat(chatUser.getJabberUserName(), this);
        }
        handleChatResult(this, chatUser, requestCode, resultCode, data);

    }

    /**
     * Handles what the screens started from a chat return: contact picker (108), camera and
     * gallery (1), chat settings or details (4000), wallet (999), file picker (2222), map (51),
     * audio picker (36), forward (35), place picker (107) and 101. Each send goes to chatUser.
     * GroupChatActivity and ChatActivity start the same screens with the same request codes and
     * both hand their results here.
     */
    static void handleChatResult(Activity activity, ChatDBUser chatUser, int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case 108:
                if (resultCode == Activity.RESULT_OK) {
                    Uri contactData = data.getData();
                    if (contactData != null) {
                        String[] projection = {"data1", "display_name"};
                        Cursor cursor = activity.getContentResolver().query(contactData, projection, null, null, null);
                        if (cursor != null) {
                            // Only the first row is read; the send runs one second later and
                            // carries the phone number as its payload and the display name with
                            // the discreet suffix as its text.
                            cursor.moveToFirst();
                            String phone = cursor.getString(cursor.getColumnIndex("data1"));
                            final String name = cursor.getString(cursor.getColumnIndex("display_name"));
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    ChatHelperService.sendMultimediaWithJson(activity, phone,
                                            ChatConnectionHelper.Type.CONTACT_ME, chatUser.getJabberUserName(),
                                            appendSipSuffix(chatUser, name), -1, chatUser.getUserType() == RecordType.GROUP.ordinal());
                                }
                            }, 1000L);

                            if (!cursor.isClosed()) cursor.close();
                        }
                    }
                }
                break;

            case 1:
                if (resultCode == Activity.RESULT_OK) {
                    // The picked items come from ChatUtility.getMediaList, not from the result
                    // intent. Type 1 is copied as a video to "<jid without +>_<millis>.<ext>"; any
                    // other type is copied as "…_compressed.png", compressed, and the compressed
                    // path is sent. Each item sent is removed through deletePathfromtable.
                    List<MediaData> mediaList = ChatUtility.getMediaList();
                    for (MediaData media : mediaList) {
                        if (media != null) {
                            if (media.getFileType() == 1) {
                                String filePath = media.getOutPutFilePath();
                                // Untrimmed media is sent from its original path instead of the
                                // output path.
                                if (!media.isTrimmed())
                                    filePath = media.getFilePath();
                                File file = new File(filePath);
                                String ext = FilenameUtils.getExtension(filePath);
                                String file_new = BaseApp.getInstance().getDirName(BaseApp
                                        .DirectoryType.VIDEOSENT) + "/" + chatUser.getJabberUserName().replace("+", "") + "_" + DateUtils.getLocalTimeMilli() + "." + ext;

                                try {
                                    FileUtils.copyFile(file, new File(file_new));
                                    ChatHelperService.sendImageOrVideoMessage(activity.getBaseContext(), file_new,
                                            ChatConnectionHelper.Type.VIDEO_ME, chatUser.getJabberUserName(),
                                            appendSipSuffix(chatUser, ""), media.getFileCaption(), chatUser.getUserType() == RecordType.GROUP.ordinal());
                                    ChatUtility.deletePathfromtable(media);
                                } catch (IOException e2) {
                                    e2.printStackTrace();
                                }
                            } else {
                                String filePath = media.getOutPutFilePath();
                                if (!media.isTrimmed())
                                    filePath = media.getFilePath();
                                File file = new File(filePath);
                                String file_new = BaseApp.getInstance().getDirName(BaseApp
                                        .DirectoryType.IMAGESENT) + "/" + chatUser.getJabberUserName().replace("+", "") + "_" + DateUtils.getLocalTimeMilli() + "_compressed" + ".png";

                                try {
                                    FileUtils.copyFile(file, new File(file_new));
                                    ImageUtils imageUtils = new ImageUtils(activity);
                                    String compressFilePath = imageUtils.compressImage(file_new);
                                    ChatHelperService.sendImageOrVideoMessage(activity.getBaseContext(), compressFilePath,
                                            ChatConnectionHelper.Type.IMAGE_ME, chatUser.getJabberUserName(),
                                            appendSipSuffix(chatUser, ""), media.getFileCaption(), chatUser.getUserType() == RecordType.GROUP.ordinal());
                                    ChatUtility.deletePathfromtable(media);
                                } catch (IOException e2) {
                                    e2.printStackTrace();
                                }
                            }
                        }
                    }
                }
                break;
            case 4000:
                if (resultCode == Activity.RESULT_OK) {
                    // Settings reported success, so the chat reports RESULT_OK to its own caller
                    // and closes.
                    activity.setResult(Activity.RESULT_OK);
                    activity.onBackPressed();
                    activity.finish();
                }
                break;
            case 999:
                if (data != null) {
                    // A wallet result is sent only with a non-empty success message, which goes
                    // out as the text without the discreet suffix.
                    String payment = data.getStringExtra(Constants.CHAT_WALLET_SUCCESS_MESSAGE);
                    if (payment != null && !payment.equals("")) {
                        ChatHelperService.sendMultimediaWithJson(activity.getBaseContext(), data.getStringExtra(Constants.CHAT_WALLET_VIEW_TRANSACTION_DETAILS),
                                ChatConnectionHelper.Type.CRYPTO_SENT_ME, chatUser.getJabberUserName(),
                                payment, -1, chatUser.getUserType() == RecordType.GROUP.ordinal());
                    }
                }
                break;
            case 2222:
                // Checks only for data, not for the result code, before sending the returned path
                // as a document.
                if (data != null) {
                    String fileName = data.getStringExtra("filePath");
                    ChatHelperService.sendMultimediaWithJson(activity.getBaseContext(), fileName,
                            ChatConnectionHelper.Type.DOC_ME, chatUser.getJabberUserName(),
                            appendSipSuffix(chatUser, ""), -1, chatUser.getUserType() == RecordType.GROUP.ordinal());
                }
                break;
            case 51:
                if (resultCode == Activity.RESULT_OK) {
                    if (data != null) {
                        // Missing coordinates default to 0.0. A live share, which is one with a
                        // time, gets the topic "<jid>/<userId>/<epoch ms>", subscribes to it and
                        // publishes a start payload with isStop "No" before the message goes out
                        // one second later.
                        double latitute = data.getDoubleExtra("KEY_LATITUDE_DATA", 0.0);
                        double longitute = data.getDoubleExtra("KEY_LONGITUDE_DATA", 0.0);
                        String time = data.getStringExtra("KEY_LIVE_LOCATION_TIME_DATA");
                        String comment = data.getStringExtra("KEY_LIVE_LOCATION_COMMENT_DATA");
                        final String staticMap = "http://maps.google.com/maps/api/staticmap?markers=color:blue|" + latitute + "," + longitute + "&zoom=16&size=400x300&sensor=true&key=" + activity.getString(R.string.google_maps_key);
                        JSONObject object = new JSONObject();
                        try {
                            object.put("type", "location");
                            object.put("location_url", staticMap);
                            object.put("message", getDescreatSuffix(chatUser));
                            object.put("lat", Double.toString(latitute));
                            object.put("long", Double.toString(longitute));
                            if (comment != null) {
                                object.put("comment", comment);
                            }
                            if (time != null) {
                                User user = AppPref.getUser();
                                String topic = chatUser.getJabberUserName() + "/" + user.getUserId() + "/" + new Date().getTime();
                                object.put("time", time);
                                object.put("isStartLiveLocation", true);
                                object.put("mqttId", topic);
                                JsonObject modelObject = new JsonObject();
                                modelObject.addProperty("lati", Double.toString(latitute));
                                modelObject.addProperty("long", Double.toString(longitute));
                                modelObject.addProperty("topicName", topic);
                                modelObject.addProperty("isStop", "No");
                                byte[] message = new Gson().toJson(modelObject).getBytes();
                                net.igenius.mqttservice.MQTTServiceCommand.subscribe(activity, true, topic);
                                net.igenius.mqttservice.MQTTServiceCommand.publish(activity, topic, message);
                            }
                            new Handler().postDelayed(() -> sendLocationMessage(activity, chatUser, object), 1000L);
                        } catch (JSONException e) {
                            e.printStackTrace();
                            Utils.showMessage(activity.getString(R.string.unable_share_location));
                        }
                    } else {
                        Utils.showMessage(activity.getString(R.string.unable_share_location));
                    }
                }
                break;
            case 36:
                if (resultCode == Activity.RESULT_OK) {
                    Bundle b = data.getExtras();
                    AudioItem audioItem = (AudioItem) b.get("selected_audio");
                    String filePath = audioItem != null ? audioItem.getmPath() : null;
                    String duration = audioItem != null ? audioItem.getmFormattedDuration() : null;
                    sendAudioMessage(activity, chatUser, filePath, duration);
                }
                break;
            case 35:
                if (resultCode == Activity.RESULT_OK) {
                    // A null recipient list ends handling. Each selected message with view type 1
                    // or 101 is forwarded as text with its reply wrapper resolved; any other type
                    // goes as multimedia with its local URL added to its JSON. Forwards are sent
                    // with the group flag false.
                    final List<ChatDBUser> newUsers = data.getParcelableArrayListExtra("to_user");
                    if (newUsers == null)
                        break;
                    Bundle bundle = data.getBundleExtra("ford_details");
                    final List<Message> msgList = (List<Message>) bundle.get("selectedMsg");
                    String forward_msg_type = bundle != null ? bundle.getString("forward_type") : "";
                    if (bundle != null && StringUtility.validateString(forward_msg_type)) {
                        for (int i = 0; i < msgList.size(); i++) {
                            Message message = msgList.get(i);
                            if (message.getViewType() != 101 && message.getViewType() != 1) {
                                JSONObject jobject = null;
                                try {
                                    jobject = new JSONObject(message.getMsg());
                                    jobject.put("localurl", message.getLocalFileUrl());
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                // "msg" in the bundle is overwritten for each message, so
                                // sendMessageFromBundle sends the one this loop step is on.
                                bundle.putString("msg", jobject.toString());
                                forward_msg_type = "multimedia";
                            } else {
                                forward_msg_type = "text";
                            }
                            if (forward_msg_type.compareTo("text") == 0) {
                                for (ChatDBUser userUID : newUsers) {
                                    ChatHelperService.sendChatMessage(activity.getBaseContext(), -1L, userUID.getJabberUserName(), ChatUtility.jsonreplyExist(msgList.get(i).getMsg(), "reply"), false);
                                }
                            } else if (forward_msg_type.compareTo("multimedia") == 0) {
                                for (ChatDBUser userUID : newUsers) {
                                    ChatHelperService.sendMessageFromBundle(activity.getBaseContext(), userUID.getJabberUserName(), bundle, false);
                                }
                            }
                        }
                    } else {
                        Utils.showMessage(activity.getString(R.string.multimsg_forward_to_denial));
                        break;
                    }
                    // One recipient opens that chat; several close this screen.
                    if (newUsers.size() == 1) {
                        ChatUtility.redirectedToChat(activity, newUsers.get(0).getJabberUserName());
                    } else {
                        activity.finish();
                    }
                }
                break;
            case 107:
                if (resultCode == Activity.RESULT_OK) {
                    Place place = com.google.android.gms.location.places.ui.PlacePicker.getPlace(activity, data);
                    if (place != null) {
                        // The preview is 320 × 320 and the text carries the discreet suffix; the
                        // send runs one second later.
                        String placePreviewLink = ChatUtility.getPlacePreviewLink(place.getLatLng().latitude,
                                place.getLatLng().longitude, 320, 320);
                        JSONObject object = new JSONObject();
                        try {
                            object.put("type", "location");
                            object.put("location_url", placePreviewLink);
                            object.put("message", appendSipSuffix(chatUser, ""));
                            object.put("lat", Double.toString(place.getLatLng().latitude));
                            object.put("long", Double.toString(place.getLatLng().longitude));
                            new Handler().postDelayed(() -> sendLocationAnnouncement(activity, chatUser, object), 1000L);
                        } catch (JSONException e) {
                            e.printStackTrace();
                            Utils.showMessage(activity.getString(R.string.unable_share_location));
                        }
                    } else {
                        Utils.showMessage(activity.getString(R.string.unable_share_location));
                    }
                }
                break;
            case 101:
                if (resultCode == Activity.RESULT_OK) {
                    activity.finish();
                }
                break;
            default:
                break;
        }
    }

    public boolean configureSelectionMenu(int viewType) {
        // Shows the selection header and chooses icons by view type: text allows copy, forward and
        // translate; documents and other media drop copy and set mediaCaption so translation uses
        // the caption. The counter shows the selected count plus one, so "1" when nothing is yet
        // selected.
        longPressLayout.setVisibility(View.VISIBLE);
        searchLayout.setVisibility(View.GONE);

        switch (viewType) {
            case 1:
            case 101:
                copyIcon.setVisibility(View.VISIBLE);
                forwardIcon.setVisibility(View.VISIBLE);
                privacyIcon.setVisibility(View.VISIBLE);
                break;
            case 8:
                copyIcon.setVisibility(View.GONE);
                privacyIcon.setVisibility(View.VISIBLE);
                mediaCaption = true;
                break;
            case 111:
            case 3:
            case 4:
            case 103:
            case 104:
                copyIcon.setVisibility(View.GONE);
                privacyIcon.setVisibility(View.VISIBLE);
                mediaCaption = true;
                break;
            default:
                copyIcon.setVisibility(View.GONE);
                privacyIcon.setVisibility(View.GONE);
                forwardIcon.setVisibility(View.VISIBLE);
        }

        counterText.setText(String.valueOf(chatAdapter.selectedMessages.size() + 1));
        // With a single message in the list, selecting one already means all are selected.
        if (chatAdapter.getMessages().size() == 1) {
            setSelectAllActive();
        } else
            setSelectAllInactive();
        return true;
    }

    void showMuteDialog() {
        HashMap<String, Object> properties = new HashMap<>();
        properties.put("DAILOGTITLE", getResources().getString(R.string.mute_notification_for));
        properties.put("DAILOGMESSAGE", "");
        properties.put("DAILOGINPT1HINT", "");
        properties.put("DAILOGINPT2HINT", "");
        properties.put("DAILOGPOSITIVEMSG", getResources().getString(R.string.ok));
        properties.put("DAILOGNEGATIVEMSG", getResources().getString(R.string.cancel));
        properties.put("DAILOGACTION", "ACTION_MUTE");
        // The dialog opens with "8hours" preselected, a key that muteFor understands.
        properties.put("SELECTED", "8hours");
        DisplayDialog displayDialog = new DisplayDialog(this);
        displayDialog.show(properties);
    }

    @Override
    public void onTranslationError(String error) {
        // The error is shown in the same result area a translation would use, and only while the
        // dialog is open.
        if (translateDialog != null && translateDialog.isShowing()) {
            LinearLayout translatedLayout = (LinearLayout) translateDialog.findViewById(R.id.lLayoutTranslated);
            TextView translatedResponse = (TextView) translatedLayout.findViewById(R.id.tvTranslatedResponse);
            translatedLayout.setVisibility(View.VISIBLE);
            translatedResponse.setText(error);
        }
    }

    @Override
    public void onTranslationLoaded(TranslationResponse translationResponse) {
        // With the dialog closed, the response's toString is shown as a toast instead.
        if (translateDialog != null && translateDialog.isShowing()) {
            LinearLayout translatedLayout = (LinearLayout) translateDialog.findViewById(R.id.lLayoutTranslated);
            TextView translatedResponse = (TextView) translatedLayout.findViewById(R.id.tvTranslatedResponse);
            TextView title = (TextView) translateDialog.findViewById(R.id.dialog_bar_title);
            title.setText("Translated");
            translatedLayout.setVisibility(View.VISIBLE);
            translatedResponse.setText(translationResponse.getTgt());
        } else {
            Toast.makeText(this, translationResponse.toString(), Toast.LENGTH_SHORT).show();
        }
    }

    public void updateSelectionUi() {
        // Two or more selected messages remove copy, reply and translate. Unlike
        // configureSelectionMenu, the counter here shows the exact count, and select-all lights up
        // only when every listed row is selected.
        if (this.chatAdapter.selectedMessages.size() > 1) {
            copyIcon.setVisibility(View.GONE);
            replyIcon.setVisibility(View.GONE);
            privacyIcon.setVisibility(View.GONE);
        } else {
            replyIcon.setVisibility(View.VISIBLE);
        }
        counterText.setText(String.valueOf(chatAdapter.selectedMessages.size()));
        if (this.chatAdapter.selectedMessages.size() == this.chatAdapter.getMessages().size()) {
            setSelectAllActive();
        } else
            setSelectAllInactive();

        if (hasUnstarredMessages()) {
            starIcon.setImageResource(R.drawable.ic_star_selected);
            starIcon.setTag(Boolean.TRUE);
        } else {
            starIcon.setImageResource(R.drawable.icon_unstar);
            androidx.core.graphics.drawable.DrawableCompat.setTint(starIcon.getDrawable(), androidx.core.content.ContextCompat.getColor(this, R.color.black));
            starIcon.setTag(Boolean.FALSE);
        }
    }

    @Override
    public void onTokenRefreshed(Response<JsonArrayResponse<RefreshTokenResponse>> body) {
        DataRepository.storeToken(body);
        // The view is counted only when the refresh was started for the "VIEWCOUNT" callback.
        if (Constants.REFRESH_AUTHTOKEN_CALLBACK_API.equalsIgnoreCase("VIEWCOUNT")) {
            chatPresenter.countView(chatUser.getJabberUserName(), "group");
        }
    }

    @Override
    public Loader<MessageCursor> onCreateLoader(int id, Bundle bundle) {
        // The loader gets the jid, the page string "pageCount,pageSize" and 1, and is forced to
        // load at once.
        showProgressDialog();
        Loader<MessageCursor> threadLoader = new MessageLoader(this, chatUser.getJabberUserName(), pageCount + "," + pageSize, 1);
        threadLoader.forceLoad();
        return threadLoader;
    }

    @Override
    public void onLoadFinished(Loader<MessageCursor> loader, MessageCursor cursor) {
        // Rows are handled as in onRefresh: the last row read dates the notice, and the list is
        // reversed before the notice goes in at index 0.
        dismissLoadingDialog();
        ArrayList<Message> messagesList = new ArrayList<>();
        String todayDate = DateUtils.getOnlyDayTime(this, DateUtils.getCurrentUTC());
        Message noticeItem;
        String createdgroup = "";
        try {
            if (isChannel)
                createdgroup = MessageUtills.getGroupNotificationJson("-4", getString(R.string.encryptionmsg), R.string.createChannel, "", null);
            else
                createdgroup = MessageUtills.getGroupNotificationJson("-4", getString(R.string.encryptionmsg), R.string.createdgroup, "", null);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (cursor.moveToFirst()) {
            do {
                Message message = ChatUtility.getMessageFromCursor(cursor, GroupChatActivity.this);
                boolean validStatus = ChatUtility.checkIfValidMessage(cursor, chatUser.getJabberUserName());
                if (validStatus) {
                    messagesList.add(message);
                }
            }
            while (cursor.moveToNext());
        }
        // The notice takes the time and date of the last row kept, and gets id -1 and view type
        // 106.
        if (!messagesList.isEmpty()) {
            noticeItem = new Message(createdgroup, ChatConnectionHelper.Type
                    .GROUP_NOTIFICATION, messagesList.get(messagesList.size() - 1).getMsgTime());
            noticeItem.setUserName(AppPref.getPreferences(this, "user_xampname"));
            noticeItem.setMsgDate(messagesList.get(messagesList.size() - 1).getMsgDate());
            noticeItem.set_id(-1);
            noticeItem.setViewType(106);

        } else {
            noticeItem = new Message(createdgroup, ChatConnectionHelper.Type
                    .GROUP_NOTIFICATION, "" + DateUtils.getCurrentUTC());
            noticeItem.setUserName(AppPref.getPreferences(this, "user_xampname"));
            noticeItem.setMsgDate(todayDate);
        }
        Collections.reverse(messagesList);
        messagesList.add(0, noticeItem);
        // The adapter computes where the unread marker sits in the new list, and the first scroll
        // afterwards goes there.
        if (unreadCount > 0) {
            unreadPosition = chatAdapter.setUnreadPosition(unreadCount, messagesList);
            chatAdapter.setUnreadCount(unreadCount);
            scrollToUnread = true;
        }
        // Clearing first makes the result replace the list instead of adding to it.
        chatAdapter.getMessages().clear();
        chatAdapter.appendMessages(messagesList);
        scrollToBottom();
        if (!cursor.isClosed())
            cursor.close();
    }

    @Override
    public void onContactListError(String message) {

    }

    @Override
    public void onContactListEmpty() {

    }

    @Override
    public void onMessage(String message) {

    }

    @Override
    public void onLoading(boolean flag) {

    }

    @Override
    public void onPointerCaptureChanged(boolean hasCapture) {

    }

    public void updateActionIcons() {
        // Priority by view type: any video, audio or document (4, 104, 3, 103, 8, 111) leaves
        // forward only; otherwise any image (2, 102) does the same; otherwise a text (1, 101)
        // shows forward, copy and translate. Text plus an image takes the image branch.
        boolean menuFlag = false;
        for (Message message : this.chatAdapter.selectedMessages) {
            if (message.getViewType() == 4 || message.getViewType() == 104 || message.getViewType() == 3 || message.getViewType() == 103 || message.getViewType() == 8 || message.getViewType() == 111) {
                menuFlag = true;
                this.forwardIcon.setVisibility(View.VISIBLE);
                this.copyIcon.setVisibility(View.GONE);
                this.privacyIcon.setVisibility(View.GONE);
                break;
            }
        }
        if (!menuFlag) {
            for (Message message : this.chatAdapter.selectedMessages) {
                if (message.getViewType() == 2 || message.getViewType() == 102) {
                    this.forwardIcon.setVisibility(View.VISIBLE);
                    this.copyIcon.setVisibility(View.GONE);
                    this.privacyIcon.setVisibility(View.GONE);
                    menuFlag = true;
                    break;
                }
            }
        }
        if (!menuFlag) {
            for (Message message : this.chatAdapter.selectedMessages) {

                if (message.getViewType() == 1 || message.getViewType() == 101) {
                    this.forwardIcon.setVisibility(View.VISIBLE);
                    this.copyIcon.setVisibility(View.VISIBLE);
                    this.privacyIcon.setVisibility(View.VISIBLE);
                    break;
                }
            }
        }
    }

    public void muteFor(String muteTime) {
        // The expiry is the current UTC time plus the chosen span: "1weeks" adds 604,800,000 ms,
        // "1years" 31,622,400,000 ms (366 days) and "8hours" 28,800,000 ms; any other key leaves
        // 0.0.
        if (isMuted) {
            double finalTime = 0.0;
            switch (muteTime) {
                case "1weeks":
                    finalTime = DateUtils.getCurrentUTC() + 6.048E08;
                    break;
                case "1years":
                    finalTime = DateUtils.getCurrentUTC() + 3.16224E10;
                    break;
                case "8hours":
                    finalTime = DateUtils.getCurrentUTC() + 28800000L;
                    break;
                default:
                    break;
            }
            // The expiry is stored as a double's string form, which for values this large uses E
            // notation, such as "1.7E12".
            ChatUtility.updateMuteTime(this, chatUser.getJabberUserName(), "" + finalTime, muteTime);
        }
        // The presenter is called in both states; an unmute sends the "" that onMuteToggle passes.
        muteManager.muteUser2(chatUser.getJabberUserName(), isMuted, muteTime);
    }

    public void deleteSelectedMessages() {
        ArrayList<Message> items = this.chatAdapter.getMessages();
        for (Message message : this.chatAdapter.selectedMessages) {
            // The row before the message is passed as its neighbour: index 0 gives -1 and a
            // message not in the list gives -2, and both mean none.
            int adpPosition = items.indexOf(message) - 1;
            Message itemParent = null;
            if (adpPosition >= 0 && adpPosition < items.size()) {
                itemParent = items.get(adpPosition);
            }
            this.chatAdapter.getMessages().remove(message);
            this.chatAdapter.holdersById.remove(Integer.valueOf(message.get_id()));
            ChatUtility.messageDelete(message, this, itemParent);
        }
        // The count is shown before the selection is cleared below.
        Toast.makeText(this, this.chatAdapter.selectedMessages.size() + " " + getResources()
                .getString(R.string.message_deleted), Toast.LENGTH_LONG).show();
        hideSelectionMode();
        clearReply();
        this.chatAdapter.selectedMessages.clear();
        this.chatAdapter.notifyDataSetChanged();
    }

    public void forwardMessage(Message message) {
        // Request code 35: case 35 of handleChatResult sends the forwards once recipients are
        // chosen.
        startActivityForResult(buildForwardIntent(this, message, this.chatAdapter.selectedMessages), 35);
    }

    /**
     * The ForwardContactActivity intent for forwardMessage, shared with ChatActivity.
     */
    static Intent buildForwardIntent(Activity activity, Message message, ArrayList<Message> selectedMessages) {
        Intent intent = new Intent(activity, ForwardContactActivity.class);
        ChatConnectionHelper.Type type;
        // Text types put the reply-resolved message; every other type, unknown ones included,
        // sends its JSON with "localurl" added, the matching type and its duration. A parse error
        // still returns the intent with the selection.
        switch (message.getViewType()) {
            case 1:
            case 101:
                intent.putExtra("msg_id", message.get_id());
                intent.putExtra("to_user", message.getToUser());
                intent.putExtra("msg", ChatUtility.jsonreplyExist(message.getMsg(), "reply"));
                intent.putExtra("forward_type", "text");
                type = ChatConnectionHelper.Type.TEXT_ME;
                break;
            case 4:
            case 104:
                type = ChatConnectionHelper.Type.VIDEO_ME;
                break;
            case 5:
            case 105:
                type = ChatConnectionHelper.Type.LOCATION_ME;
                break;
            case 2:
            case 102:
                type = ChatConnectionHelper.Type.IMAGE_ME;
                break;
            case 6:
            case 107:
                type = ChatConnectionHelper.Type.CONTACT_ME;
                break;
            case 3:
            case 103:
                type = ChatConnectionHelper.Type.AUDIO_ME;
                break;
            case 8:
            case 111:
                type = ChatConnectionHelper.Type.DOC_ME;
                break;
            case 109:
            case 110:
                type = ChatConnectionHelper.Type.CRYPTO_SENT_ME;
                break;
            default:
                type = null;
                break;
        }
        if (message.getViewType() != 1 && message.getViewType() != 101) {
            try {
                intent.putExtra("msg_id", message.get_id());
                intent.putExtra("to_user", message.getToUser());
                JSONObject jobject = new JSONObject(message.getMsg());
                jobject.put("localurl", message.getLocalFileUrl());
                intent.putExtra("msg", jobject.toString());
                intent.putExtra("msg_type", type);
                intent.putExtra("msg_duration", message.getMpDuration());
                intent.putExtra("forward_type", "multimedia");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        intent.putExtra("selectedMsg", selectedMessages);
        return intent;
    }

    public void toggleReplyPanel(boolean shouldShow) {
        // Showing the panel also focuses the field and opens the keyboard, so the reply can be
        // typed at once.
        if (shouldShow) {
            replyPanel.setVisibility(View.VISIBLE);
            messageEditText.requestFocus();
            Utils.showVirtualKeyboard(GroupChatActivity.this, messageEditText);
        } else {
            replyPanel.setVisibility(View.GONE);
        }
    }

    public void hideSelectionMode() {
        // Search comes back and select-all is reset; the caller clears the selection.
        longPressLayout.setVisibility(View.GONE);
        searchLayout.setVisibility(View.VISIBLE);
        setSelectAllInactive();
    }

    public void clearReply() {
        // Resets only the unread marker (count -1 and the adapter's position); the reply fields
        // are left as they are.
        unreadCount = -1L;
        this.chatAdapter.clearUnreadPosition();
    }

    public void highlightMessage(int position) {
        // Scrolls at once, dims the row after 180 ms so its holder exists, and after 2 seconds
        // gives it the dark primary background and redraws the whole list.
        if (chatRecycler != null) {
            new Handler().post(() -> scrollToPosition(position));
            new Handler().postDelayed(() -> highlightItem(position), 180L);
            new CountDownTimer(2000L, 60L) {
                @Override
                public void onFinish() {
                    if (chatRecycler.findViewHolderForAdapterPosition(position) != null) {
                        chatRecycler.findViewHolderForAdapterPosition(position).itemView
                                .setBackgroundColor(getResources().getColor(R.color.colorPrimaryDark));
                    }
                    chatAdapter.notifyDataSetChanged();
                }

                @Override
                public void onTick(long millisUntilFinished) {
                }
            }.start();
        }
    }

    public void setHeaderoptionsClick(View view) {
        // Select-all and delete keep selection mode open, delete because its dialog still needs
        // the selection; every other action leaves selection mode first and clears the selection
        // at the end.
        if (view.getId() != R.id.lp_selectall && view.getId() != R.id.lp_delete) {
            hideSelectionMode();
        }
        switch (view.getId()) {
            case R.id.lp_copy: {
                ClipboardManager clipboard = (ClipboardManager) getSystemService("clipboard");
                // Only the first selected message is copied; a reply JSON gives its "replay_msg"
                // text.
                String msg = this.chatAdapter.selectedMessages.get(0).getMsg();
                if (ChatUtility.jsonExist(this.chatAdapter.selectedMessages.get(0).getMsg(), "reply")) {
                    try {
                        JSONObject object = new JSONObject(msg);
                        msg = object.getString("replay_msg");
                    } catch (Exception ignored) {
                    }
                }
                ClipData clip = ClipData.newPlainText("CHAT LABEL", msg);
                if (clipboard != null) {
                    clipboard.setPrimaryClip(clip);
                }
                Toast.makeText(this, getResources().getString(R.string.message_copied), Toast.LENGTH_LONG).show();
                break;
            }
            case R.id.lp_delete:
                showDeleteDialog();
                break;
            case R.id.lp_forward:
            case R.id.lp_forward_contact_in_group:
            case R.id.lp_forward_contact_out_group:
            case R.id.lp_forward_image_in_group:
            case R.id.lp_forward_image_out_group:
                // The first selected message decides the forward type, and the whole selection
                // goes along in the intent.
                forwardMessage(this.chatAdapter.selectedMessages.get(0));
                break;
            case R.id.lp_privacy: {
                String msg = this.chatAdapter.selectedMessages.get(0).getMsg();
                if (ChatUtility.jsonExist(this.chatAdapter.selectedMessages.get(0).getMsg(), "reply")) {
                    try {
                        JSONObject object = new JSONObject(this.chatAdapter.selectedMessages.get(0).getMsg());
                        msg = object.getString("replay_msg");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                // mediaCaption, set by configureSelectionMenu for media types, makes the caption
                // the text to translate.
                if (mediaCaption) {
                    try {
                        msg = new JSONObject(this.chatAdapter.selectedMessages.get(0).getMsg()).getString("caption");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                translateActive = true;
                showTranslateDialog(msg);
                break;
            }
            case R.id.lp_replay: {
                // The stanza id is kept for createReplayJson. The message is labelled by type:
                // image and video load a thumbnail, audio, location and contact clear the media
                // fields, and link, crypto and doc only change the label.
                Message message = this.chatAdapter.selectedMessages.get(0);
                String userName = message.getUserName();
                String msg = message.getMsg();
                replyStanzaId = message.getStanzaId();
                if (ChatUtility.isTextReplayOrNot(message)) {
                    try {
                        msg = new JSONObject(message.getMsg()).getString("replay_msg");
                    } catch (Exception ignored) {
                    }
                }
                if (ChatUtility.jsonExist(msg, "image")) {
                    msg = getResources().getString(R.string.picture);
                    replyMessage = null;
                    replyUser = null;
                    localFileUrl = null;
                    replyBitmap = null;
                    amazonImageUrl = null;
                    amazonVideoUrl = null;
                    BitmapFactory.Options options = new BitmapFactory.Options();
                    options.inPreferredConfig = Bitmap.Config.ARGB_8888;
                    localFileUrl = message.getLocalFileUrl();
                    replyBitmap = BitmapFactory.decodeFile(localFileUrl, options);
                    try {
                        // The thumbnail URL joins a fixed base, the message's "amazone_image_key"
                        // and a 100 × 100 size query.
                        amazonImageUrl = "https://images.example/Stage/"
                                + new JSONObject(message.getMsg()).getString("amazone_image_key")
                                + "?width=100&height=100";
                        if (amazonImageUrl != null) {
                            Glide.with(this).load(amazonImageUrl).into(thumbImage);
                        } else {
                            Bitmap bitmap = replyBitmap;
                            if (bitmap != null) {
                                showReplyPreviewWithImage(userName, msg, bitmap);
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else if (ChatUtility.jsonExist(msg, "audio")) {
                    msg = getResources().getString(R.string.audio);
                    localFileUrl = null;
                    replyBitmap = null;
                    amazonImageUrl = null;
                    amazonVideoUrl = null;
                } else if (ChatUtility.jsonExist(msg, "location")) {
                    msg = getResources().getString(R.string.location);
                    localFileUrl = null;
                    replyBitmap = null;
                    amazonImageUrl = null;
                    amazonVideoUrl = null;
                } else if (ChatUtility.jsonExist(msg, "video")) {
                    msg = getResources().getString(R.string.video);
                    replyMessage = null;
                    replyUser = null;
                    localFileUrl = null;
                    replyBitmap = null;
                    amazonImageUrl = null;
                    amazonVideoUrl = null;
                    BitmapFactory.Options options = new BitmapFactory.Options();
                    options.inPreferredConfig = Bitmap.Config.ARGB_8888;
                    localFileUrl = message.getLocalFileUrl();
                    replyBitmap = BitmapFactory.decodeFile(localFileUrl, options);
                    try {
                        amazonVideoUrl = ChatUtility.getAmazonVideoURL(new JSONObject(message.getMsg())
                                .getString("amazone_image_key"), true, true);
                        Bitmap bitmap = replyBitmap;
                        if (bitmap != null) {
                            showReplyPreviewWithImage(userName, msg, bitmap);
                        } else if (amazonVideoUrl != null) {
                            Bitmap thumbnail = ThumbnailUtils.createVideoThumbnail(localFileUrl, 1);
                            thumbImage.setImageBitmap(thumbnail);
                        } else if (bitmap == null) {
                            String localPath = message.getLocalFileUrl();
                            if (localPath != null) {
                                RequestBuilder<Drawable> request = Glide.with(this)
                                        .load(Uri.fromFile(new File(localPath)));
                                request.thumbnail(0.1F);
                                request.transition(new com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions().crossFade());
                                request.apply(new com.bumptech.glide.request.RequestOptions().centerCrop());
                                request.into(thumbImage);
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else if (ChatUtility.jsonExist(msg, "contact")) {
                    msg = getResources().getString(R.string.contact);
                    localFileUrl = null;
                    replyBitmap = null;
                    amazonImageUrl = null;
                    amazonVideoUrl = null;
                } else if (ChatUtility.jsonExist(msg, "link")) {
                    msg = getResources().getString(R.string.link);
                } else if (ChatUtility.jsonExist(msg, "crypto")) {
                    msg = getResources().getString(R.string.crypto);
                } else if (ChatUtility.jsonExist(msg, "doc")) {
                    msg = getResources().getString(R.string.doc);
                }
                // Drops the discreet-mode suffix from the preview text
                String previewText = msg.contains("\u0f3c  \u0c66 \u2038 \u0c66  \u0f3d")
                        ? msg.split("\u0f3c  \u0c66 \u2038 \u0c66  \u0f3d")[0] : msg;
                toggleReplyPanel(true);
                showReplyPreview(userName, previewText);
                break;
            }
            case R.id.lp_selectall:
                // The tag flips on each press. After the flip TRUE selects every listed message
                // and shows size plus one, hiding the single-message icons once more than one is
                // selected; FALSE clears the selection and leaves selection mode.
                if (selectAllIcon.getTag() != null) {
                    selectAllIcon.setTag(!((Boolean) selectAllIcon.getTag()));
                } else {
                    selectAllIcon.setTag(Boolean.TRUE);
                }
                if ((Boolean) selectAllIcon.getTag()) {
                    this.chatAdapter.selectedMessages.clear();
                    this.chatAdapter.selectedMessages.addAll(this.chatAdapter.getMessages());
                    counterText.setText(String.valueOf(this.chatAdapter.selectedMessages.size() + 1));
                    this.chatAdapter.notifyDataSetChanged();
                    if (this.chatAdapter.selectedMessages.size() > 1) {
                        forwardIcon.setVisibility(View.GONE);
                        copyIcon.setVisibility(View.GONE);
                        replyIcon.setVisibility(View.GONE);
                        privacyIcon.setVisibility(View.GONE);
                    }
                    setSelectAllActive();
                    break;
                }
                this.chatAdapter.selectedMessages.clear();
                this.chatAdapter.notifyDataSetChanged();
                hideSelectionMode();
                break;
            case R.id.lp_star:
                // The star icon's tag from updateSelectionUi picks starring or unstarring for the
                // whole selection; the database row and the in-memory message both change, and a
                // missing row is skipped.
                for (Message message : this.chatAdapter.selectedMessages) {
                    MessageQuery messageQuery = new MessageQuery();
                    messageQuery.whereIdIn(message.get_id());
                    CursorWrapper cursor = messageQuery.query(getContentResolver());
                    if ((Boolean) starIcon.getTag()) {
                        if (cursor.moveToFirst()) {
                            MessageUpdate update = new MessageUpdate();
                            update.setStared("message_stared");
                            update.update(getContentResolver(), messageQuery);
                            message.setStared("message_stared");
                        }
                    } else if (cursor.moveToFirst()) {
                        MessageUpdate update = new MessageUpdate();
                        update.setStared("message_unstared");
                        update.update(getContentResolver(), messageQuery);
                        message.setStared("message_unstared");
                    }
                    if (!cursor.isClosed()) {
                        cursor.close();
                    }
                }
                break;
            default:
                break;
        }
        if (view.getId() != R.id.lp_selectall && view.getId() != R.id.lp_delete) {
            this.chatAdapter.selectedMessages.clear();
            this.chatAdapter.notifyDataSetChanged();
        }
    }

    public void setSelectAllActive() {
        // The tag it sets is what the lp_selectall branch of setHeaderoptionsClick flips on the
        // next press.
        selectAllIcon.setImageTintList(ColorStateList.valueOf(getResources().getColor(R.color.colorAccent)));
        selectAllIcon.setTag(Boolean.TRUE);
    }

    public void setSelectAllInactive() {
        selectAllIcon.setImageTintList(ColorStateList.valueOf(getResources().getColor(R.color.warm_grey)));
        selectAllIcon.setTag(Boolean.FALSE);
    }

    public void showReplyPreviewWithImage(String name, String message, Bitmap bitmap) {
        replyUsername.setText(name);
        Typeface typeface = Typeface.defaultFromStyle(Typeface.BOLD);
        // The bold face stays on replyText, since showReplyPreview does not reset it.
        replyText.setTypeface(typeface);
        replyText.setText(message);
        thumbImage.setImageBitmap(bitmap);
    }

    public void showReplyPreview(String name, String message) {
        replyUsername.setText(name);
        replyText.setText(message);
    }

    @Override
    public void onBackPressed() {
        // Selection mode is left first; only without it does back close the chat, and after an
        // unarchive it also starts MainActivity with CLEAR_TOP.
        Utils.hideVirtualKeyboard(GroupChatActivity.this);
        if (longPressLayout.getVisibility() == View.VISIBLE) {
            hideSelectionMode();
            chatAdapter.selectedMessages.clear();
            chatAdapter.notifyDataSetChanged();
        } else {
            if (unarchiveNeeded) {
                Intent intent = new Intent(getApplicationContext(), MainActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
            }
            super.onBackPressed();
        }
    }

    public static class RefreshReceiver extends BroadcastReceiver {
        /**
         * Posts a change with no URI to the host activity's chatObserver, which reloads the whole
         * list; the receiving context has to be a GroupChatActivity.
         */
        private final Handler handler;

        public RefreshReceiver(Handler handler) {
            this.handler = handler;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    ((GroupChatActivity) context).chatObserver.onChange(true);
                }
            });
        }
    }
}
