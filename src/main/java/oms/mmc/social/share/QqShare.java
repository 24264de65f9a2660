/*
 * Sends shares to QQ and Qzone through the Tencent SDK, and text or picture posts through the
 * com.tencent.open.t Weibo API. For QQ and Qzone, share() fills a Bundle with title, summary,
 * target URL and app name. addImageExtras then saves the bitmap via BitmapFileSaver and adds its
 * local path in the form the type needs. Type 0 is sent to shareToQq and any other type to
 * shareToQzone; each shows a toast, then calls the SDK on a new thread. Every call reports back
 * through a QqListener, which shows a toast for the outcome and broadcasts success.
 */
package oms.mmc.social.share;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Looper;
import android.widget.Toast;

import java.io.File;
import java.util.ArrayList;

import oms.mmc.social.ShareBroadcasts;
import oms.mmc.util.Logger;
import oms.mmc.social.R;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * QQ分享引导类
 * 使用qq sdk 的 客户端分享
 */
@SuppressWarnings("deprecation")
public class QqShare {
	/**
	 * Cached across calls: the first appId and context passed to getTencent create it, and later
	 * calls return that same instance whatever appId they pass.
	 */
	private static com.tencent.tauth.Tencent tencentInstance;

	public static com.tencent.tauth.Tencent getTencent(Context context, String appId) {
		if (tencentInstance == null) {
			tencentInstance = com.tencent.tauth.Tencent.createInstance(appId, context);
		}
		return tencentInstance;
	}

	/**
	 * 添加图片内容[和分类相关]
	 */
	private static void addImageExtras(int shareType, Bundle params, Bitmap bitmap) {
		File imgFile = null;

		if (bitmap != null) {
			// 保存bitmap到文件
			imgFile = BitmapFileSaver.saveBitmapToFile(bitmap);
		}

		// Type 1 gets the image path as a one-item list under imageLocalUrl, plus an empty
		// imageUrl list even when there is no image. Every other type gets a plain string path.
		// For example, share() with type 2 uses the string form but still goes to Qzone.
		if (shareType == 1) {
			if (imgFile != null) {
				ArrayList<String> array = new ArrayList<String>();
				array.add(imgFile.getAbsolutePath());
				params.putStringArrayList("imageLocalUrl", array);
			}
			params.putStringArrayList("imageUrl", new ArrayList<String>());
		} else {
			if (imgFile != null) {
				String localPath = imgFile.getAbsolutePath();
				params.putString("imageLocalUrl", localPath);
			}
		}
	}

	/**
	 * 分享文字
	 */
	public static void shareText(Context context, com.tencent.open.t.Weibo mShareAPI, String appName) {
		mShareAPI.sendText(appName, new QqListener(context));
	}

	/**
	 * 分享图片
	 */
	public static void shareImage(Context context, com.tencent.open.t.Weibo mShareAPI, String appName, File imgFile) {
		mShareAPI.sendPicText(appName, imgFile.getAbsolutePath(), new QqListener(context));
	}

	/**
	 * 分享文本和Url
	 * 
	 * @param context
	 * @param mShareAPI
	 * @param appName
	 * @param url
	 */
	public static void shareTextWithUrl(Context context, com.tencent.open.t.Weibo mShareAPI, String appName, String url) {
		// A null appName is treated as empty, so it can still be combined with the url below.
		if (appName == null) {
			appName = "";
		}
		String tempAppName;
		// The url is appended unless the text already contains it. For example, "Hi" with "u"
		// becomes "Hi u", while "Hi u" is sent unchanged. Empty text gives " u", with a leading
		// space.
		if ("".equals(appName) || !appName.contains(url)) {
			tempAppName = appName + " " + url;
		} else {
			tempAppName = appName;
		}
		mShareAPI.sendText(tempAppName, new QqListener(context));
	}

