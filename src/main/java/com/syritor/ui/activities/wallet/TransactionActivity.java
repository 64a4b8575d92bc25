/*
 * Shows the transaction screen for one coin wallet. It reads the coin type from the launching
 * intent, colours the header, bottom sheet and buttons for that coin, shows the balance cached in
 * Realm, and puts a TransactionHistoryFragment in the content frame. Header and button clicks all
 * go through onBackClick, which opens the send/receive activity, the scanner after a camera
 * permission check, the date range picker or the price range dialog. Search and filter values go
 * to whatever fragment is in the content frame, but only when it is a TransactionHistoryFragment.
 * Presenter callbacks write fresh balances back to Realm and refresh the stored token, and several
 * exit paths set WalletFragment.sendFlowActive to true.
 */
package com.syritor.ui.activities.wallet;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatImageButton;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatSeekBar;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.fragment.app.Fragment;

import com.syritor.R;
import com.syritor.callback.KycCallback;
import com.syritor.callback.WalletInfoCallback;
import com.syritor.presenter.KycPresenter;
import com.syritor.presenter.TokenRefreshPresenter;
import com.syritor.presenter.WalletPresenter2;
import com.syritor.fragments.wallet.TransactionDetailsFragment;
import com.syritor.fragments.wallet.TransactionHistoryFragment;
import com.syritor.fragments.wallet.WalletFragment;
import com.syritor.model.repository.DataRepository;
import com.syritor.model.response.AddDocumentResponse;
import com.syritor.model.response.JsonArrayResponse;
import com.syritor.model.response.JsonObjectResponse;
import com.syritor.model.response.KYCByUser;
import com.syritor.model.response.RefreshTokenResponse;
import com.syritor.model.response.WalletAddress;
import com.syritor.model.response.WalletBalances;
import com.syritor.ui.activities.ProgressActivity;
import com.syritor.util.Constants;
import com.syritor.util.DateRangePickerFragment;
import com.syritor.util.FragmentHelper;
import com.syritor.util.Utils;
import com.gun0912.tedpermission.PermissionListener;
import com.gun0912.tedpermission.TedPermission;

import io.realm.Realm;

import java.util.List;

import retrofit2.Response;

/**
 * Acts as the view for three presenters, through WalletInfoCallback and KycCallback, and as the
 * listener for the date range picker it opens.
 */
