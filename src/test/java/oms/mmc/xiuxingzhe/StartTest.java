package oms.mmc.xiuxingzhe;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import oms.mmc.fortunetelling.hexagramssign.xiuxingzhe.R;
import oms.mmc.xiuxingzhe.database.BookDao;

import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void loadingCopiesBooksAndOpensMain() throws Exception {
        AppTestSupport.assumeObjectBox();
        AppTestSupport.server();
        ActivityController<Loading> loading = Robolectric.buildActivity(Loading.class).setup();
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        Intent next = Shadows.shadowOf(loading.get()).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(loading.get().isFinishing());
        assertFalse(BookDao.getBooksByType(loading.get(), 1).isEmpty());
        assertFalse(BookDao.getBooksByType(loading.get(), 4).isEmpty());

        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        android.support.v4.view.ViewPager pager = (android.support.v4.view.ViewPager) main.findViewById(R.id.viewPager);
        assertEquals(4, pager.getAdapter().getCount());
        assertEquals(0, pager.getCurrentItem());
    }

}
