/*
 * Starts a WebHandlerServer with the three task routes on a free local port and checks their HTTP
 * answers against a loaded workspace with WebTask and TrapTask, whose SNMP trap action names the
 * Snmp device. executetask runs a task by name and answers SUCCESS, or a 500 naming an unknown
 * task; getloadedtasks and gettaskdevices answer JSON listing the tasks and each task's device
 * actions.
 */
package com.lanlarex.tasker.web.webrequest;

import com.dallelor.janoslib.http.server.WebHandlerServer;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.io.File;
import java.net.ServerSocket;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;

import static com.lanlarex.tasker.TestWorkspace.load;
import static com.lanlarex.tasker.TestWorkspace.task;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

class WebRequestHandlersTest
{
	@TempDir
	File dir;

	/**
	 * Sends a GET to the loopback address with a new client each call and returns the body as a
	 * string whatever the status, so callers check statusCode themselves.
	 */
	private static HttpResponse<String> get(int port, String path) throws Exception
	{
		return HttpClient.newHttpClient().send(HttpRequest.newBuilder(URI.create("http://127.0.0.1:" + port + path)).build(),
				HttpResponse.BodyHandlers.ofString());
	}

	@Test
	void routesAnswerOverHttp() throws Exception
	{
		System.setProperty("janos.dir", dir.getPath());
		load(dir, "web", "\"DeviceList\":[{\"Name\":\"Snmp\",\"GUID\":\"snmp1\",\"Type\":\"SNMPDevice\",\"Params\":{\"IpAddress\":\"127.0.0.1\","
				+ "\"Port\":162,\"CommunityName\":\"public\"}}],\"TaskList\":[" + task("WebTask") + ",{\"Name\":\"TrapTask\",\"GUID\":\"t2\","
				+ "\"Enabled\":true,\"Action\":{\"Type\":\"Network\",\"Method\":\"SNMPTrap\",\"Params\":{\"DeviceGUID\":\"snmp1\",\"OID\":\"1.3.6\",\"Message\":\"hi\"}}}]", false);
		int port;
		// Binding port 0 lets the system pick a free port; the socket is closed before the server
		// binds, so the port is only very likely still free.
		try (ServerSocket socket = new ServerSocket(0))
		{
			port = socket.getLocalPort();
		}
		// routed as TaskerMain routes them
		WebHandlerServer webHandlerServer = new WebHandlerServer();
		webHandlerServer.addWebHandler("/executetask", new TaskExecuteRequestHandler());
		webHandlerServer.addWebHandler("/getloadedtasks", new GetLoadedTasksRequestHandler());
		webHandlerServer.addWebHandler("/gettaskdevices", new GetTaskDevicesRequestHandler());
		webHandlerServer.start(port);

		assertEquals("SUCCESS", get(port, "/executetask?taskname=WebTask").body());
		HttpResponse<String> unknown = get(port, "/executetask?taskname=NoSuchTask");
		assertEquals(500, unknown.statusCode());
		assertTrue(unknown.body().contains("NoSuchTask"), unknown.body());

		String loaded = get(port, "/getloadedtasks").body();
		assertTrue(loaded.startsWith("[") && loaded.contains("{\"Name\":\"WebTask\",\"Workspace\":\"web.json\"}"), loaded);
		String devices = get(port, "/gettaskdevices").body();
		// The device action's keys are lower case (type, name, oid, message), unlike the
		// workspace's own keys.
		assertTrue(devices.contains("{\"Name\":\"TrapTask\",\"Workspace\":\"web.json\",\"DeviceActions\":[{\"type\":\"SNMPTrap\",\"name\":\"Snmp\","
				+ "\"oid\":\"1.3.6\",\"message\":\"hi\"}]}"), devices);
	}
}
