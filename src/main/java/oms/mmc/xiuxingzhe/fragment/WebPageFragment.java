/*
 * Hosts a WebViewFragment that opens on a fixed start page and switches the surrounding chrome to
 * suit the page shown. Each result from the web view sets the title text. Through updateTitleBar
 * it also picks either the plain title bar with the bottom bar hidden or the alternate bar with
 * the bottom bar shown. Video watch links go to QiYuanActivity instead of loading inline. The
 * share button and the web view share one WebShareHelper, and any user-info broadcast reloads the
 * page.
 */
package oms.mmc.xiuxingzhe.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.TextView;

import oms.mmc.fortunetelling.hexagramssign.xiuxingzhe_lib.R;
import oms.mmc.xiuxingzhe.util.DensityUtils;
import oms.mmc.util.Logger;
import oms.mmc.xiuxingzhe.MainActivity;
import oms.mmc.xiuxingzhe.QiYuanActivity;
import callback.ResultListener;
import callback.UrlOverrideListener;
import oms.mmc.xiuxingzhe.core.UserManager;
import oms.mmc.xiuxingzhe.util.WebShareHelper;

public class WebPageFragment extends MessageFragment implements View.OnClickListener {

    protected WebViewFragment webHelper;

    private MainActivity mainActivity;
    private View siyuanTitleBar;
    private LinearLayout titleBar;
    private WebShareHelper shareDialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The registration lasts until onDestroy, so the page reloads whenever user info changes
        // during the fragment's life.
        UserManager.registerUserReceiver(getActivity(), userInfoReceiver);
        mainActivity = (MainActivity) getActivity();
        // Runs in onCreate, before onViewCreated sets titleText and the title bars. The
        // ResultListener and updateTitleBar therefore need those views to exist by the time the
        // web view reports a page.
        initWebView();
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_si_yuan, container, false);
    }

    TextView titleText;
    View rightView;

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews(view);
    }

    private void initViews(View view) {
        titleBar = (LinearLayout) view.findViewById(R.id.title_bar);
        View header = view.findViewById(R.id.title_bar_qiuyuan);
        header.setBackgroundColor(Color.WHITE);
        header.setPadding(0, 0, 0, DensityUtils.dipToPx(getActivity(), 2));
        titleText = (TextView) header.findViewById(R.id.xiuxing_app_title_text);
        titleText.setSelected(true);
        titleText.setText(R.string.xiuxing_main_qifuqiuyuan);
        rightView = header.findViewById(R.id.right_view);
        rightView.setVisibility(View.VISIBLE);
        findViewById(R.id.xiuxing_app_title_back_btn).setOnClickListener(this);

        siyuanTitleBar = view.findViewById(R.id.xiuxing_siyuan_title_bar);
        siyuanTitleBar.setOnClickListener(this);

        rightView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shareDialog.shareWebPage();
            }
        });
    }

    /**
     * Only the start page shows the alternate title bar and the bottom bar; any other URL hides
     * the bottom bar and shows the plain title bar. A null URL or a null mainActivity changes
     * nothing.
     */
    private void updateTitleBar(String url) {
        if (url == null) {
            return;
        }

        if (url.contains("https://m.wishes.example/templelive")) {
            if (mainActivity != null) {
                mainActivity.showBottomBar();
                titleBar.setVisibility(View.GONE);
                siyuanTitleBar.setVisibility(View.VISIBLE);
            }
        } else {
            if (mainActivity != null) {
                mainActivity.hideBottomBar();
                titleBar.setVisibility(View.VISIBLE);
                siyuanTitleBar.setVisibility(View.GONE);
            }
        }
    }

    protected void initWebView() {
        shareDialog = new WebShareHelper(getActivity());

        webHelper = (WebViewFragment) WebViewFragment.newInstance("https://m.wishes.example/templelive", new ResultListener() {

            @Override
            public void onResult(String title, String url) {
                titleText.setText(title);
                updateTitleBar(url);
            }

        }, shareDialog, false);

        // Added through the child fragment manager, so the web fragment's lifecycle follows this
        // fragment.
        replaceFragment(R.id.com_mmc_frame_container, webHelper);
        // Returning true marks a watch link as handled here and opens it in QiYuanActivity; any
        // other URL, empty ones included, is left to the web view.
        webHelper.setNavigationListener(new UrlOverrideListener() {
            @Override
            public boolean shouldOverrideUrl(WebView view, String url) {
                if (!TextUtils.isEmpty(url) && url.contains("https://mudu.tv/watch/")) {
                    QiYuanActivity.start(getActivity(), url, true, "", true);
                    return true;
                }
                return false;
            }
        });
    }

    public void replaceFragment(int containerId, Fragment fragment) {
        FragmentManager manager = getChildFragmentManager();
        FragmentTransaction ft = manager.beginTransaction();
        ft.replace(containerId, fragment);
        // commit is asynchronous, so the child fragment is attached only when the transaction
        // runs.
        ft.commit();
    }

    protected boolean hasWebHelper() {
        return this.webHelper != null;
    }

    private BroadcastReceiver userInfoReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Logger.d("---->用户信息发生变化 。。");
            webHelper.reload();
        }
    };

    /**
     * Every key is reported as handled, back or not; for back the only action is clearing the web
     * helper's back runnable.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean flag = false;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            webHelper.setOnBackRunnable(null);
        }
        flag = true;
        return flag;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Forwarded so the child web view gets results; nothing happens when there is no helper.
        if (hasWebHelper()) {
            webHelper.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onClick(View v) {
        // The back button does the same as the back key in onKeyDown, and tapping the alternate
        // title bar scrolls the page to the top.
        if (v.getId() == R.id.xiuxing_app_title_back_btn) {
            webHelper.setOnBackRunnable(null);
        } else if (v.getId() == R.id.xiuxing_siyuan_title_bar) {
            webHelper.scrollToTop();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        UserManager.unregisterUserReceiver(getActivity(), userInfoReceiver);
    }

}
