// Stand-in server (see Server): accounts with phone codes ("account/"), the prayer portal ("v1/"),
// the service API ("svc/"), songs ("songke/"), online parameters, orders ("pay/"), push reminders
// ("push") and the download centre ("baoku/").
package server;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import server.Server.Request;
import server.Server.Response;
import server.Store.User;

import static server.Server.Json.obj;

class Portal {

    static final int MUSIC_VERSION = 1;

    static List<Map<String, Object>> feedback = new ArrayList<Map<String, Object>>();
    static Map<String, Object> params = new LinkedHashMap<String, Object>();
    static List<Map<String, Object>> temples = new ArrayList<Map<String, Object>>();
    static List<Map<String, Object>> scenes = new ArrayList<Map<String, Object>>();
    static List<Map<String, Object>> news = new ArrayList<Map<String, Object>>();
    static List<Map<String, Object>> activities = new ArrayList<Map<String, Object>>();
    static List<Map<String, Object>> notices = new ArrayList<Map<String, Object>>();
    static Map<String, Map<String, Object>> orders = new LinkedHashMap<String, Map<String, Object>>();
    static Map<String, Integer> moveTasks = new HashMap<String, Integer>();
    static List<Map<String, Object>> books = new ArrayList<Map<String, Object>>();
    static List<Map<String, Object>> categories = new ArrayList<Map<String, Object>>();
    static Map<String, List<Map<String, Object>>> songs = new HashMap<String, List<Map<String, Object>>>();
    static Map<String, List<Map<String, Object>>> records = new HashMap<String, List<Map<String, Object>>>();
    static Map<String, List<Map<String, Object>>> chanyu = new HashMap<String, List<Map<String, Object>>>();
    static Set<String> pushDevices = new HashSet<String>();
    static List<Map<String, Object>> pushNotices = new ArrayList<Map<String, Object>>();
    static Map<String, Set<Object>> pushDelivered = new HashMap<String, Set<Object>>();
    static Map<Object, Integer> pushClicks = new HashMap<Object, Integer>();
    static Map<String, String> pushLogins = new HashMap<String, String>();
    static List<Map<String, Object>> apps = new ArrayList<Map<String, Object>>();
    /** What can be ordered: the activities and the merit box tiers. */
    static List<Map<String, Object>> products = new ArrayList<Map<String, Object>>();

