package com.syritor.ui.widget;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.syritor.R;

/**
 * Blocking progress dialog (a spinner and "please wait") shown while a chat screen loads. The
 * caller decides whether it can be cancelled.
 */
public class ChatLoadingDialog extends Dialog {

    public ChatLoadingDialog(Activity activity) {
        super(activity);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        LinearLayout content = new LinearLayout(getContext());
        content.setOrientation(LinearLayout.HORIZONTAL);
        content.setGravity(Gravity.CENTER_VERTICAL);
        int padding = (int) (16 * getContext().getResources().getDisplayMetrics().density);
        content.setPadding(padding, padding, padding, padding);
        content.setBackgroundColor(Color.WHITE);

        ProgressBar spinner = new ProgressBar(getContext());
        spinner.setIndeterminate(true);
        content.addView(spinner);

        TextView message = new TextView(getContext());
        message.setText(R.string.please_wait);
        message.setPadding(padding, 0, 0, 0);
        content.addView(message);

        setContentView(content);
        if (getWindow() != null) {
            getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
    }
}
