/*
 * Holds string constants for the Xiaomi push client: an app id, an app key and a token error
 * marker.
 */
package com.altemex.lib.push.constant;

public class MiConstant {
    public static final String APP_ID = "YOUR_MI_APP_ID";

    public static final String APP_KEY = "YOUR_MI_APP_KEY";

    public static final String TOKEN_ERROR = "token_error";
}
