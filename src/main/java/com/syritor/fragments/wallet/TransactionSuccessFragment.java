/*
 * Shows the result screen after a wallet send. onCreateView finds the sent transaction in Realm by
 * the id in the arguments, copies it out, and fills in the amount, the recipient and the colours
 * for its coin. The Done button pops the back stack, subtracts the sent amount from the stored
 * balance in the background, and returns to the host activity a result with a combined message,
 * the reference number and the transaction as JSON. populateViews sets the transaction and
 * recipient fields, and the click handlers read them.
 */
package com.syritor.fragments.wallet;

import android.app.Activity;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.fragment.app.FragmentManager;

import com.syritor.R;
import com.syritor.model.response.TransactionList;
import com.syritor.model.response.WalletBalances;
import com.syritor.ui.activities.wallet.TransactionDetailsActivity;
import com.syritor.ui.activities.wallet.WalletTransparentActivity;
import com.syritor.util.BaseUtil;
import com.syritor.util.ChatUtils.ChatUtility;
import com.syritor.util.Constants;
import com.syritor.util.StringUtility;
import com.syritor.util.Utils;
import com.syritor.chat.list.BaseFragment;

import io.realm.Realm;

import java.util.Objects;

public class TransactionSuccessFragment extends BaseFragment {

    /**
     * A detached copy of the sent transaction; null when the arguments are missing or no row
     * matches.
     */
    private TransactionList transaction;
    /**
     * The display name resolved for the transaction's user, or the destination address when there
     * is no user name.
     */
    private String recipient;

    private static final String TAG = TransactionSuccessFragment.class.getSimpleName();
    /**
     * Reads the stored balance row for the transaction's coin and throws NullPointerException if
     * none exists. It subtracts the debit and its USD value, e.g. balance 1.5 minus debit "0.2"
     * gives 1.3, and writes the row back in the background. The Realm is closed in both callbacks
     * because the write still uses it, and each callback then finishes the activity.
     */
    private void updateWalletBalance() {

        Realm realm = Realm.getDefaultInstance();
        WalletBalances walletBalances = realm.where(WalletBalances.class)
                .equalTo("coinType", transaction.getCoinType()).findFirst();
        Objects.requireNonNull(walletBalances);
        // A detached copy can have its setters called outside a write transaction.
        WalletBalances walletBalanceManaged = realm.copyFromRealm(walletBalances);
        if (walletBalanceManaged == null)
            return;

        // parseDouble throws NumberFormatException when the debit text is not a number.
        double updatedBalance = walletBalanceManaged.getBalance() - Double.parseDouble(transaction.getDebitAmount());
        walletBalanceManaged.setTotalUSD(walletBalanceManaged.getTotalUSD() - transaction.getTotalUSD());
        walletBalanceManaged.setBalance(updatedBalance);

        realm.executeTransactionAsync(realm1 -> realm1.insertOrUpdate(walletBalanceManaged),
                () -> {
                    realm.close();
                    finishActivity();
                },
                throwable -> {
                    realm.close();
                    onBalanceUpdateError(throwable);
                });
    }

