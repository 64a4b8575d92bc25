/*
 * Checks the one-time code sent to the user's phone. A two-minute countdown shows the seconds left
 * and enables resend when it ends. Resend cancels the timer, clears the input and asks
 * AuthPresenter2 for a new code, and onSecureOtp restarts the countdown only for such a resend.
 * The next button appears at six digits and verifyOtp sends the code with the user id. The fetched
 * user is saved unless it is new outside the getStarted flow, and onComplete starts the app. The
 * static helpers turn a wait time in minutes into text for the limit message.
 */
package com.syritor.auth.fragments;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatTextView;

import com.syritor.R;
import com.syritor.callback.AuthCallback;
import com.syritor.chat.list.BaseFragment;
import com.syritor.model.response.JsonArrayResponse;
import com.syritor.model.response.PinVerfiyResponse;
import com.syritor.model.response.RefreshTokenResponse;
import com.syritor.model.response.SecureOtpMainResponse;
import com.syritor.model.response.UserModel;
import com.syritor.model.response.VerificationUserModel;
import com.syritor.presenter.AuthPresenter2;
import com.syritor.ui.activities.AuthActivity;
import com.syritor.ui.activities.wallet.ClickToViewtransactionsActivity;
import com.syritor.ui.widget.KeyBoard;
import com.syritor.util.AppPref;
import com.syritor.util.Utils;

import io.realm.Realm;

import java.util.Objects;

import retrofit2.Response;

public class VerifyOtpFragment extends BaseFragment implements AuthCallback {

    /**
     * Read from the "verification_user" argument; provides the phone number, country code and user
     * id for the presenter calls.
     */
    VerificationUserModel verificationUser;
    AppCompatEditText otpInput;
    ImageView faqIcon;
    AppCompatTextView resendButton;
    private Context context;
    private AuthPresenter2 otpPresenter;
    private Realm realm;
    private ImageView nextButton;
    private LinearLayout autoReadLayout;
    private AppCompatTextView autoDetectCount;
    /**
     * Set by resendOtp and cleared in onSecureOtp, so only a resend the user asked for restarts
     * the countdown.
     */
    private boolean isResendOtp = false;
    private CountDownTimer countDownTimer;

    /**
     * Splits minutes into whole days plus a remainder formatted by formatDuration: 1500 gives 1
     * day (1440 minutes) with 60 left, which yields "1 day 1 hours ".
     */
    public static String formatDays(int durationInMin) {
        String duration = "";
        String days = String.valueOf(durationInMin / (24 * 60)) + " day ";
        duration = formatDuration(durationInMin % (24 * 60));
        duration = days + duration;
        return duration;
    }

    /**
     * Drops a zero minute part: 125 gives "2 hours 5 minutes ", 120 gives "2 hours " and 45 gives
     * "45 minutes "; each result ends with a space.
     */
    public static String formatDuration(int durationInMin) {
        String duration = "";
        int hour = durationInMin / 60;
        int min = durationInMin % 60;
        if (hour > 0 && min > 0)
            duration = String.valueOf(hour) + " hours " + String.valueOf(min) + " minutes ";
        else if (hour > 0 && min == 0)
            duration = String.valueOf(hour) + " hours ";
        else
            duration = String.valueOf(min) + " minutes ";
        return duration;
    }

    private void startApp() {
        Utils.startApp(getActivity(), true);
    }

