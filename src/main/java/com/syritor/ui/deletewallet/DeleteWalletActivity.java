/*
 * Hosts the delete-wallet flow: sets the title, then places DeleteWalletFirstFragment in the auth
 * content frame, where the later steps replace one another.
 */
package com.syritor.ui.deletewallet;

import android.os.Bundle;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.syritor.R;
import com.syritor.ui.activities.ProgressActivity;
import com.syritor.util.FragmentHelper;

public class DeleteWalletActivity extends ProgressActivity {

    /**
     * DeleteWalletConfirmFragment.onLoading calls this while the delete request runs.
     */
    public void updateProgress(boolean isLoading) {
        if (isLoading)
            showProgress(false);
        else
            hideProgress();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // finish runs after whatever super.onBackPressed did, so back from any step leaves the
        // whole delete flow.
        finish();

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.delete_pin_activity);
        TextView tv = findViewById(R.id.tv_tittle);
        tv.setText(getString(R.string.delete_wallet));
        tv.setAllCaps(false);
        Fragment f = new DeleteWalletFirstFragment();
        FragmentHelper.replaceFragment(getSupportFragmentManager(), R.id.auth_content_frame, true, f);
    }
}
