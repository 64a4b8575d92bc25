/*
 * Routes each Retrofit call's outcome to a caller callback by HTTP status. Only 200 and 201 count
 * as plain success. 409, and a 401 whose error body carries code 601, also reach onResponse, so
 * the caller must read the status itself. Other statuses go to onFailure with an ApiException
 * built from the server's error message. A 405 additionally resets the push token and schedules
 * the session-expired handler.
 */
package com.syritor.api;

import android.os.Handler;
import android.text.TextUtils;

import com.syritor.BaseApp;
import com.syritor.R;
import com.syritor.presenter.FcmTokenUpdater;
import com.syritor.model.response.ErrorParser;
import com.google.gson.Gson;

import java.io.IOException;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ApiCallHelper {

    /**
     * Shared by every in-flight callback and replaced with a new Gson on each error parse, so it
     * holds no state that calls depend on.
     */
    private static Gson gson;


    public static <T> void enqueueWithErrorHandling(Call<T> c, Callback<T> callback) {
        c.enqueue(new Callback<T>() {
            @Override
            public void onResponse(Call<T> call, Response<T> response) {
                int statusCode = response.code();

                // 204 and other 2xx codes fall through to the final else branch, where the error
                // body is parsed as if the call had failed.
                if (statusCode == 200 || statusCode == 201) {
                    callback.onResponse(call, response);
                } else if (statusCode == 400) {

                    try {
                        gson = new Gson();
                        // If the error body is empty, Gson returns null and body.getMessage()
                        // throws. The same happens if the body isn't ErrorParser JSON. Either way
                        // the catch below sends the generic alert string. For example, a 400 with
                        // a blank body gives something_wrong_alert, not a server message.
                        ErrorParser body = gson.fromJson(response.errorBody().string(), ErrorParser.class);
                        callback.onFailure(call, new ApiException(body.getMessage()));
                    } catch (Exception e) {
                        e.printStackTrace();
                        callback.onFailure(call, new ApiException(BaseApp.getInstance().getResources().getString(R.string.something_wrong_alert)));
                    }
                    return;
                } else if (statusCode == 401) {
                    try {
                        gson = new Gson();
                        ErrorParser body = gson.fromJson(response.errorBody().string(), ErrorParser.class);
                        // 601 is the one 401 case treated as a response. The caller still gets the
                        // unsuccessful Response, whose body() is null and whose errorBody has
                        // already been consumed by the read above.
                        if (body.getCode() == 601) {
                            callback.onResponse(call, response);
                        } else {
                            callback.onFailure(call, new ApiException(body.getMessage()));
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        callback.onFailure(call, new ApiException(BaseApp.getInstance().getResources().getString(R.string.something_wrong_alert)));
                    }
                } else if (statusCode == 405) {
                    // Session rejected: reset the push token, then hand over to the session handler
                    callback.onFailure(call, new ApiException(""));
                    // Sends the literal text "null" as the token value. No null reference is
                    // passed.
                    new FcmTokenUpdater().updateFcmToken("null");
                    // The no-argument Handler binds to the calling thread's Looper. The session
                    // handler therefore runs on that thread one second after the caller's
                    // onFailure.
                    Handler handler = new Handler();
                    handler.postDelayed(() -> BaseApp.getSessionHandler().handleSessionExpired(), 1000);
                } else if (statusCode == 409) {
                    // Handed over unparsed, so the caller can read the conflict details from
                    // errorBody().
                    callback.onResponse(call, response);
                } else {
                    try {
                        gson = new Gson();
                        ErrorParser body = gson.fromJson(response.errorBody().string(), ErrorParser.class);
                        callback.onFailure(call, new ApiException(body.getMessage()));
                    } catch (Exception e) {
                        e.printStackTrace();
                        callback.onFailure(call, new ApiException(BaseApp.getInstance().getResources().getString(R.string.something_wrong_alert)));
                    }
                }
            }

            @Override
            public void onFailure(Call<T> call, Throwable t) {
                // Nothing assigns a value, so every transport failure, IOException or not, takes
                // the else branch and the original Throwable is passed through unchanged.
                String message = null;
                if (t instanceof IOException ) {
                    // network failures get no custom message
                }
                if (!TextUtils.isEmpty(message)) {
                    callback.onFailure(call, new ApiException(message));
                } else {
                    callback.onFailure(call, t);
                }
            }
        });
    }

}
