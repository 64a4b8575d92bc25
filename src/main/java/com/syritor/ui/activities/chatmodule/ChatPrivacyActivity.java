/*
 * Shows and edits the user's chat privacy choices: last seen, profile picture, status message,
 * online status, live location and read receipts. onCreate fills each label from values restored
 * in AppPref. loadPrivacyData then reads the user's vCard over the XMPP connection, replaces those
 * labels and caches the values in the shared Constants fields. Tapping a row records its index in
 * selectedToggleOption and opens a choice dialog; onPrivacyOptionSelected uses that index to
 * update the matching label and send the API form of the choice through PrivacySettingsPresenter.
 * On an expired session the token presenter refreshes, and onTokenRefreshed resends the pending
 * request. A privacy error writes the cached Constants values back to the vCard on a background
 * thread.
 */
package com.syritor.ui.activities.chatmodule;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.syritor.R;
import com.syritor.interfaces.chatinterface.PrivacySettingsCallback;
import com.syritor.model.chatmodel.api_responsemodel.PrivecyResponseModel;
import com.syritor.model.chatmodel.api_responsemodel.PrivecyResponseModelRestore;
import com.syritor.model.repository.DataRepository;
import com.syritor.model.response.JsonArrayResponse;
import com.syritor.model.response.RefreshTokenResponse;
import com.syritor.presenter.TokenRefreshPresenter;
import com.syritor.chat.presenter.PrivacySettingsPresenter;
import com.syritor.ui.activities.ProgressActivity;
import com.syritor.util.AppPref;
import com.syritor.util.ChatUtils.ChatConnectionHelper;
import com.syritor.util.ChatUtils.ChatUtility;
import com.syritor.util.Constants;
import com.syritor.util.DisplayDialog;
import com.syritor.util.StringUtility;
import com.suke.widget.SwitchButton;

import org.jxmpp.jid.impl.JidCreate;

import java.util.HashMap;

import org.jivesoftware.smackx.vcardtemp.VCardManager;
import org.jivesoftware.smackx.vcardtemp.packet.VCard;

import retrofit2.Response;

public class ChatPrivacyActivity extends ProgressActivity implements View.OnClickListener, PrivacySettingsCallback {

    /**
     * Labels that show the current choice for each row; onClick also reads their text back as the
     * current value handed to the dialog.
     */
    private TextView lastseen, statusmsg, profilepic, txt_livelocation, us_swHideOnline;

    private SwitchButton readReceipt;
    private PrivacySettingsPresenter optionsPresenter;
    private TokenRefreshPresenter presenter;
    /**
     * API form of the most recent dialog choice, empty until one is made; onTokenRefreshed resends
     * it after a token refresh.
     */
    private String selectedToggleValue = "";
    /**
     * Row being edited: 0 last seen, 1 profile picture, 2 status message, 3 read receipt, 4 online
     * status, 5 live location. onClick or the switch listener sets it before a choice arrives, and
     * onPrivacyOptionSelected and applyReadReceipt branch on it.
     */
    private int selectedToggleOption = 0;

    private void openRestorePrivacySync() {
        // Loading and saving a vCard are blocking network calls on the XMPP connection, so they
        // run on a new thread.
        new Thread(() -> saveVCardPrivacy()).start();
    }

    /**
     * Sends the read receipt setting when the read receipt option is selected
     */
    private void applyReadReceipt(boolean state) {
        // The switch listener sets option 3 just before calling here, so the request goes out on
        // every toggle of the switch.
        if (selectedToggleOption==3) {
            optionsPresenter.setReadReceiptPrivacy(state);
            readReceipt.setChecked(state);
        }
    }

