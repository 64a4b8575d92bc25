/*
 * Handles the two network steps of sending a chat media file for a MediaMessageUploadCallback
 * view. fetchPresignedUrl asks the auth API for an upload URL and passes it to
 * onPresignedUrlReceived, along with the caller's user id, message id and callback untouched.
 * uploadMedia sends a file's bytes to a given pre-signed URL and reports onMediaUploaded. Neither
 * method checks connectivity or toggles a loading state, and failures go to showError.
 */
package com.syritor.presenter;

import com.syritor.api.ApiCallHelper;
import com.syritor.api.RetrofitClient;
import com.syritor.interfaces.api.AuthApiService;
import com.syritor.interfaces.api.UploadMediaApi;
import com.syritor.interfaces.chatinterface.MediaMessageUploadCallback;
import com.syritor.model.request.UploadRequest;
import com.syritor.model.response.JsonArrayResponse;
import com.syritor.services.chathelper.ChatSendMediaMessage;
import com.syritor.util.Constants;
import com.syritor.util.SUtils;

import okhttp3.RequestBody;
import okhttp3.ResponseBody;
import okhttp3.MediaType;

import java.io.File;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class MediaUploadPresenter extends BasePresenter<MediaMessageUploadCallback> {

    AuthApiService authApi = RetrofitClient.getCachedApiService(AuthApiService.class);
    /**
     * Built with createPlainService, unlike the cached auth service; the upload target arrives as
     * a full URL on each call.
     */
    UploadMediaApi uploadMediaApi = RetrofitClient.createPlainService(UploadMediaApi.class);


    public MediaUploadPresenter() {


    }


    public void fetchPresignedUrl(UploadRequest request, String userId, String msgId, ChatSendMediaMessage.UploadCallback messageCallback) {
        ApiCallHelper.enqueueWithErrorHandling(authApi.getPresignedURL(SUtils.generateString(request)), new Callback<JsonArrayResponse<String>>() {
            @Override
            public void onFailure(Call<JsonArrayResponse<String>> call, Throwable t) {
                showError("Network error, please try again later!");
            }

            @Override
            public void onResponse(Call<JsonArrayResponse<String>> call, Response<JsonArrayResponse<String>> response) {
                if (response.body() != null) {
                    // Success is judged by HTTP 200 and a message equal to the success constant
                    // (case ignored), not by the status flag; a null body triggers nothing.
                    if (response.code() == 200 && response.body().message.equalsIgnoreCase(Constants.STATUS_MSG_SUCCESS)) {
                        getView().onPresignedUrlReceived(response, userId, msgId, messageCallback);

                    } else {
                        showError(response.body().message);
                    }
                }
            }
        });
    }
    public void uploadMedia(File file, String preSignedURL,String conversationId,String selectedId,ChatSendMediaMessage.UploadCallback callback) {
        // The whole file becomes the request body under a wildcard media type.
        RequestBody body = RequestBody.create(MediaType.parse("*/*"), file);
        uploadMediaApi.uploadImage(body, preSignedURL).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                showError("Network error, please try again later!");
            }

            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                String s = "" + response.toString();

                // Only HTTP 200 counts; any other code, even another 2xx, shows the response's
                // HTTP reason phrase.
                if (response.code() == 200) {
                    getView().onMediaUploaded(response,conversationId,selectedId,callback);

                } else {
                    showError(response.message());
                }
            }
        });
    }

}
