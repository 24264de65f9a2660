/*
 * Runs the app's main screen: a four-page pager driven by a bottom radio group, plus the logic
 * that reacts to login, push, share and gift events. onCreate binds views, builds the pages,
 * registers three broadcast receivers and an EventBus subscription, and starts background checks,
 * and onDestroy undoes those registrations. Login flows through loginAndSync, which trades the
 * access token for a second token and then reports push login state and fetches the profile and
 * gift status. Gift and feedback results become EventBus messages that onMessageEvent handles on
 * the main thread, showing or hiding the bottom badge or opening dialogs. The flags
 * fudaiLoginActive, shieldDialogShown, resumed and bottomVisible carry state between these
 * callbacks.
 */
package oms.mmc.xiuxingzhe;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.mmc.backdaolianglibrary.BackDaoliangDialog;
import com.mmc.base.http.HttpCallback;
import com.mmc.base.http.HttpError;
import com.mmc.base.http.SimpleHttpCallback;
import com.mmc.base.http.error.HttpException;
import com.mmc.core.share.ShareManager;
import com.mmc.push.core.util.PushHelper;
import com.mmc.update.core.UpdateHelper;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

import oms.mmc.app.fragment.BaseFragment;
import oms.mmc.config.ParameterCache;
import oms.mmc.fortunetelling.hexagramssign.xiuxingzhe_lib.R;
import oms.mmc.pay.MMCPayActivity;
import oms.mmc.social.ShareBroadcasts;
import oms.mmc.util.AppUtils;
import oms.mmc.util.DeviceInfoUploader;
import oms.mmc.util.Logger;
import oms.mmc.util.ViewHelper;
import oms.mmc.version.update.VersionUpdater;
import oms.mmc.viewpaper.model.GuideVersionStore;
import oms.mmc.web.WebActivity;
import oms.mmc.xiuxingzhe.adapter.TabInfo;
import oms.mmc.xiuxingzhe.bean.BaseEntity;
import oms.mmc.xiuxingzhe.bean.MeritAction;
import oms.mmc.xiuxingzhe.bean.MessageEvent;
import oms.mmc.xiuxingzhe.bean.Notice;
import oms.mmc.xiuxingzhe.bean.UserInfo;
import oms.mmc.xiuxingzhe.bean.WechatInfo;
import callback.MainActivityCallback;
import callback.SelectionListener;
import oms.mmc.xiuxingzhe.core.ApiRequests;
import oms.mmc.xiuxingzhe.core.AppContext;
import oms.mmc.xiuxingzhe.core.EntityCallback;
import oms.mmc.xiuxingzhe.core.Navigator;
import oms.mmc.xiuxingzhe.core.UserManager;
import oms.mmc.xiuxingzhe.dialog.GiftHasReceiveActivityDialog;
import oms.mmc.xiuxingzhe.dialog.GiftReceiveSuccessActivityDialog;
import oms.mmc.xiuxingzhe.fragment.DrawerMenuFragment;
import oms.mmc.xiuxingzhe.fragment.MainQiYuanFragment;
import oms.mmc.xiuxingzhe.fragment.QiuYuanMineFragment;
import oms.mmc.xiuxingzhe.fragment.TempleFragment;
import oms.mmc.xiuxingzhe.fragment.WebPageFragment;
import oms.mmc.xiuxingzhe.http.RequestManager;
import oms.mmc.xiuxingzhe.messaging.BroadcastSender;
import oms.mmc.xiuxingzhe.service.MusicService;
import oms.mmc.xiuxingzhe.remind.AlarmHelper;
import oms.mmc.xiuxingzhe.util.DialogScheduler;
import oms.mmc.xiuxingzhe.util.LoginReporter;
import oms.mmc.xiuxingzhe.util.OrderManager;
import oms.mmc.xiuxingzhe.util.PreferenceStore;
import oms.mmc.xiuxingzhe.util.XiuXingMessageHandler;
import oms.mmc.xiuxingzhe.view.NetworkErrorDialog;
import oms.mmc.xiuxing.widget.MainViewPager;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements three callback interfaces so pages and the drawer menu can ask it to open other
 * screens. Most of those methods only start an activity. openUserCenter and
 * openMasterCertification first require a login.
 */
public class MainActivity extends BaseXXZMMCActivity implements WebActivity, MainActivityCallback, DrawerMenuFragment.ActivityCallback {

    private MainViewPager viewPager;
    private RadioGroup radioGroup;
    private TabFragmentAdapter tabAdapter;
    private SharedPreferences defaultPrefs;
    private SharedPreferences magicPrefs;
    private ShareManager shareHelper;
    private FragmentManager fragmentManager;
    private BackDaoliangDialog daoLiangDialog;
    private UserManager loginManager;

    private int lastTab = 0;


    /**
     * Holds the url_data extra from the latest launch or new intent. Each intent overwrites it,
     * with null when the extra is absent.
     */
    public String pendingUrl;

