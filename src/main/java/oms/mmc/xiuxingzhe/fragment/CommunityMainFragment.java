/*
 * Hosts the community screen: a two-tab pager with the feed and the circles, under a toolbar with
 * the user's avatar, an unread badge, and search, publish, profile and back buttons. onViewCreated
 * sets things up in a fixed order. It gets the UserManager and the cached UserInfo, registers the
 * user-change receiver, builds the tab strip and pager, restores the saved tab, wires the views
 * and requests full user info. Initial setup, the user-change broadcast and the user-info callback
 * each redraw the avatar. The badge is recomputed on every resume and on every notice that reaches
 * handleNotice.
 */
package oms.mmc.xiuxingzhe.fragment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;

import oms.mmc.fortunetelling.hexagramssign.xiuxingzhe_lib.R;
import oms.mmc.util.Logger;
import oms.mmc.xiuxingzhe.ShanYouQuanMineActivity;
import oms.mmc.xiuxingzhe.adapter.TabPagerAdapter;
import oms.mmc.xiuxingzhe.bean.Notice;
import oms.mmc.xiuxingzhe.bean.UserInfo;
import callback.SelectionListener;
import oms.mmc.xiuxingzhe.core.Navigator;
import oms.mmc.xiuxingzhe.core.UserManager;
import oms.mmc.xiuxingzhe.messaging.MessageStats;
import oms.mmc.xiuxingzhe.util.PreferenceStore;
import oms.mmc.xiuxingzhe.view.PagerSlidingTabStrip;

public class CommunityMainFragment extends MessageFragment implements View.OnClickListener {
    protected PagerSlidingTabStrip tabStrip;
    protected ViewPager viewPager;
    protected TabPagerAdapter pagerAdapter;
    private FragmentManager fragmentManager;
    private UserManager userManager;
    private UserInfo userInfo;
    private ImageView avatarView;
    private TextView unreadBadge;

