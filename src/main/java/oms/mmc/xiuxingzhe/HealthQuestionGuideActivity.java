/*
 * Shows an introduction to the health test with a start button, a hidden back button and a styled
 * title, and relays the quiz outcome upward. It starts the quiz for a result and, whatever comes
 * back, finishes itself, passing 802 or 803 on to the main screen. Pressing back sets 803, so the
 * main screen closes as well.
 */
package oms.mmc.xiuxingzhe;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;

import oms.mmc.fortunetelling.hexagramssign.xiuxingzhe_lib.R;

public class HealthQuestionGuideActivity extends BaseXXZMMCActivity implements View.OnClickListener {

    @Override
    protected void setBackButtonListener(Button btnBack) {
        super.setBackButtonListener(btnBack);
        btnBack.setVisibility(View.INVISIBLE);
    }

    @Override
    protected void onSetupTitleView(TextView titleView) {
        super.onSetupTitleView(titleView);
        titleView.setText(getString(R.string.xiuxing_health_question_guide_top_title));
        titleView.setTextColor(getResources().getColor(R.color.xiuxing_tabfragment_indicator));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only 802 and 803 are passed on. Any other code, such as a plain cancel, still finishes
        // this screen but sets no result here.
        if (resultCode == 802) {
            setResult(802);
        } else if (resultCode == 803) {
            setResult(803);
        }
        finish();
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.xiuxing_health_question_guide_start_btn) {
            Intent intent = new Intent(this, HealthQuestionActivity.class);
            startActivityForResult(intent, 801);
            MobclickAgent.onEvent(getActivity(), "jiankangceshi", "开始测试");
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.xiuxing_health_question_guide_layout);
        findViewById(R.id.xiuxing_health_question_guide_start_btn).setOnClickListener(this);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // The intent only carries the 803 code along; the main screen acts on the code alone
            // and ignores the data.
            Intent intent = new Intent(this, HealthMainActivity.class);
            setResult(803, intent);
        }
        return super.onKeyDown(keyCode, event);
    }
}
