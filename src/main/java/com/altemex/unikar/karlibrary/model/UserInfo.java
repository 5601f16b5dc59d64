/*
 * Read-only profile: account, nick name, avatar URL, gender and birthday, all strings filled by
 * parsing.
 */
package com.altemex.unikar.karlibrary.model;

/**
 * A user's profile as /user/login/getui returns it; cached as JSON under prefs userinfo.
 */
public class UserInfo {
    /**
     * A String here but an int in TransferOrder.Data.
     */
    private String karAccount;
    private String nickName;
    private String avatarURL;
    private String gender;
    /** yyyy-MM-dd */
    private String birthday;

    public String getKarAccount() {
        return karAccount;
    }

    public String getNickName() {
        return nickName;
    }

    public String getAvatarURL() {
        return avatarURL;
    }

    public String getGender() {
        return gender;
    }

    public String getBirthday() {
        return birthday;
    }
}
