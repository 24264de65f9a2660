/*
 * Shows the logged-in user's practice records as swipeable pages and loads them from the server
 * ten at a time. onCreate fills the list from a SharedPreferences cache of page 1. It then
 * requests the next page, or for a logged-out user shows a login dialog after two seconds and
 * loads once login returns RESULT_OK. jiluList is one list shared with the pager adapter, so each
 * change to it is followed by notifyDataSetChanged. The loading and noMorePages flags, with
 * currentPage, block a second request while one is pending and stop requests after a short page. A
 * delete goes to the server first, and the record leaves the list and the cached JSON only on
 * success.
 */
package oms.mmc.xiuxingzhe;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;

import oms.mmc.fortunetelling.hexagramssign.xiuxingzhe_lib.R;
import oms.mmc.util.Logger;
import oms.mmc.util.NetworkUtil;
import oms.mmc.widget.MMCTopBarView;
import oms.mmc.xiuxingzhe.bean.JiLuVo;
import oms.mmc.xiuxingzhe.core.Navigator;
import oms.mmc.xiuxingzhe.core.UserManager;
import oms.mmc.xiuxingzhe.http.ApiService;
import oms.mmc.xiuxingzhe.http.BaseData;
import oms.mmc.xiuxingzhe.http.ResultCallback;
import oms.mmc.xiuxingzhe.util.JsonUtils;
import oms.mmc.xiuxingzhe.util.ShareUtil;
import oms.mmc.xiuxingzhe.view.JiLuItemView;
import oms.mmc.xiuxingzhe.widget.CustomDialog;

public class JiLuActivity extends BaseXXZMMCActivity implements JiLuItemView.OnJiLuCallBack {
	private ViewPager viewPager;
	private JiLuPagerAdapter adapter;
	/**
	 * The same list instance is handed to the adapter in initData, so it is mutated in place
	 * (clear, addAll, remove) rather than replaced.
	 */
	private List<JiLuVo> jiluList;
	private UserManager userManager;
	/**
	 * Number of the last page loaded successfully; 0 means none yet, so the first request asks for
	 * page 1.
	 */
	private int currentPage = 0;
	private View tipLayout;
	private SharedPreferences cachePrefs;
	/**
	 * Called with the raw JSON of page 1 only (see PageLoadCallback.onResult); commit writes
	 * synchronously.
	 */
	private void saveCache(String data) {
		cachePrefs.edit().putString("cache_data", data).commit();
	}

	/**
	 * With nothing cached this returns a fresh empty list and skips parsing.
	 */
	private List<JiLuVo> loadCache() {
		String data = getCacheData();
		if (NetworkUtil.isEmpty(data)) {
			return new ArrayList<JiLuVo>();
		}
		if (Logger.DEBUG) Logger.debug("加载缓存数据:" + data);
		return JsonUtils.parseRecords(data);
	}

	private String getCacheData() { return cachePrefs.getString("cache_data", null); }


	/**
	 * Must run before initViews, which hands the adapter to the ViewPager. A logged-out user
	 * starts with an empty list, so cached records are not shown to them.
	 */
	public void initData() {
		userManager = UserManager.getInstance();
		cachePrefs = getSharedPreferences("xiuxing_jilu", Context.MODE_PRIVATE);
		jiluList = userManager.isLoggedIn() ? loadCache() : new ArrayList<JiLuVo>();
		adapter = new JiLuPagerAdapter(this, this, jiluList);
	}

	@Override
	protected void onSetupTopBar(MMCTopBarView topBarView) {
		super.onSetupTopBar(topBarView);
		View titleLayout = LayoutInflater.from(this).inflate(R.layout.xiuxing_title_icon_layout, null);
		TextView iconTitle = (TextView) titleLayout.findViewById(R.id.xiuxing_app_title_text);
		iconTitle.setText(R.string.xiuxing_jilu_head_title);
		topBarView.getLeftLayout().addView(titleLayout);
	}

	/**
	 * The in-memory list and the cached JSON are updated separately: the list by JiLuVo equality,
	 * the cache by the record's id. With nothing cached, only the list changes.
	 */
	public void deleteItem(JiLuVo vo) {
		jiluList.remove(vo);
		adapter.notifyDataSetChanged();
		String data = getCacheData();
		if (NetworkUtil.isEmpty(data)) return;
		String json = JsonUtils.removeInfoById(data, vo.getId());
		saveCache(json);
	}

	public void initViews() {
		tipLayout = findViewById(R.id.xiuxing_jilu_tip_layout);
		tipLayout.setVisibility(View.VISIBLE);
		viewPager = (ViewPager) findViewById(R.id.xiuxing_jilu_viewpager);
		viewPager.setAdapter(adapter);
		viewPager.setOnPageChangeListener(new PageChangeListener());
	}

	@Override
	protected void onSetupRightButton(Button b) {
		super.onSetupRightButton(b);
		b.setVisibility(View.INVISIBLE);
	}

	@Override
	public void onDelete(JiLuVo vo) {
		MobclickAgent.onEvent(this, "jilu", "删除");
		// DeleteCallback keeps vo so the right record can be removed once the server answers.
		ApiService.removeInfo(userManager.getUserId(), vo.getId(), 1, new DeleteCallback(vo));
	}




	@Override
	public void onShare(JiLuVo vo) {
		MobclickAgent.onEvent(this, "jilu", "分享");
		// The screenshot is taken at tap time, so the shared image is whatever is on screen then.
		Bitmap bitmap = ShareUtil.takeScreenshot(this.getActivity());
		String content = getString(R.string.xiuxing_share_jilu);
		ShareUtil.share(this.getActivity(), bitmap, content);
	}


