/*
 * Callback that delivers a single int value.
 */
package callback;

public interface ValueListener {

	/**
	 * 每个条目的高度
	 * 
	 */
	public void onValue(int value);
}
