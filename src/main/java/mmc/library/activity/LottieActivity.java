/*
 * Full-screen launch screen that plays a Lottie animation. The JSON comes from the intent extra
 * `json_path`, and images come from the folder in `images_path`. The composition loads
 * asynchronously and starts playing in its callback. An animator listener notifies onDismiss and
 * finishes when the animation ends, so this screen does not loop, unlike the dialog version. A tap
 * notifies onClick, runs `SplashManager.performAction(0)` and finishes. A skip label, revealed
 * after the `time` extra in seconds, notifies onDismiss and finishes. If the JSON file is missing,
 * the listener gets onDismiss and the activity closes at once, without setting up the skip label.
 * Back presses are ignored, and onDestroy removes only the pending skip reveal.
 */
package mmc.library.activity;

import android.animation.Animator;
import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.airbnb.lottie.ImageAssetDelegate;
import com.airbnb.lottie.LottieAnimationView;
import com.airbnb.lottie.LottieComposition;
import com.airbnb.lottie.LottieImageAsset;
import com.airbnb.lottie.OnCompositionLoadedListener;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;

import mmc.library.R;
import mmc.library.SplashManager;

public class LottieActivity extends Activity {
    private Handler handler;
    private Runnable skipRunnable;
    private LottieAnimationView lottieView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_splash_lottie);
        lottieView = (LottieAnimationView) findViewById(R.id.animation_view);
        lottieView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The tap path reports only onClick. It does not cancel the animation before
                // finishing.
                if (SplashManager.getInstance().listener != null) {
                    SplashManager.getInstance().listener.onClick();
                }
                SplashManager.getInstance().performAction(0);
                finish();
                overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
            }
        });
        // Both extras must be present, because `getStringExtra` returns null for a missing key and
        // `new File(null)` throws NullPointerException.
        File file = new File(getIntent().getStringExtra("json_path"));
        File imageFolder = new File(getIntent().getStringExtra("images_path"));
        if (file.exists()) {
            FileInputStream fileInputStream = null;
            try {
                fileInputStream = new FileInputStream(file);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
            // Copied into a final local so the anonymous delegate can capture it.
            final String imagePath = imageFolder.getAbsolutePath();
            lottieView.setImageAssetDelegate(new ImageAssetDelegate() {
                @Override
                public Bitmap fetchBitmap(LottieImageAsset lottieImageAsset) {
                    BitmapFactory.Options options = new BitmapFactory.Options();
                    options.inScaled = true;
                    options.inDensity = DisplayMetrics.DENSITY_DEFAULT;
                    return BitmapFactory.decodeFile(imagePath + File.separator + lottieImageAsset.getFileName(), options);
                }
            });
            // Loading is asynchronous. Playback begins only once the composition is set here.
            LottieComposition.Factory.fromInputStream(fileInputStream, new OnCompositionLoadedListener() {
                @Override
                public void onCompositionLoaded(LottieComposition composition) {
                    lottieView.setComposition(composition);
                    lottieView.playAnimation();
                }
            });
            // The end callback is the only automatic way this screen closes. If the composition
            // never loads, the animation never ends and the screen waits for a tap or skip.
            lottieView.addAnimatorListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animator) {

                }

                @Override
                public void onAnimationEnd(Animator animator) {
                    if (SplashManager.getInstance().listener != null) {
                        SplashManager.getInstance().listener.onDismiss();
                    }
                    finish();
                    overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                }

                @Override
                public void onAnimationCancel(Animator animator) {

                }

                @Override
                public void onAnimationRepeat(Animator animator) {

                }
            });
            // The skip label is wired only on this branch, so a missing JSON file leaves it
            // untouched.
            initSkipButton();
        } else {
            if (SplashManager.getInstance().listener != null) {
                SplashManager.getInstance().listener.onDismiss();
            }
            finish();
            overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
        }
    }

    private void initSkipButton() {
        final TextView textView = (TextView) findViewById(R.id.tv_skip);
        // The value is in seconds and defaults to 0. With 0, this code never reveals the label,
        // though its click handler is still set.
        int skipTime = getIntent().getIntExtra("time", 0);
        if (skipTime != 0) {
            handler = new Handler();
            skipRunnable = new Runnable() {
                @Override
                public void run() {
                    textView.setVisibility(View.VISIBLE);
                }
            };
            // Converts seconds to milliseconds, so a value of 5 reveals the label after 5000 ms.
            handler.postDelayed(skipRunnable, skipTime * 1000);
        }
        textView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Skipping reports onDismiss, not onClick, and runs no action.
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
        // touching the view after the activity is gone.
        if (handler != null) {
            handler.removeCallbacks(skipRunnable);
        }
    }

}