    private void populateViews(View view) {

        ((AppCompatTextView) view.findViewById(R.id.wh_tvHeader)).setText(getString(R.string.success));
        TextView transactionStatus = view.findViewById(R.id.transaction_status);
        TextView transactionStatusName = view.findViewById(R.id.transaction_status_name);
        LinearLayout addAddressLayout = view.findViewById(R.id.fts_llAddAddress);
        Button viewDetails = view.findViewById(R.id.fts_btnDone);
        ImageView transactiondetailsImage = ((AppCompatImageView) view.findViewById(R.id.iv_transactiondetails));
        ImageView addcontactImageView = ((AppCompatImageView) view.findViewById(R.id.iv_addcontact));
        try {
            int result;
            Bundle bundle = getArguments();
            if (bundle != null) {
                String transactionID = bundle.getString(Constants.TRANSACTION_ID);
                bundle.get(Constants.COIN_ABBR);
                Realm realm = Realm.getDefaultInstance();
                TransactionList found = realm
                        .where(TransactionList.class)
                        .equalTo("refNumber", transactionID)
                        .findFirst();
                // Copied before the Realm closes so the fields stay readable afterwards.
                transaction = found != null ? realm.copyFromRealm(found) : null;
                realm.close();
                if (transaction != null && transaction.isValid()) {
                    // When the user name passes StringUtility.validateString, the recipient is the
                    // name ChatUtility resolves for it, capitalized, and the add-contact row hides
                    // if that name differs from the raw user name. Otherwise the destination
                    // address is shown and the row hides.
                    if (StringUtility.validateString(transaction.getUserName().trim())) {
                        recipient = Utils.capitalized(ChatUtility
                                .getUserName(transaction.getUserName().trim(),
                                        getActivity()));
                        if (!recipient.equalsIgnoreCase(transaction.getUserName().trim())) {
                            addAddressLayout.setVisibility(View.GONE);
                        }
                    } else {
                        recipient = transaction.getToAddress();
                        addAddressLayout.setVisibility(View.GONE);
                    }


                    // %f prints the debit with six decimals and %.4f the USD value with four, e.g.
                    // debit "0.5" of ETH worth 1234.5 gives " 0.500000 ETH (1234.5000 ", then the
                    // usd string and ")".
                    transactionStatus.setText(String.format(" %f %s (%.4f "
                                    + getString(R.string.usd)
                                    + ")",
                            Double.parseDouble(transaction.getDebitAmount()),
                            transaction.getCoinType(),
                            transaction.getTotalUSD()));
                    transactionStatusName.setText(String.format("to %s", recipient));

                    // The coin type is mapped to an index, which then picks the colours; any other
                    // coin keeps the layout's default colours.
                    switch (transaction.getCoinType()) {
                        /*Coin Ethereum*/
                        case "ETH":
                            result = 0;
                            break;
                        /*Coin BIT*/
                        case "BTC":
                            result = 1;
                            break;
                        case "GLAM":
                            result = 2;
                            break;
                        case "DGLD":
                            result = 3;
                            break;
                        default:
                            result = -1;
                            break;
                    }
                    switch (result) {
                        /*Coin Ethereum*/
                        case 0:
                            transactionStatusName.setTextColor(getResources().getColor(R.color.bg_eth));
                            transactionStatus.setTextColor(getResources().getColor(R.color.bg_eth));
                            viewDetails.setBackgroundColor(getResources().getColor(R.color.bg_eth_btn));
                            transactiondetailsImage.setImageTintList(ColorStateList.valueOf(getResources().getColor(R.color.bg_eth)));
                            addcontactImageView.setImageTintList(ColorStateList.valueOf(getResources().getColor(R.color.bg_eth)));
                            break;
                        /*Coin BIT*/
                        case 1:
                            transactionStatusName.setTextColor(getResources().getColor(R.color.bg_bitcoin));
                            transactionStatus.setTextColor(getResources().getColor(R.color.bg_bitcoin));
                            viewDetails.setBackgroundColor(getResources().getColor(R.color.bg_bitcoin_btn));
                            transactiondetailsImage.setImageTintList(ColorStateList.valueOf(getResources().getColor(R.color.bg_bitcoin)));
                            addcontactImageView.setImageTintList(ColorStateList.valueOf(getResources().getColor(R.color.bg_bitcoin)));
                            break;
                        case 2:
                            transactionStatusName.setTextColor(getResources().getColor(R.color.bg_uss));
                            transactionStatus.setTextColor(getResources().getColor(R.color.bg_uss));
                            viewDetails.setBackgroundColor(getResources().getColor(R.color.bg_uss_btn));
                            transactiondetailsImage.setImageTintList(ColorStateList.valueOf(getResources().getColor(R.color.bg_uss)));
                            addcontactImageView.setImageTintList(ColorStateList.valueOf(getResources().getColor(R.color.bg_uss)));
                            break;
                        case 3:
                            transactionStatusName.setTextColor(getResources().getColor(R.color.bg_dgld));
                            transactionStatus.setTextColor(getResources().getColor(R.color.bg_dgld));
                            viewDetails.setBackgroundColor(getResources().getColor(R.color.bg_dgld_btn));
                            transactiondetailsImage.setImageTintList(ColorStateList.valueOf(getResources().getColor(R.color.bg_dgld)));
                            addcontactImageView.setImageTintList(ColorStateList.valueOf(getResources().getColor(R.color.bg_dgld)));
                            break;
                        default:
                            break;
                    }
                }
            }
        } catch (Exception exception) {
            exception.printStackTrace();
        }


    }

