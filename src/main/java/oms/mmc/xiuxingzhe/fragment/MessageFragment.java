/*
 * Base fragment that listens for the "oms.mmc.xiuxingzhe.ACTION_MSG" broadcast while it is
 * resumed, and passes the Notice in the "ext_data" extra to handleNotice, which subclasses
 * override. The receiver is registered in onResume and unregistered in onPause. A sticky intent
 * returned by registerReceiver is handled at once, so a notice sent before the fragment resumed
 * still reaches handleNotice. The class also offers subclasses the app context and a lazily built
 * BitmapManager.
 */
package oms.mmc.xiuxingzhe.fragment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import oms.mmc.app.fragment.BaseFragment;
import oms.mmc.util.Logger;
import oms.mmc.xiuxingzhe.bean.Notice;
import oms.mmc.xiuxingzhe.core.AppContext;
import oms.mmc.xiuxingzhe.util.BitmapManager;

/**
 * 能够接收客户端消息的Fragment，注册一个广播
 */
public class MessageFragment extends BaseFragment {
	
	private BitmapManager bitmapManager;
	
	private BroadcastReceiver messageReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (intent == null || action == null) return;
			
			if ("oms.mmc.xiuxingzhe.ACTION_MSG".equals(action)) {
				Notice msg = (Notice) intent.getSerializableExtra("ext_data");
				Logger.d("[msg] Message received. " + msg);
				// Intents without a Notice extra are logged and then dropped.
				if (msg != null) {
					handleNotice(msg);
				}
			}
		}
	};

	/**
	 * 接收通知后的数据处理，由子类重写
	 * @param msg
	 */
	protected void handleNotice(Notice msg) {
		Logger.d("[msg] begin handle message.");
	}

	/**
	 * 获取全局数据对象
	 * @return AppContext 全局对象
	 */
	public AppContext getAppContext(){
		Activity activity = getActivity();
		
		// When the fragment is detached, getActivity returns null, so the singleton is used
		// instead.
		if(activity == null){
			return AppContext.getInstance();
		}
		
		return (AppContext) activity.getApplication();
		
	}
	
	/**
	 * 获取常用的Bitmap状态缓存类
	 * @return BitmapManager
	 */
	public BitmapManager getImageCache(){
		// Created on the first call with the current activity, then reused for the life of the
		// fragment.
		if(bitmapManager == null)
			bitmapManager = new BitmapManager(getActivity());
		return bitmapManager;
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
	}
	
	@Override
	public void onPause() {
		getActivity().unregisterReceiver(messageReceiver);
		super.onPause();
	}
	
	@Override
	public void onResume() {
		super.onResume();
		
		IntentFilter filter = new IntentFilter("oms.mmc.xiuxingzhe.ACTION_MSG");
		// If a matching sticky broadcast exists, registerReceiver returns it, and it is handled
		// here.
		Intent intent = getActivity().registerReceiver(messageReceiver, filter);
		if (intent != null) {		
			Notice msg = (Notice) intent.getSerializableExtra("ext_data");
			if (msg != null) {
				Logger.d("[msg] find stickly message.");
				handleNotice(msg);
			}
		}
	}
}
