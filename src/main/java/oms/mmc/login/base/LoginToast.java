/*
 * Keeps one Toast in a shared instance and changes its text before each show, so quick repeated
 * calls replace the visible message instead of stacking toasts.
 */
package oms.mmc.login.base;

import android.content.Context;
import android.widget.Toast;

/**
 * 防止连续点击两次会有两个toast，只会显示最后一个toast
 */
public class LoginToast {

	private Toast toast;
	private volatile static LoginToast instance;

	private LoginToast() {}

	public static LoginToast getInstance() {
		if (instance == null) {
			synchronized (LoginToast.class) {
				instance = new LoginToast();
			}
		}
		return instance;
	}

	/**
	 * 显示Toast信息
	 * @param context
	 * @param strResid
	 */
	public void showToast(Context context, int strResid){
        // The context from the first call creates the Toast; later calls reuse it and ignore their
        // own context.
        if(toast == null){
    		toast = Toast.makeText(context, strResid, Toast.LENGTH_SHORT);
    	}
    	toast.setText(strResid);
    	toast.show();
    }

	/**
	 * 显示Toast信息
	 * @param context
	 * @param str
	 */
	public void showToast(Context context, String str){
		if(toast == null){
			toast = Toast.makeText(context, str, Toast.LENGTH_SHORT);
		}
		toast.setText(str);
		toast.show();
	}
}
