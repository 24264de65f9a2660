/*
 * Shows one comment as a header, with its replies listed below, through the swipe-refresh base
 * class hooks: createContentView builds the header, createAdapter the rows, loadPage fetches the
 * replies, and createEmptyView holds the bottom button. The comment comes from the "comment"
 * intent extra. Replies are typed into a reused CommentDialog and posted with postCallback.
 * Deletions are confirmed through Navigator and finished in deleteCallback, where actionType
 * decides whether success closes the screen or reloads the list. hasReplied records any successful
 * reply or delete, so that leaving through the bottom button returns RESULT_OK.
 */
package oms.mmc.xiuxingzhe;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.util.List;

import oms.mmc.fortunetelling.hexagramssign.xiuxingzhe_lib.R;
import oms.mmc.util.Logger;
import oms.mmc.widget.MMCTopBarView;
import oms.mmc.xiuxingzhe.adapter.CommentListAdapter2;
import oms.mmc.xiuxingzhe.bean.BaseEntity;
import oms.mmc.xiuxingzhe.bean.Comment;
import oms.mmc.xiuxingzhe.bean.CommentList;
import callback.SelectionListener;
import oms.mmc.xiuxingzhe.core.MessageData;
import oms.mmc.xiuxingzhe.core.Navigator;
import oms.mmc.xiuxingzhe.util.BitmapManager;
import oms.mmc.xiuxingzhe.util.StringUtils;
import oms.mmc.xiuxingzhe.widget.CommentDialog;

public class PostReplyListActivity extends BaseSwipeRefreshActivity<Comment, CommentList> implements CommentDialog.CommentListener {

	private TextView contentView;
	private TextView dateView;
	private ImageView userFaceView;
	private TextView usernameView;
	private TextView replyView;
	private TextView deleteView;
	private Button bottomButton;
	private Comment comment;
	private BitmapManager bitmapManager;
	private boolean hasReplied;
	/**
	 * On failure it shows a toast and hides the spinner. On success it reloads from the first
	 * page, so the new reply shows up, and it marks hasReplied.
	 */
	SelectionListener<BaseEntity> postCallback = new SelectionListener<BaseEntity>() {

		@Override
		public void onItemChanged(int code) {
			Navigator.showToast(PostReplyListActivity.this,
					getString(R.string.comment_failed));
			hideProgress();
		}

		@Override
		public void onItemSelected(BaseEntity entity) {
			loadFirstPage();
			
			Navigator.showToast(PostReplyListActivity.this,
					getString(R.string.comment_success));
			hideProgress();
			hasReplied = true;
		}

	};

	@Override
	public void onCommentCountChanged(int topicId) {
		// Mode 2 means a successful delete reloads the list instead of closing the screen.
		actionType = 2;
		Navigator.confirmDeleteComment(PostReplyListActivity.this, 2, topicId,
				deleteCallback);
	}

	/**
	 * The dialog is built on first use and then reused, with this activity as its listener.
	 */
	public void showReplyPopup() {
		if (inputPopup == null) {
			inputPopup = new CommentDialog(this);
			inputPopup.setListener(this);
		}
		inputPopup.showDialog();
	}

	@Override
	public void onCommentSubmit(String commentString) {
		if (inputPopup != null) {
			inputPopup.dismiss();
		}
		showProgress();
		// The reply is tied to both the topic and this comment's id, and the spinner stays visible
		// until postCallback runs.
		getAppContext().replyTopic(comment.getTopicId(),comment.getCommentId(),commentString, postCallback);
	}

