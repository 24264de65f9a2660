/*
 * Gives the base swipe-refresh list screen what it needs for one user's posts. createAdapter
 * builds the list adapter with image loading, loadPage fetches a page of posts for the username,
 * and onItemClick2 opens the tapped post's detail screen.
 */
package oms.mmc.xiuxingzhe;

import android.os.Bundle;
import android.widget.BaseAdapter;

import java.util.List;

import oms.mmc.fortunetelling.hexagramssign.xiuxingzhe_lib.R;
import oms.mmc.xiuxingzhe.adapter.PostListAdapter;
import oms.mmc.xiuxingzhe.bean.Post;
import oms.mmc.xiuxingzhe.bean.PostList;
import oms.mmc.xiuxingzhe.core.MessageData;
import oms.mmc.xiuxingzhe.core.Navigator;

/**
 * The posts of one user (extra "username"), newest first; a tap opens the post.
 */
public class UserPostActivity extends BaseSwipeRefreshActivity<Post, PostList> {
    private String username;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Read before super.onCreate, so username is already set if the base class starts loading
        // during its own onCreate.
        username = getIntent().getStringExtra("username");
        super.onCreate(savedInstanceState);
        setTitle(R.string.xiuxing_user_posts_title);
    }

    @Override
    public BaseAdapter createAdapter(List<Post> list) {
        return new PostListAdapter(this, list, R.layout.xiuxing_post_item, true, getBitmapManager());
    }

    @Override
    public MessageData<PostList> loadPage(int timestamp, int page, boolean fresh) {
        try {
            // Passes 0 first and the username second, forwarding the base class's timestamp, page
            // and fresh values unchanged.
            return new MessageData<PostList>(getAppContext().getPostList(0, username, timestamp, page, fresh));
        } catch (Exception e) {
            // Any failure is returned inside the MessageData instead of thrown, leaving the caller
            // to handle it.
            return new MessageData<PostList>(e);
        }
    }

    @Override
    public void onItemClick2(int position, Post post) {
        Navigator.openPostDetail(this, post);
    }
}
