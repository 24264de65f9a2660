package oms.mmc.xiuxingzhe.view;

import android.content.Context;
import android.view.View;

/**
 * The share tip shown beside the mood or good-deed icon of the health page.
 */
public class TipPopupWindow extends MoodPopupWindow {

    public TipPopupWindow(Context context, View parent, View anchor, View content) {
        super(context, parent, anchor, content);
    }

    public void show() {
        showAtAnchor();
    }
}
