// Replacement for the NoHttp library (com.yanzhenjie.nohttp), written for this app: response headers (status code only).
package com.yanzhenjie.nohttp;

public class Headers {
    private final int responseCode;

    public Headers(int responseCode) { this.responseCode = responseCode; }

    public int getResponseCode() { return responseCode; }
}
