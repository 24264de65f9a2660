/*
 * Shows the home feed, a mixed list of posts, circles and campaigns that the base list class loads
 * page by page, and opens the matching screen on a click. The last opened post is kept in
 * selectedPost. A praise broadcast, registered in onCreate and removed in onDestroy, copies the
 * new praise state onto that post and refreshes the adapter. The image cache is paused during
 * flings and while the fragment is paused.
 */
package oms.mmc.xiuxingzhe.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;

import com.umeng.analytics.MobclickAgent;

import java.util.List;

import oms.mmc.fortunetelling.hexagramssign.xiuxingzhe_lib.R;
import oms.mmc.xiuxingzhe.adapter.HomeAdapter;
import oms.mmc.xiuxingzhe.bean.BaseEntity;
import oms.mmc.xiuxingzhe.bean.Campaign;
import oms.mmc.xiuxingzhe.bean.Circle;
import oms.mmc.xiuxingzhe.bean.HomeItem;
import oms.mmc.xiuxingzhe.bean.HomeList;
import oms.mmc.xiuxingzhe.bean.Post;
import oms.mmc.xiuxingzhe.core.MessageData;
import oms.mmc.xiuxingzhe.core.Navigator;
import oms.mmc.xiuxingzhe.messaging.BroadcastSender;
import oms.mmc.xiuxingzhe.util.BitmapManager;

public class HomeFeedFragment extends BaseListFragment {
    private BitmapManager imageCache;
    private HomeAdapter homeAdapter;
    /**
     * Set only when a post item (type 1) is clicked. Clicks on other types leave it unchanged, so
     * later praise broadcasts keep updating the last opened post.
     */
    private Post selectedPost;
    private BroadcastReceiver postReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Nothing to update until a post has been opened, or when the broadcast carries no
            // extras.
            if (null == selectedPost) {
                return;
            }
            Bundle bundle = intent.getExtras();
            if (null == bundle) {
                return;
            }
            // Reads "IsPraise", "PraiseCount" and "PraiseList"; a missing int key reads as 0 from
            // the Bundle.
            selectedPost.setIsPraise(bundle.getInt("IsPraise"));
            selectedPost.setPraiseCount(bundle.getInt("PraiseCount"));
            selectedPost.setPraiseList((List) bundle.getSerializable("PraiseList"));
            // Redraws the list so the changed praise state shows.
            homeAdapter.notifyDataSetChanged();
        }
    };

    @Override
    public BaseAdapter createAdapter(List data) {
        // Kept in a field so the praise receiver can notify it.
        homeAdapter = new HomeAdapter(getActivity(), data, imageCache);
        return homeAdapter;
    }

    /**
     * Exceptions are wrapped in MessageData rather than thrown, so the base class receives either
     * the page or the error.
     */
    public MessageData<HomeList> loadPage(int pageIndex, int pageSize, boolean cacheFirst) {
        try {
            HomeList homeData = getAppContext().getHomeList(pageIndex, pageSize, cacheFirst);
            return new MessageData<HomeList>(homeData);
        } catch (Exception e) {
            e.printStackTrace();
            return new MessageData<HomeList>(e);
        }


    }

    public void onHomeItemClick(int pos, HomeItem homeItem) {
        // Type codes: 4 is a campaign, 1 a post and 3 a circle. Type 2 has no action, and any
        // other value falls through with no effect.
        if (4 == homeItem.getType()) {
            //活动
            MobclickAgent.onEvent(getActivity(), "shouyeqita", "活动点击");
            Campaign campaign = homeItem.getCampaign();
            Navigator.openCampaignDetail(getActivity(), campaign);
        } else if (1 == homeItem.getType()) {
            //好友动态
            MobclickAgent.onEvent(getActivity(), "shouyeqita", "好友动态的点击");
            selectedPost = homeItem.getPost();
            Navigator.openPostDetail(getActivity(), selectedPost);
        } else if (2 == homeItem.getType()) {
        } else if (3 == homeItem.getType()) {
            //感兴趣的圈子
            MobclickAgent.onEvent(getActivity(), "shouyeqita", "感兴趣的圈子点击");
            Circle circle = homeItem.getCircle();
            Navigator.openCirclePosts(getActivity(), circle);

        }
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

    @Override
    public void onItemClick2(int position, BaseEntity item) {
        onHomeItemClick(position, (HomeItem) item);
    }

    public View createErrorView(LayoutInflater inflater) {
        // A plain full-size empty layout with its default content, returned hidden.
        View vEmpty = inflater.inflate(R.layout.xiuxing_listview_shequ_empty_layout, null);

        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        vEmpty.setLayoutParams(params);


        vEmpty.setVisibility(View.GONE);
        return vEmpty;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Set before super.onCreate so that createAdapter can pass the cache on if the base class
        // builds the adapter during that call.
        imageCache = getImageCache();
        imageCache.setTaskStackEnabled(true);
        super.onCreate(savedInstanceState);
        BroadcastSender.registerPraiseReceiver(getActivity(), postReceiver);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        BroadcastSender.unregisterReceiverSafely(getActivity(), postReceiver);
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
