/*
 * Stand-in cloud: what the robots play. Each robot keeps its play lists by type (1, the default:
 * the whole catalogue; the others as the last play command made them), the type and item it
 * plays, its volume, its favourites and its play history; the hot words (seeded from cloud.json
 * "player") count the searches that found something. Answers the play, player command, play
 * list, favourite, history, media address, hot word and search endpoints, and plays the robot's
 * part: what it plays goes to its owner as 1003 (now playing) and 1008 (player status), its
 * playing state through Robots (1006), and again to a phone that says it watches (1002 status 1).
 * The media addresses (DES-encrypted with the setting kar.des, as the app decrypts them) point at
 * a short tone this server serves for every item.
 */
package standin.cloud;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import standin.cloud.Catalogue.Item;
import standin.cloud.CloudServer.Reply;
import standin.cloud.CloudServer.Req;
import standin.cloud.Robots.Robot;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

public class Player {

    /** A robot's player. */
    public static class Deck {
        public final Map<Integer, List<Item>> lists = new HashMap<>();
        public int plType = 1;
        public int index = -1;
        public int volume = 50;
        /** Newest first. */
        public final List<Item> favourites = new ArrayList<>();
        /** Latest first. */
        public final List<Item> history = new ArrayList<>();

        public List<Item> list() {
            return lists.containsKey(plType) ? lists.get(plType) : Collections.<Item>emptyList();
        }

        public Item current() {
            return index >= 0 && index < list().size() ? list().get(index) : null;
        }
    }

    private static final int FAVOURITES_PAGE = 16;
    private final CloudServer s;
    private final Map<String, Deck> decks = new HashMap<>();
    /** The last search of each karAccount, what a search play list plays. */
    private final Map<Integer, List<Item>> searches = new HashMap<>();
    private final Map<String, Integer> hotWords = new HashMap<>();
    private final byte[] tone = tone();
    private final Timer robotAnswers = new Timer("robots-answer", true);

    Player(CloudServer s) {
        this.s = s;
        for (Map.Entry<String, JsonElement> e : s.data.getAsJsonObject("player").getAsJsonObject("hotWords").entrySet()) {
            hotWords.put(e.getKey(), e.getValue().getAsInt());
        }
        for (long fid : s.catalogue.items.keySet()) {
            s.route("/media/" + fid + ".wav", r -> {
                Reply wav = new Reply();
                wav.type = "audio/wav";
                wav.body = tone;
                return wav;
            });
        }
        s.route("/csc/v1/tb/cp", this::play);
        s.route("/csc/inter/player", this::command);
        s.route("/csc/v2/tb/playlist/qcpl", this::playList);
        s.route("/csc/v2/tb/playlist/jumpTo", this::jump);
        s.route("/csc/v2/tb/playlist/query", this::history);
        s.route("/csc/v1/favo/add", this::addFavourite);
        s.route("/csc/v1/favo/delete", this::deleteFavourite);
        s.route("/csc/v1/favo/query", this::favourites);
        s.route("/csc/v1/audio/getAudioById", this::mediaUrl);
        s.route("/csc/v1/hotword/findTop", this::topWords);
        s.route("/csc/content/search", this::search);
    }

    /** The player of the robot of this udid. */
    public synchronized Deck deck(String udid) {
        Deck d = decks.get(udid);
        if (d == null) {
            d = new Deck();
            d.lists.put(1, new ArrayList<>(s.catalogue.items.values()));
            decks.put(udid, d);
        }
        return d;
    }

    /** The caller's karAccount (token "t", or as Robots reads it); 0 if invalid or not the "ka" sent. */
    private int caller(Req r) {
        int ka = r.get("t") != null ? s.accounts.karAccount(r.get("t")) : s.robots.caller(r);
        return r.get("ka") == null || r.get("ka").equals(String.valueOf(ka)) ? ka : 0;
    }

    private Robot owned(int ka, String udid) {
        Robot robot = s.robots.get(udid);
        return robot != null && ka != 0 && robot.owner == ka ? robot : null;
    }

