/*
 * Hosts the PIN reset flow. It sets the header title, then places ResetPinIntroFragment in
 * auth_content_frame, where the later reset steps replace one another.
 */
package com.syritor.ui.resetpin;

import android.os.Bundle;
import android.widget.TextView;

import com.syritor.R;
import com.syritor.ui.activities.ProgressActivity;
import com.syritor.util.FragmentHelper;

public class ResetPinActivity extends ProgressActivity {


    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.reset_pin_activity);

        TextView title = findViewById(R.id.tv_tittle);
        title.setText(getString(R.string.reset_pin));
        title.setAllCaps(false);

        // This runs on every create, so a recreated activity loads the intro step again.
        FragmentHelper.replaceFragmentWithSlideLeftAnimation(this, R.id.auth_content_frame, new ResetPinIntroFragment());
    }
}
