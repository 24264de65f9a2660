/*
 * Drives a paged, pull-to-refresh list on behalf of a PagedListView host. The host supplies the
 * adapter, header, error view and the actual page fetch, while this class owns the item list, the
 * footer status text and the loading flags. Every load goes through loadPage, which hands a
 * PageLoadCallback to a DataRequestHandler: the callback's onStart shows progress, load asks the
 * host for a page, and onResult merges the page into dataList and updates the footer. Scrolling
 * the footer into view requests the next page using the last result's page number and timestamp.
 * Calls must come in order: onCreate sets the activity, inflater and adapter before onCreateView
 * builds the views and starts the first load, and onDestroy stops the handler.
 */
package oms.mmc.xiuxingzhe.core;

import android.app.Activity;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import oms.mmc.fortunetelling.hexagramssign.xiuxingzhe_lib.R;
import oms.mmc.util.Logger;
import oms.mmc.xiuxingzhe.bean.BaseEntity;
import oms.mmc.xiuxingzhe.bean.PageList;
import oms.mmc.xiuxingzhe.view.SoundToast;

/**
 * Data is the item type kept in dataList; Result is a page of Data whose paging fields (current
 * page, total pages, timestamp) drive loadNextPage.
 */
public class PageListFragment<Data extends BaseEntity, Result extends PageList<Data>>
        implements SwipeRefreshLayout.OnRefreshListener, AbsListView.OnScrollListener,
        android.widget.AdapterView.OnItemClickListener,
        android.widget.AdapterView.OnItemLongClickListener {
    /**
     * Receives every list and scroll callback and supplies the views, adapter and page data used
     * here.
     */
    final PagedListView<Data, Result> host;
    protected SwipeRefreshLayout refreshLayout;
    protected ListView listView;
    private LayoutInflater inflater;
    private List<Data> dataList = new ArrayList<>();
    private BaseAdapter adapter;
    /**
     * -1 before any load, 0 while a started job has not yet been handled, 1 once a result was
     * handled; 0 blocks scroll-triggered paging.
     */
    private int loadStatus = -1;//目前状态
    /**
     * Type of the most recently submitted job (0 first page, 1 initial, 2 pull refresh, 3 next
     * page), reset to -1 when a result of that type arrives; loadPage uses it to drop duplicate
     * first-page loads.
     */
    private int pendingLoadType = -1;
    private View footerView;
    /**
     * Last normalized result state; it starts at 1 so paging is allowed, and 0 or 2 stops
     * onScrollStateChanged from requesting more.
     */
    private int listState = 1;
    private Activity activity;
    /**
     * Starts true, so no refresh toast can appear until onResume has run.
     */
    private boolean paused = true;
    private DataRequestHandler loader = new DataRequestHandler();
    /**
     * Copied from host.hasMore() in initViews; when false the footer is never attached, so its
     * text changes are not seen.
     */
    private boolean footerEnabled = true;
    private View rootView;
    private View footerProgress;
    private View headerView;
    private View emptyView;
    private TextView footerMoreText;
    private View loadAnimLayout;
    private ImageView loadAnimIcon;

    public PageListFragment(PagedListView<Data, Result> host) {
        this.host = host;
        Logger.d("初始化-->");
    }

    /**
     * Needs activity, so it only works after onCreate.
     */
    private String formatString(int i, Object... objects) {
        return activity.getString(i, objects);
    }

    private void dispatchLongClick(int i, Data data) {
        host.onItemLongClick(i, data);
    }

    /**
     * Builds the header, error and footer views and binds them to the list, then replays state
     * that may predate the views: a finished load gets its footer text, and a pending refresh gets
     * its spinner back.
     */
    private void initViews(LayoutInflater inflater) {
        headerView = host.createContentView(inflater);
        emptyView = host.createErrorView(inflater);
        View footer = inflater.inflate(R.layout.xiuxing_listview_footer, null);
        footerView = footer;
        footerProgress = footer.findViewById(R.id.listview_foot_progress);
        footerMoreText = (TextView) footerView
                .findViewById(R.id.listview_foot_more);
        footerEnabled = host.hasMore();


        // These ids must exist in rootView, including a root returned by host.createEmptyView, or
        // setOnRefreshListener below throws a NullPointerException.
        refreshLayout = (SwipeRefreshLayout) findInRoot(R.id.fragment_swiperefreshlayout);
        listView = (ListView) findInRoot(R.id.fragment_listview);
        refreshLayout.setOnRefreshListener(this);
        refreshLayout.setColorScheme(
                R.color.swiperefresh_color1,
                R.color.swiperefresh_color2,
                R.color.swiperefresh_color3,
                R.color.swiperefresh_color4);

        // The error view's optional refresh button starts a load the same way a pull does.
        if (emptyView != null) {
            View view = emptyView.findViewById(R.id.refresh);
            if (view != null) {
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        onRefresh();
                    }
                });
            }
        }

        bindListView();
        // status 1: a load has finished
        if (loadStatus == 1 && adapter.isEmpty()) {
            showLoadEmpty();
        } else if (loadStatus == 1) {
            // Any other finished load shows the all-loaded text here even if more pages exist; the
            // next result sets the footer again.
            showLoadFull();
        }

        // initViews runs before onCreateView's own loadPage, so this only fires when a refresh was
        // submitted earlier.
        if (pendingLoadType == 2) {
            startRefreshing();
        }
    }

    private void dispatchClick(int i, Data data) {
        host.onItemClick2(i, data);
    }

    private View findInRoot(int fragment_listview) {
        return rootView.findViewById(fragment_listview);
    }

    private String getStringRes(int load_empty) {
        return activity.getString(load_empty);
    }

    /**
     * Footer and header are attached before setAdapter, which older ListView versions require;
     * setEmptyView then lets the ListView show the error view in place of an empty list.
     */
    private void bindListView() {
        listView.setOnItemClickListener(this);
        listView.setOnItemLongClickListener(this);
        listView.setOnScrollListener(this);

        if (footerView != null && footerEnabled) {
            listView.addFooterView(footerView);
        }

        if (headerView != null) {
            listView.addHeaderView(headerView);
        }

        if (emptyView != null) {
            // Assumes the list has a grandparent that is a ViewGroup; the error view is added
            // there so it sits beside the list rather than inside it.
            ViewGroup parentView = (ViewGroup) listView.getParent().getParent();
            parentView.addView(emptyView);
            listView.setEmptyView(emptyView);
        }

        listView.setAdapter(adapter);
    }

    /**
     * Example: a lastResult with currentPage 2, totalPage 3 and timestamp 500 requests page 3 with
     * timestamp 500; with currentPage 3 it shows the all-loaded footer and sends nothing. Without
     * a prior result it asks for page 1 with timestamp 0, which handleResult treats as a replacing
     * load.
     */
    private void loadNextPage() {
        int timestamp = 0;
        int pageIndex = 1;
        if (lastResult != null) {
            timestamp = lastResult.getTimestamp();
            pageIndex = lastResult.getCurrentPage() + 1;
            if (pageIndex > lastResult.getTotalPage()) {
                Logger.d("超过页码。。");
                showLoadFull();
                return;
            }
        }
        if (Logger.DEBUG) {
            Logger.d("加载下一页:" + "timestamp:" + timestamp + "  pageIndex:" + pageIndex);
        }

        // Type 3 shows the footer spinner, and being neither 0 nor 2 it is never dropped as a
        // duplicate.
        loadPage(timestamp, pageIndex, 3);
        host.hideLoading();
    }

    /**
     * Lets the first pull refresh pass without a toast; it is set once and never reset.
     */
    private boolean toastShown = false;

    /**
     * Reached through startRefreshing; onLoadFinished is its counterpart through stopRefreshing.
     */
    private void onLoadStarted() {
        host.refreshData();
    }

    private void onLoadFinished() {
        host.hideLoading();
    }


    /**
     * Uses the host's root view if it supplies one, else the default swipe-refresh layout;
     * initViews runs before the first load so the job's callbacks find their views. The first load
     * uses type 2, so it shows the refresh spinner and counts as a refresh in loadPage's duplicate
     * check.
     */
    public View onCreateView() {
        rootView = host.createEmptyView(inflater);
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_base_swiperefresh, null);
            loadAnimLayout = rootView.findViewById(R.id.xiuxing_list_load_anim_layout);
            loadAnimIcon = (ImageView) rootView.findViewById(R.id.xiuxing_list_load_anim_icon);
        }
        initViews(inflater);

        loadPage(0, 1, 2);
        return rootView;
    }


    /**
     * For the initial load (type 1) it plays the frame animation in the error view's icon and
     * switches from its first child to its second; for every other type it just hides the error
     * view. Missing ids raise a NullPointerException that is caught and logged.
     */
    void showEmptyLoading(int loadType) {
        if (emptyView != null) {
            View child1 = null;
            View child2 = null;
            try {
                child1 = emptyView.findViewById(R.id.xiuxing_listview_empty_child_1);
                child2 = emptyView.findViewById(R.id.xiuxing_listview_empty_child_2);
                if (loadType == 1) {
                    ImageView bookLoadingLayout = (ImageView) emptyView.findViewById(R.id.xiuxing_list_load_anim_icon);
                    bookLoadingLayout.setBackgroundResource(R.drawable.xiuxing_list_load_much_anim);
                    // The cast only works if the background resource is an animation-list.
                    AnimationDrawable drawable = (AnimationDrawable) bookLoadingLayout.getBackground();
                    drawable.start();
                    child1.setVisibility(View.GONE);
                    child2.setVisibility(View.VISIBLE);
                } else {
                    emptyView.setVisibility(View.GONE);
                }
            } catch (NullPointerException e) {
                Logger.d("EmptyView视图加载出错");
            }
        }
    }


    /**
     * The error view is hidden first so a previous error does not show during the new load.
     */
    public void loadPage(int timestamp, int pageIndex, int loadType) {
        if (emptyView != null) {
            emptyView.setVisibility(View.GONE);
        }

        // a first-page load (type 0 or 2) is skipped while another one is pending
        if ((loadType == 0 || loadType == 2) && (pendingLoadType == 0 || pendingLoadType == 2)) {
            if (Logger.DEBUG) {
                Logger.d("重复加载了:" + loadType + "   ma:" + pendingLoadType);
            }
            return;
        }
        // Example: a pull refresh (2) while the first load (2) is still pending is dropped; a
        // next-page load (3) is always submitted and overwrites pendingLoadType, so a later
        // first-page request is no longer blocked.
        pendingLoadType = loadType;
        // The job's own timestamp later decides in handleResult whether the result replaces or
        // extends the list.
        loader.submit(timestamp, new PageLoadCallback(timestamp, pageIndex, loadType));
    }

    /**
     * Must run before onCreateView: it supplies the activity for string lookups, the inflater and
     * the adapter.
     */
    public void onCreate(Bundle savedInstanceState) {
        activity = host.getActivity();
        inflater = LayoutInflater.from(activity);
        // host.createAdapter receives dataList; handleResult changes that list and then notifies
        // this adapter.
        adapter = host.createAdapter(dataList);
    }

    public Data getItem(int i) {
        return dataList.get(i);
    }

    /**
     * Setting paused and cancelling the current toast keeps refresh toasts off a hidden screen.
     */
    public void onPause() {
        paused = true;
        if (loadingDialog != null) {
            loadingDialog.cancel();
        }
    }

    public void onResume() {
        paused = false;
    }

    /**
     * Only the request handler is stopped; views and data stay as they are.
     */
    public void onDestroy() {
        loader.quit();
    }

    public void notifyDataChanged() {
        adapter.notifyDataSetChanged();
    }

    public void loadFirstPage() {
        loadPage(0, 1, 0);
    }

    /**
     * Disabling the layout while the spinner shows keeps a second pull from starting during the
     * refresh.
     */
    void startRefreshing() {
        if (refreshLayout != null) {
            refreshLayout.setRefreshing(true);
            refreshLayout.setEnabled(false);
        }

        onLoadStarted();
    }

    /**
     * Re-enables pulling and tells the host to hide its loading indicator.
     */
    public void stopRefreshing() {
        if (refreshLayout != null) {
            refreshLayout.setRefreshing(false);
            refreshLayout.setEnabled(true);
        }

        onLoadFinished();
    }

    /**
     * The footer text methods all hide the progress bar and differ only in the message; each does
     * nothing when no footer was created.
     */
    void showLoadError() {
        if (footerView != null) {
            footerProgress.setVisibility(View.GONE);
            footerMoreText.setText(R.string.load_error);
        }
    }

    void showLoadMore() {
        if (footerView != null) {
            footerProgress.setVisibility(View.GONE);
            footerMoreText.setText(R.string.load_more);
        }
    }

    void showLoadFull() {
        if (footerView != null) {
            footerProgress.setVisibility(View.GONE);
            footerMoreText.setText(R.string.load_full);
        }
    }

    void showLoadEmpty() {
        if (footerView != null) {
            footerProgress.setVisibility(View.GONE);
            footerMoreText.setText(R.string.load_empty);
        }
    }

    void showLoadingFooter() {
        if (footerView != null) {
            footerProgress.setVisibility(View.VISIBLE);
            footerMoreText.setText(R.string.load_ing);
        }
    }

    void showEmptyView() {
        if (emptyView != null) {
            emptyView.setVisibility(View.VISIBLE);

            View child1 = null;
            View child2 = null;
            try {
                child1 = emptyView.findViewById(R.id.xiuxing_listview_empty_child_1);
                child2 = emptyView.findViewById(R.id.xiuxing_listview_empty_child_2);
                child1.setVisibility(View.VISIBLE);
                child2.setVisibility(View.GONE);
            } catch (NullPointerException e) {
                Logger.d("EmptyView视图加载出错");
            }
        }
    }

    /**
     * Footer and header clicks are ignored; with a header, list positions shift by one, so
     * position 3 maps to dataList index 2.
     */
    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position,
                            long id) {
        if (view == footerView) {
            return;
        }

        if (headerView == view) {
            return;
        }

        int i = 0;
        if (headerView != null) {
            i = 1;
        }

        int index = position - i;
        dispatchClick(index, getItem(index));
    }

    /**
     * Always returns true so the long press is consumed, and unlike onItemClick it also rejects
     * negative indices.
     */
    @Override
    public boolean onItemLongClick(AdapterView<?> adapterView, View view, int position, long id) {
        if (view == footerView) {
            return true;
        }

        if (headerView == view) {
            return true;
        }

        int i = 0;
        if (headerView != null) {
            i = 1;
        }

        int index = position - i;
        if (index < 0) {
            return true;
        }

        dispatchLongClick(index, getItem(index));
        return true;
    }

    /**
     * Notifies the host before loading; if a first-page or refresh load is already pending,
     * loadPage drops this one.
     */
    @Override
    public void onRefresh() {
        host.onRefresh();
        loadPage(0, 1, 2);
    }


    @Override
    public void onScroll(AbsListView view, int firstVisibleItem,
                         int visibleItemCount, int totalItemCount) {
        host.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
    }

    /**
     * Auto-paging: loadNextPage runs only when the list has items, the last state allows more
     * pages, no load is in progress and the footer is the last visible row.
     */
    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        host.onScrollStateChanged(view, scrollState);

        Adapter listAdapter = view.getAdapter();
        if (listAdapter != null) {
            if (listAdapter.getCount() == 0) {
                return;
            }


            // state 2: all pages loaded, state 0: nothing loaded
            if (listState == 2 || listState == 0) {
                return;
            }


            if (loadStatus == 0) {
                return;
            }


            boolean lastVisible = false;
            try {
                // An exception while locating the footer counts as not visible, so no page is
                // requested.
                lastVisible = view.getPositionForView(footerView) == view.getLastVisiblePosition();
            } catch (Exception e) {
                lastVisible = false;
            }
            if (lastVisible) {
                loadNextPage();
            }
        }
    }

    /**
     * Last page handled with state 1 or 2; loadNextPage takes its page number and timestamp.
     */
    private Result lastResult;

    /**
     * Toast shown after a refresh, kept so onPause can cancel it.
     */
    private SoundToast loadingDialog;

    /**
     * One job per loadPage call; it carries the request parameters so the result is handled for
     * the load type that produced it.
     */
    private class PageLoadCallback implements DataRequestHandler.DataJob {
        private int loadType;
        int timestamp;
        int pageIndex;

        PageLoadCallback(int timestamp, int pageIndex, int loadType) {
            this.loadType = loadType;
            this.timestamp = timestamp;
            this.pageIndex = pageIndex;
        }

        /**
         * Marks a load in progress, which blocks auto-paging, and shows the indicator for the
         * type: spinner for refresh, footer progress for next page, error-view animation for the
         * initial load. The last showEmptyLoading call hides the error view for every non-initial
         * type.
         */
        @Override
        public void onStart() {
            loadStatus = 0;
            if (loadType == 2) {
                startRefreshing();
            } else if (loadType == 3) {
                showLoadingFooter();
            } else if (loadType == 1) {
                showEmptyLoading(loadType);
                Logger.d("listview-->onPreExecute init");
            }
            showEmptyLoading(loadType);
        }

        @Override
        @SuppressWarnings("unchecked")
        public void onResult(Object result) {
            handleResult((MessageData) result);
        }

        /**
         * Spinners stop and the pending type is cleared before the state checks, so even empty or
         * failed results re-enable pulling and later loads.
         */
        public void handleResult(MessageData<Result> result) {
            loadStatus = 1;
            if (loadType == 2) {
                stopRefreshing();
            }
            if (loadType == 0 && (refreshLayout.isRefreshing())) {
                stopRefreshing();
            }

            // Cleared only when this job's type is still the pending one; a newer job of another
            // type keeps its entry.
            if (pendingLoadType == loadType) {
                pendingLoadType = -1;
            }

            // Example: a first load returning state 0 with no items keeps 0 and shows the empty
            // text; the same state after items are shown becomes 2, so the footer says all loaded
            // and paging stops.
            if (result.state == 0 && dataList.size() != 0)
                result.state = 2; // 空值时判断是否为列表获取数据的空值。
            if (result.result != null && result.result.getList().size() == 0) {
                // 列表为空值
                result.state = 2;
            }

            // Stored for onScrollStateChanged: 0 and 2 stop auto-paging, while 1 and -1 allow it.
            listState = result.state;
            // Makes the error view visible again with its first child, undoing the hiding done
            // when the load started.
            showEmptyView();

            // 0: empty, -1: error, 2: no more pages, 1: more pages available
            if (result.state == 0) {
                showLoadEmpty();
                return;
            }
            if (result.state == -1) {
                showLoadError();
                return;
            }
            if (result.state == 2) {
                showLoadFull();
            } else if (result.state == 1) {
                showLoadMore();
            }

            Result r = result.result;

            if (Logger.DEBUG) {
                Logger.d("Fragment:" + getClass().getSimpleName());
                Logger.d("Load Page:" + pageIndex);
                Logger.d("Total Page:" + r.getTotalPage());
                Logger.d("Count:" + r.getCount());
                Logger.d("Current:" + r.getCurrentPage());
                Logger.d("Timestamp:" + r.getTimestamp());
                Logger.d("ListSize:" + r.getList().size());
            }
            // Saved only after the early returns, so empty or failed responses keep the previous
            // paging position.
            lastResult = r;

            // Timestamp 0 marks a first-page request whose result replaces the list; a non-zero
            // timestamp appends to it.
            if (timestamp == 0) {
                if (loadType == 2 || loadType == 0) {
                    // Example: shown ids 1, 2, 3 and returned ids 4, 1, 2 give newlyCount 1. With
                    // nothing shown, the result's total count is used instead of its list size.
                    int newlyCount = 0;
                    if (dataList.size() > 0) {
                        for (BaseEntity s : r.getList()) {
                            boolean contains = false;
                            for (BaseEntity s1 : dataList) {
                                if (s.getId() == s1.getId()) {
                                    contains = true;
                                    break;
                                }
                            }

                            if (!contains) {
                                ++newlyCount;
                            }
                        }
                    } else {
                        newlyCount = r.getCount();
                    }


                    if (Logger.DEBUG) {
                        Logger.d("当前界面是否为 Pause 状态?" + paused);
                    }
                    // The toast appears only for pull refreshes while resumed, and the first one
                    // that reaches here is skipped.
                    if (loadType == 2 && !paused) {
                        // the first refresh shows no toast
                        if (!toastShown) {
                            toastShown = true;
                        } else {
                            if (newlyCount > 0) {
                                loadingDialog = SoundToast.makeText(activity, formatString(R.string.new_data_toast_message, newlyCount), false);
                            } else {
                                loadingDialog = SoundToast.makeText(activity, getStringRes(R.string.new_data_toast_none), false);
                            }
                            loadingDialog.show();
                        }
                    }
                }
                dataList.clear();
                dataList.addAll(r.getList());
            } else {
                // Appended items skip ids already in the list, so a page overlapping earlier ones
                // adds no duplicate rows; each new item is compared against the whole list.
                if (dataList.size() > 0) {
                    for (BaseEntity s : r.getList()) {
                        boolean contains = false;
                        for (BaseEntity s1 : dataList) {
                            if (s.getId() == s1.getId()) {
                                contains = true;
                                break;
                            }
                        }

                        if (!contains) {
                            dataList.add((Data) s);
                        }
                    }
                } else {
                    dataList.addAll(r.getList());
                }
            }

            // adapter stays null if onCreate never ran.
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }

        }

        @Override
        public Object load() {
            return fetchPage();
        }

        /**
         * The host performs the fetch; the boolean passed is false only for load type 1.
         */
        public MessageData<Result> fetchPage() {
            if (Logger.DEBUG) {
                Logger.d("正在加载:" + "timestamp:" + timestamp + " page:" + pageIndex);
            }
            // type 1 is the initial load
            return host.loadPage(timestamp, pageIndex, loadType != 1);
        }

    }
}
