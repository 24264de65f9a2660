/*
 * Hides the progress bar and, only on status 1, passes the parsed sayings to onItemsLoaded. A
 * failed or null reply adds nothing.
 */
package oms.mmc.xiuxingzhe;

import android.view.View;

import oms.mmc.xiuxing.api.ApiCallback;
import oms.mmc.xiuxing.api.ChanyuResponse;

/**
 * Hands a loaded page of Zen sayings to the list screen.
 */
class ListCallback implements ApiCallback<ChanyuResponse> {
    private final ChanYuActivity activity;

    ListCallback(ChanYuActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onResult(ChanyuResponse response) {
        activity.progressBar.setVisibility(View.GONE);
        if (response != null && response.getStatus() == 1) {
            activity.onItemsLoaded(response.getList());
        }
    }
}
