/*
 * Settings screen inside a Fragment that shows the stored user's picture, name and status line,
 * plus an app version label, and turns row taps into screen launches. Choosing a language in the
 * language dialog sets off a fixed chain: the stored preference, a server request, an update to
 * the local resource configuration, a status message reload, a restart of MainActivity, and
 * finally a profile update. onCreateView binds the views through initViews before it creates the
 * three presenters, so view setup must not depend on them. When a session expires, the token
 * presenter refreshes the token, and onTokenRefreshed may then retry the profile update.
 */
package com.syritor.chat.list;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatTextView;

import com.syritor.BaseApp;
import com.syritor.R;
import com.syritor.api.RetrofitClient;
import com.syritor.callback.AuthCallback;
import com.syritor.callback.BaseCallback;
import com.syritor.interfaces.chatinterface.ChatApiService;
import com.syritor.interfaces.chatinterface.MediaMessageUploadCallback;
import com.syritor.interfaces.chatinterface.StatusMessageCallback;
import com.syritor.model.chatmodel.api_requestmodel.ChangeLanguageRequest;
import com.syritor.model.chatmodel.api_responsemodel.StatusMessageResponseModel;
import com.syritor.model.repository.DataRepository;
import com.syritor.model.request.EditProfile;
import com.syritor.model.response.JsonArrayResponse;
import com.syritor.model.response.JsonObjectResponse;
import com.syritor.model.response.PinVerfiyResponse;
import com.syritor.model.response.RefreshTokenResponse;
import com.syritor.model.response.SecureOtpMainResponse;
import com.syritor.model.response.User;
import com.syritor.model.response.UserModel;
import com.syritor.model.response.UserSettings;
import com.syritor.presenter.AuthPresenter2;
import com.syritor.presenter.TokenRefreshPresenter;
import com.syritor.chat.presenter.StatusMessagePresenter;
import com.syritor.services.chathelper.ChatSendMediaMessage;
import com.syritor.ui.activities.MainActivity;
import com.syritor.ui.activities.ResetAndDeletePinActivity;
import com.syritor.ui.activities.SupportActivity;
import com.syritor.ui.activities.chatmodule.AccountOptionActivity;
import com.syritor.ui.activities.chatmodule.ChatSettingsActivity;
import com.syritor.ui.activities.chatmodule.UserProfileSettingsActivity;
import com.syritor.ui.activities.wallet.ClickToViewtransactionsActivity;
import com.syritor.ui.widget.CustomTextViewRegular;
import com.syritor.util.AppPref;
import com.syritor.util.ChatUtils.ChatUtility;
import com.syritor.util.Constants;
import com.syritor.util.Utils;
import com.mikhaellopez.circularimageview.CircularImageView;

import okhttp3.ResponseBody;

import java.util.Locale;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Acts as the view and callback target for its presenters, which is why it implements several
 * callback interfaces whose unused methods have no body here.
 */
public class SettingsFragment extends BaseFragment implements View.OnClickListener, AuthCallback, BaseCallback, MediaMessageUploadCallback, StatusMessageCallback {


    private CircularImageView profileImage;
    private AppCompatTextView nameText, phoneText;
    private CustomTextViewRegular appVersionText;
    private RelativeLayout secureLayout;
    /**
     * Sends the EditProfile built in updateProfile and shows errors such as the OTP limit message;
     * created in onCreateView.
     */
    private AuthPresenter2 profilePresenter;
    private EditProfile editProfile;
    /**
     * Refreshes the auth token when onSessionExpired fires; the refreshed token comes back through
     * onTokenRefreshed.
     */
    private TokenRefreshPresenter settingsPresenter;
    /**
     * Given this fragment as its callback; used only to reload status messages after a language
     * switch.
     */
    private StatusMessagePresenter accountPresenter;
    /**
     * Picks the toast text in updateProfile: false shows the successful change string, true shows
     * the removed string.
     */
    private boolean isRemoving = false;


