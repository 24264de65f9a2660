/*
 * Shows the number of characters still available out of a fixed limit of 150 in a TextView, as
 * "remaining/150". It is set as the TextWatcher of an input field. On every text change it
 * rewrites the counter from the field's current length.
 */
package callback;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.TextView;

public class TextCounterWatcher implements TextWatcher {
    /**
     * Maximum character count; both the remaining figure and the denominator are derived from it.
     */
    private static final int counts = 150;
    private Context context;
    private TextView textView;

    public TextCounterWatcher(TextView textView, Context context) {
        this.textView = textView;
        this.context = context;

        // Shows the full allowance ("150/150") before the user has typed anything.
        updateCount(0);
    }


    private void updateCount(int textCount) {
        StringBuilder countBuilder = new StringBuilder();

        // Remaining = 150 minus the current length, so 20 characters gives "130/150". Nothing
        // clamps the value, so 160 characters shows "-10/150".
        String noCount = String.valueOf(counts - textCount);

        countBuilder.append(noCount).append("/").append(counts);
        textView.setText(countBuilder.toString());
    }


    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // The whole length of the new text is used, not the start/before/count delta, so pastes
        // and deletions are counted correctly.
        updateCount(s.length());
    }


    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }


    public void afterTextChanged(Editable s) {
    }
}
