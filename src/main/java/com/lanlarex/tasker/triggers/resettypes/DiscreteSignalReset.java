/*
 * Clears a trigger when a digital input or relay output channel reports a matching state. It is
 * event driven rather than polled. setWorkspaceConfigurationFile resolves the named profile and
 * subscribes this object to the digital input monitor for "din" profiles or to the digital output
 * monitor for "rout" ones. unload removes it from the same monitor using the same test, and
 * onIoChannelEvent filters each event by channel and configured state.
 */
package com.lanlarex.tasker.triggers.resettypes;

import com.lanlarex.janoslib.iolog.IoChannelEvent;
import com.lanlarex.janoslib.iolog.IoChannelLogListener;
import com.lanlarex.tasker.TaskerMain;
import com.lanlarex.tasker.Unloadable;
import com.lanlarex.tasker.signals.SignalProfile;
import com.lanlarex.tasker.signals.SignalProfilesCollection;
import com.lanlarex.tasker.triggers.Reset;
import com.lanlarex.tasker.workspaces.WorkspaceFile;

import java.util.Json;

public class DiscreteSignalReset extends Reset implements IoChannelLogListener, Unloadable {
    private final Json _paramsJson;
    private final String _signalProfileName;
    private final String _resetState;
    private SignalProfile _signalProfile;

    public DiscreteSignalReset(Json resetJson) {
        _paramsJson = (Json) resetJson.get("Params");

        _resetState = _paramsJson.getString("State");

        Json resetSignalJson = (Json) _paramsJson.get("Signal");

        _signalProfileName = resetSignalJson.getString("Name");
    }

    @Override
    public void setWorkspaceConfigurationFile(WorkspaceFile workspaceConfigurationFile) {
        super.setWorkspaceConfigurationFile(workspaceConfigurationFile);

        _workspaceConfigurationFile.addUnloadable(this);
        SignalProfilesCollection signalProfilesCollection = workspaceConfigurationFile.getSignalProfilesCollection();
        if (signalProfilesCollection.containsSignalProfileName(_signalProfileName)) {
            _signalProfile = signalProfilesCollection.getByName(_signalProfileName);
        }

        // Any other device type subscribes to nothing, so no event ever reaches this reset. The
        // profile is read here without a null test, so its name must exist in the workspace's
        // collection.
        if ("din".equalsIgnoreCase(_signalProfile.DeviceType)) {
            TaskerMain.DIGITAL_INPUT_MONITOR.addDigitalInputListener(this);
        } else if ("rout".equalsIgnoreCase(_signalProfile.DeviceType)) {
            TaskerMain.DIGITAL_OUTPUT_MONITOR.addDigitalOutputListener(this);
        }
    }

    @Override
    public void unload() {
        if ("din".equalsIgnoreCase(_signalProfile.DeviceType)) {
            TaskerMain.DIGITAL_INPUT_MONITOR.removeDigitalInputListener(this);
        } else if ("rout".equalsIgnoreCase(_signalProfile.DeviceType)) {
            TaskerMain.DIGITAL_OUTPUT_MONITOR.removeDigitalOutputListener(this);
        }
    }

    @Override
    public void onIoChannelEvent(IoChannelEvent ioEvent) {
        System.out.println("discrete Reset " + this.toString());

        System.out.println("Channel: " + ioEvent.Channel + ", _resetSignalProfile.Channel: " + _signalProfile.Channel);
        // The channel must match exactly; unlike DiscreteSignalTrigger, -1 is not a wildcard here.
        // "either" resets on any event, "high" only on a true state and "low" only on a false one;
        // other state strings never reset. Example: State "low" and an event on the profile's
        // channel with State false calls resetTrigger.
        if (ioEvent.Channel == _signalProfile.Channel) {
            System.out.println("_resetState: " + _resetState + ", digitalInput.State: " + ioEvent.State);
            if ("either".equalsIgnoreCase(_resetState)) {
                resetTrigger();
            }
            else if (ioEvent.State && "high".equalsIgnoreCase(_resetState)) {
                resetTrigger();
            } else if (!ioEvent.State && "low".equalsIgnoreCase(_resetState)) {
                resetTrigger();
            }
        }
    }

}
