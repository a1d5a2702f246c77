/*
 * Clears an active trigger once an analog reading meets a configured threshold. The constructor
 * pulls the profile name, comparator and threshold from the "Params" JSON.
 * setWorkspaceConfigurationFile then resolves the name to a SignalProfile from the workspace and
 * registers this object for unload. checkForReset, called repeatedly, reads the profile's device
 * and calls resetTrigger if the comparison holds. Until the workspace is set, or if the name is
 * not found, the profile is null and checks return at once.
 */
package com.lanlarex.tasker.triggers.resettypes;

import com.lanlarex.scripting.exceptions.DeviceNotPresentException;
import com.lanlarex.scripting.objects.EnvironObject;
import com.lanlarex.scripting.objects.FourTwentyInputObject;
import com.lanlarex.scripting.objects.FourTwentyOutputObject;
import com.lanlarex.scripting.objects.TempProbeObject;
import com.lanlarex.scripting.objects.TenVoltInputObject;
import com.lanlarex.scripting.objects.TenVoltOutputObject;
import com.lanlarex.tasker.Unloadable;
import com.lanlarex.tasker.signals.SignalProfile;
import com.lanlarex.tasker.signals.SignalProfilesCollection;
import com.lanlarex.tasker.triggers.Reset;
import com.lanlarex.tasker.workspaces.WorkspaceFile;
import com.dallelor.janoslib.logger.AppLog;

import java.util.Json;

public class ContinuousSignalReset extends Reset implements Unloadable {
	private final Json _paramsJson;
	private final String _signalProfileName;
	private final String _resetState;
	private SignalProfile _signalProfile;
	private final String _resetComparator;
	private final double _resetValue;

	/**
	 * Starts at -1.0 so the first reading that differs is printed; because NaN never equals
	 * itself, a failed read is printed on every call.
	 */
	private double _lastValue = -1.0;

	public ContinuousSignalReset(Json resetJson) {
		_paramsJson = (Json) resetJson.get("Params");

		_resetState = _paramsJson.getString("State");

		Json resetSignalJson = (Json) _paramsJson.get("Signal");

		_signalProfileName = resetSignalJson.getString("Name");

		_resetComparator = _paramsJson.getString("Comparator");
		_resetValue = _paramsJson.getDouble("Value");
	}

	@Override
	public void setWorkspaceConfigurationFile(WorkspaceFile workspaceConfigurationFile) {
		super.setWorkspaceConfigurationFile(workspaceConfigurationFile);

		_workspaceConfigurationFile.addUnloadable(this);
		SignalProfilesCollection signalProfilesCollection = workspaceConfigurationFile.getSignalProfilesCollection();
		// If the name is absent, the profile stays null, and checkForReset has no value to
		// compare, as with a failed read.
		if (signalProfilesCollection.containsSignalProfileName(_signalProfileName)) {
			_signalProfile = signalProfilesCollection.getByName(_signalProfileName);
		}
	}

	@Override
	public void checkForReset() throws Throwable {
		// Only a trigger that is currently triggered needs clearing, so no device is read
		// otherwise.
		if (!_trigger.isTriggered() || null == _signalProfile) {
			return;
		}

		String deviceType = _signalProfile.DeviceType;
		int channel = _signalProfile.Channel;
		String fieldName = _signalProfile.FieldName;
		String deviceString = String.format("%s[%d].%s", deviceType, channel, fieldName);
		// NaN is kept when the device type matches none of the branches below or the read throws;
		// every comparison with NaN is false, so no reset follows.
		double value = Double.NaN;

		try {
			if ("type28".equalsIgnoreCase(deviceType)) {
				value = (double) TempProbeObject.read(channel, fieldName);
			}
			else if ("vin".equalsIgnoreCase(deviceType)) {
				value = (double) TenVoltInputObject.read(channel, fieldName);
			}
			else if ("vout".equalsIgnoreCase(deviceType)) {
				value = (double) TenVoltOutputObject.read(channel, fieldName);
			}
			else if ("iin".equalsIgnoreCase(deviceType)) {
				value = (double) FourTwentyInputObject.read(channel, fieldName);
			}
			else if ("iout".equalsIgnoreCase(deviceType)) {
				value = (double) FourTwentyOutputObject.read(channel, fieldName);
			}
			else if ("type7e".equalsIgnoreCase(deviceType)) {
				value = (double) EnvironObject.read(channel, fieldName);
			}
		} catch (DeviceNotPresentException ex) {
			AppLog.warn(ex.getMessage());
			// The pause blocks the calling thread for ten seconds, and the check then goes on with
			// a NaN value.
			Thread.sleep(10000);
		} catch (Exception ex) {
			AppLog.error(ex);
		}
		if (_lastValue != value) {
			_lastValue = value;
			System.out.println(String.format("ContinuousSignalReset for %s: %.3f %s %.3f", deviceString, value, _resetComparator, _resetValue));
		}
		// Equality is an exact double comparison. Any other comparator string leaves _isReset as
		// the previous call set it. Example: comparator "<", value 5.0 and reading 4.2 give true,
		// so the trigger is reset.
		switch (_resetComparator) {
		case "<":
			_isReset = value < _resetValue;
			break;
		case "<=":
			_isReset = value <= _resetValue;
			break;
		case "=":
			_isReset = value == _resetValue;
			break;
		case ">":
			_isReset = value > _resetValue;
			break;
		case ">=":
			_isReset = value >= _resetValue;
			break;
		}
		if (_isReset) {
			System.out.println(this + " reseted!");
			resetTrigger();
		}
	}

	@Override
	public void unload() {
		
	}

}
