/*
 * Runs a three-page first-run guide, full screen and without a top bar. The page views are
 * inflated once, kept in pageViews and handed out by GuidePagerAdapter, while
 * GuidePageChangeListener records currentPage. The guide ends either when the third page is tapped
 * or when a leftward swipe of more than 100 pixels is made on it. It then starts MainActivity,
 * unless the launching Intent set guide_activity_flag to false.
 */
package oms.mmc.xiuxingzhe;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import java.util.ArrayList;

import oms.mmc.fortunetelling.hexagramssign.xiuxingzhe_lib.R;

public class GuideActivity extends BaseXXZMMCActivity implements View.OnClickListener, View.OnTouchListener {
    private ViewPager viewPager;
    private ArrayList<View> pageViews;
    private ViewGroup rootView;
    private int currentPage;
    private int touchStartX;
    /**
     * Defaults to true when the extra is missing.
     */
    private boolean startMainOnFinish = true;
    
    /**
     * Called just before leaving the guide on both exit paths; its body is empty.
     */
    private void onGuideFinished() {
    }
    
    @Override
    public void onClick(View view) {
        // The tap exit mirrors the swipe exit in onTouch: same hook, same optional MainActivity
        // start, same finish.
        if (currentPage == pageViews.size() - 1) {
            onGuideFinished();
            if (startMainOnFinish) startActivity(new Intent(this, MainActivity.class));
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    	setShowTopBar(false);

        // Both window changes come before setContentView, which requestWindowFeature requires.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, 
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        startMainOnFinish = getIntent().getBooleanExtra("guide_activity_flag", true);
        LayoutInflater layoutInflater = getLayoutInflater();
        pageViews = new ArrayList<View>();
        pageViews.add(layoutInflater.inflate(R.layout.xiuxing_guide_page_1, null));
        pageViews.add(layoutInflater.inflate(R.layout.xiuxing_guide_page_2, null));
        // Named page2, but it is the third layout at index 2; only it gets the click listener that
        // can end the guide.
        final View page2 = layoutInflater.inflate(R.layout.xiuxing_guide_page_3, null);
        pageViews.add(page2);

        rootView = (ViewGroup) layoutInflater.inflate(R.layout.xiuxing_guide_activity, null);
        viewPager = (ViewPager) rootView.findViewById(R.id.guidePages);

        setContentView(rootView);

        GuidePagerAdapter guidePagerAdapter = new GuidePagerAdapter();
        viewPager.setAdapter(guidePagerAdapter);

        viewPager.setOnTouchListener(this);
        page2.setOnClickListener(this);
        viewPager.setOnPageChangeListener(new GuidePageChangeListener());
    }

    class GuidePageChangeListener implements ViewPager.OnPageChangeListener {
        @Override
        public void onPageScrollStateChanged(int state) {
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageSelected(int position) {
            currentPage = position;
        }
    }


    class GuidePagerAdapter extends PagerAdapter {

        /**
         * Pages are reused view instances, so destroy only detaches the view and instantiate
         * reattaches the same one.
         */
        @Override
        public void destroyItem(View container, int position, Object object) {
            ((ViewPager) container).removeView(pageViews.get(position));
        }

        @Override
        public int getCount() {
            return pageViews.size();
        }

        @Override
        public Object instantiateItem(View container, int position) {
            ((ViewPager) container).addView(pageViews.get(position));
            return pageViews.get(position);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Identity check works because instantiateItem returns the page view itself as its
            // key.
            return (view == object);
        }
    }


    @Override
    public boolean onTouch(View v, MotionEvent event) {
        int action = event.getAction();
        // Records the press x so the release can measure the swipe; e.g. down at 500 and up at 380
        // is a 120 px leftward move, over 100, which exits on the last page.
        if (action == MotionEvent.ACTION_DOWN) {
            touchStartX = (int) event.getX();
        } else if (action == MotionEvent.ACTION_UP) {
            if ((touchStartX - event.getX() > 100)) {
                if (currentPage == pageViews.size() - 1) {
                    onGuideFinished();
                    if (startMainOnFinish) startActivity(new Intent(this, MainActivity.class));
                    finish();
                }
            }
        }
        // Returning false leaves the event to the ViewPager, so normal paging still works.
        return false;
    }
}