public class TransactionActivity extends ProgressActivity implements DateRangePickerFragment.OnDateRangeSelectedListener,
        WalletInfoCallback, KycCallback {

    /**
     * Set to true in onCreate. Nothing in this class sets it back to false.
     */
    public static boolean transactionOpen;
    /**
     * Static, so a newly built price dialog reopens at the last slider position. It is written
     * only by the slider's change listener, which also stores 0 when the reset action moves the
     * slider back.
     */
    public static int priceProgress;

    private String logTag = this.getClass().getSimpleName();

    /**
     * Comes from the "walletIntentExtra" extra. applyCoinTheme calls equalsIgnoreCase on it, so it
     * must be set before initViews runs.
     */
    private String walletType;
    /**
     * Set only by applyCoinTheme, and only for the four coin types it recognises. It is appended
     * to balance and price labels and used as the Realm key in onBalances.
     */
    private String coinSymbol;
    private LinearLayout bottomSheetLayout, walletTypeLayout;
    private RelativeLayout filterLayout;

    private AppCompatTextView titleText, usdBalanceText, coinAmountText, dateRangeText, priceRangeText;
    private AppCompatImageView scanImage;
    private AppCompatImageButton searchButton;
    private AppCompatButton sendButton, receiveButton;
    private AppCompatEditText searchEditText;
    private WalletPresenter2 walletPresenter;
    private TokenRefreshPresenter balancePresenter;
    private TransactionHistoryFragment transactionListFragment;
    private KycPresenter detailPresenter;

    /**
     * On grant, opens the scanner with request code 1, and onActivityResult handles the result. On
     * denial, nothing happens here beyond the denial message set in requestCameraPermission.
     */
    private PermissionListener permissionListener = new PermissionListener() {

        @Override
        public void onPermissionGranted() {
            Intent intent = new Intent(TransactionActivity.this, ScannerActivity.class);
            startActivityForResult(intent, 1);
        }

        @Override
        public void onPermissionDenied(List<String> deniedPermissions) {

        }
    };
    /**
     * Reassigned each time the price dialog is built, so it always refers to the most recent
     * dialog's slider. resetPriceRange needs it to have been set.
     */
    AppCompatSeekBar priceRangeSeekBar;

    /**
     * Order matters here. The layout must be inflated before initViews looks up views, and
     * walletType must be read first because applyCoinTheme and the Realm balance query both use
     * it.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_transaction);
        walletType = getIntent().getStringExtra("walletIntentExtra");
        initViews();

        transactionOpen = true;
        //replace transaction fragment
        transactionListFragment = new TransactionHistoryFragment();
        // The fragment is also kept in a field, so onActivityResult can refresh it directly
        // without looking it up in the frame.
        FragmentHelper.replaceFragment(this, R.id.content_frame, transactionListFragment);

    }

    /**
     * TedPermission prompts for the camera permission if it is not granted yet, then reports the
     * outcome to permissionListener.
     */
    private void requestCameraPermission() {
        TedPermission.with(this)
                .setPermissionListener(permissionListener)
                .setDeniedMessage(getString(R.string.permission_denial_msg))
                .setPermissions(Manifest.permission.CAMERA)
                .check();
    }

    private void initViews() {
        detailPresenter = new KycPresenter();
        detailPresenter.setView(this);
        walletTypeLayout = findViewById(R.id.ll_walletType);
        bottomSheetLayout = findViewById(R.id.ll_bottom_sheet);
        filterLayout = findViewById(R.id.tf_rlFilter);

        usdBalanceText = findViewById(R.id.at_tvUsdBalance);
        coinAmountText = findViewById(R.id.at_tvCoinAmount);
        receiveButton = findViewById(R.id.at_btnReceive);
        sendButton = findViewById(R.id.at_btnSend);
        searchButton = findViewById(R.id.ah_ivSearch);
        scanImage = findViewById(R.id.ah_ivScan);
        searchEditText = findViewById(R.id.ah_edSearchview);
        titleText = findViewById(R.id.ah_tvTitle);
        // Must run after the header, bottom sheet and button views are found, because it colours
        // them. It also sets coinSymbol, which showBalances appends below.
        applyCoinTheme();
        priceRangeText = findViewById(R.id.tv_transaction_filter_price_range);
        dateRangeText = findViewById(R.id.tv_transaction_filter_date_range);
        // Reads the cached balance on the main thread. showBalances runs before close because the
        // managed Realm object can only be read while this Realm instance is open.
        Realm realm = Realm.getDefaultInstance();
        WalletBalances walletBalances = realm.where(com.syritor.model.response.WalletBalances.class)
                .equalTo("coinType", walletType)
                .findFirst();
        showBalances(walletBalances);
        realm.close();
        walletPresenter = new WalletPresenter2();
        walletPresenter.setView(this);
        balancePresenter = new TokenRefreshPresenter();
        balancePresenter.setView(this);
        searchEditText.setOnEditorActionListener((v, actionId, event) -> onSearchEditorAction(v, actionId, event));
    }

    /**
     * Reacts only to the keyboard's search action. An empty query also leaves search mode, and the
     * query is still passed to the history fragment even when it is empty. Both branches return
     * true, so every editor action is reported as consumed.
     */
    private boolean onSearchEditorAction(TextView v, int actionId, KeyEvent event) {
        if (actionId == EditorInfo.IME_ACTION_SEARCH) {
            Fragment fragment = FragmentHelper.getFragment(TransactionActivity.this, R.id.content_frame);
            Utils.hideVirtualKeyboard(TransactionActivity.this);
            if (searchEditText.getText().toString().isEmpty()) {
                toggleSearchMode(false);
            }
            if (fragment instanceof TransactionHistoryFragment) {
                ((TransactionHistoryFragment) fragment).searchTransactions(searchEditText.getText().toString());
            }
            return true;
        }
        return true;
    }

    /**
     * Handles the dialog's reset action. It reloads the list first, then zeroes the slider, and
     * finally restores the default label text.
     */
    private void resetPriceRange(View view) {
        Fragment fragment = FragmentHelper.getFragment(this, R.id.content_frame);
        if (fragment instanceof TransactionHistoryFragment) {
            ((TransactionHistoryFragment) fragment).refreshTransactions();
        }
        // Moving a slider that is above zero back to 0 fires onProgressChanged. That listener
        // stores 0 in priceProgress, writes a formatted zero label and refreshes the list a second
        // time.
        if (priceRangeSeekBar.getProgress() > 0) {
            priceRangeSeekBar.setProgress(0);

        }
        // Overwrites the formatted zero label that the listener just wrote with the default
        // placeholder text.
        priceRangeText.setText(getString(R.string.price_range));
    }

    /**
     * Builds a new dialog on every call. The slider and its label start from the static
     * priceProgress, so a stored 40 reopens at 40 with the text Utils.getFormatedProgress(40) plus
     * the coin symbol.
     */
    private void showPriceRangeDialog() {
        View view = LayoutInflater.from(this).inflate(R.layout.price_range_dialog, null, false);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        ImageView close = view.findViewById(R.id.iv_dialog_price_range_close);
        AppCompatTextView currentRange = view.findViewById(R.id.tv_dialog_price_range_current_range);
        priceRangeSeekBar = view.findViewById(R.id.skb_dialog_price_range_seekbar);
        TextView okView = view.findViewById(R.id.tv_dialog_price_range_ok);
        TextView resetRange = view.findViewById(R.id.tv_dialog_price_range_reset);
        builder.setView(view);

        currentRange.setText(Utils.getFormatedProgress(priceProgress) + coinSymbol);
        priceRangeSeekBar.setProgress(priceProgress);
        priceRangeSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Runs for every change, including programmatic ones. It updates the shared value
                // and both labels and reloads the list at once, so dragging refreshes the list at
                // each step.
                priceProgress = progress;
                priceRangeSeekBar.setProgress(progress);
                String priceRange = Utils.getFormatedProgress(progress) + coinSymbol;
                currentRange.setText(priceRange);
                priceRangeText.setText(priceRange);
                Fragment fragment = FragmentHelper.getFragment(TransactionActivity.this, R.id.content_frame);
                if (fragment instanceof TransactionHistoryFragment) {
                    ((TransactionHistoryFragment) fragment).refreshTransactions();
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
        AlertDialog alertDialog = builder.create();
        // Close and OK both just dismiss the dialog, because the listener has already applied the
        // chosen value.
        close.setOnClickListener(v -> {
            alertDialog.dismiss();
        });
        resetRange.setOnClickListener((view1) -> resetPriceRange(view1));
        okView.setOnClickListener((view2) -> alertDialog.dismiss());
        alertDialog.show();
    }

    /**
     * A null argument means there is no cached row for this coin, and the labels keep their layout
     * text. The USD label is the dollar string, the comma-grouped total, a space, Constants.USD
     * and a trailing space. The coin label is a leading space, the formatted balance, a space and
     * the coin symbol.
     */
    private void showBalances(WalletBalances walletBalances) {
        if (walletBalances != null) {
            usdBalanceText.setText(String.format("%s%s",
                    getString(R.string.dollar),
                    Utils.decimalFormatCommafy(Utils.getFormatedAmount(walletBalances.getTotalUSD()))) + ' ' + Constants.USD + ' ');
            coinAmountText.setText(' ' + String.format("%s", Utils.decimalFormatForBTCAndETH(Utils.getFormatedAmountBTC(walletBalances.getBalance()))) + ' ' +
                    coinSymbol);
        }
    }

    /**
     * The title uses the raw walletType, while coinSymbol gets a fixed upper-case value, so a type
     * of "btc" gives the title "btc" plus the wallet string but the symbol "BTC". Any unmatched
     * type keeps the layout colours and leaves coinSymbol unset.
     */
    private void applyCoinTheme() {
        setTitle(String.format("%s %s", walletType, getString(R.string.wallet)));

        setScanAndSearchVisibility(true, true);
        if (walletType.equalsIgnoreCase("GLAM")) {
            coinSymbol = "GLAM";
            walletTypeLayout.setBackgroundColor(getResources().getColor(R.color.bg_uss));
            bottomSheetLayout.setBackgroundColor(getResources().getColor(R.color.bg_uss));
            receiveButton.setBackgroundColor(getResources().getColor(R.color.bg_uss_btn));
            sendButton.setBackgroundColor(getResources().getColor(R.color.bg_uss_btn));

        } else if (walletType.equalsIgnoreCase("DGLD")) {
            coinSymbol = "DGLD";
            walletTypeLayout.setBackgroundColor(getResources().getColor(R.color.bg_dgld));
            bottomSheetLayout.setBackgroundColor(getResources().getColor(R.color.bg_dgld));
            receiveButton.setBackgroundColor(getResources().getColor(R.color.bg_dgld_btn));
            sendButton.setBackgroundColor(getResources().getColor(R.color.bg_dgld_btn));

        } else if (walletType.equalsIgnoreCase("BTC")) {
            coinSymbol = "BTC";
            walletTypeLayout.setBackgroundColor(getResources().getColor(R.color.bg_bitcoin));
            bottomSheetLayout.setBackgroundColor(getResources().getColor(R.color.bg_bitcoin));
            receiveButton.setBackgroundColor(getResources().getColor(R.color.bg_bitcoin_btn));
            sendButton.setBackgroundColor(getResources().getColor(R.color.bg_bitcoin_btn));

        } else if (walletType.equalsIgnoreCase("ETH")) {
            coinSymbol = "ETH";
            walletTypeLayout.setBackgroundColor(getResources().getColor(R.color.bg_eth));
            bottomSheetLayout.setBackgroundColor(getResources().getColor(R.color.bg_eth));
            receiveButton.setBackgroundColor(getResources().getColor(R.color.bg_eth_btn));
            sendButton.setBackgroundColor(getResources().getColor(R.color.bg_eth_btn));
        }
    }

    /**
     * Enabling shows and focuses the field, raises the keyboard and hides the title and search
     * icon. Disabling restores them but does not hide the keyboard itself.
     */
    private void toggleSearchMode(boolean enable) {
        if (enable) {
            searchEditText.setVisibility(View.VISIBLE);
            searchEditText.requestFocus();
            Utils.showVirtualKeyboard(this, searchEditText);
            titleText.setVisibility(View.GONE);
            searchButton.setVisibility(View.GONE);
        } else {
            searchEditText.setVisibility(View.GONE);
            searchButton.setVisibility(View.VISIBLE);
            titleText.setVisibility(View.VISIBLE);
        }

    }

    /**
     * The argument is sent as "walletIntent". Any value other than "receiveToken" counts as a send
     * and gets the send flag. Request code 999 makes onActivityResult refresh the history when the
     * result is not cancelled.
     */
    private void openWalletTransparent(String intent) {
        Intent intentToSend = new Intent(TransactionActivity.this, WalletTransparentActivity.class);
        intentToSend.putExtra("walletIntent",
                intent);
        intentToSend.putExtra("walletIntentExtra",
                coinSymbol);
        if (!intent.equalsIgnoreCase("receiveToken")) {
            intentToSend.putExtra("is_come_to_transaction_activity_send", true);
        } else {
            intentToSend.putExtra("is_come_to_transaction_activity_receive", true);
        }
        startActivityForResult(intentToSend, 999);
        overridePendingTransition(R.anim.slide_up, R.anim.stay);
    }

    /**
     * One click handler that switches on the clicked view's id. Ids not listed here are ignored.
     */
    public void onBackClick(View view) {
        switch (view.getId()) {
            case R.id.ah_ibBack:
                onBackPressed();
                WalletFragment.sendFlowActive = true;
                break;
            case R.id.ah_ivSearch:
                // The search icon shows or hides the filter bar and the search field together,
                // depending on whether the filter bar is currently visible.
                if (filterLayout.getVisibility() == View.VISIBLE) {
                    titleText.setVisibility(View.VISIBLE);
                    filterLayout.setVisibility(View.GONE);
                    searchEditText.setVisibility(View.GONE);
                } else {
                    titleText.setVisibility(View.GONE);
                    filterLayout.setVisibility(View.VISIBLE);
                    searchEditText.setVisibility(View.VISIBLE);
                }
                break;
            case R.id.at_btnReceive:
                openWalletTransparent("receiveToken");
                break;
            case R.id.at_btnSend:
                openWalletTransparent("sendToken");
                break;
            case R.id.ah_ivScan:
                requestCameraPermission();
                break;
            case R.id.tf_ivDateRange:
                DateRangePickerFragment.newInstance(this, false)
                        .show(getSupportFragmentManager(), DateRangePickerFragment.class.getSimpleName());
                break;
            case R.id.tv_transaction_filter_price_range:
                showPriceRangeDialog();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any cancelled result is ignored, whichever request code it carries.
        if (resultCode == RESULT_CANCELED) {
            return;
        }
        switch (requestCode) {
            case 999:
                transactionListFragment.refreshTransactions();
                break;
            case 1: // returned from the scanner
                // A successful scan opens the send flow by simulating a Send click, which runs the
                // same onBackClick path as a real tap.
                sendButton.performClick();
                break;
        }
    }

    /**
     * From the history list, back closes the activity. From the detail fragment, it shows the
     * bottom sheet again and then pops back. Anything else uses the default back handling.
     */
    @Override
    public void onBackPressed() {
        WalletFragment.sendFlowActive = true;
        Fragment fragment = FragmentHelper.getFragment(TransactionActivity.this, R.id.content_frame);
        if (fragment instanceof TransactionHistoryFragment) {
            finish();
        } else if (fragment instanceof TransactionDetailsFragment) {
            setBottomSheetVisibility(true);
            super.onBackPressed();
        } else {
            super.onBackPressed();
        }
    }

    public String getWalletType() {
        return walletType;
    }

    /**
     * Uses INVISIBLE, so the hidden views keep their layout space.
     */
    public void setBottomSheetVisibility(boolean visible) {
        bottomSheetLayout.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
        searchButton.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
        scanImage.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
    }

    /**
     * Finds the cached row by coinSymbol and writes the balance and USD total from the first list
     * entry inside a Realm write transaction. If anything before the commit throws, the finally
     * block cancels the open transaction, and it always closes the Realm.
     */
    @Override
    public void onBalances(Response<JsonArrayResponse<WalletBalances>> response) {
        Realm realm = Realm.getDefaultInstance();
        WalletBalances walletBalances = realm.where(com.syritor.model.response.WalletBalances.class)
                .equalTo("coinType", coinSymbol)
                .findFirst();
        realm.beginTransaction();
        try {
            walletBalances.setBalance(response.body().list.get(0).getCurrentBalance());
            walletBalances.setTotalUSD(response.body().list.get(0).getTotalUSD());
            showBalances(walletBalances);
            realm.commitTransaction();
        } finally {
            if (realm.isInTransaction()) {
                realm.cancelTransaction();
            }
            realm.close();
        }

    }


    /**
     * The scan icon is removed with GONE, but the search icon uses INVISIBLE, so the search slot
     * keeps its space.
     */
    public void setScanAndSearchVisibility(boolean isSearchVisible, boolean isScanVisible) {
        if (isScanVisible) {
            scanImage.setVisibility(View.VISIBLE);
        } else {
            scanImage.setVisibility(View.GONE);
        }
        if (isSearchVisible) {
            searchButton.setVisibility(View.VISIBLE);
        } else {
            searchButton.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Writes to the custom header text view instead of the window title.
     */
    public void setTitle(String title) {
        titleText.setText(title);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Set in both onStop and onDestroy, so the flag is set however this screen is left.
        WalletFragment.sendFlowActive = true;
    }

    @Override
    protected void onStop() {
        super.onStop();
        WalletFragment.sendFlowActive = true;
    }

    @Override
    public Activity getContext() {
        return this;
    }

    @Override
    public void onWalletAddress(JsonArrayResponse<WalletAddress> response) {

    }

    @Override
    public void onLoading(boolean isLoading) {
    }

    @Override
    public void onTokenRefreshed(Response<JsonArrayResponse<RefreshTokenResponse>> response) {
        DataRepository.storeToken(response);
    }

    @Override
    public void onSessionExpired() {
        // Session expiry triggers a token refresh, and onTokenRefreshed stores the new token.
        balancePresenter.refreshToken();
    }

    @Override
    public void onMessage(String message) {

    }

    @Override
    public void onDocuments(Response<JsonArrayResponse<AddDocumentResponse>> response) {

    }

    @Override
    public void onKyc(Response<JsonObjectResponse<KYCByUser>> response) {

    }

    /**
     * The picker gives zero-based months, hence the +1. Start day 5 with month index 2 in year Y
     * shows "5-3-Y" and filters from "Y-3-5", without zero padding.
     */
    @Override
    public void onDateRangeSelected(int startDay, int startMonth, int startYear,
                                    int endDay, int endMonth, int endYear) {
        String range = String.format("%s-%s-%s to %s-%s-%s", startDay, startMonth + 1, startYear, endDay, endMonth + 1, endYear);
        dateRangeText.setText(range);
        Fragment fragment = FragmentHelper.getFragment(this, R.id.content_frame);
        if (fragment instanceof TransactionHistoryFragment) {
            ((TransactionHistoryFragment) fragment).filterByDateRange(startYear + "-" + (startMonth + 1) + "-" + startDay,
                    endYear + "-" + (endMonth + 1) + "-" + endDay);
        }
    }
}
