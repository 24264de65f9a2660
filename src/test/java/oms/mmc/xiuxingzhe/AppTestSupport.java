package oms.mmc.xiuxingzhe;

import com.mmc.base.http.HttpCallback;

import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.util.concurrent.Callable;

import oms.mmc.login.config.LoginConfig;
import oms.mmc.xiuxingzhe.bean.LoginResult;
import oms.mmc.xiuxingzhe.bean.UserInfo;
import oms.mmc.xiuxingzhe.core.AppContext;
import oms.mmc.xiuxingzhe.core.UserManager;
import oms.mmc.xiuxingzhe.http.RequestManager;
import server.Server;

import static org.junit.Assert.assertTrue;

/** Starts the local server once and points the app's base URL at it; waits for async results. */
public final class AppTestSupport {
    private static int port;

    private AppTestSupport() {
    }

    public static synchronized int server() throws Exception {
        if (port == 0) {
            port = Server.start(0);
        }
        RequestManager.baseUrl = "http://127.0.0.1:" + port + "/";
        return port;
    }

    /**
     * Each test gets a new app data folder, but the book, music and schedule databases are kept in
     * static helpers; dropping them lets the test's own (empty) databases open, as on a new install.
     */
    public static void freshDatabases() throws Exception {
        for (String helper : new String[]{"BookDao", "BookDbHelper", "MusicDao", "MusicDbHelper", "ScheduleRepository$ScheduleDbHelper"}) {
            ReflectionHelpers.setStaticField(Class.forName("oms.mmc.xiuxingzhe.database." + helper), "instance", null);
        }
        ReflectionHelpers.setStaticField(Class.forName("oms.mmc.xiuxingzhe.util.BookImporter"), "instance", null);
    }

    /** Runs the main looper until the condition holds; requests answer on other threads. */
    public static void waitUntil(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.call()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            ShadowLooper.idleMainLooper();
            Thread.sleep(10);
        }
        ShadowLooper.idleMainLooper();
    }

    /** Runs the main looper until the local server has answered every request sent and the answers have landed. */
    public static void settle() throws Exception {
        for (int round = 0; round < 3; round++) {
            Server.awaitQuiet(100, 10000);
            ShadowLooper.idleMainLooper();
        }
    }

    /** Waits until an activity of cls is started (from any screen), passing over others; returns its intent. */
    public static android.content.Intent started(Class<?> cls) throws Exception {
        android.content.Intent[] next = new android.content.Intent[1];
        waitUntil(() -> (next[0] = org.robolectric.Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null
                && cls.getName().equals(next[0].getComponent().getClassName()));
        return next[0];
    }

    /** Logs in with a phone code the way the login screen's success path does, and returns the user. */
    public static UserInfo login(String phone) throws Exception {
        server();
        final AppContext app = (AppContext) RuntimeEnvironment.getApplication();
        final String[] answer = new String[1];
        RequestManager.sendPhoneCode(app, phone, true, new HttpCallback<String>() {
            @Override
            public void onSuccess(String json) {
                answer[0] = json;
            }
        });
        waitUntil(() -> answer[0] != null);
        answer[0] = null;
        JSONObject data = new JSONObject().put("phone", phone).put("phone_code", Server.lastCode(phone))
                .put("channel", LoginConfig.prefsName);
        RequestManager.thirdPartyLogin(app, "4", data.toString(), new HttpCallback<String>() {
            @Override
            public void onSuccess(String json) {
                answer[0] = json;
            }
        });
        waitUntil(() -> answer[0] != null);
        LoginResult result = AppContext.parseEntity(LoginResult.class, null, new JSONObject(answer[0]).optString("content"));
        UserInfo user = result.getUserInfo();
        user.setToken(result.getBind().getAccessToken());
        UserManager users = UserManager.getInstance();
        users.setCachedUserInfo(user);
        users.saveLoginInfo(user.getUserName(), null, user.getToken());
        users.saveUserInfo(user);
        return user;
    }
}
