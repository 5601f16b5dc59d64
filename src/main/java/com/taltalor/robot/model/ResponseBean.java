/*
 * Adds the token result to the account server reply. LoginActivity reads the token only after
 * checking returnCode and that result is non-null.
 */
package com.taltalor.robot.model;

/**
 * Reply of the token call: returnCode "0000" carries the access token.
 */
public class ResponseBean extends BaseResponseBean {
    private Result result;

    public Result getResult() {
        return result;
    }

    public static class Result {
        private String accessToken;

        public String getAccessToken() {
            return accessToken;
        }
    }
}
