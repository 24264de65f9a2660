/*
 * Binds Comment objects to list rows showing an avatar, author, date, content, an author-type
 * flag, a delete button for the user's own comments, and nested reply rows. A single click
 * listener is shared by all rows and dispatches by view id. Avatar taps open the author's user
 * center, and "more" taps open the replies screen. Reply taps hand the topic and comment ids to
 * the hosting context. Delete taps, for a comment or a reply, hand a comment id to that context.
 * The listener takes its data from view tags set in getView, and it casts the adapter's Context to
 * SizeListener or CommentListener, so the context must implement whichever interface the tapped
 * control uses.
 */
package oms.mmc.xiuxingzhe.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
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
import oms.mmc.xiuxingzhe.widget.CommentDialog.CommentListener;

/**
 * 评论适配器
 *
 */
public class CommentAdapter extends BaseAdapter {

	private Context context;
	private LayoutInflater inflater;
	private int layoutResId;
	private List<Comment> comments;
	/**
	 * Decoded once and reused as the loading placeholder for every avatar that has a thumbnail
	 * URL.
	 */
	private Bitmap defaultBitmap;
	private BitmapManager bitmapManager;


    public CommentAdapter(Context context, List<Comment> comments,
                              int layoutResId, BitmapManager bitmapManager) {
		super();
		this.context = context;
		this.inflater = LayoutInflater.from(context);
		this.layoutResId = layoutResId;
		this.comments = comments;
		defaultBitmap = BitmapFactory.decodeResource(context.getResources(),
				R.drawable.xiuxing_default_portrait_mini);
		this.bitmapManager = bitmapManager;
	}

	@Override
	public int getCount() {
		return comments.size();
	}

	@Override
	public Object getItem(int position) {
		return getComment(position);
	}

