package oms.mmc.xiuxingzhe.fragment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;

import oms.mmc.fortunetelling.hexagramssign.xiuxingzhe_lib.R;
import oms.mmc.util.Logger;
import oms.mmc.xiuxingzhe.EditInfoActivity;
import oms.mmc.xiuxingzhe.QiYuanActivity;
import oms.mmc.xiuxingzhe.bean.BaseEntity;
import oms.mmc.xiuxingzhe.bean.Notice;
import oms.mmc.xiuxingzhe.bean.UserInfo;
import callback.MainActivityCallback;
import callback.SelectionListener;
import oms.mmc.xiuxingzhe.core.UserManager;
import oms.mmc.xiuxingzhe.messaging.MessageStats;
import oms.mmc.xiuxingzhe.util.Constants;
import oms.mmc.xiuxingzhe.util.ListViewHelper;
import oms.mmc.xiuxingzhe.util.PreferenceStore;
import oms.mmc.xiuxingzhe.view.RippleView;

/**
 * Drawer menu showing the signed-in user's avatar, signature, name and level, plus menu rows that
 * forward to the host through MainActivityCallback. Clicks are dropped unless the host activity
 * implements that interface.
 */
public class DrawerMenuFragment extends MessageFragment implements View.OnClickListener {
    private MainActivityCallback listener;
    private UserInfo userInfo;
    private UserManager userManager;

    private ImageView avatarImage;
    private TextView signText;
    private ImageButton signIconButton;
    private TextView nameText;
    private ImageView recommendFlag;
    private ImageView levelImage;
    private ImageView topImage;
    private View magicIndentView;
    private Integer[] backgroundIds = {
            R.drawable.xiuxing_usercenter_bg_1,
            R.drawable.xiuxing_usercenter_bg_2,
            R.drawable.xiuxing_usercenter_bg_4,
            R.drawable.xiuxing_usercenter_bg_4
    };

    private TextView newFlagText;

    private MenuClickListener menuClickListener;

    private EditText testEditText;
    private Button testButton;


