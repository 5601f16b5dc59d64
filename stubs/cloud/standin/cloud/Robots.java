/*
 * Stand-in cloud: the robots (seeded from cloud.json "robots"): their bind codes, owners, names,
 * covers, child profiles and status, and the voices they can speak in ("voices"). Answers the csc
 * endpoints that bind, list, describe, rename, set up and unbind them, and the avatar upload (a
 * robot's cover or a user's own avatar, kept per target and served back at /files/avatar/...).
 * It plays the robots' part: setOnline/setPlaying change a robot's state and push status messages
 * 1005/1006 to its owner's topic. Other areas find a robot here by udid and its owner's robots by
 * karAccount.
 */
package standin.cloud;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import standin.cloud.CloudServer.Reply;
import standin.cloud.CloudServer.Req;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class Robots {

    public static class Robot {
        public String udid;
        public String appKey;
        /** The code printed on the robot that binds it. */
        public String code;
        public String name;
        public String cover;
        /** karAccount of the user it is bound to; 0 when unbound. */
        public int owner;
        public boolean online;
        /** Battery in percent; -1 while charging. */
        public int battery;
        /** 1 while it plays, else stopped. */
        public int playing;
        /** The child's profile. */
        public String bbName;
        public String gender;
        public String birthday;
        /** "free/size" of its SD card, or one word when it has none. */
        public String sdCard;
        /** Minutes idle before it sleeps, -1 never. */
        public int sleepIdleTime = -1;
        /** The voice id it speaks with, 0 before one is chosen. */
        public int voice;
    }

    public final Map<String, Robot> byUdid = new ConcurrentHashMap<>();
    /** Uploaded avatars by target ("1/{karAccount}" a user, "2/{udid}" a robot), and their addresses. */
    public final Map<String, byte[]> avatars = new ConcurrentHashMap<>();
    public final Map<String, String> avatarUrls = new ConcurrentHashMap<>();
    private final CloudServer s;
    private final JsonArray voices;

    Robots(CloudServer s) {
        this.s = s;
        for (Robot r : CloudServer.GSON.fromJson(s.data.get("robots"), Robot[].class)) {
            byUdid.put(r.udid, r);
        }
        voices = s.data.getAsJsonArray("voices");
        s.route("/csc/user/qbind", this::qbind);
        s.route("/csc/user/bind3", this::bind);
        s.route("/csc/user/unbind", this::unbind);
        s.route("/csc/v1/user/login/getdi", this::info);
        s.route("/csc/user/login/getdi", this::info);
        s.route("/csc/v1/user/login/showDeviceInfo", this::basics);
        s.route("/csc/v1/user/login/qDeviceStatus", this::status);
        s.route("/csc/user/login/updatedi", this::update);
        s.route("/csc/v1/deviceMgr/setSleepIdleTime", this::sleepTime);
        s.route("/csc/v1/pronounce/getPronPersonList", this::voices);
        s.route("/csc/v1/pronounce/setPronPerson", this::setVoice);
        s.route("/csc/v1/user/login/avatar", this::avatar);
    }

    public Robot get(String udid) {
        return udid == null ? null : byUdid.get(udid);
    }

    /** The robots bound to this karAccount, by udid. */
    public List<Robot> of(int karAccount) {
        List<Robot> list = new ArrayList<>();
        for (Robot r : byUdid.values()) {
            if (r.owner == karAccount) {
                list.add(r);
            }
        }
        list.sort(Comparator.comparing(r -> r.udid));
        return list;
    }

    /** The robot came online or went off: its owner is told (id 1005, status 1 online, 2 offline). */
    public void setOnline(Robot r, boolean online) {
        r.online = online;
        push(r, "[{\"id\":1005,\"udid\":\"" + r.udid + "\",\"status\":" + (online ? 1 : 2) + "}]");
    }

    /** The robot started (1) or stopped playing: its owner is told (id 1006, status 1 playing, 2 stopped). */
    public void setPlaying(Robot r, int playing) {
        r.playing = playing;
        push(r, "{\"id\":1006,\"udid\":\"" + r.udid + "\",\"status\":" + (playing == 1 ? 1 : 2) + "}");
    }

    private void push(Robot r, String json) {
        if (r.owner != 0) {
            s.broker.publish("kar/" + r.owner, json);
        }
    }

    /** The karAccount of the caller's access token (in tcl, reportJsonStr's tcl, tk or token), or 0. */
    int caller(Req r) {
        JsonObject tcl = r.get("tcl") != null ? json(r.get("tcl"))
                : r.get("reportJsonStr") != null ? json(r.get("reportJsonStr")).getAsJsonObject("tcl") : null;
        String token = tcl != null && tcl.has("token") ? tcl.get("token").getAsString()
                : r.get("tk") != null ? r.get("tk") : r.get("token");
        return s.accounts.karAccount(token);
    }

    /** The robot of this udid if the caller (a karAccount, not 0) owns it. */
    private Robot owned(int karAccount, String udid) {
        Robot robot = get(udid);
        return robot != null && karAccount != 0 && robot.owner == karAccount ? robot : null;
    }

    /** A karAccount given as text; -1 (nobody's) when it is none. */
    private static int number(String text) {
        try {
            return Integer.parseInt(text);
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    private static JsonObject json(String text) {
        return CloudServer.GSON.fromJson(text, JsonObject.class);
    }

    /** The udids a request names: "target" [{udid, dAppkey}] or "udid" "a,b". */
    private static List<String> targets(Req r) {
        List<String> udids = new ArrayList<>();
        if (r.get("target") != null) {
            for (JsonElement e : CloudServer.GSON.fromJson(r.get("target"), JsonArray.class)) {
                JsonElement udid = e.getAsJsonObject().get("udid");
                udids.add(udid == null ? null : udid.getAsString());
            }
        } else if (r.get("udid") != null) {
            for (String udid : r.get("udid").split(",")) {
                udids.add(udid);
            }
        }
        return udids;
    }

    private Reply qbind(Req r) {
        List<Map<String, Object>> set = new ArrayList<>();
        for (Robot robot : of(number(r.get("karAccount")))) {
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("udid", robot.udid);
            m.put("dAppkey", robot.appKey);
            set.add(m);
        }
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("err", 0);
        m.put("set", set);
        return Reply.json(m);
    }

    /** 3002 no robot has this code, 3010 another user's robot, 3012 already the caller's. */
    private Reply bind(Req r) {
        int ka = s.accounts.karAccount(r.get("token"));
        if (ka == 0 || !String.valueOf(ka).equals(r.get("karAccount"))) {
            return bound(1, "access token invalid", null);
        }
        Robot robot = null;
        for (Robot each : byUdid.values()) {
            if (String.valueOf(r.get("idenCode")).equals(each.code)) {
                robot = each;
            }
        }
        if (robot == null) {
            return bound(3002, "wrong bind code", null);
        }
        synchronized (robot) {
            if (robot.owner == ka) {
                return bound(3012, "already bound to you", robot);
            }
            if (robot.owner != 0) {
                return bound(3010, "bound to another user", null);
            }
            robot.owner = ka;
        }
        return bound(0, "bound", robot);
    }

    private static Reply bound(int err, String msg, Robot robot) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("err", err);
        m.put("msg", msg);
        if (robot != null) {
            m.put("udid", robot.udid);
            m.put("appKey", robot.appKey);
        }
        return Reply.json(m);
    }

    private Reply unbind(Req r) {
        Robot robot = owned(number(r.get("karAccount")), r.get("udid"));
        if (robot != null) {
            robot.owner = 0;
        }
        return Reply.json("{\"err\":" + (robot == null ? 1 : 0) + "}");
    }

    /** The callers' robots among those asked, as devInfoList. */
    private Reply info(Req r) {
        int ka = caller(r);
        if (ka == 0) {
            return common(1, "access token invalid", null);
        }
        List<Map<String, Object>> list = new ArrayList<>();
        for (String udid : targets(r)) {
            Robot robot = owned(ka, udid);
            if (robot != null) {
                Map<String, Object> m = new LinkedHashMap<>();
                m.put("udid", robot.udid);
                m.put("nickName", robot.name);
                m.put("avatarURL", robot.cover);
                m.put("bbName", robot.bbName);
                m.put("gender", robot.gender);
                m.put("birthday", robot.birthday);
                list.add(m);
            }
        }
        return Reply.json(Collections.singletonMap("devInfoList", list));
    }

    /** Battery, card, sleep time, voice and online state of the caller's robots among those asked. */
    private Reply basics(Req r) {
        int ka = caller(r);
        List<Map<String, Object>> list = new ArrayList<>();
        for (String udid : targets(r)) {
            Robot robot = owned(ka, udid);
            if (robot != null) {
                Map<String, Object> m = new LinkedHashMap<>();
                m.put("udid", robot.udid);
                m.put("batPer", robot.battery + "%");
                m.put("sdCard", robot.sdCard);
                m.put("sleepIdleTime", String.valueOf(robot.sleepIdleTime));
                m.put("ttsPronouncePersonId", robot.voice);
                m.put("online", robot.online ? 1 : 2);
                list.add(m);
            }
        }
        return ka == 0 ? common(1, "access token invalid", null) : common(0, "ok", list);
    }

    /** Online (1, else 2) and playing (1, else 2) of the caller's robots among those asked. */
    private Reply status(Req r) {
        int ka = caller(r);
        List<Map<String, Object>> list = new ArrayList<>();
        for (String udid : targets(r)) {
            Robot robot = owned(ka, udid);
            if (robot != null) {
                Map<String, Object> m = new LinkedHashMap<>();
                m.put("udid", robot.udid);
                m.put("online", robot.online ? 1 : 2);
                m.put("playing", robot.playing == 1 ? 1 : 2);
                list.add(m);
            }
        }
        return ka == 0 ? common(1, "access token invalid", null) : common(0, "ok", list);
    }

    /** devInfo {udid, dAppkey, nickName | bbName, gender, birth}: a bound robot's given fields change. */
    private Reply update(Req r) {
        JsonObject info = json(r.get("devInfo"));
        Robot robot = get(info.has("udid") ? info.get("udid").getAsString() : null);
        if (robot == null || robot.owner == 0 || !info.has("dAppkey") || !robot.appKey.equals(info.get("dAppkey").getAsString())) {
            return Reply.json("{\"err\":1}");
        }
        if (info.has("nickName")) {
            robot.name = info.get("nickName").getAsString();
        }
        if (info.has("bbName")) {
            robot.bbName = info.get("bbName").getAsString();
            robot.gender = info.has("gender") ? info.get("gender").getAsString() : robot.gender;
            robot.birthday = info.has("birth") ? info.get("birth").getAsString() : robot.birthday;
        }
        return Reply.json("{\"err\":0,\"udid\":\"" + robot.udid + "\"}");
    }

    /** The robot that reportJsonStr's data.deviceId names, if the caller owns it. */
    private Robot reported(Req r) {
        JsonObject data = json(r.get("reportJsonStr")).getAsJsonObject("data");
        return owned(caller(r), data.has("deviceId") ? data.get("deviceId").getAsString() : null);
    }

    private Reply sleepTime(Req r) {
        Robot robot = reported(r);
        if (robot == null) {
            return common(1, "not your robot", null);
        }
        robot.sleepIdleTime = json(r.get("reportJsonStr")).getAsJsonObject("data").get("sleepIdleTime").getAsInt();
        return common(0, "ok", null);
    }

    private Reply voices(Req r) {
        if (caller(r) == 0) {
            return common(1, "access token invalid", null);
        }
        JsonObject result = new JsonObject();
        result.add("pronList", voices);
        return common(0, "ok", result);
    }

    private Reply setVoice(Req r) {
        Robot robot = reported(r);
        int id = json(r.get("reportJsonStr")).getAsJsonObject("data").get("pronPersonId").getAsInt();
        boolean known = false;
        for (JsonElement v : voices) {
            known |= v.getAsJsonObject().get("id").getAsInt() == id;
        }
        if (robot == null || !known) {
            return common(1, robot == null ? "not your robot" : "no such voice", null);
        }
        robot.voice = id;
        return common(0, "ok", null);
    }

    /** type 1: the caller's own avatar (id = karAccount); type 2: the cover of a robot the caller owns (id = udid). */
    private Reply avatar(Req r) {
        int ka = caller(r);
        String id = r.get("id");
        boolean mine = "1".equals(r.get("type")) ? ka != 0 && String.valueOf(ka).equals(id)
                : "2".equals(r.get("type")) && owned(ka, id) != null;
        byte[] file = r.files.get("file");
        if (!mine || file == null || file.length == 0) {
            return common(1, mine ? "no picture" : "not yours", null);
        }
        String key = r.get("type") + "/" + id;
        String path = "/files/avatar/" + key;
        avatars.put(key, file);
        String url = s.base + path + "?v=" + file.length + "-" + System.nanoTime();
        avatarUrls.put(key, url);
        s.route(path, q -> {
            Reply image = new Reply();
            image.type = "image/png";
            image.body = avatars.get(key);
            return image;
        });
        if ("2".equals(r.get("type"))) {
            get(id).cover = url;
        }
        return common(0, "ok", null);
    }

    /** The reply most csc v1 calls give: {errorCode, message, result}. */
    private static Reply common(int errorCode, String message, Object result) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("errorCode", errorCode);
        m.put("message", message);
        m.put("result", result);
        return Reply.json(m);
    }
}
