package com.syritor.ui.newwallet;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.syritor.adapters.FragmentListPagerAdapter;

import java.util.ArrayList;

/**
 * Pages of WalletIntroActivity: the four {@link IntroPageFragment}s, pages 0 to 3 in order.
 */
public class IntroPagerAdapter extends FragmentListPagerAdapter {

    private static final int PAGE_COUNT = 4;

    public IntroPagerAdapter(FragmentManager fm) {
        super(fm, introPages());
    }

    private static ArrayList<Fragment> introPages() {
        ArrayList<Fragment> pages = new ArrayList<>();
        for (int page = 0; page < PAGE_COUNT; page++) {
            pages.add(IntroPageFragment.newInstance(page));
        }
        return pages;
    }
}
