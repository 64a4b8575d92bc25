/*
 * Shows the user's KYC verification status and the documents they have submitted. setupViews
 * chooses the status text and icon from the "status" intent extra, prepares the list, and asks
 * KycPresenter for the documents; onKyc then shows them through a new KycDocumentAdapter. When the
 * session expires, the token is refreshed and the fetch runs again if the refresh is tagged for
 * it. The loading and message callbacks leave the screen as it is.
 */
package com.syritor.ui.activities.wallet;

import android.app.Activity;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.syritor.R;
import com.syritor.callback.KycCallback;
import com.syritor.adapters.KycDocumentAdapter;
import com.syritor.model.repository.DataRepository;
import com.syritor.model.response.AddDocumentResponse;
import com.syritor.model.response.JsonArrayResponse;
import com.syritor.model.response.JsonObjectResponse;
import com.syritor.model.response.KYCByUser;
import com.syritor.model.response.RefreshTokenResponse;
import com.syritor.presenter.KycPresenter;
import com.syritor.presenter.TokenRefreshPresenter;
import com.syritor.util.AppPref;
import com.syritor.util.Constants;
import com.syritor.util.RecyclerViewMargin;

import java.util.ArrayList;
import java.util.Locale;

import retrofit2.Response;

public class KYCDetailsActivity extends AppCompatActivity implements KycCallback {

    private KycPresenter kycPresenter;
    private KycDocumentAdapter adapter;
    private RecyclerView recyclerView;
    private TokenRefreshPresenter loadingPresenter;

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_kycdetails);
        setupViews();

    }

    private void setupViews() {
        // Precondition: the launching intent carries a "status" extra, because the value is used
        // for comparison below without a null check.
        String status = getIntent().getStringExtra("status");

        loadingPresenter = new TokenRefreshPresenter();
        loadingPresenter.setView(this);

        kycPresenter = new KycPresenter();
        kycPresenter.setView(this);

        AppCompatTextView at = (AppCompatTextView) findViewById(R.id.ah_tvTitle);
        at.setText(getString(R.string.smsnotification));

        TextView tvCurrentStatus = (TextView) findViewById(R.id.kyc_tvCurrentStatus);
        TextView tvCurrentStatusMsg = (TextView) findViewById(R.id.kyc_tvCurrentStatusMsg);
        AppCompatImageView ivStatusIcon = (AppCompatImageView) findViewById(R.id.kyc_ivStatus);

        // Only "approved" and "submitted", in any letter case, change the header; any other value
        // keeps the layout's default text and icon.
        if (status.equalsIgnoreCase("approved")) {

            tvCurrentStatus.setText(getResources().getString(R.string.veri_success));
            tvCurrentStatusMsg.setText(getResources().getString(R.string.kyc_status_success_msg));
            ivStatusIcon.setImageResource(R.drawable.ic_succes_icon);
        } else if (status.equalsIgnoreCase("submitted")) {

            tvCurrentStatus.setText(getResources().getString(R.string.veri_pending));
            tvCurrentStatusMsg.setText(getResources().getString(R.string.kyc_status_submitted_msg));
            ivStatusIcon.setImageResource(R.drawable.ic_pending_icon);
        }


        recyclerView = (RecyclerView) findViewById(R.id.kyc_list);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        // The same 4dp dimension is used for both margin arguments of every list item.
        recyclerView.addItemDecoration(new RecyclerViewMargin(getResources().getDimensionPixelSize(R.dimen.dimen_4dp), getResources().getDimensionPixelSize(R.dimen.dimen_4dp)));

        // The fetch starts only after the RecyclerView has its layout manager, so onKyc can attach
        // an adapter straight away.
        kycPresenter.getKycDocs();
    }


    public void onBackClick(View view) {
        int id = view.getId();
        switch (id) {
            case R.id.ah_ibBack:
                // The header back button closes this screen directly with finish().
                finish();
                break;
        }
    }


    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public Activity getContext() {
        return this;
    }

    @Override
    public void onMessage(String message) {
    }

    @Override
    public void onLoading(boolean isShow) {
    }

    @Override
    public void onKyc(Response<JsonObjectResponse<KYCByUser>> response) {
        if (response.body() != null) {
            // A body whose status is false, or no body at all, leaves the list exactly as it was.
            if (response.body().status) {
                // If the response object or its KYC data is missing, list stays null and the
                // adapter is built with null.
                ArrayList list = null;
                if (response.body().object != null && response.body().object.getKycData() != null)
                    list = new ArrayList<>(response.body().object.getKycData().getKycDocument());
                // Every response supplies its list, and a new adapter shows it.
                adapter = new KycDocumentAdapter(KYCDetailsActivity.this, list);
                recyclerView.setAdapter(adapter);
            }
        }
    }

    @Override
    public void onDocuments(Response<JsonArrayResponse<AddDocumentResponse>> response) {
    }

    @Override
    public void onSessionExpired() {
        loadingPresenter.refreshToken();
    }

    @Override
    public void onTokenRefreshed(Response<JsonArrayResponse<RefreshTokenResponse>> response) {
        DataRepository.storeToken(response);
        // Only a refresh tagged "KYC_GETDOCS" runs the document fetch again; other tags just store
        // the new token.
        if(Constants.REFRESH_AUTHTOKEN_CALLBACK_API.equalsIgnoreCase("KYC_GETDOCS")) {
            kycPresenter.getKycDocs();
        }
    }

    @Override
    public void applyOverrideConfiguration(Configuration overrideConfiguration) {
        // On API 21 through 25, a saved language of "de" forces German and anything else forces
        // English; other API levels keep the incoming configuration.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && Build.VERSION.SDK_INT <= Build.VERSION_CODES.N_MR1) {
            if (AppPref.getSelectedLanguage() != null && AppPref.getSelectedLanguage().equalsIgnoreCase("de")) {
                overrideConfiguration.setLocale(Locale.GERMAN);
            } else
                overrideConfiguration.setLocale(Locale.ENGLISH);
        }
        super.applyOverrideConfiguration(overrideConfiguration);
    }
}
