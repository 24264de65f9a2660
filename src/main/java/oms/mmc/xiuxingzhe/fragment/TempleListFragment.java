/*
 * Shows a paged list of temples fetched from one search endpoint, in one of three modes chosen
 * through newInstance: recommended, by region, or by keyword. The first page loads in
 * onViewCreated; later pages load through the adapter's load-more click, which advances the shared
 * page counter before requesting. setRegion and setSearchKeyword start a fresh query at page 1 and
 * mark newQuery, so the next successful response replaces the list and scrolls to the top instead
 * of appending. The loading view covers page-1 requests and shows a restart button when page 1
 * fails, and that restart reloads page 1.
 */
package oms.mmc.xiuxingzhe.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.mmc.base.http.HttpCallback;
import com.mmc.base.http.HttpResponse;
import com.mmc.base.http.error.HttpError;

import java.util.List;

import oms.mmc.fortunetelling.hexagramssign.xiuxingzhe_lib.R;
import oms.mmc.xiuxingzhe.adapter.TempleListAdapter;
import oms.mmc.xiuxingzhe.bean.SearchDisplayItem;
import oms.mmc.xiuxingzhe.bean.TempleData;
import callback.ClickListener;
import oms.mmc.xiuxingzhe.http.RequestManager;
import oms.mmc.xiuxingzhe.util.SearchCacheUtils;
import oms.mmc.xiuxingzhe.util.TempleListParser;
import oms.mmc.xiuxingzhe.view.CustomLayoutManager;
import oms.mmc.xiuxingzhe.view.LoadingDataView;
import oms.mmc.xiuxingzhe.view.ScollRecyclerView;

public class TempleListFragment extends Fragment {

    public enum FragmentType {

        RegionFragment,
        RecommendFragment,
        SearchFragment

    }

    private LoadingDataView loadingView;
    private FragmentType fragmentType;
    private TempleListAdapter adapter;
    private ScollRecyclerView recyclerView;
    private CustomLayoutManager layoutManager;
    private Runnable pendingRefresh = null;

    private String region = "";
    private String searchKeyword = "";
    /**
     * The current page, starting at 1. It advances before each load-more request and steps back
     * when that request fails while still current.
     */
    private int page = 1;
    /**
     * Set by the setters and cleared in handleResponse after the replacing response. It is public,
     * so outside code can also force a replace.
     */
    public boolean newQuery = false;

    public static TempleListFragment newInstance(FragmentType fragmentType) {
        TempleListFragment fragment = new TempleListFragment();
        Bundle args = new Bundle();
        args.putSerializable("FragmentType_", fragmentType);
        fragment.setArguments(args);
        return fragment;
    }

    public void setRegion(String region) {
        // A null region is treated as empty, and an unchanged region triggers no request.
        if (region == null) region = "";
        if (region.equals(this.region)) return;
        this.region = region;
        newQuery = true;
        page = 1;
        loadRegionPage(this.region, this.page);
    }

    public void setSearchKeyword(String keyword) {
        // Empty or null keywords are ignored, and so is a repeat of the current keyword.
        if (!TextUtils.isEmpty(keyword)) {
            if (keyword.equals(searchKeyword)) return;
            this.searchKeyword = keyword;
            newQuery = true;
            page = 1;
            loadSearchPage(this.page, keyword);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null)
            fragmentType = (FragmentType) getArguments().getSerializable("FragmentType_");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_temple_list,
                container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        bindViews(view);
        setupList();
        setupRetry();
        // page resets to 1 here, so a recreated view starts again from the first page.
        page = 1;
        loadInitialData();


    }

    private void bindViews(View view) {
        recyclerView = (ScollRecyclerView) view.findViewById(R.id.xiuxing_temple_templelist);
        LinearLayout backgroundLayout = (LinearLayout) view.findViewById(R.id.xiuxing_temple_templelist_bg);
        recyclerView.setParent(backgroundLayout);
        loadingView = (LoadingDataView) view.findViewById(R.id.xiuxing_qiuyuan_main_loadingdataview);
    }

