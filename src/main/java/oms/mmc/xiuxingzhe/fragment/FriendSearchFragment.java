/*
 * Runs a paged user search for the keyword passed in the "search_msg" argument and lists the
 * matches; a click opens that user's center. The base list class drives loading through loadPage
 * and builds the list through createAdapter. The shared image cache is paused while the list
 * flings and while the fragment is paused. The error view shows different text depending on
 * whether a keyword was given.
 */
package oms.mmc.xiuxingzhe.fragment;

import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import oms.mmc.fortunetelling.hexagramssign.xiuxingzhe_lib.R;
import oms.mmc.util.Logger;
import oms.mmc.xiuxingzhe.adapter.FriendListAdapter2;
import oms.mmc.xiuxingzhe.bean.BaseEntity;
import oms.mmc.xiuxingzhe.bean.Friend;
import oms.mmc.xiuxingzhe.bean.FriendList;
import callback.CloseListener;
import oms.mmc.xiuxingzhe.core.MessageData;
import oms.mmc.xiuxingzhe.core.Navigator;
import oms.mmc.xiuxingzhe.util.BitmapManager;

public class FriendSearchFragment extends BaseListFragment implements CloseListener {
    private BitmapManager imageCache;
    /**
     * Empty until onCreate reads the argument; an empty keyword switches createErrorView to the
     * search-tip text.
     */
    private String searchKeyword = "";

    @Override
    public BaseAdapter createAdapter(List data) {
        return new FriendListAdapter2(this, data, R.layout.xiuxing_find_person_listitem, imageCache);
    }

    /**
     * Any exception from searchUsers is wrapped in MessageData instead of being thrown, so the
     * caller gets either the list or the error. skip and take pass through unchanged.
     */
    public MessageData<FriendList> loadPage(int skip, int take, boolean cacheFirst) {
        Logger.d("[search] Get user list. content=" + searchKeyword);
        try {
            FriendList fl = getAppContext().searchUsers(searchKeyword, skip, take, cacheFirst);
            return new MessageData<FriendList>(fl);
        } catch (Exception e) {
            e.printStackTrace();
            return new MessageData<FriendList>(e);
        }

    }

    public void openFriendProfile(int pos, Friend friend) {
        Navigator.openUserCenter(getActivity(), friend.getName(), friend.getNickname());
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        super.onScrollStateChanged(view, scrollState);
        // Only a fling pauses image loading; idle and touch scrolling resume it.
        if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_FLING) {
            imageCache.pause();
        } else {
            imageCache.resume();
        }
    }

    public View createEmptyView(LayoutInflater inflater) {
        return inflater.inflate(R.layout.fragment_friend_swiperefresh, null);
    }

    @Override
    public void onItemClick2(int position, BaseEntity item) {
        // The cast expects every item in this list to be a Friend, as returned by searchUsers.
        openFriendProfile(position, (Friend) item);
    }

    public View createErrorView(LayoutInflater infalter) {

        View vEmpty = infalter.inflate(R.layout.xiuxing_listview_shequ_empty_layout, null);

        TextView textViewGuanZhu = (TextView) vEmpty.findViewById(R.id.xiuxing_listview_empty_text);
        TextView textViewGuangZhuSub = (TextView) vEmpty.findViewById(R.id.xiuxing_listview_empty_text_2);
        TextView textViewGuanZhuGoTo = (TextView) vEmpty.findViewById(R.id.refresh);
        ImageView imageViewGuanZhuIcon = (ImageView) vEmpty.findViewById(R.id.xiuxing_listview_empty_icon);
        imageViewGuanZhuIcon.setBackgroundResource(R.drawable.xiuxing_search_empty_icon_anim);
        AnimationDrawable animationDrawable = (AnimationDrawable) imageViewGuanZhuIcon.getBackground();
        // The animation starts even when the empty-keyword branch below hides the icon.
        animationDrawable.start();
        // The refresh action is always hidden in this view.
        textViewGuanZhuGoTo.setVisibility(View.GONE);
        //设置layout
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        vEmpty.setLayoutParams(params);
        // With no keyword, only the search hint shows, without the subtitle or the icon. With a
        // keyword, the two-line no-result message shows with the animated icon.
        if (searchKeyword.equals("")) {
            textViewGuangZhuSub.setVisibility(View.GONE);
            textViewGuanZhu.setText(getString(R.string.xiuxing_search_tip_result_empty));
            imageViewGuanZhuIcon.setVisibility(View.GONE);
        } else {

            textViewGuanZhu.setText(getString(R.string.xiuxing_search_result_empty_1));
            textViewGuangZhuSub.setVisibility(View.VISIBLE);
            textViewGuangZhuSub.setText(getString(R.string.xiuxing_search_result_empty_2));
        }

        textViewGuanZhu.setGravity(Gravity.CENTER);
        // Returned hidden; it shows only when other code changes its visibility.
        vEmpty.setVisibility(View.GONE);
        return vEmpty;
    }

    public void onClose() {
        // Closing starts the next page load through the base class.
        loadNextPage();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The cache is fetched before super.onCreate so that createAdapter, which passes it on,
        // gets a non-null cache if the base class builds the adapter during that call.
        imageCache = getImageCache();
        imageCache.setTaskStackEnabled(true);
        super.onCreate(savedInstanceState);
        searchKeyword = getArguments().getString("search_msg");
    }

    @Override
    public void onPause() {
        super.onPause();
        imageCache.pause();
    }


    @Override
    public void onResume() {
        super.onResume();
        imageCache.resume();
    }


}
