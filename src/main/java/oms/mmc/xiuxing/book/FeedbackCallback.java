package oms.mmc.xiuxing.book;

import oms.mmc.fortunetelling.hexagramssign.xiuxingzhe_lib.R;
import oms.mmc.xiuxing.api.ResponseData;
import oms.mmc.xiuxing.api.ResultListener;
import oms.mmc.xiuxingzhe.core.Navigator;

/**
 * Result of the old reader's correction report: closes the progress dialog and tells the outcome
 * (status 1 sent, 0 failed, any other a repeated report).
 */
class FeedbackCallback implements ResultListener<ResponseData> {
	private final ReadBook reader;

	FeedbackCallback(ReadBook reader) {
		this.reader = reader;
	}

	@Override
	public void onResult(ResponseData result) {
		if (reader.isFinishing()) {
			return;
		}
		if (reader.progressDialog != null) {
			reader.progressDialog.dismiss();
		}
		if (result.getStatus() == 1) {
			Navigator.showToast(reader, reader.getString(R.string.xiuxing_feedback_submit_successed));
		} else if (result.getStatus() != 0) {
			Navigator.showToast(reader, "你提交了重复的内容");
		} else {
			Navigator.showToast(reader, reader.getString(R.string.xiuxing_upload_failure));
		}
	}
}
