/*
 * Shows a prepared list of GridViews as ViewPager pages, one grid per page: the pager adds a grid
 * when it creates that page and removes it when the page is destroyed.
 */
package oms.mmc.fortunetelling.cn.treasury.wdjextend_lib.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.GridView;

import java.util.List;

public class GridPagerAdapter extends PagerAdapter {
	private List<GridView> gridViews;

	public GridPagerAdapter(Context context, List<GridView> gridViews) {
		this.gridViews = gridViews;
	}

	@Override
	public int getCount() {
		return this.gridViews.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// This identity test works because instantiateItem returns the added GridView itself as
		// the page key.
		return view == object;
	}

	@Override
	public void destroyItem(View container, int position, Object object) {
		((ViewPager) container).removeView((View) object);
	}

	@Override
	public Object instantiateItem(View container, int position) {
		((ViewPager) container).addView(gridViews.get(position));
		return gridViews.get(position);
	}
}
