/*
 * Shows a settings screen with the user's picture, phone number and status message read from
 * DataRepository, and routes taps on settings rows to other activities. Picking a language in a
 * radio-button dialog stores its code in AppPref, pushes a new locale into the base resources and
 * sends the code to the server through the Retrofit ChatApiService. It then restarts MainActivity
 * in a cleared task and finishes this screen. applyOverrideConfiguration reads the same AppPref
 * code so the activity's context uses the stored locale on API 21 to 25. onActivityResult reloads
 * the picture and user info when a started screen returns.
 */
package com.syritor.ui.activities.chatmodule;

import android.app.Dialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatTextView;

import com.syritor.R;
import com.syritor.api.RetrofitClient;
import com.syritor.interfaces.chatinterface.ChatApiService;
import com.syritor.model.chatmodel.api_requestmodel.ChangeLanguageRequest;
import com.syritor.model.repository.DataRepository;
import com.syritor.model.response.JsonObjectResponse;
import com.syritor.model.response.User;
import com.syritor.model.response.UserSettings;
import com.syritor.ui.activities.MainActivity;
import com.syritor.ui.activities.ProgressActivity;
import com.syritor.ui.activities.ResetAndDeletePinActivity;
import com.syritor.ui.activities.SupportActivity;
import com.syritor.ui.widget.CustomTextViewRegular;
import com.syritor.util.AppPref;
import com.syritor.util.ChatUtils.ChatUtility;
import com.syritor.util.Constants;
import com.syritor.util.Utils;
import com.mikhaellopez.circularimageview.CircularImageView;

import java.util.Locale;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Acts as its own click listener: onClick picks the action from the tapped view's id, and only
 * rl_profile is given this listener in code here.
 */
