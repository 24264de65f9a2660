/*
 * Exercises the network layer against the local server brought up in setUp, sending requests
 * through AppContext, RequestManager, AccountRequests and the download service and checking what
 * comes back. Callbacks arrive asynchronously, so each request is handed an Answer that records
 * either the item or the error code. await and awaitError poll AppTestSupport.waitUntil until one
 * of the two is set. Tests that change shared state set it up themselves: the foreground task, the
 * stored token, the base URL. The unreachable-server case calls AppTestSupport.server() again in a
 * finally block so the next test starts with the server set up.
 */
package oms.mmc.xiuxingzhe.core;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.mmc.base.http.HttpCallback;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.ServerSocket;
import java.net.URL;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;

import callback.SelectionListener;
import oms.mmc.fortunetelling.hexagramssign.xiuxingzhe_lib.R;
import oms.mmc.login.net.AccountRequests;
import oms.mmc.login.ui.LoginActivity;
import oms.mmc.xiuxingzhe.AppTestSupport;
import oms.mmc.xiuxingzhe.UserPostActivity;
import oms.mmc.xiuxingzhe.bean.BaseEntity;
import oms.mmc.xiuxingzhe.bean.Bind;
import oms.mmc.xiuxingzhe.bean.MeritAction;
import oms.mmc.xiuxingzhe.bean.Post;
import oms.mmc.xiuxingzhe.bean.UserInfo;
import oms.mmc.xiuxingzhe.http.RequestManager;
import oms.mmc.xiuxingzhe.service.BaoKuService;
import oms.mmc.xiuxingzhe.service.DownloadManager;
import server.Server;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The network layer against the local server: tokens, paging, error statuses, notices, cancel and Range. */
@RunWith(RobolectricTestRunner.class)
public class NetApiTest {

    private AppContext app;
    private Activity host;

    /**
     * Runs before each test: starts the server setup, then builds a fully set-up plain Activity
     * that serves as host for screens and requests needing one.
     */
    @Before
    public void setUp() throws Exception {
        AppTestSupport.server();
        // The cast holds only because the application under test is an AppContext.
        app = (AppContext) RuntimeEnvironment.getApplication();
        host = Robolectric.buildActivity(Activity.class).setup().get();
    }

    /** What a SelectionListener was handed: the item, or the error code. */
    static class Answer<T> implements SelectionListener<T> {
        /**
         * A request is expected to set just one of item and error, and done() turns true as soon
         * as either is set.
         */
        T item;
        Integer error;

        @Override
        public void onItemSelected(T vo) {
            item = vo;
        }

        @Override
        public void onItemChanged(int code) {
            error = code;
        }

        boolean done() {
            return item != null || error != null;
        }
    }

    /**
     * Waits for the answer and fails with the error code in the message if the request ended in an
     * error, so a caller reading the item never mistakes a failure for a null result.
     */
    private static <T> T await(Answer<T> answer) throws Exception {
        AppTestSupport.waitUntil(answer::done);
        assertNull("error " + answer.error, answer.error);
        return answer.item;
    }

    /**
     * Counterpart of await: fails if an item came back, otherwise returns the code. The unboxing
     * cannot meet null here, since done() held and item is null.
     */
    private static int awaitError(Answer<?> answer) throws Exception {
        AppTestSupport.waitUntil(answer::done);
        assertNull(answer.item);
        return answer.error;
    }

    /**
     * Asks the server to text a code to the phone and waits for the callback to store the
     * response. Only then reads the code the server recorded for that number, so the lookup
     * happens after the request was handled.
     */
    private String sendCode(String phone) throws Exception {
        // A one-element array lets the anonymous callback store a value that the lambda below can
        // read.
        String[] sent = new String[1];
        RequestManager.sendPhoneCode(app, phone, true, new HttpCallback<String>() {
            @Override
            public void onSuccess(String json) {
                sent[0] = json;
            }
        });
        AppTestSupport.waitUntil(() -> sent[0] != null);
        return Server.lastCode(phone);
    }

