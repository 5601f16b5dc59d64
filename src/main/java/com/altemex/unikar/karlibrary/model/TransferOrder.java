/*
 * Request body: an unsigned header of four strings and the command data, all filled through
 * setters and never read back here.
 */
package com.altemex.unikar.karlibrary.model;

/**
 * Request of /v1/custCMD/toDevice/: a command the cloud hands on to robots.
 */
public class TransferOrder {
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

    /** This request's own header: it is sent unsigned. */
    public static class TCL {
        private String clientId;
        private String appKey;
        private String token;
        /**
         * A String here, while the signed TCL holds subSysId as an int.
         */
        private String subSysId;

        public void setClientId(String clientId) {
            this.clientId = clientId;
        }

        public void setAppKey(String appKey) {
            this.appKey = appKey;
        }

        public void setToken(String token) {
            this.token = token;
        }

        public void setSubSysId(String subSysId) {
            this.subSysId = subSysId;
        }
    }

    public static class Data {
        /** comma-separated udids */
        private String udid;
        private String dAppkey;
        /**
         * An int, while UserInfo keeps karAccount as a String, so the account has to be parsed; a
         * non-numeric account cannot be placed here.
         */
        private int karAccount;
        private String command;
        private String extraValue;

        public void setUdid(String udid) {
            this.udid = udid;
        }

        public void setdAppkey(String dAppkey) {
            this.dAppkey = dAppkey;
        }

        public void setKarAccount(int karAccount) {
            this.karAccount = karAccount;
        }

        public void setCommand(String command) {
            this.command = command;
        }

        public void setExtraValue(String extraValue) {
            this.extraValue = extraValue;
        }
    }
}
