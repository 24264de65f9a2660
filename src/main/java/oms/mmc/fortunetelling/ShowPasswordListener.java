/*
 * Switches the binding screen's password field between plain and masked text whenever the attached
 * compound button changes.
 */
package oms.mmc.fortunetelling;

import android.text.InputType;
import android.widget.CompoundButton;

/**
 * Shows or hides the binding screen's password.
 */
class ShowPasswordListener implements CompoundButton.OnCheckedChangeListener {
	private final LoginGetUserIdActivity activity;

	ShowPasswordListener(LoginGetUserIdActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// Both input types keep TYPE_CLASS_TEXT and only the variation differs, so checked means
		// visible.
		activity.passwordField.setInputType(isChecked ? InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD
				: InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
	}
}
