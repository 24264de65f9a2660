/*
 * Shows the outcome of the user's application and offers a button that leads into the form screen.
 * The result view is first set from the cached flag in "magic_indent_sp" and then corrected by
 * fetchLawyerAuthState, whose callback updates both the view and the flag. prefs must be assigned
 * before bindViews, which reads it.
 */
package oms.mmc.xiuxingzhe;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import oms.mmc.fortunetelling.hexagramssign.xiuxingzhe_lib.R;
import oms.mmc.widget.MMCTopBarView;
import oms.mmc.xiuxingzhe.bean.BaseEntity;
import oms.mmc.xiuxingzhe.bean.UserInfo;
import callback.SelectionListener;
import oms.mmc.xiuxingzhe.core.UserManager;

/**
 * 申请指引页，显示提交结果并跳转到申请表单
 */
public class MagicIndentGuideActivity extends BaseXXZMMCActivity {

    private View resultView;
    private SharedPreferences prefs;
    private Button guideButton;

    protected void bindViews() {
        resultView = findViewById(R.id.xiuxing_magic_indent_guide_result);
        guideButton = (Button) findViewById(R.id.xiuxing_magic_indent_guide_btn);
        findViewById(R.id.xiuxing_magic_indent_guide_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(MagicIndentGuideActivity.this, MagicIndentActivity.class));
                // The guide closes itself once the form opens.
                finish();
            }
        });
        // Cached from the last state check or from a successful submit in MagicIndentActivity;
        // when the key is absent the view stays hidden.
        boolean succssed = prefs.getBoolean("magic_indent_result_sp", false);
        if (succssed) {
            resultView.setVisibility(View.VISIBLE);
        } else {
            resultView.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onSetupTopBar(MMCTopBarView topbar) {
        super.onSetupTopBar(topbar);
        View rightLayout = LayoutInflater.from(this).inflate(R.layout.xiuxing_title_icon_layout, null);
        TextView title = (TextView) rightLayout.findViewById(R.id.xiuxing_app_title_text);
        title.setText(getString(R.string.xiuxing_magic_indent));
        topbar.getLeftLayout().addView(rightLayout);
    }

    public void loadUserInfo() {
        UserManager userManager = UserManager.getInstance();
        UserInfo info = userManager.getUserInfo();
        // getUserInfo must return a user here, because the user name is the key for the state
        // query.
        getAppContext().fetchLawyerAuthState(info.getUserName(), resultCallback);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.xiuxing_magic_indent_guide_activity);
        prefs = getSharedPreferences("magic_indent_sp", Context.MODE_PRIVATE);
        bindViews();
        loadUserInfo();
    }

    /**
     * onItemChanged clears the flag and hides the view, while onItemSelected sets the flag and
     * shows it, so the cached value follows the last answer.
     */
    SelectionListener<BaseEntity> resultCallback = new SelectionListener<BaseEntity>() {
        @Override
        public void onItemChanged(int position) {
            resultView.setVisibility(View.GONE);
            resultView.setEnabled(false);
            prefs.edit().putBoolean("magic_indent_result_sp", false).commit();
        }

        @Override
        public void onItemSelected(BaseEntity selection) {
            resultView.setVisibility(View.VISIBLE);
            prefs.edit().putBoolean("magic_indent_result_sp", true).commit();
        }
    };

}
