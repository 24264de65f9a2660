/*
 * Binds Friend objects to rows that show a nickname, a certified badge, a fan count, an avatar and
 * a follow button, and lets the user follow or unfollow from the row. The avatar and the follow
 * button of each row carry their Friend as a view tag, so one shared click listener can find the
 * row's friend from the tag and the view id. A follow tap changes the Friend at once and redraws.
 * An unfollow tap first asks for confirmation in showCancelFollowDialog. FollowCallback then
 * either restores the state it captured or applies the server result, and it also updates and
 * saves the signed-in user's own follow count.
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

import java.util.List;

import oms.mmc.fortunetelling.hexagramssign.xiuxingzhe_lib.R;
import oms.mmc.xiuxingzhe.bean.Avator;
import oms.mmc.xiuxingzhe.bean.FollowerAction;
import oms.mmc.xiuxingzhe.bean.Friend;
import oms.mmc.xiuxingzhe.bean.UserInfo;
import callback.SelectionListener;
import oms.mmc.xiuxingzhe.core.AppContext;
import oms.mmc.xiuxingzhe.core.Navigator;
import oms.mmc.xiuxingzhe.util.BitmapManager;
import oms.mmc.xiuxingzhe.util.StringUtils;
import oms.mmc.xiuxingzhe.widget.CustomDialog;

/**
 * 共鸣（找人）列表Adapter
 *
 */

public class FindPersonAdapter extends BaseAdapter {
  private Context context;

  private LayoutInflater inflater;

  private int layoutId;

  private List<Friend> friends;// 共鸣

  private AppContext appContext;

  private BitmapManager bitmapManager;

  private Bitmap defaultPortrait;

  private UserInfo userInfo;

  /**
   * Both the avatar and the follow button of every row use this one listener. It relies on getView
   * setting the current Friend as each view's tag; otherwise a recycled row would act on the
   * friend it showed earlier.
   */
  private View.OnClickListener itemClickListener = new View.OnClickListener() {
    @Override public void onClick(View v) {
      Friend friend = (Friend) v.getTag();
      if (v.getId() == R.id.xiuxing_find_person_listitem_userface) {
        Navigator.openUserCenter(context, friend.getName(), friend.getNickname());
      } else if (v.getId() == R.id.friend_listitem_flag) {
        try {
          if (friend.getIsFollow() == 0) {// 未关注
            // The callback is created before the local change below, so it records the
            // not-followed state and the old fan count. A failed request can only put those values
            // back if this order is kept.
            appContext.followUserAction(friend.getName(), 1, new FollowCallback(friend));
            friend.setIsFollow(1);
            // The count changes before the server answers: a friend with 10 fans shows 11 at once.
            friend.setFansCount(friend.getFansCount() + 1);
            notifyDataSetChanged();
          } else if (friend.getIsFollow() == 1) {// 已关注
            showCancelFollowDialog(friend);
          }
        } catch (Exception e) {
          e.printStackTrace();
        }
      }
    }
  };

  /**
   * The current user is read once here, so FollowCallback adjusts the UserInfo held since
   * construction. The default portrait is decoded once and reused as the avatar fallback for every
   * row.
   */
  public FindPersonAdapter(Context context, List<Friend> friends, int layoutId,
      BitmapManager bitmapManager) {
    this.context = context;
    inflater = LayoutInflater.from(this.context);
    this.layoutId = layoutId;
    this.friends = friends;
    defaultPortrait =
        BitmapFactory.decodeResource(context.getResources(),
            R.drawable.xiuxing_default_portrait_mini);
    this.bitmapManager = bitmapManager;
    appContext = (AppContext) this.context.getApplicationContext();
    userInfo = appContext.getCurrentUser();
  }

  public Friend getFriend(int position) {
    return friends.get(position);
  }

