/*
 * Shows the user's favorited posts as a paged list on top of BaseListFragment. loadPage fetches
 * each page through the app context and wraps either the result or the caught exception in
 * MessageData. createAdapter builds a PostAdapter that shares this fragment's image cache. Tapping
 * a row records the post as selectedPost and opens its detail, and later praise broadcasts update
 * that post object in place. Long-pressing asks for confirmation, then toggles the favorite off
 * and reloads through loadNextPage. If the user is not logged in, onCreate starts a login with
 * request code 1234; onActivityResult either reloads the list or closes the activity.
 */
package oms.mmc.xiuxingzhe.fragment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import java.util.List;

import oms.mmc.fortunetelling.hexagramssign.xiuxingzhe_lib.R;
import oms.mmc.xiuxingzhe.adapter.PostAdapter;
import oms.mmc.xiuxingzhe.bean.BaseEntity;
import oms.mmc.xiuxingzhe.bean.FavoriteAction;
import oms.mmc.xiuxingzhe.bean.Post;
import oms.mmc.xiuxingzhe.bean.PostList;
import callback.SelectionListener;
import oms.mmc.xiuxingzhe.core.MessageData;
import oms.mmc.xiuxingzhe.core.Navigator;
import oms.mmc.xiuxingzhe.core.UserManager;
import oms.mmc.xiuxingzhe.messaging.BroadcastSender;
import oms.mmc.xiuxingzhe.util.BitmapManager;
import oms.mmc.xiuxingzhe.widget.CustomDialog;

/**
 * 收藏列表页面
 */
public class FavoritePostFragment extends BaseListFragment {
	
	/**
	 * The post most recently opened from this list. Praise broadcasts are applied to this object
	 * only, and they are ignored while it is still null because no post has been opened yet.
	 */
	private Post selectedPost;

	/**
	 * Shared with the PostAdapter. Image loading is paused during flings and while the fragment is
	 * paused, and resumed otherwise.
	 */
	private BitmapManager imageCache;

	/**
	 * Kept from createAdapter so the praise receiver can call notifyDataSetChanged after it
	 * changes selectedPost.
	 */
	private BaseAdapter adapter;
	
	private BroadcastReceiver praiseReceiver = new BroadcastReceiver() {
		
		@Override
		public void onReceive(Context context, Intent intent) {
			
			// Ignores broadcasts that arrive before the user has opened any post from this list.
			if ( selectedPost == null ) return;
			
			Bundle bundle = intent.getExtras();
			
			if ( bundle == null ) return;
			
			// Mutates the selected post in place. Missing int extras read as 0 and a missing list
			// reads as null; notifyDataSetChanged then redraws the rows.
			selectedPost.setIsPraise(bundle.getInt("IsPraise"));
			selectedPost.setPraiseCount(bundle.getInt("PraiseCount"));
			selectedPost.setPraiseList((List)bundle.getSerializable("PraiseList"));
			
			adapter.notifyDataSetChanged();
		}
	};

	/**
	 * Completion callback for toggleFavorite. onItemSelected reloads the list, and the count
	 * passed to onItemChanged is ignored.
	 */
	private SelectionListener<FavoriteAction> favoriteCallback = new SelectionListener<FavoriteAction>() {
		
		@Override
		public void onItemSelected(FavoriteAction item) {
			loadNextPage();
		}
		
		@Override
		public void onItemChanged(int count) {

		}
	};

	public FavoritePostFragment() {
		
	}
	
	public static FavoritePostFragment newInstance() {
		FavoritePostFragment fragment = new FavoritePostFragment();
		return fragment;
	}
	
	@Override
	public BaseAdapter createAdapter(List entites) {
		adapter = new PostAdapter(getActivity(), entites, R.layout.xiuxing_shequ_main_post_item, imageCache);
		return adapter;
	}

