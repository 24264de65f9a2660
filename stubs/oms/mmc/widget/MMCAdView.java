// Stand-in for the maker's widget library (oms.mmc.widget): the banner ad slot. Ads are not served
// here: an empty view.
package oms.mmc.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class MMCAdView extends FrameLayout {
    public MMCAdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void onPause() {
    }

    public void onResume() {
    }

    public void onDestroy() {
    }
}