    /**
     * Registered in onAttach and unregistered in onDetach. Keep that pairing so every change to
     * the stored user redraws the header.
     */
    private BroadcastReceiver userChangeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Logger.d("---->用户信息发生变化 。。");
            refreshUser();
        }
    };
    private int unreadCount = 0;

    public static DrawerMenuFragment newInstance() {
        return new DrawerMenuFragment();
    }

    /**
     * Null and the old value are both compared as "", so clearing an already empty signature sends
     * no request. The local userInfo is changed first, and UpdateCallback writes it to the store
     * only on success.
     */
    private void saveDescription(String description) {
        if (description == null) {
            description = "";
        }
        String oldDescription = userInfo.getDescription();
        if (oldDescription == null) {
            oldDescription = "";
        }
        if (description.equals(oldDescription)) {
            return;
        }
        //更新userInfo
        userInfo.setDescription(description);
        getAppContext().updateUserInfo(null, null, null, null, description, new UpdateCallback());
    }

    private void bindViews() {
        avatarImage = (ImageView) findViewById(R.id.xiuxing_drawer_menu_avator);
        signText = (TextView) findViewById(R.id.xiuxing_drawer_menu_sign);
        signIconButton = (ImageButton) findViewById(R.id.xiuxing_drawer_menu_sign_icon);
        nameText = (TextView) findViewById(R.id.xiuxing_drawer_menu_name);
        recommendFlag = (ImageView) findViewById(R.id.xiuxing_shequ_main_recom_person_flag);
        levelImage = (ImageView) findViewById(R.id.xiuxing_drawer_menu_name_level);
        topImage = (ImageView) findViewById(R.id.xiuxing_drawer_menu_top_image);
        newFlagText = (TextView) findViewById(R.id.xiuxing_slidingmenu_new_flag);
        magicIndentView = findViewById(R.id.xiuxing_drawer_menu_magic_indent);

        menuClickListener = new MenuClickListener();

        avatarImage.setOnClickListener(this);
        signIconButton.setOnClickListener(this);
        signText.setOnClickListener(this);

        ListViewHelper.setRippleClickListener(getActivity(), R.id.xiuxing_drawer_menu_home, menuClickListener);
        ListViewHelper.setRippleClickListener(getActivity(), R.id.xiuxing_drawer_menu_msg_layout, menuClickListener);
        ListViewHelper.setRippleClickListener(getActivity(), R.id.xiuxing_drawer_menu_campaign, menuClickListener);
        ListViewHelper.setRippleClickListener(getActivity(), R.id.xiuxing_drawer_menu_jilu, menuClickListener);

        ListViewHelper.setRippleClickListener(getActivity(), R.id.xiuxing_drawer_menu_feedback, menuClickListener);
        ListViewHelper.setRippleClickListener(getActivity(), R.id.xiuxing_drawer_menu_setting, menuClickListener);
        ListViewHelper.setRippleClickListener(getActivity(), R.id.xiuxing_drawer_menu_magic_indent, menuClickListener);
        ListViewHelper.setRippleClickListener(getActivity(), R.id.xiuxing_drawer_menu_favorite, menuClickListener);

        refreshUser();

        testEditText = (EditText)findViewById(R.id.test_EditText);
        testButton = (Button) findViewById(R.id.test_Button);
        testButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                QiYuanActivity.start(getActivity(), testEditText.getText().toString());
            }
        });

    }

    /**
     * Request code 103 must match the check in onActivityResult.
     */
    private void openEditSign() {
        Intent intent = new Intent(getActivity(), EditInfoActivity.class);
        intent.putExtra("text_max_count", 30);
        intent.putExtra("title", getString(R.string.xiuxing_signed));
        intent.putExtra("text", userInfo.getDescription());
        intent.putExtra("text_tips", getString(R.string.xiuxing_modify_info_sign_tip));
        startActivityForResult(intent, 103);
    }

    /**
     * The count is stored even before the views exist, and the badge is only touched once they are
     * bound. Values above 99 are capped, so 150 unread shows "99". The badge stays hidden while
     * the notify preference is set.
     */
    private void refreshUnreadCount() {
        unreadCount = MessageStats.getUnreadCount(getAppContext());

        if (newFlagText == null) {
            return;
        }
        if (unreadCount > 0 && !PreferenceStore.isNotifyShow(getActivity())) {
            newFlagText.setVisibility(View.VISIBLE);
            if (unreadCount > 99) {
                unreadCount = 99;
            }
            newFlagText.setText(String.valueOf(unreadCount));
        } else {
            newFlagText.setVisibility(View.INVISIBLE);
        }


    }
    /**
     * User type 2 shows the recommend flag and hides both the level icon and the master
     * certification row. Other users get the level icon.
     */
    public void bindUserInfo(UserInfo u) {
        signText.setText(getString(R.string.xiuxing_signed) + "：" + u.getDescription());
        if (u.getUserType() == 2) {
            recommendFlag.setVisibility(View.VISIBLE);
            levelImage.setVisibility(View.GONE);
            magicIndentView.setVisibility(View.GONE);
        } else {
            magicIndentView.setVisibility(View.VISIBLE);
            recommendFlag.setVisibility(View.GONE);
            levelImage.setVisibility(View.VISIBLE);
            int level = u.getLevel();
            // Level 3 uses levelIcons[2], any level above 10 uses the last icon, and level 0 or
            // below leaves the image as it was.
            if (level > 0) {
                if (level > 10) {
                    levelImage.setImageResource(Constants.levelIcons[Constants.levelIcons.length - 1]);
                } else {
                    levelImage.setImageResource(Constants.levelIcons[level - 1]);
                }
                levelImage.setVisibility(View.VISIBLE);
            }
        }
        nameText.setText(u.getNickName());
        // Math.random()*100 gives 0..99, so for 57 the index is 57 % 4 = 1. A new background is
        // chosen on every bind.
        int random = Math.abs((int) (Math.random() * 100));
        int selected = random % (backgroundIds.length);
        topImage.setBackgroundResource(backgroundIds[selected]);
    }
    @Override
    protected void handleNotice(Notice notice) {
        super.handleNotice(notice);
        refreshUnreadCount();
    }
    /**
     * 加载用户信息 。
     */
    public void refreshUser() {
        // The user-change broadcast can arrive after the fragment leaves its activity, and
        // returning here avoids touching views and resources then.
        if (!isAdded()) {
            return;
        }
        if (userManager.isLoggedIn()) {
            userInfo = userManager.getUserInfo();
            bindUserInfo(userInfo);
            userManager.loadAvatar(avatarImage);
        } else {
            signText.setText("");
            nameText.setText(getText(R.string.xiuxing_login_no_login));
            avatarImage.setImageResource(R.drawable.xiuxing_default_portrait_big);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a RESULT_OK return carries the edited text. saveDescription then skips the update
        // when it equals the current signature.
        if (requestCode == 103) {
            Activity act = getActivity();
            if (resultCode == Activity.RESULT_OK) {
                String text = data.getStringExtra("text");
                signText.setText(text);
                saveDescription(text);
            }
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        if (activity instanceof MainActivityCallback) {
            listener = (MainActivityCallback) activity;
        }
        userManager = UserManager.getInstance();
        userInfo = userManager.getUserInfo();
        UserManager.registerUserReceiver(getActivity(), userChangeReceiver);
    }

    /**
     * Handles the avatar and the two signature views. The menu rows go through MenuClickListener,
     * which reports under a different analytics event id. Unknown ids return before any event is
     * sent.
     */
    @Override
    public void onClick(View v) {
        final int id = v.getId();
        if (listener == null) {
            return;
        }
        String moreEvent = "";
        if (id == R.id.xiuxing_drawer_menu_msg_layout || id == R.id.xiuxing_drawer_menu_msg) {
            listener.openMessages();
            moreEvent = "我的消息";
        } else if (id == R.id.xiuxing_drawer_menu_favorite) {
            listener.openFavorites();
            moreEvent = "我的收藏";
        } else if (id == R.id.xiuxing_drawer_menu_campaign) {
            listener.openCampaigns();
            moreEvent = "我的活动";
        } else if (id == R.id.xiuxing_drawer_menu_feedback) {
            listener.openFeedback();
            moreEvent = "意见反馈";
        } else if (id == R.id.xiuxing_drawer_menu_jilu) {
            listener.openRecords();

            moreEvent = "修行记录";
        } else if (id == R.id.xiuxing_drawer_menu_setting) {
            listener.openSettings();
            moreEvent = "设置";
        } else if (id == R.id.xiuxing_drawer_menu_avator
                || id == R.id.xiuxing_drawer_menu_home) {
            listener.openUserCenter();

            moreEvent = "头像";
        } else if (id == R.id.xiuxing_drawer_menu_sign_icon || id == R.id.xiuxing_drawer_menu_sign) {
            //个性签名
            openEditSign();

            moreEvent = "个性签名";
        } else if (id == R.id.xiuxing_drawer_menu_magic_indent) {
            //法师认证
            listener.openMasterCertification();
            moreEvent = "法师认证";
        } else {
            return;
        }

        MobclickAgent.onEvent(getActivity(), "shanyou-mine", moreEvent);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.xiuxing_drawer_menu, null);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so that clicks arriving after detach are ignored by the listener checks.
        listener = null;
        Logger.d("is activity is null?"+(getActivity()==null));
        UserManager.unregisterUserReceiver(getActivity(), userChangeReceiver);
    }

    @Override
    public void onResume() {
        super.onResume();
        refreshUnreadCount();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        bindViews();
    }

    /**
     * Handles the ripple rows bound in bindViews. Most rows log a "wode" event with their label.
     * The master certification row logs only "fashirenzheng" and returns.
     */
    public class MenuClickListener implements RippleView.OnRippleClickListener {

        @Override
        public void onClick(View v) {
            final int id = v.getId();
            if (listener == null) {
                return;
            }
            String moreEvent = "";
            if (id == R.id.xiuxing_drawer_menu_msg_layout || id == R.id.xiuxing_drawer_menu_msg) {
                listener.openMessages();
                moreEvent = "我的消息";
            } else if (id == R.id.xiuxing_drawer_menu_favorite) {
                listener.openFavorites();
                moreEvent = "我的收藏";
            } else if (id == R.id.xiuxing_drawer_menu_campaign) {
                listener.openCampaigns();
                moreEvent = "我的活动";
            } else if (id == R.id.xiuxing_drawer_menu_feedback) {
                listener.openFeedback();
                moreEvent = "意见反馈";
            } else if (id == R.id.xiuxing_drawer_menu_jilu) {
                listener.openRecords();
                moreEvent = "修行记录";
            } else if (id == R.id.xiuxing_drawer_menu_setting) {
                listener.openSettings();
                moreEvent = "设置";
            } else if (id == R.id.xiuxing_drawer_menu_home) {
                listener.openUserCenter();
                moreEvent = "个人中心";
            } else if (id == R.id.xiuxing_drawer_menu_magic_indent) {
                //法师认证
                listener.openMasterCertification();
                MobclickAgent.onEvent(getActivity(), "fashirenzheng");
                return;
            } else {
                return;
            }
            MobclickAgent.onEvent(getActivity(), "wode", moreEvent);
        }
    }

    /**
     * Result of the signature upload. A failure only logs the code, so the local userInfo keeps
     * the new text without being saved.
     */
    class UpdateCallback implements SelectionListener<BaseEntity> {

        @Override
        public void onItemChanged(int errCode) {
            Logger.d("---->更新失败：："+errCode);
        }

        @Override
        public void onItemSelected(BaseEntity entity) {
            Logger.d("---->更新成功：：");
            // The save is skipped only when the fragment is both detached and not added.
            if (isDetached() && !isAdded()) {
                return;
            }
            userManager.saveUserInfo(userInfo);
        }

    }

    public interface ActivityCallback {

    }

}
