/*
 * Sends add, delete, update and list requests for status messages to the chat API and reports each
 * outcome to a StatusMessageCallback view. Each call switches the view's loading state, passes an
 * accepted response to a view callback, sends a server-side failure message to showError, and
 * treats a response that has only an error body as an expired session. Before signalling session
 * expiry, each call writes its own tag into the shared static
 * Constants.REFRESH_AUTHTOKEN_CALLBACK_API. A reload first posts the selected language with the
 * stored country code and phone number, and it fetches the list only after that succeeds. The
 * fetch then clears the locally cached messages in Realm before it hands the response to the view.
 */
package com.syritor.chat.presenter;

import android.content.Context;

import com.syritor.BaseApp;
import com.syritor.api.ApiCallHelper;
import com.syritor.api.RetrofitClient;
import com.syritor.interfaces.chatinterface.ChatApiService;
import com.syritor.interfaces.chatinterface.StatusMessageCallback;
import com.syritor.model.chatmodel.api_requestmodel.ChangeLanguageRequest;
import com.syritor.model.chatmodel.api_responsemodel.StatusMessageResponseModel;
import com.syritor.model.repository.DataRepository;
import com.syritor.model.response.JsonArrayResponse;
import com.syritor.model.response.JsonObjectResponse;
import com.syritor.presenter.BasePresenter;
import com.syritor.util.AppPref;
import com.syritor.util.BasicUtils;
import com.syritor.util.Constants;
import com.syritor.util.SUtils;

import io.realm.Realm;

import retrofit2.Call;
import retrofit2.Response;

public class StatusMessagePresenter extends BasePresenter {
    /**
     * Receives every result of this presenter; its callbacks run asynchronously, after the request
     * methods have returned.
     */
    private StatusMessageCallback view4;
    /**
     * Taken once from the cached Retrofit service and used by every request except the language
     * change, which builds its own service.
     */
    private ChatApiService apiService;


    public StatusMessagePresenter(BaseApp context, StatusMessageCallback view, Context context2) {
        super(context);
        apiService = RetrofitClient.getCachedApiService(ChatApiService.class);
        this.view4 = view;
    }


