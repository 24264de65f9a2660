/*
 * Plays the cached dialog video, `/1/video.mp4` under the external cache directory, in a dimmed
 * dialog window sized from the screen width. It restarts the video on completion, so it plays in a
 * loop. A tap on the video notifies onClick, runs `SplashManager.performAction(1)` and finishes.
 * The close handler notifies onDismiss. Back presses and outside touches are ignored, so the
 * dialog stays until one of those two paths runs.
 */
package mmc.library.activity;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import mmc.library.R;
import mmc.library.SplashManager;
import mmc.library.view.FullVideoView;

public class DialogVideoActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_splash_video_dialog);
        WindowManager windowManager = getWindowManager();
        Display display = windowManager.getDefaultDisplay();
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        // Width is 80% and height 130% of the display width. For a 720 px screen that is 576 × 936
        // px.
        lp.width = (int) (display.getWidth() * 0.8);
        lp.height = (int) (display.getWidth() * 1.3);
        lp.alpha = 1.0f;
        lp.dimAmount = 0.5f;
        getWindow().setAttributes(lp);
        setFinishOnTouchOutside(false);

        // The file name is fixed, and the directory comes from the external cache.
        String videoPath = getExternalCacheDir() + "/1/video.mp4";
        final FullVideoView videoView = (FullVideoView) findViewById(R.id.videoView);
        videoView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap reports only onClick. Unlike close, it does not report onDismiss.
                if (SplashManager.getInstance().listener != null) {
                    SplashManager.getInstance().listener.onClick();
                }
                SplashManager.getInstance().performAction(1);
                finish();
                overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
            }
        });
        // Restarting here on each completion makes the video loop for as long as the dialog is
        // open.
        videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mediaPlayer) {
                videoView.start();
            }
        });
        // The source must be set before start, or there is nothing to play.
        videoView.setVideoURI(Uri.parse(videoPath));
        videoView.start();
    }

    @Override
    public void onBackPressed() {
        return;
    }

    /**
     * Notifies onDismiss and finishes. The View argument is not used.
     */
    public void close(View view) {
        if (SplashManager.getInstance().listener != null) {
            SplashManager.getInstance().listener.onDismiss();
        }
        finish();
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }
}
