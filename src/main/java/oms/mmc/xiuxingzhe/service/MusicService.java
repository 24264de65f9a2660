/*
 * Plays the audio tracks of one playlist in the background and gives bound clients control through
 * the PlayerBinder returned from onBind. loadPlaylist fills the list from MusicDao by list type,
 * and playTrack prepares a MediaPlayer for the chosen index, while playNext and playPrevious pick
 * an index from the play mode and call playTrack again. Notification buttons send broadcasts that
 * the receivers registered in onCreate turn into the same binder calls, and a phone-state listener
 * pauses during calls and resumes afterward. State changes refresh or cancel the notification and
 * are passed to the registered PlaybackListener set, and listening time of a minute or more is
 * submitted as merit before a player is released.
 */
package oms.mmc.xiuxingzhe.service;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.os.Binder;
import android.os.IBinder;
import android.os.Message;
import android.preference.PreferenceManager;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.widget.RemoteViews;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import oms.mmc.fortunetelling.hexagramssign.xiuxingzhe_lib.R;
import oms.mmc.util.Logger;
import oms.mmc.util.NetworkUtil;
import oms.mmc.xiuxingzhe.SongKeActivity;
import oms.mmc.xiuxingzhe.SongKePlayActivity;
import oms.mmc.xiuxingzhe.bean.MeritAction;
import oms.mmc.xiuxingzhe.bean.Mp3Vo;
import oms.mmc.xiuxingzhe.bean.PlayVo;
import callback.SelectionListener;
import oms.mmc.xiuxingzhe.core.AppContext;
import oms.mmc.xiuxingzhe.core.Navigator;
import oms.mmc.xiuxingzhe.core.UserManager;
import oms.mmc.xiuxingzhe.database.MusicDao;
import oms.mmc.xiuxingzhe.messaging.ReceiverUtils;
import oms.mmc.xiuxingzhe.util.PlaybackListener;

/**
 * 后台播放诵课音频的服务
 */
public class MusicService extends Service {

    /**
     * Tracks of the current list type, cleared and refilled in place by loadPlaylist; getPlaylist
     * hands out this same list object.
     */
    private List<Mp3Vo> playlist; //播放列表  播放歌曲的列表
    /**
     * Static, so the last list type outlives a service instance within the same process and
     * onCreate reloads it; types 1 and 2 also choose the label prefix used in the notification and
     * in activity messages.
     */
    private static int playListType = 1; //播放歌曲页签
    private MediaPlayer mediaPlayer; //播放控件
    /**
     * -1 means no track chosen yet; refreshNotification returns early and playTrack rejects it as
     * out of range.
     */
    private int playIndex = -1; //播放位置
    /**
     * Only 1 (repeat the same track) and 3 (loop through the list) are acted on by playNext,
     * playPrevious and setPlayMode; onCreate reads it from the play_type preference.
     */
    private int playMode = 3; //播放方式，默认列表循环播放模式
    private Mp3Vo currentTrack; //当前播放的歌曲数据
	private PlayerBinder binder;
	private TelephonyManager telephonyManager;
	private SharedPreferences preferences;
	/**
	 * Set by CallStateListener: inCall marks a ringing or off-hook phase, and resumeAfterCall
	 * records that audio was playing when it began, so it restarts when the line goes idle.
	 */
	private boolean inCall = false;
	private boolean resumeAfterCall = false;
    private HashSet<PlaybackListener> listeners;
    /**
     * Counts consecutive missing or too-short files in playTrack so that automatic skipping stops
     * after one pass over the list.
     */
    private int skippedCount = 0;

    private CallStateListener callStateListener;

    private MusicDao songLoader;

    /**
     * Called at the end of stopPlayback; removes the notification and its foreground state, then
     * informs each listener through onPause2.
     */
    private void onStopped() {
        cancelNotification();
        for (PlaybackListener listener : listeners)
            listener.onPause2();
    }

    /**
     * Called by pause even when no player exists, so the notification is rebuilt and its play
     * button shows the paused icon.
     */
    private void onPaused() {
        refreshNotification();
        for (PlaybackListener listener : listeners)
            listener.onStart2();
    }

    /**
     * Called right after mediaPlayer.start(), so the rebuilt notification shows the pause icon for
     * a playing track.
     */
    private void onTrackStarted(int index) {
        refreshNotification();
        for (PlaybackListener listener : listeners)
            listener.onPositionChanged(index);
    }

