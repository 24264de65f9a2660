/*
 * Runs one dynamically loaded TrendsAdapter per start request: onStart instantiates the class
 * named by the "class_name" extra, hands it this service plus the intent and startId, and calls
 * its onStart. openCount tracks unfinished starts, and finish stops the service once the count
 * drops below one, so each loaded adapter must call finish once.
 */
package oms.mmc.push;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import java.util.HashMap;

public class SystemUpdateService extends Service {

	/**
	 * Holds only the most recently loaded adapter, so onDestroy notifies that one alone.
	 */
	private TrendsAdapter<SystemUpdateService> trendsAdapter;
    private HashMap<String, Object> dataMap = new HashMap<String, Object>();

	// Start Service 计数，如果一个服务下完成多个任务的话可能要用到
	private int openCount = 0;

	@Override
	public void onDestroy() {
        if (trendsAdapter != null)
            trendsAdapter.onDestroy();
        super.onDestroy();
	}

	@Override
	public IBinder onBind(Intent arg0) {
		return null;
	}

	/**
	 * 按 class_name 加载 TrendsAdapter 并启动它
	 */
	@SuppressWarnings("unchecked")
	@Override
	public void onStart(Intent intent, int startId) {
		// A null intent returns before counting, so no finish is owed for it.
		if (intent == null) {
            return;
        }

		TrendsAdapter<SystemUpdateService> trendsAdapter = null;
		++openCount;

		String tcn = intent.getStringExtra("class_name");
		if (tcn != null) {
			try {
				// Loaded with the app class loader and its no-arg constructor; a missing class or
				// failed construction is printed and falls through to finish, which undoes the
				// increment.
				Class<?> trendsClass = getClassLoader().loadClass(tcn);
				trendsAdapter = (TrendsAdapter<SystemUpdateService>) trendsClass.newInstance();
                this.trendsAdapter = trendsAdapter;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		if (trendsAdapter != null) {
			trendsAdapter.setTrendsComponent(SystemUpdateService.this);
			trendsAdapter.putData("intent", intent);
			trendsAdapter.putData("startId", startId);
			trendsAdapter.onStart();
		} else {
			finish();
		}

	}

	/**
	 * Example: two starts raise the count to 2; the first finish leaves 1 and the service keeps
	 * running, the second reaches 0 and stops it.
	 */
	public void finish() {
        --openCount;
		if (openCount < 1)
			super.stopSelf();
	}

	@SuppressWarnings("unchecked")
	public <T> T getData(String key) {
		return (T) dataMap.get(key);
	}

	public void putData(String key, Object data) {
		dataMap.put(key, data);
	}
	
	/**
	 * Calls the base Service.onStart, bypassing the adapter loading above.
	 */
	public void superOnStart(Intent intent,int startId){
		super.onStart(intent, startId);
	}
}
