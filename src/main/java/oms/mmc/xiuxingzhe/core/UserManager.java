/*
 * Process-wide holder of the current user's login state and profile, kept in the "basedata"
 * preferences. init must run before getInstance, which otherwise throws. The constructor restores
 * the login from a Base64-encoded JSON entry. When no login is restored, it runs a one-time
 * migration of older account keys. loadUserInfo merges overlapping profile refreshes into one
 * request, saves the result and notifies every waiting callback. logout remembers the last account
 * name and avatar in AppStorage, wipes the preferences and fields, and announces the change by
 * broadcast, a login-state report and EventBus.
 */
package oms.mmc.xiuxingzhe.core;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.support.v4.app.Fragment;
import android.widget.ImageView;

import com.mmc.push.core.util.PushHelper;
import com.sina.weibo.sdk.auth.WeiboAuth;
import com.tencent.tauth.Tencent;

import java.util.HashSet;

import oms.mmc.app.fragment.BaseFragment;
import oms.mmc.codec.Base64Codec;
import oms.mmc.fortunetelling.hexagramssign.xiuxingzhe_lib.R;
import oms.mmc.social.AuthStore;
import oms.mmc.util.JsonUtil;
import oms.mmc.util.Logger;
import oms.mmc.util.NetworkUtil;
import oms.mmc.xiuxingzhe.bean.Bind;
import oms.mmc.xiuxingzhe.bean.MessageEvent;
import oms.mmc.xiuxingzhe.bean.UserInfo;
import oms.mmc.xiuxingzhe.bean.WechatInfo;
import callback.SelectionListener;
import oms.mmc.xiuxingzhe.http.ResultCallback;
import oms.mmc.xiuxingzhe.http.RequestManager;
import oms.mmc.xiuxingzhe.messaging.BroadcastSender;
import oms.mmc.xiuxingzhe.util.BitmapManager;
import oms.mmc.xiuxingzhe.util.LoginReporter;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Registers itself as bitmapManager's listener, so avatar loads report their saved file path back
 * to onLoaded.
 */
public class UserManager implements BitmapManager.OnBitmapLoadListener {
    private SharedPreferences preferences;
    private AppContext appContext;
    private BitmapManager bitmapManager;
    private String userId;
    private String password;
    /**
     * isLoggedIn depends only on this being non-null; clearAccessToken and logout set it to null.
     */
    private String accessToken;
    private String qiuYuanNickName;
    private String qiuYuanToken;
    /**
     * Kept apart from userInfo: set only from outside and read only by loadAvatar.
     */
    private UserInfo cachedUserInfo;
    private boolean autoLogin = false;

    /**
     * Never null once construction ends, because the finally block fills in an empty UserInfo;
     * logout swaps in a new empty one, and saveUserInfo ignores null.
     */
    private UserInfo userInfo;

