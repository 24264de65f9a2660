/*
 * Application object that starts the app's modules, holds the logged-in session and stands between
 * the screens and the server API. Read calls build a cache filename from their arguments and
 * either fetch through ApiRequests or return a copy saved under the data directory. A saved copy
 * older than one day counts as stale. Synchronous getters return the data, while the asynchronous
 * fetchers hand it to a SelectionListener through an EntityCallback whose parseEntity turns the
 * JSON reply into a bean and, for logins, stores the token. Server error codes become throttled
 * toasts, and notice counts in replies become notifications.
 */
package oms.mmc.xiuxingzhe.core;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.util.Log;
import android.widget.Toast;

import io.objectbox.BoxStore;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.Serializable;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.spec.X509EncodedKeySpec;
import java.util.HashSet;
import java.util.List;

import oms.mmc.app.MMCApplication;
import oms.mmc.crypto.Base64Codec;
import oms.mmc.crypto.RsaCipher;
import oms.mmc.fortunetelling.hexagramssign.xiuxingzhe_lib.R;
import oms.mmc.login.ui.LoginActivity;
import oms.mmc.util.AppUtils;
import oms.mmc.util.JsonUtil;
import oms.mmc.util.Logger;
import oms.mmc.util.NetworkUtil;
import oms.mmc.xiuxingzhe.bean.Avator;
import oms.mmc.xiuxingzhe.bean.Badge;
import oms.mmc.xiuxingzhe.bean.BaseEntity;
import oms.mmc.xiuxingzhe.bean.Bind;
import oms.mmc.xiuxingzhe.bean.Campaign;
import oms.mmc.xiuxingzhe.bean.CampaignList;
import oms.mmc.xiuxingzhe.bean.Circle;
import oms.mmc.xiuxingzhe.bean.CircleFollowerAction;
import oms.mmc.xiuxingzhe.bean.CircleList;
import oms.mmc.xiuxingzhe.bean.CommentList;
import oms.mmc.xiuxingzhe.bean.FavoriteAction;
import oms.mmc.xiuxingzhe.bean.FollowerAction;
import oms.mmc.xiuxingzhe.bean.FriendList;
import oms.mmc.xiuxingzhe.bean.HealthCharityList;
import oms.mmc.xiuxingzhe.bean.HealthInfo;
import oms.mmc.xiuxingzhe.bean.HealthInfoList;
import oms.mmc.xiuxingzhe.bean.HealthLessonList;
import oms.mmc.xiuxingzhe.bean.HealthMoodList;
import oms.mmc.xiuxingzhe.bean.HomeList;
import oms.mmc.xiuxingzhe.bean.LoginResult;
import oms.mmc.xiuxingzhe.bean.ManList;
import oms.mmc.xiuxingzhe.bean.MeritAction;
import oms.mmc.xiuxingzhe.bean.MessageList;
import oms.mmc.xiuxingzhe.bean.MusicCategoryList;
import oms.mmc.xiuxingzhe.bean.MyObjectBox;
import oms.mmc.xiuxingzhe.bean.Notice;
import oms.mmc.xiuxingzhe.bean.Post;
import oms.mmc.xiuxingzhe.bean.PostList;
import oms.mmc.xiuxingzhe.bean.PraiseAction;
import oms.mmc.xiuxingzhe.bean.PraiseList;
import oms.mmc.xiuxingzhe.bean.UserInfo;
import callback.SelectionListener;
import oms.mmc.xiuxingzhe.messaging.BroadcastSender;
import oms.mmc.xiuxingzhe.messaging.MessageStats;
import oms.mmc.xiuxingzhe.messaging.NotificationHelper;
import oms.mmc.xiuxingzhe.remind.AlarmHelper;
import oms.mmc.xiuxingzhe.util.CacheUtil;
import oms.mmc.xiuxingzhe.util.OrderManager;
import oms.mmc.xiuxingzhe.util.PreferenceStore;
import oms.mmc.xiuxingzhe.util.StorageUtil;

/**
 * Its onCreate stores the object in the static instance field, which the static helpers check for
 * null before using.
 */
public class AppContext extends MMCApplication {

    /**
     * Null until onCreate runs, which is why showErrorMessage and dispatchNotice return early when
     * it is unset.
     */
    static AppContext instance;

    /**
     * Screens register and unregister themselves here; being a HashSet, adding the same Activity
     * twice keeps a single entry.
     */
    private HashSet<Activity> activeActivities = new HashSet<Activity>();
    /**
     * Assigned from UserManager.getInstance in onCreate, after UserManager.init. Every token and
     * user accessor below goes through it, so they all need onCreate to have run.
     */
    private UserManager session;
    /**
     * Looked up lazily on the first isNetworkAvailable call, then reused.
     */
    private ConnectivityManager connectivity;
    /**
     * Cache filename shared by fetchMusicCategories and saveMusicCategories, so both read and
     * write the same stored list.
     */
    final String musicCategoryKey = "songke_category_list";
    /**
     * Last toast shown by showErrorMessage. A repeat of the same code within 30 seconds is
     * skipped, and a different code cancels the older toast. It is reset to null whenever an error
     * arrives while the app is not in front.
     */
    static ToastRecord lastToast;

    /**
     * Built once in onCreate and handed out by getBoxStore; it is null for any caller that reads
     * it earlier.
     */
    private static BoxStore boxStore;

    /**
     * Pairs a shown Toast with the time it was shown, in milliseconds, and the error code that
     * caused it; only showErrorMessage creates these.
     */
    static class ToastRecord {
        Toast toast;
        long time;
        int code;

        public ToastRecord(Toast toast, long time, int code) {
            this.toast = toast;
            this.time = time;
            this.code = code;
        }
    }

    public boolean isFeatureEnabled() {
        return false;
    }

    /** A build made for one market channel (manifest meta-data UMENG_CHANNEL set). */
    public boolean isChannelBuild() {
        return !TextUtils.isEmpty(oms.mmc.config.ChannelInfo.getChannel(this));
    }

    @Override
    public void onCreate() {
        // instance is assigned right after the superclass setup, so static helpers such as
        // showErrorMessage work from this point on.
        super.onCreate();
        instance = this;

        // init modules
        AppStorage.init(this);
        // UserManager must be initialised before getInstance is called below. AppStorage was set
        // up first, and every cache path in this class is built from its data directory.
        UserManager.init(this);

        // Runs on each process start, before any notice can reach handleNotices.
        MessageStats.clearNewsCounts(this);
        session = UserManager.getInstance();
        AlarmHelper.startTimeStepAlarm(this);

        // Built once per process; getBoxStore returns null if it is called before this line.
        boxStore = MyObjectBox.builder()
                .androidContext(this)
                .build();

        OrderManager.deleteExpiredOrders();
    }

    public String forceCrash() {
        return String.valueOf(1 / 0);
    }

    /**
     * Returns whatever token the session holds. Every authenticated ApiRequests call in this class
     * passes this value, even when no user is logged in.
     */
    public String getAccessToken() {
        return session.getAccessToken();
    }

    public UserManager getUserSession() {
        return session;
    }

    /**
     * Added here, removed through removeActivity; removing an Activity that was never added does
     * nothing.
     */
    public void addActivity(Activity activity) {
        activeActivities.add(activity);
    }

    public void removeActivity(Activity activity) {
        activeActivities.remove(activity);
    }

