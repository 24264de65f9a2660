/*
 * Validates a change-password form and, if it passes, submits the change for the user id stored in
 * UserManager. The checks run in a fixed order and only the first failure is shown as a toast, so
 * nothing is sent until every check passes. The new password is hashed with
 * UserApi.encryptPassword only for the callback. The request itself carries the old and
 * confirmation passwords as typed.
 */
package oms.mmc.fortunetelling;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import oms.mmc.app.BaseMMCActivity;
import oms.mmc.xiuxingzhe.core.UserManager;
import oms.mmc.fortunetelling.user.module.UserApi;
import oms.mmc.util.StringUtil;

public class ChangePasswordActivity extends BaseMMCActivity implements View.OnClickListener {

	private EditText oldPasswordField ;
	private EditText newPasswordField;
	private EditText confirmPasswordField;
	private Button submitButton ;
	
	/**
	 * Fills the title view passed in by the base activity with the change-password title.
	 */
	@Override
	protected final void setupTitle(TextView textView){
		textView.setText(getString(R.string.change_password_title));
	}
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_change_password);
		
		submitButton = (Button) findViewById(R.id.change_password_submit);
		oldPasswordField = (EditText) findViewById(R.id.old_password_edit);	
		newPasswordField = (EditText) findViewById(R.id.new_password_edit);	
		confirmPasswordField = (EditText) findViewById(R.id.confirm_password_edit);	
		submitButton.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Only the submit button is registered with this listener in onCreate, so this check is
		// the sole entry to the form logic.
		if(v == submitButton){
			String oldPassword = oldPasswordField.getText().toString();
			String newPassword = newPasswordField.getText().toString();
			String confirmPassword = confirmPasswordField.getText().toString();
			
			if(StringUtil.isEmpty(oldPassword)){
				Toast.makeText(this, R.string.old_password_empty, Toast.LENGTH_SHORT).show();
			}else if(StringUtil.isEmpty(newPassword)){
				Toast.makeText(this, R.string.new_password_empty, Toast.LENGTH_SHORT).show();
			}else if(StringUtil.isEmpty(confirmPassword)){
				Toast.makeText(this, R.string.new_password_empty, Toast.LENGTH_SHORT).show();
			}else if(confirmPassword.length()<=5 || confirmPassword.length()>=20){
				Toast.makeText(this, R.string.password_length_invalid, Toast.LENGTH_SHORT).show();
			}else{
				if(!newPassword.equals(confirmPassword)){
					Toast.makeText(this,R.string.password_mismatch, Toast.LENGTH_SHORT).show();
				}else{	
					UserManager userInfo = UserManager.getInstance();
					
					String newMd5Password = UserApi.encryptPassword(newPassword);
					// The callback is built with the user id and the hashed new password, not the
					// typed one.
					ChangePasswordCallback apiCallback = new ChangePasswordCallback(this, userInfo.getString("userid"), newMd5Password);
					// At this point confirmPassword equals newPassword, so the typed new password
					// is what is sent, along with the unhashed old password.
					UserApi.changePassword(userInfo.getString("userid"), oldPassword, confirmPassword, apiCallback);
				}
			
			}
		}
	}
	
}
