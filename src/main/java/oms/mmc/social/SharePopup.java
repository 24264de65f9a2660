/*
 * Shows a chooser of enabled share plugins at the bottom of the screen and forwards the chosen one
 * to that plugin. share pushes the stored url, title and text into ShareConfig, builds the popup
 * once and reuses it, then refills the grid's adapter with the enabled plugins. The URL-copy entry
 * is left out unless showUrlCopy is set. It also installs a click listener that holds this call's
 * share arguments. Picking an item shares and then dismisses; tapping cancel or the surrounding
 * layout only dismisses.
 */
package oms.mmc.social;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import oms.mmc.social.plugin.SharePlugin;
import oms.mmc.social.plugin.ShareManager;
import oms.mmc.util.Logger;

public class SharePopup {
	// 分享窗口主题设置
	static final int defaultTheme = R.style.OMSMMCSocialDefaultWindowTheme;
	private int themeRes;

	/**
	 * Read on every share call, so a change applies the next time the popup is shown.
	 */
	private boolean showUrlCopy = false;

	// 全局分享管理
	private ShareManager plugin;

	// 窗口
	private PopupWindow popupWindow;
	private View cancelView;
	private View outsideView;
	private GridView gridView;
	private String title;
	private String text;
	private String url;
	private ShareAdapter adapter;
	
	public SharePopup() {
		this(defaultTheme);
	}
	
	public SharePopup(int theme) {
		themeRes = theme;
	}
	
	private ShareManager getPluginManager(Activity activity) {
		if (plugin == null) {
			plugin = ShareManager.getInstance(activity);
		}
		return plugin;
	}
	
	// 创建窗口
	private PopupWindow createWindow(Activity activity) {
		// Later calls return this same window, so the grid and adapter built below serve every
		// share.
		if (popupWindow != null) {
			return popupWindow;
		}
		
		ContextThemeWrapper context = new ContextThemeWrapper(activity, themeRes);
		// 分享项数据适配器
		ArrayList<SharePlugin> shareItems = new ArrayList<SharePlugin>();
		// Starts empty; share fills it through setShares before the window is shown.
		adapter = new ShareAdapter(shareItems, context);
		
		// 布局文件
		View view = LayoutInflater.from(context).inflate(R.layout.oms_mmc_social_popupwindow, null);
		// gridview
		gridView = (GridView) view.findViewById(R.id.social_gridview);
		// 取消按钮
		cancelView = view.findViewById(R.id.oms_mmc_social_popupwindow_cancel);
		//窗口就图
		outsideView = view.findViewById(R.id.oms_mmc_social_popwindow_layout);
		
		gridView.setAdapter(adapter);
		
		// Full-screen and focusable, so taps around the grid land on the outer layout, whose
		// listener dismisses the window.
		popupWindow = new PopupWindow(view, 
			LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, true);
		popupWindow.setAnimationStyle(R.style.OMSMMCPopupWindowAnimalStyle);
		popupWindow.setOutsideTouchable(false);
		popupWindow.setBackgroundDrawable(new ColorDrawable(0));
		
		// clickListener is a field set when the object is constructed, so it already exists here.
		cancelView.setOnClickListener(clickListener);
		outsideView.setOnClickListener(clickListener);
		
		return popupWindow;
	}
	
	/*
	 * 分享设置，
	 */
	private void configure(){
		// Reads the popup's own fields rather than the arguments given to share; of these, only
		// url has a setter.
		ShareConfig.setTitle(title); //标题
		ShareConfig.setText(text);//文本
		ShareConfig.setUrl(url);//链接
	}
	
	/**
	 * 销毁分享窗口
	 */
	public void dismiss() {
		if (popupWindow != null && popupWindow.isShowing()) {
			popupWindow.dismiss();
		}
	}
	
