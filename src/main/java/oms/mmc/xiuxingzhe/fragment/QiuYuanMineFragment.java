/*
 * Builds the "mine" screen of the practice section: a profile header, fixed entries (orders,
 * feedback, settings, a promotion page) and a two-row table of service items that open other
 * screens. onCreate caches the user manager and preferences and registers a login broadcast
 * receiver; onViewCreated then calls initViews and subscribes to EventBus, and onDestroyView
 * undoes both registrations. Login broadcasts and initViews both route through refreshUserView,
 * which switches the header between logged-in and logged-out content. EventBus string messages
 * show or hide the order and feedback red dots. Service items carry an enum tag that the shared
 * touch listener dispatches on.
 */
package oms.mmc.xiuxingzhe.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;

import oms.mmc.fortunetelling.hexagramssign.xiuxingzhe_lib.R;
import oms.mmc.xiuxingzhe.BookListActivity;
import oms.mmc.xiuxingzhe.HealthMainActivity;
import oms.mmc.xiuxingzhe.LifoActivity;
import oms.mmc.xiuxingzhe.MineInformationActivity;
import oms.mmc.xiuxingzhe.QiYuanActivity;
import oms.mmc.xiuxingzhe.SettingActivity;
import oms.mmc.xiuxingzhe.ShanYouQuanActivity;
import oms.mmc.xiuxingzhe.SongKeActivity;
import oms.mmc.xiuxingzhe.TestActivity;
import oms.mmc.xiuxingzhe.bean.MessageEvent;
import oms.mmc.xiuxingzhe.bean.UserInfo;
import oms.mmc.xiuxingzhe.core.Navigator;
import oms.mmc.xiuxingzhe.core.UserManager;
import oms.mmc.xiuxingzhe.util.ActivityTransition;
import oms.mmc.xiuxingzhe.zuochan.ZuoChanMainActivity;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import pl.droidsonroids.gif.GifImageView;

/**
 * 修行者--我的
 */
public class QiuYuanMineFragment extends Fragment implements View.OnClickListener{

    /**
     * Declaration order is used as data: setupServiceItems binds values() in this order to the six
     * icons and titles of the first row, so reordering constants changes which screen each cell
     * opens.
     */
    enum ServiceItemsClickMark{ //服务项目点击标记
        BOOK,ZUOCHAN,MUSIC,SHANYOUQUAN,LIFO,HEALTH;
    }


    private EditText testEditText;
    private Button testButton;

    private TableLayout serviceItemsTable;
    private View feedbackView, feedbackTopLine;
    private ImageView fudanRedDot;
    private View feedbackRedDot;
    private ImageView headPortraitView;
    private TextView nameView;
    private TextView phoneNumberView;

    private UserManager userManager;
    private UserInfo userInfo;



    /**
     * Default shared preferences, obtained in onCreate; only the ZUOCHAN branch writes to it.
     */
    private SharedPreferences preferences;

    /**
     * 接收登陆相关广播
     */
    private BroadcastReceiver loginReceiver = new BroadcastReceiver() {
        // Runs for every broadcast that UserManager delivers to this receiver, refreshing the
        // header; refreshUserView itself ignores calls while the fragment is not added.
        @Override
        public void onReceive(Context context, Intent intent) {
            refreshUserView();
        }
    };

    /**
     * 已经登陆的情况下执行
     */
    private void onLoggedIn() {


    }

