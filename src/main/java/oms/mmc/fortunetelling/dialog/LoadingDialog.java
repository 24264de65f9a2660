package oms.mmc.fortunetelling.dialog;

import android.app.ProgressDialog;
import android.content.Context;

/**
 * The wait dialog of the old account screens: a message and a spinner, not cancelable unless set.
 */
public class LoadingDialog extends ProgressDialog {

	public LoadingDialog(Context context) {
		super(context);
		setCancelable(false);
	}

	public void setLoadingText(int resId) {
		setMessage(getContext().getString(resId));
	}

	public void setLoadingCancelable(boolean cancelable) {
		setCancelable(cancelable);
	}

	public void showLoading() {
		if (!isShowing()) {
			show();
		}
	}

	public void hideLoading() {
		if (isShowing()) {
			dismiss();
		}
	}
}
