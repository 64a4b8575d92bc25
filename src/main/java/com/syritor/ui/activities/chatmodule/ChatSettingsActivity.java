/*
 * Runs the chat settings screen. It has two checkboxes saved to AppPref as soon as they change,
 * rows that open other chat screens, and controls for setting or removing a chat wallpaper. To set
 * a wallpaper, the picker returns through onActivityResult, which compresses the image and copies
 * it to the local wallpaper file. uploadWallpaper then asks MediaUploadPresenter for a presigned
 * URL, onPresignedUrlReceived uploads the image under wallpaperKey, and onMediaUploaded confirms
 * with a toast. Removing the wallpaper deletes the local file and the stored S3 object in the
 * background. selectedImagePath and wallpaperKey carry state from one step to the next.
 */
package com.syritor.ui.activities.chatmodule;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatTextView;

import com.amazonaws.services.s3.model.DeleteObjectRequest;
import com.syritor.R;
import com.syritor.interfaces.chatinterface.MediaMessageUploadCallback;
import com.syritor.model.camera.MediaData;
import com.syritor.model.request.UploadRequest;
import com.syritor.model.response.JsonArrayResponse;
import com.syritor.model.response.RefreshTokenResponse;
import com.syritor.presenter.MediaUploadPresenter;
import com.syritor.services.chathelper.ChatSendMediaMessage;
import com.syritor.ui.activities.ProgressActivity;
import com.syritor.ui.activities.camera.CameraGalleryActivity;
import com.syritor.util.AppPref;
import com.syritor.util.BasicUtils;
import com.syritor.util.ChatUtils.ChatUtility;
import com.syritor.util.ChatUtils.ImageUtils;
import com.syritor.util.Utils;

import okhttp3.ResponseBody;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.io.FileUtils;

import retrofit2.Response;

/**
 * Class that handles modifications done to the settings of the chat application
 * such as wallpaper background, imagewallpaper, starred messages, chat history,
 * archived chats,enable media etc,...
 */

