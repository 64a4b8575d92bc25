/*
 * Callback for a dialog's positive and negative button actions, each given the DialogInterface.
 */
package com.syritor.dialogs;

import android.content.DialogInterface;

public interface DialogListener {

    void onPositive(DialogInterface dialogInterface);

    void onNegative(DialogInterface dialogInterface);
}