    /**
     * Register, rename, log out, refuse a wrong password, log in again, then read the profile and
     * latest message. The rename and the later calls only succeed if the token from each login is
     * the one UserManager sends.
     */
    @Test
    public void registerThenLoginGivesATokenTheNextCallsAreAcceptedWith() throws Exception {
        String phone = "13900000301";
        new AccountRequests().register(host, "86", "", phone, sendCode(phone), "abc123", true);
        // Registration finishes the host activity when it succeeds, so isFinishing is the signal
        // that the account exists and is logged in.
        AppTestSupport.waitUntil(host::isFinishing);
        UserManager users = UserManager.getInstance();
        // Captured while logged in, for the profile fetch after the second login.
        String username = users.getUserId();
        assertTrue(users.isLoggedIn());
        Answer<BaseEntity> renamed = new Answer<>();
        app.updateUserInfo("行脚僧三零一", null, null, null, null, renamed);
        await(renamed);

        users.logout();
        Answer<Bind> wrong = new Answer<>();
        // The password differs from the registered one only in its last character; the test
        // expects 10064 and no login.
        app.loginOldAccount(phone, "abc124", null, wrong);
        assertEquals(10064, awaitError(wrong));
        assertFalse(users.isLoggedIn());

        Answer<Bind> login = new Answer<>();
        app.loginOldAccount(phone, "abc123", null, login);
        // The token stored by UserManager must be the one the login answer carried.
        assertEquals(await(login).getAccessToken(), users.getAccessToken());
        Answer<UserInfo> profile = new Answer<>();
        app.fetchUserInfo(username, true, profile);
        assertEquals("行脚僧三零一", await(profile).getNickName());
        Answer<BaseEntity> latest = new Answer<>();
        app.fetchLatestMessage(latest);
        await(latest);
    }

