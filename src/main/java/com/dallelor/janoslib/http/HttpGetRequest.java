/*
 * Builds a request from an HttpURL and a method name, and sends it in sendRequest. When the
 * protected _data is set, sendRequest writes it as the body; it then wraps the open connection in
 * an HttpResponse. Subclasses such as HttpPostRequest pick the method and fill _data.
 */
package com.dallelor.janoslib.http;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;

/**
 * An HTTP/1.1 GET. sendRequest connects and sends it; close releases the connection.
 */
public class HttpGetRequest {

    private final HttpURL _url;
    private final String _method;
    private HttpURLConnection _connection;
    /**
     * Null means no body, so sendRequest only connects; any non-null array, even an empty one, is
     * streamed as the body.
     */
    protected byte[] _data;

    public HttpGetRequest(HttpURL url) {
        this(url, "GET");
    }

    protected HttpGetRequest(HttpURL url, String method) {
        _url = url;
        _method = method;
    }

    /**
     * Connects and sends the data, if any; HttpResponse.processResponse reads the answer.
     */
    public HttpResponse sendRequest() throws IOException {
        _connection = (HttpURLConnection) _url.getURL().openConnection();
        _connection.setRequestMethod(_method);
        if (null == _data) {
            _connection.connect();
        } else {
            _connection.setDoOutput(true);
            // Fixed-length mode sends a Content-Length of _data.length and streams the bytes
            // instead of buffering them first.
            _connection.setFixedLengthStreamingMode(_data.length);
            try (OutputStream out = _connection.getOutputStream()) {
                out.write(_data);
            }
        }
        return new HttpResponse(_connection);
    }

    /**
     * Does nothing when sendRequest was never called, as _connection is then still null.
     */
    public void close() {
        if (null != _connection) {
            _connection.disconnect();
        }
    }

    @Override
    public String toString() {
        return (null == _data) ? String.format("%s %s", _method, _url)
                : String.format("%s %s (%d bytes)", _method, _url, _data.length);
    }
}
