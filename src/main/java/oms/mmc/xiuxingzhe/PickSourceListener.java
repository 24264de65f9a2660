package oms.mmc.xiuxingzhe;

import android.content.DialogInterface;

/**
 * The image source list of the publish screen: item 0 camera, item 1 gallery.
 */
class PickSourceListener implements DialogInterface.OnClickListener {
    private final ChanYuPublishActivity activity;

    PickSourceListener(ChanYuPublishActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (which == 0) {
            activity.openCamera();
        } else {
            activity.pickImage();
        }
    }
}