    static void reset() {
        for (Object o : new Object[]{feedback, params, temples, scenes, news, activities, notices, orders, moveTasks,
                books, categories, songs, records, chanyu, pushDevices, pushNotices, pushDelivered, pushClicks,
                pushLogins, apps, products}) {
            if (o instanceof Map) {
                ((Map<?, ?>) o).clear();
            } else {
                ((java.util.Collection<?>) o).clear();
            }
        }
        params.put("LaunchImageSwitch", "off");
        String[][] t = {{"灵隐寺", "浙江 杭州", "1"}, {"少林寺", "河南 登封", "1"}, {"白马寺", "河南 洛阳", "0"},
                {"大昭寺", "西藏 拉萨", "1"}, {"寒山寺", "江苏 苏州", "0"}, {"南普陀寺", "福建 厦门", "0"}};
        for (int i = 0; i < t.length; i++) {
            temples.add(obj("name", t[i][0], "address", t[i][1], "image", "img/temple_" + (i + 1) + ".png",
                    "brief_content", t[i][0] + "，千年古刹，香火鼎盛。", "_link", "https://m.wishes.example/temple/" + (i + 1),
                    "recommend", t[i][2].equals("1")));
        }
        String[] sceneNames = {"祈福", "供灯", "签到"};
        for (int i = 0; i < sceneNames.length; i++) {
            scenes.add(obj("id", i + 1, "name", sceneNames[i], "icon", "img/scene_" + (i + 1) + ".png",
                    "type", i + 1, "links", "https://m.wishes.example/scene/" + (i + 1)));
        }
        news.add(obj("title", "寺院共修法会开始报名", "_link", "https://m.wishes.example/news/1", "tag", "活动"));
        news.add(obj("title", "每日一善：随手护生", "_link", "https://m.wishes.example/news/2", "tag", "善行"));
        int now = Store.now();
        String[] acts = {"新春祈福法会", "供灯祈愿", "放生护生"};
        for (int i = 0; i < acts.length; i++) {
            activities.add(obj("id", String.valueOf(i + 1), "name", acts[i], "image", "img/activity_" + (i + 1) + ".png",
                    "temple_name", temples.get(i).get("name"), "temple_id", String.valueOf(i + 1),
                    "start", now - 86400 * (i - 1), "end", now + 86400 * (10 - 4 * i), "amount", "9.90",
                    "_link", "https://m.wishes.example/activity/" + (i + 1), "links", "https://m.wishes.example/activity/" + (i + 1),
                    "linksType", "1"));
        }
        products.addAll(activities);
        String[] tiers = {"10.00", "50.00", "100.00", "200.00"};
        for (int i = 0; i < tiers.length; i++) {
            products.add(obj("id", "xiuxingzhe_suport_0" + (i + 1), "name", "功德箱随喜", "amount", tiers[i]));
        }
        notices.add(obj("id", 1, "days", "1天前", "_link", "https://m.wishes.example/order/1", "nickname", "善友",
                "temple_name", "灵隐寺", "type", "祈福"));
        String[] types = {"", "佛经", "研究", "译文", "咒语", "善书"};
        for (int type = 1; type <= 5; type++) {
            for (int n = 1; n <= 2; n++) {
                int id = type * 10 + n;
                String name = types[type] + "选读" + n;
                StringBuilder text = new StringBuilder(name).append("\n\n");
                for (int line = 1; line <= 60; line++) {
                    text.append("第").append(line).append("段：心平气和，一念清净，即是修行。\n");
                }
                books.add(obj("id", id, "name", name, "type", type, "path", ""));
                Server.Files.data.put("books/" + id + ".txt", Server.utf8(text.toString()));
            }
        }
        String[] cats = {"早课", "晚课", "佛乐"};
        for (int i = 1; i <= cats.length; i++) {
            categories.add(obj("categoryid", i, "categoryname", cats[i - 1], "categoryflag", i == 3 ? 1 : 0));
            List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
            for (int n = 1; n <= 3; n++) {
                String id = i + "0" + n;
                byte[] mp3 = Server.Files.mp3();
                Server.Files.data.put("songs/" + id + ".mp3", mp3);
                Server.Files.data.put("songs/" + id + ".lrc", Server.utf8("[00:00.00]" + cats[i - 1] + n + "\n[00:01.00]南无阿弥陀佛\n"));
                list.add(obj("musicid", id, "musicname", cats[i - 1] + "第" + n + "首", "totalsize", mp3.length));
            }
            songs.put(String.valueOf(i), list);
        }
        pushNotices.add(obj("id", 1, "title", "早课提醒", "alert", "晨钟已响，开始今日早课吧。", "action", "1",
                "actioncontent", "", "sound", "1", "sendtime", 0));
        String[] appNames = {"每日禅修", "佛历", "经典诵读"};
        for (int i = 1; i <= appNames.length; i++) {
            apps.add(obj("id", String.valueOf(i), "name", appNames[i - 1], "description", appNames[i - 1] + "：修行好帮手",
                    "detail", appNames[i - 1] + "的介绍", "package_name", "example.xiuxing.app" + i, "version_code", i,
                    "version_name", "1." + i));
            Server.Files.data.put("apk/" + i + ".apk", Server.utf8("PK-placeholder-apk-" + i));
        }
    }

    static Response handle(Request req) {
        String p = req.path;
        if (p.startsWith("account/")) {
            return Response.json(account(req, p.substring(8)));
        } else if (p.startsWith("v1/")) {
            return Response.json(portal(req, p.substring(3)));
        } else if (p.startsWith("svc/")) {
            return Response.json(service(req, p.substring(4)));
        } else if (p.startsWith("songke/")) {
            return songList(req, p.substring(7));
        } else if (p.equals("app/parameter")) {
            return Response.json(params);
        } else if (p.startsWith("pay/")) {
            return pay(req, p.substring(4));
        } else if (p.equals("push")) {
            return Response.json(push(req));
        } else if (p.startsWith("baoku/")) {
            return baoku(req, p.substring(6));
        } else if (p.startsWith("user/")) {
            return Response.json(legacy(req, p.substring(5)));
        }
        return null;
    }

    // ---- accounts: {status, content} ----

    private static Map<String, Object> st(int status) {
        return obj("status", status, "content", null);
    }

    private static Map<String, Object> content(Object info) {
        return obj("status", 1, "content", obj("version", 1, "news", obj(), "info", info));
    }

    /** A phone code is good once. */
    private static boolean checkCode(String phone, String code) {
        if (!code.isEmpty() && code.equals(Store.codes.get(phone))) {
            Store.codes.remove(phone);
            return true;
        }
        return false;
    }

