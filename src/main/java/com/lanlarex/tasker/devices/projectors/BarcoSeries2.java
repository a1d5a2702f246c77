/*
 * Configures a second projector variant that differs from BarcoSeries1 only in its default port.
 * Connection handling comes from ProjectorDevice, and packet framing is delegated to the static
 * builder in BarcoSeries1.
 */
package com.lanlarex.tasker.devices.projectors;

import com.lanlarex.janoslib.messagepump.MessagePumpEngine;
import com.lanlarex.tasker.web.messages.ErrorMessage;

import java.util.Json;

public class BarcoSeries2 extends ProjectorDevice  {
	private String _username;
	private String _password;
	
	public BarcoSeries2(Json json) {
		super(json);

		// _port is still 0 here only when Params had no Port, because the base constructor runs
		// first.
		if (0 == _port) {
			_port = 43728;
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
		return BarcoSeries1.getCommandBytes(_paramsJson, actionParamsJson);
	}
}
