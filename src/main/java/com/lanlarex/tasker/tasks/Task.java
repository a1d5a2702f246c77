/*
 * Loads one task definition from JSON and runs it. load reads the name and enabled flag and builds
 * the root action through ActionFactory; on failure it logs the error and posts it as a message
 * instead of throwing, which leaves the root action null. execute registers a TaskRuntime with
 * RunningTaskCollection for the length of the run. It posts status messages before and after the
 * run and maps the outcome to a TaskResult.
 */
package com.lanlarex.tasker.tasks;

import com.lanlarex.janoslib.messagepump.MessagePumpEngine;
import com.lanlarex.tasker.tasks.actions.Action;
import com.lanlarex.tasker.tasks.actions.ActionFactory;
import com.lanlarex.tasker.web.messages.ErrorMessage;
import com.lanlarex.tasker.web.messages.StatusUpdateMessage;
import com.lanlarex.tasker.workspaces.WorkspaceFile;

import java.util.ArrayList;
import java.util.Json;

/**
 * Task object, loads and runs a task
 */
public class Task {
    public String Name;
    public String FullName;
    private final TaskConfiguration _taskConfiguration;
    private final WorkspaceFile _workspace;
    private boolean _enabled;
    private Action _baseAction;
    /**
     * Filled through addDeviceActionJson. getDeviceActionJsonList hands out this same list, so
     * callers can change it.
     */
    private ArrayList<Json> _deviceActionsJson = new ArrayList<>();

    public Task(TaskConfiguration taskConfiguration, WorkspaceFile workspace) {
        _taskConfiguration = taskConfiguration;
        _workspace = workspace;
    }

    public TaskConfiguration getTaskConfiguration() {
        return _taskConfiguration;
    }

    public Action getBaseAction() {
        return _baseAction;
    }

    public void load(Json taskJson) {
        try {
            Name = taskJson.getString("Name");
            // Qualifies the name with the workspace configuration file name: file "Lights" and
            // task "Dim" give "Lights::Dim".
            FullName = String.format("%s::%s", _taskConfiguration.getWorkspaceConfigurationFile().getName(), Name);
            TaskConfiguration.LOG.info(String.format("loading task \"%s\"", FullName));
            // A disabled task is still fully loaded; only execute skips it.
            _enabled = taskJson.getBoolean("Enabled");
            if (!_enabled) {
                TaskConfiguration.LOG.info(FullName + " is not enabled");
            }
            /** load base, first, action for the task */
            Json baseActionJson = (Json) taskJson.get("Action");
            _baseAction = ActionFactory.getActionClass(this, baseActionJson);
        } catch (Throwable ex) {
            // Errors are reported but not rethrown, so the caller keeps a Task whose base action
            // may be null. execute then fails with "Base action is null".
            Throwable throwable = new Exception("unable to load " + Name).initCause(ex);
            TaskConfiguration.LOG.error(throwable);
            ErrorMessage message = new ErrorMessage(throwable);
            MessagePumpEngine.postMessage(message.build());
        }

    }

    public WorkspaceFile getWorkspace() {
        return _workspace;
    }

    public String getParentWorkspaceName() {
        return _workspace.getName();
    }

    public void addDeviceActionJson(Json deviceActionJson) {
        _deviceActionsJson.add(deviceActionJson);
    }

    public ArrayList<Json> getDeviceActionJsonList() {
        return _deviceActionsJson;
    }

    public void cleanup() {
    }

    /** returns: "Success","Cancelled","Failed" */
    public TaskResult execute(String callingObjectName) throws Throwable {
        // Runs with a fresh Scope, because the two-argument overload creates one when given null.
        return execute(callingObjectName, null);
    }

    /** returns: "Success","Cancelled","Failed" */
    public TaskResult execute(String callingObjectName, Scope scope) throws Throwable {
        long startTime = System.currentTimeMillis();
        TaskResult result = TaskResult.SUCCESS;
        // A disabled task posts no messages and reports SUCCESS.
        if (_enabled) {
            StatusUpdateMessage message = new StatusUpdateMessage(
                    String.format(callingObjectName + " is Executing %s", this.Name));
            MessagePumpEngine.postMessage(message.build());
            if (null == scope) {
                // Passing a scope lets a caller share variables with the task. With null the task
                // gets an isolated scope, though "$$" names still reach the global scope.
                scope = new Scope();
            }
            TaskRuntime taskRuntime = new TaskRuntime(this, scope);
            // Stores the caller name so actions can read it as "task.caller".
            taskRuntime.Scope.setVariable("task.caller", callingObjectName);
            RunningTaskCollection.registerTask(taskRuntime);
            try {
                if (null == _baseAction) {
                    throw new RuntimeException(String.format("Base action is null for %s", FullName));
                }

                TaskConfiguration.LOG.info(String.format("execute %s", FullName));

                _baseAction.execute(taskRuntime);
                long elapsed = System.currentTimeMillis() - startTime;
                // For example, 1534 ms elapsed logs "1.53 secs".
                TaskConfiguration.LOG.info(String.format("%s executed in %.2f secs", FullName, elapsed / 1000.0));
            } catch (Throwable ex) {
                // Cancellation is detected by the runtime flag, not by the exception type.
                // executeActions throws a plain RuntimeException once the flag is set; that
                // exception lands here, is recorded as CANCELLED and is swallowed.
                if (!taskRuntime.Cancelled) {
                    result = TaskResult.FAILED;
                    // Posted here, as the rethrow skips the status below.
                    MessagePumpEngine.postMessage(new StatusUpdateMessage(String.format("%s failed", this.Name)).build());
                    throw new Exception(
                            String.format("error executing task \"%s\" in workspace \"%s\"", this.Name, this._taskConfiguration.getWorkspaceConfigurationFile().getName()))
                            .initCause(ex);
                } else {
                    result = TaskResult.CANCELLED;
                }
            } finally {
                // Runs on every path, including the rethrow, so a failed task does not stay
                // registered.
                RunningTaskCollection.unregisterTask(taskRuntime);
            }
            // message still holds the "Executing" message until a branch replaces it. Only SUCCESS
            // and CANCELLED reach this point, since the failure path rethrows.
            if (TaskResult.SUCCESS == result) {
                message = new StatusUpdateMessage(String.format("%s finished", this.Name));
            } else if (TaskResult.FAILED == result) {
                message = new StatusUpdateMessage(String.format("%s failed", this.Name));
            } else if (TaskResult.CANCELLED == result) {
                message = new StatusUpdateMessage(String.format("%s was cancelled", this.Name));
            }
            MessagePumpEngine.postMessage(message.build());
        }
        return result;
    }
}
