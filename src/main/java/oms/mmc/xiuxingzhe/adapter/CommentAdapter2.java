/*
 * Binds a list of Comment objects to rows inflated from a caller-supplied layout for an Android
 * list. getView reuses recycled rows through a ViewHolder stored as the row's tag. It then fills
 * each row's unread marker, avatar, author, formatted date, content and title from the comment at
 * that position. Lookups read straight from the list given to the constructor, so changes to that
 * list appear once the list is told to refresh.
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
import android.widget.TextView;

import java.util.List;

import oms.mmc.fortunetelling.hexagramssign.xiuxingzhe_lib.R;
import oms.mmc.xiuxingzhe.bean.Comment;
import oms.mmc.xiuxingzhe.util.BitmapManager;
import oms.mmc.xiuxingzhe.util.StringUtils;

/**
 * msgcomment 评论适配器
 *
 */
public class CommentAdapter2 extends BaseAdapter {

	private Context context;
	private List<Comment> comments;

	// 布局
	private LayoutInflater inflater;
	private int layoutId;

	// 默认图片
	private Bitmap defaultPortrait;
	// 图片加载器
	private BitmapManager bitmapManager;

	public CommentAdapter2(Context context, List<Comment> friends, int layoutId, BitmapManager bitmapManager) {
		this.context = context;
		this.inflater = LayoutInflater.from(context);
		this.layoutId = layoutId;
		this.comments = friends;
		// Decoded once here and handed to every bitmapManager.display call this adapter makes, so
		// rows do not decode the resource again.
		this.defaultPortrait = BitmapFactory.decodeResource(context.getResources(), R.drawable.xiuxing_default_portrait_mini);
		this.bitmapManager = bitmapManager;
	}

	public Comment getComment(int position) {
		return comments.get(position);
	}

	public int getCount() {
		return comments.size();
	}

	public Object getItem(int position) {
		return getComment(position);
	}

	public long getItemId(int position) {
		// The position itself is used as the id, so an item's id changes if the list is reordered
		// or items are inserted before it.
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// A new row is inflated and its child views are looked up only once. Later recycled rows
		// get the same holder back from the tag set below.
		if (convertView == null) {

			convertView = inflater.inflate(layoutId, null);

			holder = new ViewHolder();

			holder.portrait = (ImageView) convertView.findViewById(R.id.xiuxing_msg_reply_item_portrait);
			holder.name = (TextView) convertView.findViewById(R.id.xiuxing_msg_reply_item_name);
			holder.date = (TextView) convertView.findViewById(R.id.xiuxing_msg_reply_item_date);
			holder.content = (TextView) convertView.findViewById(R.id.xiuxing_msg_reply_item_content);
			holder.title = (TextView) convertView.findViewById(R.id.xiuxing_msg_reply_item_depe);
			holder.sign = (ImageView) convertView.findViewById(R.id.xiuxing_msg_reply_item_sign);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		Comment comment = comments.get(position);
		// Only an isRead value of exactly 1 hides the unread marker; 0 or any other value shows
		// it. INVISIBLE keeps the marker's space, so the row layout does not shift between read
		// and unread rows.
		holder.sign.setVisibility((comment.isRead == 1) ? View.INVISIBLE : View.VISIBLE);

		String iconUrl = comment.getFace().getOriginal();
		String iconSmallUrl = comment.getFace().getThumbnail();

		// The thumbnail is preferred over the original image. If both are empty, the bundled small
		// default portrait is set directly and the loader is not called.
		if (!StringUtils.isEmpty(iconSmallUrl)) {
			bitmapManager.display(iconSmallUrl, holder.portrait, defaultPortrait);
		} else if (!StringUtils.isEmpty(iconUrl)) {
			bitmapManager.display(iconUrl, holder.portrait, defaultPortrait);
		} else {
			holder.portrait.setImageResource(R.drawable.xiuxing_default_portrait_mini);
		}
		holder.name.setText(comment.getAuthor());
		holder.date.setText(StringUtils.formatDate(comment.getPubDate()));
		holder.content.setText(comment.getContent());
		holder.title.setText(comment.getTitle());

		return convertView;
	}

	static class ViewHolder {

		public ImageView portrait;

		public TextView name;

		public TextView date;

		public TextView content;

		public TextView title;

		public ImageView sign;
	}
}
