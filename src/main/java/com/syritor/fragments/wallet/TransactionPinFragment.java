/*
 * Collects a six-digit transaction PIN on a custom keyboard and either hands it back to a hosting
 * PIN activity or uses it to commit the last pending wallet transaction. The transaction comes
 * from AppPref.getLastTransaction, and the fee and gas values come from the
 * WalletTransparentActivity host. The request goes through CommitTransactionPresenter, which
 * reports back through the SendCoinCallback methods. A successful send is saved to Realm
 * asynchronously before the success fragment replaces this one. On session expiry the token is
 * refreshed, and the commit is retried when the refresh constant names this call.
 */
package com.syritor.fragments.wallet;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatTextView;

import com.syritor.R;
import com.syritor.callback.SendCoinCallback;
import com.syritor.chat.list.BaseFragment;
import com.syritor.presenter.CommitTransactionPresenter;
import com.syritor.presenter.TokenRefreshPresenter;
import com.syritor.model.repository.DataRepository;
import com.syritor.model.request.CommitTransactionReq;
import com.syritor.model.response.JsonArrayResponse;
import com.syritor.model.response.RefreshTokenResponse;
import com.syritor.model.response.SendCoinResponse;
import com.syritor.model.response.TransactionList;
import com.syritor.model.response.VerifyEstimationRes;
import com.syritor.ui.activities.AuthActivity;
import com.syritor.ui.activities.wallet.PinTransparentActivity;
import com.syritor.ui.activities.wallet.WalletTransparentActivity;
import com.syritor.ui.widget.KeyBoard;
import com.syritor.util.AppPref;
import com.syritor.util.Constants;
import com.syritor.util.FragmentHelper;
import com.syritor.util.Utils;

import io.realm.Realm;

import java.util.List;

import retrofit2.Response;

public class TransactionPinFragment extends BaseFragment implements SendCoinCallback {
    private AppCompatTextView forgetPinView;
    private AppCompatEditText pinEditText;
    private CommitTransactionPresenter commitPresenter;
    private TokenRefreshPresenter estimationPresenter;
    /**
     * Loaded once in initViews. commitTransaction refuses to build a request while this is null,
     * and openTransactionDetails relies on that check having passed.
     */
    private VerifyEstimationRes lastTransaction;
    private String refNumber = null;
    /**
     * Defaults that go into the request when the host is not a WalletTransparentActivity: fee "0"
     * and empty gas values.
     */
    private String feeAmount = "0", gasPrice = "", gasLimit = "";

