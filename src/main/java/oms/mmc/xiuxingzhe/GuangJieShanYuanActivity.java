/*
 * Sends a friend request by nickname and shares an invitation to five social targets. onCreate
 * takes the user and the stored avatar path from UserManager, wires the buttons, and preloads the
 * avatar as a 100×100 bitmap on white. submitRequest sends the typed name through
 * AppContext.requestFriend behind a progress dialog. requestCallback dismisses the dialog and
 * shows either a success dialog or a toast chosen by status code. Each share button reloads the
 * avatar and passes it, with the formatted text, to ShareUtil under a platform name.
 */
package oms.mmc.xiuxingzhe;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import oms.mmc.fortunetelling.hexagramssign.xiuxingzhe_lib.R;
import oms.mmc.util.Logger;
import oms.mmc.widget.MMCTopBarView;
import oms.mmc.xiuxingzhe.bean.BaseEntity;
import oms.mmc.xiuxingzhe.bean.UserInfo;
import callback.SelectionListener;
import oms.mmc.xiuxingzhe.core.AppContext;
import oms.mmc.xiuxingzhe.core.Navigator;
import oms.mmc.xiuxingzhe.core.UserManager;
import oms.mmc.xiuxingzhe.util.BitmapManager;
import oms.mmc.xiuxingzhe.util.ImageUtils;
import oms.mmc.xiuxingzhe.util.ShareUtil;
import oms.mmc.xiuxingzhe.util.StringUtils;

public class GuangJieShanYuanActivity extends BaseXXZMMCActivity implements View.OnClickListener {
    private EditText inputEdit;
    private Button submitButton;
    private View wechatButton, timelineButton, sinaButton, qqButton, qzoneButton;
    private ProgressDialog progressDialog;

    private UserManager userManager;
    private UserInfo userInfo;
    private String avatarPath;
    /**
     * Taken from the base activity's getBitmapManager; used here only to map the avatar URL to a
     * local file path.
     */
    private BitmapManager bitmapManager9;
    private Bitmap avatarBitmap = null;

    /**
     * Must run after onCreate has read userInfo and avatarPath, since loadAvatar uses both.
     */
    protected void initAvatar() {
        bitmapManager9 = this.getBitmapManager();
        bitmapManager9.setTaskStackEnabled(true);
        this.loadAvatar();
    }
    
    @Override
    protected void onSetupTopBar(MMCTopBarView topBarView) {
        super.onSetupTopBar(topBarView);
        View leftView = LayoutInflater.from(this).inflate(R.layout.xiuxing_title_icon_layout, null);
        TextView textView = (TextView) leftView.findViewById(R.id.xiuxing_app_title_text);
        textView.setText(getString(R.string.xiuxing_request_friend_title));
        topBarView.getLeftLayout().addView(leftView);
    }
    
    /**
     * Uses the stored avatarPath when present; otherwise it resolves the original avatar URL to a
     * local path and keeps it in avatarPath. A null userInfo or avatar raises
     * NullPointerException, which is logged and leaves avatarBitmap unchanged, so the last loaded
     * bitmap or null is returned.
     */
    protected Bitmap loadAvatar() {
        try {
            if(avatarPath == null) {
                String url = userInfo.getAvatar().getOriUrl();
                // With no avatar URL, avatarPath stays null, so the next call tries again.
                if(url == null) {
                    return null;
                }
                avatarPath = bitmapManager9.getLocalPath(this, url);
            }

            avatarBitmap = ImageUtils
                    .scaleWithBackground(ImageUtils.loadBitmap(avatarPath), Color.WHITE, 100, 100);

        } catch (NullPointerException e) {
            Logger.d("获得不到头像Bitmap");
        }
        return avatarBitmap;
    }

    protected void initViews() {
        inputEdit = (EditText) findViewById(R.id.xiuxing_request_friend_edit);
        submitButton = (Button) findViewById(R.id.xiuxing_request_friend_btn);

        wechatButton = findViewById(R.id.xiuxing_request_friend_wx);
        timelineButton = findViewById(R.id.xiuxing_request_friend_timeline);
        sinaButton = findViewById(R.id.xiuxing_request_friend_sina);
        qqButton = findViewById(R.id.xiuxing_request_friend_qq);
        qzoneButton = findViewById(R.id.xiuxing_request_friend_qzone);

        submitButton.setOnClickListener(this);
        wechatButton.setOnClickListener(this);
        timelineButton.setOnClickListener(this);
        sinaButton.setOnClickListener(this);
        qqButton.setOnClickListener(this);
        qzoneButton.setOnClickListener(this);
    }

