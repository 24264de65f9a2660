/*
 * Shows a list of Friend entries with avatar, nickname, a verified badge and a follow toggle, and
 * lets the user follow or unfollow from the row. All row taps go to one shared click listener that
 * reads the Friend from the tapped view's tag: the avatar opens that user's center, and the flag
 * either follows at once or asks to confirm an unfollow. Each request changes the Friend in place
 * and redraws. A FollowerCallback built just before that change either applies the server's result
 * and adjusts the current user's follow count, or puts the earlier state back. The current user is
 * read once at construction and written back through the user session.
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
 * 好友适配器
 *
 */
public class FriendAdapter extends BaseAdapter {

    private Fragment fragment = null;
    private Context context;
    private List<Friend> friends;
    // 布局
    private LayoutInflater inflater;
    private int layoutId;
    // 默认图片
    private Bitmap defaultPortrait;
    // 图片加载器
    private BitmapManager bitmapManager;

    private AppContext appContext;
    private UserInfo userInfo;

    public FriendAdapter(Fragment fragment, List<Friend> friends, int layoutId, BitmapManager bitmapManager) {
        this.fragment = fragment;
        // The fragment must already be attached to an activity, since the context, inflater and
        // default bitmap all come from it.
        this.context = fragment.getActivity();
        this.inflater = LayoutInflater.from(context);
        this.layoutId = layoutId;
        this.friends = friends;
        this.defaultPortrait = BitmapFactory.decodeResource(context.getResources(), R.drawable.xiuxing_default_portrait_mini);
        this.bitmapManager = bitmapManager;

        appContext = (AppContext) context.getApplicationContext();
        // Cached for the adapter's lifetime; FollowerCallback changes this same object's follow
        // count and saves it.
        userInfo = appContext.getCurrentUser();
    }

