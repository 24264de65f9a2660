/*
 * Shares to Tencent Weibo through the Tencent SDK, logging in first when needed. share builds an
 * MMCShareMessage, and sendMessage asks createApi for a Weibo client. Without a valid session,
 * createApi starts a login and returns null, so the message waits in pendingMessage and is sent
 * again from the login callback. loginPending lets only one createApi attempt through until share
 * or a completed login clears it.
 */
package oms.mmc.social.plugin;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import java.io.File;

import oms.mmc.social.MMCShareMessage;
import oms.mmc.social.R;
import oms.mmc.social.share.QqShare;
import oms.mmc.social.share.XmlAttributes;
import oms.mmc.util.Logger;

import org.w3c.dom.Element;

public class TencentWeiboSharePlugin extends SharePlugin {
	private String appKey;
	private String appSecret;
	private String redirectUri;

	TencentWeiboSharePlugin(Context context) {
		super(context);
	}

	@Override
	public int getType() {
		return 2;
	}

	private MMCShareMessage pendingMessage;
	private boolean loginPending = false;

	private void sendMessage(final Context context, MMCShareMessage msg) {
		if (msg == null) {
			Logger.d("Message 为空。。");
			return;
		}

		com.tencent.open.t.Weibo weiboApi = createApi(context);
		if (weiboApi != null) {
			// Types 3, 4 and 5 go to shareTextWithUrl with the title and URL. Type 0 sends the
			// title alone, and type 1 also sends the file at getImagePath. Any other type sends
			// nothing but still clears pendingMessage.
			if (msg.getType() == 0) {
				QqShare.shareText(context, weiboApi, msg.getTitle());
			}
			else if (msg.getType() == 1) {
				File file = new File(msg.getImagePath());
				QqShare.shareImage(context, weiboApi, msg.getTitle(), file);
			}
			else if (msg.getType() == 3 || msg.getType() == 5 || msg.getType() == 4) {
				QqShare.shareTextWithUrl(context, weiboApi, msg.getTitle(), msg.getUrl());
			}
			// Clearing the pending message after a send keeps a later login callback from sending
			// it again.
			pendingMessage = null;
		}
		else {
			pendingMessage = msg;
			Logger.d("----> weiboApi 为空");
		}
	}

	@Override
	public void share(Context context, String date, Bitmap bmp, String title, String defaultTitle) {
		// Clearing loginPending first lets this share try createApi even if an earlier attempt
		// left it set. The title is passed as given, without the empty-title fallback other
		// plugins apply.
		loginPending = false;
		MMCShareMessage msg = new MMCShareMessage(3, title, defaultTitle, null, date, bmp);
		sendMessage(context, msg);
	}

	@Override
	public void shareWithExtra(Context context, String date, String pattep, Bitmap map, String title, String defaultTitle) {
		this.share(context, date, map, title, defaultTitle);
	}

	public com.tencent.open.t.Weibo createApi(final Context context) {
		if (loginPending) {
			return null;
		}
		loginPending = true;

		String appkey = getAppKey();
		if (Logger.DEBUG) {
			Logger.d("appid:" + appkey);
		}
		Tencent api = QqShare.getTencent(context, appkey);
		if (!api.isSessionValid()) {
			// Login needs an Activity, so context must be one. On error or cancel nothing is
			// cleared, so the message stays pending until the next share resets loginPending.
			api.login((Activity) context, appkey, new IUiListener() {

				@Override
				public void onComplete(Object result) {
					loginPending = false;
					sendMessage(context, pendingMessage);
				}

				@Override
				public void onError(UiError error) {
				}

				@Override
				public void onCancel() {
				}
			});
			return null;
		}
		return new com.tencent.open.t.Weibo(context, api.getQQToken());
	}

	public String getAppKey() {
		return appKey;
	}

	@Override
	void readConfig(Element elem) {
		super.readConfig(elem);
		this.appKey = XmlAttributes.getStringAttribute(elem, "AppKey", "");
		this.appSecret = XmlAttributes.getStringAttribute(elem, "AppSecret", "");
		this.redirectUri = XmlAttributes.getStringAttribute(elem, "RedirectUri", "");
	}

	@Override
	public String getName() {
		return "TencentWeibo";
	}

	@Override
	public Drawable getIcon() {
		return this.getIconById(R.drawable.oms_mmc_socail_tencentweibo_icon);
	}

	@Override
	public String getTitle() {
		return this.getText(R.string.oms_mmc_social_tencentweibo);
	}
}
