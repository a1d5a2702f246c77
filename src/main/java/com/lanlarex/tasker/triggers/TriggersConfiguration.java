/*
 * Loads a workspace's trigger list and owns the TriggerMonitor that polls it. A load registers
 * this object for unloading, rewrites profile JSON from a version older than 5.2 in place, and
 * records the new version and list on the workspace file. It then rebuilds
 * TriggerProfilesCollection with one TriggerProfile per entry and starts the monitor. Building the
 * profiles fills the monitor's lists, so the monitor starts only after all of them exist. Load
 * failures are logged and posted as an error message, not rethrown.
 */
package com.lanlarex.tasker.triggers;

import com.lanlarex.janoslib.Version;
import com.lanlarex.janoslib.messagepump.MessagePumpEngine;
import com.lanlarex.tasker.Unloadable;
import com.lanlarex.tasker.web.messages.ErrorMessage;
import com.lanlarex.tasker.workspaces.WorkspaceFile;
import com.dallelor.janoslib.logger.FileLog;
import com.dallelor.janoslib.logger.LogOptions;
import com.dallelor.janoslib.logger.Logger;
import com.dallelor.janoslib.system.Application;

import java.util.Json;

/**
 * manages a collection of trigger profiles for a given Tasker Workspace.
 *
 */
public class TriggersConfiguration implements Unloadable
{

    /**
     * One log file shared by all trigger classes, named from the application name followed by
     * "_triggers.log".
     */
    public static final Logger LOG = FileLog.getHalfBackupLog(new LogOptions(Application.getAppName() + "_triggers.log"));
    private final WorkspaceFile _workspaceConfigurationFile;
    /**
     * Created once with the configuration and reused by every load; unload stops it and empties
     * its lists.
     */
    private final TriggerMonitor _triggerMonitor;

    public TriggersConfiguration(WorkspaceFile workspaceConfigurationFile)
    {
        _workspaceConfigurationFile = workspaceConfigurationFile;
        _triggerMonitor = new TriggerMonitor(workspaceConfigurationFile);
    }

    public WorkspaceFile getWorkspaceConfigurationFile()
    {
        return _workspaceConfigurationFile;
    }

    public TriggerMonitor getTriggerMonitor()
    {
        return _triggerMonitor;
    }

    public void loadConfiguration(Json[] triggerListJsonArray) throws Throwable
    {
        // Registered on each load so that unloading the workspace stops this monitor's thread.
        _workspaceConfigurationFile.addUnloadable(this);
        // A null or empty list returns without touching TriggerProfilesCollection or starting the
        // monitor.
        if ((null == triggerListJsonArray) || (0 == triggerListJsonArray.length))
        {
            return;
        }
        try
        {
            // deal with upgraded trigger format.
            String workspaceConfigurationVersion = _workspaceConfigurationFile.getVersion();
            System.out.println("workspaceConfigurationVersion = " + workspaceConfigurationVersion);
            Version thisVersion = Version.parse(workspaceConfigurationVersion);
            System.out.println("thisVersion = " + thisVersion);
            Version requiredVersion = new Version(5, 2);
            System.out.println("requiredVersion = " + requiredVersion);
            System.out.println("requiredVersion.compareTo(thisVersion) = " + requiredVersion.compareTo(thisVersion));
            // A positive result means the required 5.2 sorts after the stored version. For
            // example, a file at 5.1 is upgraded, and one at 5.2 or later is left as it is.
            if (0 < requiredVersion.compareTo(thisVersion))
            {
                System.out.println("UPGRADE Triggers!");
                upgradeTriggers_5_2(triggerListJsonArray);
                // The workspace file gets version 5.2 and the same array, now rewritten by
                // upgradeTriggers_5_2.
                _workspaceConfigurationFile.setVersion("5.2");
                _workspaceConfigurationFile.setUpdatedTriggers(triggerListJsonArray);
            }

            // Profiles from an earlier load are dropped before the new ones are added by name.
            TriggerProfilesCollection.clear();
            for (Json triggerJson : triggerListJsonArray)
            {
                TriggerProfile triggerProfile = new TriggerProfile(this, triggerJson);
                TriggerProfilesCollection.put(triggerProfile.getName(), triggerProfile);
            }
            // start does nothing if the polling thread is already running.
            _triggerMonitor.start();
        } catch (Throwable ex)
        {
            // A failure before the monitor starts, e.g. in the upgrade, leaves any profiles built
            // so far in place and the monitor not started.
            LOG.error("error loading triggers for " + _workspaceConfigurationFile.getName(), ex);
            ErrorMessage message = new ErrorMessage(ex);
            MessagePumpEngine.postMessage(message.build());
        }
    }

