/*
 * Runs the wallpaper choice as a fixed chain of steps. Choosing a photo first checks camera and
 * storage permissions; only a grant reveals the camera and gallery options, and either option
 * opens CameraGalleryActivity with request code 1. The result is compressed, copied to the local
 * wallpaper path and passed to uploadWallpaper, which asks MediaUploadPresenter for a presigned
 * URL; the presenter answers through onPresignedUrlReceived and then onMediaUploaded.
 * uploadWallpaper sets wallpaperKey and selectedImagePath, and those callbacks read them, so the
 * fields must be set before the callbacks fire. Reset runs a confirm dialog, then a local delete,
 * then a remote delete on a background task.
 */
package com.syritor.ui.activities.chatmodule;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatTextView;

import com.amazonaws.services.s3.model.DeleteObjectRequest;
import com.syritor.R;
import com.syritor.presenter.MediaUploadPresenter;
import com.syritor.interfaces.chatinterface.MediaMessageUploadCallback;
import com.syritor.model.camera.MediaData;
import com.syritor.model.request.UploadRequest;
import com.syritor.model.response.JsonArrayResponse;
import com.syritor.model.response.RefreshTokenResponse;
import com.syritor.services.chathelper.ChatSendMediaMessage;
import com.syritor.ui.activities.camera.CameraGalleryActivity;
import com.syritor.ui.widget.CustomButtonRegular;
import com.syritor.util.BasicUtils;
import com.syritor.util.ChatUtils.ChatUtility;
import com.syritor.util.ChatUtils.ImageUtils;
import com.syritor.util.Utils;
import com.gun0912.tedpermission.PermissionListener;
import com.gun0912.tedpermission.TedPermission;

import org.apache.commons.io.FileUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.ResponseBody;
import retrofit2.Response;

/**
 * Screen for setting or resetting the chat wallpaper. Picking an image writes it to the local
 * wallpaper path and uploads it under the wallpaper key. A reset deletes the local file and the
 * object with that key in the "syritor.media" bucket.
 */
