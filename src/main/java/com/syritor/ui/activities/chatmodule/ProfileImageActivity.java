/*
 * Shows one profile picture full screen and lets the user forward it as an image message. onCreate
 * stores the "profilePic" extra and wires the share and back buttons. Share opens
 * ForwardContactActivity under request code 35. onActivityResult then reads the chosen recipients
 * from the "to_user" extra, sends each one a message built from that same picture, and either
 * opens the chat or finishes.
 */
package com.syritor.ui.activities.chatmodule;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;

import androidx.appcompat.app.AppCompatActivity;

import com.syritor.R;
import com.syritor.model.chatmodel.ChatDBUser;
import com.syritor.model.repository.DataRepository;
import com.syritor.model.response.UserSettings;
import com.syritor.services.chathelper.ChatHelperService;
import com.syritor.ui.widget.chatwidget.TouchImageView;
import com.syritor.util.AppPref;
import com.syritor.util.ChatUtils.ChatUtility;
import com.syritor.util.ChatUtils.MessageUtills;

import java.util.List;
import java.util.Locale;

import org.json.JSONException;

public class ProfileImageActivity extends AppCompatActivity {


    private String profilePic;

    /**
     * Returns a fixed marker followed by the secret-message time from the user settings when
     * AppPref.getDescreat is true for this jid, and an empty string otherwise. The time part is
     * empty when no settings are stored.
     */
    private String buildSecretMsgTag(String jid) {

        String secretTime = "";

        //Getting user settings
        UserSettings userSettings = new DataRepository().getUserSettings();
        if (userSettings != null)
            secretTime = userSettings.getSecretMsgTime();


        return AppPref.getDescreat(jid) ? "\u0f3c " + " \u0c66" + " \u2038" + " \u0c66" + "  \u0f3d" + secretTime : "";
    }

    private void onShareClicked(View view) {

        Intent intent = new Intent(this, ForwardContactActivity.class);
        // 35 must match the request code checked in onActivityResult, or the chosen recipients are
        // never handled.
        startActivityForResult(intent, 35);
    }

    private void onBackClicked(View view) {
        onBackPressed();
    }

    @Override
    public void applyOverrideConfiguration(Configuration overrideConfiguration) {
        // The locale is forced only on API 21 to 25: German when the saved language is "de" in any
        // letter case, and English for anything else, including no saved language. On other
        // versions the configuration passes through unchanged.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && Build.VERSION.SDK_INT <= Build.VERSION_CODES.N_MR1) {

            if (AppPref.getSelectedLanguage() != null && AppPref.getSelectedLanguage().equalsIgnoreCase("de"))
                overrideConfiguration.setLocale(Locale.GERMAN);
            else
                overrideConfiguration.setLocale(Locale.ENGLISH);
        }


        super.applyOverrideConfiguration(overrideConfiguration);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 0 is RESULT_CANCELED, so backing out of the contact picker sends nothing.
        if (resultCode == 0) return;

        if (requestCode == 35) {

            List<ChatDBUser> toUserList = data.getParcelableArrayListExtra("to_user");

            if (toUserList == null) return;

            for (ChatDBUser toUser : toUserList) {

                String jSonObject = null;
                try {
                    // The secret tag is built per recipient, so one forward can reach some chats
                    // with the marker and others without it.
                    jSonObject = MessageUtills.getImageJson(profilePic, buildSecretMsgTag(toUser.getJabberUserName()), "");
                } catch (JSONException e) {
                    e.printStackTrace();
                }


                ChatHelperService.sendChatMessage(getBaseContext(), -1L, toUser.getJabberUserName(), jSonObject, false);
            }


            // One recipient opens that chat directly and leaves this screen on the stack. Two or
            // more report RESULT_OK and close this screen instead.
            if (toUserList.size() == 1) {
                ChatUtility.redirectedToChat(this, toUserList.get(0).getJabberUserName());
            } else {
                setResult(RESULT_OK);
                finish();
            }

        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_profile_image);

        TouchImageView imageView = findViewById(R.id.touchImageView);
        profilePic = getIntent().getStringExtra("profilePic");
        ChatUtility.setOriginalImagewithPlaceHolder(profilePic, imageView);


        //configure share button
        ImageButton button_share = findViewById(R.id.iv_share);

        // The share button is made visible and clickable only when a non-empty picture path was
        // passed. So a forward can only start when profilePic holds a value.
        if (profilePic != null && !profilePic.isEmpty()) {
            button_share.setVisibility(View.VISIBLE);
            button_share.setOnClickListener(this::onShareClicked);
        }

        //configure back button
        ImageButton button_back = findViewById(R.id.iv_back);
        button_back.setOnClickListener(this::onBackClicked);
    }
}
