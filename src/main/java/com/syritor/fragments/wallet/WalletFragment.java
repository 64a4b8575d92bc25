/*
 * Runs a wallet screen that stays behind a six-digit PIN. Each PIN entry goes to the auth
 * presenter, and its callbacks either reveal the wallet page, show the number of attempts left, or
 * lock entry behind a countdown. On unlock, the PIN is stored on the app instance, and the
 * fragment either loads balances or asks the wallet presenter to create addresses when none are
 * stored yet. Balance responses are written to Realm asynchronously and then read back in a
 * transaction to fill the per-coin rows and a summed USD total. A session-expiry callback
 * refreshes the token, and the refresh handler replays whichever request
 * Constants.REFRESH_AUTHTOKEN_CALLBACK_API names.
 */
package com.syritor.fragments.wallet;

import static com.syritor.util.Utils.decimalFormatCommafy;
import static com.syritor.util.Utils.decimalFormatForBTCAndETH;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.LinearLayoutCompat;

import com.syritor.BaseApp;
import com.syritor.R;
import com.syritor.callback.AuthCallback;
import com.syritor.callback.KycCallback;
import com.syritor.callback.WalletInfoCallback;
import com.syritor.chat.list.BaseFragment;
import com.syritor.presenter.AuthPresenter2;
import com.syritor.presenter.KycPresenter;
import com.syritor.presenter.TokenRefreshPresenter;
import com.syritor.presenter.WalletPresenter2;
import com.syritor.model.repository.DataRepository;
import com.syritor.model.request.SetPinRequest;
import com.syritor.model.response.AddDocumentResponse;
import com.syritor.model.response.JsonArrayResponse;
import com.syritor.model.response.JsonObjectResponse;
import com.syritor.model.response.KYCByUser;
import com.syritor.model.response.PinVerfiyResponse;
import com.syritor.model.response.RefreshTokenResponse;
import com.syritor.model.response.SecureOtpMainResponse;
import com.syritor.model.response.UserAddresses;
import com.syritor.model.response.UserModel;
import com.syritor.model.response.WalletAddress;
import com.syritor.model.response.WalletBalances;
import com.syritor.ui.activities.AuthActivity;
import com.syritor.ui.activities.MainActivity;
import com.syritor.ui.activities.wallet.QrcodeAddressScanActivity;
import com.syritor.ui.activities.wallet.TransactionActivity;
import com.syritor.ui.activities.wallet.WalletTransparentActivity;
import com.syritor.ui.widget.CustomTextViewMedium;
import com.syritor.ui.widget.KeyBoard;
import com.syritor.util.AppPref;
import com.syritor.util.Constants;
import com.syritor.util.Utils;

import io.realm.Realm;
import io.realm.RealmResults;

import java.util.Locale;
import java.util.Objects;

import retrofit2.Response;

public class WalletFragment extends BaseFragment implements WalletInfoCallback, AuthCallback, KycCallback {
    private static final String TAG = WalletFragment.class.getSimpleName();
    /**
     * Set to true by the send and receive taps and never cleared in this class; because it is
     * public and static, its value is shared by every instance and readable from other classes.
     */
    public static boolean sendFlowActive;
    private LinearLayout walletPageLayout;
    private AppCompatTextView totalBalanceText, ussUnitPriceText, ussAmountText, ussAmountPoundText, dgldUnitPriceText,
            dgldAmountText, dgldAmountPoundText, bitcoinUnitPriceText, bitcoinAmountText, bitcoinAmountPoundText,
            ethereumUnitPriceText, ethereumAmountText, ethereumAmountPoundText, messageText;
    private TextView attemptsText, incorrectText;
    private CustomTextViewMedium forgetPinButton;
    private LinearLayout pinLayout;
    private WalletPresenter2 balancePresenter;
    private AuthPresenter2 pinPresenter;
    private KycPresenter otpPresenter;
    /**
     * Despite its name, this holds the token-refresh presenter, which onSessionExpired uses;
     * otpPresenter holds the KycPresenter.
     */
    private TokenRefreshPresenter kycPresenter;
    private LinearLayoutCompat sendButton, receiveButton;
    private Context hostContext;
    private Animation springAnimation;
    private View verifyPinView;
    private AppCompatEditText pinInput;
    private UserAddresses currentUserAddress;
    /**
     * At most one lock timer runs at a time: it is cancelled before being replaced, on cancel, on
     * forgot-PIN and when the view is destroyed, so no old timer keeps writing into the attempts
     * text.
     */
    private CountDownTimer lockCountDownTimer;
    private ProgressDialog progressDialog;