    private void startCountdown() {
        // Runs for 120000 ms and ticks every 1000 ms; each tick shows the remaining time as whole
        // seconds.
        countDownTimer = new CountDownTimer(60 * 1000 * 2, 1000) {
            @Override
            public void onTick(long l) {
                autoDetectCount.setText("" + l / 1000);
            }

            @Override
            public void onFinish() {
                // Wrapped so that an exception here, for example from resource access after the
                // fragment has detached, is only logged.
                try {
                    Utils.showMessage(getResources().getString(R.string.otpmessage));
                    resendButton.setEnabled(true);
                    resendButton.setClickable(true);
                    autoReadLayout.setVisibility(View.INVISIBLE);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }.start();
    }

    private void initViews(View v) {
        realm = Realm.getDefaultInstance();
        if (getActivity() != null) {
            ((AuthActivity) getActivity()).setHeaderTitle(getString(R.string.verification_title));
        }

        resendButton = (AppCompatTextView) v.findViewById(R.id.otp_frag_resend);
        otpInput = v.findViewById(R.id.otp_frag_inputOtp);
        faqIcon = v.findViewById(R.id.iv_faq);
        faqIcon.setOnClickListener(this::openFaq);
        otpInput.setGravity(Gravity.CENTER);
        autoReadLayout = (LinearLayout) v.findViewById(R.id.otp_frag_llautoread);
        autoDetectCount = v.findViewById(R.id.otp_frag_autoDetectCount);
        resendButton.setTextColor(getResources().getColor(R.color.txt_color_red));
        autoDetectCount.setTextColor(getResources().getColor(R.color.txt_color_red));
        nextButton = (ImageView) v.findViewById(R.id.fov_btnNext);
        nextButton.setVisibility(View.INVISIBLE);
        KeyBoard keyboard = (KeyBoard) v.findViewById(R.id.fp_keyboard);
        // Caps keypad input at six digits, the length that verifyOtp and the watcher check for.
        keyboard.setMaxInputLenght(6);
        keyboard.setView(otpInput);
        resendButton.setOnClickListener(this::resendOtp);
        Bundle bundle = getArguments();
        if (bundle != null) {
            verificationUser = (VerificationUserModel) bundle.get("verification_user");
        }
        otpPresenter = new AuthPresenter2();
        otpPresenter.setView(this);
        // Resend stays disabled until the countdown finishes or six digits are entered.
        resendButton.setEnabled(false);
        resendButton.setClickable(false);
        otpInput.addTextChangedListener(otpWatcher);
        startCountdown();
    }

    private void openFaq(View view) {
        Intent intent = new Intent(getActivity(), ClickToViewtransactionsActivity.class);
        String language = AppPref.getSelectedLanguage();
        String lang = "raw" + language;
        // An empty or "en" language and "de" each get their own FAQ address; for any other
        // language no load_url extra is added.
        if (language.equalsIgnoreCase("") || language.equalsIgnoreCase("en"))
            intent.putExtra("load_url", "https://app.example/faq/?l=en");
        else if (language.equalsIgnoreCase("de"))
            intent.putExtra("load_url", "https://app.example/faq/?l=de");
        getActivity().startActivity(intent);
    }

    private void resendOtp(View view) {
        isResendOtp = true;
        resendButton.setEnabled(false);
        resendButton.setClickable(false);
        otpInput.setText("");
        // Stops the running countdown; a new one starts only when onSecureOtp confirms the resend.
        if (countDownTimer != null)
            countDownTimer.cancel();
        // verificationUser must have been set from the arguments, or this call throws.
        otpPresenter.sendOtp(String.valueOf(verificationUser.getPhoneNo()), verificationUser.getCountryCode());
    }

    public void verifyOtp(View view) {
        if (view.getId() == R.id.fov_btnNext) {
            // Only input of exactly six characters is parsed to an int and sent with the user id.
            if (Objects.requireNonNull(otpInput.getText()).toString().length() == 6)
                otpPresenter.verifyOtp(Integer.parseInt(otpInput.getText().toString()), verificationUser.getUserId());
            else
                Toast.makeText(getContext(), getString(R.string.wrongotp), Toast.LENGTH_SHORT);
        }
    }

    /**
     * Picks the format by size: under 60 the text is used as is plus " minutes" ("45 minutes"); up
     * to 1440 it goes through formatDuration (1440 gives "24 hours "); above 1440 through
     * formatDays. Non-numeric input throws NumberFormatException.
     */
    public String formatWaitTime(String waitTime) {
        String time = "";
        int durationInMin = Integer.parseInt(waitTime);
        if (durationInMin < 60)
            time = waitTime + " minutes";
        //less than one day (24 hrs)
        else if (durationInMin <= 24 * 60)
            time = formatDuration(durationInMin);
        else if (durationInMin > 24 * 60)
            time = formatDays(durationInMin);
        return time;
    }

    @Override
    public void onMessage(String message) {
        Utils.showMessage(message);
    }

    @Override
    public void onOtpLimitReached(String waitTime) {
        // The localized limit message, with the formatted wait time inserted, is passed to the
        // presenter's showError.
        otpPresenter.showError(String.format(getString(R.string.otp_limit_reached), formatWaitTime(waitTime)));
    }

    @Override
    public void onLoading(boolean isLoading) {
        ((AuthActivity) context).setLoading(isLoading);
    }

    @Override
    public void onUserFetched(Response<JsonArrayResponse<UserModel>> response) {
        // A fetched user ends the code step, so the countdown is stopped before anything else.
        if (countDownTimer != null)
            countDownTimer.cancel();
        // An empty list returns here without saving the user or navigating.
        if (response.body().list.size() == 0)
            return;
        UserModel user = response.body().list.get(0);
        // Outside the getStarted flow, a new user means no account exists, so the user is told and
        // sent back instead of being saved.
        if (!((AuthActivity) context).authIntentExtra.equalsIgnoreCase("getStarted")
                && user.getNewUser()) {
            Utils.showMessage(getString(R.string.usernotfound));
            ((AuthActivity) context).onBackPressed();
            return;
        }
        // Hands the user to the presenter; the app starts when the presenter later calls
        // onComplete.
        otpPresenter.saveUser(user);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View mView = inflater.inflate(R.layout.fragment_verifyotp, container, false);
        initViews(mView);
        return mView;
    }

    @Override
    public void onDestroyView() {
        // Cancelling keeps ticks and onFinish from touching views that are being destroyed.
        if (countDownTimer != null)
            countDownTimer.cancel();
        if (realm != null)
            realm.close();
        super.onDestroyView();
    }

    @Override
    public void onComplete() {
        //start new activity
        startApp();
    }

    @Override
    public void onSecureOtp(Response<JsonArrayResponse<SecureOtpMainResponse>> response) {
        // A response without a body is ignored.
        if (response.body() == null) return;
        Utils.showMessage("Otp resent successfully");
        resendButton.setEnabled(false);
        resendButton.setClickable(false);
        nextButton.setVisibility(View.INVISIBLE);
        // Only a resend shows the auto-read row again, after onFinish hid it, and restarts the
        // countdown.
        if (isResendOtp) {
            autoReadLayout.setVisibility(View.VISIBLE);
            startCountdown();
            isResendOtp = false;
        }
    }

    @Override
    public void onPinVerify(Response<JsonArrayResponse<PinVerfiyResponse>> response) {

    }

    @Override
    public void onSessionExpired() {

    }

    @Override
    public void onUsersLoaded(Response<JsonArrayResponse<UserModel>> response) {

    }

    @Override
    public void onPinVerifyAlt(Response<JsonArrayResponse<PinVerfiyResponse>> response) {

    }

    @Override
    public void onSecureOtpAlt(Response<JsonArrayResponse<SecureOtpMainResponse>> response) {

    }

    @Override
    public void onTokenRefreshed(Response<JsonArrayResponse<RefreshTokenResponse>> response) {

    }

    @Override
    public void onUsersUpdated(Response<JsonArrayResponse<UserModel>> response) {

    }

    @Override
    public void onPinVerifyUpdated(Response<JsonArrayResponse<PinVerfiyResponse>> response) {

    }

    private final TextWatcher otpWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        // Six digits show the next button and also enable resend; with fewer digits the next
        // button is hidden, while the resend state stays as it was.
        @Override
        public void afterTextChanged(Editable editable) {
            String otp = otpInput.getText().toString();
            if (otp.length() == 6) {
                nextButton.setVisibility(View.VISIBLE);
                resendButton.setEnabled(true);
                resendButton.setClickable(true);
            } else if (otp.length() < 6) {
                nextButton.setVisibility(View.INVISIBLE);

            }
        }

    };
}
