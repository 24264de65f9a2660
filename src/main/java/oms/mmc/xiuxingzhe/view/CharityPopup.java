package oms.mmc.xiuxingzhe.view;

import android.content.Context;
import android.view.View;

/**
 * Lists one day's good deeds beside the tapped day of the health statistics page.
 */
public class CharityPopup extends MoodPopupWindow {

    public CharityPopup(Context context, View parent, View anchor, View content) {
        super(context, parent, anchor, content);
    }

    public void show() {
        showAtAnchor();
    }
}
