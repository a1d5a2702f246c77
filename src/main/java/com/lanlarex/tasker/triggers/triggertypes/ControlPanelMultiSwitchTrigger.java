package com.lanlarex.tasker.triggers.triggertypes;

import com.dallelor.janoslib.externalio.controlpanel.ControlPanelSwitchListener;
import com.lanlarex.tasker.TaskerMain;
import com.lanlarex.tasker.Unloadable;
import com.lanlarex.tasker.triggers.Trigger;
import com.lanlarex.tasker.workspaces.WorkspaceFile;

import java.util.Json;

/**
 * Fires when exactly the control panel switches of the Params "Switches" mask (bit 0 = switch 1)
 * are down together.
 */
public class ControlPanelMultiSwitchTrigger extends Trigger implements ControlPanelSwitchListener, Unloadable {
    private final Json _paramsJson;
    private final int _switchesMask;

    public ControlPanelMultiSwitchTrigger(Json triggerJson) {
        _paramsJson = (Json) triggerJson.get("Params");

        _switchesMask = _paramsJson.getInt("Switches");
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
        // Fires once as the set is completed; holding it, or releasing a switch of it, does not
        // fire again.
        if (_switchesMask == states && _switchesMask != previousStates) {
            trigger();
        }
    }

}
