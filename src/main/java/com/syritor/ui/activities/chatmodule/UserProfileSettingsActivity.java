/*
 * Shows and edits the signed-in user's profile: name, phone, status message and profile picture,
 * loaded from DataRepository in initViews. A new photo goes through the permission check, the
 * options view, CameraGalleryActivity (request 1), compression and preview, a presigned-URL
 * request, the upload, and finally updateProfile. updateProfile sends the trimmed name and the
 * shared profilePicKey through AuthPresenter2. When that presenter reports users loaded, the
 * values are written to Realm and the picture key is pushed to the vCard, preferences and the user
 * content provider. A "no image" key marks a removed photo, and an expired session refreshes the
 * token and may re-run updateProfile.
 */
package com.syritor.ui.activities.chatmodule;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.database.CursorWrapper;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatTextView;

import com.syritor.R;
import com.syritor.callback.AuthCallback;
import com.syritor.callback.BaseCallback;
import com.syritor.presenter.TokenRefreshPresenter;
import com.syritor.presenter.AuthPresenter2;
import com.syritor.presenter.MediaUploadPresenter;
import com.syritor.database.user.UserValues;
import com.syritor.database.user.UserQuery;
import com.syritor.interfaces.chatinterface.MediaMessageUploadCallback;
import com.syritor.model.camera.MediaData;
import com.syritor.model.repository.DataRepository;
import com.syritor.model.request.EditProfile;
import com.syritor.model.request.UploadRequest;
import com.syritor.model.response.JsonArrayResponse;
import com.syritor.model.response.PinVerfiyResponse;
import com.syritor.model.response.RefreshTokenResponse;
import com.syritor.model.response.SecureOtpMainResponse;
import com.syritor.model.response.User;
import com.syritor.model.response.UserModel;
import com.syritor.model.response.UserSettings;
import com.syritor.services.chathelper.ChatSendImageMessages;
import com.syritor.services.chathelper.ChatSendMediaMessage;
import com.syritor.ui.activities.MainActivity;
import com.syritor.ui.activities.ProgressActivity;
import com.syritor.ui.activities.camera.CameraGalleryActivity;
import com.syritor.ui.widget.CustomTextViewRegular;
import com.syritor.util.AppPref;
import com.syritor.util.BasicUtils;
import com.syritor.util.ChatUtils.ChatConnectionHelper;
import com.syritor.util.ChatUtils.ChatUtility;
import com.syritor.util.ChatUtils.ImageUtils;
import com.syritor.util.StringUtility;
import com.syritor.util.Utils;
import com.gun0912.tedpermission.PermissionBuilder;
import com.gun0912.tedpermission.PermissionListener;
import com.gun0912.tedpermission.TedPermission;
import com.mikhaellopez.circularimageview.CircularImageView;
import com.squareup.picasso.Picasso;

import io.realm.Realm;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Objects;

import okhttp3.ResponseBody;

import org.jivesoftware.smackx.vcardtemp.VCardManager;
import org.jivesoftware.smackx.vcardtemp.packet.VCard;

import retrofit2.Response;

public class UserProfileSettingsActivity extends ProgressActivity implements View.OnClickListener, BaseCallback, AuthCallback, MediaMessageUploadCallback {

