// Stand-in server (see Server): the community's in-memory state, its seed and the JSON records the
// app's beans read.
package server;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;

import static server.Server.Json.obj;

class Store {

    static final Object LOCK = new Object();
    static final Random random = new Random();
    static final int PAGE_SIZE = 10;
    static final int[] LEVELS = {0, 100, 300, 600, 1000, 1500, 2100, 2800, 3600, 4500};
    /** The app's badges in the order its Badge reads them (keys 1-10): a1-a3, b1-b3, c1-c4. */
    static final String[] BADGES = {"", "礼佛初心", "礼佛精进", "礼佛圆满", "禅坐初心", "禅坐精进", "禅坐圆满",
            "听经初心", "听经精进", "读经精进", "健康圆满"};

    static int nextId;
    static List<User> users = new ArrayList<User>();
    static Map<String, User> tokens = new HashMap<String, User>();
    static Map<String, User> apiTokens = new HashMap<String, User>();
    static Map<String, String> codes = new HashMap<String, String>();
    static Map<Integer, Object> objects = new HashMap<Integer, Object>();
    static List<Post> posts = new ArrayList<Post>();
    static List<Campaign> campaigns = new ArrayList<Campaign>();
    static List<Comment> comments = new ArrayList<Comment>();
    static List<Circle> circles = new ArrayList<Circle>();

    static class User {
        int id;
        String username, nickname, password = "", phone = "", email = "";
        int gender, usertype = 1, merit, practice;
        boolean emailVerified, tested, authApplied, giftChecked;
        int testScore;
        String description = "", location = "", thumb = "", ori = "", wechat;
        String mage = "", temple = "", detail = "", magicnote = "";
        long created = System.currentTimeMillis();
        Map<String, String> identities = new HashMap<String, String>();
        Set<User> follows = new LinkedHashSet<User>(), fans = new LinkedHashSet<User>();
        Set<Post> favorites = new LinkedHashSet<Post>();
        boolean[] badges = new boolean[11];
        int[] news = new int[6]; // topics, replys, fans, comments, digs, sys
        Map<String, Object> levelUp, badgeUp;
        Map<String, Day> days = new HashMap<String, Day>();
        List<Map<String, Object>> messages = new ArrayList<Map<String, Object>>();
        Set<Comment> repliesHanded = new LinkedHashSet<Comment>();
        int referrals;
        User referrer;
    }

    static class Day {
        int mood, think, behavior, language, kindness, good, offerings, sit, read, listen;
    }

    static class Item {
        int id, time = now();
        User author;
        String title = "", detail = "";
        boolean closed;
        List<String[]> attachments = new ArrayList<String[]>(); // url, md5
        Map<User, Integer> diggers = new LinkedHashMap<User, Integer>();
        int replys;
    }

    static class Post extends Item {
        Circle circle;
        int views;
        boolean recommend;
        Set<User> favoredBy = new LinkedHashSet<User>();
    }

    static class Campaign extends Item {
        String location = "";
        int begin, end, catType = 1, secrecy;
        Set<User> joiners = new LinkedHashSet<User>();
    }

    static class Comment extends Item {
        int objectId, parentId;
    }

    static class Circle {
        int id;
        String title, description;
        Set<User> followers = new LinkedHashSet<User>();
    }

    static int now() {
        return (int) (System.currentTimeMillis() / 1000);
    }

