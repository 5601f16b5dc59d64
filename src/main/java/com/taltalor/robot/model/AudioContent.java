/*
 * Serializable audio entry with an artist string, a long fid and short-named fields n, ds and c,
 * each with a getter and setter. All fields are Strings or primitives, so it serializes without
 * extra handling.
 */
package com.taltalor.robot.model;

import java.io.Serializable;

public class AudioContent implements Serializable {

    private String n;
    private String artist;
    /**
     * A long, so values beyond int range fit.
     */
    private long fid;
    private int ds;
    private int c;

    public String getN() {
        return n;
    }

    public void setN(String n) {
        this.n = n;
    }

    public String getArtist() {
        return artist;
    }

    public void setArtist(String artist) {
        this.artist = artist;
    }

    public long getFid() {
        return fid;
    }

    public void setFid(long fid) {
        this.fid = fid;
    }

    public int getDs() {
        return ds;
    }

    public void setDs(int ds) {
        this.ds = ds;
    }

    public int getC() {
        return c;
    }

    public void setC(int c) {
        this.c = c;
    }
}
