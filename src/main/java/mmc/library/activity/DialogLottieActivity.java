/*
 * Shows a looping Lottie animation in a dimmed dialog window sized from the screen width. The JSON
 * comes from the intent extra `json_path`, and image assets are read from the folder in
 * `images_path`. Loading is asynchronous: the composition callback sets the composition and starts
 * playback. A tap notifies onClick and then onDismiss, runs `SplashManager.performAction(1)` and
 * closes. If the JSON file does not exist, the listener gets onDismiss and the activity finishes
 * at once. Back presses and outside touches are ignored, and because the animation loops, only a
 * tap or close ends the dialog.
 */
package mmc.library.activity;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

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

public class DialogLottieActivity extends Activity {

    private LottieAnimationView lottieView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_splash_lottie_dialog);
        WindowManager windowManager = getWindowManager();
        Display display = windowManager.getDefaultDisplay();
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        // Width is 80% and height 130% of the display width. On a 1080 px screen that gives 864 ×
        // 1404 px.
        lp.width = (int) (display.getWidth() * 0.8);
        lp.height = (int) (display.getWidth() * 1.3);
        lp.alpha = 1.0f;
        lp.dimAmount = 0.5f;
        getWindow().setAttributes(lp);
        setFinishOnTouchOutside(false);
        lottieView = (LottieAnimationView) findViewById(R.id.animation_view);
        lottieView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Unlike the GIF and video dialogs, a tap here reports both onClick and onDismiss,
                // so the host gets both events.
                if (SplashManager.getInstance().listener != null) {
                    SplashManager.getInstance().listener.onClick();
                    SplashManager.getInstance().listener.onDismiss();
                }
                SplashManager.getInstance().performAction(1);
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
            // The composition loads asynchronously, so playback begins only inside this callback.
            LottieComposition.Factory.fromInputStream(fileInputStream, new OnCompositionLoadedListener() {
                @Override
                public void onCompositionLoaded(LottieComposition composition) {
                    lottieView.setComposition(composition);
                    lottieView.playAnimation();
                }
            });
            // Looping is set before loading finishes and applies once playback starts. As a
            // result, the dialog never closes by itself.
            lottieView.loop(true);
        } else {
            // Without the JSON, nothing can be shown, so the host is told the dialog is dismissed
            // and the activity closes at once.
            if (SplashManager.getInstance().listener != null) {
                SplashManager.getInstance().listener.onDismiss();
            }
            finish();
            overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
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


}
