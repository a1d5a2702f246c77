package com.dallelor.janoslib.http;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;

/**
 * The answer to a request. processResponse reads the status and body; a status of 400 or more
 * throws an IOException naming it.
 */
public class HttpResponse {

    private final HttpURLConnection _connection;
    private String _data;

    HttpResponse(HttpURLConnection connection) {
        _connection = connection;
    }

    public void processResponse() throws IOException {
        int statusCode = _connection.getResponseCode();
        if (400 <= statusCode) {
            throw new IOException(String.format("HTTP %d %s from %s", statusCode, _connection.getResponseMessage(), _connection.getURL()));
        }
        try (InputStream in = _connection.getInputStream()) {
            _data = new String(in.readAllBytes());
        }
    }

    /**
     * The body as text; null before processResponse.
     */
    public String getData() {
        return _data;
    }
}
