/*
 * Holds the signal profiles for one workspace and rebuilds them from a JSON array in
 * loadConfiguration. Each load clears the collection, which also drops those names from the global
 * collection. It then adds one profile per entry and finally the built-in "Any Input" and "Any
 * Output" profiles.
 */
package com.lanlarex.tasker.signals;

import com.lanlarex.tasker.workspaces.WorkspaceFile;
import com.dallelor.janoslib.logger.FileLog;
import com.dallelor.janoslib.logger.LogOptions;
import com.dallelor.janoslib.logger.Logger;
import com.dallelor.janoslib.system.Application;

import java.util.Json;

public class SignalConfiguration 
{
	private final static Logger LOG =
		FileLog.getHalfBackupLog(new LogOptions(
			Application.getAppName() + "_" + "signals" + ".log"));
	
	private final WorkspaceFile _workspaceConfigurationFile;
	
	private final SignalProfilesCollection _signalProfileCollection = new SignalProfilesCollection();
	
	public SignalConfiguration(WorkspaceFile workspaceConfigurationFile)
	{
		_workspaceConfigurationFile = workspaceConfigurationFile;
	}
	
	public SignalProfilesCollection getSignalProfilesCollection()
	{
		return _signalProfileCollection;
	}
	
	public void loadConfiguration(Json[] signalListJsonArray) throws Throwable
	{
		// A null or empty array returns early and keeps whatever profiles are already loaded,
		// instead of clearing them.
		if(null == signalListJsonArray || 0 == signalListJsonArray.length)
		{
			return;
		}

		// clear current signal profiles
		_signalProfileCollection.clear();
		
		for(Json signalJson: signalListJsonArray)
		{
			SignalProfile signalProfile = new SignalProfile(signalJson);
			_signalProfileCollection.put(signalProfile);
		}
		// The built-ins go in last, so an entry named "Any Input" or "Any Output" in any letter
		// case is replaced by the built-in.
		_signalProfileCollection.put(SignalProfile.ANY_INPUT);
		_signalProfileCollection.put(SignalProfile.ANY_OUTPUT);
	}
}
