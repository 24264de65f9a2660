/*
 * Shows one circle's post list beneath a header with the circle's title, counts, icon, background,
 * follow button and pinned posts. The catalog id passed to newInstance is read in onCreate and
 * drives both loadPage, which fetches paged posts, and loadCircle, which fetches the circle detail
 * into circleCallback; that callback stores the circle and redraws the header through
 * updateHeader. The follow button sends a follow or unfollow request, and the target state waits
 * in pendingFollowState until followCallback applies it. Opening a post records it in currentPost,
 * so praiseReceiver can patch its praise data when a praise broadcast arrives.
 */
package oms.mmc.xiuxingzhe.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

import oms.mmc.fortunetelling.hexagramssign.xiuxingzhe_lib.R;
import oms.mmc.xiuxingzhe.adapter.PostListAdapter;
import oms.mmc.xiuxingzhe.bean.BaseEntity;
import oms.mmc.xiuxingzhe.bean.Circle;
import oms.mmc.xiuxingzhe.bean.Post;
import oms.mmc.xiuxingzhe.bean.PostList;
import callback.SelectionListener;
import oms.mmc.xiuxingzhe.core.MessageData;
import oms.mmc.xiuxingzhe.core.Navigator;
import oms.mmc.xiuxingzhe.core.UserManager;
import oms.mmc.xiuxingzhe.messaging.BroadcastSender;
import oms.mmc.xiuxingzhe.util.BitmapManager;
import oms.mmc.xiuxingzhe.util.StringUtils;
import oms.mmc.xiuxingzhe.widget.CustomDialog;

/**
 * 话题帖子列表
 */
public class CirclePostsFragment extends BaseListFragment implements View.OnClickListener {
    /**
     * Login state consulted by checkLogin before any follow action.
     */
    private UserManager session = UserManager.getInstance();

