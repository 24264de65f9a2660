/*
 * Holds process-wide static counters and preference flags behind a lazily created singleton;
 * peekInstance returns null until getInstance has run once.
 */
package oms.mmc.fortunetelling.hexagramssign.xiuxingzhe.zuochan.app;

import android.content.Context;

public class AppState{
	public static int dayIndex, sessionCount, userIndex;
	public static String appTag = "AppApplication";

	public static AppState peekInstance(){
		return instance;
	}

	public static AppState getInstance(Context context){
		// Only the first caller's context is kept; later calls return the existing instance and
		// ignore their context.
		if(instance == null){
			appContext = context;
			instance = new AppState();
			instance.init();
		}

		return instance;
	}

	public static AppState instance;
	public static Context appContext;

	public static String emptyText = "";

	public boolean debugMode;
	public boolean soundEnabled = true, vibrationEnabled = false, notifyEnabled = true,offlineMode=false;

	public void init(){
		instance = this;
	}
}
