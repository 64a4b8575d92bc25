/*
 * Base for presenters. It holds the view callback passed to setView, forwards error text to that
 * view when one is attached, and gives subclasses the application context from BaseApp.
 */
package com.syritor.presenter;

import android.content.Context;

import com.syritor.BaseApp;
import com.syritor.callback.BaseCallback;

public abstract class BasePresenter<I extends BaseCallback> {

    /*Callback interface of the view*/
    I view;

    public BasePresenter() {
    }

    public I getView() {
        return view;
    }

    /**
     * Does nothing while the view is null, so callbacks may call it after the view has been
     * cleared.
     */
    public void showError(String error) {
        if (getView() != null) {
            getView().onMessage(error);
        }
    }

    public void setView(I view) {
        this.view = view;
    }

    public Context getContext2(){
        return BaseApp.getAppContext();
    }

    public BasePresenter(BaseApp app) {
    }


}
