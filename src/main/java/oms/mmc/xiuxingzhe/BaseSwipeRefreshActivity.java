/*
 * Base for paged-list screens that hand paging, content-view creation and lifecycle events to a
 * PageListFragment helper, with the activity itself acting as that helper's PagedListView
 * callbacks. Each callback has a neutral default here (null views, empty actions, hasMore
 * returning true), so subclasses override only what they need.
 */
package oms.mmc.xiuxingzhe;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;

import oms.mmc.xiuxingzhe.bean.BaseEntity;
import oms.mmc.xiuxingzhe.bean.PageList;
import oms.mmc.xiuxingzhe.core.PageListFragment;
import oms.mmc.xiuxingzhe.core.PagedListView;

public abstract class BaseSwipeRefreshActivity<Data extends BaseEntity, Result extends PageList<Data>> extends BaseXXZMMCActivity implements PagedListView<Data, Result>{

	/**
	 * Built while field initializers run, before onCreate, with this activity passed in as the
	 * helper's callback target.
	 */
	public PageListFragment<Data, Result> pageHelper = new PageListFragment<Data, Result>(this);

	 @Override
	 public View createContentView(LayoutInflater inflater)
	 {
		 return null;
	 }

	 @Override
	 public View createEmptyView(LayoutInflater inflater)
	 {
		 return null;
	 }

	 @Override
	 public View createErrorView(LayoutInflater inflater)
	 {
		 return null;
	 }

	 @Override
	 public void	 onRefresh() {
	 }

	 @Override
	 public void refreshData()
	 {

	 }

	 @Override
	 public void showLoading()
	 {

	 }

	 @Override
	 public void hideLoading()
	 {

	 }

	 @Override
	 public void onItemLongClick(int position, Data t)
	 {

	 }

	 @Override
	 public void onItemClick2(int position, Data t)
	 {

	 }

	 @Override
	 public boolean hasMore()
	 {
		 // Defaults to true, so a subclass with a finite list must override it to report the end.
		 return true;
	 }

	 @Override
	 public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount)
	 {

	 }

	 @Override
	 public void onScrollStateChanged(AbsListView view, int scrollState)
	 {

	 }


	 @Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The helper gets onCreate before onCreateView, and the view it returns becomes the whole
		// content of the activity.
		pageHelper.onCreate(savedInstanceState);
		setContentView(pageHelper.onCreateView());
	}

	@Override
	public void onResume() {
		super.onResume();
		pageHelper.onResume();
	}

	public void loadFirstPage() {
		pageHelper.loadFirstPage();
	}

	@Override
	public void onPause() {
		super.onPause();
		pageHelper.onPause();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		pageHelper.onDestroy();
	}
}
