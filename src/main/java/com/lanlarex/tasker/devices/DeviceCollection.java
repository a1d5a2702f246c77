package com.lanlarex.tasker.devices;

import java.util.Enumeration;
import java.util.Hashtable;

/**
 * Devices keyed by GUID.
 */
public class DeviceCollection {

	/**
	 * GLOBAL is updated automatically for all DeviceCollection instances with that instance's
	 * updates. _collection is local
	 */
	public static final DeviceCollection GLOBAL = new DeviceCollection();

	private final Hashtable<String, DeviceProfile> _collection = new Hashtable<>();

	public void clear() {
		// GLOBAL changes only through other instances.
		if (this == GLOBAL) {
			return;
		}

		Enumeration<String> e = _collection.keys();
		while (e.hasMoreElements()) {
			String guid = e.nextElement();
			_collection.remove(guid);
			GLOBAL._collection.remove(guid);
		}
	}

	public void put(DeviceProfile device) {
		if (this == GLOBAL) {
			return;
		}

		synchronized (_collection) {
			_collection.put(device.GUID, device);
			GLOBAL._collection.put(device.GUID, device);
		}
	}

	public DeviceProfile getByDeviceGUID(String guid) {
		return _collection.get(guid);
	}
}
