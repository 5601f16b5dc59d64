/*
 * Read-only play-list entry: numeric id, name and artist, filled by parsing only.
 */
package com.altemex.unikar.karlibrary.model;

/**
 * An entry of a robot's play list (defPlaylist / item in the play-list requests).
 */
public class MusicItem {
    private long id;
    private String name;
    private String artist;

    public long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getArtist() {
        return artist;
    }
}
