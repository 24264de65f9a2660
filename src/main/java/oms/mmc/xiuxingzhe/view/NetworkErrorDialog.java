/*
 * Shows a full-screen translucent overlay holding one guide image chosen by the type code. A tap
 * stores the matching seen flag in PreferenceStore and then dismisses the dialog. The constructor
 * picks the image through guideImage and registers the dialog as the image's click listener, so
 * onClick is the only path that records anything.
 */
package oms.mmc.xiuxingzhe.view;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import oms.mmc.fortunetelling.hexagramssign.xiuxingzhe_lib.R;
import oms.mmc.xiuxingzhe.util.PreferenceStore;

/**
 * The one-time guide overlay of a screen, by type: 1 and 2 the offering hall's two steps, 5 the
 * post page, 6 the campaign list, 10 the drawer, 12 the user center. A tap closes it and records
 * the guide as seen.
 */
public class NetworkErrorDialog extends Dialog implements View.OnClickListener {
    /**
     * Fixed at construction; both the image choice and the flag written on tap read it.
     */
    private final int type;

    public NetworkErrorDialog(Context context, int type) {
        super(context, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
        this.type = type;
        ImageView image = new ImageView(context);
        image.setScaleType(ImageView.ScaleType.FIT_CENTER);
        image.setImageResource(guideImage(type));
        image.setOnClickListener(this);
        setContentView(image, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        // A back-key cancel closes the dialog without passing through onClick, so no seen flag is
        // stored and the guide can show again.
        setCancelable(true);
    }

    private static int guideImage(int type) {
        switch (type) {
            case 1:
                return R.drawable.xiuxing_guide_lifo_1;
            case 2:
                return R.drawable.xiuxing_guide_lifo_2;
            case 5:
                return R.drawable.xiuxing_guide_post_detail;
            case 6:
                return R.drawable.xiuxing_guide_campaign;
            case 10:
                return R.drawable.xiuxing_guide_drawer;
            // Type 12 and any unknown type land here, so each of them shows the user center image.
            default:
                return R.drawable.xiuxing_guide_usercenter;
        }
    }

    @Override
    public void onClick(View v) {
        Context context = getContext();
        switch (type) {
            case 1:
                PreferenceStore.setGuideLifo1(context, true);
                break;
            case 2:
                PreferenceStore.setGuideLifo2(context, true);
                break;
            case 5:
                PreferenceStore.setGuidePostDetail(context, true);
                break;
            case 6:
                PreferenceStore.setGuideCampaign(context, true);
                break;
            case 10:
                PreferenceStore.setDrawerTipShown(context, true);
                break;
            case 12:
                PreferenceStore.setGuideHealthUsercenter(context, true);
                break;
            // Unknown types write no flag and only close the overlay.
            default:
                break;
        }
        dismiss();
    }
}
