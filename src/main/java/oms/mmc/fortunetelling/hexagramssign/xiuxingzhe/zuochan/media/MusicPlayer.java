/*
 * Plays one asset file at a time through a shared singleton. playAsset records the path, and
 * prepareAndPlay builds and synchronously prepares a new MediaPlayer for it. PreparedListener
 * starts the player, and completion calls stop, which releases the player and sets mediaPlayer to
 * null. pause and resume return early while mediaPlayer is null, and they use the paused flag so
 * that resume only restarts playback that pause stopped.
 */
package oms.mmc.fortunetelling.hexagramssign.xiuxingzhe.zuochan.media;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.MediaPlayer;

import oms.mmc.fortunetelling.hexagramssign.xiuxingzhe.zuochan.util.CommonUtils;
import oms.mmc.fortunetelling.hexagramssign.xiuxingzhe.zuochan.util.DebugLog;

public class MusicPlayer {
    public MediaPlayer mediaPlayer;
    public String dataSourcePath;
    /**
     * 是否暂停播放
     */
    public boolean paused;

    /**
     * The first context passed is kept for all later asset and audio calls.
     */
    public static MusicPlayer getInstance(Context context) {
        if (instance == null) {
            instance = new MusicPlayer();
            instance.context = context;
        }
        return instance;
    }

    private void prepareAndPlay() {
        // With the ringer silent, CommonUtils.openVoice runs and the ringer mode is then set back
        // to silent before the asset is opened.
        if (CommonUtils.isRingerSilent(context)) {
            CommonUtils.openVoice(context);
            AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
            audioManager.setRingerMode(AudioManager.RINGER_MODE_SILENT);
        }

        try {
            AssetFileDescriptor fileDes = context.getAssets().openFd(dataSourcePath);
            mediaPlayer = new MediaPlayer();
            mediaPlayer.reset();
            mediaPlayer.setDataSource(fileDes.getFileDescriptor(), fileDes.getStartOffset(), fileDes.getLength());
            mediaPlayer.prepare();
            mediaPlayer.setOnPreparedListener(new PreparedListener());
            mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

                @Override
                public void onCompletion(MediaPlayer arg0) {
                    DebugLog.log(logTag, "");
                    stop();
                }
            });
        } catch (Exception e) {
            // Failures opening or preparing the asset are only printed, so callers get no signal
            // that playback did not start.
            e.printStackTrace();
        }
    }

    public void pause() {
        if (mediaPlayer == null)
            return;
        // paused is set only if the player was actually playing, so pausing an idle player leaves
        // resume with nothing to do.
        if (mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
            paused = true;
        }
    }

    public void playAsset(String path) {
        this.dataSourcePath = path;
        prepareAndPlay();
    }

    public void resume() {
        if (mediaPlayer == null)
            return;
        if (paused) {
            mediaPlayer.start();
            paused = false;
        }
    }

    public void stop() {
        if (mediaPlayer != null) {
            mediaPlayer.stop();
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    private final class PreparedListener implements MediaPlayer.OnPreparedListener {

        @Override
        public void onPrepared(MediaPlayer mediaplayer) {
            mediaPlayer.start();
        }
    }

    static MusicPlayer instance;
    private Context context;

    protected static final String logTag = null;
}
