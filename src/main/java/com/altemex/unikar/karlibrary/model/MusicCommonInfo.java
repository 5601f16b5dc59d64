/*
 * Plain bean of one track's fields for the favourite and play-list requests, with a getter and
 * setter for every field.
 */
package com.altemex.unikar.karlibrary.model;

/**
 * A story or song as the favourite and play-list requests name it (sent as favoInfo).
 */
public class MusicCommonInfo {
    /**
     * A long, like the ids of MusicItem and MusicPlayData; its accessors getfID and setfID keep
     * the field name's case.
     */
    private long fID;
    private String name;
    private String type;
    private String uid;
    private String rp;
    /**
     * An int; nothing here limits which values are sent.
     */
    private int userType;

    public long getfID() {
        return fID;
    }

    public void setfID(long fID) {
        this.fID = fID;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getRp() {
        return rp;
    }

    public void setRp(String rp) {
        this.rp = rp;
    }

    public int getUserType() {
        return userType;
    }

    public void setUserType(int userType) {
        this.userType = userType;
    }
}
