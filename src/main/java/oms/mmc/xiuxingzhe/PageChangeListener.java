package oms.mmc.xiuxingzhe;

import android.support.v4.view.ViewPager;

/**
 * Loads the next page of Zen sayings when the last one is reached.
 */
class PageChangeListener implements ViewPager.OnPageChangeListener {
    private final ChanYuActivity activity;

    PageChangeListener(ChanYuActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onPageSelected(int position) {
        if (position == activity.items.size() - 1) {
            activity.loadNextPage();
        }
    }

    @Override
    public void onPageScrolled(int position, float offset, int offsetPixels) {
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }
}
