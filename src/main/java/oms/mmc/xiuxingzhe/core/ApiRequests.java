/*
 * Maps each app action onto a named server method and a flat list of alternating parameter names
 * and values. Every public method builds its address through url(), then hands the request either
 * to call(), which returns at once and leaves the answer to the callback, or to fetch(), which
 * blocks until the answer is parsed into the requested bean. pageOf() turns the page arguments
 * into a page number of at least 1. Several pairs of methods reach the same server method
 * ("reply", "report", "close", "like", "fetchReplies", "followCircle") with the same fields. The
 * class keeps no state of its own.
 */
package oms.mmc.xiuxingzhe.core;

import java.io.File;

import oms.mmc.xiuxingzhe.bean.BaseEntity;
import oms.mmc.xiuxingzhe.bean.CampaignList;
import oms.mmc.xiuxingzhe.bean.CommentList;
import oms.mmc.xiuxingzhe.bean.FriendList;
import oms.mmc.xiuxingzhe.bean.HomeList;
import oms.mmc.xiuxingzhe.bean.ManList;
import oms.mmc.xiuxingzhe.bean.MessageList;
import oms.mmc.xiuxingzhe.bean.PostList;
import oms.mmc.xiuxingzhe.bean.PraiseList;
import oms.mmc.xiuxingzhe.http.BaseData;
import oms.mmc.xiuxingzhe.http.HttpHelper;
import oms.mmc.xiuxingzhe.http.RequestManager;

/**
 * The community server's API ("xxz/<method>" under RequestManager.baseUrl, form POST). Every
 * answer is {status, content}; status 1 is success and content is {version, news, info}.
 * Asynchronous calls hand the BaseData to their callback on the main thread. Synchronous calls
 * (the paged lists, run on a loader thread) return the parsed bean, or null on an error, whose
 * status goes to AppContext.showErrorMessage like the callbacks' errors.
 * Paged lists send "timestamp" (0 for a fresh first page) and "page" (from 1).
 */
public class ApiRequests {

    /**
     * RequestManager.baseUrl is read on every request, so a change to it applies from the next
     * call; for "login" the address is baseUrl followed by "xxz/login".
     */
    static String url(String method) {
        return RequestManager.baseUrl + "xxz/" + method;
    }

    /**
     * Returns as soon as the request is handed to HttpHelper.postAsync; the callback is passed on
     * unchanged and gets the BaseData later. params is laid out as name, value, name, value, as
     * every caller here passes them.
     */
    private static void call(String method, EntityCallback<?> callback, Object... params) {
        HttpHelper.postAsync(url(method), HttpHelper.params(params), callback);
    }

    /**
     * Blocks on HttpHelper.postData, so it must not run on the main thread. The status is checked
     * before anything is parsed: any value other than 1 returns null at once and only queues the
     * error message, so each caller must expect null.
     */
    private static <T extends BaseEntity> T fetch(Class<T> clazz, String method, Object... params) {
        BaseData data = HttpHelper.postData(url(method), HttpHelper.params(params));
        // Final so the anonymous Runnable below can capture it; that Runnable runs later on the
        // main thread, possibly after fetch has already returned.
        final int status = data.getStatus();
        if (status != 1) {
            HttpHelper.runOnMain(new Runnable() {
                @Override
                public void run() {
                    AppContext.showErrorMessage(status);
                }
            });
            return null;
        }
        // Only reached on status 1; entity is final for the same capture reason as status.
        final T entity = AppContext.parseEntity(clazz, null, data.getContent());
        // The notice is queued for the main thread, not run here, so the caller may receive the
        // entity before AppContext.dispatchNotice has seen it.
        HttpHelper.runOnMain(new Runnable() {
            @Override
            public void run() {
                AppContext.dispatchNotice(entity);
            }
        });
        return entity;
    }

    /** The page asked for: the first value when it is set, else the second (at least 1). */
    private static int pageOf(int page, int fallback) {
        // A positive first value wins, else the second, raised to at least 1. Examples: pageOf(3,
        // 1) is 3; pageOf(0, 2) is 2; pageOf(0, 0) and pageOf(-1, -5) are both 1.
        return page > 0 ? page : Math.max(1, fallback);
    }

    // ---- account ----

    public static void login(String account, String password, EntityCallback<?> callback) {
        // Unlike most calls here, no token is sent, only the two credentials.
        call("login", callback, "account", account, "password", password);
    }

