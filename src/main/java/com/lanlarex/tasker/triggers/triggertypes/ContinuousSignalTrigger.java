/*
 * Fires a trigger when a polled analog reading meets a configured threshold. The constructor reads
 * the profile name, comparator and threshold from "Params". setWorkspaceConfigurationFile resolves
 * the name against the workspace's signal profiles and registers this object for unload.
 * checkForTrigger, called repeatedly, reads the device named by the profile and calls trigger when
 * the comparison holds. Once triggered it stops reading until the state leaves TRIGGERED, so a
 * value that stays past the threshold fires only once per reset.
 */
package com.lanlarex.tasker.triggers.triggertypes;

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
import com.lanlarex.tasker.triggers.Trigger;
import com.lanlarex.tasker.workspaces.WorkspaceFile;
import com.dallelor.janoslib.logger.AppLog;

import java.util.Json;

public class ContinuousSignalTrigger extends Trigger implements Unloadable {
	private final Json _paramsJson;
	private final String _signalProfileName;
	private final String _triggerState;
	private SignalProfile _signalProfile;
	private final String _triggerComparator;
	private final double _triggerValue;

	/**
	 * Starting at -1.0 means the first differing reading is printed; NaN from a failed read never
	 * equals itself, so it is printed on every call.
	 */
	private double _lastValue = -1.0;

	public ContinuousSignalTrigger(Json triggerJson) {
		_paramsJson = (Json) triggerJson.get("Params");

		_triggerState = _paramsJson.getString("State");

		Json triggerSignalJson = (Json) _paramsJson.get("Signal");
		_signalProfileName = triggerSignalJson.getString("Name");

		_triggerComparator = _paramsJson.getString("Comparator");
		_triggerValue = _paramsJson.getDouble("Value");
	}

	@Override
	public void setWorkspaceConfigurationFile(WorkspaceFile workspaceConfigurationFile) {
		super.setWorkspaceConfigurationFile(workspaceConfigurationFile);

		_workspaceConfigurationFile.addUnloadable(this);
		
		System.out.println("ContinuousSignalTrigger._signalProfileName: " + _signalProfileName);
		SignalProfilesCollection signalProfilesCollection = workspaceConfigurationFile.getSignalProfilesCollection();
		// If the name is absent, the profile stays null, and checkForTrigger has no value to
		// compare, as with a failed read.
		if (signalProfilesCollection.containsSignalProfileName(_signalProfileName)) {
			_signalProfile = signalProfilesCollection.getByName(_signalProfileName);
			System.out.println("ContinuousSignalTrigger._signalProfile" + _signalProfile);
		}

	}

	@Override
	public void checkForTrigger() throws Throwable {
		// Skipping while TRIGGERED is what stops a steady over-threshold reading from firing again
		// before a reset.
		if (STATE.TRIGGERED == _currentState || null == _signalProfile) {
			return;
		}

		String deviceType = _signalProfile.DeviceType;
		int channel = _signalProfile.Channel;
		String fieldName = _signalProfile.FieldName;
		String deviceString = _signalProfile.getDeviceString();
		// Stays NaN if the device type has no branch below or the read throws, and every
		// comparison with NaN yields false, so nothing fires.
		double value = Double.NaN;

		try {
			if ("type28".equalsIgnoreCase(deviceType)) {
				value = (double) TempProbeObject.read(channel, fieldName);
			} else if ("vin".equalsIgnoreCase(deviceType)) {
				value = (double) TenVoltInputObject.read(channel, fieldName);
			} else if ("vout".equalsIgnoreCase(deviceType)) {
				value = (double) TenVoltOutputObject.read(channel, fieldName);
			} else if ("iin".equalsIgnoreCase(deviceType)) {
				value = (double) FourTwentyInputObject.read(channel, fieldName);
			} else if ("iout".equalsIgnoreCase(deviceType)) {
				value = (double) FourTwentyOutputObject.read(channel, fieldName);
			} else if ("type7e".equalsIgnoreCase(deviceType)) {
				value = (double) EnvironObject.read(channel, fieldName);
			}
		} catch (DeviceNotPresentException ex) {
			AppLog.warn(ex.getMessage());
			// Blocks the polling thread for ten seconds when the device is absent, which slows the
			// retries.
			Thread.sleep(10000);
		} catch (Exception ex) {
			AppLog.error(ex);
		}
		if (_lastValue != value) {
			_lastValue = value;
			System.out.println(
					String.format("ContinuousSignalTrigger for %s: %.3f %s %.3f", deviceString, value, _triggerComparator, _triggerValue));
		}
		// Unlike in the reset, the result is local and starts false, so an unknown comparator
		// string never fires. Example: comparator ">=", value 30.0 and reading 30.0 fire, while
		// "=" needs an exact double match.
		boolean isTrigger = false;
		switch (_triggerComparator) {
		case "<":
			isTrigger = value < _triggerValue;
			break;
		case "<=":
			isTrigger = value <= _triggerValue;
			break;
		case "=":
			isTrigger = value == _triggerValue;
			break;
		case ">":
			isTrigger = value > _triggerValue;
			break;
		case ">=":
			isTrigger = value >= _triggerValue;
			break;
		}
		if (isTrigger) {
			trigger();
			System.out.println(this + " triggered!");
		}
	}

	@Override
	public void unload() {

	}
}
