/*
 * Nickname input built from its own inflated layout. It gives back the typed name trimmed, and
 * fills the field only with a non-empty value, placing the cursor at the end.
 */
package oms.mmc.login.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.EditText;
import android.widget.LinearLayout;

import oms.mmc.fortunetelling.hexagramssign.xiuxingzhe_lib.R;

public class EditNickNameView extends LinearLayout {
    
    private EditText nickNameInput;

    /**
     * Both constructors take attributes, so the view is meant to be inflated from XML; there is no
     * constructor that takes only a Context.
     */
    public EditNickNameView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }
    public EditNickNameView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView();
    }
    
    private void initView() {
        LayoutInflater.from(getContext()).inflate(R.layout.linghit_profile_edit_nick_name_layout, this);
        nickNameInput = (EditText) findViewById(R.id.linghit_profile_nick_name_et);
    }
    
    
    /**
     * Leading and trailing spaces are removed: "  Moon " gives "Moon", and input of only spaces
     * gives "".
     */
    public String getName() {
        return nickNameInput.getText().toString().trim();
    }

    /**
     * A null or empty name is ignored and the current text stays as it is. Otherwise the cursor
     * moves to the end: "Moon" puts it at index 4.
     */
    public void setName(String nickName) {
        if (!TextUtils.isEmpty(nickName)) {
            nickNameInput.setText(nickName);
            nickNameInput.setSelection(nickName.length());
        }
    }
}
