/*
 * Shows the user's friend ranking in one ListView. onCreate asks the app context for the rank with
 * false and, only when that call returns true, asks again with true. Both requests report to the
 * same callback, and each list it receives replaces the list's whole adapter.
 */
package oms.mmc.xiuxingzhe;

import android.os.Bundle;
import android.widget.ListView;
import android.widget.TextView;

import callback.SelectionListener;
import oms.mmc.fortunetelling.hexagramssign.xiuxingzhe_lib.R;
import oms.mmc.xiuxingzhe.adapter.FriendRankAdapter;
import oms.mmc.xiuxingzhe.bean.FriendList;

/**
 * This week's health ranking among the user's friends, opened from the rank button of the health
 * page. The cached list shows first, then the server's.
 */
public class WeekRankActivity extends BaseXXZMMCActivity {
    private ListView listView;

    /**
     * Shared by both fetchRank calls, so each delivered list replaces the adapter instead of
     * merging with the earlier one, and the last delivery wins.
     */
    private final SelectionListener<FriendList> rankCallback = new SelectionListener<FriendList>() {
        @Override
        public void onItemSelected(FriendList list) {
            // Results that arrive once the activity is finishing, and null lists, are dropped; the
            // list on screen stays as it was.
            if (isFinishing() || list == null || list.getList() == null) {
                return;
            }
            listView.setAdapter(new FriendRankAdapter(WeekRankActivity.this, list.getList()));
        }

        // Codes reported here change nothing on screen; only onItemSelected updates the list.
        @Override
        public void onItemChanged(int code) {
        }
    };

    @Override
    protected void onSetupTitleView(TextView titleView) {
        super.onSetupTitleView(titleView);
        titleView.setText(R.string.xiuxing_health_rank_title);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.xiuxing_health_rank_layout);
        // The callback dereferences listView, so it is assigned before either fetch is started.
        listView = (ListView) findViewById(R.id.xiuxing_health_rank_list);
        // The fetch with true depends on this call's result; when it returns false, only this
        // first request can fill the list.
        if (getAppContext().fetchRank(false, rankCallback)) {
            getAppContext().fetchRank(true, rankCallback);
        }
    }
}
