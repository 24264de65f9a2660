// Stand-in server (see Server): the community API "xxz/<method>" that ApiRequests calls. Answers
// {status, content:{version, news, info}}; an unknown token gives 10061.
package server;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import server.Server.Request;
import server.Store.Campaign;
import server.Store.Circle;
import server.Store.Comment;
import server.Store.Day;
import server.Store.Item;
import server.Store.Post;
import server.Store.User;

import static server.Server.Json.obj;
import static server.Store.err;
import static server.Store.ok;

/**
 * Serves every community API method from one static dispatcher: handle resolves the caller from
 * the token, switches on the method name, reads and mutates the shared in-memory Store (users,
 * posts, campaigns, comments, circles, per-day records), and wraps results with ok or err; the
 * private helpers below build health rows, friend lists, newest-first copies and zip attachments
 * for it.
 */
class Community {

    /** Calls open to guests; the others need a known token. */
    private static final List<String> OPEN = java.util.Arrays.asList("login", "loginOldAccount", "register", "thirdPartyLogin",
            "bindAccount", "thirdPartyBind", "recoverPassword", "requestUserInfo", "fetchHomepage", "fetchTopicList", "fetchTopicDetail",
            "fetchReplies", "fetchTopicPraises", "searchPosts", "fetchCampaigns", "fetchActivityDetail", "fetchFans",
            "fetchFollowList", "fetchRecommendUsers", "searchFriends", "fetchCircleInfo", "fetchHome", "findPeople",
            "fetchBadgeInfo", "fetchCategories");

    /** Words a published post or campaign may not hold (status 10065). */
    private static final String[] FORBIDDEN = {"赌博", "诈骗", "色情"};

