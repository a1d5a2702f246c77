/*
 * Describes one configured signal: its name and the device type, channel and field it maps to, all
 * read from a JSON object. getDeviceString renders these as "type[channel].field", for example
 * "DIN[-1].State" for the Any Input profile.
 */
package com.lanlarex.tasker.signals;

import com.dallelor.janoslib.logger.AppLog;

import java.util.Json;

/**
 * Defines the Signals that are configured in the workspace
 *
 */
public class SignalProfile
{
	/**
	 * These are the built-in profiles that SignalConfiguration adds after every load.
	 */
	public static final SignalProfile ANY_INPUT = new SignalProfile(new Json("{ \"Name\": \"Any Input\", \"SelectedDevice\": \"DIN\", \"SelectedDeviceChannel\": -1, \"SelectedDeviceVariable\":\"State\" }"));
	public static final SignalProfile ANY_OUTPUT = new SignalProfile(new Json("{ \"Name\": \"Any Output\", \"SelectedDevice\": \"ROUT\", \"SelectedDeviceChannel\": -1, \"SelectedDeviceVariable\":\"State\" }"));

	public enum IO_TYPE { Input, Output };

	public String Name;
	public String DeviceType;
	/**
	 * IoType is not read from the JSON, so it stays Input unless a caller sets it.
	 */
	public IO_TYPE IoType = IO_TYPE.Input;
	public int Channel;
	public String FieldName;

	public SignalProfile(Json signalProfileJson)
	{
		// Errors are logged and swallowed, so the object is still built. Fields read before the
		// failure keep their values and the rest stay null or 0.
		try
		{
			this.Name = signalProfileJson.getString("Name");
			
			this.DeviceType = signalProfileJson.getString("SelectedDevice");
			
			// A missing channel is caught here with a clear message, and Channel then stays 0.
			if(!signalProfileJson.containsKey("SelectedDeviceChannel"))
			{
				throw new Exception("Missing SelectedDeviceChannel");
			}
			
			this.Channel = signalProfileJson.getInt("SelectedDeviceChannel");
			
			this.FieldName = signalProfileJson.getString("SelectedDeviceVariable");
		}
		catch(Exception ex)
		{
			AppLog.error("error processing signal profile for " + Name + ": " + signalProfileJson, ex);
		}
	}

	public String getDeviceString()
	{
		return String.format("%s[%d].%s", DeviceType, Channel, FieldName);
	}

	@Override
	public String toString()
	{
		return String.format("Signal Profile @%s, Name=%s, %s[%d].%s", 
			Integer.toHexString(hashCode()),
			Name,
			DeviceType,
			Channel,
			FieldName);
	}
}
