/*
 * Hosts the Buddhist calendar page. It places a RemindFragment in the frame container, makes the
 * top-left button close the page, and sets the title text and color.
 */
package oms.mmc.xiuxingzhe;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import oms.mmc.app.fragment.BaseMMCFragmentActivity;
import oms.mmc.fortunetelling.hexagramssign.xiuxingzhe_lib.R;
import oms.mmc.widget.MMCTopBarView;
import oms.mmc.xiuxingzhe.remind.RemindFragment;

/**
 * 类描述：佛历页
 */
public class FoliActivity extends BaseMMCFragmentActivity {


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_foli);
        addRemindFragment();
    }

    private void addRemindFragment() {
        // The fragment is given no arguments, so RemindFragment uses its own defaults.
        Fragment fragment = Fragment.instantiate(this, RemindFragment.class.getName(), null);
        replaceFragment(R.id.com_mmc_frame_container, fragment);
    }

    @Override
    protected void setBackButtonListener(Button btn) {  //点击左上角的返回按钮关闭页面
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FoliActivity.this.finish();
            }
        });

    }

    @Override
    protected void onSetupTitleView(TextView v) {  //佛历页标题显示的样式
        v.setTextColor(getResources().getColor(R.color.xiuxing_tabfragment_indicator));
        // 标题
        v.setText(R.string.xiuxing_foli);
    }


    @Override
    protected void onSetupTopBar(MMCTopBarView top) {
        // Leaves the top bar as the base class sets it up.
        super.onSetupTopBar(top);
    }
}
