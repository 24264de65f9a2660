/*
 * Pages through the logged-in user's campaigns in a swipe-refresh list run by the base class. The
 * base calls loadPage for each page and createAdapter to show the data, and reports taps through
 * onItemClick2, which opens the campaign's detail screen. A bitmap manager from the base is shared
 * with the adapter for images; it is paused during flings and while the activity is paused. When
 * no user is logged in, login starts with request 1234; OK loads the first page, and anything else
 * closes the screen.
 */
package oms.mmc.xiuxingzhe;

import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import java.util.List;

import oms.mmc.fortunetelling.hexagramssign.xiuxingzhe_lib.R;
import oms.mmc.widget.MMCTopBarView;
import oms.mmc.xiuxingzhe.adapter.CampaignAdapter;
import oms.mmc.xiuxingzhe.bean.BaseEntity;
import oms.mmc.xiuxingzhe.bean.Campaign;
import oms.mmc.xiuxingzhe.bean.CampaignList;
import oms.mmc.xiuxingzhe.core.MessageData;
import oms.mmc.xiuxingzhe.core.Navigator;
import oms.mmc.xiuxingzhe.core.UserManager;
import oms.mmc.xiuxingzhe.util.BitmapManager;

public class MyCampaignListActivity extends BaseSwipeRefreshActivity {

	private BitmapManager bitmapManager10;

	@Override
	public BaseAdapter createAdapter(List data) {
		// The adapter loads its images through the shared bitmap manager, so the scroll and
		// lifecycle pausing here also govern it.
		return new CampaignAdapter(getActivity(), data, R.layout.xiuxing_campaign_list_item,bitmapManager10);
	}

	@Override
	public MessageData<CampaignList> loadPage(int pageIndex, int pageSize,
			boolean refresh) {
		// Errors are caught and returned inside MessageData, so the caller gets the exception
		// rather than a crash.
		try {
			CampaignList campaignList = getAppContext()
					.getUserCampaignList(pageIndex, pageSize, refresh);
			return new MessageData<CampaignList>(campaignList);
		} catch (Exception e) {
			e.printStackTrace();
			return new MessageData<CampaignList>(e);
		}
	}

	public void onCampaignClick(int position,Campaign campaign){
		Navigator.openCampaignDetail(this, campaign);
	}
	
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		super.onScrollStateChanged(view, scrollState);
		// Image work pauses only during a fling and resumes when the list is idle or dragged by
		// touch.
		if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_FLING) {
			bitmapManager10.pause();
		} else {
			bitmapManager10.resume();
		}
	}

	@Override
	protected void onSetupTopBar(MMCTopBarView topbar) {
		super.onSetupTopBar(topbar);

		LayoutInflater inflater = LayoutInflater.from(this);
		View titleView = inflater.inflate(R.layout.xiuxing_title_icon_layout, null);

		TextView textView = (TextView) titleView.findViewById(R.id.xiuxing_app_title_text);

		textView.setText(getString(R.string.xiuxing_my_campaign));

		topbar.getLeftLayout().addView(titleView);
	}

	@Override
	public void onItemClick2(int position, BaseEntity item) {
		// The cast relies on every list item being a Campaign.
		onCampaignClick(position,(Campaign)item);
	}
	
	@Override
	protected void onSetupRightButton(Button rightbutton) {
		super.onSetupRightButton(rightbutton);
		rightbutton.setVisibility(View.INVISIBLE);
	}
	
	@Override
	public View createErrorView(LayoutInflater inflater) {
		// The view starts hidden with its refresh button removed and the texts set for an empty
		// campaign list.
		View emptyView = inflater.inflate(R.layout.xiuxing_listview_empty_layout, null);
		TextView emptyText = (TextView) emptyView.findViewById(R.id.xiuxing_listview_empty_text);
		TextView emptyText2 = (TextView) emptyView.findViewById(R.id.xiuxing_listview_empty_text_2);
		Button emptyBtn = (Button) emptyView.findViewById(R.id.refresh);
		emptyView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		emptyText.setText(getString(R.string.xiuxing_list_empty_campaign));
		emptyText2.setText(getString(R.string.xiuxing_list_empty_campaign2));
		emptyBtn.setVisibility(View.GONE);
		
		emptyText.setGravity(Gravity.CENTER);
		emptyView.setVisibility(View.GONE);
		// 消费点击事件
		emptyView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			}
		});
		return emptyView;
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode,Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only the login result started in onCreate is handled here.
		if (requestCode != 1234)
			return;

		if (resultCode == RESULT_OK) {
			loadFirstPage();
		} else {
			getActivity().finish();
		}
	}
	
	@SuppressWarnings("deprecation")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Set up before super.onCreate so the field already holds the manager while the base class
		// creates the list.
		bitmapManager10 = getBitmapManager();
		bitmapManager10.setTaskStackEnabled(true);
		
		super.onCreate(savedInstanceState);
		
		// The list is still created; login opens on top, and its result decides whether to load or
		// finish.
		if (!UserManager.getInstance().isLoggedIn()){
			Toast.makeText(this.getActivity(), R.string.xiuxing_login_request_tips, Toast.LENGTH_SHORT).show();
			UserManager.startLoginForResult(this.getActivity(), 1234);
		}
	}
	
	@Override
	public void onPause() {
		super.onPause();
		bitmapManager10.pause();
	}

	@Override
	public void onResume() {
		super.onResume();
		bitmapManager10.resume();
	}
	
	
}
