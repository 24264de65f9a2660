/*
 * Gathers music entries from the app's stored local songs and from MP3 files found on the device,
 * lets the user check some in a list, and saves the checked ones into the "local" table. Pressing
 * scan appends both sources to mp3List, shows a random cloud of song names, and runs a five-second
 * animation; when it ends, the idle scan view is swapped for the checkable list. The adapter
 * reports selection counts back through onValue, which keeps the header counter and the select-all
 * button in step. onCreate binds the views and builds the adapter before any click can arrive.
 */
package oms.mmc.xiuxingzhe;

import android.content.ContentValues;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import oms.mmc.fortunetelling.hexagramssign.xiuxingzhe_lib.R;
import oms.mmc.util.Logger;
import oms.mmc.xiuxingzhe.adapter.LocalScanAdapter;
import oms.mmc.xiuxingzhe.bean.Mp3Vo;
import callback.ValueListener;
import oms.mmc.xiuxingzhe.core.Navigator;
import oms.mmc.xiuxingzhe.database.MusicDao;
import oms.mmc.xiuxingzhe.util.MediaUtils;
import oms.mmc.xiuxingzhe.view.KeywordsFlow;
import oms.mmc.xiuxingzhe.view.SycleSearchView;

public class SongKeLocalScanActivity extends BaseXXZMMCActivity implements View.OnClickListener, ValueListener {
	
	private Button scanButton;
	private Button headLeftButton;
	private Button submitButton;
	private Button selectButton;
	
	private TextView titleView;
	private TextView headNumView;
	private TextView tipView;
	private ImageView iconView;
	private SycleSearchView scanIconView;
	
	private ListView listView;
	private LocalScanAdapter adapter;
	private List<Mp3Vo> mp3List;
	private KeywordsFlow keywordsFlow;
	private int totalCount;  //列表总数
	private int selectedCount;  //选中的总数
	private Handler handler = new Handler(){

		@Override
		public void handleMessage(Message msg) {
		}
		
	};
	
	/**
	 * Draws five names at random with replacement, so one song can appear several times; with a
	 * one-song list all five are that song. The list must not be empty, since nextInt(0) throws,
	 * and showKeywords checks this first. Every ".mp3" in a name is stripped, e.g. "Om.mp3"
	 * becomes "Om", but the match is case-sensitive.
	 */
	private void fillKeywords(KeywordsFlow keywordsFlow, List<Mp3Vo> list){
		Random random = new Random();
		for (int i = 0; i < 5; i++){
			Mp3Vo vo = list.get(random.nextInt(list.size()));
			String name = vo.getName();
			name = name.replace(".mp3", "");
			keywordsFlow.addKeyword(name);
		}
		
	}
	
	public void initViews(){
		scanButton = (Button) findViewById(R.id.xiuxing_songke_local_scan);
		headLeftButton = (Button) findViewById(R.id.xiuxing_songke_local_activity_head_left);
		submitButton = (Button) findViewById(R.id.xiuxing_songke_my_local_submit);
		selectButton = (Button) findViewById(R.id.xiuxing_songke_my_local_select);
		
		titleView = (TextView) findViewById(R.id.xiuxing_songke_local_activity_title);
		headNumView = (TextView) findViewById(R.id.xiuxing_songke_local_activity_head_num);
		tipView = (TextView) findViewById(R.id.xiuxing_sonke_local_activity_tip);
		iconView = (ImageView) findViewById(R.id.xiuxing_songke_local_activity_icon);
		scanIconView = (SycleSearchView) findViewById(R.id.xiuxing_songke_local_activity_scan_icon);
		
		listView = (ListView) findViewById(R.id.xiuxing_songke_local_activity_listview);
		keywordsFlow = (KeywordsFlow) findViewById(R.id.xiuxing_songke_local_keyword_frameLayout);
		
		scanButton.setOnClickListener(this);
		headLeftButton.setOnClickListener(this);
		submitButton.setOnClickListener(this);
		selectButton.setOnClickListener(this);
		scanIconView.setImgRes(R.drawable.xx_songke_query_image);
		scanIconView.setSize(300,300);
	}