    /**
     * Maps a server or local error code to a string resource and shows it as a toast. Being
     * synchronized and static, it lets only one caller at a time read and write lastToast. Some
     * codes only show a message when Logger.enabled is on, and unknown codes show nothing. Code
     * 10061 follows its own path and returns before the throttling below.
     */
    public static synchronized void showErrorMessage(int code) {
        if (instance == null) {
            return;
        }

        // Sentinel for "no message chosen", tested after the switch.
        int resId = -10000;
        switch (code) {
            // -100 is the code that isNetworkAvailable reports when no network is up.
            case -100:
                resId = R.string.xxz_err_msg_net_err;
                break;
            case -2:
                if (Logger.enabled) {
                    resId = R.string.xxz_err_msg_param_key;
                }
                break;
            case 10021:
                if (Logger.enabled) {
                    resId = R.string.xxz_err_msg_param_invalid;
                }
                break;
            case 10022:
                if (Logger.enabled) {
                    resId = R.string.xxz_err_msg_param_format;
                }
                break;

            // 10061 logs the user out at once, then decides whether to prompt a new login. It
            // never reaches the throttle, so each 10061 code logs out again and may show its toast
            // again.
            case 10061:
                UserManager.getInstance().logout();
                String packageName = instance.getPackageName();

                boolean showToast = false;
                boolean showLogin = false;

                try {
                    ActivityManager am = (ActivityManager) instance
                            .getSystemService(Context.ACTIVITY_SERVICE);
                    // Looks at up to three running tasks. The first one tells whether this app is
                    // in front, and any of them having the login screen on top means a login is
                    // already under way.
                    List<ActivityManager.RunningTaskInfo> taskInfo = am.getRunningTasks(3);
                    for (int i = 0; i < taskInfo.size(); i++) {
                        ActivityManager.RunningTaskInfo info = taskInfo.get(i);
                        // Only index 0 is the task in front, so showToast is set from that task
                        // alone.
                        if (i == 0 && info.topActivity.getPackageName().equals(packageName)) {
                            showToast = true;
                        }
                        if (LoginActivity.class.getName().equals(info.topActivity.getClassName())) {
                            showLogin = true;
                        }
                    }
                } catch (Exception e) {
                    // A failure here leaves both flags false, so the method returns without a
                    // toast and without starting a login.
                    e.printStackTrace();
                }

                // With a login screen already on top, no second login screen is started.
                if (showLogin) {
                    return;
                }

                if (!showToast) {
                    return;
                }

                // Shows the toast, then opens the login screen, both through the application
                // object held in instance.
                Navigator.showToast(instance,
                        R.string.xiuxing_user_accesstoken_timeout);
                UserManager.startLogin(instance);
                return;
            case 10062:
                if (Logger.enabled) {
                    resId = R.string.xxz_err_msg_user_authorized;
                }
                break;
            case 10063:
                resId = R.string.xxz_err_msg_user_exists_not;
                break;
            case -11:
                resId = R.string.xxz_err_msg_user_exists;
                break;
            case 10043:
                if (Logger.enabled) {
                    resId = R.string.xxz_err_msg_file_type;
                }
                break;
            case 10042:
                if (Logger.enabled) {
                    resId = R.string.xxz_err_msg_file_name;
                }
                break;
            case 10041:
                if (Logger.enabled) {
                    resId = R.string.xxz_err_msg_file_exists;
                }
                break;
            case -3:
                if (Logger.enabled) {
                    resId = R.string.xxz_err_msg_permission;
                }
                break;
            case 10002:
                resId = R.string.xxz_err_msg_timeout;
                break;
            case 10071:
                resId = R.string.xxz_err_msg_activity_invalid;
                break;
            case 10074:
                resId = R.string.xxz_err_msg_activity_closed;
                break;
            case 10075:
                resId = R.string.xxz_err_msg_activity_exists;
                break;

            case 10005:
                resId = R.string.xxz_err_msg_frequency;
                break;
            case 10072:
                resId = R.string.xxz_err_msg_activity_begin;
                break;
            case 10073:
                resId = R.string.xxz_err_msg_activity_outdate;
                break;
            case 10076:
                resId = R.string.xxz_err_msg_activity_denied;
                break;
            case 10003:
                resId = R.string.xxz_err_msg_query;
                break;
            case -1:
                resId = R.string.xxz_err_msg_unknown;
                break;
            // Codes not listed show nothing and leave lastToast untouched.
            default: {
                return;
            }
        }
        // The codes whose message only logging sets have nothing to show when it is off.
        if (resId == -10000) {
            return;
        }

        // Nothing is shown in the background. The record is dropped so the first error after
        // returning to the app is not throttled.
        if (!isAppInForeground(instance)) {
            lastToast = null;
            return;
        }

        // Throttle example: code 10002 is shown at t=0. Another 10002 at t=12000 ms is skipped,
        // while one at t=31000 ms is shown and starts a new window. A different code at any time
        // first cancels the old toast. Math.abs also treats a clock set backwards by less than 30
        // s as inside the window.
        long time = System.currentTimeMillis();
        if (lastToast != null) {
            if (code == lastToast.code) {
                if (Math.abs(time - lastToast.time) < 30000) {
                    return;
                }
            } else {
                lastToast.toast.cancel();
                lastToast = null;
            }
        }
        // The returned Toast is kept so that a later, different code can cancel it.
        Toast toast = Navigator.showToast(instance, resId);
        lastToast = new ToastRecord(toast, time, code);
    }

    /**
     * Static entry point to handleNotices; it is ignored until onCreate has set instance.
     */
    public static void dispatchNotice(BaseEntity entity) {
        if (instance == null) {
            return;
        }
        instance.handleNotices(entity);
    }