    private UserManager(Context context) {
        // The application object must be an AppContext, or this cast throws ClassCastException.
        appContext = (AppContext) context.getApplicationContext();
        preferences = context.getSharedPreferences("basedata", Context.MODE_PRIVATE);
        bitmapManager = new BitmapManager(appContext);
        bitmapManager.setListener(this);

        // try/finally, so the early returns in the migration branch still reach the defaults set
        // in the finally block.
        try {
            String logininfo = getString("logininfo");
            if (!NetworkUtil.isEmpty(logininfo)) {
                try {
                    // The stored value is Base64 of the JSON text that saveLoginInfo writes.
                    logininfo = new String(Base64Codec.decode(logininfo));
                    JSONObject jsonObject = new JSONObject(logininfo);
                    userId = jsonObject.optString("userid");
                    password = jsonObject.optString("password");
                    accessToken = jsonObject.optString("accesstoken");
                    qiuYuanNickName = jsonObject.optString("qiuyuannickname");
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // optString returns "" for a missing key, so isEmpty is needed here; a missing id
                // or token wipes all three fields and leaves the user logged out.
                if (NetworkUtil.isEmpty(userId) || NetworkUtil.isEmpty(accessToken)) {
                    userId = null;
                    password = null;
                    accessToken = null;
                }
            }

            if (isLoggedIn()) {
                String infostr = getString("infoobject");
                if (!NetworkUtil.isEmpty(infostr)) {
                    // Profile JSON from the last successful saveUserInfo.
                    userInfo = (UserInfo) JsonUtil.fromJson(infostr);
                }
                // With no cached profile, a placeholder is built from userId and a server refresh
                // starts; on success it replaces the placeholder through saveUserInfo.
                if (userInfo == null) {
                    userInfo = new UserInfo();
                    userInfo.setUserName(userId);
                    userInfo.setNickName(userId);
                    userInfo.setDescription("");
                    userInfo.setQiuyuanNickName(qiuYuanNickName);
                    refreshUserInfo();
                }
            } else {
                // The flag is saved before any migration work, so migration is attempted at most
                // once, even if it returns early or the old-account login fails.
                if (getBoolean("USER_UPDATE")) {
                    Logger.debug("已经升级");
                    return;
                } else {
                    saveBoolean("USER_UPDATE", true);
                }

                // A remembered account name means newer-format data already exists, so there is
                // nothing to migrate.
                String accountName = AppStorage.getString("last_login_username", null);
                if (accountName != null) {
                    Logger.debug("已经升级新版");
                    return;
                }

                // Older builds kept the id and password under plain keys in these same
                // preferences.
                String userId2 = getString("userid");
                String password = getString("password");

                accountName = userId2;
                if (accountName == null) {
                    Logger.debug("旧版用户id为空");
                    return;
                }

                // Saved before the password check, so even an old account without a password is
                // remembered by name.
                AppStorage.putString("last_login_username", accountName);
                if (password != null) {
                    String jsonText = null;
                    String name = null;
                    try {
                        jsonText = getString("userinfodata");
                        if (jsonText != null) {
                            JSONObject jsonObj = new JSONObject(jsonText);
                            // A missing "name" gives "", which the isEmpty check below treats as
                            // absent, so the nickname falls back to the account name.
                            name = jsonObj.optString("name");
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    userInfo = new UserInfo();
                    userInfo.setUserName(accountName);
                    if (!NetworkUtil.isEmpty(name)) {
                        userInfo.setNickName(name);
                    } else {
                        userInfo.setNickName(accountName);
                    }
                    userInfo.setDescription("");

                    // Logs in with the old credentials; success refreshes the profile, and failure
                    // is ignored.
                    appContext.loginOldAccount(accountName, password, name, new SelectionListener<Bind>() {

                        @Override
                        public void onItemSelected(Bind result) {
                            refreshUserInfo();
                        }

                        @Override
                        public void onItemChanged(int errorCode) {

                        }
                    });
                } else {
                    Logger.debug("旧版没有密码");
                    return;
                }
            }

        } finally {
            // Guarantees that userInfo and its WechatInfo are non-null, whichever branch returned.
            if (userInfo == null) {
                userInfo = new UserInfo();
            }

            if (userInfo.getWechatInfo() == null) {
                userInfo.setWechatInfo(new WechatInfo());
            }
        }
    }

    static UserManager instance;

    /**
     * Throws NullPointerException until init has run.
     */
    public static UserManager getInstance() {
        synchronized (UserManager.class) {
            if (instance == null) {
                throw new NullPointerException("please first init!");
            }
            return instance;
        }
    }

    public static void startLoginForResult(Activity act, int requestCode) {
        Intent intent = new Intent(act, oms.mmc.login.ui.LoginActivity.class);
        act.startActivityForResult(intent, requestCode);
    }

    /**
     * 初始化
     */
    public static void init(Context context) {
        synchronized (UserManager.class) {
            // Each call replaces the instance with a fresh one that re-reads the preferences and
            // may start another refresh.
            instance = new UserManager(context);
        }
    }

    /**
     * The receiver gets both the avatar-change and the user-data-change actions.
     */
    public static void registerUserReceiver(Context act, BroadcastReceiver receiver) {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("ACTION_xiuxing_user_avatar_change");
        intentFilter.addAction("ACTION_xiuxing_userdata_change");
        act.registerReceiver(receiver, intentFilter);
    }

    public static void startLoginForResultFromFragment(Fragment fragment, int requestCode) {
        Intent intent = new Intent(fragment.getActivity(), oms.mmc.login.ui.LoginActivity.class);
        // Only this variant marks the intent with isfromwebview=true.
        intent.putExtra("isfromwebview", true);
        fragment.startActivityForResult(intent, requestCode);
    }

    /**
     * 启动登录界面
     */
    public static void startLoginForResultFromBaseFragment(BaseFragment fragment, int requestCode) {
        Intent intent = new Intent(fragment.getActivity(), oms.mmc.login.ui.LoginActivity.class);
        fragment.startActivityForResult(intent, requestCode);
    }

    /**
     * 启动登录界面
     */
    public static void startLogin(Context act) {
        Intent intent = new Intent(act, oms.mmc.login.ui.LoginActivity.class);
        // Starting an activity from a non-Activity context requires FLAG_ACTIVITY_NEW_TASK.
        if (!(act instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        act.startActivity(intent);
    }

    public static void unregisterUserReceiver(Context act, BroadcastReceiver receiver) {
        // unregisterReceiver throws when the receiver was never registered; that is caught and
        // logged, so calling this twice is harmless.
        try {
            act.unregisterReceiver(receiver);
        } catch (Exception e) {
            e.printStackTrace();
            Logger.warn("你还没注册广播...");
        }
    }

    /**
     * True while a fetchUserInfo call is in flight, so loadUserInfo joins it instead of sending
     * another request.
     */
    private boolean refreshing = false;

    public void setQiuYuanToken(String qiuYuanToken) {
        this.qiuYuanToken = qiuYuanToken;
        if (userInfo != null) {
            userInfo.setQiuYuanToken(qiuYuanToken);
        }
    }

    /**
     * Callbacks waiting on the current refresh; as a set, one callback added twice during the same
     * refresh is notified once.
     */
    private HashSet<ResultCallback<UserInfo>> callbacks = new HashSet<ResultCallback<UserInfo>>();

    private void notifyCallbacks(UserInfo info) {
        for (ResultCallback<UserInfo> callback : callbacks) {
            callback.onResult(info);
        }
        // Cleared after notifying, so each callback fires for only one refresh.
        callbacks.clear();
    }

    public String getString(String key) {
        // Preference reads and writes lock on the class object, the same lock used by init,
        // getInstance and logout.
        synchronized (UserManager.class) {
            return preferences.getString(key, null);
        }
    }

    public void saveString(String key, String value) {
        synchronized (UserManager.class) {
            // commit writes synchronously, so the value is on disk when this returns.
            preferences.edit().putString(key, value).commit();
        }
    }

    public void saveLoginInfo(String userId, String password, String accessToken) {
        this.userId = userId;
        this.password = password;
        this.accessToken = accessToken;
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("userid", userId);
            jsonObject.put("password", password);
            jsonObject.put("accesstoken", accessToken);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Base64-encoded so the constructor can decode and parse it on the next start.
        saveString("logininfo", Base64Codec.encode(jsonObject.toString()));
    }

    public boolean getBoolean(String key) {
        synchronized (UserManager.class) {
            // Missing keys read as false.
            return preferences.getBoolean(key, false);
        }
    }

    public void saveBoolean(String key, boolean value) {
        synchronized (UserManager.class) {
            preferences.edit().putBoolean(key, value).commit();
        }
    }

    public void setCachedUserInfo(UserInfo cachedUserInfo) {
        this.cachedUserInfo = cachedUserInfo;
    }

    public void loadUserInfo(ResultCallback<UserInfo> callbac1k) {
        if (callbac1k != null) {
            callbacks.add(callbac1k);
        }

        // For example, with two calls while a fetch is pending, both callbacks join the set, only
        // the first call fetches, and both receive the same result.
        if (refreshing) {
            return;
        }
        refreshing = true;

        SelectionListener<UserInfo> callback = new SelectionListener<UserInfo>() {
            @Override
            public void onItemSelected(UserInfo result) {
                refreshing = false;
                // A null result is not saved but is still passed to the callbacks; the error path
                // passes null too.
                if (result != null) {
                    saveUserInfo(result);
                }
                notifyCallbacks(result);
            }

            @Override
            public void onItemChanged(int errorCode) {
                refreshing = false;
                notifyCallbacks(null);
            }
        };

        // getUserId is null when logged out; the request goes out regardless.
        appContext.fetchUserInfo(getUserId(), true, callback);
    }

    /**
     * @param autoLogin the autoLogin to set
     */
    public void setAutoLogin(boolean autoLogin) {
        this.autoLogin = autoLogin;
    }

    /**
     * @return the autoLogin
     */
    public boolean isAutoLogin() {
        return autoLogin;
    }

    /**
     * @return the cachedUserInfo
     */
    public UserInfo getCachedUserInfo() {
        return cachedUserInfo;
    }

    /**
     * 加载并设置用户头像
     */
    public void loadAvatar(ImageView view) {
        // The default portrait is set first, so it stays in place when the profile or URL is
        // missing.
        view.setImageResource(R.drawable.xiuxing_default_portrait_big);

        // Identical to loadUserAvatar except that the source is cachedUserInfo instead of
        // userInfo.
        UserInfo user = getCachedUserInfo();

        if (user == null) {
            Logger.debug("用户信息为空!");
            return;
        }

        String avatarSrc = user.getAvatar().getOriUrl();

        if (NetworkUtil.isEmpty(avatarSrc)) {
            Logger.debug("头像地址为空!");
            return;
        }

        if (Logger.debugEnabled) {
            Logger.debug("头像链接:" + avatarSrc);
        }
        bitmapManager.display(avatarSrc, view);
    }

    /**
     * 加载并设置当前登录用户的头像
     */
    public void loadUserAvatar(ImageView view) {
        // Reads the logged-in profile, which after construction is never null.
        view.setImageResource(R.drawable.xiuxing_default_portrait_big);

        UserInfo user = getUserInfo();

        if (user == null) {
            Logger.debug("用户信息为空!");
            return;
        }

        String avatarSrc = user.getAvatar().getOriUrl();

        if (NetworkUtil.isEmpty(avatarSrc)) {
            Logger.debug("头像地址为空!");
            return;
        }

        if (Logger.debugEnabled) {
            Logger.debug("头像链接:" + avatarSrc);
        }
        bitmapManager.display(avatarSrc, view);
    }

    /**
     * 用户头像更新后存储
     */
    @Override
    public void onLoaded(String url, Bitmap loadedImage, String filepath) {
        // Fires after bitmapManager finishes a load, so every displayed avatar becomes the stored
        // avatar path.
        saveAvatarPath(filepath);
    }

    /**
     * 存储用户新头像路径
     */
    public void saveAvatarPath(String imagePath) {
        saveString("avatar_path", imagePath);
        // Receivers registered through registerUserReceiver hear about the new path.
        BroadcastSender.sendUserAvatarChanged(appContext);
    }

    /**
     * 存储用户信息
     */
    public void saveUserInfo(UserInfo userInfo) {
        if (userInfo == null) {
            Logger.error("用户对象为空!");
            return;
        }

        String jsonStr = JsonUtil.toJson(userInfo);
        // When serialization fails, neither the preferences nor the in-memory profile change, and
        // no broadcast is sent.
        if (jsonStr == null) {
            Logger.error("保存用户信息失败！");
        } else {
            saveString("infoobject", jsonStr);
            // Persist first, then swap the in-memory profile, then broadcast, so receivers read
            // the new data.
            this.userInfo = userInfo;
            BroadcastSender.sendUserDataChanged(appContext);
        }
    }

    public String getQiuYuanToken() {
        return qiuYuanToken;
    }

    /**
     * 鉴定用户是否已经登陆
     */
    public boolean isLoggedIn() {
        return accessToken != null;
    }

    /**
     * 获取UserId
     */
    public String getUserId() {
        return userId;
    }

    /**
     * 获取accessToken
     */
    public String getAccessToken() {
        return accessToken;
    }

    /**
     * 更新用户信息
     */
    public void refreshUserInfo() {
        loadUserInfo(null);
    }

    /**
     * 获取用户信息
     */
    public UserInfo getUserInfo() {
        return userInfo;
    }

    /**
     * 清除AccessToken
     */
    public void clearAccessToken() {
        // Only the token is cleared: userId and the stored logininfo remain, so the next
        // construction restores the login.
        this.accessToken = null;
        BroadcastSender.sendUserDataChanged(appContext);
    }

    /**
     * 获取用户头像路径
     */
    public String getAvatarPath() {
        return getString("avatar_path");
    }

    /**
     * 退出登陆
     */
    public void logout() {
        synchronized (UserManager.class) {
            String username = null;
            String avatar = null;
            boolean hasAccount = true;
            // The remembered name is the nickname, else the userId, else nothing, and then no
            // account is recorded.
            if (userInfo != null && !NetworkUtil.isEmpty(userInfo.getNickName())) {
                username = userInfo.getNickName();
            } else if (userId != null) {
                username = userId;
            } else {
                hasAccount = false;
            }

            if (hasAccount) {
                AppStorage.putString("last_login_username", username);
            }

            if (hasAccount && userInfo != null) {
                // The avatar is remembered only when a name was found above.
                avatar = userInfo.getAvatar().getOriUrl();
                AppStorage.putString("last_login_avatar", avatar);
            }

            // Wipes every "basedata" key, including logininfo, infoobject, avatar_path and
            // USER_UPDATE; on the next start migration is checked again but stops at the
            // last_login_username just written when an account was found.
            preferences.edit().clear().apply();

            refreshing = false;
            userId = null;
            password = null;
            accessToken = null;
            qiuYuanNickName = null;
            userInfo = new UserInfo();

            AuthStore.clearQQ(appContext, "YOUR_QQ_APP_ID");
            AuthStore.clearWeibo(appContext, "YOUR_WEIBO_APP_KEY");
            BroadcastSender.sendUserDataChanged(appContext);
            Tencent.createInstance("", appContext);

            new WeiboAuth(appContext, "", "", "");

            // The token is read before being cleared, so the logout report still carries it.
            String token = getQiuYuanToken();
            setQiuYuanToken("");
            String clientId = PushHelper.getClientId(appContext);
            LoginReporter.reportLoginState(appContext, token, clientId, RequestManager.LoginState.LOGOUT);
            // EventBus subscribers get the logout as well as the broadcast receivers.
            EventBus.getDefault().post(new MessageEvent("USER_LOGOUT"));
        }
    }
}
