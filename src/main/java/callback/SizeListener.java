package callback;

/**
 * 大小改变
 */
public interface SizeListener {

	/**
	 * 大小变化时候调用
	 */
	
	public void onSizeChanged(int w, int h);

}
