package oms.mmc.xiuxing.book;

import android.view.MotionEvent;
import android.view.View;

import oms.mmc.fortunetelling.hexagramssign.xiuxingzhe_lib.R;
import oms.mmc.xiuxingzhe.core.Navigator;
import oms.mmc.xiuxingzhe.reader.TextPager;

/**
 * Taps on the old reader's page: the left third turns back, the right third forward, the middle
 * shows the bars; any tap while the bars show hides them. After a redraw the loader stands one page
 * past the shown page, unless the shown page is the last.
 */
class PageTouchListener implements View.OnTouchListener {
	private final ReadBook reader;

	PageTouchListener(ReadBook reader) {
		this.reader = reader;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		if (event.getAction() != MotionEvent.ACTION_UP) {
			return true;
		}
		if (reader.menuVisible) {
			reader.menuVisible = false;
			reader.bottomBarPopup.dismiss();
			reader.topBarPopup.dismiss();
			reader.hidePopups();
		} else if (event.getX() < v.getWidth() / 3) {
			turnBack();
		} else if (event.getX() > v.getWidth() * 2 / 3) {
			turnForward();
		} else {
			reader.menuVisible = true;
			reader.showBars();
		}
		return true;
	}

	private void turnForward() {
		TextPager pager = reader.pageLoader;
		if (!reader.pageView.hasBackPage()) {
			if (pager.isLastPage()) {
				Navigator.showToast(reader, R.string.xiuxing_book_last);
				return;
			}
			pager.nextPage();
		}
		show(pager);
	}

	private void turnBack() {
		TextPager pager = reader.pageLoader;
		if (reader.pageView.hasBackPage()) {
			pager.prevPage();
		}
		if (pager.isFirstPage()) {
			Navigator.showToast(reader, R.string.xiuxing_book_first);
		} else {
			pager.prevPage();
		}
		show(pager);
	}

	/** Keeps the loader's page as the book's reading position and shows it. */
	private void show(TextPager pager) {
		reader.prefsEditor.putInt(reader.bookPath + "begin", pager.getStartPosition()).commit();
		reader.redrawPage();
	}
}
