/*
 * Layout that fills its parent and contains only the inflated loading-data view.
 */
package oms.mmc.xiuxingzhe.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import oms.mmc.fortunetelling.hexagramssign.xiuxingzhe_lib.R;

public class SceneCassificationView extends LinearLayout {
    public SceneCassificationView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public SceneCassificationView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        // Sets MATCH_PARENT on itself. A parent that assigns its own params when adding the view
        // replaces these.
        LayoutParams layoutParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        setLayoutParams(layoutParams);

        View v = LayoutInflater.from(context).inflate(R.layout.xiuxing_qiuyuan_main_loadingdataview, this, false);
        addView(v);
    }
}
