/*
 * Lists the users who praised a post, in the swipe-refresh base class's pages. The post arrives in
 * the "post_obj" extra. The top bar shows its praise count, and the header shows its title, which
 * opens the post's detail screen when tapped. Rows are drawn by PraiseListAdapter with a shared
 * BitmapManager, and a long press on a row opens that user's profile. Image loading is paused
 * while the screen is paused or the list is flinging, and resumed otherwise.
 */
package oms.mmc.xiuxingzhe;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import java.util.List;

import oms.mmc.fortunetelling.hexagramssign.xiuxingzhe_lib.R;
import oms.mmc.widget.MMCTopBarView;
import oms.mmc.xiuxingzhe.adapter.PraiseListAdapter;
import oms.mmc.xiuxingzhe.bean.BaseEntity;
import oms.mmc.xiuxingzhe.bean.Post;
import oms.mmc.xiuxingzhe.bean.Praise;
import oms.mmc.xiuxingzhe.bean.PraiseList;
import oms.mmc.xiuxingzhe.core.MessageData;
import oms.mmc.xiuxingzhe.core.Navigator;
import oms.mmc.xiuxingzhe.util.BitmapManager;

public class PraiseListActivity extends BaseSwipeRefreshActivity {

	private Post post;

	private BitmapManager bitmapManager;


	private View.OnClickListener headClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			if (v.getId() == R.id.xiuxing_praise_listview_head_layout) {
				Navigator.openPostDetail(PraiseListActivity.this, post);
			}
		}
	};

	@Override
	public View createContentView(LayoutInflater inflater) {
		View view = inflater.inflate(R.layout.xiuxing_praise_listview_head, null);
		initHeadView(view);
		return view;
	}



	@Override
	protected void onSetupTopBar(MMCTopBarView topBarView) {
		super.onSetupTopBar(topBarView);
		
		View view = LayoutInflater.from(this).inflate(R.layout.xiuxing_title_icon_layout, null);
		TextView titleText = (TextView)view.findViewById(R.id.xiuxing_app_title_text);
		// With no post the title keeps its layout text.
		if (post != null) {
			titleText.setText(String.format(getString(R.string.xiuxing_praise_list_title), post.getPraiseCount()));
		}
		topBarView.getLeftLayout().addView(view);
	}

	@Override
	public BaseAdapter createAdapter(List data) {
		return new PraiseListAdapter(getActivity(), data, R.layout.xiuxing_praise_listview_listitem, bitmapManager);
	}

	@Override
	public void onItemLongClick(int position, BaseEntity entity) {
		// The entity is cast to Praise, so the adapter's rows must hold Praise items.
		openUserProfile(position, (Praise) entity);
	}

	@Override
	public MessageData<PraiseList> loadPage(int pageToLoad, int pageSize, boolean local) {
		try {
			// Each page is requested by post id, page number and page size. Any exception is
			// wrapped in MessageData instead of being thrown.
			PraiseList list = getAppContext().getPraiseList(post.getId(),pageToLoad,pageSize,local);
			return new MessageData<PraiseList>(list);
		} catch (Exception e) {
			e.printStackTrace();
			return new MessageData<PraiseList>(e);
		}
	}

	@Override
	public View createEmptyView(LayoutInflater inflater) {
		View view = inflater.inflate(R.layout.fragment_friend_swiperefresh, null);
		return view;
	}

	@Override
	protected void onSetupRightButton(Button rightButton) {
		super.onSetupRightButton(rightButton);
		rightButton.setVisibility(View.INVISIBLE);
	}

	public void initHeadView(View topView) {
		TextView titleText = (TextView) topView.findViewById(R.id.xiuxing_praise_listview_head_text);
		View headLayout = topView.findViewById(R.id.xiuxing_praise_listview_head_layout);

		// The header becomes clickable only when a post is present, since the listener opens that
		// post.
		if (post != null) {
			titleText.setText(post.getTitle());
			headLayout.setOnClickListener(headClickListener);
		}
	}

	public void openUserProfile(int position, Praise data) {
		Navigator.openUserCenter(this, data.getUserName(), data.getNickName());
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The bitmap manager is fetched before super.onCreate because createAdapter passes it to
		// the adapter.
		bitmapManager = getBitmapManager();
		bitmapManager.setTaskStackEnabled(true);

		// getExtras() must be non-null here, or this line throws.
		post = (Post) getIntent().getExtras().getSerializable("post_obj");

		super.onCreate(savedInstanceState);

	}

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

	@Override
	public void onRefresh() {
		super.onRefresh();
	}

	@Override
	public void onScrollStateChanged(AbsListView listView, int scrollState) {
		super.onScrollStateChanged(listView, scrollState);
		// Loading stops during a fling and resumes once the list is idle or being dragged, so fast
		// scrolls do not queue work for rows that go past.
		if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_FLING) {
			bitmapManager.pause();
		} else {
			bitmapManager.resume();
		}
	}
}
