/*
 * Shows chanyu entries for the current user id as pages of a ViewPager. They are fetched through
 * ChanyuApi in blocks of ten and appended to one list that the adapter reads. Loading starts at
 * creation when the user is logged in, or after a successful 1100 result. The publish button opens
 * the publish screen, and a publish result fetches the single newest entry and puts it at the
 * front. Delete and share arrive through the ChanyuActionListener methods, and loadCallback is
 * built from this activity for every list request.
 */
package oms.mmc.xiuxingzhe;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import oms.mmc.fortunetelling.hexagramssign.xiuxingzhe.R;
import oms.mmc.social.share.ShareHelper;
import oms.mmc.xiuxing.api.ApiCallback;
import oms.mmc.xiuxing.api.ChanyuApi;
import oms.mmc.xiuxing.api.ChanyuResponse;
import oms.mmc.xiuxingzhe.widget.dialog.DialogBuilder;
import oms.mmc.xiuxingzhe.bean.ChanyuVo;
import oms.mmc.xiuxingzhe.core.UserManager;
import oms.mmc.xiuxingzhe.util.ShareUtil;
import oms.mmc.xiuxingzhe.view.ChanyuActionListener;

/**
 * 禅语列表界面，可以翻页
 */
public class ChanYuActivity extends BaseXXZMMCActivity implements View.OnClickListener, ChanyuActionListener {
	/**
	 * Content view that is also the area captured as a screenshot when sharing.
	 */
	View emptyView;
	private int pageSize = 10;
	/**
	 * Number of the next page to request; it starts at 1 and only loadNextPage advances it.
	 */
	private int page = 1;
	/**
	 * Backing list shared with the adapter, so each change here is followed by
	 * notifyDataSetChanged.
	 */
	List<ChanyuVo> items;
	private ViewPager viewPager;
	private ChanyuAdapter adapter;

	private ApiCallback<ChanyuResponse> loadCallback = new ListCallback(this);

	private int publishRequestCode = 102;   //请求发布界面的代码
	private int publishResultCode = 101;    //发布成功后返回的代码

	/**
	 * When reloadPending is set, the fetched items go in front of the existing ones and the pager
	 * returns to page 0. For example, items [A, B] and loaded [N] give [N, A, B]. Otherwise the
	 * items are appended at the end. In both cases the passed-in list is emptied.
	 */
	public final void onItemsLoaded(List<ChanyuVo> loaded) {
		if (reloadPending) {
			final List<ChanyuVo> atFirst = new ArrayList<ChanyuVo>();
			atFirst.addAll(items);
			items.clear();
			if (!loaded.isEmpty()) {
				items.addAll(loaded);
			}
			loaded.clear();
			items.addAll(atFirst);
			adapter.notifyDataSetChanged();
			viewPager.setCurrentItem(0);
			reloadPending = false;
		} else {
			if (!loaded.isEmpty()) {
				items.addAll(loaded);
			}
			loaded.clear();
		}

		if (items != null && adapter != null) {
			adapter.notifyDataSetChanged();
		}
	}

	public final void removeItem(ChanyuVo item) {
		items.remove(item);
		adapter.notifyDataSetChanged();
	}

	@Override
	public final void deleteItem(ChanyuVo vo) {
		MobclickAgent.onEvent(this, "chanyu", "删除");
		progressBar.setVisibility(View.VISIBLE);
		ChanyuApi.delete(userId, vo.getId(), 0, new DeleteCallback(this, vo));
		// The toast appears as soon as the request is sent, before DeleteCallback gets the
		// outcome; a duration of 0 is Toast.LENGTH_SHORT.
		Toast.makeText(this, getString(R.string.chanyu_delete_tip), 0).show();
	}

	@Override
	public final void shareItem(ChanyuVo vo) {
		MobclickAgent.onEvent(this, "chanyu", "分享");
		//分享图片
		String subject = String.format(getString(R.string.chanyu_share_format), vo.getContent());
		ShareUtil.share(this, ShareHelper.screenshot(emptyView), subject);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if(requestCode == publishRequestCode) {
			if(resultCode == publishResultCode) {
				reloadPending = true;
				// Page 1 with a size of 1 asks for only the newest entry, which onItemsLoaded puts
				// first; the page counter is left as it was.
				ChanyuApi.list(userId, 1, 1, loadCallback);
				progressBar.setVisibility(View.VISIBLE);
			}
		} else if(requestCode == 1100) {
			if(resultCode == RESULT_OK) {
				// Reads the user id again before loading from the current page counter.
				userId = user.getUserId();
				loadNextPage();
			}
		} else {
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	//载入页面
	public final void loadNextPage() {
		// Post-increment means the first call requests page 1 and leaves page at 2, so each call
		// fetches the next block of pageSize entries.
		ChanyuApi.list(userId, page++, pageSize, loadCallback);
		progressBar.setVisibility(View.VISIBLE);
	}
	
	private UserManager user;
	ProgressBar progressBar;
	private String userId;
	private Button closeButton;
	private Button publishButton;
	private boolean reloadPending = false;

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if(id == R.id.chanyu_publish) {
			MobclickAgent.onEvent(this, "chanyu", "发布禅语");
			// A logged-out user gets a login dialog instead, and both of its buttons go to
			// LoginDialogListener.
			if(user.isLoggedIn()){
				Intent intent = new Intent(ChanYuActivity.this, ChanYuPublishActivity.class);
				startActivityForResult(intent, publishRequestCode);
			}else{
				LoginDialogListener listener = new LoginDialogListener(this);
				new DialogBuilder(this)
						.setTitle(R.string.login_dialog_title)
						.setMessage(R.string.login_dialog_message)
						.setPositiveButton(R.string.login_dialog_login, listener)
						.setNegativeButton(R.string.dialog_cancel,listener)
						.show();
			}
		} else if (id == R.id.chanyu_close) {
			finish();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Called before super.onCreate so the flag is already set when the base class's onCreate
		// runs.
		setShowTopBar(false);
		super.onCreate(savedInstanceState);
		initView();
	}

	private void initView() {
		setContentView(R.layout.activity_chanyu);
		progressBar = (ProgressBar) this.findViewById(R.id.chanyu_progress);
		emptyView = this.findViewById(R.id.chanyu_content);
		emptyView.setVisibility(View.VISIBLE);
		items = new ArrayList<ChanyuVo>();
		adapter = new ChanyuAdapter(this,this,items);
		
		user = UserManager.getInstance();
		userId = user.getUserId();

		// The first load can be sent before viewPager is looked up below; onItemsLoaded touches
		// the pager only on the reload path.
		if (user.isLoggedIn()) {
			loadNextPage();
		} 
		
		viewPager = (ViewPager)findViewById(R.id.chanyu_pager);
		closeButton = (Button)findViewById(R.id.chanyu_close);
		publishButton = (Button)findViewById(R.id.chanyu_publish);
		publishButton.setOnClickListener(this);
		closeButton.setOnClickListener(this);
		
		viewPager.setAdapter(adapter);
		viewPager.setOnPageChangeListener(new PageChangeListener(this));
	}
}
