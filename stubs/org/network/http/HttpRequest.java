// Stand-in for org.network.http.HttpRequest (a small request holder from an unpublished library):
// a URL plus form parameters, sent by the app's own net.HttpRequestManager.post(HttpRequest, RequestCallback).
package org.network.http;

import java.util.LinkedHashMap;
import java.util.Map;

public class HttpRequest {
    private final String url;
    private final Map<String, String> params = new LinkedHashMap<String, String>();

    public HttpRequest(String url) {
        this.url = url;
    }

    public void addParam(String name, String value) {
        params.put(name, value);
    }

    public String getUrl() {
        return url;
    }

    public Map<String, String> getParams() {
        return params;
    }
}
