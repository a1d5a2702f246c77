package com.lanlarex.tasker.tasks.actions.network;

import com.lanlarex.tasker.TextReplacer;
import com.lanlarex.tasker.tasks.Task;
import com.lanlarex.tasker.tasks.TaskRuntime;
import com.lanlarex.tasker.tasks.actions.Action;
import com.dallelor.janoslib.utils.StringUtils;
import com.dallelor.system.SerialPort;

import java.io.OutputStream;
import java.util.Json;

/**
 * Task action that writes "Data", after substitution and escapes, to the serial port.
 */
public class SerialSendMethod extends Action {
	/**
	 * One port for every serial send, opened by the first one.
	 */
	private static SerialPort _serialPort = null;

	public SerialSendMethod(Task parentTask, Json json)
	{
        super(parentTask, json);
	}

	@Override
	public void execute(TaskRuntime taskRuntime) throws Throwable {
		try {
			String data = TextReplacer.replace(_paramsJson.getString("Data"), taskRuntime.Scope);
			byte[] dataBytes = StringUtils.getEscapedBytes(data);
			synchronized (SerialSendMethod.class) {
				if (null == _serialPort) {
					_serialPort = new SerialPort();
				}
				OutputStream out = _serialPort.getOutputStream();
				out.write(dataBytes);
				out.flush();
			}
		} catch (Exception e) {
			throw new Exception("Error executing Serial Send").initCause(e);
		}
	}
}
