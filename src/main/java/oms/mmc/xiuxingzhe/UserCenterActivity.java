/*
 * Shows a user's profile page: a header with banner, avatar, name, counts, a level icon or type
 * label, signature, up to four badge icons and up to two recent posts, plus a follow toggle.
 * onCreate reads username and nickname from the intent and finishes if username is empty. It then
 * either asks for login (request 1003) or starts three fetches for user info, first posts and
 * badges; each SelectionListener callback stores its result in a field and redraws its part of the
 * header. The same three fetches run again on pull-to-refresh and after a successful login. A
 * follow change is applied to userInfo at once, and a FollowCallback later writes the server's
 * values or puts back the earlier ones.
 */
package oms.mmc.xiuxingzhe;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import oms.mmc.fortunetelling.hexagramssign.xiuxingzhe_lib.R;
import oms.mmc.util.Logger;
import oms.mmc.util.NetworkUtil;
import oms.mmc.xiuxingzhe.adapter.BadgeImageAdapter;
import oms.mmc.xiuxingzhe.adapter.PostListAdapter;
import oms.mmc.xiuxingzhe.bean.Badge;
import oms.mmc.xiuxingzhe.bean.BaseEntity;
import oms.mmc.xiuxingzhe.bean.FollowerAction;
import oms.mmc.xiuxingzhe.bean.Post;
import oms.mmc.xiuxingzhe.bean.PostList;
import oms.mmc.xiuxingzhe.bean.UserInfo;
import callback.SelectionListener;
import oms.mmc.xiuxingzhe.core.MessageData;
import oms.mmc.xiuxingzhe.core.Navigator;
import oms.mmc.xiuxingzhe.core.UserManager;
import oms.mmc.xiuxingzhe.messaging.BroadcastSender;
import oms.mmc.xiuxingzhe.util.BitmapManager;
import oms.mmc.xiuxingzhe.util.Constants;
import oms.mmc.xiuxingzhe.util.StringUtils;
import oms.mmc.xiuxingzhe.widget.CustomDialog;

/**
 * 用户个人中心/其他用户信息的个人中心
 */
public class UserCenterActivity extends BaseSwipeRefreshActivity {
    /**
     * Key for every fetch and navigation call on this page; it also picks the banner in
     * initHeadView.
     */
    private String username; // 查看的用户名
    /**
     * Name passed in the intent, shown in the header before userInfo arrives and used by
     * showUserInfo when userInfo is null.
     */
    private String nickname;
    private LayoutInflater inflater;
    private BitmapManager imageLoader;
    private UserManager accountManager;

    /** 其他用户信息 */
    private UserInfo userInfo;
    /**
     * Last result of postListCallback, kept so the header posts come from the most recent fetch.
     */
    private PostList postList;
    /**
     * Last non-null badge result from badgeCallback, passed to showBadges.
     */
    private Badge badge;

    // header
    private ImageView bannerView;
    private ImageView portraitView;
    private TextView nameView;
    private TextView titleView;
    private TextView postCountView;
    private TextView followerCountView;
    private TextView fansCountView;
    private TextView badgeCountView;
    private TextView descView;
    private TextView signView;
    private TextView userTypeView;
    private ImageView levelView;

    private View postEntry;
    private View followerEntry;
    private View fansEntry;
    private View badgeEntry;
    private LinearLayout postLayout;
    private ImageButton favoriteButton;
    private ImageButton backButton;

    private GridView badgeGrid;
    private BadgeImageAdapter badgeAdapter;
    private TextView badgeTipView;

    /**
     * Post opened most recently through openPost; praiseReceiver writes its praise data into this
     * object, so the change appears in the list after returning.
     */
    private Post currentPost;

    /**
     * Four banner drawables; initHeadView picks one from the username's hash, so the same user
     * always gets the same banner.
     */
    private Integer[] bannerIds = { R.drawable.xiuxing_usercenter_bg_1,
            R.drawable.xiuxing_usercenter_bg_2, R.drawable.xiuxing_usercenter_bg_3,
            R.drawable.xiuxing_usercenter_bg_4 };

