/*
 * Shows the chanting screen: a two-tab host for the user's own list and the music library, above a
 * bottom bar that drives the shared music service binder inherited from the base activity.
 * onCreate binds the views first, then fills the song title from the playlist the base class loads
 * for the saved list type, then builds the tabs. All bar clicks go through one listener that calls
 * the binder and updates the static title view. Progress and play-state hooks from the base class
 * land in the seek bar and start button here. Preferences hold the last track position, the list
 * type and the library's new flag.
 */
package oms.mmc.xiuxingzhe;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTabHost;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TabHost;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;

import java.util.List;

import oms.mmc.fortunetelling.hexagramssign.xiuxingzhe_lib.R;
import oms.mmc.util.Logger;
import oms.mmc.xiuxingzhe.bean.PlayVo;
import oms.mmc.xiuxingzhe.core.Navigator;
import oms.mmc.xiuxingzhe.fragment.SongKeBaokuFragment;
import oms.mmc.xiuxingzhe.fragment.SongKeMyFragment;
import oms.mmc.xiuxingzhe.util.StringUtils;

public class SongKeActivity extends SongKeBasePlayActivity {
	
	private FragmentTabHost tabHost;
	/**
	 * Static so the static messageHandler can write to them; bindViews overwrites them each time a
	 * screen is created.
	 */
	private static SeekBar progressBar;
	private static TextView songNameView;
	private ImageButton previousButton, nextButton, startButton;
	private ImageView baokuNewFlag;
	
 
	/**
	 * 更新歌曲标题用的 handler
	 */
	public static Handler messageHandler;
	
	/**
	 * Pops the top back-stack entry at once, undoing the most recent addFragment.
	 */
	public void popFragment() {
		FragmentManager manager = getSupportFragmentManager();
		manager.popBackStackImmediate();
	}
	
	@Override
	public void setMaxProgress(int value) {
		progressBar.setMax(value);
	}

	@Override
	public void setPlayProgress(int progress) {
		progressBar.setProgress(progress);
	}

	/**
	 * Adds the fragment over R.id.container on the back stack, tagged with the current time in
	 * milliseconds; popFragment removes it again.
	 */
	public void addFragment(Fragment fragment) {
		getSupportFragmentManager().beginTransaction().add(R.id.container, fragment, System.currentTimeMillis() + "").addToBackStack(null).commit();
	}
	
	@Override
	protected void onSetupTitleView(TextView view) {
		super.onSetupTitleView(view);
		view.setText(getString(R.string.xiuxing_songjing));
	}
	@Override
	protected void onSetupRightButton(Button button) {
		super.onSetupRightButton(button);
		button.setVisibility(View.INVISIBLE);
	}

	/**
	 * 返回及底部播放栏 点击
	 */
	View.OnClickListener clickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Back: returnToMain either sets a result or opens the main screen, then this activity
			// finishes.
			if (v.getId() == R.id.xiuxing_songjing_head_back) {	
				returnToMain();
				finish();
				return;
			}