    public static void register(String nickname, EntityCallback<?> callback) {
        call("register", callback, "nickname", nickname);
    }

    public static void thirdPartyLogin(String platformId, String openid, EntityCallback<?> callback) {
        // The server field names have no underscores here, "platformid" and "openid"; bindAccount
        // and fetchUserProfile use the same spelling style.
        call("thirdPartyLogin", callback, "platformid", platformId, "openid", openid);
    }

    public static void bindPhone(String token, String password, String phone, EntityCallback<?> callback) {
        call("bindPhone", callback, "token", token, "password", password, "phone", phone);
    }

    public static void bindAccount(String userId, String platformId, String openid, String deviceId,
                                   String systemVersion, EntityCallback<?> callback) {
        // Five values go in the order userid, platformid, openid, device_id, system_version; a
        // caller that swaps two of the String arguments sends them under the wrong names with no
        // error here.
        call("bindAccount", callback, "userid", userId, "platformid", platformId, "openid", openid,
                "device_id", deviceId, "system_version", systemVersion);
    }

    public static void thirdPartyBind(String phone, String flag, EntityCallback<?> callback) {
        call("thirdPartyBind", callback, "phone", phone, "flag", flag);
    }

    public static void recoverPassword(String token, String email, String flag, EntityCallback<?> callback) {
        call("recoverPassword", callback, "token", token, "email", email, "flag", flag);
    }

    public static void checkFirstLogin(String token, EntityCallback<?> callback) {
        call("checkFirstLogin", callback, "token", token);
    }

    public static void submitLawyerAuth(String token, String realname, String speciality, String cert,
                                        String certCode, String reqReason, String adminPhone, File file,
                                        EntityCallback<?> callback) {
        // The File travels in the same parameter list as the strings, under "file"; seven text
        // fields precede it, with cert_code, req_reason and admin_phone spelt with underscores.
        call("submitLawyerAuth", callback, "token", token, "realname", realname, "speciality", speciality,
                "cert", cert, "cert_code", certCode, "req_reason", reqReason, "admin_phone", adminPhone,
                "file", file);
    }

    public static void fetchLawyerAuthState(String token, String applyUserId, EntityCallback<?> callback) {
        call("fetchLawyerAuthState", callback, "token", token, "apply_user_id", applyUserId);
    }

    public static void bindUserInfo(String token, String userId, String accessToken, String adminPhone,
                                    String reason, String umengToken, EntityCallback<?> callback) {
        call("bindUserInfo", callback, "token", token, "user_id", userId, "access_token", accessToken,
                "admin_phone", adminPhone, "reason", reason, "umeng_token", umengToken);
    }

    public static void submitText(String token, String content, EntityCallback<?> callback) {
        call("submitText", callback, "token", token, "content", content);
    }

    public static void requestUserInfo(String account, String code, EntityCallback<?> callback) {
        call("requestUserInfo", callback, "account", account, "code", code);
    }

    public static void fetchHomepage(String token, String username, EntityCallback<?> callback) {
        call("fetchHomepage", callback, "token", token, "username", username);
    }

    public static void fetchUserProfile(String token, String userId, EntityCallback<?> callback) {
        call("fetchUserProfile", callback, "token", token, "userid", userId);
    }

    /** The account of an old version of the app: its user id, password and name. */
    public static void loginOldAccount(String userId, String password, String name, EntityCallback<?> callback) {
        call("loginOldAccount", callback, "userid", userId, "password", password, "name", name);
    }

    /** Only the fields that are not null change. */
    public static void updateUserInfo(String token, String nickname, String gender, String birthday, String location,
                                      String description, EntityCallback<?> callback) {
        call("updateUserInfo", callback, "token", token, "nickname", nickname, "gender", gender,
                "birthday", birthday, "location", location, "description", description);
    }

    public static void changePassword(String token, String oldPassword, String newPassword, EntityCallback<?> callback) {
        // The new password goes under "password" and the current one under "old_password", so
        // swapping the two Java arguments would send them reversed without any error here.
        call("changePassword", callback, "token", token, "old_password", oldPassword, "password", newPassword);
    }

    public static void sendBindEmail(String token, String email, EntityCallback<?> callback) {
        call("sendBindEmail", callback, "token", token, "email", email);
    }