    public Friend getFriend(int position) {
        return this.friends.get(position);
    }

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            // The avatar and the flag both carry the row's Friend as their tag, set in getView, so
            // the listener needs no position lookup.
            Friend friend = (Friend) v.getTag();
            if (v.getId() == R.id.friend_listitem_userface) {
                Navigator.openUserCenter(context, friend.getName(), friend.getNickname());
            } else if (v.getId() == R.id.friend_listitem_flag) {
                try {
                    if (friend.getIsFollow() == 0) {
                        // The callback is built before the local changes below, so it records the
                        // pre-tap state (not following, old fan count) for a rollback. Example: a
                        // friend with 10 fans and isFollow 0 shows isFollow 1 and 11 fans straight
                        // away.
                        appContext.followUserAction(friend.getName(), 1, new FollowerCallback(friend));
                        friend.setIsFollow(1);
                        friend.setFansCount(friend.getFansCount() + 1);

                        FriendAdapter.this.notifyDataSetChanged();
                    } else if (friend.getIsFollow() == 1) {
                        confirmUnfollow(friend);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    };

    /**
     * 取消关注
     */
    public void confirmUnfollow(final Friend friend) {
        // One listener serves both dialog buttons. Only the positive button sends the unfollow, so
        // cancelling leaves the friend unchanged.
        DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {

                if (which == DialogInterface.BUTTON_POSITIVE) {
                    // The callback is created while isFollow is still 1, so a rollback restores
                    // the followed state. The fan count is not changed locally on this path; it
                    // changes only when onItemSelected copies in the server's value.
                    appContext.followUserAction(friend.getName(), 0, new FollowerCallback(friend));
                    friend.setIsFollow(0);
                    FriendAdapter.this.notifyDataSetChanged();
                }
            }
        };

        CustomDialog.Builder dialog = new CustomDialog.Builder(context);
        dialog.setTitle(R.string.xiuxing_register_dialog_title)
        .setMessage(R.string.xiuxing_follower_cancel_tip)
        .setPositiveButton(R.string.xiuxing_confirm, listener)
        .setNegativeButton(R.string.xiuxing_cancel, listener)
        .show();
    }

    public int getCount() {
        return friends.size();
    }

    public Object getItem(int position) {
        return getFriend(position);
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(layoutId, null);
            holder = new ViewHolder();
            holder.name = (TextView) convertView.findViewById(R.id.friend_listitem_name);
            holder.userFace = (ImageView) convertView.findViewById(R.id.friend_listitem_userface);
            holder.flag = (TextView) convertView.findViewById(R.id.friend_listitem_flag);
            holder.userType = (ImageView) convertView.findViewById(R.id.xiuxing_friend_item_usertype);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        Friend friend = friends.get(position);

        holder.name.setText(friend.getNickname());

        // User type 2 shows the badge; any other type hides it with GONE, so it takes no space.
        if (friend.getUserType() == 2) {
            holder.userType.setVisibility(View.VISIBLE);
            holder.userType.setImageResource(R.drawable.xiuxing_shequ_person_rz_icon);
        } else {
            holder.userType.setVisibility(View.GONE);
        }
        holder.userType.setTag(friend);

        // isFollow 1 picks the followed background; every other value shows the not-followed one.
        if (friend.getIsFollow() == 1) {
            holder.flag.setBackgroundResource(R.drawable.xiuxing_shequ_follow_icon_pre_5);
        } else {
            holder.flag.setBackgroundResource(R.drawable.xiuxing_shequ_follow_icon_nor_5);
        }
        // The user's own row keeps the flag's space but hides it, so the user cannot tap to follow
        // themselves.
        if (1 == friend.getIsSelf()) {
            holder.flag.setVisibility(View.INVISIBLE);
        } else {
            holder.flag.setVisibility(View.VISIBLE);
        }
        holder.flag.setTag(friend);
        holder.flag.setOnClickListener(clickListener);

        // The Avator can be null; the URL then stays null and the row falls through to the default
        // portrait.
        String avator = null;
        Avator userAvator = friend.getAvator();
        if (userAvator != null) {
            avator = userAvator.getThumbUrl();
        }
        if (!StringUtils.isEmpty(avator)) {
            bitmapManager.display(avator, holder.userFace, defaultPortrait);
        } else {
            holder.userFace.setImageResource(R.drawable.xiuxing_default_portrait_mini);
        }
        // The tag and listener are set again on every bind because a recycled row still carries
        // the previous Friend.
        holder.userFace.setTag(friend);
        holder.userFace.setOnClickListener(clickListener);

        return convertView;
    }

    static class ViewHolder {
        public TextView name;
        public ImageView userFace;
        public TextView flag;
        public ImageView userType;
    }

    /**
     * 关注回调
     *
     *
     */
    class FollowerCallback implements SelectionListener<FollowerAction> {

        /**
         * friend and originalFriend refer to the same object, assigned together in the
         * constructor.
         */
        private Friend friend;
        private Friend originalFriend;
        // the state before the request, which a failure puts back
        private int originalFollow;
        private int originalFans;

        public FollowerCallback(Friend friend) {
            this.friend = this.originalFriend = friend;
            this.originalFollow = friend.getIsFollow();
            this.originalFans = friend.getFansCount();
        }

        @Override
        public void onItemChanged(int position) {
            originalFriend.setIsFollow(originalFollow);
            originalFriend.setFansCount(originalFans);

            FriendAdapter.this.notifyDataSetChanged();
        }

        @Override
        public void onItemSelected(FollowerAction t) {
            if (t == null)
                return;

            // Server values replace the values set when the row was tapped; the action's
            // getFollows value becomes the friend's fan count.
            friend.setIsFollow(t.getIsFollow());
            friend.setFansCount(t.getFollows());

            // 修改当前用户的关注数量
            int follows;
            // Example: the current user follows 3; a follow result makes it 4 and an unfollow
            // result makes it 2. Starting at 0, an unfollow gives -1, which the clamp below turns
            // back into 0.
            if (t.getIsFollow() == 1) {
                follows = userInfo.getFollows() + 1;
            } else {
                follows = userInfo.getFollows() - 1;
            }

            if (follows < 0) {
                follows = 0;
            }
            userInfo.setFollows(follows);
            // Saved through the session so the new count lasts beyond this adapter.
            appContext.getUserSession().saveUserInfo(userInfo);
        }

    }

}
