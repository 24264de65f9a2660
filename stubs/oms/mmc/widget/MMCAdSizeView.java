// Stand-in for the maker's widget library (oms.mmc.widget): the sized ad slot. Ads are not served
// here: an empty view.
package oms.mmc.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class MMCAdSizeView extends FrameLayout {
    public MMCAdSizeView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void onPause() {
    }

    public void onResume() {
    }

    public void onDestroy() {
    }
}