  // 弹出取消关注对话框
  public void showCancelFollowDialog(final Friend friend) {
    DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
      @Override public void onClick(DialogInterface dialog, int which) {
        if (which == DialogInterface.BUTTON_POSITIVE) {// 点击了可以取消
          // As with following, the callback captures the followed state before the flag is
          // cleared. Only the flag changes locally; the fan count is corrected only when the
          // server result reaches onItemSelected.
          appContext.followUserAction(friend.getName(), 0, new FollowCallback(friend));
          friend.setIsFollow(0);
          notifyDataSetChanged();
        }
      }
    };
    new CustomDialog.Builder(this.context).setTitle(R.string.xiuxing_register_dialog_title)
        .setMessage(R.string.xiuxing_follower_cancel_tip)
        .setPositiveButton(R.string.xiuxing_confirm, listener)
        .setNegativeButton(R.string.xiuxing_cancel, listener)
        .show();
  }

  @Override public int getCount() {
    return friends.size();
  }

  @Override public Object getItem(int position) {
    return getFriend(position);
  }

  @Override public long getItemId(int position) {
    return position;
  }

  @Override public View getView(int position, View convertView, ViewGroup parent) {
    FindPersonViewHolder viewHolder = null;
    if (convertView == null) {
      // The holder keeps every looked-up view in the row's tag, so a recycled row skips
      // findViewById.
      convertView = inflater.inflate(layoutId, null);
      viewHolder = new FindPersonViewHolder();
      viewHolder.nameText = (TextView) convertView.findViewById(R.id.xiuxing_find_person_listitem_name);
      viewHolder.fansCountText =
          (TextView) convertView.findViewById(R.id.xiuxing_find_person_listitem_fans_count);
      viewHolder.followFlag = (TextView) convertView.findViewById(R.id.friend_listitem_flag);
      viewHolder.userFace = (ImageView) convertView.findViewById(R.id.xiuxing_find_person_listitem_userface);
      viewHolder.userTypeIcon =
          (ImageView) convertView.findViewById(R.id.xiuxing_friend_item_usertype);
      convertView.setTag(viewHolder);
    } else {
      viewHolder = (FindPersonViewHolder) convertView.getTag();
    }

    Friend friend = friends.get(position);
    viewHolder.nameText.setText(friend.getNickname());

    // User type 2 shows the certified badge and every other type hides it, so a recycled row never
    // keeps a stale badge.
    if(friend.getUserType()==2){
      viewHolder.userTypeIcon.setVisibility(View.VISIBLE);
      viewHolder.userTypeIcon.setImageResource(R.drawable.xiuxing_shequ_person_rz_icon);
    }else{
      viewHolder.userTypeIcon.setVisibility(View.GONE);
    }
    viewHolder.userTypeIcon.setTag(friend);

    if (friend.getIsFollow() == 1) {
      viewHolder.followFlag.setBackgroundResource(R.drawable.xiuxing_shequ_follow_icon_pre_5);
    } else {
      viewHolder.followFlag.setBackgroundResource(R.drawable.xiuxing_shequ_follow_icon_nor_5);
    }
    // The current user's own row hides the follow button but keeps its space, so the user cannot
    // follow themself.
    if (1 == friend.getIsSelf()) {// 是自己
      viewHolder.followFlag.setVisibility(View.INVISIBLE);
    } else {
      viewHolder.followFlag.setVisibility(View.VISIBLE);
    }
    viewHolder.followFlag.setTag(friend);
    viewHolder.followFlag.setOnClickListener(itemClickListener);
    String face = null;
    Avator avator = friend.getAvator();
    if (avator != null) {
      face = avator.getThumbUrl();
    }
    // If there is no avatar or its thumbnail URL is empty, the bundled portrait is shown.
    // Otherwise BitmapManager receives the URL with defaultPortrait as its fallback image.
    if (!StringUtils.isEmpty(face)) {
      bitmapManager.display(face, viewHolder.userFace, defaultPortrait);
    } else {
      viewHolder.userFace.setImageResource(R.drawable.xiuxing_default_portrait_mini);
    }
    viewHolder.userFace.setTag(friend);
    viewHolder.userFace.setOnClickListener(itemClickListener);
    viewHolder.fansCountText.setText(String.format(context.getString(R.string.xiuxing_fans_count_tip),
        friend.getFansCount()));
    return convertView;
  }

  /**
   * Each instance serves one follow request for one Friend. friend and originalFriend refer to the
   * same object, and the two ints hold its values from before the request.
   */
  class FollowCallback implements SelectionListener<FollowerAction> {
    private Friend friend;

    private Friend originalFriend;

    // the state before the request, which a failure puts back
    private int originalFollow;
    private int originalFans;

    public FollowCallback(Friend friend) {
      this.friend = friend;
      this.originalFriend = friend;
      this.originalFollow = friend.getIsFollow();
      this.originalFans = friend.getFansCount();
    }

    /**
     * Puts back the flag and count recorded at construction and redraws, which undoes the
     * optimistic change.
     */
    @Override public void onItemChanged(int position) {
      originalFriend.setIsFollow(originalFollow);
      originalFriend.setFansCount(originalFans);
      notifyDataSetChanged();
    }

    /**
     * A null result changes nothing. Otherwise the server's follow flag and fan count replace the
     * local guess, and the user's own follow count moves by one in the same direction, never below
     * zero. For example, with 0 follows an unfollow result gives -1, which is stored as 0.
     * UserInfo is saved before the list redraws.
     */
    @Override public void onItemSelected(FollowerAction result) {
      if (result != null) {
        friend.setIsFollow(result.getIsFollow());
        friend.setFansCount(result.getFollows());
        int follows = 0;
        if (result.getIsFollow() == 1) {
          follows = userInfo.getFollows() + 1;
        } else {
          follows = userInfo.getFollows() - 1;
        }
        if (follows < 0) {
          follows = 0;
        }
        userInfo.setFollows(follows);
        appContext.getUserSession().saveUserInfo(userInfo);
        notifyDataSetChanged();
      }
    }
  }

  static class FindPersonViewHolder {
    public TextView nameText;// 昵称

    public ImageView userTypeIcon;//用户身份图标

    public TextView fansCountText;// 粉丝数

    public TextView followFlag;

    public ImageView userFace;// 用户头像
  }

}