    private static Map<String, Object> account(Request req, String action) {
        String phone = req.get("phone");
        if (action.equals("sendCode")) {
            if (phone.length() < 5) {
                return st(12004);
            }
            String code = String.valueOf(100000 + Store.random.nextInt(900000));
            Store.codes.put(phone, code);
            System.out.println("[server] phone code for " + phone + ": " + code);
            return st(12003);
        } else if (action.equals("checkPhone")) {
            return st(Store.userByAccount(phone) != null ? 12005 : 1);
        } else if (action.equals("register")) {
            if (Store.userByAccount(phone) != null) {
                return st(12005);
            }
            if (!checkCode(phone, req.get("phone_code"))) {
                return st(10067);
            }
            User u = Store.newUser("善信" + phone.substring(Math.max(0, phone.length() - 4)), phone);
            u.password = req.get("password");
            return content(Store.loginInfo(u, true));
        } else if (action.equals("resetPassword")) {
            User u = Store.userByAccount(phone);
            if (u == null) {
                return st(10063);
            }
            if (!checkCode(phone, req.get("phone_code"))) {
                return st(10067);
            }
            u.password = req.get("password");
            return st(1);
        } else if (action.equals("login")) {
            String type = req.get("type");
            Map<String, Object> data = Server.Json.parseObject(req.get("data"));
            if (type.equals("4")) {
                String number = String.valueOf(data.get("phone"));
                if (!checkCode(number, String.valueOf(data.get("phone_code")))) {
                    return st(10067);
                }
                User u = Store.userByAccount(number);
                boolean isNew = u == null;
                if (isNew) {
                    u = Store.newUser("善信" + number.substring(Math.max(0, number.length() - 4)), number);
                }
                return content(Store.loginInfo(u, isNew));
            }
            String openid = openid(data);
            if (openid == null) {
                return st(10021);
            }
            User u = Store.userByIdentity(type, openid);
            boolean isNew = u == null;
            if (isNew) {
                Object name = data.get("nickname") != null ? data.get("nickname") : data.get("name");
                u = Store.newUser(name != null ? name.toString() : "善信" + Math.abs(openid.hashCode() % 10000), null);
                u.identities.put(type, openid);
            }
            return content(Store.loginInfo(u, isNew));
        }
        User me = Store.tokens.get(req.get("token"));
        if (me == null) {
            return st(10061);
        }
        if (action.equals("phoneStatus")) {
            return st(me.phone.isEmpty() ? 12008 : 12007);
        } else if (action.equals("bind")) {
            int type = req.getInt("type");
            Map<String, Object> data = Server.Json.parseObject(req.get("data"));
            if (type == 4) {
                String number = String.valueOf(data.get("phone"));
                if (!checkCode(number, String.valueOf(data.get("phone_code")))) {
                    return st(10067);
                }
                User owner = Store.userByAccount(number);
                if (owner != null && owner != me) {
                    // The phone has its account: this sign-in moves there, and signing in again
                    // with the same third-party data opens that account.
                    owner.identities.putAll(me.identities);
                    me.identities.clear();
                    return st(12013);
                }
                me.phone = number;
                return content(Store.loginInfo(me, false));
            }
            String openid = openid(data);
            if (openid == null) {
                return st(10021);
            }
            User owner = Store.userByIdentity(String.valueOf(type), openid);
            if (owner != null && owner != me) {
                return st(12011);
            }
            me.identities.put(String.valueOf(type), openid);
            if (type == 3) {
                me.wechat = "微信" + openid.substring(Math.max(0, openid.length() - 4));
            }
            return content(Store.loginInfo(me, false));
        } else if (action.equals("unbind")) {
            String type = req.get("type");
            if (me.identities.remove(type) == null && !(type.equals("3") && me.wechat != null)) {
                return st(0);
            }
            if (type.equals("3")) {
                me.wechat = null;
            }
            return st(1);
        } else if (action.equals("changePhone")) {
            User owner = Store.userByAccount(phone);
            if (owner != null && owner != me) {
                return st(12005);
            }
            if (!checkCode(phone, req.get("phone_code"))) {
                return st(10067);
            }
            me.phone = phone;
            return st(12015);
        } else if (action.equals("qiuyuanToken")) {
            String apiToken = Store.token();
            Store.apiTokens.put(apiToken, me);
            return content(obj("data", obj("api_token", apiToken)));
        }
        return st(-2);
    }

    // ---- the old account API: {status, content: user JSON} ----

    private static Map<String, Object> legacyUser(User u) {
        return obj("status", 1, "content", Server.Json.write(obj("id", u.id, "userId", u.nickname, "name", u.nickname,
                "score", u.merit, "sex", u.gender, "email", u.email, "verifyemail", u.emailVerified ? 2 : 0,
                "isWeibo", u.identities.containsKey("0") ? "1" : "0", "isqq", u.identities.containsKey("1") ? "1" : "0",
                "mobilephone", u.phone, "imgUrl", u.ori, "city", u.location)));
    }

    /** The password sent may be the plain one or its MD5. */
    private static boolean passwordMatches(User u, String password) {
        return !password.isEmpty() && (password.equals(u.password) || password.equals(Community.md5(Server.utf8(u.password))));
    }

