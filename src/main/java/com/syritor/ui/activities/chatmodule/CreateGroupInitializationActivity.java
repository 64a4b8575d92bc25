/*
 * Collects a name, description and icon for a new chat group or channel, then either creates the
 * group or passes the channel details on to a contact picker. onCreate reads the selected users
 * and the channel flag from the launching intent and wires the link field and its availability
 * check. Only then does it call initViews, which relies on those fields already being set. For a
 * group, the create button runs CreateGroupTask, which builds the room through ChatService off the
 * main thread, sends a CreateGroupRequest through ChatGroupPresenter and returns the group id to
 * the caller. The icon runs through a permission check, the camera picker, compression, a
 * presigned URL fetch and an upload, with groupImageKey and imagePath shared between those steps.
 */
package com.syritor.ui.activities.chatmodule;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatImageButton;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.syritor.R;
import com.syritor.callback.LoadingCallback;
import com.syritor.interfaces.chatinterface.ChatRefreshCallback;
import com.syritor.interfaces.chatinterface.MediaMessageUploadCallback;
import com.syritor.model.camera.MediaData;
import com.syritor.model.chatmodel.ChatDBUser;
import com.syritor.model.chatmodel.api_requestmodel.CreateGroupRequest;
import com.syritor.model.request.UploadRequest;
import com.syritor.model.response.JsonArrayResponse;
import com.syritor.model.response.RefreshTokenResponse;
import com.syritor.mqtt.MqttPublishData;
import com.syritor.presenter.MediaUploadPresenter;
import com.syritor.presenter.TokenRefreshPresenter;
import com.syritor.chat.presenter.ChatGroupPresenter;
import com.syritor.services.chathelper.ChatSendMediaMessage;
import com.syritor.services.chathelper.ChatService;
import com.syritor.ui.activities.camera.CameraGalleryActivity;
import com.syritor.ui.widget.CustomInputEditTextRegular;
import com.syritor.ui.widget.CustomTextViewRegular;
import com.syritor.util.AppPref;
import com.syritor.util.BasicUtils;
import com.syritor.util.ChatUtils.ChatUtility;
import com.syritor.util.ChatUtils.ImageUtils;
import com.syritor.util.Constants;
import com.syritor.util.Utils;
import com.syritor.chat.adapter.SelectedUsersAdapter;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.gun0912.tedpermission.PermissionListener;
import com.gun0912.tedpermission.TedPermission;
import com.squareup.picasso.Picasso;

import okhttp3.ResponseBody;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import retrofit2.Response;

/**
 * Acts as the view for ChatGroupPresenter, TokenRefreshPresenter and MediaUploadPresenter, so the
 * callback methods below are where those presenters report back.
 */
