/*
 * Bean mirroring the TagContent columns for TagContentDBDao. Its key is the name String, which the
 * DAO always binds, so an entity needs a name before it is stored. Every other field is boxed, and
 * null stands for a NULL column.
 */
package com.taltalor.robot.dao;

/**
 * Entity for the TagContent table: a cached banner, category or album tag. name is the key; type
 * and parentName say which list the row belongs to. Read from the cloud's JSON too.
 */
public class TagContentDB {

    /**
     * The primary key: two entities with the same name map to one row.
     */
    private String name;
    private String uri;
    private String type;
    private String parentName;
    /**
     * position, counter and albumId are boxed, so NULL columns stay null rather than turning into
     * 0.
     */
    private Integer position;
    private Integer counter;
    private String displayName;
    private Long albumId;

    public TagContentDB() {
    }

    /**
     * Arguments follow the column order that TagContentDBDao.readEntity passes them in.
     */
    public TagContentDB(String name, String uri, String type, String parentName, Integer position, Integer counter,
                        String displayName, Long albumId) {
        this.name = name;
        this.uri = uri;
        this.type = type;
        this.parentName = parentName;
        this.position = position;
        this.counter = counter;
        this.displayName = displayName;
        this.albumId = albumId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getUri() {
        return uri;
    }

    public void setUri(String uri) {
        this.uri = uri;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getParentName() {
        return parentName;
    }

    public void setParentName(String parentName) {
        this.parentName = parentName;
    }

    public Integer getPosition() {
        return position;
    }

    public void setPosition(Integer position) {
        this.position = position;
    }

    public Integer getCounter() {
        return counter;
    }

    public void setCounter(Integer counter) {
        this.counter = counter;
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public Long getAlbumId() {
        return albumId;
    }

    public void setAlbumId(Long albumId) {
        this.albumId = albumId;
    }

}
