/*
 * Switches a password field between masked and plain text, swaps the eye icon to match, and keeps
 * the cursor at the end of the text.
 */
package oms.mmc.login.net;

import android.text.InputType;
import android.widget.EditText;
import android.widget.ImageView;

import oms.mmc.fortunetelling.hexagramssign.xiuxingzhe_lib.R;

public class PasswordVisibilityHelper {

    public static void setPasswordVisible(EditText field, ImageView toggle, boolean visible) {
        // Both choices keep TYPE_CLASS_TEXT and change only the password variation.
        int inputType = visible
                ? InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD
                : InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD;
        int iconRes = visible
                ? R.drawable.linghit_login_pass_visible
                : R.drawable.linghit_login_pass_novisible;
        toggle.setImageResource(iconRes);
        field.setInputType(inputType);
        // Moves the cursor to the end of the current text after the input type changes.
        String text = field.getText().toString();
        field.setSelection(text.length());
    }
}
