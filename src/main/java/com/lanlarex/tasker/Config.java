/*
 * Holds the settings in static fields that init fills and the getters read back. Until init runs,
 * both ports read -1, so the ascii command server stays off, and both coordinates read 0.
 */
package com.lanlarex.tasker;

import com.dallelor.janoslib.logger.AppLog;
import com.dallelor.system.JANOS;

import java.io.File;

/**
 * The settings under AppData/Tasker/ in the registry. init reads them again each time it is
 * called.
 */
public class Config
{
	private static final String REGISTRY_KEY = "AppData/Tasker/";

	/**
	 * Null until init has run.
	 */
	public static File TASKER_WORKSPACE_DIRECTORY;

	private static int _webServerPort = -1;
	private static int _asciiCommandPort = -1;
	private static double _latitude;
	private static double _longitude;

	private Config() { }

	public static void init()
	{
		// The default is a relative path, so it resolves against the process's working directory.
		TASKER_WORKSPACE_DIRECTORY = new File(JANOS.getRegistryString(REGISTRY_KEY + "WorkspaceDirectory", "workspaces"));
		// A port of -1 leaves that server off.
		_webServerPort = Integer.parseInt(JANOS.getRegistryString(REGISTRY_KEY + "WebServerPort", "-1").trim());
		// A value that is not a whole number makes parseInt throw out of init, so the latitude and
		// longitude below keep their earlier values.
		_asciiCommandPort = Integer.parseInt(JANOS.getRegistryString(REGISTRY_KEY + "AsciiCommandPort", "-1").trim());
		// Degrees, north and east positive.
		_latitude = JANOS.getRegistryDouble(REGISTRY_KEY + "Latitude", 0);
		_longitude = JANOS.getRegistryDouble(REGISTRY_KEY + "Longitude", 0);

		AppLog.info(String.format("workspaces %s, web server port %d, ascii command port %d, latitude %f, longitude %f",
				TASKER_WORKSPACE_DIRECTORY.getPath(), _webServerPort, _asciiCommandPort, _latitude, _longitude));
	}

	public static int getWebServerPort()
	{
		return _webServerPort;
	}

	public static int getAsciiCommandPort()
	{
		return _asciiCommandPort;
	}

	public static double getLatitude()
	{
		return _latitude;
	}

	public static double getLongitude()
	{
		return _longitude;
	}
}
