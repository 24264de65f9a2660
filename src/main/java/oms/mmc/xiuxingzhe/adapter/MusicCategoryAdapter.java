/*
 * Binds music categories to grid or list rows that show a name, an icon loaded from the category's
 * logo URL, and a "new" flag. The name is shown as stored or converted through TextConverter,
 * depending on the app network mode. Views are cached in a holder in each row's tag, and a default
 * icon is decoded once and shared by all rows.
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
import oms.mmc.xiuxingzhe.bean.MusicCategory;
import oms.mmc.xiuxingzhe.bean.UserInfo;
import oms.mmc.xiuxingzhe.core.AppContext;
import oms.mmc.xiuxingzhe.util.BitmapManager;
import oms.mmc.xiuxingzhe.util.StringUtils;

public class MusicCategoryAdapter extends BaseAdapter {

  private Context context;

  private LayoutInflater inflater;

  private List<MusicCategory> categories;// 音乐类别实例

  private AppContext appContext;

  private BitmapManager bitmapManager;

  private Bitmap defaultIcon;

  private UserInfo userInfo;

  /**
   * The default icon is decoded once here and reused whenever a logo is missing or still being
   * fetched. The current user is read once at construction.
   */
  public MusicCategoryAdapter(Context context, List<MusicCategory> categories,
      BitmapManager bitmapManager) {
    this.context = context;
    inflater = LayoutInflater.from(this.context);
    this.categories = categories;
    defaultIcon =
        BitmapFactory.decodeResource(context.getResources(), R.drawable.xx_songke_baoku_item_icon);
    this.bitmapManager = bitmapManager;
    appContext = (AppContext) this.context.getApplicationContext();
    userInfo = appContext.getCurrentUser();
  }

  public MusicCategory getCategory(int position) {
    return categories.get(position);
  }

  @Override public int getCount() {
    return categories.size();
  }

  @Override public Object getItem(int position) {
    return getCategory(position);
  }

  @Override public long getItemId(int position) {
    return position;
  }

  @Override public View getView(int position, View convertView, ViewGroup parent) {
    MusicViewHolder viewHolder = null;
    if (convertView == null) {
      // Always inflates the fixed category item layout. The holder in the tag lets recycled rows
      // skip findViewById.
      convertView = inflater.inflate(R.layout.xiuxing_songke_baoku_item, null);
      viewHolder = new MusicViewHolder();
      viewHolder.nameText = (TextView) convertView.findViewById(R.id.xiuxing_songke_baokku_item_name);
      viewHolder.icon = (ImageView) convertView.findViewById(R.id.xiuxing_songke_baokku_item_icon);
      viewHolder.newFlag = (ImageView) convertView.findViewById(R.id.xiuxing_songke_baoku_item_new_flag);
      convertView.setTag(viewHolder);
    } else {
      viewHolder = (MusicViewHolder) convertView.getTag();
    }

    MusicCategory category = categories.get(position);
    // In network mode 0 the category name is shown as stored. Any other mode passes it through
    // TextConverter.convert.
    if (appContext.getNetworkMode() == 0) {
      viewHolder.nameText.setText(category.getCategoryName());
    } else {
      viewHolder.nameText.setText(TextConverter.convert(category.getCategoryName()));
    }
    // The new flag shows only when categoryFlag is 1 and isRead is not 1. For example, flag 1 with
    // isRead 0 shows it, and isRead 1 hides it. Both branches set visibility, so recycled rows
    // never keep a stale flag.
    if (category.getCategoryFlag() == 1 && category.getIsRead() != 1) {
      viewHolder.newFlag.setVisibility(View.VISIBLE);
    } else {
      viewHolder.newFlag.setVisibility(View.GONE);
    }
    String icon = category.getCategoryLogo();
    // If the logo URL is empty, the bundled icon is shown. Otherwise BitmapManager receives the
    // URL with defaultIcon as its fallback.
    if (!StringUtils.isEmpty(icon)) {
      bitmapManager.display(icon, viewHolder.icon, defaultIcon);
    } else {
      viewHolder.icon.setImageResource(R.drawable.xx_songke_baoku_item_icon);
    }
    return convertView;
  }

  static class MusicViewHolder {
    public TextView nameText;// 类别名

    public ImageView newFlag;// 新的标志

    public ImageView icon;// 图标
  }
}
