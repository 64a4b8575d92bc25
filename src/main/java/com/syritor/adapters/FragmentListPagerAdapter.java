package com.syritor.adapters;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import java.util.ArrayList;

/**
 * Pages are the given fragments in list order. The list is kept by reference, so count and items
 * follow whatever it holds at the time they are read.
 */
public class FragmentListPagerAdapter extends FragmentPagerAdapter {

	private ArrayList<Fragment> fragments;

	public FragmentListPagerAdapter(FragmentManager fm,
									ArrayList<Fragment> fragmentList) {
		super(fm);
		this.fragments = fragmentList;
	}

	@Override
	public int getCount() {
		return fragments.size();
	}

	@Override
	public Fragment getItem(int position) {
		return fragments.get(position);
	}
}
