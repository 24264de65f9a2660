/*
 * Receives WeChat callbacks for this app. onCreate finds the registered "Wechat" share plugin,
 * builds the WeChat API with its app id and passes the launching intent to it. The API then calls
 * back onReq or onResp on this activity. A request either opens the app's launch screen or passes
 * a shown message to handleMessage. A response is mapped to a status string, broadcasts share
 * success only on ERR_OK, and always closes the activity.
 */
package oms.mmc.social;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;

import cn.sharesdk.wechat.utils.WechatHandlerActivity;

import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.ShowMessageFromWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;

import oms.mmc.social.plugin.SharePlugin;
import oms.mmc.social.plugin.ShareManager;
import oms.mmc.social.plugin.WechatSharePlugin;
import oms.mmc.social.share.WeChatShare;
import oms.mmc.util.Logger;
import oms.mmc.util.NetworkUtil;

public class BaseWXEntryActivity extends WechatHandlerActivity implements IWXAPIEventHandler {

	/**
     * OpenApi
     */
    protected IWXAPI api;

    /**
     * Starts this app's own launch activity, which is how a WeChat request for content from the
     * app is answered.
     */
    public void launchApp(){
    	PackageManager pm = getPackageManager();
    	Intent app = pm.getLaunchIntentForPackage(getPackageName());
    	startActivity(app);
    }
    
    /**
     * Left empty here; a subclass overrides it to act on a message WeChat asks the app to show.
     */
    public void handleMessage(WXMediaMessage msg){
    	
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
    	setTheme(android.R.style.Theme_Translucent_NoTitleBar);
    	ShareManager manager = ShareManager.getInstance(this);
    	SharePlugin findByName = manager.findByName("Wechat");
    	// Without the plugin there is no app id, so api stays null and the intent is never handed
    	// to WeChat.
    	if (findByName == null) {
    		Logger.e("plugin is null!");
    		return;
    	}
    	api = WeChatShare.createApi(this, ((WechatSharePlugin)findByName).getAppId());
    	api.handleIntent(getIntent(), this);
    }

	@Override
	public void onReq(BaseReq req) {
		if (Logger.debug) {
			Logger.d("onReq..." + req.toString());
		}
		switch (req.getType()) {
			case ConstantsAPI.COMMAND_GETMESSAGE_FROM_WX:
				launchApp();
				break;
			case ConstantsAPI.COMMAND_SHOWMESSAGE_FROM_WX:
				ShowMessageFromWX.Req rq = (ShowMessageFromWX.Req) req;
				WXMediaMessage wxMsg = rq.message ;       
				handleMessage(wxMsg);
				break;
			default:
				break;
		}
	}

	@Override
	public void onResp(BaseResp resp) {
		if (Logger.debug) {
			Logger.d("onResp..." + resp.toString());
		}
		
		// Holds a string resource id chosen from errCode, which here is only logged; for example,
		// a user cancel logs the cancel string's id.
		int result = 0;
		
		switch (resp.errCode) {
			case BaseResp.ErrCode.ERR_OK:
				result = R.string.oms_mmc_social_errcode_success;
				ShareBroadcasts.sendShareSuccess(this);
				break;
			case BaseResp.ErrCode.ERR_USER_CANCEL:
				result = R.string.oms_mmc_social_errcode_cancel;
				break;
			case BaseResp.ErrCode.ERR_AUTH_DENIED:
				result = R.string.oms_mmc_social_errcode_deny;
				break;
			default:
				result = R.string.oms_mmc_social_errcode_unknown;
				break;
		}
		
		if (Logger.debug) {
			Logger.d("result:" + result);
		}
		// Zero enter and exit animations, set both before and after finish, close the translucent
		// activity without a visible transition whenever the flag allows it.
		if (NetworkUtil.isAnimationEnabled()) { 
			this.overridePendingTransition(0, 0);
		}
		finish();
		if (NetworkUtil.isAnimationEnabled()) { 
			this.overridePendingTransition(0, 0);
		}
	}
}
