/*
 * Base class for the steps of a task, each built from a JSON object whose "Params" member holds
 * the step's settings. Subclasses implement execute and read their settings through the helpers
 * here. getActions builds nested child actions through ActionFactory, and executeActions runs them
 * in order while honouring cancellation. The get*Param methods resolve a param either as a literal
 * or as the name of a variable in the running task's scope.
 */
package com.lanlarex.tasker.tasks.actions;

import com.lanlarex.janoslib.messagepump.MessagePumpEngine;
import com.lanlarex.tasker.tasks.Task;
import com.lanlarex.tasker.tasks.TaskRuntime;
import com.lanlarex.tasker.web.messages.ErrorMessage;
import com.dallelor.janoslib.logger.AppLog;

import java.util.Json;

/**
 * Action object, creates action objects for execution
 */
public abstract class Action {
    protected final Task _parentTask;
    protected final Json _json;
    protected final Json _paramsJson;
    protected String _methodString;

    protected Action(Task parentTask, Json json) {
        _parentTask = parentTask;
        _json = json;
        // Read once here; every param helper reads from this object.
        _paramsJson = (Json) json.get("Params");
    }

    public abstract void execute(TaskRuntime taskRuntime) throws Throwable;

    public Action[] getActions(String actionsName) {
        Action[] actions;
        if (null != _paramsJson.get(actionsName)) {
            // The member must hold an array of JSON objects; each becomes one child action, in the
            // same order.
            Json[] actionsJson = (Json[]) _paramsJson.get(actionsName);
            actions = new Action[actionsJson.length];
            for (int i = 0; i < actions.length; i++) {
                Json actionJson = actionsJson[i];
                try {
                    actions[i] = ActionFactory.getActionClass(_parentTask, actionJson);
                } catch (Throwable ex) {
                    Throwable throwable = new Exception(
                            String.format("error loading action in workspace \"%s\"", _parentTask.getTaskConfiguration().getWorkspaceConfigurationFile().getName())).initCause(ex);
                    AppLog.error(throwable);
                    ErrorMessage message = new ErrorMessage(ex.getMessage());
                    MessagePumpEngine.postMessage(message.build());
                }
            }
        } else {
            // A missing member yields an empty array, for which executeActions does nothing.
            actions = new Action[0];
        }
        return actions;
    }

    protected void executeActions(Action[] actionArray, TaskRuntime taskRuntime) throws Throwable {
        for (Action action : actionArray) {
            if (taskRuntime.Cancelled) {
                // The flag is checked before each action, so cancellation takes effect between
                // steps. Task.execute sees the flag and records CANCELLED.
                throw new RuntimeException("Task cancelled");
            }
            // A slot that failed to build was reported when it was built.
            if (null != action) {
                action.execute(taskRuntime);
            }
        }
    }

    protected int getIntParam(String name, TaskRuntime taskRuntime) {
        // Integer.MIN_VALUE is returned when the param is absent or null. It is also returned when
        // a non-hex string resolves to text containing a non-digit, such as "-5" or "abc".
        int result = Integer.MIN_VALUE;
        try {
            if (_paramsJson.containsKey(name)) {
                Object value = _paramsJson.get(name);
                if (null != value) {
                    if (value instanceof String) {
                        String variableName = (String) value;
                        // Hex literals skip the scope lookup: "0x1F" gives 31 and "\x10" gives 16.
                        if (variableName.startsWith("\\x") || variableName.startsWith("0x")) {
                            value = variableName.substring(2);
                            result = Integer.parseInt(value.toString(), 16);
                        } else {
                            // A string that names a scope variable is replaced by that variable's
                            // value; otherwise the literal text is used.
                            if (null != taskRuntime && taskRuntime.Scope.contains(variableName)) {
                                value = taskRuntime.Scope.getVariable(variableName);
                            }
                            if (isNumeric(value.toString())) {
                                result = Integer.parseInt(value.toString());
                            }
                        }
                    } else {
                        // Non-string values are parsed from their text form. A value whose text
                        // has a decimal point, such as 2.5, throws and is wrapped below.
                        result = Integer.parseInt(value.toString());
                    }
                }
            }
            return result;
        } catch (Exception ex) {
            throw new RuntimeException(
                    String.format("Error getting %s parameter: %s", name, ex.getMessage()), ex);
        }
    }

    protected double getDoubleParam(String name, TaskRuntime taskRuntime) {
        // Double.MIN_VALUE is the smallest positive double, not a negative number. It is returned
        // only when the param is absent or null.
        double result = Double.MIN_VALUE;
        try {
            if (_paramsJson.containsKey(name)) {
                Object value = _paramsJson.get(name);
                if (null != value) {
                    if (value instanceof String) {
                        String variableName = (String) value;
                        if (null != taskRuntime && taskRuntime.Scope.contains(variableName)) {
                            value = taskRuntime.Scope.getVariable(variableName);
                        }
                        // Unlike getIntParam, there is no digit check here: text that is not a
                        // number throws and is wrapped below.
                        result = Double.valueOf(value.toString());
                    } else {
                        result = Double.valueOf(value.toString());
                    }
                }
            }
            return result;
        } catch (Exception ex) {
            throw new RuntimeException(
                    String.format("Error getting %s parameter: %s", name, ex.getMessage()), ex);
        }
    }

    protected String getStringParam(String name, TaskRuntime taskRuntime) {
        try {
            // Stays null when the param is absent. A present null value becomes the text "null".
            String result = null;
            if (_paramsJson.containsKey(name)) {
                Object value = _paramsJson.get(name);
                // The value must be a string or null; any other type fails this cast and is
                // rethrown as a RuntimeException.
                String variableName = (String) value;
                if (null != taskRuntime && taskRuntime.Scope.contains(variableName)) {
                    value = taskRuntime.Scope.getVariable(variableName);
                }
                result = String.valueOf(value);
            }
            return result;
        } catch (Exception ex) {
            throw new RuntimeException(
                    String.format("Error getting %s parameter: %s", name, ex.getMessage()));
        }
    }

    private static boolean isNumeric(String s) {
        boolean isNumeric = true;
        for (int j = 0; isNumeric && j < s.length(); j++) {
            // Signs and decimal points fail the test. An empty string returns true because the
            // loop never runs, and parseInt then throws on it.
            isNumeric &= Character.isDigit(s.charAt(j));
        }
        return isNumeric;
    }
}
