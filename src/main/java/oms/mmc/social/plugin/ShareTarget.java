/*
 * Declares the two share calls each plugin implements. shareWithExtra takes one extra string,
 * which most plugins drop by forwarding to share.
 */
package oms.mmc.social.plugin;

import android.content.Context;
import android.graphics.Bitmap;

/**
 * 分享器的接口，所有的分享组件，都应该实现该接口
 * 
 */
public interface ShareTarget {
	
	void share(Context context, String date, Bitmap bmp, String title, String defaultTitle);
	
	void shareWithExtra(Context context, String date, String pattep, Bitmap map, String title, String defaultTitle);
}
