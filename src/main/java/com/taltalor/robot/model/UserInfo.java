package com.taltalor.robot.model;

/**
 * The user's profile, stored under prefs "userinfo": the same JSON as the library's bean.
 */
public class UserInfo extends com.altemex.unikar.karlibrary.model.UserInfo {
}
