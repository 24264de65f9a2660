/*
 * Hides the list screen's progress bar and, only when the delete call reports status 1, removes
 * that saying from the list.
 */
package oms.mmc.xiuxingzhe;

import android.view.View;

import oms.mmc.xiuxing.api.ApiCallback;
import oms.mmc.xiuxing.api.ChanyuResponse;
import oms.mmc.xiuxingzhe.bean.ChanyuVo;

/**
 * Removes the saying from the list once the server has deleted it.
 */
class DeleteCallback implements ApiCallback<ChanyuResponse> {
    private final ChanYuActivity activity;
    private final ChanyuVo vo;

    DeleteCallback(ChanYuActivity activity, ChanyuVo vo) {
        this.activity = activity;
        this.vo = vo;
    }

    @Override
    public void onResult(ChanyuResponse response) {
        // Hidden before the status check, so it also clears on failure or a null reply.
        activity.progressBar.setVisibility(View.GONE);
        if (response != null && response.getStatus() == 1) {
            activity.removeItem(vo);
        }
    }
}
