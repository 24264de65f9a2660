/*
 * Shows the cached dialog GIF, read from `/1/gif.gif` under the external cache directory, in a
 * dimmed window sized from the screen width. Tapping the GIF notifies the listener's onClick, runs
 * the dialog action through `SplashManager.performAction(1)` and closes. The close handler
 * notifies onDismiss instead. Back presses and outside touches are ignored, so a tap or close is
 * the only way out. The GIF drawable is recycled when the activity is destroyed.
 */
package mmc.library.activity;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import java.io.IOException;

import mmc.library.R;
import mmc.library.SplashManager;

import pl.droidsonroids.gif.GifDrawable;
import pl.droidsonroids.gif.GifImageView;

public class DialogGifViewActivity extends Activity {
    private GifDrawable gifDrawable;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_splash_gif_dialog);
        WindowManager windowManager = getWindowManager();
        Display display = windowManager.getDefaultDisplay();
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        // Both sides are derived from the display width. On a 1080 px wide screen the window is
        // 864 px wide and 1404 px tall.
        lp.width = (int) (display.getWidth() * 0.8);
        lp.height = (int) (display.getWidth() * 1.3);
        lp.alpha = 1.0f;
        // Content behind the window is dimmed to half.
        lp.dimAmount = 0.5f;
        getWindow().setAttributes(lp);
        // With outside touches ignored and back swallowed below, the dialog stays until the GIF is
        // tapped or close runs.
        setFinishOnTouchOutside(false);
        GifImageView gifImageView = (GifImageView) findViewById(R.id.gifview);
        gifImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The tap path reports only onClick, not onDismiss, before finishing.
                if (SplashManager.getInstance().listener != null) {
                    SplashManager.getInstance().listener.onClick();
                }
                SplashManager.getInstance().performAction(1);
                finish();
                overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
            }
        });
        try {
            // If the file is missing or unreadable, the IOException is printed and the view stays
            // empty. The dialog still waits for close.
            gifDrawable = new GifDrawable(getExternalCacheDir() + "/1/gif.gif");
            gifImageView.setImageDrawable(gifDrawable);
            gifDrawable.start();
        } catch (IOException e) {
            e.printStackTrace();
        }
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

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (gifDrawable != null) {
            // This is null when loading failed, hence the check.
            gifDrawable.recycle();
        }
    }
}