    /**
     * Plays the spring animation on the tapped button, then opens the transparent wallet activity
     * in send mode.
     */
    private void onSendClicked(View view) {
        sendButton.startAnimation(springAnimation);
        sendFlowActive = true;
        openWalletTransparent("sendToken");
    }

    /**
     * Same as the send path but opens the transparent wallet activity in receive mode; it still
     * sets sendFlowActive to true.
     */
    private void onReceiveClicked(View view) {
        receiveButton.startAnimation(springAnimation);
        sendFlowActive = true;
        openWalletTransparent("receiveToken");
    }

    /**
     * Casts the host context to MainActivity, so the fragment must be attached to that activity or
     * this throws. Returns to page 0 and stops any lock countdown, so its ticks no longer update
     * hidden views.
     */
    private void onCancelClicked(View view) {
        ((MainActivity) hostContext).setToolbarVisibility(View.VISIBLE);
        ((MainActivity) hostContext).showPage(0);
        if (lockCountDownTimer != null) lockCountDownTimer.cancel();
    }

    /**
     * Stops the lock countdown, then starts AuthActivity with the reset-PIN transaction code so
     * the user can set a new PIN.
     */
    private void onForgetPinClicked(View view) {
        if (lockCountDownTimer != null) lockCountDownTimer.cancel();
        Intent mintent = new Intent(getActivity(), AuthActivity.class);
        mintent.putExtra("authIntentExtra", Constants.TXN_RESET_PIN);
        startActivity(mintent);
    }

    private void reloadBalances() {
        updateBalancesInRealm();
    }

    /**
     * Runs inside a Realm transaction. Rows with coinType ADDRESS_CHECKER are excluded by the
     * query, and rows with a null coinType are skipped and not added to the total. Any other coin
     * adds to the total even when no row matches it in the switch. Example: GLAM totalUSD 10.5 and
     * BTC totalUSD 20.0 give a total of 30.5 before formatting.
     */
    private void updateBalancesFromRealm(Realm realm) {
        double tUSD = 0.0;
        RealmResults<WalletBalances> balances = realm.where(WalletBalances.class).notEqualTo("coinType", "ADDRESS_CHECKER").findAll();
        for (WalletBalances walletBalances : balances) {
            if (walletBalances.getCoinType() != null) {
                tUSD += walletBalances.getTotalUSD();
                String exchangeRate = String.valueOf(walletBalances.getExchangeRate());
                String balance = String.valueOf(walletBalances.getBalance());
                double totalUSD = walletBalances.getTotalUSD();
                String coinType = walletBalances.getCoinType();
                switch (coinType) {
                    case "GLAM":
                        ussUnitPriceText.setText(String.format("%s%s %s %s", getResources().getString(R.string.dollar), decimalFormatCommafy(exchangeRate), getString(R.string.per), "GLAM"));
                        ussAmountText.setText(String.format("%s %s", decimalFormatCommafy(balance), "GLAM"));
                        ussAmountPoundText.setText(String.format("%s%s", getString(R.string.dollar), decimalFormatCommafy(Utils.getFormatedAmount(totalUSD))));
                        break;
                    case "DGLD":
                        dgldUnitPriceText.setText(String.format("%s%s %s %s", getResources().getString(R.string.dollar), decimalFormatCommafy(exchangeRate), getString(R.string.per), "DGLD"));
                        dgldAmountText.setText(String.format("%s %s", decimalFormatCommafy(balance), "DGLD"));
                        dgldAmountPoundText.setText(String.format("%s%s", getString(R.string.dollar), decimalFormatCommafy(Utils.getFormatedAmount(totalUSD))));
                        break;
                    case "BTC":
                        bitcoinUnitPriceText.setText(String.format("%s%s %s %s", getActivity().getResources().getString(R.string.dollar), decimalFormatCommafy(exchangeRate), getString(R.string.per), "BTC"));
                        // BTC and ETH balances use the crypto-specific formatter, while GLAM and
                        // DGLD balances use decimalFormatCommafy.
                        bitcoinAmountText.setText(String.format("%s %s", decimalFormatForBTCAndETH(balance), "BTC"));
                        bitcoinAmountPoundText.setText(String.format("%s%s", getString(R.string.dollar), decimalFormatCommafy(Utils.getFormatedAmount(totalUSD))));
                        break;
                    case "ETH":
                        ethereumUnitPriceText.setText(String.format("%s%s %s %s", getResources().getString(R.string.dollar), decimalFormatCommafy(exchangeRate), getString(R.string.per), "ETH"));
                        ethereumAmountText.setText(String.format("%s %s", decimalFormatForBTCAndETH(balance), "ETH"));
                        ethereumAmountPoundText.setText(String.format("%s%s", getString(R.string.dollar), decimalFormatCommafy(Utils.getFormatedAmount(totalUSD))));
                        break;
                }
            }
        }
        // Any exception thrown while formatting or setting the total is printed and swallowed,
        // which leaves the previously shown total in place.
        try {
            totalBalanceText.setText(String.format("%s%s", getString(R.string.dollar), decimalFormatCommafy("" + Utils.getFormatedAmount(tUSD))));
        } catch (Exception e) {
            e.printStackTrace();
        }
        // While the QR scan activity reports a delivered result, every balance refresh reopens the
        // send flow.
        if (QrcodeAddressScanActivity.resultDelivered) {
            openWalletTransparent("sendToken");
        }
    }

