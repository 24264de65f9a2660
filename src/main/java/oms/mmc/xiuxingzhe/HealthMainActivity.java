/*
 * Hosts the health section: a two-page ViewPager holding a HealthChanFragment page and a
 * HealthCountFragment page, with two radio buttons and a title kept in step with whichever page is
 * showing. On create it reads a per-user boolean from the "health_config" preferences. If the
 * boolean is unset, it launches the question guide for a result and builds no views yet. The 802
 * or 803 code that comes back then decides whether the pages get built or this screen closes.
 * Refresh and load-more callbacks arriving here are forwarded to the statistics page.
 */
package oms.mmc.xiuxingzhe;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import oms.mmc.util.Logger;
import oms.mmc.fortunetelling.hexagramssign.xiuxingzhe_lib.R;
import oms.mmc.xiuxingzhe.bean.BaseEntity;
import oms.mmc.xiuxingzhe.bean.UserInfo;
import callback.PagingListener;
import callback.SelectionListener;
import oms.mmc.xiuxingzhe.core.UserManager;
import oms.mmc.xiuxingzhe.fragment.HealthChanFragment;
import oms.mmc.xiuxingzhe.fragment.HealthCountFragment;

public class HealthMainActivity extends BaseXXZMMCActivity implements ViewPager.OnPageChangeListener, View.OnClickListener, RadioGroup.OnCheckedChangeListener, PagingListener {

    private TextView mTitleView;
    private TextView mRankTextView;
    private RadioGroup mRadioGroup;
    private RadioButton mLeftRadioButton;
    private RadioButton mRightRadioButton;
    private ViewPager mViewPager;
    private Button mBackButton;
    private MainPagerAdapter mPagerAdapter;

    private SharedPreferences preferences;
    /**
     * Created once in onCreate and reused by testCallback for every commit it makes.
     */
    private SharedPreferences.Editor editor;
    private UserInfo userInfo;

    /**
     * Only looks up views and attaches listeners, and must run before initPager, which needs
     * mViewPager. While the test flag is unset it is skipped on create, so these fields stay null
     * until an 802 result arrives.
     */
    protected void initViews() {
        mTitleView = (TextView) findViewById(R.id.xiuxing_health_main_title);
        mRankTextView = (TextView) findViewById(R.id.xiuxing_health_main_rank);

        mBackButton = (Button) findViewById(R.id.xiuxing_health_main_top_back);

        mRadioGroup = (RadioGroup) findViewById(R.id.xiuxing_health_main_rg);

        mLeftRadioButton = (RadioButton) findViewById(R.id.xiuxing_health_main_rb_left);
        mRightRadioButton = (RadioButton) findViewById(R.id.xiuxing_health_main_rb_right);

        mViewPager = (ViewPager) findViewById(R.id.xiuxing_health_main_viewpager);

        mRankTextView.setOnClickListener(this);
        mBackButton.setOnClickListener(this);
        mRadioGroup.setOnCheckedChangeListener(this);
        mViewPager.setOnPageChangeListener(this);
    }

    /**
     * The list order fixes the page indices used everywhere else: 0 is HealthChanFragment and 1 is
     * HealthCountFragment. onCheckedChanged, onPageSelected, onRefresh and onLoadMore all depend
     * on that order. Calling this again after an 802 result builds fresh fragments and a new
     * adapter.
     */
    protected void initPager() {
        ArrayList<Fragment> fragments = new ArrayList<Fragment>();
        fragments.add(HealthChanFragment.newInstance());
        fragments.add(HealthCountFragment.newInstance());

        mPagerAdapter = new MainPagerAdapter(getSupportFragmentManager(), fragments);
        mViewPager.setAdapter(mPagerAdapter);
    }

    @Override
    public void onRefresh() {
        // Index 1 returns the HealthCountFragment instance held in the adapter's list, not a new
        // one. The instanceof test also rejects null, and any other case is only logged.
        Fragment item = mPagerAdapter.getItem(1);
        if (item != null && item instanceof PagingListener) {
            ((PagingListener) item).onRefresh();
        } else {
            Logger.d("Fragment is null");
        }
    }

