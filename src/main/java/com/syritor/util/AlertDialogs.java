/*
 * Builds and shows modal alert dialogs for an activity, each with a message and one or two buttons
 * whose clicks go to a caller-supplied listener. The single-argument show uses the activity given
 * to the constructor, while the other methods use the activity passed in each call.
 */
package com.syritor.util;

import android.content.DialogInterface;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

public class AlertDialogs {
    private String TAG = this.getClass().getSimpleName();
    private AppCompatActivity activity;

    public AlertDialogs(AppCompatActivity activity) {
        this.activity = activity;
    }

    public void show(String msg) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        // The listener does nothing; pressing an AlertDialog button dismisses the dialog on its
        // own.
        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });
        builder.setMessage(msg).setTitle("Alert");

        AlertDialog dialog = builder.create();
        dialog.setCanceledOnTouchOutside(false);
        // Showing a dialog on an activity that is finishing can fail because its window is going
        // away, so the dialog is then only created and never shown.
        if (!activity.isFinishing())
            dialog.show();

    }

    public void showOk(AppCompatActivity activity, String msg, DialogInterface.OnClickListener listener) {

        AlertDialog alertDialog = new AlertDialog.Builder(activity).create();
        alertDialog.setMessage(msg);
        // The neutral button is the only one, so the listener's which argument is always
        // BUTTON_NEUTRAL here.
        alertDialog.setButton(AlertDialog.BUTTON_NEUTRAL, "OK", listener);
        alertDialog.setCanceledOnTouchOutside(false);
        alertDialog.show();
    }

    public void showUpdate(AppCompatActivity activity, String msg, String button, DialogInterface.OnClickListener listener) {

        AlertDialog alertDialog = new AlertDialog.Builder(activity).create();
        alertDialog.setMessage(msg);
        alertDialog.setButton(AlertDialog.BUTTON_NEUTRAL, button, listener);
        alertDialog.show();
        alertDialog.setCanceledOnTouchOutside(false);
    }


    public void show(AppCompatActivity activity, String msg, String button, String negButton, DialogInterface.OnClickListener listener) {

        AlertDialog alertDialog = new AlertDialog.Builder(activity).create();
        alertDialog.setMessage(msg);
        alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, button, listener);
        // Both buttons share one listener; it tells them apart by the which argument,
        // BUTTON_POSITIVE or BUTTON_NEGATIVE.
        alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, negButton, listener);
        alertDialog.show();
        alertDialog.setCanceledOnTouchOutside(false);
    }
}
