/*
 * Parses a JSON list of banners with Gson, shows each one in a ViewPager page loaded by Glide, and
 * advances the pager with a self-rescheduling Runnable. setData replaces the list, the adapter and
 * the timer in one step, and onDetachedFromWindow stops the timer. Each page's click passes its
 * banner's link to QiYuanActivity.start.
 */
package oms.mmc.xiuxingzhe.view.circleview;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

import oms.mmc.xiuxingzhe.QiYuanActivity;
import oms.mmc.xiuxingzhe.bean.QiuYuanMainBannerData;

/**
 * The wish home banner: the images of a banner JSON list in a pager that moves on every 4 s; a tap
 * opens the banner's link. An empty list hides the view.
 */
public class ImageCycleView extends FrameLayout {
    private static final long CYCLE_MILLIS = 4000;
    private final ViewPager pager;
    /**
     * Replaced as a whole by setData and never null; the adapter and the timer read it on each
     * call.
     */
    private List<QiuYuanMainBannerData> banners = new ArrayList<QiuYuanMainBannerData>();
    private final Runnable cycle = new Runnable() {
        @Override
        public void run() {
            // Wraps back to the first page; for example, with 3 banners the step from page 2 goes
            // to page 0. With one banner or none, the pager stays put but the timer keeps running.
            if (banners.size() > 1) {
                pager.setCurrentItem((pager.getCurrentItem() + 1) % banners.size(), true);
            }
            postDelayed(this, CYCLE_MILLIS);
        }
    };

    public ImageCycleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        pager = new ViewPager(context);
        addView(pager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setData(String bannerJson) {
        List<QiuYuanMainBannerData> list = null;
        if (!TextUtils.isEmpty(bannerJson)) {
            list = new Gson().fromJson(bannerJson, new TypeToken<List<QiuYuanMainBannerData>>() {
            }.getType());
        }
        // A null or empty input, or JSON that parses to null, leaves an empty list and hides the
        // view.
        banners = list == null ? new ArrayList<QiuYuanMainBannerData>() : list;
        setVisibility(banners.isEmpty() ? GONE : VISIBLE);
        // A new adapter each time makes the pager drop pages built from the old list.
        pager.setAdapter(new BannerAdapter());
        // Cancels any pending step before posting, so repeated setData calls never leave two
        // timers running.
        removeCallbacks(cycle);
        postDelayed(cycle, CYCLE_MILLIS);
    }

    @Override
    protected void onDetachedFromWindow() {
        // Stops the repeating post so it does not keep running after the view leaves the window.
        removeCallbacks(cycle);
        super.onDetachedFromWindow();
    }

    private class BannerAdapter extends PagerAdapter {
        @Override
        public int getCount() {
            return banners.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Works because instantiateItem returns the page view itself as the key.
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            final QiuYuanMainBannerData banner = banners.get(position);
            ClickableImageView image = new ClickableImageView(getContext());
            image.setScaleType(ImageView.ScaleType.CENTER_CROP);
            image.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    QiYuanActivity.start(getContext(), banner.get_link());
                }
            });
            // Pages with no image URL stay blank but still open their link on tap.
            if (!TextUtils.isEmpty(banner.getImage())) {
                Glide.with(getContext()).load(banner.getImage()).into(image);
            }
            container.addView(image);
            return image;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }
    }
}
