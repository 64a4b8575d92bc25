/*
 * Carries the two results of a media upload. The presigned URL reply, typed like the reply of
 * AuthApiService.getPresignedURL, comes with the file path and key. The raw response, typed like
 * the reply of UploadMediaApi.uploadImage, comes with the key and URL. Both pass along the
 * ChatSendMediaMessage.UploadCallback.
 */
package com.syritor.interfaces.chatinterface;

import com.syritor.callback.BaseCallback;
import com.syritor.model.response.JsonArrayResponse;
import com.syritor.services.chathelper.ChatSendMediaMessage;

import okhttp3.ResponseBody;

import retrofit2.Response;

public interface MediaMessageUploadCallback extends BaseCallback {

    void onMediaUploaded(Response<ResponseBody> response,
                         String key,
                         String url,
                         ChatSendMediaMessage.UploadCallback messageCallback);


    void onPresignedUrlReceived(Response<JsonArrayResponse<String>> response,
                                String filePath,
                                String key,
                                ChatSendMediaMessage.UploadCallback messageCallback);
}
