/*
 * Value bean for one robot, compared and hashed on both of its fields.
 */
package com.altemex.unikar.karlibrary.model;

/**
 * One robot: its udid and the app key of its kind. Kept as a JSON array under prefs user_udid;
 * equal by value, so a list's contains finds a robot read back from there.
 */
public class DeviceUniqueInfo {
    private String udid;
    private String dAppkey;

    public String getUdid() {
        return udid;
    }

    public void setUdid(String udid) {
        this.udid = udid;
    }

    public String getdAppkey() {
        return dAppkey;
    }

    public void setdAppkey(String dAppkey) {
        this.dAppkey = dAppkey;
    }

    /**
     * Both fields must match, nulls included: beans with the same udid but a different dAppkey
     * differ, and two with equal udid and null dAppkey are equal; instanceof also rejects null.
     */
    @Override
    public boolean equals(Object o) {
        if (!(o instanceof DeviceUniqueInfo)) {
            return false;
        }
        DeviceUniqueInfo other = (DeviceUniqueInfo) o;
        return java.util.Objects.equals(udid, other.udid) && java.util.Objects.equals(dAppkey, other.dAppkey);
    }

    /**
     * Hashes the same two fields, so equal beans land in the same HashSet or HashMap bucket.
     */
    @Override
    public int hashCode() {
        return java.util.Objects.hash(udid, dAppkey);
    }
}
