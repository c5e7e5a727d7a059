// Replacement for the NoHttp library (com.yanzhenjie.nohttp), written for this app: a finished request's
// result (body parsed by the request, and the status code; on an IO error get() is null and the code is -1).
package com.yanzhenjie.nohttp.rest;

import com.yanzhenjie.nohttp.Headers;

public class Response<T> {
    private final T result;
    private final Headers headers;

    public Response(T result, Headers headers) {
        this.result = result;
        this.headers = headers;
    }

    public T get() { return result; }

    public Headers getHeaders() { return headers; }
}