    /** {karAccount, udid, fid, dAppkey, albumId, plType}: the robot makes the list of that type and plays fid in it. */
    private synchronized Reply play(Req r) {
        Robot robot = s.robots.get(r.get("udid"));
        if (robot == null || !String.valueOf(robot.owner).equals(r.get("karAccount")) || !robot.appKey.equals(r.get("dAppkey"))) {
            return Reply.json("{\"err\":1,\"message\":\"not your robot\"}");
        }
        Item item = s.catalogue.item(Long.parseLong(r.get("fid")));
        if (item == null || !robot.online) {
            return Reply.json(item == null ? "{\"err\":2,\"message\":\"no such item\"}" : "{\"err\":3,\"message\":\"robot offline\"}");
        }
        Deck d = deck(robot.udid);
        int type = Integer.parseInt(r.get("plType"));
        List<Item> list;
        if (type == 5) {
            Catalogue.Album album = r.get("albumId").isEmpty() ? null : s.catalogue.albums.get(Long.valueOf(r.get("albumId")));
            list = new ArrayList<>((album != null ? album : item.album).items);
        } else {
            list = new ArrayList<>(type == 1 ? d.lists.get(1) : type == 3 ? d.favourites : type == 4 ? d.history
                    : type == 7 ? searches.getOrDefault(robot.owner, Collections.<Item>emptyList()) : Collections.<Item>emptyList());
        }
        if (!list.contains(item)) {
            list = new ArrayList<>(Collections.singletonList(item));
        }
        d.lists.put(type, list);
        d.plType = type;
        start(robot, d, list.indexOf(item));
        return Reply.json("{\"err\":0,\"message\":\"ok\"}");
    }

    /** {t, ka, command, udid, dAppkey}: 1 next, 2 previous, 3 louder, 4 softer, 5 play, 6 pause. */
    private synchronized Reply command(Req r) {
        Robot robot = owned(caller(r), r.get("udid"));
        if (robot == null || !robot.online) {
            return Reply.json("{\"err\":" + (robot == null ? 1 : 3) + "}");
        }
        Deck d = deck(robot.udid);
        int command = Integer.parseInt(r.get("command"));
        int size = d.list().size();
        if (command == 3 || command == 4) {
            d.volume = Math.max(0, Math.min(100, d.volume + (command == 3 ? 10 : -10)));
        } else if (size == 0 || d.index < 0 && command == 5) {
            return Reply.json("{\"err\":4}");
        } else if (command == 1 || command == 2) {
            start(robot, d, (Math.max(d.index, 0) + (command == 1 ? 1 : size - 1)) % size);
        } else if (command == 5 || command == 6) {
            s.robots.setPlaying(robot, command == 5 ? 1 : 2);
        }
        return Reply.json("{\"err\":0}");
    }

    /** Plays item index of the robot's list: into its history, then its owner hears 1006, 1003 and 1008. */
    private void start(Robot robot, Deck d, int index) {
        d.index = index;
        d.history.remove(d.current());
        d.history.add(0, d.current());
        s.robots.setPlaying(robot, 1);
        report(robot, d);
    }

    private void report(Robot robot, Deck d) {
        Item it = d.current();
        if (it == null || robot.owner == 0) {
            return;
        }
        Map<String, Object> now = new LinkedHashMap<>();
        now.put("id", 1003);
        now.put("udid", robot.udid);
        now.put("fileID", it.fid);
        now.put("name", it.n);
        now.put("artist", it.artist);
        now.put("index", d.index);
        now.put("fa", d.favourites.contains(it));
        s.broker.publish("kar/" + robot.owner, CloudServer.GSON.toJson(now));
        s.broker.publish("kar/" + robot.owner, "{\"id\":1008,\"udid\":\"" + robot.udid + "\",\"plType\":" + d.plType + "}");
    }

    /**
     * A phone published on its account's topic: one that watches a robot of that account (1002
     * status 1) hears what it plays, once the robot answers (a moment later).
     */
    void heard(Broker.Published p) {
        Robot robot;
        try {
            JsonObject m = CloudServer.GSON.fromJson(p.payload, JsonObject.class);
            robot = m.get("id").getAsInt() == 1002 && m.get("status").getAsInt() == 1
                    && p.topic.equals("kar/" + m.get("ka").getAsInt() + "/up") ? owned(m.get("ka").getAsInt(), m.get("udid").getAsString()) : null;
        } catch (RuntimeException e) { // not a watch message
            return;
        }
        if (robot == null) {
            return;
        }
        robotAnswers.schedule(new TimerTask() {
            @Override
            public void run() {
                synchronized (Player.this) {
                    if (decks.containsKey(robot.udid)) {
                        report(robot, decks.get(robot.udid));
                    }
                }
            }
        }, 300);
    }

