package com.lanlarex.tasker.tasks;

import java.util.ArrayList;

/**
 * The runs in progress, so that a task can be cancelled by name.
 */
public class RunningTaskCollection {
    private static final ArrayList<TaskRuntime> _runningTasks = new ArrayList<>();

    public static void registerTask(TaskRuntime taskRuntime) {
        synchronized (_runningTasks) {
            _runningTasks.add(taskRuntime);
        }
    }

    /**
     * Called by the thread of the run when it ends. An interrupt left over from a cancel is
     * cleared, so it cannot reach whatever that thread does next.
     */
    public static void unregisterTask(TaskRuntime taskRuntime) {
        synchronized (_runningTasks) {
            _runningTasks.remove(taskRuntime);
            if (taskRuntime.Cancelled && Thread.currentThread() == taskRuntime.getThread()) {
                Thread.interrupted();
            }
        }
    }

    /**
     * Cancels every run of the named task (name ignoring case) and interrupts its thread, so a
     * waiting action returns at once.
     */
    public static void killTask(String name) {
        synchronized (_runningTasks) {
            for (TaskRuntime taskRuntime : _runningTasks) {
                if (taskRuntime.getTask().Name.equalsIgnoreCase(name)) {
                    TaskConfiguration.LOG.info(String.format("cancelling %s", taskRuntime.getTask().FullName));
                    taskRuntime.Cancelled = true;
                    taskRuntime.getThread().interrupt();
                }
            }
        }
    }
}
