/*
 * Binds Message objects to rows of a caller-supplied layout and reuses rows through a ViewHolder
 * kept in each row's tag. Each row shows the message title in its name field, a formatted post
 * time, an unread marker, the avatar, and the content, which is rendered from HTML when it is not
 * empty.
 */
package oms.mmc.xiuxingzhe.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import oms.mmc.fortunetelling.hexagramssign.xiuxingzhe_lib.R;
import oms.mmc.util.NetworkUtil;
import oms.mmc.xiuxingzhe.bean.Message;
import oms.mmc.xiuxingzhe.util.BitmapManager;
import oms.mmc.xiuxingzhe.util.StringUtils;

/**
 * 消息适配器
 */
public class MessageAdapter extends BaseAdapter {

	private Context context;
	private List<Message> messages;

	// 布局
	private LayoutInflater inflater;
	private int layoutId;

	// 默认图片
	private Bitmap defaultPortrait;
	// 图片加载器
	private BitmapManager bitmapManager;

	public MessageAdapter(Context context, List<Message> messages, int layoutId, BitmapManager bitmapManager) {
		this.context = context;
		this.inflater = LayoutInflater.from(context);
		this.layoutId = layoutId;
		this.messages = messages;
		// Decoded once and given to bitmapManager with every avatar it displays.
		this.defaultPortrait = BitmapFactory.decodeResource(context.getResources(), R.drawable.xiuxing_default_portrait_mini);
		this.bitmapManager = bitmapManager;
	}

	public Message getMessage(int position) {
		return messages.get(position);
	}

	public int getCount() {
		return messages.size();
	}

	public Object getItem(int position) {
		return getMessage(position);
	}

	public long getItemId(int position) {
		// The position doubles as the id, so ids shift if the list changes order.
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// View lookups by id run once per inflated row; recycled rows reuse their stored holder.
		if (convertView == null) {

			convertView = inflater.inflate(layoutId, null);

			holder = new ViewHolder();
			holder.portrait = (ImageView) convertView.findViewById(R.id.xiuxing_msg_message_item_portrait);
			holder.name = (TextView) convertView.findViewById(R.id.xiuxing_msg_message_item_name);
			holder.date = (TextView) convertView.findViewById(R.id.xiuxing_msg_message_item_date);
			holder.content = (TextView) convertView.findViewById(R.id.xiuxing_msg_message_item_content);
			holder.sign = (ImageView) convertView.findViewById(R.id.xiuxing_msg_message_item_sign);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		Message message = messages.get(position);

		// The marker is hidden only when isRead is exactly 1, and INVISIBLE keeps its space in the
		// layout.
		holder.sign.setVisibility((message.isRead == 1) ? View.INVISIBLE : View.VISIBLE);
		holder.name.setText(message.title);
		holder.date.setText(StringUtils.formatDate(message.posttime));
		// Empty content is set as it is and skips Html.fromHtml. Non-empty content is parsed so
		// its HTML tags become styled text instead of showing as literal markup.
		if (NetworkUtil.isEmpty((CharSequence) message.content)) {
			holder.content.setText(message.content);
		} else {
			holder.content.setText(Html.fromHtml(message.content));
		}

		String iconUrl = message.avator.getOriginal();
		String iconSmallUrl = message.avator.getThumbnail();
		// The thumbnail comes first, then the original image. With neither, the bundled default
		// portrait is set without the loader.
		if (!StringUtils.isEmpty(iconSmallUrl)) {
			bitmapManager.display(iconSmallUrl, holder.portrait, defaultPortrait);
		} else if (!StringUtils.isEmpty(iconUrl)) {
			bitmapManager.display(iconUrl, holder.portrait, defaultPortrait);
		} else {
			holder.portrait.setImageResource(R.drawable.xiuxing_default_portrait_mini);
		}

		return convertView;
	}

	static class ViewHolder {

		public ImageView portrait;

		public TextView name;

		public TextView date;

		public TextView content;

		public ImageView sign;

	}
}
