/*
 * Stand-in for Huawei HMS (not served): the answer to a token request.
 */
package com.huawei.hms.support.api.push;

public class TokenResult {

    public static class TokenRes {
        private final String token;

        TokenRes(String token) {
            this.token = token;
        }

        public String getToken() {
            return token;
        }
    }

    private final TokenRes tokenRes;

    TokenResult(String token) {
        tokenRes = new TokenRes(token);
    }

    public TokenRes getTokenRes() {
        return tokenRes;
    }
}
