/*
 * Shows paged post search results for the keyword passed under search_msg, which onCreate copies
 * over the default before loadPage starts calling searchPosts. Opening a result stores it in
 * currentPost, and praiseReceiver, registered in onCreate and removed in onDestroy, writes
 * broadcast praise changes back into that post and redraws the list. createErrorView supplies the
 * no-results view, whose text depends on whether the keyword is empty.
 */
package oms.mmc.xiuxingzhe.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.util.Log;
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
import oms.mmc.xiuxingzhe.adapter.PostListAdapter;
import oms.mmc.xiuxingzhe.bean.BaseEntity;
import oms.mmc.xiuxingzhe.bean.Post;
import oms.mmc.xiuxingzhe.bean.PostList;
import oms.mmc.xiuxingzhe.core.MessageData;
import oms.mmc.xiuxingzhe.core.Navigator;
import oms.mmc.xiuxingzhe.messaging.BroadcastSender;
import oms.mmc.xiuxingzhe.util.BitmapManager;

/**
 * 话题帖子列表
 */
public class SearchPostFragment extends BaseListFragment{

    private PostListAdapter postAdapter;
    private LayoutInflater inflater;
    private BitmapManager imageCache;
    /**
     * Default used only until onCreate replaces it with the argument value.
     */
    private String keyword = "佛";
    private Post currentPost;

    private BroadcastReceiver praiseReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Ignored until a result has been opened, or when the intent carries no extras.
            if (currentPost == null) return;
            Bundle bundle = intent.getExtras();
            if (bundle == null) return;
            currentPost.setIsPraise(bundle.getInt("IsPraise"));
            currentPost.setPraiseCount(bundle.getInt("PraiseCount"));
            List praiseList = (List) bundle.getSerializable("PraiseList");
            currentPost.setPraiseList(praiseList);
            postAdapter.notifyDataSetChanged();
        }
    };

    @Override
    public BaseAdapter createAdapter(List items) {
        // The adapter is kept for praise redraws and for release in onDestroy; imageCache is
        // already set because onCreate assigns it before super.onCreate.
        postAdapter = new PostListAdapter(getActivity(), items, R.layout.xiuxing_post_item, true, imageCache);
        return postAdapter;
    }

    @Override
    public MessageData<PostList> loadPage(int pageIndex, int pagesize, boolean refresh) {
        // Failures come back inside MessageData rather than being thrown, so the base class
        // decides how to show them.
        Log.i("c--","1");
        try {
            PostList data = getAppContext().searchPosts(keyword, pageIndex, pagesize, refresh);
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
        // Image loading pauses during a fling and resumes for any other scroll state.
        if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_FLING) imageCache.pause();
        else imageCache.resume();
    }

    @Override
    public void onItemClick2(int position, BaseEntity data) {
        openPost(position, (Post) data);
    }

    @Override
    public View createErrorView(LayoutInflater inflater) {
        final View emptyView = inflater.inflate(R.layout.xiuxing_listview_shequ_empty_layout, null);
        TextView textView = (TextView) emptyView.findViewById(R.id.xiuxing_listview_empty_text);
        TextView subText = (TextView) emptyView.findViewById(R.id.xiuxing_listview_empty_text_2);
        TextView refreshText = (TextView)emptyView.findViewById(R.id.refresh);
        ImageView imageView = (ImageView) emptyView.findViewById(R.id.xiuxing_listview_empty_icon);

        // The animation is set as the background and started here, so it is already running when
        // the view is made visible.
        imageView.setBackgroundResource(R.drawable.xiuxing_search_empty_icon_anim);
        AnimationDrawable animationDrawable = (AnimationDrawable) imageView.getBackground();
        animationDrawable.start();

        refreshText.setVisibility(View.GONE);

        emptyView.setLayoutParams(
                new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        if(keyword.equals("")) {
            subText.setVisibility(View.GONE);
            textView.setText(getString(R.string.xiuxing_search_tip_result_empty));
            imageView.setVisibility(View.GONE);
        }else {
            textView.setText(getString( R.string.xiuxing_search_result_empty_1));
            subText.setVisibility(View.VISIBLE);
            subText.setText(getString(R.string.xiuxing_search_result_empty_2));
        }

        textView.setGravity(Gravity.CENTER);
        emptyView.setVisibility(View.GONE);
        return emptyView;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        inflater = LayoutInflater.from(getActivity());
        imageCache = this.getImageCache();
        imageCache.setTaskStackEnabled(true);
        super.onCreate(savedInstanceState);
        // Requires arguments to be present; SearchTabFragment hands this page its own arguments
        // bundle, which holds search_msg.
        keyword = this.getArguments().getString("search_msg");
        BroadcastSender.registerPraiseReceiver(getActivity(), praiseReceiver);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases the adapter and unregisters the receiver registered in onCreate.
        postAdapter.release();
        BroadcastSender.unregisterReceiverSafely(getActivity(), praiseReceiver);
    }

    @Override
    public void onPause() {
        super.onPause();
        imageCache.pause();
    }

    @Override
    public void onRefresh() {
        super.onRefresh();
    }

    @Override
    public void onResume() {
        super.onResume();
        imageCache.resume();
    }
}
