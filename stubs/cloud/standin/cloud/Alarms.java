/*
 * Stand-in cloud: the robots' alarm clocks (csc /v1/alarmClock/query, add, edit, delete) and the
 * rings an alarm may play (getRingList; each ring is a short tone served here for the preview).
 * In memory, seeded from cloud.json "alarms". It takes a request only with a valid access token and
 * a right tcl signature, and touches only the alarms of a robot bound to that account, with its appKey.
 */
package standin.cloud;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import standin.cloud.CloudServer.Reply;
import standin.cloud.CloudServer.Req;

import java.math.BigInteger;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import static standin.cloud.CloudServer.GSON;

public class Alarms {

    /** An alarm, in the fields of the app's AlarmInfoBean.ResultBean.AlarmClockListBean. */
    public static class Alarm {
        public int alarmClockId;
        /** yyyy-MM-dd HH:mm:ss, when it rings next. */
        public String expireTime;
        /** 0 = Sunday .. 6 = Saturday */
        public List<Integer> weekList;
        public int ringAudioId;
        public String ringAudioName;
        public int repeatTimes;
        public String label;
        public int isOpen;
    }

    public static class Ring {
        public int id;
        public String name;
        public String audioUrl;
    }

    /** No alarms, or no rings: the app shows its empty views. */
    public static final int NO_DATA = 3018;

    /** Each robot's alarms, by udid. */
    public final Map<String, List<Alarm>> byUdid = new ConcurrentHashMap<>();
    public final List<Ring> rings = new CopyOnWriteArrayList<>();
    private final CloudServer s;
    private int nextId = 1;

    private interface Job {
        Object run(JsonObject tcl, JsonObject data) throws Refused;
    }

    /** A refusal: the errorCode and message of the reply. */
    private static class Refused extends Exception {
        final int code;

        Refused(int code, String message) {
            super(message);
            this.code = code;
        }
    }

    Alarms(CloudServer s) {
        this.s = s;
        JsonObject seed = s.data.getAsJsonObject("alarms");
        for (Ring ring : GSON.fromJson(seed.get("rings"), Ring[].class)) {
            String path = "/csc/ring/" + ring.id + ".wav";
            ring.audioUrl = s.base + path;
            Reply wav = new Reply();
            wav.body = tone(ring.id);
            wav.type = "audio/wav";
            s.route(path, r -> wav);
            rings.add(ring);
        }
        for (Map.Entry<String, JsonElement> robot : seed.getAsJsonObject("robots").entrySet()) {
            for (Alarm a : GSON.fromJson(robot.getValue(), Alarm[].class)) {
                add(robot.getKey(), a);
            }
        }
        s.route("/csc/v1/alarmClock/query", r -> serve(r, (tcl, data) -> {
            List<Alarm> list = of(robot(tcl, data, true));
            if (list.isEmpty()) {
                throw new Refused(NO_DATA, "no alarm clock");
            }
            return Collections.singletonMap("alarmClockList", list);
        }));
        s.route("/csc/v1/alarmClock/add", r -> serve(r, (tcl, data) -> {
            String udid = robot(tcl, data, false);
            Alarm a = add(udid, fill(data, new Alarm()));
            return Collections.singletonMap("alarmClockId", a.alarmClockId);
        }));
        s.route("/csc/v1/alarmClock/edit", r -> serve(r, (tcl, data) -> {
            String udid = robot(tcl, data, false);
            Alarm a = find(udid, data.get("id").getAsInt());
            Alarm edited = fill(data, new Alarm());
            edited.alarmClockId = a.alarmClockId;
            List<Alarm> list = of(udid);
            list.set(list.indexOf(a), edited);
            return null;
        }));
        s.route("/csc/v1/alarmClock/delete", r -> serve(r, (tcl, data) -> {
            String udid = robot(tcl, data, false);
            List<Alarm> gone = new ArrayList<>();
            for (JsonElement id : data.getAsJsonArray("alarmClockIds")) {
                gone.add(find(udid, id.getAsInt()));
            }
            of(udid).removeAll(gone);
            return null;
        }));
        s.route("/csc/v1/alarmClock/getRingList", r -> serve(r, (tcl, data) -> {
            caller(tcl);
            if (rings.isEmpty()) {
                throw new Refused(NO_DATA, "no ring");
            }
            return Collections.singletonMap("ringList", rings);
        }));
    }

    /** This robot's alarms (a list that this stand-in keeps, made when first asked for). */
    public List<Alarm> of(String udid) {
        return byUdid.computeIfAbsent(udid, k -> new CopyOnWriteArrayList<>());
    }

    /** Gives the robot this alarm, with a new id and its ring's name. */
    public synchronized Alarm add(String udid, Alarm a) {
        a.alarmClockId = nextId++;
        a.ringAudioName = ring(a.ringAudioId).name;
        of(udid).add(a);
        return a;
    }

