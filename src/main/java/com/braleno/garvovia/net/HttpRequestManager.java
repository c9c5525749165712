/*
 * Every public entry point ends in post(RequestParams), which rewrites the address with route and
 * then adapts the xUtils callback to RequestCallback. The HttpRequest overload first copies its
 * parameters into form body fields, and request, send, sendRequest and execute are plain aliases.
 */
package com.braleno.garvovia.net;

import org.network.http.HttpRequest;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

import java.util.Map;

/**
 * The app's HTTP layer: every request is posted through xUtils and answered on the main thread.
 * <p>
 * The system property {@code server.url} (for example {@code http://127.0.0.1:8080}) points every request at
 * another server: the scheme and host are replaced by it and the old host becomes the first path segment.
 * Unset, the addresses are used as written.
 */
public class HttpRequestManager {

    public static String route(String url) {
        String server = System.getProperty("server.url", "");
        int start = url == null ? -1 : url.indexOf("://");
        if (server.isEmpty() || start < 0) {
            return url;
        }
        return server.replaceAll("/+$", "") + "/" + url.substring(start + 3);
    }

    public static Callback.Cancelable post(RequestParams params, final RequestCallback callback) {
        // The params object is changed in place, so passing the same object again routes the
        // already routed address a second time.
        params.setUri(route(params.getUri()));
        return x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                callback.onSuccess(result);
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // Only the message reaches the caller, and it is null when the throwable has none.
                callback.onError(ex.getMessage());
            }

            // A cancelled request gets neither onSuccess nor onError from here.
            @Override
            public void onCancelled(CancelledException cex) {
            }

            @Override
            public void onFinished() {
                callback.onFinished();
            }
        });
    }

    public static Callback.Cancelable post(HttpRequest request, RequestCallback callback) {
        RequestParams params = new RequestParams(request.getUrl());
        for (Map.Entry<String, String> param : request.getParams().entrySet()) {
            params.addBodyParameter(param.getKey(), param.getValue());
        }
        return post(params, callback);
    }

    public static Callback.Cancelable request(RequestParams params, RequestCallback callback) {
        return post(params, callback);
    }

    public static Callback.Cancelable send(RequestParams params, RequestCallback callback) {
        return post(params, callback);
    }

    public static Callback.Cancelable sendRequest(RequestParams params, RequestCallback callback) {
        return post(params, callback);
    }

    public static Callback.Cancelable execute(RequestParams params, RequestCallback callback) {
        return post(params, callback);
    }
}
