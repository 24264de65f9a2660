package oms.mmc.xiuxingzhe;

import android.widget.TabHost;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

/**
 * Lets Android's own TabHost run under Robolectric (registered in robolectric.properties).
 * Robolectric's stand-in for it adds each tab's indicator to the host itself, where it fills the
 * host and covers the tabs' content, and never to the TabWidget, so no tab can be tapped.
 */
@Implements(TabHost.class)
public class RealTabHost extends ShadowViewGroup {

    /** The tab specs as Android builds them, so that the host can make their indicators. */
    @Implements(TabHost.TabSpec.class)
    public static class RealTabSpec {
    }
}
