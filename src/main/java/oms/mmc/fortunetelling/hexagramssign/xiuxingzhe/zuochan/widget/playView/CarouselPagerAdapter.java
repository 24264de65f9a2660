/*
 * Pager adapter over a fixed list of prebuilt views, where each page's view is also its key
 * object. A view is added to the pager when instantiated and removed when destroyed, so the same
 * views are reused each time a page is visited.
 */
package oms.mmc.fortunetelling.hexagramssign.xiuxingzhe.zuochan.widget.playView;

import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;

import java.util.List;

public class CarouselPagerAdapter extends PagerAdapter {

	private List<View> pages = null;
	private ImageView.ScaleType scaleType;
    
	public CarouselPagerAdapter(List<View> pages, ImageView.ScaleType scaleType) {
		this.pages = pages;
		this.scaleType = scaleType;
	}

	@Override
	public void destroyItem(View arg0, int arg1, Object arg2) {
		((ViewPager) arg0).removeView((View) arg2);
	}
	
	/**
     * 获取当前窗体界面数
     */
	@Override
	public int getCount() {
		return pages.size();
	}
	
	/**
     * 判断是否由对象生成界面
     */
	@Override
	public boolean isViewFromObject(View mView, Object mObj) {
		return mView == mObj;
	}
	
	/**
     * 将当前View添加到ViewPager中
     */
	@Override
	public Object instantiateItem(View arg0, int arg1) {
		// The view must have no parent when it is added, or addView throws; the removal in
		// destroyItem keeps that true for later visits.
		View view = pages.get(arg1);
		((ViewPager) arg0).addView(view, 0);
		return view;
	}

}
