/*
 * Runs the wallet's send-coin screen: the user picks a coin, gives a destination (typed, pasted,
 * scanned, picked from contacts or preset by the host WalletTransparentActivity) and an amount,
 * and picks a fee tier. Each change to address, amount or tier goes through fetchNetworkFee, which
 * checks the address and asks PinPresenter for fees. The answer comes back in onNetworkFee, and
 * showNetworkFee turns it into fee, total and remaining-balance text using the WalletBalances row
 * stored in Realm. The send button runs local checks and validateAndConfirm, which opens a
 * confirmation dialog; its positive button calls submitTransaction, and onVerifyEstimation then
 * fills the activity header and moves to TransactionPinFragment. feeTier, networkFee, toAddress,
 * coinType and walletBalances are shared by all these steps, and an expired session triggers a
 * token refresh that can resubmit the transaction.
 */
package com.syritor.fragments.wallet;

import android.Manifest;
import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.InputFilter;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.DigitsKeyListener;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.content.ContextCompat;

import com.syritor.R;
import com.syritor.dialogs.DialogListener;
import com.syritor.callback.TextChangeSpan;
import com.syritor.callback.WalletCallback;
import com.syritor.chat.adapter.SearchDialog;
import com.syritor.chat.list.BaseFragment;
import com.syritor.interfaces.chatinterface.Titled;
import com.syritor.model.chatmodel.ChatDBUser;
import com.syritor.model.repository.DataRepository;
import com.syritor.model.request.SendCoinInfo;
import com.syritor.model.response.JsonArrayResponse;
import com.syritor.model.response.MnemonicResponse;
import com.syritor.model.response.NetworkFeeResponse;
import com.syritor.model.response.RefreshTokenResponse;
import com.syritor.model.response.UserAddresses;
import com.syritor.model.response.UserModel;
import com.syritor.model.response.VerifyEstimationRes;
import com.syritor.model.response.VerifyWalletResponse;
import com.syritor.model.response.WalletBalances;
import com.syritor.presenter.PinPresenter;
import com.syritor.presenter.TokenRefreshPresenter;
import com.syritor.ui.activities.wallet.QrcodeAddressScanActivity;
import com.syritor.ui.activities.wallet.WalletTransparentActivity;
import com.syritor.ui.widget.ContactListDialog;
import com.syritor.ui.widget.CustomTextViewRegular;
import com.syritor.util.AddressValidator;
import com.syritor.util.AppPref;
import com.syritor.util.BasicUtils;
import com.syritor.util.Constants;
import com.syritor.util.FragmentHelper;
import com.syritor.util.StringUtility;
import com.syritor.util.Utils;
import com.gun0912.tedpermission.PermissionListener;
import com.gun0912.tedpermission.TedPermission;

import io.realm.Realm;
import io.realm.RealmResults;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import retrofit2.Response;

/**
 * Receives presenter results through WalletCallback and per-view text edits through
 * TextChangeSpan, so most of its logic is split between these callbacks and handleClick.
 */
public class SendCoinFragment extends BaseFragment implements WalletCallback, TextChangeSpan {
    private static final String TAG = "SendCoinFragment";
    /**
     * Latest fee row from onNetworkFee; it stays null until the first successful response, and
     * validateAndConfirm returns without any message while it is null.
     */
    private NetworkFeeResponse networkFee;
    /**
     * Fee string of the tier confirmed in validateAndConfirm; onVerifyEstimation later passes it
     * to the activity header.
     */
    private String selectedFee;
    private TextView economyFeeText, priorityFeeText, regularFeeText, networkFeeText;
    private TextView totalAmountText, usdAmountText, balanceText;
    private LinearLayout addressLayout, sendButtonLayout, inputLayout;
    private PinPresenter sendPresenter;

    private ImageView clearAddressIcon, coinImage;
    private AppCompatTextView coinTypeText;
    private AppCompatEditText addressInput, amountInput;
    private ImageView pasteIcon, scanIcon, addressBookIcon;
    /**
     * Once a contact is picked, the address field shows the contact's username, so while this is
     * true the field text is not copied into toAddress by fetchNetworkFee or submitTransaction.
     */
    boolean contactPicked = false;
    /**
     * True when the host activity supplied a username; toAddress is then read again from the
     * activity before each fee request and send.
     */
    boolean presetAddress = false;
    boolean amountErrorShown = false;
    /**
     * Only incremented inside a log call in showNetworkFee.
     */
    int insufficientCount = 0;
    /**
     * Gates onLoading: progress updates reach the activity only while this is true;
     * fetchNetworkFee and onAmountChanged clear it and the tier click handlers set it again.
     */
    boolean updateAllowed = true;
    /**
     * Ordered coin list cycled by the coin type selector and filled once in initViews: one entry
     * when opened for a BTC, ETH or GLAM abbreviation from the transparent activity, otherwise
     * BTC, ETH and USS.
     */
    private ArrayList<String> coinTypes = new ArrayList<>();
    /**
     * Used to find the starting index in coinTypes and as the fallback coin when coinType is empty
     * in fetchNetworkFee.
     */
    private String defaultCoin = "GLAM";
    /**
     * Index into coinTypes; it wraps to 0 after the last entry.
     */
    private int coinIndex;
    /**
     * handleClick refuses to send until this is true; selectEconomyTier and the regular and
     * priority click handlers set it.
     */
    private boolean networkSelected;
    /**
     * The destination actually sent to the presenter, which can differ from the field text when a
     * contact name or display name is shown there.
     */
    private String toAddress = "";
    private boolean contactsLoading;
    private Boolean comeFromTransparent = false;
    /**
     * qrAmount holds the amount taken from the QR preferences; setAddressText applies it only when
     * the amount field is empty, and onResume clears it at the end.
     */
    private String qrAmount = "",coinAbbreviation, coinType ="";
    /**
     * Written into the TRANSACTION_FEES argument as a percent string, for example 0.5f becomes
     * "0.5%", while a zero value gives an empty string.
     */
    private float externalFeePercent = 0f, internalFeePercent = 0f;
    /**
     * Reassigned by several methods: some store a detached copy from copyFromRealm and others
     * store the managed Realm object.
     */
    private WalletBalances walletBalances;
    /**
     * Lets onResume keep the coin type after a scan instead of checking the address against BTC
     * and ETH; reset at the end of onResume.
     */
    private boolean returnedFromScan = false;
    /**
     * Used only for refreshing the auth token after onSessionExpired.
     */
    private TokenRefreshPresenter balancePresenter;
    /**
     * On a camera permission grant, launches the QR scanner with request code 1 and the current
     * coin type; on denial nothing happens here beyond the denied message set up in openScanner.
     */
    private PermissionListener permissionListener = new PermissionListener() {
        @Override
        public void onPermissionGranted() {
            // Set before the launch so that the onResume that follows the scanner knows the user
            // came back from a scan.
            returnedFromScan = true;
            Intent intent = new Intent(getActivity(), QrcodeAddressScanActivity.class);
            intent.putExtra("selectedCoin", coinType);
            startActivityForResult(intent, 1);
        }

        @Override
        public void onPermissionDenied(List<String> arrayList) {

        }
    };

    // 1 = economy, 2 = regular, 3 = priority; 0 until a tier is selected
    private int feeTier = 0;

