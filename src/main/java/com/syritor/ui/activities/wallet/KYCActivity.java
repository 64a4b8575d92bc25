/*
 * Collects three identity images and a legal name, then submits them together as a KYC document
 * set. The photo-ID, address-ID and selfie buttons set mode flags and request camera and storage
 * permissions. The permission listener then opens CameraGalleryActivity (request 1) or the system
 * camera (request 1001), and onActivityResult compresses the image and calls uploadImage.
 * uploadImage derives a storage key, records it as the pending key for the slot the flags choose,
 * and asks MediaUploadPresenter for a presigned URL; onPresignedUrlReceived uploads the file and
 * onMediaUploaded turns a matching pending key into a final key. Submit needs a legal name and all
 * three final keys, builds an AddDocument and sends it through KycPresenter; after a token refresh
 * tagged for document submission, the same request is sent again.
 */
package com.syritor.ui.activities.wallet;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatTextView;

import com.syritor.BaseApp;
import com.syritor.R;
import com.syritor.callback.KycCallback;
import com.syritor.interfaces.chatinterface.MediaMessageUploadCallback;
import com.syritor.model.camera.MediaData;
import com.syritor.model.repository.DataRepository;
import com.syritor.model.request.AddDoc;
import com.syritor.model.request.AddDocument;
import com.syritor.model.request.UploadRequest;
import com.syritor.model.response.AddDocumentResponse;
import com.syritor.model.response.JsonArrayResponse;
import com.syritor.model.response.JsonObjectResponse;
import com.syritor.model.response.KYCByUser;
import com.syritor.model.response.RefreshTokenResponse;
import com.syritor.presenter.KycPresenter;
import com.syritor.presenter.MediaUploadPresenter;
import com.syritor.presenter.TokenRefreshPresenter;
import com.syritor.services.chathelper.ChatSendMediaMessage;
import com.syritor.ui.activities.camera.CameraGalleryActivity;
import com.syritor.ui.widget.CustomInputEditTextLight;
import com.syritor.util.AppPref;
import com.syritor.util.BasicUtils;
import com.syritor.util.ChatUtils.ChatUtility;
import com.syritor.util.ChatUtils.ImageUtils;
import com.syritor.util.Constants;
import com.syritor.util.StringUtility;
import com.syritor.util.Utils;
import com.gun0912.tedpermission.PermissionListener;
import com.gun0912.tedpermission.TedPermission;

import okhttp3.ResponseBody;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import retrofit2.Response;

public class KYCActivity extends AppCompatActivity implements View.OnClickListener, KycCallback, MediaMessageUploadCallback {

