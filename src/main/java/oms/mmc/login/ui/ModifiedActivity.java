/*
 * Screen for changing the password: it sets a gray title bar and places the modify-password
 * fragment in the shared login layout's container.
 */
package oms.mmc.login.ui;

import android.os.Bundle;

import oms.mmc.fortunetelling.hexagramssign.xiuxingzhe_lib.R;
import oms.mmc.login.base.BaseLoginActivity;
import oms.mmc.login.base.LoginTitleBar;
import oms.mmc.login.fragment.ModifyPasswordFragment;

public class ModifiedActivity extends BaseLoginActivity {

    protected LoginTitleBar titleBar;
    protected ModifyPasswordFragment modifiedFragment;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.linghit_login_act);

        titleBar = (LoginTitleBar) findViewById(R.id.linghit_login_title);
        // Relies on titleBar having been found just above; both steps must come after
        // setContentView.
        initTitleBar();

        modifiedFragment = ModifyPasswordFragment.newInstance();
        getSupportFragmentManager().beginTransaction()
        			.replace(R.id.linghit_login_container, modifiedFragment).commit();

    }

    private void initTitleBar() {
    	// Gray background, unlike the title colour used by the forget and register screens.
    	titleBar.setBackgroundColor(getResources().getColor(R.color.linghit_login_gray_2));
        titleBar.setTitle(R.string.linghit_login_modified_password_text);
    }
}
