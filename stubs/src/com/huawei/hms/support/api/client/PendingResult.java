/*
 * Stand-in for Huawei HMS (not served): a result handed to its callback once one is set.
 */
package com.huawei.hms.support.api.client;

public class PendingResult<T> {

    private final T result;

    public PendingResult(T result) {
        this.result = result;
    }

    public void setResultCallback(ResultCallback<T> callback) {
        callback.onResult(result);
    }
}
