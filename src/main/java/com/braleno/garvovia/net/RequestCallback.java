/*
 * The three callbacks take only a string or nothing, so callers parse the result text themselves.
 */
package com.braleno.garvovia.net;

/**
 * The answer to one request sent through {@link HttpRequestManager}, delivered on the main thread:
 * onSuccess or onError, then always onFinished.
 */
public interface RequestCallback {

    void onSuccess(String result);

    void onError(String errorMsg);

    void onFinished();
}