    private void onResumed() {
        for (PlaybackListener listener : listeners)
            listener.onResume2();
    }

    private void onPlayModeChanged(int newPlayMode) {
        for (PlaybackListener listener : listeners)
            listener.onDurationChanged(newPlayMode);
    }

    private void onReset() {
        for (PlaybackListener listener : listeners)
            listener.onComplete();
    }

    private void onTrackCompleted() {
        for (PlaybackListener listener : listeners)
            listener.onPlaybackStopped();
    }

    @SuppressWarnings("deprecation")
    @SuppressLint("NewApi")
    private void refreshNotification() {
        // Guards both ends of the index so the get below cannot throw when nothing is chosen or
        // the list was reloaded shorter.
        if (playIndex < 0)
            return;
        
        if (playIndex >= playlist.size()) return;

        // Example: a track named "abc.mp3" in list type 1 becomes the xiuxing_zaoke string, a
        // colon and "abc"; types 3 and 4 get no prefix.
        String text = playlist.get(playIndex).getName().replace(".mp3", "");
        if(playListType == 1){
        	text = getString(R.string.xiuxing_zaoke) + ":" + text;
        } else if(playListType == 2){
        	text = getString(R.string.xiuxing_wanke) + ":" + text;
        }
        
        Notification notification;
        if (NetworkUtil.isCustomNotificationSupported())
            notification = buildControlNotification(text);
        else
            notification = buildSimpleNotification(text);
        // With custom notifications the service runs in the foreground under id 11080; otherwise
        // the same id is only posted, and cancelNotification removes it by that id.
        if (NetworkUtil.isCustomNotificationSupported())
            startForeground(11080, notification);
        else {
            NotificationManager ntfMgr = (NotificationManager) this
                    .getSystemService(NOTIFICATION_SERVICE);
            ntfMgr.notify(11080, notification);
        }
    }

    @SuppressLint("NewApi")
    private void cancelNotification() {
        // Mirrors refreshNotification: leaves the foreground and removes its notification when
        // supported, otherwise cancels the posted id.
        if (NetworkUtil.isStopForegroundSupported())
            stopForeground(true);
        else {
            NotificationManager ntfMgr = (NotificationManager) this.getSystemService(NOTIFICATION_SERVICE);
            ntfMgr.cancel(11080);
        }
    }

