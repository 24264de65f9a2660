/*
 * Shows a paged, swipe-to-refresh list of campaigns by overriding the base class hooks: loadPage
 * fetches a page from the app context, createAdapter renders it with CampaignAdapter, and
 * onItemClick2 opens the tapped campaign's detail screen. One BitmapManager, taken in onCreate
 * before the base setup runs, is shared with the adapter and paused during flings and while the
 * activity is paused. The top bar's right button opens the publish screen only for logged-in users
 * who pass a level or user-type check.
 */
package oms.mmc.xiuxingzhe;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;

import java.util.List;

import oms.mmc.fortunetelling.hexagramssign.xiuxingzhe_lib.R;
import oms.mmc.util.NetworkUtil;
import oms.mmc.widget.MMCTopBarView;
import oms.mmc.xiuxingzhe.adapter.CampaignAdapter;
import oms.mmc.xiuxingzhe.bean.BaseEntity;
import oms.mmc.xiuxingzhe.bean.Campaign;
import oms.mmc.xiuxingzhe.bean.CampaignList;
import oms.mmc.xiuxingzhe.bean.UserInfo;
import oms.mmc.xiuxingzhe.core.MessageData;
import oms.mmc.xiuxingzhe.core.Navigator;
import oms.mmc.xiuxingzhe.core.UserManager;
import oms.mmc.xiuxingzhe.util.BitmapManager;
import oms.mmc.xiuxingzhe.util.PreferenceStore;
import oms.mmc.xiuxingzhe.view.NetworkErrorDialog;
import oms.mmc.xiuxingzhe.widget.CustomDialog;

public class CampaignListActivity extends BaseSwipeRefreshActivity {      
    private UserManager loginManager = UserManager.getInstance();
    /**
     * Assigned in onCreate before super.onCreate, so it is already set for any base setup run from
     * there.
     */
    private BitmapManager bitmapManager3;
    @Override
    public BaseAdapter createAdapter(List data) {
        return new CampaignAdapter(getActivity(), data, R.layout.xiuxing_campaign_list_item,bitmapManager3);
    }

    @Override
    public MessageData<CampaignList> loadPage(int pageNo, int pageSize, boolean needCache) {
        try {
            // A failure is not thrown; it is wrapped in a MessageData holding the exception.
            CampaignList campaignlist = getAppContext().getCampaignList(pageNo, pageSize, needCache);
			return  new MessageData<CampaignList>(campaignlist);
        } catch (Exception e) {
            e.printStackTrace();
            return  new MessageData<CampaignList>(e);
        }
    }

    public void openCampaign(int index, Campaign entity) {
       Navigator.openCampaignDetail(CampaignListActivity.this, entity);
    }
    
    @Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		super.onScrollStateChanged(view, scrollState);
		// Image loading stops only while flinging and resumes on idle or touch scrolling.
		if(scrollState==AbsListView.OnScrollListener.SCROLL_STATE_FLING)
			bitmapManager3.pause();
		else
			bitmapManager3.resume();
	}
    
	@Override
	protected void onSetupTopBar(MMCTopBarView topBarView) {
		super.onSetupTopBar(topBarView);
		LayoutInflater inflater = LayoutInflater.from(this);
		View titleLayout = inflater.inflate(R.layout.xiuxing_title_icon_layout, null);
		TextView tv = (TextView) titleLayout.findViewById(R.id.xiuxing_app_title_text);
		tv.setText(getString(R.string.xiuxing_campaign_title));		
		topBarView.getLeftLayout().addView(titleLayout);
	}
	

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Task stacking is turned on before super.onCreate so the setting applies from the first
        // load.
        bitmapManager3=getBitmapManager();
        bitmapManager3.setTaskStackEnabled(true);
        super.onCreate(savedInstanceState);
    }

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onPause() {
		super.onPause();
		bitmapManager3.pause();
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// The guide dialog appears on each resume for as long as the preference returns false.
		if(!PreferenceStore.getGuideCampaign(this)){
			new NetworkErrorDialog(this, 6).show();
		}
		bitmapManager3.resume();
	}
	
    @Override
	public void onItemClick2(int index, BaseEntity entity) {
		openCampaign(index, (Campaign)entity);
	}

	@Override
	protected void onSetupRightButton(Button btn) {
		btn.setBackgroundResource(R.drawable.xiuxing_post_publish_btn);
		btn.setWidth(40);
		btn.setHeight(40);
		btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				MobclickAgent.onEvent(getActivity(), "gongxiuhuodong", "发布活动");
				// Network or login missing both lead to the login prompt, not only a missing
				// login.
				if (NetworkUtil.hasNetwork(CampaignListActivity.this) && loginManager.isLoggedIn()) {
					UserInfo user =getAppContext().getCurrentUser();
					// For example, a level-3 user of type 1 sees the tip dialog, while a level-5
					// user or any type-2 user can publish.
					if(user.getLevel()>=5 || user.getUserType()==2){
					   Navigator.openCampaignPublish(CampaignListActivity.this);
					}else{
						new CustomDialog.Builder(CampaignListActivity.this)
							.setTitle(R.string.xiuxing_register_dialog_title)
							.setMessage(R.string.xiuxing_post_pub_tip)
							.setPositiveButton(R.string.xiuxing_chanzuo_stop_btn_2, null).show();
					}
				} else {
					Navigator.showToast(CampaignListActivity.this, R.string.xiuxing_login_request_tips);
					// Request code 1234 gets no handling of its own here: onActivityResult only
					// forwards to super.
					UserManager.startLoginForResult(getActivity(), 1234);
				}
			}
		});
	}
	
   	@Override
	public View createErrorView(LayoutInflater inflater) {
		View view = inflater.inflate(R.layout.xiuxing_listview_shequ_empty_layout, null);
		view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT));
		// The error view starts hidden (GONE) and fills its parent once shown.
		view.setVisibility(View.GONE);
		return view;
	}   	

}
