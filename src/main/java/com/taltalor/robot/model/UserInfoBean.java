/*
 * Holds an error code and a list of UserInfo.
 */
package com.taltalor.robot.model;

import java.util.List;

public class UserInfoBean {
    /**
     * Defaults to 0.
     */
    private int err;

    private List<UserInfo> userInfoList;

    public int getErr() {
        return err;
    }

    public void setErr(int err) {
        this.err = err;
    }

    /**
     * getUserInfo and setUserInfo work on the list field userInfoList.
     */
    public List<UserInfo> getUserInfo() {
        return userInfoList;
    }

    public void setUserInfo(List<UserInfo> userInfoList) {
        this.userInfoList = userInfoList;
    }


}
