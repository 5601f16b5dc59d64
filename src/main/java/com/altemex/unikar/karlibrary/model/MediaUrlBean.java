/*
 * Read-only reply carrying a message and result.url.
 */
package com.altemex.unikar.karlibrary.model;

/**
 * Reply of /v1/audio/getAudioById; result.url is DES-encrypted (see DesUtils).
 */
public class MediaUrlBean {
    private String message;
    private Result result;

    public String getMessage() {
        return message;
    }

    public Result getResult() {
        return result;
    }

    public static class Result {
        /**
         * Hex text; getUrl returns it still encrypted, and DesUtils.decrypt turns it into the play
         * address.
         */
        private String url;

        public String getUrl() {
            return url;
        }
    }
}
