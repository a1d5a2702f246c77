/*
 * Fires a trigger from digital input or relay output events. The constructor reads the profile
 * name and the wanted state and publishes the name to the trigger scope as "trigger.signalname".
 * setWorkspaceConfigurationFile resolves the profile and subscribes to the input monitor for "din"
 * or to the output monitor for "rout", and unload unsubscribes from the same one. Each event is
 * filtered by channel and state before trigger is called.
 */
package com.lanlarex.tasker.triggers.triggertypes;

import com.lanlarex.janoslib.iolog.IoChannelEvent;
import com.lanlarex.janoslib.iolog.IoChannelLogListener;
import com.lanlarex.tasker.TaskerMain;
import com.lanlarex.tasker.Unloadable;
import com.lanlarex.tasker.signals.SignalProfile;
import com.lanlarex.tasker.signals.SignalProfilesCollection;
import com.lanlarex.tasker.triggers.Trigger;
import com.lanlarex.tasker.workspaces.WorkspaceFile;

import java.util.Json;

public class DiscreteSignalTrigger extends Trigger implements IoChannelLogListener, Unloadable {
    private final Json _paramsJson;
    private final String _signalProfileName;
    private final String _triggerState;
    private SignalProfile _signalProfile;

    public DiscreteSignalTrigger(Json triggerJson) {
        _paramsJson = (Json) triggerJson.get("Params");

        _triggerState = _paramsJson.getString("State");

        Json triggerSignalJson = (Json) _paramsJson.get("Signal");

        _signalProfileName = triggerSignalJson.getString("Name");

        // Set at construction, before any workspace is attached, so the name is in scope even if
        // the profile is never resolved.
        _scope.setVariable("trigger.signalname", _signalProfileName);
    }

    @Override
    public void setWorkspaceConfigurationFile(WorkspaceFile workspaceConfigurationFile) {
        super.setWorkspaceConfigurationFile(workspaceConfigurationFile);

        _workspaceConfigurationFile.addUnloadable(this);

        System.out.println("DiscreteSignalTrigger._signalProfileName: " + _signalProfileName);
        SignalProfilesCollection signalProfilesCollection = workspaceConfigurationFile.getSignalProfilesCollection();
        if (signalProfilesCollection.containsSignalProfileName(_signalProfileName)) {
            _signalProfile = signalProfilesCollection.getByName(_signalProfileName);
        }

        // Only "din" and "rout" subscribe, so any other type receives no events. The profile is
        // read without a null test, so its name must be present in the collection.
        if ("din".equalsIgnoreCase(_signalProfile.DeviceType)) {
            TaskerMain.DIGITAL_INPUT_MONITOR.addDigitalInputListener(this);
        } else if ("rout".equalsIgnoreCase(_signalProfile.DeviceType)) {
            TaskerMain.DIGITAL_OUTPUT_MONITOR.addDigitalOutputListener(this);
        }
    }

    @Override
    public void unload() {
        System.out.println("_signalProfile.DeviceType: " + _signalProfile.DeviceType);
        if ("din".equalsIgnoreCase(_signalProfile.DeviceType)) {
            TaskerMain.DIGITAL_INPUT_MONITOR.removeDigitalInputListener(this);
        } else if ("rout".equalsIgnoreCase(_signalProfile.DeviceType)) {
            TaskerMain.DIGITAL_OUTPUT_MONITOR.removeDigitalOutputListener(this);
        }
    }

    @Override
    public void onIoChannelEvent(IoChannelEvent ioEvent) {
        System.out.println("discrete trigger " + this.toString());

        System.out.println("Channel: " + ioEvent.Channel + ", _triggerSignalProfile.Channel: " + _signalProfile.Channel);
        // A profile channel of -1 accepts events from every channel. The current state is not
        // tested here, so each matching event calls trigger even while already triggered.
        if (-1 == _signalProfile.Channel || ioEvent.Channel == _signalProfile.Channel) {
            System.out.println("_triggerState: " + _triggerState + ", ioEvent.State: " + ioEvent.State);
            boolean triggered = false;
            if ("either".equalsIgnoreCase(_triggerState)) {
                triggered = true;
            } else if (ioEvent.State && "high".equalsIgnoreCase(_triggerState)) {
                triggered = true;
            } else if (!ioEvent.State && "low".equalsIgnoreCase(_triggerState)) {
                triggered = true;
            }
            if (triggered) {
                // The event's state is written to scope as "trigger.state" before trigger() is
                // called, so it reflects this event.
                _scope.setVariable("trigger.state", ioEvent.State);
                trigger();
            }
        }
    }

}