public class WallpaperActivity extends AppCompatActivity implements View.OnClickListener
        , MediaMessageUploadCallback {


    private static final String TAG = WallpaperActivity.class.getSimpleName();

    private View optionsView;
    private CustomButtonRegular removePhotoButton;
    private boolean fromGallery;
    private MediaUploadPresenter mediaUploader;
    private String wallpaperKey;
    private String selectedImagePath = "";
    /**
     * A grant shows the camera and gallery options. A denial leaves them hidden, with
     * TedPermission showing the denied message set in requestWallpaperPermissions.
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

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wallpaper);

        AppCompatTextView tv_headertitle = (AppCompatTextView)
                findViewById(R.id.ah_tvTitle);
        tv_headertitle.setText(getResources().getString(R.string.chat_wallpaper));
        removePhotoButton = (CustomButtonRegular) findViewById(R.id.btn_removephoto);

        removePhotoButton.setVisibility(View.GONE);
        optionsView = findViewById(R.id.view_options);
        mediaUploader = new MediaUploadPresenter();
        // Registers this activity as the presenter's view, so the upload callbacks below arrive
        // here.
        mediaUploader.setView(this);

    }


    public void onBackClick(View v) {
        onBackPressed();
    }

    @Override
    public void onClick(View v) {
        // Every click first hides an open options panel, so choosing camera or gallery also closes
        // it.
        if (optionsView.getVisibility() == View.VISIBLE) {
            optionsView.setVisibility(View.GONE);
        }
        switch (v.getId()) {
            case R.id.rl_toucharea:
                optionsView.setVisibility(View.GONE);
                break;
            case R.id.tv_choose_wallpaper_photo:

                requestWallpaperPermissions();

                break;
            case R.id.tv_reset_wallpaper:
                showResetWallpaperDialog();
                break;
            case R.id.btn_camera:
                // fromGallery becomes the isGallery extra of the picker: false for camera, true
                // for gallery.
                fromGallery = false;
                openImagePicker();
                break;
            case R.id.btn_gallery:
                fromGallery = true;
                openImagePicker();
                break;
        }
    }

    private void showResetWallpaperDialog() {

        new AlertDialog.Builder(this, R.style.AlertDialogTheme1)
                .setTitle(getString(R.string.wallpaper))
                .setMessage(getString(R.string.wallpaper_reset_ask))
                .setPositiveButton(getString(R.string.ok).toUpperCase(), (dialog, which) -> onResetConfirmed(dialog, which))
                .setNegativeButton(getString(R.string.cancel).toUpperCase(), (dialog, which) -> dialog.dismiss())
                .show();
    }

    private void requestWallpaperPermissions() {
        // Camera and both storage permissions are requested together, and the options appear only
        // through the granted callback.
        TedPermission.Builder tedPermissionBuilder = TedPermission.with(WallpaperActivity.this)
                .setPermissionListener(permissionListener)
                .setDeniedMessage(getString(R.string.permission_denial_msg))
                .setPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        tedPermissionBuilder.check();
    }

    private void onResetConfirmed(DialogInterface dialog, int which) {
        dialog.dismiss();
        deleteWallpaperFile();
    }

    private void openImagePicker() {
        Intent cameraIntent = new Intent(WallpaperActivity.this, CameraGalleryActivity.class);
        // Asks the picker for one image only; the result comes back under code 1.
        cameraIntent.putExtra("isGallery", fromGallery);
        cameraIntent.putExtra("isImageOnly", true);
        cameraIntent.putExtra("isMultiSelect", false);
        startActivityForResult(cameraIntent, 1);
    }

    private void deleteWallpaperFile() {

        // Removes the local copy first, then starts the remote delete whether or not a local file
        // existed.
        File file = new File(ChatUtility.getWallpaper(WallpaperActivity.this));
        if (file.exists()) {
            file.delete();
        }
        deleteWallpaperFromS3();

    }

    private void uploadWallpaper(String imagePath, String mBucketName) {


        // When offline nothing happens and no message is shown; a null path also returns without
        // action.
        if (BasicUtils.isOnline(WallpaperActivity.this)) {

            if (imagePath == null) {

                return;
            }

            File selectedFile = new File(imagePath);
            // Key and path are held in fields because onPresignedUrlReceived reads them later.
            wallpaperKey = Utils.getWallpaperImageKeyForAmazon(this);
            selectedImagePath = imagePath;
            UploadRequest request = new UploadRequest();
            ArrayList<String> uniqueKeys = new ArrayList<>();
            uniqueKeys.add(wallpaperKey);
            // A single key is sent, so a single presigned URL is expected back, read as
            // list.get(0) in onPresignedUrlReceived.
            request.setKeys(uniqueKeys);
            request.setType("image");

            mediaUploader.fetchPresignedUrl(request,
                    selectedImagePath, wallpaperKey, null);

        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Only the picker's code 1 with RESULT_OK is handled; a cancelled pick leaves the
        // wallpaper unchanged.
        if (requestCode == 1 && resultCode == Activity.RESULT_OK) {

            // The picked media is read from a list held by ChatUtility, not from the returned
            // intent; a null list does nothing.
            List<MediaData> allMedia = ChatUtility.getMediaList();


            // Each item overwrites the same wallpaper file and starts its own upload under the
            // same key, so with several items the last one ends up in the local file.
            if (allMedia != null)
                for (MediaData media : allMedia) {

                    String filePath = media.getFilePath();

                    ImageUtils compress = new ImageUtils(this);
                    String path = compress.compressImage(filePath);

                    // The compressed copy is written over the wallpaper path. The upload from the
                    // compressed file runs only when the copy succeeded.
                    File sourceLocation = new File(path);
                    File targetLocation = new File(ChatUtility.getWallpaper(WallpaperActivity.this));
                    try {
                        FileUtils.copyFile(sourceLocation, targetLocation);
                    } catch (IOException e) {
                        e.printStackTrace();
                        continue;
                    }
                    uploadWallpaper(sourceLocation.getAbsolutePath(), "syritor.media");
                }


        }
    }


    /**
     * The key comes from the same Utils helper that the upload uses for wallpaperKey.
     */
    void deleteWallpaperFromS3() {

        AsyncTask<Void, Void, Void> task = new AsyncTask<Void, Void, Void>() {

            @Override
            protected Void doInBackground(Void... voids) {

                try {
                    // Runs in doInBackground because the S3 client call is a blocking network
                    // request; any failure is printed and swallowed.
                    ChatUtility.getS3Client(WallpaperActivity.this)
                            .deleteObject(new DeleteObjectRequest("syritor.media",
                                    Utils.getWallpaperImageKeyForAmazon(WallpaperActivity.this)));
                } catch (Exception e) {
                    e.printStackTrace();
                }

                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                super.onPostExecute(aVoid);

                // The reset toast appears even when the remote delete failed, because
                // doInBackground catches every exception.
                Toast.makeText(WallpaperActivity.this, getString(R.string.wallpaperreset), Toast.LENGTH_LONG).show();

            }

        };

        task.execute();
    }

    @Override
    public void onLoading(boolean isLoading) {

    }

    @Override
    public void onTokenRefreshed(Response<JsonArrayResponse<RefreshTokenResponse>> response) {

    }

    @Override
    public void onSessionExpired() {

    }

    @Override
    public void onMessage(String message) {

    }

    @Override
    public Activity getContext() {
        return this;
    }

    @Override
    public void onPresignedUrlReceived(Response<JsonArrayResponse<String>> response, String contentType, String mBucketName, ChatSendMediaMessage.UploadCallback callback) {
        // A null body ends the flow without an upload and without a toast.
        if (response.body() != null) {
            ImageUtils compress = new ImageUtils(this);
            // Compresses selectedImagePath again, even though it already holds the compressed copy
            // from onActivityResult, and uploads the result to the first presigned URL under
            // wallpaperKey.
            String path = compress.compressImage(selectedImagePath);
            File uploadFile = new File(path);

            mediaUploader.uploadMedia(uploadFile, response.body().list.get(0), contentType, wallpaperKey, callback);

        }
    }

    @Override
    public void onMediaUploaded(Response<ResponseBody> response, String mediaKey, String mediaName, ChatSendMediaMessage.UploadCallback callback) {
        // Shows the success toast without checking the response status, so any completed call
        // reports the wallpaper as set.
        Toast.makeText(this, getString(R.string.wallpaperset), Toast.LENGTH_LONG).show();

    }
}
