package oms.mmc.xiuxingzhe.util;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import com.mmc.core.action.messagehandle.ActionHandler;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import oms.mmc.fortunetelling.cn.treasury.BaoKuActivity;
import oms.mmc.xiuxingzhe.AppTestSupport;
import oms.mmc.xiuxingzhe.MainActivity;
import oms.mmc.xiuxingzhe.QianDaoActivity;
import oms.mmc.xiuxingzhe.QiYuanActivity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The actions a pushed or tapped message carries, handled by XiuXingMessageHandler. */
@RunWith(RobolectricTestRunner.class)
public class PushMessageActionsTest {

    /** The next started activity of that class, skipping others the screens start on their way. */
    private static Intent next(Class<?> screen) {
        Application app = RuntimeEnvironment.getApplication();
        for (Intent i = shadowOf(app).getNextStartedActivity(); i != null; i = shadowOf(app).getNextStartedActivity()) {
            if (i.getComponent() != null && i.getComponent().getClassName().equals(screen.getName())) {
                return i;
            }
        }
        return null;
    }

    @Test
    public void urlTreasuryModuleAndCustomerEventOpenTheirScreens() throws Exception {
        AppTestSupport.server();
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        ActionHandler actions = new ActionHandler();
        actions.setMessageHandler(new XiuXingMessageHandler());

        actions.handleAction(host, "1", "https://m.wishes.example/news/1");
        Intent main = next(MainActivity.class);
        assertEquals("https://m.wishes.example/news/1", main.getStringExtra("url_data"));
        Robolectric.buildActivity(MainActivity.class, main).setup();
        assertEquals("https://m.wishes.example/news/1", next(QiYuanActivity.class).getStringExtra("url"));

        actions.handleAction(host, "2", null);
        assertNotNull(next(BaoKuActivity.class));

        // A module not installed: its market page.
        actions.handleAction(host, "3", "example.xiuxing.app2");
        Intent market = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("market://details?id=example.xiuxing.app2", market.getDataString());

        // A customer event opens the app; the running MainActivity acts on its code (102: the wish screen).
        actions.handleAction(host, "4", "{\"code\":102}");
        assertNotNull(next(MainActivity.class));
        AppTestSupport.waitUntil(() -> true);
        assertNotNull(next(QianDaoActivity.class));
        // sending and removing that sticky broadcast needs this permission on a device
        assertTrue(java.util.Arrays.asList(host.getPackageManager().getPackageInfo(host.getPackageName(),
                android.content.pm.PackageManager.GET_PERMISSIONS).requestedPermissions).contains(android.Manifest.permission.BROADCAST_STICKY));
    }
}
