/*
 * Binds a list of Praise entries to rows showing the user's nick name, a type icon, an avatar and
 * a formatted time, and reuses rows through a view holder kept in the row tag. Tapping the avatar
 * opens that user's center, using the Praise that getView stored in the avatar's tag.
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
import oms.mmc.xiuxingzhe.bean.Avator;
import oms.mmc.xiuxingzhe.bean.Praise;
import oms.mmc.xiuxingzhe.core.AppContext;
import oms.mmc.xiuxingzhe.core.Navigator;
import oms.mmc.xiuxingzhe.util.BitmapManager;
import oms.mmc.xiuxingzhe.util.StringUtils;

/**
 * 赞列表数据绑定
 */
public class PraiseListAdapter extends BaseAdapter {
	private List<Praise> praises;
	private LayoutInflater inflater;
	private int layoutResId;
	private Context context;
	private Bitmap defaultPortrait;
	private BitmapManager bitmapManager;
	/**
	 * The cast throws unless the application object is an AppContext.
	 */
	private AppContext appContext;
	
	private boolean hasHeader = false;
	
	public PraiseListAdapter(Context context, List<Praise> praises, int layoutResId, BitmapManager bitmapManager) {
		this.context = context;
		this.inflater = LayoutInflater.from(context);
		this.layoutResId = layoutResId;
		this.praises = praises;
		// Decoded once and passed to BitmapManager as the fallback for every remote avatar.
		this.defaultPortrait = BitmapFactory.decodeResource(context.getResources(), R.drawable.xiuxing_default_portrait_mini);
		this.bitmapManager = bitmapManager;
		this.appContext = (AppContext)context.getApplicationContext();
	}

	public Praise getPraise(int position){
		return praises.get(position);
	}
	
	@Override
	public int getCount() {
		return praises.size();
	}

	@Override
	public Object getItem(int position) {
		return getPraise(position);
	}

	@Override
	public long getItemId(int position) {
		// The position serves as the id, so ids are not stable when the list changes.
		return position;
	}
	
	private View.OnClickListener avatarClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			// Relies on getView having tagged the avatar with the current Praise.
			Praise praise = (Praise)view.getTag();
			Navigator.openUserCenter(context, praise.getUserName(), praise.getNickName());
		}
	};

	@Override
	public View getView(int pos, View convertView, ViewGroup parent) {
		PraiseViewHolder vh = null;
		View convertViews = convertView;
		if (convertView == null) {
			// A new row is inflated without a parent, and its children are cached in the holder
			// kept as the row tag.
			convertViews = inflater.inflate(layoutResId, null);
			vh = new PraiseViewHolder();
			vh.nameView = (TextView) convertViews.findViewById(R.id.xiuxing_praise_listitem_name);
			vh.avatar = (ImageView) convertViews.findViewById(R.id.xiuxing_praise_listitem_userface);
			vh.timeView = (TextView) convertViews.findViewById(R.id.xiuxing_praise_listitem_time);
			vh.typeIcon = (ImageView) convertViews.findViewById(R.id.xiuxing_praise_item_usertype);
			convertViews.setTag(vh);
		} else {
			vh = (PraiseViewHolder) convertView.getTag();
			convertViews = convertView;
		}
		
		Praise praise = praises.get(pos);
		vh.nameView.setText(praise.getNickName());
		// User type 2 shows the certification icon and sets its image each time. Any other value
		// hides it, which also clears an icon left on a recycled row.
		if(praise.getUserType() == 2){
			vh.typeIcon.setVisibility(View.VISIBLE);
			vh.typeIcon.setImageResource(R.drawable.xiuxing_shequ_person_rz_icon);
		}else{
			vh.typeIcon.setVisibility(View.GONE);
		}

		// A null avator leaves faceUrl null, and it then goes through the same isEmpty check as an
		// empty URL.
		Avator avator = praise.getAvator();
		String faceUrl = null;
		if(avator != null){
			faceUrl = avator.getThumbUrl();
		}
		if (!StringUtils.isEmpty(faceUrl)) {
			bitmapManager.display(faceUrl, vh.avatar, defaultPortrait);
		} else {
			// Setting the default image explicitly stops a recycled row from showing the previous
			// user's avatar.
			vh.avatar.setImageResource(R.drawable.xiuxing_default_portrait_mini);
		}
		// The listener and tag are reset on every bind so a recycled row opens the current user.
		vh.avatar.setOnClickListener(avatarClickListener);
		vh.avatar.setTag(praise);
		vh.timeView.setText(StringUtils.formatDate(praise.getTime()));
		return convertViews;
	}

	static class PraiseViewHolder {
		public TextView nameView;
		public ImageView avatar;
		public TextView timeView;
		private ImageView typeIcon;
	}
}
