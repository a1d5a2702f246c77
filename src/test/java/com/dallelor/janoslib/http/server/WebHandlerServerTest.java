package com.dallelor.janoslib.http.server;

import com.dallelor.janoslib.http.HttpGetRequest;
import com.dallelor.janoslib.http.HttpPostRequest;
import com.dallelor.janoslib.http.HttpResponse;
import com.dallelor.janoslib.http.HttpURL;
import org.junit.jupiter.api.Test;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.ServerSocket;
import java.net.URL;
import java.util.TreeMap;

import static org.junit.jupiter.api.Assertions.*;

class WebHandlerServerTest {

    @Test
    void handlersAnswerTheirPathsWithTheDecodedQuery() throws Exception {
        int port;
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        WebHandlerServer server = new WebHandlerServer();
        server.addWebHandler("/echo", parameters -> "{" + new TreeMap<>(parameters) + "}");
        server.addWebHandler("/text", parameters -> parameters.get("taskname"));
        server.addWebHandler("/fail", parameters -> {
            throw new IllegalStateException("no such task");
        });
        server.start(port);
        String base = "http://127.0.0.1:" + port;

        HttpGetRequest get = new HttpGetRequest(new HttpURL(base + "/echo?taskname=Lights%20On&b=1&flag"));
        HttpResponse response = get.sendRequest();
        response.processResponse();
        get.close();
        assertEquals("{{b=1, flag=, taskname=Lights On}}", response.getData());

        HttpPostRequest post = new HttpPostRequest(new HttpURL(base + "/text?taskname=x"));
        post.setData("ignored body".getBytes());
        response = post.sendRequest();
        response.processResponse();
        assertEquals("x", response.getData());

        HttpURLConnection connection = (HttpURLConnection) new URL(base + "/echo").openConnection();
        assertEquals(200, connection.getResponseCode());
        assertTrue(connection.getContentType().startsWith("application/json"));
        connection = (HttpURLConnection) new URL(base + "/text?taskname=t").openConnection();
        assertTrue(connection.getContentType().startsWith("text/plain"));
        connection = (HttpURLConnection) new URL(base + "/fail").openConnection();
        assertEquals(500, connection.getResponseCode());
        assertEquals("no such task", new String(connection.getErrorStream().readAllBytes()));
        connection = (HttpURLConnection) new URL(base + "/other").openConnection();
        assertEquals(404, connection.getResponseCode());

        HttpResponse failed = new HttpGetRequest(new HttpURL(base + "/fail")).sendRequest();
        assertTrue(assertThrows(IOException.class, failed::processResponse).getMessage().contains("500"));
    }
}
