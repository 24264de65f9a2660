/*
 * Abstract base for screens with a PagerSlidingTabStrip above a ViewPager, and it inherits notice
 * handling from MessageFragment. onViewCreated styles the strip and builds a TabPagerAdapter over
 * the child fragment manager, the strip and the pager. It then lets the subclass add pages through
 * populatePages, refreshes the adapter and selects a page. setInitialPage must be called before
 * the view is created to take effect. A "position" saved by onSaveInstanceState overrides it on
 * recreation, and that switch is made without animation.
 */
package oms.mmc.xiuxingzhe.fragment;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import oms.mmc.fortunetelling.hexagramssign.xiuxingzhe_lib.R;
import oms.mmc.xiuxingzhe.adapter.TabPagerAdapter;
import oms.mmc.xiuxingzhe.view.PagerSlidingTabStrip;

/**
 * 带有标题栏的Fragment，用户实现标题栏切换效果
 *
 */
public abstract class TabbedFragment extends MessageFragment {
	
	protected TabPagerAdapter pagerAdapter;		//Tab标题适配器
	protected PagerSlidingTabStrip tabStrip;	//Tab标题
	protected ViewPager viewPager;				//与Tab绑定的ViewPager
	
	/**
	 * The page selected on first creation; it defaults to the first tab.
	 */
	private int initialPage = 0;
	
	/**
	 * 获取当前 TabPager 的索引位置
	 * 
	 * @return 当前 viewPager 的索引位置，如果没有，则返回 -1
	 */
	public int getCurrentPosition(){
		// Returns -1 until onViewCreated has found the pager.
		if(viewPager != null){
			return viewPager.getCurrentItem();
		}
		return -1;
	}
	
	public void setInitialPage(int pageIndex ){
		initialPage = pageIndex;
	}
	/**
	 * 设置标题栏，数据 Title 及页面 Fragmet 
	 * @param pagerAdapter
	 */
	protected abstract void populatePages(TabPagerAdapter pagerAdapter);
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.xiuxing_fragment_viewpager_tabs, null);
	}
	
	/**
	 * 保存当前ViewPager的位置
	 */
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putInt("position", viewPager.getCurrentItem());
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
        tabStrip = (PagerSlidingTabStrip) view.findViewById(R.id.tabstrip);
        tabStrip.setIndicatorColorResource(R.color.xiuxing_tabfragment_indicator);
        tabStrip.setBackgroundColor(getResources().getColor(R.color.oms_mmc_white));
        tabStrip.setDividerColorResource(R.color.oms_mmc_transparent);
        
        tabStrip.setTextColorResource(R.color.oms_mmc_black);
        tabStrip.setSelectedTextColor(getResources().getColor(R.color.xiuxing_tabfragment_indicator));
        // Converts 16sp to whole pixels; for example, a scaled density of 2.0 gives 32, and any
        // fraction is truncated by the cast.
        tabStrip.setTextSize((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 16, displayMetrics));
        // Converts 3dp to pixels in the same way, so the indicator height scales with screen
        // density.
        tabStrip.setIndicatorHeight((int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 3, displayMetrics));	//设置 TabBar 高度
        tabStrip.setShouldExpand(true);	//设置 Tab 平均显示
        
        viewPager = (ViewPager) view.findViewById(R.id.viewpager);
        pagerAdapter = new TabPagerAdapter(getChildFragmentManager(), tabStrip, viewPager);
        populatePages(pagerAdapter);		//调用子 Fragment 的方法，设置适配器数据
        // The adapter is refreshed after the subclass adds its pages, so the pager and strip pick
        // them up before a page is selected.
        pagerAdapter.notifyDataSetChanged();
        viewPager.setCurrentItem(initialPage);
        
        if (savedInstanceState != null) {
            // The saved index replaces initialPage; getInt yields 0 if the key is missing.
            int position = savedInstanceState.getInt("position");
            viewPager.setCurrentItem(position, false);
        }
	}
}
