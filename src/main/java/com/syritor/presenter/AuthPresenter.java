/*
 * Presenter that holds an AuthApiService built by RetrofitClient and declares no methods beyond
 * those of BasePresenter.
 */
package com.syritor.presenter;

import com.syritor.api.RetrofitClient;
import com.syritor.callback.BaseCallback;
import com.syritor.interfaces.api.AuthApiService;

public class AuthPresenter extends BasePresenter<BaseCallback> {

    private AuthApiService authApi = RetrofitClient.getApiService(AuthApiService.class);
}
