/*
 * Binds a list of Comment objects to rows inflated from a caller-supplied layout, and reuses rows
 * through a view holder kept as each row's tag. Each row shows the author's avatar, name,
 * formatted date and content, a flag when the author type is 2, and a delete button on the user's
 * own comments. Below these it adds one inflated sub-view for each reply. One shared click
 * listener picks its action by the clicked view's id and reads the Comment or comment id that
 * getView stored in that view's tag. Reply and delete clicks go to the hosting context, which must
 * implement SizeListener and CommentDialog.CommentListener.
 */
package oms.mmc.xiuxingzhe.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

import oms.mmc.fortunetelling.hexagramssign.xiuxingzhe_lib.R;
import oms.mmc.xiuxingzhe.bean.Comment;
import oms.mmc.xiuxingzhe.bean.Reply;
import callback.SizeListener;
import oms.mmc.xiuxingzhe.core.Navigator;
import oms.mmc.xiuxingzhe.util.BitmapManager;
import oms.mmc.xiuxingzhe.util.StringUtils;
import oms.mmc.xiuxingzhe.view.SpanHelper;
import oms.mmc.xiuxingzhe.widget.CommentDialog;

/**
 * 评论数据列表绑定
 */
public class CommentListAdapter extends BaseAdapter {

	/**
	 * The caller's list is used directly, so the caller must call notifyDataSetChanged after
	 * changing it.
	 */
	private List<Comment> comments;
	private LayoutInflater inflater;
	private int layoutResId;
	private Context context;
	/**
	 * Decoded once here and passed to BitmapManager as the fallback bitmap for every remote
	 * avatar, so rows never decode it again.
	 */
	private Bitmap defaultPortrait;
	private BitmapManager bitmapManager;

	public CommentListAdapter(Context context, List<Comment> comments, int layoutResId, BitmapManager bitmapManager) {
		this.context = context;
		this.inflater = LayoutInflater.from(context);
		this.layoutResId = layoutResId;
		this.comments = comments;
		this.defaultPortrait = BitmapFactory.decodeResource(context.getResources(), R.drawable.xiuxing_default_portrait_mini);
		this.bitmapManager = bitmapManager;
	}

	public Comment getComment(int position){
		return comments.get(position);
	}
	
	@Override
	public int getCount() {
		return comments.size();
	}

	@Override
	public Object getItem(int position) {
		return getComment(position);
	}

	@Override
	public long getItemId(int position) {
		// The row id is the position itself, so ids shift whenever items are inserted or removed
		// ahead of a row.
		return position;
	}


