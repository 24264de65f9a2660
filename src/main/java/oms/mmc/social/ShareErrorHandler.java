/*
 * Shows the share-failed string as a short Toast on the given context.
 */
package oms.mmc.social;

import android.content.Context;
import android.widget.Toast;

/**
 * 分享失败时提示用户
 */
public class ShareErrorHandler {
    public static void onShareFailed(Context context) {
        Toast.makeText(context, R.string.oms_mmc_social_share_fail, Toast.LENGTH_SHORT).show();
    }
}
