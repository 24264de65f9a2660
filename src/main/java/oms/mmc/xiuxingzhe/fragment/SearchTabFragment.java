/*
 * Hosts two search result pages, post results first and user results second, each given this
 * fragment's arguments so both read the same search_msg keyword. Switching pages logs an analytics
 * event tagged with the chosen tab.
 */
package oms.mmc.xiuxingzhe.fragment;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.umeng.analytics.MobclickAgent;

import oms.mmc.fortunetelling.hexagramssign.xiuxingzhe_lib.R;
import oms.mmc.xiuxingzhe.adapter.TabPagerAdapter;

public class SearchTabFragment extends TabbedFragment {

    ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override     public void onPageScrollStateChanged(int arg0) {}
        @Override     public void onPageScrolled(int arg0, float arg1, int arg2) {}
        @Override
        public void onPageSelected(int position) {
            // Positions follow the addTab order in populatePages: 0 is the post page and 1 the
            // user page; any other position logs nothing.
            switch (position){
                case 0:
                    MobclickAgent.onEvent(getActivity(), "shanyou-search","话题");
                    break;
                case 1:
                    MobclickAgent.onEvent(getActivity(), "shanyou-search","佛友");
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * The keyword is stored under search_msg, the key SearchPostFragment reads in its onCreate.
     */
    public static SearchTabFragment newInstance(String msg){

        SearchTabFragment fragment = new SearchTabFragment();
        Bundle args = new Bundle();
        args.putString("search_msg", msg);
        fragment.setArguments(args);
        return fragment;

    }

    @Override
    protected void populatePages(TabPagerAdapter adapter) {
        Bundle args =getArguments();
        adapter.addTab(getString( R.string.xiuxing_search_post), "post_item",
                SearchPostFragment.class, args);
        adapter.addTab(getString(R.string.xiuxing_search_user), "user_item",
                FriendSearchFragment.class, args);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        viewPager.setOnPageChangeListener(pageChangeListener);
    }
}
