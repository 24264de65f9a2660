/*
 * Login screen: it hosts the login fragment under a title bar whose back button closes the screen.
 * It also routes activity results, so that a successful sub-flow closes login with RESULT_OK.
 * Other results go on to the fragment.
 */
package oms.mmc.login.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import oms.mmc.fortunetelling.hexagramssign.xiuxingzhe_lib.R;
import oms.mmc.login.base.BaseLoginActivity;
import oms.mmc.login.base.LoginTitleBar;
import oms.mmc.login.fragment.LoginFragment;

public class LoginActivity extends BaseLoginActivity {
    
    protected LoginTitleBar titleBar;
    protected LoginFragment loginFragment;
    /**
     * Read from the "isfromwebview" extra, default false, and passed to the fragment with
     * setLoadingFlag before the fragment is committed.
     */
    private boolean fromWebview = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.linghit_login_act);

        fromWebview = getIntent().getBooleanExtra("isfromwebview",false);

        titleBar = (LoginTitleBar) findViewById(R.id.linghit_login_title);
        initTitleBar();

        loginFragment = LoginFragment.newInstance();
        loginFragment.setLoadingFlag(fromWebview);
        getSupportFragmentManager().beginTransaction()
        			.replace(R.id.linghit_login_container, loginFragment).commit();
    }

    private void initTitleBar() {
        // The back action only finishes this activity and sets no result, so the caller sees
        // RESULT_CANCELED.
        titleBar.setBackListenerAndTitle(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        }, getString(R.string.linghit_login_login_text));
    }
    
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A successful result for request 1025 is passed up to this screen's caller and login
		// closes. A non-OK result for 1025 is ignored and the screen stays open.
		if (requestCode == 1025) {
			if (resultCode == Activity.RESULT_OK) {
				setResult(Activity.RESULT_OK);
				finish();
			}
		} else {
			super.onActivityResult(requestCode, resultCode, data);
			// The QQ and Weibo sign-ins start their screens from this activity: hand their results on
			// to the fragment, which forwards them to its platform helper.
			if (requestCode >> 16 == 0) {
				loginFragment.onActivityResult(requestCode, resultCode, data);
			}
		}
	}
}
