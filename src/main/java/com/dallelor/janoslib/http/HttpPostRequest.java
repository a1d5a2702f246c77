package com.dallelor.janoslib.http;

/**
 * An HTTP/1.1 POST carrying the bytes given to setData.
 */
public class HttpPostRequest extends HttpGetRequest {

    public HttpPostRequest(HttpURL url) {
        super(url, "POST");
        _data = new byte[0];
    }

    public void setData(byte[] data) {
        _data = data;
    }
}
