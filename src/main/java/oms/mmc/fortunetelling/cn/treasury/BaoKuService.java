/*
 * Runs downloads and launches apps for the treasury screens. One DownloadManager is created on
 * first use and shared by start commands and bound clients. Bound clients reach it through
 * ServiceBinder. A start command either queues a download or opens or installs a package. On
 * destroy the manager is released only when it has no tasks left.
 */
package oms.mmc.fortunetelling.cn.treasury;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import java.io.File;

import oms.mmc.fortunetelling.cn.treasury.baoku.ApkInstaller;
import oms.mmc.fortunetelling.cn.treasury.baoku.DownloadManager;
import oms.mmc.util.Logger;
import oms.mmc.util.NetworkUtil;

/**
 * 下载服务，负责处理下载
 */
@SuppressWarnings("deprecation")
public class BaoKuService extends Service {

	/**
	 * Created lazily by getDownloader and kept for the service's lifetime.
	 */
	private DownloadManager downloader;
	
	/**
	 * Every caller, bound or started, goes through this method, so all of them share one instance.
	 */
	protected DownloadManager getDownloader() {
		if (downloader == null) {
			Logger.d("BaoKuService", "正在创建一个DownloadManager");
			downloader = new DownloadManager(this);
		}
		
		return downloader;
	}
	
	@Override
	public IBinder onBind(Intent intent) {
		// Each bind returns a new binder, but every binder points at this same service and its one
		// manager.
		return new ServiceBinder(this);
	}
	
	@Override
	public void onCreate() {
		super.onCreate();
		
		Logger.d("BaoKuService", "bao ku service on create...");
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		
		Logger.d("BaoKuService", "service is on destroy");
		// A manager that still has tasks is not released, so downloads in progress are left
		// running.
		if (downloader != null && downloader.getTaskCount() <= 0) {
			Logger.d("BaoKuService", "当前任务为空");
			downloader.release();
		}
	}
	
	@Override
	@Deprecated
	public void onStart(Intent intent, int startId) {
		if (intent == null) {
			return;
		}
		
		String action = intent.getAction();
		// The download action queues a task and returns, so the launch logic below runs only for
		// other intents.
		if (action != null && action.equals("oms.mmc.fortunetelling.cn.treasury.action.download")) {
			String url = intent.getStringExtra("url");
			// The "name" extra is passed as the path and "title" as the package, in addAddTask's
			// argument order.
			String path = intent.getStringExtra("name");
			String pkg = intent.getStringExtra("title");
			String version = intent.getStringExtra("version");
			
			DownloadManager dm = getDownloader(); 
			dm.addTask(url, path, pkg, version);
			return;
		} 
		
		// Without a package name there is nothing to open or install.
		String packageName = intent.getStringExtra("package");
		if (NetworkUtil.isEmpty((CharSequence) packageName)) {
			return;
		}
		
		// An installed app is opened first; the APK file is used only when no launch intent
		// exists.
		Intent apk = ApkInstaller.getLaunchIntent(this, packageName);
		if (apk == null) {
			// The install intent is built only when the path is non-empty and the file exists;
			// otherwise nothing starts.
			String apkPath = intent.getStringExtra("path");
			if (!NetworkUtil.isEmpty((CharSequence) apkPath)) {
				File apkFile = new File(apkPath);
				if (apkFile.exists()) {
					apk = ApkInstaller.getInstallIntent(this, apkFile);
				}
			}
		}
		
		if (apk != null) {
			startActivity(apk);
		}
	}
	
	/**
	 * Holds the service so bound clients can reach its shared download manager.
	 */
	public static class ServiceBinder extends Binder {

		final BaoKuService service;
		
		public ServiceBinder(BaoKuService service) {
			this.service = service;
		}
		
		public DownloadManager getDownloader() {
			return service.getDownloader();
		}
	}
}
