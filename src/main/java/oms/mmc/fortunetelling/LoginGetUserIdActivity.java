/*
 * Binds a QQ or Sina account, whose profile and tokens arrive as Intent extras, to a site account
 * whose id and password the user types in. onCreate reads the "flag" extra to title the screen and
 * closes at once for any value other than "qq" or "sina". onClick validates the id and password
 * and hashes the password. It then passes everything to the matching UserApi bind call, with a
 * LoginGetUserIdUpdateCallback that holds the id and the hashed password.
 */
package oms.mmc.fortunetelling;

import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import oms.mmc.app.BaseActivity;
import oms.mmc.fortunetelling.dialog.LoadingDialog;
import oms.mmc.fortunetelling.user.module.UserApi;
import oms.mmc.util.StringUtil;

public class LoginGetUserIdActivity extends BaseActivity implements android.view.View.OnClickListener{
	private String loginType;
	private CheckBox showPasswordCheckBox;
	EditText passwordField;
	LoadingDialog loadingDialog;
	private EditText userIdField;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login_get_user_id);
		
		loginType = getIntent().getStringExtra("flag");
		String from;
		if ("qq".equals(loginType)) {
			from = getString(R.string.linghit_login_other_qq);
		} else if ("sina".equals(loginType)) {
			from = getString(R.string.sina_name);
		} else {
			// Returning here skips all view setup, including creation of the loading dialog.
			finish();
			return;
		}
		
		((TextView) findViewById(R.id.bind_title_text)).setText(getString(R.string.bind_account_title, from));
		loadingDialog = new LoadingDialog(this);
		
		findViewById(R.id.submit_button).setOnClickListener(this);
		userIdField = (EditText) findViewById(R.id.user_id_edit);
		passwordField = (EditText) findViewById(R.id.password_edit);
		showPasswordCheckBox = (CheckBox) findViewById(R.id.show_password_check);
		showPasswordCheckBox.setOnCheckedChangeListener(new ShowPasswordListener(this));
	}
	

	@Override
	public void onClick(View v) {
		String userId = userIdField.getText().toString();
		String password = passwordField.getText().toString();
		
		if (StringUtil.isEmpty(userId)) {
			showMessage(R.string.user_id_empty);
		} else if (!userId.matches("^[a-zA-Z]\\w{5,17}$")) {
			showMessage(R.string.user_id_invalid);
		} else if (StringUtil.isEmpty(password)) {
			showMessage(R.string.password_empty);
		} else if (password.length() > 20 || password.length() < 6) {
			showMessage(R.string.password_length_error);
		} else {
			password = UserApi.encryptPassword(password);
			
			loadingDialog.setLoadingText(R.string.binding_account);
			loadingDialog.showLoading();
			
			// These extras are written by LoginActivity.startBindActivity; any extra that is
			// absent comes back null.
			String funame = getIntent().getStringExtra("name");
			String country = getIntent().getStringExtra("country");
			String province = getIntent().getStringExtra("province");
			String city = getIntent().getStringExtra("city");
			String localUrl = getIntent().getStringExtra("url");
			String token = getIntent().getStringExtra("token");
			String scrcect = getIntent().getStringExtra("secret");
			String openId = getIntent().getStringExtra("openid");
			
			// The two bind calls take different argument sets: only the Sina call receives the
			// secret extra.
			if ("qq".equals(loginType)) {
				UserApi.bindQQAccount(userId, password, token, openId, funame, country,
						province, city, localUrl, new LoginGetUserIdUpdateCallback(this, userId, password));
			} else if ("sina".equals(loginType)) {
				UserApi.bindSinaAccount(userId, password, token, openId, scrcect,
						funame, country, province, city, localUrl,
						new LoginGetUserIdUpdateCallback(this, userId, password));
			} 
		}
	}

	public final void showMessage(int messageStringId) {
		android.widget.Toast.makeText(this, messageStringId, Toast.LENGTH_SHORT).show();
	}
}