    /**
     * Hides the soft keyboard before committing. Any exception from either step is only printed,
     * so the user gets no message from this path.
     */
    private void onPinEntered() {
        try {
            Utils.hideKeyBoard(pinEditText.getContext(), pinEditText);
            commitTransaction();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Re-reads the PIN from the field on every call, so the retry after a token refresh sends
     * whatever the field holds at that moment. A trimmed PIN of any length other than six shows
     * the "enter PIN" message instead.
     */
    private void commitTransaction() {
        String pin = pinEditText.getText().toString().trim();
        if (!TextUtils.isEmpty(pin) && pin.length() == 6) {
            if (lastTransaction == null) {
                Utils.showMessage(getString(R.string.default_error));
                return;
            }
            CommitTransactionReq req = new CommitTransactionReq();
            req.setAmount(lastTransaction.getAmount());
            req.setCoinType(lastTransaction.getCoinType());
            req.setTo(lastTransaction.getAddress());
            req.setTxnPin(pin);
            // BTC transactions carry a fee, other coins carry gas settings
            if (lastTransaction.getCoinType().equalsIgnoreCase(getString(R.string.btc))) {
                req.setFee(feeAmount);
            }else {
                req.setGasLimit(gasLimit);
                req.setGasPrice(gasPrice);
            }
            commitPresenter.commitTransaction(req);
        } else {
            Utils.showMessage(getString(R.string.please_enter_transaction_pin));

        }
    }

    private void initViews(View view) {
        AppCompatTextView tvHeading = view.findViewById(R.id.wh_tvHeader);
        // Any arguments bundle, even an empty one, selects the "enter current PIN" heading.
        if (getArguments() != null) {
            tvHeading.setText(getString(R.string.enter_current_pin));
        } else {
            tvHeading.setText(getString(R.string.enter_pin));
        }
        pinEditText = view.findViewById(R.id.fvtp_edTransactionPin);
        forgetPinView = view.findViewById(R.id.fvtp_tvForgetPin);


        KeyBoard keyBoard = view.findViewById(R.id.fvtp_keyboard);
        keyBoard.setView(pinEditText);
        lastTransaction = AppPref.getLastTransaction();
        if (lastTransaction == null && getActivity() instanceof WalletTransparentActivity)
            Utils.showMessage(getString(R.string.default_error));
        if (lastTransaction != null && getActivity() instanceof WalletTransparentActivity) {
            // The host's getAmountText supplies the fee, getLabel the gas price and getAddress the
            // gas limit. These are read only when a last transaction exists.
            feeAmount = ((WalletTransparentActivity) getActivity()).getAmountText();
            gasPrice = ((WalletTransparentActivity) getActivity()).getLabel();
            gasLimit = ((WalletTransparentActivity) getActivity()).getAddress();
        }

        pinEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Per TextWatcher, count is the number of characters inserted by this single edit,
                // not the field's total length. The branch therefore runs only when one edit
                // inserts exactly six characters.
                if (count == 6) {
                    // Inside a PinTransparentActivity the PIN is returned under the "pin" extra
                    // with RESULT_OK and the activity finishes. No transaction is committed on
                    // this path.
                    if (getActivity() != null && getActivity() instanceof PinTransparentActivity) {
                        Intent returnIntent = new Intent();
                        returnIntent.putExtra("pin", pinEditText.getText().toString().trim());
                        getActivity().setResult(Activity.RESULT_OK, returnIntent);
                        getActivity().finish();
                    } else
                        onPinEntered();
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        if (lastTransaction != null) {
            // Tints the link and the PIN text by coin type. An unknown type keeps the layout's
            // colours, while a missing transaction falls back to the bitcoin colour.
            switch (lastTransaction.getCoinType()) {
                case "ETH":
                    forgetPinView.setTextColor(getResources().getColor(R.color.bg_eth));
                    pinEditText.setTextColor(getResources().getColor(R.color.bg_eth));
                    break;
                case "DGLD":
                    forgetPinView.setTextColor(getResources().getColor(R.color.bg_dgld));
                    pinEditText.setTextColor(getResources().getColor(R.color.bg_dgld));
                    break;
                case "GLAM":
                    forgetPinView.setTextColor(getResources().getColor(R.color.bg_uss));
                    pinEditText.setTextColor(getResources().getColor(R.color.bg_uss));
                    break;
                case "BTC":
                    forgetPinView.setTextColor(getResources().getColor(R.color.bg_bitcoin));
                    pinEditText.setTextColor(getResources().getColor(R.color.bg_bitcoin));
                    break;
                default:
                    break;
            }
        } else {
            forgetPinView.setTextColor(getResources().getColor(R.color.bg_bitcoin));
            pinEditText.setTextColor(getResources().getColor(R.color.bg_bitcoin));
        }

    }

    /**
     * Runs on Realm's background thread inside executeTransactionAsync, using the realm passed in
     * by that transaction. A null list saves nothing.
     */
    private void saveTransactions(List<SendCoinResponse> transactionList, Realm realm) {
        if (transactionList != null) {

            for (SendCoinResponse transaction :
                    transactionList) {
                TransactionList transactionItem = new TransactionList();
                // Overwritten on each pass, so after the loop refNumber holds the last item's
                // reference. That value is the one passed to the success screen.
                refNumber = transaction.getRefNumber();
                transactionItem.setRefNumber(transaction.getRefNumber());
                // The reference number also serves as the transaction id.
                transactionItem.setTransactionId(transaction.getRefNumber());
                transactionItem.setCoinType(transaction.getCoinType());
                transactionItem.setCreatedAt(transaction.getDate());
                transactionItem.setDebit(true);
                // A null amount becomes "0". The value is parsed to float and turned back into a
                // string, so "5" is stored as "5.0".
                transactionItem.setDebitAmount(Float.parseFloat(transaction.getAmount() != null ? transaction.getAmount() : "0") + "");
                transactionItem.setInternal(transaction.isInternal());
                transactionItem.setToAddress(transaction.getTo());
                transactionItem.setTotalUSD(Float.parseFloat(transaction.getTotalUSD()));
                transactionItem.setStatus(transaction.getStatus());
                transactionItem.setUserName(transaction.getUserName());
                // Each item is written as an upsert: insertOrUpdate replaces a stored object that
                // shares its primary key.
                realm.insertOrUpdate(transactionItem);
            }
        }


    }

    /**
     * Clears the progress state set in onSendCoin. The replacement happens only while the fragment
     * is still attached to an activity.
     */
    private void openTransactionDetails() {
        onLoading(false);
        TransactionSuccessFragment successFragment = new TransactionSuccessFragment();
        Bundle bundle = new Bundle();
        bundle.putString(Constants.TRANSACTION_ID, refNumber);
        bundle.putString(Constants.COIN_ABBR, lastTransaction.getCoinType());
        successFragment.setArguments(bundle);
        if (getActivity() != null) {
            FragmentHelper.replaceFragmentWithSlideTopAnimation(getActivity(), R.id.wallet_frame, successFragment);
        }
    }

    public void onForgetPinClick(View view) {
        // Acts only for the forgot-PIN view. It opens AuthActivity with the transaction-PIN reset
        // mode.
        if (view.getId() == R.id.fvtp_tvForgetPin) {
            Intent intent = new Intent(getActivity(), AuthActivity.class);
            intent.putExtra("authIntentExtra", Constants.TXN_RESET_PIN);
            startActivity(intent);
        }
    }


    @Override
    public void onSendCoin(Response<JsonArrayResponse<SendCoinResponse>> response) {
        // A response without a body is ignored silently, so no loading state or message is shown.
        if (response.body() == null) return;
        try {
            // The calling-thread instance stays open during the async write, and both callbacks
            // close it before doing anything else.
            Realm realm = Realm.getDefaultInstance();
            List<SendCoinResponse> value = response.body().list;
            onLoading(true);
            // Success and error callbacks run back on the calling thread. This means opening the
            // details screen and showing messages happen there rather than on the write thread.
            realm.executeTransactionAsync(realm1 -> saveTransactions(value, realm1), () -> {
                realm.close();
                openTransactionDetails();
            }, throwable -> {
                realm.close();
                onLoading(false);
                Utils.showMessage(getString(R.string.default_error));
            });
        } catch (Exception e) {
            e.printStackTrace();
        }


    }

    @Override
    public void onSessionExpired() {
        // Only refreshes the token; the retry, if any, happens in onTokenRefreshed.
        estimationPresenter.refreshToken();
    }

    @Override
    public void onMessage(String message) {
        Utils.showMessage(message);
    }

    @Override
    public void onLoading(boolean isLoading) {
        // Progress is shown only through a WalletTransparentActivity host; other hosts show
        // nothing.
        if (getActivity() != null && getActivity() instanceof WalletTransparentActivity) {
            ((WalletTransparentActivity) getActivity()).updateProgress(isLoading);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_verifytransactionpin, container, false);
        // initViews runs before the presenters are created. This is fine only because commits are
        // triggered later by user input, after both presenters exist.
        initViews(view);
        estimationPresenter = new TokenRefreshPresenter();
        estimationPresenter.setView(this);
        commitPresenter = new CommitTransactionPresenter();
        commitPresenter.setView(this);
        return view;
    }

    @Override
    public void onTokenRefreshed(Response<JsonArrayResponse<RefreshTokenResponse>> response) {
        DataRepository.storeToken(response);
        // Retries the commit only when the shared refresh constant names the commit call
        // (case-insensitive). Exceptions from the retry are printed and otherwise dropped.
        if (Constants.REFRESH_AUTHTOKEN_CALLBACK_API.equalsIgnoreCase("COMMITTRANSACTION")) {
            try {
                commitTransaction();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }
}
