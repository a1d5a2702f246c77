/*
 * Fires its trigger once each time one chosen control panel switch goes down, whatever the other
 * switches do. Setting the workspace file also registers it as a panel switch listener and as an
 * unloadable of that file, so unloading the workspace removes the listener again.
 */
package com.lanlarex.tasker.triggers.triggertypes;

import com.dallelor.janoslib.externalio.controlpanel.ControlPanelSwitchListener;
import com.lanlarex.tasker.TaskerMain;
import com.lanlarex.tasker.Unloadable;
import com.lanlarex.tasker.triggers.Trigger;
import com.lanlarex.tasker.workspaces.WorkspaceFile;

import java.util.Json;

/**
 * Fires when the control panel switch named by Params "Switch" (1-based) goes down.
 */
public class ControlPanelSingleSwitchTrigger extends Trigger implements ControlPanelSwitchListener, Unloadable {
    private final Json _paramsJson;
    private final int _switchMask;

    public ControlPanelSingleSwitchTrigger(Json triggerJson) {
        _paramsJson = (Json) triggerJson.get("Params");

        // Switch counts from 1, so Switch 3 gives 1 << 2, mask 0b100, and Switch 1 gives bit 0.
        _switchMask = 1 << (_paramsJson.getInt("Switch") - 1);
    }

    @Override
    public void setWorkspaceConfigurationFile(WorkspaceFile workspaceConfigurationFile) {
        super.setWorkspaceConfigurationFile(workspaceConfigurationFile);

        _workspaceConfigurationFile.addUnloadable(this);
        TaskerMain.getControlPanel().addSwitchListener(this);
    }

    @Override
    public void unload() {
        TaskerMain.getControlPanel().removeSwitchListener(this);
    }

    @Override
    public void switchStatesChanged(int states, int previousStates) {
        // Only a 0-to-1 change of this bit fires: for Switch 3, states 0b101 after 0b001 fires,
        // while holding it down or changing only other switches does not.
        if (0 != (states & _switchMask) && 0 == (previousStates & _switchMask)) {
            trigger();
        }
    }

}
