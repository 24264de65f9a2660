/*
 * Shows the logged-in user's own profile page: a header with banner, avatar, counts, merit or
 * user-type label, a preview of at most two posts and at most four badge icons. initHeadView, run
 * from createContentView, binds the header views and draws them from UserManager's cached info.
 * onCreate then loads user info, posts and badges. Posts and badges are first requested without
 * forcing the network and are re-requested with forceNetwork=true when the app context returns
 * true. Pull-to-refresh forces the network for all three, a user broadcast redraws the header, and
 * the login result (1234) either reloads or closes the screen.
 */
package oms.mmc.xiuxingzhe;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

import oms.mmc.fortunetelling.hexagramssign.xiuxingzhe_lib.R;
import oms.mmc.xiuxingzhe.adapter.BadgeImageAdapter;
import oms.mmc.xiuxingzhe.adapter.PostListAdapter;
import oms.mmc.xiuxingzhe.bean.Badge;
import oms.mmc.xiuxingzhe.bean.BaseEntity;
import oms.mmc.xiuxingzhe.bean.Post;
import oms.mmc.xiuxingzhe.bean.PostList;
import oms.mmc.xiuxingzhe.bean.UserInfo;
import callback.SelectionListener;
import oms.mmc.xiuxingzhe.core.MessageData;
import oms.mmc.xiuxingzhe.core.Navigator;
import oms.mmc.xiuxingzhe.core.UserManager;
import oms.mmc.xiuxingzhe.http.ResultCallback;
import oms.mmc.xiuxingzhe.util.BitmapManager;
import oms.mmc.xiuxingzhe.util.Constants;
import oms.mmc.xiuxingzhe.util.PreferenceStore;
import oms.mmc.xiuxingzhe.util.StringUtils;
import oms.mmc.xiuxingzhe.view.NetworkErrorDialog;

public class MyUserCenterActivity extends BaseSwipeRefreshActivity {

	/**
	 * refreshUserView reads info from this singleton, not from the userInfo field below.
	 */
	private UserManager accountManager = UserManager.getInstance();
	/**
	 * Set in onCreate, by loadUserInfo and after login; loadPosts and loadBadges read its user
	 * name.
	 */
	private UserInfo userInfo;
	private Badge badge;
	private ImageView portraitView;
	private ImageView bannerView;
	private ImageView levelView;
	private TextView nameView;
	private TextView gongdeView;
	private TextView signatureView;
	private TextView postCountView;
	private TextView followerCountView;
	private TextView fansCountView;
	private TextView badgeCountView;
	private TextView userTypeView;
	private GridView badgeGrid;
	private TextView badgeTip;
	private ImageButton backButton;
	private ImageButton backModifyButton;
	private PostListAdapter postAdapter;
	private BadgeImageAdapter badgeAdapter;
	private BitmapManager bitmapManager;
	private PostList postList;
	private View postButton;
	private View followerButton;
	private View fansButton;
	private View badgeView;
	private LinearLayout postLayout;
	private LayoutInflater inflater;
	/**
	 * One banner is chosen per user by id modulo the array length, so the same user keeps the same
	 * background.
	 */
	private Integer[] bannerImages = {R.drawable.xiuxing_usercenter_bg_1, R.drawable.xiuxing_usercenter_bg_2, R.drawable.xiuxing_usercenter_bg_3, R.drawable.xiuxing_usercenter_bg_4};
	
	/**
	 * Registered in onCreate and unregistered in onDestroy; each broadcast only redraws the header
	 * from cached info.
	 */
	BroadcastReceiver refreshReceiver = new BroadcastReceiver() {
		
		@Override
		public void onReceive(Context context, Intent intent) {
			refreshUserView();
		}
	};
	
	/**
	 * Ignores results that arrive after the activity starts finishing, and null results; otherwise
	 * it keeps the list and renders the preview.
	 */
	private SelectionListener<PostList> postListCallback = new SelectionListener<PostList>() {

		@Override
		public void onItemSelected(PostList t) {
			if (isFinishing()) {
				return;
			}
			if (t != null) {
				postList = t;
				showPosts(postList);
			}
		}

		@Override
		public void onItemChanged(int type) {

		}
	};

