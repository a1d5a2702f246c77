package com.lanlarex.tasker.triggers;

import com.lanlarex.tasker.workspaces.WorkspaceFile;

/**
 * base class for all reset types. A reset puts its trigger back to watching.
 */
public abstract class Reset
{

    protected Trigger _trigger;
    protected WorkspaceFile _workspaceConfigurationFile;
    protected boolean _isReset;

    public void setTrigger(Trigger trigger)
    {
        _trigger = trigger;
    }

    public Trigger getTrigger()
    {
        return _trigger;
    }

    public void setWorkspaceConfigurationFile(WorkspaceFile workspaceConfigurationFile)
    {
        _workspaceConfigurationFile = workspaceConfigurationFile;
    }

    /**
     * Does nothing by default, for resets that act on events. TriggerMonitor calls it on every
     * pass for the resets it polls and logs anything it throws.
     */
    public void checkForReset() throws Throwable
    {
    }

    public void resetTrigger()
    {
        _trigger.resetTrigger();
    }
}
