/*
 * Reads a device socket's input stream on its own named thread, in chunks of up to 1024 bytes, and
 * prints how many bytes each read returned; the data itself is not kept. The loop ends at end of
 * stream or on the first IOException, which is logged.
 */
package com.lanlarex.tasker.devices;

import com.dallelor.janoslib.logger.FileLog;
import com.dallelor.janoslib.logger.LogOptions;
import com.dallelor.janoslib.logger.Logger;
import com.dallelor.janoslib.system.Application;

import java.io.IOException;
import java.io.InputStream;

public class IncomingSocketReader implements Runnable {

	public static final Logger LOG = FileLog.getHalfBackupLog(new LogOptions(Application.getAppName() + "_devices.log"));

	private final String _name;
	private final InputStream _inputStream;
	private Thread _thread = null;

	public IncomingSocketReader(String name, InputStream inputStream) {
		_name = name;
		_inputStream = inputStream;
	}

	public void start() {
		_thread = new Thread(this);
		// The thread name is the class name, ":" and the device name, so each reader's thread
		// carries its device.
		_thread.setName(IncomingSocketReader.class.getName() + ":" + _name);
		_thread.start();
	}

	@Override
	public void run() {
		byte[] buffer = new byte[1024];
		while (true) {
			try {
				int bytesRead = _inputStream.read(buffer);
				// end of stream, the remote side has closed
				if (-1 == bytesRead) {
					break;
				}
				System.out.println(String.format("%d bytes read from %s incoming socket reader", bytesRead, _name));
			} catch (IOException ex) {
				LOG.error(String.format("error reading from %s", _name), ex);
				break;
			}
		}
	}

}
