/*
 * Receives playback position, duration in milliseconds, and start, pause, resume, stop and
 * completion events.
 */
package oms.mmc.xiuxingzhe.util;

public interface PlaybackListener{
	void onPositionChanged(int position);
	void onDurationChanged(int ms);
	void onStart2();
	void onPause2();
	void onPlaybackStopped();
	void onResume2();
	void onComplete();
}
