/*
 * Shows a list of circles for the user to pick from, and hands the chosen circle back to the
 * screen that opened it. onCreate builds the adapter and loads circles with local set to true, and
 * onResume loads them again with local set to false. Each non-null fetch result fills the adapter
 * and attaches it through setupAdapter. Tapping a row returns the circle's category and id under
 * result code 3000, while the back button closes the screen with no result.
 */
package oms.mmc.xiuxingzhe;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;

import oms.mmc.fortunetelling.hexagramssign.xiuxingzhe_lib.R;
import oms.mmc.xiuxingzhe.adapter.CircleListAdapter;
import oms.mmc.xiuxingzhe.bean.Circle;
import oms.mmc.xiuxingzhe.bean.CircleList;
import callback.SelectionListener;

public class PostPubCircleActivity extends BaseXXZMMCActivity implements View.OnClickListener, AdapterView.OnItemClickListener {

	private TextView titleText;
	private Button backButton;
	private ListView listView;
	private CircleListAdapter adapter;

	public void initViews() {
		titleText = (TextView) findViewById(R.id.xiuxing_app_title_text);
		listView = (ListView) findViewById(R.id.xiuxing_post_pub_circle_listview);
		backButton = (Button) findViewById(R.id.xiuxing_app_title_back_btn);

		titleText.setText(getString(R.string.xiuxing_circle_select));
		backButton.setOnClickListener(this);
		listView.setOnItemClickListener(this);
		
		setupAdapter();
	}

	/**
	 * Views are bound lazily here: the first call finds listView null and runs initViews, which
	 * sets listView before calling back into this method, so the recursion stops after one round.
	 */
	public void setupAdapter() {
		if (listView == null) {
			initViews();
		}
		listView.setAdapter(adapter);
	}

	public void loadCircles(boolean local) {
		if (isFinishing()) {
			return;
		}
		
		// The callback can arrive after the user has left, so both branches check isFinishing
		// before touching the views.
		getAppContext().fetchCircleList(local, new SelectionListener<CircleList>() {
			@Override
			public void onItemChanged(int code) {
				if (isFinishing()) {
					return;
				}
			}

			@Override
			public void onItemSelected(CircleList circleList) {
				if (isFinishing()) {
					return;
				}
				if (circleList == null) {
					// A null list goes to the failure branch, which does no more than the
					// finishing check, so the list keeps whatever it showed before.
					onItemChanged(0);
				} else {
					adapter.setCircles(circleList.getList());
					setupAdapter();
				}
			}
		});
	}

	@Override
    public void onClick(View v) {
        int i = v.getId();
        if (i == R.id.xiuxing_app_title_back_btn) {
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setShowTopBar(false);
		setContentView(R.layout.xiuxing_post_pub_circle_list);
		// The adapter must exist before loadCircles, because the callback writes into it.
		adapter = new CircleListAdapter(getActivity(), false);
		loadCircles(true);
	}
   
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Circle circle = adapter.getCircle(position);
        MobclickAgent.onEvent(getActivity(),"shantyou-release-choose", circle.getCategory());
        Intent intent = new Intent();
        Bundle b = new Bundle();
        b.putString("param_circle_title", circle.getCategory());
        b.putInt("param_circle_id", circle.getId());
        intent.putExtras(b);
        // Callers must match this result code to read param_circle_title and param_circle_id from
        // the extras.
        setResult(3000, intent);
        finish();
    }

    @Override
    protected void onResume() {
        super.onResume();
        loadCircles(false);
    }
}
