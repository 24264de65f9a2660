/*
 * Shows the list of circles in a ListView and retries a failed load with a growing delay. onCreate
 * builds the adapter and starts a cache-first load. onViewCreated wires the clicks and starts a
 * network load. Both results reach the same listener, which fills the adapter and binds it once
 * the list view exists. Failures post refreshRunnable on the shared handler with delays taken from
 * REFRESH_INTERVALS, and onDestroy removes it; most clicks log an analytics event before opening a
 * screen.
 */
package oms.mmc.xiuxingzhe.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.umeng.analytics.MobclickAgent;

import oms.mmc.fortunetelling.hexagramssign.xiuxingzhe_lib.R;
import oms.mmc.util.Logger;
import oms.mmc.xiuxingzhe.CircleLoveActivity;
import oms.mmc.xiuxingzhe.GuangJieShanYuanActivity;
import oms.mmc.xiuxingzhe.adapter.CircleListAdapter;
import oms.mmc.xiuxingzhe.bean.Circle;
import oms.mmc.xiuxingzhe.bean.CircleList;
import callback.SelectionListener;
import oms.mmc.xiuxingzhe.core.Navigator;
import oms.mmc.xiuxingzhe.util.ListViewHelper;

/**
 * 圈子界面。
 */
public class CircleFragment extends MessageFragment implements View.OnClickListener, AdapterView.OnItemClickListener {

    private ListView circleListView;
    private CircleListAdapter circleAdapter;
    /**
     * Retry delays in milliseconds, used in order and then restarted: 10 s, 30 s, 60 s, 120 s.
     */
    final static int[] REFRESH_INTERVALS = new int[]{10000, 30000, 60000, 120000};

    /**
     * Index into REFRESH_INTERVALS for the next retry; only the wrap-around in onItemChanged sets
     * it back to 0.
     */
    int refreshRetryCount = 0;
    private Handler handler = new Handler();
    /**
     * Runs a cache-first load. The failure path posts it; a success and onDestroy remove it.
     */
    private Runnable refreshRunnable = new Runnable() {
        public void run() {
            loadCircles(true);
        }
    };

    /**
     * Called from both initViews and a load result, so either can come first. The null check
     * covers a result that arrives before the view is wired, and initViews then binds the adapter.
     */
    protected void bindAdapter() {
        if (isDetached()) return;
        if (circleListView == null) return;

        circleListView.setAdapter(circleAdapter);
        ListViewHelper.adjustHeight(circleListView);
    }

    protected void initViews(View view) {
        view.findViewById(R.id.xiuxing_shequ_circle_fragment_request_friend).setOnClickListener(this);
        view.findViewById(R.id.xiuxing_shequ_circle_fragment_campaign_text).setOnClickListener(this);
        view.findViewById(R.id.xiuxing_shequ_circle_fragment_add_sub).setOnClickListener(this);
        circleListView = (ListView) view.findViewById(R.id.xiuxing_shequ_circle_list);
        circleListView.setOnItemClickListener(this);

        bindAdapter();
    }


    /**
     * cacheFirst is passed straight to fetchCircleList; onCreate uses true, onViewCreated uses
     * false, and the retry runnable uses true.
     */
    public void loadCircles(final boolean cacheFirst) {
        if (isDetached()) return;
        getAppContext().fetchCircleList(cacheFirst, new SelectionListener<CircleList>() {
            @Override
            public void onItemChanged(int count) {
                if (isDetached() || !isAdded()) return;
                // The delay uses the index from before the increment. Trace: the first failure
                // waits 10000 ms and sets the count to 1; the fourth waits 120000 ms and the count
                // reaches 4, which equals the array length, so it goes back to 0 and the fifth
                // waits 10000 ms again.
                int iii = refreshRetryCount;
                Logger.d("第几次了:" + iii);
                refreshRetryCount++;
                if (refreshRetryCount >= REFRESH_INTERVALS.length) {
                    refreshRetryCount = 0;
                }
                // Removing first keeps at most one retry pending, even when failures from the
                // cache-first and network loads overlap.
                handler.removeCallbacks(refreshRunnable);
                handler.postDelayed(refreshRunnable, REFRESH_INTERVALS[iii]);
            }

            @Override
            public void onItemSelected(CircleList result) {
                if (isDetached()) return;
                // A null result counts as a failure and goes through the same backoff.
                if (result == null) {
                    onItemChanged(0); // trigger retry
                    return;
                }
                // A success cancels any pending retry before the adapter gets the new list.
                handler.removeCallbacks(refreshRunnable);
                circleAdapter.setCircles(result.getList());
                bindAdapter();
            }
        });
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.xiuxing_shequ_circle_fragment_campaign_text) {
            MobclickAgent.onEvent(getActivity(), "quanzi", "共修活动");
            Navigator.openCampaignList(getActivity());
            return;
        }
        if(view.getId()==R.id.xiuxing_shequ_circle_fragment_request_friend){
            MobclickAgent.onEvent(getActivity(), "quanzi", "广善结缘");
            startActivity(new Intent(getActivity(), GuangJieShanYuanActivity.class));

        }else if(view.getId()==R.id.xiuxing_shequ_circle_fragment_add_sub){
            startActivity(new Intent(getActivity(), CircleLoveActivity.class));

        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        circleAdapter = new CircleListAdapter(getActivity(), true);
        loadCircles(true);
    }

    @Override
    public void onDestroy() {
        // Stops a pending retry so no load starts after the fragment is destroyed.
        handler.removeCallbacks(refreshRunnable);
        super.onDestroy();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.xiuxing_shequ_circle_fragment, null);
    }

    /**
     * 圈子详情
     */
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        // The position maps straight to the adapter's circle, and the circle's category is sent as
        // the event value.
        Circle circle = circleAdapter.getCircle(position);
        MobclickAgent.onEvent(getActivity(), "faxian", circle.getCategory());
        Navigator.openCirclePosts(getActivity(), circle);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews(view);
        loadCircles(false);
    }
}
