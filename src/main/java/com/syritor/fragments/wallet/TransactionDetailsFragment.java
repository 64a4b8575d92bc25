/*
 * Shows one transaction stored in Realm, found by the reference number passed under the argument
 * "key": its status, amount, USD value, date, counterparty address and transaction id.
 * onCreateView binds the views and creates the presenter before loadTransaction fills them.
 * refreshStatus asks TransactionHistoryPresenter about the same reference, and onTransactionList
 * writes the first returned status to the stored row and redraws the status. Tapping the address
 * or the id copies it, and the share button sends a plain-text summary through a chooser.
 */
package com.syritor.fragments.wallet;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;

import com.syritor.R;
import com.syritor.callback.TransactionCallback;
import com.syritor.model.response.JsonArrayResponse;
import com.syritor.model.response.RefreshTokenResponse;
import com.syritor.model.response.TransactionHistory;
import com.syritor.model.response.TransactionList;
import com.syritor.presenter.TransactionHistoryPresenter;
import com.syritor.ui.activities.wallet.TransactionDetailsActivity;
import com.syritor.ui.widget.CustomButtonMedium;
import com.syritor.util.StringUtility;
import com.syritor.util.Utils;
import com.syritor.chat.list.BaseFragment;

import io.realm.Realm;

import retrofit2.Response;

public class TransactionDetailsFragment extends BaseFragment implements TransactionCallback {
    private Context context;
    private AppCompatImageView statusIcon;
    private AppCompatTextView statusText;
    private AppCompatTextView coinTypeLabel;
    private AppCompatTextView coinTypeValue;
    private AppCompatTextView usdValue;
    private AppCompatTextView dateText;
    private AppCompatTextView addressText;
    private AppCompatTextView transactionIdText;
    private CustomButtonMedium shareButton;
    private AppCompatTextView addressHeading;
    /**
     * Read from the arguments. It is the key for the Realm lookup and the refresh request, and the
     * text shown when the transaction has no id.
     */
    private String refNumber;
    private TransactionHistoryPresenter transactionPresenter;

    public TransactionDetailsFragment() {
    }

    /**
     * Sets the copy icon on the id and address texts and the share button colour for the coin. Any
     * other code leaves the layout defaults.
     */
    private void applyCoinColors(String coinAbbr) {
        switch (coinAbbr) {
            case "BTC":

                transactionIdText.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_copy_btc, 0);
                addressText.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_copy_btc, 0);
                shareButton.setBackgroundColor(getResources().getColor(R.color.bg_bitcoin_btn));
                break;
            case "ETH":

