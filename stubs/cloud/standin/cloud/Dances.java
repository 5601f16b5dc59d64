/*
 * Stand-in cloud: the command relay to robots (csc /v1/custCMD/toDevice/, what the dance editor
 * sends). It takes a command only with a valid access token, for online robots bound to that
 * account with their own appKey, and keeps what each robot was sent (sent, by udid, oldest first).
 */
package standin.cloud;

import com.google.gson.JsonObject;

import standin.cloud.CloudServer.Reply;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class Dances {

    /** The "data" of each command a robot was sent (command, extraValue, ...), by udid. */
    public final Map<String, List<JsonObject>> sent = new ConcurrentHashMap<>();

    Dances(CloudServer s) {
        s.route("/csc/v1/custCMD/toDevice/", r -> {
            JsonObject data = CloudServer.GSON.fromJson(r.get("reportJsonStr"), JsonObject.class).getAsJsonObject("data");
            int ka = s.robots.caller(r);
            if (ka == 0) {
                return reply("app_40001", "access token invalid");
            }
            String[] udids = data.get("udid").getAsString().split(",");
            for (String udid : udids) {
                Robots.Robot robot = s.robots.get(udid);
                if (robot == null || robot.owner != ka || !robot.appKey.equals(data.get("dAppkey").getAsString())) {
                    return reply("app_40003", "robot " + udid + " is not bound to this account");
                }
                if (!robot.online) {
                    return reply("app_40004", "robot " + udid + " is offline");
                }
            }
            for (String udid : udids) {
                sent.computeIfAbsent(udid, k -> new CopyOnWriteArrayList<>()).add(data);
            }
            return reply("0", "ok");
        });
    }

    private static Reply reply(String code, String message) {
        JsonObject m = new JsonObject();
        m.addProperty("errorCode", code);
        m.addProperty("message", message);
        return Reply.json(m);
    }
}
