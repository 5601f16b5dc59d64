/*
 * Track of the play list: id, title and artist are set when the list is built; category and url
 * have getters only.
 */
package com.altemex.unikar.karlibrary.model;

/**
 * A track of MusicPlayService's list; its url is fetched by id when it plays.
 */
public class MusicPlayData {
    private long id;
    private String title;
    private String artist;
    private String category;
    /**
     * No setter, so url is never written here and stays null unless parsing fills it; the track's
     * address comes by id instead.
     */
    private String url;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getArtist() {
        return artist;
    }

    public void setArtist(String artist) {
        this.artist = artist;
    }

    public String getCategory() {
        return category;
    }

    public String getUrl() {
        return url;
    }
}