public class SettingsActivity extends ProgressActivity implements View.OnClickListener {
    private CircularImageView profileImage;
    private AppCompatTextView userNameText;
    private AppCompatTextView phoneText;
    private CustomTextViewRegular versionText;
    private RelativeLayout securityLayout;
    /**
     * Reassigned on every showLanguageDialog call and read by that dialog's radio listener, so it
     * always points at the most recently built dialog's title.
     */
    private TextView dialogTitle;
    /**
     * Built once in onCreate and used only by saveLanguageToServer.
     */
    private ChatApiService chatApiService;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);
        // Created before initViews so it exists before any language dialog can call
        // saveLanguageToServer.
        chatApiService = RetrofitClient.getApiService(ChatApiService.class);
        // Runs after setContentView because every findViewById in initViews needs the inflated
        // layout.
        initViews();
    }

    /**
     * Initialise all views
     */
    private void initViews() {
        ((AppCompatTextView) findViewById(R.id.ah_tvTitle)).setText(getResources().getString(R.string.settings));
        profileImage = (CircularImageView) findViewById(R.id.ivUserImage);
        userNameText = (AppCompatTextView) findViewById(R.id.tvUserName);
        phoneText = (AppCompatTextView) findViewById(R.id.tvphone);
        versionText = (CustomTextViewRegular) findViewById(R.id.tv_setting_app_version);
        // The label is the literal "Version v" followed by whatever Utils.getAppVersion returns.
        versionText.setText("Version v" + Utils.getAppVersion());
        securityLayout=findViewById(R.id.rl_security);

        //set clickListener
        ((RelativeLayout) findViewById(R.id.rl_profile)).setOnClickListener(this);

        // Each call builds a new DataRepository; settings and user are read once here and read
        // again in onActivityResult.
        UserSettings userSettings=new DataRepository().getUserSettings();
        User user = new DataRepository().getUser();

        // With no settings the image keeps the layout's default; a null or empty URL shows the
        // user_dummy drawable instead of loading.
        if(userSettings!=null){
            String url = userSettings.getProfilePicture();
            if(url!=null&&!url.isEmpty()){
                ChatUtility.setOriginalImagewithPlaceHolder(url,profileImage);
            }else {
                profileImage.setImageResource(R.drawable.user_dummy);
            }
        }

        showUserInfo(user);
        // The security row is visible only for a user who is not new and has a mnemonic set; every
        // other combination hides it with GONE, so it takes no space.
        if(!Utils.getVerificationModel().getIsNewUser() && Utils.getVerificationModel().getIsMnemonicSet()){
            securityLayout.setVisibility(View.VISIBLE);
        }else {
            securityLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Builds a fresh untitled Dialog on each call and preselects the stored language. A selection
     * saves the language, tells the server and restarts the app at MainActivity.
     */
    private void showLanguageDialog() {
        final Dialog titleDialog = new Dialog(this);
        titleDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        titleDialog.setContentView(R.layout.language_dialog_layout);
        dialogTitle = (TextView) titleDialog.findViewById(R.id.dialog_bar_title);
        RadioGroup radioGroup = titleDialog.findViewById(R.id.radio_group);

        // The title shows the stored language's name; a null code or one outside these six leaves
        // the title from the layout.
        if (AppPref.getSelectedLanguage() != null) {
            String countryCode = AppPref.getSelectedLanguage();
            if (countryCode.equalsIgnoreCase("en")) {
                dialogTitle.setText(getString(R.string.english));
            } else if (countryCode.equalsIgnoreCase("de")) {
                dialogTitle.setText(getString(R.string.german));
            } else if (countryCode.equalsIgnoreCase("it")) {
                dialogTitle.setText(getString(R.string.italian));
            } else if (countryCode.equalsIgnoreCase("fr")) {
                dialogTitle.setText(getString(R.string.french));
            } else if (countryCode.equalsIgnoreCase("es")) {
                dialogTitle.setText(getString(R.string.spanish));
            } else if (countryCode.equalsIgnoreCase("pl")) {
                dialogTitle.setText(getString(R.string.polish));
            }
        }

        // find the radio button of each language
        RadioButton english_button = (RadioButton) radioGroup.findViewById(R.id.radioEnglish);
        RadioButton german_button = (RadioButton) radioGroup.findViewById(R.id.radioGerman);
        RadioButton italian_button = (RadioButton) radioGroup.findViewById(R.id.radioItalian);
        RadioButton french_button = (RadioButton) radioGroup.findViewById(R.id.radioFrench);
        RadioButton spanish_button = (RadioButton) radioGroup.findViewById(R.id.radioSpanish);
        RadioButton polish_button = (RadioButton) radioGroup.findViewById(R.id.radioPolish);
        // set the default selection radiobutton
        if (AppPref.getSelectedLanguage().equalsIgnoreCase(Locale.ENGLISH.getLanguage())) {
            english_button.setChecked(true);
        } else if (AppPref.getSelectedLanguage().equalsIgnoreCase(Locale.GERMAN.getLanguage())) {
            german_button.setChecked(true);
        } else if (AppPref.getSelectedLanguage().equalsIgnoreCase(Locale.ITALIAN.getLanguage())) {
            italian_button.setChecked(true);
        } else if (AppPref.getSelectedLanguage().equalsIgnoreCase(Locale.FRENCH.getLanguage())) {
            french_button.setChecked(true);
        } else if (AppPref.getSelectedLanguage().equalsIgnoreCase("pl")) {
            polish_button.setChecked(true);
        } else if (AppPref.getSelectedLanguage().equalsIgnoreCase("es")) {
            spanish_button.setChecked(true);
        }
        //on radio changed
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Finds the checked button by scanning the group's children for the id the
                // listener received; every child is cast to RadioButton, so radio_group must hold
                // only RadioButtons.
                int childCount = group.getChildCount();
                for (int x = 0; x < childCount; x++) {
                    RadioButton btn = (RadioButton) group.getChildAt(x);
                    if (btn.getId() == checkedId) {
                        String selection = "K radio button clicked id  is: " + btn.getId();
                        // show the selected language as the dialog title
                        dialogTitle.setText(btn.getText().toString());

                        // The language is chosen by matching the button's visible text against the
                        // string resources, case-insensitively, so each button's label must equal
                        // its resource text.
                        if ((btn.getText().toString()).equalsIgnoreCase(getString(R.string.english))) {
                            AppPref.setSelectedLanguage(Locale.ENGLISH.getLanguage());
                            Configuration configuration = new Configuration();
                            configuration.locale = Locale.ENGLISH;
                            SettingsActivity.this.onConfigurationChanged(configuration);
                            saveLanguageToServer(configuration.locale.getLanguage());
                            // NEW_TASK with CLEAR_TASK starts MainActivity as the only activity in
                            // a new task, so no screen built with the old language stays on the
                            // back stack; finish then closes this one.
                            Intent intent = new Intent(SettingsActivity.this, MainActivity.class);
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            startActivity(intent);
                            finish();
                        } else if ((btn.getText().toString()).equalsIgnoreCase(getString(R.string.german))) {
                            AppPref.setSelectedLanguage(Locale.GERMAN.getLanguage());
                            Configuration configuration = new Configuration();
                            configuration.locale = Locale.GERMAN;
                            saveLanguageToServer(configuration.locale.getLanguage());
                            SettingsActivity.this.onConfigurationChanged(configuration);
                            Intent intent = new Intent(SettingsActivity.this, MainActivity.class);
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            startActivity(intent);
                            finish();
                        } else if ((btn.getText().toString()).equalsIgnoreCase(getString(R.string.italian))) {
                            AppPref.setSelectedLanguage(Locale.ITALIAN.getLanguage());
                            Configuration configuration = new Configuration();
                            configuration.locale = Locale.ITALIAN;
                            saveLanguageToServer(configuration.locale.getLanguage());
                            SettingsActivity.this.onConfigurationChanged(configuration);
                            Intent intent = new Intent(SettingsActivity.this, MainActivity.class);
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            startActivity(intent);
                            finish();

                        } else if ((btn.getText().toString()).equalsIgnoreCase(getString(R.string.french))) {
                            AppPref.setSelectedLanguage(Locale.FRENCH.getLanguage());
                            Configuration configuration = new Configuration();
                            configuration.locale = Locale.FRENCH;
                            saveLanguageToServer(configuration.locale.getLanguage());
                            SettingsActivity.this.onConfigurationChanged(configuration);
                            Intent intent = new Intent(SettingsActivity.this, MainActivity.class);
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            startActivity(intent);
                            finish();
                        } else if ((btn.getText().toString()).equalsIgnoreCase(getString(R.string.spanish))) {
                            // Spanish and Polish store literal codes and use language-plus-country
                            // locales; new Locale("es", "ES").getLanguage() is "es", so the same
                            // code is stored and sent to the server.
                            AppPref.setSelectedLanguage("es");
                            Configuration configuration = new Configuration();
                            configuration.locale = new Locale("es", "ES");
                            saveLanguageToServer(configuration.locale.getLanguage());
                            SettingsActivity.this.onConfigurationChanged(configuration);
                            Intent intent = new Intent(SettingsActivity.this, MainActivity.class);
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            startActivity(intent);
                            finish();

                        } else if ((btn.getText().toString()).equalsIgnoreCase(getString(R.string.polish))) {
                            AppPref.setSelectedLanguage("pl");
                            Configuration configuration = new Configuration();
                            configuration.locale = new Locale("pl", "PL");
                            saveLanguageToServer(configuration.locale.getLanguage());
                            SettingsActivity.this.onConfigurationChanged(configuration);
                            Intent intent = new Intent(SettingsActivity.this, MainActivity.class);
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            startActivity(intent);
                            finish();
                        }
                    }

                }
            }
        });

        titleDialog.show();

    }

    /**
     * Show logged in user info (phone no & status message) in the view
     */
    public void showUserInfo( User user) {
        // A null user leaves both text views as they were.
        if (user != null) {
            if (user != null) {
                // The name view gets the country code, the space string resource and the phone
                // number joined with nothing between them.
                userNameText.setText(String.format("%s%s%s", user.getCountryCode(),getString(R.string.space),String.valueOf(user.getPhoneNo())));
                phoneText.setText(user.getStatusMessage().getMessage());
            }
        }

    }
    /**
     * Sends the chosen code with the phone number and country code from DataRepository, each
     * turned into a String by concatenation with "". The call is queued with enqueue and returns
     * at once, so the caller goes on to restart the app before any reply arrives.
     */
    public void saveLanguageToServer(String languageCode) {
        ChangeLanguageRequest changeLanguageRequest = new ChangeLanguageRequest();
        changeLanguageRequest.setCountryCode(""+DataRepository.getCountryCode());
        changeLanguageRequest.setLanguage(languageCode);
        changeLanguageRequest.setPhoneNo(""+DataRepository.getPhoneNumber());
        chatApiService.setDefaultLanguage(changeLanguageRequest).enqueue(new Callback<JsonObjectResponse>() {
            @Override
            public void onResponse(Call<JsonObjectResponse> call, Response<JsonObjectResponse> response) {
                // Only HTTP 200 shows the confirmation; any other status code gives no feedback.
                if (response.code() == 200) {
                    Toast.makeText(SettingsActivity.this, "Setting saved", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Call<JsonObjectResponse> call, Throwable t) {
                // Runs on a network or conversion failure and shows that throwable's localized
                // message.
                Toast.makeText(SettingsActivity.this, "Error:"+t.getLocalizedMessage(), Toast.LENGTH_SHORT).show();

            }
        });

    }


    @Override
    public void applyOverrideConfiguration(Configuration overrideConfiguration) {
        // Only API 21 through 25 (LOLLIPOP to N_MR1) get the override; on any other version the
        // configuration goes to super unchanged.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && Build.VERSION.SDK_INT <= Build.VERSION_CODES.N_MR1) {
            if (AppPref.getSelectedLanguage() != null && AppPref.getSelectedLanguage().equalsIgnoreCase("de")) {
                overrideConfiguration.setLocale(Locale.GERMAN);
            } else if (AppPref.getSelectedLanguage() != null && AppPref.getSelectedLanguage().equalsIgnoreCase("it")) {
                overrideConfiguration.setLocale(Locale.ITALIAN);
            } else if (AppPref.getSelectedLanguage() != null && AppPref.getSelectedLanguage().equalsIgnoreCase("fr")) {
                overrideConfiguration.setLocale(Locale.FRENCH);
            } else if (AppPref.getSelectedLanguage() != null && AppPref.getSelectedLanguage().equalsIgnoreCase("es")) {
                overrideConfiguration.setLocale(new Locale("es", "ES"));
            }else if (AppPref.getSelectedLanguage() != null && AppPref.getSelectedLanguage().equalsIgnoreCase("pl")) {
                overrideConfiguration.setLocale(new Locale("pl", "PL"));
            } else {
                overrideConfiguration.setLocale(Locale.ENGLISH);
            }
        }
        super.applyOverrideConfiguration(overrideConfiguration);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Reloads the profile whatever the request and result codes, so returning from the profile
        // screen (request 4001) refreshes both picture and text.
        UserSettings userSettings=new DataRepository().getUserSettings();

        if(userSettings!=null){
            String url = userSettings.getProfilePicture();
            if(url!=null&&!url.isEmpty()){
                ChatUtility.setOriginalImagewithPlaceHolder(url,profileImage);
            }else {
                profileImage.setImageResource(R.drawable.user_dummy);
            }
        }

        User user = new DataRepository().getUser();
        showUserInfo(user);

    }

    /*-----------------onClick Listener starts---------------*/
    public void onBackClick(View view) {
        // Delegates to the activity's standard back handling.
        onBackPressed();
    }

    @Override
    public void onClick(View view) {
        Intent intent = null;
        switch (view.getId()) {
            case R.id.rl_profile:
                intent = new Intent(this, UserProfileSettingsActivity.class);
                // The request code 4001 is not checked when the result arrives; onActivityResult
                // refreshes for any result.
                startActivityForResult(intent, 4001);
                break;
            case R.id.rl_language:
                showLanguageDialog();
                break;
            case R.id.rl_account:
                startActivity(new Intent(this,AccountOptionActivity.class));
                break;
            case R.id.rl_support:
                startActivity(new Intent(this, SupportActivity.class));
                break;
            case R.id.rl_security:
                // Opens the same SupportActivity as the support row, but with
                // PROFILE_SECURITY_INTENT_KEY set to true, and builds the intent from the base
                // context.
                Intent intent1=new Intent(getBaseContext(), SupportActivity.class);
                intent1.putExtra(Constants.PROFILE_SECURITY_INTENT_KEY,true);
                startActivity(intent1);
                break;
            case R.id.rl_chats:
                startActivity(new Intent(this,ChatSettingsActivity.class));
                break;
            case R.id.rl_reset_delete_pin:
                startActivity(new Intent(this,ResetAndDeletePinActivity.class));
                break;
        }
    }

    /*-----------------onClick Listener ends---------------*/

    /*------------RadioButton Setting Starts--------*/
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Writes the new configuration into the base context's resources so later resource lookups
        // use the chosen locale.
        getBaseContext().getResources().updateConfiguration(newConfig, getBaseContext().getResources().getDisplayMetrics());

        // The first four cases compare by reference, which matches because the radio listener
        // assigns these exact Locale constants; the Spanish and Polish locales are built fresh
        // there, so they are compared with equals.
        if (newConfig.locale == Locale.ENGLISH) {
            Toast.makeText(this, "English", Toast.LENGTH_SHORT).show();
        } else if (newConfig.locale == Locale.GERMAN) {
            Toast.makeText(this, "German", Toast.LENGTH_SHORT).show();
        } else if (newConfig.locale == Locale.ITALIAN) {
            Toast.makeText(this, "Italian", Toast.LENGTH_SHORT).show();
        } else if (newConfig.locale == Locale.FRENCH) {
            Toast.makeText(this, "French", Toast.LENGTH_SHORT).show();
        } else if (new Locale("es", "ES").equals(newConfig.locale)) {
            Toast.makeText(this, "Spanish", Toast.LENGTH_SHORT).show();
        }else if (new Locale("pl", "PL").equals(newConfig.locale)) {
            Toast.makeText(this, "Polish", Toast.LENGTH_SHORT).show();
        }
    }

    /*------------RadioButton Setting end--------*/
}