	public static void share(final com.tencent.tauth.Tencent tencent, int type, final Activity activity, String appName, String title, String summary, String targetUrl, Bitmap bitmap) {
		final Bundle params = new Bundle();

		params.putString("title", title);
		params.putString("summary", summary);
		params.putString("targetUrl", targetUrl);
		params.putString("appName", appName);

		// 添加平台类型的操作。
		addImageExtras(type, params, bitmap);

		// Type 0 sets req_type 1 and cflag 0 for QQ. Any other type sets req_type 0 and goes to
		// Qzone.
		if (type == 0) {
			params.putInt("req_type", 1);
			params.putInt("cflag", 0);
			shareToQq(tencent, activity, params);
		} else {
			params.putInt("req_type", 0);
			shareToQzone(tencent, activity, params);
		}
	}

	private static void shareToQq(final com.tencent.tauth.Tencent tencent, final Activity activity, final Bundle params) {
		// The toast is shown on the calling thread before the work moves to a background thread.
		Toast.makeText(activity, R.string.oms_mmc_social_openclient_tips, Toast.LENGTH_SHORT).show();
		new Thread(new Runnable() {
			@Override
			public void run() {
				// Looper.prepare gives the worker thread a Looper, which Android requires before
				// code on that thread can create a Handler.
				Looper.prepare();
				tencent.shareToQQ(activity, params, new QqListener(activity));
			}
		}).start();
	}

	private static void shareToQzone(final com.tencent.tauth.Tencent mTencent, final Activity activity, final Bundle params) {
		Toast.makeText(activity, R.string.oms_mmc_social_openclient_tips, Toast.LENGTH_SHORT).show();
		new Thread(new Runnable() {
			@Override
			public void run() {
				Looper.prepare();
				mTencent.shareToQzone(activity, params, new QqListener(activity));
			}
		}).start();
	}

	/**
	 * 分享回调
	 */
	static class QqListener implements com.tencent.tauth.IUiListener {

		/**
		 * Receives the toasts and the success broadcast. share() passes the Activity here, while
		 * the text and picture methods pass the caller's Context.
		 */
		private Context context;

		public QqListener(Context context) {
			this.context = context;
		}

		@Override
		public void onCancel() {
			Logger.debug("QQ分享取消");
			Toast.makeText(context, R.string.oms_mmc_social_share_cancel, Toast.LENGTH_SHORT).show();
		}

		@Override
		public void onComplete(Object response) {
			if (Logger.enabled) {
				Logger.debug("分享结果:" + response);
			}
			try {
				// The response is cast to JSONObject and its "ret" is read. A ret of 0 broadcasts
				// success and shows a toast, 100030 shows the failure toast, and any other value
				// is ignored silently. A missing "ret" throws JSONException, which is handled
				// below.
				int ret = ((JSONObject) response).getInt("ret");
				switch (ret) {
					case 0:
						ShareBroadcasts.sendShareSuccess(context);
						Logger.debug("QQ分享成功");
						Toast.makeText(context, R.string.oms_mmc_social_share_success, Toast.LENGTH_SHORT).show();
						break;
					case 100030:
						Toast.makeText(context, R.string.oms_mmc_social_share_fail, Toast.LENGTH_SHORT).show();
						break;
					default:

						break;
				}
			} catch (JSONException e) {
				e.printStackTrace();
				// The raw response is shown to the user, so a malformed reply is still visible.
				Toast.makeText(context, "onComplete() JSONException: " + response.toString(), Toast.LENGTH_SHORT).show();
			}
		}

		@Override
		public void onError(com.tencent.tauth.UiError uiError) {
			if (Logger.enabled) {
				Logger.debug("QQ分享失败:" + uiError.errorDetail + "  " + uiError.errorMessage);
			}
			// The failure text is followed by uiError.errorMessage.
			String tipInfo = context.getString(R.string.oms_mmc_social_share_fail) + ":" + uiError.errorMessage;
			Toast.makeText(context, tipInfo, Toast.LENGTH_SHORT).show();
		}

	}

}
