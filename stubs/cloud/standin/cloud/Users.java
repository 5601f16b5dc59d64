/*
 * Stand-in cloud: the users' profiles (seeded from cloud.json "users"): csc /user/login/getui and
 * updateui, the uc e-mail bind; and what the robots tell their owners: the interaction feed
 * (/v1/user/query/moment, questions and answers, 10 a page, newest first) and the usage reports
 * (/v1/notifications/..., made weekly per robot, each unread until the owner marks it read).
 * Other areas look a profile up by karAccount (get); a user's avatar is the one uploaded to Robots.
 */
package standin.cloud;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import standin.cloud.CloudServer.Reply;
import standin.cloud.CloudServer.Req;
import standin.cloud.Robots.Robot;

import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class Users {

    private static final int MOMENT_PAGE = 10;

    /** A user's profile: the fields of the app's UserInfo bean, and the e-mail bound. */
    public static class Profile {
        public String karAccount;
        public String nickName;
        public String avatarURL;
        public String gender;
        public String birthday;
        public String email;
    }

    /** One question a child asked a robot and its answer. */
    static class Moment {
        String udid;
        long time;
        String req;
        String resp;
    }

    /** A usage report on a robot. */
    public static class Report {
        public String id;
        public String title;
        public String createTime;
        public volatile boolean read;
    }

    private final CloudServer s;
    private final Map<Integer, Profile> profiles = new ConcurrentHashMap<>();
    private final List<Moment> moments = new CopyOnWriteArrayList<>();
    /** A robot's reports by udid, newest first. */
    public final Map<String, List<Report>> reports = new ConcurrentHashMap<>();

    Users(CloudServer s) {
        this.s = s;
        JsonObject seed = s.data.getAsJsonObject("users");
        for (Profile p : CloudServer.GSON.fromJson(seed.get("profiles"), Profile[].class)) {
            profiles.put(Integer.parseInt(p.karAccount), p);
        }
        Collections.addAll(moments, CloudServer.GSON.fromJson(seed.get("moments"), Moment[].class));
        for (Map.Entry<String, JsonElement> e : seed.getAsJsonObject("weeklyReports").entrySet()) {
            List<Report> list = new ArrayList<>();
            Calendar week = Calendar.getInstance();
            week.setTimeInMillis(seed.get("firstReport").getAsLong());
            for (int i = 1; i <= e.getValue().getAsInt(); i++, week.add(Calendar.DATE, 7)) {
                Report r = new Report();
                r.id = e.getKey() + "-" + i;
                r.title = "Week " + i + " with your robot";
                r.createTime = format("yyyy-MM-dd", week.getTimeInMillis());
                list.add(0, r);
            }
            reports.put(e.getKey(), list);
        }
        s.route("/csc/user/login/getui", this::getInfo);
        s.route("/csc/user/login/updateui", this::update);
        s.route("/rest/v1/user/bind_email", this::bindEmail);
        s.route("/csc/v1/user/query/moment", this::moments);
        s.route("/csc/v1/notifications/pages/get", r -> report(r, this::page));
        s.route("/csc/v1/notifications/unread/count", r -> report(r, this::unread));
        s.route("/csc/v1/notifications/read/set", r -> report(r, this::markRead));
        s.route("/report/index.html", r -> {
            Reply page = Reply.json("<html><body><h1>Usage report</h1></body></html>");
            page.type = "text/html; charset=utf-8";
            return page;
        });
    }

    /** The profile of this karAccount (an empty one for a user who has set none). */
    public Profile get(int karAccount) {
        return profiles.computeIfAbsent(karAccount, ka -> {
            Profile p = new Profile();
            p.karAccount = String.valueOf(ka);
            return p;
        });
    }

    /** getui?karAccount&tk: the profiles of these users ("a,b"), to a caller with a valid access token. */
    private Reply getInfo(Req r) {
        if (s.accounts.karAccount(r.get("tk")) == 0) {
            return err(1, "access token invalid");
        }
        List<Profile> list = new ArrayList<>();
        for (String ka : r.get("karAccount").split(",")) {
            Profile p = get(Integer.parseInt(ka));
            String avatar = s.robots.avatarUrls.get("1/" + p.karAccount);
            if (avatar != null) {
                p.avatarURL = avatar;
            }
            list.add(p);
        }
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("err", 0);
        m.put("userInfoList", list);
        return Reply.json(m);
    }

    /** updateui, form field userInfo {karAccount, token, nickName, gender, birthday}: the caller's own profile. */
    private Reply update(Req r) {
        JsonObject info = CloudServer.GSON.fromJson(r.get("userInfo"), JsonObject.class);
        int ka = s.accounts.karAccount(text(info, "token"));
        if (ka == 0 || !String.valueOf(ka).equals(text(info, "karAccount"))) {
            return err(1, "access token invalid");
        }
        String nickName = text(info, "nickName");
        if (nickName == null || nickName.trim().isEmpty()) {
            return err(2, "empty nickname");
        }
        Profile p = get(ka);
        p.nickName = nickName;
        p.gender = text(info, "gender");
        p.birthday = text(info, "birthday");
        return err(0, "ok");
    }

    /** uc, signed: binds the e-mail to the access token's user once the phone code sent to userCell is given. */
    private Reply bindEmail(Req r) {
        Reply bad = s.accounts.unsigned(r, "userCell", "phoneCode", "email", "accessToken");
        if (bad != null) {
            return bad;
        }
        int ka = s.accounts.karAccount(r.get("accessToken"));
        if (ka == 0) {
            return Accounts.uc(r, "0103", "access token invalid", null);
        }
        if (r.get("phoneCode") == null || !r.get("phoneCode").equals(s.accounts.phoneCode(r.get("userCell")))) {
            return Accounts.uc(r, "0207", "wrong phone code", null);
        }
        if (r.get("email") == null || !r.get("email").matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) {
            return Accounts.uc(r, "0208", "not an e-mail address", null);
        }
        get(ka).email = r.get("email");
        return Accounts.uc(r, "0000", "e-mail bound", null);
    }

    /**
     * Form: tcl, target [{udid, dAppkey}], offset, startTime. The caller's robots' moments before
     * startTime ("yyyy-MM-dd HH:mm:ss"), or after the first offset ones when there is none.
     */
    private Reply moments(Req r) throws Exception {
        int ka = s.accounts.karAccount(tclToken(CloudServer.GSON.fromJson(r.get("tcl"), JsonObject.class)));
        if (ka == 0) {
            return code(1, "access token invalid", null);
        }
        Map<String, Robot> robots = new LinkedHashMap<>();
        for (JsonElement e : CloudServer.GSON.fromJson(r.get("target"), JsonArray.class)) {
            Robot robot = mine(ka, text(e.getAsJsonObject(), "udid"), text(e.getAsJsonObject(), "dAppkey"));
            if (robot == null) {
                return code(2, "not your robot", null);
            }
            robots.put(robot.udid, robot);
        }
        String startTime = r.get("startTime") == null ? "" : r.get("startTime");
        long before = startTime.isEmpty() ? Long.MAX_VALUE
                : new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).parse(startTime).getTime();
        List<Moment> older = new ArrayList<>();
        for (Moment m : moments) {
            if (robots.containsKey(m.udid) && m.time < before) {
                older.add(m);
            }
        }
        older.sort((a, b) -> Long.compare(b.time, a.time));
        int from = startTime.isEmpty() ? Math.min(Integer.parseInt(r.get("offset")), older.size()) : 0;
        List<Map<String, Object>> list = new ArrayList<>();
        for (Moment m : older.subList(from, Math.min(from + MOMENT_PAGE, older.size()))) {
            Map<String, Object> item = new LinkedHashMap<>();
            item.put("time", m.time);
            item.put("req", m.req);
            item.put("resp", m.resp);
            item.put("nickname", robots.get(m.udid).name);
            item.put("uri", robots.get(m.udid).cover);
            list.add(item);
        }
        Map<String, Object> result = new LinkedHashMap<>();
        result.put("err", 0);
        result.put("stepSize", list.size());
        result.put("lastPage", from + list.size() >= older.size());
        result.put("startTime", list.isEmpty() ? startTime : format("yyyy-MM-dd HH:mm:ss", (long) list.get(list.size() - 1).get("time")));
        result.put("list", list);
        return code(0, "ok", result);
    }

    private interface ReportCall {
        Object answer(List<Report> reports, JsonObject data);
    }

    /** Body {tcl, data {udid, appKey, ...}}: the reports of a robot that the caller owns. */
    private Reply report(Req r, ReportCall call) {
        JsonObject body = CloudServer.GSON.fromJson(new String(r.body, StandardCharsets.UTF_8), JsonObject.class);
        int ka = s.accounts.karAccount(tclToken(body.getAsJsonObject("tcl")));
        if (ka == 0) {
            return code(1, "access token invalid", null);
        }
        JsonObject data = body.getAsJsonObject("data");
        Robot robot = mine(ka, text(data, "udid"), text(data, "appKey"));
        if (robot == null) {
            return code(2, "not your robot", null);
        }
        return code(0, "ok", call.answer(reports.getOrDefault(robot.udid, Collections.emptyList()), data));
    }

    private Object page(List<Report> list, JsonObject data) {
        int size = Math.max(1, data.get("pageSize").getAsInt());
        int page = Math.max(1, data.get("currentPage").getAsInt());
        Map<String, Object> result = new LinkedHashMap<>();
        result.put("currentPage", page);
        result.put("pageCount", (list.size() + size - 1) / size);
        result.put("records", list.subList(Math.min((page - 1) * size, list.size()), Math.min(page * size, list.size())));
        return result;
    }

    private Object unread(List<Report> list, JsonObject data) {
        int count = 0;
        for (Report r : list) {
            count += r.read ? 0 : 1;
        }
        return Collections.singletonMap("count", count);
    }

    private Object markRead(List<Report> list, JsonObject data) {
        List<String> ids = new ArrayList<>();
        for (JsonElement id : data.getAsJsonArray("ids")) {
            ids.add(id.getAsString());
        }
        for (Report r : list) {
            if (ids.contains(r.id)) {
                r.read = data.get("read").getAsBoolean();
            }
        }
        return null;
    }

    /** The robot of this udid and app key if it is bound to karAccount. */
    private Robot mine(int karAccount, String udid, String appKey) {
        Robot robot = s.robots.get(udid);
        return robot != null && robot.owner == karAccount && robot.appKey.equals(appKey) ? robot : null;
    }

    private static String tclToken(JsonObject tcl) {
        return tcl == null ? null : text(tcl, "token");
    }

    private static String text(JsonObject o, String name) {
        return o.has(name) && !o.get(name).isJsonNull() ? o.get(name).getAsString() : null;
    }

    private static String format(String pattern, long time) {
        return new SimpleDateFormat(pattern, Locale.CHINA).format(time);
    }

    private static Reply err(int err, String message) {
        return Reply.json("{\"err\":" + err + ",\"message\":\"" + message + "\"}");
    }

    /** The /v1 reply: {"errorCode", "message", "result"}. */
    private static Reply code(int errorCode, String message, Object result) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("errorCode", errorCode);
        m.put("message", message);
        m.put("result", result);
        return Reply.json(m);
    }
}
