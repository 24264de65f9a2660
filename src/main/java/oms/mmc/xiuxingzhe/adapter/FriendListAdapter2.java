/*
 * Binds a fragment's list of Friend objects to rows that show a nickname, a title, a fan count, an
 * avatar, a badge and a follow button. The text is shown as stored or passed through
 * TextConverter, depending on the app's network mode. Taps on the avatar open the user center.
 * Taps on the follow button follow at once, or ask for confirmation before unfollowing.
 * FriendFollowCallback either restores the pre-request state or applies the server result, and it
 * keeps the signed-in user's follow count in step and saved in the user session.
 */
package oms.mmc.xiuxingzhe.adapter;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import oms.mmc.fortunetelling.hexagramssign.xiuxingzhe_lib.R;
import oms.mmc.util.TextConverter;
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

public class FriendListAdapter2 extends BaseAdapter {

  private Context context;

  private LayoutInflater inflater;

  private int layoutId;

  private List<Friend> friends;// 共鸣

  private AppContext appContext;

  private BitmapManager bitmapManager;

  private Bitmap defaultPortrait;

  private UserInfo userInfo;

  private Fragment fragment = null;

  /**
   * The avatar and the follow button of every row use this one listener, which finds the row's
   * Friend from the clicked view's tag. Each bind must therefore set the tag to the row's current
   * Friend.
   */
  private View.OnClickListener itemClickListener = new View.OnClickListener() {
    @Override public void onClick(View v) {
      Friend friend = (Friend) v.getTag();
      if (v.getId() == R.id.xiuxing_find_person_listitem_userface) {// 头像
        Navigator.openUserCenter(context, friend.getName(), friend.getNickname());
      } else if (v.getId() == R.id.friend_listitem_flag) {// 关注
        try {
          if (friend.getIsFollow() == 0) {// 关注
            // The callback is created before the flag and count change, so it records the state
            // before the tap, which is what a failed request restores.
            appContext.followUserAction(friend.getName(), 1, new FriendFollowCallback(friend));
            friend.setIsFollow(1);
            // Optimistic update: a friend with 4 fans shows 5 before the server replies.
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
   * The context comes from the fragment's activity, so the fragment must already be attached when
   * the adapter is built. The current user is read once, and the default portrait is decoded once
   * for all rows.
   */
  public FriendListAdapter2(Fragment fragment, List<Friend> friends,
      int layoutId, BitmapManager bitmapManager) {
    this.fragment = fragment;
    this.context = fragment.getActivity();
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
          // Capturing happens before the flag is cleared, so the saved state is "followed". The
          // fan count is left for the server result to correct.
          appContext.followUserAction(friend.getName(), 0, new FriendFollowCallback(friend));
          friend.setIsFollow(0);
          notifyDataSetChanged();
        }
      }
    };
    new CustomDialog.Builder(context).setTitle(R.string.xiuxing_register_dialog_title)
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

    FriendViewHolder viewHolder = null;
    if (convertView == null) {
      // A fresh row's looked-up views are cached in a holder stored as its tag. Recycled rows
      // reuse that holder.
      convertView = inflater.inflate(layoutId, null);
      viewHolder = new FriendViewHolder();
      viewHolder.nameText = (TextView) convertView.findViewById(R.id.xiuxing_find_person_listitem_name);
      viewHolder.titleText = (TextView) convertView.findViewById(R.id.xiuxing_find_person_listitem_title);
      viewHolder.fansCountText =
          (TextView) convertView.findViewById(R.id.xiuxing_find_person_listitem_fans_count);
      viewHolder.followFlag = (TextView) convertView.findViewById(R.id.friend_listitem_flag);
      viewHolder.userFace = (ImageView) convertView.findViewById(R.id.xiuxing_find_person_listitem_userface);
      viewHolder.userTypeIcon =
          (ImageView) convertView.findViewById(R.id.xiuxing_friend_item_usertype);
      convertView.setTag(viewHolder);
    } else {
      viewHolder = (FriendViewHolder) convertView.getTag();
    }

    // Listeners and tags are set on every bind, so a recycled row always points at the friend it
    // now shows.
    viewHolder.userFace.setOnClickListener(itemClickListener);
    viewHolder.followFlag.setOnClickListener(itemClickListener);

    Friend friend = friends.get(position);
    viewHolder.userFace.setTag(friend);
    viewHolder.followFlag.setTag(friend);
    // In network mode 0 the nickname and title are shown as stored. Any other mode passes both
    // through TextConverter.convert first.
    if (((AppContext) context.getApplicationContext()).getNetworkMode() == 0) {
      viewHolder.nameText.setText(friend.getNickname());
      viewHolder.titleText.setText(friend.getTitle());
    } else {
      viewHolder.nameText.setText(TextConverter.convert(friend.getNickname()));
      viewHolder.titleText.setText(TextConverter.convert(friend.getTitle()));
    }
    viewHolder.fansCountText.setText(String.format(context.getString(R.string.xiuxing_fans_count_tip),
        friend.getFansCount()));

    // 关注
    if (friend.getIsFollow() == 0) {// 未关注
      viewHolder.followFlag.setBackgroundResource(R.drawable.xiuxing_shequ_follow_icon_nor_5);
    } else if (friend.getIsFollow() == 1) {// 已关注
      viewHolder.followFlag.setBackgroundResource(R.drawable.xiuxing_shequ_follow_icon_pre_5);
    }
    // 头像
    String face = null;
    Avator avator = friend.getAvator();
    if (avator != null) {
      face = avator.getThumbUrl();
    }
    // If there is no avatar or its thumbnail URL is empty, the bundled portrait is shown.
    // Otherwise BitmapManager receives the URL with defaultPortrait as its fallback.
    if (!StringUtils.isEmpty(face)) {
      bitmapManager.display(face, viewHolder.userFace, defaultPortrait);
    } else {
      viewHolder.userFace.setImageResource(R.drawable.xiuxing_default_portrait_mini);
    }

    // Type 2 shows the badge and type 1 hides it. This method never sets the badge's image, so it
    // shows whatever the layout defines.
    if(friend.getUserType()==2){
      viewHolder.userTypeIcon.setVisibility(View.VISIBLE);
    }else if(friend.getUserType()==1){
      viewHolder.userTypeIcon.setVisibility(View.GONE);
    }

    return convertView;
  }

  /**
   * 关注回调
   */
  class FriendFollowCallback implements SelectionListener<FollowerAction> {
    private Friend friend;

    private Friend originalFriend;

    // the state before the request, which a failure puts back
    private int originalFollow;
    private int originalFans;

    /**
     * friend and originalFriend are the same object. The follow flag and fan count are copied at
     * construction, before the caller's optimistic change.
     */
    public FriendFollowCallback(Friend friend) {
      this.friend = friend;
      this.originalFriend = friend;
      this.originalFollow = friend.getIsFollow();
      this.originalFans = friend.getFansCount();
    }

    /**
     * Writes back the values captured at construction and redraws the list.
     */
    @Override public void onItemChanged(int position) {
      originalFriend.setIsFollow(originalFollow);
      originalFriend.setFansCount(originalFans);
      notifyDataSetChanged();
    }

    /**
     * Ignores a null result. Otherwise the server's flag and fan count replace the local ones, and
     * the user's own follow count goes up by one for a follow and down by one otherwise. Zero is
     * the floor, so 0 follows and an unfollow gives 0, not -1. The user session then saves
     * UserInfo.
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

  static class FriendViewHolder {

    ImageView userFace;
    ImageView userTypeIcon;
    TextView nameText;
    TextView titleText;
    TextView fansCountText;
    TextView followFlag;
  }
}