    /**
     * Binds the header views, registers this fragment as click listener for nine setting rows,
     * fills in the picture, name and status, and shows or hides the security row. It runs before
     * the presenters exist, so nothing here may call them.
     */
    private void initViews(View view) {
        UserSettings userSettings = new DataRepository().getUserSettings();
        User user = new DataRepository().getUser();
        profileImage = view.findViewById(R.id.ivUserImage);
        nameText = view.findViewById(R.id.tvUserName);
        phoneText = view.findViewById(R.id.tvphone);
        appVersionText = view.findViewById(R.id.tv_setting_app_version);
        // The version text is built from a fixed English prefix plus Utils.getAppVersion(), so it
        // is not localized.
        appVersionText.setText("App Version " + Utils.getAppVersion());
        secureLayout = view.findViewById(R.id.rl_security);

        // Every row shares one listener; onClick tells them apart by view id, so a new row needs
        // both a registration here and a case there.
        view.findViewById(R.id.rl_reset_delete_pin).setOnClickListener(this);
        view.findViewById(R.id.rl_profile).setOnClickListener(this);
        view.findViewById(R.id.rl_chats).setOnClickListener(this);
        view.findViewById(R.id.rl_faq).setOnClickListener(this);
        view.findViewById(R.id.rl_account).setOnClickListener(this);
        view.findViewById(R.id.rl_support).setOnClickListener(this);
        view.findViewById(R.id.rl_language).setOnClickListener(this);
        view.findViewById(R.id.rl_invite).setOnClickListener(this);
        view.findViewById(R.id.rl_security).setOnClickListener(this);

        userSettings = new DataRepository().getUserSettings();
        user = new DataRepository().getUser();
        // If no settings are stored, the image view keeps whatever the layout gives it.
        if (userSettings != null) {
            String pic = userSettings.getProfilePicture();
            // A null or empty picture path falls back to the bundled dummy drawable; any other
            // value is loaded with a placeholder.
            if (pic == null || pic.isEmpty()) {
                profileImage.setImageResource(R.drawable.user_dummy);
            } else {
                ChatUtility.setOriginalImagewithPlaceHolder(pic, profileImage);
            }
        }
        // Must come after nameText and phoneText are bound above, because updateUserDetails writes
        // to them.
        updateUserDetails(user);
        // New users get the security row hidden (GONE, so it takes no space); everyone else sees
        // it.
        boolean newUser = Utils.getVerificationModel().getIsNewUser();
        if (newUser) {
            secureLayout.setVisibility(View.GONE);
        } else {
            secureLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Builds an EditProfile carrying the currently stored language code and passes it to the
     * profile presenter. The toast is shown straight away and does not wait for the server reply.
     * It is also re-entered from onTokenRefreshed after a token refresh.
     */
    private void updateProfile() {
        editProfile = new EditProfile();
        editProfile.setLanguageCode(AppPref.getSelectedLanguage());
        editProfile.isAgreed();
        editProfile.isEmailNotificationEnabled();
        editProfile.isSMSNotificationEnabled();
        profilePresenter.updateProfile(editProfile);
        // The message comes from the isRemoving flag, not from the outcome of the request.
        if (!isRemoving)
            Utils.showMessage(getResources().getString(R.string.successfullychange));
        else
            Utils.showMessage(getResources().getString(R.string.removed));

    }


    /**
     * Shows an untitled dialog of seven language radio buttons, checks the one that matches the
     * stored language, and performs the whole switch when the user picks another.
     */
    private void showLanguageDialog() {
        Dialog dialog = new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.language_dialog_layout);
        TextView dialog_bar_title = (TextView) dialog.findViewById(R.id.dialog_bar_title);
        RadioGroup radioGroup = (RadioGroup) dialog.findViewById(R.id.radio_group);
        String languageToLoad = "raw" + AppPref.getSelectedLanguage();
        RadioButton radioEnglish, radioGerman, radioItalian, radioFrench, radioSpanish, radioPolish, radioSlovenian;

        radioEnglish = (RadioButton) radioGroup.findViewById(R.id.radioEnglish);
        radioGerman = (RadioButton) radioGroup.findViewById(R.id.radioGerman);
        radioItalian = (RadioButton) radioGroup.findViewById(R.id.radioItalian);
        radioFrench = (RadioButton) radioGroup.findViewById(R.id.radioFrench);
        radioSpanish = (RadioButton) radioGroup.findViewById(R.id.radioSpanish);
        radioPolish = (RadioButton) radioGroup.findViewById(R.id.radioPolish);
        radioSlovenian = (RadioButton) radioGroup.findViewById(R.id.radioSlovenian);

        // The matching ignores case. Locale.ENGLISH, GERMAN, ITALIAN and FRENCH give "en", "de",
        // "it" and "fr", and Spanish, Polish and Slovenian use literal codes. A stored code that
        // matches none of them leaves every button unchecked.
        if (AppPref.getSelectedLanguage().equalsIgnoreCase(Locale.ENGLISH.getLanguage())) {
            radioEnglish.setChecked(true);
            radioGerman.setChecked(false);
            radioItalian.setChecked(false);
            radioFrench.setChecked(false);
            radioSpanish.setChecked(false);
            radioPolish.setChecked(false);
            radioSlovenian.setChecked(false);
        } else if (AppPref.getSelectedLanguage().equalsIgnoreCase(Locale.GERMAN.getLanguage())) {
            radioEnglish.setChecked(false);
            radioGerman.setChecked(true);
            radioItalian.setChecked(false);
            radioFrench.setChecked(false);
            radioSpanish.setChecked(false);
            radioPolish.setChecked(false);
            radioSlovenian.setChecked(false);
        } else if (AppPref.getSelectedLanguage().equalsIgnoreCase(Locale.ITALIAN.getLanguage())) {
            radioEnglish.setChecked(false);
            radioGerman.setChecked(false);
            radioItalian.setChecked(true);
            radioFrench.setChecked(false);
            radioSpanish.setChecked(false);
            radioPolish.setChecked(false);
            radioSlovenian.setChecked(false);
        } else if (AppPref.getSelectedLanguage().equalsIgnoreCase(Locale.FRENCH.getLanguage())) {
            radioEnglish.setChecked(false);
            radioGerman.setChecked(false);
            radioItalian.setChecked(false);
            radioFrench.setChecked(true);
            radioSpanish.setChecked(false);
            radioPolish.setChecked(false);
            radioSlovenian.setChecked(false);
        } else if (AppPref.getSelectedLanguage().equalsIgnoreCase("es")) {
            radioEnglish.setChecked(false);
            radioGerman.setChecked(false);
            radioItalian.setChecked(false);
            radioFrench.setChecked(false);
            radioSpanish.setChecked(true);
            radioPolish.setChecked(false);
            radioSlovenian.setChecked(false);
        } else if (AppPref.getSelectedLanguage().equalsIgnoreCase("pl")) {
            radioEnglish.setChecked(false);
            radioGerman.setChecked(false);
            radioItalian.setChecked(false);
            radioFrench.setChecked(false);
            radioSpanish.setChecked(false);
            radioPolish.setChecked(true);
            radioSlovenian.setChecked(false);
        } else if (AppPref.getSelectedLanguage().equalsIgnoreCase("sl")) {
            radioEnglish.setChecked(false);
            radioGerman.setChecked(false);
            radioItalian.setChecked(false);
            radioFrench.setChecked(false);
            radioSpanish.setChecked(false);
            radioPolish.setChecked(false);
            radioSlovenian.setChecked(true);
        }
        // The listener is attached only after the pre-checking above, so setting the initial state
        // does not trigger a language switch.
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // find which radio button is selected
                String temp = "K radio button clicked id  is: " + checkedId;
                if (checkedId == R.id.radioEnglish) {

                    // In every branch the steps run in order: save the preference, build a
                    // Configuration, notify the server asynchronously, apply the locale to the
                    // activity resources, reload status messages, then restart MainActivity.
                    AppPref.setSelectedLanguage("en");
                    Configuration configuration = new Configuration();
                    configuration.locale = Locale.ENGLISH;
                    setDefaultLanguage(Locale.ENGLISH.getLanguage());
                    onConfigurationChanged(configuration);
                    accountPresenter.reloadStatusMessages();
                    Intent intent = new Intent(getActivity(), MainActivity.class);
                    // NEW_TASK together with CLEAR_TASK drops the existing back stack, so every
                    // screen is rebuilt with the newly applied resources.
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(intent);
                } else if (checkedId == R.id.radioGerman) {

                    AppPref.setSelectedLanguage("de");
                    Configuration configuration = new Configuration();
                    configuration.locale = Locale.GERMAN;
                    setDefaultLanguage(Locale.GERMAN.getLanguage());
                    onConfigurationChanged(configuration);
                    accountPresenter.reloadStatusMessages();

                    Intent intent = new Intent(getActivity(), MainActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(intent);
                } else if (checkedId == R.id.radioItalian) {

                    AppPref.setSelectedLanguage("it");
                    Configuration configuration = new Configuration();
                    configuration.locale = Locale.ITALIAN;
                    setDefaultLanguage(Locale.ITALIAN.getLanguage());
                    onConfigurationChanged(configuration);
                    accountPresenter.reloadStatusMessages();

                    Intent intent = new Intent(getActivity(), MainActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(intent);
                } else if (checkedId == R.id.radioFrench) {

                    AppPref.setSelectedLanguage("fr");
                    Configuration configuration = new Configuration();
                    configuration.locale = Locale.FRENCH;
                    setDefaultLanguage(Locale.FRENCH.getLanguage());
                    onConfigurationChanged(configuration);
                    accountPresenter.reloadStatusMessages();

                    Intent intent = new Intent(getActivity(), MainActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(intent);

                } else if (checkedId == R.id.radioSpanish) {

                    AppPref.setSelectedLanguage("es");
                    Configuration configuration = new Configuration();
                    // Spanish, Polish and Slovenian use a language plus country Locale created
                    // fresh here. onConfigurationChanged therefore matches Spanish and Polish with
                    // equals rather than by reference.
                    configuration.locale = new Locale("es", "ES");
                    setDefaultLanguage("es");
                    onConfigurationChanged(configuration);
                    accountPresenter.reloadStatusMessages();

                    Intent intent = new Intent(getActivity(), MainActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(intent);
                } else if (checkedId == R.id.radioPolish) {

                    AppPref.setSelectedLanguage("pl");
                    Configuration configuration = new Configuration();
                    configuration.locale = new Locale("pl", "PL");
                    setDefaultLanguage("pl");
                    onConfigurationChanged(configuration);
                    accountPresenter.reloadStatusMessages();

                    Intent intent = new Intent(getActivity(), MainActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(intent);
                } else if (checkedId == R.id.radioSlovenian) {

                    AppPref.setSelectedLanguage("sl");
                    Configuration configuration = new Configuration();
                    configuration.locale = new Locale("sl", "SI");
                    setDefaultLanguage("sl");
                    onConfigurationChanged(configuration);
                    accountPresenter.reloadStatusMessages();

                    Intent intent = new Intent(getActivity(), MainActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(intent);
                }
                // Runs after whichever branch was taken, so the profile update carries the
                // language that was just stored.
                updateProfile();

                // Guarded so that the dialog is dismissed only while it is still on screen.
                if (dialog.isShowing()) {
                    dialog.dismiss();
                }

            }

        });

        dialog.show();
    }

    /**
     * Delegates to the token presenter; the new token arrives later in onTokenRefreshed, which may
     * resume a pending profile update.
     */
    @Override
    public void onSessionExpired() {
        settingsPresenter.refreshToken();
    }

    /**
     * Updates the displayed user's name and status message in the settings UI.
     *
     * @param user Current user object
     */
    public void updateUserDetails(User user) {
        // A null user leaves both text views as they were.
        if (user != null) {
            // A null or blank first name falls back to the country code, the R.string.space text
            // and the phone number. For example, country code "+49" and phone 1511234 give "+49",
            // the space text, then "1511234".
            if (user.getFirstName() == null || user.getFirstName().trim().isEmpty()) {
                nameText.setText(String.format("%s%s%s", user.getCountryCode(), getString(R.string.space), String.valueOf(user.getPhoneNo())));
            } else {
                nameText.setText(user.getFirstName());
            }
            // The status message is written into phoneText after Utils.getIdOfString maps it. When
            // the status is empty, phoneText keeps its previous text.
            if (!Utils.isStatusMessageEmpty(user)) {
                String id = Utils.getIdOfString(user.getStatusMessage().getMessage(), getContext());
                phoneText.setText(id);
            }
        }
    }

    /**
     * Puts the server's message into the localized OTP limit template and lets the profile
     * presenter display it.
     */
    @Override
    public void onOtpLimitReached(String message) {

        profilePresenter.showError(
                String.format(getString(R.string.otp_limit_reached), message));
    }


    /**
     * Tells the server the new default language for this account, identified by country code and
     * phone number. The call is queued and the caller carries on at once, so the activity restart
     * in the dialog may happen before any reply arrives.
     */
    public void setDefaultLanguage(String lang) {
        ChatApiService apiService = RetrofitClient.getApiService(ChatApiService.class);
        // Concatenating with "" turns a null repository value into the text "null" rather than
        // throwing.
        String countryCode = "" + DataRepository.getCountryCode();
        String phone = "" + DataRepository.getPhoneNumber();
        ChangeLanguageRequest requestModel = new ChangeLanguageRequest();
        requestModel.setCountryCode(countryCode);
        requestModel.setLanguage(lang);
        requestModel.setPhoneNo(phone);
        // Retrofit's enqueue runs the request off the main thread and calls back on it later; the
        // callbacks below do not touch the UI.
        apiService.setDefaultLanguage(requestModel).enqueue(new Callback<JsonObjectResponse>() {
            @Override
            public void onResponse(Call<JsonObjectResponse> call, Response<JsonObjectResponse> response) {
                int responseCode = response.code();
            }

            @Override
            public void onFailure(Call<JsonObjectResponse> call, Throwable t) {
                String s = "onResponse:Failed" + t.getLocalizedMessage();

            }
        });
    }


    /**
     * Runs for any result, including request code 4001 from the profile row, and reloads the
     * picture and name from storage so that edits made on the profile screen appear.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        //set profile image url
        //set username

        UserSettings userSettings = new DataRepository().getUserSettings();
        // Same fallback as initViews: with no stored settings the image is untouched, and an empty
        // path shows the dummy drawable.
        if (userSettings != null) {
            String pic = userSettings.getProfilePicture();
            if (pic == null || pic.isEmpty()) {
                profileImage.setImageResource(R.drawable.user_dummy);

            } else {
                ChatUtility.setOriginalImagewithPlaceHolder(pic, profileImage);
            }
        }
        // Repeats the name and status logic of updateUserDetails on freshly read data.
        User user = new DataRepository().getUser();
        if (user != null) {
            if (user.getFirstName() == null || user.getFirstName().trim().isEmpty()) {
                nameText.setText(String.format("%s%s%s", user.getCountryCode(), getString(R.string.space), String.valueOf(user.getPhoneNo())));
            } else {
                nameText.setText(user.getFirstName());
            }
            if (!Utils.isStatusMessageEmpty(user)) {
                String id = Utils.getIdOfString(user.getStatusMessage().getMessage(), getContext());
                phoneText.setText(id);
            }
        }
    }

    /**
     * Sends each row tap to its target screen based on the tapped view's id.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_reset_delete_pin:
                Intent resetPinIntent = new Intent(getActivity(), ResetAndDeletePinActivity.class);
                startActivity(resetPinIntent);
                break;
            case R.id.rl_profile:
                Intent profileIntent = new Intent(getActivity(), UserProfileSettingsActivity.class);
                // Started for a result so that onActivityResult refreshes the header when the
                // profile screen closes.
                startActivityForResult(profileIntent, 4001);
                break;
            case R.id.rl_chats:
                Intent chatIntent = new Intent(getActivity(), ChatSettingsActivity.class);
                startActivity(chatIntent);
                break;
            case R.id.rl_account:
                Intent accountIntent = new Intent(getActivity(), AccountOptionActivity.class);
                startActivity(accountIntent);
                break;
            case R.id.rl_faq:
                // The FAQ screen receives its page through the "load_url" extra. The stored
                // language chooses the query; any code other than de, it, fr, es or pl, including
                // "sl", gets the English page.
                Intent intent = new Intent(getActivity(), ClickToViewtransactionsActivity.class);
                String lang = AppPref.getSelectedLanguage();
                String languageToLoad = "raw" + lang;

                if (lang.equalsIgnoreCase("de"))
                    intent.putExtra("load_url", "https://help-site.example/faq/?l=de");
                else if (lang.equalsIgnoreCase("it"))
                    intent.putExtra("load_url", "https://help-site.example/faq/?l=it");
                else if (lang.equalsIgnoreCase("fr"))
                    intent.putExtra("load_url", "https://help-site.example/faq/?l=fr");
                else if (lang.equalsIgnoreCase("es"))
                    intent.putExtra("load_url", "https://help-site.example/faq/?l=es");
                else if (lang.equalsIgnoreCase("pl"))
                    intent.putExtra("load_url", "https://help-site.example/faq/?l=pl");
                else
                    intent.putExtra("load_url", "https://help-site.example/faq/?l=en");
                // Started from the host activity rather than the fragment, so no result comes back
                // to this fragment.
                getActivity().startActivity(intent);
                break;
            case R.id.rl_support:
                Intent supportIntent = new Intent(getActivity(), SupportActivity.class);

                startActivity(supportIntent);
                break;
            case R.id.rl_security:
                // Opens the same SupportActivity as the support row, but the
                // PROFILE_SECURITY_INTENT_KEY extra set to true tells it apart.
                Intent securityIntent = new Intent(getActivity(), SupportActivity.class);
                securityIntent.putExtra(Constants.PROFILE_SECURITY_INTENT_KEY, true);

                startActivity(securityIntent);
                break;
            case R.id.rl_language:
                // When the R.string.security resource currently reads "Security" (case ignored),
                // the stored language is set to "en" before the dialog pre-checks its buttons, so
                // English becomes the checked option.
                if (getString(R.string.security).equalsIgnoreCase("Security")) {
                    AppPref.setSelectedLanguage("en");
                }
                showLanguageDialog();
                break;
            case R.id.rl_invite:
                // Sends an SMS invite with an empty second argument.
                ChatUtility.sendSMSInvite(getContext(), "");
                break;
        }
    }

    /**
     * Also called directly by the language dialog with a hand-built Configuration. It pushes that
     * configuration into the activity resources so that later string lookups use the new locale,
     * then shows the language name in a toast.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // updateConfiguration needs the current display metrics so that only the locale changes
        // and screen density stays the same.
        getActivity().getResources().updateConfiguration(newConfig, getActivity().getResources().getDisplayMetrics());

        // Reference comparison works for the first four languages because the dialog assigns these
        // very Locale constants to the configuration.
        if (newConfig.locale == Locale.ENGLISH)
            Toast.makeText(getActivity(), "English", Toast.LENGTH_SHORT).show();
        else if (newConfig.locale == Locale.GERMAN)
            Toast.makeText(getActivity(), "German", Toast.LENGTH_SHORT).show();
        else if (newConfig.locale == Locale.ITALIAN)
            Toast.makeText(getActivity(), "Italian", Toast.LENGTH_SHORT).show();
        else if (newConfig.locale == Locale.FRENCH)
            Toast.makeText(getActivity(), "French", Toast.LENGTH_SHORT).show();
        else if (new Locale("es", "ES").equals(newConfig.locale))
            Toast.makeText(getActivity(), "Spanish", Toast.LENGTH_SHORT).show();
        else if (new Locale("pl", "PL").equals(newConfig.locale))
            Toast.makeText(getActivity(), "Polish", Toast.LENGTH_SHORT).show();
    }

    /**
     * Order matters: initViews needs the inflated view, and the presenters are created afterwards
     * with this fragment as their view.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.activity_settings, container, false);
        initViews(view);
        settingsPresenter = new TokenRefreshPresenter();
        settingsPresenter.setView(this);
        profilePresenter = new AuthPresenter2();
        profilePresenter.setView(this);
        // Given the application instance, this fragment as the status message callback, and the
        // host activity.
        accountPresenter = new StatusMessagePresenter(BaseApp.getInstance(), this, getActivity());

        return view;
    }

    /**
     * Re-reads the stored user every time the fragment becomes visible, which catches changes made
     * on screens started without a result.
     */
    @Override
    public void onResume() {
        super.onResume();
        User currentUser = new DataRepository().getUser();
        updateUserDetails(currentUser);
    }

    /**
     * Saves the refreshed token first. It then resumes updateProfile only when the shared marker
     * Constants.REFRESH_AUTHTOKEN_CALLBACK_API equals "UPDATEPROFILE" (case ignored); for any
     * other marker the refresh just stores the token.
     */
    @Override
    public void onTokenRefreshed(Response<JsonArrayResponse<RefreshTokenResponse>> refreshTokenResponse) {
        DataRepository.storeToken(refreshTokenResponse);
        if (Constants.REFRESH_AUTHTOKEN_CALLBACK_API.equalsIgnoreCase("UPDATEPROFILE")) {
            updateProfile();
        }
    }

    /**
     * Returns the host activity, which is null while the fragment is not attached, so callers must
     * not rely on it then.
     */
    @Override
    public Activity getContext() {
        return getActivity();
    }


    /**
     * No action: this screen uploads no media, so upload callbacks do nothing here.
     */
    @Override
    public void onPresignedUrlReceived(Response<JsonArrayResponse<String>> response, String filePath, String fileName, ChatSendMediaMessage.UploadCallback callback) {

    }

    @Override
    public void onMediaUploaded(Response<ResponseBody> responseBody, String filePath, String fileName, ChatSendMediaMessage.UploadCallback callback) {

    }

    /**
     * Completion, loading and message callbacks have no effect on this screen's UI.
     */
    @Override
    public void onComplete() {


    }

    @Override
    public void onLoading(boolean showLoading) {

    }

    @Override
    public void onMessage(String response) {

    }

    /**
     * Status message results, including the reload started by a language switch, are not shown
     * here; onResume reads the stored user instead.
     */
    @Override
    public void onStatusMessagesLoaded(Response<JsonArrayResponse<StatusMessageResponseModel>> response) {

    }

    @Override
    public void onStatusMessageAdded(Response<JsonArrayResponse<StatusMessageResponseModel>> response) {

    }

    @Override
    public void onStatusMessageError(String error) {

    }

    @Override
    public void onStatusMessageUpdated(Response<JsonArrayResponse<StatusMessageResponseModel>> response) {

    }

    @Override
    public void onStatusMessageDeleted(Response<JsonArrayResponse<StatusMessageResponseModel>> response) {

    }

    /**
     * Results for users are not acted on by this screen.
     */
    @Override
    public void onUserFetched(Response<JsonArrayResponse<UserModel>> response) {

    }

    @Override
    public void onUsersLoaded(Response<JsonArrayResponse<UserModel>> response) {

    }

    @Override
    public void onUsersUpdated(Response<JsonArrayResponse<UserModel>> response) {

    }

    /**
     * Secure OTP responses are not handled here; only the OTP limit case, in onOtpLimitReached,
     * produces a message.
     */
    @Override
    public void onSecureOtpAlt(Response<JsonArrayResponse<SecureOtpMainResponse>> response) {

    }

    @Override
    public void onSecureOtp(Response<JsonArrayResponse<SecureOtpMainResponse>> response) {

    }


    /**
     * PIN verification results are not handled here; the PIN row just opens
     * ResetAndDeletePinActivity.
     */
    @Override
    public void onPinVerifyAlt(Response<JsonArrayResponse<PinVerfiyResponse>> response) {

    }

    @Override
    public void onPinVerifyUpdated(Response<JsonArrayResponse<PinVerfiyResponse>> response) {

    }

    @Override
    public void onPinVerify(Response<JsonArrayResponse<PinVerfiyResponse>> response) {

    }

}
