package com.syritor.ui.activities.chatmodule;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.res.ColorStateList;
import android.database.ContentObserver;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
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
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.PopupMenu;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.bumptech.glide.Glide;
import com.devlomi.record_view.OnBasketAnimationEnd;
import com.devlomi.record_view.OnRecordListener;
import com.devlomi.record_view.RecordButton;
import com.devlomi.record_view.RecordView;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.gun0912.tedpermission.PermissionListener;
import com.gun0912.tedpermission.TedPermission;
import com.syritor.BaseApp;
import com.syritor.R;
import com.syritor.chat.adapter.MessageAdapter2;
import com.syritor.chat.presenter.PrivacySettingsPresenter;
import com.syritor.database.message.MessageCursor;
import com.syritor.database.message.MessageLoader;
import com.syritor.database.message.MessageQuery;
import com.syritor.database.message.MessageUpdate;
import com.syritor.database.message.Messages;
import com.syritor.database.user.UserContract;
import com.syritor.database.user.UserCursor;
import com.syritor.database.user.UserQuery;
import com.syritor.database.user.UserValues;
import com.syritor.interfaces.chatinterface.LinkPreviewCallback;
import com.syritor.interfaces.chatinterface.PrivacySettingsCallback;
import com.syritor.model.LinkPreview;
import com.syritor.model.chatmodel.ChatDBUser;
import com.syritor.model.chatmodel.Message;
import com.syritor.model.chatmodel.api_responsemodel.PrivecyResponseModel;
import com.syritor.model.chatmodel.api_responsemodel.PrivecyResponseModelRestore;
import com.syritor.model.response.JsonArrayResponse;
import com.syritor.model.response.RefreshTokenResponse;
import com.syritor.model.repository.DataRepository;
import com.syritor.model.response.UserSettings;
import com.syritor.presenter.TokenRefreshPresenter;
import com.syritor.services.chathelper.ChatBlockUser;
import com.syritor.services.chathelper.ChatHelperService;
import com.syritor.ui.activities.MainActivity;
import com.syritor.ui.activities.camera.CameraGalleryActivity;
import com.syritor.ui.activities.wallet.WalletTransparentActivity;
import com.syritor.ui.widget.ChatLoadingDialog;
import com.syritor.ui.widget.GoEditText;
import com.syritor.ui.widget.chatwidget.RoundRectCornerImageView;
import com.syritor.util.AppPref;
import com.syritor.util.BaseUtil;
import com.syritor.util.ChatUtils.AudioRecordView;
import com.syritor.util.ChatUtils.ChatConnectionHelper;
import com.syritor.util.ChatUtils.ChatConstants;
import com.syritor.util.ChatUtils.ChatUtility;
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

import org.jivesoftware.smackx.chatstates.ChatState;
import org.joda.time.format.DateTimeFormat;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import retrofit2.Response;

/**
 * The one-to-one chat screen, the counterpart of GroupChatActivity for a single ChatDBUser (a
 * contact or a broadcast list). It shows the conversation through MessageAdapter2 and sends through
 * ChatHelperService. The header shows typing, online state or last seen, and opens
 * UserDetailsActivity. The options button offers starred messages and block or unblock
 * (ChatBlockUser); a blocked contact gets an unblock bar instead of the composer. Opening the chat
 * sends read receipts (ChatSendReadReceipt) for what has arrived. In a secret chat the composer's
 * discreet icon sets the self-destruct timer. Results of the pickers, the wallet and the forward
 * screen go through GroupChatActivity.handleChatResult, which both screens share.
 * <p>
 * Three ways in, as in GroupChatActivity: "chatDBUser" with "pass_from" true (loading dialog),
 * "MESSAGE_ID" with the partner in "MESSAGE_TO_USER" (starred messages), or "chatDBUser" alone.
 * ContactSelectionActivity adds "is_secret", which turns the chat's self-destruct timer on or off.
 */
