/*
 * Base activity that owns one progress dialog shared by its subclasses and, on API 21 to 25,
 * forces the locale from the saved language preference.
 */
package com.syritor.ui.activities;

import android.app.ProgressDialog;
import android.content.res.Configuration;
import android.os.Build;

import androidx.appcompat.app.AppCompatActivity;

import com.syritor.R;
import com.syritor.util.AppPref;

import java.util.Locale;

public class ProgressActivity extends AppCompatActivity {

    private ProgressDialog progressDialog;

    /**
     * Dismisses only while the activity is not finishing and the dialog is showing, but always
     * clears the reference so the next showProgress builds a fresh dialog.
     */
    public void hideProgress() {
        if (!isFinishing()) {
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
        }
        progressDialog = null;
    }

    @Override
    public void applyOverrideConfiguration(Configuration configuration) {

        // On API 21-25 the locale is forced from the saved language preference
        if (Build.VERSION.SDK_INT >= 21 && Build.VERSION.SDK_INT <= 25) {
            // "de" in any letter case selects German; any other value, including null, falls back
            // to English.
            if (AppPref.getSelectedLanguage() != null && AppPref.getSelectedLanguage().equalsIgnoreCase("de")) {
                configuration.setLocale(Locale.GERMAN);
            } else {
                configuration.setLocale(Locale.ENGLISH);
            }
        }
        super.applyOverrideConfiguration(configuration);
    }


    /**
     * At most one dialog exists: calls while one is held are ignored, as are calls while the
     * activity is finishing.
     */
    public void showProgress(boolean isCancelable) {
        if (progressDialog == null && !isFinishing()) {
            progressDialog = new ProgressDialog(this, R.style.MyTheme);
            progressDialog.setCancelable(isCancelable);
            progressDialog.setProgressStyle(android.R.style.Widget_ProgressBar_Small);
            progressDialog.show();
        }
    }
}
