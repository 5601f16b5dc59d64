/*
 * Stand-in cloud: the chat host's family groups. The app makes each group in Easemob and then
 * registers it here with the robots that belong to it; a group's robots are kept by group id, listed
 * to anyone signed in, and removed, like the group itself, by its owner only. A member to invite is
 * found by phone number (csc /user/search), with the profile Users keeps.
 * Replies are {"returnCode", "message"} ("0000" success; "0103" a refused access token).
 */
package standin.cloud;

import standin.cloud.CloudServer.Reply;
import standin.cloud.CloudServer.Req;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class Groups {

    public static class Group {
        public String groupId;
        public String name;
        /** karAccount of the user who made it. */
        public int owner;
        /** The udids of its robots. */
        public final List<String> robots = new CopyOnWriteArrayList<>();
    }

    public final Map<String, Group> byId = new ConcurrentHashMap<>();
    private final CloudServer s;

    Groups(CloudServer s) {
        this.s = s;
        s.route("/rest/v1/group/create_group", this::create);
        s.route("/rest/v1/group/add_device", this::addRobots);
        s.route("/rest/v1/group/query_device", this::queryRobots);
        s.route("/rest/v1/group/del_device", this::removeRobots);
        s.route("/rest/v1/group/del_group", this::delete);
        s.route("/csc/user/search", this::search);
    }

    private Reply create(Req r) {
        int ka = s.accounts.karAccount(r.get("accessToken"));
        if (ka == 0) {
            return chat("0103", "access token invalid");
        }
        if (r.get("groupId") == null || r.get("groupId").isEmpty() || byId.containsKey(r.get("groupId"))) {
            return chat("0301", "bad or used group id");
        }
        Group g = new Group();
        g.groupId = r.get("groupId");
        g.name = r.get("groupName");
        g.owner = ka;
        byId.put(g.groupId, g);
        return chat("0000", "group created");
    }

    /** deviceUdids "a,b": each must be a robot bound to the caller; the group must be the caller's. */
    private Reply addRobots(Req r) {
        int ka = s.accounts.karAccount(r.get("accessToken"));
        if (ka == 0) {
            return chat("0103", "access token invalid");
        }
        Group g = byId.get(String.valueOf(r.get("groupId")));
        if (g == null || g.owner != ka) {
            return chat("0302", "no such group of yours");
        }
        String[] udids = String.valueOf(r.get("deviceUdids")).split(",");
        for (String udid : udids) {
            Robots.Robot robot = s.robots.get(udid);
            if (robot == null || robot.owner != ka) {
                return chat("0303", "not your robot: " + udid);
            }
        }
        for (String udid : udids) {
            if (!g.robots.contains(udid)) {
                g.robots.add(udid);
            }
        }
        return chat("0000", "robots added");
    }

    /** groupIds "a,b": the robots of each of those groups that exists, with their names and covers. */
    private Reply queryRobots(Req r) {
        if (s.accounts.karAccount(r.get("accessToken")) == 0) {
            return chat("0103", "access token invalid");
        }
        List<Map<String, Object>> result = new ArrayList<>();
        for (String id : String.valueOf(r.get("groupIds")).split(",")) {
            Group g = byId.get(id);
            if (g == null) {
                continue;
            }
            List<Map<String, String>> devices = new ArrayList<>();
            for (String udid : g.robots) {
                Robots.Robot robot = s.robots.get(udid);
                Map<String, String> d = new LinkedHashMap<>();
                d.put("udid", udid);
                d.put("nickname", robot == null ? "" : robot.name);
                d.put("icon", robot == null ? "" : robot.cover);
                devices.add(d);
            }
            Map<String, Object> group = new LinkedHashMap<>();
            group.put("groupId", id);
            group.put("devices", devices);
            result.add(group);
        }
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("returnCode", "0000");
        m.put("result", result);
        return Reply.json(m);
    }

    /** deviceUdids "a,b": each must be in the group, which must be the caller's. */
    private Reply removeRobots(Req r) {
        Group g = owned(r);
        if (g == null) {
            return chat("0302", "no such group of yours");
        }
        List<String> udids = Arrays.asList(String.valueOf(r.get("deviceUdids")).split(","));
        if (!g.robots.containsAll(udids)) {
            return chat("0304", "not in the group: " + udids);
        }
        g.robots.removeAll(udids);
        return chat("0000", "robots removed");
    }

    /** Only the owner dissolves a group. */
    private Reply delete(Req r) {
        Group g = owned(r);
        if (g == null) {
            return chat("0302", "no such group of yours");
        }
        byId.remove(g.groupId);
        return chat("0000", "group deleted");
    }

    /** csc search?key (a phone number): the profile of the user it belongs to, to invite into a group. */
    private Reply search(Req r) {
        int ka = s.accounts.karAccountOf(r.get("key"));
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("err", 0);
        m.put("userInfoList", ka == 0 ? Collections.emptyList() : Collections.singletonList(s.users.get(ka)));
        return Reply.json(m);
    }

    /** The group named by "groupId" if the access token is its owner's, else null. */
    private Group owned(Req r) {
        Group g = byId.get(String.valueOf(r.get("groupId")));
        int ka = s.accounts.karAccount(r.get("accessToken"));
        return g != null && ka != 0 && g.owner == ka ? g : null;
    }

    static Reply chat(String code, String message) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("returnCode", code);
        m.put("message", message);
        return Reply.json(m);
    }
}
