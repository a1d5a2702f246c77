/*
 * Serves the ascii command lines over the serial port on one daemon thread, answering each line
 * there until the port's input stream ends.
 */
package com.lanlarex.tasker;

import com.dallelor.janoslib.logger.AppLog;
import com.dallelor.system.SerialPort;

import java.io.IOException;

/**
 * Reads the command port's commands from the serial port and answers them there.
 */
public class TaskerAsciiCommandSerialClient
{
	private TaskerAsciiCommandSerialClient() { }

	public static void init()
	{
		final SerialPort serialPort = new SerialPort();

		Thread thread = new Thread(new Runnable()
		{
			@Override
			public void run()
			{
				try
				{
					// When the stream ends or fails, this thread exits and nothing restarts it.
					// "Serial Port" is the caller name each executed task is given.
					TaskerAsciiCommandServer.serve(serialPort.getInputStream(), serialPort.getOutputStream(), "Serial Port");
				}
				catch (IOException ex)
				{
					AppLog.error(ex);
				}
			}
		}, "TaskerAsciiCommandSerialClient");
		thread.setDaemon(true);
		thread.start();
	}
}
