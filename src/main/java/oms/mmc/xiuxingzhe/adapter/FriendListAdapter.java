/*
 * Shows a sectioned list of people built from ManItem groups, each adding a category header
 * followed by Friend rows. Positions are mapped across the groups by adding up each group's
 * getItemCount, and the first position of each group is treated as its header. Tapping a row's
 * portrait opens that user's page. Tapping its follow flag sends a follow or unfollow request
 * through AppContext, then updates the Friend in place and refreshes. ManFollowCallback then
 * either copies in the server's values or restores the earlier ones.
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
import oms.mmc.util.TextConverter;
import oms.mmc.xiuxingzhe.bean.BaseEntity;
import oms.mmc.xiuxingzhe.bean.FollowerAction;
import oms.mmc.xiuxingzhe.bean.Friend;
import oms.mmc.xiuxingzhe.bean.ManItem;
import callback.CloseListener;
import callback.SelectionListener;
import oms.mmc.xiuxingzhe.core.AppContext;
import oms.mmc.xiuxingzhe.core.Navigator;
import oms.mmc.xiuxingzhe.util.BitmapManager;
import oms.mmc.xiuxingzhe.util.StringUtils;

/**
 * 友人列表适配器
 * 
 */
public class FriendListAdapter extends BaseAdapter {

	/**
	 * Row views are cached on the tag of each Friend row; header rows use no holder.
	 */
	private class ManViewHolder {
		TextView nameView;
		TextView titleView;
		TextView fansCountView;
		TextView flagView;
		ImageView userFaceView;
		ImageView userTypeView;
	}

	private Context context;
	private List<ManItem> items;
	private LayoutInflater inflater;
	private Bitmap defaultPortrait;
	private BitmapManager bitmapManager;
	private AppContext appContext = null;

	/**
	 * Callback for one follow request; it captures the Friend's state when it is built, which the
	 * click handler does before changing that state.
	 */
	class ManFollowCallback implements SelectionListener<FollowerAction> {

		private Friend friend;
		private Friend originalFriend;
		// the state before the request, which a failure puts back
		private int originalFollow;
		private int originalFans;

		public ManFollowCallback(Friend friend) {
			this.friend = friend;
			this.originalFriend = friend;
			this.originalFollow = friend.getIsFollow();
			this.originalFans = friend.getFansCount();
		}

		/**
		 * Restores the saved flag and fan count and refreshes the list.
		 */
		@Override
		public void onItemChanged(int oldSelctionPosition) {
			originalFriend.setIsFollow(originalFollow);
			originalFriend.setFansCount(originalFans);
			notifyDataSetChanged();
		}

		/**
		 * On success copies the server's follow flag and follower count into the same Friend; a
		 * null result keeps the local values.
		 */
		@Override
		public void onItemSelected(FollowerAction entity) {
			if (entity != null) {
				friend.setIsFollow(entity.getIsFollow());
				friend.setFansCount(entity.getFollows());
			}
		}

	}

