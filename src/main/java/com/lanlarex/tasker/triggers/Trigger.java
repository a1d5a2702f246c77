/*
 * Holds the state shared by every trigger kind. A call to trigger() logs the firing, records its
 * time, launches the named task on its own thread and posts a fresh workspace status message. The
 * base checkForTrigger does nothing, so firing comes only from code that calls trigger().
 * setTriggerProfile, setWorkspaceConfigurationFile and setTaskName must all be called before
 * trigger() runs, because getName, the status post and the task lookup read what they set.
 */
package com.lanlarex.tasker.triggers;

import com.lanlarex.janoslib.messagepump.MessagePumpEngine;
import com.lanlarex.tasker.tasks.Scope;
import com.lanlarex.tasker.tasks.Task;
import com.lanlarex.tasker.tasks.TaskCollection;
import com.lanlarex.tasker.web.messages.ErrorMessage;
import com.lanlarex.tasker.web.messages.WorkspaceStatusMessage;
import com.lanlarex.tasker.workspaces.WorkspaceFile;

/**
 * base class for all trigger types.
 */
public abstract class Trigger
{

    protected enum STATE
    {

        WATCHING, TRIGGERED
    };
    protected STATE _currentState = STATE.WATCHING;
    protected WorkspaceFile _workspaceConfigurationFile;
    private TriggerProfile _triggerProfile;
    protected Reset _reset;
    private String _taskName;
    /**
     * System time in milliseconds of the latest firing; 0 before any firing and again after
     * resetTrigger.
     */
    private long _lastTriggerTime;

    // scope handed to the task when it is executed
    protected Scope _scope = new Scope();

    public void setTriggerProfile(TriggerProfile triggerProfile)
    {
        _triggerProfile = triggerProfile;
    }

    public String getName()
    {
        return _triggerProfile.getName();
    }

    public void setReset(Reset reset)
    {
        _reset = reset;
    }

    public void setTaskName(String taskName)
    {
        _taskName = taskName;
    }

    public void setWorkspaceConfigurationFile(WorkspaceFile workspaceConfigurationFile)
    {
        _workspaceConfigurationFile = workspaceConfigurationFile;
        WorkspaceStatusMessage workspaceStatusMessage = _workspaceConfigurationFile.getWorkspaceStatusMessage();
        // Each call passes this trigger to the status message's addTrigger, so the workspace file
        // must be set and non-null.
        workspaceStatusMessage.addTrigger(this);
    }

    protected void trigger()
    {
        if (STATE.WATCHING == _currentState)
        {
            TriggersConfiguration.LOG.info(String.format("trigger %s has been triggered", getName()));
            // Only a trigger with a reset latches into TRIGGERED; without one the state stays
            // WATCHING and every later call fires again.
            if (null != _reset)
            {
                _currentState = STATE.TRIGGERED;
            }
            _lastTriggerTime = System.currentTimeMillis();
            // The task runs on a separate thread, so the status message is posted without waiting
            // for the task to finish.
            executeTask();
            WorkspaceStatusMessage workspaceStatusMessage = _workspaceConfigurationFile.getWorkspaceStatusMessage();
            MessagePumpEngine.postMessage(workspaceStatusMessage.build());
        }
    }

    private void executeTask()
    {

        new Thread(new Runnable()
        {
            @Override
            public void run()
            {
                try
                {
                    // The task is looked up by name each time the trigger fires, so a name with no
                    // matching task just does nothing.
                    Task task = TaskCollection.GLOBAL.getByTaskName(_taskName);
                    if (null != task)
                    {
                        task.execute(String.format("Trigger: %s", getName()), _scope);
                    }

                } catch (Throwable ex)
                {
                    // Any Throwable, including one from the task itself, is logged and sent out as
                    // an error message instead of ending the thread uncaught.
                    Throwable throwable = new Exception("error trigger executing task '" + _taskName + "' by name", ex);
                    TriggersConfiguration.LOG.error(throwable);
                    ErrorMessage message = new ErrorMessage(throwable);
                    MessagePumpEngine.postMessage(message.build());
                }
            }
        }).start();

    }

    public boolean isTriggered()
    {
        return STATE.TRIGGERED == _currentState;
    }

    public void resetTrigger()
    {
        TriggersConfiguration.LOG.info(String.format("trigger %s has been reset", getName()));
        // Back in WATCHING, the next trigger() call can fire again.
        _currentState = STATE.WATCHING;
        _lastTriggerTime = 0;
        WorkspaceStatusMessage workspaceStatusMessage = _workspaceConfigurationFile.getWorkspaceStatusMessage();
        MessagePumpEngine.postMessage(workspaceStatusMessage.build());
    }

    /**
     * Called on each pass of TriggerMonitor; the base version does nothing.
     */
    public void checkForTrigger() throws Throwable
    {
    }

    public long getLastTriggerTime()
    {
        return _lastTriggerTime;
    }
}