    private static Map<String, Object> legacy(Request req, String action) {
        User u = Store.userByAccount(req.get("userid"));
        if (action.equals("register")) {
            if (u != null || req.get("userid").trim().isEmpty()) {
                return obj("status", 0, "content", "用户已存在");
            }
            u = Store.newUser(req.get("userid").trim(), null);
            u.password = req.get("password");
            u.email = req.get("email");
            return legacyUser(u);
        } else if (action.equals("qqLogin") || action.equals("sinaLogin")) {
            u = Store.userByIdentity(action.equals("qqLogin") ? "1" : "0", req.get("openid"));
            return u == null ? obj("status", 0, "content", "未绑定") : legacyUser(u);
        }
        if (u == null) {
            return obj("status", 0, "content", "用户不存在");
        }
        if (action.equals("getUserInfo")) {
            return legacyUser(u);
        } else if (action.equals("login")) {
            return passwordMatches(u, req.get("password")) ? legacyUser(u) : obj("status", 0, "content", "密码错误");
        } else if (action.equals("changePassword")) {
            if (!passwordMatches(u, req.get("old_password"))) {
                return obj("status", 0, "content", "密码错误");
            }
            u.password = req.get("password");
            return legacyUser(u);
        } else if (action.equals("bindAccount")) {
            if (!passwordMatches(u, req.get("password")) || req.get("openid").isEmpty()) {
                return obj("status", 0, "content", "密码错误");
            }
            u.identities.put(req.get("type").equals("qq") ? "1" : "0", req.get("openid"));
            return legacyUser(u);
        } else if (action.equals("verifyEmail")) {
            String key = "email:" + req.get("email");
            if (req.get("step").equals("1")) {
                String code = String.valueOf(1000 + Store.random.nextInt(9000));
                Store.codes.put(key, code);
                System.out.println("[server] email code for " + req.get("email") + ": " + code);
                return obj("status", 1, "content", "sent");
            }
            if (!req.get("code").equals(Store.codes.remove(key))) {
                return obj("status", 0, "content", "验证码错误");
            }
            u.email = req.get("email");
            u.emailVerified = true;
            return legacyUser(u);
        }
        return obj("status", -2, "content", null);
    }

    private static String openid(Map<String, Object> data) {
        for (String key : new String[]{"openid", "uid", "id"}) {
            if (data.get(key) != null && !String.valueOf(data.get(key)).isEmpty()) {
                return String.valueOf(data.get(key));
            }
        }
        return null;
    }

    // ---- prayer portal: {status, data} ----

    private static Map<String, Object> data(Object data) {
        return obj("status", 1, "data", data);
    }

    private static List<Map<String, Object>> withBase(Request req, List<Map<String, Object>> list, String... keys) {
        List<Map<String, Object>> out = new ArrayList<Map<String, Object>>();
        for (Map<String, Object> m : list) {
            Map<String, Object> copy = new LinkedHashMap<String, Object>(m);
            for (String k : keys) {
                copy.put(k, req.base + "files/" + m.get(k));
            }
            out.add(copy);
        }
        return out;
    }

    private static int paidCount(Object product) {
        int n = 0;
        for (Map<String, Object> o : orders.values()) {
            n += Boolean.TRUE.equals(o.get("paid")) && String.valueOf(product).equals(o.get("product")) ? 1 : 0;
        }
        return n;
    }

