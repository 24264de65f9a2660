/*
 * Builds a shared frame for an activity. It inflates one of two base layouts, looks up the top
 * bar, bottom bar, ad view and ad-size view, and places the activity's content view in the frame's
 * container. The visibility setters for the ad view and both bars store the flag and also apply it
 * to a view already found, and setContentLayout applies the stored flags when it builds the frame.
 * init must come first because inflation uses the activity, and floatTop must be set before
 * setContentLayout because it picks the layout. Pause, resume and destroy are passed on to
 * whichever ad views the layout contains.
 */
package oms.mmc.app.helper;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import oms.mmc.R;
import oms.mmc.util.NetworkUtil;
import oms.mmc.widget.MMCAdSizeView;
import oms.mmc.widget.MMCAdView;
import oms.mmc.widget.MMCBottomBarView;
import oms.mmc.widget.MMCTopBarView;

/**
 * public class BaseLayoutHelper<br/>
 * MMC基础Layout辅助类，主要是合并了MMCTopBarView,内容布局,MMCBottomBarView,AdView,AdSizeView
 *
 */
@SuppressLint("NewApi")
public class BaseLayoutHelper {

    ViewGroup container;
    View contentLayout;
    MMCTopBarView topBar;
    MMCBottomBarView bottomBar;
    MMCAdSizeView adSizeView;
    MMCAdView adView;
    Activity activity;
    View rootView;

    /**
     * showTopShadow and showAdSizeView have no setters; the shadow follows showTopBar.
     */
    boolean showTopShadow = true;
    boolean showAdView = true;
    boolean showAdSizeView = true;
    boolean showTopBar = true;
    boolean showBottomBar = false; // 默认不显示
    boolean customFlag = false;
    boolean floatTop = false;

    /**
     * Ignores null, so views that are not in the inflated layout are skipped quietly.
     */
    private void setViewVisible(View view, boolean visible) {
        if (view != null) {
            view.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    public void onDestroy() {
        if (adView != null) {
            adView.onDestroy();
        }
        if (adSizeView != null) {
            adSizeView.onDestroy();
        }
    }

    public void init(Activity activity, Bundle savedInstanceState) {
        this.activity = activity;
        if (customFlag) {
        }
    }

    /**
     * Each call inflates a new root and replaces every view reference, so the views from an
     * earlier call are no longer tracked.
     */
    public void setContentLayout(View contentLayout) {
        int layout = R.layout.oms_mmc_base_layout;
        if (floatTop) {
            layout = R.layout.oms_mmc_base_layout_float_top;
        }
        // Inflated with no parent; the activity installs this root as its content afterwards.
        rootView = LayoutInflater.from(activity).inflate(layout, null);
        this.contentLayout = contentLayout;
        topBar = (MMCTopBarView) findViewById(R.id.oms_mmc_bottom_mmtopbarview);
        container = (ViewGroup) findViewById(R.id.oms_mmc_base_container_layout);
        bottomBar = (MMCBottomBarView) findViewById(R.id.oms_mmc_bottom_mmbottombarview);
        adView = (MMCAdView) findViewById(R.id.oms_mmc_bottom_mm_adview);
        adSizeView = (MMCAdSizeView) findViewById(R.id.oms_mmc_ads_size);

        // Moves the content's background to the whole frame so it also sits behind the bars;
        // setBackground is used from Jelly Bean on, and setBackgroundDrawable before that.
        Drawable background = contentLayout.getBackground();
        if (background != null) {
            if (NetworkUtil.hasJellyBean()) {
                findViewById(R.id.oms_mmc_base_layout).setBackground(background);
                contentLayout.setBackground(null);
            } else {
                findViewById(R.id.oms_mmc_base_layout).setBackgroundDrawable(background);
                contentLayout.setBackgroundDrawable(null);
            }
        }

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // The content must not already have a parent, or addView throws.
        container.addView(contentLayout, params);

        setViewVisible(adView, showAdView);
        setViewVisible(adSizeView, showAdSizeView);
        setViewVisible(topBar, showTopBar);
        setViewVisible(findViewById(R.id.oms_mmc_top_shadowview), showTopBar);
        setViewVisible(bottomBar, showBottomBar);
    }

    public void setCustomFlag(boolean customFlag) {
        this.customFlag = customFlag;
    }

    /**
     * Returns false before setContentLayout or when the layout has no top bar, so the caller can
     * fall back to the window title.
     */
    public boolean setTitleRes(int resId) {
        if (topBar != null) {
            topBar.getTopTextView().setText(resId);
            return true;
        }
        return false;
    }


    public boolean setTitleText(CharSequence title) {
        if (topBar != null) {
            topBar.getTopTextView().setText(title);
            return true;
        }
        return false;
    }

    /**
     * Returns null until setContentLayout has inflated the root.
     */
    public View findViewById(int resId) {
        if (rootView != null) {
            return rootView.findViewById(resId);
        }
        return null;
    }


    public void onPause() {
        if (adView != null) {
            adView.onPause();
        }
        if (adSizeView != null) {
            adSizeView.onPause();
        }
    }

    public void setShowTopBar(boolean showTopBar) {
        this.showTopBar = showTopBar;
        setViewVisible(topBar, showTopBar);
        setViewVisible(findViewById(R.id.oms_mmc_top_shadowview), showTopBar);
    }


    public void onResume() {
        if (adView != null) {
            adView.onResume();
        }
        if (adSizeView != null) {
            adSizeView.onResume();
        }
    }

    public void setShowBottomBar(boolean showBottomBar) {
        this.showBottomBar = showBottomBar;
        setViewVisible(bottomBar, showBottomBar);
    }

    public View getContentView() {
        return rootView;
    }

    public void setShowAdView(boolean showAdView) {
        this.showAdView = showAdView;
        setViewVisible(adView, showAdView);
    }

    public MMCTopBarView getTopBar() {
        return topBar;
    }

    public void setFloatTop(boolean floatTop) {
        this.floatTop = floatTop;
    }

    public MMCBottomBarView getBottomBar() {
        return bottomBar;
    }

}
