/*
 * Hosts the wallet send or receive screen in one frame, picked once in onCreate from the launching
 * intent, and holds balance, amount text, address and label for the hosted fragments to read and
 * write through the getters and setters. onCreate places either SendCoinFragment or
 * ReceiveAddressFragment in the wallet frame, with the coin abbreviation and an entry flag as
 * arguments. onWalletBtnClick routes clicks by view id to whichever fragment fills the frame at
 * that moment, forwarding only when its type matches. Back on the send or receive screen and the
 * close button both finish the activity with a slide-down animation and set the static
 * WalletFragment.sendFlowActive flag.
 */
package com.syritor.ui.activities.wallet;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.syritor.R;
import com.syritor.fragments.wallet.ReceiveAddressFragment;
import com.syritor.fragments.wallet.SendCoinFragment;
import com.syritor.fragments.wallet.TransactionPinFragment;
import com.syritor.fragments.wallet.TransactionSuccessFragment;
import com.syritor.fragments.wallet.WalletFragment;
import com.syritor.ui.activities.ProgressActivity;
import com.syritor.util.Constants;
import com.syritor.util.FragmentHelper;

public class WalletTransparentActivity extends ProgressActivity {
    private static final String TAG = WalletTransparentActivity.class.getSimpleName();
    /**
     * These four fields keep their starting values (zero, "0" and empty strings) until a fragment
     * calls the matching setter; the activity itself never changes them.
     */
    private double balance = 0D;
    private String amountText = "0";
    private String address = "";
    private String label = "";
    /**
     * Set in onCreate from the "walletIntentExtra" extra, so it is null before onCreate or when
     * that extra is absent.
     */
    private String coinAbbr;

    /**
     * getUsername and getDisplayName read this same intent, and getStringExtra gives null when the
     * extra is missing, so their values mean something only when this returns true.
     */
    public boolean hasUsername() {
        return getIntent().hasExtra(Constants.CHAT_WALLET_USERNAME);
    }

    public void updateProgress(boolean isLoading) {
        if (isLoading)
            showProgress(false);
        else
            hideProgress();
    }

    public double getBalance() {
        return balance;
    }

    public String getAddress() {
        return address;
    }

    public String getLabel() {
        return label;
    }

    public String getDisplayName() {
        return getIntent().getStringExtra(Constants.CHAT_WALLET_DISPLAYNAME);
    }

    public String getAmountText() {
        return amountText;
    }

    public String getUsername() {
        return getIntent().getStringExtra(Constants.CHAT_WALLET_USERNAME);
    }

    public String getCoinAbbr() {
        return coinAbbr;
    }

    public void setBalance(double balance) {
        this.balance = balance;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public void setAmountText(String amountText) {
        this.amountText = amountText;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        // The fragment in the wallet frame decides how back behaves.
        Fragment f = FragmentHelper.getFragment(this, R.id.wallet_frame);
        // Back is ignored on the transaction success screen
        if (f instanceof TransactionSuccessFragment)
            return;
        // These are the screens onCreate places, so back here closes the activity instead of
        // popping the back stack.
        if (f instanceof ReceiveAddressFragment || f instanceof SendCoinFragment) {
            finish();
            overridePendingTransition(R.anim.stay, R.anim.slide_down);
            // Same exit as the wh_ivClose case in onWalletBtnClick, including setting the static
            // flag on WalletFragment.
            WalletFragment.sendFlowActive = true;
        } else {
            FragmentManager fm = getSupportFragmentManager();
            // Any other fragment in the frame goes back to the previous back-stack entry.
            fm.popBackStack();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wallet_transparent);
        // This extra is required: it has no default, and equalsIgnoreCase is called on it directly
        // below.
        String walletIntent = getIntent().getStringExtra("walletIntent");
        coinAbbr = getIntent().getStringExtra("walletIntentExtra");
        boolean send = getIntent().getBooleanExtra("is_come_to_transaction_activity_send", false);
        boolean receive = getIntent().getBooleanExtra("is_come_to_transaction_activity_receive", false);
        Fragment f;
        // Only "sendToken" in any letter case opens the send screen; for example "SENDTOKEN"
        // sends, while "receive" or any other value opens the receive screen.
        if (walletIntent.equalsIgnoreCase("sendToken")) {
            f = new SendCoinFragment();
            Bundle b = new Bundle();
            b.putString(Constants.COIN_ABBR, coinAbbr);
            // The intent's send flag is forwarded under a different key, so the fragment must read
            // is_come_to_WalletTransparentActivity_send rather than the intent's key.
            b.putBoolean("is_come_to_WalletTransparentActivity_send", send);
            f.setArguments(b);
            FragmentHelper.replaceFragment(this, R.id.wallet_frame, f);
        } else {
            f = new ReceiveAddressFragment();
            Bundle b = new Bundle();
            b.putString(Constants.COIN_ABBR, coinAbbr);
            b.putBoolean("is_come_to_WalletTransparentActivity_receive", receive);
            f.setArguments(b);
            FragmentHelper.replaceFragment(this, R.id.wallet_frame, f);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    /**
     * The fragment is looked up once, before the switch, and each case forwards only when it has
     * the expected type, so a click arriving after the screen changed is dropped.
     */
    public void onWalletBtnClick(View view) {
        Fragment f = FragmentHelper.getFragment(this, R.id.wallet_frame);
        switch (view.getId()) {
            case R.id.wh_ivClose:
                finish();
                overridePendingTransition(R.anim.stay, R.anim.slide_down);
                WalletFragment.sendFlowActive = true;
                break;
            case R.id.fts_btnDone:
            case R.id.fts_llViewDetails:
            case R.id.fts_llAddAddress:
                if (f instanceof TransactionSuccessFragment)
                    ((TransactionSuccessFragment) f).onButtonClicked(view);
                break;
            case R.id.txtBTC:
            case R.id.txtUSS:
                if (f instanceof ReceiveAddressFragment)
                    ((ReceiveAddressFragment) f).onClick(view);
                break;
            case R.id.fit_ivScan:
            case R.id.fit_ivAddressBook:
            case R.id.fit_ivPaste:
            case R.id.fit_btnSend:
            case R.id.ll_coin_type:
            case R.id.fit_tvCoinType:
            case R.id.fit_edCoinAmount:
            case R.id.fit_edUsdAmount:
                // The send-form ids go to SendCoinFragment.handleClick; if the receive screen is
                // showing instead, the same ids go to its onCoinTypeClick.
                if (f instanceof SendCoinFragment)
                    ((SendCoinFragment) f).handleClick(view);
                else if (f instanceof ReceiveAddressFragment)
                    ((ReceiveAddressFragment) f).onCoinTypeClick(view);
                break;

            case R.id.txtETH:
                if (f instanceof ReceiveAddressFragment)
                    ((ReceiveAddressFragment) f).onClick(view);
                break;

            case R.id.fvtp_tvForgetPin:
                if (f instanceof TransactionPinFragment)
                    ((TransactionPinFragment) f).onForgetPinClick(view);
                break;

            case R.id.ll_copy:
            case R.id.frt_btnShare:
            case R.id.frt_tvCopyAddress:
                if (f instanceof ReceiveAddressFragment)
                    ((ReceiveAddressFragment) f).onClick(view);
                break;
        }
    }
}