    private static Map<String, Object> portal(Request req, String action) {
        int now = Store.now();
        if (action.equals("home/detail")) {
            List<Map<String, Object>> acts = new ArrayList<Map<String, Object>>();
            for (Map<String, Object> a : activities) {
                int start = (Integer) a.get("start"), end = (Integer) a.get("end");
                acts.add(obj("id", a.get("id"), "image", req.base + "files/" + a.get("image"), "name", a.get("name"),
                        "temple_name", a.get("temple_name"), "temple_id", a.get("temple_id"),
                        "buy_number", paidCount(a.get("id")), "run_status", now < start ? 0 : now <= end ? 1 : 2,
                        "start_time", Store.date(0, "yyyy-MM-dd"), "end_time", Store.date((now - end) / 86400, "yyyy-MM-dd"),
                        "_link", a.get("_link"), "links", a.get("links"), "linksType", a.get("linksType"),
                        "recommended", "1", "status", "1"));
            }
            List<Map<String, Object>> banners = new ArrayList<Map<String, Object>>();
            for (Map<String, Object> a : activities) {
                banners.add(obj("id", a.get("id"), "image", req.base + "files/img/banner_" + a.get("id") + ".png",
                        "links", a.get("links"), "_link", a.get("_link"), "linksType", a.get("linksType")));
            }
            return data(obj("banner", Server.Json.write(banners), "temp_banner", Server.Json.write(banners),
                    "scence", Server.Json.write(withBase(req, scenes, "icon")), "news", Server.Json.write(news),
                    "activity", Server.Json.write(acts), "_more_activity", "https://m.wishes.example/activity",
                    "_more_news", "https://m.wishes.example/news"));
        } else if (action.equals("home/getOrder")) {
            int id = req.getInt("id"), size = Math.max(1, req.getInt("size"));
            boolean down = req.get("mode").equals("down");
            List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
            for (int i = notices.size() - 1; i >= 0 && list.size() < size; i--) {
                int nid = (Integer) notices.get(i).get("id");
                if (id == 0 || (down ? nid < id : nid > id)) {
                    list.add(notices.get(i));
                }
            }
            return data(obj("list", list));
        } else if (action.equals("scence/detail")) {
            for (Map<String, Object> s : scenes) {
                if (String.valueOf(s.get("id")).equals(req.get("id"))) {
                    List<Map<String, Object>> items = new ArrayList<Map<String, Object>>();
                    for (Map<String, Object> a : activities) {
                        items.add(obj("id", a.get("id"), "name", a.get("name"), "image", req.base + "files/" + a.get("image"),
                                "brief_content", a.get("name") + "，随喜功德", "buy_number", String.valueOf(paidCount(a.get("id"))),
                                "action_name", "参与", "button_name", "立即参与", "temple_name", a.get("temple_name"),
                                "temple_id", a.get("temple_id"), "_link", a.get("_link")));
                    }
                    List<Object> config = new ArrayList<Object>();
                    config.add(obj("name", s.get("name"), "description", s.get("name") + "的祈愿", "action_name", "祈愿",
                            "button_name", "去祈愿", "config_action_name", new ArrayList<Object>(), "item", items));
                    return data(obj("name", s.get("name"), "image", req.base + "files/img/scene_cover_" + s.get("id") + ".png",
                            "config", Server.Json.write(config)));
                }
            }
            return obj("status", 0, "data", null);
        } else if (action.equals("temple/search")) {
            String keyword = req.get("keyword"), region = req.get("region");
            List<Map<String, Object>> found = new ArrayList<Map<String, Object>>();
            for (Map<String, Object> t : withBase(req, temples, "image")) {
                String name = (String) t.get("name"), address = (String) t.get("address");
                if ((req.getInt("s_source") != 1 || Boolean.TRUE.equals(t.get("recommend")))
                        && (region.isEmpty() || address.contains(region))
                        && (keyword.isEmpty() || name.contains(keyword) || address.contains(keyword))) {
                    found.add(t);
                }
            }
            int size = Math.max(1, req.getInt("size")), page = Math.max(1, req.getInt("page"));
            int from = Math.min(found.size(), (page - 1) * size);
            List<String> highlight = new ArrayList<String>();
            if (!keyword.isEmpty()) {
                highlight.add(keyword);
            }
            List<Map<String, Object>> items = new ArrayList<Map<String, Object>>();
            items.add(obj("title", temples.get(0).get("name"), "operation", 1));
            items.add(obj("title", "祈福", "operation", 2, "config", obj("jump_url", "https://m.wishes.example/scene/1")));
            return data(obj("list", found.subList(from, Math.min(found.size(), from + size)), "highlight", highlight,
                    "search_items", items));
        }
        User me = Store.apiTokens.get(req.get("api_token"));
        if (me == null) {
            return obj("status", 10061, "data", null);
        }
        if (action.equals("user/nickname")) {
            String nickname = req.get("nickname").trim();
            if (nickname.isEmpty()) {
                return obj("status", 10021, "data", null);
            }
            me.nickname = nickname;
            return data(obj("nickname", nickname));
        } else if (action.equals("gift/status")) {
            // Accounts older than a week are old users; a new one receives the gift once.
            boolean old = System.currentTimeMillis() - me.created > 7L * 24 * 3600 * 1000;
            int status = old ? 1 : me.giftChecked ? 3 : 2;
            me.giftChecked = true;
            boolean unread = false;
            for (Map<String, Object> f : feedback) {
                unread |= me.username.equals(f.get("username")) && f.get("reply") != null;
            }
            return data(obj("new_gift_status", status, "has_unread_feedback", unread));
        } else if (action.equals("push/login")) {
            if (req.get("state").equals("login")) {
                pushLogins.put(req.get("push_token"), me.username);
            } else {
                pushLogins.remove(req.get("push_token"));
            }
            return data(obj());
        }
        return obj("status", -2, "data", null);
    }

    // ---- service: {status, content} with raw JSON content ----

