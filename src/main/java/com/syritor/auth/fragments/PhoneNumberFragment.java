/*
 * Collects a phone number and country code, has the user confirm them in a dialog and asks
 * AuthPresenter2 to send an OTP. initViews wires the FAQ icon, the CountryCodePicker and the
 * presenter, with this fragment bound as its AuthCallback. onClick2 checks and normalizes the
 * input before calling sendOtp. Results come back through the callbacks: onSecureOtp builds a
 * VerificationUserModel and opens VerifyOtpFragment, onOtpLimitReached turns a wait in minutes
 * into text, and onComplete starts the main app. The host must be AuthActivity, since the header,
 * loading and flow checks cast to it.
 */
package com.syritor.auth.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.fragment.app.Fragment;

import com.syritor.R;
import com.syritor.callback.AuthCallback;
import com.syritor.dialogs.DialogListener;
import com.syritor.model.response.JsonArrayResponse;
import com.syritor.model.response.PinVerfiyResponse;
import com.syritor.model.response.RefreshTokenResponse;
import com.syritor.model.response.SecureOtpMainResponse;
import com.syritor.model.response.UserModel;
import com.syritor.model.response.VerificationUserModel;
import com.syritor.presenter.AuthPresenter2;
import com.syritor.ui.activities.AuthActivity;
import com.syritor.ui.activities.wallet.ClickToViewtransactionsActivity;
import com.syritor.util.AppPref;
import com.syritor.util.BasicUtils;
import com.syritor.util.FragmentHelper;
import com.syritor.util.Utils;
import com.hbb20.CountryCodePicker;
import com.hbb20.CCPCountry;

import retrofit2.Response;

public class PhoneNumberFragment extends Fragment implements AuthCallback {

    private Context context;
    private AppCompatEditText phoneEditText;
    /**
     * Digits-only number from the last Next tap, with one leading zero removed. The confirmation
     * dialog's positive handler reads it later, so it has to live in a field.
     */
    String phoneDigits = "";
    private CountryCodePicker countryCodePicker;
    private AuthPresenter2 phonePresenter;
    /**
     * Country code with a leading plus, such as "+49". It stays empty until Next is tapped and is
     * kept for the fragment's life, so initViews can restore the picker when the view is rebuilt.
     */
    private String countryCode = "";
    private ImageView faqIcon;

