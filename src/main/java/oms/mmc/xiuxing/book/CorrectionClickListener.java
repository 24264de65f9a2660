/*
 * Handles the dialog's submit button. Empty input shows a tip and leaves the dialog open for
 * typing. Otherwise the text is submitted when the network is connected, or a network error is
 * shown, and the dialog then closes in both cases.
 */
package oms.mmc.xiuxing.book;

import android.app.Dialog;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import oms.mmc.fortunetelling.hexagramssign.xiuxingzhe_lib.R;
import oms.mmc.util.NetworkUtil;
import oms.mmc.xiuxingzhe.core.Navigator;

/** The send button of the old reader's correction dialog. */
class CorrectionClickListener implements View.OnClickListener {
	private final ReadBook reader;
	private final EditText input;
	private final Dialog dialog;

	CorrectionClickListener(ReadBook reader, EditText input, Dialog dialog) {
		this.reader = reader;
		this.input = input;
		this.dialog = dialog;
	}

	@Override
	public void onClick(View v) {
		String text = input.getText().toString();
		if (TextUtils.isEmpty(text)) {
			Navigator.showToast(reader, reader.getString(R.string.xiuxing_feedback_content_empty_tip));
			// Returning here, before the dismiss call, keeps the dialog open.
			return;
		}
		if (NetworkUtil.isNetworkConnected(reader)) {
			reader.submitContent(text);
		} else {
			Navigator.showToast(reader, reader.getString(R.string.net_error_title));
		}
		// Runs when offline too, so the typed text is discarded along with the dialog.
		dialog.dismiss();
	}
}
