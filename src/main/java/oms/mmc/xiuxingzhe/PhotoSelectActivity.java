/*
 * Lets the user browse device images grouped into albums, pick some, preview them and return the
 * chosen paths to the caller. On create it clears the static DisplayState map, loads buckets from
 * ImageDataManager and shows the first bucket in a grid backed by a PhotoAdapter. The adapter's
 * select-count listener keeps the bottom button's total current. Each click first rebuilds the
 * selected paths from DisplayState's values, so preview and confirm act on what that map holds at
 * that moment. Tapping the title toggles the album list, and picking an album swaps the grid's
 * adapter.
 */
package oms.mmc.xiuxingzhe;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import oms.mmc.fortunetelling.hexagramssign.xiuxingzhe_lib.R;
import oms.mmc.util.Logger;
import oms.mmc.xiuxingzhe.adapter.ImageBucketAdapter;
import oms.mmc.xiuxingzhe.adapter.PhotoAdapter;
import oms.mmc.xiuxingzhe.bean.ImageBucket;
import oms.mmc.xiuxingzhe.bean.ImageItem;
import oms.mmc.xiuxingzhe.core.ImageDataManager;
import oms.mmc.xiuxingzhe.util.DisplayState;

public class PhotoSelectActivity extends BaseXXZMMCActivity implements
		View.OnClickListener {

	private TextView topLeftText, topRightText, titleText;
	private Button bottomButton;
	private GridView imageGrid;
	private ListView bucketList; // 用于选择图片所在的相册
	private ImageDataManager imageDataManager;
	private List<ImageBucket> buckets;
	ArrayList<ImageItem> currentImages;
	private ImageBucketAdapter bucketAdapter;
	PhotoAdapter imageGridAdapter; // 显示图片选择列表的的GridView Adapter
	private ArrayList<String> selectedPaths; // 选择的图片路径集合
	/**
	 * Placeholder bitmap, decoded again on each loadData call; it is public static, so it outlives
	 * this activity.
	 */
	public static Bitmap defaultIcon; // 默认图片占位消息
	/**
	 * Number of DisplayState entries counted at the last loadSelectedItems call; it stays 0 until
	 * the first click after onCreate.
	 */
	private int selectedCount = 0; // 已经选择图片的数量
	/**
	 * Taken from the "photo_has_select" extra, passed to each new PhotoAdapter and added to the
	 * button total.
	 */
	private int preselectedCount = 0; // 外部传进来的，已选择图片的数量

	// 图片选择列表点击事件
	AdapterView.OnItemClickListener gridItemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {

			// Only redraws the grid; the selection itself is kept by the adapter and reported
			// through onSelectCountChanged.
			imageGridAdapter.notifyDataSetChanged();

		}
	};

	// 相册选择列表点击事件
	AdapterView.OnItemClickListener bucketItemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// The cast requires each bucket's imageList to be an ArrayList; any other List type
			// throws ClassCastException here.
			currentImages = (ArrayList<ImageItem>) buckets.get(position).imageList;
			showImages(currentImages);
			bucketList.setVisibility(View.GONE);
			// icon_1 is the closed-list arrow; the same icon is set when the title click hides the
			// list.
			titleText.setCompoundDrawablesWithIntrinsicBounds(0, 0,
					R.drawable.xiuxing_photo_main_title_icon_1, 0);
		}
	};

	// 加载数据资源
	private void loadData() {
		// Must run before initViews, because the bucket adapter is built from this list.
		buckets = imageDataManager.getBuckets(true);
		// 初始化默认图片
		defaultIcon = BitmapFactory.decodeResource(getResources(),
				R.drawable.xiuxing_photo_default_icon);
	}

	// 初始化组件
	private void initViews() {
		imageGrid = (GridView) findViewById(R.id.xiuxing_photo_main_gridview);
		bucketList = (ListView) findViewById(R.id.xiuxing_photo_main_listview);
		bucketAdapter = new ImageBucketAdapter(this, buckets);
		topLeftText = (TextView) findViewById(R.id.xiuxing_photo_main_top_left);
		topRightText = (TextView) findViewById(R.id.xiuxing_photo_main_top_right);
		titleText = (TextView) findViewById(R.id.xiuxing_photo_main_top_title);

		bottomButton = (Button) findViewById(R.id.xiuxing_photo_main_bottom_btn);
		topLeftText.setOnClickListener(this);
		topRightText.setOnClickListener(this);
		titleText.setOnClickListener(this);

		bottomButton.setOnClickListener(this);

		bucketList.setAdapter(bucketAdapter);
		bucketList.setOnItemClickListener(bucketItemClickListener);
	}

	private ArrayList<ImageItem> selectedItems = new ArrayList<ImageItem>();

	// 读取当前已选择的图片
	public void loadSelectedItems() {
		// Rebuilt from scratch on every call, so repeated clicks never add duplicate entries;
		// selectedPaths becomes a new list object each time.
		selectedItems.clear();
		selectedPaths = new ArrayList<String>();
		for (String str : DisplayState.getParams().values()) {
			selectedPaths.add(str);

			ImageItem il = new ImageItem(str, true);
			selectedItems.add(il);
		}

		selectedCount = selectedPaths.size();
	}

	// 更新确定选择图片按钮状态
	public void updateSubmitButton(int count) {
		// Example: adapter count 2, selectedCount 1, preselectedCount 3 gives a button labelled
		// with "(6)" and enabled; a total of 0 restores the plain label and disables the button.
		int total = count + selectedCount + preselectedCount;
		Logger.d("photo--> count" + count + " hasselect:" + selectedCount + " post:" + preselectedCount);
		if (total > 0) {
			bottomButton.setText(getString(R.string.xiuxing_photo_main_bottom_btn)
					+ "(" + total + ")");
			bottomButton.setEnabled(true);
		} else {
			bottomButton.setText(R.string.xiuxing_photo_main_bottom_btn);
			bottomButton.setEnabled(false);
		}
	}

	// 展示图片选择列表
	public void showImages(List<ImageItem> images) {
		// A new adapter is made per album, with preselectedCount and the current selectedPaths
		// reference fixed at construction.
		imageGridAdapter = new PhotoAdapter(this, images, preselectedCount,
				selectedPaths);
		imageGrid.setAdapter(imageGridAdapter);
		imageGridAdapter
				.setOnSelectCountListener(new PhotoAdapter.OnSelectCountListener() {

					@Override
					public void onSelectCountChanged(int count) {
						updateSubmitButton(count);
					}
				});
		imageGrid.setOnItemClickListener(gridItemClickListener);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request 1122 is the preview launched from onClick; a 1123 result with data is forwarded
		// to this activity's caller as 1124 and the picker closes. PostPubActivity appends the
		// list carried under 1124.
		if (requestCode == 1122 && resultCode == 1123 && data != null) {
			setResult(1124, data);
			finish();
		}

	}

	@SuppressLint("NewApi")
	@Override
	public void onClick(View v) {
		// Runs before every branch so that preview and confirm see the latest DisplayState
		// contents.
		this.loadSelectedItems();
		// 点击返回按钮
		if (v.getId() == R.id.xiuxing_photo_main_top_left) {
			finish();
		}
		// 点击预览按钮
		else if (v.getId() == R.id.xiuxing_photo_main_top_right) {
			// Preview opens only when something is selected and always starts at the first item.
			if (selectedItems.size() > 0) {
				Intent intent = new Intent(PhotoSelectActivity.this,
						GallerySelectActivity.class);
				intent.putExtra("showposition", 0);
				intent.putExtra("params_photo_list", selectedItems);
				intent.putExtra("params_type", true);
				startActivityForResult(intent, 1122);
			}

		}
		// 点击标题按钮
		else if (v.getId() == R.id.xiuxing_photo_main_top_title) {
			// Toggles the album list with an in or out animation; icon_2 marks it open and icon_1
			// marks it closed.
			if (bucketList.getVisibility() == View.GONE) {
				bucketList.setVisibility(View.VISIBLE);
				bucketList.startAnimation(AnimationUtils.loadAnimation(this,
						R.anim.xiuxing_base_menu_in));
				titleText
						.setCompoundDrawablesWithIntrinsicBounds(
								0,
								0,
								R.drawable.xiuxing_photo_main_title_icon_2,
								0);
            } else {
				bucketList.setVisibility(View.GONE);
				bucketList.startAnimation(AnimationUtils.loadAnimation(this,
						R.anim.xiuxing_base_menu_exit));
				titleText
						.setCompoundDrawablesWithIntrinsicBounds(
								0,
								0,
								R.drawable.xiuxing_photo_main_title_icon_1,
								0);
			}
		}
		// 点击确定按钮
		else if (v.getId() == R.id.xiuxing_photo_main_bottom_btn) {
			Intent intent = new Intent();
			// Returns the paths rebuilt at the top of this click as the result, with RESULT_OK.
			intent.putStringArrayListExtra("result_photo_data", selectedPaths);
			setResult(Activity.RESULT_OK, intent);
			finish();
		}

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setShowTopBar(false);
        setContentView(R.layout.xiuxing_photo_main_activity);

		// The launching intent must carry extras, or getExtras() returns null and this throws; a
		// missing key yields 0.
		preselectedCount = this.getIntent().getExtras()
				.getInt("photo_has_select");

		imageDataManager = ImageDataManager.getInstance();
		imageDataManager.init(this.getApplicationContext());

		java.util.Map<String, String> displayState = DisplayState.getParams();
		// Clears selections left in the static map by an earlier visit, so they do not count
		// toward selectedCount.
		displayState.clear();
		loadData();
		initViews();
		// Requires at least one bucket; an empty list throws IndexOutOfBoundsException.
		showImages(buckets.get(0).imageList);

		// With the map just cleared, the first label shows only the preselected count.
		updateSubmitButton(0);

	}

}
