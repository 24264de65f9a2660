/*
 * Robolectric tests that open the download centre through its message handler, list the three apps
 * a local test server returns, and run downloads through one BaoKuService instance. The service is
 * created directly and registered for binding. Each install tap leaves a started-service intent
 * that the test hands to onStartCommand itself. The first test follows a row to its detail page
 * and resumes a partial download through to an install intent and a finished notification. The
 * second checks that two finished notifications each carry their own file path.
 */
package oms.mmc.fortunetelling.cn.treasury;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import oms.mmc.fortunetelling.cn.treasury.baoku.AppInfo;
import oms.mmc.fortunetelling.cn.treasury.baoku.AppItem;
import oms.mmc.fortunetelling.cn.treasury.baoku.DownloadManager;
import oms.mmc.fortunetelling.cn.treasury.baoku.DownloadPaths;
import oms.mmc.xiuxingzhe.AppTestSupport;
import oms.mmc.xiuxingzhe.util.XiuXingMessageHandler;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The download centre as the "download centre" action opens it, against the local server. */
@RunWith(RobolectricTestRunner.class)
public class TreasuryDownloadTest {

    /**
     * Reads the text of one TextView inside a row or an inflated view.
     */
    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /** Opens the download centre as its action does, with service bound, once the server's three apps are listed. */
    private static BaoKuActivity openTreasury(Application app, BaoKuService service) throws Exception {
        AppTestSupport.server();
        // The system binds and starts BaoKuService; here one instance stands for it.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, BaoKuService.class), service.onBind(null));

        new XiuXingMessageHandler().openTreasury(app, null);
        // Builds the screen from the intent the handler started, so it is created exactly as the
        // action requested.
        BaoKuActivity screen = Robolectric.buildActivity(BaoKuActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
        ListView list = (ListView) screen.findViewById(R.id.baoku_listview);
        // The list fills later, so the helper polls until all three rows are there.
        AppTestSupport.waitUntil(() -> list.getAdapter().getCount() == 3);
        return screen;
    }

    /** Hands the download that an install tap started to the service, passing over the screens' binds. */
    private static void runStartedDownload(Application app, BaoKuService service) throws Exception {
        // A one-slot array, so the polling lambda can hand the found intent out.
        Intent[] download = new Intent[1];
        AppTestSupport.waitUntil(() -> { // the binds of the two screens come first
            Intent next = shadowOf(app).getNextStartedService();
            // Intents without an action are taken and dropped; the first one with an action is
            // kept as the download.
            download[0] = next != null && next.getAction() != null ? next : null;
            return download[0] != null;
        });
        // The service runs the command as if the system had delivered it, with start id 1.
        service.onStartCommand(download[0], 0, 1);
    }

    @Test
    public void listsServerAppsAndResumesADownloadWithRangeToTheInstaller() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        BaoKuService service = Robolectric.buildService(BaoKuService.class).create().get();
        BaoKuActivity screen = openTreasury(app, service);
        ListView list = (ListView) screen.findViewById(R.id.baoku_listview);
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("每日禅修", text(row, R.id.baoku_item_title_text));
        assertEquals("每日禅修：修行好帮手", text(row, R.id.baoku_item_message_text));
        assertEquals("安装", text(row, R.id.baoku_item_install_btn));

        // A row opens its detail page.
        list.performItemClick(row, 0, 0);
        Intent detail = shadowOf(screen).getNextStartedActivity();
        BaoKuBrowserActivity browser = Robolectric.buildActivity(BaoKuBrowserActivity.class, detail).setup().get();
        ShadowWebView page = shadowOf((android.webkit.WebView) browser.findViewById(R.id.layout_webview));
        // The detail page loads the row's address into its web view and repeats the title.
        assertEquals("https://m.app-host.example/app/1", page.getLastLoadedUrl());
        assertEquals("每日禅修", ((TextView) browser.findViewById(R.id.baoku_item_title_text)).getText().toString());

        // An earlier download stopped after three bytes; the file parses as the app's package.
        AppInfo info = detail.getParcelableExtra("appinfo");
        String fileName = DownloadManager.buildFileName(info.getPackageName(), info.getVersionName());
        // Writes three bytes to the temp file for this app's final name, to act as an earlier
        // download that stopped.
        File temp = new File(DownloadPaths.tempDir, fileName + ".temp");
        temp.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(temp)) {
            out.write("PK-".getBytes(StandardCharsets.UTF_8));
        }
        File apk = new File(DownloadPaths.downloadDir, fileName);
        PackageInfo archive = new PackageInfo();
        archive.packageName = info.getPackageName();
        // Registers archive info for the final apk path, so parsing the finished file reports the
        // app's package.
        shadowOf(app.getPackageManager()).setPackageArchiveInfo(apk.getAbsolutePath(), archive);