    /** A page (pageNo from 0, pageSize) of the robot's list of type plType. */
    private synchronized Reply playList(Req r) {
        Robot robot = owned(caller(r), r.get("udid"));
        if (robot == null) {
            return common(1, "not your robot", null);
        }
        Deck d = deck(robot.udid);
        List<Item> list = d.lists.containsKey(Integer.parseInt(r.get("plType"))) ? d.lists.get(Integer.parseInt(r.get("plType")))
                : Collections.<Item>emptyList();
        int size = Integer.parseInt(r.get("pageSize"));
        int from = Integer.parseInt(r.get("pageNo")) * size;
        Map<String, Object> result = new LinkedHashMap<>();
        result.put("playingList", page(d, list, from, size));
        result.put("finished", from + size >= list.size());
        return common(0, "ok", result);
    }

    /** {udid, index}: the robot plays that item of its list. */
    private synchronized Reply jump(Req r) {
        Robot robot = owned(caller(r), r.get("udid"));
        if (robot == null || !robot.online) {
            return common(robot == null ? 1 : 3, robot == null ? "not your robot" : "robot offline", null);
        }
        Deck d = deck(robot.udid);
        int index = Integer.parseInt(r.get("index"));
        if (index < 0 || index >= d.list().size()) {
            return common(5, "no such item in the list", null);
        }
        start(robot, d, index);
        return common(0, "ok", null);
    }

    /** A page (pageNo from 0, pageSize) of what the robot played, latest first. */
    private synchronized Reply history(Req r) {
        Robot robot = owned(caller(r), r.get("udid"));
        if (robot == null) {
            return common(1, "not your robot", null);
        }
        int size = Integer.parseInt(r.get("pageSize"));
        Deck d = deck(robot.udid);
        return common(0, "ok", page(d, d.history, Integer.parseInt(r.get("pageNo")) * size, size));
    }

    private static List<Map<String, Object>> page(Deck d, List<Item> list, int from, int size) {
        List<Map<String, Object>> page = new ArrayList<>();
        for (int i = Math.max(from, 0); i < list.size() && i < from + size; i++) {
            Item it = list.get(i);
            Map<String, Object> vo = new LinkedHashMap<>();
            vo.put("id", it.fid);
            vo.put("name", it.n);
            vo.put("artist", it.artist);
            vo.put("index", i);
            vo.put("fa", d.favourites.contains(it));
            page.add(vo);
        }
        return page;
    }

    /** favoInfo {fID, name, type, uid (the robot), rp, userType}; 6000 when it is a favourite already. */
    private synchronized Reply addFavourite(Req r) {
        JsonObject info = CloudServer.GSON.fromJson(r.get("favoInfo"), JsonObject.class);
        Robot robot = owned(caller(r), info.has("uid") ? info.get("uid").getAsString() : null);
        Item item = info.has("fID") ? s.catalogue.item(info.get("fID").getAsLong()) : null;
        if (robot == null || item == null) {
            return common(robot == null ? 1 : 2, robot == null ? "not your robot" : "no such item", null);
        }
        Deck d = deck(robot.udid);
        if (d.favourites.contains(item)) {
            return common(6000, "already a favourite", null);
        }
        d.favourites.add(0, item);
        return common(0, "ok", null);
    }

    /** {uid (the robot), fID}. */
    private synchronized Reply deleteFavourite(Req r) {
        Robot robot = owned(caller(r), r.get("uid"));
        if (robot == null) {
            return common(1, "not your robot", null);
        }
        boolean removed = deck(robot.udid).favourites.remove(s.catalogue.item(Long.parseLong(r.get("fID"))));
        return common(removed ? 0 : 6001, removed ? "ok" : "not a favourite", null);
    }

    /** {uidList (a JSON array of robots), cts (how many the phone has)}: the next 16 of each robot's favourites. */
    private synchronized Reply favourites(Req r) {
        int ka = caller(r);
        if (ka == 0) {
            return common(1, "access token invalid", null);
        }
        int from = Integer.parseInt(r.get("cts"));
        Map<String, List<Map<String, Object>>> result = new LinkedHashMap<>();
        for (String udid : CloudServer.GSON.fromJson(r.get("uidList"), String[].class)) {
            if (owned(ka, udid) != null) {
                List<Map<String, Object>> page = new ArrayList<>();
                List<Item> favourites = deck(udid).favourites;
                for (int i = from; i < favourites.size() && i < from + FAVOURITES_PAGE; i++) {
                    Map<String, Object> f = new LinkedHashMap<>();
                    f.put("fID", favourites.get(i).fid);
                    f.put("name", favourites.get(i).n);
                    page.add(f);
                }
                result.put(udid, page);
            }
        }
        return common(0, "ok", result);
    }

