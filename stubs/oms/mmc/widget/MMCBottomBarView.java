// Stand-in for the maker's widget library (oms.mmc.widget): the bar under the content (hidden unless a
// screen shows it); a plain horizontal row.
package oms.mmc.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class MMCBottomBarView extends LinearLayout {
    public MMCBottomBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