	@Override
	public MessageData<PostList> loadPage(int pageNo, int pageSize,
			boolean isRefresh) {
		// Any exception from the fetch is returned inside MessageData instead of being thrown, so
		// the base class gets a page or an error from the same return value.
		try {
			PostList postList = null;
			postList = getAppContext().getFavoriteList(pageNo, pageSize,
					isRefresh);
			return new MessageData<PostList>(postList);
		} catch (Exception e) {
			e.printStackTrace();
			return new MessageData<PostList>(e);
		}
	}

	@Override
	public void onItemLongClick(int position, BaseEntity item) {
		// The cast assumes every entity in this list is a Post.
		confirmRemoveFavorite(position, (Post) item);
	}

	public void openPost(int position, Post post) {
		selectedPost = post;
		Navigator.openPostDetail(getActivity(), post);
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
		openPost(position, (Post) item);
	}

	/**
	 * 删除收藏确认对话框
	 * @param position
	 * @param post
	 */
	public void confirmRemoveFavorite(int position, final Post post) {

		// One listener serves both dialog buttons, and the which argument tells them apart. Cancel
		// does nothing.
		DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {

				switch (which) {
				case DialogInterface.BUTTON_POSITIVE: {
					// Passes the post id and 0 to toggleFavorite. When the toggle reports back
					// through favoriteCallback, the list reloads.
					getAppContext().toggleFavorite(getAppContext(), post.getId(), 0, favoriteCallback );
					break;
				}
				case DialogInterface.BUTTON_NEGATIVE: {
					break;
				}
				}
			}
		};

		new CustomDialog.Builder(getActivity()).setTitle(R.string.xiuxing_hint)
				.setMessage(R.string.xiuxing_delete_favorite_post)
				.setPositiveButton(R.string.xiuxing_confirm, dialogClickListener)
				.setNegativeButton(R.string.xiuxing_cancel, dialogClickListener).show();
	}

	@Override
	public View createErrorView(LayoutInflater inflater) {
		// The view is inflated with no parent, so fill-parent layout params are set explicitly. It
		// shows the empty-favorites texts, hides the refresh button and starts out GONE.
		View errorView = inflater.inflate(R.layout.xiuxing_listview_empty_layout, null);
		TextView emptyView = (TextView) errorView.findViewById(R.id.xiuxing_listview_empty_text);
		TextView emptyView2 = (TextView) errorView.findViewById(R.id.xiuxing_listview_empty_text_2);
		Button refreshBtn = (Button) errorView.findViewById(R.id.refresh);
		errorView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		emptyView.setText(getString(R.string.xiuxing_list_empty_favorite));
		emptyView2.setText(getString(R.string.xiuxing_list_empty_favorite2));
		refreshBtn.setVisibility(View.GONE);
		emptyView.setGravity(Gravity.CENTER);
		errorView.setVisibility(View.GONE);
		return errorView;
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		switch (requestCode) {
		// 1234 is the request code used for the login started in onCreate.
		case 1234:
			if (resultCode == Activity.RESULT_OK) {
				loadNextPage();
			} else {
				// If the login is not confirmed with RESULT_OK, the host activity is closed.
				getActivity().finish();
			}
		}
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Assigned before super.onCreate, so the cache is already set if the base class reaches
		// createAdapter during its own onCreate.
		imageCache = getImageCache();
		imageCache.setTaskStackEnabled(true);
		
		super.onCreate(savedInstanceState);
		
		// The first page is requested whether or not the user is logged in; a logged-out user then
		// also gets a toast and the login screen.
		loadNextPage();
		if ( !UserManager.getInstance().isLoggedIn() ) {
			Toast.makeText(getActivity(), R.string.xiuxing_login_request_tips, Toast.LENGTH_SHORT).show();
			UserManager.startLoginForResultFromFragment(this, 1234);
		}
		
		// Registered here and unregistered in onDestroy, so praise updates keep arriving while the
		// fragment sits paused behind the detail screen.
		BroadcastSender.registerPraiseReceiver(getActivity(), praiseReceiver);
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		BroadcastSender.unregisterReceiverSafely(getActivity(), praiseReceiver);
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
