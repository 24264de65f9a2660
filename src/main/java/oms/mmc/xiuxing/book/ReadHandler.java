package oms.mmc.xiuxing.book;

import android.os.Handler;
import android.os.Message;

import oms.mmc.xiuxingzhe.bean.MarkVo;
import oms.mmc.xiuxingzhe.view.MarkDialog;

/**
 * The old reader's UI handler: a bookmark picked in the list comes as a message with its text
 * position in arg1, and the reader moves there.
 */
class ReadHandler extends Handler implements MarkDialog.OnMarkSelectedListener {
	private final ReadBook reader;

	ReadHandler(ReadBook reader) {
		this.reader = reader;
	}

	@Override
	public void onMarkSelected(MarkDialog dialog, MarkVo mark) {
		dialog.dismiss();
		sendMessage(obtainMessage(0, mark.getBegin(), 0));
	}

	@Override
	public void handleMessage(Message msg) {
		ReadBook.readPosition = msg.arg1;
		reader.pageLoader.jumpTo(msg.arg1);
		reader.redrawPage();
	}
}
