/*
 * RecyclerView subclass that only exposes the two XML-inflation constructors and adds no behaviour
 * of its own.
 */
package oms.mmc.xiuxingzhe.view;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

public class RegionChoiceView extends RecyclerView {
    public RegionChoiceView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RegionChoiceView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