public class ChatSettingsActivity extends ProgressActivity implements View.OnClickListener, MediaMessageUploadCallback {
    private static final String TAG = ChatSettingsActivity.class.getSimpleName();
    private CheckBox enterissend, showMedia;
    private View viewoptions;
    private MediaUploadPresenter settingsPresenter;
    /**
     * Path given to the last uploadWallpaper call; onPresignedUrlReceived compresses it again
     * before uploading.
     */
    private String selectedImagePath = "";
    /**
     * Object key from Utils.getWallpaperImageKeyForAmazon, used for both the presigned URL request
     * and the upload.
     */
    private String wallpaperKey;
    /**
     * Set by the gallery or camera button just before openImagePicker, which passes it on as an
     * extra.
     */
    private boolean isGallery;
    private AppCompatButton btnRemoavePhoto;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chatsettings);

        ((AppCompatTextView) findViewById(R.id.ah_tvTitle)).setText(getResources().getString(R.string.chats));

        enterissend = (CheckBox) findViewById(R.id.cb_enterissend);
        showMedia = (CheckBox) findViewById(R.id.cb_showmedia);
        viewoptions = findViewById(R.id.view_options);
        btnRemoavePhoto = (AppCompatButton) findViewById(R.id.btn_removephoto);

        btnRemoavePhoto.setText(getString(R.string.defaultval));

        enterissend.setChecked(AppPref.isentersend());
        // Each toggle is saved to AppPref at once; the screen has no separate save step.
        enterissend.setOnCheckedChangeListener((view, isChecked) -> {
            AppPref.setEnterIssend(isChecked);
        });

        showMedia.setChecked(AppPref.isShowMedia());
        showMedia.setOnCheckedChangeListener((view, isChecked) -> {
            AppPref.setisShowMedia(isChecked);
        });

        settingsPresenter = new MediaUploadPresenter();
        settingsPresenter.setView(this);
    }

    @Override
    public void onSessionExpired() {

    }

    @Override
    public void onLoading(boolean flag) {

    }


    @Override
    public void onTokenRefreshed(Response<JsonArrayResponse<RefreshTokenResponse>> tokenResponse) {

    }

    /**
     * Opens the cameragallery
     */
    private void openImagePicker() {
        Intent intent = new Intent(this, CameraGalleryActivity.class);
        intent.putExtra("isGallery", isGallery);
        intent.putExtra("isImageOnly", true);
        intent.putExtra("isMultiSelect", false);
        // Request code 1 is the one onActivityResult checks; the picker is limited to a single
        // image.
        startActivityForResult(intent, 1);
    }

    /**
     * Requests the server for getting presigned url to upload the selected wallpaper to amazon server
     * @param imgPath Absolute path of th emedia file
     * @param address Bucket name
     */
    private void uploadWallpaper(String imgPath, final String address) {
        // When offline, or when the path is null, the method returns without sending anything or
        // telling the user.
        if (BasicUtils.isOnline(this)) {
            if (imgPath == null)
                return;

            final File file = new File(imgPath);
            wallpaperKey = Utils.getWallpaperImageKeyForAmazon(this);

            selectedImagePath = imgPath;


            // The request carries one key, and onPresignedUrlReceived uses the first URL in the
            // response.
            UploadRequest dto = new UploadRequest();
            ArrayList<String> keylist = new ArrayList<>();
            keylist.add(wallpaperKey);
            dto.setKeys(keylist);
            dto.setType("image");

            // The null callback travels through to onPresignedUrlReceived and onMediaUploaded
            // unchanged.
            settingsPresenter.fetchPresignedUrl(dto, selectedImagePath, wallpaperKey, null);
        }
    }

    /**
     * Deletes the wallpaper from the S3 bucket
     */
    void resetWallpaper(){
        // The S3 delete is a network call, so it runs off the main thread. Errors are printed, and
        // onPostExecute shows the reset toast even when the delete failed.
        new AsyncTask<Void, Void, Void>() {

            @Override
            protected Void doInBackground(Void... params) {
                try {
                    String BUCKET_NAME = "media.example";
                    ChatUtility.getS3Client(ChatSettingsActivity.this).deleteObject(new DeleteObjectRequest(BUCKET_NAME, Utils.getWallpaperImageKeyForAmazon(ChatSettingsActivity.this)));
                } catch (Exception e) {
                    e.printStackTrace();
                }

                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                super.onPostExecute(aVoid);

                Toast.makeText(ChatSettingsActivity.this, getString(R.string.wallpaperreset), Toast.LENGTH_LONG).show();
            }
        }.execute();
    }

    @Override
    public void onPresignedUrlReceived(Response<JsonArrayResponse<String>> response, String address, String type, ChatSendMediaMessage.UploadCallback callback) {
        // With a null body nothing is uploaded and no message is shown.
        if (response.body() != null) {
            settingsPresenter.uploadMedia(new File(new ImageUtils(this).compressImage(selectedImagePath)), response.body().list.get(0), address, wallpaperKey, callback);
        }
    }

    @Override
    public void onMediaUploaded(Response<ResponseBody> response, String type, String bucket, ChatSendMediaMessage.UploadCallback callback) {
        // The toast appears for any response, whatever its status code.
        Toast.makeText(ChatSettingsActivity.this, getString(R.string.wallpaperset), Toast.LENGTH_LONG).show();
    }

    @Override
    public void onMessage(String message) {

    }

    @Override
    public Activity getContext() {
        return this;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Images come from ChatUtility.getMediaList rather than from the result Intent.
        if (requestCode == 1 && resultCode == Activity.RESULT_OK) {
            List<MediaData> mediaList = ChatUtility.getMediaList();
            if (mediaList != null) {

                // Every item is copied to the same local wallpaper file, so with several items the
                // last one stays.
                for (MediaData mediaData : mediaList) {
                    String imagePath = mediaData.getFilePath();

                    String newPath = new ImageUtils(this).compressImage(imagePath);
                    final File file = new File(newPath);

                    File wallpaper = new File(ChatUtility.getWallpaper(this));

                    try {
                        FileUtils.copyFile(file, wallpaper);
                    } catch (IOException e) {
                        e.printStackTrace();
                        // When the copy fails, this item is not uploaded.
                        continue;
                    }

                    // Runs only when the copy above succeeded.
                    uploadWallpaper(file.getAbsolutePath(), "media.example");
                }
            }
        }
    }

    public void onBackClick(View view) {
        onBackPressed();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_starred:
                startActivity(StaredActivity.createIntent(this, null));
                break;
            case R.id.tv_chathisory:
                startActivity(new Intent(this, ChatHistoryActivity.class));
                break;
            case R.id.tv_archivechat:
                startActivity(new Intent(this, ArchiveChatActivity.class));
                break;
            case R.id.tv_wallpaper:
                startActivity(new Intent(this, WallpaperActivity.class));
                break;
            case R.id.btn_gallery:
                isGallery = true;
                openImagePicker();
                break;
            case R.id.btn_camera:
                isGallery = false;
                openImagePicker();
                break;
            case R.id.btn_removephoto:
                // The local file is deleted first, without checking the result, and then the
                // remote copy is removed.
                File wallpaper = new File(ChatUtility.getWallpaper(this));
                if (wallpaper.exists()) {
                    wallpaper.delete();
                }
                resetWallpaper();
                break;
            case R.id.rl_toucharea:
                // Tapping this area hides the options view.
                viewoptions.setVisibility(View.GONE);
                break;


        }
    }

}
