/*
 * Screen that shows the phone-binding form: it fills its own layout with a title bar and places
 * the binding fragment in the container below it.
 */
package oms.mmc.login.ui;

import android.os.Bundle;

import oms.mmc.fortunetelling.hexagramssign.xiuxingzhe_lib.R;
import oms.mmc.login.base.BaseLoginActivity;
import oms.mmc.login.base.LoginTitleBar;
import oms.mmc.login.fragment.BindPhoneFragment;

public class BindingPhoneActivity extends BaseLoginActivity {
    
    protected BindPhoneFragment bindingFragment;
    protected LoginTitleBar titleBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_binding_phone);

        titleBar = (LoginTitleBar) findViewById(R.id.linghit_login_title);
        // Must run after findViewById above, because initTitleBar uses titleBar.
        initTitleBar();

        // replace swaps out any fragment already in the container, including one restored after
        // the activity was recreated.
        bindingFragment = BindPhoneFragment.newInstance();
        getSupportFragmentManager().beginTransaction()
                    .replace(R.id.linghit_login_container, bindingFragment).commit();
    }

    private void initTitleBar() {
        titleBar.setTitleOnly(R.string.xiuxing_login_binding_title);
    }
}
