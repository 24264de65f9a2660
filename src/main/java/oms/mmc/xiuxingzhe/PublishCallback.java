/*
 * Closes the progress dialog, then on status 1 sets the activity's defaultRequestCode as the
 * result code and finishes the screen. Any other reply, including null, shows a failure toast and
 * keeps the screen open.
 */
package oms.mmc.xiuxingzhe;

import oms.mmc.fortunetelling.hexagramssign.xiuxingzhe.R;
import oms.mmc.xiuxing.api.ApiCallback;
import oms.mmc.xiuxing.api.ChanyuResponse;
import oms.mmc.xiuxingzhe.core.Navigator;

/**
 * Ends the publish screen with result 101 once the saying is published.
 */
class PublishCallback implements ApiCallback<ChanyuResponse> {
    private final ChanYuPublishActivity activity;

    PublishCallback(ChanYuPublishActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onResult(ChanyuResponse response) {
        if (activity.progressDialog != null) {
            activity.progressDialog.dismiss();
        }
        if (response != null && response.getStatus() == 1) {
            // setResult(int) sets only the result code, so no data Intent goes back to the caller.
            activity.setResult(activity.defaultRequestCode);
            activity.finish();
        } else {
            Navigator.showToast(activity, R.string.publish_failed);
        }
    }
}
