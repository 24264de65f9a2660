package oms.mmc.xiuxingzhe;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v4.view.ViewPager;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.TimeUnit;

import oms.mmc.fortunetelling.hexagramssign.xiuxingzhe.R;
import oms.mmc.xiuxingzhe.database.BookDao;

import static org.junit.Assert.*;

/**
 * The start, as the README's start command runs it: the manifest's application and launcher
 * activity, Loading's first run, then MainActivity. Run with -Drobolectric.graphicsMode=NATIVE,
 * each screen is saved under target/screens. (The suite keeps one graphics mode, so that all
 * tests share one sandbox.)
 */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void loadingCopiesBooksAndOpensMain() throws Exception {
        AppTestSupport.server();
        // The native graphics runtime caches its buffer classes on first use: do it here on the
        // main thread, before Glide's decoder threads start.
        Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888).copyPixelsToBuffer(java.nio.ByteBuffer.allocate(4));
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        ActivityController<? extends Activity> loading = Robolectric.buildActivity(launcher, launch).setup();
        screenshot(loading.get(), "1-loading");
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        Intent next = Shadows.shadowOf(loading.get()).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(loading.get().isFinishing());
        assertFalse(BookDao.getBooksByType(loading.get(), 1).isEmpty());
        assertFalse(BookDao.getBooksByType(loading.get(), 4).isEmpty());

        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        ViewPager pager = (ViewPager) main.findViewById(R.id.viewPager);
        assertEquals(4, pager.getAdapter().getCount());
        assertEquals(0, pager.getCurrentItem());
        long shown = System.currentTimeMillis() + 1500;
        AppTestSupport.waitUntil(() -> System.currentTimeMillis() > shown);
        screenshot(main, "2-main");
        // Glide's decoder threads must not outlive the test's graphics runtime.
        com.bumptech.glide.Glide.tearDown();
    }

    static void screenshot(Activity activity, String name) throws Exception {
        if (!"NATIVE".equals(System.getProperty("robolectric.graphicsMode"))) {
            return;
        }
        View decor = activity.getWindow().getDecorView();
        decor.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        decor.layout(0, 0, 480, 800);
        Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        File dir = new File("target/screens");
        dir.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(dir, name + ".png"))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
