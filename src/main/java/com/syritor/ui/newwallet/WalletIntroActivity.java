/*
 * Runs the four-page intro pager and then hands off to the legal screen. A page listener keeps
 * lastPage in step with the selected page and restyles the next button. onNextClicked reads that
 * flag and either advances one page with animation or opens LegalActivity and finishes this
 * activity.
 */
package com.syritor.ui.newwallet;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import androidx.viewpager.widget.ViewPager;

import com.syritor.R;
import com.syritor.ui.activities.ProgressActivity;
import com.google.android.material.tabs.TabLayout;

public class WalletIntroActivity extends ProgressActivity {

    private ViewPager viewPager;
    private TabLayout tabDots;
    private LinearLayout nextButton;
    /**
     * Only the page listener sets this flag, so it stays false until page 3 is selected.
     */
    private boolean lastPage;

    private void onNextClicked(View view) {
        if (this.lastPage) {
            Intent intent = new Intent(this, LegalActivity.class);
            startActivity(intent);
            finish();
        } else {
            viewPager.setCurrentItem(viewPager.getCurrentItem() + 1, true);
        }
    }

    private void setupPageListener() {
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {

            }

            @Override
            public void onPageSelected(int i) {
                // Index 3 is the last of the four pages, matching the four layouts
                // IntroPageFragment chooses from; any other index restores the plain border style.
                if (i == 3) {
                    lastPage = true;
                    nextButton.setBackground(getDrawable(R.drawable.bg_btn_geting_started));
                } else {
                    lastPage = false;
                    nextButton.setBackground(getDrawable(R.drawable.bg_btn_border));
                }
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.wallet_intro_activty);
        viewPager = findViewById(R.id.intro_viewpager);
        tabDots = findViewById(R.id.tab_dots_intro);
        nextButton = findViewById(R.id.fp_btnNext);

        viewPager.setAdapter(new IntroPagerAdapter(getSupportFragmentManager()));
        // Passing true lets the dot indicator refresh when the pager's adapter changes.
        tabDots.setupWithViewPager(viewPager, true);
        setupPageListener();

        nextButton.setOnClickListener(this::onNextClicked);
    }
}
