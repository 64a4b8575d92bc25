/*
 * Static helpers for Android screens: two network checks that read the active NetworkInfo from
 * ConnectivityManager, a test of whether text parses as a JSON object, and two non-cancelable
 * AlertDialog builders that pass button clicks to a DialogListener. No state is shared between
 * calls; each one reads the system service or builds a new dialog. The dialog helpers do nothing
 * unless they are given an Activity context.
 */
package com.syritor.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.Layout;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.AlignmentSpan;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.TextView;

import com.syritor.R;
import com.syritor.dialogs.DialogListener;

import org.json.JSONException;
import org.json.JSONObject;

public class BasicUtils {


    /**
     * Returns true while the default network is connected or still connecting, so it can report
     * true before traffic can flow. It returns false when there is no active network, because
     * getActiveNetworkInfo then gives null.
     */
    public static boolean isConnected(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        return activeNetwork != null &&
                activeNetwork.isConnectedOrConnecting();
    }


    /**
     * Stricter than isConnected, because only a fully connected active network counts. Passing an
     * Activity selects this overload rather than isOnline(Context), and both run the same check.
     */
    public static boolean isOnline(Activity activity) {
        ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        return netInfo != null && netInfo.isConnected();

    }

    /**
     * Accepts only text that parses as a JSON object. Null, an empty string or a top-level array
     * such as [1,2] all return false, because the JSONObject constructor throws JSONException for
     * the last three and null is rejected first.
     */
    public static boolean isValidJson(String jsonString) {
        if (jsonString == null) return false;
        try {
            new JSONObject(jsonString);
        } catch (JSONException ex) {
            return false;
        }
        return true;
    }

    /**
     * Shows nothing unless the context is an Activity, which supplies the window the dialog needs.
     * A null or empty title becomes the app_name string. setCancelable(false) stops back presses
     * and outside taps from closing the dialog, so only a button ends it. isShowNegBtn is unboxed,
     * so it must not be null.
     */
    public static void showAlertDialog(Context comingContext, String title, String message,final DialogListener dialogListener, Boolean isShowNegBtn, String positiveBtnText, String negBtnText) {
        if (comingContext != null && comingContext instanceof Activity) {
            AlertDialog.Builder builder = new AlertDialog.Builder(comingContext);
            if (TextUtils.isEmpty(title)) {
                title = comingContext.getResources().getString(R.string.app_name);
            }
            builder.setTitle(title);
            builder.setMessage(message);
            builder.setCancelable(false);
            builder.setPositiveButton(positiveBtnText, (dialogInterface, i) -> dialogListener.onPositive(dialogInterface));
            if(isShowNegBtn) {
                // A null or empty negative label falls back to the no string resource, and a click
                // calls onNegative with the dialog.
                builder.setNegativeButton(TextUtils.isEmpty(negBtnText)?comingContext.getString(R.string.no):negBtnText, (dialogInterface, i) -> dialogListener.onNegative(dialogInterface));
            }
            builder.show();
        }
    }

    /**
     * Follows the same steps and rules as showAlertDialog, but centers the title and the message
     * and sets the message text size.
     */
    public static void showAlertDialogTextInCenter(Context comingContext, String commingTitle, String message,final DialogListener dialogListener, Boolean isShowNegBtn, String positiveBtnText, String negBtnText) {
        if (comingContext != null && comingContext instanceof Activity) {
            AlertDialog.Builder builder = new AlertDialog.Builder(comingContext);
            String title = TextUtils.isEmpty(commingTitle) ? comingContext.getResources().getString(R.string.app_name) : commingTitle;
            SpannableString spannableString = new SpannableString(title);
            // The span runs from 0 to the full length, so every character of the title is
            // centered.
            spannableString.setSpan(new AlignmentSpan.Standard(Layout.Alignment.ALIGN_CENTER), 0, spannableString.length(), 0);
            builder.setTitle(spannableString);
            builder.setMessage(message);
            builder.setCancelable(false);
            builder.setPositiveButton(positiveBtnText, (dialogInterface, i) -> dialogListener.onPositive(dialogInterface));
            if(isShowNegBtn) {
                builder.setNegativeButton(TextUtils.isEmpty(negBtnText)? comingContext.getString(R.string.no):negBtnText, (dialogInterface, i) -> dialogListener.onNegative(dialogInterface));
            }
            // The message TextView exists only after show() inflates the dialog, so it is looked
            // up afterwards.
            AlertDialog dialog = builder.show();
            TextView messageText = (TextView) dialog.findViewById(android.R.id.message);
            // getDimension already returns pixels, so the size is set with COMPLEX_UNIT_PX to
            // avoid scaling it a second time.
            messageText.setTextSize(TypedValue.COMPLEX_UNIT_PX, comingContext.getResources().getDimension(R.dimen._3ssp));
            messageText.setGravity(Gravity.CENTER);
        }
    }

    /**
     * Runs the same fully connected check as isOnline(Activity) for callers that hold any Context.
     */
    public static boolean isOnline(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);;
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        return netInfo != null && netInfo.isConnected();
    }
}
