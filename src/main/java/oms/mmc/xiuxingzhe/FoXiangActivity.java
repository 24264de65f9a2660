/*
 * Shows a swipeable set of Buddha images chosen by the caller, each with a title and description.
 * The launching intent passes an index array and a mode flag. Each index selects the same entry in
 * the image, content and name arrays. In request mode each page offers a request button that saves
 * a record for the current user and ends with RESULT_OK. Otherwise the page offers a share button
 * that captures the screen and shares it. The page in view decides the name shown in the header
 * and which index is saved or shared.
 */
package oms.mmc.xiuxingzhe;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import oms.mmc.fortunetelling.hexagramssign.xiuxingzhe_lib.R;
import oms.mmc.util.NetworkUtil;
import oms.mmc.xiuxingzhe.core.UserManager;
import oms.mmc.xiuxingzhe.database.LiFoDao;
import oms.mmc.xiuxingzhe.messaging.BroadcastSender;
import oms.mmc.xiuxingzhe.util.ShareUtil;
import oms.mmc.xiuxingzhe.view.CusTextView;

/**
 * 类描述：佛像展现页
 */
public class FoXiangActivity extends BaseXXZMMCActivity implements View.OnClickListener {
    /**
     * Used as the user id whenever no user is logged in, so records are still saved under a fixed
     * key.
     */
    private final String defaultUser = "default";//默认用户
    private LiFoDao foXiangApi; //佛力佛相数据库
    private UserManager userManager;//用户管理类
    //顶部部分
    private TextView foName;//显示佛像的名字
    private Button backButton;//返回按钮

    private ViewPager mViewPager;
    private List<View> pageViews;

    /**
     * Holds indexes into imageResIds, lifoContents and foNames. Page i shows entry foIndexes[i].
     * For example, {7, 3} gives two pages, and page 1 shows entry 3 of each array.
     */
    private int[] foIndexes = null; // 所选择的佛像的索引
    private String[] lifoContents;//佛像介绍内容
    private String[] foNames;//佛陀
    private String currentName;//当前的佛陀名字
    private boolean requestMode;//请佛
    private int selectedIndex;//所选页的索引
    private String userId; //用户ID

    //佛像用到的图示
    public Integer[] imageResIds = new Integer[]{R.drawable.xiuxing_foxiang_nile, R.drawable.xiuxing_foxiang_weituo,
            R.drawable.xiuxing_foxiang_anituofo, R.drawable.xiuxing_foxiang_shijiamoni,
            R.drawable.xiuxing_foxiang_yaoshi, R.drawable.xiuxing_foxiang_darirulai,
            R.drawable.xiuxing_foxiang_dashezhi, R.drawable.xiuxing_foxiang_guanyin,
            R.drawable.xiuxing_foxiang_wensu, R.drawable.xiuxing_foxiang_puxian,
            R.drawable.xiuxing_foxiang_budongzun, R.drawable.xiuxing_foxiang_xukongzang,
            R.drawable.xiuxing_foxiang_zhunti, R.drawable.xiuxing_foxiang_dizang};


    private void bindViews() {
        backButton = (Button) findViewById(R.id.xiuxing_foxiang_show_back_btn);
        foName = (TextView) findViewById(R.id.fo_name);
        backButton.setOnClickListener(this);
    }

    /**
     * selectPage(0) here needs foName from bindViews and a non-empty foIndexes. That is why
     * onCreate calls bindViews, then initPages, then this method.
     */
    private void setupPager() {
        FoXiangPagerAdapter myadapter = new FoXiangPagerAdapter(this, pageViews);
        mViewPager.setAdapter(myadapter);
        mViewPager.setOnPageChangeListener(new PageChangeListener());
        selectPage(0);
        foXiangApi = LiFoDao.getInstance(this);
        userManager = UserManager.getInstance();
        userId = userManager.getUserId();
        if (!userManager.isLoggedIn())
            userId = defaultUser;
    }

