/*
 * Pages through a list of TempleListFragment supplied by the caller, one fragment per page.
 */
package oms.mmc.xiuxingzhe.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.List;

import oms.mmc.xiuxingzhe.fragment.TempleListFragment;

public class TempleListPagerAdapter extends FragmentPagerAdapter {

	/**
	 * Holds the caller's list itself, so getCount and getItem see whatever that list contains when
	 * they are called.
	 */
	List<TempleListFragment> fragments;

	public TempleListPagerAdapter(FragmentManager fm,
			List<TempleListFragment> l) {
		super(fm);
		fragments = l;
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
