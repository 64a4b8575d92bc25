/*
 * Shows and edits the settings of one group chat, broadcast list or channel, picked by the
 * "groupId" extra. onCreate reads the extras, initViews wires every presenter back to this
 * activity and asks for the group info, onGroupInfoLoaded fills the views by group type and by the
 * current user's role and then requests the first page of members, and onGroupMembersLoaded fills
 * or extends the member list. Edits to the name, about text, photo, mute and self-destruct
 * settings are held in fields until the Done button calls deleteOrSaveGroup; the success callbacks
 * then write the changes to the local database and close the screen. Flags such as
 * isDeletingGroup, isRemovingMember, isNameChanged and isSelfDestructChanged decide which branch a
 * shared success callback takes. onTokenRefreshed replays the request named in
 * Constants.REFRESH_AUTHTOKEN_CALLBACK_API after a session expiry.
 */
package com.syritor.ui.activities.chatmodule;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.CursorWrapper;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatImageButton;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.amazonaws.services.s3.AmazonS3;
import com.amazonaws.services.s3.model.DeleteObjectRequest;
import com.syritor.BaseApp;
import com.syritor.R;
import com.syritor.database.message.MessageCursor;
import com.syritor.database.message.MessageQuery;
import com.syritor.database.message.Messages;
import com.syritor.database.user.RecordType;
import com.syritor.chat.adapter.GroupMemberAdapter;
import com.syritor.chat.adapter.MediaPreviewAdapter;
import com.syritor.interfaces.chatinterface.ChatActionCallback;
import com.syritor.interfaces.chatinterface.ContactListCallback;
import com.syritor.interfaces.chatinterface.DataResponseCallback;
import com.syritor.interfaces.chatinterface.GenericResponseCallback;
import com.syritor.interfaces.chatinterface.GroupInfoCallback;
import com.syritor.interfaces.chatinterface.ItemChangeListener;
import com.syritor.interfaces.chatinterface.MediaMessageUploadCallback;
import com.syritor.model.camera.MediaData;
import com.syritor.model.chatmodel.Message;
import com.syritor.model.chatmodel.api_requestmodel.UpdateGroupInfoByMember;
import com.syritor.model.chatmodel.api_requestmodel.UpdateGroupInfoRequest;
import com.syritor.model.chatmodel.api_requestmodel.UpdateGroupMemberRequest;
import com.syritor.model.chatmodel.api_responsemodel.ContactListResponseModel;
import com.syritor.model.chatmodel.api_responsemodel.GroupInfoResponse;
import com.syritor.model.chatmodel.api_responsemodel.GroupMemberListResponse;
import com.syritor.model.repository.DataRepository;
import com.syritor.model.request.UploadRequest;
import com.syritor.model.response.JsonArrayResponse;
import com.syritor.model.response.RefreshTokenResponse;
import com.syritor.presenter.MediaUploadPresenter;
import com.syritor.presenter.TokenRefreshPresenter;
import com.syritor.chat.presenter.ContactPresenter;
import com.syritor.chat.presenter.GroupInfoPresenter;
import com.syritor.chat.presenter.GroupMemberPresenter;
import com.syritor.chat.presenter.GroupMemberPresenter2;
import com.syritor.chat.presenter.GroupUpdatePresenter;
import com.syritor.services.chathelper.ChatSendMediaMessage;
import com.syritor.ui.activities.camera.CameraGalleryActivity;
import com.syritor.ui.widget.CustomInputEditTextRegular;
import com.syritor.ui.widget.CustomTextViewMedium;
import com.syritor.ui.widget.CustomTextViewRegular;
import com.syritor.util.AppPref;
import com.syritor.util.BasicUtils;
import com.syritor.util.ChatUtils.ChatConnectionHelper;
import com.syritor.util.ChatUtils.ChatUtility;
import com.syritor.util.ChatUtils.ImageUtils;
import com.syritor.util.Constants;
import com.syritor.util.DisplayDialog;
import com.syritor.util.SUtils;
import com.syritor.util.StringUtility;
import com.syritor.util.Utils;
import com.gun0912.tedpermission.PermissionListener;
import com.gun0912.tedpermission.TedPermission;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;
import com.suke.widget.SwitchButton;

import okhttp3.ResponseBody;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Objects;

import org.json.JSONArray;

import retrofit2.Response;

/**
 * The lint suppression covers the String.format calls with %d in the member count texts, which
 * format with the default locale. The class implements the callback interfaces itself so that each
 * presenter created in initViews can report back to this same instance through setView(this).
 */
@SuppressLint("DefaultLocale")

