/*
 * Shows one chat contact's details screen: name, phone, about status, last seen, a strip of recent
 * media, and actions to mute, report, clear the chat, share the contact or save it to the address
 * book. onCreate reads the "user" parcelable into chatUser, binds the views, fills the status from
 * the local record or from the contact's vCard loaded on a worker thread, and builds the media
 * gallery from two local message queries. Mute and report requests go through ContactPresenter,
 * whose results come back through the ContactListCallback methods here. When the session expires,
 * the token is refreshed and onTokenRefreshed repeats the request named in
 * Constants.REFRESH_AUTHTOKEN_CALLBACK_API. Screens started for a result report back through
 * onActivityResult, keyed by request code.
 */
package com.syritor.ui.activities.chatmodule;

import android.app.Activity;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.CursorWrapper;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.PopupMenu;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.syritor.BaseApp;
import com.syritor.R;
import com.syritor.chat.adapter.MediaPreviewAdapter;
import com.syritor.chat.presenter.ContactPresenter;
import com.syritor.database.message.MessageCursor;
import com.syritor.database.message.MessageQuery;
import com.syritor.database.message.Messages;
import com.syritor.database.user.RecordType;
import com.syritor.database.user.UserContract;
import com.syritor.database.user.UserCursor;
import com.syritor.database.user.UserQuery;
import com.syritor.interfaces.chatinterface.ContactListCallback;
import com.syritor.model.chatmodel.ChatDBUser;
import com.syritor.model.chatmodel.Message;
import com.syritor.model.chatmodel.api_responsemodel.ContactListResponseModel;
import com.syritor.model.repository.DataRepository;
import com.syritor.model.response.JsonArrayResponse;
import com.syritor.model.response.RefreshTokenResponse;
import com.syritor.model.response.UserSettings;
import com.syritor.presenter.TokenRefreshPresenter;
import com.syritor.services.chathelper.ChatHelperService;
import com.syritor.util.AppPref;
import com.syritor.util.BasicUtils;
import com.syritor.util.ChatUtils.ChatConnectionHelper;
import com.syritor.util.ChatUtils.ChatUtility;
import com.syritor.util.Constants;
import com.syritor.util.DateUtils;
import com.syritor.util.DisplayDialog;
import com.syritor.util.StringUtility;
import com.syritor.util.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Objects;

import org.jivesoftware.smackx.vcardtemp.VCardManager;
import org.jivesoftware.smackx.vcardtemp.packet.VCard;
import org.jxmpp.jid.impl.JidCreate;

import retrofit2.Response;

/**
 * Almost every handler reads chatUser, so it must be set in onCreate before any click, dialog or
 * presenter callback can run.
 */
public class UserDetailsActivity extends ChatNetworkActivity implements View.OnClickListener, MediaPreviewAdapter.OnMediaClickListener, ContactListCallback {
    private ContactPresenter contactPresenter;
    private AppCompatTextView nameText;
    private AppCompatTextView mobileText;
    private AppCompatTextView aboutText;
    private AppCompatTextView aboutTimeText;
    private ImageView profileImage;
    private ImageButton moreButton;
    private TextView reportText;
    private RecyclerView galleryRecycler;
    private Switch muteSwitch;
    /**
     * The contact this screen shows, taken from the "user" intent extra; saveContactName updates
     * its username in place.
     */
    private ChatDBUser chatUser;
    /**
     * Mirrors the mute switch; muteForPeriod reads it to choose between muting and unmuting.
     */
    private boolean isMuted;
    private LinearLayout addAddressLayout;
    private TextView mediaLinkText;
    private TextView mediaLinkLabel;
    private View mediaLayout;
    /**
     * Backs the gallery adapter; it holds up to ten media messages and may end with a null entry
     * that stands for "more media".
     */
    private List<Message> messages = new ArrayList<>();
    private TokenRefreshPresenter tokenRefreshPresenter;

