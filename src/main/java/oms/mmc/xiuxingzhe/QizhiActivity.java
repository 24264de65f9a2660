/*
 * Pages through a fixed set of images in a ViewPager and keeps the title and text above it in step
 * with the selected page. onCreate first inflates one page view per image, then hands those views
 * to the adapter and shows page 0. Each page change calls showPage, which records the index and
 * reads the matching entries from the title and content arrays. The share button uses that
 * recorded index to build its message, and it sends a screenshot along with it.
 */
package oms.mmc.xiuxingzhe;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import oms.mmc.fortunetelling.hexagramssign.xiuxingzhe_lib.R;
import oms.mmc.xiuxingzhe.util.ShareUtil;

/**
 * 修行者知识介绍Activity
 *
 */
public class QizhiActivity extends BaseXXZMMCActivity {
	
	/**
	 * Written only by showPage and read by shareKnowledge, so the share text always names the page
	 * last shown.
	 */
	private int currentIndex = 0;
	/**
	 * One page is inflated for each entry, eight in all, and the title and content arrays are read
	 * at the same indexes, so they need at least eight entries each.
	 */
	public int[] pageImageIds = {R.drawable.xiuxing_qizhi_zhong
							,R.drawable.xiuxing_qizhi_1
							,R.drawable.xiuxing_qizhi_2
							,R.drawable.xiuxing_qizhi_3
							,R.drawable.xiuxing_qizhi_4
							,R.drawable.xiuxing_qizhi_5
							,R.drawable.xiuxing_qizhi_6
							,R.drawable.xiuxing_qizhi_7,};
	
	/**标题*/
	private TextView titleView;
	
	private TextView contentView;
	
	private ViewPager viewPager;
	
	private List<View> pageViews;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.xiuxing_qizhizuofa);
		
		// initViews must come before setupPager, because the adapter takes pageViews and showPage
		// writes to titleView and contentView.
		initViews();
		
		setupPager();
		
	}
	
	public void initViews(){
		
		titleView = (TextView)findViewById(R.id.xiuxing_qizhi_title);
		
		contentView = (TextView)findViewById(R.id.xiuxing_qizhi_content);
		
		viewPager = (ViewPager)findViewById(R.id.qizhizuofa_viewpager);
		
		LayoutInflater layoutInflater = LayoutInflater.from(this);
		
		pageViews = new ArrayList<View>();
		
		for (int i = 0; i < pageImageIds.length; i++) {
			// Inflated without a parent, so the view can be attached to the ViewPager later by
			// instantiateItem.
			View view = layoutInflater.inflate(R.layout.xiuxing_qizhi_view_item, null);
				
			ImageView mImageView = (ImageView)view.findViewById(R.id.xiuxing_qizhi_item);
			
			mImageView.setBackgroundResource(pageImageIds[i]);
			
			pageViews.add(view);
		}
	}
	
	/**
	 * Both string arrays are reloaded from resources on every call, and page must be a valid index
	 * into each.
	 */
	public void showPage(int page){
		
		currentIndex = page;
		//改变标题 正文
		String[] mTitles =  getResources().getStringArray(R.array.xiuxing_qizhizuofa_title);
		titleView.setText(mTitles[page]);
		
		String[] mContents =  getResources().getStringArray(R.array.xiuxing_qizhizuofa_content);
		contentView.setText(mContents[page]);
	}

	/**
	 * 设置标题
	 */
	@Override
	protected void onSetupTitleView(TextView mTitleView) {
		super.onSetupTitleView(mTitleView);
		mTitleView.setText(getString(R.string.xiuxing_qizhizuofa));
	}
	
	/**
	 * 设置滚动效果
	 */
	public void setupPager(){
		PagesAdapter adapter = new PagesAdapter(this, pageViews);
		
		viewPager.setAdapter(adapter);
		
		// Swipes go through onPageSelected to showPage, which updates the title, the text and
		// currentIndex.
		viewPager.setOnPageChangeListener(new PageChangeListener());
		
		// Fills in the first page's title and text before the user has swiped at all.
		showPage(0);
	}
	
	/**
	 * 滚动监听
	 * 
	 *
	 */
	class PageChangeListener implements ViewPager.OnPageChangeListener{

		@Override
		public void onPageScrollStateChanged(int page) {
			
		}

		@Override
		public void onPageScrolled(int page, float tag, int result) {
			
		}

		@Override
		public void onPageSelected(int page) {
			showPage(page);
		}
		
	}
	/**
	 * 滚动适配器
	 * 
	 *
	 */
	private class PagesAdapter extends PagerAdapter{

		Context context;
		List<View> views;
		public PagesAdapter(Context context, List<View> views) {
			super();
			this.context = context;
			this.views = views;
		}

		@Override
		public void destroyItem(View container, int position, Object object) {
			((ViewPager)container).removeView(views.get(position));
		}

		@Override
		public int getCount() {
			return views.size();
		}

		/**
		 * The page view is its own key object, which is why isViewFromObject below compares by
		 * identity.
		 */
		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			((ViewPager)container).addView(views.get(position));
			return views.get(position);
		}


		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public void startUpdate(ViewGroup container) {
			super.startUpdate(container);
		}
	}
	
	/**
	 * 分享按钮
	 */
	@Override
	protected void onSetupRightButton(Button mButton) {
		// TextView.setWidth and setHeight take pixels, so the button's size does not scale with
		// screen density.
		mButton.setWidth(40);
		mButton.setHeight(40);
		mButton.setBackgroundResource(R.drawable.xiuxing_share_btn);
		mButton.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				shareKnowledge();
			}
		});
	}
	/**
	 * 分享知识
	 */
	public void shareKnowledge(){
		String[] mTitles =  getResources().getStringArray(R.array.xiuxing_qizhizuofa_title);
		// The current page's title is put into the share string's format placeholder.
		String shareContent = String.format(getString(R.string.xiuxing_share_knowchan), 
				mTitles[currentIndex]);
		// The screenshot is taken before sharing, so it shows the page that was on screen at the
		// moment of the tap.
		Bitmap mBitmap = ShareUtil.captureScreen(getActivity());
		ShareUtil.share(getActivity(), mBitmap, shareContent);
	}
}
