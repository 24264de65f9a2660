/*
 * Describes a paged, pull-to-refresh list screen. Implementers supply the content, empty and error
 * views, the adapter, item click handling, and `loadPage`. `loadPage` returns a `MessageData`,
 * whose state separates error, empty, more and full outcomes. Because the interface extends
 * `SwipeRefreshLayout.OnRefreshListener`, implementers must also provide `onRefresh`.
 */
package oms.mmc.xiuxingzhe.core;

import android.app.Activity;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.BaseAdapter;

import java.util.List;

import oms.mmc.xiuxingzhe.bean.BaseEntity;
import oms.mmc.xiuxingzhe.bean.PageList;

/**
 * 通用的，分页列表试图
 *
 */
public interface PagedListView<Data extends BaseEntity, Result extends PageList<Data>> extends
        SwipeRefreshLayout.OnRefreshListener {

    /**
     * 获取当前视图对应的Activity
     */
    public Activity getActivity();

    /**
     * 是否要下一页的数据
     *
     * @return true or false
     */
    public boolean hasMore();

    public View createContentView(LayoutInflater inflater);

    public View createEmptyView(LayoutInflater inflater);

    public View createErrorView(LayoutInflater inflater);

    public BaseAdapter createAdapter(List<Data> list);

    public void onItemClick2(int position, Data item);

    public void onItemLongClick(int position, Data item);

    /**
     * The returned `MessageData` may also wrap an exception through its `Exception` constructor,
     * which sets the state to error.
     */
    public MessageData<Result> loadPage(int page, int pageSize, boolean more);

    public void refreshData();

    /**
     * These scroll callbacks match the signatures of `AbsListView.OnScrollListener`, but this
     * interface does not extend it.
     */
    public void onScrollStateChanged(AbsListView view, int state);

    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                         int totalItemCount);

    public void showLoading();
    public void hideLoading();

}
