/*
 * Shows a title, a message and up to two buttons from the starting intent's extras, and reports
 * the choice as the activity result. Only the left button sets RESULT_OK. The right button
 * finishes with the RESULT_CANCELED set at creation, as does leaving any other way.
 */
package oms.mmc.xiuxingzhe.zuochan;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import oms.mmc.fortunetelling.hexagramssign.xiuxingzhe_lib.R;

/**
 * Confirmation shown as a dialog-styled activity. Extras: title, msg, btn_left (confirm),
 * btn_right (cancel), cancel (show the cancel button). Confirm returns RESULT_OK.
 */
public class AlertDialog extends Activity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_zuochan_alert);
        Intent intent = getIntent();
        TextView titleView = (TextView) findViewById(R.id.tv_title);
        TextView msgView = (TextView) findViewById(R.id.tv_msg);
        Button leftButton = (Button) findViewById(R.id.btn_left);
        Button rightButton = (Button) findViewById(R.id.btn_right);
        String title = intent.getStringExtra("title");
        // Without a title extra, the layout's own title stays.
        if (title != null) {
            titleView.setText(title);
        }
        msgView.setText(intent.getStringExtra("msg"));
        String left = intent.getStringExtra("btn_left");
        String right = intent.getStringExtra("btn_right");
        if (left != null) {
            leftButton.setText(left);
        }
        if (right != null) {
            rightButton.setText(right);
        }
        boolean cancel = intent.getBooleanExtra("cancel", false);
        // The right button shows when the cancel flag is set or right text is given; otherwise it
        // is removed from the layout.
        rightButton.setVisibility(cancel || right != null ? View.VISIBLE : View.GONE);
        leftButton.setOnClickListener(this);
        rightButton.setOnClickListener(this);
        // Set up front so that a back press also finishes as canceled.
        setResult(RESULT_CANCELED);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_left) {
            setResult(RESULT_OK);
        }
        finish();
    }
}
