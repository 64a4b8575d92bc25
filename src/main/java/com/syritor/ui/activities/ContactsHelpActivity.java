/*
 * Static help screen that shows a localized title in the shared header and closes when its back
 * button is pressed.
 */
package com.syritor.ui.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.syritor.R;

public class ContactsHelpActivity extends ProgressActivity {

    /**
     * Builds an explicit intent with no extras; callers start it themselves.
     */
    public static Intent createIntent(Context context) {
        Intent intent = new Intent(context, ContactsHelpActivity.class);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contacts_help);

        TextView tvTitle = findViewById(R.id.ah_tvTitle);

        tvTitle.setText(getString(R.string.contacts_help_title));

    }

    /**
     * Back-button handler that delegates to the default back behavior, which finishes this screen.
     */
    public void onBackClick(View v) {
        onBackPressed();
    }
}
