/* Stand-in for the Easemob (Hyphenate) chat SDK: the error codes its calls and listeners report. */
package com.hyphenate;

public class EMError {
    public static final int EM_NO_ERROR = 0;
    public static final int INVALID_USER_NAME = 101;
    public static final int USER_NOT_LOGIN = 201;
    public static final int USER_LOGIN_ANOTHER_DEVICE = 206;
    public static final int USER_REMOVED = 207;
    public static final int GROUP_INVALID_ID = 600;
    public static final int GROUP_PERMISSION_DENIED = 603;
}
