/*
 * Lists recommended companions for the logged-in user, one page at a time, on top of a
 * swipe-to-refresh base activity. loadPage fetches each page of friends by the user's name, and
 * createAdapter renders them with an adapter that loads images through a shared bitmap manager.
 * That manager is paused during list flings and while the activity is paused, and it is resumed
 * otherwise. Tapping an item opens that friend's user center.
 */
package oms.mmc.xiuxingzhe;

import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import java.util.List;

import oms.mmc.fortunetelling.hexagramssign.xiuxingzhe_lib.R;
import oms.mmc.xiuxingzhe.adapter.FindPersonAdapter;
import oms.mmc.xiuxingzhe.bean.BaseEntity;
import oms.mmc.xiuxingzhe.bean.Friend;
import oms.mmc.xiuxingzhe.bean.FriendList;
import oms.mmc.xiuxingzhe.bean.UserInfo;
import oms.mmc.xiuxingzhe.core.MessageData;
import oms.mmc.xiuxingzhe.core.Navigator;
import oms.mmc.xiuxingzhe.core.UserManager;
import oms.mmc.xiuxingzhe.util.BitmapManager;

/**
 * 查找同伴Activity
 * 
 */
public class ReCommendActivity extends BaseSwipeRefreshActivity {

	/**
	 * The user info is read from this session singleton once, in onCreate.
	 */
	private UserManager session = UserManager.getInstance();

	private UserInfo userInfo;

	private BitmapManager bitmapManager16;

	@Override
	public BaseAdapter createAdapter(List list) {
		return new FindPersonAdapter(this, list,
				R.layout.xiuxing_find_person_listitem, bitmapManager16);
	}

	@Override
	public MessageData<FriendList> loadPage(int page, int pageSize,
			boolean isRestart) {
		// The outcome is wrapped either way, as data or as the caught exception, so the caller
		// gets a MessageData object rather than a thrown error.
		try {
			FriendList mRecoomendData = getAppContext().getRecommendFriendList(userInfo.getUserName(), page,
					pageSize, isRestart);
			return new MessageData<FriendList>(mRecoomendData);
		} catch (Exception e) {
			e.printStackTrace();
			return new MessageData<FriendList>(e);
		}
	}

	public void onFriendClicked(int position, final Friend friends) {
		// This calls the superclass version directly; calling this class's onItemClick2 would
		// route straight back here.
		super.onItemClick2(position, friends);
		Navigator.openUserCenter(ReCommendActivity.this,
				friends.getName(), friends.getNickname());
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		super.onScrollStateChanged(view, scrollState);
		// Only a fling pauses image loading; both idle and touch scrolling resume it.
		if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_FLING) {
			bitmapManager16.pause();
		} else {
			bitmapManager16.resume();
		}
	}

	@Override
	protected void setBackButtonListener(Button btnBack) {
		super.setBackButtonListener(btnBack);
		// The back button is only hidden, not removed, so it still takes up its place in the title
		// bar.
		btnBack.setVisibility(View.INVISIBLE);
	}

	/**
	 * 设置标题
	 */
	@Override
	protected void onSetupTitleView(TextView mTitleView) {
		super.onSetupTitleView(mTitleView);
		mTitleView.setText(getString(R.string.xiuxing_recommed_title));
	}

	@Override
	public void onItemClick2(int position, BaseEntity entity) {
		// The list must hold only Friend entries, or this cast throws ClassCastException.
		onFriendClicked(position, (Friend) entity);
	}

	@Override
	protected void onSetupRightButton(Button mButton) {
		super.onSetupRightButton(mButton);
		mButton.setText(getString(R.string.xiuxing_finish));
		mButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The right-hand button closes the screen, standing in for the hidden back button.
				finish();
			}
		});
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// These are assigned before super.onCreate, so they are already set if the base class
		// calls createAdapter or loadPage during its own onCreate.
		userInfo = session.getUserInfo();
		bitmapManager16 = getBitmapManager();
		bitmapManager16.setTaskStackEnabled(true);
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onPause() {
		super.onPause();
		// Stops background image work while the activity is out of view, and onResume restarts it.
		bitmapManager16.pause();
	}

	@Override
	public void onResume() {
		super.onResume();
		bitmapManager16.resume();
	}

}
