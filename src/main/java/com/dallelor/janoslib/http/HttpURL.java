package com.dallelor.janoslib.http;

import java.net.MalformedURLException;
import java.net.URL;

/**
 * The address of an HTTP request, such as "http://host:8080/path?query".
 */
public class HttpURL {

    private final URL _url;

    public HttpURL(String urlString) throws MalformedURLException {
        _url = new URL(urlString);
    }

    public URL getURL() {
        return _url;
    }

    @Override
    public String toString() {
        return _url.toString();
    }
}
