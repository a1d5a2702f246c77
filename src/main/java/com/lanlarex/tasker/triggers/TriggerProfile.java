/*
 * Builds one named trigger profile from its JSON. It reads Name and Params, makes the trigger
 * through TriggerFactory and an optional reset through ResetFactory, and links the two in both
 * directions. Those that need polling are registered with the configuration's TriggerMonitor.
 * Reset setup runs only while the profile is still enabled after the trigger step.
 */
package com.lanlarex.tasker.triggers;

import com.lanlarex.tasker.triggers.resettypes.ContinuousSignalReset;
import com.lanlarex.tasker.triggers.resettypes.DelayedReset;
import com.lanlarex.tasker.triggers.resettypes.NullReset;
import com.lanlarex.tasker.triggers.resettypes.ResetFactory;
import com.lanlarex.tasker.triggers.triggertypes.ContinuousSignalTrigger;
import com.lanlarex.tasker.triggers.triggertypes.TriggerFactory;

import java.util.Json;

public class TriggerProfile
{

    private String _name;
    /**
     * Starts false and becomes true only from a true Enabled param; it is cleared again when the
     * trigger cannot be built.
     */
    private boolean _enabled = false;
    private Trigger _trigger;
    private Reset _reset;
    private String _taskName;

    public TriggerProfile(TriggersConfiguration triggersConfiguration, Json triggerProfileJson)
    {

        _name = triggerProfileJson.getString("Name");
        Json paramsJson = (Json) triggerProfileJson.get("Params");

        // An Enabled of false ends construction here, leaving the task name, trigger and reset
        // null. A non-Boolean value fails the cast with a ClassCastException.
        if (null != paramsJson.get("Enabled"))
        {
            _enabled = ((Boolean) paramsJson.get("Enabled")).booleanValue();
            if (!_enabled)
            {
                return;
            }
        }
        _taskName = paramsJson.getString("TaskName");
        Json triggerJson = (Json) paramsJson.get("Trigger");
        try
        {
            _trigger = TriggerFactory.getTrigger(triggerJson);
            // A null result from the factory disables the profile. So does a thrown exception,
            // which is logged.
            if (null != _trigger)
            {
                // All three setters run before the trigger is registered for polling, because
                // trigger() reads the name, the workspace file and the task name.
                _trigger.setTriggerProfile(this);
                _trigger.setWorkspaceConfigurationFile(triggersConfiguration.getWorkspaceConfigurationFile());
                _trigger.setTaskName(_taskName);
                // only ContinuousSignalTriggers need to be added to the monitor pool.
                if (_trigger instanceof ContinuousSignalTrigger)
                {
                    triggersConfiguration.getTriggerMonitor().addTrigger(_trigger);
                }
            } else
            {
                _enabled = false;
            }

        } catch (Exception ex)
        {
            _enabled = false;
            TriggersConfiguration.LOG.error(new Exception(String.format("error loading trigger for %s", _name), ex));
        }

        // A trigger that failed to build has already cleared _enabled, so it never gets a reset.
        if (_enabled)
        {
            Json resetJson = (Json) paramsJson.get("Reset");
            if (null != resetJson)
            {
                try
                {
                    // A reset that fails to build is only logged; the profile stays enabled with
                    // no reset, so its trigger never latches.
                    _reset = ResetFactory.getReset(resetJson);
                } catch (Exception ex)
                {
                    TriggersConfiguration.LOG.error(new Exception(String.format("error loading trigger for %s", _name), ex));
                }
            } else if ((null == _reset) && (_trigger instanceof ContinuousSignalTrigger))
            {
                // With no Reset JSON, a ContinuousSignalTrigger gets a DelayedReset whose
                // DelayTime param is 10. Other trigger kinds get no reset and fire on every call.
                TriggersConfiguration.LOG.info("create default DelayedReset for " + _name);
                _reset = new DelayedReset(new Json("{\"Params\":{\n"
                        + "\"DelayTime\":10\n}}"));
            }
            if (null != _reset)
            {
                _reset.setWorkspaceConfigurationFile(triggersConfiguration.getWorkspaceConfigurationFile());
                // The trigger latches only once it holds a reset. The reset is given its trigger,
                // which TriggerMonitor also reads to name it in error logs.
                _trigger.setReset(_reset);
                _reset.setTrigger(_trigger);
                // only ContinuousSignalReset, DelayedReset and NullReset need to be added to the monitor pool.
                if ((_reset instanceof ContinuousSignalReset)
                        || (_reset instanceof DelayedReset)
                        || (_reset instanceof NullReset))
                {
                    triggersConfiguration.getTriggerMonitor().addReset(_reset);
                }

            }
        }
    }

    public String getName()
    {
        return _name;
    }

    public Trigger getTrigger()
    {
        return _trigger;
    }

    public Reset getReset()
    {
        return _reset;
    }

    public TriggersConfiguration getTriggersConfiguration() 
    {
        throw new UnsupportedOperationException("Not supported yet.");
    }

}
