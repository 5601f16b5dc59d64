/*
 * Wraps one PlayerStatus under the field uploadPlayerStatus.
 */
package com.taltalor.robot.model;

public class PlayerStatusBean {
    private PlayerStatus uploadPlayerStatus;

    public PlayerStatus getUploadPlayerStatus() {
        return uploadPlayerStatus;
    }

    public void setUploadPlayerStatus(PlayerStatus uploadPlayerStatus) {
        this.uploadPlayerStatus = uploadPlayerStatus;
    }

    /**
     * Static nested status record with an id, ka, udid and int status.
     */
    public static class PlayerStatus {

        /**
         * Starts at 1002 and keeps that value unless setId replaces it.
         */
        private int id = 1002;
        private int ka;
        private String udid;
        /**
         * An int with no values defined here.
         */
        private int status;

        public int getId() {
            return id;
        }

        public void setId(int id) {
            this.id = id;
        }

        public int getKa() {
            return ka;
        }

        public void setKa(int ka) {
            this.ka = ka;
        }

        public int getStatus() {
            return status;
        }

        public void setStatus(int status) {
            this.status = status;
        }

        public String getUdid() {
            return udid;
        }

        public void setUdid(String udid) {
            this.udid = udid;
        }
    }
}
