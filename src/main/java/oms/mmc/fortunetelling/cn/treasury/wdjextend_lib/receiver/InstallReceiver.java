/*
 * Handles a custom broadcast that carries an archive path and a task name. When the path names an
 * existing file, it runs InstallTask.execute with that name on a background thread and opens the
 * system package installer for the file.
 */
package oms.mmc.fortunetelling.cn.treasury.wdjextend_lib.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import java.io.File;

import oms.mmc.fortunetelling.cn.treasury.wdjextend_lib.util.InstallTask;

public class InstallReceiver extends BroadcastReceiver {
	String taskName;

	@Override
	public void onReceive(Context context, Intent intent) {
		if (intent.getAction().equals("anzhuang")) {

			String path = intent.getStringExtra("path");
			taskName = intent.getStringExtra("taskname");

			if (path != null) {

				File file = new File(path);
				if (file.exists()) {
					new Thread(new Runnable() {
						@Override
						public void run() {
							InstallTask.execute(taskName);
						}
					}).start();

					// NEW_TASK is needed because the activity is started from a receiver context
					// rather than an activity. The background thread is not awaited before this
					// launch.
					Intent install = new Intent();
					install.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					install.setAction(Intent.ACTION_VIEW);
					install.setDataAndType(Uri.fromFile(file),
							"application/vnd.android.package-archive");
					context.startActivity(install);
				}
			}
		}
	}
}
