/*
 * Reply tab page built the same way as the message list, but for comments. loadPage returns the
 * cached CommentList from MessageStats, puts the app context's default comments in front on a
 * default load, and saves it back. A tap marks the cached reply read by position and opens the
 * post or campaign named by the reply's topic id. Rows are drawn by CommentAdapter2, and image
 * loading pauses during flings and while the fragment is paused.
 */
package oms.mmc.xiuxingzhe.fragment;

import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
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
import oms.mmc.xiuxingzhe.bean.BaseEntity;
import oms.mmc.xiuxingzhe.bean.Comment;
import oms.mmc.xiuxingzhe.bean.CommentList;
import oms.mmc.xiuxingzhe.adapter.CommentAdapter2;
import oms.mmc.xiuxingzhe.core.MessageData;
import oms.mmc.xiuxingzhe.core.Navigator;
import oms.mmc.xiuxingzhe.util.BitmapManager;

public class ReplyListFragment extends BaseListFragment
{

	/**
	 * Image loader handed to CommentAdapter2 and paused or resumed by the scroll and lifecycle
	 * handlers.
	 */
	private BitmapManager imageCache;

	/**
	 * Ensures the load in onActivityCreated happens only once per fragment instance.
	 */
	private boolean loaded = false;

	@Override
	public BaseAdapter createAdapter(List dataList)
	{
		return new CommentAdapter2(getActivity(), dataList, R.layout.xiuxing_msg_reply_item, imageCache);
	}

	@Override
	public MessageData<CommentList>  loadPage(final int offset, final int count, final boolean doDefaultLoad)
	{
		// Uses the cached replies, or an empty CommentList when nothing is cached.
		CommentList cacheData = oms.mmc.xiuxingzhe.messaging.MessageStats.getCachedCommentList(getAppContext());
		CommentList newMsgList;
		if (cacheData == null)
		{
			newMsgList = new CommentList();
		}
		else
		{
			newMsgList = cacheData;
		}

		try
		{
			// 如果是自动加载模式，则需要加入默认回复信息
			if (doDefaultLoad)
			{
				// Default comments are inserted at index 0, above the cached replies. A null
				// result from getDefaultComments adds nothing.
				CommentList defaultMsgs = getAppContext().getDefaultComments();
				if (defaultMsgs != null)
				{
					newMsgList.getList().addAll(0, defaultMsgs.getList());
				}

			}

			MessageData<CommentList> ret = new MessageData<CommentList>(newMsgList);

			// 存储回复
			oms.mmc.xiuxingzhe.messaging.MessageStats.saveCommentList(getAppContext(), newMsgList);

			return ret;
		}
		catch (Exception e)
		{
			e.printStackTrace();
			// Any failure while building or saving is returned as a MessageData holding the
			// exception.
			return new MessageData<CommentList>(e);
		}
	}

	public void onReplyClicked(int position, Comment message)
	{
		Logger.d("[msg] current Message= " + message);
		// 将当前回复标记为已读
		if (1 != message.isRead)
		{
			// Only an unread reply changes the cache. The tapped position indexes the cached list
			// directly, that entry's isRead is set to 1, and the list is saved.
			CommentList cacheData = oms.mmc.xiuxingzhe.messaging.MessageStats.getCachedCommentList(getAppContext());
			if (cacheData != null && cacheData.getList().size() != 0)
			{
				cacheData.getList().get(position).isRead = 1;
				oms.mmc.xiuxingzhe.messaging.MessageStats.saveCommentList(getAppContext(), cacheData);
			}
		}
		// 根据不同的消息类型跳转到新的UI界面
		if (message.getType() == 1)
		{
			// Type 1 opens a post and type 2 a campaign, both by the reply's topic id. Other types
			// are only marked read.
			Navigator.openPostDetail(getActivity(), message.getTopicId());
		}
		else if (message.getType() == 2)
		{
			Navigator.openCampaignDetailById(getActivity(), message.getTopicId());
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState)
	{
		super.onScrollStateChanged(view, scrollState);
		// Pauses image loading while flinging and resumes it for idle or touch scrolling.
		if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_FLING)
		{
			imageCache.pause();
		}
		else
		{
			imageCache.resume();
		}
	}

	@Override
	public void onItemClick2(int position, BaseEntity entity)
	{
		onReplyClicked(position, (Comment) entity);
	}

	@Override
	public View createErrorView(LayoutInflater inflater)
	{
		View view = inflater.inflate(R.layout.xiuxing_listview_empty_layout, null);
		TextView emptyText = (TextView) view.findViewById(R.id.xiuxing_listview_empty_text);
		TextView emptyText2 = (TextView) view.findViewById(R.id.xiuxing_listview_empty_text_2);
		Button button = (Button) view.findViewById(R.id.refresh);
		ImageView icon = (ImageView) view.findViewById(R.id.xiuxing_listview_empty_icon);
		// The error view fills its parent, shows the "no replies" texts, hides the refresh button
		// and starts out GONE.
		view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
		emptyText.setText(getString(R.string.xiuxing_list_empty_reply));
		emptyText2.setText(getString(R.string.xiuxing_list_empty_reply2));
		emptyText.setGravity(Gravity.CENTER);
		button.setVisibility(View.GONE);
		icon.setBackgroundResource(R.drawable.xiuxing_listview_empty_icon2);
		view.setVisibility(View.GONE);
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);
		if (!loaded)
		{
			loaded = true;
			loadNextPage();
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		// Assigned before super.onCreate so that createAdapter and the scroll and lifecycle
		// handlers find it set.
		this.imageCache = getImageCache();
		this.imageCache.setTaskStackEnabled(true);
		super.onCreate(savedInstanceState);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{

		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onPause()
	{
		super.onPause();
		this.imageCache.pause();
	}

	@Override
	public void onResume()
	{
		super.onResume();
		// Each resume reloads the page from the cache before image loading resumes.
		loadNextPage();
		this.imageCache.resume();
	}
}
