/*
 * Activity that wraps whatever content a subclass sets in a shared frame of top bar, optional
 * bottom bar and ad views, all built by BaseLayoutHelper. Every setContentView overload ends in
 * the three-argument form. That form hands the view to the helper, installs the helper's root view
 * in its place, and then runs setupBars so subclasses can configure the bars through the onSetup
 * hooks. setFloatTop only matters if it is called before setContentView, because the layout is
 * chosen while the content is wrapped. Titles go to the top bar when one exists and otherwise to
 * the window title.
 */
package oms.mmc.app.fragment;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import oms.mmc.app.helper.BaseLayoutHelper;
import oms.mmc.widget.MMCBottomBarView;
import oms.mmc.widget.MMCTopBarView;

/**
 * 基础MMC的 FragmentActivity<br></br>
 * 也就是可以有 一个 {@link MMCTopBarView} 一个 MMCAdView 和中间加载 Fragment<br></br>
 *
 */
public class BaseMMCFragmentActivity extends BaseFragmentActivity {
    BaseLayoutHelper layoutHelper = new BaseLayoutHelper();

    /**
     * 初始化顶部栏和底部栏
     */
    private void setupBars() {
        // Works only after the helper has built the frame, since both bars come from its inflated
        // root; the top bar must exist, because its text view and buttons are used directly.
        MMCTopBarView topBar = layoutHelper.getTopBar();
        MMCBottomBarView bottomBar = layoutHelper.getBottomBar();
        onSetupTopBar(topBar);
        onSetupBottomBar(bottomBar);
        onSetupTitleView(topBar.getTopTextView());

        setBackButtonListener(topBar.getLeftButton());

        onSetupRightButton(topBar.getRightButton());
    }

    protected void setBackButtonListener(Button btn) {
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FragmentManager fm = getSupportFragmentManager();
                // Pops the fragment back stack first, and acts like the system back key only when
                // there is nothing to pop.
                if (!fm.popBackStackImmediate()) {
                    onBackPressed();
                }
            }
        });
    }


    protected void onSetupTitleView(TextView titleView) {

    }

    protected void onSetupBottomBar(MMCBottomBarView bottomBar) {

    }

    protected void onSetupTopBar(MMCTopBarView topBar) {

    }

    public void setShowAdView(boolean showAdView) {
        layoutHelper.setShowAdView(showAdView);
    }

    /**
     * 初始化右边的按钮，如果不需要使用，只需要调用 btn.setVisibility(View.GONE)！！
     *
     * @param btn
     */
    protected void onSetupRightButton(Button btn) {

    }

    public void setCustomFlag(boolean customFlag) {
        layoutHelper.setCustomFlag(customFlag);
    }


    public void setShowTopBar(boolean b) {
        layoutHelper.setShowTopBar(b);
    }

    public MMCTopBarView getTopBar() {
        return layoutHelper.getTopBar();
    }

    public void setShowBottomBar(boolean b) {
        layoutHelper.setShowBottomBar(b);
    }

    public void setFloatTop(boolean floatTop) {
        layoutHelper.setFloatTop(floatTop);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The helper must hold the activity before setContentView, because it inflates the frame
        // through it.
        layoutHelper.init(this, savedInstanceState);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        layoutHelper.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
        layoutHelper.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        layoutHelper.onResume();
    }

    @Override
    public void setContentView(int layoutResID) {
        // The layout is inflated with no parent, so its root layout params are dropped and the
        // full-screen params from the next overload apply instead.
        setContentView(getLayoutInflater().inflate(layoutResID, null));
    }

    @Override
    public void setContentView(View view) {
        setContentView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        layoutHelper.setContentLayout(view);
        // The helper's root, not the given view, becomes the window content; the given view sits
        // inside that root's container.
        super.setContentView(layoutHelper.getContentView(), params);
        setupBars();
    }

    @Override
    public void setTitle(int resId) {
        boolean sets = layoutHelper.setTitleRes(resId);
        if (!sets) {
            super.setTitle(resId);
        }
    }

    @Override
    public void setTitle(CharSequence title) {
        boolean sets = layoutHelper.setTitleText(title);
        if (!sets) {
            super.setTitle(title);
        }
    }
}
