/*
 * Shows a "setting up" screen and waits for a content-change notification on the
 * contact-initialize URI before it starts the contact sync. onResume registers contactObserver2
 * and schedules itself again every 7 seconds until changeReceived is set. When the observer sees a
 * URI whose last segment starts with "contact_initialize#", it unregisters itself and checks that
 * the main screen is not already visible and that a chat user exists with the same identity. It
 * then starts the background contact insert, opens MainActivity and finishes. The flags
 * changeReceived and syncStarted are shared between the lifecycle methods and the observer, so the
 * polling and the handoff run at most once per change.
 */
package com.syritor.ui.activities.chatmodule;

import android.app.Activity;
import android.content.Intent;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;

import com.syritor.BaseApp;
import com.syritor.R;
import com.syritor.interfaces.chatinterface.ContactListCallback;
import com.syritor.model.chatmodel.api_responsemodel.ContactListResponseModel;
import com.syritor.model.repository.DataRepository;
import com.syritor.model.response.ChatUser;
import com.syritor.model.response.JsonArrayResponse;
import com.syritor.model.response.RefreshTokenResponse;
import com.syritor.presenter.TokenRefreshPresenter;
import com.syritor.services.chathelper.ContactSyncService;
import com.syritor.ui.activities.MainActivity;
import com.syritor.ui.widget.CustomTextViewRegular;
import com.syritor.util.AppPref;
import com.syritor.util.ChatUtils.ChatUtility;

import retrofit2.Response;

/**
 * Activity that shows a loading view while the contacts are being synced.
 */
