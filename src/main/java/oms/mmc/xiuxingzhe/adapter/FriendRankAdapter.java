/*
 * Shows a ranking of friends by health score. Each row has a nickname, a certified badge, a
 * formatted score, a rank, and an avatar that opens the user's center when tapped. getView picks
 * how the rank appears from the friend's health rank: a medal image for the top three, formatted
 * text for other ranks up to 100, and above that a "not ranked" text on the current user's own row
 * only. The adapter builds its own BitmapManager and decodes the default portrait once, and both
 * are shared by all rows.
 */
package oms.mmc.xiuxingzhe.adapter;

import android.content.Context;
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
import oms.mmc.xiuxingzhe.bean.Friend;
import oms.mmc.xiuxingzhe.bean.UserInfo;
import oms.mmc.xiuxingzhe.core.AppContext;
import oms.mmc.xiuxingzhe.core.Navigator;
import oms.mmc.xiuxingzhe.util.BitmapManager;
import oms.mmc.xiuxingzhe.util.StringUtils;

/**
 * 文件名 : FriendRankAdapter.java
 *
 */

public class FriendRankAdapter extends BaseAdapter {

  private Context context;

  private LayoutInflater inflater;

  private List<Friend> friends;// 排名实例

  private AppContext appContext;

  private BitmapManager bitmapManager;

  private Bitmap defaultPortrait;

  private UserInfo userInfo;

  private Fragment fragment = null;

  /**
   * Only the avatar gets this listener. It reads the Friend that getView stored in the view's tag,
   * so that tag must be reset on every bind.
   */
  private View.OnClickListener userFaceClickListener = new View.OnClickListener() {
    @Override public void onClick(View v) {
      Friend friend = (Friend) v.getTag();
      if (v.getId() == R.id.xiuxing_health_rank_listitem_userface) {
        Navigator.openUserCenter(context, friend.getName(), friend.getNickname());
      }
    }
  };

  /**
   * Unlike the caller-supplied loaders used elsewhere, this adapter creates its own BitmapManager
   * from the context. The current user is read once at construction.
   */
  public FriendRankAdapter(Context context, List<Friend> friends) {
    this.context = context;
    inflater = LayoutInflater.from(this.context);
    this.friends = friends;
    defaultPortrait =
        BitmapFactory.decodeResource(context.getResources(),
            R.drawable.xiuxing_default_portrait_mini);
    bitmapManager = new BitmapManager(context);
    appContext = (AppContext) this.context.getApplicationContext();
    userInfo = appContext.getCurrentUser();
  }

  public Friend getFriend(int position) {
    return friends.get(position);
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
    FriendRankAdapter.RankViewHolder viewHolder = null;
    if (convertView == null) {
      // Always inflates the fixed rank row layout. The holder saved in the tag lets recycled rows
      // skip findViewById.
      convertView = inflater.inflate(R.layout.xiuxing_health_rank_listitem, null);
      viewHolder = new FriendRankAdapter.RankViewHolder();
      viewHolder.userFace = (ImageView) convertView.findViewById(R.id.xiuxing_health_rank_listitem_userface);
      viewHolder.userTypeIcon = (ImageView) convertView.findViewById(R.id.xiuxing_health_rank_item_usertype);
      viewHolder.scoreText = (TextView) convertView.findViewById(R.id.xiuxing_health_rank_listitem_score);
      viewHolder.rankText = (TextView) convertView.findViewById(R.id.xiuxing_health_rank_listitem_rank);
      viewHolder.nameText = (TextView) convertView.findViewById(R.id.xiuxing_health_rank_listitem_name);
      viewHolder.rankIcon =
          (ImageView) convertView.findViewById(R.id.xiuxing_health_rank_listitem_rank_icon);
      convertView.setTag(viewHolder);
    } else {
      viewHolder = (FriendRankAdapter.RankViewHolder) convertView.getTag();
    }

    Friend friend = friends.get(position);
    viewHolder.nameText.setText(friend.getNickname());
    // Type 2 shows the certified badge and every other type hides it, so a recycled row never
    // shows a stale badge.
    if (friend.getUserType() == 2) {
      viewHolder.userTypeIcon.setVisibility(View.VISIBLE);
      viewHolder.userTypeIcon.setImageResource(R.drawable.xiuxing_shequ_person_rz_icon);
    } else {
      viewHolder.userTypeIcon.setVisibility(View.GONE);
    }
    viewHolder.userTypeIcon.setTag(friend);

    // The score is formatted into the xiuxing_health_rank_score string resource.
    String score =
        String.format(appContext.getString(R.string.xiuxing_health_rank_score), friend.getHealthScore());
    viewHolder.scoreText.setText(score);
    int healthRank = friend.getHealthRank();
    // Ranks 1 to 3 hide the text and show a medal. For example, rank 2 selects
    // xiuxing_health_rank_2, and the text is cleared so no old number remains.
    if (healthRank > 0 && healthRank <= 3) {
      viewHolder.rankIcon.setVisibility(View.VISIBLE);
      viewHolder.rankText.setVisibility(View.GONE);
      if (healthRank == 1) {
        viewHolder.rankIcon.setBackgroundResource(R.drawable.xiuxing_health_rank_1);
      } else if (healthRank == 2) {
        viewHolder.rankIcon.setBackgroundResource(R.drawable.xiuxing_health_rank_2);
      } else if (healthRank == 3) {
        viewHolder.rankIcon.setBackgroundResource(R.drawable.xiuxing_health_rank_3);
      }
      viewHolder.rankText.setText("");

    } else if (healthRank <= 100) {
      viewHolder.rankIcon.setVisibility(View.GONE);
      viewHolder.rankText.setVisibility(View.VISIBLE);
      viewHolder.rankText.setText(String.format(appContext.getString(R.string.xiuxing_health_rank_rank),
          healthRank));
    } else {
      // Above 100, only the current user's own row gets the "not ranked" text; other rows show no
      // rank.
      if (friend.getIsSelf() == 1) {
        viewHolder.rankIcon.setVisibility(View.GONE);
        viewHolder.rankText.setVisibility(View.VISIBLE);
        viewHolder.rankText.setText(R.string.xiuxing_health_rank_not);
      } else {
        viewHolder.rankIcon.setVisibility(View.GONE);
        viewHolder.rankText.setText("");
      }
    }
    String face = null;
    Avator avator = friend.getAvator();
    if (avator != null) {
      face = avator.getThumbUrl();
    }
    // If there is no avatar or its thumbnail URL is empty, the bundled portrait is shown.
    // Otherwise BitmapManager loads the URL with defaultPortrait as its fallback.
    if (!StringUtils.isEmpty(face)) {
      bitmapManager.display(face, viewHolder.userFace, defaultPortrait);
    } else {
      viewHolder.userFace.setImageResource(R.drawable.xiuxing_default_portrait_mini);
    }
    viewHolder.userFace.setTag(friend);
    viewHolder.userFace.setOnClickListener(userFaceClickListener);
    return convertView;
  }

  static class RankViewHolder {
    public ImageView userTypeIcon;// 用户身份图标

    public ImageView userFace;// 用户头像

    public ImageView rankIcon;// 排名图标

    public TextView nameText;// 用户昵称

    public TextView scoreText;// 修仙分数

    public TextView rankText;// 排名
  }
}