    /**
     * An empty name blanks the title instead of formatting the title string with an empty value.
     */
    private void showTitle(String authorName) {
        if (titleView != null) {
            if (NetworkUtil.isEmpty((CharSequence) authorName)) {
                titleView.setText("");
            } else {
                titleView.setText(getString(R.string.xiuxing_usercenter_title, authorName));
            }
        }
    }

    // ====================== Broadcast Receiver ======================
    private BroadcastReceiver praiseReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Only a post opened from this page through openPost can be updated; broadcasts that
            // arrive before that are ignored.
            if (currentPost == null) {
                return;
            }
            Bundle bundle = intent.getExtras();
            if (bundle == null) {
                return;
            }
            // Praise state, count and list are copied from the broadcast extras into the shared
            // Post, and notifyDataSetChanged redraws the list row that shows it.
            currentPost.setIsPraise(bundle.getInt("IsPraise"));
            currentPost.setPraiseCount(bundle.getInt("PraiseCount"));
            currentPost.setPraiseList((List) bundle.getSerializable("PraiseList"));
            postAdapter.notifyDataSetChanged();

        }
    };

    SelectionListener<Badge> badgeCallback = new SelectionListener<Badge>() {

        @Override
        public void onItemChanged(int errorCode) {

        }

        @Override
        public void onItemSelected(Badge result) {

            // Results can arrive after the activity starts finishing, so the views are no longer
            // updated then.
            if (isFinishing()) {
                return;
            }

            // A null badge result is ignored and keeps whatever badges are already shown.
            if (result != null) {

                badge = result;
                showBadges(badge);

            }

        }
    };

    // ====================== Event Handler ======================
    private OnClickListener headerClickListener = new OnClickListener() {

        @Override
        public void onClick(View v) {
            // The count labels share this listener with their enclosing entry views, so a tap on
            // either opens the same screen; 0 opens the follow list and 1 the fan list.
            if (v.getId() == R.id.xiuxing_usercenter_post_view) {
                Navigator.openUserPosts(UserCenterActivity.this, username);
            }

            else if (v.getId() == R.id.xiuxing_usercenter_follower_view
                    || v.getId() == R.id.xiuxing_usercenter_follower_count) {
                Navigator.openFriendList(UserCenterActivity.this, username, 0);

            } else if (v.getId() == R.id.xiuxing_usercenter_fans_view
                    || v.getId() == R.id.xiuxing_usercenter_fans_count) {
                Navigator.openFriendList(UserCenterActivity.this, username, 1);

            } else if (v.getId() == R.id.xiuxing_usercenter_favorite_btn) {
                // Following needs the loaded userInfo, so taps before the first user-info result
                // do nothing.
                if (userInfo == null) {
                    return;
                }

                try {
                    // FollowCallback is built before the fields change, so it holds the old follow
                    // flag and fan count; the UI then updates at once. For example, fans 5 becomes
                    // 6 here, and goes back to 5 if the request fails.
                    if (userInfo.getIsFollow() == 0) {// 加关注
                        getAppContext().followUserAction(username, 1,
                                new FollowCallback(userInfo));
                        userInfo.setIsFollow(1);
                        userInfo.setFans(userInfo.getFans() + 1);
                        showUserInfo(userInfo);
                    } else if (userInfo.getIsFollow() == 1) {
                        // Unfollowing waits for confirmation in a dialog; any isFollow value other
                        // than 0 or 1 does nothing.
                        showUnfollowDialog(); // 展示取消关注的提示框

                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            } else if (v.getId() == R.id.xiuxing_usercenter_portrait) {// 点击了头像
                // Opening the profile details needs the loaded userInfo; before it arrives the tap
                // is ignored.
                if(userInfo != null) {
                	Navigator.openOtherUserInfo(UserCenterActivity.this, userInfo); 
                } 

            } else if (v.getId() == R.id.xiuxing_usercenter_other_activity_back_btn) {
                finish();

            } else if (v.getId() == R.id.xiuxing_usercenter_badge_view) {
                // 打开勋章商店
                Navigator.openBadgeShop(UserCenterActivity.this);
            }
        }
    };

    /**
     * Opens the same user-post list as the post entry in the header.
     */
    private OnClickListener postClickListener = new OnClickListener() {

        @Override
        public void onClick(View v) {
            Navigator.openUserPosts(UserCenterActivity.this, username);
        }
    };

    private SelectionListener<UserInfo> userInfoCallback = new SelectionListener<UserInfo>() {

        @Override
        public void onItemSelected(UserInfo data) {
            if (isFinishing()) {
                return;
            }
            // stopRefreshing is called only on a non-null result, so a null result leaves the
            // refresh indicator as it is.
            if (data != null) {
                userInfo = data;
                showUserInfo(data);
                pageHelper.stopRefreshing();
            }
        }

        @Override
        public void onItemChanged(int errorCode) {

            // Any error code gives the same toast; the fields and views are not changed.
            Navigator.showToast(UserCenterActivity.this, getString(R.string.xiuxing_userinfo_error));
        }

    };

    private SelectionListener<PostList> postListCallback = new SelectionListener<PostList>() {

        @Override
        public void onItemSelected(PostList data) {
            if (isFinishing()) {
                return;
            }
            // A null post list keeps the posts already shown.
            if (data != null) {
                postList = data;
                showPosts(postList);
            }
        }

        @Override
        public void onItemChanged(int errorCode) {

        }
    };

    // ====================== Adapters ======================
    private PostListAdapter postAdapter;

    @Override
    public BaseAdapter createAdapter(List source) {
        // The adapter is kept in postAdapter so praiseReceiver can refresh it and onDestroy can
        // release it.
        postAdapter = new PostListAdapter(getActivity(), source,
                R.layout.xiuxing_usercenter_post_item, false, imageLoader);
        return postAdapter;
    }

    // ====================== UI ======================
    @Override
    public View createContentView(LayoutInflater inflater) {
        // The header views are looked up and wired here, right after inflating, because the other
        // methods assume those fields are set.
        View view = inflater.inflate(R.layout.xiuxing_usercenter_other_activity,
                null);
        initHeadView(view);
        return view;
    }

    /**
     * Loads nothing here and returns a MessageData built from 0 alone; the page content comes from
     * the three fetch methods.
     */
    @Override
    public MessageData<PostList> loadPage(int pageId, int action, boolean isRefresh) {
        return new MessageData<PostList>(0);
    }

    @Override
    public void onItemClick2(int position, BaseEntity entity) {
        // Entities in this list are expected to be Post objects; the cast fails for any other
        // type.
        Post post = (Post) entity;
        openPost(position, post);
    }

    /**
     * currentPost is stored before navigating, so later praise broadcasts can update this exact
     * object.
     */
    public void openPost(int position, Post post) {
        if (post != null) {
            currentPost = post;
            Navigator.openPostDetail(UserCenterActivity.this, post);
        }
    }

    @Override
    protected void onSetupRightButton(Button rightButton) {
        super.onSetupRightButton(rightButton);
        // INVISIBLE hides the button but keeps its space in the layout.
        rightButton.setVisibility(View.INVISIBLE);
    }

	@Override
	public boolean hasMore() {
		// The list never asks for a further page.
		return false;
	}

	@Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        super.onScrollStateChanged(view, scrollState);
        // Image loading pauses during a fling to save work while rows fly past, and resumes for
        // any other scroll state.
        if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_FLING) {// 滑动状态
            imageLoader.pause();
        } else {
            imageLoader.resume();// 非滑动状态
        }
    }

    // 用户信息展示
    private void showUserInfo(UserInfo userInfo) {

        String nickName = null;

        // A null userInfo takes the else branch, which shows defaults built from the intent's
        // nickname.
        if (userInfo != null) {
            nickName = userInfo.getNickName();
            
            nameView.setText(userInfo.getNickName());
            
            showTitle(nickName);
            
            postCountView.setText(String.valueOf(userInfo.getTopics()));
            followerCountView.setText(String.valueOf(userInfo.getFollows()));
            fansCountView.setText(String.valueOf(userInfo.getFans()));
            badgeCountView.setText(String.valueOf(userInfo.getBadgeCount()));
            // The default portrait is set first, so it stays when the avatar URL is empty or while
            // the image is still loading.
            portraitView.setImageResource(R.drawable.xiuxing_default_portrait_big);

            String url = userInfo.getAvatar().getOriUrl();

            if (!StringUtils.isEmpty(url)) {
            	imageLoader.display(url, portraitView);
            }

            // 关注状态展示
            if (userInfo.getIsFollow() == 0) {
                favoriteButton.setBackgroundResource(R.drawable.xiuxing_usercenter_follow_nor);
            } else {
                favoriteButton.setBackgroundResource(R.drawable.xiuxing_usercenter_follow_pre);
            }

            // User type 2 shows the type label and the magic note in place of the level icon;
            // every other type shows the level and hides the note.
            if (userInfo.getUserType() == 2) {
                userTypeView.setVisibility(View.VISIBLE);
                levelView.setVisibility(View.GONE);
                descView.setVisibility(View.VISIBLE);
                descView.setText(userInfo.getMagicNote());
            } else {
                userTypeView.setVisibility(View.GONE);
                levelView.setVisibility(View.VISIBLE);
                descView.setText("");
                descView.setVisibility(View.GONE);

                // 等级
                int level = userInfo.getLevel();
                // Level 1 to 10 uses levelIcons[level - 1], so level 3 gives index 2; any level
                // above 10 uses the last icon. A level of 0 or less sets no image, but the view
                // was made visible just above.
                if (level > 0) {
                    if (level > 10) {
                    	levelView.setImageResource(Constants.levelIcons[Constants.levelIcons.length - 1]);
                    }else{
                    	levelView.setImageResource(Constants.levelIcons[level - 1]);
                    }
                    levelView.setVisibility(View.VISIBLE);
                }

            }
            String sign = userInfo.getDescription();
            // An empty signature hides its view; otherwise the text is trimmed before it is shown.
            if (StringUtils.isEmpty(sign)) {
                signView.setText("");
                signView.setVisibility(View.GONE);
            } else {
                signView.setText(sign.trim());
                signView.setVisibility(View.VISIBLE);

            }

        } else {

            // Without userInfo the header falls back to the intent's nickname, or to empty text if
            // there is none.
            if (this.nickname != null) {
                nameView.setText(this.nickname);
                nickName = this.nickname;
            } else {
                nameView.setText("");
                nickName = "";

            }

            showTitle(nickName);

            // 发帖数、关注数、粉丝数默认为0
            postCountView.setText("0");
            followerCountView.setText("0");
            fansCountView.setText("0");

            // 设置默认头像
            portraitView.setImageResource(R.drawable.xiuxing_default_portrait_big);

        }

    }

    // 勋章展示
    protected void showBadges(Badge badge2) {
        // A null badge leaves the grid and tip as they were.
        if (badge2 == null) {
            return;
        }

        // Each of the ten flags that equals 1 adds its icon in fixed order a1 to c4. For example,
        // with a2, b1, b3, c1 and c4 set there are five icons, and only a2, b1, b3 and c1 are
        // shown.
        List<Integer> list = new ArrayList<Integer>();

        if (badge2.a1 == 1) {
            list.add(R.drawable.xiuxing_health_badge_a1_icon);
        }

        if (badge2.a2 == 1) {
            list.add(R.drawable.xiuxing_health_badge_a2_icon);
        }

        if (badge2.a3 == 1) {
            list.add(R.drawable.xiuxing_health_badge_a3_icon);
        }

        if (badge2.b1 == 1) {
            list.add(R.drawable.xiuxing_health_badge_b1_icon);
        }
        if (badge2.b2 == 1) {
            list.add(R.drawable.xiuxing_health_badge_b2_icon);
        }

        if (badge2.b3 == 1) {
            list.add(R.drawable.xiuxing_health_badge_b3_icon);
        }

        if (badge2.c1 == 1) {
            list.add(R.drawable.xiuxing_health_badge_c1_icon);
        }

        if (badge2.c2 == 1) {
            list.add(R.drawable.xiuxing_health_badge_c2_icon);
        }

        if (badge2.c3 == 1) {
            list.add(R.drawable.xiuxing_health_badge_c3_icon);
        }
        if (badge2.c4 == 1) {
            list.add(R.drawable.xiuxing_health_badge_c4_icon);
        }

        // The grid is shown by default and the tip hidden; the check below swaps them when no
        // badge is earned.
        badgeGrid.setVisibility(View.VISIBLE);
        badgeTipView.setVisibility(View.GONE);

        if (list.size() <= 0) {
            badgeGrid.setVisibility(View.GONE);
            badgeTipView.setVisibility(View.VISIBLE);
            return;
        }

        List<Integer> data = list;
        // The grid shows at most four icons; subList is a view of the first four entries.
        if (list.size() > 4) {
            data = list.subList(0, 4);
        }

        badgeAdapter = new BadgeImageAdapter(R.layout.xiuxing_simple_image, UserCenterActivity.this, data);
        badgeGrid.setAdapter(badgeAdapter);
    }

    // 发帖展示
    protected void showPosts(PostList postList) {

        if (postList != null) {
            // Old post rows are removed first, so each call rebuilds the section instead of adding
            // to it.
            postLayout.removeAllViews();

            List<Post> data = postList.getList();

            if (data.size() > 0) {

                // Shows at most two posts: a list of five shows two, and a list of one shows one.
                int size = 2;
                if (data.size() >= 2) {
                    size = 2;
                } else {
                    size = data.size();
                }

                for (int i = 0; i < size; i++) {
                    Post post = data.get(i);
                    View view = inflater.inflate(
                            R.layout.xiuxing_usercenter_post_item_2, null);
                    TextView title = (TextView) view
                            .findViewById(R.id.xiuxing_post_item_2_title);
                    TextView content = (TextView) view
                            .findViewById(R.id.xiuxing_post_item_2_content);
                    title.setText(post.getTitle());
                    content.setText(post.getBody());
                    // The Post is stored as the row's tag so it is kept with the inflated view.
                    view.setTag(post);
                    postLayout.addView(view);

                    // Stops adding rows if the activity is no longer available.
                    if (getActivity() == null) {
                        return;
                    }

                    // A divider goes only between two posts, after the first, never after a single
                    // post.
                    if (i == 0 && size == 2) {
                        View v = inflater.inflate(R.layout.xiuxing_line_layout, null);
                        postLayout.addView(v);
                    }
                }
            }
        }

    }

    @Override
    public void onRefresh() {
        // The indicator is stopped before the reloads start; userInfoCallback stops it again when
        // data arrives.
        pageHelper.stopRefreshing();
        loadUserInfo(true);
        loadPosts(true);
        loadBadges(true);

    }

    // 用户信息命令调用
    public void loadUserInfo(boolean isRefresh) {
        // User info is fetched only for a logged-in viewer; loadPosts and loadBadges do not check
        // this.
        if (accountManager.isLoggedIn()) {

            boolean isFromCache = getAppContext().fetchUserInfo(username, isRefresh, userInfoCallback);

            // When a non-refresh call is served from cache, the cached data is shown and a refresh
            // is started at once. The second call passes true, so the recursion stops after one
            // level; for example, false then true, with no third call.
            if (isFromCache && !isRefresh) {
                loadUserInfo(true);
            }
        }
    }

    // 发帖命令调用
    public void loadPosts(boolean isRefresh) {
        // Requests posts for username with the arguments 0, 0 and 1; the result goes to
        // postListCallback and is shown by showPosts.
        boolean isFromCache = getAppContext().fetchUserFirstPost(0, username, 0, 1, isRefresh,
                postListCallback);

        if (isFromCache && !isRefresh) {
            loadPosts(true);
        }
    }

    // 勋章命令调用
    protected void loadBadges(boolean isRefresh) {
        // Same cache-then-refresh pattern as loadUserInfo; results go to badgeCallback.
        boolean isFromCache = getAppContext().fetchBadge(isRefresh, username, badgeCallback);
        if (isFromCache && !isRefresh) {
            loadBadges(true);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Resumes image loading that onPause stopped.
        imageLoader.resume();
    }

    @Override
    public void onPause() {
        super.onPause();
        imageLoader.pause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases the post adapter and removes the praise receiver that onCreate registered.
        postAdapter.release();
        BroadcastSender.unregisterReceiverSafely(getActivity(), praiseReceiver);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Runs before super.onCreate: the header comes from the custom layout instead of the top
        // bar.
        setShowTopBar(false);// 自定义头部
        Bundle bundle = getIntent().getExtras();

        // username and nickname come from the intent extras; username must not be empty or the
        // activity finishes at once.
        username = bundle.getString("username");
        nickname = bundle.getString("nickname");

        if (NetworkUtil.isEmpty((CharSequence) username)) {
            Logger.d("--->用户名为空");
            finish();
            return;
        }

        // inflater, accountManager and imageLoader are set before super.onCreate because
        // createAdapter reads imageLoader and initHeadView reads username.
        inflater = LayoutInflater.from(UserCenterActivity.this);

        accountManager = UserManager.getInstance();

        imageLoader = getBitmapManager();

        // Passes true to the bitmap manager's task-stack setting before any image is requested.
        imageLoader.setTaskStackEnabled(true);

        if (Logger.DEBUG) {
            Logger.d("查看用户:" + username);
        }

        super.onCreate(savedInstanceState);

        // nameView is used here, so the header must already have been built by initHeadView at
        // this point.
        if (this.nickname != null) {
            nameView.setText(this.nickname);
            getTopBar().getTopTextView().setText(
                    getString(R.string.xiuxing_usercenter_title, nickname));
        }

        // Without a login the page asks for one with request code 1003; onActivityResult then
        // loads the data or finishes.
        if (!accountManager.isLoggedIn()) {
            Navigator.showToast(UserCenterActivity.this, R.string.xiuxing_login_request_tips);
            UserManager.startLoginForResult(UserCenterActivity.this,
                    1003);

        } else {
            loadUserInfo(false);

            loadPosts(false);

            loadBadges(false);
        }
        // The receiver is registered whether or not the user is logged in, and onDestroy
        // unregisters it.
        BroadcastSender.registerPraiseReceiver(getActivity(), praiseReceiver);

    }

    public void initHeadView(View view) {
        bannerView = (ImageView) view.findViewById(R.id.xiuxing_usercenter_banner);
        portraitView = (ImageView) view.findViewById(R.id.xiuxing_usercenter_portrait);
        nameView = (TextView) view.findViewById(R.id.xiuxing_usercenter_name);
        descView = (TextView) view.findViewById(R.id.xiuxing_usercenter_desc);
        signView = (TextView) view.findViewById(R.id.xiuxing_usercenter_sign);
        favoriteButton = (ImageButton) view.findViewById(R.id.xiuxing_usercenter_favorite_btn);
        badgeEntry = view.findViewById(R.id.xiuxing_usercenter_badge_view);
        backButton = (ImageButton) view.findViewById(R.id.xiuxing_usercenter_other_activity_back_btn);
        postCountView = (TextView) view.findViewById(R.id.xiuxing_usercenter_post_count);
        followerCountView = (TextView) view.findViewById(R.id.xiuxing_usercenter_follower_count);
        fansCountView = (TextView) view.findViewById(R.id.xiuxing_usercenter_fans_count);
        badgeCountView = (TextView) view.findViewById(R.id.xiuxing_usercenter_badge_count);
        userTypeView = (TextView) view.findViewById(R.id.xiuxing_usercenter_usertype);
        levelView = (ImageView) view.findViewById(R.id.xiuxing_usercenter_level);
        postEntry = view.findViewById(R.id.xiuxing_usercenter_post_view);
        followerEntry = view.findViewById(R.id.xiuxing_usercenter_follower_view);
        fansEntry = view.findViewById(R.id.xiuxing_usercenter_fans_view);
        postLayout = (LinearLayout) view.findViewById(R.id.xiuxing_usercenter_post_layout);

        badgeGrid = (GridView) view.findViewById(R.id.xiuxing_usercenter_badge_gridview);
        // A tap on any badge icon opens the badge shop, the same as the badge entry.
        badgeGrid.setOnItemClickListener(badgeItemClickListener);
        badgeTipView = (TextView) view.findViewById(R.id.xiuxing_usercenter_badge_tip);

        // Every header control shares headerClickListener, which tells them apart by view id.
        backButton.setOnClickListener(headerClickListener);
        postEntry.setOnClickListener(headerClickListener);
        followerEntry.setOnClickListener(headerClickListener);
        fansEntry.setOnClickListener(headerClickListener);
        favoriteButton.setOnClickListener(headerClickListener);

        levelView.setOnClickListener(headerClickListener);
        portraitView.setOnClickListener(headerClickListener);
        badgeEntry.setOnClickListener(headerClickListener);
        fansCountView.setOnClickListener(headerClickListener);
        followerCountView.setOnClickListener(headerClickListener);

        // Placeholder text and zero counts are shown until showUserInfo runs.
        nameView.setText("");
        descView.setText("");
        signView.setText("");
        postCountView.setText("0");
        followerCountView.setText("0");
        fansCountView.setText("0");

        int length = bannerIds.length;
        // The banner index is the absolute hash modulo four; for example, a hash of -7 gives 7,
        // and 7 % 4 = 3 picks bg_4.
        int hash = Math.abs(username.hashCode());
        int index = hash % length;
        bannerView.setImageResource(bannerIds[index]);

    }

    private OnItemClickListener badgeItemClickListener = new OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            Navigator.openBadgeShop(UserCenterActivity.this);

        }
    };

    public void showUnfollowDialog() {
        // The positive and negative buttons share this listener; only the positive button acts, so
        // cancel just closes the dialog.
        DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (which == DialogInterface.BUTTON_POSITIVE) {// 确定取消关注
                    // Like following, the request is sent first with a snapshot of the old values,
                    // then the counts change at once.
                    getAppContext().followUserAction(username, 0,
                            new FollowCallback(userInfo));

                    // The fan count never goes below zero: 0 would become -1 and is clamped back
                    // to 0.
                    int follower = userInfo.getFans() - 1;
                    if (follower < 0) {
                        follower = 0;
                    }

                    userInfo.setFans(follower);
                    userInfo.setIsFollow(0);
                    showUserInfo(userInfo);

                }
            }
        };

        /** 取消关注 */
        new CustomDialog.Builder(UserCenterActivity.this)

        .setTitle(R.string.xiuxing_register_dialog_title)
                .setMessage(R.string.xiuxing_follower_cancel_tip)
                .setPositiveButton(R.string.xiuxing_confirm, listener)
                .setNegativeButton(R.string.xiuxing_cancel, listener).show();
    }

    // 关注请求回调
    class FollowCallback implements SelectionListener<FollowerAction> {
        /**
         * userInfo and originalInfo refer to the same object; success writes server values into it
         * and failure restores the snapshot.
         */
        private UserInfo userInfo;
        private UserInfo originalInfo;
        /**
         * Follow flag and fan count as they were before the caller's change, used to undo it on
         * failure.
         */
        private int originalFollow, originalFans;

        public FollowCallback(UserInfo userInfo) {
            this.userInfo = userInfo;
            this.originalInfo = userInfo;
            // the caller changes userInfo right after this, so its values are kept for a failure
            originalFollow = userInfo.getIsFollow();
            originalFans = userInfo.getFans();
        }

        @Override
        public void onItemSelected(FollowerAction action) {
            if (isFinishing()) {
                return;
            }
            // The server's result replaces the local guess: its follow flag and its follows value
            // become this user's isFollow and fans.
            if (action != null) {
                // 是否已关注
                userInfo.setIsFollow(action.getIsFollow());
                // 粉丝数（被关注数）
                userInfo.setFans(action.getFollows());
                showUserInfo(userInfo);

            }
        }

        @Override
        public void onItemChanged(int errorCode) {
            // On any error the snapshot is written back, the header is redrawn, and a failure
            // toast is shown; this runs even if the activity is finishing.
            originalInfo.setIsFollow(originalFollow);
            originalInfo.setFans(originalFans);
            showUserInfo(originalInfo);
            Navigator.showToast(UserCenterActivity.this,
                    getString(R.string.xiuxing_follower_failed));
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {
            // 1003 is the request code used by startLoginForResult in onCreate.
            case 1003: // 登录请求返回

                // 跳转登录
                if (resultCode != android.app.Activity.RESULT_OK) {
                    // Leaving the login screen without success closes this page, since the data is
                    // loaded only for a logged-in viewer.
                    finish();
                    return;
                }
                // After a successful login all three sections are loaded with refresh set to true,
                // which skips the cache-then-refresh second call.
                loadUserInfo(true);
                loadPosts(true);
                loadBadges(true);
                break;
        }

    }

}