    private static Map<String, Object> service(Request req, String action) {
        String userid = req.get("userid");
        if (action.equals("feedback")) {
            String text = req.get("content").trim();
            if (text.isEmpty()) {
                return st(0);
            }
            for (Map<String, Object> f : feedback) {
                if (text.equals(f.get("content")) && userid.equals(f.get("username"))) {
                    return st(2);
                }
            }
            feedback.add(obj("username", userid, "content", text, "phone", req.get("phone"), "email", req.get("email"),
                    "channel", req.get("channel"), "device", req.get("device"), "time", Store.now()));
            return st(1);
        } else if (action.equals("fojing")) {
            List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
            for (Map<String, Object> b : books) {
                if (String.valueOf(b.get("type")).equals(req.get("type"))) {
                    Map<String, Object> copy = new LinkedHashMap<String, Object>(b);
                    copy.put("url", req.base + "files/books/" + b.get("id"));
                    list.add(copy);
                }
            }
            return list.isEmpty() ? st(0) : obj("status", 1, "content", list);
        } else if (action.equals("lessons")) {
            return obj("status", 1, "content", songs(req, req.get("type")));
        } else if (action.startsWith("chanyu/")) {
            List<Map<String, Object>> list = chanyu.get(userid);
            if (list == null) {
                list = new ArrayList<Map<String, Object>>();
                chanyu.put(userid, list);
            }
            if (action.equals("chanyu/publish")) {
                if (userid.isEmpty() || req.get("content").trim().isEmpty()) {
                    return st(0);
                }
                list.add(0, obj("id", String.valueOf(++Store.nextId), "content", req.get("content").trim()));
                return st(1);
            } else if (action.equals("chanyu/delete")) {
                return st(remove(list, req.get("id")) ? 1 : 0);
            }
            return obj("status", 1, "content", obj("lists", pageOf(list, req.getInt("page"), req.getInt("size"))));
        }
        User user = Store.userByName(userid);
        if (user == null) {
            return st(0);
        }
        List<Map<String, Object>> list = records.get(userid);
        if (list == null) {
            list = new ArrayList<Map<String, Object>>();
            records.put(userid, list);
        }
        if (action.equals("practice/add")) {
            if (req.get("content").trim().isEmpty()) {
                return st(0);
            }
            list.add(0, obj("id", String.valueOf(++Store.nextId), "content", req.get("content"),
                    "type", req.getInt("type"), "time", String.valueOf(Store.now())));
            return st(1);
        } else if (action.equals("practice/list")) {
            return obj("status", 1, "content", pageOf(list, req.getInt("page"), req.getInt("size")));
        } else if (action.equals("practice/remove")) {
            return st(remove(list, req.get("id")) ? 1 : 0);
        } else if (action.equals("merit/add")) {
            Store.gain(user, 1, Math.max(0, req.getInt("type")));
            return obj("status", 1, "content", obj("merit", user.merit));
        } else if (action.equals("merit/get")) {
            return obj("status", 1, "content", obj("merit", user.merit));
        }
        return st(-2);
    }

    private static boolean remove(List<Map<String, Object>> list, String id) {
        for (Iterator<Map<String, Object>> it = list.iterator(); it.hasNext(); ) {
            if (id.equals(it.next().get("id"))) {
                it.remove();
                return true;
            }
        }
        return false;
    }

    private static List<Map<String, Object>> pageOf(List<Map<String, Object>> list, int page, int size) {
        size = size > 0 ? size : 10;
        int from = Math.min(list.size(), (Math.max(1, page) - 1) * size);
        return new ArrayList<Map<String, Object>>(list.subList(from, Math.min(list.size(), from + size)));
    }

    // ---- songs ----

    /** Song records [{"musicInfo":{musicid, musicname, totalsize, musicurl, lrcurl}}]. The real
     * server sends musicurl 3DES-encrypted with the app's hidden key; without it the URL is plain. */
    private static List<Map<String, Object>> songs(Request req, String category) {
        List<Map<String, Object>> out = new ArrayList<Map<String, Object>>();
        List<Map<String, Object>> list = songs.get(category);
        if (list == null) {
            return out;
        }
        for (Map<String, Object> s : list) {
            Map<String, Object> info = new LinkedHashMap<String, Object>(s);
            info.put("musicurl", req.base + "files/songs/" + s.get("musicid") + ".mp3");
            info.put("lrcurl", req.base + "files/songs/" + s.get("musicid") + ".lrc");
            out.add(obj("musicInfo", info));
        }
        return out;
    }

    private static Response songList(Request req, String action) {
        if (action.startsWith("category/")) {
            return Response.json(songs(req, action.substring(9)));
        }
        List<Map<String, Object>> found = new ArrayList<Map<String, Object>>();
        for (String category : songs.keySet()) {
            for (Map<String, Object> s : songs(req, category)) {
                if (String.valueOf(((Map<?, ?>) s.get("musicInfo")).get("musicname")).contains(req.get("keyword"))) {
                    found.add(s);
                }
            }
        }
        return Response.json(found);
    }

