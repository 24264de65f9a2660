package callback;

/**
 * 分布加载
 *
 */
public interface PagingListener {

	/** 向下滑动并加载完毕了 */
	public void onLoadMore();

	/** 滑动到顶部，或向上拉拽到刷新位置 */
	public void onRefresh();
}