			if (v.getId() == R.id.xiuxing_songke_play_Next_player) {
				
				// Both skip buttons do nothing until the service is bound and the list has
				// entries.
				if((player == null) || (playList.isEmpty())) {
					return;
				}
				
				player.playNext();
				
				//此处判断 下标位置，防止在下标 超过实际的范围
				int index = player.getPlayIndex();
				// An index outside the loaded list returns here, before the title update at the
				// end of onClick, which calls playList.get(index).
				if(index >= playList.size() || index < 0) {
					return;
				}
				
			}else if(v.getId() == R.id.xiuxing_songke_play_Previous_player) {
				
				if((player == null) || (playList.isEmpty())) {
					return;
				}
				player.playPrevious();
				//此处判断 下标位置，防止在下标 超过实际的范围
				int index = player.getPlayIndex();
				if(index >= playList.size() || index < 0) {
					return;
				}
				
			}else if(v.getId() == R.id.xiuxing_songke_play_start_player) {
				if((player == null) || (playList.isEmpty())) {
					return;
				}
				
				// Nothing has played since binding (index -1), so playback resumes from the saved
				// position. Example: play_position 3 with a 5-track list plays track 3 of list
				// play_list_position; play_position -1 or 7 falls back to track 0 of playListType.
				if(!player.isPlaying() && player.getPlayIndex() == -1 && !playList.isEmpty()) {
					PlayVo playVos = new PlayVo();
					playVos.playIndex = preferences.getInt("play_position", -1);
					playVos.playListIndex = preferences.getInt("play_list_position", 4);
					if (playVos.playIndex >= 0 && playVos.playIndex < playList.size()) {
						songNameView.setText(playList.get(playVos.playIndex).getName());
						player.playTrack(playVos.playListIndex, playVos.playIndex);
					} else {
						songNameView.setText(playList.get(0).getName());
						// No usable saved track, so start the first track of the list loaded for
						// playListType.
						player.playTrack(playListType, 0);
					}
					
				}else {
					if (player.isPlaying()) {
						player.pause();
					} else {
						// A paused track resumes only if the binder still has a current index;
						// with -1 the press does nothing.
						if(player.getPlayIndex() != -1) {
							player.playTrack(player.getPlayListType(), player.getPlayIndex());	
						}
					}
				}
				// Updates the start button image and the progress bar to the new state; this
				// branch returns without the title update below.
				syncPlaybackState();
				return;
				
			}else if(v.getId() == R.id.xiuxing_songke_play_bottom_layout) {
				// Opens the player screen for the saved track; with no saved position (-1) the tap
				// is ignored.
				PlayVo playVos = new PlayVo();
				playVos.playIndex = preferences.getInt("play_position", -1);
				playVos.playListIndex = preferences.getInt("play_list_position", 4);
				if (playVos.playIndex == -1) {
					return;
				}
				//根据保存的播放位置，实例化一对象，然后跳转到详情页面
				Intent intent = new Intent(SongKeActivity.this, SongKePlayActivity.class);
				intent.putExtra("playVo", playVos);
				startActivity(intent);
				return;
			}else {
				return;
			}
			