    /** reportJsonStr {tcl, data {resourceId}}: the item's media address, DES-encrypted, as hex. */
    private Reply mediaUrl(Req r) throws Exception {
        JsonObject data = CloudServer.GSON.fromJson(r.get("reportJsonStr"), JsonObject.class).getAsJsonObject("data");
        Item item = s.catalogue.item(Long.parseLong(data.get("resourceId").getAsString()));
        if (s.robots.caller(r) == 0 || item == null) {
            return common(item == null ? 2 : 1, item == null ? "no such item" : "access token invalid", null);
        }
        Cipher cipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, SecretKeyFactory.getInstance("DES").generateSecret(
                new DESKeySpec(System.getProperty("kar.des", "karrobot").getBytes(StandardCharsets.UTF_8))));
        StringBuilder hex = new StringBuilder();
        for (byte b : cipher.doFinal((s.base + "/media/" + item.fid + ".wav").getBytes(StandardCharsets.UTF_8))) {
            hex.append(String.format("%02x", b));
        }
        return common(0, "ok", Collections.singletonMap("url", hex.toString()));
    }

    /** reportJsonStr {tcl, data {count, type}}: the most searched words. */
    private synchronized Reply topWords(Req r) {
        if (s.robots.caller(r) == 0) {
            return common(1, "access token invalid", null);
        }
        List<String> words = new ArrayList<>(hotWords.keySet());
        words.sort((a, b) -> hotWords.get(b) - hotWords.get(a) != 0 ? hotWords.get(b) - hotWords.get(a) : a.compareTo(b));
        int count = CloudServer.GSON.fromJson(r.get("reportJsonStr"), JsonObject.class).getAsJsonObject("data").get("count").getAsInt();
        return common(0, "ok", Collections.singletonMap("data", words.subList(0, Math.min(count, words.size()))));
    }

    /** {keyword, t, ka, pageIndex (from 1), pageSize}: the items whose name, artist or album holds the keyword. */
    private synchronized Reply search(Req r) {
        int ka = caller(r);
        if (ka == 0) {
            return Reply.json("{\"err\":1,\"message\":\"access token invalid\"}");
        }
        String word = r.get("keyword").trim();
        String key = word.toLowerCase(Locale.ROOT);
        List<Item> found = new ArrayList<>();
        for (Item it : s.catalogue.items.values()) {
            if ((it.n + "\n" + it.artist + "\n" + it.album.name + "\n" + it.album.displayName).toLowerCase(Locale.ROOT).contains(key)) {
                found.add(it);
            }
        }
        int size = Integer.parseInt(r.get("pageSize"));
        int from = (Integer.parseInt(r.get("pageIndex")) - 1) * size;
        if (from == 0 && !found.isEmpty()) {
            searches.put(ka, found);
            hotWords.merge(word, 1, Integer::sum);
        }
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("err", 0);
        m.put("counter", found.size());
        m.put("list", found.subList(Math.min(Math.max(from, 0), found.size()), Math.min(Math.max(from + size, 0), found.size())));
        return Reply.json(m);
    }

    private static Reply common(int errorCode, String message, Object result) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("errorCode", errorCode);
        m.put("message", message);
        m.put("result", result);
        return Reply.json(m);
    }

    /** One second of a 440 Hz tone: 8 kHz, 8-bit mono WAV. */
    private static byte[] tone() {
        int n = 8000;
        byte[] wav = new byte[44 + n];
        ByteBuffer b = ByteBuffer.wrap(wav).order(ByteOrder.LITTLE_ENDIAN);
        b.put("RIFF".getBytes(StandardCharsets.US_ASCII)).putInt(36 + n).put("WAVEfmt ".getBytes(StandardCharsets.US_ASCII))
                .putInt(16).putShort((short) 1).putShort((short) 1).putInt(n).putInt(n).putShort((short) 1).putShort((short) 8)
                .put("data".getBytes(StandardCharsets.US_ASCII)).putInt(n);
        for (int i = 0; i < n; i++) {
            b.put((byte) (128 + 60 * Math.sin(2 * Math.PI * 440 * i / n)));
        }
        return wav;
    }
}