public class GroupSettingActivity extends ChatNetworkActivity implements View.OnClickListener, ItemChangeListener,
        GroupInfoCallback,
        GenericResponseCallback, ChatActionCallback, DataResponseCallback, MediaPreviewAdapter.OnMediaClickListener,
        ContactListCallback, MediaMessageUploadCallback {

    /**
     * Null until onGroupInfoLoaded runs; selfDestructChangeListener, deleteOrSaveGroup and the
     * Done click for channels read it, so they need the group info loaded first.
     */
    private GroupInfoResponse.GroupInfo groupInfo;
    private GroupInfoPresenter groupListPresenter;
    private RecyclerView membersRecyclerView;
    private GroupMemberAdapter memberAdapter;
    private AppCompatImageView deleteGroupIcon, defaultImageView, groupImageView, editPhotoIcon, editAboutIcon;
    private LinearLayout selfDestructRow, selfDestructLayout, exitGroupLayout, addMemberLayout, reportLayout, muteLayout, aboutLayout, membersLayout, selfDestructCard;
    /**
     * removedUserName is set before every remove call so that onDataSuccess and the token-refresh
     * replay know whose membership changed. originalGroupName is the baseline for the
     * case-insensitive isNameChanged check, and for broadcasts it holds the participant-count
     * label rather than a real name.
     */
    private String removedUserName = "", originalGroupName = "";
    /**
     * The member last acted on through the adapter callbacks; onGenericResponse flips its admin
     * flag and pushes it back into the adapter.
     */
    private GroupMemberListResponse.Members selectedMember;
    private LinearLayout groupLinkLayout;
    private TextView mediaLinkText, actionBarTitle;
    private SwitchButton selfDestructSwitch, muteSwitch;
    private CustomInputEditTextRegular aboutEditText;
    private MediaUploadPresenter imageUploader;
    private RecyclerView mediaRecyclerView;
    private GroupMemberPresenter2 apiService;
    private AppCompatTextView createdAtText, groupNameText;
    private GroupUpdatePresenter groupUpdatePresenter;
    private AppCompatEditText editNameField;
    private CustomTextViewMedium doneButton;
    /**
     * imagePath is the twice-compressed file handed to the uploader; localImagePath is the
     * once-compressed file that onMediaUploaded shows as the preview.
     */
    private String imagePath = "", localImagePath = "";
    private RelativeLayout editNameLayout;
    private AppCompatTextView selfDestructText;
    public ProgressBar progressBar;
    private CustomTextViewRegular aboutText;
    private AppCompatTextView memberCountText;
    /**
     * A non-empty newImageUrl marks that a new photo finished uploading, which makes the save
     * callbacks write groupImageKey to the database. groupImageKey is the storage key of the
     * current photo, and groupProfilePicUrl is the value sent in the update requests.
     */
    private String newImageUrl = "", groupImageKey = "", groupProfilePicUrl = "";
    /**
     * isSelfAdmin starts as the current user's admin flag, but onItemChanged overwrites it with
     * the selected member's flag, and the token-refresh replay uses whatever value it holds at
     * that moment.
     */
    private boolean isSelfAdmin, isLeader;
    boolean isChannel = false, isAboutChanged = false;
    private AppCompatTextView showMoreText, deleteGroupText;
    private CustomTextViewRegular inviteText;
    int channelMemberCount = 0;
    /**
     * Seconds for self-destructing messages; set from the stored timing in onGroupInfoLoaded or
     * from the chosen label in onSelfDestructTimerSet, and sent in the owner update request.
     */
    private int selfDestructSeconds;
    private String groupId;
    String inviteLink = "";
    /**
     * isOwner copies isLeader in onGroupInfoLoaded and decides between the owner and the member
     * update request in deleteOrSaveGroup.
     */
    private boolean isMuted = true, isBlocked = true, isOwner = false;
    /**
     * These flags route the shared success callbacks; each one is cleared by the branch that
     * consumes it, except isRemovingMember, which onDataSuccess clears only after the row is
     * removed.
     */
    private boolean isRemovingMember = false, isDeletingGroup = false, isNameChanged = false, isSelfDestructChanged = false;
    /**
     * membersPage is the next page to request and moves forward only while members remain to load.
     * addMemberMode comes from the IS_ADD_MEMBER extra, or is -1 when that extra is absent.
     */
    private int membersPage = 1, membersPageSize = 20, removePosition = 0, addMemberMode;
    /**
     * Backs the media preview adapter: up to ten messages from the database, plus one trailing
     * null entry when more exist.
     */
    private List<Message> messages = new ArrayList<>();
    private TokenRefreshPresenter loadingPresenter;
    private ContactPresenter reportPresenter;
    private boolean isBroadcast = false;
    private GroupMemberPresenter memberRemovePresenter;
    private boolean reportChecked = false;
    private View mediaLayout;

    /**
     * Runs once the camera and storage permissions are granted, opening the picker for a single
     * image with request code 1, which onActivityResult handles. A denial does nothing, so the
     * photo stays as it was.
     */
    private PermissionListener permissionListener = new PermissionListener() {
        @Override
        public void onPermissionGranted() {
            Intent intent = new Intent(GroupSettingActivity.this, CameraGalleryActivity.class);
            intent.putExtra("isGallery", false);
            intent.putExtra("isImageOnly", true);
            intent.putExtra("isMultiSelect", false);
            startActivityForResult(intent, 1);
        }

        @Override
        public void onPermissionDenied(List<String> deniedPermissions) {
        }

    };

    /**
     * Acts only for channels: it swaps in channel wording and rebuilds the invite link with the
     * channel host, replacing the group link built in onCreate, and shows the count kept in
     * channelMemberCount.
     */
    private void updateChannelViews() {
        if (isChannel) {
            actionBarTitle.setText(getString(R.string.channelsettings));
            deleteGroupText.setText(getString(R.string.delete_channel));
            // The invite path joins the group id, "/inviter/" and the current user's stored name,
            // then passes that string through SUtils.encryptUrl.
            inviteLink = "http://channel.chatapp.example/" + SUtils.encryptUrl(groupId + "/inviter/" + AppPref.getPreferences(this, "user_xampname"));
            memberCountText.setText(String.format("%s (%d)", getString(R.string.channelmembers), channelMemberCount));
        }
    }

    /**
     * Stores the row position and member so that removeSelectedMember and onDataSuccess can act on
     * them later. The message fills the [MEMBER] and [GROUP] placeholders, while broadcasts use
     * separate text that has only [MEMBER].
     */
    private void showRemoveMemberDialog(int position, Object data) {
        removePosition = position;
        selectedMember = (GroupMemberListResponse.Members) data;

        String msg;
        msg = getResources().getString(R.string.remove_member_confirmation);
        msg = msg.replace("[MEMBER]", ChatUtility.getUserName(selectedMember.getUserId(), this));
        msg = msg.replace("[GROUP]", groupNameText.getText().toString());
        if (isBroadcast) {
            msg = getResources().getString(R.string.remove_member_broadcast_confirmation);
            msg = msg.replace("[MEMBER]", ChatUtility.getUserName(selectedMember.getUserId(), this));
        }
        HashMap<String, Object> valuesMap = new HashMap<>();
        valuesMap.put("DAILOGTITLE", getResources().getString(R.string.remove_member));
        valuesMap.put("DAILOGMESSAGE", msg);
        valuesMap.put("DAILOGINPT1HINT", "");
        valuesMap.put("DAILOGINPT2HINT", "");
        valuesMap.put("DAILOGPOSITIVEMSG", getResources().getString(R.string.ok));
        valuesMap.put("DAILOGNEGATIVEMSG", getResources().getString(R.string.cancel));
        valuesMap.put("DAILOGACTION", "ACTION_REMOVEMEMBER");
        // The dialog is shown only when the member is not a leader, so a leader row starts no
        // removal flow.
        if (selectedMember == null || !selectedMember.isLeader() == true)
            new DisplayDialog(this).show(valuesMap);
    }

    /**
     * The checkbox starts ticked with the second argument as its label; when Report is pressed,
     * onReportConfirmed records the tick and sends the report. The dialog can't be dismissed by
     * tapping outside it.
     */
    private void showReportDialog(String message, String title) {
        View checkBoxView = View.inflate(this, R.layout.checkbox, null);
        CheckBox checkBox = checkBoxView.findViewById(R.id.checkbox);
        checkBox.setChecked(true);
        checkBox.setText(title);

        AlertDialog.Builder alertDialog = new AlertDialog.Builder(this, R.style.AlertDialogTheme1);
        alertDialog.setMessage(message)
                .setView(checkBoxView)
                .setCancelable(false)
                .setPositiveButton(getString(R.string.report), (dialog, which) -> onReportConfirmed(checkBox, dialog, which))
                .setNegativeButton(getString(R.string.cancel), (dialog, which) -> dialog.cancel());
        alertDialog.show();
    }

    /**
     * Having a "groupName" extra makes the member callbacks treat the screen as a broadcast list:
     * the title shows recipients and the name row shows a participant count.
     */
    public static Intent buildGroupNameIntent(Context context, int isAddMember, String groupId, String groupName) {
        Intent intent = new Intent(context, GroupSettingActivity.class);
        intent.putExtra("groupId", groupId);
        intent.putExtra("com.syritor.IS_ADD_MEMBER", isAddMember);
        intent.putExtra("groupName", groupName);
        return intent;
    }

    /**
     * isAddMember becomes addMemberMode, where 102 shows the add-member and invite rows at start;
     * isMute is read back in onGroupInfoLoaded to set the mute switch.
     */
    public static Intent buildAddMemberIntent(Context context, int isAddMember, String groupId, boolean isMute) {
        Intent intent = new Intent(context, GroupSettingActivity.class);
        intent.putExtra("com.syritor.IS_ADD_MEMBER", isAddMember);
        intent.putExtra("groupId", groupId);
        intent.putExtra("isMute", isMute);
        return intent;
    }

    /**
     * Leaves out IS_ADD_MEMBER, so onCreate sets addMemberMode to -1, which keeps the settings
     * container visible and turns the self-destruct switch off for leaders and admins.
     */
    public static Intent buildMuteIntent(Context context, String groupId, boolean isMute) {
        Intent intent = new Intent(context, GroupSettingActivity.class);
        intent.putExtra("groupId", groupId);
        intent.putExtra("isMute", isMute);
        return intent;
    }

    /**
     * With true it only shows a delete confirmation tagged ACTION_DELETEGROUP; with false it
     * checks the name and sends the save. onTokenRefreshed calls it again with isDeletingGroup, so
     * a replayed delete shows the confirmation again.
     */
    private void deleteOrSaveGroup(boolean deletePopup) {
        if (deletePopup) {

             HashMap<String, Object> valuesMap = new HashMap<>();
            // Private groups get group or broadcast wording, depending on isBroadcast; anything
            // else is treated as a channel.
            if (groupInfo.getIsPrivate()) {
                    if (!isBroadcast) {
                        valuesMap.put("DAILOGTITLE", getString(R.string.delete_group));
                        valuesMap.put("DAILOGMESSAGE", getString(R.string.sure_want_delete));
                    } else {
                        valuesMap.put("DAILOGTITLE", getString(R.string.delete_broadcastgroup));
                        valuesMap.put("DAILOGMESSAGE", getString(R.string.sure_want_delete_broadcast));
                    }
                } else {
                valuesMap.put("DAILOGTITLE", getString(R.string.delete_channel));
                valuesMap.put("DAILOGMESSAGE", getString(R.string.sure_want_delete_channel));
            }
            valuesMap.put("DAILOGINPT1HINT", "");
            valuesMap.put("DAILOGINPT2HINT", "");
            valuesMap.put("DAILOGPOSITIVEMSG", getResources().getString(R.string.ok));
            valuesMap.put("DAILOGNEGATIVEMSG", getResources().getString(R.string.cancel));
            valuesMap.put("DAILOGACTION", "ACTION_DELETEGROUP");
            new DisplayDialog(this).show(valuesMap);
        } else {
            // An invalid name re-enables Done, which the click handler disabled before calling
            // here, so the user can fix the name and retry.
            if (StringUtility.validateString(editNameField.getText().toString())) {
                if (!isBroadcast) {
                    // The about text is sent only when the Done click found it changed; otherwise
                    // an empty string goes out.
                    String about = "";
                    if (isAboutChanged)
                        about = aboutEditText.getText().toString();
                    // Only the owner's request carries the about text, the self-destruct switch
                    // state and seconds; a plain member's request carries just the name and
                    // picture URL.
                    if (isOwner) {
                        UpdateGroupInfoRequest groupInfoRequest = new UpdateGroupInfoRequest(false, about, editNameField.getText().toString(), "", false, selfDestructSwitch.isChecked(), selfDestructSeconds, groupProfilePicUrl);
                        groupUpdatePresenter.updateGroupInfoByOwner(groupId, groupInfoRequest);
                    } else {
                        UpdateGroupInfoByMember groupInfoByMember = new UpdateGroupInfoByMember(false, "", editNameField.getText().toString(), "", groupProfilePicUrl);
                        groupUpdatePresenter.updateGroupInfoByMember(groupId, groupInfoByMember);
                    }
                } else {
                    // Broadcast lists send no server request here: the image and name are written
                    // locally, and the screen closes at once.
                    if (newImageUrl != null && !newImageUrl.isEmpty())
                        ChatUtility.updateImageBroadcast(groupId, groupImageKey, this);
                    if (isNameChanged) {
                        ChatUtility.updateBroadcastName(groupId, this, editNameField.getText().toString());
                        isNameChanged = false;
                    }
                    Utils.showMessage(getString(R.string.changesaved));
                    finish();
                }
            } else {
                doneButton.setEnabled(true);
                Utils.showMessage(getString(R.string.name_empty_denial));
            }
        }
    }

    /**
     * The request sets admin to the opposite of the flag passed in, so passing a member's current
     * state toggles it; for example, a member with admin true is sent setAdmin(false).
     */
    private void updateMemberAdmin(boolean isSelfAdmin) {
        UpdateGroupMemberRequest updateGroupMemberRequest = new UpdateGroupMemberRequest();
        updateGroupMemberRequest.setAdmin(!isSelfAdmin);
        apiService.updateGroupMember(groupId, selectedMember.getUserName(), updateGroupMemberRequest);
    }

    /**
     * Nothing happens when offline or when the path is null. The new storage key is computed
     * before deleteS3Images runs and is assigned only afterwards, so the deletion targets the
     * previous photo's copies and not the new key. The presigned-URL request then starts the
     * upload, which continues in onPresignedUrlReceived.
     */
    private void uploadGroupImage(String filePath, String bucketName) {
        if (!BasicUtils.isOnline(this)) {
        } else {
            if (filePath == null)
                return;

            File imgFile = new File(filePath);
            String s3ImagePath = Utils.getGroupImageKeyForAmazon(imgFile, this);
             deleteS3Images();
            groupImageKey = s3ImagePath;
            progressBar.setVisibility(View.VISIBLE);
             this.imagePath = filePath;
            UploadRequest uploadRequest = new UploadRequest();
            ArrayList<String> keysList = new ArrayList<>();
            keysList.add(s3ImagePath);
            uploadRequest.setKeys(keysList);
            uploadRequest.setType("image");

             imageUploader.fetchPresignedUrl(uploadRequest, imagePath, s3ImagePath, null);
        }
    }

    /**
     * Asks for camera access and storage read and write together; permissionListener opens the
     * picker only when all are granted.
     */
    private void requestCameraPermission() {
        TedPermission.Builder builder = TedPermission.with(this)
                .setPermissionListener(permissionListener)
                .setDeniedMessage(getString(R.string.permission_denial_msg))
                .setPermissions("android.permission.CAMERA", "android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.READ_EXTERNAL_STORAGE");
        builder.check();
    }

    /**
     * Selects this group's messages in either direction whose action is a finished download, the
     * secret timer or a finished upload, with the group flag "1", and excludes location, reply,
     * document, contact, crypto and audio types. With count false it loads the newest ten for the
     * preview; with count true it shows the total and adds the overflow marker.
     */
    private void loadMessagesFromDb(boolean count) {
        MessageQuery query = new MessageQuery();

        query.openParen();
        query.whereFromUserIn(groupId);
        query.or();
        query.whereToUserIn(groupId);
        query.closeParen();
        query.and();
        query.openParen();
        query.whereActionIn(ChatConnectionHelper.MultiMediaAction.DOWNLOADINGDONE.name().toLowerCase());
        query.or();
        query.whereActionIn(ChatConnectionHelper.MultiMediaAction.SECRETTIMER.name().toLowerCase());
        query.or();
        query.whereActionIn(ChatConnectionHelper.MultiMediaAction.COMPLETEUPLOADINGDONE.name().toLowerCase());
        query.closeParen();
        query.and();
        query.whereIsGroupIn("1");
        query.and();
        query.whereMsgTypeNotIn(ChatConnectionHelper.Type.LOCATION_ME.name());
        query.and();
        query.whereMsgTypeNotIn(ChatConnectionHelper.Type.REPLY_ME.name());
        query.and();
        query.whereMsgTypeNotIn(ChatConnectionHelper.Type.REPLY_USER.name().toLowerCase());
        query.and();
        query.whereMsgTypeNotIn(ChatConnectionHelper.Type.LOCATION_USER.name().toLowerCase());
        query.and();
        query.whereMsgTypeNotIn(ChatConnectionHelper.Type.DOC_ME.name());
        query.and();
        query.whereMsgTypeNotIn(ChatConnectionHelper.Type.DOC_USER.name().toLowerCase());
        query.and();
        query.whereMsgTypeNotIn(ChatConnectionHelper.Type.CONTACT_ME.name());
        query.and();
        query.whereMsgTypeNotIn(ChatConnectionHelper.Type.CONTACT_USER.name().toLowerCase());
        query.and();
        query.whereMsgTypeNotIn(ChatConnectionHelper.Type.CRYPTO_SENT_ME.name());
        query.and();
        query.whereMsgTypeNotIn(ChatConnectionHelper.Type.VIEW_TYPE_CRYPTO_RECIEVE_USER.name().toLowerCase());
        query.and();
        query.whereMsgTypeNotIn(ChatConnectionHelper.Type.AUDIO_ME.name());
        query.and();
        query.whereMsgTypeNotIn(ChatConnectionHelper.Type.AUDIO_USER.name().toLowerCase());
        if (!count) {
            // Offset 0, ten rows; combined with the descending timestamp order, this yields the
            // ten newest matches.
            query.limit("0,10");
            MessageCursor cursor = query.queryWithArgs(getContentResolver(), Messages.COLUMNS, "utc_timestamp DESC");
            if (cursor.moveToFirst()) {
                do {
                    Message localMessage = ChatUtility.getMessageFromCursor(cursor, this);
                    // Only messages whose body parses as JSON reach the preview, so the preview
                    // can hold fewer than ten items.
                    if (BasicUtils.isValidJson(localMessage.getMsg())) {
                        messages.add(localMessage);
                    }
                } while (cursor.moveToNext());
            }
            if (!cursor.isClosed()) cursor.close();
        } else {
            // The same query runs without the limit, so getCount is the full total. For example,
            // 14 matches set the label to "14", show the media section and append the null marker
            // after the ten previews. With no match, the label and section visibility stay
            // unchanged.
            CursorWrapper cursor = query.queryWithArgs(getContentResolver(), Messages.COLUMNS, "utc_timestamp DESC");
            if (cursor.moveToFirst()) {
                int itemCount = cursor.getCount();
                String formattedString = "" + itemCount;
                mediaLinkText.setText(formattedString);
                mediaLayout.setVisibility(View.VISIBLE);
                // a null entry marks that more media exist than are previewed
                if (itemCount > 10) {
                    messages.add(null);
                }
            }
            if (!cursor.isClosed()) cursor.close();
        }
    }

    /**
     * Presenters are created and given this activity as their view before fetchGroupInfo runs, so
     * the response has a receiver. addMemberMode and groupId must already be set, which onCreate
     * does before calling here.
     */
    private void initViews() {
        groupListPresenter = new GroupInfoPresenter(getBaseApp(), this, this);
        apiService = new GroupMemberPresenter2();
        groupUpdatePresenter = new GroupUpdatePresenter();
        memberRemovePresenter = new GroupMemberPresenter();
        loadingPresenter = new TokenRefreshPresenter();
        reportPresenter = new ContactPresenter(BaseApp.getInstance(), this, this);
        loadingPresenter.setView(this);
        groupUpdatePresenter.setView(this);
        apiService.setView(this);
        memberRemovePresenter.setView(this);
        groupListPresenter.setView(this);
        imageUploader = new MediaUploadPresenter();
        imageUploader.setView(this);
        membersRecyclerView = (RecyclerView) findViewById(R.id.members_list);
        membersRecyclerView.setNestedScrollingEnabled(false);
        membersRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        membersRecyclerView.setItemAnimator(new DefaultItemAnimator());
        RelativeLayout rll_header;
        rll_header = findViewById(R.id.rl_header);
        rll_header.setBackgroundColor(getResources().getColor(R.color.transparent));
        reportLayout = findViewById(R.id.ll_report);
        addMemberLayout = findViewById(R.id.ll_addmemeber);
        // This is only the starting state; onGroupInfoLoaded hides or shows the add-member row
        // again by group type and role.
        addMemberLayout.setVisibility((addMemberMode == 102) ? View.VISIBLE : View.GONE);
        doneButton = findViewById(R.id.bt_next);
        aboutEditText = findViewById(R.id.edtAboutChannel);
        editNameField = findViewById(R.id.editName);
        AppCompatImageView editNameDoneImageView = findViewById(R.id.iv_save_name);
        editNameLayout = findViewById(R.id.rl_editname);
        groupNameText = findViewById(R.id.et_group_name);
        memberCountText = findViewById(R.id.membercount);
        deleteGroupText = findViewById(R.id.gs_mTvDeleteGroup);
        showMoreText = findViewById(R.id.showmore);
        selfDestructCard = findViewById(R.id.ll_SelfDestruct);
        groupImageView = findViewById(R.id.gs_ivUserImage);
        defaultImageView = findViewById(R.id.default_imgview);
        editAboutIcon = findViewById(R.id.iv_editAboutChannel);
        createdAtText = findViewById(R.id.gs_tvCreatedAt);
        aboutText = findViewById(R.id.tvAboutChannel);
        inviteText = findViewById(R.id.tvInviteToJoin);
        selfDestructRow = findViewById(R.id.self_destruct);
        selfDestructSwitch = findViewById(R.id.gs_swSelfDestruct);
        selfDestructText = findViewById(R.id.sg_tvSelfDestructAfter);
        editPhotoIcon = findViewById(R.id.ps_editUserPic);
        progressBar = (ProgressBar) findViewById(R.id.ps_pictureProgress);
        deleteGroupIcon = findViewById(R.id.gs_ivDeleteGroup);
        muteSwitch = findViewById(R.id.gs_swMuteNotifications);
        groupLinkLayout = (LinearLayout) findViewById(R.id.ll_grouplink);
        groupLinkLayout.setVisibility((addMemberMode == 102) ? View.VISIBLE : View.GONE);
        AppCompatImageButton backButton = findViewById(R.id.toolbar_back);
        actionBarTitle = findViewById(R.id.action_bar_title);
        membersLayout = (LinearLayout) findViewById(R.id.ll_members);
        exitGroupLayout = findViewById(R.id.exitGroup);
        selfDestructLayout = findViewById(R.id.ll_self_destruct);
        aboutLayout = findViewById(R.id.lLayoutAboutChannel);
        muteLayout = findViewById(R.id.ll_mute_notification);
        ImageView ps_editUserPic = findViewById(R.id.ps_editUserPic);
        LinearLayout exitGrouplayout = findViewById(R.id.exitGroup);
        LinearLayout mediaLinkLayout = findViewById(R.id.groupMediaLink);
        LinearLayout groupSearchLayout = findViewById(R.id.groupSearch);

         editNameDoneImageView.setVisibility(View.GONE);
        doneButton.setVisibility(View.VISIBLE);
        doneButton.setOnClickListener(this);
        groupNameText.setOnClickListener(this);
        showMoreText.setOnClickListener(this);
        groupImageView.setOnClickListener(this);
        reportLayout.setOnClickListener(this);
        selfDestructRow.setOnClickListener(this);
        addMemberLayout.setOnClickListener(this);
        exitGrouplayout.setOnClickListener(this);
        editNameDoneImageView.setOnClickListener(this);
        groupSearchLayout.setOnClickListener(this);
        mediaLinkLayout.setOnClickListener(this);
        exitGrouplayout.setOnClickListener(this);
        ps_editUserPic.setOnClickListener(this);
        backButton.setOnClickListener(this);
        ps_editUserPic.setOnClickListener(this);
        groupLinkLayout.setOnClickListener(this);
        actionBarTitle.setText(getString(R.string.groupsettings));
        doneButton.setText(getString(R.string.done));
        // The result arrives in onGroupInfoLoaded; an empty id shows the no-internet alert text
        // and loads nothing.
        if (!groupId.isEmpty()) {
            groupListPresenter.fetchGroupInfo(groupId);
        } else
            showMessage(getResources().getString(R.string.no_internet_alert));
        LinearLayout settingContainer = findViewById(R.id.setting_container);
        // The settings block is visible only for mode 102 or for a screen opened without the
        // add-member extra (-1).
        settingContainer.setVisibility((addMemberMode == 102 || addMemberMode == -1) ? View.VISIBLE : View.GONE);
        groupSearchLayout.setVisibility(View.GONE);
         NestedScrollView gs_nsRootView = findViewById(R.id.gs_nsRootView);
        gs_nsRootView.setSmoothScrollingEnabled(true);
        // Starts from the stored mute status; onGroupInfoLoaded later overwrites it with the
        // "isMute" extra.
        muteSwitch.setChecked(ChatUtility.getIsMute(this, groupId));
        muteSwitch.setOnCheckedChangeListener(onCheckedChangeListener);
        selfDestructSwitch.setOnCheckedChangeListener(selfDestructChangeListener);
        // These media views must be looked up before setupMediaGallery, because
        // loadMessagesFromDb(true) writes to mediaLinkText and mediaLayout.
        mediaRecyclerView = findViewById(R.id.rv_galary);
        mediaLinkText = findViewById(R.id.mediaLink);
        mediaLayout = findViewById(R.id.media_layout);
        mediaLinkText.setOnClickListener(this);
        editAboutIcon.setOnClickListener(this);
        setupMediaGallery();
    }

    /**
     * The checkbox state is kept so that onContactsLoaded and onContactListEmpty can decide, after
     * the report, between leaving the group and simply going back.
     */
    private void onReportConfirmed(CheckBox checkBox, DialogInterface dialog, int which) {
        reportChecked = checkBox.isChecked();
        reportPresenter.reportUser(groupId, true);
    }

    /**
     * Recomputes the header from the adapter's row count after a removal. In broadcast mode, five
     * rows give a title of "4 recipients", and the name row shows the stored broadcast users'
     * count plus one. Private groups replace the count text with "groupmembers (n)", and other
     * groups title the screen "n members".
     */
    private void updateHeaderTitle() {
        memberCountText.setText(String.format("%d %s", memberAdapter.getItemCount(), getString(R.string.participantcount)));
        if (getIntent().hasExtra("groupName")) {
            actionBarTitle.setText(memberAdapter.getItemCount() - 1 + " " + getString(R.string.recipients));
            originalGroupName = BaseApp.getInstance().getBroadcastUsers().length() + 1 + " " + getString(R.string.participant);
            groupNameText.setText(originalGroupName);
        } else {
            if (groupInfo.getIsPrivate()) {
                actionBarTitle.setText(getString(R.string.groupsettings));
                memberCountText.setText(String.format("%s (%d)", getString(R.string.groupmembers), memberAdapter.getItemCount()));
            } else
                actionBarTitle.setText(memberAdapter.getItemCount() + " " + getString(R.string.members));
        }
    }

    /**
     * The adapter keeps the same list object, so the null marker that the second, counting query
     * appends right after setAdapter is included when the list is first laid out.
     */
    private void setupMediaGallery() {
        loadMessagesFromDb(false);
        MediaPreviewAdapter mediaPreviewAdapter = new MediaPreviewAdapter(messages, this, this, 0);
        LinearLayoutManager manager = new LinearLayoutManager(this, RecyclerView.HORIZONTAL, false);
        mediaRecyclerView.setLayoutManager(manager);
        // A change duration of zero removes the cross-fade when a preview item is rebound.
        Objects.requireNonNull(mediaRecyclerView.getItemAnimator()).setChangeDuration(0);
        mediaRecyclerView.setAdapter(mediaPreviewAdapter);
        loadMessagesFromDb(true);
    }

    /**
     * Relies on selectedMember from showRemoveMemberDialog; the name is stored in a field for
     * onDataSuccess and for the REMOVEMEMBER token-refresh replay.
     */
    public void removeSelectedMember() {
        removedUserName = selectedMember.getUserName();
        memberRemovePresenter.removeMember(groupId, removedUserName);
    }

    /**
     * Reads the number from the first two characters of the label: "15 sec" gives 15, and "5 sec"
     * gives "5 ", which trims to 5. The value updates groupInfo and the local database only; no
     * server request is sent here.
     */
    public void onSelfDestructTimerSet(String timer) {
        selfDestructText.setText(String.valueOf(timer));
        selfDestructSeconds = Integer.parseInt(timer.substring(0, 2).trim());
        groupInfo.setSelfDestructTiming(selfDestructSeconds);
        ChatUtility.updateSecretStatusinDB(groupId, selfDestructSwitch.isChecked(), "" + selfDestructSeconds, this);
    }

    /**
     * Passes the current label as SELECTED, so the dialog receives the timer that is already
     * chosen.
     */
    void showTimerDialog() {
        HashMap<String, Object> valuesMap = new HashMap<>();
        valuesMap.put("DAILOGTITLE", getResources().getString(R.string.changetimer));
        valuesMap.put("DAILOGMESSAGE", "");
        valuesMap.put("DAILOGINPT1HINT", "");
        valuesMap.put("DAILOGINPT2HINT", "");
        valuesMap.put("DAILOGPOSITIVEMSG", getResources().getString(R.string.change));
        valuesMap.put("DAILOGNEGATIVEMSG", getResources().getString(R.string.cancel));
        valuesMap.put("DAILOGACTION", "ACTION_GROUPTIMERCHANGE");
        valuesMap.put("SELECTED", selfDestructText.getText().toString());
        new DisplayDialog(this).show(valuesMap);
    }

    /**
     * After a report: if the checkbox stayed ticked, it clicks the exit row so the normal
     * leave-or-delete flow runs; otherwise it goes back.
     */
    @Override
    public void onContactsLoaded(ContactListResponseModel response) {
        if (reportChecked)
            exitGroupLayout.performClick();
        else
            onBackPressed();
    }

    /**
     * The first response builds the adapter and later pages append to it. For example, with 45
     * members and pages of 20, the page advances to 2 and then to 3, and after 45 rows show-more
     * is hidden, leaving the page number unchanged.
     */
    @Override
    public void onGroupMembersLoaded(GroupMemberListResponse response) {
        if (response != null) {
            if (memberAdapter == null) {
                memberAdapter = new GroupMemberAdapter(response.getMembers(), this, isOwner, isBroadcast);
                memberAdapter.setMemberListener(this);
                membersRecyclerView.setAdapter(memberAdapter);
            } else {
                memberAdapter.addMembers(response.getMembers());
            }
            if (memberAdapter.getItemCount() >= response.getMembersCount()) {
                showMoreText.setVisibility(View.GONE);
            } else {
                membersPage++;
            }
            memberCountText.setText(String.format("%d %s", response.getMembersCount(), getString(R.string.participantcount)));
            if (getIntent().hasExtra("groupName")) {
                actionBarTitle.setText(response.getMembersCount() - 1 + " " + getString(R.string.recipients));
                originalGroupName = BaseApp.getInstance().getBroadcastUsers().length() + 1 + " " + getString(R.string.participant);
                groupNameText.setText(originalGroupName);
            } else {
                // groupInfo can still be null here because onGroupError requests members even when
                // the info call failed; in that case the report row is hidden and the plain
                // members title is used.
                if (groupInfo != null && groupInfo.getIsPrivate()) {
                    actionBarTitle.setText(getString(R.string.groupsettings));
                    memberCountText.setText(String.format("%s (%d)", getString(R.string.groupmembers), response.getMembersCount()));
                    // The count is kept so updateChannelViews can show it when the group is also a
                    // channel.
                    channelMemberCount = response.getMembersCount();
                    updateChannelViews();
                } else {
                    reportLayout.setVisibility(View.GONE);
                    actionBarTitle.setText(response.getMembersCount() + " " + getString(R.string.members));
                }
            }
        }
    }

    /**
     * Even when the info call fails, the first member page is still requested so the list can
     * show.
     */
    @Override
    public void onGroupError(String response) {
        dismissLoadingDialog();
        Utils.showMessage(response);
        groupListPresenter.fetchGroupMembers(groupId, membersPage, membersPageSize);
    }

    @Override
    public Activity getContext() {
        return this;
    }

    /**
     * Only starts the refresh; onTokenRefreshed stores the new token and replays the request named
     * in Constants.REFRESH_AUTHTOKEN_CALLBACK_API.
     */
    @Override
    public void onSessionExpired() {
        loadingPresenter.refreshToken();
    }

    /**
     * A null item is the overflow marker from loadMessagesFromDb, so tapping it clicks the media
     * link and opens the full media screen instead of the image slider.
     */
    @Override
    public void onMediaSelected(Message msg) {
        if (msg != null)
            startActivity(ImageSlider.createIntent(this, groupId, msg.get_id(), RecordType.GROUP.ordinal()));
        else
            mediaLinkText.performClick();
    }

    /**
     * Besides showing the message, it hides the photo progress and re-enables Done so the user can
     * retry after a failed request.
     */
    @Override
    public void onMessage(String message) {
        Utils.showMessage(message);
        progressBar.setVisibility(View.GONE);
        doneButton.setEnabled(true);
    }

    /**
     * The flags are checked in order: a delete removes the group locally and returns RESULT_OK; a
     * self-destruct toggle only updates the stored secret status and keeps the screen open;
     * anything else is a save that writes the changed name and photo locally and closes.
     */
    @Override
    public void onActionSucceeded(Response<ResponseBody> response) {
        if (isDeletingGroup) {
            isDeletingGroup = false;
            ChatUtility.removeGroup(groupId, this);
            setResult(RESULT_OK);
            finish();
        } else if (isSelfDestructChanged) {
            ChatUtility.updateSecretStatusinDB(groupId, selfDestructSwitch.isChecked(), "" + selfDestructSeconds, this);
            isSelfDestructChanged = false;
        } else {
            if (isNameChanged) {
                ChatUtility.updateGroupName(groupId, this, editNameField.getText().toString());
                isNameChanged = false;
            }
            if (newImageUrl != null && !newImageUrl.isEmpty())
                ChatUtility.updateGroupImageinDB(groupId, groupImageKey, this);
            Utils.showMessage(getString(R.string.changesaved));
            finish();
        }
    }

    /**
     * Called when a member's admin state is toggled in the list; the member's current flag is
     * passed on, so updateMemberAdmin requests the opposite.
     */
    @Override
    public void onItemChanged(int position, Object data) {
        selectedMember = (GroupMemberListResponse.Members) data;
        isSelfAdmin = selectedMember.isAdmin();
        updateMemberAdmin(isSelfAdmin);
    }

    @Override
    public void onLoading(boolean isLoading) {
        showProgress(isLoading);
    }

    /**
     * The flag is set before the dialog so that, after confirmation, onDataSuccess removes the row
     * instead of closing the screen.
     */
    @Override
    public void onItemUpdated(int position, Object data) {
        isRemovingMember = true;
        showRemoveMemberDialog(position, data);
    }

    /**
     * A member removal drops the adapter row at removePosition and stays on screen; any other
     * success, such as the user leaving, returns RESULT_OK and finishes. Both paths then update
     * local data: normal groups through removeOrExitGroup, and broadcast lists by deleting the
     * name from the app-wide broadcast user array and saving it again. The header is then
     * recomputed.
     */
    @Override
    public void onDataSuccess(Response<ResponseBody> response) {
        if (isRemovingMember) {
            memberAdapter.removeMember(removePosition);
            isRemovingMember = false;
        } else {
            setResult(RESULT_OK);
            finish();
        }
        if (!isBroadcast) {
            ChatUtility.removeOrExitGroup(groupId, removedUserName, this);
        } else {
            JSONArray broadcast_users = null;
            try {
                broadcast_users = BaseApp.getInstance().getBroadcastUsers();
                for (int i = 0; i < broadcast_users.length(); i++) {
                    // The loop stops at the first matching name, so only one entry is removed even
                    // if the name appears twice.
                    if (broadcast_users.get(i).equals(removedUserName)) {
                        broadcast_users.remove(i);
                        break;
                    }
                }
                BaseApp.getInstance().setBroadcastUsers(broadcast_users);

                ChatUtility.UpdateMemberinBroadcast(this, broadcast_users.toString(), groupId);

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        updateHeaderTitle();
    }

    /**
     * Keeps the full-size URL as the "image changed" marker for the save callbacks and the raw URL
     * for the next update request. The preview loads the once-compressed local file; the server's
     * group record is changed only when Done is pressed, which the toast reminds the user to do.
     */
    @Override
    public void onMediaUploaded(Response<ResponseBody> response, String s, String url, ChatSendMediaMessage.UploadCallback callback) {
        newImageUrl = Utils.getImageUrlOfSize_Full(url);
        groupProfilePicUrl = url;
        File file = new File("" + localImagePath);
        if (file.exists()) {
            groupImageView.setVisibility(View.VISIBLE);
            defaultImageView.setVisibility(View.GONE);
            Picasso picasso = Picasso.get();
            RequestCreator requestCreator = picasso.load(file);
            requestCreator.placeholder(R.drawable.ic_group_icon);
            requestCreator.into(groupImageView);
        } else {
            Utils.showMessage(getString(R.string.imagenotfound));
        }
        Utils.showMessage(getString(R.string.save_groupsettings_changes));
        progressBar.setVisibility(View.GONE);
    }

    /**
     * Request 1 is the photo picker, 101 the profile image viewer and 103 the contact picker used
     * to add members; any other code, or a result other than RESULT_OK, is ignored.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 1:
                if (resultCode == RESULT_OK) {
                    // The picked items come from ChatUtility's list, not from the returned intent.
                    // Each path is compressed twice: the first result becomes the preview file and
                    // the second is uploaded.
                    List<MediaData> mediaList = ChatUtility.getMediaList();
                    if (mediaList != null) {
                        for (MediaData mData : mediaList) {
                            String s = mData.getFilePath();
                            String compressImage = new ImageUtils(this).compressImage(s);
                            String recompressedImage = new ImageUtils(this).compressImage(compressImage);
                            localImagePath = compressImage;
                            uploadGroupImage(recompressedImage, "chatapp.media");
                        }
                    }
                }
                break;
            case 101:
                if (resultCode == RESULT_OK) {
                    setResult(RESULT_OK);
                    finish();
                }
                break;
            case 103:
                if (resultCode == RESULT_OK) {
                    // Clearing the adapter and resetting the page makes onGroupMembersLoaded build
                    // a fresh list from page one, so newly added members appear in server order.
                    memberAdapter = null;
                    membersPage = 1;
                    groupId = getIntent().getStringExtra("groupId");
                    groupListPresenter.fetchGroupMembers(groupId, 1, membersPageSize);
                }
                break;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.gs_ivUserImage:
                // The viewer opens only when the group has a photo key; request code 101 lets it
                // close this screen too.
                if (!groupImageKey.isEmpty()) {
                    Intent intent = new Intent(this, ProfileImageActivity.class);
                    intent.putExtra("profilePic", groupImageKey);
                    startActivityForResult(intent, 101);
                }
                break;
            case R.id.bt_next:
                // Done is disabled to stop double submission; onMessage and the empty-name branch
                // turn it back on. The name comparison ignores case, so changing "Team" to "team"
                // doesn't count as a rename.
                doneButton.setEnabled(false);
                isDeletingGroup = false;
                isNameChanged = !originalGroupName.equalsIgnoreCase(editNameField.getText().toString());
                // The about check runs only for channels and needs groupInfo loaded, because it
                // compares against the server description.
                if (isChannel)
                    isAboutChanged = !groupInfo.getDescription().equalsIgnoreCase(aboutEditText.getText().toString());
                deleteOrSaveGroup(false);
                break;
            case R.id.et_group_name:
                groupNameText.setVisibility(View.GONE);
                editNameField.setVisibility(View.VISIBLE);
                editNameLayout.setVisibility(View.VISIBLE);
                // Broadcast lists start with an empty field, because the visible text there is a
                // participant count, not a name.
                if (!isBroadcast) {
                    editNameField.setText(groupNameText.getText().toString());
                    editNameField.setSelection(editNameField.getText().length());
                } else
                    editNameField.setText("");
                editNameField.requestFocus();
                break;
            case R.id.ps_editUserPic:
                onEditPhotoClicked();
                break;
            case R.id.iv_editAboutChannel:
                // The icon toggles between editing and showing; confirming only copies the text
                // back to the label, and the change is sent when Done compares aboutEditText with
                // the stored description.
                if (aboutText.getVisibility() == View.VISIBLE) {
                    aboutText.setVisibility(View.GONE);
                    aboutEditText.setVisibility(View.VISIBLE);
                    aboutEditText.setText(aboutText.getText().toString());
                    editAboutIcon.setImageResource(R.drawable.ic_tick_done);
                    if (aboutText.getText().length() == 0)
                        aboutEditText.setHint(R.string.addabout);
                } else {
                    aboutText.setVisibility(View.VISIBLE);
                    aboutEditText.setVisibility(View.GONE);
                    aboutText.setText(aboutEditText.getText().toString());
                    editAboutIcon.setImageResource(R.drawable.ic_edit_group_details);
                    Utils.hideKeyBoard(this, editAboutIcon);
                }
                break;
            case R.id.toolbar_back:
                finish();
                break;
            case R.id.groupMediaLink:
                startActivity(MediaScreenActivity.createIntent(this, groupId, -1, RecordType.GROUP.ordinal()));
                break;
            case R.id.iv_save_name:
                // This save icon is hidden in initViews, but when used it applies the same checks
                // as Done without sending anything; only the label and isNameChanged change.
                if (editNameField.getText().toString().trim().isEmpty()) { // editNameField empty show message
                    Utils.showMessage(getString(R.string.name_empty_denial));
                } else {
                    Utils.hideVirtualKeyboard(this);
                    isNameChanged = !originalGroupName.equalsIgnoreCase(editNameField.getText().toString());
                    groupNameText.setVisibility(View.VISIBLE);
                    groupNameText.setText(editNameField.getText().toString());
                    editNameField.setVisibility(View.GONE);
                    editNameLayout.setVisibility(View.GONE);

                    Utils.showMessage(getString(R.string.save_groupsettings_changes));
                }
                break;
            case R.id.ll_addmemeber:
                // The contact picker opens in add-member mode with the group id and photo key; its
                // result comes back as request 103.
                Intent intent = ShowContactsActivity.newIntent(this, isBroadcast, false);
                intent.putExtra("PICK_CONTACT_FOR", ShowContactsActivity.ADD_MEMBER_MODE);
                intent.putExtra("profilePic", groupImageKey);
                intent.putExtra("groupId", groupId);
                startActivityForResult(intent, 103);
                break;
            case R.id.ll_grouplink:
                ChatUtility.sendGroupInvite(this, inviteLink);
                break;
            case R.id.ll_report:
                showReportDialog(getString(R.string.reportgrouptitle), getString(R.string.reportgroupmessage));
                break;
            case R.id.self_destruct:
                showTimerDialog();
                break;
            case R.id.exitGroup:
                // A leader gets the delete confirmation with isDeletingGroup set; anyone else
                // removes their own stored user name at once, and onDataSuccess then closes the
                // screen because isRemovingMember is false.
                if (isLeader) {
                    isDeletingGroup = true;
                    deleteOrSaveGroup(true);
                } else {
                    removedUserName = AppPref.getPreferences(this, "user_xampname");
                    memberRemovePresenter.removeMember(groupId, removedUserName);
                }
                break;
            case R.id.showmore:
                // Requests the page held in membersPage, which onGroupMembersLoaded has already
                // moved to the next unread page.
                groupListPresenter.fetchGroupMembers(groupId, membersPage, membersPageSize);
                break;
            case R.id.mediaLink:
                startActivity(MediaScreenActivity.createIntent(this, groupId, -1, RecordType.GROUP.ordinal()));
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_group_setting);
        // When the IS_ADD_MEMBER extra is present, its value (default 0) is used; otherwise -1
        // marks a plain settings visit. groupId has to be set before initViews, which uses it for
        // the info fetch and the mute lookup.
        if (getIntent() != null) {
            if (getIntent().hasExtra("com.syritor.IS_ADD_MEMBER")) {
                addMemberMode = getIntent().getIntExtra("com.syritor.IS_ADD_MEMBER", 0);
            } else {
                addMemberMode = -1;
            }
            groupId = getIntent().getStringExtra("groupId");
        }
        // This group-host invite link is the default; channels replace it in onGroupInfoLoaded and
        // updateChannelViews.
        inviteLink = "http://group.chatapp.example/" + SUtils.encryptUrl(groupId + "/inviter/" + AppPref.getPreferences(this, "user_xampname"));
        initViews();
    }

    /**
     * Fills the screen in three passes: by group type (channel, non-private, broadcast), then the
     * mute and timer values, then by the current user's role. The role pass runs last and can
     * re-show rows the type pass hid; for example, for a non-private group it makes the invite row
     * visible again for a leader or admin. It ends by requesting the first member page.
     */
    @Override
    public void onGroupInfoLoaded(GroupInfoResponse response) {
        String logMessage = "onGetGroupInfo: " + response.getGroupInfo();
        dismissLoadingDialog();
        //Updating group related info
        groupInfo = response.getGroupInfo();
        if (groupInfo != null) {
            String groupName = groupInfo.getGroupName();
            // The raw server name is the change baseline, while the label shows the capitalized
            // form.
            originalGroupName = groupName;  //saving original group name
             groupNameText.setText(Utils.capitalized(groupName));
            editNameField.setText(groupNameText.getText().toString());
            if (groupInfo.getGroupType().equalsIgnoreCase("channel")) {
                aboutLayout.setVisibility(View.VISIBLE);
                String about = groupInfo.getDescription();
                 aboutText.setText(about);
                isChannel = true;
                inviteText.setText(R.string.sharechannellink);
                inviteLink = "http://channel.chatapp.example/" + SUtils.encryptUrl(groupId + "/inviter/" + AppPref.getPreferences(this, "user_xampname"));
            }
            if (groupInfo.getGroupLeader() != null) {
                String formattedDate = Utils.stringToDate(groupInfo.getCreatedAt());
                String by = StringUtility.firstLetterCaps(getString(R.string.by));
                String createdBy = StringUtility.firstLetterCaps(ChatUtility.getUserName(groupInfo.getGroupLeader().getUserName(), this));
                createdAtText.setText(String.format("%s %s %s %s", getString(R.string.created_on), formattedDate, by, createdBy));
            }
            String profilePicKey = groupInfo.getProfilePicUrl();
            // The same key is used as the photo-viewer key and as the picture value in update
            // requests until a new upload replaces them.
            groupImageKey = profilePicKey;
            groupProfilePicUrl = profilePicKey;
            ChatUtility.setProfileImage(groupImageView, profilePicKey, defaultImageView, R.drawable.ic_group_);
            if (!groupInfo.getIsPrivate()) {
                // In a non-private group, anyone other than the owner gets a read-only screen: no
                // photo or name editing, member list, exit row or self-destruct. The owner instead
                // loses only the mute row. Both lose the add-member and invite rows.
                if (!groupInfo.getOwnerName().equalsIgnoreCase(
                        AppPref.getPreferences(this, "user_xampname"))) {
                    createdAtText.setVisibility(View.GONE);
                    editPhotoIcon.setVisibility(View.GONE);
                    doneButton.setVisibility(View.GONE);
                    groupNameText.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                    groupNameText.setOnClickListener(null);
                    membersLayout.setVisibility(View.GONE);
                    exitGroupLayout.setVisibility(View.GONE);
                    selfDestructLayout.setVisibility(View.GONE);
                } else
                    muteLayout.setVisibility(View.GONE);
                addMemberLayout.setVisibility(View.GONE);
                groupLinkLayout.setVisibility(View.GONE);
            }
            isBroadcast = groupInfo.getGroupType().equalsIgnoreCase("broadcast");
            if (isBroadcast) {
                originalGroupName = BaseApp.getInstance().getBroadcastUsers().length() + 1 + " " + getString(R.string.participant);
                groupNameText.setText(originalGroupName);
                muteLayout.setVisibility(View.GONE);
                selfDestructCard.setVisibility(View.GONE);
                selfDestructLayout.setVisibility(View.GONE);
            }
        }
        //mute status passed by the caller
        isMuted = getIntent().getBooleanExtra("isMute", false);
        if (isMuted)
            muteSwitch.setChecked(true);
        else
            muteSwitch.setChecked(false);

        String timer = ChatUtility.getSelfDestructTiming(this, groupId);
        // A timing of "15" gets its own label; any other value is shown as "<n> sec" and parsed as
        // an integer, so for example "30" gives 30 seconds.
        if (timer.equalsIgnoreCase("15")) {
            selfDestructText.setText(getString(R.string.fifteensec));
            selfDestructSeconds = 15;
        } else {
            selfDestructText.setText(String.format("%s %s", timer, getString(R.string.sec)));
            selfDestructSeconds = Integer.parseInt(timer);
        }

        //Updating Self Info
        isBlocked = response.getMyInfo().isBlocked();
        isSelfAdmin = response.getMyInfo().isAdmin();
        isLeader = response.getMyInfo().isLeader();
        // Users who are neither leader nor admin can't add members or share the invite. For the
        // others, the add row appears only in private groups and the self-destruct switch follows
        // the server flag, but it is forced off when the screen was opened without the add-member
        // extra.
        if (!isLeader && !isSelfAdmin) {
            addMemberLayout.setVisibility(View.GONE);
            groupLinkLayout.setVisibility(View.GONE);
        } else {
            if (groupInfo != null && groupInfo.getIsPrivate())
                addMemberLayout.setVisibility(View.VISIBLE);
            groupLinkLayout.setVisibility(View.VISIBLE);
             if (response.getGroupInfo() != null && response.getGroupInfo().getSelfDestructEnabled()) {
                selfDestructSwitch.setChecked(true);
                 selfDestructRow.setClickable(true);
            } else {
                selfDestructSwitch.setChecked(false);
                 selfDestructRow.setClickable(false);
            }

            if (addMemberMode == -1) {
                 selfDestructSwitch.setChecked(false);
            }

            reportLayout.setVisibility(View.GONE);
        }
        // Only the leader is treated as owner and gets delete wording; everyone else gets the exit
        // label and loses the self-destruct card.
        if (isLeader) {
            isOwner = true;
            if (!isBroadcast)
                deleteGroupText.setText(getString(R.string.delete_group));
            else
                deleteGroupText.setText(getString(R.string.delete_broadcastgroup));
            deleteGroupIcon.setImageResource(R.drawable.ic_group_delete);
        } else {
            isOwner = false;
            selfDestructCard.setVisibility(View.GONE);
            selfDestructRow.setClickable(false);
            deleteGroupText.setText(getString(R.string.exit_group));
        }

        groupListPresenter.fetchGroupMembers(groupId, membersPage, membersPageSize);
        updateChannelViews();
    }

    /**
     * Every change of the mute switch is written straight to the local database; no server request
     * is made.
     */
    private SwitchButton.OnCheckedChangeListener onCheckedChangeListener = new SwitchButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(SwitchButton view, boolean isChecked) {
            if (isChecked) {
                isMuted = true;
                ChatUtility.updateMuteStatusinDB(groupId, isMuted, GroupSettingActivity.this);
            } else {
                isMuted = false;
                ChatUtility.updateMuteStatusinDB(groupId, isMuted, GroupSettingActivity.this);
            }
        }
    };
    /**
     * Each change sends an owner update with the new state and the group's application-required
     * setting, and sets isSelfDestructChanged so that onActionSucceeded only stores the new status
     * instead of closing. The timer row is clickable only while the switch is on.
     */
    private SwitchButton.OnCheckedChangeListener selfDestructChangeListener = new SwitchButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(SwitchButton view, boolean isChecked) {
            isDeletingGroup = false;
            isSelfDestructChanged = true;
            UpdateGroupInfoRequest groupInfoRequest = new UpdateGroupInfoRequest(selfDestructSwitch.isChecked(), groupInfo.getApplicationRequired());
            groupUpdatePresenter.updateGroupInfoByOwner(groupId, groupInfoRequest);
            if (isChecked) {
                selfDestructRow.setClickable(true);
            } else {
                selfDestructRow.setClickable(false);
            }
        }
    };

    /**
     * Sends an owner update with only the delete flag; the exit-row click has already set
     * isDeletingGroup, so success removes the group locally and closes.
     */
    public void requestDeleteGroup() {
        UpdateGroupInfoRequest groupInfoRequest = new UpdateGroupInfoRequest(true);
        groupUpdatePresenter.updateGroupInfoByOwner(groupId, groupInfoRequest);
    }

    public void onEditPhotoClicked() {
        requestCameraPermission();
    }

    /**
     * Removes the 100, 150, 200 and 300 pixel copies stored under the current key. Any exception
     * is printed and swallowed, so the upload that follows still starts.
     */
    void deleteS3Images() {
        try {
            AmazonS3 s3Client = ChatUtility.getS3Client(this);
            s3Client.deleteObject(new DeleteObjectRequest("chatapp.media", "100x100/" + groupImageKey));
            s3Client.deleteObject(new DeleteObjectRequest("chatapp.media", "150x150/" + groupImageKey));
            s3Client.deleteObject(new DeleteObjectRequest("chatapp.media", "200x200/" + groupImageKey));
            s3Client.deleteObject(new DeleteObjectRequest("chatapp.media", "300x300/" + groupImageKey));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A plain member's saved changes: the local name and image are written to the database, and
     * the screen closes with the same message as the owner's save.
     */
    @Override
    public void onMemberChangesSaved(Response<ResponseBody> response) {
        if (newImageUrl != null && !newImageUrl.isEmpty())
            ChatUtility.updateGroupImageinDB(groupId, groupImageKey, this);
        if (isNameChanged) {
            ChatUtility.updateGroupName(groupId, this, editNameField.getText().toString());
            isNameChanged = false;
        }
        Utils.showMessage(getString(R.string.changesaved));
        finish();
    }

    /**
     * Flips the selected member's admin flag locally and copies this screen's own isBlocked and
     * isMuted values onto that member before refreshing its row.
     */
    @Override
    public void onGenericResponse(Response<ResponseBody> response) {
        if (selectedMember.isAdmin()) {
            selectedMember.setAdmin(false);
        } else
            selectedMember.setAdmin(true);
        selectedMember.setBlocked(isBlocked);
        selectedMember.setMute(isMuted);
        memberAdapter.updateMember(selectedMember);
    }

    @Override
    public void onTokenRefreshed(Response<JsonArrayResponse<RefreshTokenResponse>> response) {
        // The new token is stored first so the replayed call uses it. The name in
        // Constants.REFRESH_AUTHTOKEN_CALLBACK_API picks the request; both update names rerun
        // deleteOrSaveGroup with the current isDeletingGroup, and an unknown name replays nothing.
        DataRepository.storeToken(response);
        if (Constants.REFRESH_AUTHTOKEN_CALLBACK_API.equalsIgnoreCase("REMOVEMEMBER")) {
            memberRemovePresenter.removeMember(groupId, removedUserName);
        } else if (Constants.REFRESH_AUTHTOKEN_CALLBACK_API.equalsIgnoreCase("FETCHMEMBER")) {
            groupListPresenter.fetchGroupMembers(groupId, membersPage, membersPageSize);
        } else if (Constants.REFRESH_AUTHTOKEN_CALLBACK_API.equalsIgnoreCase("FETCHGROUPINFO")) {
            groupListPresenter.fetchGroupInfo(groupId);
        } else if (Constants.REFRESH_AUTHTOKEN_CALLBACK_API.equalsIgnoreCase("UPDATEGROUPINFOBYMEMBER")) {
            deleteOrSaveGroup(isDeletingGroup);
        } else if (Constants.REFRESH_AUTHTOKEN_CALLBACK_API.equalsIgnoreCase("UPDATEGROUPINFOBYOWNER")) {
            deleteOrSaveGroup(isDeletingGroup);
        } else if (Constants.REFRESH_AUTHTOKEN_CALLBACK_API.equalsIgnoreCase("UPDATEGROUPMEMBERDETAILS")) {
            updateMemberAdmin(isSelfAdmin);
        } else if (Constants.REFRESH_AUTHTOKEN_CALLBACK_API.equalsIgnoreCase("SETREPORT")) {
            reportPresenter.reportUser(groupId, true);
        }
    }

    @Override
    public void onPresignedUrlReceived(Response<JsonArrayResponse<String>> response, String filePath, String fileType, ChatSendMediaMessage.UploadCallback response2) {
        // Uploads to the first presigned URL in the list, compressing imagePath once more before
        // sending; with a null body nothing is uploaded and the progress bar stays visible.
        if (response.body() != null) {
             imageUploader.uploadMedia(new File(new ImageUtils(this).compressImage(imagePath)), response.body().list.get(0), filePath, groupImageKey, response2);
        }
    }

    @Override
    public void onMembersAdded(Response<ResponseBody> response) {
    }

    @Override
    public void onContactListEmpty() {
        // Takes the same decision as onContactsLoaded: exit the group when the report checkbox
        // stayed ticked, otherwise go back.
        if (reportChecked)
            exitGroupLayout.performClick();
        else
            onBackPressed();
    }

    @Override
    public void onContactListError(String errorMsg) {
    }

    @Override
    public void onContactsSynced(ContactListResponseModel response) {
    }
}
