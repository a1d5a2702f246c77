package com.lanlarex.scripting.objects;

import com.lanlarex.scripting.nodes.AbstractNode;
import com.lanlarex.tasker.signals.SignalProfile;
import com.lanlarex.tasker.signals.SignalProfilesCollection;
import com.lanlarex.tasker.tasks.Scope;

/**
 * The current value of a global signal profile, read from the device its profile names.
 */
public class SignalProfileObject extends AbstractNode {
	private final String _signalProfileName;

	public SignalProfileObject(String signalProfileName) {
		_signalProfileName = signalProfileName;
	}

	@Override
	public Object execute(Scope scope) {
		SignalProfile signalProfile = SignalProfilesCollection.GLOBAL.getByName(_signalProfileName);
		String deviceType = signalProfile.DeviceType;
		int channel = signalProfile.Channel;
		String fieldName = signalProfile.FieldName;

		// the device types are those the signal triggers read
		if ("din".equalsIgnoreCase(deviceType)) {
			return DigitalInputObject.read(channel, fieldName);
		} else if ("rout".equalsIgnoreCase(deviceType)) {
			return RelayOutputObject.read(channel, fieldName);
		} else if ("type28".equalsIgnoreCase(deviceType)) {
			return TempProbeObject.read(channel, fieldName);
		} else if ("vin".equalsIgnoreCase(deviceType)) {
			return TenVoltInputObject.read(channel, fieldName);
		} else if ("vout".equalsIgnoreCase(deviceType)) {
			return TenVoltOutputObject.read(channel, fieldName);
		} else if ("iin".equalsIgnoreCase(deviceType)) {
			return FourTwentyInputObject.read(channel, fieldName);
		} else if ("iout".equalsIgnoreCase(deviceType)) {
			return FourTwentyOutputObject.read(channel, fieldName);
		} else if ("type7e".equalsIgnoreCase(deviceType)) {
			return EnvironObject.read(channel, fieldName);
		}
		// as with the triggers, a device type with no reader gives no value
		return null;
	}
}
