/*
 * Hosts two tab pages, system messages and replies, on the pager that TabbedFragment provides. It
 * opens on the tab index that newInstance stores in the arguments. Each page selection is reported
 * as an analytics event carrying the tab's label.
 */
package oms.mmc.xiuxingzhe.fragment;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.umeng.analytics.MobclickAgent;

import oms.mmc.fortunetelling.hexagramssign.xiuxingzhe_lib.R;
import oms.mmc.xiuxingzhe.adapter.TabPagerAdapter;

/**
 * Tabs for the system messages and the replies.
 */
public class MessageTabFragment 
                extends TabbedFragment 
{

	/**
	 * Create a new instance of this fragment.
	 * 
	 * @param currentTab
	 *            The tab to show first.
	 * @return A new instance of this fragment.
	 */
	public static MessageTabFragment newInstance(int currentTab) {
		MessageTabFragment fragment = new MessageTabFragment();

        Bundle args = new Bundle();
        // Read back in onViewCreated. Index 0 is messages and 1 is replies, following the order of
        // the addTab calls.
        args.putInt("current_item", currentTab);
        fragment.setArguments(args);
		return fragment;
	}

	@Override
	protected void populatePages(TabPagerAdapter pageAdapter)
	{		
		// Add each of the two sections
		pageAdapter.addTab(getString(R.string.xiuxing_message), "msg_sys_item", MessageListFragment.class, null);
		// The order of addTab calls fixes the tab indexes (messages 0, replies 1). newInstance and
		// pageChangeListener both depend on that order.
		pageAdapter.addTab(getString(R.string.xiuxing_reply), "msg_reply_item", ReplyListFragment.class, null);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState)
	{
		Bundle args = getArguments();
		super.onViewCreated(view, savedInstanceState);
        // A missing "current_item" key yields 0, the messages tab. viewPager and tabStrip are used
        // only after super.onViewCreated has run.
        int activeTab = args.getInt("current_item");
        viewPager.setCurrentItem(activeTab);
		tabStrip.setOnPageChangeListener(pageChangeListener);
	}
	ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
		public void onPageSelected(int position) {
			// Sends the "shanyou-mine-reminder" event with the label of the selected tab.
			// Positions other than 0 and 1 are not reported.
			if (position == 0) {
		        MobclickAgent.onEvent(getActivity(), "shanyou-mine-reminder","消息");            
			} else if (position == 1) {
		        MobclickAgent.onEvent(getActivity(), "shanyou-mine-reminder","回复");            
			}
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
			
		}

		@Override
		public void onPageScrollStateChanged(int arg0) {
			
		}
	};

}
