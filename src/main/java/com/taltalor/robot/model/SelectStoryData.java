/*
 * Holds a long fID plus album and subfolder strings for a chosen story.
 */
package com.taltalor.robot.model;

public class SelectStoryData {
    private long fID;
    private String album;
    private String subfolder;

    /**
     * Accessors are named getfID and setfID, matching the field's lowercase f.
     */
    public long getfID() {
        return fID;
    }

    public void setfID(long fID) {
        this.fID = fID;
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
