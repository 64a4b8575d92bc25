/*
 * Runs as a scheduled job that downloads every wallet balance and saves the balances to the Realm
 * database. onStartJob keeps the parameters so the asynchronous callbacks can end the job later. A
 * stored list ends the job without retry and notifies observers of the wallet sync URI. A Realm
 * write error or a network failure ends the job with a retry request, and an unsuccessful body
 * ends it without one.
 */
package com.syritor.services.schedulars;

import android.app.job.JobParameters;
import android.app.job.JobService;
import android.net.Uri;

import com.syritor.api.ApiCallHelper;
import com.syritor.api.RetrofitClient;
import com.syritor.interfaces.api.WalletApiServices;
import com.syritor.model.response.JsonArrayResponse;
import com.syritor.model.response.WalletBalances;
import com.syritor.util.BasicUtils;
import com.syritor.util.Constants;

import io.realm.Realm;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class FetchBalanceService extends JobService {

    /**
     * Set in onStartJob and read by the network and Realm callbacks, which outlive that call.
     */
    private JobParameters jobParameters;
    public static final Uri walletSyncUri = Uri.parse("content://com.syritor.provider/wallet_sync#");

    @Override
    public boolean onStartJob(JobParameters jobParameters) {
        this.jobParameters = jobParameters;
        // Returning true tells the scheduler the job is still running until jobFinished is called.
        return fetchBalances();
    }

    /** Requests the balances when online; returns whether a request was made. */
    private boolean fetchBalances() {
        // When offline, no request is made and false is returned, so the job ends at once with no
        // retry.
        if (BasicUtils.isOnline(getBaseContext())) {
            ApiCallHelper.enqueueWithErrorHandling(RetrofitClient.getCachedApiService(WalletApiServices.class)
                    .getAllBalances(Constants.ALL), new Callback<JsonArrayResponse<WalletBalances>>() {
                @Override
                public void onResponse(Call<JsonArrayResponse<WalletBalances>> call, Response<JsonArrayResponse<WalletBalances>> response) {
                    // Only a body with status true and a non-null list is stored. Any other
                    // response finishes the job.
                    if (response.body() != null && response.body().status && response.body().list != null) {
                        // The instance opened here is closed in both the success and the error
                        // callback of the async transaction, before the job finishes.
                        Realm instance = Realm.getDefaultInstance();
                        instance.executeTransactionAsync(realm -> realm.insertOrUpdate(response.body().list), () -> {
                            instance.close();
                            finishSync();
                        }, error -> {
                            instance.close();
                            jobFinished(jobParameters, true);
                        });
                    } else {
                        jobFinished(jobParameters, false);
                    }
                }

                @Override
                public void onFailure(Call<JsonArrayResponse<WalletBalances>> call, Throwable t) {
                    jobFinished(jobParameters, true);
                }

                private void finishSync() {
                    jobFinished(jobParameters, false);
                    getContentResolver().notifyChange(Uri.withAppendedPath(walletSyncUri, "wallet_sync#"), null);
                }
            });
            return true;
        }
        return false;
    }

    @Override
    public boolean onStopJob(JobParameters jobParameters) {
        return false;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