			//歌曲标题赋值
			int index = player.getPlayIndex();
			songNameView.setText(playList.get(index).getName());
		}
	};
	/**
	 * Builds one tab whose indicator is the inflated tab layout with the label text and the given
	 * background; the fragment class receives position in its arguments.
	 */
	private void addTab(FragmentTabHost tabHost, Class<?> cls, String tAG, String label, Integer id, int position) {
		Bundle bundle = new Bundle();
		bundle.putInt("position", position);
		
		LayoutInflater inflater = LayoutInflater.from(this);
		View tabView = inflater.inflate(R.layout.xiuxing_tabhost_widget_layout, null);
		TextView textView = (TextView) tabView.findViewById(R.id.xiuxing_tabhost_widget_text);
		textView.setText(label);
		
		TabHost.TabSpec tabSpec = tabHost.newTabSpec(tAG).setIndicator(tabView);
		tabView.setBackgroundResource(id);
		tabHost.addTab(tabSpec, cls, bundle);
		
		tabHost.setTag(System.currentTimeMillis());
	}
	
	@Override
	public void bindViews() {		
		findViewById(R.id.xiuxing_songke_play_bottom_layout).setOnClickListener(clickListener);
		previousButton = (ImageButton) findViewById(R.id.xiuxing_songke_play_Previous_player);
		nextButton = (ImageButton) findViewById(R.id.xiuxing_songke_play_Next_player);
		startButton = (ImageButton) findViewById(R.id.xiuxing_songke_play_start_player);
		progressBar = (SeekBar) findViewById(R.id.xiuxing_songke_play_bottom_progressbar);
		songNameView = (TextView) findViewById(R.id.xiuxing_songke_paly_bottom_name);
		
		previousButton.setOnClickListener(clickListener);
		nextButton.setOnClickListener(clickListener);
		startButton.setOnClickListener(clickListener);
		
		// While the thumb is dragged, seeking keeps syncProgress from moving the bar; on release
		// the binder seeks to the chosen value, in the same units as the duration set as max.
		progressBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			public void onStopTrackingTouch(SeekBar seekBar) {
				seeking = false;
				if (player != null) {
					player.seekTo(seekBar.getProgress());
				}
			}
			public void onStartTrackingTouch(SeekBar seekBar) {
				seeking = true;
			}
			
			@Override
			public void onProgressChanged(SeekBar arg0, int arg1, boolean arg2) {
				
			}
		});
		
		// Message 1 carries a file name in obj, and its .mp3 suffix is removed before it becomes
		// the title; message 0 and any other code change nothing.
		messageHandler = new Handler() {
			public void handleMessage(android.os.Message msg) {
				if(msg.what == 0) {
					return;
				}
				
				if(msg.what == 1) {
					String str=msg.obj.toString().replace(".mp3", "");	
					songNameView.setText(str);
				}
			};
		};
	}
	
	/**
	 * Left empty so that connecting to the service does not start the track at currentIndex, which
	 * the base version would play.
	 */
	@Override
	public void syncPlayback() {
	}

	@Override
	public void initPlaylist() {
		super.initPlaylist();
		
		// The saved name is shown first; a valid currentIndex then replaces it with that track's
		// name without .mp3.
		String playName = preferences.getString("play_name", "");
		if(!StringUtils.isEmpty(playName)) {
			songNameView.setText(playName);
		}
		
		if(playList.size() > 0 && currentIndex >= 0 && currentIndex < playList.size()){
			songNameView.setText(playList.get(currentIndex).getName().replace(".mp3", ""));
		}
		
	}

	/**
	 * The library tab's new marker shows until songke_baoku_new is set to false, which happens
	 * when the library tab is first opened.
	 */
	public void refreshBaokuNewFlag() {
		boolean isNeedShow = preferences.getBoolean("songke_baoku_new", true);
		if (isNeedShow) {
			baokuNewFlag.setVisibility(View.VISIBLE);
		} else {
			baokuNewFlag.setVisibility(View.GONE);
		}
	}
	
	public void onBaokuChanged(){
		refreshBaokuNewFlag();
	}

	@Override
	public void refreshPlayState() {
		super.refreshPlayState();
		if(player == null) {
			return;
		}
		if (player.isPlaying()) {
			startButton.setBackgroundResource(R.drawable.xiuxing_pause_music_btn);
		} else {
			startButton.setBackgroundResource(R.drawable.xiuxing_play_music_btn);
		}
	}

	/**
	 * 返回主页
	 */
	public void returnToMain() {
		// 任务栈的根是MainActivity时只返回结果，否则打开主页
		ActivityManager acm = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
		// Only the top task is read; its root activity decides between returning a result and
		// launching the main screen.
		List<ActivityManager.RunningTaskInfo> tasks = acm.getRunningTasks(1);
		if (tasks != null) {
			ComponentName cn = tasks.get(0).baseActivity;
			String baseActivityClassName = cn.getClassName();
			Logger.d("baseActivityClassName= " + baseActivityClassName);
			// With MainActivity at the root of this task, result code 200 and ext_flag
			// param_xiuxing go back to it when finish() runs in the click handler.
			if ("oms.mmc.xiuxingzhe.MainActivity".equalsIgnoreCase(baseActivityClassName)) {
				Intent result = new Intent();
				result.putExtra("ext_flag","param_xiuxing");
				this.setResult(200, result);
				return;
			}
		}
		
		Navigator.openMain(this);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Replaces the layout set by the base onCreate.
		setContentView(R.layout.xiuxing_songke_activity);
		// The base onCreate has already set preferences and created playList; the type read here
		// picks the list initPlaylist loads, 4 when none is saved.
		playListType = preferences.getInt("play_list_position", 4);
		
		// bindViews must run before initPlaylist, which writes to songNameView.
		bindViews();
		initPlaylist();
		findViewById(R.id.xiuxing_songjing_head_back).setOnClickListener(clickListener);		
		baokuNewFlag = (ImageView) findViewById(R.id.xiuxing_songke_baoku_new_flag);
		tabHost = (FragmentTabHost) findViewById(android.R.id.tabhost);
		tabHost.setup(this, getSupportFragmentManager(), R.id.realtabcontent);
		addTab(tabHost,SongKeMyFragment.class, "wode", getString(R.string.xiuxing_my), R.drawable.xx_songke_widget_left, 1);
		addTab(tabHost,SongKeBaokuFragment.class, "baoku", getString(R.string.xiuxing_songke_baoku), R.drawable.xx_songke_widget_right, 2);
		refreshBaokuNewFlag();
		
		tabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {
			@Override
			public void onTabChanged(String tabId) {				
				// Tab 0 is the user's list and tab 1 the library; each switch logs an analytics
				// event, and opening the library also clears its new marker for good.
				if(tabHost.getCurrentTab()== 0) {
					MobclickAgent.onEvent(getActivity(), "listening", "我的");
				} else if(tabHost.getCurrentTab()== 1) {
					preferences.edit().putBoolean("songke_baoku_new", false).commit();
					refreshBaokuNewFlag();
					MobclickAgent.onEvent(getActivity(), "listening", "佛乐宝库");
				}
			}
		});
	}
	
}
