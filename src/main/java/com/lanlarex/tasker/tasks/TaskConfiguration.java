/*
 * Owns the tasks of one workspace file and the shared tasks log that Task also writes to.
 * loadConfiguration replaces that workspace's tasks: it removes the old ones by workspace name,
 * then builds, loads and stores a Task for each JSON entry.
 */
package com.lanlarex.tasker.tasks;

import com.lanlarex.tasker.workspaces.WorkspaceFile;
import com.dallelor.janoslib.logger.FileLog;
import com.dallelor.janoslib.logger.LogOptions;
import com.dallelor.janoslib.logger.Logger;
import com.dallelor.janoslib.system.Application;

import java.util.Json;

public class TaskConfiguration {
    public final static Logger LOG = FileLog.getHalfBackupLog(
            new LogOptions(Application.getAppName() + "_tasks.log"));

    private final WorkspaceFile _workspaceConfigurationFile;
    private final TaskCollection _taskCollection = new TaskCollection();

    public TaskConfiguration(WorkspaceFile workspaceConfigurationFile) {
        _workspaceConfigurationFile = workspaceConfigurationFile;
    }

    public WorkspaceFile getWorkspaceConfigurationFile() {
        return _workspaceConfigurationFile;
    }

    public TaskCollection getTaskCollection() {
        return _taskCollection;
    }

    public void loadConfiguration(Json[] taskListJsonArray) {
        // Old tasks are removed first, so reloading the same workspace leaves no stale entries.
        _taskCollection.removeTasksForWorkspace(_workspaceConfigurationFile.getName());
        for (Json taskJson : taskListJsonArray) {
            Task task = new Task(this, _workspaceConfigurationFile);
            // load reports its own errors without throwing, so a task that failed to load is still
            // stored.
            task.load(taskJson);
            _taskCollection.put(task);
        }
    }
}