    /**
     * The footer is the adapter's last row. Inflating it with getView and reading
     * listview_foot_more gives the paging status text.
     */
    private static TextView footer(ListView list) {
        return (TextView) list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list)
                .findViewById(R.id.listview_foot_more);
    }

    /**
     * Counts only posts: the list adapter is a HeaderViewListAdapter whose own count would include
     * the footer.
     */
    private static int rows(ListView list) {
        return ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getCount();
    }

    /**
     * Eleven posts give a first page of 10, newest first, with the load-more footer. Scrolling to
     * the end then fetches the one remaining post and the footer turns to load_full.
     */
    @Test
    public void userPostsPageOnScrollUntilTheLastPageIsFull() throws Exception {
        UserInfo user = AppTestSupport.login("13900000302");
        for (int i = 1; i <= 11; i++) {
            Answer<BaseEntity> sent = new Answer<>();
            app.publishTopic(1, "第" + i + "帖", "今日功课" + i, 0, null, sent);
            await(sent);
        }
        Navigator.openUserPosts(host, user.getUserName());
        UserPostActivity posts = Robolectric.buildActivity(UserPostActivity.class,
                shadowOf(host).getNextStartedActivity()).setup().get();
        ListView list = (ListView) posts.findViewById(R.id.fragment_listview);
        String more = posts.getString(R.string.load_more);
        AppTestSupport.waitUntil(() -> rows(list) == 10 && more.equals(footer(list).getText().toString()));
        assertEquals("第11帖", ((Post) list.getItemAtPosition(0)).getTitle());

        // Scrolled to the end, the footer is the last row shown: the next page comes and is the last.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(100000, View.MeasureSpec.EXACTLY));
        // Laying out at this height gives the list child views down to the footer, so its visible
        // range reaches the end when the page helper is told scrolling stopped.
        list.layout(0, 0, 480, 100000);
        posts.pageHelper.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        String full = posts.getString(R.string.load_full);
        AppTestSupport.waitUntil(() -> rows(list) == 11 && full.equals(footer(list).getText().toString()));
        // Position 10 is the eleventh row, the first post published.
        assertEquals("第1帖", ((Post) list.getItemAtPosition(10)).getTitle());
    }

    /** The app counts as in front, so AppContext.showErrorMessage acts on the screen. */
    private void inFront(Activity top) {
        // Robolectric's ActivityManager shadow will report this single task, with the given
        // activity on top.
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.topActivity = new ComponentName(top, top.getClass());
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.singletonList(task));
    }

    /**
     * A bogus token saved for the logged-in user makes the next call fail with 10061, and the test
     * checks the effects: logout, the timeout toast and LoginActivity started. A base URL with no
     * listener then gives -100 and the network-error toast.
     */
    @Test
    public void expiredTokenLogsOutAndUnreachableServerSaysSo() throws Exception {
        UserInfo user = AppTestSupport.login("13900000303");
        inFront(host);
        UserManager.getInstance().saveLoginInfo(user.getUserName(), null, "expired-token");
        Answer<BaseEntity> expired = new Answer<>();
        app.fetchLatestMessage(expired);
        assertEquals(10061, awaitError(expired));
        assertFalse(UserManager.getInstance().isLoggedIn());
        assertEquals(app.getString(R.string.xiuxing_user_accesstoken_timeout), ShadowToast.getTextOfLatestToast());
        assertEquals(LoginActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());

        // Port 0 asks the OS for a free port; closing the socket right after leaves that port with
        // nothing listening, so connections are refused.
        ServerSocket closed = new ServerSocket(0);
        RequestManager.baseUrl = "http://127.0.0.1:" + closed.getLocalPort() + "/";
        closed.close();
        try {
            Answer<UserInfo> offline = new Answer<>();
            app.fetchUserInfo(user.getUserName(), true, offline);
            assertEquals(-100, awaitError(offline));
            assertEquals(app.getString(R.string.xxz_err_msg_net_err), ShadowToast.getTextOfLatestToast());
            // With logging off, a parameter-key error has no message and shows none.
            AppContext.showErrorMessage(-2);
            // The latest toast is still the network-error one, which is how the test sees that no
            // new toast appeared.
            assertEquals(app.getString(R.string.xxz_err_msg_net_err), ShadowToast.getTextOfLatestToast());
        } finally {
            // Runs even when an assertion fails, so later tests are not left with the dead base
            // URL.
            AppTestSupport.server();
        }
    }

    @Test
    public void levelUpNoticeInAnAnswerShowsTheUpgradeDialog() throws Exception {
        UserInfo user = AppTestSupport.login("13900000304");
        Navigator.openUserPosts(host, user.getUserName());
        UserPostActivity screen = Robolectric.buildActivity(UserPostActivity.class,
                shadowOf(host).getNextStartedActivity()).setup().get();
        // 100 minutes of sitting are 100 practice: level 2, with 20 merit as its bonus.
        Answer<MeritAction> merit = new Answer<>();
        app.addMerit(screen, "sit", 6000, merit);
        await(merit);
        Dialog[] upgrade = new Dialog[1];
        // Other dialogs may be showing too, so the upgrade dialog is picked out by holding the
        // xiuxing_upgrade_gongde view; the loop keeps the last match.
        AppTestSupport.waitUntil(() -> {
            for (Dialog d : ShadowDialog.getShownDialogs()) {
                upgrade[0] = d.findViewById(R.id.xiuxing_upgrade_gongde) != null ? d : upgrade[0];
            }
            return upgrade[0] != null;
        });
        Dialog dialog = upgrade[0];
        assertTrue(dialog.isShowing());
        assertEquals("20", ((TextView) dialog.findViewById(R.id.xiuxing_upgrade_gongde)).getText().toString());
        assertEquals(2, UserManager.getInstance().getUserInfo().getLevel());
    }

    /**
     * Starts two requests and cancels both at once, one by a named tag and one by its URL. A
     * third, uncancelled request then runs to success, proving the server answered. The sleep and
     * the extra wait give late callbacks of the first two time to land, and neither onFinish may
     * have run.
     */
    @Test
    public void requestsCancelledByTheirTagCallNothing() throws Exception {
        boolean[] called = new boolean[3];
        RequestManager.getHomeDetail(app, new HttpCallback<String>() {
            @Override
            public void onFinish() {
                called[0] = true;
            }
        });
        RequestManager.getOrder(app, 0, RequestManager.OrderNoticeMode.UP, 5, new HttpCallback<String>() {
            @Override
            public void onFinish() {
                called[1] = true;
            }
        });
        // As the wish page does when its view goes.
        RequestManager.cancelRequest(app, "QIUYUAN_MAIN_DATA_TAG");
        // The getOrder request is cancelled using its full URL, baseUrl plus path, as the tag.
        RequestManager.cancelRequest(app, RequestManager.baseUrl + "v1/home/getOrder");
        RequestManager.getHomeDetail(app, new HttpCallback<String>() {
            @Override
            public void onSuccess(String json) {
                called[2] = true;
            }
        });
        AppTestSupport.waitUntil(() -> called[2]);
        Thread.sleep(300);
        AppTestSupport.waitUntil(() -> true);
        assertFalse(called[0] || called[1]);
    }

    /**
     * Downloads the whole song directly as a reference and writes its first 1000 bytes as the
     * .temp partial file. BaoKuService is then started with a download intent. The finished file
     * must match the whole song byte for byte, with the full length reported, which needs the rest
     * fetched and joined onto those 1000 bytes.
     */
    @Test
    public void resumedSongDownloadAsksForTheRestWithRange() throws Exception {
        String url = RequestManager.baseUrl + "files/songs/101.mp3";
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (InputStream in = new URL(url).openStream()) {
            // Reads one byte at a time until read returns -1 at end of stream.
            for (int b; (b = in.read()) != -1; ) {
                bytes.write(b);
            }
        }
        byte[] whole = bytes.toByteArray();
        String name = "早课第一首";
        // The partial file is named through DownloadManager.getFileName plus .temp, in the music
        // cache dir, so it is the file the manager looks for when resuming.
        try (FileOutputStream part = new FileOutputStream(new File(AppStorage.getMusicCacheDir(),
                DownloadManager.getFileName(name) + ".temp"))) {
            part.write(whole, 0, 1000);
        }
        Intent start = new Intent("oms.mmc.fortunetelling.cn.treasury.action.download")
                .putExtra("url", url).putExtra("title", name);
        org.robolectric.android.controller.ServiceController<BaoKuService> controller =
                Robolectric.buildService(BaoKuService.class, start).create();
        BaoKuService service = controller.get();
        File[] done = new File[1];
        long[] size = new long[1];
        ((BaoKuService.LocalBinder) service.onBind(start)).getDownloadManager().addListener(new DownloadManager.DownloadListener() {
            public void onAdd(String u, String n) {
            }

            public void onStart(String u, String n, long s, long p, int percent) {
            }

            public void onProgress(String u, String n, long s, long p, int percent) {
                size[0] = s;
            }

            public void onFinish(String u, String n, File file) {
                done[0] = file;
            }

            public void onCancel(String u, String n, long s, long p) {
            }

            public void onStop(String u, String n) {
            }

            public void onError(String u, String n) {
                fail("download failed");
            }
        });
        // Delivers the start intent to onStartCommand with flags 0 and start id 1, which begins
        // the download.
        controller.startCommand(0, 1);
        AppTestSupport.waitUntil(() -> done[0] != null);
        assertEquals(whole.length, size[0]);
        assertTrue(Arrays.equals(whole, Files.readAllBytes(done[0].toPath())));
    }
}
