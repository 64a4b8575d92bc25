/*
 * Runs as an IntentService that takes one queued outgoing media message, uploads its file and then
 * passes the resulting JSON body to ChatHelperService.sendChatMessage. sendMediaMessage maps the
 * message type to a storage type, builds an UploadCallback for that message, and calls
 * uploadMediaFile. uploadMediaFile either compresses a large video first or goes straight to
 * ChatUtility.uploadImageToAmazonS3 with the shared MediaUploadPresenter. The presenter reports
 * back through this class's MediaMessageUploadCallback methods: a presigned URL starts the real
 * upload, and a finished upload reaches the message's onUploadComplete. Each step writes the
 * message row through MessageUpdate and notifies observers on Messages.CONTENT_URI under
 * update#<id>.
 */
package com.syritor.services.chathelper;

import android.app.Activity;
import android.app.IntentService;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.syritor.database.message.Messages;
import com.syritor.database.message.MessageQuery;
import com.syritor.database.message.MessageUpdate;
import com.syritor.interfaces.chatinterface.MediaMessageUploadCallback;
import com.syritor.model.chatmodel.ChatMediaUploadResult;
import com.syritor.model.repository.DataRepository;
import com.syritor.model.response.JsonArrayResponse;
import com.syritor.model.response.RefreshTokenResponse;
import com.syritor.presenter.MediaUploadPresenter;
import com.syritor.util.BasicUtils;
import com.syritor.util.ChatUtils.ChatConnectionHelper;
import com.syritor.util.ChatUtils.ChatUtility;
import com.syritor.util.ChatUtils.MessageUtills;
import com.syritor.util.Constants;
import com.syritor.util.DateUtils;
import com.syritor.util.StringUtility;

import okhttp3.ResponseBody;

import java.io.File;

import org.json.JSONException;

import retrofit2.Response;

/**
 * Acts as the presenter's view, so presigned-URL and upload results for every message sent by this
 * service arrive in the callbacks below.
 */
public class ChatSendMediaMessage extends IntentService implements MediaMessageUploadCallback {

    /**
     * Here action carries the local file path, and the file is uploaded to the first entry of the
     * returned list. When the body is null, nothing is uploaded and the message's callback is
     * never called.
     */
    @Override
    public void onPresignedUrlReceived(Response<JsonArrayResponse<String>> response, String action, String Bucket_name, UploadCallback s3Callback) {
        if (response.body() != null) {
            uploader.uploadMedia(new File(action), response.body().list.get(0), action, Bucket_name, s3Callback);
        }
    }

    /**
     * The response body is not read; Bucket_name is passed on as the stored media key, so
     * onUploadComplete builds its JSON from that value.
     */
    @Override
    public void onMediaUploaded(Response<ResponseBody> response, String action, String Bucket_name, UploadCallback s3Callback) {
        new DataRepository();
        ChatMediaUploadResult chatMediaUploadResult = new ChatMediaUploadResult();
        chatMediaUploadResult.setAmazone_image_key(Bucket_name);
        s3Callback.onUploadComplete(chatMediaUploadResult);
        String videoTag = Constants.VIDEO_BUCKET + "_trimmed.mp4";
        File videoFile = new File(action);
        // Only a file whose path contains the trimmed-video tag is deleted after upload, so
        // original media chosen by the user stays on disk.
        if (action.contains(videoTag)) {
            if (videoFile.exists()) {
                videoFile.delete();
            }
        }
    }

    @Override
    public void onLoading(boolean show) {

    }

    @Override
    public void onSessionExpired() {

    }

    @Override
    public Activity getContext() {
        return null;
    }

    /**
     * Any message from the presenter calls ChatUtility.setAllMessagesStatusToFailed rather than
     * reaching a specific message's callback.
     */
    @Override
    public void onMessage(String msg) {
        ChatUtility.setAllMessagesStatusToFailed(this);
    }

    @Override
    public void onTokenRefreshed(Response<JsonArrayResponse<RefreshTokenResponse>> response) {

    }

    /**
     * Created in the constructor with this service set as its view, so it must exist before any
     * upload starts.
     */
    private MediaUploadPresenter uploader;

    public ChatSendMediaMessage() {
        super("ChatSendMediaMessage");
        uploader = new MediaUploadPresenter();
        uploader.setView(this);
    }

    /**
     * Contract for one message's upload: progress in bytes sent, failure, or completion with the
     * stored key. sendMediaMessage supplies one that writes each event to the message row.
     */
    public interface UploadCallback {
        void onUploadProgress(long progress);
        void onUploadFailed();
        void onUploadComplete(ChatMediaUploadResult response);
    }