	/**
	 * Status 1 counts as success. The list and cache are updated even if the activity is
	 * finishing, but the error toast for any other status is shown only while the activity is
	 * alive.
	 */
	class DeleteCallback implements ResultCallback<BaseData> {
		private JiLuVo vo;

		public DeleteCallback(JiLuVo vo) {
			this.vo = vo;
		}

		@Override
		public void onResult(BaseData t) {
			if (t.getStatus() == 1) {
				deleteItem(vo);
			}
			if (isFinishing()) return;
			switch (t.getStatus()) {
				case 1:

					break;
				default:
					Navigator.showToast(JiLuActivity.this, getString(R.string.xiuxing_delete_error));
					break;
			}
		}
	}

	/**
	 * Recycles item views. destroyItem queues a removed view, and instantiateItem polls the queue
	 * and rebinds it with setJiLuData. The callback is therefore set only when a view is first
	 * created.
	 */
	private static class JiLuPagerAdapter extends PagerAdapter {
		final Context context;
		final List<JiLuVo> data;
		private Queue<JiLuItemView> recycled = new LinkedList<JiLuItemView>();
		private JiLuItemView.OnJiLuCallBack callback;

		public JiLuPagerAdapter(Context c, JiLuItemView.OnJiLuCallBack callback, List<JiLuVo> data) {
			this.data = data;
			this.context = c;
			this.callback = callback;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			JiLuItemView view = (JiLuItemView) object;
			recycled.offer(view);
			container.removeView(view);
		}

		@Override
		public int getCount() {
			return data.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			final JiLuVo vo = data.get(position);
			JiLuItemView view = recycled.poll();
			if (view == null) {
				view = new JiLuItemView(context);
				view.setOnJiLuCallBack(callback);
			}
			view.setJiLuData(vo);
			container.addView(view);
			return view;
		}

		/**
		 * Returning POSITION_NONE makes the ViewPager rebuild every page on notifyDataSetChanged,
		 * which is how deletions and appended pages become visible.
		 */
		public int getItemPosition(Object object) {
			return POSITION_NONE;
		}
	}

	class PageChangeListener implements ViewPager.OnPageChangeListener {

		public PageChangeListener() {

		}

		@Override
		public void onPageSelected(int position) {
			// A short last page means the server has run out, so further requests stop.
			if (noMorePages) {
				Logger.debug("服务器端没有数据了，不再加载");
				return;
			}

			// Prefetch one page early. Example: with 10 records loaded, selecting index 8 requests
			// page currentPage + 1.
			if (position == jiluList.size() - 2) {
				loadNextPage();
			}
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}

		@Override
		public void onPageScrollStateChanged(int position) {

		}
	}

	/**
	 * Each request gets its own callback carrying the page number it asked for.
	 */
	public void loadNextPage() { new PageLoadCallback(currentPage + 1).requestPage(); }

	class PageLoadCallback implements ResultCallback<BaseData> {
		private int page;

		public PageLoadCallback(int i) {
			page = i;
		}

		public void requestPage(){
			// loading is shared across the activity, so a swipe or a login result during a pending
			// request does not start a duplicate.
			if(loading){
				Logger.debug("正在加载中，不再处理。。");
				return;
			}
			loading = true;
			ApiService.getPracticeInfo(userManager.getUserId(), page, 10, this);
		}

		@Override
		public void onResult(BaseData t) {
			// Cleared before the isFinishing check so the flag is reset on every response.
			loading = false;
			if(isFinishing()) return;
			switch (t.getStatus()) {
				case 1:
					// Page 1 replaces the list and refreshes the cache; later pages are only
					// appended. Clearing also drops the records shown from the cache at startup,
					// so they do not appear twice.
					if (page == 1) {
						saveCache(t.getContent());
						jiluList.clear();
					}
					currentPage = page;
					List<JiLuVo> list = JsonUtils.parseRecords(t.getContent());
					// Example: a page of 7 sets noMorePages; a page of exactly 10 leaves it false,
					// so one more request may return nothing.
					noMorePages = list.size() < 10;
					jiluList.addAll(list);
					adapter.notifyDataSetChanged();
					// The tip, shown in initViews, is hidden only after the first successful load.
					tipLayout.setVisibility(View.GONE);
					break;

				default:

					break;
			}
		}
	}
	private boolean loading = false;
	private boolean noMorePages = false;
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
			// login request
			case 1100:
				if (resultCode == RESULT_OK) {
					loadNextPage();
				}
				break;
		}
	}

	public void showRegisterDialog() {
		DialogInterface.OnClickListener dialogListener = new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				switch (which) {
					case DialogInterface.BUTTON_POSITIVE:
						// Request code 1100 routes the login result back to onActivityResult.
						UserManager.startLoginForResult(JiLuActivity.this.getActivity(), 1100);
						break;
					case DialogInterface.BUTTON_NEGATIVE:
						// Declining login closes this screen.
						finish();
						break;
				}
			}
		};
		new CustomDialog.Builder(this)
				.setTitle(R.string.xiuxing_register_dialog_title)
				.setMessage(R.string.xiuxing_register_dialog_tip)
				.setPositiveButton(R.string.xiuxing_register_dialog_bt1, dialogListener)
				.setNegativeButton(R.string.xiuxing_chanzuo_stop_btn_2, dialogListener)
				.show();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.xiuxing_jilu_activity);
		initData();
		initViews();
		if (userManager.isLoggedIn()) {
			loadNextPage();
		} else {
			// 要求登录
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					// Guards against showing the dialog if the user left during the two-second
					// delay.
					if (isFinishing()) return;
					showRegisterDialog();
				}
			}, 2000);
		}
	}
}