    /**
     * Finds the views and registers this activity as click listener for each tappable view;
     * onClick then dispatches on the view id.
     */
    private void bindViews() {
        nameText = findViewById(R.id.tv_name);
        mobileText = findViewById(R.id.mobile);
        aboutText = findViewById(R.id.about);
        aboutTimeText = findViewById(R.id.about_time);
        profileImage = findViewById(R.id.user_imgview);
        moreButton = findViewById(R.id.iv_more);
        reportText = findViewById(R.id.tv_report);
        galleryRecycler = findViewById(R.id.rv_galary);

        muteSwitch = findViewById(R.id.us_swMuteNotifications);
        AppCompatTextView lastseenText = findViewById(R.id.tv_lastseen);
        // Throws a NullPointerException when the activity is started without extras; the last-seen
        // row stays hidden unless the extra passes validateString.
        String lastSeen = Objects.requireNonNull(getIntent().getExtras()).getString("lastSeen");
        if (StringUtility.validateString(lastSeen)) {
            lastseenText.setVisibility(View.VISIBLE);
            lastseenText.setText(lastSeen);
        }

        mediaLinkText = findViewById(R.id.mediaLink);
        mediaLinkLabel = findViewById(R.id.tv_medialink);
        mediaLayout = findViewById(R.id.media_layout);
        AppCompatTextView clearChatText = findViewById(R.id.tv_clearchat);
        AppCompatTextView starredText = findViewById(R.id.tv_starred);

        mediaLinkText.setOnClickListener(this);
        mediaLinkLabel.setOnClickListener(this);
        clearChatText.setOnClickListener(this);
        starredText.setOnClickListener(this);
        mobileText.setOnClickListener(this);
        moreButton.setOnClickListener(this);
        addAddressLayout = findViewById(R.id.ll_AddAddress);
        addAddressLayout.setOnClickListener(this);

        reportText.setOnClickListener(this);
    }

    // Loads the status message and its time from the user's vCard on a background thread.
    private String[] fetchStatus() {
        String[] status = new String[2];
        new Thread(() -> loadVCardStatus(status)).start();
        return status;

    }

    /**
     * Toolbar navigation handler, registered in onCreate.
     */
    private void onNavigateBack(View view) {
        onBackPressed();
    }

    /**
     * Called when the user flips the switch, and also by uncheckMute's setChecked(false), which
     * sends an unmute request through muteForPeriod("").
     */
    private void onMuteSwitchChanged(CompoundButton compoundButton, boolean isChecked) {
        isMuted = isChecked;
        onMuteToggled();
    }

    /**
     * Muting first asks for a period through the dialog; unmuting needs no period, so it sends the
     * request at once with an empty one.
     */
    private void onMuteToggled() {
        if (isMuted) {
            showMuteDialog();
        } else {
            muteForPeriod("");
        }
    }

    /**
     * Request code 101 is matched in onActivityResult, where RESULT_OK also closes this screen
     * with RESULT_OK.
     */
    private void openProfileImage(View view) {
        Intent intent = new Intent(UserDetailsActivity.this, ProfileImageActivity.class);
        intent.putExtra("profilePic", chatUser.getProfile_pic());
        startActivityForResult(intent, 101);

    }

    /**
     * The checkbox starts checked, so by default the local chat is deleted before the report is
     * sent; unchecking it keeps the history.
     */
    private void reportUser(CheckBox checkBox, DialogInterface dialog, int id) {
        if (checkBox.isChecked()) {
            ChatUtility.deleteuserChat(chatUser, UserDetailsActivity.this);
        }
        contactPresenter.reportUser(chatUser.getJabberUserName(), false);
    }

    private void showReportDialog(String title, String checkboxMessage) {
        View dialogView = View.inflate(this, R.layout.checkbox, null);
        CheckBox checkBox = dialogView.findViewById(R.id.checkbox);
        checkBox.setChecked(true);
        checkBox.setText(checkboxMessage);


        // setCancelable(false) means only the Report or Cancel button can close the dialog.
        AlertDialog.Builder builder = new AlertDialog.Builder(this,
                R.style.AlertDialogTheme1);
        builder.setMessage(title)
                .setView(dialogView)
                .setCancelable(false)
                .setPositiveButton(getString(R.string.report), (dialog, id) -> reportUser(checkBox, dialog, id))
                .setNegativeButton(getString(R.string.cancel), (dialog, id) -> dialog.cancel());
        builder.show();


    }

