/*
 * Binds a list of Circle objects to list rows and lets the user follow or unfollow a circle from
 * the row's follow icon. A click changes the circle's follow flag and count in place, refreshes
 * the list, then asks AppContext to send the change with a CircleFollowCallback. Unfollowing goes
 * through a confirmation dialog first. The callback either writes back the server's values or
 * restores the values from before the click, so the listener, the dialog and the callback all work
 * on the same Circle objects held in the adapter's list. The showFollowInfo flag chosen at
 * construction decides whether rows show counts and the icon or only the description.
 */
package oms.mmc.xiuxingzhe.adapter;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import oms.mmc.fortunetelling.hexagramssign.xiuxingzhe_lib.R;
import oms.mmc.util.TextConverter;
import oms.mmc.xiuxingzhe.bean.Circle;
import oms.mmc.xiuxingzhe.bean.CircleFollowerAction;
import callback.SelectionListener;
import oms.mmc.xiuxingzhe.core.AppContext;
import oms.mmc.xiuxingzhe.core.Navigator;
import oms.mmc.xiuxingzhe.util.BitmapManager;
import oms.mmc.xiuxingzhe.util.NetworkUtil;
import oms.mmc.xiuxingzhe.util.StringUtils;
import oms.mmc.xiuxingzhe.widget.CustomDialog;

/**
 * 圈子列表适配器
 * 
 * 
 */
public class CircleListAdapter extends BaseAdapter {

	/**
	 * Row views are found once when a row is inflated and kept on the row's tag for reuse.
	 */
	class CircleViewHolder {
		TextView titleView;
		ImageView iconView;
		TextView followCountView;
		TextView postCountView;
		TextView followCountTipView;
		TextView postCountTipView;
		TextView desView;
		ImageView followIconView;
	}