    private void setupList() {
        layoutManager = new CustomLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);
        adapter = new TempleListAdapter(getActivity(), recyclerView);
        recyclerView.setAdapter(adapter);
        // Each load-more click increments page before requesting it. A failed page steps it back.
        adapter.setLoadMoreListener(new ClickListener() {
            @Override
            public void onClick() {
                if(fragmentType == FragmentType.RecommendFragment){
                    loadRecommendPage(++page);
                }else if(fragmentType == FragmentType.RegionFragment){
                    loadRegionPage(region, ++page);
                }else if(fragmentType == FragmentType.SearchFragment){
                    loadSearchPage(++page, searchKeyword);
                }
            }
        });
    }

    private void setupRetry() {
        loadingView.setRestartListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Retry reloads only while page is 1; a failed later page is requested again by
                // the next load-more click, because the counter was stepped back.
                if (page == 1)
                    loadInitialData();
            }
        });
    }

    /**
     * The search type loads only once setSearchKeyword has given a keyword. The region type loads
     * the current region, which starts empty.
     */
    private void loadInitialData() {
        if (fragmentType == FragmentType.RecommendFragment) {
            loadRecommendPage(this.page);
        } else if (fragmentType == FragmentType.RegionFragment) {
            loadRegionPage(this.region, this.page);
        } else if (fragmentType == FragmentType.SearchFragment && !TextUtils.isEmpty(searchKeyword)) {
            loadSearchPage(this.page, searchKeyword);
        }
    }

    private void loadPage(String keyword, String region, final int sSource, final int page) {
        // Only page-1 requests show the loading view; load-more requests run without it. Each
        // request asks for 20 items.
        if (page == 1) loadingView.showLoading();
        RequestManager.searchTemple(getContext(), keyword, region, sSource, page, 20, new HttpCallback<String>() {
            @Override
            public void onFinish() {
            }

            @Override
            public void onResponse(HttpResponse datas) {
            }

            @Override
            public void onError(HttpError error) {
                onLoadFailed();
                // Steps the counter back only if no later load-more has moved it. For example,
                // with page 2 current, a click asks for 3; if 3 fails, page returns to 2 and the
                // next click asks for 3 again.
                if (page > 1 && page == TempleListFragment.this.page) TempleListFragment.this.page--;
            }

            @Override
            public void onSuccess(String information) {
                TempleListParser response = new TempleListParser(information);
                if (response.isSuccess()) {
                    handleResponse(response);
                    onLoadSucceeded();
                } else {
                    onLoadFailed();
                    if (page > 1 && page == TempleListFragment.this.page) TempleListFragment.this.page--;
                }
            }
        });
    }

    private void loadRecommendPage(int page) {
        // Recommend passes source 1 with no keyword or region; the region and search modes pass
        // -1.
        loadPage("", "", 1, page);
    }

    private void loadRegionPage(String region, int page) {
        loadPage("", region, -1, page);
    }

    private void loadSearchPage(int page, String searchKeyword) {
        loadPage(searchKeyword, "", -1, page);
    }

    private void onLoadFailed() {
        // Checks the field page, not the failed request's page, so the restart button appears only
        // while the current page is 1.
        if (page == 1) {
            loadingView.showRestart();
        }
    }

    private void onLoadSucceeded() {
        if (page == 1) {
            loadingView.hide();
        }
    }

    private void handleResponse(TempleListParser response) {
        List<TempleData> pageData = response.getTemples();

        // An empty page warns only on a fresh query; an empty load-more page is appended silently.
        if(pageData.isEmpty() && newQuery)
            Toast.makeText(getContext(), R.string.xiuxing_temple_search_no_result, Toast.LENGTH_SHORT).show();

        String[] highlightKeywords = response.getHighlightKeywords();
        // Highlights are replaced only when the response carries some; otherwise the earlier ones
        // stay.
        if (highlightKeywords != null && highlightKeywords.length != 0) {
            adapter.setHighlightKeywords(highlightKeywords);
        }

        List<SearchDisplayItem> searchItems = response.getSearchItems();
        // The cached search items are replaced only by a non-empty list.
        if (!searchItems.isEmpty())
            SearchCacheUtils.replaceSearchItems(getContext(), searchItems);
        int scrollTo = 0;
        final int offsetY = 0;
        if (newQuery) {
            // On a new query the list scrolls to row 0 with offset 0 before the data is swapped
            // in. newQuery is then cleared, so later pages append.
            layoutManager.scrollToPositionWithOffset(scrollTo, offsetY);
            adapter.replaceData(pageData);
            newQuery = false;
        } else {
            adapter.appendData(pageData);
        }
    }
}
