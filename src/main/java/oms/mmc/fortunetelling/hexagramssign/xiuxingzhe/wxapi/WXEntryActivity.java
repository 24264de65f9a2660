/*
 * Receives WeChat SDK callbacks for this app. launchApp does nothing. handleMessage logs the
 * description, extInfo and file path of app-extend messages, but only when Logger.DEBUG is set.
 * onResp broadcasts the response's error code through BroadcastSender and then hands the response
 * to the base activity.
 */
package oms.mmc.fortunetelling.hexagramssign.xiuxingzhe.wxapi;

import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.WXAppExtendObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;

import oms.mmc.util.Logger;
import oms.mmc.social.BaseWXEntryActivity;
import oms.mmc.xiuxingzhe.messaging.BroadcastSender;

public class WXEntryActivity extends BaseWXEntryActivity {

    @Override
    public void launchApp() {
    }

    @Override
    public void handleMessage(WXMediaMessage msg) {
    	// Outside debug mode every message is ignored, so nothing below runs.
    	if (!Logger.DEBUG) {
    		return;
    	}
        WXMediaMessage wxMsg = msg;
        if (wxMsg != null && wxMsg.mediaObject != null && (wxMsg.mediaObject instanceof WXAppExtendObject)) {
            WXAppExtendObject obj = (WXAppExtendObject) wxMsg.mediaObject;
            StringBuffer msgInfo = new StringBuffer();
            msgInfo.append("description: ");
            msgInfo.append(wxMsg.description);
            msgInfo.append("\n");
            msgInfo.append("");
            msgInfo.append(obj.extInfo);
            msgInfo.append("\n");
            msgInfo.append("filePath: ");
            msgInfo.append(obj.filePath);
            Logger.d(msgInfo.toString());
        }
    }
    
    @Override
    public void onResp(BaseResp resp) {
    	BroadcastSender.sendWxResponse(this, resp.errCode);
    	super.onResp(resp);
    }

}