	/**
	 * Shared by every row; the clicked circle comes from the view's tag set in getView.
	 */
	View.OnClickListener followClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			if (v.getId() == R.id.xiuxing_shequ_circle_item_follow) {
				// Without a network nothing changes locally and a toast is shown instead.
				if (!NetworkUtil.isNetworkAvailable(context)) {
					Navigator.showToast(context, R.string.net_error_title);
					return;
				}

				Circle circle = (Circle) v.getTag();
				// A flag of 0 means not following, and the follow is applied at once without
				// asking; any other value leads to the unfollow dialog.
				if (circle.getIsFollower() == 0) {
					circle.setFollowerCount(circle.getFollowerCount() + 1);
					circle.setIsFollower(1);

					// The list is refreshed before the request is sent, so the new state shows
					// immediately and the callback has to undo it if the request fails.
					notifyDataSetChanged();

					AppContext appContext = (AppContext) context
							.getApplicationContext();
					appContext.updateCircleFollow(circle.getId(), 1,
							new CircleFollowCallback(circle));
				} else {
					confirmUnfollow(circle);
				}
			}
		}
	};

	/**
	 * 取消关注圈子确认
	 * 
	 * @param circle
	 */
	public void confirmUnfollow(final Circle circle) {
		// Only the positive button acts; the negative button shares this listener and does
		// nothing.
		DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				if (which == DialogInterface.BUTTON_POSITIVE) {
					// 取消关注圈子
					int followCount = circle.getFollowerCount() - 1;
					// Keeps the count from going below zero, e.g. a count of 0 stays 0 instead of
					// becoming -1.
					followCount = followCount < 0 ? 0 : followCount;
					circle.setFollowerCount(followCount);
					circle.setIsFollower(0);
					notifyDataSetChanged();

					AppContext appContext = (AppContext) context
							.getApplicationContext();
					appContext.updateCircleFollow(circle.getId(), 0,
							new CircleFollowCallback(circle));
				}
			}

		};

		CustomDialog.Builder  builder = new CustomDialog.Builder(context);
				builder.setTitle(R.string.xiuxing_register_dialog_title)
				.setMessage(R.string.xiuxing_circle_favorite_tip)
				.setPositiveButton(R.string.xiuxing_confirm, listener)
				.setNegativeButton(R.string.xiuxing_cancel, listener).show();

	}

	/**
	 * Receives the result of one follow request: onItemSelected applies the server's values and
	 * onItemChanged rolls back the local change.
	 */
	class CircleFollowCallback implements SelectionListener<CircleFollowerAction> {
		Circle circle;
		Circle originalCircle;
		int originalFollower;
		int originalCount;
		public CircleFollowCallback(Circle circle) {
			this.circle = circle;
			// Refers to the same object as circle, so both the rollback and the success update
			// change the Circle the row shows.
			this.originalCircle = circle;
			// Made after the local change, so the state before it is the other one.
			this.originalFollower = circle.getIsFollower() == 1 ? 0 : 1;
			// Reverses the local change: after following, flag 1 and count 6 give a previous count
			// of 5; after unfollowing, flag 0 and count 4 give 5.
			this.originalCount = Math.max(0, circle.getFollowerCount() + (originalFollower == 1 ? 1 : -1));
		}

		@Override
		public void onItemChanged(int oldSelctionPosition) {
			// Puts back the flag and count from before the click and redraws the rows.
			originalCircle.setIsFollower(originalFollower);
			originalCircle.setFollowerCount(originalCount);
			notifyDataSetChanged();
		}

		@Override
		public void onItemSelected(CircleFollowerAction entity) {
			// A null result leaves the local values set by the click in place.
			if (entity != null) {
				circle.setFollowerCount(entity.getFollows());
				circle.setIsFollower(entity.getIsFollow());
				circle.setPostCount(entity.getPostCount());
				notifyDataSetChanged();

				// The success toast appears only when the server reports the circle as followed.
				if (circle.getIsFollower() == 1) {
					Navigator.showToast(context, context
							.getString(R.string.xiuxing_follower_successed));
				}
			}
		}
	}

	private Context context;
	private LayoutInflater inflater;
	private List<Circle> circles = new ArrayList<Circle>();
	private BitmapManager bitmapManager;
	private Bitmap defaultIcon;
	/**
	 * When true, rows show counts and the follow icon and hide the description; when false, the
	 * reverse.
	 */
	private boolean showFollowInfo = false;

	public CircleListAdapter(Context context, boolean showFollowInfo) {
		this.context = context;
		this.showFollowInfo = showFollowInfo;
		inflater = LayoutInflater.from(this.context);
		bitmapManager = new BitmapManager(context);
		// Decoded once here and passed to BitmapManager.display for every row that has a thumbnail
		// URL.
		defaultIcon = BitmapFactory.decodeResource(context.getResources(),
				R.drawable.xiuxing_shequ_circle_default_icon);
	}

	public int getCount() {
		return circles.size();
	}

	public Object getItem(int position) {
		return getCircle(position);
	}

	public long getItemId(int position) {
		// Row ids are just positions, so they change when setCircles replaces the list.
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		Circle item = getCircle(position);
		CircleViewHolder vh;
		View itemView = convertView;
		// A row is inflated and its holder filled only when there is no recycled view; otherwise
		// the holder comes from the tag.
		if (itemView == null) {
			vh = new CircleViewHolder();
			itemView = inflater.inflate(R.layout.xiuxing_shequ_circle_list_item,
					null);
			vh.titleView = (TextView) itemView
					.findViewById(R.id.xiuxing_shequ_circle_item_title);
			vh.followCountView = (TextView) itemView
					.findViewById(R.id.xiuxing_shequ_circle_item_follow_num);
			vh.followCountTipView = (TextView) itemView
					.findViewById(R.id.xiuxing_shequ_circle_item_follow_num_tip);
			vh.postCountView = (TextView) itemView
					.findViewById(R.id.xiuxing_shequ_circle_item_post_num);
			vh.postCountTipView = (TextView) itemView
					.findViewById(R.id.xiuxing_shequ_circle_item_post_num_tip);

			vh.iconView = (ImageView) itemView
					.findViewById(R.id.xiuxing_shequ_circle_item_icon);

			vh.followIconView = (ImageView) itemView
					.findViewById(R.id.xiuxing_shequ_circle_item_follow);

			vh.desView = (TextView) itemView
					.findViewById(R.id.xiuxing_shequ_circle_des_text);

			itemView.setTag(vh);
		} else {
			vh = (CircleViewHolder) itemView.getTag();
		}

		AppContext appContext = (AppContext) context.getApplicationContext();

		String categoryText = item.getCategory();
		// With network mode 0 the category text is shown as it is; any other mode runs it through
		// TextConverter.convert first.
		categoryText = appContext.getNetworkMode() == 0 ? categoryText
				: TextConverter.convert(categoryText);
		vh.titleView.setText(categoryText);

		int postCount = item.getPostCount();
		// Zero and negative counts are both shown as "0".
		if (postCount > 0) {
			vh.postCountView.setText(String.valueOf(postCount));
		} else {
			vh.postCountView.setText("0");
		}

		int followCount = item.getFollowerCount();
		if (followCount > 0) {
			vh.followCountView.setText(String.valueOf(followCount));
		} else {
			vh.followCountView.setText("0");
		}

		// 加载图片
		if (StringUtils.isEmpty(item.getThumbUrlNew())) {
			vh.iconView.setImageResource(R.drawable.xiuxing_shequ_circle_default_icon);
		} else {
			bitmapManager.display(item.getThumbUrlNew(), vh.iconView,
					defaultIcon);
		}

		// 加载关注按钮
		if (item.getIsFollower() == 0) {
			vh.followIconView.setBackgroundResource(R.drawable.xiuxing_shequ_circle_follow_nor);
		} else {
			vh.followIconView.setBackgroundResource(R.drawable.xiuxing_shequ_circle_follow_pre);
		}
		// The tag is reset on every bind, so a recycled icon always points at the circle it
		// currently shows.
		vh.followIconView.setTag(item);
		vh.followIconView.setOnClickListener(followClickListener);

		// 加载圈子描述
		if (!StringUtils.isEmpty(item.getDescription())) {
			vh.desView.setText(item.getDescription());
		} else {
			vh.desView.setText("");
		}

		if (showFollowInfo) {
			vh.followCountView.setVisibility(View.VISIBLE);
			vh.followCountTipView.setVisibility(View.VISIBLE);
			vh.postCountView.setVisibility(View.VISIBLE);
			vh.postCountTipView.setVisibility(View.VISIBLE);
			vh.followIconView.setVisibility(View.VISIBLE);
			vh.desView.setVisibility(View.GONE);
		} else {
			vh.followCountView.setVisibility(View.GONE);
			vh.followCountTipView.setVisibility(View.GONE);
			vh.postCountView.setVisibility(View.GONE);
			vh.postCountTipView.setVisibility(View.GONE);
			vh.followIconView.setVisibility(View.GONE);
			vh.desView.setVisibility(View.VISIBLE);
		}

		return itemView;
	}

	public Circle getCircle(int position) {
		return circles.get(position);
	}

	/**
	 * Copies the entries into the adapter's own list, so later changes to the caller's list are
	 * not seen until setCircles is called again.
	 */
	public void setCircles(List<Circle> circles) {
		this.circles.clear();
		this.circles.addAll(circles);
		this.notifyDataSetChanged();
	}

}
