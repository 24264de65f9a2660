/*
 * Renders an off-screen share card into a bitmap. It inflates a layout, fills in the formatted
 * nickname, the s2 text and a QR code made from the URL, then measures, lays out and draws the
 * view into an ARGB_8888 bitmap. The finished bitmap reaches the listener through a main-looper
 * Handler. When UserManager or its user info is null, the listener gets null at once on the
 * calling thread instead.
 */
package oms.mmc.xiuxingzhe.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import oms.mmc.fortunetelling.hexagramssign.xiuxingzhe_lib.R;
import oms.mmc.xiuxingzhe.bean.UserInfo;
import callback.BitmapListener;
import oms.mmc.xiuxingzhe.core.UserManager;

public class ShareViewUtil {

	/**
	 * <br>Description: 根据上下文环境对象 和一段文字 一个二维码 创建一个分享视图对象
	 *
	 * @param context
	 * @param s1
	 * @param s2
	 * @param qr_code_url
	 * @param listener
	 */
	public static void createShareImage(final Context context, final String s1, final String s2, final String qr_code_url, final BitmapListener listener) {
		UserManager userManager = UserManager.getInstance();
		if (userManager == null) {
			listener.onBitmapLoaded(null);
			return;
		}

		final View shareView = LayoutInflater.from(context).inflate(R.layout.xiuxing_qiuyuan_shareview_layout, null);

		ImageView xiuxing_user_portrait = shareView.findViewById(R.id.xiuxing_user_portrait);


		TextView text1 = shareView.findViewById(R.id.xiuxing_qiandao_share_s1);

		UserInfo userInfo = userManager.getUserInfo();
		if (userInfo == null) {
			listener.onBitmapLoaded(null);
			return;
		}

		// The nickname is inserted into the xiuxing_share_text1 format string.
		text1.setText(String.format(context.getString(R.string.xiuxing_share_text1), (userInfo.getNickName())));


		TextView text2 = shareView.findViewById(R.id.xiuxing_qiandao_share_s2);
		text2.setText(s2);


		ImageView qr_code_img = shareView.findViewById(R.id.xiuxing_share_img_qr_code);
		Bitmap mBitmap = QrCodeHelper.createQrBitmap(qr_code_url);

		qr_code_img.setImageBitmap(mBitmap);
		shareView.measure(-1, -1);

		shareView.layout(0, 0, shareView.getMeasuredWidth(), shareView.getMeasuredHeight());

		Handler mHandler = new Handler(Looper.getMainLooper());
		// Math.max keeps each side at least 1 pixel, because createBitmap rejects a zero width or
		// height.
		final Bitmap card = Bitmap.createBitmap(Math.max(1, shareView.getMeasuredWidth()),
				Math.max(1, shareView.getMeasuredHeight()), Bitmap.Config.ARGB_8888);
		shareView.draw(new android.graphics.Canvas(card));
		// Posting means the listener runs on the main thread after this method returns.
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				listener.onBitmapLoaded(card);
			}
		});
	}
}