    private void initViews(View view) {
        if (getActivity() != null) {
            ((AuthActivity) getActivity()).setHeaderTitle(getString(R.string.auth_phonenumber));
        }
        phoneEditText = view.findViewById(R.id.fp_edtPhone);

        faqIcon = view.findViewById(R.id.iv_faq);

        // Opens the FAQ page in ClickToViewtransactionsActivity through its "load_url" extra. If
        // the selected language is anything other than empty, "en" or "de", the activity starts
        // with no such extra.
        faqIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Intent intent = new Intent(getActivity(), ClickToViewtransactionsActivity.class);

                String lang = AppPref.getSelectedLanguage();

                String rawLang="raw"+lang;

                // Empty or English selection opens the English FAQ, German opens the German one
                if (lang.equalsIgnoreCase("")){
                    intent.putExtra("load_url", "https://wallet-app.example/faq/?l=en");
                }

                else if (lang.equalsIgnoreCase("en")) {
                    intent.putExtra("load_url", "https://wallet-app.example/faq/?l=en");
                }
                else if (lang.equalsIgnoreCase("de")) {
                    intent.putExtra("load_url", "https://wallet-app.example/faq/?l=de");
                }

                getActivity().startActivity(intent);
            }

        });

        countryCodePicker = view.findViewById(R.id.fp_ccp);
        // Style 1 is Typeface.BOLD; a null typeface leaves the face itself to the picker.
        countryCodePicker.setTypeFace(null, 1);

        // The text is white when attached, otherwise 0, which as a color int is fully transparent.
        countryCodePicker.setContentColor(getActivity()!=null? getActivity().getResources().getColor(R.color.white) : 0);
        // This is called on the class rather than on this picker, so the title is shared by picker
        // dialogs.
        CCPCountry.setDialogTitle("Select country/region");
        // The presenter reports back through this fragment's AuthCallback methods, so it must be
        // bound before any click can reach sendOtp.
        phonePresenter = new AuthPresenter2();
        phonePresenter.setView(this);

        // The length check needs a plus and at least one digit. For example, "+49" parses to 49
        // and preselects that country.
        if (countryCode != null && countryCode.length() > 1) {
            int countryCodeInt = Integer.parseInt(countryCode.substring(1));
            countryCodePicker.setCountryForPhoneCode(countryCodeInt);
        }

        // Lets the picker library read the phone field as the national number for the chosen
        // country.
        countryCodePicker.registerCarrierNumberEditText(phoneEditText);
    }

    /**
     * Splits off whole days and passes the rest to formatHoursMinutes. For example, 3000 minutes
     * gives 2 days with 120 left, so the result is "2 day 2 hours ". The word "day" stays
     * singular.
     */
    public static String formatDays(int minutes) {

        int days = minutes / (60 * 24);
        int remmi = minutes % (60 * 24);

        return "" +
                days + " day " + formatHoursMinutes(remmi)
                ;
    }

    /**
     * 125 gives "2 hours 5 minutes ", 120 gives "2 hours ", 45 gives "45 minutes " and 0 gives "0
     * minutes ". Each result ends with a space.
     */
    public static String formatHoursMinutes(int minutes) {
        int hours = minutes / 60;
        int min = minutes % 60;

        if (hours > 0 && min > 0)
            return hours + " hours " + min + " minutes ";
        else if (hours > 0 && min == 0)
            return hours + " hours ";
        else
            return min + " minutes ";
    }

    private void startMainApp() {
        Utils.startApp(getActivity(), false);
    }

    // Turns a number of minutes into readable text
    public String formatDuration(String seconds) {

        // A non-numeric string throws NumberFormatException here. Below 60 the caller's own text
        // is echoed back. 90 goes to formatHoursMinutes as "1 hours 30 minutes ", and 1500 goes to
        // formatDays as "1 day 1 hours ". Exactly 1440 stays in the hours branch and gives "24
        // hours ".
        int minutes = Integer.parseInt(seconds);

        if (minutes < 60)
            return seconds + " minutes";
        else if (minutes <= 1440)
            return formatHoursMinutes(minutes);
        else if (minutes > 1440)
            return formatDays(minutes);
        return "";
    }


    @Override
    public void onMessage(String message) {
        Utils.showMessage(message);
    }

    @Override
    public void onOtpLimitReached(String message) {

        // The message carries the wait in minutes as text. It is formatted and put into the
        // otp_limit_reached template before the presenter shows it.
        phonePresenter.showError(String.format(this.getString(R.string.otp_limit_reached), formatDuration(message)));
    }

    /**
     * Casts the Context saved in onAttach, so the host must be AuthActivity.
     */
    @Override
    public void onLoading(boolean loading) {
        ((AuthActivity) context).setLoading(loading);
    }

    public void onClick2(View view) {
        switch (view.getId()) {
            case R.id.fp_btnNext:
                // The text must be non-empty and have at least 6 characters once spaces are
                // removed. Dashes or brackets still count toward the 6, because only spaces are
                // dropped here.
                if (!phoneEditText.getText().toString().isEmpty() && phoneEditText.getText().toString().trim().replace(" ", "").length() >= 6) {
                    countryCode = countryCodePicker.getSelectedCountryCodeWithPlus();
                    // Keeps digits only, so "(0151) 234-567" becomes "0151234567". One leading
                    // zero is then dropped, giving "151234567".
                    phoneDigits = phoneEditText.getText().toString().replaceAll("[^0-9]", "");

                    if (phoneDigits.startsWith("0")) {
                        phoneDigits = phoneDigits.substring(1);
                    }
                    // The dialog title reads like "+49 151234567." so the user can check the full
                    // number first. Only the positive button sends the OTP.
                    String msg = countryCode + " " + phoneDigits + ".";
                    BasicUtils.showAlertDialog(getContext(), msg, getString(R.string.phone_conf_message), new DialogListener() {
                        @Override
                        public void onPositive(DialogInterface dialogInterface) {
                            dialogInterface.dismiss();
                            // The Long round trip also strips any further leading zeros, so
                            // "0123456" is sent as "123456".
                            phonePresenter.sendOtp(String.valueOf(Long.parseLong(phoneDigits)), countryCode);
                        }

                        @Override
                        public void onNegative(DialogInterface dialogInterface) {
                            dialogInterface.dismiss();
                        }
                    }, true, getString(R.string.yes_correct).toUpperCase(), getString(R.string.no_wrong).toUpperCase());

                } else {
                    Utils.showMessage(getString(R.string.regi_phone_denial_msg));
                }
                break;

            case R.id.iv_header_phone_help:
                Toast.makeText(getContext(), "Help Button is Clicked", Toast.LENGTH_SHORT).show();
                break;
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Kept for onLoading and onSecureOtp, which cast it to AuthActivity.
        this.context = context;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_phonenumber, container, false);
        // Views are wired on every onCreateView, so a rebuilt view gets a fresh presenter and
        // reapplies the saved countryCode.
        initViews(view);
        return view;
    }

    @Override
    public void onComplete() {
        startMainApp();
    }

    /**
     * This screen does not use these AuthCallback results, so they are left empty.
     */
    @Override
    public void onUsersLoaded(Response<JsonArrayResponse<UserModel>> response) {

    }

    @Override
    public void onUserFetched(Response<JsonArrayResponse<UserModel>> response) {

    }

    @Override
    public void onUsersUpdated(Response<JsonArrayResponse<UserModel>> response) {

    }

    @Override
    public void onPinVerify(Response<JsonArrayResponse<PinVerfiyResponse>> response) {

    }

    @Override
    public void onPinVerifyAlt(Response<JsonArrayResponse<PinVerfiyResponse>> response) {

    }

    @Override
    public void onPinVerifyUpdated(Response<JsonArrayResponse<PinVerfiyResponse>> response) {

    }

    @Override
    public Activity getContext() {
        return getActivity();
    }

    @Override
    public void onTokenRefreshed(Response<JsonArrayResponse<RefreshTokenResponse>> response) {

    }

    @Override
    public void onSessionExpired() {

    }

    @Override
    public void onSecureOtp(Response<JsonArrayResponse<SecureOtpMainResponse>> response) {
        // A response without a body is dropped with no message. Only the first list item is read.
        if (response.body() == null) {
            return;
        }
        VerificationUserModel verificationUser;
        // A ready verification object is used as it is. Otherwise one is assembled from the item's
        // country code, new-user flag, phone number and user id.
        if (response.body().list.get(0).getVerifyObject()  != null) {

            verificationUser = response.body().list.get(0).getVerifyObject();
        }else{
            verificationUser=new VerificationUserModel();

            verificationUser.setCountryCode(response.body().list.get(0).getCountryCode());
            verificationUser.setIsNewUser(response.body().list.get(0).isIsNewUser());
            verificationUser.setPhoneNo(response.body().list.get(0).getPhoneNo());
            verificationUser.setUserId(response.body().list.get(0).getUserId());
        }



        // Outside the "getStarted" flow only existing users may continue. A new user gets the
        // usernotfound message and the activity goes back.
        if (!((AuthActivity) context).authIntentExtra.equalsIgnoreCase("getStarted")) {

            if (verificationUser.getIsNewUser()) {
                Utils.showMessage(this.getString(R.string.usernotfound));
                ((AuthActivity) context).onBackPressed();
                return;
            }

        }

        // VerifyOtpFragment receives the user under "verification_user" and replaces this screen
        // in auth_content_frame.
        Fragment fragment = new VerifyOtpFragment();
        Bundle args = new Bundle();
        args.putSerializable("verification_user", verificationUser);
        fragment.setArguments(args);
        FragmentHelper.replaceFragmentWithSlideLeftAnimation(getActivity(), R.id.auth_content_frame, fragment);
    }

    @Override
    public void onSecureOtpAlt(Response<JsonArrayResponse<SecureOtpMainResponse>> response) {
        // The first item's user object is passed to the presenter to save. An empty list shows
        // "Try again ".
        if (response.body().list.size() > 0) {

            phonePresenter.saveUser(response.body().list.get(0).getUserObject());
        } else {
            onMessage("Try again ");
        }
    }
}
