/*
 * TCP device that reads an IP address and port from its Params, keeps one socket open between
 * calls, and exposes send, receive and close over it. send opens the socket lazily, receive reads
 * only what has already arrived, and close drops the socket so the next send reconnects.
 */
package com.lanlarex.tasker.devices;

import com.lanlarex.janoslib.messagepump.MessagePumpEngine;
import com.lanlarex.tasker.tasks.Scope;
import com.lanlarex.tasker.web.messages.ErrorMessage;
import com.dallelor.janoslib.utils.HexUtils;

import java.io.DataInputStream;
import java.net.Socket;
import java.util.Json;

public class EthernetDevice extends DeviceProfile {

	private String _ipAddress;
	private int _port;
	private Socket _socket = null;

	public EthernetDevice(final Json json) {
		super(json);
		try {
			Json paramsJson = (Json) json.get("Params");
			_ipAddress = paramsJson.getString("IpAddress");
			_port = paramsJson.getInt("Port");

			LOG.info(String.format("ipAddress: %s, port: %d", _ipAddress, _port));
		} catch (Throwable ex) {
			Throwable throwable = new Exception("unable to load " + Name).initCause(ex);
			LOG.error(throwable);
			ErrorMessage message = new ErrorMessage(throwable);
			MessagePumpEngine.postMessage(message.build());
		}
	}

	public String getIpAddress() {
		return _ipAddress;
	}

	public int getPort() {
		return _port;
	}

	public void send(byte[] bytes) throws Exception {
		final String host = getIpAddress();
		final int port = getPort();
		// At most two attempts: the first failure closes the socket and lowers retries to 0, so
		// the loop reconnects once, and a second failure rethrows.
		int retries = 1;
		do {
			try {
				if (null == _socket) {
					LOG.info(String.format("connecting to %s", Name));
					_socket = new Socket(host, port);
				}

				if (null != _socket) {
					LOG.info(String.format("sending: %s", new String(bytes)));
					_socket.getOutputStream().write(bytes);
					_socket.getOutputStream().flush();
				}
				break; // all write OK
			} catch (Exception ex) {
				close();
				if (0 == retries) {
					throw ex;
				} else {
					--retries;
				}
			}
		} while (0 <= retries);
	}

	public void receive(Scope scope) throws Exception {
		try {
			if (null != _socket) {
				DataInputStream dis = new DataInputStream(_socket.getInputStream());
				// Sizes the buffer from available(), so only bytes already received are read; with
				// none waiting, the stored buffer is empty.
				byte[] buffer = new byte[dis.available()];
				int bytesRead = dis.read(buffer);
				// The bytes are stored in the scope under the device name followed by "_buffer".
				scope.setVariable(String.format("%s_buffer", Name), buffer);
				LOG.info(String.format("%s read %d bytes: %s", Name, bytesRead, HexUtils.bytesToHex(buffer)));
			}
		} catch (Exception ex) {
			close();
			throw ex; // rethrow
		}
	}

	public void close() throws Exception {
		try {
			if (null != _socket) {
				LOG.info(String.format("closing %s", Name));
				_socket.close();
				_socket = null;
			}
		} catch (Exception ex) {
			// The socket reference is cleared even when close fails, so a later send opens a fresh
			// connection.
			_socket = null;
			throw ex; // rethrow
		}
	}


}
