/*
 * Stand-in for Huawei HMS (not served): callback of a PendingResult.
 */
package com.huawei.hms.support.api.client;

public interface ResultCallback<T> {
    void onResult(T result);
}
