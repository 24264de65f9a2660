/*
 * Lets a logged-in user pay one of four fixed amounts and credits merit for it. A tap starts the
 * pay helper with a tier index and records the amount; on success onMessage sends that amount to
 * addMerit, whose callback updates and saves the cached user info, refreshes the count and shows a
 * dialog. The pay helper is created in onCreate, receives this activity as its callback and every
 * activity result, and is released in onDestroy.
 */
package oms.mmc.xiuxingzhe;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;

import oms.mmc.fortunetelling.hexagramssign.xiuxingzhe_lib.R;
import oms.mmc.payment.PayCallback;
import oms.mmc.util.Logger;
import oms.mmc.xiuxingzhe.bean.MeritAction;
import oms.mmc.xiuxingzhe.bean.UserInfo;
import callback.SelectionListener;
import oms.mmc.xiuxingzhe.core.UserManager;
import oms.mmc.xiuxingzhe.pay.PayBaseActivity;
import oms.mmc.xiuxingzhe.widget.CustomDialog;

public class MeritActivity extends BaseXXZMMCActivity implements PayCallback {

    private PayBaseActivity payHelper;
    private View pay10View;
    private View pay50View;
    private View pay100View;
    private View pay200View;

    /**
     * Amount credited by onMessage; it starts at 50 and each tap overwrites it, so it holds the
     * last tier chosen.
     */
    private float payAmount = 50f;
    /**
     * Shown in the success dialog, and replaced only by a positive bonus from the server.
     */
    private int bonusMerit = 0;
    private String supportKey = "xiuxingzhe_suport_01";
    private TextView meritNumView;

    private UserManager userManager = UserManager.getInstance();
    /**
     * Read once when the activity is constructed; refreshMerit tolerates null.
     */
    private UserInfo userInfo = userManager.getUserInfo();
    
    private View.OnClickListener payClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
			// Logged-out users get a toast and no payment starts.
			if (!UserManager.getInstance().isLoggedIn()) {
				Toast.makeText(MeritActivity.this, getString(R.string.xiuxing_login_show_ext), Toast.LENGTH_SHORT).show();
				return;
			}
			
            // Tier indexes 0 to 3 match 10, 50, 100 and 200; for example the 100 button starts
            // index 2 and sets payAmount to 100, which onMessage later casts to the int 100.
            if (v.getId() == R.id.xiuxing_merit_pay_10) {
                payHelper.startPay(0);
                payAmount = 10;
                MobclickAgent.onEvent(getActivity(), "gongde", "10元");
            } else if (v.getId() == R.id.xiuxing_merit_pay_50) {
                payHelper.startPay(1);
                payAmount = 50;
                MobclickAgent.onEvent(getActivity(), "gongde", "50元");
            } else if (v.getId() == R.id.xiuxing_merit_pay_100) {
                payHelper.startPay(2);
                payAmount = 100;
                MobclickAgent.onEvent(getActivity(), "gongde", "100元");
            } else if (v.getId() == R.id.xiuxing_merit_pay_200) {
                payHelper.startPay(3);
                payAmount = 200;
                MobclickAgent.onEvent(getActivity(), "gongde", "200元");
            }
        }
    };

    private void bindViews() {
        pay10View = findViewById(R.id.xiuxing_merit_pay_10);
        pay50View = findViewById(R.id.xiuxing_merit_pay_50);
        pay100View = findViewById(R.id.xiuxing_merit_pay_100);
        pay200View = findViewById(R.id.xiuxing_merit_pay_200);
        meritNumView = (TextView)findViewById(R.id.xiuxing_merit_my_num);

        pay10View.setOnClickListener(payClickListener);
        pay50View.setOnClickListener(payClickListener);
        pay100View.setOnClickListener(payClickListener);
        pay200View.setOnClickListener(payClickListener);
        
        // Shows the stored merit before any payment is made.
        refreshMerit();
    }

    @Override
    public void onFailure() {
        Logger.d("pay-->支付失败！");
    }

    /**
     * onItemChanged does nothing, so a failed credit leaves the display unchanged.
     */
    SelectionListener<MeritAction> donateCallback = new SelectionListener<MeritAction>() {
        @Override
        public void onItemChanged(int position) {
        }

        @Override
        public void onItemSelected(MeritAction selection) {
            if(selection != null) {
                // A zero bonus keeps the earlier value; for example a bonus of 30 followed by one
                // of 0 still shows 30 in the second dialog.
                if (selection.getBonusMerit() > 0) {
                    bonusMerit = selection.getBonusMerit();
                }
                userInfo.setMerit(selection.getMerit());
                userInfo.setPractice(selection.getPractice());
                userInfo.setUpgradeExperience(selection.getUpgrade());
                // The new merit, practice and upgrade values are saved through UserManager before
                // the count on screen is refreshed.
                userManager.saveUserInfo(userInfo);
                refreshMerit();
                showSuccessDialog();
            }
        }
    };

    @Override
    protected void onSetupTitleView(TextView title) {
        super.onSetupTitleView(title);
        title.setText(getString(R.string.xiuxing_merit_my));
    }

    @Override
    public void onMessage(String message) {
        // A successful payment is credited only through addMerit with the type "donate", and the
        // float amount is truncated to an int.
        getAppContext().addMerit(getAppContext(), "donate",(int) payAmount, donateCallback);

        Logger.d("pay-->支付成功！");
    }

    @Override
    public void onEnd() {
        Logger.d("pay-->支付取消！");
    }

    @Override
    protected void onSetupRightButton(Button rightButton) {
        super.onSetupRightButton(rightButton);
        // INVISIBLE hides the right button but keeps its space in the layout.
        rightButton.setVisibility(View.INVISIBLE);
    }
    
    public void refreshMerit() {
        if (userInfo != null) {
            meritNumView.setText(String.valueOf(userInfo.getMerit()));
        }
    }

    public void showSuccessDialog() {
        DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (which == DialogInterface.BUTTON_POSITIVE)
                    finish();
            }
        };

        // The bonus is formatted into the dialog text, and the dialog's one button closes this
        // screen.
        String message = String.format(getString(R.string.xiuxing_pay_successed_dialog_content), bonusMerit);
        new CustomDialog.Builder(this)
                .setTitle(R.string.xiuxing_pay_successed_dialog_title)
                .setMessage(message)
                .setPositiveButton(R.string.xiuxing_dialog_know, dialogClickListener).show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result is forwarded so the pay helper can handle its own requests.
        payHelper.handleActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.xiuxing_gongdexiang_guide);
        // The pay helper comes from the version helper and must be set up before bindViews, whose
        // buttons call startPay.
        payHelper = (PayBaseActivity) getVersionHelper().getPayActivity(getActivity());
        payHelper.onCreate(savedInstanceState);
        payHelper.setCallback(this);
        bindViews();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the pay helper that onCreate set up.
        payHelper.onRelease();
    }

}
