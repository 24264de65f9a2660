/*
 * Binds a flat list of Comment objects, each a reply, to rows showing the author name with a
 * trailing colon, the date, the content and a delete button shown only for the user's own entries.
 * One shared click listener serves every row. A tap on the name opens the author's user center. A
 * tap on delete passes the comment id to the hosting context through CommentListener. Both
 * clickable views carry the whole Comment as their tag, so the listener reads the tag before it
 * checks which view was tapped.
 */
package oms.mmc.xiuxingzhe.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

import oms.mmc.fortunetelling.hexagramssign.xiuxingzhe_lib.R;
import oms.mmc.xiuxingzhe.bean.Comment;
import oms.mmc.xiuxingzhe.core.Navigator;
import oms.mmc.xiuxingzhe.util.StringUtils;
import oms.mmc.xiuxingzhe.widget.CommentDialog.CommentListener;

/**
 * 回复的回复列表适配器
 * 
 */
public class ReplyAdapter extends BaseAdapter {
	
	private Context context;
	private LayoutInflater inflater;
	private int layoutResId;
	private List<Comment> comments;

    public ReplyAdapter(Context context, List<Comment> comments,
                              int layoutResId) {
		super();
		this.context = context;
		this.inflater = LayoutInflater.from(context);
		this.layoutResId = layoutResId;
		this.comments = comments;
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
	 * One instance serves every row and finds its data only through the tapped view's tag. This
	 * works because getView resets both tags on each bind.
	 */
	private View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
            Comment comment = (Comment) v.getTag();
			if(v.getId() == R.id.xiuxing_comment_reply_name){
				Navigator.openUserCenter(v.getContext(),comment.getAuthorId(),comment.getAuthor());
			}else if(v.getId() == R.id.xiuxing_comment_reply_delete){
				// The adapter's Context must implement CommentListener, or this cast throws
				// ClassCastException on a delete tap.
				CommentListener commentListener = (CommentListener)context;
				commentListener.onCommentCountChanged(comment.getCommentId());
			}
		}
	};

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ReplyViewHolder holder;
		// 如果view未被实例化过，缓存池中没有对应的缓存
		if (convertView == null) {
			convertView = inflater.inflate(this.layoutResId, null);
			holder = new ReplyViewHolder();

			// 与每个item对应，保存每个item中所应该使用的view
			holder.name = (TextView) convertView.findViewById(R.id.xiuxing_comment_reply_name);
			holder.date = (TextView) convertView.findViewById(R.id.xiuxing_comment_reply_date);
			holder.content = (TextView) convertView.findViewById(R.id.xiuxing_comment_reply_content);
			holder.delete = (TextView)  convertView.findViewById(R.id.xiuxing_comment_reply_delete);

			convertView.setTag(holder);
		} else {
			// A recycled row reuses its holder, so every field below is rewritten to avoid showing
			// the previous reply's data.
			holder = (ReplyViewHolder) convertView.getTag();
		}

		// 与每个view对应，配置view中显示的值
		Comment comment = comments.get(position);

		holder.name.setText(comment.getAuthor()+":");
		
		// The whole Comment is stored, unlike in CommentAdapter, where delete tags hold an Integer
		// id.
		holder.name.setTag(comment);
		holder.name.setOnClickListener(clickListener);
		holder.date.setText(StringUtils.formatDate(comment.getPubDate()));
		holder.content.setText(comment.getContent());
		
		//是否是自己的评论
		if(comment.getIsSelf()==1){
			holder.delete.setVisibility(View.VISIBLE);
		}else{
			holder.delete.setVisibility(View.GONE);
		}
		holder.delete.setOnClickListener(clickListener);
		holder.delete.setTag(comment);
		
		
		return convertView;
	}
	
	/**
	 * 缓存Buffer
	 * 
	 */
	static class ReplyViewHolder {
		public TextView name;
		public TextView date;
		public TextView content;
		public TextView delete;
	}
}
