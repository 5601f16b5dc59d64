/*
 * Bean mirroring the MusicItem columns for MusicItemDao. The DAO reads it through the getters when
 * writing, and fills it through the constructor or the setters when reading.
 */
package com.taltalor.robot.dao;

/**
 * Entity for the MusicItem table: a track of a play list, with fa telling that it is a favourite.
 */
public class MusicItem {

    /**
     * Primitive, so never null. A new item keeps 0 until set, and that 0 is what the DAO binds as
     * its key.
     */
    private long id;
    private String name;
    private String artist;
    /**
     * Boxed so a NULL column stays null instead of becoming false. The DAO stores true as 1 and
     * false as 0.
     */
    private Boolean fa;
    /**
     * Boxed for the same reason: null means the column was NULL.
     */
    private Integer index;

    public MusicItem() {
    }

    public MusicItem(long id, String name, String artist, Boolean fa, Integer index) {
        this.id = id;
        this.name = name;
        this.artist = artist;
        this.fa = fa;
        this.index = index;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getArtist() {
        return artist;
    }

    public void setArtist(String artist) {
        this.artist = artist;
    }

    public Boolean getFa() {
        return fa;
    }

    public void setFa(Boolean fa) {
        this.fa = fa;
    }

    public Integer getIndex() {
        return index;
    }

    public void setIndex(Integer index) {
        this.index = index;
    }

}