    /**
     * 设置按钮监听器、设置view文字
     */
    private void initViews(View layout) {
        // Relies on userManager having been set in onCreate, which always runs before
        // onViewCreated calls this method.
        layout.findViewById(R.id.xiuxing_qiuyuan_my_order).setOnClickListener(this);
        feedbackView = layout.findViewById(R.id.xiuxing_qiuyuan_feedback);
        feedbackView.setOnClickListener(this);
        feedbackTopLine = layout.findViewById(R.id.xiuxing_qiuyuan_feedback_top_line);
        feedbackRedDot = layout.findViewById(R.id.xiuixng_qiuyuan_feedback_reddot);
        layout.findViewById(R.id.xiuixng_qiuyuan_setting_icon).setOnClickListener(this);
        layout.findViewById(R.id.xiuxing_qiuyuan_gongdeng).setOnClickListener(this);
        //给各个按钮添加点击高亮
        layout.findViewById(R.id.xiuxing_qiuyuan_my_order).setOnTouchListener(touchListener);
        // These fixed entries get both a click listener and the shared touch listener; they carry
        // no enum tag, so the touch listener's call to onServiceItemClick returns early and only
        // the highlight and onClick take effect.
        layout.findViewById(R.id.xiuxing_qiuyuan_feedback).setOnTouchListener(touchListener);
        layout.findViewById(R.id.xiuxing_qiuyuan_gongdeng).setOnTouchListener(touchListener);



        if (userManager.isLoggedIn()) {//登陆
            onLoggedIn();
        }

        //获取id
        headPortraitView = (ImageView)layout.findViewById(R.id.xiuxing_qiuyuan_head_portrait);
        nameView = (TextView)layout.findViewById(R.id.xiuxing_qiuyuan_name);
        // Tapping either the portrait or the name leads to the same onClick branch: login when
        // logged out, profile screen otherwise.
        headPortraitView.setOnClickListener(this);
        nameView.setOnClickListener(this);


        fudanRedDot =  (ImageView)layout.findViewById(R.id.xiuixng_qiuyuan_fudan_reddot);
        phoneNumberView = (TextView)layout.findViewById(R.id.xiuxing_setting_phone_number);
        // The table must be found before setupServiceItems, which reads its first two rows by
        // index.
        serviceItemsTable = (TableLayout)layout.findViewById(R.id.xiuxing_service_items);
        //设置服务项目
        setupServiceItems();

        // Called after all header views are found; calling it earlier would dereference null
        // fields.
        refreshUserView();//获取用于显示的用户信息，显示到界面上

        testEditText = (EditText) layout.findViewById(R.id.test_EditText);
        testButton = (Button)layout.findViewById(R.id.test_Button);
        // Opens TestActivity directly, bypassing the shared onClick dispatch.
        testButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent=new Intent(getActivity(), TestActivity.class);
                startActivity(intent);
            }
        });


    }




    /**
     * 绑定服务项目：图标、标题、点击标记
     */
    private void bindServiceItems(TableRow oneOfItemsTable, int[] mIcons, int[] mTitles, ServiceItemsClickMark[] markArray) {
        // Iterates over the row's cells, so each array passed in must hold at least as many
        // entries as the row has children, or indexing throws ArrayIndexOutOfBoundsException.
        for (int i = 0; i < oneOfItemsTable.getChildCount(); i++) {

            ViewGroup childAt = (ViewGroup) oneOfItemsTable.getChildAt(i);

            GifImageView picture2 = (GifImageView) childAt.findViewById(R.id.xiuxing_service_item_pic);
            TextView textView1 = (TextView) childAt.findViewById(R.id.xiuxing_service_item_tv);

            // Cell i receives icon i, title i and tag i; for example, cell 2 of the first row gets
            // the songke icon, the songke title and MUSIC.
            picture2.setImageResource(mIcons[i]);
            textView1.setText(mTitles[i]);
            // The tag is what onServiceItemClick reads to decide which screen to open.
            childAt.setTag(markArray[i]);
            childAt.setOnTouchListener(touchListener);
        }

    }

    /**
     * 设置服务项目
     */
    private void setupServiceItems() {

        // Positions in mIcons1 and mTitles line up with the enum order BOOK, ZUOCHAN, MUSIC,
        // SHANYOUQUAN, LIFO, HEALTH.
        int[] mIcons1 = new int[]{
                R.drawable.xiuxing_cangjingge_icon2,//藏经阁icon
                R.drawable.xiuxing_chanzuo_icon2,//禅座icon
                R.drawable.xiuxing_songke_icon2,  //颂课icon
                R.drawable.xiuxing_icon_shanyou,//善友圈
                R.drawable.xiuxing_lifo_icon2,        //礼佛icon
                R.drawable.xiuxing_health_icon        //健康禅
        };

        int[] mIcons2 = new int[]{
                R.drawable.xiuxing_lifo_icon2,        //礼佛icon
                R.drawable.xiuxing_health_icon        //健康禅
        };

        int[] mTitles = new int[]{
                R.string.xiuxing_main_new_book,//藏经阁
                R.string.xiuxing_main_new_zuochan,//静心禅坐
                R.string.xiuxing_main_new_songke, //颂课
                R.string.xiuxing_main_shanyouquan,//善友圈
                R.string.xiuxing_lifo_title2,         //礼佛
                R.string.xiuxing_health_chan  // 健康禅
        };

        int[] mTitles2 = new int[]{
                R.string.xiuxing_lifo_title2,         //礼佛
                R.string.xiuxing_health_chan  // 健康禅
        };

        // Passes all six constants for the first row, matching the six-entry icon and title
        // arrays.
        ServiceItemsClickMark[] markArray = ServiceItemsClickMark.values();
        TableRow oneOfItemsTable = (TableRow) serviceItemsTable.getChildAt(0);
        bindServiceItems(oneOfItemsTable, mIcons1, mTitles, markArray);
        oneOfItemsTable = (TableRow) serviceItemsTable.getChildAt(1);
        // The second row repeats the last two items with explicit LIFO and HEALTH tags so they
        // line up with mIcons2 and mTitles2.
        bindServiceItems(oneOfItemsTable, mIcons2, mTitles2, new ServiceItemsClickMark[]{ServiceItemsClickMark.LIFO,ServiceItemsClickMark.HEALTH});

    }


    public void openMyOrders() {
        // Opens the orders web page inside QiYuanActivity with a fixed title.
        QiYuanActivity.start(getActivity(),  "https://m.prayer-portal.example/fudanlist", false, "我的福单", true);


    }

    /**
     * 服务项目被点击后的监听器
     */
    public void onServiceItemClick(View view) {
        // Views without an enum tag (the fixed entries sharing touchListener) yield null here and
        // are ignored by the check below.
        ServiceItemsClickMark mark = (ServiceItemsClickMark) view.getTag();
        Intent intent;
        if (mark == null) {
            return;
        }

        switch (mark) {

            case BOOK:// 藏经阁点击
                intent = new Intent(getActivity(), BookListActivity.class);
                startActivity(intent);
                ActivityTransition.popupIn(getActivity());
                MobclickAgent.onEvent(getActivity(), "cangjingge", "首页藏经阁点击");// 统计
                HashMap<String, String> hashMap  = new HashMap<>();
                hashMap.put("修行", "藏经阁");
                MobclickAgent.onEvent(getActivity(), "test", hashMap);
                break;


            case ZUOCHAN:// 禅座点击
                MobclickAgent.onEvent(getActivity(), "chanzuo", "首页坐禅点击");
                startActivity(new Intent(getActivity(), ZuoChanMainActivity.class));
                // Stores the zuochan_new flag as true after opening the sitting screen.
                preferences.edit().putBoolean("zuochan_new", true).apply();

                HashMap<String, String> hashMap1  = new HashMap<>();
                hashMap1.put("修行", "坐禅");
                MobclickAgent.onEvent(getActivity(), "test", hashMap1);
                break;


            case MUSIC:// 颂课
                MobclickAgent.onEvent(getActivity(), "songke", "首页听梵音点击");// 统计
                intent = new Intent(getActivity(), SongKeActivity.class);
                startActivity(intent);
                break;

            case SHANYOUQUAN:
                intent = new Intent(getActivity(), ShanYouQuanActivity.class);
                startActivity(intent);
                break;

            case LIFO:// 礼佛
                MobclickAgent.onEvent(getActivity(), "lifo", "首页礼佛点击");// 统计
                intent = new Intent(getActivity(), LifoActivity.class);
                startActivity(intent);
                break;

            case HEALTH://健康禅
                // Health is the only service item gated on login: a logged-out user gets a toast
                // and the login flow instead of the screen.
                if(!UserManager.getInstance().isLoggedIn()){//如果未登录
                    Navigator.showToast(getActivity(), R.string.xiuxing_login_show_ext);//就提示登录
                    UserManager.startLogin(getActivity());//去登录

                }else{
                    intent = new Intent(getActivity(), HealthMainActivity.class);
                    startActivity(intent);

                    MobclickAgent.onEvent(getActivity(), "xiuxingjiankang", "首页健康禅点击");
                }
                break;



        }

    }


    /**
     * Shared by service cells and fixed entries; it highlights on every event and dispatches on
     * ACTION_UP only.
     */
    public View.OnTouchListener touchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            highlightOnTouch(v, event);
            // ACTION_CANCEL clears the highlight in highlightOnTouch but does not dispatch, so a
            // gesture taken over by a parent opens nothing.
            if (event.getAction() == MotionEvent.ACTION_UP) { //手指抬起时的状态
                onServiceItemClick(v);
            }
            // Returning false leaves the event unconsumed, so the view's own touch handling and
            // any click listener set in initViews still run.
            return false;
        }
    };

    /**
     * 设置点击高亮
     */
    public void highlightOnTouch(View v, MotionEvent event) {
        //以下为，点击按钮时，添加高亮色。
        if (event.getAction() == MotionEvent.ACTION_DOWN) { //手指按下时的状态
            // ARGB value: translucent black overlay while the finger is down.
            v.setBackgroundColor(0x40000000);
        } else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) { //手指抬起时的状态
            // Resets to opaque white on lift or cancel, overwriting any background the layout set.
            v.setBackgroundColor(0xFFFFFFFF);
        }
    }

    /**
     * 刷新用户界面
     */
    public void refreshUserView() {
        // Guards getContext and getText, which need an attached fragment, because broadcasts can
        // arrive while the fragment is detached.
        if (!isAdded()) {
            return;
        }

        if (userManager.isLoggedIn()) {
            onLoggedIn();



            // Re-reads the user info on each refresh so the header reflects the latest login
            // state.
            userInfo = userManager.getUserInfo();
            nameView.setText(userInfo.getNickName());
            RequestOptions optionsBig = new RequestOptions().placeholder(R.drawable.xiuxing_default_portrait_big);

            // Shows the big default portrait as a placeholder until the avatar thumbnail loads.
            Glide.with(getContext()).load(userInfo.getAvatar().getThumbUrl()).apply(optionsBig).into(headPortraitView);

            phoneNumberView.setText(userInfo.getPhoneNumber());    //设置电话号显示

            // Feedback and its separator line are shown only to logged-in users; the else branch
            // hides them.
            feedbackView.setVisibility(View.VISIBLE);
            feedbackTopLine.setVisibility(View.VISIBLE);

        } else {

            //在未登录状态显示的界面内容
            feedbackView.setVisibility(View.GONE);
            feedbackTopLine.setVisibility(View.GONE);
            // Logged-out state shows a "not logged in" text and the default portrait; the phone
            // number text is left as is.
            nameView.setText(getText(R.string.xiuxing_login_no_login));
            headPortraitView.setImageResource(R.drawable.xiuxing_default_portrait_big);

        }
    }

    @Override
    public void onClick(View v) {
        Context context;
        String url;
        String title;
        // Branches that open a web page only set context, url and title and fall through to the
        // single QiYuanActivity.start call; the others start their own screen and return.
        int id = v.getId();
        // Ids not matched by any branch reach the final else and return without action.
        if (id == R.id.xiuxing_qiuyuan_my_order) {
            openMyOrders();
            return;

        } else if (id == R.id.xiuxing_qiuyuan_feedback) {
            context = getContext();
            url = "https://m.prayer-portal.example/feedback";
            title = getString(R.string.xiuxing_more_feedback);

        } else if (id == R.id.xiuixng_qiuyuan_setting_icon) {
            Intent intent = new Intent(getActivity(), SettingActivity.class);
            startActivity(intent);
            return;

        } else if (id == R.id.xiuxing_qiuyuan_head_portrait || id == R.id.xiuxing_qiuyuan_name) {
            if (!userManager.isLoggedIn()) {
                Navigator.showToast(getActivity(), R.string.xiuxing_login_show_ext);
                UserManager.startLogin(getActivity());
                return;
            }
            Intent intent=new Intent(getActivity(), MineInformationActivity.class);
            startActivity(intent);
            return;

        } else if (id == R.id.xiuxing_qiuyuan_gongdeng) {
            context = getActivity();
            url = "https://m.prayer-portal.example/invitehome";
            title = "祈福迎新";

        } else if (id == R.id.xiuxing_setting_change_phone) {
            context = getActivity();
            url = "https://m.prayer-portal.example/bindphone?type=changebind";
            title = "";

        } else {
            return;
        }



        // Shared launch for the feedback, promotion and change-phone pages.
        QiYuanActivity.start(context, url, false, title, true);

    }





    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        // Caches the user manager and preferences before any view work, since initViews and the
        // click handlers use both.
        super.onCreate(savedInstanceState);

        //获取用户中心信息
        userManager = UserManager.getInstance();
        userInfo = userManager.getUserInfo();
        // Registration here is paired with the unregistration in onDestroyView.
        preferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
        //注册登录广播
        UserManager.registerUserReceiver(getActivity(), loginReceiver);

    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Views are looked up later in onViewCreated, not here.
        return inflater.inflate(R.layout.fragment_qiu_yuan_mine, container, false);
    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Unregisters the login receiver from the hosting activity, using the same receiver object
        // that was registered.
        UserManager.unregisterUserReceiver(getActivity(), loginReceiver);
        // Pairs with the registration in onViewCreated so no events reach views that are being
        // destroyed.
        EventBus.getDefault().unregister(this);

    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(MessageEvent event) {
        Log.i("--->mine", event.getMessage());
        //判断消息的tag
        if (event.getMessage().equals("SHOW_GIFT_PROMPT")) {
            // Messages are matched by exact string; SHOW_GIFT_PROMPT shows the orders red dot,
            // while CLOSE_GIFT_PROMPT and USER_LOGOUT hide it.
            fudanRedDot.setVisibility(View.VISIBLE);

        } else if (event.getMessage().equals("CLOSE_GIFT_PROMPT") || event.getMessage().equals("USER_LOGOUT")) {
            fudanRedDot.setVisibility(View.INVISIBLE);

        } else if (event.getMessage().equals("OPEN_feedback_Prompt_")) {
            feedbackRedDot.setVisibility(View.VISIBLE);

        } else if (event.getMessage().equals("CLOSE_feedback_Prompt_")) {
            feedbackRedDot.setVisibility(View.INVISIBLE);

        } else if (event.getMessage().equals("OPEN_feedback_")) {
            // Simulates a tap on the feedback entry, which runs onClick and opens the feedback
            // page.
            feedbackView.performClick();
        }

    }


    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        //初始化界面，设置监听
        initViews(view);

        // Subscribes only after initViews so that handlers can use the red-dot and feedback
        // fields.
        EventBus.getDefault().register(this);//eventbus-订阅者注册


    }
}
