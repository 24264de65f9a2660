/*
 * Shows a grid of photo thumbnails in which tapping a photo toggles its selection, with at most 4
 * counted across oldCount, the paths passed in and the taps made here. Paths passed in are marked
 * selected at construction, and every selection is mirrored into the shared DisplayState params
 * map, keyed and valued by image path. ImageLoader fills the thumbnails asynchronously, and
 * bitmapCallback drops any result whose path no longer matches the view's tag. A listener, if set,
 * receives each change to the count of taps made here.
 */
package oms.mmc.xiuxingzhe.adapter;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.Toast;

import java.util.List;

import oms.mmc.fortunetelling.hexagramssign.xiuxingzhe_lib.R;
import oms.mmc.util.Logger;
import oms.mmc.xiuxingzhe.bean.ImageItem;
import oms.mmc.xiuxingzhe.util.DisplayState;
import oms.mmc.xiuxingzhe.util.ImageLoader;

public class PhotoAdapter extends BaseAdapter{

	private List<ImageItem> items;
	private LayoutInflater inflater;
	private Activity activity;
	private ImageLoader imageLoader;
	/**
	 * Counts toward the limit of 4 alongside alreadySelectedCount and selectedCount.
	 */
	private int oldCount;
	private List<String> selectPaths;
	private int selectedCount;
	
	private OnSelectCountListener listener = null;
	private int alreadySelectedCount;
	
	public PhotoAdapter(Activity activity,List<ImageItem> items,int oldCount,List<String> selectedPaths) {
		this.activity = activity;
		this.items = items;
		this.imageLoader = new ImageLoader();
		this.oldCount = oldCount;
		this.selectPaths = selectedPaths;
		inflater = LayoutInflater.from(this.activity);
		if(selectedPaths != null){
			alreadySelectedCount = selectedPaths.size();
		}else{
			alreadySelectedCount = 0;
		}
		// Must run after items and selectPaths are assigned, because it reads both.
		markPreselected();
	}
	
	/**
	 *标记已预选(已选择)的照片
	 */
	private void markPreselected() {
		// Compares every preselected path with every item, so an item path listed more than once
		// is marked each time it matches.
		if(selectPaths != null && selectPaths.size() > 0){
			for (int i = 0; i < selectPaths.size(); i++) {
				for (int j = 0; j < items.size(); j++) {
					if(selectPaths.get(i).equals(items.get(j).imagePath)){
						String path = items.get(j).imagePath;
						items.get(j).isSelected = true;
						DisplayState.getParams().put(path, path);
					}
				}
			}
		}
	}

	/**
	 * 切换选择状态
	 * @param position
	 * @param holder
	 * @param item
	 */
	private void toggleSelection(final int position,PhotoViewHolder holder,ImageItem item) {
		final String path = items.get(position).imagePath;
		// Here the limit is checked before the toggle. For example, with oldCount 1, two
		// preselected paths and one tap here, the total is 4, so an unselected photo shows the
		// toast and a selected one can still be cleared.
		if(selectedCount + oldCount + alreadySelectedCount < 4){
			// Selecting adds the path to the shared map and returns early. Deselecting falls
			// through to the removal at the end.
			item.isSelected = !item.isSelected;
			if(item.isSelected){
				holder.checkImage.setImageResource(R.drawable.xiuxing_photo_check_pre);
				holder.alphaImage.setVisibility(View.VISIBLE);
				selectedCount ++ ;
				if(listener != null)listener.onSelectCountChanged(selectedCount);
				DisplayState.getParams().put(path, path);
				return;
			}else{
				if(item.isSelected){
					return;
				}else{
					holder.checkImage.setImageResource(R.drawable.xiuxing_photo_check_nor);
					holder.alphaImage.setVisibility(View.GONE);
					selectedCount --;
					if(listener != null)listener.onSelectCountChanged(selectedCount);
				}
			}
		}else{
			if(selectedCount + oldCount + alreadySelectedCount < 4){
				return;
			}else{
				// At the limit, deselection is the only allowed change, and it drops the total
				// from 4 to 3.
				if(item.isSelected){
					item.isSelected = !item.isSelected;
					holder.checkImage.setImageResource(R.drawable.xiuxing_photo_check_nor);
					holder.alphaImage.setVisibility(View.GONE);
					selectedCount --;
					if(listener != null)listener.onSelectCountChanged(selectedCount);
				}else{
					Toast.makeText(activity, "最多选择4张图片",Toast.LENGTH_SHORT).show();
					return;
				}
			}
		}
		// Reached only after a deselection, so the shared map loses the path exactly when the item
		// is cleared.
		DisplayState.getParams().remove(path);
	}

	public interface OnSelectCountListener{
		void onSelectCountChanged(int count);
	}
	
	public void setOnSelectCountListener(OnSelectCountListener listener){
		this.listener = listener;
	}
	
	public int getCount() {
		return items != null?items.size():0;
	}

	public Object getItem(int position) {
		return null;
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(final int position, View convertView, ViewGroup parent) {
		PhotoViewHolder holder = null;
		View contentView = null;
		// Reuses the recycled row's holder from its tag and inflates only when no row is supplied.
		if(convertView == null){
			holder = new PhotoViewHolder();
			contentView = inflater.inflate(R.layout.xiuxing_photo_item, null);
			holder.image = (ImageView) contentView.findViewById(R.id.xiuxing_photo_image);
			holder.alphaImage = (ImageView) contentView.findViewById(R.id.xiuxing_photo_image_alpha);
			holder.checkImage = (ImageView) contentView.findViewById(R.id.xiuxing_photo_image_isselected);
			contentView.setTag(holder);
		}else{
			holder = (PhotoViewHolder) convertView.getTag();
			contentView = convertView;
		}
		final ImageItem item = items.get(position);
		// The tag records which path this view now shows, so that bitmapCallback can reject
		// results loaded for an earlier binding.
		holder.image.setTag(item.imagePath);
        imageLoader.loadImage(holder.image, item.thumbnailPath, item.imagePath, bitmapCallback);
		if(item.isSelected){
			holder.checkImage.setImageResource(R.drawable.xiuxing_photo_check_pre);
			holder.alphaImage.setVisibility(View.VISIBLE);
		}else{
			holder.checkImage.setImageResource(R.drawable.xiuxing_photo_check_nor);
			holder.alphaImage.setVisibility(View.GONE);
		}
		final PhotoViewHolder clickHolder = holder;
		// Captures this binding's position, holder and item, and rebinding the row replaces the
		// listener.
		holder.image.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				toggleSelection(position, clickHolder, item);
			}
		});
		return contentView;
	}
	
	
	class PhotoViewHolder{
		private ImageView image;
		private ImageView alphaImage;
		private ImageView checkImage;
	}
	
	/**
     * 图片加载后回调函数实现
     */
    ImageLoader.ImageCallback bitmapCallback = new ImageLoader.ImageCallback() {

        @Override
        public void onImageLoaded(ImageView iv, Bitmap bmp, Object... params) {
            if (iv == null || bmp == null) {
                Logger.d("callback, bmp null");
                return;
            }

            // The first extra parameter is compared as a path with the tag set in getView; on a
            // mismatch the view has been rebound, and the bitmap is not shown.
            String url = (String) params[0];
            if (url != null && url.equals((String) iv.getTag())) {
                iv.setImageBitmap(bmp);
            } else {
                Logger.d("callback, bmp not match");
            }
        }
    };
}