    @Override
    public void unload()
    {
        // Stops the polling thread and clears its trigger and reset lists, ready for a later load.
        _triggerMonitor.stop();
    }

    /**
     * Rewrites each entry's Params in place, wrapping the old Trigger and Reset objects as the
     * Params of new objects that carry a random GUID and a Type. A Signal whose SelectedDevice is
     * DIN or ROUT gives a Discrete type, and any other gives a Continuous one. For example, Params
     * {"Trigger":{"Signal":{"SelectedDevice":"DIN"}}} becomes
     * {"Trigger":{"Params":{"Signal":{...}},"GUID":"...","Type":"DiscreteSignalTrigger"}}. Each
     * entry is expected to hold Params.Trigger.Signal and Params.Reset.Signal.
     */
    private void upgradeTriggers_5_2(Json[] triggerListJsonArray)
    {

        for (int i = 0; i < triggerListJsonArray.length; i++)
        {
            Json triggerProfileJson = triggerListJsonArray[i];
            LOG.info("old triggerProfileJson: " + triggerProfileJson);
            Json paramsJson = (Json) triggerProfileJson.get("Params");
            System.out.println("paramsJson = " + paramsJson);

            Json triggerJson = (Json) paramsJson.get("Trigger");
            System.out.println("triggerJson = " + triggerJson);
            paramsJson.remove("Trigger");
            Json newTriggerJsonObject = new Json();
            newTriggerJsonObject.put("Params", triggerJson);
            System.out.println("newTriggerJsonObject = " + newTriggerJsonObject);
            // add GUID and (Continuous/Discrete)SignalTrigger Type
            newTriggerJsonObject.put("GUID", createGuid());
            System.out.println("newTriggerJsonObject = " + newTriggerJsonObject);
            Json signalJson = (Json) triggerJson.get("Signal");
            String selectedDeviceString = signalJson.getString("SelectedDevice");
            if (   ("DIN".equals(selectedDeviceString))
                || ("ROUT".equals(selectedDeviceString)))
            {
                newTriggerJsonObject.put("Type", "DiscreteSignalTrigger");
            } else
            {
                newTriggerJsonObject.put("Type", "ContinuousSignalTrigger");
            }
            System.out.println("newTriggerJsonObject = " + newTriggerJsonObject);
            paramsJson.put("Trigger", newTriggerJsonObject);
            System.out.println("paramsJson = " + paramsJson);

            Json resetJson = (Json) paramsJson.get("Reset");
            System.out.println("resetJson = " + resetJson);
            paramsJson.remove("Reset");
            Json newResetJsonObject = new Json();
            newResetJsonObject.put("Params", resetJson);
            System.out.println("newResetJsonObject = " + newResetJsonObject);

            // add GUID and (Continuous/Discrete)SignalReset Type
            newResetJsonObject.put("GUID", createGuid());
            System.out.println("newResetJsonObject = " + newResetJsonObject);
            signalJson = (Json) resetJson.get("Signal");
            selectedDeviceString = signalJson.getString("SelectedDevice");
            if (   ("DIN".equals(selectedDeviceString))
                || ("ROUT".equals(selectedDeviceString)))
            {
                newResetJsonObject.put("Type", "DiscreteSignalReset");
            } else
            {
                newResetJsonObject.put("Type", "ContinuousSignalReset");
            }
            System.out.println("newResetJsonObject = " + newResetJsonObject);

            paramsJson.put("Reset", newResetJsonObject);
            System.out.println("paramsJson = " + paramsJson);
            // paramsJson is the object already held by the entry and changed above, so this put
            // leaves the entry in the caller's array holding the rewritten Params.
            triggerProfileJson.put("Params", paramsJson);
            LOG.info("new triggerProfileJson: " + triggerProfileJson);
        }
    }

    /**
     * Seven four-digit hex groups laid out 8-4-4-4-8, which gives 32 characters including the
     * hyphens.
     */
    private String createGuid()
    {
        return String.format("%s%s-%s-%s-%s-%s%s",
                randomHexGroup(), randomHexGroup(), randomHexGroup(), randomHexGroup(),
                randomHexGroup(), randomHexGroup(), randomHexGroup());
    }

    private String randomHexGroup()
    {
        // value is in the range 0..65535. %04X pads it to exactly four hex digits, e.g. 10 becomes
        // "000a" after lowercasing.
        int value = (int) Math.floor(Math.random() * 0x10000);
        return String.format("%04X", value).toLowerCase();
    }
}