    /**
     * Copies the address, coin type, balance, id and label of element i into a new UserAddresses
     * object and upserts it into the Realm that is passed in. It runs in the background
     * transaction started by onWalletAddress, and it leaves currentUserAddress pointing at the
     * last copy made.
     */
    private void saveWalletAddress(JsonArrayResponse<WalletAddress> walletAddressRes, int i, Realm realm) {
        currentUserAddress = new UserAddresses();
        currentUserAddress.setAddress(walletAddressRes.list.get(i).getAddress());
        currentUserAddress.setCoinType(walletAddressRes.list.get(i).getCoinType());
        currentUserAddress.setCurrentBalance(walletAddressRes.list.get(i).getCurrentBalance());
        currentUserAddress.setId(walletAddressRes.list.get(i).getId());
        currentUserAddress.setLabel(walletAddressRes.list.get(i).getLabel());
        realm.insertOrUpdate(currentUserAddress);
    }

    /**
     * Starts a countdown only when the first response item has a remaining time. That time is in
     * seconds and is multiplied by 1000 for the timer, which then ticks once per second.
     */
    private void startLockCountdown(Response<JsonArrayResponse<PinVerfiyResponse>> response) {
        if (response.body().list.get(0).getRemTime() != null) {
            if (lockCountDownTimer != null) lockCountDownTimer.cancel();
            lockCountDownTimer = new CountDownTimer(response.body().list.get(0).getRemTime().intValue() * 1000, 1000) {
                public void onTick(long millisUntilFinished) {
                    // Minutes are unpadded and seconds are two digits. Example: 65000 ms left
                    // gives 65000/60000 = 1 minute and (65000 % 60000)/1000 = 5 seconds, shown as
                    // "1:05".
                    String min = ((millisUntilFinished / (1000 * 60)) + ":" + String.format(Locale.ENGLISH, "%02d", (millisUntilFinished % (1000 * 60)) / 1000));
                    attemptsText.setText(String.format(getString(R.string.wallet_disable), String.valueOf(min)));
                }

                // When the lock expires, the normal prompt and the PIN pad come back. The try
                // block catches the IllegalStateException that resource lookups throw if the
                // fragment is no longer attached by the time the timer ends.
                public void onFinish() {
                    try {
                        messageText.setText(getText(R.string.identity_verify_msg));
                        showPinLayout();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }.start();
        }
    }

    /**
     * Shows the PIN pad and hides both the attempts line and the incorrect-PIN line.
     */
    private void showPinLayout() {
        pinLayout.setVisibility(View.VISIBLE);
        attemptsText.setVisibility(View.INVISIBLE);
        incorrectText.setVisibility(View.GONE);
    }

    /**
     * Switches to the locked state and hides the PIN pad. The timer posts its first tick
     * asynchronously, so the attempts text set at the end of this method shows until that first
     * tick replaces it.
     */
    private void showPinLocked(Response<JsonArrayResponse<PinVerfiyResponse>> response, boolean fromOnPinVerify) {
        incorrectText.setVisibility(View.VISIBLE);
        messageText.setText(getString(R.string.wallet_temp_disable));
        attemptsText.setVisibility(View.VISIBLE);
        incorrectText.setText(getString(R.string.pin_attempt_reached));
        startLockCountdown(response);
        // From onPinVerify, the raw remaining seconds are formatted into the disabled message;
        // from onPinVerifyUpdated, the server's message is shown instead.
        if (fromOnPinVerify) {
            attemptsText.setText(String.format(getString(R.string.wallet_disable), String.valueOf(response.body().list.get(0).getRemTime())));
        } else {
            attemptsText.setText(response.body().message);
        }
        pinLayout.setVisibility(View.INVISIBLE);
    }

    /**
     * Always passes BTC as the default coin and starts the activity for result with code 999.
     * onActivityResult only acts on code 1, so this result only reaches the super call.
     */
    private void openWalletTransparent(String sendToken) {
        Intent walletIntent = new Intent(getActivity(), WalletTransparentActivity.class);
        walletIntent.putExtra("walletIntent", sendToken);
        walletIntent.putExtra("walletIntentExtra", "BTC");
        walletIntent.putExtra("is_come_to_transaction_activity_send", false);
        startActivityForResult(walletIntent, 999);
        getActivity().overridePendingTransition(R.anim.slide_up, R.anim.stay);
    }

    /**
     * Reached after a successful PIN check. The PIN is stored on the app instance before the input
     * is cleared, because the createAddress call below reads it back through getPin.
     * requireNonNull throws if the field's text is null.
     */
    private void onAddressesSynced() {
        BaseApp.getInstance().setPin(Objects.requireNonNull(pinInput.getText()).toString());
        pinInput.setText("");
        verifyPinView.setVisibility(View.GONE);
        walletPageLayout.setVisibility(View.VISIBLE);
        DataRepository repository = new DataRepository();
        RealmResults<UserAddresses> ar = repository.getWalletAddresses();
        // If addresses are already stored locally, balances are loaded directly; otherwise
        // addresses for all coins are created first, and onWalletAddress then loads the balances.
        if (ar != null && ar.size() > 0) {
            loadBalances();
        } else {
            balancePresenter.createAddress("ALL", BaseApp.getInstance().getPin());
        }
    }

    private void loadBalances() {
        balancePresenter.loadBalances();
    }

    /**
     * Binds all four presenters to this fragment as their callback before any view lookups, so
     * presenter responses land in the callback methods below.
     */
    private void initViews(View view) {
        balancePresenter = new WalletPresenter2();
        balancePresenter.setView(this);
        kycPresenter = new TokenRefreshPresenter();
        kycPresenter.setView(this);
        pinPresenter = new AuthPresenter2();
        pinPresenter.setView(this);
        otpPresenter = new KycPresenter();
        otpPresenter.setView(this);
        totalBalanceText = view.findViewById(R.id.tv_totalBalance);
        ussUnitPriceText = view.findViewById(R.id.tv_ussUnitPrc);
        ussAmountText = view.findViewById(R.id.tv_ussAmt);
        ussAmountPoundText = view.findViewById(R.id.tv_ussAmtPound);
        attemptsText = view.findViewById(R.id.tv_attempts);
        incorrectText = view.findViewById(R.id.tv_incorrect);
        forgetPinButton = view.findViewById(R.id.fvtp_cancel);
        pinLayout = view.findViewById(R.id.ll_pin);
        dgldUnitPriceText = view.findViewById(R.id.tv_dgldUnitPrc);
        dgldAmountText = view.findViewById(R.id.tv_dgldAmt);
        dgldAmountPoundText = view.findViewById(R.id.tv_dgldAmtPound);
        bitcoinUnitPriceText = view.findViewById(R.id.tv_bitcoinUnitPrc);
        bitcoinAmountText = view.findViewById(R.id.tv_bitcoinAmt);
        bitcoinAmountPoundText = view.findViewById(R.id.tv_bitcoinAmtPound);
        ethereumUnitPriceText = view.findViewById(R.id.tv_ethereumUnitPrc);
        ethereumAmountText = view.findViewById(R.id.tv_ethereumAmt);
        ethereumAmountPoundText = view.findViewById(R.id.tv_ethereumAmtPound);
        sendButton = view.findViewById(R.id.btn_send);
        receiveButton = view.findViewById(R.id.btn_receive);
        AppCompatImageView qrcodeButton = view.findViewById(R.id.iv_qrcode);
        sendButton.setOnClickListener(this::onSendClicked);
        receiveButton.setOnClickListener(this::onReceiveClicked);
        // The view with id fvtp_cancel is wired to the cancel handler, while fvtp_tvForgetPin
        // below goes to the forgot-PIN handler.
        forgetPinButton.setOnClickListener(this::onCancelClicked);
        // The QR code button currently has an empty listener, so taps do nothing.
        qrcodeButton.setOnClickListener(v -> {
        });
        verifyPinView = view.findViewById(R.id.il_verifyPin);
        walletPageLayout = view.findViewById(R.id.ll_walletPage);
        messageText = view.findViewById(R.id.fs_tvMessage);
        messageText.setText(getString(R.string.identity_verify_msg));
        messageText.setBackgroundColor(getResources().getColor(R.color.white));
        // setBackground replaces the white background colour set on the line above.
        messageText.setBackground(getResources().getDrawable(R.color.colorPrimaryDark));
        pinInput = view.findViewById(R.id.setpin_frag_inputOtp);
        KeyBoard enterPinKeyboard = view.findViewById(R.id.fp_keyboard);
        enterPinKeyboard.setView(pinInput);
        pinInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // In onTextChanged, count is the number of characters inserted by this single
                // edit, not the field length. So validation is sent only when one change inserts
                // six characters.
                if (count == 6) {
                    SetPinRequest setPinRequest = new SetPinRequest(s.toString());
                    pinPresenter.secureValidatePin(setPinRequest);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        TextView forgotPinButton = view.findViewById(R.id.fvtp_tvForgetPin);
        forgotPinButton.setOnClickListener(this::onForgetPinClicked);
    }

    @Override
    public void onBalances(Response<JsonArrayResponse<WalletBalances>> response) {
        // A null body or a null list is ignored. The list is upserted on a background thread, and
        // the Realm opened here is closed in both the success and the error callback.
        if (response.body() != null && response.body().list != null) {
            Realm realm = Realm.getDefaultInstance();
            realm.executeTransactionAsync(bgRealm -> bgRealm.insertOrUpdate(response.body().list), () -> {
                realm.close();
                // The success callback runs after the write is committed, so reloadBalances reads
                // the new rows.
                reloadBalances();
            }, error -> {
                realm.close();
                error.printStackTrace();
            });
        }
    }

    /**
     * Creates a dialog only when none exists and the host activity is not finishing, so repeated
     * show calls do not stack dialogs. Like other methods here, it requires the host to be an
     * AppCompatActivity.
     */
    public void showProgress(boolean cancel) {
        if (progressDialog == null) {
            if (!((AppCompatActivity) hostContext).isFinishing()) {
                progressDialog = new ProgressDialog(hostContext, R.style.MyTheme);
                progressDialog.setCancelable(cancel);
                progressDialog.setProgressStyle(android.R.style.Widget_ProgressBar_Small);
                progressDialog.show();
            }
        }
    }

    /**
     * Maps the tapped row, or the bitcoin unit-price text, to a coin code for TransactionActivity.
     * Any other id starts the activity with no coin extra.
     */
    public void onWalletItemClicked(View view) {
        Intent intent = new Intent(hostContext, TransactionActivity.class);
        switch (view.getId()) {
            case R.id.ll_uss:
                intent.putExtra("walletIntentExtra", "GLAM");
                break;
            case R.id.ll_dgld:
                intent.putExtra("walletIntentExtra", "DGLD");
                break;
            case R.id.ll_bitcoin:
            case R.id.tv_bitcoinUnitPrc:
                intent.putExtra("walletIntentExtra", "BTC");
                break;
            case R.id.ll_ethereum:
                intent.putExtra("walletIntentExtra", "ETH");
                break;
        }
        if (getActivity() != null) getActivity().startActivity(intent);
    }

    /**
     * Each view is null-checked because this can be called before onCreateView has run.
     */
    public void clearPinFields() {
        if (verifyPinView != null) verifyPinView.setVisibility(View.GONE);
        if (walletPageLayout != null) walletPageLayout.setVisibility(View.GONE);
        if (pinInput != null) pinInput.setText("");
    }

    /**
     * A successful status whose message is "wallet_InActive" (compared case-insensitively) resets
     * the wallet and tells MainActivity it was deleted. Any other successful status just shows the
     * PIN pad. A failed status locks entry and uses the remaining time from the first list item.
     */
    @Override
    public void onPinVerify(Response<JsonArrayResponse<PinVerfiyResponse>> response) {
        if (response.body().status) {
            if (response.body().message.equalsIgnoreCase("wallet_InActive")) {
                BaseApp.resetWallet();
                ((MainActivity) hostContext).onWalletDeleted();
            } else {
                showPinLayout();
            }
        } else {
            showPinLocked(response, true);
        }
    }

    @Override
    public void onSessionExpired() {
        // Refreshes the auth token; onTokenRefreshed then replays the request named in Constants.
        kycPresenter.refreshToken();
    }

    /**
     * Clears the typed PIN first, so the user re-enters it in every case. A remaining time means
     * the lock state; a list without one means a wrong PIN, for example attempts 2 shows "2 "
     * followed by the attempts string. A null list changes nothing else. Both branches read list
     * item 0, so they assume the list is non-empty.
     */
    @Override
    public void onPinVerifyUpdated(Response<JsonArrayResponse<PinVerfiyResponse>> response) {
        pinInput.setText("");
        if (response.body().list != null && response.body().list.get(0).getRemTime() != null) {
            showPinLocked(response, false);
        } else if (response.body().list != null) {
            incorrectText.setVisibility(View.VISIBLE);
            incorrectText.setText(getString(R.string.incorrect_pin));
            messageText.setText(getString(R.string.identity_verify_msg));
            attemptsText.setVisibility(View.VISIBLE);
            attemptsText.setText(response.body().list.get(0).getAttempts() + " " + getString(R.string.verify_pin_attempts));
        }
    }

    /**
     * The accepted-PIN path: the toolbar is shown and the header hidden before the wallet page is
     * revealed and the address check runs.
     */
    @Override
    public void onPinVerifyAlt(Response<JsonArrayResponse<PinVerfiyResponse>> response) {
        ((MainActivity) hostContext).setToolbarVisibility(View.VISIBLE);
        ((MainActivity) hostContext).setHeaderVisibility(View.GONE);
        showPinLayout();
        onAddressesSynced();
    }

    /**
     * Starts one asynchronous transaction per address, each saving a single index, with empty
     * success and error handlers. loadBalances is called right away and does not wait for those
     * writes to finish.
     */
    @Override
    public void onWalletAddress(JsonArrayResponse<WalletAddress> walletAddressRes) {
        Realm realm = Realm.getDefaultInstance();
        for (int i = 0; i < walletAddressRes.list.size(); i++) {
            final int finalI = i;
            realm.executeTransactionAsync(bgRealm -> saveWalletAddress(walletAddressRes, finalI, bgRealm), () -> {

            }, error -> {

            });
        }
        realm.close();
        loadBalances();
    }

    /**
     * Runs the per-coin display update in a synchronous Realm transaction, and try-with-resources
     * closes the instance afterwards. Because that update sets view text, it must be called on the
     * UI thread.
     */
    public void updateBalancesInRealm() {
        try (Realm realm = Realm.getDefaultInstance()) {
            realm.executeTransaction(this::updateBalancesFromRealm);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled results are ignored. Request code 1 opens the send flow with BTC through a
        // plain startActivity, not for a result.
        if (resultCode == Activity.RESULT_CANCELED) {
            return;
        }
        if (requestCode == 1) {
            Intent sintent = new Intent(hostContext, WalletTransparentActivity.class);
            sintent.putExtra("walletIntent", "sendToken");
            sintent.putExtra("walletIntentExtra", "BTC");
            startActivity(sintent);
            mainActivity.overridePendingTransition(R.anim.slide_up, R.anim.stay);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Kept for the MainActivity and AppCompatActivity casts used throughout the class, and for
        // building dialogs and intents.
        hostContext = context;
    }

    @Override
    public void onComplete() {

    }

    @Override
    public void onTokenRefreshed(Response<JsonArrayResponse<RefreshTokenResponse>> response) {
        // The new token is stored before the request is replayed, so the replayed call uses it.
        // Names that match none of the branches only store the token.
        DataRepository.storeToken(response);
        if (Constants.REFRESH_AUTHTOKEN_CALLBACK_API.equalsIgnoreCase("GETBALANCE")) {
            loadBalances();
        } else if (Constants.REFRESH_AUTHTOKEN_CALLBACK_API.equalsIgnoreCase("CREATEADDRESS")) {
            balancePresenter.createAddress("ALL", BaseApp.getInstance().getPin());
        } else if (Constants.REFRESH_AUTHTOKEN_CALLBACK_API.equalsIgnoreCase("VALIDATE_PIN") && !AppPref.getAuthorizationKey().equalsIgnoreCase("1")) {
            SetPinRequest setPinRequest = new SetPinRequest(Objects.requireNonNull(pinInput.getText()).toString());
            pinPresenter.secureValidatePin(setPinRequest);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_new_wallet, container, false);
        // Views and presenters are set up before the animation loads, but the click handlers only
        // read springAnimation later, when a tap happens.
        initViews(view);

        springAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.spring_motion);
        return view;
    }

    @Override
    public void onDestroyView() {
        // The timer is cancelled before the view is torn down, so later ticks do not write into
        // views that no longer exist.
        if (lockCountDownTimer != null) lockCountDownTimer.cancel();
        super.onDestroyView();
    }

    @Override
    public void onKyc(Response<JsonObjectResponse<KYCByUser>> response) {

    }

    /**
     * Follows the same unlock path as onPinVerifyAlt but leaves the toolbar and header unchanged.
     */
    @Override
    public void onUsersUpdated(Response<JsonArrayResponse<UserModel>> response) {
        showPinLayout();
        onAddressesSynced();
    }

    @Override
    public void onUserFetched(Response<JsonArrayResponse<UserModel>> response) {

    }

    @Override
    public void onUsersLoaded(Response<JsonArrayResponse<UserModel>> response) {
    }

    @Override
    public void onDocuments(Response<JsonArrayResponse<AddDocumentResponse>> response) {

    }

    @Override
    public void onSecureOtp(Response<JsonArrayResponse<SecureOtpMainResponse>> response) {

    }

    @Override
    public void onSecureOtpAlt(Response<JsonArrayResponse<SecureOtpMainResponse>> response) {

    }

    @Override
    public void onMessage(String msg) {
        Utils.showMessage(msg);
    }

    @Override
    public void onOtpLimitReached(String msg) {
        // Inserts the server's text into the OTP-limit string and passes it to the auth presenter
        // to display.
        pinPresenter.showError(String.format(getString(R.string.otp_limit_reached), msg));
    }

    @Override
    public void onLoading(boolean show) {
        // Maps the presenter's loading flag to a non-cancelable progress dialog.
        if (show) {
            showProgress(false);
        } else {
            hideProgress();
        }
    }

    public void hideWalletPage() {
        if (walletPageLayout != null) walletPageLayout.setVisibility(View.GONE);
    }

    /**
     * Only verifyPinView is checked for null; this relies on initViews assigning walletPageLayout
     * and pinInput together with it.
     */
    public void showPinEntry() {
        if (verifyPinView != null) {
            walletPageLayout.setVisibility(View.GONE);
            verifyPinView.setVisibility(View.VISIBLE);
            pinInput.setText("");
        }
    }

    /**
     * The field is reset to null even when the activity is finishing, so the next showProgress
     * builds a fresh dialog.
     */
    public void hideProgress() {
        if (!((AppCompatActivity) hostContext).isFinishing()) {
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
        }
        progressDialog = null;
    }

    /**
     * Prefers the user id stored in AppPref and falls back to DataRepository's id. If both are
     * null or empty, it fetches user settings instead. Before initViews has run, pinPresenter is
     * null and no status check is sent.
     */
    public void requestPinSetup() {
        String userUuid = AppPref.getUser().getUserId();
        if (userUuid == null || userUuid.isEmpty()) {
            String uuid = DataRepository.getUserID();
            if (uuid == null || uuid.isEmpty()) {
                Utils.getUserSetting();
            } else {
                SetPinRequest pinSetupRequest = new SetPinRequest(uuid, true);
                if (pinPresenter != null) pinPresenter.checkWalletStatus(pinSetupRequest);
            }
        } else {
            String uuid = AppPref.getUser().getUserId();
            SetPinRequest pinSetupRequest = new SetPinRequest(uuid, true);
            if (pinPresenter != null) pinPresenter.checkWalletStatus(pinSetupRequest);
        }
    }
}