    /**
     * An empty name shows a toast and sends nothing; otherwise the dialog opens right after the
     * request starts and stays until requestCallback dismisses it.
     */
    public void submitRequest() {
        String friendName = inputEdit.getText().toString();
        if (!StringUtils.isEmpty(friendName)) {
            AppContext appContext = (AppContext) getApplication();
            appContext.requestFriend(friendName, requestCallback);
            progressDialog = ProgressDialog.show(this.getActivity(), getString(R.string.xiuxing_submit_ing), getString(R.string.wait), true);
        } else {
            Navigator.showToast(this, R.string.xiuxing_request_input);
        }
    }

    /**
     * Both callbacks do nothing once the activity is finishing, so no dialog or toast appears on a
     * closing screen.
     */
    SelectionListener<BaseEntity> requestCallback = new SelectionListener<BaseEntity>() {

        @Override
        public void onItemSelected(BaseEntity entity) {
            if (isFinishing()) {
                return;
            }
            GuangJieShanYuanActivity.this.showSuccessDialog();
            GuangJieShanYuanActivity.this.dismissProgress();
        }

        @Override
        public void onItemChanged(int statusCode) {
            if (isFinishing()) {
                return;
            }

            GuangJieShanYuanActivity.this.dismissProgress();

            // Status 10063 gets its own toast and stops; 10101, 10102 and 10103 each map to a
            // specific message, and any other code gets the generic request error.
            if (statusCode == 10063) {
                Navigator.showToast(GuangJieShanYuanActivity.this.getActivity(), R.string.xiuxing_request_nickname_error);
                return;
            }
            String info = "";
            if (statusCode == 10103) {
                info = getString(R.string.xiuxing_request_friend_use);
            } else if (statusCode == 10102) {
                info = getString(R.string.xiuxing_request_friend_merit_max);
            } else if (statusCode == 10101) {
                info = getString(R.string.xiuxing_request_not_friend);
            } else {
                info = getString(R.string.xiuxing_request_friend_error);
            }
            Navigator.showToast(GuangJieShanYuanActivity.this.getActivity(), info);
        }
    };

    /**
     * Nulling the field makes a second call do nothing.
     */
    public void dismissProgress() {
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    /**
     * Plain dialog that only its own close button dismisses.
     */
    protected void showSuccessDialog() {
        final Dialog dialog = new Dialog(this.getActivity(), R.style.custtom_dialog);
        dialog.setContentView(R.layout.xiuxing_request_friend_success_dialog);
        ImageButton closeBtn = (ImageButton) dialog.findViewById(R.id.xiuxing_circle_love_dialog_close);
        closeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    @Override
    public void onClick(View view) {
        // The nickname and share text are built on every click, including submit, so userInfo must
        // be non-null for any button.
        String name = userInfo.getNickName();
        String content = String.format(getString(R.string.xiuxing_request_frined_share_content), name);
        if (view.getId() == R.id.xiuxing_request_friend_btn) {
            this.submitRequest();
            return;
        } else if (view.getId() == R.id.xiuxing_request_friend_wx) {
            // The share targets differ only in the platform string; loadAvatar runs on each click
            // and may return null when no avatar is available.
            ShareUtil.share(getActivity(), loadAvatar(), getString(R.string.xiuxing_request_friend_share_title), content, "Wechat", userInfo.getUserName());
            return;
        } else if (view.getId() == R.id.xiuxing_request_friend_timeline) {
            ShareUtil.share(getActivity(), loadAvatar(), getString(R.string.xiuxing_request_friend_share_title), content, "WechatTimeLine", userInfo.getUserName());
            return;
        } else if (view.getId() == R.id.xiuxing_request_friend_qq) {
            ShareUtil.share(getActivity(), loadAvatar(), getString(R.string.xiuxing_request_friend_share_title), content, "QQ", userInfo.getUserName());
            return;
        } else if (view.getId() == R.id.xiuxing_request_friend_qzone) {
            ShareUtil.share(getActivity(), loadAvatar(), getString(R.string.xiuxing_request_friend_share_title), content, "QZone", userInfo.getUserName());
            return;
        } else if (view.getId() == R.id.xiuxing_request_friend_sina) {
            ShareUtil.share(getActivity(), loadAvatar(), getString(R.string.xiuxing_request_friend_share_title), content, "SinaWeibo", userInfo.getUserName());
            return;
        } else {
            return;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        this.setContentView(R.layout.xiuxing_request_friend_activity);

        userManager = UserManager.getInstance();
        userInfo = userManager.getUserInfo();
        // Read before initViews and initAvatar, which rely on userInfo and avatarPath.
        avatarPath = userManager.getAvatarPath();

        this.initViews();
        initAvatar();
    }
    
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Only the bitmap held at destroy time is recycled here.
        if (avatarBitmap != null && !avatarBitmap.isRecycled()) {
            avatarBitmap.recycle();
        }
    }
}
