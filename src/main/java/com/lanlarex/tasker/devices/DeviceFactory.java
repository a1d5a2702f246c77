/*
 * Builds a device profile from JSON by its "Type" field, constructing Ethernet and SNMP devices
 * directly and delegating projector and sound processor types to their own factories.
 */
package com.lanlarex.tasker.devices;

import com.lanlarex.tasker.devices.projectors.ProjectorFactory;
import com.lanlarex.tasker.devices.soundprocessors.SoundProcessorFactory;

import java.util.Json;

public class DeviceFactory {

	public static DeviceProfile getDevice(Json json) throws Throwable {
		String typeString = json.getString("Type");
		switch (typeString) {
			case "EthernetDevice":
				return new EthernetDevice(json);
			case "SNMPDevice":
				return new SNMPDevice(json);
			case "ProjectorDevice":
				return ProjectorFactory.getDevice(json);
			case "SoundProcessorDevice":
				return SoundProcessorFactory.getDevice(json);
			default:
				// Any other type string fails with an exception naming the type and the full JSON.
				throw new Exception(String.format("Unknown Device Type: %s in %s", typeString, json.toString()));
		}
	}

}