    /** Names the friend who brought the user (by nickname). */
    public static void requestFriend(String token, String nickname, EntityCallback<?> callback) {
        call("requestFriend", callback, "token", token, "nickname", nickname);
    }

    public static void updateAvatar(String token, File avatar, EntityCallback<?> callback) {
        // The avatar File is sent under "file", the same field name publishTopic and
        // publishActivity use for their uploads.
        call("updateAvatar", callback, "token", token, "file", avatar);
    }

    // ---- posts ----

    public static PostList fetchTopicList(int timestamp, String token, int circleId, String username, int page) {
        // Blocking form of the list; timestamp comes first in the signature but is sent after
        // username, and a page of 0 or less becomes 1.
        return fetch(PostList.class, "fetchTopicList", "token", token, "circle_id", circleId,
                "username", username, "timestamp", timestamp, "page", pageOf(page, 1));
    }

    /**
     * Sends exactly the same fields as fetchTopicList but through call(), so the answer goes to
     * the callback instead of being parsed into a PostList here.
     */
    public static void fetchTopicListAsync(int timestamp, String token, int circleId, String username, int page,
                                           EntityCallback<?> callback) {
        call("fetchTopicList", callback, "token", token, "circle_id", circleId, "username", username,
                "timestamp", timestamp, "page", pageOf(page, 1));
    }

    public static void fetchTopicDetail(String token, int postId, EntityCallback<?> callback) {
        call("fetchTopicDetail", callback, "token", token, "id", postId);
    }

    /** id: a post, a campaign or a comment (its thread); the page is filter when set. */
    public static CommentList fetchTopicReplies(String token, int page, int id, int filter) {
        // Sent to "fetchReplies", the server method fetchActivityReplies also uses. The page is
        // pageOf(filter, page): filter 3 with page 1 asks for page 3, filter 0 with page 2 asks
        // for page 2, and both 0 ask for page 1.
        return fetch(CommentList.class, "fetchReplies", "token", token, "id", id, "page", pageOf(filter, page));
    }

    public static PraiseList fetchTopicPraises(String token, int postId, int page) {
        return fetch(PraiseList.class, "fetchTopicPraises", "token", token, "id", postId, "page", pageOf(page, 1));
    }

    public static PostList fetchFavorites(String token, int page) {
        return fetch(PostList.class, "fetchFavorites", "token", token, "page", pageOf(page, 1));
    }

    public static PostList searchPosts(int timestamp, String token, String keywords, int page) {
        // Same paging rule as fetchTopicList: timestamp is sent as passed and a page below 1
        // becomes 1.
        return fetch(PostList.class, "searchPosts", "token", token, "keywords", keywords,
                "timestamp", timestamp, "page", pageOf(page, 1));
    }

    public static void publishTopic(String token, int circleId, String title, String content, int asker,
                                    File zip, EntityCallback<?> callback) {
        // The attachment is a single zip File under "file"; asker is sent as an int alongside the
        // title and content.
        call("publishTopic", callback, "token", token, "circle_id", circleId, "title", title,
                "content", content, "asker", asker, "file", zip);
    }

    public static void replyTopic(String token, int topicId, int commentId, String text, EntityCallback<?> callback) {
        // Posts to "reply" with the same fields as replyCampaign; topicId goes under "id" and
        // commentId under "comment_id".
        call("reply", callback, "token", token, "id", topicId, "comment_id", commentId, "content", text);
    }

    public static void deleteComment(String token, int type, int commentId, EntityCallback<?> callback) {
        call("deleteComment", callback, "token", token, "type", type, "comment_id", commentId);
    }

    public static void reportTopic(String token, int topicId, String reason, EntityCallback<?> callback) {
        // Same "report" method and fields as reportActivity; the request carries only the id and
        // reason, nothing that marks the id as a post.
        call("report", callback, "token", token, "id", topicId, "reason", reason);
    }

    public static void closeTopic(String token, int topicId, EntityCallback<?> callback) {
        // Same "close" method and fields as closeActivity.
        call("close", callback, "token", token, "id", topicId);
    }

    public static void likeTopic(String token, int topicId, int isLike, EntityCallback<?> callback) {
        // isLike is sent under "like"; the "like" method and fields are shared with likeActivity.
        call("like", callback, "token", token, "id", topicId, "like", isLike);
    }

