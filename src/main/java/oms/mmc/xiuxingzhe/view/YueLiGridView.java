package oms.mmc.xiuxingzhe.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

/**
 * A GridView that takes the full height of its rows instead of scrolling, for use inside a
 * scroll view such as the calendar page.
 */
public class YueLiGridView extends GridView {

	public YueLiGridView(Context context) {
		super(context);
	}

	public YueLiGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int expanded = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
		super.onMeasure(widthMeasureSpec, expanded);
	}
}
