/*
 * Full-screen launch screen that shows `/0/image.jpg` from the external cache directory for a
 * fixed 2000 ms and then notifies onDismiss and finishes. A tap clears the pending timeout,
 * notifies onClick, runs `SplashManager.performAction(0)` and finishes. Back presses are ignored.
 * The decoded bitmap is recycled in onDestroy.
 */
package mmc.library.activity;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

import mmc.library.R;
import mmc.library.SplashManager;

public class ImageActivity extends Activity {

    private Bitmap bitmap;

    /**
     * One handler carries only the timeout, so clearing all of its callbacks on a tap cancels
     * exactly that timeout.
     */
    private final Handler handler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_splash_image);
        // Null if the file is missing or cannot be decoded. The ImageView then shows nothing, but
        // the 2 s timeout still closes the screen.
        bitmap = loadBitmap(getExternalCacheDir() + "/0/image.jpg");
        ImageView imageView = (ImageView) findViewById(R.id.image);
        imageView.setImageBitmap(bitmap);
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stops the timeout from sending onDismiss and a second finish after the tap.
                handler.removeCallbacksAndMessages(null);
                if (SplashManager.getInstance().listener != null) {
                    SplashManager.getInstance().listener.onClick();
                }
                SplashManager.getInstance().performAction(0);
                finish();
                overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
            }
        });
        // The screen closes on its own after this delay unless a tap runs first.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (SplashManager.getInstance().listener != null) {
                    SplashManager.getInstance().listener.onDismiss();
                }
                finish();
                overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
            }
        }, 2000);
    }

    /**
     * Opens the file, decodes it, and closes the stream in finally on both paths. A missing file
     * prints the exception and returns null.
     */
    public Bitmap loadBitmap(String path) {
        FileInputStream in = null;
        try {
            in = new FileInputStream(path);
            return BitmapFactory.decodeStream(in);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return null;
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    public void onBackPressed() {
        return;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Null when loading failed, hence the check.
        if (bitmap != null) {
            bitmap.recycle();
        }
    }
}
