/*
 * Serves fragment pages from TabInfo records to a ViewPager that has a title strip. The
 * constructor binds the adapter to the pager and the strip to the pager. addTab only records a
 * page, so pages show up after notifyDataSetChanged, which refreshes both the pager and the strip.
 * Each fragment is created by class name with its record's arguments.
 */
package oms.mmc.xiuxingzhe.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;

import java.util.ArrayList;

import oms.mmc.xiuxingzhe.view.PagerSlidingTabStrip;

/**
 * Pages of a ViewPager with a title strip: addTab for each page, then notifyDataSetChanged.
 */
public class TabPagerAdapter extends FragmentPagerAdapter {
    private final ArrayList<TabInfo> tabs = new ArrayList<TabInfo>();
    private final PagerSlidingTabStrip tabStrip;
    private final ViewPager viewPager;

    public TabPagerAdapter(FragmentManager fm, PagerSlidingTabStrip tabStrip, ViewPager viewPager) {
        super(fm);
        this.tabStrip = tabStrip;
        this.viewPager = viewPager;
        // The adapter is handed to the pager while tabs is still empty, because field initializers
        // run before the constructor body, so the pager first sees zero pages.
        viewPager.setAdapter(this);
        tabStrip.setViewPager(viewPager);
    }

    public void addTab(String title, String tag, Class<?> clazz, android.os.Bundle args) {
        tabs.add(new TabInfo(title, tag, clazz, args));
    }

    @Override
    public Fragment getItem(int position) {
        TabInfo info = tabs.get(position);
        // Builds a fresh fragment from the class name and the record's Bundle.
        // FragmentPagerAdapter calls getItem only when its FragmentManager holds no fragment for
        // that position yet.
        return Fragment.instantiate(viewPager.getContext(), info.fragmentClass.getName(), info.arguments);
    }

    @Override
    public int getCount() {
        return tabs.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // The title comes from the uid field, which addTab fills with its title argument.
        return tabs.get(position).uid;
    }

    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
        // Also tells the strip, so it rereads the pages whenever the pager does.
        tabStrip.notifyDataSetChanged();
    }
}
