/*
 * Base device record that reads Name, GUID and the Params object from device JSON and logs the
 * load to a shared devices log file.
 */
package com.lanlarex.tasker.devices;

import com.dallelor.janoslib.logger.FileLog;
import com.dallelor.janoslib.logger.LogOptions;
import com.dallelor.janoslib.logger.Logger;
import com.dallelor.janoslib.system.Application;

import java.util.Json;

public class DeviceProfile {

	public static final Logger LOG = FileLog.getHalfBackupLog(new LogOptions(Application.getAppName() + "_devices.log"));

	public final String Name;
	public final String GUID;
	protected final Json _paramsJson;

	public DeviceProfile(Json json) {
		LOG.info("loading Device from " + json);
		Name = json.getString("Name");
		GUID = json.getString("GUID");
		// Kept for subclasses; the Ethernet and SNMP devices read the same Params object again
		// from the JSON.
		_paramsJson = (Json)json.get("Params");

		LOG.info(String.format("loading device: %s %s", Name, GUID));
	}

}
