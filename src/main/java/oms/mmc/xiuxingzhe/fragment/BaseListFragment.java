/*
 * Adapts a fragment to a paged-list controller: the constructor hands this fragment, as the
 * PagedListView, to a PageListFragment. The lifecycle methods onCreate, onCreateView, onResume,
 * onPause and onDestroy forward to it, so the controller builds the view and drives loading. The
 * view factory, click, scroll and loading callbacks are left as no-ops or null returns for
 * subclasses to override.
 */
package oms.mmc.xiuxingzhe.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;

import oms.mmc.xiuxingzhe.bean.BaseEntity;
import oms.mmc.xiuxingzhe.bean.PageList;
import oms.mmc.xiuxingzhe.core.PageListFragment;
import oms.mmc.xiuxingzhe.core.PagedListView;

public abstract class BaseListFragment<Data extends BaseEntity, Result extends PageList<Data>>
        extends MessageFragment implements PagedListView<Data, Result> {

	/**
	 * Created in the constructor, so it exists before any lifecycle call forwards to it.
	 */
	private PageListFragment<Data, Result> pageController;

	public BaseListFragment() {
		pageController = new PageListFragment<Data, Result>(this);
	}

	public void notifyDataChanged() {
		pageController.notifyDataChanged();
	}

	public void loadNextPage() {
		pageController.loadFirstPage();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// super.onCreate runs first, then the controller's onCreate receives the same saved state.
		super.onCreate(savedInstanceState);
		pageController.onCreate(savedInstanceState);
	}

	@Override
	public void refreshData() {

	}

	@Override
	public void onRefresh() {
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The controller supplies the root view; the inflater, container and saved state passed
		// here are not used.
		return pageController.onCreateView();
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
	}

	@Override
	public View createEmptyView(LayoutInflater inflater) {
		return null;
	}

	@Override
	public View createErrorView(LayoutInflater inflater) {
		return null;
	}

	@Override
	public View createContentView(LayoutInflater inflater) {
		return null;
	}

	@Override
	public void onItemClick2(int index, Data data) {

	}

	@Override
	public void onItemLongClick(int index, Data data) {
	}

	@Override
	public boolean hasMore() {
		// Always reports that more pages exist.
		return true;
	}

	@Override
	public void showLoading() {

	}

	@Override
	public void hideLoading() {
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {

	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {

	}

	@Override
	public void onResume() {
		super.onResume();
		pageController.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
		pageController.onPause();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		pageController.onDestroy();
	}

}