public class ChatActivity extends ChatNetworkActivity implements LoaderManager.LoaderCallbacks<MessageCursor>,
        SwipeRefreshLayout.OnRefreshListener, AudioRecordView.RecordingListener,
        MessageAdapter2.LiveLocationListener, MessageAdapter2.DatePositionListener, PrivacySettingsCallback {

    /**
     * Marker that separates a message from its self-destruct time.
     */
    private static final String SECRET_MARK = "\u0f3c  \u0c66 \u2038 \u0c66  \u0f3d";
    /**
     * Timer shown and used while the chat row holds none, the same default ChatConnectionHelper
     * counts down from.
     */
    private static final String DEFAULT_SECRET_SECONDS = "15";
    /**
     * Item id of the block or unblock entry added to R.menu.chat_menu.
     */
    private static final int MENU_BLOCK = 1;

    public CustomLinearLayoutManager layoutManager;
    public RelativeLayout longPressLayout;
    private ChatDBUser chatUser;
    private MessageAdapter2 chatAdapter;
    private RecyclerView chatRecycler;
    private SwipeRefreshLayout swipeRefresh;
    private LoaderManager loaderManager;
    private int pageCount = 0;
    private int pageSize = 15;
    private long unreadCount = -1L;
    private boolean scrollToUnread = false;
    private int unreadPosition = 0;
    private boolean unarchiveNeeded = false;
    /**
     * Read from the chat's row by loadChatUser: the partner's typing and presence, last seen time
     * and whether the partner is blocked.
     */
    private boolean isTyping, isOnline, isBlocked, lastSeenAllowed;
    private String lastSeenTime;

    private TextView titleText, subTitleText, headerDate, counterText, blockText;
    private ImageView userImage, chatBackground, attachButton, discreetIcon;
    private ImageView copyIcon, forwardIcon, replyIcon, privacyIcon, starIcon, selectAllIcon, deleteIcon;
    private LinearLayout replyPanel, linkPreviewLayout, blockLayout, attachBar, searchLayout;
    private RelativeLayout messageSendView, editAreaLayout;
    private TextView replyUsername, replyText;
    private RoundRectCornerImageView thumbImage;
    private AppCompatImageView siteImage;
    private AppCompatTextView metadataText, siteTitleText;
    private GoEditText messageEditText;
    private AudioRecordView audioRecordView;
    private RecordButton recordButton;
    private RecordView recordView;
    private ChatLoadingDialog loadingDialog;

    private String replyUser, replyMessage, replyStanzaId, amazonImageUrl, amazonVideoUrl, localFileUrl;
    private Bitmap replyBitmap;
    private LinkPreview linkPreview = null;
    private Handler typingHandler = new Handler();
    private boolean galleryMode;

    private AudioRecordingService recordingService;
    private ServiceConnection recordingConnection;
    private boolean serviceBound = false;
    private boolean recordingCancelled = false;
    private long recordStartMillis;
    private String recordingDuration;

    /**
     * Same segments as GroupChatActivity's chatObserver. A null uri reloads the list, a bare number
     * adds or updates that row, and the prefixed segments carry a row id (and progress or a path).
     * "updateMessage#" comes when the partner deleted a message.
     */
    private ContentObserver chatObserver = new ContentObserver(new Handler()) {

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
                restartMessageLoader();
                return;
            }
            String where = uri.getLastPathSegment();
            if (where == null) {
                return;
            }
            if (where.matches("\\d+")) {
                if (chatAdapter.getItemCount() <= 0) {
                    restartMessageLoader();
                } else {
                    Message message = readMessage(Long.parseLong(where));
                    if (message != null) {
                        chatAdapter.updateMessage(message);
                        // A message that arrives while the chat is open is read at once.
                        if (message.getIsIncoming() == 1) {
                            ChatHelperService.sendReadReceipt(getBaseContext(), chatUser.getJabberUserName());
                        }
                    }
                    scrollToBottom();
                }
            } else if (where.startsWith("update#") || where.startsWith("updateMessage#")) {
                Message message = readMessage(Long.parseLong(where.split("#")[1]));
                if (message != null) {
                    chatAdapter.updateMessage(message);
                }
            } else if (where.startsWith("delete#")) {
                MessageQuery messageQuery = new MessageQuery();
                messageQuery.whereIdIn(Long.parseLong(where.split("delete#")[1]));
                MessageCursor cursor = messageQuery.query(getContentResolver());
                if (cursor.moveToFirst()) {
                    do {
                        Message message = ChatUtility.getMessageFromCursor(cursor, ChatActivity.this);
                        Message previous = chatAdapter.removeMessage(message);
                        ChatUtility.messageDelete(message, ChatActivity.this, previous);
                    } while (cursor.moveToNext());
                }
                if (!cursor.isClosed())
                    cursor.close();
            } else if (where.startsWith("timer#")) {
                Message message = readMessage(Long.parseLong(where.split("timer#")[1]));
                if (message != null) {
                    chatAdapter.updateSecretTime(message);
                }
            } else if (where.startsWith("networklost#")) {
                restartMessageLoader();
            } else if (where.startsWith("progress#")) {
                // "progress#40update#17": message 17 at 40 percent
                long messageId = Long.parseLong(where.split("update#")[1]);
                String rest = where.split("progress#")[1];
                long progress = Long.parseLong(rest.substring(0, rest.indexOf("update#")));
                chatAdapter.updateDownloadProgress(messageId, progress);
            } else if (where.startsWith("downloadedfilepath#")) {
                // "downloadedfilepath#<path>download_done_flag#<id>", with "/" sent as
                // "slashconstantpart#"
                long messageId = Long.parseLong(where.split("download_done_flag#")[1]);
                String rest = where.split("downloadedfilepath#")[1];
                String filePath = rest.substring(0, rest.indexOf("download_done_flag#")).replace("slashconstantpart#", "/");
                chatAdapter.updateMessageAction(new Message(messageId, ChatConnectionHelper.MultiMediaAction.DOWNLOADINGDONE.name().toLowerCase(), filePath));
            } else if (where.startsWith("download_fail_flag#")) {
                long messageId = Long.parseLong(where.split("download_fail_flag#")[1]);
                chatAdapter.updateMessageAction(new Message(messageId, ChatConnectionHelper.MultiMediaAction.DOWNLOADINGFAIL.name().toLowerCase()));
            }
        }
    };

    /**
     * "chatDBUser#<jid>" and "updateUser#<jid>" for this partner reload the header (typing,
     * presence, last seen), "presence#" asks for the partner's presence again and
     * "profilePic#<jid>" refreshes the avatar.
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
            if (uri == null || uri.getLastPathSegment() == null) {
                return;
            }
            String where = uri.getLastPathSegment();
            String jid = chatUser.getJabberUserName();
            if (where.startsWith(ChatConstants.CHATUSERPRESENCEHASH) || where.startsWith(ChatConstants.UPDATEUSER)
                    || where.startsWith("profilePic#")) {
                if (where.substring(where.indexOf('#') + 1).split("@")[0].equalsIgnoreCase(jid)) {
                    loadChatUser(jid);
                    refreshChatHeader();
                }
            } else if (where.startsWith(ChatConstants.PRESENCEHASH)) {
                ChatHelperService.sendPresence(getBaseContext(), jid);
            }
        }
    };

    private PermissionListener cameraPermissionListener = new PermissionListener() {
        @Override
        public void onPermissionGranted() {
            Intent intent = new Intent(ChatActivity.this, CameraGalleryActivity.class);
            intent.putExtra("isGallery", galleryMode);
            intent.putExtra("isImageOnly", false);
            intent.putExtra("isMultiSelect", true);
            startActivityForResult(intent, 1);
        }

        @Override
        public void onPermissionDenied(List<String> deniedPermissions) {
            Toast.makeText(ChatActivity.this, getString(R.string.permission_denial_msg), Toast.LENGTH_LONG).show();
        }
    };

    private PermissionListener locationPermissionListener = new PermissionListener() {
        @Override
        public void onPermissionGranted() {
            checkLocationAndOpenMaps();
        }

        @Override
        public void onPermissionDenied(List<String> deniedPermissions) {
            Toast.makeText(ChatActivity.this, getString(R.string.permission_denial_msg), Toast.LENGTH_LONG).show();
        }
    };

    /**
     * pass_from true makes onCreate show the loading dialog while the chat loads.
     */
    public static Intent newIntent(Context context, ChatDBUser user, boolean passFrom) {
        Intent intent = new Intent(context, ChatActivity.class);
        intent.putExtra("chatDBUser", user);
        intent.putExtra("pass_from", passFrom);
        return intent;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat);
        initUi();
        initRecordView();
        // What the partner lets this user see is asked from the server by the partner's number.
        if (StringUtility.validateString(chatUser.getPhone_number())) {
            PrivacySettingsPresenter privacyPresenter = new PrivacySettingsPresenter();
            privacyPresenter.setView(this);
            privacyPresenter.getContactPrivacy(chatUser.getPhone_number());
        }
    }

    /**
     * The partner's privacy as it applies to this user: stored in the partner's row, where the
     * header, UserDetailsActivity and the lists read it, and shown at once.
     */
    @Override
    public void onPrivacyLoaded(JsonArrayResponse<PrivecyResponseModel> response) {
        if (response.list == null || response.list.isEmpty()) {
            return;
        }
        PrivecyResponseModel privacy = response.list.get(0);
        UserValues values = new UserValues();
        values.setIsLastseen(privacy.isLastSeenVisible() ? "yes" : "no");
        values.setIsProfile(privacy.isProfilePicVisible() ? "yes" : "no");
        values.setIsStatus(privacy.isStatusMsgVisible() ? "yes" : "no");
        values.setIsOnline(privacy.isOnlineDisplayVisible() ? "yes" : "no");
        values.setIsReadReceipt(privacy.isReadReceipts() ? "yes" : "no");
        UserQuery query = new UserQuery();
        query.whereEjabberUsernameIn(chatUser.getJabberUserName());
        values.update(getContentResolver(), query);
        loadChatUser(chatUser.getJabberUserName());
        refreshChatHeader();
    }

    @Override
    public void onRestoredPrivacyLoaded(JsonArrayResponse<PrivecyResponseModelRestore> response) {
    }

    @Override
    public void onPrivacyError() {
    }

    @Override
    public void onSessionExpired() {
        TokenRefreshPresenter tokenPresenter = new TokenRefreshPresenter();
        tokenPresenter.setView(this);
        tokenPresenter.refreshToken();
    }

    @Override
    public void onMessage(String message) {
    }

    @Override
    public void onLoading(boolean isLoading) {
    }

    @Override
    public Activity getContext() {
        return this;
    }

    /**
     * The contact's privacy, the one request this screen makes with the token, is asked again.
     */
    @Override
    public void onTokenRefreshed(Response<JsonArrayResponse<RefreshTokenResponse>> response) {
        DataRepository.storeToken(response);
        PrivacySettingsPresenter privacyPresenter = new PrivacySettingsPresenter();
        privacyPresenter.setView(this);
        privacyPresenter.getContactPrivacy(chatUser.getPhone_number());
    }

    @Override
    protected void onStart() {
        super.onStart();
        if (recordingConnection != null) {
            bindService(new Intent(this, AudioRecordingService.class), recordingConnection, Context.BIND_AUTO_CREATE);
            serviceBound = true;
        }
    }

    /**
     * Every visit marks the chat open, refreshes the partner's presence and last seen, and sends
     * read receipts for what arrived while the chat was closed.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (recordingService != null && recordingService.getmRecordingStopListener() == null && !serviceBound) {
            bindRecordingService();
        }
        getContentResolver().unregisterContentObserver(chatObserver);
        getContentResolver().unregisterContentObserver(userObserver);
        getContentResolver().registerContentObserver(Messages.CONTENT_URI, true, chatObserver);
        getContentResolver().registerContentObserver(UserContract.CONTENT_URI, true, userObserver);

        NotificationUtils.setNotificationCountToZero(this, chatUser);
        String jid = chatUser.getJabberUserName();
        loadChatUser(jid);
        BaseApp.getInstance().setActiveChatUser(jid);
        ChatHelperService.sendChatState(getBaseContext(), jid, ChatState.active, false);
        ChatHelperService.sendPresence(getBaseContext(), jid);
        ChatHelperService.sendLastSeen(getBaseContext(), jid);
        ChatHelperService.sendReadReceipt(getBaseContext(), jid);
        refreshChatHeader();
        restartMessageLoader();

        // Enter-to-send, as in GroupChatActivity: action 4 is IME send
        if (AppPref.isentersend()) {
            messageEditText.setRawInputType(524433);
            messageEditText.setImeActionLabel("DONE", 4);
            messageEditText.setImeOptions(4);
            messageEditText.setOnEditorActionListener(this::onEditorSend);
        }
        ChatUtility.setWallpaperfromsdCard(this, chatBackground, ChatUtility.getWallpaper(this));
    }

    @Override
    protected void onPause() {
        super.onPause();
        final ChatDBUser user = chatUser;
        AsyncTask.execute(() -> {
            NotificationUtils.setNotificationCountToZero(ChatActivity.this, user);
            ChatHelperService.sendChatState(ChatActivity.this, user.getJabberUserName(), ChatState.paused, false);
        });
        try {
            if (recordingService != null)
                recordingService.clearRecordingStopCallback();
            unbindService(recordingConnection);
            serviceBound = false;
        } catch (Exception e) {
            e.printStackTrace();
        }
        chatAdapter.releasePlayerService();
    }

    @Override
    protected void onStop() {
        super.onStop();
        BaseApp.getInstance().setActiveChatUser(null);
        getContentResolver().unregisterContentObserver(userObserver);
        getContentResolver().unregisterContentObserver(chatObserver);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        try {
            if (recordingService != null)
                recordingService.clearRecordingStopCallback();
            if (serviceBound)
                unbindService(recordingConnection);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void initUi() {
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
        if (getIntent().hasExtra("is_secret")) {
            ChatUtility.updateSecretStatusinDB(chatUser.getJabberUserName(), getIntent().getBooleanExtra("is_secret", false),
                    secretSeconds(), this);
        }
        loadChatUser(chatUser.getJabberUserName());

        titleText = (TextView) findViewById(R.id.action_bar_title);
        subTitleText = (TextView) findViewById(R.id.action_bar_sub_title);
        headerDate = (TextView) findViewById(R.id.txt_heder_date);
        userImage = (ImageView) findViewById(R.id.user_imgview);
        chatBackground = (ImageView) findViewById(R.id.iv_chatbackground);
        findViewById(R.id.toolbar_back).setOnClickListener(this);
        findViewById(R.id.title_click_layout).setOnClickListener(this);
        findViewById(R.id.group_settings).setOnClickListener(this);
        findViewById(R.id.iv_close).setOnClickListener(this);
        findViewById(R.id.options_header_back).setOnClickListener(this);
        findViewById(R.id.chatarea).setOnClickListener(this);
        titleText.setOnClickListener(this);
        userImage.setOnClickListener(this);

        longPressLayout = (RelativeLayout) findViewById(R.id.longpress_wrapper);
        searchLayout = (LinearLayout) findViewById(R.id.ll_search);
        counterText = (TextView) findViewById(R.id.tv_counter);
        copyIcon = (ImageView) findViewById(R.id.lp_copy);
        privacyIcon = (ImageView) findViewById(R.id.lp_privacy);
        forwardIcon = (ImageView) findViewById(R.id.lp_forward);
        replyIcon = (ImageView) findViewById(R.id.lp_replay);
        selectAllIcon = (ImageView) findViewById(R.id.lp_selectall);
        starIcon = (ImageView) findViewById(R.id.lp_star);
        deleteIcon = (ImageView) findViewById(R.id.lp_delete);
        // Translation is a group chat action
        privacyIcon.setVisibility(View.GONE);

        replyPanel = (LinearLayout) findViewById(R.id.replay_panel);
        replyUsername = (TextView) findViewById(R.id.replay_username);
        replyText = (TextView) findViewById(R.id.replay_text);
        thumbImage = (RoundRectCornerImageView) findViewById(R.id.iv_thumb);
        linkPreviewLayout = (LinearLayout) findViewById(R.id.metaWrapper);
        siteImage = (AppCompatImageView) findViewById(R.id.sitedata);
        siteTitleText = (AppCompatTextView) findViewById(R.id.siteTitle);
        metadataText = (AppCompatTextView) findViewById(R.id.meatadata);

        attachBar = (LinearLayout) findViewById(R.id.lay_attachbar);
        attachButton = (ImageView) findViewById(R.id.multimedia_attach);
        attachButton.setOnClickListener(this);
        findViewById(R.id.capture_image_directly).setOnClickListener(this);
        findViewById(R.id.btn_img_send).setOnClickListener(this);
        findViewById(R.id.btn_picture_send).setOnClickListener(this);
        findViewById(R.id.btn_video_send).setOnClickListener(this);
        findViewById(R.id.btn_contact_send).setOnClickListener(this);
        findViewById(R.id.btn_location_send).setOnClickListener(this);
        Button cryptoButton = (Button) findViewById(R.id.crypto);
        cryptoButton.setText(getString(R.string.crypto));
        cryptoButton.setOnClickListener(this);

        messageSendView = (RelativeLayout) findViewById(R.id.message_send_view);
        editAreaLayout = (RelativeLayout) findViewById(R.id.rl_edt_area);
        blockLayout = (LinearLayout) findViewById(R.id.lLayoutMuteUnMute);
        blockText = (TextView) blockLayout.findViewById(R.id.tvJoinMute);
        blockText.setText(getString(R.string.unblock));
        blockText.setOnClickListener(this);
        blockLayout.setVisibility(View.GONE);

        audioRecordView = (AudioRecordView) findViewById(R.id.recordingView);
        messageEditText = audioRecordView.getMessageView();
        messageEditText.setOnPasteListener(this::trimMessageText);
        discreetIcon = audioRecordView.getdescreatView();
        discreetIcon.setOnClickListener(v -> showTimerDialog());
        audioRecordView.setRecordingListener(this);

        chatRecycler = (RecyclerView) findViewById(R.id.recyclerview);
        layoutManager = new CustomLinearLayoutManager(this);
        chatRecycler.setLayoutManager(layoutManager);
        UserSettings settings = new DataRepository().getUserSettings();
        String ownPicture = settings != null && settings.getProfilePicture() != null ? settings.getProfilePicture() : "";
        String partnerPicture = chatUser.getProfile_pic() != null ? chatUser.getProfile_pic() : "";
        chatAdapter = new MessageAdapter2(this, chatUser.getIsBroadcast(), partnerPicture, ownPicture,
                chatUser.isReadReceipts(), this);
        chatAdapter.setHasStableIds(true);
        chatAdapter.setListener(this);
        chatRecycler.setAdapter(chatAdapter);
        loaderManager = getSupportLoaderManager();

        swipeRefresh = (SwipeRefreshLayout) findViewById(R.id.swipe_container);
        swipeRefresh.setOnRefreshListener(this);
        swipeRefresh.setColorSchemeResources(R.color.colorAccent, android.R.color.holo_green_dark,
                android.R.color.holo_orange_dark, android.R.color.holo_blue_dark);
        ChatUtility.scrollRecycleronKeyboard(chatRecycler);
        initComposerListeners();
        scrollToBottom();
    }

    /**
     * Typing sends "composing" and re-arms a "paused" 4 s later, swaps the record button for send
     * and schedules the link preview, as in GroupChatActivity.
     */
    private void initComposerListeners() {
        Runnable pausedTask = () -> ChatHelperService.sendChatState(getBaseContext(), chatUser.getJabberUserName(),
                ChatState.paused, false);
        messageEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void afterTextChanged(Editable editable) {
                typingHandler.removeCallbacksAndMessages(null);
                typingHandler.postDelayed(pausedTask, 4000L);
                if (editable.toString().trim().length() > 0) {
                    recordButton.setImageResource(R.drawable.icon_send);
                    recordButton.setListenForRecord(false);
                    ChatHelperService.sendChatState(getBaseContext(), chatUser.getJabberUserName(), ChatState.composing, false);
                } else {
                    recordButton.setImageResource(R.drawable.ic_mic_icon);
                    recordButton.setListenForRecord(true);
                    ChatHelperService.sendChatState(getBaseContext(), chatUser.getJabberUserName(), ChatState.paused, false);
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
        messageEditText.setOnFocusChangeListener((v, hasFocus) -> {
            if (hasFocus) {
                closeComposerPanels();
            }
        });
        audioRecordView.getAttachmentView().setOnClickListener(v -> {
            Utils.hideKeyBoard(this, messageEditText);
            messageEditText.clearFocus();
            attachButton.performClick();
        });
        audioRecordView.getCameraView().setOnClickListener(v -> openMediaPicker());
        audioRecordView.getCancelView().setOnClickListener(v -> {
            audioRecordView.getCancelView().setVisibility(View.GONE);
            audioRecordView.isLocked = false;
            recordingCancelled = true;
            audioRecordView.stopRecording(AudioRecordView.RecordingBehaviour.LOCK_DONE);
            onRecordingCanceled();
        });
        audioRecordView.getSendView().setOnClickListener(v -> sendComposedMessage());
    }

    /**
     * Reads the partner's row into chatUser and the header fields. Presence, typing and last seen
     * are written to the row by ChatConnectionHelper and ChatUpdatePresence.
     */
    private void loadChatUser(String jabberUserName) {
        UserQuery query = new UserQuery();
        query.whereEjabberUsernameIn(jabberUserName);
        UserCursor cursor = query.query(getContentResolver());
        if (cursor.moveToFirst()) {
            chatUser = getChatUser2(cursor);
            if ("yes".equalsIgnoreCase(cursor.getIsBroadcast())) {
                // The open broadcast's recipients: the members it was made with, or as last edited.
                String members = ChatUtility.validateString(cursor.getBroadcastUsers()) ? cursor.getBroadcastUsers() : cursor.getOwnerName();
                try {
                    BaseApp.getInstance().setBroadcastUsers(new JSONArray(members));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            Integer typing = cursor.getCurrentTypingStatus();
            isTyping = typing != null && typing == 1;
            isOnline = "Online".equalsIgnoreCase(cursor.getCurrentUserStatus())
                    && !"no".equalsIgnoreCase(cursor.getString(cursor.getColumnIndex("is_online")));
            isBlocked = ChatConstants.BLOCKUSER.equalsIgnoreCase(cursor.getGender());
            lastSeenAllowed = !"no".equalsIgnoreCase(cursor.getIsLastseen());
            lastSeenTime = cursor.getString(cursor.getColumnIndex("server_timestamp"));
        }
        if (!cursor.isClosed())
            cursor.close();
    }

    /**
     * Title, avatar and status line, the composer or the unblock bar, and the secret-chat look of
     * the send bar.
     */
    private void refreshChatHeader() {
        if (StringUtility.validateString(chatUser.getUsername()))
            titleText.setText(Utils.capitalized(chatUser.getUsername()));
        else
            titleText.setText(chatUser.getJabberUserName());
        String picture = chatUser.isProfile() && chatUser.getProfile_pic() != null ? chatUser.getProfile_pic() : "";
        try {
            ChatUtility.setImagewithPlaceHolder(picture, userImage, chatUser);
        } catch (Exception ignored) {
        }

        String status = "";
        if (isTyping) {
            status = getString(R.string.typing);
        } else if (isOnline) {
            status = getString(R.string.online);
        } else if (lastSeenAllowed && StringUtility.validateString(lastSeenTime)) {
            try {
                long seconds = (System.currentTimeMillis() - DateTimeFormat.forPattern("yyyy-MM-dd HH:mm:ss")
                        .parseDateTime(lastSeenTime).getMillis()) / 1000;
                status = getString(R.string.last_seen) + " " + DateUtils.getTimeValueFromMilli("" + Math.max(seconds, 0));
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            }
        }
        subTitleText.setText(status);
        subTitleText.setVisibility(status.isEmpty() ? View.GONE : View.VISIBLE);

        // Only a change of the blocked state swaps the composer and the unblock bar, so a refresh
        // during a recording leaves the record view alone.
        if (isBlocked != (blockLayout.getVisibility() == View.VISIBLE)) {
            messageSendView.setVisibility(isBlocked ? View.GONE : View.VISIBLE);
            blockLayout.setVisibility(isBlocked ? View.VISIBLE : View.GONE);
            if (isBlocked) {
                attachBar.setVisibility(View.GONE);
            }
        }

        if (isSecretChat()) {
            editAreaLayout.setBackgroundResource(R.drawable.sendmessageback_selected);
            discreetIcon.setColorFilter(getResources().getColor(R.color.colorPrimary));
            discreetIcon.setVisibility(View.VISIBLE);
        } else {
            editAreaLayout.setBackgroundResource(R.drawable.sendmessageback_unselected);
            discreetIcon.setColorFilter(getResources().getColor(R.color.sendbaroptions_color));
            discreetIcon.setVisibility(View.GONE);
        }
    }

    /**
     * A secret chat's row has is_secret "yes", which ChatUtility.getUser puts into the SIP user
     * name, as GroupChatActivity reads it for discreet groups.
     */
    private boolean isSecretChat() {
        return "yes".equalsIgnoreCase(chatUser.getSipUserName());
    }

    /**
     * The chat's self-destruct time in seconds, as text.
     */
    private String secretSeconds() {
        return StringUtility.validateString(chatUser.getSipExtension()) ? chatUser.getSipExtension().trim() : DEFAULT_SECRET_SECONDS;
    }

    /**
     * The same shape of loading dialog as GroupChatActivity: one dialog, hidden after 1 s.
     */
    private void showLoadingDialog() {
        if (loadingDialog == null) {
            loadingDialog = new ChatLoadingDialog(this);
        }
        if (!loadingDialog.isShowing()) {
            loadingDialog.show();
        }
        new Handler().postDelayed(() -> {
            if (loadingDialog.isShowing()) {
                loadingDialog.dismiss();
            }
        }, 1000L);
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
                openUserDetails();
                break;
            case R.id.group_settings:
                showChatMenu(v);
                break;
            case R.id.iv_close:
                toggleReplyPanel(false);
                break;
            case R.id.options_header_back:
                exitSelectionMode();
                chatAdapter.selectedMessages.clear();
                chatAdapter.notifyDataSetChanged();
                break;
            case R.id.multimedia_attach:
                toggleAttachBar();
                break;
            case R.id.capture_image_directly:
                openMediaPicker();
                break;
            case R.id.btn_img_send:
                galleryMode = true;
                requestMediaPermissions();
                break;
            case R.id.btn_picture_send:
                startActivityForResult(new Intent(this, SelectFileActivity.class), 2222);
                break;
            case R.id.btn_video_send:
                startActivityForResult(new Intent(this, AudioMediaScreenActivity.class), 36);
                break;
            case R.id.btn_contact_send:
                Intent contactIntent = new Intent(Intent.ACTION_PICK, Uri.parse("content://contacts"));
                contactIntent.setType("vnd.android.cursor.dir/phone_v2");
                startActivityForResult(contactIntent, 108);
                break;
            case R.id.btn_location_send:
                TedPermission.with(this)
                        .setPermissionListener(locationPermissionListener)
                        .setDeniedMessage(getString(R.string.permission_denial_msg))
                        .setPermissions("android.permission.ACCESS_COARSE_LOCATION", "android.permission.ACCESS_FINE_LOCATION")
                        .check();
                break;
            case R.id.crypto:
                openWallet();
                break;
            case R.id.tvJoinMute:
                setBlocked(false);
                break;
            default:
                break;
        }
        closeComposerPanels();
    }

    /**
     * The details screen gets the partner and the status line shown here; a broadcast opens its
     * settings instead, as a group's title does.
     */
    private void openUserDetails() {
        if ("yes".equalsIgnoreCase(chatUser.getIsBroadcast())) {
            startActivityForResult(GroupSettingActivity.buildGroupNameIntent(this, 102, chatUser.getJabberUserName(), chatUser.getUsername()), 4000);
            return;
        }
        Intent intent = new Intent(this, UserDetailsActivity.class);
        intent.putExtra("user", chatUser);
        intent.putExtra("lastSeen", subTitleText.getText().toString());
        startActivityForResult(intent, 4000);
    }

    /**
     * The shared chat menu: starred messages here (sharing the contact is the details screen's
     * entry), plus block or unblock.
     */
    private void showChatMenu(View anchor) {
        PopupMenu popupMenu = new PopupMenu(this, anchor);
        Menu menu = popupMenu.getMenu();
        popupMenu.getMenuInflater().inflate(R.menu.chat_menu, menu);
        menu.findItem(R.id.stared_chat).setVisible(true);
        menu.findItem(R.id.share_contact).setVisible(false);
        menu.add(Menu.NONE, MENU_BLOCK, Menu.NONE, isBlocked ? R.string.unblock : R.string.block);
        popupMenu.setOnMenuItemClickListener(this::onMenuItemSelected);
        popupMenu.show();
    }

    private boolean onMenuItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.stared_chat) {
            startActivity(StaredActivity.createIntent(this, chatUser));
        } else if (item.getItemId() == MENU_BLOCK) {
            setBlocked(!isBlocked);
        }
        return true;
    }

    /**
     * ChatBlockUser sends the XEP-0191 block or unblock and marks the row. The screen shows the
     * new state at once.
     */
    private void setBlocked(boolean block) {
        Intent intent = new Intent(this, ChatBlockUser.class);
        intent.setAction("com.action.block");
        intent.putExtra("to_user", chatUser.getJabberUserName());
        intent.putExtra("block", block);
        startService(intent);
        isBlocked = block;
        refreshChatHeader();
    }

    /**
     * The wallet's send screen with this partner as recipient. Its result (999) is sent as a
     * crypto message.
     */
    private void openWallet() {
        Intent intent = new Intent(this, WalletTransparentActivity.class);
        intent.putExtra("walletIntent", "sendToken");
        intent.putExtra("walletIntentExtra", "BTC");
        intent.putExtra(Constants.CHAT_WALLET_USERNAME, chatUser.getPhone_number());
        intent.putExtra(Constants.CHAT_WALLET_DISPLAYNAME, titleText.getText().toString());
        startActivityForResult(intent, 999);
    }

    /**
     * Opens the self-destruct timer picker of a secret chat. DisplayDialog hands the choice to
     * updateSecretTime.
     */
    private void showTimerDialog() {
        HashMap<String, Object> valuesMap = new HashMap<>();
        valuesMap.put("DAILOGTITLE", getResources().getString(R.string.changetimer));
        valuesMap.put("DAILOGMESSAGE", "");
        valuesMap.put("DAILOGINPT1HINT", "");
        valuesMap.put("DAILOGINPT2HINT", "");
        valuesMap.put("DAILOGPOSITIVEMSG", getResources().getString(R.string.change));
        valuesMap.put("DAILOGNEGATIVEMSG", getResources().getString(R.string.cancel));
        valuesMap.put("DAILOGACTION", "ACTION_GROUPTIMERCHANGE");
        valuesMap.put("SELECTED", secretSeconds() + " " + getString(R.string.sec));
        new DisplayDialog(this).show(valuesMap);
    }

    /**
     * Called by DisplayDialog with the picked text, such as "15 sec". As in
     * GroupSettingActivity.onSelfDestructTimerSet, the first two characters give the seconds. The
     * chat row keeps them; later messages carry them and the header notice shows them.
     */
    public void updateSecretTime(String timer) {
        int seconds = Integer.parseInt(timer.substring(0, 2).trim());
        ChatUtility.updateSecretStatusinDB(chatUser.getJabberUserName(), true, "" + seconds, this);
        loadChatUser(chatUser.getJabberUserName());
        refreshChatHeader();
        restartMessageLoader();
    }

    private void closeComposerPanels() {
        if (attachBar.getVisibility() != View.GONE) {
            toggleAttachBar();
        }
        if (linkPreviewLayout.getVisibility() != View.GONE) {
            linkPreviewLayout.setVisibility(View.GONE);
        }
        if (messageSendView.getVisibility() == View.GONE && !isBlocked) {
            recordView.onActionUp(recordButton);
        }
    }

    /**
     * Visibility switches when the 300 ms animation ends.
     */
    private void toggleAttachBar() {
        final boolean hide = attachBar.getVisibility() == View.VISIBLE;
        attachBar.animate().translationY(hide ? attachBar.getHeight() : 0.0F).alpha(hide ? 0.0F : 1.0F).setDuration(300L)
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        attachBar.setVisibility(hide ? View.GONE : View.VISIBLE);
                    }
                });
    }

    private void openMediaPicker() {
        closeComposerPanels();
        galleryMode = false;
        requestMediaPermissions();
    }

    private void requestMediaPermissions() {
        TedPermission.with(this)
                .setPermissionListener(cameraPermissionListener)
                .setDeniedMessage(getString(R.string.permission_denial_msg))
                .setPermissions("android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.READ_EXTERNAL_STORAGE",
                        "android.permission.CAMERA", "android.permission.RECORD_AUDIO")
                .check();
    }

    /**
     * With both location providers off, the user is offered the location settings instead of the
     * map.
     */
    private void checkLocationAndOpenMaps() {
        LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        boolean gpsEnabled = false;
        boolean networkEnabled = false;
        try {
            gpsEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        } catch (Exception ignored) {
        }
        try {
            networkEnabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        } catch (Exception ignored) {
        }
        if (!gpsEnabled && !networkEnabled) {
            new AlertDialog.Builder(this).setTitle("GPS is disabled").setMessage("Show location settings?")
                    .setPositiveButton("OK", (dialog, which) -> startActivity(new Intent("android.settings.LOCATION_SOURCE_SETTINGS")))
                    .show();
        } else {
            startActivityForResult(new Intent(this, MapsActivity.class), 51);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any result may send a message, so the connection is made sure of and an archived chat
        // comes back to the list.
        ChatHelperService.startConnectionIfNeeded(this);
        if (chatUser.getIsArchieved().equalsIgnoreCase("yes")) {
            unarchiveNeeded = true;
            ChatUtility.unarchiveChat(chatUser.getJabberUserName(), this);
        }
        GroupChatActivity.handleChatResult(this, chatUser, requestCode, resultCode, data);
    }

    // ---- composing and sending

    private boolean onEditorSend(TextView v, int actionId, KeyEvent event) {
        if (event == null && actionId == 4) {
            sendComposedMessage();
        }
        return true;
    }

    /**
     * The order of GroupChatActivity: a reply without media, a reply with media, text with a link
     * (rich text when a preview was fetched), plain text. Blank text sends nothing.
     */
    private void sendComposedMessage() {
        ChatHelperService.startConnectionIfNeeded(this);
        if (chatUser.getIsArchieved().equalsIgnoreCase("yes")) {
            unarchiveNeeded = true;
            ChatUtility.unarchiveChat(chatUser.getJabberUserName(), this);
        }
        String text = messageEditText.getText().toString().trim();
        replyMessage = replyText.getText().toString().trim();
        replyUser = replyUsername.getText().toString().trim();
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
        boolean replying = !TextUtils.isEmpty(replyMessage) && replyPanel.getVisibility() == View.VISIBLE;
        if (!TextUtils.isEmpty(text)) {
            try {
                if (replying && mediaUrl == null) {
                    sendRawMessage(MessageUtills.createReplayJson(replyUser, replyMessage, text, replyStanzaId));
                } else if (replying) {
                    sendRawMessage(MessageUtills.createReplayJson(replyUser, replyMessage, text, replyStanzaId, mediaUrl));
                } else if (StringUtility.extractUrls(text).size() > 0 && linkPreview != null) {
                    sendRawMessage(MessageUtills.createRichTextJson(linkPreview, text, linkPreview.getLink()));
                } else {
                    sendRawMessage(text);
                }
            } catch (JSONException e) {
                if (!replying) {
                    sendRawMessage(text);
                }
            }
        }
        clearReply();
        messageEditText.setText("");
        linkPreviewLayout.setVisibility(View.GONE);
        toggleReplyPanel(false);
    }

    /**
     * Every text goes out with the secret-chat suffix when the chat is secret.
     */
    private void sendRawMessage(String message) {
        ChatHelperService.sendChatMessage(getBaseContext(), -1L, chatUser.getJabberUserName(),
                GroupChatActivity.appendSipSuffix(chatUser, message), false);
    }

    /**
     * Each edit drops the earlier preview; blank text hides the box without fetching.
     */
    private void scheduleLinkPreview(String text) {
        linkPreview = null;
        if (text.trim().isEmpty()) {
            linkPreviewLayout.setVisibility(View.GONE);
            return;
        }
        typingHandler.post(this::fetchLinkPreview);
    }

    private void fetchLinkPreview() {
        linkPreviewLayout.setVisibility(View.GONE);
        LinkUtil.getInstance().getLinkPreview(this, messageEditText.getText().toString(), new LinkPreviewCallback() {
            @Override
            public void onLinkPreviewLoaded(final LinkPreview info) {
                runOnUiThread(() -> showLinkPreview(info));
            }

            @Override
            public void onLinkPreviewError(Exception e) {
                runOnUiThread(() -> linkPreviewLayout.setVisibility(View.GONE));
            }
        });
    }

    /**
     * Kept only while the box still has text and a link was found.
     */
    private void showLinkPreview(LinkPreview metadata) {
        if (!messageEditText.getText().toString().isEmpty() && metadata.getLink() != null) {
            linkPreviewLayout.setVisibility(View.VISIBLE);
            linkPreview = metadata;
        } else {
            linkPreview = null;
        }
        siteTitleText.setText(metadata.getTitle() != null ? metadata.getTitle() : "");
        metadataText.setText(metadata.getDescription() != null ? metadata.getDescription() : "");
        linkPreviewLayout.setOnClickListener(v -> startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(metadata.getLink()))));
        if (!isDestroyed()) {
            if (metadata.getImageFile() != null) {
                Glide.with(this).load(metadata.getImageFile()).into(siteImage);
            } else {
                Glide.with(this).load(R.mipmap.ic_launcher).into(siteImage);
            }
        }
    }

    // Removes the zero-width spaces the input field adds
    private void trimMessageText() {
        String text = messageEditText.getText().toString().trim().replace("\u200b", "");
        messageEditText.setText(text);
        messageEditText.setSelection(text.length());
    }

    public void toggleReplyPanel(boolean shouldShow) {
        if (shouldShow) {
            replyPanel.setVisibility(View.VISIBLE);
            messageEditText.requestFocus();
            Utils.showVirtualKeyboard(this, messageEditText);
        } else {
            replyPanel.setVisibility(View.GONE);
        }
    }

    /**
     * Fills the reply panel for a selected message, as GroupChatActivity does: media replies keep
     * the local file and the thumbnail URL for the reply JSON, and the preview text names the
     * media type.
     */
    private void startReply(Message message) {
        String userName = message.getUserName();
        String msg = message.getMsg();
        replyStanzaId = message.getStanzaId();
        if (ChatUtility.isTextReplayOrNot(message)) {
            try {
                msg = new JSONObject(message.getMsg()).getString("replay_msg");
            } catch (Exception ignored) {
            }
        }
        localFileUrl = null;
        replyBitmap = null;
        amazonImageUrl = null;
        amazonVideoUrl = null;
        thumbImage.setImageDrawable(null);
        if (ChatUtility.jsonExist(msg, "image") || ChatUtility.jsonExist(msg, "video")) {
            boolean isImage = ChatUtility.jsonExist(msg, "image");
            msg = getResources().getString(isImage ? R.string.picture : R.string.video);
            replyMessage = null;
            replyUser = null;
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inPreferredConfig = Bitmap.Config.ARGB_8888;
            localFileUrl = message.getLocalFileUrl();
            replyBitmap = BitmapFactory.decodeFile(localFileUrl, options);
            try {
                String key = new JSONObject(message.getMsg()).getString("amazone_image_key");
                if (isImage) {
                    amazonImageUrl = ChatUtility.getAmazonImageURL(key, true);
                    Glide.with(this).load(amazonImageUrl).into(thumbImage);
                } else {
                    amazonVideoUrl = ChatUtility.getAmazonVideoURL(key, true, true);
                    if (replyBitmap != null) {
                        showReplyPreviewWithImage(userName, msg, replyBitmap);
                    } else if (localFileUrl != null) {
                        thumbImage.setImageBitmap(ThumbnailUtils.createVideoThumbnail(localFileUrl, 1));
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else if (ChatUtility.jsonExist(msg, "audio")) {
            msg = getResources().getString(R.string.audio);
        } else if (ChatUtility.jsonExist(msg, "location")) {
            msg = getResources().getString(R.string.location);
        } else if (ChatUtility.jsonExist(msg, "contact")) {
            msg = getResources().getString(R.string.contact);
        } else if (ChatUtility.jsonExist(msg, "link")) {
            msg = getResources().getString(R.string.link);
        } else if (ChatUtility.jsonExist(msg, "crypto")) {
            msg = getResources().getString(R.string.crypto);
        } else if (ChatUtility.jsonExist(msg, "doc")) {
            msg = getResources().getString(R.string.doc);
        }
        // Drops the secret-chat suffix from the preview text
        String previewText = msg.contains(SECRET_MARK) ? msg.split(SECRET_MARK)[0] : msg;
        toggleReplyPanel(true);
        replyUsername.setText(userName);
        replyText.setText(previewText);
    }

    public void showReplyPreviewWithImage(String name, String message, Bitmap bitmap) {
        replyUsername.setText(name);
        replyText.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
        replyText.setText(message);
        thumbImage.setImageBitmap(bitmap);
    }

    public void clearReply() {
        unreadCount = -1L;
        chatAdapter.resetUnreadPosition();
    }

    // ---- selection, called by MessageAdapter2 and the header icons

    /**
     * Opens selection mode for a message of the given view type. Text (1, 101) can be copied;
     * every type can be forwarded. MessageAdapter2 then calls updateSelectionCount.
     */
    public void onMessageSelected(int viewType) {
        longPressLayout.setVisibility(View.VISIBLE);
        searchLayout.setVisibility(View.GONE);
        copyIcon.setVisibility(viewType == 1 || viewType == 101 ? View.VISIBLE : View.GONE);
        forwardIcon.setVisibility(View.VISIBLE);
        deleteIcon.setVisibility(View.VISIBLE);
        starIcon.setVisibility(View.VISIBLE);
    }

    /**
     * Counter, reply (one message only), select-all state and the star icon. The star icon's tag
     * is TRUE while some selected message is unstarred, so lp_star stars them all; FALSE unstars.
     */
    public void updateSelectionCount() {
        ArrayList<Message> selected = chatAdapter.selectedMessages;
        if (selected.size() > 1) {
            copyIcon.setVisibility(View.GONE);
            replyIcon.setVisibility(View.GONE);
        } else {
            replyIcon.setVisibility(View.VISIBLE);
        }
        counterText.setText(String.valueOf(selected.size()));
        if (selected.size() == selectableMessages().size()) {
            setSelectAllActive();
        } else {
            setSelectAllInactive();
        }
        boolean hasUnstarred = false;
        for (Message message : selected) {
            if ("message_unstared".equalsIgnoreCase(message.getStared())) {
                hasUnstarred = true;
                break;
            }
        }
        if (hasUnstarred) {
            starIcon.setImageResource(R.drawable.ic_star_selected);
            starIcon.setTag(Boolean.TRUE);
        } else {
            starIcon.setImageResource(R.drawable.icon_unstar);
            androidx.core.graphics.drawable.DrawableCompat.setTint(starIcon.getDrawable(),
                    androidx.core.content.ContextCompat.getColor(this, R.color.black));
            starIcon.setTag(Boolean.FALSE);
        }
    }

    /**
     * After a message left the selection: copy stays only while every selected message is text
     * (view types 1 and 101).
     */
    public void updateSelectionMenu() {
        boolean textOnly = true;
        for (Message message : chatAdapter.selectedMessages) {
            if (message.getViewType() != 1 && message.getViewType() != 101) {
                textOnly = false;
                break;
            }
        }
        forwardIcon.setVisibility(View.VISIBLE);
        copyIcon.setVisibility(textOnly && chatAdapter.selectedMessages.size() == 1 ? View.VISIBLE : View.GONE);
    }

    public void exitSelectionMode() {
        longPressLayout.setVisibility(View.GONE);
        searchLayout.setVisibility(View.VISIBLE);
        setSelectAllInactive();
    }

    public void setSelectAllActive() {
        selectAllIcon.setImageTintList(ColorStateList.valueOf(getResources().getColor(R.color.colorAccent)));
        selectAllIcon.setTag(Boolean.TRUE);
    }

    public void setSelectAllInactive() {
        selectAllIcon.setImageTintList(ColorStateList.valueOf(getResources().getColor(R.color.warm_grey)));
        selectAllIcon.setTag(Boolean.FALSE);
    }

    /**
     * Opens ForwardContactActivity for the message; the whole selection goes along. The result
     * (35) is sent by GroupChatActivity.handleChatResult.
     */
    public void forwardMessage(Message message) {
        startActivityForResult(GroupChatActivity.buildForwardIntent(this, message, chatAdapter.selectedMessages), 35);
    }

    /**
     * A tap on a reply outside selection mode highlights the message it answers.
     */
    public void onReplyMessageClick(Message message) {
        try {
            String replyTo = new JSONObject(message.getMsg()).getString("reply_to_messageID");
            for (Message item : chatAdapter.getMessages()) {
                if (replyTo.equalsIgnoreCase(item.getStanzaId())) {
                    highlightMessage(item.getAdapterPosition());
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void scrollToPosition(int position) {
        chatRecycler.scrollToPosition(position);
        chatAdapter.notifyDataSetChanged();
    }

    /**
     * Scrolls to the row, dims it after 180 ms and gives it back its colour after 2 s.
     */
    public void highlightMessage(int position) {
        new Handler().post(() -> scrollToPosition(position));
        new Handler().postDelayed(() -> {
            RecyclerView.ViewHolder holder = chatRecycler.findViewHolderForAdapterPosition(position);
            if (holder != null) {
                holder.itemView.setAlpha(0.3F);
                holder.itemView.setBackgroundColor(getResources().getColor(R.color.txt_color_new));
            }
        }, 180L);
        new CountDownTimer(2000L, 60L) {
            @Override
            public void onFinish() {
                RecyclerView.ViewHolder holder = chatRecycler.findViewHolderForAdapterPosition(position);
                if (holder != null) {
                    holder.itemView.setBackgroundColor(getResources().getColor(R.color.colorPrimaryDark));
                }
                chatAdapter.notifyDataSetChanged();
            }

            @Override
            public void onTick(long millisUntilFinished) {
            }
        }.start();
    }

    /**
     * The selection header icons (android:onClick in activity_chat). Select-all and delete keep
     * selection mode; every other action leaves it and clears the selection.
     */
    public void setHeaderoptionsClick(View view) {
        int id = view.getId();
        if (id != R.id.lp_selectall && id != R.id.lp_delete) {
            exitSelectionMode();
        }
        ArrayList<Message> selected = chatAdapter.selectedMessages;
        if (id == R.id.lp_copy && !selected.isEmpty()) {
            String msg = selected.get(0).getMsg();
            if (ChatUtility.jsonExist(msg, "reply")) {
                try {
                    msg = new JSONObject(msg).getString("replay_msg");
                } catch (Exception ignored) {
                }
            }
            ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
            if (clipboard != null) {
                clipboard.setPrimaryClip(ClipData.newPlainText("CHAT LABEL", msg));
            }
            Toast.makeText(this, getString(R.string.message_copied), Toast.LENGTH_LONG).show();
        } else if (id == R.id.lp_delete) {
            new AlertDialog.Builder(this)
                    .setTitle(getString(R.string.delete))
                    .setMessage(getString(R.string.sure_want_chat_delete))
                    .setPositiveButton(getString(R.string.ok), (dialog, which) -> deleteSelectedMessages())
                    .setNegativeButton(getString(R.string.cancel), (dialog, which) -> dialog.dismiss())
                    .show();
        } else if (id == R.id.lp_forward && !selected.isEmpty()) {
            forwardMessage(selected.get(0));
        } else if (id == R.id.lp_replay && !selected.isEmpty()) {
            startReply(selected.get(0));
        } else if (id == R.id.lp_selectall) {
            // The tag toggles: TRUE selects every message, FALSE clears and leaves selection mode
            boolean selectAll = selectAllIcon.getTag() == null || !((Boolean) selectAllIcon.getTag());
            selected.clear();
            if (selectAll) {
                selected.addAll(selectableMessages());
                counterText.setText(String.valueOf(selected.size()));
                forwardIcon.setVisibility(View.GONE);
                copyIcon.setVisibility(View.GONE);
                replyIcon.setVisibility(View.GONE);
                setSelectAllActive();
            } else {
                exitSelectionMode();
            }
            chatAdapter.notifyDataSetChanged();
        } else if (id == R.id.lp_star) {
            String stared = Boolean.TRUE.equals(starIcon.getTag()) ? "message_stared" : "message_unstared";
            for (Message message : selected) {
                MessageQuery messageQuery = new MessageQuery();
                messageQuery.whereIdIn(message.get_id());
                MessageUpdate update = new MessageUpdate();
                update.setStared(stared);
                update.update(getContentResolver(), messageQuery);
                message.setStared(stared);
            }
        }
        if (id != R.id.lp_selectall && id != R.id.lp_delete) {
            selected.clear();
            chatAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Every message of the list except the header notices (view type 106), which are not rows.
     */
    private ArrayList<Message> selectableMessages() {
        ArrayList<Message> messages = new ArrayList<>();
        for (Message message : chatAdapter.getMessages()) {
            if (message.getViewType() != 106) {
                messages.add(message);
            }
        }
        return messages;
    }

    /**
     * Removes the selected messages from the list and deletes them; the item before each one is
     * passed to messageDelete as its parent, as in GroupChatActivity.
     */
    public void deleteSelectedMessages() {
        ArrayList<Message> items = chatAdapter.getMessages();
        int count = chatAdapter.selectedMessages.size();
        for (Message message : chatAdapter.selectedMessages) {
            int parentPosition = items.indexOf(message) - 1;
            Message parent = parentPosition >= 0 && parentPosition < items.size() ? items.get(parentPosition) : null;
            items.remove(message);
            chatAdapter.holdersByMessageId.remove(message.get_id());
            ChatUtility.messageDelete(message, this, parent);
        }
        Toast.makeText(this, count + " " + getString(R.string.message_deleted), Toast.LENGTH_LONG).show();
        exitSelectionMode();
        clearReply();
        chatAdapter.selectedMessages.clear();
        chatAdapter.notifyDataSetChanged();
    }

    // ---- list

    /**
     * The row with this id, when it belongs to this chat.
     */
    private Message readMessage(long id) {
        Message message = null;
        MessageQuery messageQuery = new MessageQuery();
        messageQuery.whereIdIn(id);
        MessageCursor cursor = messageQuery.query(getContentResolver());
        if (cursor.moveToFirst() && ChatUtility.checkIfValidMessage(cursor, chatUser.getJabberUserName())) {
            message = ChatUtility.getMessageFromCursor(cursor, this);
        }
        if (!cursor.isClosed())
            cursor.close();
        return message;
    }

    /**
     * The page of this chat's rows in the cursor, oldest first, behind the header notice: the
     * self-destruct notice ("-5") in a secret chat, the encryption notice ("-4") otherwise. The
     * notice takes the date and time of the oldest row.
     */
    private ArrayList<Message> buildPage(MessageCursor cursor) {
        ArrayList<Message> page = new ArrayList<>();
        if (cursor.moveToFirst()) {
            do {
                if (ChatUtility.checkIfValidMessage(cursor, chatUser.getJabberUserName())) {
                    page.add(ChatUtility.getMessageFromCursor(cursor, this));
                }
            } while (cursor.moveToNext());
        }
        Collections.reverse(page);
        String notice = "";
        try {
            if (isSecretChat()) {
                notice = MessageUtills.getGroupNotificationJson(MessageUtills.SECRETMESSAGE, getString(R.string.secretadd)
                        + " " + secretSeconds() + " " + getString(R.string.sec), R.string.createdgroup, "", null);
            } else {
                notice = MessageUtills.getGroupNotificationJson(MessageUtills.ENCRYPTEDMESSAGE, getString(R.string.encryptionmsg),
                        R.string.createdgroup, "", null);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Message noticeItem;
        if (!page.isEmpty()) {
            noticeItem = new Message(notice, ChatConnectionHelper.Type.GROUP_NOTIFICATION, page.get(0).getMsgTime());
            noticeItem.setMsgDate(page.get(0).getMsgDate());
        } else {
            noticeItem = new Message(notice, ChatConnectionHelper.Type.GROUP_NOTIFICATION, "" + DateUtils.getCurrentUTC());
            noticeItem.setMsgDate(DateUtils.getOnlyDayTime(this, DateUtils.getCurrentUTC()));
        }
        noticeItem.set_id(-1);
        noticeItem.setUserName(AppPref.getPreferences(this, "user_xampname"));
        page.add(0, noticeItem);
        return page;
    }

    /**
     * Loader 1 is reused once made: it is forced to load again and the list scrolls down.
     */
    private void restartMessageLoader() {
        Loader<MessageCursor> loader = loaderManager.getLoader(1);
        if (loader != null) {
            loader.forceLoad();
            scrollToBottom();
        } else {
            loaderManager.initLoader(1, null, this);
        }
    }

    @Override
    public Loader<MessageCursor> onCreateLoader(int id, Bundle bundle) {
        showProgressDialog();
        // One-to-one rows have is_group 0
        Loader<MessageCursor> loader = new MessageLoader(this, chatUser.getJabberUserName(), pageCount + "," + pageSize, 0);
        loader.forceLoad();
        return loader;
    }

    /**
     * Replaces the list with the newest page. The first load after opening places the unread
     * marker.
     */
    @Override
    public void onLoadFinished(Loader<MessageCursor> loader, MessageCursor cursor) {
        dismissLoadingDialog();
        ArrayList<Message> page = buildPage(cursor);
        if (unreadCount > 0) {
            unreadPosition = chatAdapter.setUnreadPosition(unreadCount, page);
            chatAdapter.setUnreadCount(unreadCount);
            scrollToUnread = true;
        }
        chatAdapter.getMessages().clear();
        chatAdapter.addMessages(page);
        scrollToBottom();
        if (!cursor.isClosed())
            cursor.close();
    }

    @Override
    public void onLoaderReset(Loader<MessageCursor> loader) {
    }

    /**
     * Each pull puts the next older page of 15 in front of the rows shown, with the header notice
     * moved to the top.
     */
    @Override
    public void onRefresh() {
        swipeRefresh.setRefreshing(false);
        pageCount = pageCount + pageSize;
        MessageCursor cursor = new MessageLoader(this, chatUser.getJabberUserName(), pageCount + "," + pageSize, 0).loadInBackground();
        ArrayList<Message> page = buildPage(cursor);
        if (!cursor.isClosed())
            cursor.close();
        ArrayList<Message> shown = chatAdapter.getMessages();
        if (!shown.isEmpty()) {
            shown.remove(0);
        }
        page.addAll(shown);
        chatAdapter.setMessages(page);
        new Handler().post(() -> chatRecycler.scrollToPosition(0));
    }

    /**
     * Posted so the adapter has the new data first. The first load after opening with unread
     * messages jumps to the first unread one instead.
     */
    private void scrollToBottom() {
        new Handler().post(() -> {
            if (scrollToUnread) {
                scrollToUnread = false;
                if (unreadPosition != 0) {
                    chatRecycler.scrollToPosition(chatAdapter.getItemCount() - (int) unreadCount);
                    unreadCount = -1L;
                    return;
                }
                unreadCount = -1L;
            }
            chatRecycler.scrollToPosition(chatAdapter.getItemCount() - 1);
        });
    }

    @Override
    public void onDatePositionBound(int position) {
        String date = chatAdapter.getMessages().get(position).getMsgDate();
        if (!TextUtils.equals(date, headerDate.getText().toString())) {
            headerDate.startAnimation(AnimationUtils.loadAnimation(getBaseContext(), R.anim.abc_slide_in_top));
        }
        headerDate.setText(date);
    }

    /**
     * Stops a live location shared in this chat: publishes the stop on its MQTT topic, marks the
     * stored message as no longer live and, for the sharing side, sends the stop message 1 s later.
     */
    @Override
    public void onLiveLocationFinished(Message message, boolean isStartLocationLive) {
        try {
            JSONObject object = new JSONObject(message.getMsg());
            String latitude = object.has("lat") ? object.getString("lat") : "";
            String longitude = object.has("long") ? object.getString("long") : "";
            String topic = object.has("mqttId") ? object.getString("mqttId") : "";
            object.put("isStartLiveLocation", false);
            JsonObject stop = new JsonObject();
            stop.addProperty("lati", latitude);
            stop.addProperty("long", longitude);
            stop.addProperty("topicName", topic);
            stop.addProperty("isStop", "Yes");
            net.igenius.mqttservice.MQTTServiceCommand.publish(this, topic, new Gson().toJson(stop).getBytes());
            ChatUtility.updateLiveLocationToDBMessage(this, message, false, latitude, longitude, topic);
            object.put("message_for_stop", BaseUtil.jsonFromModel(message));
            object.put("stanza_id", message.getStanzaId());
            if (isStartLocationLive) {
                new Handler().postDelayed(() -> ChatHelperService.sendChatMessage(this, message.get_id(),
                        chatUser.getJabberUserName(), object.toString(), false), 1000L);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    // ---- voice recording, through AudioRecordingService as in GroupChatActivity

    /**
     * Recordings under one second are rejected by the record view; the service is bound here for
     * the first time.
     */
    private void initRecordView() {
        recordView = (RecordView) findViewById(R.id.record_view);
        recordButton = (RecordButton) findViewById(R.id.record_button);
        recordButton.setRecordView(recordView);
        recordButton.setOnRecordClickListener(view -> sendComposedMessage());
        recordView.setCancelBounds(8.0F);
        recordView.setLessThanSecondAllowed(false);
        recordView.setSlideToCancelText(getResources().getString(R.string.slide_to_Cancel));
        recordView.setSlideToCancelArrowColor(getResources().getColor(R.color.warm_grey));
        recordView.setCounterTimeColor(getResources().getColor(R.color.warm_grey));
        recordView.setSmallMicIcon(R.drawable.ic_mic_icon);
        recordView.setSmallMicColor(getResources().getColor(R.color.colorAccent));
        recordView.setSoundEnabled(false);
        recordView.setCustomSounds(R.raw.record_start, R.raw.record_finished, 0);
        bindRecordingService();
        recordView.setOnRecordListener(new OnRecordListener() {
            @Override
            public void onStart() {
                if (checkRecordAudioPermission()) {
                    attachBar.setVisibility(View.GONE);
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
                recordingDuration = GroupChatActivity.formatDuration(recordTime);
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

    /**
     * A new connection each time; on connect it installs the stop callback that sends finished
     * recordings.
     */
    private void bindRecordingService() {
        recordingConnection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder binder) {
                recordingService = ((AudioRecordingService.RecordingBinder) binder).getServiceInstance();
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
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
            }
        };
        bindService(new Intent(this, AudioRecordingService.class), recordingConnection, Context.BIND_AUTO_CREATE);
        serviceBound = true;
    }

    private void startRecordingService() {
        Intent intent = new Intent(this, AudioRecordingService.class);
        intent.setAction("com.fhx.action.start");
        startService(intent);
    }

    /**
     * shouldSend stops the service, whose stop callback then sends the file; otherwise the
     * recording is deleted.
     */
    private void stopRecordingService(boolean shouldSend) {
        messageEditText.requestFocus();
        messageEditText.setVisibility(View.VISIBLE);
        if (shouldSend) {
            Intent intent = new Intent(this, AudioRecordingService.class);
            intent.setAction("com.fhx.action.stop");
            startService(intent);
        } else {
            AudioRecordingService.deleteFile();
        }
    }

    /**
     * Sends only a recording that really stopped, succeeded and exists on disk.
     */
    private void onRecordingStopped(String filePath, boolean success) {
        if (recordingService != null && !recordingService.isRecording() && success && filePath != null
                && !filePath.isEmpty() && new File(filePath).exists()) {
            GroupChatActivity.saveAndSendAudio(this, chatUser, filePath, recordingDuration);
        }
    }

    @Override
    public void onRecordingStarted() {
        recordStartMillis = System.currentTimeMillis();
        if (checkRecordAudioPermission()) {
            attachBar.setVisibility(View.GONE);
            Utils.hideKeyBoard(this, messageEditText);
            new Handler().post(this::startRecordingService);
        } else {
            stopRecordingService(false);
        }
    }

    @Override
    public void onRecordingLocked() {
        audioRecordView.getCancelView().setVisibility(View.VISIBLE);
    }

    /**
     * Recordings shorter than one second ("00:00") are dropped.
     */
    @Override
    public void onRecordingCompleted() {
        recordStartMillis = System.currentTimeMillis() - recordStartMillis;
        recordingDuration = GroupChatActivity.formatDuration(recordStartMillis);
        if (recordingCancelled) {
            stopRecordingService(false);
            recordingCancelled = false;
        } else {
            audioRecordView.getCancelView().setVisibility(View.GONE);
            if (recordStartMillis > 0 && !recordingDuration.equalsIgnoreCase("00:00")) {
                stopRecordingService(true);
            }
        }
    }

    @Override
    public void onRecordingCanceled() {
        stopRecordingService(false);
    }

    /**
     * In selection mode, back only leaves selection. After an unarchive, MainActivity comes back
     * to the front before this screen closes.
     */
    @Override
    public void onBackPressed() {
        Utils.hideVirtualKeyboard(this);
        if (longPressLayout.getVisibility() == View.VISIBLE) {
            exitSelectionMode();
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
}
