/*
 * Plain data holder for one row of the AUDIOBOOKS_LIST table. AudiobooksListDao builds instances
 * from cursor rows through the full constructor or the setters, and reads them back through the
 * getters when it binds a statement.
 */
package com.taltalor.robot.dao;

public class AudiobooksList {

    /**
     * Primary key as a primitive long, so it can never be null and is 0 on an instance made with
     * the no-argument constructor.
     */
    private long fid;
    private String artist;
    private String spell;
    /**
     * Boxed so that a NULL DS column comes back as null instead of 0.
     */
    private Integer ds;
    private String n;
    private String letter;
    private String album;
    private String subfolder;

    /**
     * Leaves fid at 0 and every other field null.
     */
    public AudiobooksList() {
    }

    /**
     * The argument order matches column positions 0 to 7, which AudiobooksListDao.readEntity
     * passes in that order.
     */
    public AudiobooksList(long fid, String artist, String spell, Integer ds, String n, String letter, String album, String subfolder) {
        this.fid = fid;
        this.artist = artist;
        this.spell = spell;
        this.ds = ds;
        this.n = n;
        this.letter = letter;
        this.album = album;
        this.subfolder = subfolder;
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

}