    /**
     * Builds every page up front, one per index, and keeps them in pageViews for the adapter to
     * add and remove.
     */
    public void initPages() {
        mViewPager = (ViewPager) findViewById(R.id.xiuxing_foxiang_viewpager);
        LayoutInflater inflater = LayoutInflater.from(this);
        pageViews = new ArrayList<View>();

        for (int i = 0; i < foIndexes.length; i++) {
            View pager = inflater.inflate(R.layout.xiuxing_foxiang_show_item, null);
            ImageView imageview = (ImageView) pager.findViewById(R.id.foxiang_show_imageview);
            CusTextView text_content = (CusTextView) pager.findViewById(R.id.fo_content_text);
            TextView content_title = (TextView) pager.findViewById(R.id.fo_content_title);
            Button requestBtn = (Button) pager.findViewById(R.id.xiuxing_foxiang_request_btn);
            Button shareBtn = (Button) pager.findViewById(R.id.xiuxing_foxiang_brocast_btn);
            imageview.setBackgroundResource(imageResIds[foIndexes[i]]);
            // Each content entry must contain a newline. The text before the first newline becomes
            // the title, and the rest becomes the body.
            String content = lifoContents[foIndexes[i]];
            int ix = content.indexOf("\n");
            content_title.setText(content.substring(0, ix));
            text_content.setText(content.substring(ix + 1));
            if (requestMode) { //如果是请佛 显示请佛按钮  分享按钮为隐藏
                requestBtn.setVisibility(View.VISIBLE);
                shareBtn.setVisibility(View.INVISIBLE);
            } else {
                shareBtn.setVisibility(View.VISIBLE);
                requestBtn.setVisibility(View.INVISIBLE);
            }
            // Both buttons get the listener whatever the mode. Only the visible one can be tapped.
            requestBtn.setOnClickListener(this);
            shareBtn.setOnClickListener(this);
            pageViews.add(pager);
        }
    }

    class PageChangeListener implements ViewPager.OnPageChangeListener {
        @Override
        public void onPageScrollStateChanged(int state) {
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageSelected(int position) {
            selectPage(position);
        }

    }

    /**
     * Converts the page position to an array entry through foIndexes. For example, with {7, 3},
     * position 1 shows foNames[3].
     */
    public void selectPage(int index) {
        // 记录当前所选页并显示对应的佛陀名字
        selectedIndex = index;
        currentName = foNames[foIndexes[selectedIndex]];
        foName.setText(currentName);
    }

    // 分享
    public void shareFo() {
        // Captures the current screen, so the image shared is the page in view. currentName fills
        // the share text.
        Bitmap share_image = ShareUtil.captureScreen(getActivity());
        String shareTips = String.format(getString(R.string.xiuxing_share_lifo_foxiang), currentName);
        ShareUtil.share(getActivity(), share_image, shareTips);
        // Sets a static flag on BroadcastSender for other code to read after sharing.
        BroadcastSender.state = 1;
    }

    /**
     * 请佛按钮响应
     */
    public void requestSelected() {
        // Saves the index of the Buddha on the current page, not the page position, under userId.
        // The caller learns of the choice only through RESULT_OK.
        foXiangApi.saveRecord(userId, foIndexes[selectedIndex], "request", 1, null, null, null, null);
        setResult(Activity.RESULT_OK);
        finish();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.xiuxing_foxiang_request_btn) { //请佛点击事件
            // The click first goes to NetworkUtil.onViewClick, and then the record is saved.
            NetworkUtil.onViewClick(v);
            requestSelected();
        } else if (id == R.id.xiuxing_foxiang_brocast_btn) { //点击分享的点击事件
            shareFo();
        } else if (id == R.id.xiuxing_foxiang_show_back_btn) { //返回按钮，点击之间结束
            // Back gives RESULT_CANCELED so the caller can tell it apart from a request.
            setResult(Activity.RESULT_CANCELED);
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setShowTopBar(false);
        setContentView(R.layout.xiuxing_foxiang_show);
        lifoContents = getResources().getStringArray(R.array.xiuxing_lifo_content);
        foNames = getResources().getStringArray(R.array.xiuxing_fo_name);
        Intent intent = getIntent();
        foIndexes = intent.getIntArrayExtra("foxianglist");
        requestMode = intent.getBooleanExtra("request", false);
        bindViews();
        initPages();
        setupPager();
    }

    /**
     * Shows the views built in advance instead of inflating new ones. instantiateItem adds the
     * stored view for that position, destroyItem removes it, and the same view comes back when the
     * page is used again.
     */
    private class FoXiangPagerAdapter extends PagerAdapter {
        Context context;
        List<View> views;

        public FoXiangPagerAdapter(Context context, List<View> views) {
            this.context = context;
            this.views = views;
        }

        @Override
        public void destroyItem(View container, int position, Object object) {
            ((ViewPager) container).removeView(views.get(position));
        }

        @Override
        public int getCount() {
            return views.size();
        }

        @Override
        public void startUpdate(ViewGroup container) {
            super.startUpdate(container);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            ((ViewPager) container).addView(views.get(position));
            return views.get(position);
        }

        @Override
        public boolean isViewFromObject(View v, Object obj) {
            // The stored view itself is the page key, so an identity check is enough.
            return v == obj;
        }

    }


}