    public Comment getComment(int position) {
        return comments.get(position);
    }

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * The tag type depends on the control. Avatar, reply and "more" views carry the whole Comment,
	 * while both delete views carry an Integer comment id, so each branch casts to match what
	 * getView stored.
	 */
	private View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if(v.getId() == R.id.xiuxing_comment_listitem_userface){
				Comment comment = (Comment) v.getTag();
				Navigator.openUserCenter(v.getContext(),comment.getAuthorId(),comment.getAuthor());
			}else if(v.getId() == R.id.xiuxing_comment_listitem_reply){
                Comment comment = (Comment) v.getTag();
                // The context passed to the constructor must implement SizeListener here, or the
                // cast throws ClassCastException. The reply action is passed through onSizeChanged
                // as topic id and comment id.
                SizeListener commentListener = (SizeListener) context;
				commentListener.onSizeChanged(comment.getTopicId(),comment.getCommentId());
			}else if(v.getId() == R.id.xiuxing_comment_listitem_more){
                Comment comment = (Comment) v.getTag();
				Navigator.openCampaignReplies(v.getContext(), comment);
			}else if(v.getId() == R.id.xiuxing_comment_listitem_delete||
					v.getId() == R.id.xiuxing_comment_reply_delete){
				int commentId = (Integer) v.getTag();
				CommentListener commentListener = (CommentListener) context;
				commentListener.onCommentCountChanged(commentId);
			}
		}
	};

	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		CommentViewHolder holder;
		// 如果view未被实例化过，缓存池中没有对应的缓存
		if (convertView == null) {
			convertView = inflater.inflate(layoutResId, null);
			holder = new CommentViewHolder();

			// 与每个item对应，保存每个item中所应该使用的view
			holder.userFace = (ImageView) convertView.findViewById(R.id.xiuxing_comment_listitem_userface);
			holder.userName = (TextView) convertView.findViewById(R.id.xiuxing_comment_listitem_username);
			holder.date = (TextView) convertView.findViewById(R.id.xiuxing_comment_listitem_date);
			holder.content = (TextView) convertView.findViewById(R.id.xiuxing_comment_listitem_content);
			holder.reply = (TextView)  convertView.findViewById(R.id.xiuxing_comment_listitem_reply);
			holder.more = (TextView)  convertView.findViewById(R.id.xiuxing_comment_listitem_more);
			holder.relies = (LinearLayout) convertView.findViewById(R.id.xiuxing_comment_listitem_relies);
			holder.reliesLayout = convertView.findViewById(R.id.xiuxing_comment_listitem_relies_layout);
			holder.personFlag = (ImageView) convertView.findViewById(R.id.xiuxing_shequ_main_recom_person_flag);
			holder.delete = (TextView)  convertView.findViewById(R.id.xiuxing_comment_listitem_delete);

			convertView.setTag(holder);
		} else {
			holder = (CommentViewHolder) convertView.getTag();
		}

		// 与每个view对应，配置view中显示的值
		Comment comment = comments.get(position);
		// This expects getFace() to be non-null. An empty thumbnail shows the default portrait
		// directly, and any other value is loaded through BitmapManager.
		String face  = comment.getFace().getThumbnail();
		if(StringUtils.isEmpty(face)){
			holder.userFace.setImageResource(R.drawable.xiuxing_default_portrait_mini);
		}else{
			bitmapManager.display(face, holder.userFace, defaultBitmap);
		}
		
		// Tags are reset on every bind so that a recycled row's buttons refer to the comment now
		// shown, not the one the view last held.
		holder.userFace.setTag(comment);
		holder.userFace.setOnClickListener(clickListener);

		holder.reply.setTag(comment);
		holder.reply.setOnClickListener(clickListener);
		holder.more.setTag(comment);
		holder.more.setOnClickListener(clickListener);

		holder.userName.setText(comment.getAuthor());
		holder.date.setText(StringUtils.formatDate(comment.getPubDate()));
		holder.content.setText(comment.getContent());
		
		int authorType = comment.getAuthorType();
		// Only author type 2 shows the flag, and every other value hides it.
		if(authorType == 2){
			holder.personFlag.setVisibility(View.VISIBLE);
		}else{
			holder.personFlag.setVisibility(View.GONE);
		}
		
		//是否是自己的评论
		if(comment.getIsSelf()==1){
			holder.delete.setVisibility(View.VISIBLE);
		}else{
			holder.delete.setVisibility(View.GONE);
		}
		// The listener is attached even when delete is hidden, and a GONE view receives no clicks.
		holder.delete.setOnClickListener(clickListener);
		holder.delete.setTag(comment.getCommentId());
		
		
		//回复层级
		holder.relies.setVisibility(View.GONE);
		holder.relies.removeAllViews();
		holder.reliesLayout.setVisibility(View.GONE);
		// This expects getReplies() to be non-null. New child views are inflated on each bind, so
		// 3 replies add 3 child rows in list order, and the container is shown only when at least
		// one exists.
		if(comment.getReplies().size()>0){
			for(Reply reply : comment.getReplies()){
				View view = inflater.inflate(R.layout.xiuxing_comment_reply_item, null);
				TextView contentText = (TextView)view.findViewById(R.id.xiuxing_comment_reply_content);
				TextView dateText = (TextView)view.findViewById(R.id.xiuxing_comment_reply_date);
				TextView authorText = (TextView)view.findViewById(R.id.xiuxing_comment_reply_name);
				TextView deleteText = (TextView)view.findViewById(R.id.xiuxing_comment_reply_delete);
				contentText.setText(reply.rcontent);
				dateText.setText(StringUtils.formatDate(reply.rpubDate));
				authorText.setText(reply.rauthor+":");
				if(reply.getIsSelf()==1){
					deleteText.setVisibility(View.VISIBLE);
				}else{
					deleteText.setVisibility(View.GONE);
				}
				deleteText.setOnClickListener(clickListener);
				// The reply's own comment id goes into the same Integer tag path as a top-level
				// delete.
				deleteText.setTag(reply.getCommentId());
				holder.relies.addView(view);
			}
			holder.relies.setVisibility(View.VISIBLE);
			holder.reliesLayout.setVisibility(View.VISIBLE);
		}

		return convertView;
	}

	/**
	 * 缓存Buffer
	 * 
	 */
	static class CommentViewHolder {
		public ImageView userFace;
		public TextView userName;
		public TextView date;
		public TextView content;
		public TextView reply;
		public TextView delete;
		public TextView more;
		private ImageView personFlag;
		public LinearLayout relies;
		public View reliesLayout;
	}
	
}
