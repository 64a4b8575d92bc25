/*
 * Hosts the wallet PIN flow in a single frame, starting with a TransactionPinFragment that gets
 * changepin=true when the launching intent carries that extra. onWalletBtnClick takes a clicked
 * view and passes it to the fragment now in the frame, but only if that fragment is the type that
 * handles the view's id, so clicks meant for a fragment that is not shown are dropped. Back closes
 * the activity with a slide-down animation.
 */
package com.syritor.ui.activities.wallet;

import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;

import com.syritor.R;
import com.syritor.fragments.wallet.ReceiveAddressFragment;
import com.syritor.fragments.wallet.SendCoinFragment;
import com.syritor.fragments.wallet.TransactionPinFragment;
import com.syritor.fragments.wallet.TransactionSuccessFragment;
import com.syritor.fragments.wallet.WalletFragment;
import com.syritor.ui.activities.ProgressActivity;
import com.syritor.util.FragmentHelper;

public class PinTransparentActivity extends ProgressActivity {

    @Override
    public void onBackPressed() {

        finish();
        // Called right after finish() to set the exit animation: the screen below stays still
        // while this one slides down.
        overridePendingTransition(R.anim.stay, R.anim.slide_down);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wallet_transparent);

        // Only the presence of "changepin" counts; the fragment always gets true, whatever value
        // the extra holds.
        if (getIntent().getExtras() != null && getIntent().hasExtra("changepin")) {
            TransactionPinFragment transactionPinFragment = new TransactionPinFragment();
            Bundle b = new Bundle();
            b.putBoolean("changepin", true);
            transactionPinFragment.setArguments(b);
            FragmentHelper.replaceFragment(this, R.id.wallet_frame, transactionPinFragment);
        } else {
            FragmentHelper.replaceFragment(this, R.id.wallet_frame, new TransactionPinFragment());
        }
    }

    public void onWalletBtnClick(View view) {
        // The current fragment is looked up once per click, and each case checks its type before
        // passing the view on.
        Fragment fragment = FragmentHelper.getFragment(this, R.id.wallet_frame);
        switch (view.getId()) {
            case R.id.wh_ivClose:
                onBackPressed();
                // This runs after onBackPressed has already called finish(); the shared
                // WalletFragment flag is still set because the method carries on to this line.
                WalletFragment.sendFlowActive = true;
                break;
            case R.id.fvtp_tvForgetPin:
                if (fragment instanceof TransactionPinFragment) {
                    ((TransactionPinFragment) fragment).onForgetPinClick(view);
                }
                break;
            case R.id.frt_tvCopyAddress:
            case R.id.frt_btnShare:
                if (fragment instanceof ReceiveAddressFragment)
                    ((ReceiveAddressFragment) fragment).onClick(view);
                break;
            case R.id.fts_btnDone:
            case R.id.fts_llViewDetails:
            case R.id.fts_llAddAddress:
                if (fragment instanceof TransactionSuccessFragment) {
                    ((TransactionSuccessFragment) fragment).onButtonClicked(view);
                }
                break;
            case R.id.fit_btnSend:
            case R.id.fit_ivAddressBook:
            case R.id.fit_edCoinAmount:
            case R.id.fit_tvCoinType:
            case R.id.fit_edUsdAmount:
            case R.id.fit_ivScan:
            case R.id.fit_ivPaste:
                if (fragment instanceof SendCoinFragment) {
                    ((SendCoinFragment) fragment).handleClick(view);
                }
                break;
        }
    }
}
