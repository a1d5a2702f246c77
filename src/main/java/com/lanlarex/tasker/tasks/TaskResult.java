package com.lanlarex.tasker.tasks;

/**
 * How one run of a task ended.
 */
public enum TaskResult {
    SUCCESS,
    CANCELLED,
    FAILED
}