    private Circle circle;
    private ImageButton favoriteButton;
    private TextView circleTitleView;
    private TextView followerCountView;
    private TextView postCountView;
    private ImageView circleIconView;
    private LinearLayout topsLayout;
    /**
     * Circle id taken from the arguments; stays 0 when no arguments were given, since onCreate
     * only assigns it when the bundle exists.
     */
    private int catalog;
    private List<Post> tops;
    private PostListAdapter postAdapter;
    private LayoutInflater inflater;
    private BitmapManager bitmapManager20;
    private ImageView backgroundView;
    /**
     * Post most recently opened from the list or from a pinned row; praiseReceiver writes incoming
     * praise state into this object.
     */
    private Post currentPost;
    /**
     * Registered in onCreate and unregistered in onDestroy; does nothing until a post has been
     * opened or when the intent has no extras.
     */
    private BroadcastReceiver praiseReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (currentPost == null) return;
            Bundle bundle = intent.getExtras();
            if (bundle == null) return;
            // Copies the praise flag, count and list from the extras onto the opened post, then
            // redraws the list so its row shows the new values.
            currentPost.setIsPraise(bundle.getInt("IsPraise"));
            currentPost.setPraiseCount(bundle.getInt("PraiseCount"));
            List praiseList = (List) bundle.getSerializable("PraiseList");
            currentPost.setPraiseList(praiseList);
            postAdapter.notifyDataSetChanged();
        }
    };

    /**
     * The catalog goes into the arguments so it survives recreation; onCreate reads it back under
     * the same key.
     */
    public static CirclePostsFragment newInstance(int catalog) {
        Bundle args = new Bundle();
        args.putInt("catalog", catalog);
        CirclePostsFragment fragment = new CirclePostsFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Redraws the header from circle; a null circle leaves every view untouched. Icon and
     * background fall back to bundled drawables when their URLs are empty.
     */
    private void updateHeader() {
        if (null != circle) {
            circleTitleView.setText(circle.getCategory());
            followerCountView.setText(String.valueOf(circle.getFollowerCount()));
            postCountView.setText(String.valueOf(circle.getPostCount()));
            // 0 means not following and shows the unpressed follow image; any other value shows
            // the pressed one.
            if (circle.getIsFollower() == 0) {
                favoriteButton.setBackgroundResource(R.drawable.xiuxing_shequ_circle_follow_nor);
            } else {
                favoriteButton.setBackgroundResource(R.drawable.xiuxing_shequ_circle_follow_pre);
            }
            String circleIconUrl = circle.getThumbUrlNew();
            if (!StringUtils.isEmpty(circleIconUrl)) {
                bitmapManager20.display(circleIconUrl, circleIconView);
            }else{
                circleIconView.setImageResource(R.drawable.xiuxing_shequ_circle_default_icon);
            }
            String backgroundUrl = circle.getBackgroundUrl();
            if (!StringUtils.isEmpty(backgroundUrl)) {
                bitmapManager20.display(backgroundUrl, backgroundView);
            } else {
                backgroundView.setImageResource(R.drawable.xiuxing_circle_default_bg);
            }
            // Hidden and cleared first, so repeated calls after a refresh replace the pinned rows
            // instead of appending duplicates; it becomes visible again only when at least one
            // pinned post exists.
            topsLayout.setVisibility(View.GONE);
            topsLayout.removeAllViews();
            tops = circle.getTops();
            if (tops.size() > 0) {
                for (int i = 0; i < tops.size(); i++) {
                    Post top = tops.get(i);
                    View view = inflater.inflate(R.layout.xiuxing_tops_layout, null);
                    ((TextView) view.findViewById(R.id.xiuxing_tops_title)).setText(top.getTitle());
                    // The post is kept as the row's tag so onClick can open it without another
                    // lookup.
                    view.setTag(top);
                    view.setOnClickListener(this);
                    topsLayout.addView(view);
                }
                topsLayout.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Returns true when logged in; otherwise shows a tip, starts the login screen and returns
     * false so the caller stops.
     */
    private boolean checkLogin() {
        if (session.isLoggedIn()) {
            return true;
        } else {
            Navigator.showToast(getActivity(), R.string.xiuxing_login_request_tips);
            UserManager.startLogin(getActivity());
            return false;
        }
    }

    @Override
    public View createContentView(LayoutInflater inflater) {
        View view = inflater.inflate(R.layout.xiuxing_post_activity_head, null);
        circleTitleView = (TextView) view.findViewById(R.id.xiuxing_post_head_title);
        followerCountView = (TextView) view.findViewById(R.id.xiuxing_post_head_join_count);
        postCountView = (TextView) view.findViewById(R.id.xiuxing_post_head_post_count);
        circleIconView = (ImageView) view.findViewById(R.id.xiuxing_post_head_icon);
        favoriteButton = (ImageButton) view.findViewById(R.id.xiuxing_post_head_favorite_btn);
        backgroundView = (ImageView) view.findViewById(R.id.xiuxing_post_activity_head_bg);
        topsLayout = (LinearLayout) view.findViewById(R.id.xiuxing_post_list_zhiding_layout);
        favoriteButton.setOnClickListener(this);
        return view;
    }

    @Override
    public BaseAdapter createAdapter(List items) {
        postAdapter = new PostListAdapter(getActivity(), items, R.layout.xiuxing_post_item, true, bitmapManager20);
        return postAdapter;
    }

    @Override
    public MessageData<PostList> loadPage(int pageIndex, int pagesize, boolean refresh) {
        Bundle args = getArguments();
        try {
            PostList data = getAppContext().getPostList(catalog, null, pageIndex, pagesize, refresh);
            return new MessageData<PostList>(data);
        } catch (Exception e) {
            e.printStackTrace();
            return new MessageData<PostList>(e);
        }
    }

    public void openPost(int index, Post post) {
        if (post != null) {
            currentPost = post;
            Navigator.openPostDetail(getActivity(), post);
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView absListView, int scrollState) {
        super.onScrollStateChanged(absListView, scrollState);
        if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_FLING) bitmapManager20.pause();
        else bitmapManager20.resume();
    }

    /**
     * Requests the circle detail into circleCallback. When a non-refresh request returns true, the
     * request is repeated once with refresh set; that repeat cannot recurse again because refresh
     * is then true.
     */
    public void loadCircle(final boolean refresh) {
        if (getAppContext().fetchCircleDetail(catalog, refresh, circleCallback) && !refresh) {
            loadCircle(true);
        }
    }

    @Override
    public void onItemClick2(int position, BaseEntity data) {
        openPost(position, (Post) data);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        loadCircle(false);
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.xiuxing_post_head_favorite_btn) {
            // Nothing happens unless the user is logged in and the circle detail has arrived.
            if (checkLogin() && (circle != null)) {
                if (circle.getIsFollower() == 0) {
                    // The target state is stored before the request because followCallback applies
                    // it only when the request succeeds.
                    pendingFollowState = 1;
                    getAppContext().followCircle(circle.getId(), 1, followCallback);
                } else {
                    // One listener serves both dialog buttons; only the positive button sends the
                    // unfollow request, so cancelling leaves the follow state unchanged.
                    final DialogInterface.OnClickListener click = new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            if (which == DialogInterface.BUTTON_POSITIVE) {
                                pendingFollowState = 0;
                                getAppContext().followCircle(circle.getId(), 0, followCallback);
                            }
                        }
                    };
                    new CustomDialog.Builder(getActivity())
                            .setTitle(R.string.xiuxing_register_dialog_title)
                            .setMessage(R.string.xiuxing_circle_favorite_tip)
                            .setPositiveButton(R.string.xiuxing_confirm, click)
                            .setNegativeButton(R.string.xiuxing_cancel, click).show();
                }
            }
        } else if (view.getId() == R.id.xiuxing_tops_view){
            // Pinned rows carry the post set as their tag in updateHeader; recording it in
            // currentPost lets praise broadcasts update it just as for list rows.
            Post post =(Post) view.getTag();
            currentPost = post;
            Navigator.openPostDetail(getActivity(), post);
        }

    }

    SelectionListener<Circle> circleCallback = new SelectionListener<Circle>() {
        @Override
        public void onItemSelected(Circle data) {
            // Results are ignored once the fragment is detached, and null data is skipped, so a
            // failed fetch leaves the previous header in place.
            if (isDetached()) {
                return;
            }
            if (data != null) {
                circle = data;
                updateHeader();
            }
        }

        @Override
        public void onItemChanged(int index) {

        }
    };
    SelectionListener<BaseEntity> followCallback = new SelectionListener<BaseEntity>() {
        @Override
        public void onItemSelected(BaseEntity data) {
            // On success the pending state is applied locally and the header redrawn at once, then
            // the circle is reloaded with refresh to pick up new counts; only a follow, not an
            // unfollow, shows the success toast.
            if (isDetached()) {
                return;
            }
            circle.setIsFollower(pendingFollowState);
            updateHeader();
            loadCircle(true);
            if (circle.getIsFollower() == 1) {
                Navigator.showToast(getActivity(), getString(R.string.xiuxing_follower_successed));
            }
        }

        @Override
        public void onItemChanged(int index) {
            // Reached when the follow request does not succeed; the local follow state is left as
            // it was.
            if (isDetached()) {
                return;
            }
            Navigator.showToast(getActivity(), getString(R.string.xiuxing_follower_failed));
        }
    };
    /**
     * 1 while a follow is pending, 0 while an unfollow is pending.
     */
    private int pendingFollowState = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Bundle args = getArguments();
        if (args != null) {
            catalog = args.getInt("catalog");
        }
        // Inflater and image cache are set before super.onCreate; createAdapter hands this cache
        // to the adapter, so it is already in place whenever the base class builds the list.
        inflater = LayoutInflater.from(getActivity());
        bitmapManager20 = this.getImageCache();
        bitmapManager20.setTaskStackEnabled(true);
        super.onCreate(savedInstanceState);
        BroadcastSender.registerPraiseReceiver(getActivity(), praiseReceiver);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases the adapter created in createAdapter and unregisters the receiver registered in
        // onCreate.
        postAdapter.release();
        BroadcastSender.unregisterReceiverSafely(getActivity(), praiseReceiver);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Image loading stops while paused and restarts in onResume.
        bitmapManager20.pause();
    }

    @Override
    public void onRefresh() {
        // A pull to refresh reloads both the post list, through the base class, and the header.
        super.onRefresh();
        loadCircle(true);
    }

    @Override
    public void onResume() {
        super.onResume();
        bitmapManager20.resume();
    }
}
