/*
 * Shows one comment, taken from the "comment" intent extra, as a header above a pull-to-refresh
 * list of its replies, and lets the user answer it or delete it or a reply. Replies are sent
 * through AppContext.replyCampaign with replyListener. Deletions go through
 * Navigator.confirmDeleteComment with deleteListener, which reads the pendingAction field to
 * decide whether to close the screen or reload the list. A successful reply or delete sets
 * replied, so leaving through the bottom button then returns result code 101. The top-bar progress
 * bar is shown when a reply is submitted and hidden once replyListener gets either outcome.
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
import oms.mmc.xiuxingzhe.adapter.ReplyAdapter;
import oms.mmc.xiuxingzhe.bean.BaseEntity;
import oms.mmc.xiuxingzhe.bean.Comment;
import oms.mmc.xiuxingzhe.bean.CommentList;
import callback.SelectionListener;
import oms.mmc.xiuxingzhe.core.AppContext;
import oms.mmc.xiuxingzhe.core.MessageData;
import oms.mmc.xiuxingzhe.core.Navigator;
import oms.mmc.xiuxingzhe.util.BitmapManager;
import oms.mmc.xiuxingzhe.util.StringUtils;
import oms.mmc.xiuxingzhe.widget.CommentDialog;

public class CampaignReplyListActivity extends
		BaseSwipeRefreshActivity<Comment, CommentList> implements
		CommentDialog.CommentListener {
	/**
	 * The comment whose replies are listed; its comment id keys both the reply page requests and
	 * new replies, and it is null only when the intent lacked the extra.
	 */
	private Comment comment;

	private ImageView userFaceView;
	private TextView usernameView;
	private TextView contentView;
	private TextView dateView;
	private TextView replyView;
	private TextView deleteView;

	private BitmapManager bitmapManager;

	private Button bottomButton;
	private ProgressBar progressBar;

	private CommentDialog replyDialog;

	/**
	 * Becomes true after a successful reply or delete and is never reset, so from then on the
	 * bottom button hands result 101 back to the caller.
	 */
	private boolean replied;

	private View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {

			if (view.getId() == R.id.xiuxing_comment_listitem_userface) {

				// The tag is the header Comment itself, set in fillCommentViews.
				final Comment track = (Comment) view.getTag();

				// 会员ID
				Navigator.openUserCenter(CampaignReplyListActivity.this,
						track.getAuthorId(), track.getAuthor());

			} else if (view.getId() == R.id.xiuxing_comment_detail_bottom) {

				if (replied) {
					setResult(101);
				}

				finish();

			} else if (view.getId() == R.id.xiuxing_comment_listitem_reply) {

				showReplyDialog();

			} else if (view.getId() == R.id.xiuxing_comment_listitem_delete) {

				// Marks the header itself as the delete target, so a confirmed delete finishes the
				// screen instead of reloading.
				pendingAction = 1;
				// The delete view's tag is the header comment id, boxed as an Integer by
				// fillCommentViews.
				int commentId = (Integer) view.getTag();

				Navigator.confirmDeleteComment(
						CampaignReplyListActivity.this,
						1, commentId, deleteListener);
			}
		}
	};

	/** 1: the header comment is being deleted, 2: a reply is being deleted */
	private int pendingAction = 0;
	SelectionListener<BaseEntity> deleteListener = new SelectionListener<BaseEntity>() {

		@Override
		public void onItemSelected(BaseEntity item) {
			// Case 1 closes with result 101 because the header comment was deleted; case 2 only
			// reloads the first page of replies; any other value does neither.
			if (pendingAction == 1) {
				setResult(101);
				finish();
			} else if (pendingAction == 2) {
				loadFirstPage();
			}
			replied = true;
		}

		@Override
		public void onItemChanged(int error) {
			// Clearing pendingAction on failure leaves no stale target behind for the next
			// confirmation.
			pendingAction = 0;
			Navigator
					.showToast(CampaignReplyListActivity.this,
							getString(R.string.xiuxing_comment_delete_error));
		}
	};

	SelectionListener<BaseEntity> replyListener = new SelectionListener<BaseEntity>() {
		@Override
		public void onItemSelected(BaseEntity item) {
			// The request may complete after the user has left, so toasts and view updates are
			// skipped once the activity is finishing.
			if (isFinishing()) {
				return;
			}

			// Reloads from the first page so the new reply appears in the list.
			loadFirstPage();

			Navigator.showToast(CampaignReplyListActivity.this,
					getString(R.string.comment_success));
			replied = true;

			hideProgress();
		}

		@Override
		public void onItemChanged(int error) {
			if (isFinishing()) {
				return;
			}

			Navigator.showToast(CampaignReplyListActivity.this,
					getString(R.string.comment_failed));
			hideProgress();
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The comment and bitmapManager are set before super.onCreate because fillCommentViews and
		// loadPage read both; a missing "comment" extra ends the activity.
		comment = (Comment) getIntent().getSerializableExtra("comment");
		bitmapManager = new BitmapManager(getActivity());
		super.onCreate(savedInstanceState);
		if (comment == null) {
			Logger.d("--->comment is null");
			finish();
		}
	}

	/**
	 * Caches the header's views from the inflated layout and fills them at once; fillCommentViews
	 * needs these fields set first.
	 */
	private void bindHeaderViews(View view) {
		userFaceView = (ImageView) view
				.findViewById(R.id.xiuxing_comment_listitem_userface);
		usernameView = (TextView) view
				.findViewById(R.id.xiuxing_comment_listitem_username);
		contentView = (TextView) view
				.findViewById(R.id.xiuxing_comment_listitem_content);
		dateView = (TextView) view
				.findViewById(R.id.xiuxing_comment_listitem_date);
		replyView = (TextView) view
				.findViewById(R.id.xiuxing_comment_listitem_reply);
		deleteView = (TextView) view
				.findViewById(R.id.xiuxing_comment_listitem_delete);

		fillCommentViews();
	}

	private void bindBottomButton(View view) {
		bottomButton = (Button) view
				.findViewById(R.id.xiuxing_comment_detail_bottom);
		bottomButton.setOnClickListener(clickListener);
	}

	/**
	 * 显示刷新按钮状态
	 */
	private void showProgress() {
		// progressBar is created in onSetupTopBar and stays null before that, hence the check here
		// and in hideProgress.
		if (progressBar != null)
			progressBar.setVisibility(View.VISIBLE);
	}

	/**
	 * 隐藏刷新按钮状态
	 */
	private void hideProgress() {
		if (progressBar != null)
			progressBar.setVisibility(View.INVISIBLE);
	}

	private void fillCommentViews() {
		if (comment == null) {
			return;
		}

		usernameView.setText(comment.getAuthor());
		dateView.setText(StringUtils.formatDate(comment.getPubDate()));
		contentView.setText(comment.getContent());
		// A comment with an empty thumbnail gets the built-in portrait; otherwise BitmapManager
		// loads the image into the view.
		if (StringUtils.isEmpty(comment.getFace().getThumbnail())) {
			userFaceView.setBackgroundResource(R.drawable.xiuxing_default_portrait_mini);
		} else {
			bitmapManager.display(comment.getFace().getThumbnail(),
					userFaceView);
		}
		// Delete is offered only when isSelf equals 1; any other value uses GONE so the view takes
		// no space.
		deleteView.setVisibility(comment.getIsSelf() == 1 ? View.VISIBLE
				: View.GONE);
		deleteView.setOnClickListener(clickListener);
		deleteView.setTag(comment.getCommentId());
		userFaceView.setOnClickListener(clickListener);
		replyView.setOnClickListener(clickListener);
		userFaceView.setTag(comment);

	}

	/**
	 * 评论区创建
	 */
	@Override
	public BaseAdapter createAdapter(List<Comment> data) {

		return new ReplyAdapter(getActivity(), data,
				R.layout.xiuxing_comment_reply_item2);
	}

	/**
	 * 评论内容 数据源
	 */
	@Override
	public MessageData<CommentList> loadPage(int position, int count,
			boolean refresh) {
		// The position argument is not passed on; any exception is returned inside the MessageData
		// rather than thrown.
		try {
			// the thread: the replies to this comment, page by page
			CommentList list = getAppContext().getCommentList(
					comment.getCommentId(), count, comment.getCommentId(), 0, refresh);
			return new MessageData<CommentList>(list);
		} catch (Exception ex) {
			ex.printStackTrace();
			return new MessageData<CommentList>(ex);
		}
	}

	@Override
	public View createEmptyView(LayoutInflater inflater) {
		// The empty-state layout carries the bottom button, so it is wired here rather than with
		// the header.
		View head = inflater.inflate(
				R.layout.xiuxing_comment_detail_swiperefresh, null);
		bindBottomButton(head);
		return head;
	}

	/**
	 * 评论区内容
	 */
	@Override
	public View createContentView(LayoutInflater inflater) {
		View head = inflater
				.inflate(R.layout.xiuxing_comment_replay_head, null);

		bindHeaderViews(head);
		return head;

	}

	@Override
	protected void onSetupTopBar(MMCTopBarView topBar) {
		super.onSetupTopBar(topBar);

		// Added at index 0 so it sits before the other views in the right area; INVISIBLE keeps
		// its space reserved while hidden.
		progressBar = (ProgressBar) getLayoutInflater().inflate(
				R.layout.xiuxing_progressbar, null);
		progressBar.setVisibility(View.INVISIBLE);
		topBar.getRightLayout().addView(progressBar, 0);

		View v = LayoutInflater.from(this).inflate(
				R.layout.xiuxing_title_icon_layout, null);
		TextView tvTitle = (TextView) v.findViewById(R.id.xiuxing_app_title_text);
		tvTitle.setText(R.string.xiuxing_reply);
		topBar.getLeftLayout().addView(v);
	}

	@Override
	protected void onSetupRightButton(Button rightView) {
		super.onSetupRightButton(rightView);

		// The right button is hidden on this screen.
		rightView.setVisibility(View.GONE);
	}

	@Override
	public void onCommentSubmit(String content) {
		// The dialog is dismissed before sending so it does not stay open while the request runs.
		if (replyDialog != null) {
			replyDialog.dismiss();
		}
		showProgress();

		AppContext appContext = (AppContext) getApplication();
		// The reply is attached to the header's topic id and comment id, and replyListener reports
		// the outcome.
		appContext.replyCampaign(comment.getTopicId(),
				comment.getCommentId(), content, replyListener);
	}

	@Override
	public void onCommentCountChanged(int commentId) {
		// Marks a reply, not the header, as the delete target, so a confirmed delete reloads the
		// list instead of finishing.
		pendingAction = 2;
		Navigator.confirmDeleteComment(this,
				1, commentId, deleteListener);
	}

	public void showReplyDialog() {
		// One dialog is created lazily and reused for later replies, with this activity as its
		// CommentListener.
		if (replyDialog == null) {
			replyDialog = new CommentDialog(this);
			replyDialog.setListener(this);
		}
		replyDialog.showDialog();
	}
}
