package callback;

/**
 * 如果该对象处于选中状态时会被调用
 *
 */
public interface SelectionListener<T> {

	/**
	 * 选中处理
	 */
	public void onItemSelected(T vo);

	/**
	 * Item 改变
	 */
	public void onItemChanged(int subFragmentId);
}