	/**
	 * One listener serves the portrait and the follow flag of every row; the Friend comes from the
	 * tag set in getView.
	 */
	private View.OnClickListener itemClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			Friend friend = (Friend) v.getTag();
			if (v.getId() == R.id.xiuxing_find_person_listitem_userface) {
				Navigator.openUserCenter(context, friend.getName(),
						friend.getNickname());
			} else if (v.getId() == R.id.friend_listitem_flag) {
				// Example: a friend who is not followed and has 10 fans is sent follow 1 and shown
				// with 11; a followed one with 10 is sent 0 and shown with 9. A flag other than 0
				// or 1 sends 1 and keeps the count.
				int fansCount = friend.getFansCount();
				try {
					int follow = 1;
					if (friend.getIsFollow() == 0) {// 执行关注操作
						++fansCount;
					} else if (friend.getIsFollow() == 1) {// 执行取消关注操作
						follow = 0;
						--fansCount;
					}
					// The request is made before the local fields change, so the callback built
					// here records the state from before the click.
					appContext.followUserAction(friend.getName(), follow,
							new ManFollowCallback(friend));
					friend.setIsFollow(follow);
					friend.setFansCount(fansCount);
					notifyDataSetChanged();
				} catch (Exception e) {
					e.printStackTrace();
					Navigator.showToast(context,
							context.getString(R.string.xiuxing_operation_error));
				}
			}
		}
	};

	/**
	 * Refreshes the list and closes the screen when a result arrives; the context must implement
	 * CloseListener, or the cast throws.
	 */
	SelectionListener<BaseEntity> followCallback = new SelectionListener<BaseEntity>() {

		@Override
		public void onItemChanged(int oldSelctionPosition) {
		}

		@Override
		public void onItemSelected(BaseEntity entity) {
			notifyDataSetChanged();
			((CloseListener) context).onClose();
		}
	};

	/**
	 * 构造函数
	 * 
	 * @param context
	 * @param items
	 * @param bitmapManager
	 */
	public FriendListAdapter(Context context, List<ManItem> items,
			BitmapManager bitmapManager) {
		this.context = context;
		// The application context is cast to AppContext once here and used for follow requests.
		this.appContext = (AppContext) this.context.getApplicationContext();
		this.items = items;
		this.inflater = LayoutInflater.from(context);
		defaultPortrait = BitmapFactory.decodeResource(context.getResources(),
				R.drawable.xiuxing_default_portrait_mini);
		this.bitmapManager = bitmapManager;
	}

	@Override
	public int getCount() {
		// The total is the sum of every group's getItemCount, headers included; a null group list
		// gives 0.
		int count = 0;
		if (items != null) {
			for (ManItem item : items) {
				count += item.getItemCount();
			}
		}
		return count;
	}

	@Override
	public Object getItem(int position) {
		if (items != null && position >= 0 && position <= getCount()) {
			// Walks the groups while counting the positions before the current one; with group
			// sizes 3 and 4, position 5 skips the first group (count becomes 3) and returns item 2
			// of the second.
			int count = 0;
			for (ManItem item : items) {
				int itemCount = item.getItemCount();
				if (position - count < itemCount) {
					return item.getItem(position - count);
				}
				count += itemCount;
			}
		}
		return null;
	}

	@Override
	public int getItemViewType(int position) {
		if (items != null && position >= 0 && position <= getCount()) {
			// A position equal to a group's start is a header (type 0); with sizes 3 and 4,
			// positions 0 and 3 are headers and the rest are type 1.
			int count = 0;
			for (ManItem item : items) {
				int itemCount = item.getItemCount();
				if (position - count == 0) {
					return 0;
				}
				count += itemCount;
			}
		}
		return 1;
	}

	@Override
	public int getViewTypeCount() {
		// Two view types, so ListView recycles header rows and person rows separately.
		return 2;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public boolean isEnabled(int position) {
		// No row is selectable as a list item; taps reach only the portrait and flag listeners.
		return false;
	}

	@Override
	public boolean areAllItemsEnabled() {
		return false;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View itemView = convertView;
		// ConvertView is ListView's template which is used by ListView(here)'s
		// Adapter. If it equals null, it means that itemView has not
		// createdconvertview yet.
		switch (getItemViewType(position)) {
		case 0:
			// Header rows keep no holder, so the text view is looked up again on every bind.
			if (itemView == null) {
				itemView = inflater.inflate(
						R.layout.xiuxing_find_person_category, null);
			}
			TextView categoryText = (TextView) itemView
					.findViewById(R.id.xiuxing_find_person_category_text);
			AppContext appContext = (AppContext) context
					.getApplicationContext();
			// A header's item is cast to String, so each group's item 0 must be its category text;
			// network mode 0 shows it unchanged and other modes convert it.
			categoryText.setText(appContext.getNetworkMode() == 0 ? (String) getItem(position)
					: TextConverter.convert((String) getItem(position)));
			break;

		case 1:
			ManViewHolder vh;
			// If there is no the current view, then create it, or else reuse it.
			if (itemView == null) {
				itemView = inflater.inflate(R.layout.xiuxing_find_person_listitem, null);
								

				vh = new ManViewHolder();
				vh.nameView = (TextView) itemView
						.findViewById(R.id.xiuxing_find_person_listitem_name);
				vh.titleView = (TextView) itemView
						.findViewById(R.id.xiuxing_find_person_listitem_title);
				vh.fansCountView = (TextView) itemView
						.findViewById(R.id.xiuxing_find_person_listitem_fans_count);
				vh.flagView = (TextView) itemView
						.findViewById(R.id.friend_listitem_flag);
				vh.userFaceView = (ImageView) itemView
						.findViewById(R.id.xiuxing_find_person_listitem_userface);
				vh.userTypeView = (ImageView) itemView
						.findViewById(R.id.xiuxing_friend_item_usertype);
				// Listeners are attached once per inflated row; rebinding only changes the tags.
				vh.userFaceView.setOnClickListener(itemClickListener);
				vh.flagView.setOnClickListener(itemClickListener);
				itemView.setTag(vh);
			} else {
				vh = (ManViewHolder) itemView.getTag();
			}

			appContext = (AppContext) context.getApplicationContext();
			Friend item = (Friend) getItem(position);
			// Tags are refreshed on every bind so the shared listener acts on the Friend now
			// shown.
			vh.userFaceView.setTag(item);
			vh.flagView.setTag(item);

			if (appContext.getNetworkMode() == 0) {
				vh.nameView.setText(item.getNickname());
				vh.titleView.setText(item.getTitle());
			} else {
				vh.nameView.setText(TextConverter.convert(item.getNickname()));
				vh.titleView.setText(TextConverter.convert(item.getTitle()));
			}
			// The fan count is put into the string resource with String.format.
			vh.fansCountView.setText(String.format(
					context.getString(R.string.xiuxing_fans_count_tip),
					item.getFansCount()));

			if (item.getIsFollow() == 0) {
				vh.flagView
						.setBackgroundResource(R.drawable.xiuxing_shequ_follow_icon_nor_5);
			} else if (item.getIsFollow() == 1) {
				vh.flagView
						.setBackgroundResource(R.drawable.xiuxing_shequ_follow_icon_pre_5);
			}

			// 加载头像
			String userFaceUrl = item.getAvator().getThumbUrl();
			// With no thumbnail URL the bundled small portrait is set directly.
			if (!StringUtils.isEmpty(userFaceUrl))
				bitmapManager.display(userFaceUrl, vh.userFaceView,
						defaultPortrait);
			else
				vh.userFaceView
						.setImageResource(R.drawable.xiuxing_default_portrait_mini);
			// User type 2 shows the type badge and type 1 hides it.
			if (item.getUserType() == 2) {
				vh.userTypeView.setVisibility(View.VISIBLE);
			} else if (item.getUserType() == 1) {
				vh.userTypeView.setVisibility(View.GONE);
			}
			break;

		default:
			break;
		}
		return itemView;
	}
}
