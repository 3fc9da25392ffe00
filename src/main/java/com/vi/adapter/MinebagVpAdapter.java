/*
 * Supplies a ViewPager with fragments from a given list, in list order. With no list or an empty
 * one, it reports zero pages and getItem returns null.
 */
package com.vi.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.ArrayList;

public class MinebagVpAdapter extends FragmentPagerAdapter {
	private ArrayList mFragmentList;

	public MinebagVpAdapter(FragmentManager fm) {
		super(fm);
	}

	public MinebagVpAdapter(FragmentManager fm, ArrayList fragmentList) {
		super(fm);
		mFragmentList = fragmentList;
	}

	@Override
	public Fragment getItem(int position) {
		return (mFragmentList == null || mFragmentList.size() == 0) ? null
				: (Fragment) mFragmentList.get(position);
	}

	@Override
	public int getCount() {
		return mFragmentList == null ? 0 : mFragmentList.size();
	}
}