    private KycPresenter kycPresenter;
    private ProgressDialog progressDialog;
    private AppCompatTextView photoIdNameText, addressIdNameText, selfieIdNameText;
    private CustomInputEditTextLight legalNameInput;
    /**
     * Each key is assigned when its upload finishes successfully. Submit only checks
     * that all three are non-empty.
     */
    private String photoIdKey = "";
    private String addressIdKey = "";
    private String selfieKey = "";
    /**
     * Keys of the uploads in flight, one per slot; onMediaUploaded stores a finished key only if
     * it equals one of these, so a finished upload whose key has since been replaced by a newer
     * one for that slot is not stored.
     */
    private String pendingPhotoIdKey = "", pendingAddressIdKey = "", pendingSelfieKey = "";
    private ArrayList<AddDoc> addDocs;
    /**
     * addressIdType stays empty until the second spinner reports a selection, and that value goes
     * into the address AddDoc on submit.
     */
    private String photoIdType = "passport", addressIdType = "";
    private AddDocument addDocument;
    /**
     * isPhotoIdCapture chooses the photo-ID or the address slot for request-1 results,
     * isSelfieCapture chooses the system-camera path in the permission listener, and
     * isUploadingSelfie sends the next uploadImage call to the selfie slot, where it is cleared.
     */
    private boolean isPhotoIdCapture = false, isSelfieCapture = false, isUploadingSelfie = false;
    private MediaUploadPresenter mediaUploadPresenter;
    private String lastUploadKey;
    private String imagePath = "";
    /**
     * Query values that run parallel to the docTypes display array; the spinner position indexes
     * into this list, so both resource arrays need the same order and length.
     */
    private List<String> docTypeQueries;
    /**
     * File URI the camera app writes the selfie to; onActivityResult reads it back for request
     * 1001, because the result intent's data is not used.
     */
    private Uri photoUri;
    private TokenRefreshPresenter loadingPresenter;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_kyc);
        initViews();
    }

    protected void onActivityResult(int requestCode, int resultcode, Intent intent) {
        super.onActivityResult(requestCode, resultcode, intent);
        List<MediaData> mediaDataList = new ArrayList<>();
        switch (requestCode) {
            // Request 1 is the CameraGalleryActivity result; the chosen media are read from
            // ChatUtility.getMediaList() rather than from the returned intent.
            case 1:
                if (resultcode == RESULT_OK) {
                    mediaDataList = ChatUtility.getMediaList();
                    if (mediaDataList != null) {
                        for (MediaData mediaData : mediaDataList) {
                            String path = mediaData.getFilePath();
                            ImageUtils imageUtils = new ImageUtils(this);
                            path = imageUtils.compressImage(path);
                            File file = new File(path);
                            // The same flag later decides the key slot in uploadImage; if the list
                            // held several items, each would start an upload for one slot and only
                            // the last key would stay pending.
                            if (isPhotoIdCapture) {
                                photoIdNameText.setText(file.getName());
                            } else
                                addressIdNameText.setText(file.getName());
                            uploadImage(file.getAbsolutePath(), "syritor.kyc");
                        }
                    }
                }
                break;
            // Request 1001 is the system-camera selfie; the image is expected at photoUri, because
            // EXTRA_OUTPUT pointed the camera there.
            case 1001:
                if (resultcode == RESULT_OK && photoUri != null) {
                    {
                        String pathOrigin = photoUri.getPath();
                        String path = pathOrigin;
                        ImageUtils imageUtils = new ImageUtils(this);
                        path = imageUtils.compressImage(path);
                        File file = new File(path);
                        selfieIdNameText.setText(file.getName());
                        // Clearing isPhotoIdCapture and setting isUploadingSelfie makes
                        // uploadImage put this key in the selfie slot instead of the photo-ID or
                        // address slot.
                        isPhotoIdCapture = false;
                        isUploadingSelfie = true;
                        uploadImage(file.getAbsolutePath(), "syritor.kyc");
                    }
                }
                break;
        }
    }

    /**
     * Capture images from Camera or Gallery
     */
    private void requestCameraPermission() {
        // TedPermission reports to permissionListener after the check; the mode flags set before
        // this call decide which screen opens once permission is granted.
        TedPermission.Builder permissionBuilder = TedPermission.with(this);
        permissionBuilder.setPermissionListener(permissionListener);
        permissionBuilder.setDeniedMessage(getString(R.string.permission_denial_msg));
        permissionBuilder.setPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        permissionBuilder.check();
    }

    private PermissionListener permissionListener = new PermissionListener() {
        @Override
        public void onPermissionGranted() {
            // isSelfieCapture is cleared as soon as it is used, so a later camera or gallery tap
            // does not open the selfie camera.
            if (isSelfieCapture) {
                isSelfieCapture = false;
                // The file name is fixed, so each selfie capture writes to the same Selfie.jpg in
                // the app's sent-images directory.
                photoUri = Uri.fromFile(new File(BaseApp.getInstance().getDirectoryPath(BaseApp.DirectoryType.IMAGESENT) + File.separator + "Selfie.jpg"));
                Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                intent.putExtra("android.intent.extras.CAMERA_FACING", 1);
                intent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
                startActivityForResult(intent, 1001);
            } else {
                Intent intent = new Intent(KYCActivity.this, CameraGalleryActivity.class);
                // Both the camera and the gallery buttons arrive here with isGallery false; they
                // differ only in isPhotoIdCapture, which picks the slot for the result.
                intent.putExtra("isGallery", false);
                intent.putExtra("isImageOnly", true);
                intent.putExtra("isMultiSelect", false);
                startActivityForResult(intent, 1);
            }
        }

        @Override
        public void onPermissionDenied(List<String> list) {
            // Clearing the flag on denial keeps a refused selfie request from turning the next
            // camera or gallery tap into a selfie capture.
            isSelfieCapture = false;
        }
    };

    /**
     * Initiate Views
     */
    private void initViews() {

        // Each of the three presenters gets this activity as its view, so their results come back
        // through the KycCallback and MediaMessageUploadCallback methods below.
        loadingPresenter = new TokenRefreshPresenter();
        loadingPresenter.setView(this);

        kycPresenter = new KycPresenter();
        kycPresenter.setView(this);

        mediaUploadPresenter = new MediaUploadPresenter();
        mediaUploadPresenter.setView(this);

        AppCompatTextView at = (AppCompatTextView) findViewById(R.id.ah_tvTitle);
        at.setText(getString(R.string.kyc));
        photoIdNameText = (AppCompatTextView) findViewById(R.id.photoid_name);
        addressIdNameText = (AppCompatTextView) findViewById(R.id.addressid_name);
        selfieIdNameText = (AppCompatTextView) findViewById(R.id.selfieid_name);
        legalNameInput = (CustomInputEditTextLight) findViewById(R.id.edt_kyc_legalname);
        addDocs = new ArrayList<>();
        findViewById(R.id.kys_btn_camera).setOnClickListener(this);
        findViewById(R.id.kys_btn_gallary).setOnClickListener(this);
        findViewById(R.id.kyc_btnsubmit).setOnClickListener(this);
        findViewById(R.id.kyc_btn_selfiCamera).setOnClickListener(this);


        // Both spinners show the docTypes labels, but only the second one, for the address ID,
        // stores its selection; the first spinner's listener does nothing.
        Spinner spinner = (Spinner) findViewById(R.id.kyc_spFilter);
        ArrayAdapter adapter = ArrayAdapter.createFromResource(this, R.array.docTypes, R.layout.kyc_spinner_textview);
        spinner.setAdapter(adapter);

        Spinner spinner1 = (Spinner) findViewById(R.id.kyc_spFilter1);
        ArrayAdapter adapter1 = ArrayAdapter.createFromResource(this, R.array.docTypes, R.layout.kyc_spinner_textview);
        spinner1.setAdapter(adapter1);
        docTypeQueries = Arrays.asList(getResources().getStringArray(R.array.docTypesQuery));

        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        spinner1.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Maps the shown position to its query value; for example, selecting position 2
                // sets addressIdType to docTypeQueries.get(2).
                addressIdType = docTypeQueries.get(position);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }

    public void onBackClick(View view) {
        int id = view.getId();
        switch (id) {
            // Only the header back button is handled here; the keyboard is hidden before the
            // activity is left.
            case R.id.ah_ibBack:
                Utils.hideVirtualKeyboard(this);
                onBackPressed();
                break;
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public Activity getContext() {
        return this;
    }

    @Override
    public void onMessage(String message) {
        // Hides the loading dialog and shows the message text.
        onLoading(false);
        Utils.showMessage(message);
    }

    @Override
    public void onKyc(Response<JsonObjectResponse<KYCByUser>> response) {
    }

    @Override
    public void onDocuments(Response<JsonArrayResponse<AddDocumentResponse>> response) {
        // Stores "submitted" in the shared Constants.KycStatus field before finishing, so the new
        // status outlives this activity.
        Utils.showMessage(getString(R.string.doc_added_success));
        Constants.KycStatus = "submitted";
        finish();
    }

    @Override
    public void onSessionExpired() {
        // After the token refresh, onTokenRefreshed decides whether the interrupted request is
        // sent again.
        loadingPresenter.refreshToken();
    }

    @Override
    public void onTokenRefreshed(Response<JsonArrayResponse<RefreshTokenResponse>> response) {
        DataRepository.storeToken(response);
        // The resend happens only when the shared callback tag names document submission, and it
        // reuses the addDocument built by the last submit.
        if (Constants.REFRESH_AUTHTOKEN_CALLBACK_API.equalsIgnoreCase("KYC_SUBMITDOCS"))
            kycPresenter.addDocument(addDocument);
    }

    @Override
    public void applyOverrideConfiguration(Configuration overrideConfiguration) {
        // On API 21 through 25 the locale comes from the saved language: "de" gives German, and
        // any other value, including no saved value, gives English; other API levels keep the
        // incoming configuration.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && Build.VERSION.SDK_INT <= Build.VERSION_CODES.N_MR1) {
            if (AppPref.getSelectedLanguage() != null && AppPref.getSelectedLanguage().equalsIgnoreCase("de")) {
                overrideConfiguration.setLocale(Locale.GERMAN);
            } else
                overrideConfiguration.setLocale(Locale.ENGLISH);
        }
        super.applyOverrideConfiguration(overrideConfiguration);
    }

    @Override
    public void onLoading(boolean isShow) {
        if (isShow) {
            try {
                // The null check keeps at most one dialog open, and the isFinishing check avoids
                // showing one on a closing activity; any exception from creating or showing it is
                // caught and printed.
                if (progressDialog == null && !isFinishing()) {
                    progressDialog = new ProgressDialog(this, R.style.MyTheme);
                    progressDialog.setCancelable(false);

                    progressDialog.setProgressStyle(android.R.style.Widget_ProgressBar_Small);
                    progressDialog.show();
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }

        } else {
            if (progressDialog != null) {
                // Setting the field to null after cancelling lets the next onLoading(true) create
                // a new dialog and turns a second hide into a no-op.
                progressDialog.cancel();
                progressDialog = null;
            }
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.kys_btn_camera:
                isPhotoIdCapture = true;
                // Clearing isUploadingSelfie keeps a selfie flag left over from an earlier step
                // from sending this upload to the selfie slot.
                isUploadingSelfie = false;
                requestCameraPermission();
                break;

            case R.id.kys_btn_gallary:
                isPhotoIdCapture = false;
                // Same as the camera button except for the slot: with isPhotoIdCapture false, the
                // result fills the address-ID slot.
                isUploadingSelfie = false;
                requestCameraPermission();
                break;

            case R.id.kyc_btn_selfiCamera:
                // isPhotoIdCapture is left as it is here; the request-1001 branch of
                // onActivityResult clears it before uploading.
                isSelfieCapture = true;
                requestCameraPermission();
                break;

            case R.id.kyc_btnsubmit:
                // A legal name that fails StringUtility.validateString stops the submit and shows
                // the name-required message, before the keys are checked.
                if (StringUtility.validateString(legalNameInput.getText().toString())) {
                    // All three keys must be non-empty, meaning each image has been
                    // uploaded.
                    if (addressIdKey.isEmpty() || photoIdKey.isEmpty() || selfieKey.isEmpty())
                        Utils.showMessage(getString(R.string.kyc_validation));
                    else {
                        // The document list is rebuilt on every submit from the current keys
                        // and legal name.
                        if (addDocs != null) {
                            // Clearing first keeps the list at exactly three entries, photo ID,
                            // address ID and selfie, however often submit is pressed.
                            addDocs.clear();
                            AddDoc addDocPhotoId = new AddDoc();
                            addDocPhotoId.setDocType(photoIdType);
                            addDocPhotoId.setDocUrl(photoIdKey);
                            addDocPhotoId.setIdType("photoId");
                            addDocs.add(addDocPhotoId);

                            AddDoc addDocAddressId = new AddDoc();
                            addDocAddressId.setDocType(addressIdType);
                            addDocAddressId.setDocUrl(addressIdKey);
                            addDocAddressId.setIdType("addressId");
                            addDocs.add(addDocAddressId);

                            AddDoc addDocSelfiePassport = new AddDoc();
                            addDocSelfiePassport.setDocType("selfiePassport");
                            addDocSelfiePassport.setDocUrl(selfieKey);
                            addDocSelfiePassport.setIdType("selfieId");
                            addDocs.add(addDocSelfiePassport);

                            // addDocument is kept in a field so onTokenRefreshed can send the same
                            // request again after the session expires.
                            addDocument = new AddDocument();
                            addDocument.setAddDocs(addDocs);
                            addDocument.setLegalName(legalNameInput.getText().toString());
                        }
                        kycPresenter.addDocument(addDocument);
                    }
                } else {
                    Utils.showMessage(getString(R.string.legalnamerequired));
                }

                break;
        }
    }

    /**
     * Method to call media upload url from amazon which gets called after select multimedia
     *
     * @param imageName imageName
     * @param bucketName bucketName
     */
    private void uploadImage(String imageName, String bucketName) {
        // When the device is offline nothing changes: no key is reset and no upload starts.
        if (BasicUtils.isOnline(this)) {
            if (imageName == null) {
                return;
            }
            String key = "";
            key = Utils.getProfileImageKeyForAmazon(new File(imageName), this);
            // The slot's final key is emptied before the new upload starts, so submit stays
            // blocked until this upload succeeds, even if an earlier image for that slot had
            // finished.
            if (isPhotoIdCapture) {
                photoIdKey = "";
                pendingPhotoIdKey = key;
            } else {
                if (isUploadingSelfie) {
                    // isUploadingSelfie acts only once; after it is cleared, the next upload goes
                    // back to photo-ID or address routing.
                    isUploadingSelfie = false;
                    selfieKey = "";
                    pendingSelfieKey = key;
                } else {
                    addressIdKey = "";
                    pendingAddressIdKey = key;
                }
            }
            // These two fields always hold the most recently started upload. The presigned-URL
            // callback uses its own arguments.
            lastUploadKey = key;
            imagePath = imageName;


            UploadRequest uploadRequest = new UploadRequest();
            ArrayList<String> listOfKeys = new ArrayList<>();
            listOfKeys.add(key);
            uploadRequest.setKeys(listOfKeys);
            // Asks for a presigned URL for this single key, with the request type "kyc".
            uploadRequest.setType("kyc");
            // The path and key passed here come back to onPresignedUrlReceived as mediaType and
            // fileKey, which is how the finished upload is matched to its slot.
            mediaUploadPresenter.fetchPresignedUrl(uploadRequest, imagePath, key, null);

        }
    }


    @Override
    public void onPresignedUrlReceived(Response<JsonArrayResponse<String>> response, String mediaType, String fileKey, ChatSendMediaMessage.UploadCallback callback) {
        if (response.body()!=null) {
            // mediaType holds the image path passed from uploadImage; the file is compressed again
            // and uploaded to the first URL in the response list, matching the single key that was
            // requested.
            mediaUploadPresenter.uploadMedia(new File(new ImageUtils(this).compressImage(mediaType)), response.body().list.get(0), mediaType, fileKey, callback);
        }
    }

    @Override
    public void onMediaUploaded(Response<ResponseBody> response, String mediaType, String key, ChatSendMediaMessage.UploadCallback callback) {
        // Completion hides the loading dialog, and a successful upload stores its key for
        // submit.
        onLoading(false);
        if (response.isSuccessful()) {
            // Example: after a photo-ID capture with key K, pendingPhotoIdKey is K, so a
            // successful upload of K sets photoIdKey to K; a failed upload leaves photoIdKey
            // empty.
            if (pendingPhotoIdKey.equals(key))
                photoIdKey = key;
            else if (pendingAddressIdKey.equals(key))
                addressIdKey = key;
            else if (pendingSelfieKey.equals(key))
                selfieKey = key;
        }
    }
}
