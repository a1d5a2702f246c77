package com.lanlarex.tasker.tasks;

/**
 * One run of a task: its scope, its cancel flag and the thread running it.
 */
public class TaskRuntime {
    public Scope Scope;
    public volatile boolean Cancelled = false;
    private final Task _task;
    // The runtime is made by Task.execute on the thread that runs the task.
    private final Thread _thread = Thread.currentThread();

    public TaskRuntime(Task task, Scope scope) {
        _task = task;
        Scope = scope;
    }

    public Task getTask() {
        return _task;
    }

    public Thread getThread() {
        return _thread;
    }
}
