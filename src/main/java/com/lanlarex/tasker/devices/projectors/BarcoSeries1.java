/*
 * Configures a projector reached over TCP and builds its framed command packets. The constructor
 * lets the base class read IpAddress and Port, substitutes a default port when none was given,
 * then reads Username and Password from Params. Any failure is logged and posted as an error
 * message instead of being thrown. BarcoSeries2 reuses the static getCommandBytes, so changing the
 * frame layout changes both classes.
 */
package com.lanlarex.tasker.devices.projectors;

import com.lanlarex.janoslib.messagepump.MessagePumpEngine;
import com.lanlarex.tasker.web.messages.ErrorMessage;

import java.util.Json;

public class BarcoSeries1 extends ProjectorDevice {

	private String _username;
	private String _password;

	public BarcoSeries1(Json json) {
		super(json);

		// The base constructor has already run, so _port is still 0 only when Params had no Port.
		if (0 == _port) {
			_port = 43680;
		}

		try {
			Json paramsJson = (Json) json.get("Params");
			_username = paramsJson.getString("Username");
			_password = paramsJson.getString("Password");

			LOG.info(String.format("ipAddress: %s, port: %d",
					_ipAddress, _port));
		} catch (Throwable ex) {
			Throwable throwable = new Exception("unable to load " + Name).initCause(ex);
			LOG.error(throwable);
			ErrorMessage message = new ErrorMessage(throwable);
			MessagePumpEngine.postMessage(message.build());
		}
	}

	@Override
	public byte[] getCommandBytes(Json actionParamsJson) {
		return getCommandBytes(_paramsJson, actionParamsJson);
	}

	/**
	 * 0xFE, the address (Params "Address", default 0), the command bytes (DeviceAction as hex), the
	 * checksum of address and command bytes modulo 256, 0xFF.
	 */
	static byte[] getCommandBytes(Json paramsJson, Json actionParamsJson) {
		String hex = actionParamsJson.getString("DeviceAction");
		int address = paramsJson.containsKey("Address") ? paramsJson.getInt("Address") : 0;
		// The frame length is the number of hex pairs plus 4. For example, DeviceAction "0102"
		// with Address 5 gives FE 05 01 02 08 FF, and an odd trailing hex digit is dropped.
		byte[] bytes = new byte[hex.length() / 2 + 4];
		bytes[0] = (byte) 0xFE;
		bytes[1] = (byte) address;
		int checksum = address;
		for (int i = 0; i < hex.length() / 2; i++) {
			int b = Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
			bytes[i + 2] = (byte) b;
			checksum += b;
		}
		bytes[bytes.length - 2] = (byte) (checksum % 256);
		bytes[bytes.length - 1] = (byte) 0xFF;
		return bytes;
	}
}
