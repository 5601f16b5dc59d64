/*
 * Stand-in for the robot cloud's account service (uc host: users, phone codes, flush and access
 * tokens; login host: third-party login; csc host: the karAccount of a login). In memory, seeded
 * from the "accounts" key of cloud.json. No SMS is sent: phoneCode(cell) gives the code it issued.
 */
package standin.cloud;

import com.google.gson.JsonObject;

import standin.cloud.CloudServer.Reply;
import standin.cloud.CloudServer.Req;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

public class Accounts {

    private static final long WINDOW = 300;
    private static final long FLUSH_LIFE = 30L * 24 * 3600 * 1000;
    private static final long ACCESS_LIFE = 2L * 3600 * 1000;

    /** Seconds this stand-in's clock runs ahead of the machine's (0 unless a test sets it). */
    public volatile long clockOffset;

    static class User {
        String cell;
        String password;
        int karAccount;
    }

    static class Token {
        final User user;
        final long expires;

        Token(User user, long life) {
            this.user = user;
            this.expires = System.currentTimeMillis() + life;
        }
    }

    private final Map<String, User> users = new ConcurrentHashMap<>();
    private final Map<String, User> thirdPartyUsers = new ConcurrentHashMap<>();
    private final Map<String, String> codes = new ConcurrentHashMap<>();
    private final Map<String, Token> flushTokens = new ConcurrentHashMap<>();
    private final Map<String, Token> accessTokens = new ConcurrentHashMap<>();
    private final AtomicInteger nextKarAccount;
    private final SecureRandom random = new SecureRandom();

    Accounts(CloudServer s) {
        JsonObject seed = s.data.getAsJsonObject("accounts");
        nextKarAccount = new AtomicInteger(seed.get("nextKarAccount").getAsInt());
        for (User u : CloudServer.GSON.fromJson(seed.get("users"), User[].class)) {
            u.password = hex("MD5", u.password);
            users.put(u.cell, u);
        }
        s.route("/timestamp.jsp", r -> {
            Reply reply = Reply.json(String.valueOf(now()));
            reply.type = "text/plain; charset=utf-8";
            return reply;
        });
        s.route("/rest/v1/user/login", this::login);
        s.route("/rest/v1/token/get_access_token", this::accessToken);
        s.route("/rest/v1/token/refresh_access_token", this::refresh);
        s.route("/rest/v1/user/is_user_exist", this::exists);
        s.route("/rest/v1/phone/send_phone_code", this::sendCode);
        s.route("/rest/v2/phone/send_phone_code", this::sendCode);
        s.route("/rest/v1/phone/register_user", this::register);
        s.route("/rest/v2/phone/register_user", this::register);
        s.route("/rest/v1/phone/reset_pwd", this::reset);
        s.route("/rest/v2/phone/reset_pwd", this::reset);
        s.route("/rest/v1/third_party/login", this::thirdParty);
        s.route("/csc/user/login/getka", this::karAccount);
        s.route("/csc/user/login/queryka", this::karAccount);
    }

    /** Whether this access token was issued by the uc stand-in and is still valid (the broker asks). */
    public boolean isAccessToken(String token) {
        return token != null && valid(accessTokens, token) != null;
    }

    /** The karAccount whose valid access token this is, or 0: how the other areas know the caller. */
    public int karAccount(String token) {
        Token t = valid(accessTokens, token);
        return t == null ? 0 : t.user.karAccount;
    }

    /** The karAccount of the user with this phone number, or 0. */
    public int karAccountOf(String cell) {
        User u = cell == null ? null : users.get(cell);
        return u == null ? 0 : u.karAccount;
    }

    /** The phone code last sent to this number and not yet used (what the SMS would carry). */
    public String phoneCode(String cell) {
        return codes.get(cell);
    }

    private long now() {
        return System.currentTimeMillis() / 1000 + clockOffset;
    }

    private Reply login(Req r) {
        Reply bad = unsigned(r, "account", "password");
        if (bad != null) {
            return bad;
        }
        User u = users.get(r.get("account"));
        if (u == null) {
            return uc(r, "0201", "user does not exist", null);
        }
        if (!u.password.equalsIgnoreCase(r.get("password"))) {
            return uc(r, "0202", "wrong password", null);
        }
        return flushToken(r, u);
    }

    private Reply thirdParty(Req r) {
        Reply bad = unsigned(r, "thirdPartyId", "thirdPartyToken", "extData");
        if (bad != null) {
            return bad;
        }
        if (r.get("thirdPartyToken") == null || r.get("thirdPartyToken").isEmpty()) {
            return uc(r, "0202", "no third-party token", null);
        }
        // the third party vouches for its token: it stands for one of its users
        User u = thirdPartyUsers.computeIfAbsent(r.get("thirdPartyId") + ":" + r.get("thirdPartyToken"), k -> user(null, null));
        return flushToken(r, u);
    }

    private Reply flushToken(Req r, User u) {
        String token = UUID.randomUUID().toString();
        Token t = new Token(u, FLUSH_LIFE);
        flushTokens.put(token, t);
        return uc(r, "0000", "success", result("flushToken", token, t.expires));
    }