	/**
	 * Dispatches on view id. The follower row and the follower count both open friend list type 0,
	 * and the fans row and fans count open type 1. The portrait and the modify button both open
	 * profile editing.
	 */
	private View.OnClickListener clickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			String userId = accountManager.getUserId();
			if (v.getId() == R.id.xiuxing_usercenter_post_view) {
				Navigator.openUserPosts(getActivity(), userId);
			} else if (v.getId() == R.id.xiuxing_usercenter_follower_view || v.getId() == R.id.xiuxing_usercenter_follower_count) {
				Navigator.openFriendList(getActivity(), userId, 0);
			} else if (v.getId() == R.id.xiuxing_usercenter_fans_view || v.getId() == R.id.xiuxing_usercenter_fans_count) {
				Navigator.openFriendList(getActivity(), userId, 1);
			} else if (v.getId() == R.id.xiuxing_usercenter_my_level) {
			    Navigator.openXiuXingValue(getActivity());
			} else if(v.getId() == R.id.xiuxing_usercenter_portrait) {
				openModifyUserInfo();
			} else if(v.getId() == R.id.xiuxing_usercenter_other_activity_back_btn) {
				finish();
			} else if(v.getId() == R.id.xiuxing_usercenter_other_activity_back_modify) {
				openModifyUserInfo();
			} else if (v.getId() == R.id.xiuxing_usercenter_badge_view) {
			    Navigator.openBadgeShop(MyUserCenterActivity.this);
            }
		}
	};
	
	/**
	 * Same guards as postListCallback: late or null badge results are dropped, and the rest are
	 * drawn by showBadges.
	 */
	SelectionListener<Badge> badgeCallback = new SelectionListener<Badge>() {

		@Override
		public void onItemSelected(Badge t) {
			
			if (isFinishing()) {
				return;
			}
			if (t != null) {
				badge = t;
				showBadges(badge);
			}
		}

		@Override
		public void onItemChanged(int type) {
		}
	};
	
	private View.OnClickListener chatClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			Navigator.openUserPosts(getActivity(), userInfo.getUserName());
		}
	};
	
	/**
	 * Every badge cell opens the badge shop, whatever its position.
	 */
	private AdapterView.OnItemClickListener badgeItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
            Navigator.openBadgeShop(MyUserCenterActivity.this);
        }
    };
	
	/**
	 * A null result leaves the previous userInfo and header untouched.
	 */
	private void loadUserInfo() {
		accountManager.loadUserInfo(new ResultCallback<UserInfo>() {
			
			@Override
			public void onResult(UserInfo result) {
				if (result != null) {
					userInfo = result;
					refreshUserView();
				}
			}
		});
	}
	
	/**
	 * 刷新用户View
	 */
	private void refreshUserView() {
		// bannerView is null until initHeadView has run, so an early broadcast or result does
		// nothing.
		if (bannerView == null) {
			return;
		}
		UserInfo info = accountManager.getUserInfo();
		// Example: id -7 gives abs 7, and 7 % 4 = 3, which selects the fourth banner.
		int index = Math.abs(info.getId()) % bannerImages.length;
		bannerView.setImageResource(bannerImages[index]);
		
		nameView.setText(info.getNickName());
		signatureView.setText(info.getDescription());
		postCountView.setText(String.valueOf(info.getTopics()));
		followerCountView.setText(String.valueOf(info.getFollows()));
		fansCountView.setText(String.valueOf(info.getFans()));
		badgeCountView.setText(String.valueOf(info.getBadgeCount()));
		//用户类型为2时显示类型标签和法号说明，否则显示功德和等级
		if(info.getUserType() == 2){

			userTypeView.setVisibility(View.VISIBLE);
			// The magic note replaces the merit text only when it is non-empty; otherwise the text
			// already shown stays.
			if(!StringUtils.isEmpty(info.getMagicNote())) {
				gongdeView.setText(info.getMagicNote());
			}
			levelView.setVisibility(View.GONE);

		} else {
			userTypeView.setVisibility(View.GONE);
			levelView.setVisibility(View.VISIBLE);
			gongdeView.setText(getString(R.string.xiuxing_gongde_num) + String.valueOf(info.getMerit()));
			int level = info.getLevel();
			// Levels 1 to 10 map to levelIcons[level - 1], and anything above 10 uses the last
			// icon (for example level 12 uses the last one). A level of 0 or below leaves the
			// current icon unchanged.
			if(level > 0) {
				Integer[] icnoLevel = Constants.levelIcons;
				ImageView imageView = levelView;
				if(level > 10)
					imageView.setImageResource(icnoLevel[icnoLevel.length - 1]);
				else
					imageView.setImageResource(icnoLevel[level - 1]);
				levelView.setVisibility(View.VISIBLE);
			}
		}
		
		accountManager.loadUserAvatar(portraitView);
	}
	
	@Override
	public View createContentView(LayoutInflater inflater) {
		// Inflated without a parent; the header views are bound and filled before the view is
		// returned.
		View view = inflater.inflate(R.layout.xiuxing_usercenter_my_activity, null);
		initHeadView(view);
		return view;
	}

	@Override
	public BaseAdapter createAdapter(List datas) {
		// Kept in postAdapter so onDestroy can release it; it shares this activity's
		// bitmapManager.
		postAdapter = new PostListAdapter(getActivity(), datas, R.layout.xiuxing_usercenter_post_item, false, bitmapManager);
		return postAdapter;	
	}

	@Override
	public MessageData<PostList> loadPage(int page, int pageSize, boolean pullToRefresh) {
		// Returns empty paging data; posts appear only through showPosts in the header, and
		// hasMore reports no further pages.
		return new MessageData<PostList>(0);
	}

	public void onPostClicked(int position, Post topic) {
		if (topic != null) {
            Navigator.openPostDetail(this, topic);
		}
	}
	
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		super.onScrollStateChanged(view, scrollState);
		// Image loading pauses during a fling and resumes for idle or touch scrolling.
		if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_FLING) {
			bitmapManager.pause();
		} else {
			bitmapManager.resume();
		}
	}
	
	@Override
	protected void onSetupTitleView(TextView view) {
		view.setText(getString(R.string.xiuxing_myusercenter_activity_title));
	}
	
	/**
	 * Each flag equal to 1 adds its icon in the fixed order a1, a2, a3, b1, b2, b3, c1, c2, c3,
	 * c4. Example: with a2, b1, b3, c1 and c4 set, the grid shows a2, b1, b3 and c1.
	 */
	protected void showBadges(Badge badge2) {
		
		if (badge2 == null) {
			return;
		}
		List<Integer> icon = new ArrayList<Integer>();
		if (badge2.a1 == 1) {
			icon.add(R.drawable.xiuxing_health_badge_a1_icon);
		}
		if (badge2.a2 == 1) {
			icon.add(R.drawable.xiuxing_health_badge_a2_icon);
		}
		if (badge2.a3 == 1) {
			icon.add(R.drawable.xiuxing_health_badge_a3_icon);
		}
		if (badge2.b1 == 1) {
			icon.add(R.drawable.xiuxing_health_badge_b1_icon);
		}
		if (badge2.b2 == 1) {
			icon.add(R.drawable.xiuxing_health_badge_b2_icon);
		}
		if (badge2.b3 == 1) {
			icon.add(R.drawable.xiuxing_health_badge_b3_icon);
		}
		if (badge2.c1 == 1) {
			icon.add(R.drawable.xiuxing_health_badge_c1_icon);
		}
		if (badge2.c2 == 1) {
			icon.add(R.drawable.xiuxing_health_badge_c2_icon);
		}
		if (badge2.c3 == 1) {
			icon.add(R.drawable.xiuxing_health_badge_c3_icon);
		}
		if (badge2.c4 == 1) {
			icon.add(R.drawable.xiuxing_health_badge_c4_icon);
		}
		
		// The grid is shown by default and swapped for the tip when no flag is set.
		badgeGrid.setVisibility(View.VISIBLE);
		badgeTip.setVisibility(View.GONE);
		if (icon.size() <= 0) {
			badgeGrid.setVisibility(View.GONE);
			badgeTip.setVisibility(View.VISIBLE);
			return;
		}
		List<Integer> iconData = icon;
		// Only the first four icons are kept; subList is a view backed by icon.
		if (icon.size() > 4) {
			iconData = icon.subList(0, 4);
		}
		badgeAdapter = new BadgeImageAdapter(R.layout.xiuxing_simple_image, this, iconData);
		badgeGrid.setAdapter(badgeAdapter);
	}

	/**
	 * Clears the layout, then inflates at most two posts. A divider is added between them only
	 * when two are shown. Each row's tag holds its Post. An empty list leaves the layout empty.
	 */
	protected void showPosts(PostList postlist) {
		if (postlist == null) {
			return;
		}
		
		postLayout.removeAllViews();
		List<Post> list = postlist.getList();
		if (list.size() <= 0) {
			return;
		}
		int size = 2;
		if (list.size() < 2) {
			size = list.size();
		}
		
		for(int i = 0 ; i < size; ++i) {
			Post post = list.get(i);
			View convertView = inflater.inflate(R.layout.xiuxing_usercenter_post_item_2, null);
			TextView titleView = (TextView) convertView.findViewById(R.id.xiuxing_post_item_2_title);
			TextView contentView = (TextView) convertView.findViewById(R.id.xiuxing_post_item_2_content);
			titleView.setText(post.getTitle());
			contentView.setText(post.getBody());
			convertView.setTag(post);
			postLayout.addView(convertView);
			// The current row is already added; the loop stops before the divider and any second
			// row once getActivity() returns null.
			if (getActivity() == null) {
				break;
			}
			// The divider goes only after the first of two rows, so a single post has none.
			if (i == 0 && size == 2) {
				View view2 = inflater.inflate(R.layout.xiuxing_line_layout, null);
				postLayout.addView(view2);
			}
		}
		
	}
	
    @Override
	public void onItemClick2(int position, BaseEntity entity) {
		this.onPostClicked(position, (Post) entity);
	}
	
	@Override
	public boolean hasMore() {
		return false;
	}
	
	/************************************* 数据网络加载 ****************************************************************/
	
	/**
	 * 请求网络信息
	 */
	public void loadPosts(boolean forceNetwork) {
        // Requests the user's first posts with postListCallback. A true return on a non-forced
        // call repeats the request with forceNetwork=true. Forced calls never recurse, so there
        // are at most two requests.
        if(getAppContext().fetchUserFirstPost(0, userInfo.getUserName(),0,1, forceNetwork, postListCallback )) {
        	if (!forceNetwork) {
        		loadPosts(true);
        	}
        }
	}
	
	protected void loadBadges(boolean forceNetwork) {
		// Same two-step pattern as loadPosts, delivering through badgeCallback.
		if (getAppContext().fetchBadge(forceNetwork, userInfo.getUserName(), badgeCallback)) {
			if (!forceNetwork) {
				loadBadges(true);
			}
		}
	}
	
	/**
	 *  初始化头部视图
	 * @param headView
	 */
	public void initHeadView(View headView) {
		portraitView = (ImageView) headView.findViewById(R.id.xiuxing_usercenter_portrait);
		bannerView = (ImageView) headView.findViewById(R.id.xiuxing_usercenter_banner);
		levelView = (ImageView) headView.findViewById(R.id.xiuxing_usercenter_my_level);
		nameView = (TextView) headView.findViewById(R.id.xiuxing_usercenter_name);
		gongdeView = (TextView) headView.findViewById(R.id.xiuxing_usercenter_gongde);
		signatureView = (TextView) headView.findViewById(R.id.xiuxing_usercenter_signature);
		postCountView = (TextView) headView.findViewById(R.id.xiuxing_usercenter_post_count);
		followerCountView = (TextView) headView.findViewById(R.id.xiuxing_usercenter_follower_count);
		fansCountView = (TextView) headView.findViewById(R.id.xiuxing_usercenter_fans_count);
		userTypeView = (TextView) headView.findViewById(R.id.xiuxing_usercenter_my_usertype);
		backButton = (ImageButton) headView.findViewById(R.id.xiuxing_usercenter_other_activity_back_btn);
		backModifyButton = (ImageButton) headView.findViewById(R.id.xiuxing_usercenter_other_activity_back_modify);
		postLayout = (LinearLayout) headView.findViewById(R.id.xiuxing_usercenter_post_layout);
		badgeView = headView.findViewById(R.id.xiuxing_usercenter_badge_view);
		badgeCountView = (TextView) headView.findViewById(R.id.xiuxing_usercenter_badge_count);
		badgeGrid = (GridView) headView.findViewById(R.id.xiuxing_usercenter_badge_gridview);
		badgeTip = (TextView) headView.findViewById(R.id.xiuxing_usercenter_badge_tip);
		
		badgeGrid.setOnItemClickListener(badgeItemClickListener);
		
		postButton = headView.findViewById(R.id.xiuxing_usercenter_post_view);
		followerButton = headView.findViewById(R.id.xiuxing_usercenter_follower_view);
		fansButton = headView.findViewById(R.id.xiuxing_usercenter_fans_view);
		
		fansCountView.setOnClickListener(clickListener);
		followerCountView.setOnClickListener(clickListener);
		
		portraitView.setOnClickListener(clickListener);
		postButton.setOnClickListener(clickListener);
		followerButton.setOnClickListener(clickListener);
		fansButton.setOnClickListener(clickListener);
		
		levelView.setOnClickListener(clickListener);
		backButton.setOnClickListener(clickListener);
		backModifyButton.setOnClickListener(clickListener);
		badgeView.setOnClickListener(clickListener);
		
		
		nameView.setText("");
		gongdeView.setText("");
		signatureView.setText("");
		postCountView.setText("0");
		followerCountView.setText("0");
		fansCountView.setText("0");
		
		refreshUserView();
	}
	
	public void openModifyUserInfo() {
		Intent intent = new Intent(this, ModifyUserInfoActivity.class);
		startActivity(intent);
	}
	
	/**************************************** 窗口生命周期 ************************************************************/

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		// 1234 is the login request from onCreate; success redraws the header and loads posts
		// and badges, anything else closes the screen.
		case 1234:
			// refreshUserView reads UserManager directly, so it can run first. userInfo must be
			// refreshed before loadPosts and loadBadges, because both read its user name.
			if (resultCode == RESULT_OK) {
				refreshUserView();
				userInfo = accountManager.getUserInfo();
				loadPosts(false);
				loadBadges(false);
			} else {
				finish();
			}
			break;
		}
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Set before super.onCreate, so createAdapter, which passes bitmapManager to
		// PostListAdapter, finds it assigned if called during superclass setup.
		setShowTopBar(false);
		
		bitmapManager  = getBitmapManager();
		bitmapManager.setTaskStackEnabled(true);
		
		super.onCreate(savedInstanceState);
		UserManager.registerUserReceiver(this, refreshReceiver);
		inflater = LayoutInflater.from(this);
		
		// Loading below still runs when not logged in; success or failure of the login is handled
		// in onActivityResult.
		if (!accountManager.isLoggedIn()) {
			Toast.makeText(getActivity(), R.string.xiuxing_login_request_tips, Toast.LENGTH_SHORT).show();
			UserManager.startLoginForResult(getActivity(), 1234);
		}
		userInfo = accountManager.getUserInfo();
		
		// All four loads start here; onRefresh repeats them with the network forced for posts and
		// badges.
		loadFirstPage();
		loadUserInfo();
		loadPosts(false);
		loadBadges(false);
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		UserManager.unregisterUserReceiver(this, refreshReceiver);
		// Releases the adapter created in createAdapter, after the receiver is unregistered.
		this.postAdapter.release();
	}
	
	@Override
	public void onPause() {
		super.onPause();
		// Paired with onResume, so images are not loaded while the screen is in the background.
		bitmapManager.pause();
	}
	
	@Override
	public void onRefresh() {
		loadFirstPage();
		loadUserInfo();
		loadPosts(true);
		loadBadges(true);
	}
	
	@Override
	public void onResume() {
		super.onResume();
		bitmapManager.resume();
		
		// When PreferenceStore.isSupported reports false, a NetworkErrorDialog built with value 12
		// is shown on every resume.
		if (!PreferenceStore.isSupported(this)) {
            NetworkErrorDialog networkDialog =  new NetworkErrorDialog(this, 12);
            networkDialog.show();
		}
	}
}