    /**
     * IntentService runs this on its worker thread, one intent at a time; intents with any other
     * action are ignored.
     */
    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            final String action = intent.getAction();
            if ("com.action.sendmultimedi.message".equals(action)) {
                dispatchMediaIntent(intent);
            }
        }
    }

    /**
     * Absent extras fall back to msg_id -1, duration -1, is_group false and an empty caption. A
     * missing msg_type gives a null type, which makes the switch in sendMediaMessage throw and
     * lands in its outer catch.
     */
    private void dispatchMediaIntent(Intent intent) {
        long id = intent.getLongExtra("msg_id", -1);
        String to = intent.getStringExtra("to_user");
        String mediaUrl = intent.getStringExtra("file_path");
        String message = intent.getStringExtra("msg");
        int duration = intent.getIntExtra("msg_duration", -1);
        boolean isGroup = intent.getBooleanExtra("is_group", false);
        sendMediaMessage(id, to, mediaUrl, (ChatConnectionHelper.Type) intent.getSerializableExtra("msg_type"), duration, isGroup, message, intent.hasExtra("media_caption") ? intent.getStringExtra("media_caption") : "");
    }

    /**
     * An empty path fails at once. Otherwise progress 0 is reported first, videos above the size
     * limit are compressed when the device is online, and every other file is uploaded directly
     * with the current local time cast to int.
     */
    public void uploadMediaFile(String mediaType, String filePath, UploadCallback s3Callback) {
        if (!TextUtils.isEmpty(filePath)) {
            s3Callback.onUploadProgress(0);

            if (mediaType.compareTo("video") == 0) {
                File fileLength = new File(filePath);
                // videos over 20 MB are compressed before upload
                if (fileLength.length() > 20971520L) {
                    // The compressed copy sits next to the original with a suffix, e.g. /m/v.mp4
                    // becomes /m/v.mp4_trimmed.mp4.
                    String videoTag = filePath + "_trimmed.mp4";
                    if (BasicUtils.isOnline(this)) {
                        compressVideo(filePath, videoTag, mediaType, s3Callback);
                    } else {
                        // When offline, the callback gets no failure event; messages are marked
                        // failed through ChatUtility instead.
                        ChatUtility.setAllMessagesStatusToFailed(this);
                    }
                } else {
                    ChatUtility.uploadImageToAmazonS3(mediaType, s3Callback, filePath, (int) DateUtils.getLocalTimeMilli(), this, uploader);
                }
            } else {
                ChatUtility.uploadImageToAmazonS3(mediaType, s3Callback, filePath, (int) DateUtils.getLocalTimeMilli(), this, uploader);
            }
        } else {
            s3Callback.onUploadFailed();
        }
    }

    private void compressVideo(String originalVideoPath, String compressedVideoPath, String recordingType, UploadCallback s3Callback) {
        // onSuccess uploads the compressed file under the same media type, onFail reports the
        // upload as failed, and the other callback methods do nothing.
        com.vincent.videocompressor.VideoCompress.compressVideoLow(originalVideoPath, compressedVideoPath, new com.vincent.videocompressor.VideoCompress.CompressListener() {
            @Override
            public void onSuccess() {
                String actionType = recordingType;
                UploadCallback uploadCallback = s3Callback;
                String key = compressedVideoPath;
                // The timestamp is taken when compression finishes, not when the upload was
                // requested.
                int time = (int) DateUtils.getLocalTimeMilli();
                ChatUtility.uploadImageToAmazonS3(actionType, uploadCallback, key, time, ChatSendMediaMessage.this, uploader);
            }

            @Override
            public void onStart() {
            }

            @Override
            public void onFail()  {
                s3Callback.onUploadFailed();
            }

            @Override
            public void onProgress(float percent) {
            }
        });
    }

    /**
     * Stores the lowercase UPLOADINGFAIL action with the error flag set to 1, then sends
     * update#<id> so observers reload this row.
     */
    private void markUploadFailed(long messageId, MessageQuery query, MessageUpdate update) {
        update.setAction(ChatConnectionHelper.MultiMediaAction.UPLOADINGFAIL.name().toLowerCase());
        update.setIsError(1);
        update.update(this.getContentResolver(), query);
        this.getContentResolver().notifyChange(Uri.withAppendedPath(Messages.CONTENT_URI, "update#" + messageId), null);
    }

    /**
     * Builds the update query for this one message id; the query and update objects are shared by
     * the callback and the failure helper for the whole upload.
     */
    private void sendMediaMessage(final long messageId, final String receiverJid, final String filePath, final ChatConnectionHelper.Type chatType, final int duration, final boolean isGroup, final String message, final String mediaCaption) {
        try {
            MessageQuery query = new MessageQuery();
            query.whereIdIn(messageId);
            MessageUpdate update = new MessageUpdate();
            String storageType = "";
            String notifiAction = "";
            // Only the four *_ME media types get a storage type; any other type leaves both
            // strings empty and skips the upload branch.
            switch (chatType) {
                case IMAGE_ME:
                    storageType = "image";
                    notifiAction = "image/*";
                    break;
                case AUDIO_ME:
                    storageType = "audio";
                    notifiAction = "audio/*";
                    break;
                case VIDEO_ME:
                    storageType = "video";
                    notifiAction = "video/*";
                    break;
                case DOC_ME:
                    storageType = "doc";
                    notifiAction = "*/*";
                    break;
                default:
                    break;
            }

            if (StringUtility.validateString(filePath) && StringUtility.validateString(storageType) && StringUtility.validateString(notifiAction)) {
                File mediaFile = new File(filePath);
                // The size is read once here, so progress percentages use the size of the file at
                // the given path even when a compressed copy is uploaded.
                final long fileSize = mediaFile.length();

                UploadCallback uploadCallback = new UploadCallback() {
                    @Override
                    public void onUploadProgress(long progressBytes) {
                        // Bytes are turned into a whole percent, e.g. 512000 of 2048000 gives 25
                        // and the action "uploading#25"; a zero-length file always reports 0.
                        double progressPercent = 0.0;
                        if (fileSize > 0) {
                            progressPercent = ((double) progressBytes / fileSize) * 100;
                        }
                        update.setAction(ChatConnectionHelper.MultiMediaAction.UPLOADING.name().toLowerCase() + "#" + (int) progressPercent);
                        update.setIsError(0);
                        update.update(ChatSendMediaMessage.this.getContentResolver(), query);
                        ChatSendMediaMessage.this.getContentResolver().notifyChange(Uri.withAppendedPath(Messages.CONTENT_URI, "update#" + messageId), null);
                    }

                    @Override
                    public void onUploadFailed() {
                        markUploadFailed(messageId, query, update);
                    }

                    @Override
                    public void onUploadComplete(ChatMediaUploadResult response) {
                        if (response != null) {
                            try {
                                String finalJson = "";
                                // Each type picks its own JSON builder; documents add the local
                                // file name and audio adds the duration from the intent.
                                switch (chatType) {
                                    case IMAGE_ME:
                                        finalJson = MessageUtills.getImageJson(response.getAmazone_image_key(), message, mediaCaption);
                                        break;
                                    case VIDEO_ME:
                                        finalJson = MessageUtills.getVideoJson(response.getAmazone_image_key(), message, mediaCaption);
                                        break;
                                    case DOC_ME:
                                        finalJson = MessageUtills.getDocumentJson(message, response.getAmazone_image_key(), mediaFile.getName());
                                        break;
                                    case AUDIO_ME:
                                        finalJson = MessageUtills.getAudioJson(response.getAmazone_image_key(), duration, message);
                                        break;
                                    case LOCATION_ME:
                                        finalJson = MessageUtills.getLocationJson(response.getAmazone_image_key(), message);
                                        break;
                                    case CONTACT_ME:
                                    case CRYPTO_SENT_ME:
                                        break;
                                }
                                // The row is saved as complete with the final JSON before the chat
                                // message is sent, so the UI shows the finished state first.
                                update.setAction(ChatConnectionHelper.MultiMediaAction.COMPLETEUPLOADINGDONE.name().toLowerCase());
                                update.setText(finalJson);
                                update.update(ChatSendMediaMessage.this.getContentResolver(), query);
                                ChatSendMediaMessage.this.getContentResolver().notifyChange(Uri.withAppendedPath(Messages.CONTENT_URI, "update#" + messageId), null);
                                ChatHelperService.sendChatMessage(ChatSendMediaMessage.this.getBaseContext(), messageId, receiverJid, finalJson, isGroup);
                            } catch (JSONException e) {
                                e.printStackTrace();
                                markUploadFailed(messageId, query, update);
                            }
                        } else {
                            markUploadFailed(messageId, query, update);
                        }
                    }
                };

                uploadMediaFile(storageType, filePath, uploadCallback);
            } else if (!chatType.equals(ChatConnectionHelper.Type.CONTACT_ME) && !chatType.equals(ChatConnectionHelper.Type.CRYPTO_SENT_ME)) {
                markUploadFailed(messageId, query, update);
            } else {
                // Contact and crypto messages need no upload: filePath is passed to their JSON
                // builders as payload data and the message is sent at once.
                try {
                    String jsonMessage = "";
                    switch (chatType) {
                        case CONTACT_ME:
                            jsonMessage = MessageUtills.getContactJson(message, filePath);
                            break;
                        case CRYPTO_SENT_ME:
                            jsonMessage = MessageUtills.getCryptoSentJson(message, filePath);
                            break;
                        case VIDEO_ME:
                        case IMAGE_ME:
                        case DOC_ME:
                        case LOCATION_ME:
                        case AUDIO_ME:
                            break;
                    }
                    update.setAction(ChatConnectionHelper.MultiMediaAction.COMPLETEUPLOADINGDONE.name().toLowerCase());
                    update.setText(jsonMessage);
                    update.update(this.getContentResolver(), query);
                    this.getContentResolver().notifyChange(Uri.withAppendedPath(Messages.CONTENT_URI, "update#" + messageId), null);
                    ChatHelperService.sendChatMessage(this.getBaseContext(), messageId, receiverJid, jsonMessage, isGroup);
                } catch (JSONException e) {
                    e.printStackTrace();
                    markUploadFailed(messageId, query, update);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            MessageQuery query = new MessageQuery();
            query.whereIdIn(messageId);
            MessageUpdate update = new MessageUpdate();
            update.setAction(ChatConnectionHelper.MultiMediaAction.UPLOADINGFAIL.name().toLowerCase());
            update.setIsError(1);
            update.update(this.getContentResolver(), query);
        }

    }

}