    /** isFavorite 1 adds the post to the favourites, 0 removes it. */
    public static void toggleFavorite(String token, int topicId, int isFavorite, EntityCallback<?> callback) {
        call("toggleFavorite", callback, "token", token, "id", topicId, "favorite", isFavorite);
    }

    public static CommentList fetchMessageReplies(String token) {
        // Sends only the token, no page or timestamp; like every fetch() caller it gets null when
        // the status is not 1.
        return fetch(CommentList.class, "fetchMessageReplies", "token", token);
    }

    // ---- campaigns ----

    public static CampaignList fetchCampaigns(String token, int timestamp, String username, int page) {
        // The signature order is token, timestamp, username, page, unlike fetchTopicList where
        // timestamp comes first.
        return fetch(CampaignList.class, "fetchCampaigns", "token", token, "username", username,
                "timestamp", timestamp, "page", pageOf(page, 1));
    }

    public static void fetchActivityDetail(String token, int id, EntityCallback<?> callback) {
        call("fetchActivityDetail", callback, "token", token, "id", id);
    }

    /** AppContext passes the timestamp as offset and the page as filter. */
    public static CommentList fetchActivityReplies(String token, int offset, int id, int limit, int filter) {
        // Reaches the same "fetchReplies" method as fetchTopicReplies but with page pageOf(filter,
        // 1): filter 2 asks for page 2, filter 0 or less asks for page 1.
        return fetch(CommentList.class, "fetchReplies", "token", token, "id", id, "page", pageOf(filter, 1));
    }

    public static void replyCampaign(String token, int id, int commentId, String text, EntityCallback<?> callback) {
        // Identical request to replyTopic: "reply" with id, comment_id and content.
        call("reply", callback, "token", token, "id", id, "comment_id", commentId, "content", text);
    }

    public static void publishActivity(String token, File img, String title, String content, String address,
                                       int start, int end, int price, int style, EntityCallback<?> callback) {
        // Times go as ints under "begintime" and "endtime"; price and style are sent only here,
        // while updateActivity sends repeat instead.
        call("publishActivity", callback, "token", token, "file", img, "title", title, "content", content,
                "address", address, "begintime", start, "endtime", end, "price", price, "style", style);
    }

    public static void updateActivity(String token, int id, File img, String title, String content, String address,
                                      int start, int end, int repeat, EntityCallback<?> callback) {
        // Carries the campaign id and a repeat field but no price or style, unlike
        // publishActivity.
        call("updateActivity", callback, "token", token, "id", id, "file", img, "title", title,
                "content", content, "address", address, "begintime", start, "endtime", end, "repeat", repeat);
    }

    public static void joinActivity(String token, int num, int id, EntityCallback<?> callback) {
        call("joinActivity", callback, "token", token, "num", num, "id", id);
    }

    public static void reportActivity(String token, int id, String reason, EntityCallback<?> callback) {
        call("report", callback, "token", token, "id", id, "reason", reason);
    }

    public static void closeActivity(String token, int id, EntityCallback<?> callback) {
        call("close", callback, "token", token, "id", id);
    }

    public static void likeActivity(String token, int id, int isLike, EntityCallback<?> callback) {
        call("like", callback, "token", token, "id", id, "like", isLike);
    }

    // ---- people, circles, home, messages ----

    public static FriendList fetchFans(String token, int timestamp, String username, int page) {
        // Same paging fields as the other people lists: username, timestamp and a page of at least
        // 1.
        return fetch(FriendList.class, "fetchFans", "token", token, "username", username,
                "timestamp", timestamp, "page", pageOf(page, 1));
    }

    public static FriendList fetchFollowList(String token, int timestamp, String username, int page) {
        return fetch(FriendList.class, "fetchFollowList", "token", token, "username", username,
                "timestamp", timestamp, "page", pageOf(page, 1));
    }

    public static FriendList fetchRecommendUsers(String token, int timestamp, String username, int page) {
        return fetch(FriendList.class, "fetchRecommendUsers", "token", token, "username", username,
                "timestamp", timestamp, "page", pageOf(page, 1));
    }

    public static FriendList searchFriends(String token, String keywords, int timestamp, int page) {
        // Here keywords come before timestamp in the signature, the reverse of searchPosts, so
        // positional callers must follow this order.
        return fetch(FriendList.class, "searchFriends", "token", token, "keywords", keywords,
                "timestamp", timestamp, "page", pageOf(page, 1));
    }