    @Override
    public void onLoadMore() {
        // Same forwarding as onRefresh, sent to the page at index 1.
        Fragment item = mPagerAdapter.getItem(1);
        if (item != null && item instanceof PagingListener) {
            ((PagingListener) item).onLoadMore();
        } else {
            Logger.d("Fragment is null");
        }
    }

    /**
     * Serves fragments straight from the list it was given, so getCount and getItem both follow
     * that list exactly.
     */
    class MainPagerAdapter extends FragmentStatePagerAdapter {
        private List<Fragment> fragments;

        public MainPagerAdapter(FragmentManager fm, List<Fragment> fragments) {
            super(fm);
            this.fragments = fragments;
        }

        @Override
        public int getCount() {
            return fragments.size();
        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }


        @Override
        public int getItemPosition(Object object) {
            // POSITION_NONE reports every fragment as moved, so any notifyDataSetChanged call
            // destroys and recreates all pages instead of keeping existing ones.
            return super.POSITION_NONE;
        }
    }

    /**
     * Passed to checkFirstLogin. onItemSelected marks the current user's test as done and
     * onItemChanged clears that mark, both under the same key that onCreate reads.
     */
    SelectionListener<BaseEntity> testCallback = new SelectionListener<BaseEntity>() {

        @Override
        public void onItemSelected(BaseEntity baseEntity) {
            editor.putBoolean("health_chan_test_config_" + userInfo.getUserName(), true).commit();
        }

        @Override
        public void onItemChanged(int i) {
            editor.putBoolean("health_chan_test_config_" + userInfo.getUserName(), false).commit();
        }
    };

    protected void registerTestCallback() {
        getAppContext().checkFirstLogin(testCallback);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == 802) {
            initViews();
            initPager();
        } else if (resultCode == 803) {
            finish();
        }

    }

    @Override
    public void onCheckedChanged(RadioGroup radioGroup, int i) {

        // Any checked id other than the left button selects page 1. setCurrentItem then triggers
        // onPageSelected, whose setChecked lands on the already-checked button and so does not
        // fire this listener again.
        if (i == R.id.xiuxing_health_main_rb_left) {
            MobclickAgent.onEvent(getActivity(), "healthychan", "滑点-健康禅");
            mViewPager.setCurrentItem(0);
        } else {
            MobclickAgent.onEvent(getActivity(), "healthychan", "滑点-健康统计");
            mViewPager.setCurrentItem(1);
        }

    }

    @Override
    public void onClick(View view) {

        if (view.getId() == R.id.xiuxing_health_main_rank) {
            MobclickAgent.onEvent(getActivity(), "healthychan", "排行");
            startActivity(new Intent(this, WeekRankActivity.class));
        } else if (view.getId() == R.id.xiuxing_health_main_top_back) {
            finish();
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setShowTopBar(false);
        setContentView(R.layout.xiuxing_health_main_layout);

        // Must be read before the preference lookup, because the flag key is
        // "health_chan_test_config_" followed by this user's name.
        userInfo = UserManager.getInstance().getUserInfo();

        preferences = getSharedPreferences("health_config", MODE_PRIVATE);
        editor = preferences.edit();
        // If the flag is missing or false, the guide is started with request 801 and the views
        // stay uninitialised until onActivityResult sees 802.
        if (!preferences.getBoolean("health_chan_test_config_" + userInfo.getUserName(), false)) {
            startActivityForResult(new Intent(this, HealthQuestionGuideActivity.class), 801);
            registerTestCallback();
        } else {
            initViews();
            initPager();
        }
    }

    @Override
    public void onPageScrolled(int i, float v, int i2) {
    }

    @Override
    public void onPageSelected(int i) {
        // Keeps the radio buttons and title matched to swipes: page 0 maps to the left button, and
        // any other page maps to the right one.
        if (i == 0) {
            mLeftRadioButton.setChecked(true);
            mTitleView.setText(R.string.xiuxing_health_chan);
        } else {
            mRightRadioButton.setChecked(true);
            mTitleView.setText(R.string.xiuxing_health_count);
        }
    }

    @Override
    public void onPageScrollStateChanged(int i) {
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

}
