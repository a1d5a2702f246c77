package com.lanlarex.tasker.tasks;

import java.util.Enumeration;
import java.util.Hashtable;

/**
 * Tasks by name in lower case, so lookups ignore case. A later task with the same name replaces
 * the earlier one.
 */
public class TaskCollection {
    /**
     * GLOBAL is updated automatically for all TaskCollection instances with that instance's
     * updates. _collection is local
     */
    public static final TaskCollection GLOBAL = new TaskCollection();

    private final Hashtable<String, Task> _collection = new Hashtable<>();

    public void put(Task task) {
        // GLOBAL changes only through other instances.
        if (this == GLOBAL) {
            return;
        }

        String lowerCaseTaskName = task.Name.toLowerCase();
        synchronized (GLOBAL._collection) {
            _collection.put(lowerCaseTaskName, task);
            GLOBAL._collection.put(lowerCaseTaskName, task);
        }
    }

    /**
     * Removes the tasks of the named workspace from this collection and from GLOBAL. A task of
     * the same name from another workspace stays.
     */
    public void removeTasksForWorkspace(String workspaceName) {
        synchronized (GLOBAL._collection) {
            removeTasksForWorkspace(_collection, workspaceName);
            removeTasksForWorkspace(GLOBAL._collection, workspaceName);
        }
    }

    private static void removeTasksForWorkspace(Hashtable<String, Task> collection, String workspaceName) {
        Enumeration<String> e = collection.keys();
        while (e.hasMoreElements()) {
            String taskName = e.nextElement();
            if (collection.get(taskName).getParentWorkspaceName().equals(workspaceName)) {
                collection.remove(taskName);
            }
        }
    }

    /**
     * Returns a shallow copy, so callers can iterate while workspaces load.
     */
    public Hashtable<String, Task> getTasks() {
        synchronized (GLOBAL._collection) {
            return (Hashtable<String, Task>) _collection.clone();
        }
    }

    public Task getByTaskName(String taskName) {
        synchronized (GLOBAL._collection) {
            return _collection.get(taskName.toLowerCase());
        }
    }
}