    private Reply accessToken(Req r) {
        Reply bad = unsigned(r, "flushToken");
        if (bad != null) {
            return bad;
        }
        Token flush = valid(flushTokens, r.get("flushToken"));
        return flush == null ? uc(r, "0105", "flush token invalid", null) : newAccessToken(r, flush.user);
    }

    private Reply refresh(Req r) {
        Reply bad = unsigned(r, "accessToken");
        if (bad != null) {
            return bad;
        }
        Token old = valid(accessTokens, r.get("accessToken"));
        if (old == null) {
            return uc(r, "0103", "access token invalid", null);
        }
        accessTokens.remove(r.get("accessToken"));
        return newAccessToken(r, old.user);
    }

    private Reply newAccessToken(Req r, User u) {
        String token = UUID.randomUUID().toString();
        Token t = new Token(u, ACCESS_LIFE);
        accessTokens.put(token, t);
        return uc(r, "0000", "success", result("accessToken", token, t.expires));
    }

    private Reply exists(Req r) {
        Reply bad = unsigned(r, "account");
        if (bad != null) {
            return bad;
        }
        return users.containsKey(r.get("account")) ? uc(r, "0206", "user exists", null) : uc(r, "0000", "user does not exist", null);
    }

    private Reply sendCode(Req r) {
        Reply bad = unsigned(r, "userCell");
        if (bad != null) {
            return bad;
        }
        codes.put(r.get("userCell"), String.format("%06d", random.nextInt(1000000)));
        return uc(r, "0000", "code sent", null);
    }

    private Reply register(Req r) {
        Reply bad = coded(r);
        if (bad != null) {
            return bad;
        }
        if (users.containsKey(r.get("userCell"))) {
            return uc(r, "0206", "user exists", null);
        }
        User u = user(r.get("userCell"), r.get("password"));
        users.put(u.cell, u);
        return uc(r, "0000", "registered", null);
    }

    private Reply reset(Req r) {
        Reply bad = coded(r);
        if (bad != null) {
            return bad;
        }
        User u = users.get(r.get("userCell"));
        if (u == null) {
            return uc(r, "0201", "user does not exist", null);
        }
        u.password = r.get("password");
        return uc(r, "0000", "password reset", null);
    }

    /** csc: the karAccount of the user whose access token is given ({"err":0,"account":n}). */
    private Reply karAccount(Req r) {
        Token t = valid(accessTokens, r.get("accessTk"));
        return Reply.json(t == null ? "{\"err\":1,\"message\":\"access token invalid\"}"
                : "{\"err\":0,\"account\":" + t.user.karAccount + "}");
    }

    private User user(String cell, String password) {
        User u = new User();
        u.cell = cell;
        u.password = password;
        u.karAccount = nextKarAccount.getAndIncrement();
        return u;
    }

    private static Token valid(Map<String, Token> tokens, String token) {
        Token t = token == null ? null : tokens.get(token);
        return t != null && System.currentTimeMillis() <= t.expires ? t : null;
    }

    /** Signed and carrying the phone code this stand-in sent to userCell (used up on success). */
    private Reply coded(Req r) {
        Reply bad = unsigned(r, "userCell", "phoneCode", "password");
        if (bad == null && (r.get("phoneCode") == null || !codes.remove(r.get("userCell"), r.get("phoneCode")))) {
            bad = uc(r, "0207", "wrong phone code", null);
        }
        return bad;
    }

    /**
     * A refusal unless the timestamp is within WINDOW seconds of this server's clock and the
     * signature is the SHA-1 of subsystemId, timestamp, clientId and the named fields, sorted.
     */
    Reply unsigned(Req r, String... fields) {
        long ts;
        try {
            ts = Long.parseLong(r.get("timestamp"));
        } catch (NumberFormatException e) {
            return uc(r, "0002", "bad timestamp", null);
        }
        if (Math.abs(ts - now()) > WINDOW) {
            return uc(r, "0003", "timestamp out of range", null);
        }
        List<String> params = new ArrayList<>();
        params.add(r.get("subsystemId"));
        params.add(r.get("timestamp"));
        params.add(r.get("clientId"));
        for (String f : fields) {
            params.add(r.get(f));
        }
        params.replaceAll(p -> p == null ? "" : p);
        Collections.sort(params);
        if (!hex("SHA-1", String.join("", params)).equalsIgnoreCase(r.get("signature"))) {
            return uc(r, "0002", "bad signature", null);
        }
        return null;
    }

    private static Map<String, Object> result(String tokenName, String token, long expires) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put(tokenName, token);
        m.put("expireTime", expires);
        return m;
    }

    /** The uc reply: {"returnCode", "message", "result"}; the v2 forms prefix their codes "uc_". */
    static Reply uc(Req r, String code, String message, Object result) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("returnCode", (r.path.contains("/v2/") ? "uc_" : "") + code);
        m.put("message", message);
        m.put("result", result);
        return Reply.json(m);
    }

    private static String hex(String algorithm, String text) {
        try {
            byte[] d = MessageDigest.getInstance(algorithm).digest(text.getBytes(StandardCharsets.UTF_8));
            return String.format("%0" + d.length * 2 + "x", new BigInteger(1, d));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
