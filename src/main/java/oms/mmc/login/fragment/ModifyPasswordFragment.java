/*
 * Shows a form with three password rows and a save button. onCreate creates the AccountRequests
 * helper before any view exists, and onViewCreated then binds the rows and the button. Each row is
 * a separate layout that reuses the same inner ids, so the fields are looked up inside each row.
 * One shared visibility flag drives all three toggles, and the save button reads the three trimmed
 * entries.
 */
package oms.mmc.login.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import oms.mmc.fortunetelling.hexagramssign.xiuxingzhe_lib.R;
import oms.mmc.login.base.BaseLoginFragment;
import oms.mmc.login.net.AccountRequests;
import oms.mmc.login.net.PasswordVisibilityHelper;

public class ModifyPasswordFragment extends BaseLoginFragment implements View.OnClickListener {

    protected View passwordLayout1;
    protected EditText passwordEdit1;
    protected ImageView passwordToggle1;

    protected View passwordLayout2;
    protected EditText passwordEdit2;
    protected ImageView passwordToggle2;

    protected View passwordLayout3;
    protected EditText passwordEdit3;
    protected ImageView passwordToggle3;

    /**
     * Created in onCreate, which runs before onViewCreated, so it exists by the time the views are
     * bound.
     */
    protected AccountRequests passwordHelper;
    /**
     * One flag shared by all three rows, so they always show or hide together.
     */
    protected boolean passwordVisible = false;

    protected Button confirmButton;

    public static ModifyPasswordFragment newInstance() {
        return new ModifyPasswordFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup viewGroup, Bundle bundle) {
        return inflater.inflate(R.layout.linghit_modified_frag, viewGroup, false);
    }

    @Override
    public void onViewCreated(View view, Bundle bundle) {
        super.onViewCreated(view, bundle);
        initViews(view);
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        passwordHelper = new AccountRequests();
    }

    /**
     * Every row contains children with the same ids, so each EditText and toggle is searched
     * inside its own row layout. Searching the whole view would return only the first match each
     * time.
     */
    private void initViews(View view) {
        confirmButton = (Button) view.findViewById(R.id.linghit_login_confirm_btn);
        confirmButton.setOnClickListener(this);
        confirmButton.setText(R.string.linghit_login_login_save);

        passwordLayout1 = view.findViewById(R.id.linghit_login_password_layout1);
        passwordEdit1 = (EditText) passwordLayout1.findViewById(R.id.linghit_login_password_et);
        passwordToggle1 = (ImageView) passwordLayout1.findViewById(R.id.linghit_login_password_iv);
        passwordToggle1.setOnClickListener(this);

        passwordEdit1.setHint(R.string.linghit_login_hint_password_5);

        passwordLayout2 = view.findViewById(R.id.linghit_login_password_layout2);
        passwordEdit2 = (EditText) passwordLayout2.findViewById(R.id.linghit_login_password_et);
        passwordToggle2 = (ImageView) passwordLayout2.findViewById(R.id.linghit_login_password_iv);
        passwordToggle2.setOnClickListener(this);

        passwordEdit2.setHint(R.string.linghit_login_hint_password_3);

        passwordLayout3 = view.findViewById(R.id.linghit_login_password_layout3);
        passwordEdit3 = (EditText) passwordLayout3.findViewById(R.id.linghit_login_password_et);
        passwordToggle3 = (ImageView) passwordLayout3.findViewById(R.id.linghit_login_password_iv);
        passwordToggle3.setOnClickListener(this);

        passwordEdit3.setHint(R.string.linghit_login_hint_password_4);

    }


    @Override
    public void onClick(View view) {
        // The views are compared by reference, not by id, because the three toggles share one id.
        if (view == confirmButton) {
            savePassword();
        } else if (view == passwordToggle1 || view == passwordToggle2 || view == passwordToggle3) {
            // Tapping any toggle flips the shared flag and applies it to every row. For example,
            // tapping the second toggle while all are hidden makes all three visible.
            passwordVisible = !passwordVisible;
            PasswordVisibilityHelper.setPasswordVisible(passwordEdit1, passwordToggle1, passwordVisible);
            PasswordVisibilityHelper.setPasswordVisible(passwordEdit2, passwordToggle2, passwordVisible);
            PasswordVisibilityHelper.setPasswordVisible(passwordEdit3, passwordToggle3, passwordVisible);
        }
    }

    private void savePassword() {
        // The entered passwords are only read; nothing is saved here.
        String oldPassword = passwordEdit1.getText().toString().trim();
        String newPassword = passwordEdit2.getText().toString().trim();
        String confirmPassword = passwordEdit3.getText().toString().trim();
    }

}
