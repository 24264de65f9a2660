/*
 * Shows a static system-info layout under the shared activity base, with the top bar's right
 * button hidden.
 */
package oms.mmc.xiuxingzhe;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import oms.mmc.fortunetelling.hexagramssign.xiuxingzhe_lib.R;

public class SystemInfoActivity extends BaseXXZMMCActivity {
    @Override
    protected void onSetupRightButton(Button v) {
        super.onSetupRightButton(v);
        // Hidden with INVISIBLE, so the button keeps its space in the top bar.
        v.setVisibility(View.INVISIBLE);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_zzx_systeminfo);
    }
}