    /**
     * Plain notification without playback buttons: tapping it opens SongKePlayActivity with a
     * PlayVo carrying the current index and list type.
     */
    Notification buildSimpleNotification(String text) {
        Context c = getApplicationContext();
        Intent statusIntent = new Intent(c, SongKePlayActivity.class);
        PlayVo playVo = new PlayVo();
        playVo.playIndex = this.playIndex;
        playVo.playListIndex = playListType;
        statusIntent.putExtra("playVo", playVo);
        statusIntent.setAction("music_fragment_action");
        // FLAG_UPDATE_CURRENT replaces the extras of an existing matching PendingIntent, so the
        // PlayVo it delivers is the current one.
        PendingIntent intent = PendingIntent.getActivity(c, 12332, statusIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        RemoteViews views = new RemoteViews(c.getPackageName(), R.layout.xiuxing_notify_layout);

        Notification n = new Notification();
        n.tickerText = text;
        n.icon = R.drawable.ic_launch_sm;
        n.when = System.currentTimeMillis();
        n.contentView = views;
        n.flags |= Notification.FLAG_NO_CLEAR;
        String title = getString(R.string.app_name);
        views.setTextViewText(R.id.title_text, text);
        views.setTextViewText(R.id.date_text, title);

        n.contentIntent = intent;
        return n;
    }

    /**
     * Notification with next, previous, play/pause and close buttons, each a broadcast whose
     * action matches a receiver registered in onCreate.
     */
    Notification buildControlNotification(String text) {
        Context c = getApplicationContext();

        Intent statusIntent = new Intent(c, SongKePlayActivity.class);
        PlayVo playVo = new PlayVo();
        playVo.playIndex = this.playIndex;
        playVo.playListIndex = playListType;
        statusIntent.putExtra("playVo", playVo);
        statusIntent.setAction("music_fragment_action");
        // FLAG_CANCEL_CURRENT discards any earlier PendingIntent for this request code, so the new
        // PlayVo extras are used.
        PendingIntent intent = PendingIntent.getActivity(
                c,
                12332,
                statusIntent,
                PendingIntent.FLAG_CANCEL_CURRENT);

        RemoteViews views = new RemoteViews(
                c.getPackageName(),
                R.layout.xiuxing_music_notification);

		// 设置下一首点击事件
		Intent intentNext = new Intent();
		intentNext.setAction("oms.mmc.xiuxingzhe.service.music.next");
		// All four button broadcasts share request code 0 but differ by action, so each gets its
		// own PendingIntent.
		PendingIntent piNext = PendingIntent.getBroadcast(this, 0, intentNext, 0);
		views.setOnClickPendingIntent(R.id.xiuxing_music_notification_next, piNext);
		
		// 设置前一首点击事件
		Intent intentPrevious = new Intent();
		intentPrevious.setAction("oms.mmc.xiuxingzhe.service.music.previous");
		PendingIntent piPrevious = PendingIntent.getBroadcast(this, 0, intentPrevious, 0);
		views.setOnClickPendingIntent(R.id.xiuxing_music_notification_previous, piPrevious);
		
        // 设置播放点击事件
        Intent intentPlay = new Intent();
        intentPlay.setAction("oms.mmc.xiuxingzhe.service.music.play");
        PendingIntent piPlay = PendingIntent.getBroadcast(this, 0, intentPlay, 0);
        views.setOnClickPendingIntent(R.id.xiuxing_music_notification_play, piPlay);
        // The button image is set only while a player exists: pause while playing, play otherwise.
        if(binder != null){
	        if(mediaPlayer != null){
	        	if(mediaPlayer.isPlaying()){
	        		views.setImageViewResource(R.id.xiuxing_music_notification_play, R.drawable.xiuxing_pause_music_btn);
	        	} else{
	        		views.setImageViewResource(R.id.xiuxing_music_notification_play, R.drawable.xiuxing_play_music_btn);
	        	}
	        }
        }
		
		// 设置关闭点击事件
        Intent intentClose = new Intent();
        intentClose.setAction("oms.mmc.xiuxingzhe.service.music.close");
        PendingIntent piClose = PendingIntent.getBroadcast(this, 0, intentClose, 0);
        views.setOnClickPendingIntent(R.id.xiuxing_music_notification_close, piClose);
		
        Notification n = new Notification();
        n.tickerText = text;
        n.icon = R.drawable.ic_launch_sm;
        n.when = System.currentTimeMillis();
        n.contentView = views;
        n.flags |= Notification.FLAG_NO_CLEAR;

        views.setTextViewText(R.id.xiuxing_music_notication_name, text);

        try {
            // Looks up the platform's internal icon view id by reflection and sets the launcher
            // image on it; any lookup failure is printed and the notification is used as built.
            Class<?> idClass = Class.forName("com.android.internal.R$id");
            Field iconField = idClass.getField("icon");
            iconField.setAccessible(true);
            int id;
            id = iconField.getInt(null);
            if (n.contentView != null)
                n.contentView.setImageViewResource(id, R.drawable.ic_launcher);
        } catch (Exception e) {
            e.printStackTrace();
        }

        n.contentIntent = intent;
        return n;
    }

    /**
     * 把播放歌曲的列表装载到服务里面
     * 
     * @param listIndex 播放列表类型
     */
    public void loadPlaylist(int listIndex) {
    	// The type is stored even for values outside 1 to 4, which leave the list empty.
    	playListType = listIndex;
    	playlist.clear();
        // Types 1 and 2 load tracks by type from MusicDao, 3 loads the download list and 4 the
        // local list.
        switch(listIndex){
        	case 1:
        		playlist.addAll(songLoader.getMusicByType(1));
        		break;
        	case 2:
        		playlist.addAll(songLoader.getMusicByType(2));
        		break;
        	case 3:
        		playlist.addAll(songLoader.getMusicList("download"));
        		break;
        	case 4:
        		playlist.addAll(songLoader.getMusicList("local"));
        		break;
        }
    }

    private UserManager appConfig = UserManager.getInstance();
    protected void submitSongKeLessons() {
    	Logger.d("musicService--> submitSongKeLessons");
    	if(mediaPlayer != null){
    		if (appConfig.isLoggedIn()) {
    			// Position is in milliseconds, so 95,000 ms gives 95 seconds and is submitted,
    			// while anything under 60 seconds is not. Callers run this before stop and release
    			// because getCurrentPosition returns -1 once mediaPlayer is null.
    			int time = (binder.getCurrentPosition()/1000);
    			Logger.d("musicService--> time:"+time);
    			if(time >= 60){
    				AppContext appContext = (AppContext)this.getApplicationContext();
    				appContext.addMerit(MusicService.this, "listen", time, meritCallback);
    			}
    		}
    	}
    }
    /**
     * The merit result is not used; both callbacks do nothing.
     */
    SelectionListener<MeritAction> meritCallback = new SelectionListener<MeritAction>(){
		@Override
		public void onItemSelected(MeritAction item) {
		}
		@Override
		public void onItemChanged(int position) {
		}
    };
    
    /**
     * 将播放的歌曲列表里面的某一个设置为正在播放
     * 
     * @param position
     *            设置为播放的 位置
     */
    public void playAt(int position) {
        // Negative positions do nothing. Otherwise this starts SongKePlayActivity.LrcLoadThread
        // for the track and, where the activities' static handlers exist, sends each a what=1
        // message naming the track.
        if (position >= 0) {
        	new SongKePlayActivity.LrcLoadThread(playlist.get(position)).start();
        	
        	if(SongKePlayActivity.handler != null){
	        	Message msg = SongKePlayActivity.handler.obtainMessage();
	        	msg.what = 1;
	        	msg.obj = playlist.get(position).getName();
	        	msg.sendToTarget();
        	}
        	
        	if(SongKeActivity.messageHandler != null){
	        	Message msg = SongKeActivity.messageHandler.obtainMessage();
	        	msg.what = 1;
	        	// Reads playIndex rather than position; playTrack has already set it to position.
	        	// The list-type prefix is added only to this message.
	        	String str = playlist.get(playIndex).getName();
	        	if(playListType == 1){
	        		str = getString(R.string.xiuxing_zaoke) + ":" + str;
	        	} else if(playListType == 2){
	        		str = getString(R.string.xiuxing_wanke) + ":" +str;
	        	}
	        	msg.obj = str;
	        	msg.sendToTarget();
        	}
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Returns the single PlayerBinder created in onCreate, so every bound client controls the
        // same player.
        return binder;
    }

    @Override
	public void onCreate() {
		super.onCreate();
		// playlist and songLoader must exist before loadPlaylist runs three lines below.
		playlist = new ArrayList<Mp3Vo>();
		songLoader = MusicDao.getInstance(this);
		preferences = PreferenceManager.getDefaultSharedPreferences(this);
		// Reloads the list for the static type, which keeps its last value across service
		// instances in one process.
		loadPlaylist(MusicService.playListType);
		playMode = preferences.getInt("play_type", 3);
		listeners = new HashSet<PlaybackListener>();

		binder = new PlayerBinder();
		telephonyManager = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
		callStateListener = new CallStateListener();
		// Call-state changes reach CallStateListener until onDestroy registers LISTEN_NONE.
		telephonyManager.listen(callStateListener, PhoneStateListener.LISTEN_CALL_STATE);
		
		// These actions match the notification buttons and the broadcasts re-sent by
		// onStartCommand.
		ReceiverUtils.registerReceiverForAction(getApplicationContext(), nextReceiver, "oms.mmc.xiuxingzhe.service.music.next");
		ReceiverUtils.registerReceiverForAction(getApplicationContext(), previousReceiver, "oms.mmc.xiuxingzhe.service.music.previous");
		ReceiverUtils.registerReceiverForAction(getApplicationContext(), playReceiver, "oms.mmc.xiuxingzhe.service.music.play");
		ReceiverUtils.registerReceiverForAction(getApplicationContext(), closeReceiver, "oms.mmc.xiuxingzhe.service.music.close");
		
	}

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Listeners are cleared first, so the stopPlayback below still submits merit and cancels
        // the notification without notifying any listener.
        listeners.clear();
        telephonyManager.listen(callStateListener, PhoneStateListener.LISTEN_NONE);
        if(binder != null){
        	binder.stopPlayback();
        }
        
        ReceiverUtils.unregisterReceiverSafely(getApplicationContext(), closeReceiver);
        ReceiverUtils.unregisterReceiverSafely(getApplicationContext(), previousReceiver);
        ReceiverUtils.unregisterReceiverSafely(getApplicationContext(), nextReceiver);
        ReceiverUtils.unregisterReceiverSafely(getApplicationContext(), playReceiver);
    }
    
    /**
     * Control surface returned to bound clients; the notification receivers and the call listener
     * drive playback through these same methods.
     */
    public class PlayerBinder extends Binder {
        
    	public void reloadPlaylist(){
    		loadPlaylist(playListType);
    	}
    	
    	public void seekTo(int progress){
    		if(mediaPlayer != null){
    			try {
    				// Position is in milliseconds; exceptions from a player in the wrong state are
    				// printed and ignored.
    				mediaPlayer.seekTo(progress);
    			} catch (Exception e) {
    				e.printStackTrace();
    			}
    		}
    	}
    	
        public void playTrack(int listIndex, int position) {
        	
    		// The list is reloaded before the range check, so the service's playlist reflects
    		// listIndex even when position is rejected.
    		loadPlaylist(listIndex);

    		if(position >= playlist.size() || position < 0) return;
        	
            // Continuation path: same index, same list type and same file path as the loaded
            // track, with a player still held. This resumes a paused player where it stopped;
            // after playNext or stopPlayback the player is null, so the track is prepared afresh
            // from the start.
            if (position == playIndex && (position != playIndex || listIndex == playListType)
                    && currentTrack.getMusicPath().equals(playlist.get(position).getMusicPath())
                    && (mediaPlayer != null || binder.isPlaying())) {
                // 同一首歌已经加载，直接继续播放
            } else {
                // Merit is submitted while the old player can still report its position, and only
                // then is it stopped and released.
                if (mediaPlayer != null) {
                    submitSongKeLessons();
                    mediaPlayer.stop();
                    mediaPlayer.release();
                    mediaPlayer = null;
                }
                playIndex = position;

                currentTrack = playlist.get(playIndex);
                File testFile = new File(currentTrack.getMusicPath());
                // Files that are missing or shorter than 100 bytes are skipped: a toast is shown
                // and playNext moves on, unless in repeat-one mode or every track was skipped.
                if(!testFile.exists() || testFile.length()<100){
                	Navigator.showToast(getApplication(), getString(R.string.xiuxing_songke_file_not_exits));
                	// With three tracks all missing, the count reaches 1 and then 2 while playNext
                	// moves on, and the third file makes it 3, which is not below the size, so it
                	// resets and stops after one pass. In mode 1 the missing track is not skipped.
                	if (playMode != 1 && ++skippedCount < playlist.size()) {
                		playNext();
                	} else {
                		skippedCount = 0;
                	}
                	return;
                }
                skippedCount = 0;

                mediaPlayer = new MediaPlayer();
                try {
                    mediaPlayer.reset();
                    mediaPlayer.setDataSource(currentTrack.getMusicPath());
                    // prepare() is synchronous and blocks until the file is ready; failures are
                    // logged and the player is dropped.
                    mediaPlayer.prepare();
                } catch (IllegalStateException | IOException e) {
                    e.printStackTrace();
                    mediaPlayer.release();
                    mediaPlayer = null;
                }

                // Completion runs onTrackCompleted and then playNext, which carries out list
                // looping and repeat-one.
                if (mediaPlayer != null)
                    mediaPlayer.setOnCompletionListener(completionListener);
            }
            
            playListType = listIndex;
            
            // playAt runs even when preparing failed, so the activities still get the track name;
            // only starting, notifying and saving are skipped below.
            playAt(position);
            
            if (mediaPlayer == null)
                return;
            
            mediaPlayer.start();
            
            onTrackStarted(playIndex);

            // Records that playback is on and which list, index and name started; pause and
            // stopPlayback later set play_state back to false.
            SharedPreferences.Editor edit = preferences.edit();
            edit.putBoolean("play_state", true);
            edit.putInt("play_list_position", listIndex);
            edit.putInt("play_position", position);
            edit.putString("play_name", currentTrack.getName().replace(".mp3", ""));
            edit.apply();
        }

        /**
         * Null is ignored, and the HashSet keeps each listener once however often it is added.
         */
        public void addListener(PlaybackListener listener) {
            if (listener != null)
                listeners.add(listener);
        }

        public void removeListener(PlaybackListener listener) {
            listeners.remove(listener);
        }

        public void pause() {
            if (mediaPlayer != null) {
                mediaPlayer.pause();

                SharedPreferences.Editor edit = preferences.edit();
                edit.putBoolean("play_state", false);
                edit.apply();
            }
            // Runs even without a player, so listeners and the notification are updated anyway.
            onPaused();
        }

        public void setPlayMode(int playMode) {
        	// Values other than 3 and 1 are ignored without notifying anyone; commit writes the
        	// preference synchronously.
        	if(playMode != 3 && playMode != 1) return;
            MusicService.this.playMode = playMode;

            SharedPreferences.Editor edit = preferences.edit();
            edit.putInt("play_type", playMode);
            edit.commit();

            onPlayModeChanged(playMode);
        }

        /**
         * 得到当前播放的歌曲
         */
        public Mp3Vo getCurrentTrack() {
            return currentTrack;
        }

        public int getPlayIndex() {
            return playIndex;
        }

        public int getPlayListType() {
            return playListType;
        }

        /**
         * 停止并清除当前播放任务
         */
        public void stopPlayback() {
            if (mediaPlayer != null) {
                submitSongKeLessons();
                mediaPlayer.stop();
                mediaPlayer.release();
                mediaPlayer = null;

                SharedPreferences.Editor edit = preferences.edit();
                edit.putBoolean("play_state", false);
                edit.apply();
            }

            // The notification is cancelled and listeners informed even when no player existed.
            onStopped();
        }

        /**
         * 当前播放是否正在进行中
         */
        public boolean isPlaying() {
        	if(mediaPlayer != null){
        		return mediaPlayer.isPlaying();
        	}
            return false;
        }

        public int getDuration() {
        	if(mediaPlayer != null){
        		return mediaPlayer.getDuration();
        	}
            // -1 signals that no player is held, for both duration and position.
            return -1;
        }

        public int getCurrentPosition() {
        	if(mediaPlayer != null){
        		return mediaPlayer.getCurrentPosition();
        	}
            return -1;
        }
        
        /**
         * 播放下一首
         * */
        public void playNext(){
            // The current player is released first, so the playTrack call below never takes its
            // continuation path and always prepares the chosen index from the start.
            if (mediaPlayer != null) {
                submitSongKeLessons();
                mediaPlayer.stop();
                mediaPlayer.release();
                mediaPlayer = null;
            }

            int newPlayIndex = -1;
            // Mode 1 replays the same index. Mode 3 advances and wraps: with four tracks, index 3
            // gives 4, which becomes 0.
            if (playMode == 1) {
                newPlayIndex = playIndex;
            } else if (playMode == 3) {
                // A one-track list in mode 3 returns here with the player already released and no
                // listener told.
                if (playlist.size() == 1) {
                    return;
                }
                newPlayIndex = playIndex + 1;
                if (newPlayIndex >= playlist.size())
                    newPlayIndex = 0;
            }

            // Any other mode, or mode 1 before a track was chosen (index -1), fails this range
            // check and nothing new is played.
            if (newPlayIndex >= 0 && newPlayIndex < playlist.size()) {
                binder.playTrack(playListType, newPlayIndex);
            } else if (mediaPlayer != null) {
                submitSongKeLessons();
                mediaPlayer.stop();
                mediaPlayer = null;
            }
            // Listeners hear onResume2 after every move that gets past the early return.
            onResumed();
        }
        
        /**
         * 播放上一首
         * */
        public void playPrevious(){
            if (mediaPlayer != null) {
                submitSongKeLessons();
                mediaPlayer.stop();
                mediaPlayer.release();
                mediaPlayer = null;
            }

            int newPlayIndex = -1;
            // Mode 3 steps back and wraps: from index 0 with four tracks, -1 becomes 3. Mode 1
            // replays the same index.
            if (playMode == 3) {
                if (playlist.size() == 1) {
                    return;
                }
                newPlayIndex = playIndex - 1;
                if (newPlayIndex < 0)
                	newPlayIndex = playlist.size() - 1;
            } else if (playMode == 1){
                newPlayIndex = playIndex;
            }

            if (newPlayIndex >= 0 && newPlayIndex < playlist.size()) {
                binder.playTrack(playListType, newPlayIndex);
            } else if (mediaPlayer != null) {
                submitSongKeLessons();
                mediaPlayer.stop();
                mediaPlayer = null;
            }

            // Listeners hear onComplete after every move that gets past the early return.
            onReset();
        }
        
        public List<Mp3Vo> getPlaylist(){
        	// Returns the live list, which loadPlaylist clears and refills in place.
        	return playlist;
        }
        
        public int getPlayMode(){
        	return playMode;
        }
    }

	MediaPlayer.OnCompletionListener completionListener = new MediaPlayer.OnCompletionListener() {
		
		@Override
		public void onCompletion(MediaPlayer mp) {
			// Listeners hear of the finished track before playNext picks the next index by play
			// mode.
			onTrackCompleted();
	        binder.playNext();
		}
	};
    
    // 下一首
    BroadcastReceiver nextReceiver = new BroadcastReceiver(){
    	@Override
    	public void onReceive(Context context, Intent intent) {
    		if(binder != null){
    			// Each button receiver does nothing while the playlist is empty.
    			if(!playlist.isEmpty()){
    				binder.playNext();
    			}
    		}
			Logger.d("[songkeMusic]下一首");
    	}
    };
    
    // 播放
    BroadcastReceiver playReceiver = new BroadcastReceiver(){
    	@Override
    	public void onReceive(Context context, Intent intent) {
    		if(binder != null){
    			if(!playlist.isEmpty()){
    				// Toggles: a playing track is paused; otherwise playTrack on the current index
    				// resumes it, and with no track chosen (-1) playTrack's range check returns
    				// without playing.
    				if(binder.isPlaying()){
    					binder.pause();
    					Logger.d("[songkeMusic]暂停");
    				} else{
    					binder.playTrack(binder.getPlayListType(), binder.getPlayIndex());
    					
    					Logger.d("[songkeMusic]播放");
    				}
    			}
    		}
    	}
    };
    
    // 上一首
    BroadcastReceiver previousReceiver = new BroadcastReceiver(){
    	@Override
    	public void onReceive(Context context, Intent intent) {
    		if(binder != null){
    			if(!playlist.isEmpty()){
    				binder.playPrevious();
    			}
    		}
			Logger.d("[songkeMusic]上一首");
    	}
    };
    
    // 关闭
    BroadcastReceiver closeReceiver = new BroadcastReceiver(){
    	@Override
    	public void onReceive(Context context, Intent intent) {
			Logger.d("[songkeMusic]关闭");
    		if(binder != null){
    			if(!playlist.isEmpty()){
    				binder.stopPlayback();
    			}
    		}
    	}
    };
    
    private class CallStateListener extends PhoneStateListener {
        @Override
        public void onCallStateChanged(int state, String incomingNumber) {
            switch (state) {
                // Ringing and off-hook both pause; resumeAfterCall is set only when audio was
                // actually playing.
                case TelephonyManager.CALL_STATE_RINGING:
                case TelephonyManager.CALL_STATE_OFFHOOK:
                    if (binder != null) {
                        inCall = true;
                        if (binder.isPlaying())
                            resumeAfterCall = true;
                        binder.pause();
                    }
                    break;
                case TelephonyManager.CALL_STATE_IDLE:
                    // Resuming needs a valid index and an earlier call phase; playTrack then finds
                    // the paused player still held and continues from where it stopped.
                    if (binder != null)
                        if (binder.getPlayIndex() >= 0
                                && binder.getPlayIndex() < playlist.size() && inCall) {
                            if (resumeAfterCall) {
                                binder.playTrack(playListType, binder.getPlayIndex());
                                resumeAfterCall = false;
                            }
                        }
                     // Cleared on every idle state, so the next call starts from a clean flag.
                     inCall = false;
                    break;
            }
        }
    }   
    
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if(intent != null) {
            String action = intent.getAction();
            if(action != null) {
                // Re-sends the start intent's action as a broadcast, so starting the service with
                // a button action reaches the matching receiver registered in onCreate.
                sendBroadcast(new Intent(action));
            }
        }
		return super.onStartCommand(intent, flags, startId);
	}
}