    private void finishActivity() {
        if (getActivity() != null) {
            getActivity().finish();
        }
    }

    /**
     * A failed balance write ends the screen the same way a successful one does; the throwable is
     * not reported.
     */
    private void onBalanceUpdateError(Throwable throwable) {
        if (getActivity() != null) {
            getActivity().finish();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_transactionsuccess, container, false);
        populateViews(view);
        return view;
    }

    public void addRecipientContact(){
        // Passes an empty first argument along with the recipient shown on this screen.
        ChatUtility.addContact(getActivity(), "", recipient);
    }

    public void onButtonClicked(View view) {

        // Dispatches by view id, using the transaction and recipient fields that populateViews
        // set.
        switch (view.getId()) {

            case R.id.fts_llViewDetails:
                try {
                    Intent intent = new Intent(getActivity(), TransactionDetailsActivity.class);
                    // A null transaction throws here, and the exception is caught.
                    intent.putExtra("key", transaction.getRefNumber());
                    startActivity(intent);
                } catch (Exception exception) {
                    exception.printStackTrace();
                }
                break;
            case R.id.fts_btnDone:
                if (getActivity() != null) {
                    FragmentManager supportFragmentManager = getActivity().getSupportFragmentManager();
                    // popBackStack only schedules a pop, so the entry count stays the same during
                    // the loop and one pop is queued per entry.
                    for (int i = 0; i < supportFragmentManager.getBackStackEntryCount(); i++) {
                        supportFragmentManager.popBackStack();
                    }
                    // The balance write runs in the background and finishes the activity when it
                    // completes; the code below sets the result and finishes the activity straight
                    // away.
                    updateWalletBalance();
                    // The cast assumes the host is a WalletTransparentActivity; any other host
                    // throws ClassCastException.
                    WalletTransparentActivity activity = (WalletTransparentActivity) getActivity();
                    Intent intent = new Intent();
                    // The message joins the reference number, the debit with its coin in upper
                    // case, and the host's balance with the coin, using two fixed separator
                    // strings, e.g. "R1", separator, "0.2 ETH", separator, "1.5 ETH".
                    intent.putExtra(Constants.CHAT_WALLET_SUCCESS_MESSAGE,
                            transaction.getRefNumber() + "__CRYPT@_@UT@_SEP@AR@T@R__"
                                    + transaction.getDebitAmount() + " "
                                    + transaction.getCoinType()
                                    .toUpperCase() + "__CRYPT@_@UT_@rigin@l_Amt_S3P@R@T@R__"
                                    + activity.getBalance() + " "
                                    + transaction.getCoinType().toUpperCase());
                    intent.putExtra(Constants.CHAT_WALLET_TRANSACTION_REF, transaction.getRefNumber());
                    // The whole transaction goes with the crypto message, for the receiver to store.
                    intent.putExtra(Constants.CHAT_WALLET_VIEW_TRANSACTION_DETAILS, BaseUtil.jsonFromModel(transaction));
                    activity.setResult(Activity.RESULT_OK, intent);
                    activity.finish();
                }
                break;
            case R.id.fts_llAddAddress:
                addRecipientContact();
                break;
        }

    }

}
