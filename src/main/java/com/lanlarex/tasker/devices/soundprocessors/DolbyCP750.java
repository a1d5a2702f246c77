package com.lanlarex.tasker.devices.soundprocessors;

import java.nio.charset.StandardCharsets;
import java.util.Json;

/**
 * Sound processor taking plain-text commands, one a line.
 */
public class DolbyCP750 extends SoundProcessorDevice {

	public DolbyCP750(Json json) {
		super(json);

		// The base class leaves _port at 0 when Params has no Port, so fall back to 61408.
		if (0 == _port) {
			_port = 61408;
		}
	}

	/**
	 * The command is the action's DeviceAction text ended by CR LF.
	 */
	@Override
	public byte[] getCommandBytes(Json actionParamsJson) {
		return (actionParamsJson.getString("DeviceAction") + "\r\n").getBytes(StandardCharsets.US_ASCII);
	}
}
