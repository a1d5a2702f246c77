/*
 * Collects path-to-handler mappings and then, in start, registers one context per path on a JDK
 * HttpServer. For each request, getParameters splits and decodes the raw query and passes it to
 * the path's handler. The returned text, or the exception message, is written back as a UTF-8
 * body. Handlers must be added before start, because start registers only the mappings present at
 * that moment.
 */
package com.dallelor.janoslib.http.server;

import com.dallelor.janoslib.logger.AppLog;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

/**
 * Serves each path's requests through its WebHandler on the JDK's HTTP server. The handler's text
 * is answered with 200 (as JSON when it starts with '[' or '{'); an exception is answered with 500
 * and its message.
 */
public class WebHandlerServer {

    private final Map<String, WebHandler> _webHandlers = new HashMap<>();

    public void addWebHandler(String path, WebHandler webHandler) {
        _webHandlers.put(path, webHandler);
    }

    /**
     * Listens on the port of all interfaces.
     */
    public void start(int port) {
        try {
            // A backlog of 0 lets the system choose its default queue length.
            HttpServer server = HttpServer.create(new InetSocketAddress(port), 0);
            for (Map.Entry<String, WebHandler> entry : _webHandlers.entrySet()) {
                WebHandler webHandler = entry.getValue();
                // Each context captures its own handler, so a later put for the same path does not
                // reach a server that is already running.
                server.createContext(entry.getKey(), exchange -> serve(exchange, webHandler));
            }
            server.start();
            AppLog.info(String.format("web server listening on port %d", port));
        } catch (IOException ex) {
            AppLog.error(String.format("unable to start the web server on port %d", port), ex);
        }
    }

    private static void serve(HttpExchange exchange, WebHandler webHandler) throws IOException {
        int status = 200;
        String text;
        try {
            text = webHandler.handleRequest(getParameters(exchange.getRequestURI().getRawQuery()));
        } catch (Exception ex) {
            AppLog.error("error handling " + exchange.getRequestURI(), ex);
            status = 500;
            // String.valueOf turns a null message into "null", so text is never null on the lines
            // below.
            text = String.valueOf(ex.getMessage());
        }
        // For example, the text {"a":1} is sent as application/json, and "ok" is sent as
        // text/plain.
        String contentType = (text.startsWith("[") || text.startsWith("{")) ? "application/json" : "text/plain";
        byte[] body = text.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", contentType + "; charset=utf-8");
        // The body's byte count, not text.length(), is the content length, since UTF-8 may use
        // several bytes for one character.
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    /**
     * Splits "a=1&b=x%20y" into its decoded names and values; a name without "=" gets "".
     */
    private static Map<String, String> getParameters(String query) {
        Map<String, String> parameters = new HashMap<>();
        // A null query (no '?' in the URI) becomes "null" here; the null check below keeps it out
        // of the map. For example, "a=1&b" gives a→"1" and b→"".
        for (String pair : String.valueOf(query).split("&")) {
            int equalsPos = pair.indexOf('=');
            String name = (-1 == equalsPos) ? pair : pair.substring(0, equalsPos);
            String value = (-1 == equalsPos) ? "" : pair.substring(equalsPos + 1);
            // Empty names, such as those from "&&" or "=x", are skipped.
            if (null != query && 0 < name.length()) {
                parameters.put(URLDecoder.decode(name, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
            }
        }
        return parameters;
    }
}