    static Map<String, Object> categories(Request req) {
        List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
        if (req.getInt("version") != MUSIC_VERSION) {
            for (Map<String, Object> c : categories) {
                Map<String, Object> m = new LinkedHashMap<String, Object>(c);
                m.put("categoryurl", req.base + "songke/category/" + c.get("categoryid"));
                m.put("categoryurl_hk", req.base + "songke/category/" + c.get("categoryid"));
                m.put("categorylogo", req.base + "files/img/music_" + c.get("categoryid") + ".png");
                list.add(m);
            }
        }
        return Store.ok(null, obj("version", MUSIC_VERSION, "musiccategory", list));
    }

    // ---- orders (unpaid until a test marks them paid) ----

    static boolean markPaid(String id) {
        synchronized (Store.LOCK) {
            Map<String, Object> order = orders.get(id);
            if (order == null) {
                return false;
            }
            order.put("paid", Boolean.TRUE);
            order.put("locked", Boolean.FALSE);
            notices.add(obj("id", notices.size() + 1, "days", "刚刚", "_link", "https://m.wishes.example/order/" + id,
                    "nickname", "善友", "temple_name", "灵隐寺", "type", "祈福"));
            return true;
        }
    }

    private static Response pay(Request req, String action) {
        if (action.equals("orders/create")) {
            String product = req.get("product_prototype_id");
            for (Map<String, Object> o : orders.values()) {
                if (product.equals(o.get("product")) && req.get("device_sn").equals(o.get("device_sn"))
                        && Boolean.TRUE.equals(o.get("locked")) && !Boolean.TRUE.equals(o.get("paid"))) {
                    return Response.status(403, "a locked order exists");
                }
            }
            String id = String.valueOf(++Store.nextId);
            Object amount = req.get("custom_amount");
            for (Map<String, Object> a : products) {
                amount = "".equals(amount) && a.get("id").equals(product) ? a.get("amount") : amount;
            }
            orders.put(id, obj("id", id, "product", product, "app_id", req.get("app_id"), "device_sn", req.get("device_sn"),
                    "user_id", req.get("user_id"), "amount", amount, "paid", false, "locked", false));
            return Response.json(obj("data", obj("id", id)));
        } else if (action.equals("orders/search_locked")) {
            for (Map<String, Object> o : orders.values()) {
                if (req.get("product_prototype_id").equals(o.get("product")) && req.get("device_sn").equals(o.get("device_sn"))
                        && Boolean.TRUE.equals(o.get("locked"))) {
                    return Response.json(obj("data", obj("id", o.get("id"))));
                }
            }
            return Response.status(404, "no locked order");
        } else if (action.equals("orders/") || action.equals("orders") || action.startsWith("save_order")
                || action.equals("googlepay")) {
            // Signed form calls: the maker's signing key is not in this copy, so none is accepted.
            return Response.json(obj("status", 0, "content", "sign not accepted"));
        } else if (action.startsWith("orders/")) {
            String[] parts = action.substring(7).split("/");
            Map<String, Object> order = orders.get(parts[0]);
            if (order == null) {
                return Response.status(404, "no order " + parts[0]);
            }
            if (parts.length > 1 && parts[1].equals("unlock")) {
                order.put("locked", false);
            } else if (parts.length > 1 && parts[1].equals("charge")) {
                String mark = req.get("channel_mark");
                order.put("locked", true);
                Map<String, Object> charge;
                if (mark.equals("alipay_app")) {
                    charge = obj("content", "out_trade_no=" + order.get("id") + "&total_fee=" + order.get("amount"));
                } else if (mark.equals("union_app")) {
                    charge = obj("tn", "tn" + order.get("id"), "mode", "01");
                } else if (mark.equals("wechat_app")) {
                    // The WeChat pay request; its sign needs the merchant key, which is not here.
                    charge = obj("appid", order.get("app_id"), "partnerid", "", "prepayid", "wx" + order.get("id"),
                            "package", "Sign=WXPay", "noncestr", Store.token(), "timestamp", String.valueOf(Store.now()), "sign", "");
                } else {
                    charge = obj("url", "https://m.payhelp.example/pay?order=" + order.get("id") + "&channel=" + mark);
                }
                return Response.json(obj("data", obj(mark, charge)));
            }
            return Response.json(obj("data", obj("id", order.get("id"), "is_paid",
                    Boolean.TRUE.equals(order.get("paid")) ? "yes" : "no")));
        } else if (action.equals("product")) {
            for (Map<String, Object> a : products) {
                if (a.get("id").equals(req.get("product_prototype_id"))) {
                    return Response.json(obj("data", obj("name", a.get("name"), "amount", a.get("amount"))));
                }
            }
            return Response.status(404, "no product");
        } else if (action.startsWith("products/") && action.endsWith("/channels")) {
            List<Map<String, Object>> channels = new ArrayList<Map<String, Object>>();
            // In the server's own order; the app puts recommended ones first and drops wechat_h5 beside wechat_app.
            channels.add(obj("channel_mark", "wechat_app", "channel_type", "app", "recommend", "no", "recommend_flag", "0",
                    "recommend_text", "", "icon_url", req.base + "files/img/pay_wechat.png", "name", "微信支付", "description", ""));
            channels.add(obj("channel_mark", "alipay_app", "channel_type", "app", "recommend", "yes", "recommend_flag", "1",
                    "recommend_text", "推荐", "icon_url", req.base + "files/img/pay_alipay.png", "name", "支付宝", "description", ""));
            channels.add(obj("channel_mark", "union_app", "channel_type", "app", "recommend", "no", "recommend_flag", "0",
                    "recommend_text", "", "icon_url", req.base + "files/img/pay_union.png", "name", "银联", "description", ""));
            channels.add(obj("channel_mark", "wechat_h5", "channel_type", "web", "recommend", "no", "recommend_flag", "0",
                    "recommend_text", "", "icon_url", req.base + "files/img/pay_wechat.png", "name", "微信网页支付", "description", ""));
            channels.add(obj("channel_mark", "alipay_wap", "channel_type", "web", "recommend", "no", "recommend_flag", "0",
                    "recommend_text", "", "icon_url", req.base + "files/img/pay_alipay.png", "name", "支付宝网页支付", "description", ""));
            return Response.json(obj("data", channels));
        } else if (action.equals("installations")) {
            return Response.json(obj("data", obj("installation_id", Store.token())));
        } else if (action.startsWith("move_orders")) {
            String id = action.length() > 12 ? action.substring(12) : "";
            if (id.isEmpty()) {
                // One migration per installation: a second one is refused with 403.
                if (moveTasks.containsKey("installation:" + req.get("installation_id"))) {
                    return Response.status(403, "migration exists");
                }
                String task = String.valueOf(++Store.nextId);
                moveTasks.put(task, 0);
                moveTasks.put("installation:" + req.get("installation_id"), 0);
                return Response.json(obj("data", obj("id", Integer.parseInt(task))));
            }
            Integer polls = moveTasks.get(id);
            if (polls == null) {
                return Response.status(404, "no task");
            }
            moveTasks.put(id, polls + 1);
            return Response.json(obj("data", obj("status", polls == 0 ? "waiting" : polls == 1 ? "running" : "finished")));
        } else if (action.equals("prize")) {
            return Response.json(obj("status", 1, "content", "[]"));
        }
        return null;
    }

