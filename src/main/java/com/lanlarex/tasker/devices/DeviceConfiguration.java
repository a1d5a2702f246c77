/*
 * Holds the device collection for a workspace configuration and refills it from a JSON array of
 * device descriptions, building each device through DeviceFactory.
 */
package com.lanlarex.tasker.devices;

import com.lanlarex.tasker.workspaces.WorkspaceFile;

import java.util.Json;

public class DeviceConfiguration {

	private final WorkspaceFile _workspaceConfigurationFile;
	private final DeviceCollection _deviceCollection;

	public DeviceConfiguration(WorkspaceFile workspaceConfigurationFile) {
		_deviceCollection = new DeviceCollection();
		_workspaceConfigurationFile = workspaceConfigurationFile;
	}

	public DeviceCollection getDeviceCollection() {
		return _deviceCollection;
	}

	public void loadConfiguration(Json[] deviceListJsonArray) throws Throwable {
		// A null or empty array keeps the current devices; otherwise the collection is cleared
		// first, and a factory exception stops the loop with only the devices built so far.
		if (null != deviceListJsonArray && 0 != deviceListJsonArray.length) {
			_deviceCollection.clear();
			for (Json deviceJson : deviceListJsonArray) {
				DeviceProfile device = DeviceFactory.getDevice(deviceJson);
				_deviceCollection.put(device);
			}
		}
	}

}
