/*
 * Holds an error code and a list of Udid entries.
 */
package com.taltalor.robot.model;

import java.util.List;

public class MyDeviceBean {

    /**
     * Defaults to 0, not -1 as in the other beans.
     */
    private int err;

    private List<Udid> set;

    public int getErr() {
        return err;
    }

    public void setErr(int err) {
        this.err = err;
    }

    public List<Udid> getSet() {
        return set;
    }

    public void setSet(List<Udid> set) {
        this.set = set;
    }

    /**
     * One entry holding a udid string and a dAppkey string.
     */
    public static class Udid {

        private String udid;
        private String dAppkey;

        public String getUdid() {
            return udid;
        }

        public void setUdid(String udid) {
            this.udid = udid;
        }

        /**
         * Accessor names keep the field's lowercase d: getdAppkey and setdAppkey.
         */
        public String getdAppkey() {
            return dAppkey;
        }

        public void setdAppkey(String dAppkey) {
            this.dAppkey = dAppkey;
        }
    }
}
