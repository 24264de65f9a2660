/*
 * Shows a fixed list of prebuilt views as pages. instantiateItem adds the page's own view to the
 * ViewPager at index 0 and returns that view as the page key, so isViewFromObject compares by
 * identity and destroyItem removes the same view. The list is held by reference.
 */
package oms.mmc.fortunetelling.hexagramssign.xiuxingzhe.zuochan.ui.adapter;

import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;

import java.util.List;

/**
 * ViewPager的适配器，每页为一个View
 */
public class DatePagerAdapter extends PagerAdapter {

    List<View> pages;

    public DatePagerAdapter(List<View> pages) {
        this.pages = pages;
    }

    @Override
    public void destroyItem(View container, int position, Object object) {
        ((ViewPager) container).removeView(pages.get(position));
    }

    @Override
    public int getCount() {
        return pages.size();
    }

    @Override
    public Object instantiateItem(View container, int position) {
        ((ViewPager) container).addView(pages.get(position), 0);
        return pages.get(position);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

}