    /**
     * Sent as the "isGallery" extra to the picker; the gallery button sets it true and the camera
     * button sets it false.
     */
    private boolean pickFromGallery;
    private AuthPresenter2 profilePresenter;
    private TokenRefreshPresenter otpPresenter;
    private CircularImageView profileImageView;
    private ImageView editNameIcon;
    private ProgressBar pictureProgress;
    private AppCompatEditText nameInput;
    private CustomTextViewRegular phoneText;
    private AppCompatTextView statusText;
    private View optionsView;
    private UserSettings userSettings;
    private User user;
    /**
     * Storage key of the current picture, shared by upload, updateProfile and the Realm save. It
     * is replaced with the new key before the upload starts, or with "no image" when the photo is
     * removed.
     */
    private String profilePicKey;
    /**
     * Chooses which toast updateProfile shows. Every click resets it, so only the remove-photo
     * click leaves it true.
     */
    private boolean photoRemoved = false;
    private AppCompatTextView nameCounter;
    private AppCompatButton removePhotoButton;
    private MediaUploadPresenter uploadPresenter;
    /**
     * Added to the name field only while it is in edit mode, and removed again when the name is
     * saved.
     */
    private final TextWatcher nameWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            // The name limit is 24 characters. Length 10 shows 14 in grey, length 20 shows 4 in
            // red (5 or fewer left), and length exactly 24 shows nothing.
            int count = 24 - charSequence.length();
            nameCounter.setTextColor(getResources().getColor(R.color.txt_dark_grey));
            int currentNameLength = charSequence.length();
            if (currentNameLength == 24) {
                nameCounter.setText("");
            } else if (count <= 5) {
                nameCounter.setTextColor(getResources().getColor(R.color.red));
                nameCounter.setText(String.valueOf(count));
            } else {
                nameCounter.setText(String.valueOf(count));
            }
        }

        @Override
        public void afterTextChanged(Editable editable) {

        }
    };
    /**
     * Stays "-1" unless bindUser finds a valid status message; it is passed to
     * StatusMessagesActivity so the current status can be identified.
     */
    private String statusMessageId = "-1";
    /**
     * Keeps the compressed file path between uploadProfileImage and onPresignedUrlReceived, which
     * uploads from it.
     */
    private String localImagePath = "";
    /**
     * Only a grant has an effect here: it reveals the camera/gallery/remove overlay. A denial
     * relies on the denied message set in checkPermissionsAndPick.
     */
    private PermissionListener permissionListener = new PermissionListener() {
        @Override
        public void onPermissionGranted() {
            optionsView.setVisibility(View.VISIBLE);
        }

        @Override
        public void onPermissionDenied(List<String> deniedPermissions) {
        }
    };

    /**
     * loadVCard and saveVCard are blocking XMPP round trips on the shared chat connection, so they
     * run on a new thread. Any failure, including a missing connection, is only printed.
     */
    private void saveVCardPicture(String profilePicture) {
        new Thread(() -> {
            try {
                VCardManager vCardManager1 = VCardManager.getInstanceFor(ChatConnectionHelper.connection);
                VCard vc = vCardManager1.loadVCard();
                vc.setField("profilePic", profilePicture);
                vCardManager1.saveVCard(vc);

            } catch (Exception e) {
                e.printStackTrace();
            }
        }).start();
    }

    /**
     * Camera and both storage permissions are requested together; the options overlay appears only
     * through permissionListener once they are granted.
     */
    private void checkPermissionsAndPick() {
        PermissionBuilder permission = TedPermission.with(this);
        permission.setPermissionListener(permissionListener);
        ((TedPermission.Builder) permission).setDeniedMessage(getString(R.string.permission_denial_msg));
        ((TedPermission.Builder) permission).setPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE);
        ((TedPermission.Builder) permission).check();

    }

    /**
     * The picture is loaded only when the stored key is a valid string other than "no image".
     * Otherwise the placeholder is shown and the remove button is hidden. A null settings or user
     * object skips that part of the binding.
     */
    private void initViews() {
        ((AppCompatTextView) findViewById(R.id.ah_tvTitle)).setText(getResources().getString(R.string.profile));
        ImageView picEdit = (ImageView) findViewById(R.id.iv_picedit);
        profileImageView = (CircularImageView) findViewById(R.id.ivUserImage);
        pictureProgress = (ProgressBar) findViewById(R.id.ps_pictureProgress);
        nameInput = (AppCompatEditText) findViewById(R.id.tvUserName);
        phoneText = (CustomTextViewRegular) findViewById(R.id.tvphone);
        statusText = (AppCompatTextView) findViewById(R.id.tvstatusmsg);
        ImageView statusEdit = (ImageView) findViewById(R.id.iv_status_edit);
        optionsView = (View) findViewById(R.id.view_options);
        nameCounter = (AppCompatTextView) findViewById(R.id.tv_name_count);
        editNameIcon = (ImageView) findViewById(R.id.iv_editname);
        removePhotoButton = (AppCompatButton) findViewById(R.id.btn_removephoto);
        userSettings = new DataRepository().getUserSettings();
        user = new DataRepository().getUser();
        uploadPresenter = new MediaUploadPresenter();
        // Registers this activity to receive the presigned-URL and upload callbacks.
        uploadPresenter.setView(this);
        if (userSettings != null) {
            profilePicKey = userSettings.getProfilePicture();
            if (StringUtility.validateString(profilePicKey) && !profilePicKey.equalsIgnoreCase("no image")) {
                ChatUtility.setOriginalImagewithPlaceHolder(profilePicKey, profileImageView);
            } else {
                profileImageView.setImageResource(R.drawable.ic_profile_dp);
                removePhotoButton.setVisibility(View.GONE);
            }
        }
        if (user != null) {
            bindUser(user);
        }
    }


    /**
     * Runs inside the transaction opened in onUsersLoaded. It copies the current key and the
     * untrimmed name field into the cached objects before upserting both.
     */
    private void saveUserToRealm(Realm mRealm, Realm realm) {
        userSettings.setProfilePicture(profilePicKey);
        user.setFirstName(nameInput.getText() == null
                ? "" : nameInput.getText().toString());
        mRealm.insertOrUpdate(userSettings);
        mRealm.insertOrUpdate(user);
        // The sync steps run for any non-empty key, including the "no image" sentinel, so a
        // removal also reaches the vCard and the contacts provider.
        if (profilePicKey != null && !profilePicKey.isEmpty()) {
            saveVCardPicture(profilePicKey);
            AppPref.setPreferences(this, "user_xampprofile", profilePicKey);
            UserQuery query = new UserQuery();
            query.whereEjabberUsernameIn(AppPref.getPreferences(this, "user_xampname"));
            CursorWrapper cursor = query.query(getContentResolver());
            // The image URL is updated only if a row exists for this user's chat username in the
            // content provider.
            if (cursor.moveToFirst()) {
                UserValues userValues = new UserValues();
                userValues.setImageurl(profilePicKey);
                userValues.update(getContentResolver(), query);
            }
            if (!cursor.isClosed())
                cursor.close();
            // Starts ChatSendImageMessages after the picture key has been propagated.
            Intent checkService = new Intent(this, ChatSendImageMessages.class);
            startService(checkService);
        }
    }


    /**
     * Result arrives in onActivityResult under request code 1; the picker is limited to one image.
     */
    private void openCameraGallery() {
        Intent intent = new Intent(this, CameraGalleryActivity.class);
        intent.putExtra("isGallery", pickFromGallery);
        intent.putExtra("isImageOnly", true);
        intent.putExtra("isMultiSelect", false);
        startActivityForResult(intent, 1);
    }

    /**
     * The same trimmed name is sent as both first and last name. The toast is shown as soon as the
     * request is handed to the presenter, not when the server answers.
     */
    private void updateProfile() {
        String name = nameInput.getText() == null ? "" : nameInput.getText().toString().trim();
        EditProfile editProfile = new EditProfile();
        editProfile.setProfilePicture(profilePicKey);
        editProfile.setFirstName(name);
        editProfile.setLastName(name);
        profilePresenter.updateProfile(editProfile);
        if (!photoRemoved) {
            Utils.showMessage(getResources().getString(R.string.successfullychange));
        } else {
            Utils.showMessage(getResources().getString(R.string.removed));
        }
    }

    /**
     * Returns silently when offline or when the path is null. profilePicKey is derived from the
     * file before the upload, so a later updateProfile sends the new key.
     */
    private void uploadProfileImage(String path, String s3Bucket) {
        if (!BasicUtils.isOnline(this)) return;
        if (path == null) return;
        File file = new File(path);
        profilePicKey = Utils.getProfileImageKeyForAmazon(file, this);
        localImagePath = path;
        pictureProgress.setVisibility(View.VISIBLE);
        UploadRequest uploadRequest = new UploadRequest();
        ArrayList<String> keys = new ArrayList<>();
        keys.add(profilePicKey);
        uploadRequest.setKeys(keys);
        uploadRequest.setType("image");
        // The presigned URL comes back in onPresignedUrlReceived, which performs the actual
        // upload.
        uploadPresenter.fetchPresignedUrl(uploadRequest, localImagePath, profilePicKey, null);
    }

    /**
     * Fields are read from this.user; the argument is only checked for null. A valid status text
     * is resolved through Utils.getIdOfString and shown unless it counts as empty, and its id is
     * remembered. Otherwise the default "available" text is shown.
     */
    public void bindUser(User user) {
        if (user != null) {
            nameInput.setText(this.user.getFirstName());
            phoneText.setText(String.format("%s%s%s", this.user.getCountryCode(),
                    getString(R.string.space), String.valueOf(this.user.getPhoneNo())));
            if (StringUtility.validateString(this.user.getStatusMessage().getMessage())) {
                if (!Utils.isStatusMessageEmpty(this.user)) {
                    statusText.setText(Utils.getIdOfString(this.user.getStatusMessage().getMessage(), this));
                }
                statusMessageId = this.user.getStatusMessage().getId();
            } else {
                statusText.setText(getString(R.string.status_available));
            }
        }
    }

    /**
     * A token refresh is requested; onTokenRefreshed resumes the pending profile update.
     */
    @Override
    public void onSessionExpired() {
        otpPresenter.refreshToken();
    }

    @Override
    public void onOtpLimitReached(String message) {
        profilePresenter.showError(String.format(getString(R.string.otp_limit_reached), message));
    }

    /**
     * Gets the default Realm and saves inside a single transaction. The finally block closes the
     * instance even if the save throws.
     */
    @Override
    public void onUsersLoaded(Response<JsonArrayResponse<UserModel>> usersResponse) {
        Realm mRealm = Realm.getDefaultInstance();
        try {
            mRealm.executeTransaction(realm -> saveUserToRealm(mRealm, realm));
        } finally {
            mRealm.close();
        }
    }

    /**
     * Records the upload time as the profile picture signature, then sends the profile carrying
     * the key set in uploadProfileImage.
     */
    @Override
    public void onMediaUploaded(Response<ResponseBody> response, String profilePic, String profileName, ChatSendMediaMessage.UploadCallback mCallback) {
        pictureProgress.setVisibility(View.GONE);
        AppPref.setProfilePicSignature("" + Calendar.getInstance().getTimeInMillis());
        updateProfile();
    }

    /**
     * Request codes: 1 is the picker, 101 is the full-size profile image screen, and 3 is the
     * status editor.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            // image picked in CameraGalleryActivity
            case 1:
                if (resultCode == RESULT_OK) {
                    List<MediaData> selected = ChatUtility.getMediaList();
                    if (selected != null) {
                        // Each selected item is compressed, previewed with Picasso and uploaded;
                        // the picker was opened single-select.
                        for (MediaData pic : selected) {
                            String path = pic.getFilePath();
                            String compressImage = new ImageUtils(this).compressImage(path);
                            File imageFile = new File(compressImage);
                            Picasso.get()
                                    .load(imageFile.getAbsoluteFile())
                                    .into(profileImageView);
                            removePhotoButton.setVisibility(View.VISIBLE);
                            uploadProfileImage(imageFile.getAbsolutePath(), "demoapp.media");
                        }
                    }
                }
                break;
            // returned from ProfileImageActivity
            case 101:
                // On success this screen returns OK, opens MainActivity with isSuccess 101, and
                // finishes.
                if (resultCode == RESULT_OK) {
                    setResult(RESULT_OK);
                    Intent returnIntent = new Intent(UserProfileSettingsActivity.this, MainActivity.class);
                    returnIntent.putExtra("isSuccess", 101);
                    startActivity(returnIntent);
                    finish();
                }
                break;
            // returned from StatusMessagesActivity
            case 3:
                if (resultCode == RESULT_OK) {
                    // A returned status is shown only when it is not empty; otherwise the previous
                    // text stays.
                    if (!Utils.isStatusMessageEmpty(data.getStringExtra("status_message")))
                        statusText.setText(data.getStringExtra("status_message"));
                }
                break;
        }
    }

    public void onBackClick(View view) {
        onBackPressed();
    }

    /**
     * The first back press closes the options overlay; only a press with the overlay hidden leaves
     * the screen.
     */
    @Override
    public void onBackPressed() {
        if (optionsView.getVisibility() == View.VISIBLE) {
            optionsView.setVisibility(View.GONE);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onClick(View view) {
        // Every click first hides the overlay and clears the removal flag, so each handler starts
        // from the same state.
        if (optionsView.getVisibility() == View.VISIBLE) optionsView.setVisibility(View.GONE);
        photoRemoved = false;
        switch (view.getId()) {
            case R.id.iv_picedit:
                checkPermissionsAndPick();
                break;
            case R.id.iv_editname:
                // The name field toggles between view and edit. Clicking while enabled saves: the
                // field is locked, the watcher and counter are dropped, the keyboard is hidden and
                // updateProfile runs. Otherwise editing starts with the caret at the end and a
                // save icon shown.
                if (nameInput.isEnabled()) {
                    nameInput.setEnabled(false);
                    nameCounter.setVisibility(View.GONE);
                    nameInput.removeTextChangedListener(nameWatcher);
                    nameInput.clearFocus();
                    editNameIcon.setImageResource(R.drawable.ic_profile_edit);
                    Utils.hideVirtualKeyboard(this);
                    updateProfile();
                } else {
                    nameInput.setEnabled(true);
                    nameInput.addTextChangedListener(nameWatcher);
                    nameInput.requestFocus();
                    nameCounter.setVisibility(View.VISIBLE);
                    Editable etext = nameInput.getText();
                    nameInput.setSelection(Objects.requireNonNull(etext).length());
                    editNameIcon.setImageResource(R.drawable.ic_save);
                    Utils.showVirtualKeyboard(this, nameInput);
                }
                break;
            case R.id.iv_status_edit:
                // Passes the stored status text and its id; the edited status returns under
                // request code 3.
                Intent statusIntent = StatusMessagesActivity.createIntent(this, statusText.getText() != null ? user.getStatusMessage().getMessage() : "", statusMessageId);
                startActivityForResult(statusIntent, 3);
                break;
            case R.id.btn_camera:
                pickFromGallery = false;
                openCameraGallery();
                break;
            case R.id.btn_gallery:
                pickFromGallery = true;
                openCameraGallery();
                break;
            case R.id.rl_toucharea:
                optionsView.setVisibility(View.GONE);
                break;
            case R.id.btn_removephoto:
                // Removal needs a valid current key. It swaps in the "no image" sentinel and sends
                // the profile with photoRemoved set, so the "removed" toast is shown.
                if (StringUtility.validateString(profilePicKey)) {
                    removePhotoButton.setVisibility(View.GONE);
                    photoRemoved = true;
                    profilePicKey = "no image";
                    profileImageView.setImageResource(R.drawable.ic_profile_dp);
                    updateProfile();
                }
                break;
            case R.id.ivUserImage:
                // The full-size view opens only for a real picture key.
                if (profilePicKey != null && !profilePicKey.isEmpty() && !profilePicKey.equalsIgnoreCase("no image")) {
                    Intent intent = new Intent(this, ProfileImageActivity.class);
                    intent.putExtra("profilePic", profilePicKey);
                    startActivityForResult(intent, 101);
                }
                break;
        }
    }

    /**
     * Both presenters are created and bound before initViews, so their callbacks can reach this
     * activity.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile_settings);
        otpPresenter = new TokenRefreshPresenter();
        otpPresenter.setView(this);
        profilePresenter = new AuthPresenter2();
        profilePresenter.setView(this);
        initViews();
    }

    /**
     * Stores the new token, then retries updateProfile only when the pending refresh callback
     * constant names UPDATEPROFILE.
     */
    @Override
    public void onTokenRefreshed(Response<JsonArrayResponse<RefreshTokenResponse>> response) {
        DataRepository.storeToken(response);
        if (com.syritor.util.Constants.REFRESH_AUTHTOKEN_CALLBACK_API.
                equalsIgnoreCase("UPDATEPROFILE")) {
            updateProfile();
        }
    }

    /**
     * The first URL in the response list is used, and the file at localImagePath is compressed
     * again before upload. A null body ends the flow here.
     */
    @Override
    public void onPresignedUrlReceived(Response<JsonArrayResponse<String>> response, String profilePic, String profileName, ChatSendMediaMessage.UploadCallback mCallback) {
        if (response.body() != null) {
            uploadPresenter.uploadMedia(new File(new ImageUtils(this).compressImage(localImagePath)), response.body().list.get(0), profilePic, profilePicKey, mCallback);
        }
    }

    /**
     * The following callbacks belong to the implemented interfaces, but this screen takes no
     * action on them.
     */
    @Override
    public void onPinVerify(Response<JsonArrayResponse<PinVerfiyResponse>> response) {

    }

    @Override
    public void onMessage(String message) {

    }

    @Override
    public void onLoading(boolean isLoading) {

    }

    /**
     * Lets the presenters use this activity as their context.
     */
    @Override
    public Activity getContext() {
        return this;
    }

    @Override
    public void onUsersUpdated(Response<JsonArrayResponse<UserModel>> usersResponse) {

    }

    @Override
    public void onUserFetched(Response<JsonArrayResponse<UserModel>> response) {

    }

    @Override
    public void onPinVerifyAlt(Response<JsonArrayResponse<PinVerfiyResponse>> response) {

    }

    @Override
    public void onComplete() {
    }

    @Override
    public void onSecureOtp(Response<JsonArrayResponse<SecureOtpMainResponse>> response) {
    }

    @Override
    public void onSecureOtpAlt(Response<JsonArrayResponse<SecureOtpMainResponse>> response) {
    }

    @Override
    public void onPinVerifyUpdated(Response<JsonArrayResponse<PinVerfiyResponse>> response) {
    }
}