    public static void followUser(String token, String username, int isFollow, EntityCallback<?> callback) {
        call("followUser", callback, "token", token, "username", username, "follow", isFollow);
    }

    /** Circle 0 answers the list of circles, any other id that circle with its top posts. */
    public static void fetchCircleInfo(String token, int circleId, EntityCallback<?> callback) {
        call("fetchCircleInfo", callback, "token", token, "circle_id", circleId);
    }

    public static void followCircle(String token, int circleId, int isFollow, EntityCallback<?> callback) {
        // Same request as updateCircleFollow; isFollow goes under "follow".
        call("followCircle", callback, "token", token, "circle_id", circleId, "follow", isFollow);
    }

    public static void updateCircleFollow(String token, int circleId, int action, EntityCallback<?> callback) {
        // Sends the "followCircle" method with action under "follow", so it differs from
        // followCircle only in the parameter's Java name.
        call("followCircle", callback, "token", token, "circle_id", circleId, "follow", action);
    }

    /** AppContext passes the timestamp as tab and the page as limit. */
    public static HomeList fetchHome(String token, int tab, int limit) {
        // With limit 0 the request asks for page 1; tab is sent under "timestamp" unchanged.
        return fetch(HomeList.class, "fetchHome", "token", token, "timestamp", tab, "page", pageOf(limit, 1));
    }

    public static ManList findPeople(String token, String key) {
        // The search key goes under "keywords", the same field searchPosts and searchFriends use,
        // and no page or timestamp is sent.
        return fetch(ManList.class, "findPeople", "token", token, "keywords", key);
    }

    public static MessageList fetchMessages(String token, String flag) {
        // flag is passed through as a string, with no page or timestamp.
        return fetch(MessageList.class, "fetchMessages", "token", token, "flag", flag);
    }

    public static void fetchLatestMessage(String token, EntityCallback<?> callback) {
        call("fetchLatestMessage", callback, "token", token);
    }

    // ---- health, merit, music ----

    public static void fetchBadgeInfo(String token, String username, EntityCallback<?> callback) {
        call("fetchBadgeInfo", callback, "token", token, "username", username);
    }

    public static void fetchMoodSummary(String token, EntityCallback<?> callback) {
        call("fetchMoodSummary", callback, "token", token);
    }

    public static void fetchCharitySummary(String token, EntityCallback<?> callback) {
        call("fetchCharitySummary", callback, "token", token);
    }

    public static void fetchLessonSummary(String token, EntityCallback<?> callback) {
        call("fetchLessonSummary", callback, "token", token);
    }

    public static void fetchScoreSummary(String token, EntityCallback<?> callback) {
        call("fetchScoreSummary", callback, "token", token);
    }

    public static void fetchRank(String token, EntityCallback<?> callback) {
        call("fetchRank", callback, "token", token);
    }

    public static void fetchTodayInfo(String token, EntityCallback<?> callback) {
        call("fetchTodayInfo", callback, "token", token);
    }

    public static void fetchTodayLesson(String token, EntityCallback<?> callback) {
        call("fetchTodayLesson", callback, "token", token);
    }

    /** selections: Base64 of the answers "a&b&…". */
    public static void submitTestResult(String token, String selections, EntityCallback<?> callback) {
        // The already encoded string is sent under "answers"; no encoding happens here.
        call("submitTestResult", callback, "token", token, "answers", selections);
    }

    public static void postMood(String token, int mood, EntityCallback<?> callback) {
        call("postMood", callback, "token", token, "mood", mood);
    }

    public static void postCharity(String token, int charity, EntityCallback<?> callback) {
        call("postCharity", callback, "token", token, "charity", charity);
    }

    /** action: "sit", "listen", "read", "donate", "broadcast", "share.topic" or an offering sku. */
    public static void addMerit(String token, String action, int merit, EntityCallback<?> callback) {
        // merit is sent as an int beside the action string; nothing here checks the action against
        // the listed values.
        call("addMerit", callback, "token", token, "action", action, "merit", merit);
    }

    public static void fetchCategories(int version, EntityCallback<?> callback) {
        // The only call here without a token; the version int is the sole field.
        call("fetchCategories", callback, "version", version);
    }
}
