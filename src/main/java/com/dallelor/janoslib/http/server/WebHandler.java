package com.dallelor.janoslib.http.server;

import java.util.Map;

/**
 * Answers the requests of one path of a WebHandlerServer.
 */
public interface WebHandler {

    /**
     * parameters are the request's URL query, decoded. The returned text is the answer.
     */
    String handleRequest(Map<String, String> parameters) throws Exception;
}