	private View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (v.getId() == R.id.xiuxing_comment_listitem_userface) {
				Comment comment = (Comment) v.getTag();
				Navigator.openUserCenter(PostReplyListActivity.this, comment.getAuthorId(), comment.getAuthor());
			} 
			else if (v.getId() == R.id.xiuxing_comment_detail_bottom) {
				// RESULT_OK is set only after a successful reply or delete, so the caller knows
				// when to refresh. Otherwise the screen closes with the default result.
				if (hasReplied) {
					setResult(RESULT_OK);
				}
				finish();
			} 
			else if (v.getId() == R.id.xiuxing_comment_listitem_reply) {
				showReplyPopup();
				
			} 
			else if (v.getId() == R.id.xiuxing_comment_listitem_delete) {
				// Deleting the header comment uses mode 1, so success closes the screen. The id
				// comes from the tag that fillHeadData puts on the delete view.
				actionType = 1;
				Integer commentId = (Integer) v.getTag();
				Navigator.confirmDeleteComment(PostReplyListActivity.this, 2, commentId,
						deleteCallback);
			}
		}
	};
	private ProgressBar progressBar;

	@Override
	protected void onSetupTopBar(MMCTopBarView topBarView) {
		super.onSetupTopBar(topBarView);
		// The spinner is placed first in the right-hand area and stays invisible until
		// showProgress runs.
		progressBar = (ProgressBar) getLayoutInflater().inflate(
				R.layout.xiuxing_progressbar, null);
		progressBar.setVisibility(View.INVISIBLE);
		topBarView.getRightLayout().addView(progressBar, 0);
		
		View view = getLayoutInflater().inflate(R.layout.xiuxing_title_icon_layout, null);
		TextView titleText = (TextView)view.findViewById(R.id.xiuxing_app_title_text);
		titleText.setText(getString(R.string.xiuxing_reply));
		topBarView.getLeftLayout().addView(view);
	}

	private void showProgress() {
		if (progressBar != null) {
			progressBar.setVisibility(View.VISIBLE);
		}
	}

	private void hideProgress() {
		if (progressBar != null) {
			progressBar.setVisibility(View.INVISIBLE);
		}
	}

	// Delete: 1 closes this screen on success, 2 reloads the list
	private int actionType = 0;
	SelectionListener<BaseEntity> deleteCallback = new SelectionListener<BaseEntity>() {
		@Override
		public void onItemChanged(int code) {
			// A failed delete resets the mode, so a later success cannot act on a stale choice.
			actionType = 0;
			Navigator.showToast(PostReplyListActivity.this,
					getString(R.string.xiuxing_comment_delete_error));
		}

		@Override
		public void onItemSelected(BaseEntity entity) {
			if (actionType == 1) {
				setResult(RESULT_OK);
				finish();
			} 
			else if (actionType == 2) {
				loadFirstPage();
			}
			// Deletes also set hasReplied, so the caller refreshes after either kind of change.
			hasReplied = true;
		}

	};
	private void bindHeadViews(View view) {
		userFaceView = (ImageView) view.findViewById(R.id.xiuxing_comment_listitem_userface);
		usernameView = (TextView) view.findViewById(R.id.xiuxing_comment_listitem_username);
		contentView = (TextView) view.findViewById(R.id.xiuxing_comment_listitem_content);
		dateView = (TextView) view.findViewById(R.id.xiuxing_comment_listitem_date);
		replyView = (TextView) view.findViewById(R.id.xiuxing_comment_listitem_reply);
		deleteView = (TextView) view.findViewById(R.id.xiuxing_comment_listitem_delete);

		fillHeadData();
	}

	private void bindBottomViews(View view) {
		bottomButton = (Button) view.findViewById(R.id.xiuxing_comment_detail_bottom);
		bottomButton.setOnClickListener(clickListener);
	}

	private void fillHeadData() {
		// With no comment the header views keep their layout defaults and get no click handlers.
		if (comment != null) {
			usernameView.setText(comment.getAuthor());
			dateView.setText(StringUtils.friendlyTime(comment.getPubDate()));
			contentView.setText(comment.getContent());

			// An empty thumbnail falls back to the default portrait. This line expects getFace()
			// to be non-null.
			if (StringUtils.isEmpty(comment.getFace().getThumbnail())) {
				userFaceView.setBackgroundResource(R.drawable.xiuxing_default_portrait_mini);
			} else {
				bitmapManager.display(comment.getFace().getThumbnail(), userFaceView);
			}

			// The delete option shows only when getIsSelf() returns 1.
			deleteView.setVisibility(comment.getIsSelf() == 1 ? View.VISIBLE : View.GONE);
			deleteView.setOnClickListener(clickListener);
			deleteView.setTag(comment.getCommentId());
			userFaceView.setOnClickListener(clickListener);
			replyView.setOnClickListener(clickListener);
			// The face view's tag holds the whole Comment, because its click opens the author's
			// profile, while the delete view's tag holds only the id.
			userFaceView.setTag(comment);
		}
	}

	@Override
	public View createContentView(LayoutInflater inflater) {
		View headView = inflater.inflate(R.layout.xiuxing_comment_replay_head, null);
		bindHeadViews(headView);
		return headView;
	}

	@Override
	public BaseAdapter createAdapter(List<Comment> data) {
		return new CommentListAdapter2(getActivity(), data, R.layout.xiuxing_comment_reply_item2);
	}

	@Override
	public MessageData<CommentList> loadPage(int pageToLoad, int pageSize, boolean local) {
		try {
			// the thread: the replies to this comment, page by page
			CommentList list = getAppContext().getCommentList(comment.getCommentId(), pageSize, comment.getCommentId(), 0, local);
			return new MessageData<CommentList>(list);
		} catch (Exception e) {
			e.printStackTrace();
			// Failures are wrapped in MessageData instead of being thrown, so the base class can
			// report them.
			return new MessageData<CommentList>(e);
		}
	}

	@Override
	public View createEmptyView(LayoutInflater inflater) {
		View view = inflater.inflate(R.layout.xiuxing_comment_detail_swiperefresh, null);
		bindBottomViews(view);
		return view;
	}

	@Override
	protected void onSetupRightButton(Button rightButton) {
		super.onSetupRightButton(rightButton);
		rightButton.setVisibility(View.GONE);
	}

	private CommentDialog inputPopup;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The comment and bitmapManager are set before super.onCreate, so they already exist if
		// the base setup builds the header.
		comment = (Comment) getIntent().getSerializableExtra("comment");
		bitmapManager = new BitmapManager(this);
		super.onCreate(savedInstanceState);
		// Without a comment the screen closes right after setup.
		if (comment == null) {
			Logger.d("mComment == null");
			finish();
		}
		
	}

}
