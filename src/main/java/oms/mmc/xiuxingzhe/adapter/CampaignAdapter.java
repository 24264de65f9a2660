/*
 * Binds a list of Campaign objects to recycled list rows. Each row view is inflated once, its
 * child views are kept in a CampaignViewHolder stored as the view's tag, and every later call to
 * getView refills that holder from the campaign at the requested position. A row shows the title,
 * start date, comment and join counts, a type label, a heat badge, a status label and a background
 * image. Images go through the shared BitmapManager, with one default bitmap decoded up front as
 * the placeholder. Only the list reference is stored, so the count and items follow whatever the
 * caller's list holds.
 */
package oms.mmc.xiuxingzhe.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import oms.mmc.fortunetelling.hexagramssign.xiuxingzhe_lib.R;
import oms.mmc.xiuxingzhe.bean.Attachment;
import oms.mmc.xiuxingzhe.bean.Campaign;
import oms.mmc.xiuxingzhe.util.BitmapManager;
import oms.mmc.xiuxingzhe.util.StringUtils;

/**
 * 活动列表适配器
 * 
 */
public class CampaignAdapter extends BaseAdapter{
	
	private Context context;
	private LayoutInflater inflater;
	private int layoutResId;
	private List<Campaign> campaigns;
	/**
	 * Decoded once in the constructor and passed as the placeholder to every display call, so rows
	 * do not each decode the resource.
	 */
	private Bitmap defaultBitmap;
	private BitmapManager bitmapManager;

	public CampaignAdapter(Context context, List<Campaign> campaigns,
			int layoutResId, BitmapManager bitmapManager) {
		super();
		this.context = context;
		this.inflater = LayoutInflater.from(context);
		this.layoutResId = layoutResId;
		this.campaigns = campaigns;
		this.defaultBitmap = BitmapFactory.decodeResource(context.getResources(),
				R.drawable.xiuxing_campaign_default_bg);
		this.bitmapManager = bitmapManager;
	}
	
	@Override
	public int getCount() {
		// Reads the caller's list directly, so the adapter never holds its own copy of the size.
		return campaigns.size();
	}

	@Override
	public Object getItem(int position) {
		return getCampaign(position);
	}
	
	public Campaign getCampaign(int position) {
		return campaigns.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is just the position, so an item's id changes whenever items before it are
		// inserted or removed.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		CampaignViewHolder holder;
		// 如果view未被实例化过，缓存池中没有对应的缓存
		if (convertView == null) {
			convertView = inflater.inflate(layoutResId, null);
			holder = new CampaignViewHolder();
			// 与每个item对应，保存每个item中所应该使用的view
			holder.title = (TextView) convertView.findViewById(R.id.xiuxing_campaign_list_item_title);
			holder.bg = (ImageView) convertView.findViewById(R.id.xiuxing_campaign_list_item_bg);
			holder.campaignType = (TextView)convertView.findViewById(R.id.xiuxing_campaign_list_item_campaign_type);
			holder.commentCount = (TextView)convertView.findViewById(R.id.xiuxing_campaign_list_item_comment_count);
			holder.joinCount  = (TextView)convertView.findViewById(R.id.xiuxing_campaign_list_item_join_count);
			holder.date  = (TextView)convertView.findViewById(R.id.xiuxing_campaign_list_item_data);
			holder.type  = (ImageView)convertView.findViewById(R.id.xiuxing_campaign_list_item_type);
			holder.state  = (TextView)convertView.findViewById(R.id.xiuxing_campaign_list_item_state);
			convertView.setTag(holder);
		} else {
			// A recycled row already carries its holder, so all fields below must be set on every
			// bind or the previous campaign's values stay visible.
			holder = (CampaignViewHolder) convertView.getTag();
		}
		
		// 与每个view对应，配置view中显示的值
		Campaign campaign = campaigns.get(position);
		holder.title.setText(campaign.getTitle());
		holder.date.setText(StringUtils.formatDate(campaign.getStartTime()));
		holder.commentCount.setText(campaign.getCommentCount()+"");
		holder.joinCount.setText(campaign.getJoinCount()+"");
		// Only types 1 and 2 set the label, and any other value leaves the label text untouched.
		if(campaign.getCampaignType() == 1){
			holder.campaignType.setText(context.getString(R.string.xiuxing_campaign_location));
		}else if(campaign.getCampaignType() == 2){
			holder.campaignType.setText(context.getString(R.string.xiuxing_campaign_net));
		}
		
		// Heat 0 hides the badge, 2 shows the hot image and 1 shows the new image. Any other value
		// leaves the badge as it was.
		int heatType = campaign.getHeatType();
		if(heatType == 0){//不热不新
			holder.type.setVisibility(View.GONE);
		}else if(heatType ==2){//热
			holder.type.setVisibility(View.VISIBLE);
			holder.type.setBackgroundResource(R.drawable.xiuxing_shequ_hot);
		}else if(heatType == 1){
			holder.type.setVisibility(View.VISIBLE);
			holder.type.setBackgroundResource(R.drawable.xiuxing_shequ_new);
		}
		
		//非版主，且报名了，显示已报名状态
		int isManager = campaign.getIsManager();
		// The joined label needs both isJoin == 1 and isManager != 1. For example, isJoin 1 with
		// isManager 1 hides it.
		if(campaign.getIsJoin() == 1&&isManager!=1){
			holder.state.setVisibility(View.VISIBLE);
			holder.state.setText(context.getString(R.string.xiuxing_campagin_type_join));
		}else{
			holder.state.setVisibility(View.GONE);
		}
		
		//已结束
		if(campaign.getIsOver() == 1){
			// This check runs after the joined check, so it overrides it. For example, isJoin 1,
			// isManager 0 and isOver 1 shows the over text, not the joined text.
			holder.state.setVisibility(View.VISIBLE);
			holder.state.setText(context.getString(R.string.xiuxing_campagin_type_over));
		}

		/*
		 * 加载图片
		 * 加载顺序优先小图
		 */
		List<Attachment> attachments = campaign.getAttachment();
		Attachment attachment = null;
		// Only the first attachment is used. A null or empty list leaves attachment null and falls
		// through to the default drawable.
		if(attachments!= null && attachments.size() != 0){
			attachment = attachments.get(0);
		}
		if(attachment != null){
			// The thumbnail is tried first and the original second. If both are empty, the default
			// background is set directly without BitmapManager.
			if(!TextUtils.isEmpty(attachment.getThumbnail())){
				bitmapManager.display(attachment.getThumbnail(), holder.bg, defaultBitmap);
			}else if(!TextUtils.isEmpty(attachment.getOriginal())){
				bitmapManager.display(attachment.getOriginal(), holder.bg, defaultBitmap);
			}else {
				holder.bg.setImageResource(R.drawable.xiuxing_campaign_default_bg);
			}
		}else{
			holder.bg.setImageResource(R.drawable.xiuxing_campaign_default_bg);
		}
		
		
		return convertView;
	}
	
	/**
	 * 缓存Buffer
	 */
	static class CampaignViewHolder {
		/**
		 * Each field is looked up once when the row is inflated and reused on every later bind of
		 * that row view.
		 */
		public TextView title;
		public ImageView bg;
		public TextView campaignType;
		public TextView commentCount;
		public TextView joinCount;
		public TextView date;
		public ImageView type;
		public TextView state;
	}
	
	
}