    static String date(int daysAgo, String pattern) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_MONTH, -daysAgo);
        return new SimpleDateFormat(pattern).format(c.getTime());
    }

    static String week(int daysAgo) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_MONTH, -daysAgo);
        return "周" + "日一二三四五六".charAt(c.get(Calendar.DAY_OF_WEEK) - 1);
    }

    static String token() {
        return Long.toHexString(random.nextLong()) + Long.toHexString(System.nanoTime());
    }

    static void reset() {
        synchronized (LOCK) {
            nextId = 1000;
            users.clear();
            tokens.clear();
            apiTokens.clear();
            codes.clear();
            objects.clear();
            posts.clear();
            campaigns.clear();
            comments.clear();
            circles.clear();
            Server.Files.data.clear();
            seed();
            Portal.reset();
        }
    }

    private static void seed() {
        User master = newUser("法师", "13800000001");
        master.usertype = 2;
        master.mage = "释慧明";
        master.temple = "清凉寺";
        master.detail = "常住清凉寺，讲授禅修。";
        master.description = "随缘说法";
        master.created -= 30L * 24 * 3600 * 1000;
        User friend = newUser("善友", "13800000002");
        friend.description = "日日是好日";
        friend.created -= 30L * 24 * 3600 * 1000;
        String[][] seedCircles = {{"禅修", "静坐与观心"}, {"念佛", "念佛与往生"}, {"读经", "经典与心得"}, {"放生", "护生与善行"}};
        for (int i = 0; i < seedCircles.length; i++) {
            Circle c = new Circle();
            c.id = i + 1;
            c.title = seedCircles[i][0];
            c.description = seedCircles[i][1];
            circles.add(c);
        }
        Post p = newPost(master, circles.get(0), "初学禅坐", "每日静坐一刻，观呼吸出入。");
        p.recommend = true;
        newPost(friend, circles.get(2), "读经一得", "读诵之时，心安即是道场。");
        Campaign a = new Campaign();
        a.id = ++nextId;
        a.author = master;
        a.title = "七日共修";
        a.detail = "每晚八点线上共修念佛。";
        a.catType = 2;
        a.begin = now() - 24 * 3600;
        a.end = now() + 6 * 24 * 3600;
        a.location = "线上";
        campaigns.add(a);
        objects.put(a.id, a);
    }

    static User newUser(String nickname, String phone) {
        User u = new User();
        u.id = ++nextId;
        u.username = "xxz" + u.id;
        u.nickname = nickname;
        u.phone = phone == null ? "" : phone;
        users.add(u);
        return u;
    }

    static Post newPost(User author, Circle circle, String title, String detail) {
        Post p = new Post();
        p.id = ++nextId;
        p.author = author;
        p.circle = circle;
        p.title = title;
        p.detail = detail;
        posts.add(p);
        objects.put(p.id, p);
        return p;
    }

    static User userByName(String name) {
        for (User u : users) {
            if (u.username.equals(name)) {
                return u;
            }
        }
        return null;
    }

    static User userByAccount(String account) {
        for (User u : users) {
            if (!account.isEmpty() && (account.equals(u.username) || account.equals(u.phone)
                    || account.equals(u.email) || account.equals(u.nickname))) {
                return u;
            }
        }
        return null;
    }

    static User userByIdentity(String type, String openid) {
        for (User u : users) {
            if (openid.equals(u.identities.get(type))) {
                return u;
            }
        }
        return null;
    }

    static String login(User u) {
        String t = token();
        tokens.put(t, u);
        return t;
    }

    // ---- progress: merit, practice, levels, badges, messages ----

    static int level(User u) {
        int level = 1;
        for (int i = 0; i < LEVELS.length; i++) {
            if (u.practice >= LEVELS[i]) {
                level = i + 1;
            }
        }
        return level;
    }

    static int upgrade(User u) {
        int level = level(u);
        return level >= LEVELS.length ? 0 : LEVELS[level] - u.practice;
    }

    /** Adds practice and merit; a new level gives a merit bonus and a levelUP notice. */
    static int gain(User u, int practice, int merit) {
        int before = level(u);
        u.practice += practice;
        u.merit += merit;
        int after = level(u);
        int bonus = 0;
        if (after > before) {
            bonus = after * 10;
            u.merit += bonus;
            u.levelUp = obj("level", after, "bonus", bonus, "practice", u.practice, "merit", u.merit,
                    "upgrade", upgrade(u));
            message(u, null, 5, 0, "升级", "恭喜升到" + after + "级，获赠功德" + bonus);
        }
        return bonus;
    }

    static void award(User u, int badge) {
        if (!u.badges[badge]) {
            u.badges[badge] = true;
            u.badgeUp = obj("badge_type", badge, "badge_name", BADGES[badge], "badge_content", "获得徽章：" + BADGES[badge]);
            message(u, null, 5, 0, "徽章", "获得徽章：" + BADGES[badge]);
        }
    }

    /** Lights each badge whose condition (the app's strings) holds: days with offerings 7/30/100, with sitting
     * 7/30/100, with listening 7/30, with reading 30, and a health score of 80 or more on each of the last 7 days. */
    static void awards(User u) {
        int offered = 0, sat = 0, listened = 0, read = 0, healthy = 0;
        for (Day d : u.days.values()) {
            offered += d.offerings > 0 ? 1 : 0;
            sat += d.sit > 0 ? 1 : 0;
            listened += d.listen > 0 ? 1 : 0;
            read += d.read > 0 ? 1 : 0;
        }
        for (int ago = 0; ago < 7; ago++) {
            healthy += score(u, ago) >= 80 ? 1 : 0;
        }
        int[] days = {offered, offered, offered, sat, sat, sat, listened, listened, read, healthy};
        int[] needed = {7, 30, 100, 7, 30, 100, 7, 30, 30, 7};
        for (int i = 0; i < days.length; i++) {
            if (days[i] >= needed[i]) {
                award(u, i + 1);
            }
        }
    }

    /** A message to u from (null: the system); type 1-2 praise/join, 3-4 replies, 5 system. */
    static void message(User u, User from, int type, int action, String title, String detail) {
        message(u, from, type, action, title, detail, ++nextId);
    }

    /** id: the post (type 1) or campaign (type 2) the message opens. */
    static void message(User u, User from, int type, int action, String title, String detail, int id) {
        List<String> names = new ArrayList<String>();
        if (from != null) {
            names.add(from.username);
        }
        u.messages.add(obj("content", obj("type", type, "action", action,
                "username", from == null ? "" : from.username, "nickname", from == null ? "系统消息" : from.nickname,
                "posttime", String.valueOf(now()), "title", title, "message_id", id, "detail", detail,
                "userList", names, "avator", from == null ? obj() : avatar(from))));
        u.news[type == 5 ? 5 : type >= 3 ? 1 : 4]++;
    }

    static Day day(User u, int daysAgo) {
        String key = date(daysAgo, "yyyy-MM-dd");
        Day d = u.days.get(key);
        if (d == null) {
            d = new Day();
            u.days.put(key, d);
        }
        return d;
    }

    static int score(User u, int daysAgo) {
        Day d = day(u, daysAgo);
        int score = d.mood * 6 + 8 * Math.min(4, d.think + d.behavior + d.language + d.kindness)
                + 10 * Math.min(2, d.offerings) + Math.min(20, d.sit / 60) + Math.min(10, d.read / 60)
                + Math.min(10, d.listen / 60) + (u.tested ? u.testScore / 10 : 0);
        return Math.min(100, score);
    }

    // ---- records as the app's beans read them ----

    static Map<String, Object> ok(User me, Object info) {
        return obj("status", 1, "content", obj("version", 1, "news", news(me), "info", info));
    }

    static Map<String, Object> err(int status) {
        return obj("status", status, "content", null);
    }

    /** The unread counts and the one-time level and badge notices, which are then cleared. */
    static Map<String, Object> news(User u) {
        if (u == null) {
            return obj();
        }
        Map<String, Object> n = obj("topics", u.news[0], "replys", u.news[1], "fans", u.news[2],
                "comments", u.news[3], "digs", u.news[4], "sys", u.news[5]);
        if (u.levelUp != null) {
            n.put("levelUP", u.levelUp);
        }
        if (u.badgeUp != null) {
            n.put("badgeUP", u.badgeUp);
        }
        u.levelUp = null;
        u.badgeUp = null;
        return n;
    }

    static Map<String, Object> avatar(User u) {
        return obj("thumb_url", u.thumb, "ori_url", u.ori, "md5", "", "ori_md5", "");
    }

    static int badgeCount(User u) {
        int n = 0;
        for (boolean b : u.badges) {
            n += b ? 1 : 0;
        }
        return n;
    }

    static Map<String, Object> user(User u, User viewer) {
        Map<String, Object> m = obj("id", u.id, "username", u.username, "nickname", u.nickname, "gender", u.gender,
                "level", level(u), "description", u.description, "usertype", u.usertype, "location", u.location,
                "fans", u.fans.size(), "follows", u.follows.size(), "collections", u.favorites.size(),
                "topics", countPosts(u), "exp", u.practice, "upgrade", upgrade(u),
                "isFollow", viewer != null && viewer.follows.contains(u) ? 1 : 0, "merit", u.merit,
                "practice", u.practice, "email", u.email, "email_verify", u.emailVerified ? 1 : 0, "mage", u.mage,
                "temple", u.temple, "detail", u.detail, "magicnote", u.magicnote, "badgeCount", badgeCount(u),
                "user_phone", u.phone, "isNewsGift", u.giftChecked ? 0 : 1, "avator", avatar(u));
        if (u.wechat != null) {
            m.put("wechat_info", obj("domain", u.wechat));
        }
        return m;
    }

    /** The user keys with the token and the "new user" flag of a sign-in. */
    static Map<String, Object> loginInfo(User u, boolean isNew) {
        Map<String, Object> m = user(u, u);
        m.put("token", login(u));
        m.put("isNews", isNew ? 1 : 0);
        return m;
    }

    static int countPosts(User u) {
        int n = 0;
        for (Post p : posts) {
            n += p.author == u && !p.closed ? 1 : 0;
        }
        return n;
    }

    static Map<String, Object> friend(User u, User viewer) {
        return obj("username", u.username, "nickname", u.nickname, "description", u.description,
                "usertype", u.usertype, "fans", u.fans.size(),
                "isFollow", viewer != null && viewer.follows.contains(u) ? 1 : 0, "isSelf", u == viewer ? 1 : 0,
                "score", score(u, 0), "ranking", 0, "avator", avatar(u));
    }

    static List<Map<String, Object>> attachments(Item item) {
        List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
        for (String[] a : item.attachments) {
            list.add(obj("thumb_url", a[0], "ori_url", a[0], "md5", a[1], "ori_md5", a[1]));
        }
        return list;
    }

    static List<Map<String, Object>> praises(Item item) {
        List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
        for (Map.Entry<User, Integer> e : item.diggers.entrySet()) {
            User u = e.getKey();
            list.add(0, obj("nickname", u.nickname, "username", u.username, "usertype", u.usertype,
                    "gender", u.gender, "level", level(u), "posttime", e.getValue(), "avator", avatar(u)));
        }
        return list;
    }

    static Map<String, Object> post(Post p, User viewer) {
        List<Map<String, Object>> digs = praises(p);
        return obj("topic_id", p.id, "title", p.title, "detail", p.detail, "nickname", p.author.nickname,
                "username", p.author.username, "replys", p.replys, "digs", p.diggers.size(), "posttime", p.time,
                "circle_title", p.circle == null ? "" : p.circle.title, "circle_id", p.circle == null ? 0 : p.circle.id,
                "isDig", p.diggers.containsKey(viewer) ? 1 : 0, "views", p.views, "isSelf", p.author == viewer ? 1 : 0,
                "isCollection", p.favoredBy.contains(viewer) ? 1 : 0, "usertype", p.author.usertype,
                "isRecommend", p.recommend ? 1 : 0, "avator", avatar(p.author), "attachment", attachments(p),
                "digsInfo", digs.subList(0, Math.min(10, digs.size())));
    }

    static Map<String, Object> campaign(Campaign a, User viewer) {
        boolean over = a.end < now();
        String status = a.closed ? "已关闭" : over ? "已结束" : a.begin > now() ? "未开始" : "进行中";
        return obj("ac_id", a.id, "title", a.title, "detail", a.detail, "nickname", a.author.nickname,
                "username", a.author.username, "begintime", a.begin, "endtime", a.end, "location", a.location,
                "cat_type", a.catType, "is_join", a.joiners.contains(viewer) ? 1 : 0, "joins", a.joiners.size(),
                "replys", a.replys, "digs", a.diggers.size(), "isDig", a.diggers.containsKey(viewer) ? 1 : 0,
                "is_close", a.closed ? 1 : 0, "is_self", a.author == viewer ? 1 : 0, "secrecy", a.secrecy,
                "status", status, "isOver", over ? 1 : 0, "attachment", attachments(a));
    }

    static Map<String, Object> comment(Comment c, User viewer) {
        Object target = objects.get(c.objectId);
        List<Map<String, Object>> replies = new ArrayList<Map<String, Object>>();
        for (Comment r : comments) {
            if (r.parentId == c.id) {
                replies.add(obj("nickname", r.author.nickname, "detail", r.detail, "comment_id", r.id,
                        "isSelf", r.author == viewer ? 1 : 0, "posttime", r.time));
            }
        }
        return obj("comment_id", c.id, "object_id", c.objectId, "detail", c.detail,
                "topic_title", target instanceof Item ? ((Item) target).title : "", "nickname", c.author.nickname,
                "username", c.author.username, "posttime", c.time, "replys", replies.size(),
                "type", target instanceof Campaign ? 2 : 1, "isSelf", c.author == viewer ? 1 : 0,
                "usertype", c.author.usertype, "avator", avatar(c.author),
                "replylist", replies.subList(Math.max(0, replies.size() - 3), replies.size()));
    }

    static Map<String, Object> circle(Circle c, User viewer, String base) {
        int topics = 0;
        for (Post p : posts) {
            topics += p.circle == c && !p.closed ? 1 : 0;
        }
        String img = base + "files/img/circle_" + c.id + ".png";
        return obj("circle_id", c.id, "circle_title", c.title, "follows", c.followers.size(), "topics", topics,
                "thumb_url", img, "ori_url", img, "isFollow", c.followers.contains(viewer) ? 1 : 0,
                "description", c.description, "new_thumb_url", img,
                "backgrond_url", base + "files/img/circle_bg_" + c.id + ".png");
    }

    /** One page (from 1) of items as info {total_page, current_page, timestamp, lists}. */
    static Map<String, Object> page(List<Map<String, Object>> items, int page, int timestamp) {
        page = Math.max(1, page);
        int total = Math.max(1, (items.size() + PAGE_SIZE - 1) / PAGE_SIZE);
        int from = Math.min(items.size(), (page - 1) * PAGE_SIZE);
        int to = Math.min(items.size(), from + PAGE_SIZE);
        return obj("total_page", total, "current_page", page, "timestamp", timestamp > 0 ? timestamp : now(),
                "lists", new ArrayList<Map<String, Object>>(items.subList(from, to)));
    }
}
