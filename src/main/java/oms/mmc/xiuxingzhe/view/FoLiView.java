package oms.mmc.xiuxingzhe.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * The Buddha-power section of the wish home page; it holds what its layout puts in it.
 */
public class FoLiView extends FrameLayout {

    public FoLiView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
