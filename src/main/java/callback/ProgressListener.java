/*
 * Listener for completion, percent progress and integer state changes.
 */
package callback;

/**
 * 进度监听器
 *
 */
public interface ProgressListener {

	void onComplete();

	void onProgress(int percent);

	void onStateChange(int state);

}
