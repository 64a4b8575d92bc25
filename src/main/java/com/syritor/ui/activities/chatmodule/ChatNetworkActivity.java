/*
 * Extends the chat base activity with a second receiver, for the app's own network_change_reciver
 * broadcast, and with a ProgressDialog. onResume registers that receiver and reports an offline
 * state at once; onStop unregisters it and restarts the presence connection if the device is
 * online. The receiver maps a status extra of 0 to onNetworkDisconnected and any other value to a
 * presence restart. showProgress toggles the ProgressDialog through showProgressDialog and the
 * overridden dismissLoadingDialog, both of which touch the dialog on the UI thread.
 */
package com.syritor.ui.activities.chatmodule;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;

import com.syritor.BaseApp;
import com.syritor.R;
import com.syritor.database.user.UserCursor;
import com.syritor.model.chatmodel.ChatDBUser;
import com.syritor.services.chathelper.ChatHelperService;
import com.syritor.util.AppPref;
import com.syritor.util.BasicUtils;
import com.syritor.util.ChatUtils.ChatUtility;

import java.util.Locale;

public abstract class ChatNetworkActivity extends ChatBaseActivity {
    private ChatNetworkReceiver networkReceiver2;
    private ProgressDialog progressDialog;

    /**
     * Private copy of the base helper, whose own version is private there; the rule is the same:
     * the device must be online and the current activity non-null.
     */
    private void startChatHelperIfConnected() {
        if (BasicUtils.isConnected(getBaseContext()) && BaseApp.currentActivity != null) {
            ChatHelperService.startPresenceConnect(this);
        }
    }

    @Override
    public void dismissLoadingDialog() {
        // Overrides the base method without calling it, so only this ProgressDialog is handled
        // here. Dismissal is skipped on a destroyed or finishing activity, yet the field is always
        // cleared, so the next showProgressDialog builds a new dialog.
        runOnUiThread(new Runnable() {
            public void run() {
                if (!ChatNetworkActivity.this.isDestroyed() && progressDialog != null
                        && progressDialog.isShowing() && !isFinishing()) {
                    progressDialog.dismiss();
                }
                progressDialog = null;
            }
        });
    }

    @Override
    public void onNetworkDisconnected() {
        if (!BasicUtils.isConnected(getBaseContext())) {

            ChatHelperService.scheduleNetworkLost(this);
        }
    }

    @Override
    public void applyOverrideConfiguration(Configuration overrideConfiguration) {

        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP
                && android.os.Build.VERSION.SDK_INT <= android.os.Build.VERSION_CODES.N_MR1) {
            if (AppPref.getSelectedLanguage() != null && AppPref.getSelectedLanguage().equalsIgnoreCase("de")) {
                overrideConfiguration.setLocale(Locale.GERMAN);
            } else {
                overrideConfiguration.setLocale(Locale.ENGLISH);
            }
        }

        super.applyOverrideConfiguration(overrideConfiguration);
    }

    public void showProgress(boolean isShow) {
        if (isShow) {
            showProgressDialog();
        } else {
            dismissLoadingDialog();

        }
    }

    public ChatDBUser getChatUser2(UserCursor cusrsor) {
        return ChatUtility.getUser(cusrsor);
    }

    public void showProgressDialog() {
        // An existing dialog, shown or not, blocks a new one until dismissLoadingDialog clears the
        // field. The null check runs on the caller's thread, while creation runs on the UI thread.
        if (this.progressDialog == null) {
            runOnUiThread(new Runnable() {
                public void run() {
                    progressDialog = new ProgressDialog(ChatNetworkActivity.this, R.style.MyTheme);
                    progressDialog.setCancelable(false);
                    progressDialog.setProgressStyle(android.R.style.Widget_ProgressBar_Small);
                    // The dialog is never shown while the activity is finishing, but it is still
                    // stored, so later calls skip creation until the field is cleared.
                    if (isFinishing() == false) {
                        progressDialog.show();
                    }
                }
            });
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onResume() {
        super.onResume();
        IntentFilter intentFilter2 = new IntentFilter();
        intentFilter2.addAction("network_change_reciver");
        // On a later resume the old registration is removed first, so the receiver is never
        // registered twice; an exception from that unregister is ignored.
        if (networkReceiver2 == null) {
            this.networkReceiver2 = new ChatNetworkReceiver();
        } else {
            try {
                unregisterReceiver(networkReceiver2);
            } catch (Exception ignored) {

            }
        }
        registerReceiver(this.networkReceiver2, intentFilter2);
        // Reports an offline state at once instead of waiting for a broadcast.
        if (!BasicUtils.isConnected(getBaseContext())) {
            onNetworkDisconnected();
        }

    }

    @Override
    protected void onStop() {
        super.onStop();

        // Errors from unregisterReceiver, which throws when the receiver isn't registered, are
        // ignored.
        if (networkReceiver2 != null)
            try {
                unregisterReceiver(networkReceiver2);
            } catch (Exception ignored) {

            }
        // Runs after the stop, reconnecting presence only if the device is online and a current
        // activity exists.
        startChatHelperIfConnected();
    }

    private class ChatNetworkReceiver extends BroadcastReceiver {
        private ChatNetworkReceiver() {
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null && intent.getAction() != null && intent.getAction().equals("network_change_reciver")) {
                // A missing status extra defaults to 1, so only an explicit 0 counts as
                // disconnected.
                if (intent.getIntExtra("status", 1) == 0) {
                    onNetworkDisconnected();
                } else {
                    startChatHelperIfConnected();
                }
            }
        }
    }

}