    /**
     * Builds the key/value map DisplayDialog.show expects; the action tag marks this as the
     * clear-chat request, and the two input hints are empty.
     */
    private void showClearChatDialog() {
        HashMap<String, Object> hashMap = new HashMap<>();
        hashMap.put("DAILOGTITLE", getString(R.string.clear_chat));
        hashMap.put("DAILOGMESSAGE", getString(R.string.sure_want_chat_clear));
        hashMap.put("DAILOGINPT1HINT", "");
        hashMap.put("DAILOGINPT2HINT", "");
        hashMap.put("DAILOGPOSITIVEMSG", getResources().getString(R.string.ok));
        hashMap.put("DAILOGNEGATIVEMSG", getResources().getString(R.string.cancel));
        hashMap.put("DAILOGACTION", "ACTION_DELETE_USERCHAT");
        DisplayDialog displayDialog = new DisplayDialog(this);
        displayDialog.show(hashMap);
    }

    /**
     * Reuses the chat screen's menu but hides the starred entry and forces the share-contact entry
     * visible.
     */
    private void showMoreMenu() {
        PopupMenu popupMenu = new PopupMenu(this, moreButton);
        Menu menu = popupMenu.getMenu();
        MenuInflater inflater = popupMenu.getMenuInflater();
        inflater.inflate(R.menu.chat_menu, menu);
        MenuItem item = menu.findItem(R.id.stared_chat);
        MenuItem item2 = menu.findItem(R.id.share_contact);
        item.setVisible(false);
        item2.setVisible(true);
        popupMenu.setOnMenuItemClickListener(this::onMenuItemSelected);
        popupMenu.show();
    }

