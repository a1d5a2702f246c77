package com.lanlarex.tasker;

import com.lanlarex.tasker.tasks.Task;
import com.lanlarex.tasker.tasks.TaskCollection;
import com.dallelor.janoslib.logger.AppLog;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

/**
 * The TCP command port (Config's AsciiCommandPort, -1 leaves it off). Each line is one command,
 * answered with one line: "execute <task name>" runs the task and answers its result; any other
 * line, an unknown task or a failure is answered with an "error: " line. The serial client reads
 * the same commands through serve.
 */
public class TaskerAsciiCommandServer implements Runnable
{
	private ServerSocket _serverSocket;

	public void start()
	{
		final int port = Config.getAsciiCommandPort();

		if (-1 != port)
		{
			try
			{
				_serverSocket = new ServerSocket(port);
				AppLog.info(String.format("ascii command server listening on port %d", port));
				Thread thread = new Thread(this, "TaskerAsciiCommandServer");
				thread.setDaemon(true);
				thread.start();
			}
			catch (IOException ex)
			{
				AppLog.error(String.format("unable to open ascii command port %d", port), ex);
			}
		}
	}

	@Override
	public void run()
	{
		while (true)
		{
			try
			{
				final Socket socket = _serverSocket.accept();

				// Each client is served on its own thread, so a running task holds up no other
				// client.
				Thread thread = new Thread(new Runnable()
				{
					@Override
					public void run()
					{
						try (Socket client = socket)
						{
							serve(client.getInputStream(), client.getOutputStream(), "Command Port " + client.getInetAddress().getHostAddress());
						}
						catch (IOException ex)
						{
							AppLog.error(ex);
						}
					}
				}, "ascii command client");
				thread.setDaemon(true);
				thread.start();
			}
			catch (IOException ex)
			{
				AppLog.error(ex);
			}
		}
	}

	/**
	 * Answers each line read from in with one line on out, until in ends.
	 */
	static void serve(InputStream in, OutputStream out, String callerName) throws IOException
	{
		BufferedReader reader = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8));
		String line;

		while (null != (line = reader.readLine()))
		{
			out.write((processCommand(line, callerName) + "\r\n").getBytes(StandardCharsets.UTF_8));
			out.flush();
		}
	}

	private static String processCommand(String line, String callerName)
	{
		String[] parts = line.trim().split("\\s+", 2);

		if (2 != parts.length || !"execute".equalsIgnoreCase(parts[0]))
		{
			return "error: unknown command: " + line.trim();
		}

		Task task = TaskCollection.GLOBAL.getByTaskName(parts[1]);
		if (null == task)
		{
			return "error: unknown task: " + parts[1];
		}

		try
		{
			return String.valueOf(task.execute(callerName));
		}
		catch (Throwable ex)
		{
			AppLog.error(ex);
			return "error: " + ex.getMessage();
		}
	}
}