    /**
     * Resets dataVersion to zero whenever the user-change broadcast registered in onCreate
     * arrives.
     */
    private BroadcastReceiver userChangedReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Logger.d("---->用户信息发生变化 。。");
            dataVersion = 0;
        }
    };

    /**
     * Handles a push click whose payload is a JSON string in the pushdata extra. The code field
     * picks the action: 100 opens feedback or a web page, 101 moves to the fourth tab's order
     * list, and 102 opens the check-in screen. Any other code does nothing but still reaches the
     * sticky-broadcast removal at the end.
     */
    private BroadcastReceiver pushReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null) {
                return;
            }
            String pushdata = intent.getStringExtra("pushdata");
            if (pushdata == null)
                return;
            try {
                JSONObject jsonObject = new JSONObject(pushdata);
                int code = jsonObject.optInt("code");
                // A positive red_dot_type raises the badge, clicks the Mine tab button so the
                // pager moves there, and then posts a second event asking that page to open
                // feedback. A negative value matches neither branch, so nothing opens. Zero, which
                // is also the default when the key is missing, falls back to opening the url.
                if (code == 100) { // 打开webview
                    int red_dot_type = jsonObject.optInt("red_dot_type", 0);
                    if (red_dot_type!=0) {
                        if (red_dot_type > 0) {
                            EventBus.getDefault().post(new MessageEvent("OPEN_feedback_Prompt_"));
                            //改变底部导航并且给qiuyundfragment传参跳转到反馈
                            ViewHelper.findView(getActivity(), R.id.bottom_wode_btn).performClick();
                            EventBus.getDefault().post(new MessageEvent("OPEN_feedback_"));
                        }
                    }else{
                        String url = jsonObject.optString("url");
                        // An empty url returns before removeStickyBroadcast, so this intent stays
                        // sticky.
                        if (TextUtils.isEmpty(url)) {
                            return;
                        }
                        QiYuanActivity.start(context, url);
                    }

                } else if (code == 101) { //跳转到订单页
                    // Index 3 is QiuYuanMineFragment because setupPages adds it fourth. The cast
                    // below depends on that order, and a ClassCastException is caught further
                    // down.
                    viewPager.setCurrentItem(3);
                    QiuYuanMineFragment qiuYuanMineFragment = (QiuYuanMineFragment) tabAdapter.getFragmentAt(3);
                    qiuYuanMineFragment.openMyOrders();
                } else if (code == 102) { //达成愿望
                     startActivity(new Intent(context, QianDaoActivity.class));
                }

            } catch (JSONException e) {
                e.printStackTrace();
                return;
            } catch (ClassCastException e) {
                e.printStackTrace();
                return;
            }
            // Removing the sticky broadcast stops the same push from being delivered again on a
            // later registration. Only paths that neither returned early nor threw reach this
            // line.
            context.removeStickyBroadcast(intent);
        }
    };

    /**
     * Only onDrawerOpened acts. A user whose type is not 2 gets a NetworkErrorDialog constructed
     * with 10, for as long as PreferenceStore reports the drawer tip as not shown. loginManager
     * must already be set, which onCreate does.
     */
    DrawerLayout.DrawerListener drawerListener = new DrawerLayout.DrawerListener() {
        @Override
        public void onDrawerClosed(View view) {
        }

        @Override
        public void onDrawerOpened(View view) {
            if (loginManager.getUserInfo().getUserType() != 2 && !PreferenceStore.isDrawerTipShown(getActivity())) {
                new NetworkErrorDialog(getActivity(), 10).show();
            }
        }

        @Override
        public void onDrawerSlide(View view, float offset) {
        }

        @Override
        public void onDrawerStateChanged(int state) {
        }
    };

    private int dataVersion = 0;

    /**
     * Set when the shield event that USER_LOGIN posts comes back through onMessageEvent. The next
     * onResume clears it and skips the idle dialog check that one time.
     */
    private boolean shieldDialogShown = false;

    /**
     * Requests the online parameters, then reads LaunchImageSwitch with an empty default. Only the
     * exact value "off" skips setup, so an empty or missing value still loads. When setup runs,
     * shareHelper is prepared for slot 1 and loaded for slots 1 and 2. Slot 2 is loaded again with
     * a message handler once its first load reports done.
     */
    private void initLaunchAd() {
        ParameterCache.getInstance().fetchOnlineParams(this, "000000");

        String LaunchImageSwitch = ParameterCache.getInstance().getParam(this, "LaunchImageSwitch", "");

        if (LaunchImageSwitch.equals("off")) {
            return;
        }

        shareHelper = ShareManager.getInstance();
        shareHelper.prepare(this, 1);
        shareHelper.load(this, 1, new XiuXingMessageHandler());
        shareHelper.load(this, 2, new ShareManager.OnLoadListener() {
            @Override
            public void onLoaded() {
                shareHelper.load(getActivity(), 2, new XiuXingMessageHandler());
            }
        });
    }

    /**
     * 构建PagerAdapter， 初始化选项条目
     */
    private void initPages() {
        setupPages();
    }

    /**
     * 处理需要恢复执行的操作
     */
    private void refreshPending() {

    }

    /**
     * Swaps the first tab's radio button with an overlay icon. At start the icon is shown and the
     * button hidden. Afterwards the icon shows only while that button is checked, and the button
     * shows while it is not.
     */
    private void initBottomIcons() {
        final RadioButton qiuyuanButton = (RadioButton) findViewById(R.id.bottom_qiuyuan_btn);
        final ImageView newYearIcon = (ImageView) findViewById(R.id.xiuxing_shouye_icon_newyear);
        setIconVisibility(qiuyuanButton, newYearIcon, true);
        qiuyuanButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean show) {
                setIconVisibility(qiuyuanButton, newYearIcon, show);
            }
        });
    }

    /**
     * Does nothing unless loginManager exists and is logged in. It sends two independent requests.
     * The profile request's parser copies the wechat domain into the cached UserInfo. When a
     * second token is present, the gift-status request feeds handleGiftStatus and
     * showFeedbackPrompt.
     */
    private void fetchUserInfo() {
        if (loginManager == null) {
            return;
        }
        if (!loginManager.isLoggedIn()) {
            return;
        }


        ApiRequests.fetchUserProfile(loginManager.getAccessToken(), loginManager.getUserId(), new EntityCallback(null) {
            // Returns null on every path. Its effect is to change the cached UserInfo in place and
            // turn on auto-login. A missing info object or cached UserInfo stops before either
            // change. A missing wechat_info object stores a null name.
            public UserInfo parseUserInfo(String data) {
                try {
                    JSONObject jsonObject = new JSONObject(data);
                    JSONObject jsonObject1 = jsonObject.optJSONObject("info");
                    if (jsonObject1 == null)
                        return null;
                    WechatInfo wechatInfo = new WechatInfo();
                    JSONObject wechat_info = jsonObject1.optJSONObject("wechat_info");
                    if (wechat_info == null) {
                        wechatInfo.setWechatName(null);
                    } else {
                        wechatInfo.setWechatName(wechat_info.optString("domain"));
                    }

                    UserInfo userInfo = loginManager.getUserInfo();
                    if (userInfo == null)
                        return null;
                    userInfo.setWechatInfo(wechatInfo);
                    loginManager.setAutoLogin(true);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                return null;
            }

            @Override
            public BaseEntity parseEntity(String data) {
                return parseUserInfo(data);
            }
        });

        // The gift request needs the second token that loginAndSync stores. On a fresh login it
        // therefore runs only after that exchange has succeeded.
        if (!TextUtils.isEmpty(loginManager.getQiuYuanToken())) {
            RequestManager.fetchGiftStatus(this, loginManager.getQiuYuanToken(), new HttpCallback<String>() {


                @Override
                public void onFinish() {

                }

                @Override
                public void onSuccess(String http_con) {
                    try {
                        JSONObject object = new JSONObject(http_con);
                        // Only status 1 with a data object goes on. new_gift_status defaults to 0,
                        // which handleGiftStatus ignores. has_unread_feedback defaults to false,
                        // which hides the feedback badge.
                        int status = object.optInt("status", 0);
                        if (status != 1) {
                            return;
                        }
                        JSONObject data = object.optJSONObject("data");
                        if (data == null) {
                            return;
                        }
                        int new_gift_status = data.optInt("new_gift_status", 0);
                        handleGiftStatus(new_gift_status);
                        boolean hasUnreadFeedback = data.optBoolean("has_unread_feedback", false);
                        showFeedbackPrompt(hasUnreadFeedback);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onError(HttpException mmcException) {

                }

                @Override
                public void onFailure(HttpError exception) {

                }

            }, this);

        }
    }

    /**
     * Clearing bottomVisible also suppresses the idle dialog check in onResume and the order
     * dialog in onMessageEvent, both of which require it.
     */
    public void hideBottomBar() {
        bottomVisible = false;
        bottomContainer.setVisibility(View.GONE);
    }

    public void showBottomBar() {
        bottomVisible = true;
        bottomContainer.setVisibility(View.VISIBLE);
    }

    /**
     * True between the start_fudai_login and finish_fudai_login events. While it is true, gift
     * statuses 1 to 3 show visible feedback and then post finish_fudai_login, which sets it back
     * to false.
     */
    private boolean fudaiLoginActive = false;


    /**
     * 处理登陆
     */
    private void loginAndSync() {
        // Trades the access token for the second token, read from content.info.data.api_token in
        // the response. On status 1 with a non-empty token it stores the token, reports push login
        // state, and then calls fetchUserInfo, whose gift request depends on that token.
        if (!loginManager.isLoggedIn()) {
            return;
        }
        RequestManager.fetchQiuYuanToken(this, loginManager.getAccessToken(), new HttpCallback<String>() {
            @Override
            public void onSuccess(String http_con) {
                try {
                    JSONObject object = new JSONObject(http_con);
                    final int status = object.optInt("status", -1);
                    if (status != 1) {
                        return;
                    }

                    // If any level of this chain is missing, optJSONObject returns null and the
                    // next call throws a NullPointerException. The catch below ends the handler
                    // without storing a token.
                    String qiuyuan_token = object.optJSONObject("content").optJSONObject("info").optJSONObject("data").optString("api_token");
                    if (TextUtils.isEmpty(qiuyuan_token)) {
                        return;
                    }
                    loginManager.setQiuYuanToken(qiuyuan_token);
                    registerPushLogin();
                    fetchUserInfo();
                } catch (JSONException e) {
                    e.printStackTrace();
                } catch (NullPointerException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(HttpException mmcException) {

            }

            @Override
            public void onFailure(HttpError exception) {

            }

            @Override
            public void onFinish() {

            }
        });

    }

    /**
     * Builds the tag FragmentPagerAdapter gives its pages, "android:switcher:" plus the pager id,
     * a colon and the position. For example, pager id 7 and position 3 give android:switcher:7:3.
     * getFragmentAt uses this tag to find an attached page.
     */
    private static String makeFragmentTag(int id, long position) {
        return "android:switcher:" + id + ":" + position;
    }

    public static void resetHints(boolean b) {
    }

    /**
     * Turns a null or empty token into "", so callers never receive null.
     */
    public String getPushToken() {
        String pushToken = PushHelper.getToken(this);
        if (TextUtils.isEmpty(pushToken)) {
            return "";
        } else {
            return pushToken;
        }
    }

    /**
     * Reports LOGIN or LOGOUT from the current login state, along with the second token and the
     * push token. It runs after a successful token exchange, and at startup when the user is
     * logged out.
     */
    private void registerPushLogin() {
        RequestManager.LoginState loginState = RequestManager.LoginState.LOGOUT;
        if (loginManager.isLoggedIn()) {
            loginState = RequestManager.LoginState.LOGIN;
        }
        LoginReporter.reportLoginState(this, loginManager.getQiuYuanToken(), getPushToken(), loginState);
    }

    /**
     * Maps the server's gift status to badge and dialog events. Status 2 raises the badge. The
     * first time for a user it records the dialog as shown and asks for the success dialog; after
     * that it shows the already-received dialog only during a gift login. Status 3 shows that
     * dialog and status 1 shows a toast, both only during a gift login and both after hiding the
     * badge. Other values, including 0, do nothing.
     */
    private void handleGiftStatus(int status) {
        UserInfo userInfo = loginManager.getUserInfo();
        if (status == 2) {
            EventBus.getDefault().post(new MessageEvent("SHOW_GIFT_PROMPT"));
            boolean isShown = PreferenceStore.isGiftDialogShown(getActivity(), userInfo.getUserId());
            if (isShown) {//已显示过过
                if (!fudaiLoginActive) {
                    return;
                }
                Intent intent = new Intent(getActivity(), GiftHasReceiveActivityDialog.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
                EventBus.getDefault().post(new MessageEvent("finish_fudai_login"));
            } else {//未显示过
                // The flag is stored before the dialog is requested, so a later status 2 for the
                // same user takes the already-shown branch. This branch posts finish_fudai_login
                // even when no gift login is active.
                PreferenceStore.setGiftDialogShown(getActivity(), userInfo.getUserId(), true);
                EventBus.getDefault().post(new MessageEvent("OPEN_GIFT_RECEIVE_SUCCESS_DIALOG"));
                EventBus.getDefault().post(new MessageEvent("finish_fudai_login"));
            }
        } else if (status == 3) {
            //已经领取过
            EventBus.getDefault().post(new MessageEvent("CLOSE_GIFT_PROMPT"));
            if (!fudaiLoginActive) {
                return;
            }
            Intent intent = new Intent(getActivity(), GiftHasReceiveActivityDialog.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
            EventBus.getDefault().post(new MessageEvent("finish_fudai_login"));
        } else if (status == 1) {
            EventBus.getDefault().post(new MessageEvent("CLOSE_GIFT_PROMPT"));
            if (!fudaiLoginActive) {
                return;
            }
            Toast.makeText(this, R.string.xiuxing_old_user_no_gift, Toast.LENGTH_LONG).show();
            EventBus.getDefault().post(new MessageEvent("finish_fudai_login"));
        }
    }

    /**
     * Only status 12008 changes anything here: it clears the stored access token. Status 12007,
     * any other status and unparseable JSON leave state unchanged.
     */
    private void checkUserStatus() {
        if (!loginManager.isLoggedIn()) {
            return;
        }

        RequestManager.checkUserStatus(getActivity(), loginManager.getAccessToken(), new SimpleHttpCallback<String>() {
            @Override
            public void onSuccess(String s) {
                super.onSuccess(s);

                int status = 0;
                try {
                    JSONObject object = new JSONObject(s);
                    status = object.optInt("status");
                    if (status == 12007) {
                        return;
                    }
                    if (status == 12008) {
                        loginManager.clearAccessToken();
                        return;
                    }
                } catch (JSONException e) {

                }

            }

            @Override
            public void onError(HttpException mmcException) {
                super.onError(mmcException);
            }
        });
    }

    /**
     * Opens the url from the url_data extra. onCreate calls it with the launch intent and
     * onNewIntent calls it with each later intent.
     */
    private void handleIntentUrl(Intent intent) {
        if (intent == null)
            return;
        pendingUrl = intent.getStringExtra("url_data");
        if (pendingUrl == null)
            return;
        QiYuanActivity.start(this, pendingUrl);
    }

    /**
     * INVISIBLE rather than GONE keeps the hidden view's space, so the bottom row does not shift
     * when the two views swap.
     */
    private void setIconVisibility(RadioButton radioButton, ImageView imageView, boolean show) {
        if (show) {
            radioButton.setVisibility(View.INVISIBLE);
            imageView.setVisibility(View.VISIBLE);
        } else {
            radioButton.setVisibility(View.VISIBLE);
            imageView.setVisibility(View.INVISIBLE);
        }
    }

    private void checkVersionUpdate() {
        VersionUpdater.getInstance().checkUpdate(this, "000000", AppContext.getInstance().isFeatureEnabled());
    }

    /**
     * Builds the back dialog from an inline JSON list. Each entry has a name, package, download
     * link, introduction, an isUse flag and a sort value. onRestart unbinds the previous dialog's
     * service before calling this again, and onDestroy unbinds the last one.
     */
    private void showBackDialog() {
        String configString = "{\n" +
                "    \"list\": [\n" +
                "        {\n" +
                "            \"apkName\": \"佛经大全\",\n" +
                "            \"packageName\": \"oms.mmc.fortunetelling.fojingdaquan\",\n" +
                "            \"downloadLink\": \"http://openbox.mobilem.360.cn/index/d/sid/3866736\",\n" +
                "            \"introduction\": \"静心佛音，祈福坐禅全在这！\",\n" +
                "            \"isUse\": \"true\",\n" +
                "            \"sort\": \"1\"\n" +
                "        },\n" +
                "        {\n" +
                "            \"apkName\": \"老黄历\",\n" +
                "            \"packageName\": \"oms.mmc.app.almanac_inland\",\n" +
                "            \"downloadLink\": \"http://openbox.mobilem.360.cn/index/d/sid/225604\",\n" +
                "            \"introduction\": \"传统择日万年历，为你解决每日宜忌困惑！\",\n" +
                "            \"isUse\": \"true\",\n" +
                "            \"sort\": \"2\"\n" +
                "        },\n" +
                "        {\n" +
                "            \"apkName\": \"灵机妙算\",\n" +
                "            \"packageName\": \"oms.mmc.fortunetelling\",\n" +
                "            \"downloadLink\": \"http://openbox.mobilem.360.cn/index/d/sid/1578\",\n" +
                "            \"introduction\": \"命里花落知多少！下载领取专属于您的2017年运势指南！\",\n" +
                "            \"isUse\": \"true\",\n" +
                "            \"sort\": \"3\"\n" +
                "        },\n" +
                "        {\n" +
                "            \"apkName\": \"起名解名\",\n" +
                "            \"packageName\": \"oms.mmc.fortunetelling.measuringtools.naming\",\n" +
                "            \"downloadLink\": \"http://openbox.mobilem.360.cn/index/d/sid/422412\",\n" +
                "            \"introduction\": \"想知道你名字里的秘密吗？来起名解名，帮你解开名字的奥秘！\",\n" +
                "            \"isUse\": \"true\",\n" +
                "            \"sort\": \"0\"\n" +
                "        }\n" +
                "    ]\n" +
                "}";
        daoLiangDialog = new BackDaoliangDialog(getActivity(), configString, true);
    }

    /**
     * 主界面选择
     */
    static class TabFragmentAdapter extends FragmentPagerAdapter implements ViewPager.OnPageChangeListener, RadioGroup.OnCheckedChangeListener {
        /**
         * Keeps tab descriptions in the order they were added. Position i here must match radio
         * child i, because onPageSelected and onCheckedChanged convert between the two by index
         * alone.
         */
        private final ArrayList<TabInfo> pages;
        private Context context;
        private FragmentManager fragmentManager;
        private ViewPager viewPager;
        private RadioGroup tabGroup;

        /**
         * Registers itself as both the pager's page listener and the group's checked listener,
         * replacing any listeners set on them before.
         */
        public TabFragmentAdapter(FragmentManager fm, ViewPager pager, RadioGroup group) {
            super(fm);
            this.pages = new ArrayList<TabInfo>();
            this.fragmentManager = fm;
            this.context = pager.getContext();
            this.viewPager = pager;
            this.tabGroup = group;

            pager.setOnPageChangeListener(this);
            group.setOnCheckedChangeListener(this);
        }

        /**
         * Looks the page up by the tag from makeFragmentTag. It returns null until the pager has
         * created and attached that page. An index outside the added tabs throws from the list.
         */
        public Fragment getFragmentAt(int index) {
            TabInfo pageInfo = pages.get(index);
            Fragment fragment = fragmentManager.findFragmentByTag(pageInfo.tag);
            return fragment;
        }

        public void addTab(String uid, String tag, Class<?> clazz, Bundle args) {
            TabInfo pageInfo = new TabInfo(uid, tag, clazz, args);
            pages.add(pageInfo);
        }

        @Override
        public int getCount() {
            return pages.size();
        }

        /**
         * Creates a new fragment from the stored class and arguments. FragmentPagerAdapter calls
         * this only when no fragment with that page's tag is already attached.
         */
        @Override
        public Fragment getItem(int i) {
            TabInfo pageInfo = pages.get(i);
            return Fragment.instantiate(context, pageInfo.fragmentClass.getName(), pageInfo.arguments);
        }

        @Override
        public void onPageScrolled(int i, float v, int i2) {
        }

        /**
         * Checking the radio child triggers onCheckedChanged, which then calls setCurrentItem on
         * the page already showing.
         */
        @Override
        public void onPageSelected(int i) {
            ((RadioButton) tabGroup.getChildAt(i)).setChecked(true);
        }

        @Override
        public void onPageScrollStateChanged(int i) {
        }

        /**
         * Walks every child, setting each to grey and then coloring the checked one and moving the
         * pager to its index without animation. The same index chooses an analytics event label.
         * For example, checking the third child moves to page 2 and logs that tab's label.
         */
        @Override
        public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
            for (int i = 0; i < radioGroup.getChildCount(); i++) {
                final RadioButton childAt = (RadioButton) radioGroup.getChildAt(i);
                childAt.setTextColor(0xffaaaaaa);
                if (childAt.getId() == checkedId) {
                    childAt.setTextColor(0xffc49975);
                    viewPager.setCurrentItem(i, false);

                    if (i == 0) {
                        MainActivity.resetHints(false);
                        MobclickAgent.onEvent(context, "main", "求愿");
                    } else if (i == 1) {
                        MainActivity.resetHints(false);
                        MobclickAgent.onEvent(context, "main", "修行");
                    } else if (i == 2) {
                        MobclickAgent.onEvent(context, "main", "寺院");
                    } else if (i == 3) {
                        MobclickAgent.onEvent(context, "main", "我的");
                        MainActivity.resetHints(false);
                    }
                }
            }
        }
    }

    /**
     * Adds the four tabs in a fixed order. Indices 0 to 3 then match the radio buttons and the
     * hard-coded indices in pushReceiver, onActivityResult and onKeyDown. The tags use the pager
     * id, so bindViews must run first.
     */
    public void setupPages() {
        tabAdapter = new TabFragmentAdapter(getSupportFragmentManager(), viewPager, radioGroup);

        int viewId = viewPager.getId();

        tabAdapter.addTab(null, makeFragmentTag(viewId, 0), MainQiYuanFragment.class, null); // 求愿
        tabAdapter.addTab(null, makeFragmentTag(viewId, 1), WebPageFragment.class, null); // 修行
        tabAdapter.addTab(null, makeFragmentTag(viewId, 2), TempleFragment.class, null); // 寺院
        tabAdapter.addTab(null, makeFragmentTag(viewId, 3), QiuYuanMineFragment.class, null); // 我的


        viewPager.setAdapter(tabAdapter);
    }

    private FrameLayout bottomContainer;
    private boolean bottomVisible = false;

    /**
     * 绑定view
     */
    public void bindViews() {
        fragmentManager = getSupportFragmentManager();

        viewPager = (MainViewPager) findViewById(R.id.viewPager);
        radioGroup = (RadioGroup) findViewById(R.id.radioGroup);
        bottomContainer = (FrameLayout) findViewById(R.id.main_bottom);

        // A limit of 4 pages on each side covers all four tabs, so none are destroyed while
        // switching, and getFragmentAt can find them once they are created.
        viewPager.setOffscreenPageLimit(4);
    }

    /**
     * Resizes each radio button's top drawable. setBounds takes right and bottom as coordinates,
     * so the drawable is 24dp square only when left and top are 0. For example, bounds (0,0,48,48)
     * at density 3 become (0,0,72,72). Every child must be a RadioButton with a top compound
     * drawable.
     */
    public void adjustBottomIcons() {
        for (int i = 0; i < radioGroup.getChildCount(); i++) {
            RadioButton childAt = (RadioButton) radioGroup.getChildAt(i);
            Drawable[] drawables = childAt.getCompoundDrawables();
            Drawable drawable = drawables[1];
            Rect bounds = drawable.getBounds();
            drawable.setBounds(bounds.left, bounds.top, AppUtils.dipToPx(this, 24.0F), AppUtils.dipToPx(this, 24.0F));
            childAt.setCompoundDrawables(null, drawable, null, null);
        }
    }

    /**
     * Returns 0 before bindViews has set viewPager.
     */
    public int getCurrentTab() {
        return viewPager != null ? viewPager.getCurrentItem() : 0;
    }


    /**
     * Marks notifications as shown before opening the message list.
     */
    @Override
    public void openMessages() {
        PreferenceStore.setNotifyShow(getActivity(), true);
        Navigator.openMyMessages(getActivity(), 0);
    }

    @Override
    public void openFavorites() {
        startActivity(new Intent(getActivity(), MyFavoriteActivity.class));
    }

    @Override
    public void openCampaigns() {
        startActivity(new Intent(getActivity(), MyCampaignListActivity.class));
    }

    /**
     * Request 1026 returns before reaching super. Result code 200 picks a tab from the ext_flag
     * extra: param_foli goes to 2, param_shequ to 1 and param_xiuxing to 0. Otherwise request 250
     * is passed on to the web page tab at index 1.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 1026) {
            return;
        }
        if (200 == resultCode) {
            if (data.getStringExtra("ext_flag").equals("param_foli")) {
                viewPager.setCurrentItem(2);
            } else if (data.getStringExtra("ext_flag").equals("param_shequ")) {
                viewPager.setCurrentItem(1);
            } else if (data.getStringExtra("ext_flag").equals("param_xiuxing")) {
                viewPager.setCurrentItem(0);
            }

        } else if (requestCode == 250) {
            WebPageFragment webPageFragment = (WebPageFragment) tabAdapter.getFragmentAt(1);
            webPageFragment.onActivityResult(requestCode, resultCode, data);
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Opens the home screen instead of finishing, so the activity stays alive in its task.
     */
    @Override
    public void onBackPressed() {
        Intent home = new Intent(Intent.ACTION_MAIN);
        home.addCategory(Intent.CATEGORY_HOME);
        startActivity(home);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setCustomFlag(true);
        setShowTopBar(false);
        super.onCreate(savedInstanceState);
        bottomVisible = true;
        EventBus.getDefault().register(this);

        handleIntentUrl(getIntent());
        defaultPrefs = PreferenceManager.getDefaultSharedPreferences(this);
        magicPrefs = getSharedPreferences("magic_indent_sp", MODE_PRIVATE);

        AlarmHelper.startTimeStepAlarm(this);
        // 初始化推送服务
        com.mmc.push.core.PushManager.getInstance().init(getApplicationContext(), false);
        Logger.i("Alice token是：" + PushHelper.getToken(this));

        // This order matters. bindViews needs the inflated layout, and initPages needs the
        // viewPager and radioGroup that bindViews finds.
        setContentView(R.layout.xiuxing_main);

        bindViews();
        adjustBottomIcons();

        // loginManager is set here, before anything that reads it: initBottomIcons, the login
        // branch below, and the drawer listener.
        loginManager = UserManager.getInstance();
        initPages();

        ShareBroadcasts.registerShareReceiver(getAppContext(), shareReceiver);

        // param_display chooses the starting tab, defaulting to 0.
        initialTab = getIntent().getIntExtra("param_display", 0);
        viewPager.setCurrentItem(initialTab);

        UpdateHelper.check(this, false);
        AppUtils.init(this);
        try {
            // The value stored under versionName is the version code as a string. The guide
            // therefore shows once for each build number and is marked shown right after it
            // starts.
            String versionName = String.valueOf(getPackageManager().getPackageInfo(getPackageName(), 0).versionCode);
            boolean guideShown = GuideVersionStore.isShown(this, versionName);
            if (!guideShown) {
                startActivity(new Intent(getActivity(), GuideActivity.class).putExtra("guide_activity_flag", false));
                GuideVersionStore.setShown(getActivity(), versionName);
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        initLaunchAd();
        showBackDialog();

        checkVersionUpdate();
        checkUserStatus();

        DeviceInfoUploader.uploadDeviceInfo(this, Integer.parseInt("000000"), new DeviceInfoUploader.MigrationCallback() {

            @Override
            public void onSuccess() {

            }

            @Override
            public void onFailure() {

            }
        });

        UserManager.registerUserReceiver(getActivity(), userChangedReceiver);
        BroadcastSender.registerPushClickReceiver(getActivity(), pushReceiver);

        initBottomIcons();

        // A logged-in user gets the token exchange, which reports push login state itself. Anyone
        // else reports LOGOUT straight away.
        if (loginManager.isLoggedIn()) {
            loginAndSync();
        } else {
            registerPushLogin();
        }


    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Music keeps playing after the activity closes only when background_music is true in the
        // default preferences.
        if (!defaultPrefs.getBoolean("background_music", false)) {
            stopService(new Intent(getApplicationContext(), MusicService.class));
        }

        getAppContext().unregisterReceiver(shareReceiver);

        // 启动图开关关闭时 shareHelper 未初始化
        if (shareHelper != null) {
            shareHelper.cancel(this);
        }

        // showBackDialog in onCreate assigns daoLiangDialog before this can run.
        daoLiangDialog.unbindService();

        UserManager.unregisterUserReceiver(getActivity(), userChangedReceiver);
        BroadcastSender.unregisterQiandaoReceiver(getActivity(), pushReceiver);
        EventBus.getDefault().unregister(this);
        RequestManager.cancelRequest(this, this);
    }

    /**
     * Gives the visible page the first chance at the key. Only a BaseFragment that returns true
     * consumes it; everything else goes to super.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        Fragment currentFragment = tabAdapter.getFragmentAt(viewPager.getCurrentItem());
        if (currentFragment != null && currentFragment instanceof BaseFragment) {
            BaseFragment baseFragment = (BaseFragment) currentFragment;
            if (baseFragment.onKeyDown(keyCode, event))
                return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Runs on the main thread, as the subscription requests, so it can change views. Gift and
     * feedback events share the bottom_more_sign badge, so whichever arrives last decides whether
     * it shows. USER_LOGIN posts the shield event, which this method receives and uses to set
     * shieldDialogShown. open_hints_dialog shows the order dialog only while the activity is
     * resumed and the bottom bar is visible.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(MessageEvent event) {
        Log.i("--->main", event.getMessage());
        if (event.getMessage().equals("OPEN_GIFT_RECEIVE_SUCCESS_DIALOG")) {
            Intent intent = new Intent(MainActivity.this, GiftReceiveSuccessActivityDialog.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        } else if (event.getMessage().equals("SHOW_GIFT_PROMPT")) {
            TextView more_sign = (TextView) ViewHelper.findView(this, R.id.bottom_more_sign);
            more_sign.setVisibility(View.VISIBLE);
        } else if (event.getMessage().equals("CLOSE_GIFT_PROMPT") || event.getMessage().equals("USER_LOGOUT")) {
            TextView more_sign = (TextView) ViewHelper.findView(this, R.id.bottom_more_sign);
            more_sign.setVisibility(View.INVISIBLE);
        } else if (event.getMessage().equals("USER_LOGIN")) {
            //屏蔽普通弹窗
            EventBus.getDefault().post(new MessageEvent("ShieldOrdinaryDialogMessageEvent_"));

            refreshUserMessages();
            loginAndSync();

        } else if (event.getMessage().equals("start_fudai_login")) {
            fudaiLoginActive = true;
        } else if (event.getMessage().equals("finish_fudai_login")) {
            fudaiLoginActive = false;
        } else if (event.getMessage().equals("ShieldOrdinaryDialogMessageEvent_")) {
            shieldDialogShown = true;
        } else if (event.getMessage().equals("OPEN_feedback_Prompt_")) {
            TextView more_sign = (TextView) ViewHelper.findView(this, R.id.bottom_more_sign);
            more_sign.setVisibility(View.VISIBLE);

        } else if (event.getMessage().equals("CLOSE_feedback_Prompt_")) {
            TextView more_sign = (TextView) ViewHelper.findView(this, R.id.bottom_more_sign);
            more_sign.setVisibility(View.INVISIBLE);
        }else if (event.getMessage().equals("open_hints_dialog")) {
            if (resumed && bottomVisible) {
                OrderManager.showOrderDialog(this);
            }
        }
    }


    /**
     * Sends the badge change through EventBus, so onMessageEvent applies it on the main thread.
     */
    private void showFeedbackPrompt(boolean hasUnreadFeedback) {
        if (hasUnreadFeedback) {
            EventBus.getDefault().post(new MessageEvent("OPEN_feedback_Prompt_"));
        } else {
            EventBus.getDefault().post(new MessageEvent("CLOSE_feedback_Prompt_"));
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        handleIntentUrl(intent);
    }

    /**
     * True between onResume and onPause. It decides whether open_hints_dialog may show the order
     * dialog.
     */
    private boolean resumed = false;

    @Override
    protected void onPause() {
        super.onPause();
        resumed = false;
    }

    /**
     * Rebuilds the back dialog on every restart, unbinding the previous instance's service first.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        if (daoLiangDialog != null) {
            daoLiangDialog.unbindService();
        }
        showBackDialog();
    }

    private int initialTab = 0;

    /**
     * A shield request lasts for a single resume: it skips the idle dialog check once and is then
     * cleared. Otherwise the check is scheduled only while the bottom bar is visible.
     */
    @Override
    protected void onResume() {
        super.onResume();
        resumed = true;


        refreshPending();

        if (shieldDialogShown) {
            shieldDialogShown = false;
        } else {
            if (bottomVisible) {
                DialogScheduler.scheduleIdleCheck(this);
            }
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    public void openRecords() {
        startActivity(new Intent(getActivity(), JiLuActivity.class));
    }

    @Override
    public void openFeedback() {
        startActivity(new Intent(getActivity(), FeedbackActivity.class));
    }

    @Override
    public void openSettings() {
        startActivity(new Intent(getActivity(), SettingActivity.class));
    }

    /**
     * A logged-out user gets a toast and the login flow instead of the user center.
     */
    @Override
    public void openUserCenter() {
        if (!loginManager.isLoggedIn()) {
            Toast.makeText(getActivity(), R.string.xiuxing_login_relogin, Toast.LENGTH_SHORT).show();
            UserManager.startLogin(getActivity());
            return;
        }
        startActivity(new Intent(getActivity(), MyUserCenterActivity.class));
    }

    @Override
    public void openMasterCertification() {
        if (UserManager.getInstance().isLoggedIn()) {
            startActivity(new Intent(getActivity(), MagicIndentGuideActivity.class));
            return;
        }
        Navigator.showToast(this, R.string.xiuxing_login_show_ext);
        UserManager.startLogin(this);
    }

    /**
     * Fetches the certification state for the current user name. magicCallback stores the outcome
     * in magicPrefs.
     */
    public void refreshUserMessages() {
        if (!loginManager.isLoggedIn()) {
            return;
        }

        UserInfo userInfo = UserManager.getInstance().getUserInfo();
        getAppContext().fetchLawyerAuthState(userInfo.getUserName(), magicCallback);
    }

    @Override
    protected void handleNotice(Notice msg) {
        super.handleNotice(msg);
        refreshPending();
    }


    /**
     * For a non-null result, copies the merit, practice and upgrade values into the cached
     * UserInfo and saves it. A null result is ignored.
     */
    SelectionListener<MeritAction> meritCallback = new SelectionListener<MeritAction>() {

        @Override
        public void onItemChanged(int position) {
            // 功德更新失败
        }

        @Override
        public void onItemSelected(MeritAction item) {
            if (item != null) {
                UserInfo userInfo = loginManager.getUserInfo();
                userInfo.setMerit(item.getMerit());
                userInfo.setPractice(item.getPractice());
                userInfo.setUpgradeExperience(item.getUpgrade());

                loginManager.saveUserInfo(userInfo);
            }
        }
    };

    /**
     * Stores the outcome as a boolean under magic_indent_result_sp: true from onItemSelected and
     * false from onItemChanged.
     */
    SelectionListener<BaseEntity> magicCallback = new SelectionListener<BaseEntity>() {
        @Override
        public void onItemChanged(int position) {
            magicPrefs.edit().putBoolean("magic_indent_result_sp", false).apply();
        }

        @Override
        public void onItemSelected(BaseEntity item) {
            magicPrefs.edit().putBoolean("magic_indent_result_sp", true).apply();
        }
    };


    /**
     * On a share-success broadcast, adds merit according to BroadcastSender.state: state 1 uses
     * the broadcast key and state 2 uses share.topic. Any other state adds nothing. The result
     * goes to meritCallback, which updates the cached user.
     */
    BroadcastReceiver shareReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (intent != null && action != null ) {
                if ("oms.mmc.ACTION_SHARE_SUCCESS".equals(action)) {
                    Logger.d("[share_receive]接收到功德广播");
                    if (BroadcastSender.state == 1) {
                        Logger.d("[share_receive]广播佛法");
                        getAppContext().addMerit(MainActivity.this, "broadcast", -1, meritCallback);
                    } else if (BroadcastSender.state == 2) {
                        Logger.d("[share_receive]分享帖子");
                        getAppContext().addMerit(MainActivity.this, "share.topic", -1, meritCallback);
                    }
                }
            }
        }
    };

    @Override
    public Class<?> getPayActivityClass() {
        return MMCPayActivity.class;
    }
}
