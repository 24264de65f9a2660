/*
 * Base for screens that control the shared music service. It starts the service, binds to it only
 * after a broadcast with the SongkePlayActivity action arrives, and keeps the binder, playlist and
 * current index in static fields shared by every subclass. Binder callbacks and a one-second
 * Handler loop push duration, position and play state into hooks that subclasses fill in:
 * setMaxProgress, setPlayProgress, refreshPlayState. The loop starts only while the player is
 * playing, and stops in onPause, onPause2, onStart2 and onPlaybackStopped.
 */
package oms.mmc.xiuxingzhe;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.preference.PreferenceManager;

import java.util.ArrayList;
import java.util.List;

import oms.mmc.fortunetelling.hexagramssign.xiuxingzhe_lib.R;
import oms.mmc.xiuxingzhe.bean.Mp3Vo;
import oms.mmc.xiuxingzhe.database.MusicDao;
import oms.mmc.xiuxingzhe.service.MusicService;
import oms.mmc.xiuxingzhe.util.PlaybackListener;

public class SongKeBasePlayActivity extends BaseXXZMMCActivity implements Handler.Callback, PlaybackListener {
	/**
	 * Static so every screen extending this class drives the same binder; it stays null until
	 * onServiceConnected.
	 */
	public static  MusicService.PlayerBinder player;
	protected SharedPreferences preferences;
	/**
	 * Static; it is recreated in onCreate and then refilled by loadPlaylist for playListType.
	 */
	protected static List<Mp3Vo> playList;
	private MusicDao musicRepository;
	private Handler handler;
	/**
	 * Track index that syncPlayback plays on connect; -1 means none.
	 */
	static int currentIndex = -1;
	/**
	 * True while the user drags a seek bar, so syncProgress leaves the position alone.
	 */
	protected boolean seeking = false;
	/**
	 * Playlist source: 1 and 2 by music type, 3 downloaded, 4 local.
	 */
	protected int playListType = 4;
	
	
	/**
	 * 收到消息 0 时停止播放器。
	 */
	public static Handler playerHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			if(msg.what == 0) {
				player.stopPlayback();
			}
		};
	};
	
	/**
	 * Unregisters itself before binding, so only the first matching broadcast leads to a bind.
	 */
	BroadcastReceiver playbackReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			unregisterPlaybackReceiver();
			bindMusicService();
		}
	};
	
	ServiceConnection serviceConnection = new ServiceConnection() {
		@Override
		public void onServiceDisconnected(ComponentName name) {
			
		}
		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			// Stores the binder and subscribes this screen to its callbacks, then plays or syncs
			// and starts the progress loop.
			player = (MusicService.PlayerBinder) service;
			player.addListener(SongKeBasePlayActivity.this);
			syncPlayback();
			syncPlaybackState();
			startProgressUpdates();	
		}
	};
	
	private void registerPlaybackReceiver() {
		IntentFilter intentFilter = new IntentFilter("oms.mmc.xiuxingzhe.SongkePlayActivity");
		registerReceiver(playbackReceiver, intentFilter);
	}
	
	private void bindMusicService() {
		
		//注册 服务
		bindService(new Intent(getActivity(), MusicService.class), serviceConnection, Context.BIND_AUTO_CREATE);		
	}
	
	public void setPlayProgress(int progress) {
		
	}
	public void setMaxProgress(int max) {
		
	}
	public void bindViews() {
		
	}
	/*
	 * 刷新播放按钮状态，由子类实现
	 * */
	public void refreshPlayState() {
		if(player == null) {
			return;
		}
	}
	
	
	@Override
	public void onPositionChanged(int position){
		syncPlaybackState();
		startProgressUpdates();
	}
	
	@Override
	public void onDurationChanged(int duration) {
		onDurationReady(duration);
	}
	
	/**
	 * Performs initial synchronization with the background playback service.
	 * Called when the background playback service is connected.
	 */
	public void syncPlayback() {
		if(player != null){	
			// Nothing is played unless both a list type and a track index are set.
			if(playListType == -1 || currentIndex == -1) {
				return;
			}
			player.playTrack(playListType, currentIndex);
		}
	}
	
	public void onDurationReady(int duration) {
		
	}
	
	public void initPlaylist() {
		 
		loadPlaylist();	
	}
	
	@Override
	public boolean handleMessage(Message msg) {
		syncProgress();
		handler.sendEmptyMessageDelayed(0, 1000);
		return true;
	}
	
	public void loadPlaylist() {

		// Cleared first because the list is static and shared; a type other than 1 to 4 leaves it
		// empty.
		playList.clear();
		if(playListType == 1) {
			playList.addAll(musicRepository.getMusicByType(1));
		} else if(playListType == 2) {
			playList.addAll(musicRepository.getMusicByType(2));
		}  else if(playListType == 3) {
			playList.addAll(musicRepository.getMusicList("download"));
		} else if(playListType == 4) {
			playList.addAll(musicRepository.getMusicList("local"));
		}
	}

	@Override
	public void onStart2() {
		syncPlaybackState();
		stopProgressUpdates();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setShowTopBar(false);
		setContentView(R.layout.xiuxing_songke_play);
		preferences = PreferenceManager.getDefaultSharedPreferences(this);
		musicRepository = MusicDao.getInstance(this);
		// Registered before the service is started with the same action string that the receiver
		// listens for.
		registerPlaybackReceiver();
		Intent intent = new Intent(getActivity(), MusicService.class);
		intent.setAction("oms.mmc.xiuxingzhe.SongkePlayActivity");
		getActivity().startService(intent);
		
		// Passing this as the callback makes handleMessage, the progress loop, receive this
		// handler's messages.
		handler = new Handler(this);
		playList = new ArrayList<Mp3Vo>();
	}

	@Override
	public void onPause() {
		super.onPause();
		stopProgressUpdates();
	}

	@Override
	public void onResume() {
		super.onResume();
		startProgressUpdates();
	}

	@Override
	public void onDestroy() {
		// The binder outlives this screen: it stops calling back to it here.
		if (player != null) {
			player.removeListener(this);
		}
		super.onDestroy();
	}
	
	@Override
	public void onPause2() {
		syncPlaybackState();
		stopProgressUpdates();
	}
	
	@Override
	public void onPlaybackStopped() {
		stopProgressUpdates();
		refreshPlayState();
		// After the loop halts, a stopped track resets the bar to zero.
		setPlayProgress(0);
	}
	@Override
	public void onResume2() {
		startProgressUpdates();
		refreshPlayState();
		setPlayProgress(0);
	}
	
	@Override
	public void onComplete() {
		startProgressUpdates();
		refreshPlayState();
		setPlayProgress(0);
	}
		
	/**
	 * Returns at once before the binder is connected; otherwise it hands getPlayMode to
	 * onDurationReady and refreshes the button and the progress bar.
	 */
	public void syncPlaybackState() {
		if (player == null) {
			return;
		}
		
		int playMode = player.getPlayMode();
		
		onDurationReady(playMode);
		
		refreshPlayState();
		syncProgress();
	}
	
	public void syncProgress() {
		if(player == null) {
			return;
		}
		
		// The bar's max is reset to the duration on every tick, so a track change rescales it.
		setMaxProgress(player.getDuration());
		if(seeking == false) {
			setPlayProgress(player.getCurrentPosition()); 
		}
	}
	public void startProgressUpdates() {
		// The loop starts only while playing; when paused or unbound nothing is posted.
		if((player == null) || !player.isPlaying()) {
			return;
		} else {
			handler.sendEmptyMessage(0);
		}
	}
	public void stopProgressUpdates() {
		handler.removeMessages(0);
	}
	public void unregisterPlaybackReceiver() {
		unregisterReceiver(playbackReceiver);
	}
}