	/**
	 * One listener serves every row, and each branch depends on getView having set the matching
	 * tag type first. Avatar, reply and more carry a Comment, while both kinds of delete button
	 * carry a boxed Integer comment id.
	 */
	private View.OnClickListener itemClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			if (view.getId() == R.id.xiuxing_comment_listitem_userface) {
				Comment comment = (Comment) view.getTag();
				Navigator.openUserCenter(view.getContext(), comment.getAuthorId(), comment.getAuthor());
			}else if(view.getId() == R.id.xiuxing_comment_listitem_reply){
				// The cast throws ClassCastException unless the hosting context implements
				// SizeListener. The comment's topic id and comment id are both handed over.
				Comment item = (Comment) view.getTag();
                ((SizeListener) context).onSizeChanged(item.getTopicId(), item.getCommentId());
			}
			else if(view.getId() == R.id.xiuxing_comment_listitem_more){
				Comment comment = (Comment) view.getTag();
				Navigator.openPostReplies(view.getContext(), comment);
			}
			//评论删除
			else if(view.getId() == R.id.xiuxing_comment_listitem_delete
					||
					view.getId() == R.id.xiuxing_comment_reply_delete){
				// The comment delete button and each reply's delete button both carry an Integer
				// id tag, so one branch handles both. The host must implement
				// CommentDialog.CommentListener.
				int id = (Integer) view.getTag();
				((CommentDialog.CommentListener) context).onCommentCountChanged(id);
			}

		}
	};

	@Override
	public View getView(int pos, View convertView, ViewGroup parent) {
		CommentViewHolder vh = null;
		View convertViews = convertView;
		// A null convertView means a fresh row. It is inflated without a parent and every child
		// lookup is cached once in the holder, so recycled rows skip findViewById.
		if (convertView == null) {
			convertViews = inflater.inflate(layoutResId, null);
			vh = new CommentViewHolder();
			vh.avatar = (ImageView) convertViews.findViewById(R.id.xiuxing_comment_listitem_userface);
			vh.name = (TextView) convertViews.findViewById(R.id.xiuxing_comment_listitem_username);
			vh.date = (TextView) convertViews.findViewById(R.id.xiuxing_comment_listitem_date);
			vh.content = (TextView) convertViews.findViewById(R.id.xiuxing_comment_listitem_content);
			vh.replyButton = (TextView) convertViews.findViewById(R.id.xiuxing_comment_listitem_reply);
			vh.moreButton = (TextView) convertViews.findViewById(R.id.xiuxing_comment_listitem_more);
			vh.repliesLayout = (LinearLayout) convertViews.findViewById(R.id.xiuxing_comment_listitem_relies);
			vh.repliesContainer = convertViews.findViewById(R.id.xiuxing_comment_listitem_relies_layout);
			vh.flagIcon  =(ImageView) convertViews.findViewById(R.id.xiuxing_shequ_main_recom_person_flag);
			vh.deleteButton =  (TextView) convertViews.findViewById(R.id.xiuxing_comment_listitem_delete);
			convertViews.setTag(vh);
		} else {
			vh = (CommentViewHolder) convertView.getTag();
			convertViews = convertView;
		}
		Comment comment = comments.get(pos);
		
		// getFace() must return a non-null object here. An empty thumbnail URL shows the bundled
		// default portrait and starts no network load.
		String faceUrl = comment.getFace().getThumbnail();
		if (StringUtils.isEmpty(faceUrl)) {
			vh.avatar.setImageResource(R.drawable.xiuxing_default_portrait_mini);
		} else {
			bitmapManager.display(faceUrl,vh.avatar, defaultPortrait);
		}
		// Tags and listeners are set again on every bind because a recycled row still carries the
		// previous comment.
		vh.avatar.setTag(comment);
		vh.avatar.setOnClickListener(itemClickListener);
		//reply
		vh.replyButton.setTag(comment);
		vh.replyButton.setOnClickListener(itemClickListener);
		//more
		vh.moreButton.setTag(comment);
		vh.moreButton.setOnClickListener(itemClickListener);
		vh.name.setText(comment.getAuthor());
		vh.date.setText(StringUtils.formatDate(comment.getPubDate()));
		vh.content.setText(comment.getContent());
		// Author type 2 shows the flag and any other value hides it. Setting visibility on both
		// paths clears a flag left over from a recycled row.
		if(comment.getAuthorType() == 2){
			vh.flagIcon.setVisibility(View.VISIBLE);
		}else{
			vh.flagIcon.setVisibility(View.GONE);
		}
		
		if(comment.getIsSelf() == 1){
			vh.deleteButton.setVisibility(View.VISIBLE);
		}else{
			vh.deleteButton.setVisibility(View.GONE);
		}
		vh.deleteButton.setOnClickListener(itemClickListener);
		// This tag must box to an Integer, or the (Integer) cast in the click listener fails.
		vh.deleteButton.setTag(comment.getCommentId());

		
		// Replies are rebuilt from scratch on each bind. Clearing first stops a recycled row from
		// showing the previous comment's replies, and both reply containers stay hidden when there
		// are none.
		vh.repliesLayout.setVisibility(View.GONE);
		vh.repliesLayout.removeAllViews();
		vh.repliesContainer.setVisibility(View.GONE);
		
		// getReplies() must not be null. Each reply inflates a new sub-view on every bind, so a
		// comment with three replies adds three children each time the row is drawn.
		if(comment.getReplies().size() > 0){
			for(Reply reply : comment.getReplies()){
				View convertViewss = inflater.inflate(R.layout.xiuxing_comment_reply_item_5, null);
				TextView reply_item_content = (TextView) convertViewss.findViewById(R.id.xiuxing_comment_reply);
				TextView reply_item_delete = (TextView) convertViewss.findViewById(R.id.xiuxing_comment_reply_delete);

				SpanHelper spanHelper = new SpanHelper(context);
				// The reply's author, an empty second argument, content and publish date go into
				// one spanned line. The link-supporting movement method below lets any clickable
				// spans in it respond to taps.
				SpannableStringBuilder ssbDoings = spanHelper.buildCommentLine(reply.rauthor, "", reply.getRcontent(), reply.getRpubDate(), false);
				// 支持链接点击
				reply_item_content.setMovementMethod(LinkMovementMethod.getInstance());
				reply_item_content.setText(ssbDoings);

				//删除评论
				if(reply.getIsSelf() == 1){
					reply_item_delete.setVisibility(View.VISIBLE);
				}else{
					reply_item_delete.setVisibility(View.GONE);
				}

				reply_item_delete.setOnClickListener(itemClickListener);
				// A reply's delete button carries the reply's own comment id, so the host receives
				// that id and not the parent comment's.
				reply_item_delete.setTag(reply.getCommentId());
				vh.repliesLayout.addView(convertViewss);
			}
			vh.repliesLayout.setVisibility(View.VISIBLE);
			vh.repliesContainer.setVisibility(View.VISIBLE);
		}
		return convertViews;
	}
	
	/**
	 * Caches the child views found once per inflated row. flagIcon is private, but the enclosing
	 * adapter can still reach it as a nested class.
	 */
	static class CommentViewHolder {
		public ImageView avatar;
		public TextView name;
		public TextView date;
		public TextView content;
		public TextView replyButton;
		public TextView deleteButton;
		public TextView moreButton;
		public LinearLayout repliesLayout;
		public View repliesContainer;
		private ImageView flagIcon;
	}
}