    private synchronized Reply serve(Req r, Job job) {
        Map<String, Object> m = new LinkedHashMap<>();
        try {
            JsonObject order = GSON.fromJson(r.get("reportJsonStr"), JsonObject.class);
            Object result = job.run(order.getAsJsonObject("tcl"), order.getAsJsonObject("data"));
            m.put("errorCode", 0);
            m.put("message", "ok");
            m.put("result", result);
        } catch (Refused e) {
            m.put("errorCode", e.code);
            m.put("message", e.getMessage());
        }
        return Reply.json(m);
    }

    /** The karAccount of a signed tcl: SHA-1 over its fields and the extra values, sorted. */
    private int caller(JsonObject tcl, String... extra) throws Refused {
        int ka = s.accounts.karAccount(tcl.get("token").getAsString());
        if (ka == 0) {
            throw new Refused(40001, "access token invalid");
        }
        List<String> params = new ArrayList<>();
        for (String f : new String[]{"subSysId", "appKey", "token", "timestamp", "clientId"}) {
            params.add(tcl.has(f) ? tcl.get(f).getAsString() : "");
        }
        Collections.addAll(params, extra);
        Collections.sort(params);
        if (!sha1(String.join("", params)).equalsIgnoreCase(tcl.get("signature").getAsString())) {
            throw new Refused(40002, "bad signature");
        }
        return ka;
    }

    /** The udid of the request's robot, bound to the caller with its appKey (query signs both). */
    private String robot(JsonObject tcl, JsonObject data, boolean signed) throws Refused {
        String udid = data.get("deviceId").getAsString();
        String appKey = data.get("dAppkey").getAsString();
        int ka = signed ? caller(tcl, udid, appKey) : caller(tcl);
        Robots.Robot robot = s.robots.get(udid);
        if (robot == null || robot.owner != ka || !robot.appKey.equals(appKey)) {
            throw new Refused(40003, "robot " + udid + " is not bound to this account");
        }
        return udid;
    }

    private Alarm find(String udid, int id) throws Refused {
        for (Alarm a : of(udid)) {
            if (a.alarmClockId == id) {
                return a;
            }
        }
        throw new Refused(40005, "no such alarm clock");
    }

    private Ring ring(int id) {
        for (Ring ring : rings) {
            if (ring.id == id) {
                return ring;
            }
        }
        return null;
    }

    /** Copies what the app sends into the alarm, refusing a time, day or ring it can't have. */
    private Alarm fill(JsonObject data, Alarm a) throws Refused {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd H:mm:ss");
        format.setLenient(false);
        try {
            a.expireTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(format.parse(data.get("expireTime").getAsString()));
        } catch (ParseException | RuntimeException e) {
            throw new Refused(40006, "bad expireTime");
        }
        a.weekList = new ArrayList<>();
        for (JsonElement day : data.has("weekList") ? data.getAsJsonArray("weekList") : new JsonArray()) {
            if (day.getAsInt() < 0 || day.getAsInt() > 6) {
                throw new Refused(40006, "bad weekList");
            }
            a.weekList.add(day.getAsInt());
        }
        Ring ring = ring(data.get("ringAudioId").getAsInt());
        if (ring == null) {
            throw new Refused(40007, "no such ring");
        }
        a.ringAudioId = ring.id;
        a.ringAudioName = ring.name;
        a.repeatTimes = data.get("repeatTimes").getAsInt();
        a.label = data.has("label") ? data.get("label").getAsString() : "";
        a.isOpen = data.get("isOpen").getAsInt();
        return a;
    }

    /** A half-second tone as a 16-bit 8 kHz WAV file, its pitch by ring. */
    private static byte[] tone(int id) {
        int n = 4000;
        ByteBuffer b = ByteBuffer.allocate(44 + 2 * n).order(ByteOrder.LITTLE_ENDIAN);
        b.put("RIFF".getBytes(StandardCharsets.US_ASCII)).putInt(36 + 2 * n).put("WAVEfmt ".getBytes(StandardCharsets.US_ASCII));
        b.putInt(16).putShort((short) 1).putShort((short) 1).putInt(8000).putInt(16000).putShort((short) 2).putShort((short) 16);
        b.put("data".getBytes(StandardCharsets.US_ASCII)).putInt(2 * n);
        for (int i = 0; i < n; i++) {
            b.putShort((short) (8000 * Math.sin(2 * Math.PI * (300 + 100 * id) * i / 8000)));
        }
        return b.array();
    }

    private static String sha1(String text) {
        try {
            byte[] d = MessageDigest.getInstance("SHA-1").digest(text.getBytes(StandardCharsets.UTF_8));
            return String.format("%040x", new BigInteger(1, d));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
