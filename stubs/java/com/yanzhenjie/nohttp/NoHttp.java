// Replacement for the NoHttp library (com.yanzhenjie.nohttp), written for this app: entry point
// creating String requests and request queues (real HTTP over java.net.HttpURLConnection).
package com.yanzhenjie.nohttp;

import com.yanzhenjie.nohttp.rest.Request;
import com.yanzhenjie.nohttp.rest.RequestQueue;

public final class NoHttp {
    private NoHttp() {}

    public static Request<String> createStringRequest(String url, RequestMethod method) {
        return new Request<String>(url, method) {
            @Override
            protected String parse(String body) { return body; }
        };
    }

    public static RequestQueue newRequestQueue() { return new RequestQueue(); }
}
