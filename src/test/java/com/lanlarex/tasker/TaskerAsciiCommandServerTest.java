/*
 * Drives the Tasker ASCII command interface. A workspace with one good task and one task whose
 * action cannot be built is loaded first. Then "execute" lines are sent over a TCP port named in
 * the registry and over the serial files, and each reply line is checked in order.
 */
package com.lanlarex.tasker;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;

import static com.lanlarex.tasker.TestWorkspace.append;
import static com.lanlarex.tasker.TestWorkspace.load;
import static com.lanlarex.tasker.TestWorkspace.task;
import static com.lanlarex.tasker.TestWorkspace.waitFor;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

class TaskerAsciiCommandServerTest
{
	@TempDir
	File dir;

	@BeforeEach
	void device() throws Exception
	{
		System.setProperty("janos.dir", dir.getPath());
		// BadTask's action cannot be built, so running it fails
		load(dir, "cmd", "\"TaskList\":[" + task("CmdTask") + ",{\"Name\":\"BadTask\",\"GUID\":\"b\",\"Enabled\":true,"
				+ "\"Action\":{\"Type\":\"Other\",\"Method\":\"NoSuchMethod\",\"Params\":{}}}]", false);
	}

	@Test
	void executeOnTheCommandPort() throws Exception
	{
		int port;
		// Binding port 0 and closing the socket at once finds a free port for the registry entry;
		// the server then binds that port itself.
		try (ServerSocket socket = new ServerSocket(0))
		{
			port = socket.getLocalPort();
		}
		Files.writeString(new File(dir, "registry").toPath(), "AppData/Tasker/AsciiCommandPort=" + port + "\n");
		// Config.init reads the registry written just above, so it must come after that write and
		// before the server starts.
		Config.init();
		new TaskerAsciiCommandServer().start();

		try (Socket socket = new Socket("127.0.0.1", port))
		{
			// All four command lines go out in one write; one reply per line comes back in the
			// same order.
			socket.getOutputStream().write("execute CmdTask\nexecute BadTask\nexecute NoSuchTask\nhello\n".getBytes());
			BufferedReader reader = new BufferedReader(new InputStreamReader(socket.getInputStream()));
			assertEquals("SUCCESS", reader.readLine());
			String failed = reader.readLine();
			assertTrue(failed.startsWith("error: ") && failed.contains("BadTask"), failed);
			assertEquals("error: unknown task: NoSuchTask", reader.readLine());
			assertEquals("error: unknown command: hello", reader.readLine());
		}
	}

	@Test
	void executeOverTheSerialPort() throws Exception
	{
		// After init, lines appended to serial.in get their replies in serial.out, which waitFor
		// polls for up to 5 s.
		TaskerAsciiCommandSerialClient.init();
		append(dir, "serial.in", "execute CmdTask\nbogus\n");
		waitFor(dir, "serial.out", "SUCCESS");
		waitFor(dir, "serial.out", "error: unknown command: bogus");
	}
}