    /**
     * Starting tab index; a position saved by onSaveInstanceState overrides it.
     */
    private int currentTab = 0;
    /**
     * Registered in onViewCreated and unregistered in onDetach; each broadcast only redraws the
     * avatar.
     */
    private BroadcastReceiver userInfoReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Logger.d("---->用户信息发生变化 。。");
            updateAvatar();
        }
    };
    private int unreadCount = 0;

    /**
     * The count is read from MessageStats even before the badge is bound. The badge shows only
     * when the count is positive and the notify preference is off. Example: 150 unread shows "99",
     * and 0 hides the badge.
     */
    private void updateUnreadBadge() {
        unreadCount = MessageStats.getUnreadCount(getAppContext());

        if (unreadBadge == null) return;
        if (unreadCount > 0 && !PreferenceStore.isNotifyShow(getActivity())) {
            if (unreadCount > 99) {
                unreadCount = 99;
            }
            unreadBadge.setVisibility(View.VISIBLE);
            unreadBadge.setText(String.valueOf(unreadCount));
        } else {
            // INVISIBLE rather than GONE keeps the badge's space in the layout.
            unreadBadge.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Must run after userManager is set, because updateAvatar at the end uses it; onViewCreated
     * keeps that order.
     */
    public void initViews() {
        findViewById(R.id.xiuxing_shequ_main_fragment_avator_layout).setOnClickListener(this);
        avatarView = (ImageView) findViewById(R.id.xiuxing_shequ_main_fragment_avator);
        unreadBadge = (TextView) findViewById(R.id.xiuxing_shequ_main_fragment_avator_new);

        avatarView.setOnClickListener(this);
        findViewById(R.id.xiuxing_shequ_main_fragment_my).setOnClickListener(this);
        findViewById(R.id.xiuxing_shequ_main_fragment_search).setOnClickListener(this);
        findViewById(R.id.xiuxing_shequ_main_fragment_pub).setOnClickListener(this);
        findViewById(R.id.linghit_login_left_back_btn).setOnClickListener(this);
        updateAvatar();
    }

    /**
     * Tab order matters: index 0 is the feed and 1 is circles, matching the analytics in
     * onPageSelected.
     */
    protected void setupTabs(TabPagerAdapter pagerAdapter) {
        pagerAdapter.addTab(getString(R.string.xiuxing_shequ_dongtai), "shequ_left_item", HomeFeedFragment.class, null);
        pagerAdapter.addTab(getString(R.string.xiuxing_shequ_circle), "shequ_right_item", CircleFragment.class, null);
    }

    @Override
    protected void handleNotice(Notice notice) {
        super.handleNotice(notice);
        updateUnreadBadge();
    }

    /**
     * Does nothing when logged out. When full is false and fetchUserInfo returns true, the request
     * repeats with full set to true. With full true there is no further call, so the recursion is
     * at most one level deep. Results arrive through userInfoCallback.
     */
    public void loadUserInfo(boolean full) {
        if (!userManager.isLoggedIn()) return;
        if (getAppContext().fetchUserInfo(userInfo.getUserName(), full, userInfoCallback)) {
            if (!full) {
                loadUserInfo(true);
            }
        }
    }

    private SelectionListener<UserInfo> userInfoCallback = new SelectionListener<UserInfo>() {
        @Override
        public void onItemChanged(int count) {
        }

        @Override
        public void onItemSelected(UserInfo userInfo) {
            // A null result leaves the cached info and the avatar as they are. A non-null one
            // replaces the field, is saved through UserManager and redraws the avatar.
            if (isDetached()) return;
            if (userInfo != null) {
                CommunityMainFragment.this.userInfo = userInfo;
                CommunityMainFragment.this.userManager.saveUserInfo(userInfo);
                updateAvatar();
            }
        }
    };

    public void updateAvatar() {
        // A logged-in user's avatar is loaded into the view; otherwise the default portrait is
        // set, so a logout broadcast resets the image.
        if (userManager.isLoggedIn()) {
            userManager.loadUserAvatar(avatarView);
        } else {
            avatarView.setImageResource(R.drawable.xiuxing_default_portrait_mini);
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        if (activity instanceof DrawerMenuFragment.ActivityCallback) {
        }
    }

    @Override
    public void onClick(View view) {
        // The avatar layout, the avatar image and the "my" button all open the same page.
        if (view.getId() == R.id.xiuxing_shequ_main_fragment_avator_layout || view.getId() == R.id.xiuxing_shequ_main_fragment_avator
                || view.getId() == R.id.xiuxing_shequ_main_fragment_my) {
            startActivity(new Intent(getActivity(), ShanYouQuanMineActivity.class));
            MobclickAgent.onEvent(getActivity(), "shanyou", "我的");
        }
        else if(view.getId() == R.id.xiuxing_shequ_main_fragment_search){
            Navigator.openSearch(getActivity());
            MobclickAgent.onEvent(getActivity(), "shanyou", "搜索");
        }else if(view.getId() == R.id.xiuxing_shequ_main_fragment_pub) {
            Navigator.openPostPublishPage(getActivity());
            MobclickAgent.onEvent(getActivity(), "shanyou", "发布");
        }else if(view.getId()==R.id.linghit_login_left_back_btn){
            getActivity().finish();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.xiuxing_shequ_main_fragment, null);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        UserManager.unregisterUserReceiver(getActivity(), userInfoReceiver);
    }

    @Override
    public void onResume() {
        super.onResume();
        updateUnreadBadge();
    }

    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saved under "position" and read back in onViewCreated.
        outState.putInt("position", viewPager.getCurrentItem());
        Logger.d("xxz--> " + " onSaveInstanceState " + viewPager.getCurrentItem());
    }

    ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int position) {
            // Positions follow the tab order set in setupTabs.
            if (position == 1) {
                MobclickAgent.onEvent(getActivity(), "shanyou", "圈子");
            } else if (position == 0) {
                MobclickAgent.onEvent(getActivity(), "shanyou", "动态");
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    };

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // userManager and userInfo must be set before initViews and loadUserInfo, which both use
        // them.
        userManager = UserManager.getInstance();
        userInfo = userManager.getUserInfo();
        UserManager.registerUserReceiver(getActivity(), userInfoReceiver);

        fragmentManager = getActivity().getSupportFragmentManager();

        // 按屏幕密度换算标签文字大小和指示条高度
        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();

        tabStrip = (PagerSlidingTabStrip) findViewById(R.id.tabstrip2);
        tabStrip.setIndicatorColorResource(R.color.xiuxing_tabfragment_indicator);
        tabStrip.setBackgroundColor(getResources().getColor(R.color.oms_mmc_white));
        tabStrip.setDividerColorResource(R.color.oms_mmc_transparent);
        tabStrip.setTextColorResource(R.color.oms_mmc_black);
        tabStrip.setSelectedTextColor(getResources().getColor(R.color.xiuxing_tabfragment_indicator));
        // Sizes are converted to pixels and truncated by the cast. For example, when density and
        // font scale both give 2.0, 16 sp becomes 32 px and the 3 dp indicator becomes 6 px.
        tabStrip.setTextSize((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP,
                16, displayMetrics));
        tabStrip.setIndicatorHeight((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                3, displayMetrics));
        tabStrip.setShouldExpand(true);

        viewPager = (ViewPager) findViewById(R.id.viewpager);
        // The child fragment manager owns the tab fragments, so they are nested in this fragment
        // rather than added to the activity.
        pagerAdapter = new TabPagerAdapter(getChildFragmentManager(), tabStrip, viewPager);
        setupTabs(pagerAdapter);
        // setCurrentItem is called only after the tabs exist and the adapter has been notified.
        pagerAdapter.notifyDataSetChanged();
        viewPager.setCurrentItem(currentTab);
        tabStrip.setOnPageChangeListener(pageChangeListener);
        if (savedInstanceState != null) {
            // Restores the last tab without animation, after the default tab has been set.
            int position = savedInstanceState.getInt("position");
            viewPager.setCurrentItem(position, false);
        }
        initViews();
        // Requests full info directly, so the partial-then-full branch of loadUserInfo is not
        // taken here.
        loadUserInfo(true);
    }

}
