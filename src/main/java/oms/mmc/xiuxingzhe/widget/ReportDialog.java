/*
 * Collects a report. The constructor adds one radio button per reason label, with ids counting
 * from 1, and preselects the first. Submit builds the reason text from the checked label and the
 * trimmed note, and passes it with the checked id as the type. Cancel only dismisses. Submitting
 * does not close the dialog.
 */
package oms.mmc.xiuxingzhe.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import oms.mmc.fortunetelling.hexagramssign.xiuxingzhe_lib.R;

/**
 * Report box: one reason from R.array.community_report_reasons (its index is the type, from 1)
 * and an optional note. Submit hands type and reason text to the listener.
 */
public class ReportDialog extends Dialog implements View.OnClickListener {

    public interface ReportListener {
        void onReportSubmit(int type, String reason);
    }

    private ReportListener listener;
    private RadioGroup reasons;
    private EditText note;

    public ReportDialog(Context context) {
        super(context, R.style.XiuXingSubjectDialog);
        setContentView(R.layout.community_report_dialog);
        reasons = (RadioGroup) findViewById(R.id.community_report_reasons);
        note = (EditText) findViewById(R.id.community_report_note);
        String[] labels = context.getResources().getStringArray(R.array.community_report_reasons);
        for (int i = 0; i < labels.length; i++) {
            RadioButton button = new RadioButton(context);
            // The id doubles as the report type, so the third label has id and type 3.
            button.setId(i + 1);
            button.setText(labels[i]);
            reasons.addView(button);
        }
        reasons.check(1);
        ((Button) findViewById(R.id.community_report_submit)).setOnClickListener(this);
        ((Button) findViewById(R.id.community_report_cancel)).setOnClickListener(this);
    }

    public void setListener(ReportListener listener) {
        this.listener = listener;
    }

    public void showDialog() {
        note.setText("");
        show();
    }

    @Override
    public void onClick(View v) {
        // Any click other than cancel counts as submit.
        if (v.getId() == R.id.community_report_cancel) {
            dismiss();
            return;
        }
        int type = reasons.getCheckedRadioButtonId();
        RadioButton checked = (RadioButton) reasons.findViewById(type);
        // Without a checked button the label part is empty.
        String reason = checked == null ? "" : checked.getText().toString();
        String extra = note.getText().toString().trim();
        if (extra.length() > 0) {
            // A note is joined after a colon, so label "Spam" with note "ads" gives "Spam:ads"; a
            // blank note leaves the label alone.
            reason = reason + ":" + extra;
        }
        if (listener != null) {
            listener.onReportSubmit(type, reason);
        }
    }
}
