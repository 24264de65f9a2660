/*
 * Shows the activity_my_order layout in a plain Activity, with no other logic or state.
 */
package oms.mmc.xiuxingzhe;

import android.app.Activity;
import android.os.Bundle;

import oms.mmc.fortunetelling.hexagramssign.xiuxingzhe_lib.R;

public class MyOrderActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_order);
    }
}
