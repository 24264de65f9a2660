/*
 * Shows recommended friends as rows with a portrait, name, title and badge, and opens a friend's
 * user page when the portrait is tapped. Views are cached in a RecommendViewHolder kept on each
 * row's tag, and portraits load through the BitmapManager passed in by the caller.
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
import oms.mmc.xiuxingzhe.bean.Friend;
import oms.mmc.xiuxingzhe.core.Navigator;
import oms.mmc.xiuxingzhe.util.BitmapManager;
import oms.mmc.xiuxingzhe.util.StringUtils;

/**
 * 好友推荐适配器
 * 
 */
public class RecommendAdapter extends BaseAdapter {

	private Context context;
	/**
	 * getCount treats a null list as empty.
	 */
	private List<Friend> friends;
	private Bitmap defaultPortrait;
	private BitmapManager bitmapManager;

	public RecommendAdapter(Context context, List<Friend> friends,
			BitmapManager bitmapManager) {
		this.context = context;
		this.friends = friends;
		// Decoded once here and passed to BitmapManager.display for every row that has a thumbnail
		// URL.
		defaultPortrait = BitmapFactory.decodeResource(context.getResources(),
				R.drawable.xiuxing_default_portrait_big);
		this.bitmapManager = bitmapManager;
	}

	@Override
	public int getCount() {
		if (friends == null) {
			return 0;
		}
		return friends.size();
	}

	@Override
	public Object getItem(int position) {
		return friends.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		LayoutInflater inflater = LayoutInflater.from(context);
		RecommendViewHolder vh;
		View tabView = convertView;
		// Only a missing convertView is inflated and given a holder; recycled rows reuse the
		// holder from their tag.
		if (tabView == null) {
			tabView = inflater.inflate(
					R.layout.xiuxing_shequ_main_recom_person_item, null);
			vh = new RecommendViewHolder();
			vh.portraitView = (ImageView) tabView
					.findViewById(R.id.xiuxing_shequ_main_recom_person_portrait);
			vh.flagView = (ImageView) tabView
					.findViewById(R.id.xiuxing_shequ_main_recom_person_flag);
			vh.nameView = (TextView) tabView
					.findViewById(R.id.xiuxing_shequ_main_recom_name);
			vh.desView = (TextView) tabView
					.findViewById(R.id.xiuxing_shequ_main_recom_des);
			tabView.setTag(vh);
		} else {
			vh = (RecommendViewHolder) tabView.getTag();
		}

		Friend item = friends.get(position);
		// User type 2 shows the flag badge and every other type hides it, so a recycled row never
		// keeps an old badge.
		if (item.getUserType() == 2) {
			vh.flagView.setVisibility(View.VISIBLE);
		} else {
			vh.flagView.setVisibility(View.GONE);
		}
		vh.nameView.setText(item.getNickname());
		vh.desView.setText(item.getTitle());

		String thumbUrl = item.getAvator().getThumbUrl();
		// Without a thumbnail URL the bundled large portrait is set directly.
		if (!StringUtils.isEmpty(thumbUrl))
			bitmapManager.display(thumbUrl, vh.portraitView, defaultPortrait);
		else
			vh.portraitView
					.setImageResource(R.drawable.xiuxing_default_portrait_big);
		// The tag and listener are set on every bind, so a recycled portrait opens the friend it
		// now shows.
		vh.portraitView.setTag(item);
		vh.portraitView.setOnClickListener(itemClickListener);

		return tabView;
	}

	/**
	 * One listener for all rows; it reads the Friend from the clicked view's tag.
	 */
	private View.OnClickListener itemClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			Friend friend = (Friend) v.getTag();
			Navigator.openUserCenter(context, friend.getName(),
					friend.getNickname());
		}
	};

	class RecommendViewHolder {
		ImageView portraitView;
		ImageView flagView;
		TextView nameView;
		TextView desView;
	}

}