                transactionIdText.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_copy_eth, 0);
                addressText.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_copy_eth, 0);
                shareButton.setBackgroundColor(getResources().getColor(R.color.bg_eth_btn));
                break;
            case "GLAM":

                transactionIdText.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_copy_uss, 0);
                addressText.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_copy_uss, 0);
                shareButton.setBackgroundColor(getResources().getColor(R.color.bg_uss_btn));
                break;
            case "DGLD":

                transactionIdText.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_copy_dgld, 0);
                addressText.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_copy_dgld, 0);
                shareButton.setBackgroundColor(getResources().getColor(R.color.bg_dgld_btn));
                break;
        }
    }

    /**
     * Several server states look the same: pending, batched and approveAndReadyToSend get the
     * pending icon and text, while initiated has its own icon but the pending text. An unknown
     * status passes icon 0 and an empty text.
     */
    private void showStatus(String status) {
        int icon = 0;
        String txt = "";
        switch (status) {
            case "pending":
            case "batched":
            case "approveAndReadyToSend":
                icon = R.drawable.ic_pending;
                txt = getResources().getString(R.string.trans_pending);
                break;
            case "networkFailed":
                icon = R.drawable.ic_error;
                txt = getResources().getString(R.string.trans_failed);
                break;
            case "approved":
                icon = R.drawable.ic_approved;
                txt = getResources().getString(R.string.trans_approved);
                break;

            case "completed":
                icon = R.drawable.ic_completed;
                txt = getResources().getString(R.string.trans_success);
                break;
            case "rejected":
                icon = R.drawable.ic_rejected;
                txt = getResources().getString(R.string.trans_rejected);
                break;
            case "initiated":
                icon = R.drawable.ic_initiate;
                txt = getResources().getString(R.string.trans_pending);
                break;

        }
        statusIcon.setImageResource(icon);
        statusText.setText(txt);

    }

    private void bindViews(View view) {
        statusIcon = view.findViewById(R.id.td_ivStatus);
        statusText = view.findViewById(R.id.td_tvStatus);
        coinTypeLabel = view.findViewById(R.id.td_tvCoinTypeLable);
        coinTypeValue = view.findViewById(R.id.td_tvCoinTypeValue);
        usdValue = view.findViewById(R.id.td_tvUSDValue);
        dateText = view.findViewById(R.id.td_tvDate);
        addressText = view.findViewById(R.id.td_tvAddress);
        transactionIdText = view.findViewById(R.id.td_tvTransactionId);
        shareButton = view.findViewById(R.id.td_ivShare);
        addressHeading = view.findViewById(R.id.tv_addressHeading);
        // The presenter is created together with the views so that refreshStatus can be called
        // once the view exists.
        transactionPresenter = new TransactionHistoryPresenter();
        transactionPresenter.setView(this);

    }

    private void shareTransaction(View v) {  //Share to other apps
        Intent sendIntent = new Intent();
        sendIntent.setAction(Intent.ACTION_SEND);
        // The summary is built from resource strings with the amount and date currently shown,
        // then a blank line and the reference number, so it must run after loadTransaction has
        // filled those views.
        sendIntent.putExtra(Intent.EXTRA_TEXT,
                getString(R.string.share_string_1) + "" + coinTypeValue.getText().toString() + "" +
                        getString(R.string.share_string_2) + "" + dateText.getText().toString() + "" +
                        getString(R.string.share_string_3) + "\n\n" +
                        getString(R.string.share_string_4) + "" + refNumber
        );
        sendIntent.setType("text/plain");
        startActivity(Intent.createChooser(sendIntent, getResources().getText(R.string.send_to)));

    }

    private void copyAddress(View v) {
        // "%s " is given an empty string, so the copy message starts with a space and has no coin
        // name.
        Utils.copyText(getActivity(), getString(R.string.address_small), addressText.getText().toString(), String.format("%s " + getString(R.string.address_copied), ""));
    }

    private void copyTransactionId(View v) {
        // The same empty-string formatting as copyAddress, giving a message that starts with a
        // space, then the transaction id label and the copied word.
        Utils.copyText(getActivity(), getString(R.string.transaction_id), transactionIdText.getText().toString(), String.format("%s " + getString(R.string.transaction_id) + " " + getString(R.string.copied), ""));

    }

    @SuppressLint("DefaultLocale")
    private void loadTransaction() {
        Bundle bundle = getArguments();
        if (bundle != null) {
            refNumber = bundle.getString("key");
            // The row is a managed Realm object, so every getter is called before the realm is
            // closed at the end of this block.
            Realm realm = Realm.getDefaultInstance();
            TransactionList transactionList = realm.where(TransactionList.class).equalTo("refNumber", refNumber).findFirst();
            if (transactionList != null) {
                // A non-empty transaction id is shown; otherwise the reference number stands in
                // its place.
                if (transactionList.getTransactionId() != null && !transactionList.getTransactionId().isEmpty())
                    transactionIdText.setText(transactionList.getTransactionId());
                else
                    transactionIdText.setText(refNumber);
                // getTotalUSD is parsed as a Double and given four decimals before commafying, so
                // "12.5" becomes "12.5000". Text that is not a number throws
                // NumberFormatException. The ":" is removed from the USD label.
                usdValue.setText(String.format("%s %s", Utils.decimalFormatCommafy(String.format("%.4f", Double.valueOf(transactionList.getTotalUSD()))), getResources().getString(R.string.usd).replace(":", "")));
                showStatus(transactionList.getStatus());
                // With a user name, the heading reads To for debits and From for credits.
                // addressText is set again in the block below, so only the heading set here stays
                // on screen.
                if (StringUtility.validateString(transactionList.getUserName())) {
                    addressText.setText(Utils.capitalized(transactionList.getUserName()));
                    if (transactionList.isDebit())
                        addressHeading.setText(getResources().getString(R.string.toaddress));
                    else
                        addressHeading.setText(getResources().getString(R.string.fromaddress));
                } else {
                    if (transactionList.isDebit()) {
                        addressText.setText(transactionList.getToAddress());
                        addressHeading.setText(getResources().getString(R.string.toaddress));
                    } else {
                        addressHeading.setText(getResources().getString(R.string.fromaddress));
                        // For an incoming transfer with an empty sender address that is not
                        // internal, the receiving address is shown instead.
                        if (transactionList.getFromAddress().isEmpty() && !transactionList.isInternal())
                            addressText.setText(transactionList.getToAddress());
                        else
                            addressText.setText(transactionList.getFromAddress());
                    }

                }
                // Debits show the debit amount and credits the credit amount, each followed by the
                // coin code. The same rule as above picks the address.
                if (transactionList.isDebit()) {
                    coinTypeValue.setText(String.format("%s %s", Utils.decimalFormatForBTCAndETH(transactionList.getDebitAmount()), transactionList.getCoinType()));
                    coinTypeLabel.setText(transactionList.getCoinType());
                    addressText.setText(transactionList.getToAddress());
                } else {
                    coinTypeValue.setText(String.format("%s %s", Utils.decimalFormatForBTCAndETH(transactionList.getCreditAmount()), transactionList.getCoinType()));
                    coinTypeLabel.setText(transactionList.getCoinType());
                    if (transactionList.getFromAddress().isEmpty() && !transactionList.isInternal())
                        addressText.setText(transactionList.getToAddress());
                    else
                        addressText.setText(transactionList.getFromAddress());
                }
                dateText.setText(Utils.stringToDate(transactionList.getCreatedAt()));
                shareButton.setOnClickListener(this::shareTransaction);
                // Colours are applied last, after the text views hold their values.
                applyCoinColors(transactionList.getCoinType());
            } else {
                // When no row matches the reference, a message is shown and the host activity is
                // closed.
                Utils.showMessage(getString(R.string.transaction_details_not_available));
                getActivity().finish();
            }
            realm.close();
        }
        // The copy listeners are set even when no arguments were given and the views are still
        // empty.
        addressText.setOnClickListener(this::copyAddress);
        transactionIdText.setOnClickListener(this::copyTransactionId);
    }

    @Override
    public void onTransactionList(Response<JsonArrayResponse<TransactionList>> response) {
        // Only the first returned entry's status is used. The managed row is changed between
        // beginTransaction and commitTransaction because Realm objects can only be modified inside
        // a write transaction.
        if (response.body() != null) {
            if (response.body().list != null && response.body().list.size() > 0) {
                Realm realm = Realm.getDefaultInstance();
                TransactionList transactionList = realm.where(TransactionList.class).equalTo("refNumber", refNumber).findFirst();
                if (transactionList != null) {
                    realm.beginTransaction();
                    transactionList.setStatus(response.body().list.get(0).getStatus());
                    realm.commitTransaction();
                    showStatus(transactionList.getStatus());
                }
                realm.close();
            }
        }
    }

    /**
     * The loading state goes through the context saved in onAttach, cast to
     * TransactionDetailsActivity, so this fragment must be hosted by that activity.
     */
    @Override
    public void onLoading(boolean loading) {
        ((TransactionDetailsActivity) context).onRefreshToggle(loading);

    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        this.context = context;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_transactiondetails, container, false);
        bindViews(view);
        // Must follow bindViews, because it writes into the views that bindViews looks up.
        loadTransaction();
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
    }


    @Override
    public void onTokenRefreshed(Response<JsonArrayResponse<RefreshTokenResponse>> response) {

    }

    /**
     * Sends the stored reference number; the answer arrives in onTransactionList, which updates
     * the stored status.
     */
    public void refreshStatus() {
        transactionPresenter.refreshTransactions(refNumber);
    }

    @Override
    public void onTransactionHistory(Response<JsonArrayResponse<TransactionHistory>> response) {

    }

    @Override
    public void onSessionExpired() {

    }

    @Override
    public void onMessage(String message) {

    }

    @Override
    public void onEmpty() {

    }
}