    /**
     * True only when the top activity of the first running task belongs to this package.
     * getRunningTasks(1) returns at most one task, and any exception leaves the result false.
     */
    public static boolean isAppInForeground(Context context) {

        boolean isFront = false;

        String packageName = context.getPackageName();

        try {
            ActivityManager am = (ActivityManager) context
                    .getSystemService(Context.ACTIVITY_SERVICE);
            List<ActivityManager.RunningTaskInfo> taskInfo = am.getRunningTasks(1);
            for (int i = 0; i < taskInfo.size(); i++) {
                if (taskInfo.get(i).topActivity.getPackageName().equals(packageName)) {
                    isFront = true;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return isFront;
    }

    /**
     * Reports a missing network through showErrorMessage(-100) as a side effect. Because of this,
     * every cache-or-fetch method below shows the network toast when offline before falling back
     * to its cache. A null active network counts as unavailable.
     */
    private boolean isNetworkAvailable() {

        if (connectivity == null) {
            connectivity = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        }

        NetworkInfo network = connectivity.getActiveNetworkInfo();
        boolean isAvailable = false;

        if (network != null) {
            isAvailable = network.isAvailable();
        }

        if (!isAvailable) {
            showErrorMessage(-100);
        }

        return isAvailable;
    }

    public static BoxStore getBoxStore() {
        return boxStore;
    }

    public static AppContext getInstance() {
        return instance;
    }

    /**
     * 获取公钥
     */
    public static PublicKey getPublicKey() {
        // Returns null on any failure in decoding or key building. The RSA callers then check
        // their ciphertext, not the key.
        try {
            byte[] keyBytes = Base64Codec.decode("");
            X509EncodedKeySpec keySpec = new X509EncodedKeySpec(keyBytes);
            KeyFactory factory = KeyFactory.getInstance("RSA");
            return factory.generatePublic(keySpec);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Creates the bean through its no-argument constructor, lets it parse the JSON and, with a
     * non-null filename, writes it to the data directory so the cache readers see it. Returns null
     * on any exception, including a bean class without an accessible no-argument constructor.
     */
    public static <T extends BaseEntity> T parseEntity(Class<T> clazz, String filename, String json) {
        try {
            T object = clazz.newInstance();
            object.parse(json);
            if (filename != null) {
                AppContext.saveSerializable(object, filename);
            }
            if (Logger.enabled) {
                Logger.d("[http] " + clazz.getSimpleName() + "=>> " + object);
            }
            return object;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    <T extends BaseEntity> T parseEntityIfNewer(Class<T> clazz, String filename, String json, int version) {
        try {
            T object = clazz.newInstance();
            object.parse(json);
            if (filename != null) {
                if (version == object.getVersion()) {
                    Logger.d("最新版本号等于当前版本号");
                } else {
                    Logger.d("最新版本号不等于当前版本号");
                    AppContext.saveSerializable(object, filename);
                }
            }
            if (Logger.enabled) {
                Logger.d("[http] " + clazz.getSimpleName() + "=>> " + object);
            }
            return object;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    // 递归删除目录中早于指定时间的文件，返回删除的数量
    private int clearCacheFolder(File dir, long curTime) {
        int deletedFiles = 0;
        if (dir != null && dir.isDirectory()) {
            try {
                // listFiles returns null for an unreadable directory. The resulting exception is
                // caught here, and the count reached so far is returned.
                for (File child : dir.listFiles()) {
                    if (child.isDirectory()) {
                        deletedFiles += clearCacheFolder(child, curTime);
                    }
                    // The comparison is strict, so a file stamped exactly at curTime is kept.
                    if (child.lastModified() < curTime && child.delete()) {
                        deletedFiles++;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return deletedFiles;
    }

    /**
     * Third-party login: the reply's bind token is copied into its user info before the session
     * caches that info, so the session holds user and token together.
     */
    public void thirdPartyLogin(int plateformid, String openid, SelectionListener<LoginResult> listener) {
        ApiRequests.thirdPartyLogin(String.valueOf(plateformid), openid, new EntityCallback<LoginResult>(listener) {
            @Override
            public LoginResult parseEntity(String json) {
                Log.i("LoginDebug", "json received");
                LoginResult data = AppContext.parseEntity(LoginResult.class, null, json);
                UserInfo info = data.getUserInfo();
                info.setToken(data.getBind().getAccessToken());
                session.setCachedUserInfo(info);
                return data;
            }
        });
    }

    public void submitTestResult(String selections, SelectionListener<HealthInfo> listener) {
        ApiRequests.submitTestResult(getAccessToken(), selections, new EntityCallback<HealthInfo>(listener) {
            @Override
            public HealthInfo parseEntity(String json) {
                return AppContext.parseEntity(HealthInfo.class, null, json);
            }
        });
    }

    /**
     * Cache-or-fetch pattern shared by the synchronous getters below. When online, the server is
     * asked if fresh is true, if the file is missing or older than a day, or if it cannot be read.
     * A non-null reply is saved, and the reply is returned even when null. When offline, the file
     * is read whatever its age.
     */
    public CommentList getCommentList(int postId, int page, int comment, int filter,
                                      boolean fresh) {
        // comment only separates cache files; it is not sent with the request.
        String filename = "post_commentlist_" + page + "_" + postId + "_" + comment
                + "_" + filter;

        CommentList data = null;

        if (isNetworkAvailable()) {
            // The assignment runs only when the first two tests are false, so data is non-null
            // here exactly when a current cached copy was read, and that copy is returned without
            // a second read.
            if (fresh || isCacheExpired(filename) || (data = readSerializable(filename)) == null) {
                data = ApiRequests.fetchTopicReplies(getAccessToken(), page, postId,
                        filter);
                if (data != null) {
                    saveSerializable(data, filename);
                }
                return data;
            }
        }
        // Reached offline with data still null, or with a current cached copy already in data.
        if (data == null) {
            data = readSerializable(filename);
        }
        return data;
    }

    public CommentList getCampaignComments(int campaignId, int limit, int offset, int filter,
                                           boolean fresh) {
        // Same flow as getCommentList; limit and offset in the key give each page its own file.
        String filename = "campaign_commentlist_" + campaignId + "_" + limit
                + "_" + offset + "_" + filter;

        CommentList data = null;

        if (isNetworkAvailable()) {
            if (fresh || isCacheExpired(filename) || (data = readSerializable(filename)) == null) {
                data = ApiRequests.fetchActivityReplies(getAccessToken(),
                        offset, campaignId, limit, filter);
                if (data != null) {
                    saveSerializable(data, filename);
                }
                return data;
            }
        }
        if (data == null) {
            data = readSerializable(filename);
        }
        return data;
    }

    public PraiseList getPraiseList(int postId, int limit, int offset,
                                    boolean fresh) {
        // limit is only part of the cache key; the request sends the post id and offset.
        String filename = "post_praiselist_" + postId + "_" + limit + "_"
                + offset;

        PraiseList data = null;

        if (isNetworkAvailable()) {
            if (fresh || isCacheExpired(filename) || (data = readSerializable(filename)) == null) {
                data = ApiRequests.fetchTopicPraises(getAccessToken(), postId,
                        offset);
                if (data != null) {
                    saveSerializable(data, filename);
                }
                return data;
            }
        }
        if (data == null) {
            data = readSerializable(filename);
        }
        return data;
    }

    public FriendList getFriendList(String userId, int type,
                                    int limit, int offset, boolean fresh) {
        String filename = "friendlist_"
                + userId + "_" + type + "_" + limit + "_"
                + offset;

        FriendList data = null;

        if (isNetworkAvailable()) {
            if (fresh || isCacheExpired(filename) || (data = readSerializable(filename)) == null) {
                // type 1 asks for fans and 0 for the follow list. Any other type leaves data null
                // when a fetch is due, so nothing is saved and null is returned.
                if (1 == type) {
                    data = ApiRequests.fetchFans(getAccessToken(), limit,
                            userId, offset);
                } else if (type == 0) {
                    data = ApiRequests.fetchFollowList(getAccessToken(), limit,
                            userId, offset);
                }
                if (data != null) {
                    saveSerializable(data, filename);
                }
                return data;
            }
        }
        if (data == null) {
            data = readSerializable(filename);
        }
        return data;
    }

    public PostList getFavoriteList(int limit, int offset, boolean fresh) {
        // limit only separates cache files; the request sends offset alone.
        String filename = "favoritelist_" + limit + "_" + offset;

        PostList data = null;

        if (isNetworkAvailable()) {
            if (fresh || isCacheExpired(filename) || (data = readSerializable(filename)) == null) {
                data = ApiRequests.fetchFavorites(getAccessToken(), offset);
                if (data != null) {
                    saveSerializable(data, filename);
                }
                return data;
            }
        }
        if (data == null) {
            data = readSerializable(filename);
        }
        return data;
    }

    public FriendList getRecommendFriendList(String secret, int limit, int offset, boolean fresh) {
        String filename = "friend_recommend_list_" + secret + "_" + limit + "_" + offset;

        FriendList data = null;

        if (isNetworkAvailable()) {
            if (fresh || isCacheExpired(filename) || (data = readSerializable(filename)) == null) {
                // secret is both the user argument of the request and part of the filename.
                data = ApiRequests.fetchRecommendUsers(getAccessToken(), limit, secret, offset);
                if (data != null) {
                    saveSerializable(data, filename);
                }
                return data;
            }
        }
        if (data == null) {
            data = readSerializable(filename);
        }
        return data;
    }

    public CampaignList getCampaignList(int limit, int offset, boolean fresh) {
        String filename = "campaignlist_" + limit + "_" + offset;

        CampaignList data = null;

        if (isNetworkAvailable()) {
            if (fresh || isCacheExpired(filename) || (data = readSerializable(filename)) == null) {
                // Passes null where getUserCampaignList passes the current user name; the two
                // methods also write different cache files.
                data = ApiRequests.fetchCampaigns(getAccessToken(), limit, null, offset);
                if (data != null) {
                    saveSerializable(data, filename);
                }
                return data;
            }
        }
        if (data == null) {
            data = readSerializable(filename);
        }
        return data;
    }

    public PostList searchPosts(String keywords, int limit, int offset, boolean fresh) {
        // The keywords go into the filename unchanged, so each search text and page gets its own
        // cache file.
        String filename = "search_postlist_" + keywords + "_" + limit + "_" + offset;

        PostList data = null;

        if (isNetworkAvailable()) {
            if (fresh || isCacheExpired(filename) || (data = readSerializable(filename)) == null) {
                data = ApiRequests.searchPosts(limit, getAccessToken(), keywords, offset);
                if (data != null) {
                    saveSerializable(data, filename);
                }
                return data;
            }
        }
        if (data == null) {
            data = readSerializable(filename);
        }
        return data;
    }

    public FriendList searchUsers(String keywords, int page, int offset, boolean fresh) {
        String filename = "search_userList_" + keywords + "_" + page + "_" + offset;
        FriendList data = null;

        if (isNetworkAvailable()) {
            if (fresh || isCacheExpired(filename) || (data = readSerializable(filename)) == null) {
                data = ApiRequests.searchFriends(getAccessToken(), keywords, page, offset);
                if (data != null) {
                    saveSerializable(data, filename);
                }
                return data;
            }
        }
        if (data == null) {
            data = readSerializable(filename);
        }
        return data;
    }

    /**
     * Asynchronous cache-or-fetch, used by the boolean fetch methods below. When a fetch is due,
     * it starts the request and returns false at once; the reply is parsed and saved under the
     * same filename inside the callback. Otherwise the listener gets the cached bean
     * synchronously, possibly null when offline, and the return value tells whether it was
     * non-null.
     */
    public boolean fetchBadge(boolean fresh, String secret, SelectionListener<Badge> listener) {
        final String filename = "health_badgeinfo_" + secret;

        Badge data = null;

        if (isNetworkAvailable()) {
            if (fresh || isCacheExpired(filename) || (data = readSerializable(filename)) == null) {
                ApiRequests.fetchBadgeInfo(getAccessToken(), secret, new EntityCallback<Badge>(listener) {
                    @Override
                    public Badge parseEntity(String json) {
                        return AppContext.parseEntity(Badge.class, filename, json);
                    }
                });
                // false here means a request is in flight, not that it failed.
                return false;
            }
        }
        if (data == null) {
            data = readSerializable(filename);
        }
        // Offline with no cache file, the listener still gets null, so listeners must accept a
        // null bean.
        if (listener != null) {
            listener.onItemSelected(data);
        }
        return data != null;
    }


    public boolean fetchMoodSummary(boolean fresh, SelectionListener<HealthMoodList> listener) {
        // The cache file is per account through the current user's name, so this call needs
        // getCurrentUser to return a user.
        final String filename = "healthCount_mood_" + getCurrentUser().getUserName();

        HealthMoodList data = null;

        if (isNetworkAvailable()) {
            if (fresh || isCacheExpired(filename) || (data = readSerializable(filename)) == null) {
                ApiRequests.fetchMoodSummary(getAccessToken(), new EntityCallback<HealthMoodList>(listener) {
                    @Override
                    public HealthMoodList parseEntity(String json) {
                        return AppContext.parseEntity(HealthMoodList.class, filename, json);
                    }
                });
                return false;
            }
        }
        if (data == null) {
            data = readSerializable(filename);
        }
        if (listener != null) {
            listener.onItemSelected(data);
        }
        return data != null;
    }


    public boolean fetchCharitySummary(boolean fresh, SelectionListener<HealthCharityList> listener) {
        // Same flow as fetchMoodSummary, with its own per-user file parsed as a HealthCharityList.
        final String filename = "healthCount_charity_" + getCurrentUser().getUserName();

        HealthCharityList data = null;

        if (isNetworkAvailable()) {
            if (fresh || isCacheExpired(filename) || (data = readSerializable(filename)) == null) {
                ApiRequests.fetchCharitySummary(getAccessToken(), new EntityCallback<HealthCharityList>(listener) {
                    @Override
                    public HealthCharityList parseEntity(String json) {
                        return AppContext.parseEntity(HealthCharityList.class, filename, json);
                    }
                });
                return false;
            }
        }
        if (data == null) {
            data = readSerializable(filename);
        }
        if (listener != null) {
            listener.onItemSelected(data);
        }
        return data != null;
    }

    public boolean fetchLessonSummary(boolean fresh, SelectionListener<HealthLessonList> listener) {
        final String filename = "healthCount_lessons_" + getCurrentUser().getUserName();

        HealthLessonList data = null;

        if (isNetworkAvailable()) {
            if (fresh || isCacheExpired(filename) || (data = readSerializable(filename)) == null) {
                ApiRequests.fetchLessonSummary(getAccessToken(), new EntityCallback<HealthLessonList>(listener) {
                    @Override
                    public HealthLessonList parseEntity(String json) {
                        return AppContext.parseEntity(HealthLessonList.class, filename, json);
                    }
                });
                return false;
            }
        }
        if (data == null) {
            data = readSerializable(filename);
        }
        if (listener != null) {
            listener.onItemSelected(data);
        }
        return data != null;
    }

    public boolean fetchScoreSummary(boolean fresh, SelectionListener<HealthInfoList> listener) {
        // Same flow again, cached per user and parsed as a HealthInfoList.
        final String filename = "healthCount_score_" + getCurrentUser().getUserName();

        HealthInfoList data = null;

        if (isNetworkAvailable()) {
            if (fresh || isCacheExpired(filename) || (data = readSerializable(filename)) == null) {
                ApiRequests.fetchScoreSummary(getAccessToken(), new EntityCallback<HealthInfoList>(listener) {
                    @Override
                    public HealthInfoList parseEntity(String json) {
                        return AppContext.parseEntity(HealthInfoList.class, filename, json);
                    }
                });
                return false;
            }
        }
        if (data == null) {
            data = readSerializable(filename);
        }
        if (listener != null) {
            listener.onItemSelected(data);
        }
        return data != null;
    }

    public boolean fetchRank(boolean fresh, SelectionListener<FriendList> listener) {
        // Ranking data is cached per current user and parsed as a FriendList.
        final String filename = "health_ranklist_" + getCurrentUser().getUserName();

        FriendList data = null;

        if (isNetworkAvailable()) {
            if (fresh || isCacheExpired(filename) || (data = readSerializable(filename)) == null) {
                ApiRequests.fetchRank(getAccessToken(), new EntityCallback<FriendList>(listener) {
                    @Override
                    public FriendList parseEntity(String json) {
                        return AppContext.parseEntity(FriendList.class, filename, json);
                    }
                });
                return false;
            }
        }
        if (data == null) {
            data = readSerializable(filename);
        }
        if (listener != null) {
            listener.onItemSelected(data);
        }
        return data != null;
    }

    public boolean fetchTodayInfo(boolean fresh, SelectionListener<HealthInfo> listener) {
        // fetchTodayInfo and fetchTodayLesson both parse a HealthInfo but keep separate per-user
        // files.
        final String filename = "health_today_info_" + getCurrentUser().getUserName();

        HealthInfo data = null;

        if (isNetworkAvailable()) {
            if (fresh || isCacheExpired(filename) || (data = readSerializable(filename)) == null) {
                ApiRequests.fetchTodayInfo(getAccessToken(), new EntityCallback<HealthInfo>(listener) {
                    @Override
                    public HealthInfo parseEntity(String json) {
                        return AppContext.parseEntity(HealthInfo.class, filename, json);
                    }
                });
                return false;
            }
        }
        if (data == null) {
            data = readSerializable(filename);
        }
        if (listener != null) {
            listener.onItemSelected(data);
        }
        return data != null;
    }

    public boolean fetchTodayLesson(boolean fresh, SelectionListener<HealthInfo> listener) {
        final String filename = "health_today_lessons_" + getCurrentUser().getUserName();

        HealthInfo data = null;

        if (isNetworkAvailable()) {
            if (fresh || isCacheExpired(filename) || (data = readSerializable(filename)) == null) {
                ApiRequests.fetchTodayLesson(getAccessToken(), new EntityCallback<HealthInfo>(listener) {
                    @Override
                    public HealthInfo parseEntity(String json) {
                        return AppContext.parseEntity(HealthInfo.class, filename, json);
                    }
                });
                return false;
            }
        }
        if (data == null) {
            data = readSerializable(filename);
        }
        if (listener != null) {
            listener.onItemSelected(data);
        }
        return data != null;
    }


    public boolean fetchUserInfo(String secret, boolean fresh, SelectionListener<UserInfo> listener) {
        // secret forms the filename and is sent to fetchHomepage, so each profile is cached apart.
        final String filename = "userinfo_profile_" + secret;

        UserInfo data = null;

        if (isNetworkAvailable()) {
            if (fresh || isCacheExpired(filename) || (data = readSerializable(filename)) == null) {
                ApiRequests.fetchHomepage(getAccessToken(), secret, new EntityCallback<UserInfo>(listener) {
                    @Override
                    public UserInfo parseEntity(String json) {
                        return AppContext.parseEntity(UserInfo.class, filename, json);
                    }
                });
                return false;
            }
        }
        if (data == null) {
            data = readSerializable(filename);
        }
        if (listener != null) {
            listener.onItemSelected(data);
        }
        return data != null;
    }

    public boolean fetchUserFirstPost(int type, String secret, int limit, int offset, boolean fresh, SelectionListener<PostList> listener) {
        final String filename = "userinfo_frist_post_" + secret;

        PostList data = null;

        if (isNetworkAvailable()) {
            if (fresh || isCacheExpired(filename) || (data = readSerializable(filename)) == null) {
                // Sends type, limit and offset with the request; the reply is saved under the
                // filename built from secret.
                ApiRequests.fetchTopicListAsync(limit, getAccessToken(), type, secret, offset, new EntityCallback<PostList>(listener) {
                    @Override
                    public PostList parseEntity(String json) {
                        return AppContext.parseEntity(PostList.class, filename, json);
                    }
                });
                return false;
            }
        }
        if (data == null) {
            data = readSerializable(filename);
        }
        if (listener != null) {
            listener.onItemSelected(data);
        }
        return data != null;
    }

    public boolean fetchCircleDetail(int secret, boolean fresh, SelectionListener<Circle> listener) {
        final String filename = "circle_detail_" + secret;

        Circle data = null;

        if (isNetworkAvailable()) {
            if (fresh || isCacheExpired(filename) || (data = readSerializable(filename)) == null) {
                // Asks for one circle by id; fetchCircleList calls the same endpoint with id 0 and
                // parses a CircleList instead.
                ApiRequests.fetchCircleInfo(getAccessToken(), secret, new EntityCallback<Circle>(listener) {
                    @Override
                    public Circle parseEntity(String json) {
                        return AppContext.parseEntity(Circle.class, filename, json);
                    }
                });
                return false;
            }
        }
        if (data == null) {
            data = readSerializable(filename);
        }
        if (listener != null) {
            listener.onItemSelected(data);
        }
        return data != null;
    }

    public boolean fetchPost(int secret, boolean fresh, SelectionListener<Post> listener) {
        final String filename = "post_" + secret;

        Post data = null;

        if (isNetworkAvailable()) {
            if (fresh || isCacheExpired(filename) || (data = readSerializable(filename)) == null) {
                ApiRequests.fetchTopicDetail(getAccessToken(), secret, new EntityCallback<Post>(listener) {
                    @Override
                    public Post parseEntity(String json) {
                        return AppContext.parseEntity(Post.class, filename, json);
                    }
                });
                return false;
            }
        }
        if (data == null) {
            data = readSerializable(filename);
        }
        if (listener != null) {
            listener.onItemSelected(data);
        }
        return data != null;
    }


    /**
     * Unlike the fetchers above, a true fresh flag makes this method serve any cached copy first,
     * with no age check. The server is asked only when there is no cached copy or fresh is false.
     * Offline with no cache, the callback gets onItemChanged(-100) after the network toast.
     */
    public void fetchCircleList(boolean fresh, SelectionListener<CircleList> callback) {
        final String filename = "circlelist_" + getCurrentUser().getUserName() + "_";

        CircleList data = null;

        if (fresh) {
            data = readSerializable(filename);
            if (data != null) {
                if (callback != null) {
                    callback.onItemSelected(data);
                }
                return;
            }
        }

        if (isNetworkAvailable()) {
            // Uses circle id 0, and the reply is cached under the per-user filename.
            ApiRequests.fetchCircleInfo(getAccessToken(), 0,
                    new EntityCallback<CircleList>(callback) {

                        @Override
                        public CircleList parseEntity(String json) {
                            return AppContext.parseEntity(CircleList.class, filename, json);
                        }
                    });
        } else {
            if (callback != null) {
                data = readSerializable(filename);
                if (data == null) {
                    callback.onItemChanged(-100);
                } else {
                    callback.onItemSelected(data);
                }
            }
        }
    }

    public PostList getPostList(int type, String userId, int limit, int offset,
                                boolean fresh) {
        // Every request argument is in the filename, so each page of each list type is cached
        // separately.
        String filename = "postlist_" + userId + "_" + type + "_" + limit + "_"
                + offset;

        PostList data = null;

        if (isNetworkAvailable()) {
            if (fresh || isCacheExpired(filename) || (data = readSerializable(filename)) == null) {
                data = ApiRequests.fetchTopicList(limit, getAccessToken(), type,
                        userId, offset);
                if (data != null) {
                    saveSerializable(data, filename);
                }
                return data;
            }
        }
        if (data == null) {
            data = readSerializable(filename);
        }
        return data;
    }

    public HomeList getHomeList(int tab, int limit, boolean fresh) {
        // Home content is cached per tab and limit.
        String filename = "homelist_" + tab + "_" + limit;

        HomeList data = null;

        if (isNetworkAvailable()) {
            if (fresh || isCacheExpired(filename) || (data = readSerializable(filename)) == null) {
                data = ApiRequests.fetchHome(getAccessToken(), tab, limit);
                if (data != null) {
                    saveSerializable(data, filename);
                }
                return data;
            }
        }
        if (data == null) {
            data = readSerializable(filename);
        }
        return data;
    }

    /**
     * No age check here: online, it always asks the server and overwrites the file named after
     * key; offline, it reads that file.
     */
    public ManList getManList(String key) {
        String filename = "" + (TextUtils.isEmpty(key) ? "" : key);

        ManList data = null;

        if (isNetworkAvailable()) {
            data = ApiRequests.findPeople(getAccessToken(), key);
            if (data != null) {
                saveSerializable(data, filename);
            }
        } else {
            data = readSerializable(filename);
        }
        return data;
    }

    public void reportTopic(final int topic, final String reason,
                            SelectionListener<BaseEntity> callback) {
        // This request and the similar ones below send the token and parse a plain BaseEntity.
        // They write no cache and do not check the network first.
        ApiRequests.reportTopic(getAccessToken(), topic, reason, new EntityCallback<BaseEntity>(
                callback) {

            @Override
            public BaseEntity parseEntity(String json) {
                return AppContext.parseEntity(BaseEntity.class, null, json);
            }
        });
    }

    /**
     * After registration, the reply's user name and bind token are stored as the login, and then
     * the full user info is saved in the session.
     */
    public void register(String phone, SelectionListener<LoginResult> callback) {

        ApiRequests.register(phone, new EntityCallback<LoginResult>(callback) {
            @Override
            public LoginResult parseEntity(String json) {
                LoginResult result = AppContext.parseEntity(LoginResult.class, null, json);
                UserInfo info = result.getUserInfo();
                session.saveLoginInfo(info.getUserName(), null, result.getBind().getAccessToken());
                session.saveUserInfo(info);
                return result;
            }
        });
    }

    public void replyTopic(int topicId, int commentId, String comments, SelectionListener<BaseEntity> callback) {
        ApiRequests.replyTopic(getAccessToken(), topicId, commentId, comments, new EntityCallback<BaseEntity>(callback) {
            @Override
            public BaseEntity parseEntity(String json) {
                return AppContext.parseEntity(BaseEntity.class, null, json);
            }
        });
    }

    public void replyCampaign(int campaignId, int commentId, String comments, SelectionListener<BaseEntity> callback) {
        ApiRequests.replyCampaign(getAccessToken(), campaignId, commentId, comments, new EntityCallback<BaseEntity>(callback) {
            @Override
            public BaseEntity parseEntity(String json) {
                return AppContext.parseEntity(BaseEntity.class, null, json);
            }
        });
    }

    public void closeActivity(Context context, final int activity,
                              SelectionListener<BaseEntity> callback) {
        ApiRequests.closeActivity(getAccessToken(), activity, new EntityCallback<BaseEntity>(callback) {
            @Override
            public BaseEntity parseEntity(String json) {
                return AppContext.parseEntity(BaseEntity.class, null, json);
            }
        });
    }

    /**
     * Encrypts the password with the RSA public key and Base64-encodes it before sending; the
     * phone number is sent as given. Any exception in getting the key or encrypting leaves data
     * null.
     */
    public void rsaEncodeAndLogin(String phoneNumber, String password, final SelectionListener<LoginResult> listener) {
        byte[] data = null;
        try {
            PublicKey key = getPublicKey();
            // getBytes uses the platform default charset, which is UTF-8 on Android.
            data = RsaCipher.encrypt(password.getBytes(), key);
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (data == null) {
            // the key is a hidden string and stays empty: report the failure to the screen
            listener.onItemChanged(-1);
            return;
        }

        String encoded_pwd = Base64Codec.encode(data);

        // On success, the bind token is copied into the user info, which is then cached in the
        // session, as in thirdPartyLogin.
        ApiRequests.login(phoneNumber, encoded_pwd, new EntityCallback<LoginResult>(listener) {
            @Override
            public LoginResult parseEntity(String json) {
                LoginResult result = AppContext.parseEntity(LoginResult.class, null, json);
                UserInfo info = result.getUserInfo();
                info.setToken(result.getBind().getAccessToken());
                session.setCachedUserInfo(info);

                return result;
            }
        });
    }

    /**
     * Password and phone number are each encrypted with the same key and sent Base64-encoded. The
     * reply's token is saved as the login for user_id.
     */
    public void rsaEncodeAndBindPhone(final String user_id, final String pwd, String tele_number, final SelectionListener<Bind> callback) {
        byte[] data = null;
        byte[] phone = null;
        try {
            PublicKey key = getPublicKey();
            data = RsaCipher.encrypt(pwd.getBytes(), key);
            phone = RsaCipher.encrypt(tele_number.getBytes(), key);
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (data == null) {
            // the key is a hidden string and stays empty: report the failure to the screen
            callback.onItemChanged(-1);
            return;
        }

        String encoded_pwd = Base64Codec.encode(data);
        String encoded_phone = Base64Codec.encode(phone);

        ApiRequests.bindPhone(getAccessToken(), encoded_pwd, encoded_phone, new EntityCallback<Bind>(callback) {
            @Override
            public Bind parseEntity(String json) {
                Bind result = AppContext.parseEntity(Bind.class, null, json);
                session.saveLoginInfo(user_id, null, result.getAccessToken());
                return result;
            }
        });
    }

    public void thirdPartyBind(String tele_number, SelectionListener<BaseEntity> callback) {
        // The code argument is getFlagValue, "1" for any network type other than 0, not text the
        // user typed.
        String code = getFlagValue();

        ApiRequests.thirdPartyBind(tele_number, code, new EntityCallback<BaseEntity>(callback) {
            @Override
            public BaseEntity parseEntity(String json) {
                return AppContext.parseEntity(BaseEntity.class, null, json);
            }
        });
    }

    /**
     * Sends the device id and system version along with the third-party ids. Success saves the new
     * token for user_id, and any error logs the session out.
     */
    public void bindAccount(final String user_id, String plateformid, String openid, final SelectionListener<Bind> callback) {
        String deviceId = NetworkUtil.getDeviceId(this);
        String systemVersion = NetworkUtil.getSystemVersion();

        ApiRequests.bindAccount(user_id, plateformid, openid, deviceId, systemVersion, new EntityCallback<Bind>(callback) {
            @Override
            public Bind parseEntity(String json) {
                Bind info = AppContext.parseEntity(Bind.class, null, json);
                session.saveLoginInfo(user_id, null, info.getAccessToken());
                return info;
            }

            @Override
            public void onError(int status) {
                // super.onError runs before logout, keeping the base error handling.
                super.onError(status);
                session.logout();
            }
        });
    }

    public void recoverPassword(String phone, SelectionListener<BaseEntity> callback) {
        // As in thirdPartyBind, the code sent is the network flag from getFlagValue.
        String code = getFlagValue();

        ApiRequests.recoverPassword(getAccessToken(), phone, code, new EntityCallback<BaseEntity>(callback) {
            @Override
            public BaseEntity parseEntity(String json) {
                return AppContext.parseEntity(BaseEntity.class, null, json);
            }
        });
    }

    public void followUserAction(String userId, int isFollow, final SelectionListener<FollowerAction> listener) {
        ApiRequests.followUser(getAccessToken(), userId, isFollow, new EntityCallback<FollowerAction>(listener) {
            @Override
            public FollowerAction parseEntity(String json) {
                return AppContext.parseEntity(FollowerAction.class, null, json);
            }
        });
    }

    public void followCircle(int circleId, int isFollow, SelectionListener<BaseEntity> callback) {
        ApiRequests.followCircle(getAccessToken(), circleId, isFollow, new EntityCallback<BaseEntity>(callback) {
            @Override
            public BaseEntity parseEntity(String json) {
                return AppContext.parseEntity(BaseEntity.class, null, json);
            }
        });
    }

    public void publishTopic(int circle, String title, String content,
                             int asker, File photo, SelectionListener<BaseEntity> callback) {
        ApiRequests.publishTopic(getAccessToken(), circle, title, content, asker, photo, new EntityCallback<BaseEntity>(callback) {
            @Override
            public BaseEntity parseEntity(String json) {
                return AppContext.parseEntity(BaseEntity.class, null, json);
            }
        });
    }

    public void likeActivity(int topic, int isLike, final SelectionListener<PraiseAction> callback) {
        ApiRequests.likeActivity(getAccessToken(), topic, isLike, new EntityCallback<PraiseAction>(callback) {

            @Override
            public PraiseAction parseEntity(String json) {
                return AppContext.parseEntity(PraiseAction.class, null, json);
            }
        });
    }

    public void likeTopic(Context context, final int topic, int isLike, final SelectionListener<PraiseAction> callback) {
        ApiRequests.likeTopic(getAccessToken(), topic, isLike, new EntityCallback<PraiseAction>(callback) {

            @Override
            public PraiseAction parseEntity(String json) {
                return AppContext.parseEntity(PraiseAction.class, null, json);
            }
        });
    }

    public void toggleFavorite(Context context, int topic, int isDel, final SelectionListener<FavoriteAction> callback) {
        ApiRequests.toggleFavorite(getAccessToken(), topic, isDel, new EntityCallback<FavoriteAction>(callback) {

            @Override
            public FavoriteAction parseEntity(String json) {
                return AppContext.parseEntity(FavoriteAction.class, null, json);
            }
        });
    }

    public void deleteComment(int topic, int reply, SelectionListener<BaseEntity> callback) {
        ApiRequests.deleteComment(getAccessToken(), topic, reply, new EntityCallback<BaseEntity>(callback) {
            @Override
            public BaseEntity parseEntity(String json) {
                return AppContext.parseEntity(BaseEntity.class, null, json);
            }
        });
    }

    public void updateCircleFollow(int circleId, int action, final SelectionListener<CircleFollowerAction> callback) {
        ApiRequests.updateCircleFollow(getAccessToken(), circleId, action, new EntityCallback<CircleFollowerAction>(callback) {
            @Override
            public CircleFollowerAction parseEntity(String json) {
                return AppContext.parseEntity(CircleFollowerAction.class, null, json);
            }
        });
    }

    public void closeTopic(int topic, SelectionListener<BaseEntity> callback) {
        ApiRequests.closeTopic(getAccessToken(), topic, new EntityCallback<BaseEntity>(callback) {
            @Override
            public BaseEntity parseEntity(String json) {
                return AppContext.parseEntity(BaseEntity.class, null, json);
            }
        });
    }

    public void checkFirstLogin(SelectionListener<BaseEntity> callback) {
        ApiRequests.checkFirstLogin(getAccessToken(), new EntityCallback<BaseEntity>(callback) {
            @Override
            public BaseEntity parseEntity(String json) {
                return AppContext.parseEntity(BaseEntity.class, null, json);
            }
        });
    }

    public void submitLawyerAuth(String realname, String speciality,
                                 String cert, String cert_code, String req_reason, String admin_phone,
                                 File file, SelectionListener<BaseEntity> callback) {
        ApiRequests.submitLawyerAuth(getAccessToken(), realname, speciality,
                cert, cert_code, req_reason, admin_phone, file, new EntityCallback<BaseEntity>(callback) {

                    @Override
                    public BaseEntity parseEntity(String json) {
                        return AppContext.parseEntity(BaseEntity.class, null, json);
                    }
                });
    }

    public void bindUser(String user_id, String accessToken, String admin_phone,
                         String reason, String umeng_token, SelectionListener<BaseEntity> callback) {

        // Two tokens go out here: the current session token and the accessToken argument for the
        // account being bound.
        ApiRequests.bindUserInfo(getAccessToken(), user_id, accessToken, admin_phone, reason, umeng_token,
                new EntityCallback<BaseEntity>(callback) {

                    @Override
                    public BaseEntity parseEntity(String json) {
                        return AppContext.parseEntity(BaseEntity.class, null, json);
                    }
                });
    }

    public void requestUserInfo(String account, String code, SelectionListener<UserInfo> callback) {
        // Checks the network first. Offline, the callback gets onItemChanged(-100) on top of the
        // toast that isNetworkAvailable already showed. No session token is sent.
        if (isNetworkAvailable()) {
            ApiRequests.requestUserInfo(account, code, new EntityCallback<UserInfo>(callback) {
                @Override
                public UserInfo parseEntity(String json) {
                    return AppContext.parseEntity(UserInfo.class, null, json);
                }
            });
            return;
        }
        if (callback != null) {
            callback.onItemChanged(-100);
        }
    }

    public void fetchLawyerAuthState(String apply_user_id, SelectionListener<BaseEntity> callback) {
        // Same offline handling as requestUserInfo.
        if (isNetworkAvailable()) {
            ApiRequests.fetchLawyerAuthState(getAccessToken(), apply_user_id,
                    new EntityCallback<BaseEntity>(callback) {
                        @Override
                        public BaseEntity parseEntity(String json) {
                            return AppContext.parseEntity(BaseEntity.class, null, json);
                        }
                    });
        } else {
            if (callback != null) {
                callback.onItemChanged(-100);
            }
        }
    }

    public void submitText(String content, SelectionListener<BaseEntity> callback) {
        ApiRequests.submitText(getAccessToken(), content, new EntityCallback<BaseEntity>(callback) {
            @Override
            public BaseEntity parseEntity(String json) {
                return AppContext.parseEntity(BaseEntity.class, null, json);
            }
        });
    }

    public void fetchLatestMessage(final SelectionListener<BaseEntity> callback) {
        ApiRequests.fetchLatestMessage(getAccessToken(), new EntityCallback<BaseEntity>(callback) {
            @Override
            public BaseEntity parseEntity(String json) {
                return AppContext.parseEntity(BaseEntity.class, null, json);
            }
        });
    }

    public void updateAvatar(File avatar, final SelectionListener<Avator> callback) {
        ApiRequests.updateAvatar(getAccessToken(), avatar, new EntityCallback<Avator>(callback) {
            @Override
            public Avator parseEntity(String json) {
                return AppContext.parseEntity(Avator.class, null, json);
            }
        });
    }

    public void reportActivity(Context context, int topic, String reason,
                               SelectionListener<BaseEntity> callback) {
        ApiRequests.reportActivity(getAccessToken(), topic, reason, new EntityCallback<BaseEntity>(callback) {

            @Override
            public BaseEntity parseEntity(String json) {
                return AppContext.parseEntity(BaseEntity.class, null, json);
            }
        });
    }

    public void updateActivity(String topic, int activity,
                               String contents, File img, String address, int stored_time, int finished_time, int repeat,
                               SelectionListener<BaseEntity> callback) {
        ApiRequests.updateActivity(getAccessToken(), activity, img, topic, contents, address, stored_time, finished_time, repeat, new EntityCallback<BaseEntity>(callback) {
            @Override
            public BaseEntity parseEntity(String json) {
                return AppContext.parseEntity(BaseEntity.class, null, json);
            }
        });
    }

    public void publishActivity(String topic, String content, File img,
                                String address, int start, int end, int price, int style, SelectionListener<BaseEntity> callback) {
        ApiRequests.publishActivity(getAccessToken(), img, topic, content, address, start, end, price, style,
                new EntityCallback<BaseEntity>(callback) {

                    @Override
                    public BaseEntity parseEntity(String json) {
                        return AppContext.parseEntity(BaseEntity.class, null, json);
                    }
                });
    }

    public void joinActivity(Context context, int num, int activityId,
                             SelectionListener<BaseEntity> callback) {
        ApiRequests.joinActivity(getAccessToken(), num, activityId, new EntityCallback<BaseEntity>(callback) {
            @Override
            public BaseEntity parseEntity(String json) {
                return AppContext.parseEntity(BaseEntity.class, null, json);
            }
        });
    }

    public void addMerit(Context context, String userId, int merit, SelectionListener<MeritAction> listener) {
        // Offline, nothing reaches the listener; only the network toast is shown.
        if (isNetworkAvailable()) {
            ApiRequests.addMerit(getAccessToken(), userId, merit, new EntityCallback<MeritAction>(listener) {
                @Override
                public MeritAction parseEntity(String json) {
                    return AppContext.parseEntity(MeritAction.class, null, json);
                }
            });
        }
    }

    public void postMood(int data, SelectionListener<BaseEntity> listener) {
        ApiRequests.postMood(getAccessToken(), data, new EntityCallback<BaseEntity>(listener) {
            @Override
            public BaseEntity parseEntity(String json) {
                return AppContext.parseEntity(BaseEntity.class, null, json);
            }
        });
    }


    public void postCharity(int data, SelectionListener<BaseEntity> listener) {
        ApiRequests.postCharity(getAccessToken(), data, new EntityCallback<BaseEntity>(listener) {
            @Override
            public BaseEntity parseEntity(String json) {
                return AppContext.parseEntity(BaseEntity.class, null, json);
            }
        });
    }

    /**
     * Same flow as the boolean fetchers, but it returns nothing, so the caller cannot tell a
     * request in flight from a cache delivery.
     */
    public void fetchCampaign(int secret, boolean fresh, SelectionListener<Campaign> listener) {
        final String filename = "campaign_" + secret;

        Campaign data = null;

        if (isNetworkAvailable()) {
            if (fresh || isCacheExpired(filename) || (data = readSerializable(filename)) == null) {
                ApiRequests.fetchActivityDetail(getAccessToken(), secret, new EntityCallback<Campaign>(listener) {
                    @Override
                    public Campaign parseEntity(String json) {
                        return AppContext.parseEntity(Campaign.class, filename, json);
                    }
                });
                return;
            }
        }
        if (data == null) {
            data = readSerializable(filename);
        }
        if (listener != null) {
            listener.onItemSelected(data);
        }
    }

    /**
     * A missing file counts as expired, so the cache-or-fetch methods go to the server for it.
     * Example: a file written 25 hours ago exceeds DAY_IN_MILLIS (86,400,000 ms) and is expired;
     * one written 23 hours ago is not.
     */
    public boolean isCacheExpired(String filename) {
        final long CACHE_TIME = DateUtils.DAY_IN_MILLIS;

        File file = new File(AppStorage.getDatasDir(), filename);

        boolean v = file.exists()
                && System.currentTimeMillis() - file.lastModified() > CACHE_TIME;

        if (file.exists() == false) {
            v = true;
        }

        return v;
    }

    /**
     * Serializes through JsonUtil into the data directory, overwriting any file of that name.
     * Returns false if opening or writing throws; every caller in this class ignores the result.
     */
    public static boolean saveSerializable(Serializable object, String filename) {
        boolean success = false;

        File file = new File(AppStorage.getDatasDir(), filename);
        try {
            FileOutputStream fos = new FileOutputStream(file);
            JsonUtil.writeObject(object, fos);
            fos.close();
            success = true;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return success;
    }

    /**
     * A missing file returns null without an exception, and a read failure also returns null. The
     * cast is unchecked, so a file holding another type only fails where the caller assigns the
     * result.
     */
    public <T extends Serializable> T readSerializable(String filename) {
        T object = null;

        File file = new File(AppStorage.getDatasDir(), filename);
        if (!file.exists()) {
            return object;
        }

        try {
            FileInputStream fis = new FileInputStream(file);
            Serializable read = JsonUtil.readObject(fis);
            fis.close();
            object = (T) read;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return object;
    }

    public void clearAppCache() {
        Logger.d("");
        deleteDatabase("");
        deleteDatabase("");
        deleteDatabase("");
        deleteDatabase("");
        deleteDatabase("");
        deleteDatabase("");
        // Passes the current time, so every file in the internal cache directory older than now is
        // removed; the external cache follows only when storage is available, and then the caches
        // that CacheUtil keeps.
        clearCacheFolder(getCacheDir(), System.currentTimeMillis());
        if (NetworkUtil.isExternalStorageAvailable()) {
            clearCacheFolder(StorageUtil.getExternalCacheDir(this), System.currentTimeMillis());
        }
        CacheUtil.clearCache(this);
        CacheUtil.clearMemoryCache();
    }

    /**
     * This getter and the ones after it delegate to the session set in onCreate.
     */
    public boolean isLoggedIn() {
        return session.isLoggedIn();
    }

    public String getUserId2() {
        return session.getUserId();
    }

    public UserInfo getCurrentUser() {
        return session.getUserInfo();
    }

    public int getNetworkMode() {
        return AppUtils.getNetworkType(this);
    }

    /** 0 simplified Chinese; 1 traditional (a Taiwan, Hong Kong, Macau or Hant locale), as TextConverter.convert reads it. */
    public int getLanguageType() {
        java.util.Locale locale = java.util.Locale.getDefault();
        String country = locale.getCountry();
        return "zh".equals(locale.getLanguage()) && ("TW".equals(country) || "HK".equals(country) || "MO".equals(country)
                || locale.toString().contains("Hant")) ? 1 : 0;
    }

    /**
     * Synchronous request; the flag from getFlagValue goes along with the token.
     */
    public MessageList getMessages() {
        String flag = getFlagValue();
        return ApiRequests.fetchMessages(getAccessToken(), flag);
    }

    /**
     * Reduces the network type to a flag: 0 gives "0", and any other value gives "1".
     */
    public String getFlagValue() {
        int networkType = AppUtils.getNetworkType(this);
        String flag = networkType != 0 ? "1" : "0";
        return flag;
    }

    public CommentList getDefaultComments() {
        return ApiRequests.fetchMessageReplies(getAccessToken());
    }

    /**
     * Turns the notice block carried in a server reply into stored counts, notifications and a
     * broadcast. Null entities, and entities without a notice, are ignored.
     */
    public void handleNotices(BaseEntity be) {

        if (be == null) {
            return;
        }

        Notice notices = be.getNotice();

        if (notices == null) {
            return;
        }

        Logger.d("[msg] handle message. " + notices);
        Logger.d("[msg] version=" + MessageStats.getDynamicCount(this));

        // The unread total is recomputed only when the dynamic count is non-zero, and each kind
        // counts only if its preference allows it. Example: 2 replies and 3 praises with both
        // enabled and system messages off give 5, shown in one notification and stored. A total of
        // 0 resets the stored count.
        if (notices.getDynamicCount() != 0) {
            MessageStats.saveDynamicCount(this, notices);
            int unread = 0;
            if (PreferenceStore.isMessageReply(this) && notices.getReplys() != 0) {
                unread += notices.getReplys();
            }
            if (PreferenceStore.isMessagePraise(this) && notices.getDigs() != 0) {
                unread += notices.getDigs();
            }
            if (PreferenceStore.isSupported(this) && notices.getSys() != 0) {
                unread += notices.getSys();
            }
            if (unread != 0) {
                String msg = getString(R.string.xiuxing_notify_content, unread);
                NotificationHelper.showMessageNotification(this, msg);
                MessageStats.saveNoticeCount(this, unread);
                PreferenceStore.setNotifyShow(this, false);
            } else {
                MessageStats.saveNoticeCount(this, 0);
            }
        }

        MessageStats.getFansCount(this);
        // The fan count is stored whenever it is non-zero, but a notification appears only when
        // the fans preference is on.
        if (notices.getFans() != 0) {
            MessageStats.saveFansCount(this, notices);
            if (PreferenceStore.isMessageFans(this) && notices.getFans() != 0) {
                NotificationHelper.showFriendNotification(this, getString(R.string.xiuxing_notify_fans, notices.getFans()));
            }
        }

        // The broadcast goes out for every non-null notice, even when no count changed.
        BroadcastSender.sendNotice(this, notices);
    }

    public CampaignList getUserCampaignList(int limit, int offset, boolean fresh) {
        // The cache key uses the user id, while the request filters by user name; both come from
        // the session.
        String filename = "campaignlist_" + getUserId2() + "_" + limit + "_" + offset;

        CampaignList data = null;

        if (isNetworkAvailable()) {
            if (fresh || isCacheExpired(filename) || (data = readSerializable(filename)) == null) {
                data = ApiRequests.fetchCampaigns(getAccessToken(), limit, getCurrentUser().getUserName(), offset);
                if (data != null) {
                    saveSerializable(data, filename);
                }
                return data;
            }
        }
        if (data == null) {
            data = readSerializable(filename);
        }
        return data;
    }

    /**
     * When fresh is false, any cached list is served with no age check. Otherwise the cached
     * version, or 0 with no cache, is sent with the request. parseEntityIfNewer then saves the
     * reply only when its version differs.
     */
    public void fetchMusicCategories(boolean fresh, SelectionListener<MusicCategoryList> listener) {
        MusicCategoryList data = null;

        if (fresh == false) {
            data = readSerializable(musicCategoryKey);
            if (data != null) {
                if (listener != null) {
                    listener.onItemSelected(data);
                }
                return;
            }
        }

        if (isNetworkAvailable()) {
            int version = 0;
            if (readSerializable(musicCategoryKey) != null) {
                version = ((MusicCategoryList) readSerializable(musicCategoryKey)).getVersion();
            }
            final int finalVersion = version;
            ApiRequests.fetchCategories(version, new EntityCallback<MusicCategoryList>(listener) {
                @Override
                public MusicCategoryList parseEntity(String json) {
                    MusicCategoryList result = parseEntityIfNewer(MusicCategoryList.class, musicCategoryKey, json, finalVersion);
                    // A non-empty list in the reply sets the songke_baoku_new preference to true;
                    // nothing in this class clears it.
                    if (result.getList() != null && result.getList().size() > 0) {
                        Logger.d("songke --> 佛乐宝库有更新");
                        PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).edit()
                                .putBoolean("songke_baoku_new", true).commit();
                    }
                    return result;
                }
            });
        } else {
            // Offline, the listener gets the cached list if there is one, or onItemChanged(-100)
            // if there is not.
            if (listener != null) {
                data = readSerializable(musicCategoryKey);
                if (data == null) {
                    listener.onItemChanged(-100);
                } else {
                    listener.onItemSelected(data);
                }
            }
        }
    }

    /**
     * The versionName of the manifest, "" if it cannot be read.
     */
    public String getVersionName() {
        try {
            return getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * Signs in an account kept by an old version of the app (user id and password in the old
     * prefs) and stores its token as the current login.
     */
    public void loginOldAccount(final String userId, String password, String name, SelectionListener<Bind> callback) {
        ApiRequests.loginOldAccount(userId, password, name, new EntityCallback<Bind>(callback) {
            @Override
            public Bind parseEntity(String json) {
                Bind bind = AppContext.parseEntity(Bind.class, null, json);
                // Uses UserManager.getInstance rather than the session field; onCreate assigned
                // that same instance to session.
                UserManager.getInstance().saveLoginInfo(userId, null, bind.getAccessToken());
                return bind;
            }
        });
    }

    /**
     * Sends the profile fields that are not null: nickname, gender (0/1), birthday, location and
     * signature (description).
     */
    public void updateUserInfo(String nickname, String gender, String birthday, String location,
                               String description, SelectionListener<BaseEntity> callback) {
        ApiRequests.updateUserInfo(getAccessToken(), nickname, gender, birthday, location, description,
                new EntityCallback<BaseEntity>(callback) {
                    @Override
                    public BaseEntity parseEntity(String json) {
                        return AppContext.parseEntity(BaseEntity.class, null, json);
                    }
                });
    }

    /**
     * Both passwords go RSA-encoded, as in login; the answer carries the new token.
     */
    public void changePassword(final String userId, String oldPassword, String newPassword,
                               final SelectionListener<Bind> callback) {
        String encodedOld = null;
        String encodedNew = null;
        try {
            PublicKey key = getPublicKey();
            encodedOld = Base64Codec.encode(RsaCipher.encrypt(oldPassword.getBytes(), key));
            encodedNew = Base64Codec.encode(RsaCipher.encrypt(newPassword.getBytes(), key));
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (encodedOld == null || encodedNew == null) {
            // the key is a hidden string and stays empty
            callback.onItemChanged(-1);
            return;
        }
        ApiRequests.changePassword(getAccessToken(), encodedOld, encodedNew, new EntityCallback<Bind>(callback) {
            @Override
            public Bind parseEntity(String json) {
                Bind bind = AppContext.parseEntity(Bind.class, null, json);
                // An empty token in the reply leaves the stored login unchanged.
                if (!TextUtils.isEmpty(bind.getAccessToken())) {
                    session.saveLoginInfo(userId, null, bind.getAccessToken());
                }
                return bind;
            }
        });
    }

    /**
     * Asks the server to mail a verification link to the address to bind.
     */
    public void sendBindEmail(String email, SelectionListener<BaseEntity> callback) {
        ApiRequests.sendBindEmail(getAccessToken(), email, new EntityCallback<BaseEntity>(callback) {
            @Override
            public BaseEntity parseEntity(String json) {
                return AppContext.parseEntity(BaseEntity.class, null, json);
            }
        });
    }

    /**
     * Names the friend who brought the user to the app (广结善缘); errors 10063 unknown nickname,
     * 10101 not a friend, 10102 merit at its maximum, 10103 already used.
     */
    public void requestFriend(String nickname, SelectionListener<BaseEntity> callback) {
        ApiRequests.requestFriend(getAccessToken(), nickname, new EntityCallback<BaseEntity>(callback) {
            @Override
            public BaseEntity parseEntity(String json) {
                return AppContext.parseEntity(BaseEntity.class, null, json);
            }
        });
    }

    public void saveMusicCategories(MusicCategoryList result) {
        // Writes to the same file that fetchMusicCategories reads, without the version check of
        // parseEntityIfNewer.
        saveSerializable(result, musicCategoryKey);
    }

}