        ((Button) row.findViewById(R.id.baoku_item_install_btn)).performClick();
        runStartedDownload(app, service);
        // Waits for any toast, then checks that it is the one naming the queued app.
        AppTestSupport.waitUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("已加入下载：每日禅修", ShadowToast.getTextOfLatestToast());

        AppTestSupport.waitUntil(() -> {
            // Only peeks, so other started activities stay queued until the install view appears;
            // the next line then takes it.
            Intent next = shadowOf(app).peekNextStartedActivity();
            return next != null && Intent.ACTION_VIEW.equals(next.getAction());
        });
        Intent install = shadowOf(app).getNextStartedActivity();
        assertEquals("application/vnd.android.package-archive", install.getType());
        // The finished file must hold the full expected content, starting with the three bytes
        // already on disk.
        assertEquals("PK-placeholder-apk-1", new String(Files.readAllBytes(apk.toPath()), StandardCharsets.UTF_8));
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification done = shadowOf(nm).getAllNotifications().get(0);
        // Inflates the notification's remote views into a real view tree so its message text can
        // be read.
        View shown = done.contentView.apply(app, new FrameLayout(app));
        assertEquals(app.getString(R.string.china_baoku_message_info_downloaded), text(shown, R.id.notify_message_text));
    }

    /**
     * Builds the expected apk path from the row's package and version name, the same way the code
     * under test names the file.
     */
    private static File apkOf(ListView list, int position) {
        AppInfo info = ((AppItem) list.getAdapter().getItem(position)).getAppInfo();
        return new File(DownloadPaths.downloadDir, DownloadManager.buildFileName(info.getPackageName(), info.getVersionName()));
    }

    /** Taps a row's install button as the user does, runs the download and returns the finished notification's intent. */
    private static PendingIntent installRow(Application app, BaoKuService service, ListView list, int position) throws Exception {
        PackageInfo archive = new PackageInfo();
        archive.packageName = ((AppItem) list.getAdapter().getItem(position)).getAppInfo().getPackageName();
        shadowOf(app.getPackageManager()).setPackageArchiveInfo(apkOf(list, position).getAbsolutePath(), archive);

        // Uses a fresh row view from the adapter, so the click reaches that row's install button
        // listener.
        list.getAdapter().getView(position, null, list).findViewById(R.id.baoku_item_install_btn).performClick();
        runStartedDownload(app, service);
        AppTestSupport.waitUntil(() -> {
            // Unlike the first test, this takes each started activity it checks, dropping any that
            // come before the install view.
            Intent next = shadowOf(app).getNextStartedActivity();
            return next != null && Intent.ACTION_VIEW.equals(next.getAction());
        });
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Returns the content intent of the first notification the manager lists.
        return shadowOf(nm).getAllNotifications().get(0).contentIntent;
    }

    @Test
    public void eachFinishedDownloadNotificationOpensItsOwnApk() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        BaoKuService service = Robolectric.buildService(BaoKuService.class).create().get();
        ListView list = (ListView) openTreasury(app, service).findViewById(R.id.baoku_listview);

        PendingIntent first = installRow(app, service, list, 0);
        PendingIntent second = installRow(app, service, list, 1);
        // The saved intents behind the two pending intents must carry different paths, each the
        // apk of its own row.
        assertEquals(apkOf(list, 0).getAbsolutePath(), shadowOf(first).getSavedIntent().getStringExtra("path"));
        assertEquals(apkOf(list, 1).getAbsolutePath(), shadowOf(second).getSavedIntent().getStringExtra("path"));
    }
}