	/**
	 * 分享功能，弹出分享窗口
	 * @param activity
	 */
	public void share(final Activity activity, final String title, final Bitmap bitmap, final String imageUrl, final String url, final String text) {
		// 设置分享参数
		configure();
		
		// 创建窗口
		PopupWindow window = createWindow(activity);
		// plugins
		List<SharePlugin> items = getPluginManager(activity).getEnabledPlugins();
		
		// When the URL-copy entry is hidden, the loop keeps the last plugin it matches. At most
		// that one is removed from the list before the adapter copies it.
		if (!showUrlCopy) {
			SharePlugin shareUrlCopy = null ;
			for (SharePlugin s : items) {
				if(s.getName() == "UrlCopy"){
					shareUrlCopy = s;
				}
			}
			if (shareUrlCopy != null) {
				items.remove(shareUrlCopy);
			}
		}
		
		adapter.setShares(items);
		// 事件处理
		gridView.setOnItemClickListener(new ItemClickListener(activity, title, bitmap, imageUrl, url, text));
		
		window.showAtLocation(activity.getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
	}
	
	public void setShowUrlCopy(final Boolean b){
		this.showUrlCopy = b;
	}
	
	public void setUrl(String url) {
		this.url = url;
	}
	
	/**
	 * 点击事件
	 *
	 */
	private class ItemClickListener implements AdapterView.OnItemClickListener {
		private Activity activity;
		private String title;
		private String url;
		private Bitmap bitmap;
		private String text;
		private String imageUrl;
		
		public ItemClickListener(Activity act, String title, Bitmap bitmap, String imageUrl, String url, String text) {
			activity = act;
			this.title = title;
			this.url = url;
			this.bitmap = bitmap;
			this.text = text;
			this.imageUrl = imageUrl;
		}
		
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			SharePlugin plugin = (SharePlugin) parent.getItemAtPosition(position);
			// A non-null imageUrl selects shareWithExtra, so the plugin also gets the image
			// address; otherwise the plain share is used.
			if (imageUrl != null) {
				plugin.shareWithExtra(activity, url, imageUrl, bitmap, title, text);
			} else {
				plugin.share(activity, url, bitmap, title, text);
			}
			// The popup closes after every pick, whichever plugin call was made.
			dismiss();
		}
	}
	
	class ItemHolder {
		TextView label;
		ImageView icon;
	}
	
	/**
	 * 分享项目列表数据适配器
	 *
	 */
	private class ShareAdapter extends BaseAdapter {
		private List<SharePlugin> items;
		private LayoutInflater inflater;
		
		public ShareAdapter(List<SharePlugin> data, Context c) {
			this.items = data;
			inflater = LayoutInflater.from(c);
		}
		
		public SharePlugin getShare(int position) {
			return items.get(position);
		}
		
		/**
		 * Copies into the adapter's own list, so later changes to the passed list do not reach the
		 * grid until the next setShares.
		 */
		public void setShares(List<SharePlugin> items) {
			Logger.d("--->list size:" + items.size());
			this.items.clear();
			this.items.addAll(items);
			this.notifyDataSetChanged();
		}
		
		@Override
		public int getCount() {
			return items.size();
		}

		@Override
		public Object getItem(int position) {
			return getShare(position);
		}

		@Override
		public long getItemId(int position) {
			// The position doubles as the id, since items are identified only by their place in
			// the list.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ItemHolder holder = null;
			// A recycled view already carries its label and icon views in its tag, so findViewById
			// runs only when a new view is inflated.
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.oms_mmc_social_item_layout, null);
				holder = new ItemHolder();
				holder.icon = (ImageView) convertView.findViewById(R.id.social_item_icon);
				holder.label = (TextView) convertView.findViewById(R.id.social_item_text);
				
				convertView.setTag(holder);
			} else {
				holder = (ItemHolder) convertView.getTag();
			}
			
			SharePlugin share = items.get(position);
			String text = share.getTitle();
			Drawable icon = share.getIcon();
			
			holder.label.setText(text);
			holder.icon.setImageDrawable(icon);
			
			return convertView;
		}
	}
	
	//窗口点击事件
	View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Cancel and the outer layout are the only views given this listener, and both just
			// dismiss without sharing.
			if (v.getId() == R.id.oms_mmc_social_popupwindow_cancel || 
					v.getId() == R.id.oms_mmc_social_popwindow_layout) {
				//取消分享
				dismiss();
			}
		} 
	};
}
