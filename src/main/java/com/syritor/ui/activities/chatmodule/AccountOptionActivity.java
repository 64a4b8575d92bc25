package com.syritor.ui.activities.chatmodule;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatTextView;

import com.syritor.R;
import com.syritor.model.repository.DataRepository;
import com.syritor.model.response.UserSettings;
import com.syritor.ui.activities.wallet.KYCActivity;
import com.syritor.ui.activities.wallet.KYCDetailsActivity;
import com.syritor.util.Constants;

/**
 * Account options, opened from the settings screens: chat privacy, and KYC. The KYC row opens
 * the status screen once documents are submitted or approved, and the document form otherwise.
 */
public class AccountOptionActivity extends AppCompatActivity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_account_option);
        ((AppCompatTextView) findViewById(R.id.ah_tvTitle)).setText(getString(R.string.account_setup));
        findViewById(R.id.rl_privacy).setOnClickListener(this);
        findViewById(R.id.rl_kyc).setOnClickListener(this);
    }

    public void onBackClick(View view) {
        onBackPressed();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.rl_privacy:
                startActivity(new Intent(this, ChatPrivacyActivity.class));
                break;
            case R.id.rl_kyc:
                openKyc();
                break;
        }
    }

    /**
     * The status set by a submit in this run (Constants.KycStatus) wins over the one stored with
     * the user's settings. "approved" and "submitted" open KYCDetailsActivity with that status;
     * no status, "rejected" or any other opens KYCActivity to send documents.
     */
    private void openKyc() {
        String status = Constants.KycStatus;
        if (status == null) {
            UserSettings settings = new DataRepository().getUserSettings();
            if (settings != null) {
                status = settings.getKycStatus();
            }
        }
        if (Constants.STATUS_APPROVED.equalsIgnoreCase(status) || Constants.STATUS_SUBMITTED.equalsIgnoreCase(status)) {
            Intent intent = new Intent(this, KYCDetailsActivity.class);
            intent.putExtra("status", status);
            startActivity(intent);
        } else {
            startActivity(new Intent(this, KYCActivity.class));
        }
    }
}