    /**
     * Plain substring test: the first text holding any listed word gives true, so ("标题", "…赌博…")
     * is caught on the second text; texts are checked as given, untrimmed.
     */
    private static boolean forbidden(String... texts) {
        for (String text : texts) {
            for (String word : FORBIDDEN) {
                if (text.contains(word)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * A caller is a guest (me null) only when the token is empty and the method is in OPEN; an
     * unknown non-empty token gives 10061 even for "login", and guest calls reach the open cases
     * with me null, which is passed on to ok and the Store builders.
     */
    static Map<String, Object> handle(Request req, String method) throws IOException {
        String token = req.get("token");
        User me = Store.tokens.get(token);
        if (me == null && (!token.isEmpty() || !OPEN.contains(method))) {
            return err(10061);
        }
        // One timestamp per request, used for like times, feedback entries, file names and the
        // campaign deadline checks against begin and end.
        int now = Store.now();
        switch (method) {
            // ---- account ----
            case "login": {
                // An empty stored password counts as no password, so an account without one gives
                // 10064 whatever is sent; the answer is made for u, not for the guest caller.
                User u = Store.userByAccount(req.get("account"));
                if (u == null) {
                    return err(10063);
                }
                if (u.password.isEmpty() || !u.password.equals(req.get("password"))) {
                    return err(10064);
                }
                return ok(u, Store.loginInfo(u, false));
            }
            case "loginOldAccount": {
                // Same account and password rules as "login", but the answer carries only a fresh
                // token instead of the full login info.
                User u = Store.userByAccount(req.get("userid"));
                if (u == null) {
                    return err(10063);
                }
                return !u.password.isEmpty() && u.password.equals(req.get("password"))
                        ? ok(u, obj("token", Store.login(u))) : err(10064);
            }
            case "updateUserInfo": {
                // Only the fields sent are changed; a nickname that trims to empty gives 10070,
                // and one that userByAccount resolves to another user gives 10066; gender,
                // location and description take the sent value even when empty.
                String nickname = req.params.get("nickname");
                if (nickname != null) {
                    User other = Store.userByAccount(nickname.trim());
                    if (nickname.trim().isEmpty()) {
                        return err(10070);
                    }
                    if (other != null && other != me) {
                        return err(10066);
                    }
                    me.nickname = nickname.trim();
                }
                if (req.params.containsKey("gender")) {
                    me.gender = req.getInt("gender");
                }
                if (req.params.containsKey("location")) {
                    me.location = req.get("location");
                }
                if (req.params.containsKey("description")) {
                    me.description = req.get("description");
                }
                return ok(me, Store.user(me, me));
            }
            case "changePassword":
                // The old password must match exactly; a new token is issued from Store.login
                // after the change.
                if (!me.password.equals(req.get("old_password"))) {
                    return err(10064);
                }
                me.password = req.get("password");
                return ok(me, obj("token", Store.login(me)));
            case "sendBindEmail": {
                String email = req.get("email").trim();
                if (!email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) {
                    return err(10022);
                }
                User other = Store.userByAccount(email);
                if (other != null && other != me) {
                    return err(10069);
                }
                me.email = email;
                me.emailVerified = false;
                Store.message(me, null, 5, 2, "绑定邮箱", "验证邮件已发往 " + email);
                return ok(me, obj());
            }
            case "requestFriend": {
                // Every user is checked and a later nickname match overwrites an earlier one, so
                // with duplicate nicknames the last user in Store.users is taken.
                User friend = null;
                for (User u : Store.users) {
                    friend = u.nickname.equals(req.get("nickname").trim()) ? u : friend;
                }
                if (friend == null) {
                    return err(10063);
                }
                if (me.referrer != null) {
                    return err(10103);
                }
                if (friend == me || !me.follows.contains(friend) && !me.fans.contains(friend)) {
                    return err(10101);
                }
                if (friend.referrals >= 10) {
                    return err(10102);
                }
                me.referrer = friend;
                friend.referrals++;
                // Both sides get 0 practice and 10 merit, in the argument order gain(user,
                // practice, merit) that addMerit also uses.
                Store.gain(friend, 0, 10);
                Store.gain(me, 0, 10);
                Store.message(friend, me, 5, 0, "广结善缘", me.nickname + "说是你带来的善缘");
                return ok(me, obj());
            }
            case "register": {
                // A nickname is 1 to 20 characters after trimming and must not resolve through
                // userByAccount; the new user gets the first-login info (true).
                String nickname = req.get("nickname").trim();
                if (nickname.isEmpty() || nickname.length() > 20) {
                    return err(10070);
                }
                if (Store.userByAccount(nickname) != null) {
                    return err(10066);
                }
                User u = Store.newUser(nickname, null);
                return ok(u, Store.loginInfo(u, true));
            }
            case "thirdPartyLogin": {
                String type = req.get("platformid"), openid = req.get("openid");
                if (openid.isEmpty()) {
                    return err(10021);
                }
                // An unknown platform identity creates a user named from the openid's hashCode
                // modulo 10000, which in Java keeps the hash's sign, so the name can end in a
                // negative number such as "善信-1234".
                User u = Store.userByIdentity(type, openid);
                boolean isNew = u == null;
                if (isNew) {
                    u = Store.newUser("善信" + openid.hashCode() % 10000, null);
                    u.identities.put(type, openid);
                }
                return ok(u, Store.loginInfo(u, isNew));
            }
            case "bindPhone":
                // Password and phone are stored as sent, with no check, and a new token is
                // returned.
                me.password = req.get("password");
                me.phone = req.get("phone");
                return ok(me, obj("token", Store.login(me)));
            case "bindAccount": {
                // Looks the account up by username; an identity already bound to a different user
                // gives -11, while binding it again to the same user is accepted; put replaces any
                // earlier openid of that platform.
                User u = Store.userByName(req.get("userid"));
                if (u == null) {
                    return err(10063);
                }
                User other = Store.userByIdentity(req.get("platformid"), req.get("openid"));
                if (other != null && other != u) {
                    return err(-11);
                }
                u.identities.put(req.get("platformid"), req.get("openid"));
                return ok(u, obj("token", Store.login(u)));
            }
            case "thirdPartyBind":
                // Only tells whether the phone is free: -11 when an account resolves from it,
                // otherwise an empty success with no user.
                return Store.userByAccount(req.get("phone")) != null ? err(-11) : ok(null, obj());
            case "recoverPassword": {
                // The account needs a stored email, else 10068; the message goes to that account
                // while the answer is made for the caller, who may be a guest.
                User u = Store.userByAccount(req.get("email"));
                if (u == null || u.email.isEmpty()) {
                    return err(10068);
                }
                Store.message(u, null, 5, 1, "找回密码", "重设密码的邮件已发往 " + u.email);
                return ok(me, obj());
            }
            case "checkFirstLogin":
                // Gives 10090 until submitTestResult has set tested.
                return me.tested ? ok(me, obj()) : err(10090);
            case "submitLawyerAuth":
                // An empty realname gives 10021; otherwise it is kept in mage and the application
                // flag set, which turns fetchLawyerAuthState from 10091 to success.
                if (req.get("realname").isEmpty()) {
                    return err(10021);
                }
                me.authApplied = true;
                me.mage = req.get("realname");
                Store.message(me, null, 5, 4, "法师认证", "认证申请已提交，等待审核");
                return ok(me, obj());
            case "fetchLawyerAuthState":
                return me.authApplied ? ok(me, obj()) : err(10091);
            case "bindUserInfo":
            case "submitText":
                // Both methods only record the whole parameter map as text in Portal.feedback.
                Portal.feedback.add(obj("username", me.username, "content", req.params.toString(), "time", now));
                return ok(me, obj());
            case "requestUserInfo": {
                User u = Store.userByAccount(req.get("account"));
                if (u == null) {
                    return err(10063);
                }
                // The sent code is compared with the code stored under the user's phone; when none
                // is stored the lookup yields null, equals fails and the answer is 10067.
                if (!req.get("code").equals(Store.codes.get(u.phone))) {
                    return err(10067);
                }
                return ok(u, Store.user(u, u));
            }
            case "fetchHomepage": {
                User u = Store.userByName(req.get("username"));
                return u == null ? err(10063) : ok(me, Store.user(u, me));
            }
            case "fetchUserProfile":
                return ok(me, Store.user(me, me));
            case "updateAvatar": {
                // The upload part must be named "file" and non-empty (10041); thumb and original
                // share one stored url and one md5, and the path repeats if the same user uploads
                // twice within one value of now.
                byte[] image = req.files.get("file");
                if (image == null || image.length == 0) {
                    return err(10041);
                }
                String url = Server.Files.put(req, "avatar/" + me.id + "_" + now + ".jpg", image);
                me.thumb = url;
                me.ori = url;
                String md5 = md5(image);
                return ok(me, obj("thumb_url", url, "ori_url", url, "md5", md5, "ori_md5", md5));
            }

            // ---- posts ----
            case "fetchTopicList": {
                // A circle_id of 0 or less and an empty username each disable that filter; a
                // positive timestamp keeps only posts at or before it, so later pages can be read
                // against the first page's time.
                int circle = req.getInt("circle_id"), ts = req.getInt("timestamp");
                String username = req.get("username");
                List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
                for (Post p : newest(Store.posts)) {
                    // With a circle filter, posts without a circle are left out; closed posts are
                    // never listed.
                    if (!p.closed && (circle <= 0 || p.circle != null && p.circle.id == circle)
                            && (username.isEmpty() || p.author.username.equals(username)) && (ts <= 0 || p.time <= ts)) {
                        list.add(Store.post(p, me));
                    }
                }
                return ok(me, Store.page(list, req.getInt("page"), ts));
            }
            case "fetchTopicDetail": {
                Object o = Store.objects.get(req.getInt("id"));
                if (!(o instanceof Post) || ((Post) o).closed) {
                    return err(10003);
                }
                ((Post) o).views++;
                return ok(me, Store.post((Post) o, me));
            }
            case "fetchReplies": {
                int id = req.getInt("id");
                Object target = Store.objects.get(id);
                if (target == null) {
                    return err(10003);
                }
                // A comment id returns that comment's direct replies in stored order; any other
                // object returns its top-level comments newest first.
                boolean thread = target instanceof Comment;
                List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
                for (Comment c : thread ? Store.comments : newest(Store.comments)) {
                    if (thread ? c.parentId == id : c.objectId == id && c.parentId == 0) {
                        list.add(Store.comment(c, me));
                    }
                }
                return ok(me, Store.page(list, req.getInt("page"), 0));
            }
            case "fetchTopicPraises": {
                Object o = Store.objects.get(req.getInt("id"));
                if (!(o instanceof Item)) {
                    return err(10003);
                }
                return ok(me, Store.page(Store.praises((Item) o), req.getInt("page"), 0));
            }
            case "fetchFavorites": {
                List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
                // The copy is reversed so that, when me.favorites keeps insertion order, the
                // latest favorite comes first.
                List<Post> favorites = new ArrayList<Post>(me.favorites);
                Collections.reverse(favorites);
                for (Post p : favorites) {
                    list.add(Store.post(p, me));
                }
                return ok(me, Store.page(list, req.getInt("page"), 0));
            }
            case "searchPosts": {
                String kw = req.get("keywords");
                int ts = req.getInt("timestamp");
                List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
                for (Post p : newest(Store.posts)) {
                    // contains("") is true, so an empty keyword matches every open post.
                    if (!p.closed && (p.title.contains(kw) || p.detail.contains(kw)) && (ts <= 0 || p.time <= ts)) {
                        list.add(Store.post(p, me));
                    }
                }
                return ok(me, Store.page(list, req.getInt("page"), ts));
            }
            case "publishTopic": {
                // Content is trimmed and must be non-empty (10021); the forbidden check covers the
                // content and the untrimmed title.
                String content = req.get("content").trim();
                if (content.isEmpty()) {
                    return err(10021);
                }
                if (forbidden(content, req.get("title"))) {
                    return err(10065);
                }
                // An unknown circle_id leaves circle null, giving a post outside any circle rather
                // than an error.
                Circle circle = null;
                for (Circle c : Store.circles) {
                    if (c.id == req.getInt("circle_id")) {
                        circle = c;
                    }
                }
                Post p = Store.newPost(me, circle, req.get("title"), content);
                // Runs after newPost because the attachment paths use the post's id; publishing
                // then gives 5 practice and 2 merit.
                unzipImages(req, p);
                Store.gain(me, 5, 2);
                return ok(me, obj("topic_id", p.id));
            }
            case "reply": {
                Object target = Store.objects.get(req.getInt("id"));
                Object parent = Store.objects.get(req.getInt("comment_id"));
                String text = req.get("content").trim();
                // A target that is not an Item gives 10003, an empty text on a valid target 10021,
                // and a closed campaign 10074 while a closed post gives 10003.
                if (!(target instanceof Item) || text.isEmpty()) {
                    return err(target instanceof Item ? 10021 : 10003);
                }
                if (((Item) target).closed) {
                    return err(target instanceof Campaign ? 10074 : 10003);
                }
                Comment c = new Comment();
                // Ids come from the shared Store.nextId counter, so a comment id never equals any
                // other object's id in Store.objects.
                c.id = ++Store.nextId;
                c.author = me;
                c.detail = text;
                c.objectId = ((Item) target).id;
                // A comment_id that names no comment makes a top-level reply.
                c.parentId = parent instanceof Comment ? ((Comment) parent).id : 0;
                Store.comments.add(c);
                Store.objects.put(c.id, c);
                ((Item) target).replys++;
                // The author of the comment replied to, or else the item's author, is notified,
                // unless that is the replier; type 4 for campaigns, 3 otherwise.
                User owner = parent instanceof Comment ? ((Comment) parent).author : ((Item) target).author;
                if (owner != me) {
                    Store.message(owner, me, target instanceof Campaign ? 4 : 3, 0, ((Item) target).title, text);
                }
                return ok(me, obj("comment_id", c.id));
            }
            case "deleteComment": {
                Object o = Store.objects.get(req.getInt("comment_id"));
                if (!(o instanceof Comment)) {
                    return err(10003);
                }
                Comment c = (Comment) o;
                Item target = (Item) Store.objects.get(c.objectId);
                // The comment's author or the item's author may delete; others get -3.
                if (c.author != me && target.author != me) {
                    return err(-3);
                }
                // Removes the comment and each comment whose parentId is its id, taking each out
                // of Store.objects and lowering the item's reply count once per removal.
                for (Iterator<Comment> it = Store.comments.iterator(); it.hasNext(); ) {
                    Comment x = it.next();
                    if (x == c || x.parentId == c.id) {
                        it.remove();
                        Store.objects.remove(x.id);
                        target.replys--;
                    }
                }
                return ok(me, obj());
            }
            case "report": {
                // Only an existing Item can be reported; the report lands in Portal.feedback with
                // the reason.
                if (!(Store.objects.get(req.getInt("id")) instanceof Item)) {
                    return err(10003);
                }
                Portal.feedback.add(obj("username", me.username, "report", req.getInt("id"), "content", req.get("reason"), "time", now));
                return ok(me, obj());
            }
            case "close": {
                Object o = Store.objects.get(req.getInt("id"));
                if (!(o instanceof Item)) {
                    return err(10003);
                }
                // Only the author closes; a stranger gets 10076 on a campaign and -3 on a post.
                // Closed items drop out of the lists that filter on closed.
                if (((Item) o).author != me) {
                    return err(o instanceof Campaign ? 10076 : -3);
                }
                ((Item) o).closed = true;
                return ok(me, obj());
            }
            case "like": {
                Object o = Store.objects.get(req.getInt("id"));
                if (!(o instanceof Item)) {
                    return err(10003);
                }
                Item item = (Item) o;
                // like=1 adds the user or refreshes the like time; the author hears of it only on
                // a first like and never of their own; any other value removes the like.
                if (req.getInt("like") == 1) {
                    if (!item.diggers.containsKey(me) && item.author != me) {
                        Store.message(item.author, me, o instanceof Campaign ? 2 : 1, 0, item.title, "赞了你", item.id);
                    }
                    item.diggers.put(me, now);
                } else {
                    item.diggers.remove(me);
                }
                return ok(me, obj("digs", item.diggers.size(), "isDig", item.diggers.containsKey(me) ? 1 : 0,
                        "digsInfo", Store.praises(item)));
            }
            case "toggleFavorite": {
                Object o = Store.objects.get(req.getInt("id"));
                if (!(o instanceof Post)) {
                    return err(10003);
                }
                Post p = (Post) o;
                // favorite=1 links both sides, any other value unlinks them; counts are read back
                // from favoredBy.
                if (req.getInt("favorite") == 1) {
                    me.favorites.add(p);
                    p.favoredBy.add(me);
                } else {
                    me.favorites.remove(p);
                    p.favoredBy.remove(me);
                }
                return ok(me, obj("collections", p.favoredBy.size(), "isCollection", p.favoredBy.contains(me) ? 1 : 0));
            }
            case "fetchMessageReplies": {
                List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
                for (Comment c : newest(Store.comments)) {
                    Object parent = c.parentId > 0 ? Store.objects.get(c.parentId) : Store.objects.get(c.objectId);
                    // Lists replies by others to my items or comments; repliesHanded.add is false
                    // for a reply already returned, so each one appears in only one call.
                    if (c.author != me && parent instanceof Item && ((Item) parent).author == me && me.repliesHanded.add(c)) {
                        list.add(Store.comment(c, me));
                    }
                }
                // Clears the reply badge counter and returns everything as page 1.
                me.news[1] = 0;
                return ok(me, Store.page(list, 1, 0));
            }

            // ---- campaigns ----
            case "fetchCampaigns": {
                String username = req.get("username");
                int ts = req.getInt("timestamp");
                List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
                for (Campaign a : newest(Store.campaigns)) {
                    // A non-empty username keeps campaigns it authored or joined; the lookup runs
                    // once per campaign, and an unknown name yields null, so only authorship can
                    // match.
                    boolean mine = username.isEmpty() || a.author.username.equals(username)
                            || a.joiners.contains(Store.userByName(username));
                    // Secret campaigns (secrecy 1) are listed only to their author and joiners.
                    if (mine && (ts <= 0 || a.time <= ts) && (a.secrecy == 0 || a.author == me || a.joiners.contains(me))) {
                        list.add(Store.campaign(a, me));
                    }
                }
                return ok(me, Store.page(list, req.getInt("page"), ts));
            }
            case "fetchActivityDetail": {
                Object o = Store.objects.get(req.getInt("id"));
                // Looks up by id alone, with no secrecy check; anything but a campaign gives
                // 10071.
                return o instanceof Campaign ? ok(me, Store.campaign((Campaign) o, me)) : err(10071);
            }
            case "publishActivity":
            case "updateActivity": {
                Campaign a;
                // An update needs the author (10076) and an open campaign (10074) and reads
                // secrecy from "repeat"; a new campaign takes catType from "style" and secrecy
                // from "price", 2 meaning 2 or secret.
                if (method.equals("updateActivity")) {
                    Object o = Store.objects.get(req.getInt("id"));
                    if (!(o instanceof Campaign)) {
                        return err(10071);
                    }
                    a = (Campaign) o;
                    if (a.author != me) {
                        return err(10076);
                    }
                    if (a.closed) {
                        return err(10074);
                    }
                    a.secrecy = req.getInt("repeat") == 2 ? 1 : 0;
                } else {
                    a = new Campaign();
                    a.author = me;
                    a.catType = req.getInt("style") == 2 ? 2 : 1;
                    a.secrecy = req.getInt("price") == 2 ? 1 : 0;
                }
                int begin = req.getInt("begintime"), end = req.getInt("endtime");
                // end must exceed begin: begin 1000 with end 1000 gives 10021; the forbidden check
                // covers title, content and address, and an end before now gives 10073.
                if (req.get("title").trim().isEmpty() || end <= begin) {
                    return err(10021);
                }
                if (forbidden(req.get("title"), req.get("content"), req.get("address"))) {
                    return err(10065);
                }
                if (end < now) {
                    return err(10073);
                }
                a.title = req.get("title").trim();
                a.detail = req.get("content");
                a.location = req.get("address");
                a.begin = begin;
                a.end = end;
                // An id of 0 marks a new campaign: it is numbered, registered and joined by its
                // author.
                if (a.id == 0) {
                    a.id = ++Store.nextId;
                    Store.campaigns.add(a);
                    Store.objects.put(a.id, a);
                    a.joiners.add(me);
                }
                // Attachments are replaced only when a new zip is sent; an update without one
                // keeps the old pictures.
                if (req.files.containsKey("file")) {
                    a.attachments.clear();
                    unzipImages(req, a);
                }
                return ok(me, obj("ac_id", a.id));
            }
            case "joinActivity": {
                // The screens pass (campaign id, state) in either order: the campaign is the value
                // that names one (ids start above 1000), the state (1 join, 0 quit) the other.
                int id = req.getInt("id"), state = req.getInt("num");
                // Example: id=1 and num=1005, where 1 names no campaign, become id 1005 and state
                // 1.
                if (!(Store.objects.get(id) instanceof Campaign)) {
                    int t = id;
                    id = state;
                    state = t;
                }
                Object o = Store.objects.get(id);
                if (!(o instanceof Campaign)) {
                    return err(10071);
                }
                Campaign a = (Campaign) o;
                if (a.closed) {
                    return err(10074);
                }
                // Closed and ended campaigns are checked before the state, so quitting them is
                // refused too.
                if (a.end < now) {
                    return err(10073);
                }
                if (state == 1) {
                    // add returns false for a member already in, which gives 10075; any state
                    // other than 1 leaves.
                    if (!a.joiners.add(me)) {
                        return err(10075);
                    }
                    if (a.author != me) {
                        Store.message(a.author, me, 2, 0, a.title, "加入了共修", a.id);
                    }
                } else {
                    a.joiners.remove(me);
                }
                return ok(me, obj("joins", a.joiners.size(), "is_join", a.joiners.contains(me) ? 1 : 0));
            }

            // ---- people, circles, home, messages ----
            case "fetchFans":
            case "fetchFollowList": {
                // An empty username means the caller; a guest with an empty username therefore
                // gets 10063.
                User u = req.get("username").isEmpty() ? me : Store.userByName(req.get("username"));
                if (u == null) {
                    return err(10063);
                }
                List<User> people = new ArrayList<User>(method.equals("fetchFans") ? u.fans : u.follows);
                Collections.reverse(people);
                // Reading one's own fans clears the new-fan counter; reading another's lists
                // leaves it.
                if (u == me && method.equals("fetchFans")) {
                    me.news[2] = 0;
                }
                return ok(me, Store.page(friends(people, me), req.getInt("page"), req.getInt("timestamp")));
            }
            case "fetchRecommendUsers": {
                List<User> people = new ArrayList<User>();
                for (User u : Store.users) {
                    if (u != me && (me == null || !me.follows.contains(u))) {
                        people.add(u);
                    }
                }
                // Sorted by fan count, most first; Collections.sort is stable, so ties keep
                // Store.users order.
                Collections.sort(people, new Comparator<User>() {
                    @Override
                    public int compare(User a, User b) {
                        return b.fans.size() - a.fans.size();
                    }
                });
                return ok(me, Store.page(friends(people, me), req.getInt("page"), req.getInt("timestamp")));
            }
            case "searchFriends": {
                String kw = req.get("keywords");
                List<User> people = new ArrayList<User>();
                for (User u : Store.users) {
                    // Unlike searchPosts, an empty keyword returns nobody.
                    if (!kw.isEmpty() && (u.nickname.contains(kw) || u.username.contains(kw))) {
                        people.add(u);
                    }
                }
                return ok(me, Store.page(friends(people, me), req.getInt("page"), req.getInt("timestamp")));
            }
            case "followUser": {
                User u = Store.userByName(req.get("username"));
                if (u == null) {
                    return err(10063);
                }
                if (u == me) {
                    return err(-3);
                }
                if (req.getInt("follow") == 1) {
                    // The fan counter rises only when the follow is new, so repeating a follow
                    // does not inflate it; unfollow undoes both sides.
                    if (me.follows.add(u)) {
                        u.fans.add(me);
                        u.news[2]++;
                    }
                } else {
                    me.follows.remove(u);
                    u.fans.remove(me);
                }
                return ok(me, obj("follows", u.fans.size(), "isFollow", me.follows.contains(u) ? 1 : 0));
            }
            case "fetchCircleInfo": {
                int id = req.getInt("circle_id");
                // circle_id 0 returns all circles; otherwise tops holds up to three recommended
                // open posts of the circle, newest first.
                if (id == 0) {
                    List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
                    for (Circle c : Store.circles) {
                        list.add(Store.circle(c, me, req.base));
                    }
                    return ok(me, Store.page(list, 1, 0));
                }
                Circle circle = circle(id);
                if (circle == null) {
                    return err(10003);
                }
                List<Map<String, Object>> tops = new ArrayList<Map<String, Object>>();
                for (Post p : newest(Store.posts)) {
                    if (p.circle == circle && p.recommend && !p.closed && tops.size() < 3) {
                        tops.add(Store.post(p, me));
                    }
                }
                return ok(me, obj("circle", Store.circle(circle, me, req.base), "tops", tops));
            }
            case "followCircle": {
                Circle circle = circle(req.getInt("circle_id"));
                if (circle == null) {
                    return err(10003);
                }
                if (req.getInt("follow") == 1) {
                    circle.followers.add(me);
                } else {
                    circle.followers.remove(me);
                }
                Map<String, Object> c = Store.circle(circle, me, req.base);
                // Copies just the follow count, follow flag and topic count from the circle's full
                // map.
                return ok(me, obj("follows", c.get("follows"), "isFollow", c.get("isFollow"), "topics", c.get("topics")));
            }
            case "fetchHome": {
                int ts = req.getInt("timestamp"), page = Math.max(1, req.getInt("page"));
                List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
                for (Post p : newest(Store.posts)) {
                    if (!p.closed && (ts <= 0 || p.time <= ts)) {
                        list.add(obj("type", 1, "content", Store.post(p, me)));
                    }
                }
                Map<String, Object> info = Store.page(list, page, ts);
                // Extras go only into page 1 after paging, so it holds more entries than the
                // others: the newest open public campaign in front, then a circle at index 2, then
                // up to four people at index 4, each index counting the earlier inserts.
                if (page == 1) {
                    @SuppressWarnings("unchecked")
                    List<Map<String, Object>> first = (List<Map<String, Object>>) info.get("lists");
                    List<Campaign> open = newest(Store.campaigns);
                    for (Campaign a : open) {
                        if (!a.closed && a.end > now && a.secrecy == 0) {
                            first.add(0, obj("type", 4, "content", Store.campaign(a, me)));
                            break;
                        }
                    }
                    if (!Store.circles.isEmpty()) {
                        // The circle rotates with now: now=7200 with 3 circles gives 7200/3600 % 3
                        // = 2, the third circle; min keeps the index inside a short list.
                        first.add(Math.min(2, first.size()), obj("type", 3, "content",
                                Store.circle(Store.circles.get(now / 3600 % Store.circles.size()), me, req.base)));
                    }
                    List<User> people = new ArrayList<User>();
                    for (User u : Store.users) {
                        // Takes the first four users in Store.users that the caller neither is nor
                        // follows.
                        if (u != me && (me == null || !me.follows.contains(u)) && people.size() < 4) {
                            people.add(u);
                        }
                    }
                    if (!people.isEmpty()) {
                        first.add(Math.min(4, first.size()), obj("type", 2, "content", friends(people, me)));
                    }
                }
                return ok(me, info);
            }
            case "findPeople": {
                String kw = req.get("keywords");
                List<User> masters = new ArrayList<User>(), others = new ArrayList<User>();
                for (User u : Store.users) {
                    // usertype 2 goes to the 法师 group and everyone else to 善友; both groups are
                    // returned even when empty.
                    if (u != me && (kw.isEmpty() || u.nickname.contains(kw))) {
                        (u.usertype == 2 ? masters : others).add(u);
                    }
                }
                List<Map<String, Object>> groups = new ArrayList<Map<String, Object>>();
                groups.add(obj("title", "法师", "content", friends(masters, me)));
                groups.add(obj("title", "善友", "content", friends(others, me)));
                return ok(me, Store.page(groups, 1, 0));
            }
            case "fetchMessages": {
                // The messages are copied, then cleared, so each one is delivered once; the copy
                // is reversed to put later additions first and two badge counters are reset.
                List<Map<String, Object>> list = new ArrayList<Map<String, Object>>(me.messages);
                me.messages.clear();
                Collections.reverse(list);
                me.news[4] = 0;
                me.news[5] = 0;
                return ok(me, Store.page(list, 1, 0));
            }
            case "fetchLatestMessage":
                // Always answers with an empty success.
                return ok(me, obj());

            // ---- health, merit, music ----
            case "fetchBadgeInfo": {
                User u = req.get("username").isEmpty() ? me : Store.userByName(req.get("username"));
                if (u == null) {
                    return err(10063);
                }
                Map<String, Object> info = obj();
                // Keys "1" to "10" read badges[1] to badges[10]; index 0 is not reported.
                for (int i = 1; i <= 10; i++) {
                    info.put(String.valueOf(i), u.badges[i] ? 1 : 0);
                }
                return ok(me, info);
            }
            case "fetchMoodSummary":
            case "fetchCharitySummary":
            case "fetchLessonSummary":
            case "fetchScoreSummary": {
                List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
                int count = 0;
                // Counts from six days ago down to today, so the seven rows run oldest first.
                for (int ago = 6; ago >= 0; ago--) {
                    Day d = Store.day(me, ago);
                    String date = Store.date(ago, "MM-dd"), week = Store.week(ago);
                    if (method.equals("fetchMoodSummary")) {
                        list.add(obj("date", date, "week", week, "mood", d.mood));
                    } else if (method.equals("fetchCharitySummary")) {
                        // The charity total sums all four counters over the seven days.
                        count += d.think + d.behavior + d.language + d.kindness;
                        list.add(obj("date", date, "week", week, "think", d.think, "behavior", d.behavior,
                                "language", d.language, "kindness", d.kindness));
                    } else if (method.equals("fetchLessonSummary")) {
                        // Seconds, the unit of the page's xiuxing_health_date_secode.
                        list.add(obj("offerings", d.offerings, "sit", d.sit, "read", d.read,
                                "listen", d.listen, "week", week, "date", date, "percentage", Store.score(me, ago)));
                    } else {
                        list.add(health(me, ago));
                    }
                }
                if (method.equals("fetchCharitySummary")) {
                    return ok(me, obj("count", count, "lists", list));
                }
                if (method.equals("fetchLessonSummary")) {
                    // Today first: HealthCountFragment shows the first lesson.
                    Collections.reverse(list);
                }
                return ok(me, Store.page(list, 1, 0));
            }
            case "fetchRank": {
                // The caller and everyone they follow, ranked by today's score, highest first; the
                // stable sort keeps the caller after equal scorers, as it is appended last.
                List<User> people = new ArrayList<User>(me.follows);
                people.add(me);
                Collections.sort(people, new Comparator<User>() {
                    @Override
                    public int compare(User a, User b) {
                        return Store.score(b, 0) - Store.score(a, 0);
                    }
                });
                List<Map<String, Object>> list = friends(people, me);
                for (int i = 0; i < list.size(); i++) {
                    // Rankings start at 1 in sorted order: a followed user scoring 50 ranks 1
                    // above the caller at 30.
                    list.get(i).put("ranking", i + 1);
                }
                return ok(me, Store.page(list, 1, 0));
            }
            case "fetchTodayInfo":
            case "fetchTodayLesson":
                return ok(me, health(me, 0));
            case "submitTestResult": {
                String text;
                try {
                    // The answers may arrive Base64 encoded; when decoding throws, the raw
                    // parameter is used.
                    text = new String(java.util.Base64.getMimeDecoder().decode(req.get("answers")), "UTF-8");
                } catch (IllegalArgumentException e) {
                    text = req.get("answers");
                }
                String[] answers = text.split("&");
                int score = 0;
                for (String a : answers) {
                    try {
                        // Each answer n is worth 5-n, never below 0: answers "1&3&5" give 4+2+0=6;
                        // a non-numeric part, including an empty string, gives 10022 before
                        // anything is stored.
                        score += Math.max(0, 5 - Integer.parseInt(a.trim()));
                    } catch (NumberFormatException e) {
                        return err(10022);
                    }
                }
                me.tested = true;
                // Scaled against 4 points per answer and capped at 100: 6*100/(3*4) = 50; Math.max
                // guards the divisor.
                me.testScore = Math.min(100, score * 100 / Math.max(1, answers.length * 4));
                Store.awards(me);
                Map<String, Object> info = health(me, 0);
                info.put("score", me.testScore);
                return ok(me, info);
            }
            case "postMood": {
                int mood = req.getInt("mood");
                // A mood outside 1 to 5 gives 10022; a valid one overwrites today's mood.
                if (mood < 1 || mood > 5) {
                    return err(10022);
                }
                Store.day(me, 0).mood = mood;
                Store.awards(me);
                return ok(me, obj("mood", mood));
            }
            case "postCharity": {
                Day d = Store.day(me, 0);
                // HealthChanFragment's 1 work, 2 love, 3 food, 4 modest, under the keys HealthCharity reads for them.
                switch (req.getInt("charity")) {
                    case 1:
                        d.think++;
                        break;
                    case 2:
                        d.kindness++;
                        break;
                    case 3:
                        d.behavior++;
                        break;
                    case 4:
                        d.language++;
                        break;
                    default:
                        return err(10022);
                }
                // good keeps the code of the last deed, while each counter above adds one; every
                // deed gives 2 practice and 1 merit.
                d.good = req.getInt("charity");
                Store.gain(me, 2, 1);
                Store.awards(me);
                return ok(me, obj());
            }
            case "addMerit":
                return addMerit(me, req.get("action"), req.getInt("merit"));
            case "fetchCategories":
                // Handed to Portal as is.
                return Portal.categories(req);
            default:
                // An unknown method name gives -2.
                return err(-2);
        }
    }

    /** The merit each offering sku costs: what LifoActivity.confirmPay shows for its position (ImageSizes); the
     * first three incenses are free. */
    private static final Map<String, Object> OFFERING_COSTS = obj("offerings.xiang.pingan", 0, "offerings.xiang.zhihui", 0,
            "offerings.xiang.xiaozai", 0, "offerings.xiang.zengyuan", 60, "offerings.xiang.zengfu", 80,
            "offerings.xiang.qiuzi", 100, "offerings.xiang.zengcai", 150, "offerings.flower.jidan", 60,
            "offerings.flower.wenshu", 80, "offerings.flower.hehua", 100, "offerings.flower.shanyulan", 150,
            "offerings.flower.mantuoluo", 200, "offerings.fruit.grape", 60, "offerings.fruit.renshen", 80,
            "offerings.fruit.cherry", 100, "offerings.fruit.pear", 150, "offerings.fruit.fotou", 200);

    /** action and merit: seconds of "sit"/"listen"/"read", yuan of "donate", -1 for an offering sku. */
    private static Map<String, Object> addMerit(User me, String action, int merit) {
        // Every branch fixes practice and merit for today's record, then gain applies them and the
        // answer reports the new totals and the bonus.
        Day d = Store.day(me, 0);
        int practice, gained;
        if (action.startsWith("offerings.")) {
            Object price = OFFERING_COSTS.get(action);
            if (price == null) {
                return err(10022);
            }
            // An unknown sku gives 10022 and too little merit 10092; the price is then spent as
            // negative merit: "offerings.flower.hehua" costs 100 and earns 10 practice.
            if (me.merit < (Integer) price) {
                return err(10092);
            }
            d.offerings++;
            // Incense earns 5 practice, flowers 10, any other offering, such as fruit, 15.
            practice = action.startsWith("offerings.xiang") ? 5 : action.startsWith("offerings.flower") ? 10 : 15;
            gained = -(Integer) price;
        } else if (action.equals("sit") || action.equals("listen") || action.equals("read")) {
            // Negative seconds count as 0; practice is whole minutes and merit one per 300
            // seconds, at least 1: 900 s gives 15 practice and 3 merit, 0 s gives 0 and 1.
            int seconds = Math.max(0, merit);
            practice = seconds / 60;
            gained = Math.max(1, seconds / 300);
            if (action.equals("sit")) {
                d.sit += seconds;
            } else if (action.equals("listen")) {
                d.listen += seconds;
            } else {
                d.read += seconds;
            }
        } else if (action.equals("donate")) {
            // Each yuan is one practice and 10 merit: 5 gives 5 and 50.
            practice = Math.max(0, merit);
            gained = Math.max(0, merit) * 10;
        } else if (!action.isEmpty()) {
            // Any other named action earns 1 practice and the sent merit when positive, else 2; an
            // empty action gives -2.
            practice = 1;
            gained = merit > 0 ? merit : 2;
        } else {
            return err(-2);
        }
        // The returned bonus is reported together with the base merit, and the totals are read
        // after gain and awards so they include this change.
        int bonus = Store.gain(me, practice, gained);
        Store.awards(me);
        return ok(me, obj("username", me.username, "nickname", me.nickname, "upgrade", Store.upgrade(me),
                "merit", me.merit, "practice", me.practice,
                "bonus", obj("bonus_practice", practice, "bonus_merit", gained + bonus)));
    }

    /** HealthInfo: the day's score, mood, good deeds, work done and rank among all users. */
    private static Map<String, Object> health(User u, int ago) {
        // order is 1 plus the number of other users scoring strictly more that day, so ties share
        // a rank: scores 60, 60 and 40 put the 40 third.
        Day d = Store.day(u, ago);
        int score = Store.score(u, ago), order = 1;
        for (User other : Store.users) {
            order += other != u && Store.score(other, ago) > score ? 1 : 0;
        }
        // Times are stored in seconds and shown as whole minutes by integer division: 119 s reads
        // as 1.
        String work = "禅坐" + d.sit / 60 + "分钟，诵经" + d.listen / 60 + "分钟，阅读" + d.read / 60 + "分钟，供养" + d.offerings + "次";
        return obj("score", score, "mood", d.mood, "good", d.good, "work", work,
                "offerings", String.valueOf(d.offerings), "listen", String.valueOf(d.listen / 60),
                "read", String.valueOf(d.read / 60), "sit", String.valueOf(d.sit / 60),
                "week", Store.week(ago), "date", Store.date(ago, "MM-dd"), "order", order);
    }

    /**
     * Builds one Store.friend map per user, in the given order, as seen by the viewer.
     */
    private static List<Map<String, Object>> friends(List<User> people, User viewer) {
        List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
        for (User u : people) {
            list.add(Store.friend(u, viewer));
        }
        return list;
    }

    /**
     * First circle with the id, or null.
     */
    private static Circle circle(int id) {
        for (Circle c : Store.circles) {
            if (c.id == id) {
                return c;
            }
        }
        return null;
    }

    /**
     * Sorts a copy, leaving the Store list untouched: later time first, then higher id, so two
     * items at time 100 with ids 1005 and 1003 come in that order.
     */
    private static <T extends Item> List<T> newest(List<T> items) {
        List<T> list = new ArrayList<T>(items);
        Collections.sort(list, new Comparator<T>() {
            @Override
            public int compare(T a, T b) {
                return a.time != b.time ? b.time - a.time : b.id - a.id;
            }
        });
        return list;
    }

    /** The pictures of the uploaded zip become the item's attachments. */
    private static void unzipImages(Request req, Item item) throws IOException {
        // No "file" part leaves the item unchanged; otherwise each non-directory entry becomes one
        // [url, md5] attachment.
        byte[] zip = req.files.get("file");
        if (zip == null) {
            return;
        }
        ZipInputStream in = new ZipInputStream(new ByteArrayInputStream(zip));
        ZipEntry entry;
        int n = 0;
        while ((entry = in.getNextEntry()) != null) {
            if (!entry.isDirectory()) {
                byte[] image = Server.readAll(in);
                String name = entry.getName();
                // The extension comes from the last dot of the entry name, so "pics/a.png" is
                // stored as "att/<id>_0.png"; a name without a dot gets ".jpg".
                String ext = name.contains(".") ? name.substring(name.lastIndexOf('.')) : ".jpg";
                // n counts only files, so directory entries leave no gaps; the path needs item.id
                // set before the call.
                String url = Server.Files.put(req, "att/" + item.id + "_" + n++ + ext, image);
                item.attachments.add(new String[]{url, md5(image)});
            }
        }
        in.close();
    }

    /**
     * Lowercase hex of the MD5 digest, 32 characters; every Java platform must provide MD5, so the
     * catch only wraps the checked exception.
     */
    static String md5(byte[] data) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(data)) {
                // %02x formats a negative byte as its unsigned value, so -1 prints "ff" and 5
                // prints "05".
                sb.append(String.format("%02x", b));
            }
            return sb.toString();
        } catch (java.security.NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
