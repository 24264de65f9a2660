/*
 * Downloads one URL to a local path. Each call makes its own DefaultHttpClient, whose one timeout
 * value governs both connecting and every socket read. The outcome is gathered into a result, an
 * error and a status code on the worker thread. deliver then hands these to the main thread, where
 * they are turned into exactly one onSuccess or onFailure call followed by onFinished.
 */
package oms.mmc.http;

import java.io.File;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;

import oms.mmc.http.download.FileDownloader;
import oms.mmc.http.download.ProgressListener;
import oms.mmc.xiuxingzhe.http.HttpHelper;

/**
 * Downloads a URL to a file on a worker thread (Apache HttpClient and FileDownloader) and reports
 * to the HttpCallback on the main thread.
 */
public class HttpClientHelper {

	/**
	 * Milliseconds, as HttpConnectionParams reads it. The same value limits the connection wait
	 * and each read wait.
	 */
	private final int timeout;

	public HttpClientHelper(int timeout) {
		this.timeout = timeout;
	}

	/** onSuccess gets the File; an HTTP status other than 200 is a failure with that code. */
	public void download(final String url, final String path, final HttpCallback callback) {
		HttpHelper.runInBackground(new Runnable() {
			@Override
			public void run() {
				Object result = null;
				Throwable error = null;
				// The value stays -1 when execute throws before any status line arrives, so
				// network errors reach onFailure with code -1.
				int code = -1;
				DefaultHttpClient client = new DefaultHttpClient();
				HttpConnectionParams.setConnectionTimeout(client.getParams(), timeout);
				HttpConnectionParams.setSoTimeout(client.getParams(), timeout);
				try {
					HttpResponse response = client.execute(new HttpGet(url));
					code = response.getStatusLine().getStatusCode();
					if (code == 200) {
						result = new FileDownloader().download(response.getEntity(), new ProgressListener() {
							@Override
							public void onProgress(long total, long current, boolean finished) {
							}
						}, path, false);
					} else {
						error = new java.io.IOException("HTTP " + code + " " + url);
					}
				} catch (Exception e) {
					error = e;
				} finally {
					// This runs in finally, so the connection is released whether the download
					// succeeds, fails or throws. Each call owns its own client, so no other
					// request is affected.
					client.getConnectionManager().shutdown();
				}
				deliver(callback, result, error, code);
			}
		});
	}

	private static void deliver(final HttpCallback callback, final Object result, final Throwable error, final int code) {
		HttpHelper.runOnMain(new Runnable() {
			@Override
			public void run() {
				// Success needs both no error and a File result. A download that returns anything
				// else without throwing reaches onFailure with a null error, code 200 and a null
				// message.
				if (error == null && result instanceof File) {
					callback.onSuccess(result);
				} else {
					callback.onFailure(error, code, error == null ? null : error.getMessage());
				}
				// This is called after either branch, so it always comes last.
				callback.onFinished();
			}
		});
	}
}