public class CreateGroupInitializationActivity extends ChatBaseActivity implements ChatRefreshCallback,
        MediaMessageUploadCallback, LoadingCallback {
    /**
     * Bounds on the selected member count checked in onCreateClick; with 0 or 501 selected users
     * the create button does nothing for a group.
     */
    private static int MIN_MEMBERS = 1;
    private static int MAX_MEMBERS = 500;
    private AppCompatEditText groupNameEditText, groupDescriptionEditText;
    private CustomInputEditTextRegular linkDescriptionInput;
    private AppCompatTextView nameCountText, participantsText;
    private ChatGroupPresenter groupPresenter;
    private TextView provideInfoText;
    private RadioButton privateRadio, publicRadio;
    private TokenRefreshPresenter tokenRefreshPresenter;
    private RadioGroup visibilityRadioGroup;
    /**
     * Member ids taken from the "groupchatUsers" intent extra; initViews reads its size directly,
     * so the launching screen is expected to supply it.
     */
    private ArrayList<String> selectedUserIds;
    private ArrayList<ChatDBUser> selectedUsers;
    /**
     * Kept in a field so that onTokenRefreshed can send the same request again after an expired
     * session.
     */
    private CreateGroupRequest createGroupRequest;
    /**
     * Set once in onCreate from "tkngroup" plus the current time in milliseconds, and used for the
     * room, the request and the returned result.
     */
    private String groupUid;
    private MediaUploadPresenter imageUploadPresenter;
    private LinearLayout linkLayout, publicPrivateLayout, mainGroupControls;
    private CustomInputEditTextRegular generatedLinkEdit;
    private CustomTextViewRegular generatedLinkStatus;

    private ProgressBar progressBar;
    private ImageView groupIconView;
    /**
     * groupImageKey stays "" until an icon upload starts. channelType follows the radio buttons.
     * channelId holds a fixed text until onCreate generates one for channels, and the link watcher
     * replaces it whenever the link has at least 5 characters.
     */
    private String groupImageKey = "", imagePath = "", channelType = "PRIVATE", channelId = "KEY_CHANNEL_ID";
    private boolean isChannel;

    /**
     * Must run after onCreate has set selectedUserIds, selectedUsers, isChannel and
     * generatedLinkEdit, because it dereferences all of them.
     */
    private void initViews() {
        groupNameEditText = findViewById(R.id.grp_name_edittext);
        groupDescriptionEditText = findViewById(R.id.grp_description_edittext);
        linkDescriptionInput = findViewById(R.id.tvLinkDescription);
        provideInfoText = findViewById(R.id.tvProvideInfo);
        final TextView toolBarTextview = findViewById(R.id.action_bar_title);
        final TextView toolBarSubTextview = findViewById(R.id.action_bar_sub_title);
        toolBarSubTextview.setBackgroundColor(getResources().getColor(R.color.transparent));
        toolBarSubTextview.setVisibility(View.VISIBLE);
        progressBar = findViewById(R.id.progress_bar);
        nameCountText = findViewById(R.id.grp_name_count);
        FloatingActionButton fab = findViewById(R.id.fab);
        mainGroupControls = findViewById(R.id.lLayoutMainGroupControls);
        publicPrivateLayout = findViewById(R.id.lLayoutPublicPrivate);
        visibilityRadioGroup = findViewById(R.id.rgPublicPrivate);
        privateRadio = findViewById(R.id.rbPrivate);
        publicRadio = findViewById(R.id.rbPublic);
        // Checked before the listener is attached, so the initial state does not run the listener;
        // the link field starts read-only and shows the generated id.
        privateRadio.setChecked(true);
        generatedLinkEdit.setEnabled(false);
        visibilityRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Going back to private puts channelId back in the field, which runs the link
                // watcher again. For example, choose public and type "mylink", which sets
                // channelId to "mylink". Return to private and the field shows "mylink" again, not
                // the generated id.
                if (checkedId == privateRadio.getId()) {
                    channelType = "PRIVATE";
                    generatedLinkEdit.setText(channelId);
                    generatedLinkEdit.setEnabled(false);
                }
                if (checkedId == publicRadio.getId()) {
                    generatedLinkEdit.setEnabled(true);
                    channelType = "PUBLIC";
                    // Clearing the text fires the watcher with length 0, which only hides the
                    // status line and leaves channelId unchanged.
                    generatedLinkEdit.setText("");
                    generatedLinkEdit.setHint("link");
                }
            }
        });
        groupIconView = findViewById(R.id.group_icon_imgview);
        groupIconView.setOnClickListener(this::onGroupIconClick);
        participantsText = findViewById(R.id.txt_participants);
        // The label counts selectedUserIds, while the subtitle below counts selectedUsers against
        // the "totalusersize" extra, which defaults to 0.
        String part = getString(R.string.participants) + " " + selectedUserIds.size();
        participantsText.setText(part);
        SelectedUsersAdapter adapter = new SelectedUsersAdapter(selectedUsers);
        RecyclerView recyclerView = findViewById(R.id.groupusers_list);
        AppCompatImageButton toolBarBack = findViewById(R.id.toolbar_back);
        toolBarTextview.setText(getResources().getString(R.string.createnewgroup));
        toolBarSubTextview.setBackgroundColor(getResources().getColor(R.color.transparent));
        toolBarSubTextview.setText(selectedUsers.size() + " " + getString(R.string.outof) + " "
                + getIntent().getIntExtra("totalusersize", 0) + " " + getString(R.string.selected));
        recyclerView.setHasFixedSize(true);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this, RecyclerView.HORIZONTAL, false);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
        // Each presenter gets this activity as its view; their results arrive in onTokenRefreshed,
        // onPresignedUrlReceived, onMediaUploaded and onMessage.
        tokenRefreshPresenter = new TokenRefreshPresenter();
        tokenRefreshPresenter.setView(this);
        imageUploadPresenter = new MediaUploadPresenter();
        imageUploadPresenter.setView(this);
        fab.setOnClickListener(this::onCreateClick);
        toolBarBack.setOnClickListener(this::onBackClick);
        groupNameEditText.addTextChangedListener(nameWatcher);
        // Channel mode hides the group controls and shows the public/private choice and the
        // description field; the link prefix text differs between the two modes.
        if (isChannel) {
            mainGroupControls.setVisibility(View.GONE);
            publicPrivateLayout.setVisibility(View.VISIBLE);
            toolBarSubTextview.setVisibility(View.GONE);
            toolBarTextview.setText(getResources().getString(R.string.createnewchannel));
            groupNameEditText.setHint(getResources().getString(R.string.typechannelsubject));
            provideInfoText.setText(getResources().getString(R.string.provide_channel_heading));
            groupDescriptionEditText.setVisibility(View.VISIBLE);
            linkDescriptionInput.setText("https://channel.chatapp.example/");
        } else {
            mainGroupControls.setVisibility(View.VISIBLE);
            publicPrivateLayout.setVisibility(View.GONE);
            linkDescriptionInput.setText("https://group.chatapp.example/");
        }
    }

    @Override
    public void onLoading(boolean isLoading) {
    }

    /**
     * Receives the answer to groupPresenter.validateChannelName, which reaches this activity
     * through setChannelNameView(this): green text if the name is free, red if it is taken.
     */
    @Override
    public void onLoadingChanged(boolean isAvailable) {
        if (isAvailable) {
            generatedLinkStatus.setText("This name is available!");
            generatedLinkStatus.setTextColor(Color.GREEN);
            generatedLinkStatus.setVisibility(View.VISIBLE);
        } else {
            generatedLinkStatus.setText("This is not available!");
            generatedLinkStatus.setTextColor(Color.RED);
            generatedLinkStatus.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
    }

    private void onGroupIconClick(View view) {
        requestMediaPermissions();
    }

    /**
     * Rejects a blank or whitespace-only name first, and for channels a blank description too,
     * showing the matching alert and stopping.
     */
    private void onCreateClick(View view) {
        if (groupNameEditText.getText().toString().trim().isEmpty()) {
            if (isChannel)
                showMessage(getResources().getString(R.string.channel_empty_alert));
            else
                showMessage(getResources().getString(R.string.grpname_empty_alert));
            return;
        }
        if (isChannel) {
            if (groupDescriptionEditText.getText().toString().trim().isEmpty()) {
                showMessage(getResources().getString(R.string.channel_description_alert));
                return;
            }
        }

        if (isChannel) {
            try {
                // Channel creation continues in the contact picker under request code 9;
                // onActivityResult closes this screen for code 9 whatever the result code.
                Intent intent = ShowContactsActivity.newIntent(getContext(), false, true);
                intent.putExtra("KEY_CHANNEL_NAME", groupNameEditText.getText().toString());
                intent.putExtra("KEY_CHANNEL_DESCRIPTION", groupDescriptionEditText.getText().toString());
                intent.putExtra("KEY_CHANNEL_IMAGE", groupImageKey);
                intent.putExtra("KEY_CHANNEL_ID", channelId);
                intent.putExtra("CHANNEL_TYPE", channelType);
                startActivityForResult(intent, 9);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            // For example, 3 selected ids lie within 1 to 500, so the task runs with the name as
            // topic and the ids as items; a null or out-of-range list does nothing and shows no
            // message.
            if (selectedUserIds != null && selectedUserIds.size() >= MIN_MEMBERS && selectedUserIds.size() <= MAX_MEMBERS) {
                MqttPublishData mqttPublishData = new MqttPublishData(groupNameEditText.getText().toString(), selectedUserIds);
                new CreateGroupTask().execute(mqttPublishData);
            }
        }
    }

    private void onBackClick(View view) {
        Utils.hideVirtualKeyboard(this);
        finish();
    }

    /**
     * The camera picker opens only once camera and storage permissions are granted; on denial
     * TedPermission shows the denied message and the listener does nothing.
     */
    private void requestMediaPermissions() {
        TedPermission.with(this)
                .setPermissionListener(permissionListener)
                .setDeniedMessage(getString(R.string.permission_denial_msg))
                .setPermissions(Manifest.permission.CAMERA,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        Manifest.permission.READ_EXTERNAL_STORAGE)
                .check();
    }

    private PermissionListener permissionListener = new PermissionListener() {
        @Override
        public void onPermissionGranted() {
            Intent intent = new Intent(CreateGroupInitializationActivity.this, CameraGalleryActivity.class);
            // Opens the camera for one image only; the result comes back under request code 1.
            intent.putExtra("isGallery", false);
            intent.putExtra("isImageOnly", true);
            intent.putExtra("isMultiSelect", false);

            startActivityForResult(intent, 1);
        }

        @Override
        public void onPermissionDenied(List<String> list) {

        }
    };

    /**
     * Also hides the progress bar that uploadGroupImage showed, so a failed upload does not leave
     * it spinning.
     */
    @Override
    public void onMessage(String message) {
        Utils.showMessage(message);
        progressBar.setVisibility(View.GONE);
    }

    @Override
    public void onMediaUploaded(Response<ResponseBody> response, String fileName, String type, ChatSendMediaMessage.UploadCallback uploadCallback) {
        // Only hides the progress bar; groupImageKey was already set when the upload started, not
        // when it finished.
        progressBar.setVisibility(View.GONE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {
            case 1:
                if (resultCode == Activity.RESULT_OK) {
                    // The picked media is read from ChatUtility's shared list, not from the result
                    // intent. Each item is compressed, shown in the icon view and uploaded, and
                    // each upload overwrites groupImageKey, so with several items the last one's
                    // key is kept.
                    List<MediaData> mediaDataList = ChatUtility.getMediaList();
                    if (mediaDataList != null) {
                        for (MediaData mediaData : mediaDataList) {
                            String mdImagePath = mediaData.getFilePath();
                            String compressedImagePath = new ImageUtils(this).compressImage(mdImagePath);
                            File compressdImage = new File(compressedImagePath);
                            Picasso.get()
                                    .load(compressdImage.getAbsoluteFile())
                                    .into(groupIconView);
                            uploadGroupImage(compressdImage.getAbsolutePath(), "media.chatapp.example");
                        }
                    }
                }
                break;
            case 9:
                finish();
                break;
        }
    }

    @Override
    public void onSessionExpired() {
        // The request is sent again in onTokenRefreshed once the token is renewed.
        tokenRefreshPresenter.refreshToken();
    }

    @Override
    public void onRefresh() {
    }

    @Override
    public Activity getContext() {
        return this;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_creategroup);
        selectedUserIds = new ArrayList<>();
        // Replaces the empty list created just above with the list from the intent.
        selectedUserIds = getIntent().getStringArrayListExtra("groupchatUsers");
        selectedUsers = getIntent().getParcelableArrayListExtra("groupchatUsersData");
        isChannel = getIntent().getBooleanExtra("IS_CREATING_CHANNEL", false);
        groupPresenter = new ChatGroupPresenter();
        groupPresenter.setView(this);
        groupPresenter.setChannelNameView(this);
        linkLayout = findViewById(R.id.lLayoutLinkGen);
        generatedLinkEdit = findViewById(R.id.edtGeneratedLink);
        // Long-press copies the full link: the channel or group prefix from ChatUtility followed
        // by the field text.
        generatedLinkEdit.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                if (isChannel) {
                    Utils.copyText(CreateGroupInitializationActivity.this, getString(R.string.address_small),
                            ChatUtility.getLinkChannel() + generatedLinkEdit.getText().toString(),
                            String.format("%s " + getString(R.string.copied), "Channel"));
                } else {
                    Utils.copyText(CreateGroupInitializationActivity.this, getString(R.string.address_small),
                            ChatUtility.getLink() + generatedLinkEdit.getText().toString(),
                            String.format("%s " + getString(R.string.copied), "Channel"));
                }
                return true;
            }
        });
        generatedLinkStatus = findViewById(R.id.tvGeneratedLinkStatus);
        generatedLinkEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // At 5 or more characters the text becomes channelId and goes to the server check;
                // at 1 to 4 an error shows without a server call; at 0 the status line hides. For
                // example, "abcd" shows the error and "abcde" is checked.
                if (editable.length() >= 5) {
                    channelId = editable.toString();
                    groupPresenter.validateChannelName(editable.toString());
                } else if (editable.length() > 0 && editable.length() < 5) {
                    generatedLinkStatus.setVisibility(View.VISIBLE);
                    generatedLinkStatus.setText("Name must be greater then 5 characters");
                    generatedLinkStatus.setTextColor(Color.RED);
                } else if (editable.length() == 0) {
                    generatedLinkStatus.setVisibility(View.GONE);
                }
            }
        });
        if (isChannel) {
            linkLayout.setVisibility(View.VISIBLE);
            // Setting this text fires the watcher above, so the generated id, well over 5
            // characters, is checked for availability at once.
            channelId = "tknchannel" + System.currentTimeMillis();
            generatedLinkEdit.setText(channelId);
        } else {
            linkLayout.setVisibility(View.GONE);
        }
        // Generated in both modes, but only the group path uses it.
        groupUid = "tkngroup" + System.currentTimeMillis();
        initViews();
    }

    @Override
    public void onTokenRefreshed(Response<JsonArrayResponse<RefreshTokenResponse>> response) {
        // Sends the stored request again only when the static marker in Constants equals
        // "CREATEGROUP", ignoring case.
        if (Constants.REFRESH_AUTHTOKEN_CALLBACK_API.equalsIgnoreCase("CREATEGROUP"))
            groupPresenter.createGroup(createGroupRequest);
    }

    @Override
    public void onPresignedUrlReceived(Response<JsonArrayResponse<String>> response, String fileName, String type, ChatSendMediaMessage.UploadCallback uploadCallback) {
        if (response.body() != null) {
            // Compresses the file at imagePath, which onActivityResult already compressed once,
            // and uploads it to the first URL in the list; a single key was requested, so one URL
            // is expected.
            File file = new File(new ImageUtils(this).compressImage(imagePath));
            imageUploadPresenter.uploadMedia(file, response.body().list.get(0), fileName, groupImageKey, uploadCallback);
        }
    }

    // Shows how many characters are left for the 24-character group name
    private final TextWatcher nameWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Characters left out of 24. For example, 20 typed leaves 4, shown in the primary
            // color; 10 typed leaves 14, shown in the default color; exactly 24 shows nothing.
            int length = 24 - s.length();
            nameCountText.setTextColor(getResources().getColor(R.color.last_message_time_color));
            if (s.length() == 24) {
                nameCountText.setText("");
            } else {
                if (length <= 5) {
                    nameCountText.setTextColor(getResources().getColor(R.color.colorPrimary));
                    nameCountText.setText(String.valueOf(length));
                } else {
                    nameCountText.setText(String.valueOf(length));
                }
            }
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };

    /**
     * onPreExecute shows the loading dialog, doInBackground creates the room and returns groupUid
     * on success or "" otherwise, and onPostExecute closes the dialog and acts on that value.
     */
    @SuppressLint("StaticFieldLeak")
    private class CreateGroupTask extends AsyncTask<MqttPublishData, String, String> {

        @Override
        protected String doInBackground(MqttPublishData... data) {
            try {
                // Creates the room with the group id, the trimmed name, an empty third argument
                // and the member ids; a false result falls through to the "" return.
                boolean isComplete = ChatService.chatHelper.createRoom(
                        groupUid, data[0].getTopic().trim(), "", data[0].getItems());
                if (isComplete) {
                    createGroupRequest = new CreateGroupRequest();
                    // Appends the creator's stored name to the list after createRoom has used it,
                    // so the room call sees only the selected users while the request also
                    // includes the creator.
                    data[0].getItems().add(AppPref.getPreferences(CreateGroupInitializationActivity.this, "user_xampname"));
                    createGroupRequest.setUsers(data[0].getItems());
                    createGroupRequest.setGroupUId(groupUid);
                    createGroupRequest.setGroupName(data[0].getTopic());
                    createGroupRequest.setDescription("test description");
                    createGroupRequest.setProfilePicUrl(groupImageKey);
                    // Groups made here are always marked private with type "group", and the icon
                    // key is whatever groupImageKey holds at this moment, possibly "".
                    createGroupRequest.setPrivate(true);
                    createGroupRequest.setGroupType("group");
                    // The task returns groupUid as soon as createGroup returns, so the screen
                    // closes without waiting for any later result the presenter reports.
                    groupPresenter.createGroup(createGroupRequest);
                    return groupUid;
                }
            } catch (Exception ex) {
                ex.printStackTrace();
                // After an exception the method returns "", so onPostExecute dismisses the dialog
                // again and shows the default error.
                dismissLoadingDialog();
            }
            // "" tells onPostExecute that no room was created.
            return "";
        }

        @Override
        protected void onPreExecute() {
            showLoadingDialog(false);
        }

        /**
         * Returns the image key and group id to the caller and closes this screen. When no room
         * was created, the screen stays open with what the user typed, and the error shows.
         */
        @Override
        protected void onPostExecute(String s) {
            dismissLoadingDialog();
            if (s.isEmpty()) {
                showMessage(getString(R.string.default_error));
                return;
            }
            Intent intent = new Intent();
            intent.putExtra("profilePic", groupImageKey);
            intent.putExtra("groupId", groupUid);
            setResult(RESULT_OK, intent);
            finish();
        }

    }

    /**
     * Does nothing while offline or when filePath is null, and shows no message in either case.
     */
    public void uploadGroupImage(String filePath, String bucketName) {
        if (BasicUtils.isOnline(this)) {
            if (filePath == null)
                return;
            File file = new File(filePath);
            String extension = Utils.getGroupImageKeyForAmazon(file, this);
            // The key is stored before the URL is requested, so a group created during the upload
            // already points at this key.
            this.groupImageKey = extension;
            progressBar.setVisibility(View.VISIBLE);
            // Kept for onPresignedUrlReceived, which compresses and uploads this path once the URL
            // arrives.
            this.imagePath = filePath;
            UploadRequest uploadRequest = new UploadRequest();
            ArrayList<String> keys = new ArrayList<>();
            keys.add(extension);
            uploadRequest.setKeys(keys);
            uploadRequest.setType("image");
            // The null callback comes back unchanged as uploadCallback in onPresignedUrlReceived
            // and onMediaUploaded.
            imageUploadPresenter.fetchPresignedUrl(uploadRequest, imagePath, extension, null);
        }
    }

}
