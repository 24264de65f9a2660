/*
 * Callback interface whose single method signals that something should close.
 */
package callback;

public interface CloseListener {

	/**
	 * 触发关闭事件
	 * 
	 */
	public void onClose();
}
