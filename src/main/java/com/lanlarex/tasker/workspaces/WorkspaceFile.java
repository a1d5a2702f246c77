/*
 * Represents one workspace JSON file: it parses the file and passes its device, task, signal,
 * trigger, schedule and logger arrays, in that order, to section configuration objects that are
 * built with a reference back to this instance. load reports its outcome to the log and to
 * MessagePumpEngine and returns whether it succeeded. stop unloads everything registered through
 * addUnloadable, and reload runs stop, clears the on-boot flag, then runs load. The parsed JSON
 * stays in memory so the version and trigger list can be changed; once setUpdatedTriggers sets the
 * flag, the next load that reaches its end writes the JSON back to the file.
 */
package com.lanlarex.tasker.workspaces;

import com.lanlarex.janoslib.messagepump.MessagePumpEngine;
import com.lanlarex.tasker.Unloadable;
import com.lanlarex.tasker.UnloadableCollection;
import com.lanlarex.tasker.devices.DeviceCollection;
import com.lanlarex.tasker.devices.DeviceConfiguration;
import com.lanlarex.tasker.loggers.LogProfilesCollection;
import com.lanlarex.tasker.loggers.LoggerConfiguration;
import com.lanlarex.tasker.schedules.ScheduleConfiguration;
import com.lanlarex.tasker.signals.SignalConfiguration;
import com.lanlarex.tasker.signals.SignalProfilesCollection;
import com.lanlarex.tasker.tasks.TaskCollection;
import com.lanlarex.tasker.tasks.TaskConfiguration;
import com.lanlarex.tasker.triggers.TriggersConfiguration;
import com.lanlarex.tasker.web.messages.ErrorMessage;
import com.lanlarex.tasker.web.messages.WorkspaceLoadedMessage;
import com.lanlarex.tasker.web.messages.WorkspaceStatusMessage;
import com.dallelor.janoslib.logger.FileLog;
import com.dallelor.janoslib.logger.LogOptions;
import com.dallelor.janoslib.logger.Logger;
import com.dallelor.janoslib.system.Application;
import com.dallelor.janoslib.utils.FileUtils;
import com.dallelor.janoslib.utils.StringUtils;

import java.io.File;
import java.util.Json;

public class WorkspaceFile
{
    public static final Logger LOG;
    static
    {
        // This is one log shared by every instance and also used by WorkspaceDirectory; its file
        // name is the application name plus "_workspaces.log".
        LOG = FileLog.getHalfBackupLog(new LogOptions(Application.getAppName() + "_workspaces.log")); //$NON-NLS-1$
    }
    
    private final String _configurationFilePath;
    private final File _configurationFile;
    private final TaskConfiguration _taskConfiguration;
    private final DeviceConfiguration _deviceConfiguration;
    private final SignalConfiguration _signalConfiguration;
    private final TriggersConfiguration _triggerConfiguration;
    private final ScheduleConfiguration _scheduleConfiguration;
    private final LoggerConfiguration _loggerConfiguration;
    private final UnloadableCollection _unloadableCollection = new UnloadableCollection();
    private final WorkspaceStatusMessage _workspaceStatusMessage;
    
    private Json _workspaceJsonConfig;
    private boolean _enabled = true;
    private boolean _onBoot = false;      // Flags the workspace as being loaded on boot
    private boolean _wasUpdated = false;  // Flag if workspace was updated
    
    public WorkspaceFile(File configurationFile)
    {
        // check for spaces in the workspace name, and fix it if needed
        String configurationFilePath = configurationFile.getPath();
        // The whole path is checked, so a space in a directory name also triggers the rename; for
        // example "ws/my space.json" becomes "ws/my_space.json". renameTo's result is not
        // consulted, so the fields below take the underscored path in every case.
        if(configurationFilePath.contains(" "))
        {
            LOG.warn("space(s) found in workspace name: " + configurationFilePath);
            configurationFilePath = StringUtils.replaceAll(configurationFilePath, " ", "_");
            File newFile = new File(configurationFilePath);
            configurationFile.renameTo(newFile);
            configurationFile = newFile;
        }
        
        _configurationFile = configurationFile;
        _configurationFilePath = configurationFile.getPath();
        
        // Each section configuration receives this instance, but nothing is read until load runs.
        _taskConfiguration = new TaskConfiguration(this);
        _deviceConfiguration = new DeviceConfiguration(this);
        _signalConfiguration = new SignalConfiguration(this);
        _triggerConfiguration = new TriggersConfiguration(this);
        _scheduleConfiguration = new ScheduleConfiguration(this);
        _loggerConfiguration = new LoggerConfiguration(this);
        
        // The status message is built after any rename, so it carries the underscored name.
        _workspaceStatusMessage = new WorkspaceStatusMessage(getName());
    }
    
    public File getFile()
    {
        return _configurationFile;
    }
    
    public String getName()
    {
        return _configurationFile.getName();
    }
    
    public boolean isEnabled()
    {
        return _enabled;
    }
    
    public String getVersion()
    {
        // This reads the JSON parsed by load, so until a load has parsed the file the field is
        // null and this call throws.
        return _workspaceJsonConfig.getString("Version");
    }
    
    public void setVersion(String versionString)
    {
        _workspaceJsonConfig.put("Version", versionString);
    }
    
    public void setUpdatedTriggers(Json[] triggerListJsonArray)
    {
        // This replaces the trigger array only in memory; the flag makes the next load that
        // reaches its end write the whole JSON back to disk.
        _workspaceJsonConfig.put("TriggerList", triggerListJsonArray);
        
        _wasUpdated = true;
    }
    
