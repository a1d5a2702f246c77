/*
 * Polls one workspace's triggers and resets on a single daemon thread. Each pass calls
 * checkForTrigger on every trigger, then checkForReset on every reset, then sleeps 200 ms, until
 * stop is called. TriggerProfile fills the two lists while the configuration loads. start launches
 * the thread once. stop interrupts and joins it before emptying both lists, so that a reload can
 * add its entries anew.
 */
package com.lanlarex.tasker.triggers;

import com.lanlarex.tasker.workspaces.WorkspaceFile;

import java.util.ArrayList;

public class TriggerMonitor implements Runnable
{

    private final WorkspaceFile _workspaceConfigurationFile;
    private final ArrayList<Trigger> _triggerCollection = new ArrayList<>();
    private final ArrayList<Reset> _resetCollection = new ArrayList<>();
    /**
     * Non-null while the loop runs; start ignores calls while it is set, and run sets it back to
     * null on exit.
     */
    private Thread _thread;
    private boolean _stopped;

    public TriggerMonitor(WorkspaceFile workspaceConfigurationFile)
    {
        _workspaceConfigurationFile = workspaceConfigurationFile;
    }

    public void addTrigger(Trigger trigger)
    {
        _triggerCollection.add(trigger);
        System.out.println(String.format("%d triggers in collection", _triggerCollection.size()));
    }

    public void addReset(Reset reset)
    {
        _resetCollection.add(reset);
        System.out.println(String.format("%d resets in collection", _resetCollection.size()));
    }

    public void start()
    {
        // A second start while the thread is still running is ignored.
        if (null == _thread)
        {
            _stopped = false;
            _thread = new Thread(this);
            // As a daemon, the polling thread does not keep the JVM alive on shutdown.
            _thread.setDaemon(true);
            _thread.setName(getClass().getName() + ":" + _workspaceConfigurationFile.getName());
            _thread.start();
        }
    }

    public void stop()
    {
        try
        {
            // run clears _thread as it ends, so the thread is held here.
            Thread thread = _thread;
            if (null != thread)
            {
                TriggersConfiguration.LOG.info("Stopping " + _workspaceConfigurationFile.getName());
                // The flag ends the loop at its next check. The interrupt wakes the thread from
                // its sleep, and the catch below then breaks out at once.
                _stopped = true;
                thread.interrupt();
                // join waits for run to return, so the lists are not cleared while the loop is
                // still iterating them.
                thread.join();
                // A reload adds its triggers and resets anew.
                _triggerCollection.clear();
                _resetCollection.clear();
            }
        } catch (Exception ex)
        {
            TriggersConfiguration.LOG.error("error stopping trigger monitor for " + _workspaceConfigurationFile.getName(), ex);
        }
    }

    @Override
    public void run()
    {
        TriggersConfiguration.LOG.info(Thread.currentThread().getName() + " trigger started.");
        while (!_stopped)
        {
            try
            {
                checkTriggers();
                checkResets();
                // Triggers and resets are checked at most about five times a second, plus the time
                // the checks themselves take.
                Thread.sleep(200);
            } catch (InterruptedException ex)
            {
                System.out.println(Thread.currentThread().getName() + " interrupted");
                break;
            }
        }
        TriggersConfiguration.LOG.info(_workspaceConfigurationFile.getName() + " done.");
        _thread = null;
    }

    private void checkTriggers()
    {
        for (Trigger trigger : _triggerCollection)
        {
            // Each check has its own try, so one failing trigger neither skips the others nor
            // stops the thread.
            try
            {
                trigger.checkForTrigger();
            } catch (Throwable ex)
            {
                TriggersConfiguration.LOG.error(new Exception("error checking " + trigger.getName(), ex));
            }
        }
    }

    private void checkResets()
    {
        for (Reset reset : _resetCollection)
        {
            try
            {
                reset.checkForReset();
            } catch (Throwable ex)
            {
                // The error is named after the reset's trigger, so every polled reset needs its
                // trigger set.
                TriggersConfiguration.LOG.error(new Exception("error checking " + reset.getTrigger().getName(), ex));
            }
        }
    }
}
