/*
 * Full-screen launch screen that plays the cached GIF `/0/gif.gif` from the external cache
 * directory. It closes on its own after one GIF loop's duration. A CountDownTimer built from
 * `GifDrawable.getDuration()` calls onDismiss and finishes when it runs out. A tap cancels that
 * timer, notifies onClick, runs `SplashManager.performAction(0)` and finishes. A skip label
 * appears after the number of seconds in the intent extra `time`, and clicking it cancels the
 * timer, notifies onDismiss and finishes. Back presses are ignored. onDestroy removes the pending
 * skip reveal, cancels the timer and recycles the GIF, in that order.
 */
package mmc.library.activity;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import java.io.IOException;

import mmc.library.R;
import mmc.library.SplashManager;

import pl.droidsonroids.gif.GifDrawable;
import pl.droidsonroids.gif.GifImageView;

public class GifViewActivity extends Activity {

    private Handler handler;
    private Runnable skipRunnable;
    private GifDrawable gifDrawable;
    private CountDownTimer countDownTimer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_splash_gif);
        GifImageView gifImageView = (GifImageView) findViewById(R.id.gifview);
        gifImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancelling the timer stops onFinish from firing later and sending a second
                // dismiss and finish after the tap.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                if (SplashManager.getInstance().listener != null) {
                    SplashManager.getInstance().listener.onClick();
                }
                SplashManager.getInstance().performAction(0);
                finish();
                overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
            }
        });
        try {
            gifDrawable = new GifDrawable(getExternalCacheDir() + "/0/gif.gif");
            gifImageView.setImageDrawable(gifDrawable);
            gifDrawable.start();
            // The duration of one GIF loop, in milliseconds, sets the timeout. A 3000 ms GIF
            // closes the screen after about 3 s, however many times it would loop. The 1000 ms
            // tick interval is unused because onTick is empty.
            countDownTimer = new CountDownTimer(gifDrawable.getDuration(), 1000) {

                @Override
                public void onTick(long l) {

                }

                @Override
                public void onFinish() {
                    if (SplashManager.getInstance().listener != null) {
                        SplashManager.getInstance().listener.onDismiss();
                    }
                    finish();
                    overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                }
            }.start();
        } catch (IOException e) {
            // If the GIF cannot be loaded, no timer is created, so the screen stays until it is
            // tapped or skipped.
            e.printStackTrace();
        }
        
        // The skip label is wired even when the GIF failed to load.
        initSkipButton();
    }

    private void initSkipButton() {
        final TextView textView = (TextView) findViewById(R.id.tv_skip);
        // The value is in seconds and defaults to 0. With 0, this code never makes the label
        // visible, though its click handler is still set.
        int skipTime = getIntent().getIntExtra("time", 0);
        if (skipTime != 0) {
            handler = new Handler();
            skipRunnable = new Runnable() {
                @Override
                public void run() {
                    textView.setVisibility(View.VISIBLE);
                }
            };
            // Converts seconds to milliseconds, so a value of 3 reveals the label after 3000 ms.
            handler.postDelayed(skipRunnable, skipTime * 1000);
        }
        textView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stops the auto-close timer so that skipping does not also fire onFinish.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                if (SplashManager.getInstance().listener != null) {
                    SplashManager.getInstance().listener.onDismiss();
                }
                finish();
                overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
            }
        });
    }

    @Override
    public void onBackPressed() {
        return;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The handler exists only when a skip time was given. Removing the runnable stops it from
        // touching the view after destroy.
        if (handler != null) {
            handler.removeCallbacks(skipRunnable);
        }
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (gifDrawable != null) {
            // Null when loading failed.
            gifDrawable.recycle();
        }
    }
}
