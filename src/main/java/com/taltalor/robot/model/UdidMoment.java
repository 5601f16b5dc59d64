/*
 * A read-only mapping whose equality covers all five fields. Adding a field without adding it to
 * equals would let distinct entries count as duplicates.
 */
package com.taltalor.robot.model;

/**
 * One exchange with a robot in the interaction feed: the child's question and the answer.
 * Equal by value, so the feed skips an entry that an overlapping page brings again.
 */
public class UdidMoment {
    private long time;
    private String req;
    private String resp;
    private String nickname;
    private String uri;

    public long getTime() {
        return time;
    }

    public String getReq() {
        return req;
    }

    public String getResp() {
        return resp;
    }

    public String getNickname() {
        return nickname;
    }

    public String getUri() {
        return uri;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof UdidMoment)) {
            return false;
        }
        UdidMoment m = (UdidMoment) o;
        // All five fields must match. eq treats two nulls as equal, so entries that both lack uri
        // or nickname can still be equal.
        return time == m.time && eq(req, m.req) && eq(resp, m.resp) && eq(nickname, m.nickname) && eq(uri, m.uri);
    }

    private static boolean eq(String a, String b) {
        return a == null ? b == null : a.equals(b);
    }

    @Override
    public int hashCode() {
        // Hashes only time and req, a subset of what equals compares, so equal objects always hash
        // alike. Entries that differ only in resp, nickname or uri share a hash but are not equal.
        // The long is folded by XORing its high 32 bits into its low ones.
        return (int) (time ^ (time >>> 32)) * 31 + (req == null ? 0 : req.hashCode());
    }
}