	/**
	 * Takes the new selected count, e.g. 3 of 5 shows "3/5". The background uses the same
	 * selectedCount >= totalCount test that onClick uses to choose deselectAll over selectAll, so
	 * the button's look matches its next action.
	 */
	@Override
	public void onValue(int value) {
		selectedCount = value;
		headNumView.setText(selectedCount + "/" + totalCount);
		if(selectedCount >= totalCount){
			selectButton.setBackgroundResource(R.drawable.xx_songke_local_select_nor);
		}else{
			selectButton.setBackgroundResource(R.drawable.xx_songke_local_select_pre);
		}
	}
	
	/**
	 * Does nothing for a null or empty list, which also keeps fillKeywords from drawing from an
	 * empty list.
	 */
	public void showKeywords(List<Mp3Vo> list){
		if(list != null && list.size() > 0){
			keywordsFlow.resetKeywords();
			keywordsFlow.setKeywordColor(getResources().getColor(R.color.xiuxing_shequ_main_pop_text_color), true);
			fillKeywords(keywordsFlow, list);
			keywordsFlow.removeAllViews();
			// nextInt(10) yields 0 to 9, five of them even, so show mode 2 and mode 1 each have
			// even odds.
			if (new Random().nextInt(10) % 2 == 0) {
				keywordsFlow.startShow(2);
			} else {
				keywordsFlow.startShow(1);
			}
		}
	}

	/**
	 * The list starts empty and the scan appends to it, so this must run before the first click.
	 */
	public void initAdapter(){
		mp3List = new ArrayList<Mp3Vo>();
		adapter = new LocalScanAdapter(this, mp3List);
		listView.setAdapter(adapter);
	}
	
	/**
	 * Called when the scan timer ends. totalCount changes only when songs were found, and the
	 * header restarts at "0/N".
	 */
	public void refreshListState(){
		if(mp3List != null){
			if(mp3List.size() > 0){
				totalCount = mp3List.size();
				scanButton.setVisibility(View.INVISIBLE);
				scanIconView.setVisibility(View.GONE);
				titleView.setVisibility(View.GONE);
				headNumView.setVisibility(View.VISIBLE);
				headNumView.setText("0/" + totalCount);
				selectButton.setVisibility(View.VISIBLE);
				submitButton.setVisibility(View.VISIBLE);
				listView.setVisibility(View.VISIBLE);
				keywordsFlow.setVisibility(View.GONE);
				// A fresh adapter is built around the filled list so the rows match what the scan
				// loaded.
				adapter = new LocalScanAdapter(this, mp3List);
				listView.setAdapter(adapter);
			}else{
				Navigator.showToast(this, R.string.xiuxing_songke_local_notmusic);
				scanButton.setVisibility(View.VISIBLE);
				scanIconView.setVisibility(View.VISIBLE);
				titleView.setVisibility(View.VISIBLE);
				headNumView.setVisibility(View.INVISIBLE);
				selectButton.setVisibility(View.INVISIBLE);
				submitButton.setVisibility(View.INVISIBLE);
				listView.setVisibility(View.GONE);
			}
		}
	}
	
