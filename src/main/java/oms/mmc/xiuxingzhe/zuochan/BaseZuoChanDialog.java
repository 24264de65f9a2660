/*
 * Adds toast helpers to the meditation base screen: short toasts from text or a string resource,
 * and a long one for messages.
 */
package oms.mmc.xiuxingzhe.zuochan;

import android.os.Bundle;
import android.widget.Toast;

/**
 * Base of the dialog-styled meditation screens. SharedPrefs is the same store as prefs.
 */
public class BaseZuoChanDialog extends BaseZuoChanActivity {
    protected ZuoChanPreferences SharedPrefs;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs after super.onCreate, which creates prefs; until then SharedPrefs is null.
        SharedPrefs = prefs;
    }

    public void showToast(String text) {
        Toast.makeText(this, text, Toast.LENGTH_SHORT).show();
    }

    public void showToast(int resId) {
        showToast(getString(resId));
    }

    public void showMessage(String message) {
        Toast.makeText(this, message, Toast.LENGTH_LONG).show();
    }
}