    /**
     * Loads the user's own vCard and overwrites the four privacy fields with the Constants values,
     * each passed through getApiLocale, plus the switch state. It then saves the card. The old
     * values are read only to build log text. Any exception, including a missing connection, is
     * caught and printed, and nothing is retried.
     */
    private void saveVCardPrivacy() {


        try {
            VCardManager vCardManager = VCardManager.getInstanceFor(ChatConnectionHelper.connection);
            VCard vCard = vCardManager.loadVCard();


            String OldLastSeen = ChatUtility.getApiLocale(this, vCard.getField(Constants.LAST_SEEN_PRIVACY));
            String OldProfilePic = ChatUtility.getApiLocale(this, vCard.getField(Constants.PROFILE_PRIVACY));
            String OldStatusMsg = ChatUtility.getApiLocale(this, vCard.getField(Constants.STATUS_PRIVACY));
            String OldOnlineStatus = ChatUtility.getApiLocale(this, vCard.getField(Constants.ONLINE_PRIVACY));

            String lastSeenLog = "addVcardToXmpp:LastSeen:" + OldLastSeen;
            String profileLog = "addVcardToXmpp:Profile:" + OldProfilePic;
            String statusLog = "addVcardToXmpp:Status Msg:" + OldStatusMsg;
            String onlineLog = "addVcardToXmpp:Online Stat:" + OldOnlineStatus;


            vCard.setField(Constants.LAST_SEEN_PRIVACY, ChatUtility.getApiLocale(this, Constants.mLastSeen));
            vCard.setField(Constants.PROFILE_PRIVACY, ChatUtility.getApiLocale(this, Constants.mProfilePic));
            vCard.setField(Constants.STATUS_PRIVACY, ChatUtility.getApiLocale(this, Constants.mStatus));
            vCard.setField(Constants.ONLINE_PRIVACY, ChatUtility.getApiLocale(this, Constants.mOnlineStatus));
            // The read receipt flag is stored as the text "true" or "false".
            vCard.setField(Constants.READ_PRIVACY, String.valueOf(readReceipt.isChecked()));

            vCardManager.saveVCard(vCard);

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Loads the vCard for the bare JID built from the stored XMPP user name. The fields are
     * applied only when the last-seen field holds a valid string. Each stored value is passed
     * through getApiLocale and getResourceIdFromString to a string resource, and that text is both
     * shown and cached in Constants for saveVCardPrivacy. If any conversion throws, the catch
     * skips every label update after it.
     */
    private void loadPrivacyData() {

        try {
            VCardManager vCardManager = VCardManager.getInstanceFor(ChatConnectionHelper.connection);

            VCard vCard = vCardManager.loadVCard(JidCreate.entityBareFrom(AppPref.getPreferences(this, "user_xampname") + "@chat.example"));

            if (StringUtility.validateString(vCard.getField(Constants.LAST_SEEN_PRIVACY))) {

                String lastSeen = getString(ChatUtility.getResourceIdFromString(this, ChatUtility.getApiLocale(this, vCard.getField(Constants.LAST_SEEN_PRIVACY))));
                String profilePic = getString(ChatUtility.getResourceIdFromString(this, ChatUtility.getApiLocale(this, vCard.getField(Constants.PROFILE_PRIVACY))));
                String statusMsg = getString(ChatUtility.getResourceIdFromString(this, ChatUtility.getApiLocale(this, vCard.getField(Constants.STATUS_PRIVACY))));
                String OnlineStatus = getString(ChatUtility.getResourceIdFromString(this, ChatUtility.getApiLocale(this, vCard.getField(Constants.ONLINE_PRIVACY))));

                // These shared fields are what saveVCardPrivacy later writes back to the vCard.
                Constants.mLastSeen = lastSeen;
                Constants.mProfilePic = profilePic;
                Constants.mStatus = statusMsg;
                Constants.mOnlineStatus = OnlineStatus;

                String lastSeenLog = "showCurrentData: LastSeen:" + lastSeen;
                String profileLog = "showCurrentData: Profile:" + profilePic;
                String statusLog = "showCurrentData: Status Msg:" + statusMsg;
                String onlineLog = "showCurrentData: Online Stat:" + OnlineStatus;

                lastseen.setText(lastSeen);
                profilepic.setText(profilePic);
                statusmsg.setText(statusMsg);
                us_swHideOnline.setText(OnlineStatus);
                readReceipt.setChecked(vCard.getField(Constants.READ_PRIVACY).equals(AppPref.getIsReadReceipt()));

            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        // This runs after the try block whatever happened inside it, so the switch always ends up
        // showing the AppPref value.
        readReceipt.setChecked(AppPref.getIsReadReceipt());

    }


    /**
     * Shows the selected privacy dialog with current value
     *
     * @param CurrentValue value that is currently selected
     * @param Action title of the dialog
     */
    private void showPrivacyDialog(String CurrentValue, String Action) {
        // The dialog gets all its input through this map: title, button labels, the action tag,
        // and the row's current label under SELECTED.
        HashMap<String, Object> map = new HashMap<String, Object>();
        map.put("DAILOGTITLE", Action);
        map.put("DAILOGMESSAGE", "");
        map.put("DAILOGINPT1HINT", "");
        map.put("DAILOGINPT2HINT", "");
        map.put("DAILOGPOSITIVEMSG", getResources().getString(R.string.done));
        map.put("DAILOGNEGATIVEMSG", getResources().getString(R.string.cancel));


        map.put("DAILOGACTION", "ACTION_CHANGEPRIVECYOPTIONS");
        map.put("SELECTED", CurrentValue);

        DisplayDialog displayDialog = new DisplayDialog(ChatPrivacyActivity.this);
        displayDialog.show(map);



    }

    /**
     * The shown text goes to the label, and the value is converted with getApiLocale. The
     * converted value is kept in selectedToggleValue before the request is sent, so a token
     * refresh can resend it. Option 3 has no case because the read receipt goes through the
     * switch. Option 5 only changes its label and sends nothing.
     */
    public void onPrivacyOptionSelected(String value, String privacy) {
        selectedToggleValue = ChatUtility.getApiLocale(this, value);

        switch (selectedToggleOption) {
            case 0:
                lastseen.setText(privacy);
                optionsPresenter.setLastSeenPrivacy(selectedToggleValue);
                // A last-seen choice also sets the online-status label to the same text.
                us_swHideOnline.setText(privacy);
                break;
            case 1:
                profilepic.setText(privacy);
                optionsPresenter.setProfilePicPrivacy(selectedToggleValue);
                break;
            case 2:
                statusmsg.setText(privacy);
                optionsPresenter.setStatusPrivacy(selectedToggleValue);
                break;
            case 4:
                us_swHideOnline.setText(privacy);
                optionsPresenter.setOnlineStatusPrivacy(selectedToggleValue);
                break;
            case 5:
                txt_livelocation.setText(privacy);
                break;
        }

    }

    /**
     * true shows the progress indicator and false hides it. onLoading drives it for every
     * presenter request, not only read receipts.
     */
    public void updateReadReceiptState(boolean enabled) {
        if (!enabled)
            hideProgress();
        else {
            showProgress(false);
        }
    }

    @Override
    public void onPrivacyError() {
        // On a failed privacy request, the cached Constants values are written to the vCard in the
        // background.
        openRestorePrivacySync();
    }

    @Override
    public void onSessionExpired() {
        // If the refresh succeeds, onTokenRefreshed replays the interrupted request.
        presenter.refreshToken();
    }

    @Override
    public void onLoading(boolean flag) {
        updateReadReceiptState(flag);
    }

    public void onBackClick(View view) {
        onBackPressed();
    }

    @Override
    public void onClick(View view) {

        // Each row stores its index before opening the dialog so the later choice reaches the
        // right label and request. Index 3 is left to the read receipt switch.
        switch (view.getId()) {
            case R.id.rl_lastseen:
                selectedToggleOption = 0;
                showPrivacyDialog(lastseen.getText().toString(), getResources().getString(R.string.last_seen));
                break;
            case R.id.rl_profilepic:
                selectedToggleOption = 1;
                showPrivacyDialog(profilepic.getText().toString(), getResources().getString(R.string.profilepicture));
                break;
            case R.id.rl_statusmsg:
                selectedToggleOption = 2;
                showPrivacyDialog(statusmsg.getText().toString(), getResources().getString(R.string.statusmessage));
                break;
            case R.id.rl_livelocation:
                selectedToggleOption = 5;
                showPrivacyDialog(txt_livelocation.getText().toString(), getResources().getString(R.string.livelocation));
                break;
            case R.id.rl_online:
                selectedToggleOption = 4;
                showPrivacyDialog(us_swHideOnline.getText().toString(), getResources().getString(R.string.hideonlinestatus));
                break;
        }
    }

    @Override
    public void onRestoredPrivacyLoaded(JsonArrayResponse<PrivecyResponseModelRestore> dto) {

    }

    @Override
    public void onPrivacyLoaded(JsonArrayResponse<PrivecyResponseModel> privecyResponseModel) {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat_privacy);

        lastseen = (TextView) findViewById(R.id.txt_lastseen);
        String name = "lastSeen" + AppPref.getIslastSeenRestore();
        // Shows the restored AppPref value through its string resource. loadPrivacyData may
        // replace this with the value from the vCard.
        lastseen.setText(getString(ChatUtility.getResourceIdFromString(this, AppPref.getIslastSeenRestore())));

        profilepic = (TextView) findViewById(R.id.txt_profilepic);
        String pic = "lastpic" + AppPref.getIsprofilePicRestore();
        profilepic.setText(getString(ChatUtility.getResourceIdFromString(this, AppPref.getIsprofilePicRestore())));

        statusmsg = (TextView) findViewById(R.id.txt_statusmsg);
        String status = "laststatus" + AppPref.getIsstatusMsgRestore();
        statusmsg.setText(getString(ChatUtility.getResourceIdFromString(this, AppPref.getIsstatusMsgRestore())));

        txt_livelocation = (TextView) findViewById(R.id.txt_livelocation);

        us_swHideOnline = (TextView) findViewById(R.id.us_swHideOnline);
        String onlineStatusRestore = AppPref.getIsOnlineStatusRestore();
        String online = "online" + onlineStatusRestore;
        // Only the online status has a fallback: with no restored value, the "everyone" text is
        // looked up as a resource name.
        if (onlineStatusRestore != null) {
            us_swHideOnline.setText(getString(ChatUtility.getResourceIdFromString(this, onlineStatusRestore)));
        } else {
            us_swHideOnline.setText(getString(ChatUtility.getResourceIdFromString(this, getString(R.string.everyone))));

        }


        readReceipt = (SwitchButton) findViewById(R.id.us_swHideRead);

        // Both presenters get this activity as their view before loadPrivacyData runs and before
        // any row can be tapped.
        optionsPresenter=new PrivacySettingsPresenter();
        optionsPresenter.setView(this);

        presenter=new TokenRefreshPresenter();
        presenter.setView(this);

        // This runs before the switch listener is attached, so the setChecked calls in
        // loadPrivacyData send no request.
        loadPrivacyData();

        ((TextView) findViewById(R.id.ah_tvTitle)).setText(getString(R.string.privacy));

        readReceipt.setOnCheckedChangeListener(new SwitchButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(SwitchButton view, boolean isChecked) {
                // Marks the read receipt as the edited option so applyReadReceipt passes its
                // guard.
                selectedToggleOption = 3;

                // Example: switching on stores true in AppPref, sets the switch from that pref,
                // sends setReadReceiptPrivacy(true) and stores true again. Switching off does the
                // same with false.
                if (isChecked) {
                    AppPref.setIsReadReceipt(true);
                    readReceipt.setChecked(AppPref.getIsReadReceipt());
                    String d = "read true : " + AppPref.getIsReadReceipt();
                    applyReadReceipt(true);
                    AppPref.setIsReadReceipt(true);
                } else {
                    AppPref.setIsReadReceipt(false);
                    readReceipt.setChecked(AppPref.getIsReadReceipt());
                    String e = "read false : " + AppPref.getIsReadReceipt();
                    applyReadReceipt(false);
                    AppPref.setIsReadReceipt(false);
                }
            }
        });

    }

    @Override
    public void onMessage(String message) {

    }

    @Override
    public Activity getContext() {
        return this;
    }

    @Override
    public void onTokenRefreshed(Response<JsonArrayResponse<RefreshTokenResponse>> tokenResponse) {
        // The new token is stored first so the replayed request uses it.
        DataRepository.storeToken(tokenResponse);
        try {
            // The tag names the request that hit the expired session. That request is resent with
            // selectedToggleValue, or with the stored pref for read receipts. An unknown tag
            // resends nothing.
            switch (Constants.REFRESH_AUTHTOKEN_CALLBACK_API) {
                case "CHATLASTSEENPRIVECY":
                    optionsPresenter.setLastSeenPrivacy(selectedToggleValue);
                    break;
                case "CHATPROFILEPRIVECY":
                    optionsPresenter.setProfilePicPrivacy(selectedToggleValue);
                    break;
                case "CHATSTATUSPRIVECY":
                    optionsPresenter.setStatusPrivacy(selectedToggleValue);
                    break;
                case "ONLINESTATUSPRIVACY":
                    optionsPresenter.setOnlineStatusPrivacy(selectedToggleValue);
                    break;
                case "CHATREADRECEIPTPRIVECY":
                    optionsPresenter.setReadReceiptPrivacy(AppPref.getIsReadReceipt());
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
