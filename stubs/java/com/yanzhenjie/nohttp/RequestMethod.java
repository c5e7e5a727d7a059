// Replacement for the NoHttp library (com.yanzhenjie.nohttp), written for this app: HTTP methods the app uses.
package com.yanzhenjie.nohttp;

public enum RequestMethod { GET, POST }
