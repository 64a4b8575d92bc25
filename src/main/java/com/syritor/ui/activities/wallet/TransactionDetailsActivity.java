/*
 * Shows one transaction, found by the reference number in the "key" intent extra, using the
 * transaction screen layout. It reads the record from Realm and copies it out so it stays readable
 * after the Realm closes. It then fills the direction icon, coin amount, counterpart text and USD
 * amount according to whether the record is a debit or a credit. Next it hosts a
 * TransactionDetailsFragment given the same reference number and colours the header for the coin
 * type. The refresh icon asks that fragment to refresh its status, and onRefreshToggle maps a show
 * flag onto the inherited progress display.
 */
package com.syritor.ui.activities.wallet;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import androidx.appcompat.widget.AppCompatImageButton;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;

import com.syritor.R;
import com.syritor.fragments.wallet.TransactionDetailsFragment;
import com.syritor.model.response.TransactionList;
import com.syritor.ui.activities.ProgressActivity;
import com.syritor.util.ChatUtils.ChatUtility;
import com.syritor.util.FragmentHelper;
import com.syritor.util.StringUtility;
import com.syritor.util.Utils;

import io.realm.Realm;

public class TransactionDetailsActivity extends ProgressActivity {

    private LinearLayout walletTypeLayout;
    private LinearLayout bottomSheetLayout;
    private AppCompatTextView titleText, usdAmountText, coinAmountText, recipientText;
    private AppCompatImageView scanImage;
    private AppCompatImageButton searchButton;
    private AppCompatImageView transferStateImage;
    private AppCompatImageView refreshImage;
    private TransactionDetailsFragment detailFragment;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_transaction);

        loadTransaction();
    }

    /**
     * Looks up all views and hides the bottom bar before reading the record. If the reference
     * number fails validation, no labels are filled and the activity stays open. If no record
     * matches, a message is shown and the activity finishes.
     */
    private void loadTransaction() {
        String refNumber = getIntent().getStringExtra("key");

        transferStateImage = findViewById(R.id.at_transfer_state);
        usdAmountText = findViewById(R.id.at_tvUsdBalance);
        coinAmountText = findViewById(R.id.at_tvCoinAmount);
        searchButton = findViewById(R.id.ah_ivSearch);
        scanImage = findViewById(R.id.ah_ivScan);
        titleText = findViewById(R.id.ah_tvTitle);
        bottomSheetLayout = findViewById(R.id.ll_bottom_sheet);
        recipientText = findViewById(R.id.at_tvsentTo);
        refreshImage = findViewById(R.id.ah_ivRefresh);
        walletTypeLayout = findViewById(R.id.ll_walletType);
        refreshImage.setVisibility(View.VISIBLE);
        setBottomBarVisibility(false);
        if (StringUtility.validateString(refNumber)) {
            Realm realm = Realm.getDefaultInstance();
            TransactionList list = realm
                    .where(com.syritor.model.response.TransactionList.class)
                    .equalTo("refNumber", refNumber)
                    .findFirst();
            if (list != null) {
                // Detaching the object keeps its getters usable after realm.close below.
                list = realm.copyFromRealm(list);
            }
            realm.close();

            setTitle(getString(R.string.transaction_details));

            if (list != null) {
                // Debit uses the debit amount parsed as a double, the send icon, the "send to"
                // string and a "-" before the USD amount. The counterpart is the name from
                // ChatUtility when the trimmed user name validates, and otherwise the to-address.
                if (list.isDebit()) {
                    transferStateImage.setImageResource(R.drawable.ic_send);
                    coinAmountText.setText(String.format("%s %s",
                            Utils.decimalFormatForBTCAndETH(Utils.getFormatedprice(Double.parseDouble(list.getDebitAmount()))),
                            list.getCoinType()));
                    recipientText.setText(String.format(getString(R.string.sendtostr),
                            StringUtility.validateString(list.getUserName().trim()) ?
                                    ChatUtility.getUserName(list.getUserName().trim(), this) :
                                    list.getToAddress()));
                    usdAmountText.setText("-" + String.format("%s%s", getString(R.string.dollar),
                            Utils.decimalFormatCommafy(
                                    Utils.getFormatedprice(list.getTotalUSD()))));

                } else {
                    transferStateImage.setImageResource(R.drawable.ic_receive);
                    coinAmountText.setText(String.format("%s %s",
                            Utils.decimalFormatForBTCAndETH(Utils.getFormatedprice(Double.parseDouble(list.getCreditAmount()))),
                            list.getCoinType()));
                    // Credit uses the receive string, with the same fallback from user name to
                    // to-address, and shows no minus sign.
                    recipientText.setText(String.format(getString(R.string.recievefromstr),
                            StringUtility.validateString(list.getUserName().trim()) ?
                                    ChatUtility.getUserName(list.getUserName().trim(), this) : list.getToAddress()));
                    usdAmountText.setText(String.format("%s%s",
                            getString(R.string.dollar),
                            Utils.decimalFormatCommafy(Utils.getFormatedprice(list.getTotalUSD()))));
                }

                detailFragment = new TransactionDetailsFragment();
                Bundle bundle = new Bundle();
                // The fragment gets the same reference number under the same "key" name.
                bundle.putString("key", refNumber);
                detailFragment.setArguments(bundle);
                FragmentHelper.replaceFragment(this, R.id.content_frame, detailFragment);
                // Coin types other than these four keep the layout's background colour.
                switch (list.getCoinType()){
                    case "BTC":
                        walletTypeLayout.setBackgroundColor(getResources().getColor(R.color.bg_bitcoin));
                        break;
                    case "GLAM":
                        walletTypeLayout.setBackgroundColor(getResources().getColor(R.color.bg_uss));
                        break;
                    case "DGLD":
                        walletTypeLayout.setBackgroundColor(getResources().getColor(R.color.bg_dgld));
                        break;
                    case "ETH":
                        walletTypeLayout.setBackgroundColor(getResources().getColor(R.color.bg_eth));
                        break;

                }

            } else {
                Utils.showMessage(getString(R.string.transaction_details_not_available));
                finish();
            }
        }
        // The listener is registered even when no fragment was created. The null check makes
        // clicks do nothing in that case.
        refreshImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (detailFragment != null) {
                    detailFragment.refreshStatus();
                }
            }
        });
    }

    public void onRefreshToggle(boolean show) {
        if (show) {
            showProgress(false);
        } else {
            hideProgress();
        }
    }

    /**
     * Uses GONE, so the hidden views give up their layout space.
     */
    public void setBottomBarVisibility(boolean visible) {
        bottomSheetLayout.setVisibility(visible ? View.VISIBLE : View.GONE);
        searchButton.setVisibility(visible ? View.VISIBLE : View.GONE);
        scanImage.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public void setTitle(String title) {
        titleText.setText(title);
    }

    /**
     * Reacts only to the back button's id. Clicks from any other view are ignored.
     */
    public void onBackClick(View view) {
        switch (view.getId()) {
            case R.id.ah_ibBack:
                onBackPressed();
                break;
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }
}