    public WorkspaceStatusMessage getWorkspaceStatusMessage()
    {
        return _workspaceStatusMessage;
    }
    
    public void setOnBoot(boolean onBoot)
    {
        _onBoot = onBoot;
    }
    
    public boolean wasLoadedOnBoot()
    {
        return _onBoot;
    }
    
    public boolean load()
    {
        long start = System.currentTimeMillis();
        
        try
        {
            String fileContents = FileUtils.readAllText(_configurationFilePath);
            // If reading or parsing throws, the previous parse stays in the field; otherwise the
            // new parse is kept even if a later step fails.
            _workspaceJsonConfig = new Json(fileContents);
            System.out.println("workspaceJsonConfig: " + _workspaceJsonConfig);
            
            LOG.info(String.format("loading %s version %s", _configurationFilePath, getVersion())); //$NON-NLS-1$
            
            //Check to see if the file should be ignored
            if(getName().startsWith("#"))
            {
                // A disabled workspace stops here after parsing, with no section loaded; nothing
                // in this class sets _enabled back to true.
                _enabled = false;
                LOG.info(String.format("the %s workspace is disabled", _configurationFilePath));
                return false;
            }
            
            // load devices first
            Json[] deviceList = (Json[])_workspaceJsonConfig.get("DeviceList");
            _deviceConfiguration.loadConfiguration(deviceList);
            
            // tasks are loaded second
            Json[] taskList = (Json[])_workspaceJsonConfig.get("TaskList");
            _taskConfiguration.loadConfiguration(taskList);
            
            // Sections load one after another, so an exception in one leaves the earlier sections
            // loaded and skips the rest.
            Json[] signalList = (Json[])_workspaceJsonConfig.get("SignalList");
            _signalConfiguration.loadConfiguration(signalList);

            Json[] triggerList = (Json[])_workspaceJsonConfig.get("TriggerList");
            _triggerConfiguration.loadConfiguration(triggerList);
            
            Json[] scheduleList = (Json[])_workspaceJsonConfig.get("ScheduleList");
            _scheduleConfiguration.loadConfiguration(scheduleList);
            
            Json[] loggerList = (Json[])_workspaceJsonConfig.get("LoggerList");
            _loggerConfiguration.loadConfiguration(loggerList);
            
            long elapsed = System.currentTimeMillis() - start;
            // Dividing by 1000d keeps the fraction, so 1250 ms becomes 1.25 and is logged as
            // "1.25".
            double elapsedSeconds = elapsed / 1000d;
            LOG.info(String.format("loaded %s in %.2f seconds", _configurationFilePath, elapsedSeconds)); //$NON-NLS-1$
            
            WorkspaceLoadedMessage message = new WorkspaceLoadedMessage(_configurationFile.getName(), elapsedSeconds);
            // Both the loaded notice and the status are posted only after every section has
            // loaded.
            MessagePumpEngine.postMessage(message.build());
            MessagePumpEngine.postMessage(_workspaceStatusMessage.build());
            
            // if any of the items were updated or upgraded, update the file
            if(_wasUpdated)
            {
                // The in-memory JSON, including any trigger list set through setUpdatedTriggers,
                // overwrites the file; clearing the flag keeps later loads from rewriting it
                // unless the flag is set again.
                FileUtils.writeAllBytes(_configurationFilePath, _workspaceJsonConfig.toString().getBytes());
                _wasUpdated = false;
                ErrorMessage errorMessage = new ErrorMessage(String.format("A portion of the '%s' workspace was upgraded", getName()),
                                "You MUST reload the webpage to see the changes!");
                MessagePumpEngine.postMessage(errorMessage.build());
            }
            
            return true;
        }
        catch (Throwable ex)
        {
            // Catching Throwable turns any failure, including a failed Json[] cast of a section,
            // into a logged error, an error message on the pump and a false return.
            LOG.error("error loading " + _configurationFilePath, ex); //$NON-NLS-1$
            ErrorMessage message = new ErrorMessage(ex);
            MessagePumpEngine.postMessage(message.build());
            return false;
        }
    }
    
    public void reload()
    {
        // Stopping first unloads what the previous load registered before the new load adds its
        // own.
        stop();
        _onBoot = false;
        // load's result is dropped, so a failed reload shows only in the log and the posted error
        // message.
        load();
    }
    
    public void stop()
    {
        // Undoes everything added through addUnloadable, in the collection's iteration order. The
        // next load adds its own anew.
        for (Unloadable unloadable : _unloadableCollection)
        {
            unloadable.unload();
        }
        // Clearing the collection means a second stop with no load in between unloads nothing.
        _unloadableCollection.clear();
    }
    
    public TaskCollection getTasksCollection()
    {
        return _taskConfiguration.getTaskCollection();
    }
    
    public DeviceCollection getDevicesCollection()
    {
        return _deviceConfiguration.getDeviceCollection();
    }
    
    public SignalProfilesCollection getSignalProfilesCollection()
    {
        return _signalConfiguration.getSignalProfilesCollection();
    }
    
    public LogProfilesCollection getLoggerProfileCollection()
    {
        return _loggerConfiguration.getLogProfilesCollection();
    }
    
    public void addUnloadable(Unloadable unloadable)
    {
        // Anything added here is unloaded by the next stop or reload.
        _unloadableCollection.add(unloadable);
    }
}
