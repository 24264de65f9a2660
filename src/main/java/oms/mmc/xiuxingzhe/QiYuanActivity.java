/*
 * Hosts a web page in a WebViewFragment, with a title bar and an optional share button. The start
 * overloads chain down to one launcher, filling in defaults: share button shown, empty title,
 * title not centered, and no close on login. onCreate reads the extras, builds the fragment
 * together with its WebShareHelper, and only then sets up the title bar, because the share button
 * needs that helper. The back button and the system back key both go through goBack, which hands
 * the fragment a runnable that closes the activity. The activity subscribes to EventBus in
 * onCreate and unsubscribes in onDestroy.
 */
package oms.mmc.xiuxingzhe;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import oms.mmc.app.fragment.BaseMMCFragmentActivity;
import oms.mmc.fortunetelling.hexagramssign.xiuxingzhe_lib.R;
import oms.mmc.pay.MMCPayActivity;
import oms.mmc.web.PayActivityProvider;
import oms.mmc.widget.MMCTopBarView;
import oms.mmc.xiuxingzhe.bean.MessageEvent;
import callback.ResultListener;
import oms.mmc.xiuxingzhe.fragment.WebViewFragment;
import oms.mmc.xiuxingzhe.util.WebShareHelper;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class QiYuanActivity extends BaseMMCFragmentActivity implements PayActivityProvider {
	public static final String TAG = "QiYuanActivity";

    public static void start(Context context, String url) {
        start(context, url, true);
    }
    
    public static void start(Context context, String url, boolean showShareButton) {
        start(context, url, showShareButton, "");
    }

    public static void start(Context context, String url, boolean showShareButton, String title) {
        start(context, url, showShareButton, title, false);
    }

    public static void start(Context context, String url, boolean showShareButton, String title, boolean isTitleInCenter) {
        start(context, url, showShareButton, title, isTitleInCenter, false);
    }

    public static void start(Context context, String url, boolean showShareButton, String title, boolean isTitleInCenter, boolean isFinishWhenLogin) {
        // An empty or null url launches nothing.
        if (TextUtils.isEmpty(url)) return;
        Intent intent = new Intent(context, QiYuanActivity.class);
        intent.putExtra("url", url);
        intent.putExtra("SHOW_SHARE_BUTTON", showShareButton);
        intent.putExtra("TITLE", title);
        intent.putExtra("IS_TITLE_IN_CENTER", isTitleInCenter);
        intent.putExtra("isFinishWhenLogin_", isFinishWhenLogin);
        context.startActivity(intent);
    }
    
    protected WebViewFragment contentFragment;
    private ImageView layoutImage;
    View rightView;
    TextView titleView;
    private RelativeLayout titleLayout;
    private boolean showShareButton = true; // 是否显示分享按钮
    private boolean isTitleInCenter = false; // 是否有中间标题
    private String title; // 中间标题内容
    private boolean finishWhenLogin = false; // 登录成功后是否关闭当前 Activity

    @Override
    public Class<?> getPayActivityClass() {
        return MMCPayActivity.class;
    }

    private void initTitleBar() {
        isTitleInCenter = getIntent().getBooleanExtra("IS_TITLE_IN_CENTER", false);
        // In centered mode the top bar is hidden, and the layout's own title view and back control
        // are used instead.
        if (isTitleInCenter) {
            setShowTopBar(false);
            titleLayout = (RelativeLayout) findViewById(R.id.qiuyuan_web_title_layout);
            titleLayout.setVisibility(View.VISIBLE);
            titleView = (TextView) findViewById(R.id.xiuxing_qiuyuan_changjing_title);
            titleView.setSelected(true);
            findViewById(R.id.xiuixng_qiuyuan_back).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (contentFragment == null) return;
                    contentFragment.setOnBackRunnable(new Runnable() {
                        @Override
                        public void run() {
                            QiYuanActivity.this.finish();
                        }
                    });
                }
            });
        }
        // An empty title falls back to the default title string. titleView must already be set,
        // either above or by onSetupTopBar.
        title = getIntent().getStringExtra("TITLE");
        if (TextUtils.isEmpty(title)) {
            titleView.setText(R.string.xiuxing_main_qifuqiuyuan);
        } else {
            titleView.setText(title);
        }
        initShareButton();
    }

    private void initShareButton() {
        // In centered mode the share view is taken from the centered layout, not the top bar's
        // view.
        if (isTitleInCenter) {
            rightView = titleLayout.findViewById(R.id.right_view);
        }
        showShareButton = getIntent().getBooleanExtra("SHOW_SHARE_BUTTON", true);
        // A null shareHelper also skips setup, so initWebFragment has to run before this method.
        if (rightView == null || shareHelper == null) {
            return;
        }
        // When sharing is off, rightView keeps the visibility its layout gives it.
        if (showShareButton) {
            rightView.setVisibility(View.VISIBLE);
            rightView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    shareHelper.shareWebPage();
                }
            });
        }
    }

    private void goBack() {
        if (contentFragment == null) return;
        // The fragment decides when to run the runnable, so the page can handle back itself first,
        // for example by going back in its own history.
        contentFragment.setOnBackRunnable(new Runnable() {
            @Override
            public void run() {
                QiYuanActivity.this.finish();
            }
        });
    }

    /**
     * This default is replaced in onCreate by the "url" extra before the fragment is built.
     */
    private String url = "https://m.app-host.example/newhome";
    private WebShareHelper shareHelper;

    protected void initWebFragment() {
        shareHelper = new WebShareHelper(this);
        contentFragment = (WebViewFragment) WebViewFragment.newInstance(url, new ResultListener() {
            @Override
            public void onResult(String res, String statusCode) {
                // The text the page reports replaces the title bar text.
                titleView.setText(res);
            }
        }, shareHelper, finishWhenLogin);
        replaceFragment(R.id.com_mmc_frame_container, contentFragment);
    }

    @Override
    protected void onSetupTopBar(MMCTopBarView topBarView) {
        super.onSetupTopBar(topBarView);

        View view = LayoutInflater.from(this).inflate(R.layout.xiuxing_title_icon_layout, null);
        titleView = (TextView) view.findViewById(R.id.xiuxing_app_title_text);
        titleView.setSelected(true);
        layoutImage = (ImageView) view.findViewById(R.id.layout_img);
        rightView = view.findViewById(R.id.right_view);
        topBarView.getLeftLayout().addView(view);
    }

    /**
     * The top bar's back button goes through the same path as the system back key.
     */
    @Override
    protected void setBackButtonListener(Button backButton) {
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goBack();
            }
        });
    }

    /**
     * Left empty so the base class's title setup is skipped, since this class builds its own title
     * view.
     */
    @Override
    protected void onSetupTitleView(TextView titleView) {
    }

    @Override
    protected void onSetupRightButton(Button rightButton) {
        rightButton.setText(oms.mmc.R.string.oms_mmc_web_refresh_text);
        rightButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (hasFragment()) {
                    contentFragment.reload();
                }
            }
        });
        // The refresh button is wired to reload the page but starts hidden.
        rightButton.setVisibility(View.GONE);
    }

    protected boolean hasFragment() {
        return contentFragment != null;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (hasFragment()) {
            // Results are forwarded to the fragment, so pages it opened get their answers.
            contentFragment.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onBackPressed() {
        // super.onBackPressed is not called, so the screen closes only through the fragment's
        // runnable.
        goBack();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_qi_yuan);
        EventBus.getDefault().register(this);
        // The url and login flag must be read before initWebFragment, which passes both to the
        // fragment.
        url = getIntent().getStringExtra("url");
        finishWhenLogin = getIntent().getBooleanExtra("isFinishWhenLogin_", false);
        setShowAdView(false);
        setShowBottomBar(false);
        initWebFragment();
        initTitleBar();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

	@Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(MessageEvent event) {
        event.getMessage().equals("OPEN_GIFT_RECEIVE_SUCCESS_DIALOG");
    }

}
