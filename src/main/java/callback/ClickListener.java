package callback;

/**
 * 点击事件监听
 */
public interface ClickListener {

	/**
	 * 点击事件
	 */
	public void onClick();
}