    /**
     * Only the first list element is used; a null body is ignored without a message, and with
     * feeTier still 0 the fee is stored but nothing is shown.
     */
    @Override
    public void onNetworkFee(Response<JsonArrayResponse<NetworkFeeResponse>> response) {
        if (response.body() == null) {
            return;
        }

        if (response.body().status) {
            if (response.body().list != null && !response.body().list.isEmpty()) {
                networkFee = response.body().list.get(0);
                switch (feeTier) {
                    case 1: {
                        Utils.showLog(TAG, "K networkFeeResponse.getEconomyValue(): "+networkFee.getEconomyValue());
                        showNetworkFee(networkFee.getEconomy(), networkFee.getEconomyValue());
                        break;
                    }
                    case 2: {
                        showNetworkFee(networkFee.getRegular(), networkFee.getRegularValue());
                        break;
                    }
                    case 3: {
                        showNetworkFee(networkFee.getPriority(), networkFee.getPriorityValue());
                        break;
                    }
                }
            }
        } else {
            // A response with status false shows the server's message and leaves networkFee
            // unchanged.
            Utils.showMessage(response.body().message);
        }
    }

    /**
     * Final step before the PIN screen: stores the estimation in AppPref, writes amount, source
     * address and fee percent into the argument bundle, sets the activity header, then replaces
     * this fragment with TransactionPinFragment.
     */
    @Override
    public void onVerifyEstimation(Response<JsonArrayResponse<VerifyEstimationRes>> response) {
        if (response.body() == null) {
            return;
        }
        if (response.body().status) {
            if (response.body().list != null && !response.body().list.isEmpty()) {
                VerifyEstimationRes est = response.body().list.get(0);
                AppPref.lastTransactionData(est);
                Bundle args  = getArguments();
                if (args == null){
                    args = new Bundle();}
                DataRepository dataRepo = new DataRepository();

                Utils.showLog(TAG, "onVerifyBalance: ."+coinType);
                // The sender's own address for the current coin type; if there is none, the
                // generic error is shown and the PIN screen is not opened.
                UserAddresses ethUser = dataRepo.getWalletAddressesByType(coinType);
                if (ethUser != null){
                    // The amount field is normalized with decimalFormatCommafyEnglishOnly before
                    // parsing so the stored float does not depend on the locale's separator.
                    args.putFloat(Constants.COIN_AMOUNT, Float.parseFloat(Utils.decimalFormatCommafyEnglishOnly(amountInput.getText().toString().trim())));

                    //Set the values for header on transparent activity
                    try{
                        WalletTransparentActivity activity  = (WalletTransparentActivity)getActivity();
                        activity.setBalance(Double.parseDouble( Utils.decimalFormatCommafyEnglishOnly(amountInput.getText().toString().trim())));
                        activity.setAmountText(selectedFee);

                        //For ETH or USS, also pass the network price of the tier and the gas
                        if (coinType.equalsIgnoreCase(getString(R.string.eth))||coinType.equalsIgnoreCase(getString(R.string.uss))){
                            activity.setLabel(getFeeForTier());
                            activity.setAddress(networkFee.getNetworkGas());
                        }
                    }catch (Exception e){
                        e.printStackTrace();
                    }

                    args.putString(Constants.FROM_ADDRESS, ethUser.getAddress());
                    // The fee percent depends on whether the server marked the transaction
                    // internal, for example 0.5f becomes "0.5%" and 0 becomes an empty string.
                    if (est.isInternal()) {
                        //If the transaction is internal
                        args.putString(Constants.TRANSACTION_FEES, internalFeePercent != 0 ? internalFeePercent+"%" : "");
                    } else {
                        args.putString(Constants.TRANSACTION_FEES, externalFeePercent != 0 ? externalFeePercent+"%" : "");
                    }
                    // Hands control to TransactionPinFragment inside the wallet_frame container;
                    // that fragment reads the arguments and the estimation saved above.
                    FragmentHelper.replaceFragmentWithSlideTopAnimation(getActivity(),
                            R.id.wallet_frame, new TransactionPinFragment());
                } else {
                    Utils.showMessage(getString(R.string.unknown_error_msg));
                }
            } else {
                Utils.showMessage(getString(R.string.unknown_error_msg));
            }
        } else {
            Utils.showMessage(response.body().message);
        }
    }

    /**
     * Only ends the loading state; the response body is not read.
     */
    @Override
    public void onVerifyWallet(Response<VerifyWalletResponse> response) {
        onLoading(false);
    }

    /**
     * Saves the new token, and when REFRESH_AUTHTOKEN_CALLBACK_API equals "VERIFYESTIMATION"
     * (ignoring case) repeats submitTransaction, so the request that hit the expired session is
     * sent again.
     */
    @Override
    public void onTokenRefreshed(Response<JsonArrayResponse<RefreshTokenResponse>> response) {
        DataRepository.storeToken(response);
        if (Constants.REFRESH_AUTHTOKEN_CALLBACK_API.equalsIgnoreCase("VERIFYESTIMATION")) {
            submitTransaction();
        }
    }

    /**
     * Required by WalletCallback and intentionally empty on this screen, like the three callbacks
     * below.
     */
    @Override
    public void onMnemonics(Response<JsonArrayResponse<MnemonicResponse>> response) {}

    @Override
    public void onMnemonicList(Response<JsonArrayResponse<MnemonicResponse>> response) {}

    @Override
    public void onUsers(Response<JsonArrayResponse<UserModel>> response) {}

    @Override
    public void onMessage(String message) {}

    /**
     * May be called off the main thread, so the picker is posted to the UI thread; clearing
     * contactsLoading lets the address book icon start a new load, and nothing is shown once the
     * fragment is detached.
     */
    @Override
    public void onChatUsers(final ArrayList<ChatDBUser> dbUsers) {
        contactsLoading = false;
        if(getActivity() != null)
            getActivity().runOnUiThread(() -> showContactPicker(dbUsers));
    }

    /**
     * For the USD field, an empty value shows the amount prompt and clears the coin amount, while
     * other values are converted after a 700 ms delay; coin field edits go straight to
     * onAmountChanged.
     */
    @Override
    public void onEdited(View view, Editable editable) {
        switch (view.getId()) {
            case R.id.fit_edUsdAmount:
                if (TextUtils.isEmpty(editable.toString())) {
                    Utils.showMessage(String.format(getString(R.string.please_enter_amount_of)
                            + " %s " + getString(R.string.or_usd), coinType));
                    amountInput.setText("");
                } else {
                    // Each edit posts its own delayed conversion and earlier ones are not
                    // cancelled, so quick typing queues one conversion per keystroke, each using
                    // the text as it stood then.
                    new Handler().postDelayed(
                            () -> updateUsdAmount(editable)
                            ,700);
                }
                break;

            case R.id.fit_edCoinAmount:
                onAmountChanged(editable);
                break;
        }
    }



    @Override
    public void onDone() {
        onLoading(false);
    }