    // ---- push reminders ----

    private static Map<String, Object> push(Request req) {
        Map<String, Object> data = Server.Json.parseObject(req.get("data"));
        String device = String.valueOf(data.get("mobileid"));
        String action = req.get("action");
        if (action.equals("AndroidNotice_addPush")) {
            pushDevices.add(device);
            return obj("status", 1);
        } else if (action.equals("AndroidNotice_getNotice")) {
            Set<Object> delivered = pushDelivered.get(device);
            if (delivered == null) {
                delivered = new HashSet<Object>();
                pushDelivered.put(device, delivered);
            }
            for (Map<String, Object> n : pushNotices) {
                if (delivered.add(n.get("id"))) {
                    Map<String, Object> content = new LinkedHashMap<String, Object>(n);
                    content.put("packageName", "oms.mmc.fortunetelling.hexagramssign.xiuxingzhe");
                    // Shown to every installed version below this one.
                    content.put("versionCode", 999999);
                    return obj("status", 1, "content", Server.Json.write(content));
                }
            }
            return obj("status", 0);
        } else if (action.equals("AndroidNotice_tjClick")) {
            Object id = data.get("id");
            Integer n = pushClicks.get(id);
            pushClicks.put(id, n == null ? 1 : n + 1);
            return obj("status", 1);
        }
        return obj("status", -2);
    }

    // ---- download centre ----

    private static Response baoku(Request req, String action) {
        if (action.equals("apps")) {
            List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
            for (Map<String, Object> a : apps) {
                Map<String, Object> m = new LinkedHashMap<String, Object>(a);
                m.put("icon_url", req.base + "files/img/app_" + a.get("id") + ".png");
                m.put("intro_url", "https://m.app-host.example/app/" + a.get("id"));
                m.put("package_url", req.base + "baoku/download/" + a.get("id"));
                list.add(m);
            }
            int page = Math.max(1, req.getInt("page")), total = Math.max(1, (list.size() + 9) / 10);
            return Response.json(obj("status", 1, "data", obj("total_page", total, "current_page", page,
                    "list", pageOf(list, page, 10))));
        } else if (action.startsWith("download/")) {
            Response r = new Response();
            r.type = "text/plain; charset=utf-8";
            r.body = Server.utf8(req.base + "files/apk/" + action.substring(9) + ".apk\n");
            return r;
        }
        return null;
    }
}
