/*
 * Request body pairing the signed tcl header with the id of the audio resource to resolve.
 */
package com.altemex.unikar.karlibrary.model;

/**
 * Request of /v1/audio/getAudioById: the play address of one audio resource.
 */
public class MediaUrl {
    private TCL tcl;
    private Data data;

    public TCL getTcl() {
        return tcl;
    }

    public void setTcl(TCL tcl) {
        this.tcl = tcl;
    }

    public Data getData() {
        return data;
    }

    public void setData(Data data) {
        this.data = data;
    }

    /**
     * resourceId is a String, while track ids in MusicItem and MusicPlayData are long, so such an
     * id has to be turned into text first.
     */
    public static class Data {
        private String resourceId;

        public String getResourceId() {
            return resourceId;
        }

        public void setResourceId(String resourceId) {
            this.resourceId = resourceId;
        }
    }
}