public class ChatContactSyncInitialize extends ChatBaseActivity implements
        ContactListCallback {

    /**
     * Log tag taken from the runtime class name.
     */
    private String tag = getClass().getSimpleName();
    /**
     * Base URI that the provider notifies; onResume appends "contact_initialize#" to it once more
     * before registering.
     */
    public static final Uri contactInitializeUri = Uri.withAppendedPath(Uri.parse("content://com.syritor.provider"),
            "contact_initialize#");
    private TokenRefreshPresenter syncManager;
    /**
     * Set by either onChange overload; once true, onResume stops registering and the 7-second
     * retry stops rescheduling.
     */
    private Boolean changeReceived = false;
    /**
     * Guards the single handoff to MainActivity, so a second matching notification does not start
     * the sync or the activity again.
     */
    private Boolean syncStarted = false;

    /**
     * Stores the chat user's name, password and the repository user id in preferences; a null user
     * writes nothing.
     */
    private void saveUserCredentials(ChatUser chatUser) {
        if (chatUser != null) {
            AppPref.setPreferences(ChatContactSyncInitialize.this, "user_xampname", chatUser.getUserName());
            AppPref.setPreferences(ChatContactSyncInitialize.this, "user_xamppassword", chatUser.getPassword());
            AppPref.setPreferences(ChatContactSyncInitialize.this, "user_id", DataRepository.getUserID());
        }
    }

    /**
     * Until a change arrives or the screen is destroyed, the observer is registered again and this
     * method is re-run every 7 seconds. If registration throws, the catch ends the loop because the
     * retry is never posted.
     */
    @Override
    protected void onResume() {
        super.onResume();
        try {
            if (!changeReceived) {
                if (contactObserver2 != null) {
                    getContentResolver().registerContentObserver(
                            Uri.withAppendedPath(contactInitializeUri, "contact_initialize#"),
                            true,
                            contactObserver2);
                } else
                    contactObserver2.onChange(true);

                // Retry until the contact initialization change has been received
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (!changeReceived && !isDestroyed()) {
                            onResume();
                        }
                    }
                }, 7000);
            }
        } catch (Exception e) {
        }
    }

    /**
     * Delivered on the main looper, so its callbacks can safely touch views and start activities;
     * deliverSelfNotifications returning true also lets changes notified by this app reach it.
     */
    private ContentObserver contactObserver2 = new ContentObserver(new Handler(Looper.getMainLooper())) {
        @Override
        public boolean deliverSelfNotifications() {
            return true;
        }

        @Override
        public void onChange(boolean selfChange) {

            Log.e(tag, "onChange single params selfChange :- " + selfChange);
            changeReceived = true;
            onChange(selfChange, null);

        }

        @Override
        public void onChange(boolean selfChange, Uri uri) {
            changeReceived = true;

            if (uri != null) {
                String lastPathSegment = uri.getLastPathSegment();
                if (lastPathSegment != null && lastPathSegment.startsWith("contact_initialize#")) {

                    // Unregisters first so that later notifications for the same URI do not reach
                    // this logic again.
                    try {
                        if (contactObserver2 != null) {
                            Log.e(tag, "unregisterContentObserver contactObserver2");
                            getContentResolver().unregisterContentObserver(contactObserver2);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // If MainActivity is already the visible screen, the handoff is skipped to
                    // avoid opening it a second time.
                    if (!(BaseApp.currentVisibleActivity instanceof MainActivity)) {

                        ChatUser chatUser = new DataRepository().getChatUser();
                        if (chatUser != null) {
                            // The sync starts only when clearChatDataIfUserChanged returns false,
                            // meaning the stored chat data belongs to this user.
                            if (!clearChatDataIfUserChanged(chatUser)) {

                                if (!syncStarted) {
                                    syncStarted = true;
                                    Log.e(tag, "onChange single params insertContacts()");
                                    // Starts the contact insert in the background and opens
                                    // MainActivity at once instead of waiting for the insert to
                                    // finish; finish removes this screen from the back stack.
                                    ContactSyncService.insertContactsInBackground(ChatContactSyncInitialize.this);

                                    // Start the contact sync and move on to the main screen

                                    Intent i = new Intent(ChatContactSyncInitialize.this, MainActivity.class);
                                    startActivity(i);
                                    finish();
                                }
                            } else {
                                Log.e(tag, "isDifferentUser :- " + clearChatDataIfUserChanged(chatUser));
                            }
                        } else {
                            Log.e(tag, "onChange single params onChange user null");
                            saveUserCredentials(null);
                        }
                    } else {
                        Log.e(tag, "currentVisibleActivity :- " + (BaseApp.currentVisibleActivity instanceof MainActivity));
                    }
                } else {
                    Log.e(tag, "onChange lastPathSegment null OR does not started from contact_slow");
                }
            } else {
                Log.e(tag, "onChange lastPathSegment null OR does not started from contact_slow");
            }
        }
    };

    /**
     * Starts the fade-in animation on the setup label.
     */
    private void showSetupAnimation() {
        // Makes the setup label red on white and fades it in using the fadein animation resource.
        LinearLayout animationLayout = (LinearLayout) findViewById(R.id.image_animate);
        CustomTextViewRegular customTextViewRegular = findViewById(R.id.txtSettingUp);


        customTextViewRegular.setTextColor(getResources().getColor(R.color.txt_color_red));
        customTextViewRegular.setBackgroundColor(getResources().getColor(R.color.white));
        Animation anim = AnimationUtils.loadAnimation(this, R.anim.fadein);
        customTextViewRegular.startAnimation(anim);
    }

    @Override
    public void onContactListError(String message) {
        // On a contact-list error, the current chat user's credentials are still saved to
        // preferences.
        saveUserCredentials(new DataRepository().getChatUser());
        Log.e(tag, "onContactListError :- " + message);
    }

    @Override
    protected void onStop() {
        super.onStop();
    }


    @Override
    public void onMessage(String message) {
    }

    @Override
    public void onLoading(boolean visible) {
    }

    @Override
    public void onSessionExpired() {
        // Each expiry creates a new presenter bound to this activity and asks it to refresh the
        // token.
        syncManager = new TokenRefreshPresenter();
        syncManager.setView(this);
        syncManager.refreshToken();
    }

    @Override
    public Activity getContext() {
        return this;
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before showSetupAnimation looks up its views.
        setContentView(R.layout.activity_sync_init);

        showSetupAnimation();
        loadChatUserAndStartServices();
        ChatUtility.deletewallpaper(this);
    }

    @Override
    public void onContactsLoaded(ContactListResponseModel message) {
        Log.e(tag, "onContactSyncSuccess :- " + message);
    }

    @Override
    public void onContactListEmpty() {

    }

    @Override
    public void onContactsSynced(ContactListResponseModel message) {
        Log.e(tag, "onContactListSuccess :- " + message);
    }

    @Override
    protected void onDestroy() {
        // Unregistering is wrapped so that any failure is only logged and super.onDestroy still
        // runs; isDestroyed then also stops the pending retry.
        try {
            if (contactObserver2 != null) {
                getContentResolver().unregisterContentObserver(contactObserver2);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onDestroy();
    }

    @Override
    public void onTokenRefreshed(Response<JsonArrayResponse<RefreshTokenResponse>> responseData) {
    }
}