    private boolean onMenuItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.share_contact) {
            shareContact();
        }
        return true;
    }

    /**
     * Request code 35 is handled in onActivityResult, which sends this contact to each chosen
     * recipient.
     */
    private void shareContact() {
        Intent intent = new Intent(this, ForwardContactActivity.class);
        startActivityForResult(intent, 35);
    }

    /**
     * Gives the suffix appended to a shared contact's text: a fixed decorative prefix plus the
     * configured secret-message time, only when secret mode is on for this contact, otherwise an
     * empty string. With no saved settings the time part is empty but the prefix is still added.
     */
    private String getSecretTimerText() {
        UserSettings settings = new DataRepository().getUserSettings();
        String text = settings != null ? settings.getSecretMsgTime() : "";
        boolean isSecret = AppPref.getDescreat(chatUser.getJabberUserName());
        return isSecret ? "\u0f3c  \u0c66 \u2038 \u0c66  \u0f3d" + text : "";
    }

    /**
     * Writes the vCard status message and time into the two slots of status, and shows them on the
     * main thread. If the lookup or Long.parseLong of the time fails, both slots are set to empty
     * strings.
     */
    private void loadVCardStatus(String[] status) {
        try {
            VCardManager vCardManager = VCardManager.getInstanceFor(ChatConnectionHelper.connection);
            VCard vCard = vCardManager.loadVCard(JidCreate.entityBareFrom(chatUser.getJabberUserName() + "@chat.example"));
            status[0] = vCard.getField("statusMessage");
            status[1] = vCard.getField("statusTime");
            // The about text is shown before the time is parsed, so if parsing the time fails, the
            // status text stays on screen while both slots are reset.
            String about = Utils.getIdOfString(status[0], this);
            // Views may only be changed on the main thread, so each result is posted with
            // runOnUiThread.
            runOnUiThread(() -> aboutText.setText(about));
            String time = DateUtils.getfulldatewithtime(Long.parseLong(status[1]));
            runOnUiThread(() -> aboutTimeText.setText(time));
        } catch (Exception e1) {
            e1.printStackTrace();
            status[0] = "";
            status[1] = "";
        }
    }

    /**
     * Queries the local message table for this contact's one-to-one media: messages sent to or
     * from the contact, whose action is one of the three media states, not in a group, and not a
     * location, reply, document, contact, crypto or audio message. The row types for the contact's
     * side are compared in lower case, the user's own types as their enum names. With forCount
     * false it loads the newest ten into messages; with forCount true it shows the total count.
     */
    private void loadChatMessages(boolean forCount) {
        MessageQuery messageQuery = new MessageQuery();
        messageQuery.openParen();
        messageQuery.whereFromUserIn(chatUser.getJabberUserName());
        messageQuery.or();
        messageQuery.whereToUserIn(chatUser.getJabberUserName());
        messageQuery.closeParen();
        messageQuery.and();
        messageQuery.openParen();
        messageQuery.whereActionIn(ChatConnectionHelper.MultiMediaAction.DOWNLOADINGDONE.name().toLowerCase());
        messageQuery.or();
        messageQuery.whereActionIn(ChatConnectionHelper.MultiMediaAction.SECRETTIMER.name().toLowerCase());
        messageQuery.or();
        messageQuery.whereActionIn(ChatConnectionHelper.MultiMediaAction.COMPLETEUPLOADINGDONE.name().toLowerCase());
        messageQuery.closeParen();
        messageQuery.and();
        messageQuery.whereIsGroupIn("0");  //0 For non group Message
        messageQuery.and();
        messageQuery.whereMsgTypeNotIn(ChatConnectionHelper.Type.LOCATION_ME.name());
        messageQuery.and();
        messageQuery.whereMsgTypeNotIn(ChatConnectionHelper.Type.REPLY_ME.name());
        messageQuery.and();
        messageQuery.whereMsgTypeNotIn(ChatConnectionHelper.Type.REPLY_USER.name().toLowerCase());
        messageQuery.and();
        messageQuery.whereMsgTypeNotIn(ChatConnectionHelper.Type.LOCATION_USER.name().toLowerCase());
        messageQuery.and();
        messageQuery.whereMsgTypeNotIn(ChatConnectionHelper.Type.DOC_ME.name());
        messageQuery.and();
        messageQuery.whereMsgTypeNotIn(ChatConnectionHelper.Type.DOC_USER.name().toLowerCase());
        messageQuery.and();
        messageQuery.whereMsgTypeNotIn(ChatConnectionHelper.Type.CONTACT_ME.name());
        messageQuery.and();
        messageQuery.whereMsgTypeNotIn(ChatConnectionHelper.Type.CONTACT_USER.name().toLowerCase());
        messageQuery.and();
        messageQuery.whereMsgTypeNotIn(ChatConnectionHelper.Type.CRYPTO_SENT_ME.name());
        messageQuery.and();
        messageQuery.whereMsgTypeNotIn(ChatConnectionHelper.Type.VIEW_TYPE_CRYPTO_RECIEVE_USER.name().toLowerCase());
        messageQuery.and();
        messageQuery.whereMsgTypeNotIn(ChatConnectionHelper.Type.AUDIO_ME.name());
        messageQuery.and();
        messageQuery.whereMsgTypeNotIn(ChatConnectionHelper.Type.AUDIO_USER.name().toLowerCase());
        if (!forCount) {
            // "0,10" means offset 0, at most 10 rows; together with the descending timestamp order
            // it takes the ten newest.
            messageQuery.limit("0,10");
            MessageCursor messageCursor = messageQuery.queryWithArgs(getContentResolver(), Messages.COLUMNS, "utc_timestamp DESC");
            if (messageCursor.moveToFirst()) {
                do {
                    Message message = ChatUtility.getMessageFromCursor(messageCursor, UserDetailsActivity.this);
                    // Only rows whose body parses as JSON enter the gallery, so fewer than ten
                    // items can appear even when ten rows match.
                    if (BasicUtils.isValidJson(message.getMsg()))
                        messages.add(message);
                } while (messageCursor.moveToNext());
            }
            if (!messageCursor.isClosed())
                messageCursor.close();
        } else {
            // Same filter without the limit, so getCount gives the full total.
            CursorWrapper cursorWrapper = messageQuery.queryWithArgs(getContentResolver(), Messages.COLUMNS, "utc_timestamp DESC");
            if (cursorWrapper.moveToFirst()) {
                int cnt = cursorWrapper.getCount();
                mediaLinkText.setText(cnt + "");
                mediaLayout.setVisibility(View.VISIBLE);
                mediaLinkLabel.setVisibility(View.GONE);
                // Example: 15 matching rows gives the text "15" and a null entry after the loaded
                // items; onMediaSelected treats that null as a request for the full media screen.
                // With 10 or fewer, no null is added.
                if (cnt > 10)
                    messages.add(null);
            }
            if (!cursorWrapper.isClosed())
                cursorWrapper.close();
        }
    }

    /**
     * Looks up the local user row with this Jabber name and type "1"; returns null when no row
     * matches. The cursor is closed in either case.
     */
    private ChatDBUser findChatUser(String jid, String name) {
        UserQuery userQuery = new UserQuery();
        userQuery.whereEjabberUsernameIn(jid);
        userQuery.and();
        userQuery.whereTypeIn("1");
        UserCursor userCursor = userQuery.query(getContentResolver());
        ChatDBUser chatDBUser = null;
        if (userCursor.moveToFirst()) {
            chatDBUser = getChatUser2(userCursor);
        }
        if (!userCursor.isClosed())
            userCursor.close();
        return chatDBUser;
    }

    /**
     * addUpdateNameToDB decides the outcome: with values returned, the row is inserted, the
     * contact is added and the add-to-contacts row hidden; with null, only the on-screen name
     * changes.
     */
    private void saveContactName(String str, String jidUserName) {
        ContentValues contentValues = ChatUtility.addUpdateNameToDB(this, jidUserName, str);
        if (contentValues != null) {
            getContentResolver().insert(UserContract.CONTENT_URI, contentValues);
            ChatUtility.addContactToDB(this, jidUserName, str);
            nameText.setText(str);
            // Also renames the stored row's object and chatUser, so later shares use the new name.
            ChatDBUser user = findChatUser(chatUser.getJabberUserName(), str);
            if (user != null)
                user.setUsername(str);
            chatUser.setUsername(str);
            addAddressLayout.setVisibility(View.GONE);
        } else {
            nameText.setText(str);
        }
    }

    @Override
    protected void onActivityResult(int i, int i2, Intent intent) {
        super.onActivityResult(i, i2, intent);
        // A cancelled result returns before any request code is handled, so the handlers below may
        // assume the screen finished with a result.
        if (i2 == RESULT_CANCELED) {
            return;
        }
        switch (i) {
            case 35:
                // The picker returns the chosen recipients under "to_user"; a missing list ends
                // handling.
                List<ChatDBUser> list = intent.getParcelableArrayListExtra("to_user");
                if (list == null)
                    return;
                for (ChatDBUser chatUser : list) {
                    // Each recipient gets this contact's phone number as a CONTACT_ME message,
                    // with the shown name plus the secret-timer suffix as text.
                    ChatHelperService.sendMultimediaWithJson(this, this.chatUser.getPhone_number(), ChatConnectionHelper.Type.CONTACT_ME, chatUser.getJabberUserName(), nameText.getText() + getSecretTimerText(), -1, false);
                }
                // One recipient opens that chat directly; any other count, including an empty
                // list, closes this screen with RESULT_OK.
                if (list.size() == 1)
                    ChatUtility.redirectedToChat(this, list.get(0).getJabberUserName());
                else {
                    setResult(RESULT_OK);
                    finish();
                }
                break;
            case 101:
                if (i2 == RESULT_OK) {
                    setResult(RESULT_OK);
                    finish();
                }
                break;
            case 3445:
                // Reads the display_name column of the returned contact URI and saves it as this
                // contact's name; when the cursor is empty, nothing is saved.
                Uri uri = intent.getData();
                String name = "";
                Cursor cursor = getContentResolver().query(uri, null, null, null, null);
                if (cursor.moveToFirst()) {
                    int nameIndex = cursor.getColumnIndex("display_name");
                    name = cursor.getString(nameIndex);
                    saveContactName(name, chatUser.getJabberUserName());
                }
                if (!cursor.isClosed())
                    cursor.close();
        }
    }

    @Override
    public void onClick(View view) {
        // Tapping the back arrow or the phone number both leave the screen.
        switch (view.getId()) {
            case R.id.iv_more:
                showMoreMenu();
                break;
            case R.id.toolbar_back:
            case R.id.mobile:
                onBackPressed();
                break;
            case R.id.tv_clearchat:
                showClearChatDialog();
                break;
            case R.id.tv_starred:
                startActivity(StaredActivity.createIntent(this, chatUser));
                break;
            case R.id.mediaLink:
            case R.id.tv_medialink:
                // -1 and the USER record type select the one-to-one media list of this contact.
                startActivity(MediaScreenActivity.createIntent(this, chatUser.getJabberUserName(), -1, RecordType.USER.ordinal()));
                break;
            case R.id.tv_report:
                showReportDialog(getString(R.string.reporttitle), getString(R.string.reportcheckboxmsg));
                break;
            case R.id.ll_AddAddress:
                addContact();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_details_new);

        bindViews();

        profileImage.setOnClickListener(this::openProfileImage);

        if (getIntent() != null) {
            // chatUser must be read before any of the lines below, since they all use it.
            chatUser = getIntent().getParcelableExtra("user");
            contactPresenter = new ContactPresenter(BaseApp.getInstance(), this, UserDetailsActivity.this);
            tokenRefreshPresenter = new TokenRefreshPresenter();
            tokenRefreshPresenter.setView(this);
            // The initial state is set before the listener is attached, so restoring the saved
            // mute flag does not start a mute request.
            muteSwitch.setChecked(ChatUtility.getIsMute(this, chatUser.getJabberUserName()));
            muteSwitch.setOnCheckedChangeListener(this::onMuteSwitchChanged);
            Toolbar mToolbar = findViewById(R.id.toolbar);
            setSupportActionBar(mToolbar);
            Objects.requireNonNull(getSupportActionBar()).setDisplayHomeAsUpEnabled(true);
            mToolbar.setNavigationOnClickListener(this::onNavigateBack);
            // Without a usable stored name, the Jabber user name is shown and the add-to-contacts
            // row is offered.
            if (!StringUtility.validateString(chatUser.getUsername())) {
                nameText.setText(chatUser.getJabberUserName());
                addAddressLayout.setVisibility(View.VISIBLE);
            } else {
                nameText.setText(StringUtility.firstLetterCaps(chatUser.getUsername()));
            }
            mobileText.setText(chatUser.getPhone_number());
            // The status block shows only when the contact shares a status; otherwise the about
            // views and heading are hidden.
            if (chatUser.isStatus()) {
                String[] status = fetchStatus();
                // With an empty first slot, the locally stored status message is used; if that is
                // empty too, a background refresh of all users starts and the default message
                // shows for now.
                if (!StringUtility.validateString(status[0])) {
                    if (StringUtility.validateString(chatUser.getStatusMesage())) {
                        aboutText.setText(Utils.getIdOfString(chatUser.getStatusMesage(), this));
                    } else {
                        new Thread(this::refreshAllUsers).start();
                        aboutText.setText(getString(R.string.defaultstatusmessage));
                    }
                    // The status time is preferred; the last message time is the fallback, and
                    // when both are empty the time view keeps its layout text.
                    if (StringUtility.validateString(chatUser.getStatusMesageTime())) {
                        aboutTimeText.setText(DateUtils.getfulldatewithtime(Long.parseLong(chatUser.getStatusMesageTime())));
                    } else if (StringUtility.validateString(chatUser.getLastMessagetime())) {
                        aboutTimeText.setText(DateUtils.getfulldatewithtime(Long.parseLong(chatUser.getLastMessagetime())));
                    }
                }
            } else {
                aboutText.setVisibility(View.GONE);
                aboutTimeText.setVisibility(View.GONE);
                findViewById(R.id.tv_aboutheading).setVisibility(View.GONE);
            }
        }
        ImageView default_user_imgview = findViewById(R.id.default_user_imgview);
        // An empty picture path makes setProfileImage fall back to the default image.
        if (chatUser.isProfile()) {
            ChatUtility.setProfileImage(profileImage, chatUser.getProfile_pic(), default_user_imgview, R.drawable.ic_user_);
        } else {
            ChatUtility.setProfileImage(profileImage, "", default_user_imgview, R.drawable.ic_user_);
        }
        setupGallery();
    }

    private void refreshAllUsers() {
        ChatUtility.refreshAllUsers(UserDetailsActivity.this);
    }

    /**
     * The first page is loaded before the adapter is attached; the count query runs afterwards and
     * may append the null "more" entry to the same list.
     */
    private void setupGallery() {
        loadChatMessages(false);
        MediaPreviewAdapter mediaPreviewAdapter = new MediaPreviewAdapter(messages, this, this, 0);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
        galleryRecycler.setLayoutManager(layoutManager);
        // A zero change duration stops item updates from running the change animation.
        Objects.requireNonNull(galleryRecycler.getItemAnimator()).setChangeDuration(0);
        galleryRecycler.setAdapter(mediaPreviewAdapter);
        loadChatMessages(true);
    }

    @Override
    public void onTokenRefreshed(Response<JsonArrayResponse<RefreshTokenResponse>> refreshTokenResponseResponse) {
        DataRepository.storeToken(refreshTokenResponseResponse);
        if (Constants.REFRESH_AUTHTOKEN_CALLBACK_API.equalsIgnoreCase("SETMUTEUSER")) {
            try {
                onMuteToggled();
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (Constants.REFRESH_AUTHTOKEN_CALLBACK_API.equalsIgnoreCase("SETREPORT")) {
            try {
                contactPresenter.reportUser(chatUser.getJabberUserName(), false);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onContactsLoaded(ContactListResponseModel contactListResponseModel) {
        onBackPressed();
    }

    @Override
    public void onContactListError(String contactListResponseModel) {
        onMessage(contactListResponseModel);
        muteSwitch.setOnCheckedChangeListener(null);
        muteSwitch.setChecked(!muteSwitch.isChecked());
        isMuted = muteSwitch.isChecked();
        muteSwitch.setOnCheckedChangeListener(this::onMuteSwitchChanged);
    }

    @Override
    public void onContactsSynced(ContactListResponseModel contactListResponseModel) {
        ChatUtility.updateMuteStatusinDB(chatUser.getJabberUserName(), muteSwitch.isChecked(), UserDetailsActivity.this);
    }

    @Override
    public void onSessionExpired() {
        tokenRefreshPresenter.refreshToken();
    }

    @Override
    public void onContactListEmpty() {
        onBackPressed();
    }

    @Override
    public void onMediaSelected(Message message) {
        if (message != null) {
            startActivity(ImageSlider.createIntent(this, chatUser.getJabberUserName(), message.get_id(), RecordType.USER.ordinal()));
        } else {
            mediaLinkText.performClick();
        }
    }

    @Override
    public void onMessage(String message) {
        Utils.showMessage(message);
    }

    @Override
    public void onLoading(boolean loading) {
        showProgress(loading);
    }

    @Override
    public Activity getContext() {
        return this;
    }

    /**
     * When muting, the mute ends at the current UTC time plus the period: "8hours" adds 28,800,000
     * ms, "1weeks" adds 604,800,000 ms, and "1years" adds 366 days, or 31,622,400,000 ms. That
     * last value is past the int range, hence the long literal. Any other period leaves the end
     * time 0. Unmuting skips the local update. Both cases send the request through the presenter.
     */
    public void muteForPeriod(String period) {
        if (isMuted) {
            double newUTC = 0;
            switch (period) {
                case "1years":
                    newUTC = DateUtils.getCurrentUTC() + (366L * 24 * 3600 * 1000);  // milisecond
                    break;
                case "8hours":
                    newUTC = DateUtils.getCurrentUTC() + (8 * 3600 * 1000);
                    break;
                case "1weeks":
                    newUTC = DateUtils.getCurrentUTC() + (7L * 24 * 3600 * 1000);
                    break;
            }

            ChatUtility.updateMuteTime(this, chatUser.getJabberUserName(), newUTC + "", period);
        }

        contactPresenter.muteUser2(chatUser.getJabberUserName(), isMuted, period);
    }

    /**
     * Asks for a mute period with "8hours" preselected; the chosen period is meant to reach
     * muteForPeriod.
     */
    void showMuteDialog() {
        HashMap<String, Object> hashMap = new HashMap<>();
        hashMap.put("DAILOGTITLE", getResources().getString(R.string.mute_notification_for));
        hashMap.put("DAILOGMESSAGE", "");
        hashMap.put("DAILOGINPT1HINT", "");
        hashMap.put("DAILOGINPT2HINT", "");
        hashMap.put("DAILOGPOSITIVEMSG", getResources().getString(R.string.ok));
        hashMap.put("DAILOGNEGATIVEMSG", getResources().getString(R.string.cancel));
        hashMap.put("DAILOGACTION", "ACTION_MUTE");
        hashMap.put("SELECTED", "8hours");
        DisplayDialog displayDialog = new DisplayDialog(this);
        displayDialog.show(hashMap);
    }

    /**
     * Unchecking the switch fires onMuteSwitchChanged, which sends an unmute request.
     */
    public void uncheckMute() {
        muteSwitch.setChecked(false);
    }

    public void addContact() {
        // Adds this Jabber user as a contact with an empty name.
        ChatUtility.addContact(this, "", chatUser.getJabberUserName());
    }

    /**
     * Clears the stored chat with this contact, then leaves the screen.
     */
    public void clearChat() {
        ChatUtility.clearuserChat(chatUser, UserDetailsActivity.this);
        onBackPressed();
    }
}