    /**
     * The message argument is not used; any error from the presenter shows the invalid-address
     * toast.
     */
    @Override
    public void onError(String msg) {
        Toast.makeText(getContext(), getString(R.string.wallet_address_not_valid), Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onTextChangedBefore(View view, CharSequence charSequence, int i, int i1, int i2) {

    }

    @Override
    public void onTextChanged(View view, CharSequence charSequence, int i, int i1, int i2) {

    }

    /**
     * Dispatches by view id: the send button runs local checks and then validateAndConfirm, while
     * the paste, scan and address book icons each reset the fee display before filling in an
     * address.
     */
    public void handleClick(View view) {
        switch (view.getId()) {
            case R.id.fit_btnSend:
                Utils.hideKeyBoard(view.getContext(), view);

                // A preset destination is read from the activity again so the field and toAddress
                // match what will be sent.
                if (presetAddress) {
                    toAddress = ((WalletTransparentActivity) getActivity()).getUsername();
                    addressInput.setText(toAddress);
                }

                Utils.showLog(TAG, "K test 1: " + addressInput.getText().toString().isEmpty());
                Utils.showLog(TAG, "K test 11: " + addressInput.getText().toString());
                Utils.showLog(TAG, "K test 2: " + toAddress.isEmpty());
                Utils.showLog(TAG, "K test 3: " + toAddress);

                // If the field is empty the send stops; if the field has text but toAddress is
                // empty, the text is adopted, for example field "abc" with toAddress "" gives
                // toAddress "abc".
                if (addressInput.getText().toString().isEmpty() || toAddress.isEmpty()) {

                    if (!addressInput.getText().toString().isEmpty() && toAddress.isEmpty())
                        toAddress = addressInput.getText().toString();
                    else {
                        Utils.showMessage(getString(R.string.please_enter_address));
                        return;
                    }
                }

                try {
                    if (!networkSelected) {
                        Utils.showMessage(getString(R.string.error_network_type));
                        return;
                    }

                    // Without a loaded balance the send stops with no message.
                    if (walletBalances == null) {
                        return;
                    }
                    // The coin amount is converted to USD with the stored exchange rate, for
                    // example 0.001 BTC at a rate of 30000 gives 30, while 0.00005 gives 1.5.
                    float amount = (Float.parseFloat(Utils.decimalFormatCommafyEnglishOnly(amountInput.getText().toString().trim())) *walletBalances.getExchangeRate());

                    // ETH and BTC need at least 3 USD, so the 1.5 from the example above is
                    // rejected here; other coins have no minimum in this method.
                    if(coinType.equalsIgnoreCase(getString(R.string.eth)) && (amount < 3)){
                        Utils.showMessage(String.format(getString(R.string.min_amount_msg) + "%d %s", 3, getString(R.string.usd_)));
                        return;
                    }

                    if(coinType.equalsIgnoreCase(getString(R.string.btc)) && (amount < 3)){
                        Utils.showMessage(String.format(getString(R.string.min_amount_msg) + "%d %s", 3, getString(R.string.usd_)));
                        return;
                    }


                    validateAndConfirm();
                } catch (NumberFormatException e) {
                    Utils.showMessage(String.format(getString(R.string.please_enter_amount_of)
                            + " %s " + getString(R.string.or_usd), coinType));
                }
                break;

            case R.id.fit_edCoinAmount:
            case R.id.fit_edUsdAmount:
                Utils.hideKeyBoard(getActivity(), addressInput);
                if (view.getId() == R.id.fit_edCoinAmount) {
                    amountInput.requestFocus();
                } else {
                    // Clicking the USD field sets the coin amount hint to the coin type instead of
                    // focusing the coin field.
                    amountInput.setHintTextColor(getResources().getColor(R.color.txt_paperkey));
                    Utils.showLog(TAG, "K QR amount has changed 1: " + coinType);
                    amountInput.setHint(coinType);
                }
                break;

            // Reading the clipboard resets the tier and highlights the paste icon. Both inputs are
            // cleared before the clipboard text is applied.
            case R.id.fit_ivPaste:
                if (getActivity() != null) {
                    resetFeeDisplay();
                    pasteIcon.setImageTintList(ColorStateList.valueOf(getResources().getColor(R.color.outgoingmsg_color)));
                    scanIcon.setImageTintList(ColorStateList.valueOf(getResources().getColor(R.color.colorPrimary)));
                    addressBookIcon.setImageTintList(ColorStateList.valueOf(getResources().getColor(R.color.colorPrimary)));

                    // Only the text of the first clip item is used; both inputs are cleared first,
                    // a null clip shows the copy error, and an item without text leaves both
                    // inputs empty.
                    ClipboardManager clipboard = (ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
                    ClipData clipData = clipboard.getPrimaryClip();
                    addressInput.setText("");
                    amountInput.setText("");
                    if (clipData != null) {
                        ClipData.Item item = clipData.getItemAt(0);
                        Utils.showLog(TAG, "K item: "+item);
                        if (item != null && item.getText() != null) {
                            Utils.showLog(TAG, "K setadressText 3 : "+item.getText().toString());
                            toAddress = item.getText().toString();
                            setAddressText(toAddress);
                        }


                    } else {
                        Utils.showMessage(getString(R.string.copyaddress_error_message));
                    }
                }
                break;

            // The fee display is reset before the permission check, and the tints mark scan as the
            // active address source.
            case R.id.fit_ivScan:
                resetFeeDisplay();
                openScanner();
                scanIcon.setImageTintList(ColorStateList.valueOf(getResources().getColor(R.color.outgoingmsg_color)));
                pasteIcon.setImageTintList(ColorStateList.valueOf(getResources().getColor(R.color.colorPrimary)));
                addressBookIcon.setImageTintList(ColorStateList.valueOf(getResources().getColor(R.color.colorPrimary)));

                break;

            // contactsLoading blocks duplicate loads until onChatUsers arrives with the list.
            case R.id.fit_ivAddressBook:
                if (contactsLoading) {
                    return;
                }
                contactsLoading = true;
                resetFeeDisplay();
                sendPresenter.loadContacts();
                addressBookIcon.setImageTintList(ColorStateList.valueOf(getResources().getColor(R.color.outgoingmsg_color)));
                scanIcon.setImageTintList(ColorStateList.valueOf(getResources().getColor(R.color.colorPrimary)));
                pasteIcon.setImageTintList(ColorStateList.valueOf(getResources().getColor(R.color.colorPrimary)));

                break;

            // Cycles through coinTypes, for example with three entries index 2 goes back to 0;
            // with one entry it stays 0.
            case R.id.ll_coin_type:
                Utils.showLog(TAG, "K coin type clicked == " + coinTypeText+ " selected coin: "+coinType);
                if (coinIndex == coinTypes.size() - 1) {
                    coinIndex = 0;
                } else {
                    coinIndex++;
                }
                coinTypeText.setText(coinTypes.get(coinIndex));

                coinType = coinTypes.get(coinIndex);
                // defaultCoin briefly holds the new coin type, then is replaced by the activity's
                // abbreviation, which fetchNetworkFee uses as its fallback.
                defaultCoin = coinType;
                onCoinTypeChanged(coinType);
                //get the selected abbr from activity
                defaultCoin = ((WalletTransparentActivity) getActivity()).getCoinAbbr();

                // A destination preset by the activity is applied again, because onCoinTypeChanged
                // can clear the field through setAddressHint.
                if(((WalletTransparentActivity) getActivity()).hasUsername()){
                    toAddress = ((WalletTransparentActivity) getActivity()).getUsername();
                    Utils.showLog(TAG, "Selected"+toAddress);
                    setAddressText(Utils.capitalized(((WalletTransparentActivity) getActivity()).getDisplayName()));

                }




                break;
        }
    }

    /**
     * Selects the economy tier and zeroes the fee and total text without asking the server for
     * fees.
     */
    private void resetFeeDisplay(){
        selectEconomyTier();
        resetTotals();
    }

    /**
     * Both labels show a formatted zero in the form "value ($value)".
     */
    private void resetTotals(){
        String am = Utils.decimalFormatForAmountZero("00.00");
        String am2 = Utils.decimalFormatForAmountZero("00.00");
        networkFeeText.setText(am2 + " ($" + am + ")");
        totalAmountText.setText(am2 + " ($"+ am + ")");
    }

    /**
     * The refresh result arrives in onTokenRefreshed, which decides whether to resubmit.
     */
    @Override
    public void onSessionExpired() {
        // Refresh the auth token
        balancePresenter.refreshToken();
    }

    /**
     * Reads the managed balance row for the current coin, stores it in the field, and opens the
     * confirmation only if the server allows the chosen tier; for example feeTier 2 with
     * isCanSendRegular false shows the insufficient balance message.
     */
    private void validateAndConfirm() {
        WalletBalances walletBalances = Realm.getDefaultInstance().where(WalletBalances.class).equalTo("coinType", coinType).findFirst();
        this.walletBalances = walletBalances;
        // Returns without a message while balances are unloaded or no fee has arrived yet.
        if (walletBalances == null || !walletBalances.isLoaded() || !walletBalances.isValid() || networkFee == null) {
            return;
        }

        Utils.showLog(TAG, "K networkType: "+feeTier+ " networkFeeResponse.isCanSendEconomy() : "+networkFee.isCanSendEconomy() +" + balance : "+walletBalances);

        if (feeTier == 1 && networkFee.isCanSendEconomy()) {
            selectedFee = networkFee.getEconomy();

            Utils.showLog(TAG, "K networkFee: "+selectedFee+ "+  networkFeeResponse.getEconomy() "
                    +networkFee.getEconomy()+ " + balance : "+walletBalances);

            showFeeConfirmation(getString(R.string.economy), networkFee.getEconomy(), networkFee.getEconomyValue(), walletBalances);
        } else if (feeTier == 2 && networkFee.isCanSendRegular()) {
            selectedFee = networkFee.getRegular();
            Utils.showLog(TAG, "K networkFee: "+selectedFee+ "+ networkFeeResponse.getRegular() "
                    +networkFee.getRegular()+ " + balance : "+walletBalances);

            showFeeConfirmation(getString(R.string.regular), networkFee.getRegular(), networkFee.getRegularValue(), walletBalances);
        } else if (feeTier == 3 && networkFee.isCanSendPriority()) {
            selectedFee = networkFee.getPriority();
            Utils.showLog(TAG, "K networkFee: "+selectedFee+ " networkFeeResponse.getPriority() "
                    +networkFee.getPriority()+ " + balance");

            showFeeConfirmation(getString(R.string.priority), networkFee.getPriority(), networkFee.getPriorityValue(), walletBalances);
        } else {
            Utils.showMessage(getString(R.string.insufficient_balance));
        }
    }

    /**
     * Progress reaches the activity only when the host is a WalletTransparentActivity and
     * updateAllowed is true.
     */
    @Override
    public void onLoading(boolean loading) {
        if(getActivity() instanceof WalletTransparentActivity){
            if (updateAllowed)  ((WalletTransparentActivity) getActivity()).updateProgress(loading);

        }

    }

    /**
     * The arguments are read before initViews because initViews uses comeFromTransparent and
     * coinAbbreviation to build the coin list.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_new_init_transaction, container, false);

        Bundle bundle = getArguments();
        if(bundle!=null){
            //to know if the source of the fragment
            comeFromTransparent =bundle.getBoolean("is_come_to_WalletTransparentActivity_send");
            coinAbbreviation =bundle.getString(Constants.COIN_ABBR);
        }


        initViews(view);

        return view;
    }

    /**
     * Only logs and shows a toast for RESULT_OK; this method does not apply the scanned values,
     * and onResume reads the QR values from AppPref.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Utils.showLog(TAG, "K Init onActivityResult : "+resultCode);
        if (resultCode == Activity.RESULT_OK) {
            String result = "";
            if (data != null && data.hasExtra("selectedCoin")) {
                result = data.getStringExtra("selectedCoin");
            }
            Utils.showLog(TAG, "onActivityResult: " + result);

            Toast.makeText(getActivity(), "Scanning completed", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Order matters: coinTypes must be filled before the indexOf lookup at the end, and the views
     * must be bound before any listener or onCoinTypeChanged touches them.
     */
    private void initViews(View view) {
        sendPresenter = new PinPresenter();
        sendPresenter.setView(this);

        //Instantiate the token refresh object
        balancePresenter = new TokenRefreshPresenter();
        balancePresenter.setView(this);

        AppCompatTextView tvHeader = view.findViewById(R.id.wh_tvHeader);
        amountInput = view.findViewById(R.id.fit_edCoinAmount);
        usdAmountText = view.findViewById(R.id.tv_usd_amt);

        clearAddressIcon = view.findViewById(R.id.im_cross_name);
        networkFeeText = view.findViewById(R.id.tv_network_fee);
        totalAmountText = view.findViewById(R.id.tv_total_amt);
        pasteIcon = view.findViewById(R.id.fit_ivPaste);
        CustomTextViewRegular sendMaxText = view.findViewById(R.id.tv_send_max);
        scanIcon = view.findViewById(R.id.fit_ivScan);
        addressBookIcon = view.findViewById(R.id.fit_ivAddressBook);

        priorityFeeText = view.findViewById(R.id.tv_priority);
        economyFeeText = view.findViewById(R.id.tv_economy);
        regularFeeText = view.findViewById(R.id.tv_regular);
        coinTypeText = view.findViewById(R.id.fit_tvCoinType);
        LinearLayout coinTypeSelectionLayout = view.findViewById(R.id.ll_coin_type);

        inputLayout = view.findViewById(R.id.lLayoutInput);

        addressInput = view.findViewById(R.id.fit_tvAddress);
        // Clearing the field also clears toAddress, so an earlier pasted, scanned or contact
        // address is not sent after the user erases it.
        addressInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                if (editable.length() == 0) {
                    toAddress = "";
                }

            }
        });
        addressLayout = view.findViewById(R.id.ll_Address);
        sendButtonLayout = view.findViewById(R.id.fit_btnSend);
        coinImage = view.findViewById(R.id.image_coin);
        balanceText = view.findViewById(R.id.tv_balance);

        tvHeader.setText(getString(R.string.send));
        DecimalFormatSymbols symbol = DecimalFormatSymbols.getInstance();
        char separator = symbol.getDecimalSeparator();
        char grouping = symbol.getGroupingSeparator();

        addressInput.setOnFocusChangeListener((v, hasFocus) -> onAddressFocusChanged(v, hasFocus));

        // German uses the filter, which allows digits and a comma; other languages use a
        // DigitsKeyListener built from the localized_digits string.
        InputFilter filter = (source, start, end, dest, dstart, dend) -> filterAmountInput(source, start, end, dest, dstart, dend);

        if (AppPref.getSelectedLanguage().equalsIgnoreCase(Locale.GERMAN.getLanguage())) {
            amountInput.setFilters(new InputFilter[]{filter});
        } else {
            amountInput.setKeyListener(DigitsKeyListener.getInstance(getString(R.string.localized_digits)));
        }

        // Keeps the coin amount to at most one decimal separator and recomputes fees and USD on
        // every change.
        amountInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) { }
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                Utils.showLog(TAG, "K onTextChanged : "+s);
                Utils.showLog(TAG, "K QR onTextChanged : "+s);

            }

            @Override
            public void afterTextChanged(Editable s) {
                Utils.showLog(TAG, "K QR afterTextChanged : "+s);

                String value = s.toString();
                int beforeDotLength = value.length();

                // The separator checked depends on the app language: a comma for German, a dot
                // otherwise.
                char separator = AppPref.getSelectedLanguage().equalsIgnoreCase(Locale.GERMAN.getLanguage()) ? ',' : '.';

                int count = 0;
                count = Utils.countOccurences(value, separator, count);

                // A second decimal separator is removed again
                if (count == 1 || count == 0)
                    onAmountChanged(s);
                else {
                    // Removes the last character, for example "1.2." with two dots becomes "1.2";
                    // changing the Editable runs this watcher again with the shorter text.
                    s.delete(beforeDotLength -1, beforeDotLength);
                }

                // With zero or one separator onAmountChanged runs twice per edit, once in the
                // branch above and once here.
                onAmountChanged(s);
            }
        });



        // Clearing the field also clears toAddress through the watcher above; the tints go back to
        // the neutral color.
        clearAddressIcon.setOnClickListener(v -> {
            addressInput.setText("");

            scanIcon.setImageTintList(ColorStateList.valueOf(getResources().getColor(R.color.colorPrimary)));
            pasteIcon.setImageTintList(ColorStateList.valueOf(getResources().getColor(R.color.colorPrimary)));
            addressBookIcon.setImageTintList(ColorStateList.valueOf(getResources().getColor(R.color.colorPrimary)));

        });

        // Each tier click re-enables progress updates and requests fees again, so the shown fee
        // matches the newly chosen tier.
        economyFeeText.setOnClickListener(v -> {
            updateAllowed = true;
            selectEconomyTier();
            fetchNetworkFee();

        });

        // Only the priority label gets the white text color; the other labels are just dimmed and
        // lose their background.
        priorityFeeText.setOnClickListener(v -> {
            updateAllowed = true;
            feeTier = 3;
            networkSelected = true;
            priorityFeeText.setBackgroundResource(R.drawable.bg_network_selection);
            economyFeeText.setBackgroundResource(0);
            priorityFeeText.setTextColor(ContextCompat.getColor(getActivity(), R.color.white));

            priorityFeeText.setAlpha(1);
            economyFeeText.setAlpha(.5f);
            regularFeeText.setAlpha(.5f);

            regularFeeText.setBackgroundResource(0);

            fetchNetworkFee();
        });

        regularFeeText.setOnClickListener(v -> {
            updateAllowed = true;
            feeTier = 2;
            networkSelected = true;
            regularFeeText.setBackgroundResource(R.drawable.bg_network_selection);
            regularFeeText.setTextColor(ContextCompat.getColor(getActivity(), R.color.white));
            regularFeeText.setAlpha(1);
            economyFeeText.setAlpha(.5f);
            priorityFeeText.setAlpha(.5f);

            priorityFeeText.setBackgroundResource(0);

            economyFeeText.setBackgroundResource(0);


            fetchNetworkFee();
        });

        // A GLAM abbreviation maps to the uss string resource, and a single-coin list hides the
        // coin type label.
        if (comeFromTransparent && coinAbbreviation.equalsIgnoreCase("BTC")){
            coinTypes.add(getString(R.string.btc));
            coinTypeText.setVisibility(View.GONE);
            setAddressHint(getResources().getString(R.string.enter_bitcoin_address));
        }else if (comeFromTransparent && coinAbbreviation.equalsIgnoreCase("ETH")){
            coinTypes.add(getString(R.string.eth));
            coinTypeText.setVisibility(View.GONE);
            setAddressHint(getResources().getString(R.string.enter_address));
        }else if (comeFromTransparent && coinAbbreviation.equalsIgnoreCase("GLAM")){
            coinTypes.add(getString(R.string.uss));
            coinTypeText.setVisibility(View.GONE);
            setAddressHint(getResources().getString(R.string.enter_ussaddress));
        }else {
            coinTypes.add(getString(R.string.btc));
            coinTypes.add(getString(R.string.eth));
            coinTypes.add(getString(R.string.uss));
        }

        // Set the selected coin from the activity to the default coin
        if(getActivity() != null){
            defaultCoin = ((WalletTransparentActivity) getActivity()).getCoinAbbr();
            // A username from the activity hides every address source and the input layout; the
            // field shows the display name while toAddress holds the username.
            if(((WalletTransparentActivity) getActivity()).hasUsername()){
                pasteIcon.setVisibility(View.INVISIBLE);
                addressBookIcon.setVisibility(View.INVISIBLE);
                scanIcon.setVisibility(View.INVISIBLE);

                addressLayout.setVisibility(View.GONE);
                toAddress = ((WalletTransparentActivity) getActivity()).getUsername();
                Utils.showLog(TAG, "Selected"+toAddress);
                setAddressText(Utils.capitalized(((WalletTransparentActivity) getActivity()).getDisplayName()));
                presetAddress = true;

                inputLayout.setVisibility(View.GONE);

            }
        }

        // defaultCoin must match an entry of coinTypes here, since the index is used directly with
        // get.
        coinIndex = coinTypes.indexOf(defaultCoin);
        coinType = coinTypes.get(coinIndex);

        coinTypeText.setText(coinTypes.get(coinIndex));

        //Set up the views for the selected coin type
        onCoinTypeChanged(coinType);
    }

    /**
     * The switch compares literal coin codes, so only a coinType equal to "BTC", "ETH", "GLAM" or
     * "DGLD" changes the image, hint or colors; the fee display is reset for every coin.
     */
    private void updateCoinTypeUi(String coinType) {
        coinTypeText.setTextColor(getResources().getColor(R.color.black));

        //Set the selected fee indicator and fee amount to zero
        resetFeeDisplay();

        switch (coinType) {
            case "BTC":
                coinImage.setImageResource(R.drawable.ic_send_btc);
                setAddressHint(getResources().getString(R.string.enter_bitcoin_address));
                break;
            case "ETH":
                coinImage.setImageResource(R.drawable.ic_send_eth);
                setAddressHint(getResources().getString(R.string.enter_address));
                break;
            case "GLAM":
                coinImage.setImageResource(R.drawable.ic_send_glam);
                setAddressHint(getResources().getString(R.string.enter_ussaddress));
                break;
            case "DGLD":
                coinTypeText.setTextColor(getResources().getColor(R.color.bg_dgld));
                coinTypeText.setBackgroundResource(R.drawable.token_border_dgld);
                pasteIcon.setImageTintList(ColorStateList.valueOf(getResources().getColor(R.color.bg_dgld)));
                scanIcon.setImageTintList(ColorStateList.valueOf(getResources().getColor(R.color.bg_dgld)));
                addressBookIcon.setImageTintList(ColorStateList.valueOf(getResources().getColor(R.color.bg_dgld)));
                sendButtonLayout.setBackgroundColor(getResources().getColor(R.color.bg_dgld_btn));
                break;
        }
    }


    /**
     * The camera permission result is handled by permissionListener, which starts the scanner on
     * grant.
     */
    private void openScanner() {
        if (getActivity() != null) {
            TedPermission.Builder tedPermission = TedPermission
                    .with(getActivity());
            tedPermission
                    .setPermissionListener(permissionListener)
                    .setDeniedMessage(getString(R.string.permission_denial_msg))
                    .setPermissions(Manifest.permission.CAMERA).check();
        }
    }

    /**
     * Accepts digits plus only the separator of the app language, a comma for German and a dot
     * otherwise.
     */
    private boolean isAmountChar(char character)
    {
        boolean isNumber = Character.isDigit(character);
        boolean isSeparator = AppPref.getSelectedLanguage().equalsIgnoreCase(Locale.GERMAN.getLanguage()) ? character == ',' : character == '.';
        return isNumber || isSeparator;
    }

    /**
     * Works out the final destination, checks it and the amount, and sends a verify-estimation
     * request whose answer arrives in onVerifyEstimation.
     */
    private void submitTransaction() {
        // The field text is used only while the address layout is visible and no contact was
        // picked, because otherwise the field shows a name instead of an address.
        if (addressLayout.getVisibility() == View.VISIBLE && !addressInput.getText().toString().isEmpty() && !contactPicked) {
            toAddress = addressInput.getText().toString();
        }

        if(TextUtils.isEmpty(toAddress)) {
            Utils.showMessage(getString(R.string.please_enter_address));
            return;
        } else
            toAddress = toAddress.replaceAll("\\s","");

        // Only values of 16 or more characters go through AddressValidator, for example a
        // 42-character ETH address is checked while a 5-character name passes straight on.
        if (toAddress.length() >= 16 && !AddressValidator.isValidAddress(coinType, toAddress)){
            Utils.showMessage(getString(R.string.enter_valid_address));
            return;
        }

        float amt = Float.parseFloat(Utils.decimalFormatCommafyEnglishOnly(amountInput.getText().toString().trim()));

        // Zero and negative amounts stop here with the amount prompt.
        if (amt <= 0) {
            Utils.showMessage(String.format(getString(R.string.please_enter_amount_of) + " %s " + getString(R.string.or_usd), coinType));
            return;
        }

        DataRepository repo = new DataRepository();

        //Don't send to one of the user's own wallet addresses
        RealmResults<UserAddresses> addresses = repo.getWalletAddresses();
        if(addresses != null && addresses.size() > 0){
            for(UserAddresses a: addresses){
                if(a.getAddress().equalsIgnoreCase(toAddress)){
                    Utils.showMessage(getResources().getString(R.string.sendtoother));
                    return;
                }
            }
        }

        SendCoinInfo info = new SendCoinInfo();

        info.setAmount(Utils.decimalFormatCommafyEnglishOnly(amountInput.getText().toString().trim()));
        info.setCoinType(coinType);
        info.setTo(toAddress);
        sendPresenter.verifyEstimation(info);
    }

    /**
     * Reloads a detached copy of the balance, normalizes the typed amount, then either resets the
     * fee display for an empty value or asks for fees and updates the USD line.
     */
    private void onAmountChanged(Editable s) {

            Utils.showLog(TAG, "K inside setTextAfterChanged "+s);

            updateAllowed = false;
            String value = s.toString();
            Realm amountRealm = Realm.getDefaultInstance();
            WalletBalances row = amountRealm.where(WalletBalances.class).equalTo("coinType", coinType).findFirst();
            // copyFromRealm keeps the row usable after the Realm is closed on the next line.
            walletBalances = row != null ? amountRealm.copyFromRealm(row) : null;
            amountRealm.close();

            // A lone separator becomes a leading zero, for example "," becomes "0,", with the
            // cursor moved to the end; setText runs the amount watcher again.
            if (value.equalsIgnoreCase(",")|| value.equalsIgnoreCase(".")){

                value = "0"+value;
                Utils.showLog(TAG, "K QR amount has changed 2: " + value);
                amountInput.setText(value);

                amountInput.setSelection(amountInput.getText().length());
            }

            // Commas are turned into dots so Double.parseDouble accepts German input, for example
            // "1,5" becomes "1.5".
            if (value.contains(",")){
                value = value.replace(",", ".");
            }

            if(value.isEmpty()){
                resetFeeDisplay();
                return;
            }

            double amt = Double.parseDouble(Utils.removeCommaIfThere(value));

            if (TextUtils.isEmpty(s.toString())) {
                if (amountErrorShown)
                    Utils.showMessage(String.format(getString(R.string.please_enter_amount_of) + " %s ", coinType));

                amountErrorShown = true;
                resetFeeDisplay();
            }
            else if (amt == 0.0){

                fetchNetworkFee();

            } else {
                fetchNetworkFee();
                    if (walletBalances != null) {

                        // USD is the coin amount times the exchange rate, for example 0.5 at a
                        // rate of 2000 gives 1000.
                        usdAmountText.setText("US$: " +Utils.decimalFormatCommafy(""+(Float.parseFloat(Utils.removeCommaIfThere(amountInput.getText().toString())) * walletBalances.getExchangeRate())));

                    }
                }


    }

    /**
     * networkFeeAmt is the fee in coin units and networkFeeValueAmt is the second figure from the
     * response; the fee is priced in USD, the balance line shows balance minus the second figure,
     * and the total turns red when the balance is below it.
     */
    private void showNetworkFee(String networkFeeAmt, String networkFeeValueAmt) {
        Utils.showLog(TAG, "K networFee: "+networkFeeAmt);

        Realm realm = Realm.getDefaultInstance();
        WalletBalances row = realm.where(WalletBalances.class).equalTo("coinType", coinType).findFirst();
        // Only a loaded, valid row is copied; otherwise nothing is shown and the Realm is closed
        // before returning.
        walletBalances = row != null && row.isLoaded() && row.isValid() ? realm.copyFromRealm(row) : null;
        if (walletBalances == null || !walletBalances.isLoaded() || !walletBalances.isValid()) {
            realm.close();
            return;
        }

        float exchangeRate = walletBalances.getExchangeRate();

        float networamtFee = Float.parseFloat(networkFeeAmt);
        float exchangeRateFee = 0f;
        float networkFeeAfterExchange = 0f;


        // The GLAM fee is valued at the ETH exchange rate
        if (coinType.equalsIgnoreCase("GLAM")) {
            WalletBalances ethBalance = realm.where(WalletBalances.class).equalTo("coinType", "ETH").findFirst();
            exchangeRateFee = ethBalance.getExchangeRate();
            networkFeeAfterExchange = networamtFee * exchangeRateFee;
        } else {
            networkFeeAfterExchange = networamtFee * exchangeRate;
        }
        realm.close();

        Utils.showLog(TAG, "K exchangeRate: " + exchangeRate+ "K exchangeRateFee: " + exchangeRateFee);
        Utils.showLog(TAG, "K networkamtFee: " + networamtFee +" K networkFeeAfterExchange: " + networkFeeAfterExchange);

        // USS labels the fee with the unit the response gives in feeValueIn instead of the coin
        // type.
        if(coinType.equalsIgnoreCase(getString(R.string.uss))) {
            networkFeeText.setText(Utils.decimalFormatForBTCAndETH(networkFeeAmt) + " " + networkFee.getFeeValueIn() + " ($" + Utils.decimalFormatCommafy(""+networkFeeAfterExchange) + ")");
        } else {
            // The pattern prints up to ten decimals without scientific notation, for example
            // 0.00001f prints as "0.00001" instead of "1.0E-5".
            DecimalFormat df = new DecimalFormat("0.##########");
            String feeText = df.format(networamtFee);
            networkFeeText.setText(Utils.decimalFormatForBTCAndETH(feeText )+ " " + coinType+ " ($" + Utils.decimalFormatCommafy(""+networkFeeAfterExchange) + ")");
        }


        //Total amount and its USD value
        float totalFee = Float.parseFloat(networkFeeValueAmt);
        float totalAmountUsdValue = (exchangeRate * totalFee);
        String totalCoinSent = new DecimalFormat("0.000000000").format(Float.parseFloat(networkFeeValueAmt) + networamtFee);

        String coinValue  = new DecimalFormat("0.000000000").format(Float.parseFloat(networkFeeValueAmt));

        // DecimalFormat uses the default locale's symbols, so the string goes through
        // removeCommaIfThere before parsing; for example a balance of 1.0 and a value of 0.25
        // leaves 0.75.
        Double balanceCoin = walletBalances.getBalance() - Double.parseDouble(Utils.removeCommaIfThere(coinValue));


        balanceText.setText(" " + Utils.decimalFormatForBTCAndETH("" + balanceCoin) +" " + coinType);

        String newTotal = new DecimalFormat("0.0000000").format(Float.parseFloat(networkFeeValueAmt) + networamtFee);

        String totalAmtt = new DecimalFormat("0.0000000").format(Float.parseFloat(networkFeeValueAmt));
        double newTotal1 = Double.parseDouble(Utils.removeCommaIfThere(newTotal));
        double networkFeeValueAmtCom = Double.parseDouble(Utils.removeCommaIfThere(totalAmtt));


        // The comparison uses the second figure rounded to seven decimals; a shortfall shows the
        // message and colors the total red.
        if(walletBalances.getBalance() < networkFeeValueAmtCom){
            Utils.showMessageInsufficientBalance(getString(R.string.insufficient_funds));
            Utils.showLog(TAG,"setTotalAmt: "+insufficientCount++);
            totalAmountText.setTextColor(Color.RED);

        }else {

            totalAmountText.setTextColor(Color.WHITE);

        }

        setBalanceColor(walletBalances.getBalance() < networkFeeValueAmtCom, balanceText);

        totalAmountText.setText(Utils.decimalFormatForBTCAndETH(new DecimalFormat("0.0000000").format(totalFee)) + " ($" + Utils.decimalFormatCommafy(""+ totalAmountUsdValue) + ")");

        Utils.showLog(TAG, "setTotalAmt: "+coinType);
    }

    /**
     * Red marks a balance below the amount, and the outgoing message color is used otherwise.
     */
    private void setBalanceColor(boolean b, TextView txt) {
        if(b){
            txt.setTextColor(getResources().getColor(R.color.red));
        }else {
            txt.setTextColor(getResources().getColor(R.color.outgoingmsg_color));

        }
    }

    /**
     * Only updates state and labels; callers that need fresh fees must call fetchNetworkFee
     * themselves.
     */
    private void selectEconomyTier() {
        feeTier = 1;
        networkSelected = true;
        economyFeeText.setBackgroundResource(R.drawable.bg_network_selection);
        economyFeeText.setTextColor(ContextCompat.getColor(getActivity(), R.color.white));
        economyFeeText.setAlpha(1);
        regularFeeText.setAlpha(.5f);
        priorityFeeText.setAlpha(.5f);
        priorityFeeText.setBackgroundResource(0);
        regularFeeText.setBackgroundResource(0);
    }

    /**
     * The shown text can be a name rather than the address held in toAddress; a non-empty value
     * also applies any pending QR amount and asks for fees.
     */
    private void setAddressText(@NonNull String address) {

        addressInput.setText(address);
        addressInput.setSelection(address.length());

        if(TextUtils.isEmpty(amountInput.getText().toString()) && !TextUtils.isEmpty(qrAmount)){
            amountInput.setText(qrAmount);
            Utils.showLog(TAG, "K QR set amount :"+qrAmount);
        }

        //Fetch the network fee for the new address
        if(!address.isEmpty()){
            Utils.showLog(TAG, "K getNetworkFee from setadressText : "+address);
            fetchNetworkFee();
        }
    }

    private void setAddressHint(String hint) {

        // Skipped while a scan result is being delivered, so a scanned address is not wiped by a
        // coin change.
        if (!QrcodeAddressScanActivity.resultDelivered){
            addressInput.setHint(hint);
            addressInput.setText("");
        }


    }

    /**
     * Updates the balance and USD lines from the managed balance row, then calls updateCoinTypeUi,
     * which also resets the fee display.
     */
    private void onCoinTypeChanged(@NonNull String coinType) {
        if (!TextUtils.isEmpty(coinType)) {
            walletBalances = Realm.getDefaultInstance().where(WalletBalances.class).equalTo("coinType", coinType).findFirst();
            // USD is the amount times the rate only with a valid row and a non-empty amount;
            // otherwise it shows zero.
            if (walletBalances != null && walletBalances.isLoaded() && walletBalances.isValid() && !amountInput.getText().toString().isEmpty()) {
                balanceText.setText(" " + Utils.decimalFormatForBTCAndETH("" +walletBalances.getBalance()) +" " + coinType);
                usdAmountText.setText("US$: " +Utils.decimalFormatCommafy(""+(Float.parseFloat(Utils.removeCommaIfThere(amountInput.getText().toString())) * walletBalances.getExchangeRate())));

            }else {

                usdAmountText.setText("US$: " +Utils.decimalFormatCommafy("0.0"));

            }
            if (amountInput.getText().toString().isEmpty()){
                usdAmountText.setText("US$: " +Utils.decimalFormatCommafy("0.0"));
                if (walletBalances != null){
                    balanceText.setText(" " + Utils.decimalFormatForBTCAndETH("" +walletBalances.getBalance()) + " " +coinType);
                }

            }
        }

        updateCoinTypeUi(coinType);
    }

    /**
     * Consumes any QR values left in AppPref: selects their coin, fills the address, and outside a
     * scan return keeps BTC or ETH only when the address validates for it, otherwise falls back to
     * BTC.
     */
    @Override
    public void onResume() {
        super.onResume();

        if(!TextUtils.isEmpty(AppPref.getQRCode()) || !TextUtils.isEmpty(AppPref.getQRAmount()) || StringUtility.validateString(AppPref.getQRCodeCoin())){
            toAddress = AppPref.getQRCode();

            if (!TextUtils.isEmpty(AppPref.getQRAmount()))
                qrAmount = AppPref.getQRAmount();

            Utils.showLog(TAG, "K toAddress : "+toAddress+" qrAmount : "+qrAmount);

            if(TextUtils.isEmpty(toAddress)){
                addressInput.setText("");
            }

            if(TextUtils.isEmpty(qrAmount)){
                amountInput.setText("");
            }

            if(StringUtility.validateString(AppPref.getQRCodeCoin())) {
                defaultCoin = AppPref.getQRCodeCoin();
                coinIndex = coinTypes.indexOf(defaultCoin);
                // A coin that is not in coinTypes falls back to the first entry.
                if(coinIndex == -1){coinIndex = 0;}

                coinType = coinTypes.get(coinIndex);
                coinTypeText.setText(coinTypes.get(coinIndex));

                Utils.showLog(TAG, "K setadressText 4 : "+toAddress);
                setAddressText(toAddress);

                if(!returnedFromScan){
                    if(coinType.equals("BTC") && !TextUtils.isEmpty(toAddress) && AddressValidator.isValidAddress("BTC" , toAddress)){
                        onCoinTypeChanged("BTC");
                    }else if(coinType.equals("ETH") && !TextUtils.isEmpty(toAddress)&& AddressValidator.isValidAddress("ETH", toAddress)){
                        onCoinTypeChanged("ETH");
                    }else{
                        // Math.max keeps the index at 0 when BTC is not in a single-coin list.
                        coinIndex = Math.max(coinTypes.indexOf(getString(R.string.btc)), 0);
                        coinType = coinTypes.get(coinIndex);
                        coinTypeText.setText(coinType);
                        onCoinTypeChanged(coinType);
                    }
                }else {
                    onCoinTypeChanged(coinType);
                }
            }

        }
        // All QR values and flags are cleared so a later resume does not apply them again; economy
        // is then selected as the default tier.
        returnedFromScan = false;
        AppPref.setQRCode("");
        AppPref.setQRCodeCoin("");
        AppPref.setQRAmount("");
        qrAmount = "";
        QrcodeAddressScanActivity.resultDelivered = false;
        selectEconomyTier();
    }

    /**
     * The message is built from the fee and total labels as currently shown, so it matches what
     * showNetworkFee last rendered; confirming calls submitTransaction.
     */
    private void showFeeConfirmation(String feeType, String networkFee, String feeValue, WalletBalances enableConfirmBtn) {
        final String title = getString(R.string.confirmation);
        final String coinType1 = coinType;
        String type = feeType;
        String message = String.format(getString(R.string.fee_alert_mssg), coinType1, type, networkFeeText.getText().toString(), totalAmountText.getText().toString());

        BasicUtils.showAlertDialogTextInCenter(getContext(), title, message,
                new DialogListener() {
                    @Override
                    public void onPositive(DialogInterface dialogInterface) {
                        dialogInterface.dismiss();
                        submitTransaction();
                    }

                    @Override
                    public void onNegative(DialogInterface dialogInterface) {
                        dialogInterface.dismiss();
                    }
                }, true, getString(R.string.password_confirm).toUpperCase(), getString(R.string.cancel).toUpperCase());
    }

    /**
     * Returns the network price for the chosen tier, or an empty string while no tier is set.
     */
    private String getFeeForTier() {
        switch (feeTier) {
            case 1:
                return networkFee.getNetworkPriceEconomy();

            case 2:
                return networkFee.getNetworkPriceRegular();

            case 3:
                return networkFee.getNetworkPricePriority();

            default:
                return "";
        }
    }

    /**
     * The contact's phone number becomes the destination while the field shows the username;
     * contactPicked keeps later field reads from overwriting it.
     */
    private void onContactSelected(ContactListDialog dialog, Titled obj, int position) {
        dialog.dismiss();
        ChatDBUser selectedContact = (ChatDBUser) obj;

        if(addressInput == null || selectedContact == null){return;}

        toAddress = selectedContact.getPhone_number();
        contactPicked = true;
        setAddressText(Utils.capitalized(selectedContact.getUsername()));
        Utils.showLog(TAG, "onContactLoaded: "+toAddress+ selectedContact.toString()+selectedContact.getPhone_number());

    }

    /**
     * The list is copied before it goes to the dialog, and selection is routed to
     * onContactSelected.
     */
    private void showContactPicker(ArrayList<ChatDBUser> list) {
        new SearchDialog<>(getActivity(), null, getString(R.string.search_contact), null,
                new ArrayList<>(list), this::onContactSelected).show();
    }

    /**
     * Hides the keyboard when the address field loses focus.
     */
    private void onAddressFocusChanged(View view, boolean b) {
        if (!b) {
            Utils.hideKeyBoard(getActivity(), addressInput);
        }
    }

    // Drops characters that are not digits or the decimal separator
    private CharSequence filterAmountInput(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {

        // Follows the InputFilter contract: null keeps the input unchanged, and otherwise only
        // allowed characters are returned, for example "1a2" becomes "12", with any spans copied
        // over.
        StringBuilder builder = new StringBuilder(end - start);
        boolean hasInvalidInput = false;
        char character;
        for (int i = start; i < end; i++) {
            character = source.charAt(i);


            if (isAmountChar(character)) {
                builder.append(character);
            } else {
                hasInvalidInput = true;
            }
        }
        if (hasInvalidInput) {
            if (source instanceof Spanned) {
                SpannableString sp = new SpannableString(builder);
                TextUtils.copySpansFrom((Spanned) source, start, builder.length(), null, sp, 0);
                return sp;
            } else {
                return builder;
            }
        } else {
            return null;
        }
    }

    /**
     * Converts a USD value to coin units by dividing by the rate, for example 100 at a rate of
     * 2000 gives 0.05; a zero rate gives Infinity and clears the field, and parse errors are only
     * printed.
     */
    private void updateUsdAmount(@NonNull Editable input) {
        try {
            String usd_balance = "0.0";
            if (walletBalances != null) {
                float value = Float.parseFloat(input.toString()) / walletBalances.getExchangeRate();

                if (Float.isNaN(value) || Float.isInfinite(value)) {
                    amountInput.setText("");
                    return;
                }

                usd_balance = value + "";
                Utils.showLog(TAG, "K QR amount has changed 5: " + value);
                // Setting the coin amount runs its watcher, which recomputes fees and the USD
                // line.
                amountInput.setText(usd_balance);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * Uses "0.0" when the amount is empty, resolves the destination the same way as
     * submitTransaction, checks it, and sends the fee request whose result arrives in
     * onNetworkFee.
     */
    private void fetchNetworkFee() {
        updateAllowed = false;
        // updateAllowed was cleared on the line above, so this call does not reach the activity's
        // progress indicator.
        onLoading(false);
        String coinAmount = amountInput.getText().toString().trim();

        if(coinAmount.isEmpty()){
            usdAmountText.setText("US$: " +Utils.decimalFormatCommafy("0.0"));
            coinAmount = "0.0";


        }else {

            Utils.showLog(TAG, "K QR it comes here for amount " + coinAmount);

        }

        if (!(addressInput.getText().toString()).isEmpty() && !contactPicked){
            toAddress = addressInput.getText().toString();
        }

        // Address preset by the activity
        if(presetAddress){
            toAddress = ((WalletTransparentActivity)getActivity()).getUsername();
        }

        if (TextUtils.isEmpty(toAddress)) {
            Utils.showMessage(getString(R.string.please_enter_address));
            return;
        } else
            toAddress = toAddress.replaceAll("\\s","");

        // The same 16-character rule as in submitTransaction applies, so short names are not
        // validated here.
        if (toAddress.length() >= 16 && !AddressValidator.isValidAddress(coinType, toAddress)){
            Utils.showMessage(getString(R.string.enter_valid_address));
            return;
        }

        if (Float.parseFloat(Utils.decimalFormatCommafyEnglishOnly(coinAmount)) <= 0)
            usdAmountText.setText("US$: " +Utils.decimalFormatCommafy("0.0"));

        DataRepository repo = new DataRepository();

        //Don't send to one of the user's own wallet addresses
        RealmResults<UserAddresses> addresses = repo.getWalletAddresses();
        // Own addresses are refused here too, so no fee request is made for them.
        if(addresses != null && addresses.size() > 0){
            for(UserAddresses a: addresses){
                if(a.getAddress().equalsIgnoreCase(toAddress)){
                    Utils.showMessage(getResources().getString(R.string.sendtoother));
                    return;
                }
            }
        }

        SendCoinInfo info = new SendCoinInfo();
        info.setAmount(Utils.decimalFormatCommafyEnglishOnly(coinAmount));

        //Fall back to the default coin when no coin type is set
        if (coinType != null && coinType.isEmpty()) {
            coinType = defaultCoin;
            addressInput.setText(toAddress);
        }

        info.setCoinType(coinType);
        info.setTo(toAddress);

        sendPresenter.getNetworkFee(info);


    }


}
