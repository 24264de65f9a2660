package oms.mmc.http.download;

/**
 * Progress of a transfer: total bytes (negative when unknown), bytes so far, and whether it ended.
 */
public interface ProgressListener {

	void onProgress(long total, long current, boolean finished);
}
