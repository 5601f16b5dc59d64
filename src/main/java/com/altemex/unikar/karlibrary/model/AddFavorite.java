/*
 * Pairs a TCL value with a MusicCommonInfo; both fields start null, and the getters and setters
 * pass the references through unchanged.
 */
package com.altemex.unikar.karlibrary.model;

@SuppressWarnings("all")
public class AddFavorite {

    private TCL tcl;
    private MusicCommonInfo musicCommonInfo;

    public TCL getTcl() {
        return tcl;
    }

    public void setTcl(TCL tcl) {
        this.tcl = tcl;
    }

    public MusicCommonInfo getMusicCommonInfo() {
        return musicCommonInfo;
    }

    public void setMusicCommonInfo(MusicCommonInfo musicCommonInfo) {
        this.musicCommonInfo = musicCommonInfo;
    }
}
