/*
 * Plain data holder for one row of the HistoryStory table. It has the same first eight fields as
 * AudiobooksList, plus a collection flag, a modification time and a user. HistoryStoryDao fills it
 * from cursor rows and reads it when binding statements.
 */
package com.taltalor.robot.dao;

public class HistoryStory {

    /**
     * Primary key as a primitive long. HistoryStoryDao writes the SQLite row id back into this
     * field after an insert.
     */
    private long fid;
    private String artist;
    private String spell;
    private Integer ds;
    private String n;
    private String letter;
    private String album;
    private String subfolder;
    /**
     * Boxed so that a NULL column stays null; HistoryStoryDao stores true as 1 and false as 0.
     */
    private Boolean isCollection;
    /**
     * Boxed so that a NULL MODIFY_TIME column comes back as null rather than 0.
     */
    private Long modifyTime;
    private String user;

    public HistoryStory() {
    }

    /**
     * Sets only the key and leaves every other field null.
     */
    public HistoryStory(long fid) {
        this.fid = fid;
    }

    /**
     * The argument order matches column positions 0 to 10, which HistoryStoryDao.readEntity passes
     * in that order.
     */
    public HistoryStory(long fid, String artist, String spell, Integer ds, String n, String letter, String album, String subfolder, Boolean isCollection, Long modifyTime, String user) {
        this.fid = fid;
        this.artist = artist;
        this.spell = spell;
        this.ds = ds;
        this.n = n;
        this.letter = letter;
        this.album = album;
        this.subfolder = subfolder;
        this.isCollection = isCollection;
        this.modifyTime = modifyTime;
        this.user = user;
    }

    public long getFid() {
        return fid;
    }

    public void setFid(long fid) {
        this.fid = fid;
    }

    public String getArtist() {
        return artist;
    }

    public void setArtist(String artist) {
        this.artist = artist;
    }

    public String getSpell() {
        return spell;
    }

    public void setSpell(String spell) {
        this.spell = spell;
    }

    public Integer getDs() {
        return ds;
    }

    public void setDs(Integer ds) {
        this.ds = ds;
    }

    public String getN() {
        return n;
    }

    public void setN(String n) {
        this.n = n;
    }

    public String getLetter() {
        return letter;
    }

    public void setLetter(String letter) {
        this.letter = letter;
    }

    public String getAlbum() {
        return album;
    }

    public void setAlbum(String album) {
        this.album = album;
    }

    public String getSubfolder() {
        return subfolder;
    }

    public void setSubfolder(String subfolder) {
        this.subfolder = subfolder;
    }

    public Boolean getIsCollection() {
        return isCollection;
    }

    public void setIsCollection(Boolean isCollection) {
        this.isCollection = isCollection;
    }

    public Long getModifyTime() {
        return modifyTime;
    }

    public void setModifyTime(Long modifyTime) {
        this.modifyTime = modifyTime;
    }

    public String getUser() {
        return user;
    }

    public void setUser(String user) {
        this.user = user;
    }

}