	/**
	 * Each checked item is looked up by music id in the "local" table and queued only when the
	 * query returns zero rows. A null cursor also skips the item. The previous cursor is closed
	 * before each new query, and the last one after the loop.
	 */
	public void saveSelected(){
		List<Mp3Vo> vos = adapter.getCheckedItems();
		if(vos != null && vos.size() > 0){
		    MusicDao mDao = MusicDao.getInstance(this);
		    List<ContentValues> valueList = new ArrayList<ContentValues>();
		    Cursor mCursor = null;
		    for(int i = 0; i < vos.size(); i++){
		    	Logger.d("[songke] add:" + vos.get(i).toString());
		    	if (mCursor != null) mCursor.close();
		    	mCursor = mDao.queryByMusicId("local", vos.get(i).getMusicId());
		        if (mCursor != null && mCursor.getCount() == 0) {
		        	ContentValues values = new ContentValues();
			    	values.put("music_id", vos.get(i).getMusicId());
			    	values.put("name", vos.get(i).getName());
			    	values.put("music_url ", vos.get(i).getMusicUrl());
			    	values.put("lrc_url", vos.get(i).getLrcUrl());
			    	values.put("music_path", vos.get(i).getMusicPath());
			    	values.put("file_size", vos.get(i).getSize());
			    	valueList.add(values);
		        }
		    }
		    // All queued rows go in one call, which still runs when every item was already stored.
		    mDao.insertRows("local", valueList);
		    if (mCursor != null) mCursor.close();
		    // The count is the number checked, not the number inserted: with 4 checked and 1
		    // already stored, 3 rows are added but the toast says 4.
		    Navigator.showToast(this, String.format(getString(R.string.xiuxing_songke_local_add_tip), vos.size()));
			finish();
		}else{
			Navigator.showToast(this, "请选择你要添加的佛音");
		}
	}
	
	@Override
	public void onClick(View v) {
		if(v == scanButton){
			scanIconView.start();
			// Both loads run on the UI thread before the timer starts, so the list is complete by
			// the time onAnimationEnd shows it.
			List<Mp3Vo> dbMp3List = MusicDao.getInstance(SongKeLocalScanActivity.this).getLocalSongs();
			if(dbMp3List != null && dbMp3List.size() > 0){
				mp3List.addAll(dbMp3List);
			}
			List<Mp3Vo> fileMp3List = MediaUtils.loadMp3Files(this);
			if(fileMp3List != null && fileMp3List.size() > 0){
				mp3List.addAll(fileMp3List);
			}
			showKeywords(mp3List);
			scanIconView.setVisibility(View.VISIBLE);
			iconView.setVisibility(View.INVISIBLE);
			tipView.setVisibility(View.INVISIBLE);
			
			// A zero-distance translation serves only as a 5 second scan timer
			AnimationSet animationSet = new AnimationSet(true);
			TranslateAnimation animator = new TranslateAnimation(0,0,0,0);
			animator.setDuration(5000);
			animator.setStartOffset(0);
			animator.setAnimationListener(new Animation.AnimationListener() {
				
				@Override
				public void onAnimationStart(Animation animation) {
					
					
				}
				
				@Override
				public void onAnimationRepeat(Animation animation) {
					
					
				}
				
				// Only here does the screen switch from scanning to the list, five seconds after
				// the click.
				@Override
				public void onAnimationEnd(Animation animation) {
					Navigator.showToast(SongKeLocalScanActivity.this, "扫描完成");
					refreshListState();
					scanIconView.stop();
				}
			});
			animationSet.addAnimation(animator);
			scanIconView.startAnimation(animationSet);
			MobclickAgent.onEvent(getActivity(), "songke", "本地佛乐-扫描");
		}else if(v == headLeftButton){
			finish();
		}else if(v == submitButton){
			saveSelected();
		}else if(v == selectButton){
			// Toggles by the counts onValue last reported: deselect when all are checked,
			// otherwise select all.
			if(selectedCount >= totalCount){
				adapter.deselectAll();
			}else{
				adapter.selectAll();
			}
			MobclickAgent.onEvent(this, "songke", "本地佛乐-全选、反选");
		}
	}


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The top bar setting comes before setContentView, and initViews runs before initAdapter
		// because the adapter is attached to the bound listView.
		this.setShowTopBar(false);
		setContentView(R.layout.xiuxing_songke_local_activity);
		initViews();
		initAdapter();
	}

	
	
}
