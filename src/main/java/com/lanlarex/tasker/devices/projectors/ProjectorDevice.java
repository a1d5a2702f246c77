/*
 * Holds the TCP connection state shared by projector devices and sends raw command bytes over it.
 * The constructor reads IpAddress and an optional Port from the params. Subclasses turn an action
 * into bytes with getCommandBytes and pass them to send. send opens the socket lazily through
 * ensureStreams and calls close on a failure, which closes and nulls the streams and the socket.
 */
package com.lanlarex.tasker.devices.projectors;

import com.lanlarex.janoslib.messagepump.MessagePumpEngine;
import com.lanlarex.tasker.devices.DeviceProfile;
import com.lanlarex.tasker.web.messages.ErrorMessage;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.util.Json;

public abstract class ProjectorDevice extends DeviceProfile {
	protected Socket _socket;
	protected OutputStream _outputStream;
	protected InputStream _inputStream;
	protected String _ipAddress;
	protected int    _port;

	protected ProjectorDevice(Json json) {
		super(json);

		// Errors are logged and posted as an ErrorMessage rather than thrown, so the device object
		// still exists with whatever fields were read.
		try {
			_ipAddress = _paramsJson.getString("IpAddress");

			if (_paramsJson.containsKey("Port")) {
				_port = _paramsJson.getInt("Port");
			}

			LOG.info(String.format("ipAddress: %s, port: %d",
					_ipAddress, _port));
		} catch (Throwable ex) {
			Throwable throwable = new Exception("unable to load " + Name).initCause(ex);
			LOG.error(throwable);
			ErrorMessage message = new ErrorMessage(throwable);
			MessagePumpEngine.postMessage(message.build());
		}
	}

	public abstract byte[] getCommandBytes(Json actionParamsJson);

	public void ensureStreams() throws IOException {
		if (null == _outputStream || null == _inputStream) {
			String commType = _paramsJson.getString("CommType");
			System.out.println("commType = " + commType);

			// A socket is opened only when CommType is empty. For any other value the streams stay
			// null, and send writes nothing and returns normally.
			if ("".equals(commType)) {
				LOG.info(String.format("connecting to %s (%s:%d)",
						Name, _ipAddress, _port));
				_socket = new Socket(_ipAddress, _port);

				_outputStream = _socket.getOutputStream();
				_inputStream = _socket.getInputStream();
			}
		}
	}

	public void send(byte[] bytes) throws Exception {
		// One retry is allowed only when a socket was already open: a stale connection that fails
		// is closed and reopened once, while a failure on a fresh connection is rethrown at once.
		int retries = (null != _socket ? 1 : 0);

		while (0 <= retries) {
			try {
				ensureStreams();

				if (null != _socket) {
					_socket.getOutputStream().write(bytes);
					_socket.getOutputStream().flush();
				}

				break;
			} catch (Exception ex) {
				ex.printStackTrace();

				// If close itself throws, that exception leaves send in place of the original one.
				close();

				if (0 != retries) {
					--retries;
					continue;
				} else {
					throw ex;
				}
			}
		}
	}

	public void close() throws Exception {
		try {
			LOG.info(String.format("closing %s", Name));

			if (null != _inputStream) {
				_inputStream.close();
				_inputStream = null;
			}

			if (null != _outputStream) {
				_outputStream.close();
				_outputStream = null;
			}

			if (null != _socket) {
				_socket.close();
				_socket = null;
			}
		} catch (Exception ex) {
			_socket = null;
			throw ex;
		}
	}
}