    public void addStatusMessage(final String message) {
        // When offline, nothing is sent and the view gets no callback at all, not even a loading
        // change.
        if (BasicUtils.isOnline(getContext2())) {
            view4.onLoading(true);
            StatusMessageResponseModel m = new StatusMessageResponseModel();
            m.setMessage(message);
            // The message is set on a response model, and SUtils.generateString turns that model
            // into the string sent with the request.
            ApiCallHelper.enqueueWithErrorHandling(apiService.addStatusMessage(SUtils.generateString(m)), new retrofit2.Callback<JsonArrayResponse<StatusMessageResponseModel>>() {
                @Override
                public void onResponse(Call<JsonArrayResponse<StatusMessageResponseModel>> call, Response<JsonArrayResponse<StatusMessageResponseModel>> response) {
                    // Loading is cleared first, so it is already off when the success or error
                    // callback runs.
                    view4.onLoading(false);

                    if (response.body() != null) {
                        // Success needs status true plus either a body code of 200 or an HTTP
                        // status of 201; for example, body code 200 with status false goes to
                        // showError.
                        if ((response.body().code == 200 || response.code() == 201) && response.body().status) {
                            view4.onStatusMessageAdded(response);
                        } else {
                            showError(response.body().message);
                        }
                    } else if (response.errorBody() != null) {
                        // The tag is written before onSessionExpired, so it is already set when
                        // that callback runs.
                        Constants.REFRESH_AUTHTOKEN_CALLBACK_API = "ADDSTATUSMESSAGE";
                        view4.onSessionExpired();
                    }

                }

                @Override
                public void onFailure(Call<JsonArrayResponse<StatusMessageResponseModel>> call, Throwable t) {
                    view4.onLoading(false);
                    // Every transport failure maps to this one fixed message; the Throwable itself
                    // is only printed.
                    view4.onStatusMessageError("Network error, please try again later!");
                    try {
                        t.printStackTrace();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }

    }

    public void deleteStatusMessage(String id) {
        if (BasicUtils.isOnline(getContext2())) {
            view4.onLoading(true);
            StatusMessageResponseModel m = new StatusMessageResponseModel();
            m.setIsActive(true);
            // Only the id is passed to deleteStatusMessage.
            ApiCallHelper.enqueueWithErrorHandling(apiService.deleteStatusMessage(id), new retrofit2.Callback<JsonArrayResponse<StatusMessageResponseModel>>() {
                @Override
                public void onResponse(Call<JsonArrayResponse<StatusMessageResponseModel>> call, Response<JsonArrayResponse<StatusMessageResponseModel>> response) {

                    if (response.body() != null) {
                        if (response.body().code == 200 && response.body().status) {
                            view4.onStatusMessageDeleted(response);
                        } else {
                            showError(response.body().message);
                        }
                    } else if (response.errorBody() != null) {
                        Constants.REFRESH_AUTHTOKEN_CALLBACK_API = "STATUSDELETEMESSAGE";
                        view4.onSessionExpired();
                    }
                    // Here loading is turned off after the outcome callback, unlike
                    // addStatusMessage, and it is also turned off when both the body and the error
                    // body are null.
                    view4.onLoading(false);
                }

                @Override
                public void onFailure(Call<JsonArrayResponse<StatusMessageResponseModel>> call, Throwable t) {
                    view4.onLoading(false);
                    view4.onStatusMessageError("Network error, please try again later!");
                    try {
                        t.printStackTrace();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    public void fetchStatusMessages() {
        // No connectivity check is made here, so loading is switched on and the request is
        // enqueued whatever the network state.
        view4.onLoading(true);
        ApiCallHelper.enqueueWithErrorHandling(apiService.getstatusmesage(), new retrofit2.Callback<JsonArrayResponse<StatusMessageResponseModel>>() {
            @Override
            public void onResponse(Call<JsonArrayResponse<StatusMessageResponseModel>> call, Response<JsonArrayResponse<StatusMessageResponseModel>> response) {
                view4.onLoading(false);
                String log = "getstatusmesage response: " + response.body();
                if (response.body() != null) {
                    // Only a body code of 200 with status true clears the cache; any other body
                    // goes to showError and leaves the cached rows in place.
                    if (response.body().code == 200 && response.body().status) {
                        // The view hears about the response only after the async transaction has
                        // cleared the cached rows. If the transaction fails, the view gets no
                        // callback and loading is already off.
                        final Realm defaultRealm = Realm.getDefaultInstance();
                        // The transaction body runs on Realm's background thread and removes every
                        // cached StatusMessageResponseModel row; no rows from the response are
                        // written here.
                        defaultRealm.executeTransactionAsync(new Realm.Transaction() {
                            @Override
                            public void execute(Realm realm) {
                                realm.where(StatusMessageResponseModel.class).findAll().deleteAllFromRealm();
                            }
                        }, new Realm.Transaction.OnSuccess() {
                            @Override
                            public void onSuccess() {
                                // The instance opened above is closed in both the success callback
                                // and the error callback, so one close follows each transaction
                                // whatever its outcome.
                                defaultRealm.close();
                                // The list result reaches the view through onStatusMessageAdded,
                                // the same callback that addStatusMessage uses.
                                view4.onStatusMessageAdded(response);
                            }
                        }, new Realm.Transaction.OnError() {
                            @Override
                            public void onError(Throwable error) {
                                defaultRealm.close();
                            }
                        });
                    } else {
                        showError(response.body().message);
                    }
                } else if (response.errorBody() != null) {
                    // Shares the STATUSMESSAGELIST tag with changeLanguageAndFetch, so an expiry
                    // in either step leaves the same tag.
                    Constants.REFRESH_AUTHTOKEN_CALLBACK_API = "STATUSMESSAGELIST";
                    view4.onSessionExpired();
                }


            }

            @Override
            public void onFailure(Call<JsonArrayResponse<StatusMessageResponseModel>> call, Throwable t) {
                String log = "getstatusmesage response: " + t.getMessage();
                view4.onLoading(false);
                view4.onStatusMessageError("Network error, please try again later!");
                try {
                    t.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        });

    }

    public void reloadStatusMessages() {
        if (BasicUtils.isOnline(getContext2())) {
            // An offline reload is dropped without any callback; an online one goes through the
            // language change before any fetch.
            changeLanguageAndFetch();
        }
    }


    public void changeLanguageAndFetch() {
        view4.onLoading(true);
        // Uses getApiService rather than the cached service held in apiService, and enqueues
        // directly instead of through ApiCallHelper.
        ChatApiService chatApiService = RetrofitClient.getApiService(ChatApiService.class);

        ChangeLanguageRequest request = new ChangeLanguageRequest();
        // Appending "" turns the stored value into a String; a null value becomes the text "null".
        request.setCountryCode(DataRepository.getCountryCode() + "");
        request.setLanguage(AppPref.getSelectedLanguage());
        request.setPhoneNo(DataRepository.getPhoneNumber() + "");

        chatApiService.setDefaultLanguage(request).enqueue(new retrofit2.Callback<JsonObjectResponse>() {
            @Override
            public void onResponse(Call<JsonObjectResponse> call, Response<JsonObjectResponse> response) {
                view4.onLoading(false);

                if (response.body() != null) {
                    if (response.body().code == 200 && response.body().status) {
                        // Loading was just turned off, and fetchStatusMessages turns it on again,
                        // so on success the view sees loading go off and back on before the list
                        // arrives.
                        fetchStatusMessages();

                    } else {
                        // On a rejected language change, no fetch happens and any cached messages
                        // stay as they were.
                        showError(response.body().message);
                    }
                } else if (response.errorBody() != null) {
                    Constants.REFRESH_AUTHTOKEN_CALLBACK_API = "STATUSMESSAGELIST";
                    view4.onSessionExpired();
                }


            }

            @Override
            public void onFailure(Call<JsonObjectResponse> call, Throwable t) {
                String log = "onResponse:" + "Failed" + t.getLocalizedMessage();
                view4.onLoading(false);
                view4.onStatusMessageError("Network error, please try again later!");
                try {
                    t.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }


    /**
     * Sends the id together with a serialized model whose isActive flag is true; when offline, no
     * request is made and no callback fires.
     */
    public void updateStatusMessage(String id) {
        if (BasicUtils.isOnline(getContext2())) {
            StatusMessageResponseModel m = new StatusMessageResponseModel();
            m.setIsActive(true);
            ApiCallHelper.enqueueWithErrorHandling(apiService.updateStatusMessage(id, SUtils.generateString(m)), new retrofit2.Callback<JsonArrayResponse<StatusMessageResponseModel>>() {
                @Override
                public void onResponse(Call<JsonArrayResponse<StatusMessageResponseModel>> call, Response<JsonArrayResponse<StatusMessageResponseModel>> response) {

                    if (response.body() != null) {
                        if (response.body().code == 200 && response.body().status) {
                            // An accepted update is reported through onStatusMessagesLoaded rather
                            // than through a separate update callback.
                            view4.onStatusMessagesLoaded(response);
                        } else {
                            showError(response.body().message);
                        }
                    } else if (response.errorBody() != null) {
                        Constants.REFRESH_AUTHTOKEN_CALLBACK_API = "STATUSUPDATEMESSAGE";
                        view4.onSessionExpired();
                    }
                    // Loading is turned off after the outcome callback, and also when both the
                    // body and the error body are null.
                    view4.onLoading(false);
                }

                @Override
                public void onFailure(Call<JsonArrayResponse<StatusMessageResponseModel>> call, Throwable t) {
                    view4.onLoading(false);
                    view4.onStatusMessageError("Network error, please try again later!");
                    try {
                        t.printStackTrace();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }

}
