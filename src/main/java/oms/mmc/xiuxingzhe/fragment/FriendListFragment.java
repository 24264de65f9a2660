/*
 * Shows one user's followed-users list or fans list as a paged list built on BaseListFragment.
 * newInstance stores the username and list type in the arguments, and loadPage reads them back for
 * every page request. loadPage wraps either the result or the thrown exception in a MessageData,
 * and createAdapter binds the items through FriendAdapter with the shared BitmapManager. Tapping a
 * row opens that user's center, and image loading pauses while the list flings or the fragment is
 * paused.
 */
package oms.mmc.xiuxingzhe.fragment;

import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import oms.mmc.fortunetelling.hexagramssign.xiuxingzhe_lib.R;
import oms.mmc.util.Logger;
import oms.mmc.xiuxingzhe.adapter.FriendAdapter;
import oms.mmc.xiuxingzhe.bean.BaseEntity;
import oms.mmc.xiuxingzhe.bean.Friend;
import oms.mmc.xiuxingzhe.bean.FriendList;
import oms.mmc.xiuxingzhe.bean.UserInfo;
import callback.CloseListener;
import oms.mmc.xiuxingzhe.core.MessageData;
import oms.mmc.xiuxingzhe.core.Navigator;
import oms.mmc.xiuxingzhe.util.BitmapManager;

/**
 * 关注/粉丝列表
 */
public class FriendListFragment extends BaseListFragment implements CloseListener {
    private UserInfo userInfo;
    private BitmapManager bitmapManager;

    /**
     * 定义一个Fragment 构建工具，方便获取FriendListFragment
     *
     * @param username   查询谁的朋友
     * @param friendType 看粉丝还是看朋友
     * @return FriendListFragment
     */
    public static FriendListFragment newInstance(String username, int friendType) {
        Bundle args = new Bundle();
        args.putInt("friend_type", friendType);
        args.putString("username", username);

        FriendListFragment f = new FriendListFragment();
        f.setArguments(args);
        return f;
    }

    /**
     * Relies on bitmapManager, which onCreate assigns before anything else.
     */
    @Override
    public BaseAdapter createAdapter(List entities) {
        return new FriendAdapter(this, entities, R.layout.xiuxing_friend_listitem, bitmapManager);
    }

    /**
     * The list type from the arguments becomes the second argument to getFriendList, and the
     * friendType parameter is passed fourth, together with perpage and isRefresh. Exceptions are
     * printed and returned inside MessageData instead of being thrown, so the base class deals
     * with the error case.
     */
    @Override
    public MessageData<FriendList> loadPage(int perpage, int friendType, boolean isRefresh) {
        Bundle args = getArguments();
        // Type 1 asks for the fans and 0 for the followed users; any other value leaves msgs null,
        // which is still wrapped and returned.
        int type = args.getInt("friend_type", 0);
        String username = args.getString("username");
        Logger.d("[friend] Get friend list. username=" + username);
        FriendList msgs = null;
        try {
            if (type == 1) { // 粉丝列表
                msgs = this.getAppContext().getFriendList(username, 1, perpage, friendType, isRefresh);
            } else if (type == 0) {
                msgs = this.getAppContext().getFriendList(username, 0, perpage, friendType, isRefresh);
            }
            return new MessageData<FriendList>(msgs);
        } catch (Exception e) {
            e.printStackTrace();
            return new MessageData<FriendList>(e);
        }
    }

    /**
     * 打开好友的用户中心
     */
    public void openChat(int itemposition, Friend item) {
        Navigator.openUserCenter(getActivity(), item.getName(), item.getNickname());
    }

    /**
     * Image loading pauses only during a fling and resumes for every other state, idle or touch
     * scroll, so rows flying past do not start loads.
     */
    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        super.onScrollStateChanged(view, scrollState);
        if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_FLING) {
            bitmapManager.pause();
        } else {
            bitmapManager.resume();
        }
    }

    @Override
    public View createEmptyView(LayoutInflater inflater) {
        View inflate = inflater.inflate(R.layout.fragment_friend_swiperefresh, null);
        return inflate;
    }

    @Override
    public void onItemClick2(final int itemposition, BaseEntity item) {
        // The cast assumes every list item is a Friend; any other entity type throws
        // ClassCastException here.
        final Friend friend = (Friend) item;
        openChat(itemposition, friend);
    }

    /**
     * Builds a full-size view that starts hidden (GONE) and has no refresh button. If the
     * logged-in user owns the list, it shows two lines chosen by type 0 or type 1. For anyone else
     * it shows one generic line. With no current user, the texts keep whatever the layout defines.
     */
    @Override
    public View createErrorView(LayoutInflater inflater) {
        Bundle args = getArguments();
        int type = args.getInt("friend_type", 0);
        String username = args.getString("username");
        userInfo = getAppContext().getCurrentUser();
        View empData = inflater.inflate(R.layout.xiuxing_listview_empty_layout, null);
        TextView empText = (TextView) empData.findViewById(R.id.xiuxing_listview_empty_text);
        TextView empText2 = (TextView) empData.findViewById(R.id.xiuxing_listview_empty_text_2);
        Button refresh = (Button) empData.findViewById(R.id.refresh);
        ImageView empIcon = (ImageView) empData.findViewById(R.id.xiuxing_listview_empty_icon);
        ViewGroup.LayoutParams mFLayoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        empData.setLayoutParams(mFLayoutParams);
        if (null != userInfo) {
            if (userInfo.getUserName().equals(username)) {
                empText2.setVisibility(View.VISIBLE);
                if (type == 0) { // 关注列表头部显示内容
                    empText.setText(getString(R.string.xiuxing_list_empty_follower));
                    empText2.setText(getString(R.string.xiuxing_list_empty_follower2));
                } else if (type == 1) { // 粉丝列表头部显示内容
                    empText.setText(getString(R.string.xiuxing_list_empty_fans));
                    empText2.setText(getString(R.string.xiuxing_list_empty_fans2));
                }
            } else {
                empText.setText(getString(R.string.xiuxing_list_empty_user_friend));
                empText2.setVisibility(View.GONE);
            }
        }
        empIcon.setBackgroundResource(R.drawable.xiuxing_listview_empty_icon2);
        refresh.setVisibility(View.GONE);
        empText.setGravity(Gravity.CENTER);
        empData.setVisibility(View.GONE);
        return empData;
    }

    /**
     * Closing triggers another loadNextPage, the same request that onCreate makes at startup.
     */
    @Override
    public void onClose() {
        loadNextPage();
    }

    /**
     * bitmapManager is fetched and its task stack enabled before super.onCreate, and the first
     * page is requested only afterwards, so the manager is set before the base class or the first
     * load can reach createAdapter.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {

        bitmapManager = this.getImageCache();
        bitmapManager.setTaskStackEnabled(true);
        super.onCreate(savedInstanceState);
        loadNextPage();
    }

    /**
     * Image work stops while the fragment is in the background and restarts in onResume.
     */
    @Override
    public void onPause() {
        super.onPause();
        bitmapManager.pause();
    }

    @Override
    public void onResume() {
        super.onResume();
        bitmapManager.resume();
    }
}
