/*
 * Reminds a logged-in user of an unpaid order and lets them pay or close the reminder. The static
 * show checks login, builds the dialog, fills it through bindData and sets OrderManager.hintsShown
 * to true. bindData loads the avatar and product images with Glide and starts a CountDownSpanTimer
 * over the rest of the order's 24-hour window. Either button logs a Umeng event, and confirm also
 * starts payment. Both buttons then reset hintsShown to false and dismiss.
 */
package oms.mmc.xiuxingzhe.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import oms.mmc.fortunetelling.hexagramssign.xiuxingzhe_lib.R;
import oms.mmc.util.AppUtils;
import oms.mmc.xiuxingzhe.bean.OrderInfo;
import oms.mmc.xiuxingzhe.bean.UserInfo;
import oms.mmc.xiuxingzhe.core.UserManager;
import oms.mmc.xiuxingzhe.util.PayHelper;
import oms.mmc.xiuxingzhe.util.OrderManager;

public class UnpaidOrderDialog extends Dialog implements View.OnClickListener {
    private Button cancelButton;
    private Button confirmButton;
    private ImageView avatarView;
    private ImageView imageView;
    private TextView userNameView;
    private TextView priceView;
    private TextView productNameView;
    private TextView templeView;
    private TextView timeView;
    private Context context;
    private OrderInfo orderInfo;

    public UnpaidOrderDialog(Context context) {
        super(context);
        this.context = context;
        View mDialogView = LayoutInflater.from(context).inflate(R.layout.xiuxing_qiuyuan_order_payment_hint_dialog_layout, null);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(mDialogView);
        //设置 Dialog 比例
        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.width = AppUtils.dipToPx(context, 350.0F);
        // Width is fixed at 350 dp while height wraps the content, so the layout decides how tall
        // the dialog is.
        params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        params.gravity = Gravity.CENTER;
        getWindow().setAttributes(params);
        getWindow().getDecorView().setBackgroundColor(Color.TRANSPARENT);

        initViews();
    }

    private void initViews() {
        userNameView = findViewById(R.id.xiuxing_tv_user_name);
        //粗体
        userNameView.getPaint().setFakeBoldText(true);
        priceView = findViewById(R.id.xiuxing_tv_price);
        productNameView = findViewById(R.id.xiuxing_tv_productname);
        templeView = findViewById(R.id.xiuxing_tv_temple);
        timeView = findViewById(R.id.xiuxing_qiuyuan_time);
        cancelButton = findViewById(R.id.xiuxing_qiuyuan_cancel);
        confirmButton = findViewById(R.id.xiuxing_qiuyuan_comfirm);
        avatarView = findViewById(R.id.xiuxing_qiuyuan_head_portrait);
        imageView = findViewById(R.id.xiuxing_img_pic);

        cancelButton.setOnClickListener(this);
        confirmButton.setOnClickListener(this);
    }

    public static void show(Context context, OrderInfo info) {
        // Logged-out users get no dialog, and hintsShown is left unchanged.
        if (!UserManager.getInstance().isLoggedIn()) {
            return;
        }
        UnpaidOrderDialog dialog = new UnpaidOrderDialog(context);
        dialog.bindData(context, info);
        dialog.show();
        // Set only after show returns, so a failure in the constructor or in bindData leaves the
        // flag untouched.
        OrderManager.hintsShown = true;
    }

    private void bindData(final Context context, OrderInfo info) {
        this.orderInfo = info;
        // This needs a logged-in user, which show checks before calling; the avatar and nickname
        // come from that user.
        UserInfo userInfo = UserManager.getInstance().getUserInfo();
        com.bumptech.glide.request.RequestOptions placeholder1 = new com.bumptech.glide.request.RequestOptions()
                .placeholder(R.drawable.xiuxing_default_portrait_big);
        Glide.with(context)
                .load(userInfo.getAvatar().getThumbUrl())
                .apply(placeholder1)
                .into(avatarView);

        userNameView.setText(userInfo.getNickName());
        priceView.setText(String.format("", info.getPrice()));
        productNameView.setText(info.getName());
        templeView.setText(info.getTemple());
        com.bumptech.glide.request.RequestOptions placeholder = new com.bumptech.glide.request.RequestOptions()
                .placeholder(R.drawable.xiuxing_loading_small);
        Glide.with(context)
                .load(info.getImgUrl())
                .apply(placeholder)
                .into(imageView);

        // counts down to 24 hours after the order was placed
        CountDownSpanTimer spanTimer = new CountDownSpanTimer(context, info.getTimestamp() + TimeUnit.HOURS.toMillis(24) - System
                .currentTimeMillis(), timeView);
        // The timestamp is treated as epoch milliseconds, since it is combined with
        // currentTimeMillis. An order placed 3 hours ago gives 21 hours, 75,600,000 ms, while one
        // older than a day gives a non-positive value that the timer's onTick never draws. The
        // style setters run before startCountdown because the timer copies them into its spans on
        // the first tick.
        spanTimer.setItemSize(-1).setPadding(10, 10, 10, 10).setGap(43).setColor(Color.BLACK)
                .startCountdown();
    }

    @Override public void onClick(View v) {
        if (v.getId() == R.id.xiuxing_qiuyuan_cancel) {
            // Both buttons log the same event id, "unpaid_order_dialog". They differ only in the
            // map key, and the value is the product name.
            Map<String, String> map = new HashMap<>(2);
            map.put("unpaid_order_dialog_cancel", orderInfo.getName());
            MobclickAgent.onEvent(context, "unpaid_order_dialog", map);
        } else if (v.getId() == R.id.xiuxing_qiuyuan_comfirm) {
            Map<String, String> map = new HashMap<>(2);
            map.put("unpaid_order_dialog_pay", orderInfo.getName());
            MobclickAgent.onEvent(context, "unpaid_order_dialog", map);
            // The dialog must have been built with an Activity context, or this cast throws
            // ClassCastException.
            PayHelper.payOrder((Activity) context, orderInfo.getOriginalData());
        }
        // Runs for both buttons. Closing the dialog by back press or any other route skips onClick
        // and leaves hintsShown true.
        OrderManager.hintsShown = false;
        dismiss();
    }
}
