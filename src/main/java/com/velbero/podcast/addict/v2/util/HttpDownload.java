/*
 * Keeps the client, GET request, response and context of one download together. The caller reads
 * the response, then frees request and client with one release() call, which hands both to
 * WebTools.abortAndShutdown.
 */
package com.velbero.podcast.addict.v2.util;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.protocol.HttpContext;

public class HttpDownload {
    private final HttpClient client;
    private final HttpResponse response;
    private final HttpContext httpContext;
    private final HttpGet request;

    public HttpDownload(HttpClient client, HttpGet request, HttpResponse response, HttpContext httpContext) {
        this.client = client;
        this.response = response;
        this.httpContext = httpContext;
        this.request = request;
    }

    public HttpResponse getResponse() {
        return response;
    }

    public HttpContext getHttpContext() {
        return httpContext;
    }

    public HttpGet getRequest() {
        return request;
    }

    public void release() {
        WebTools.abortAndShutdown(request, client);
    }
}
