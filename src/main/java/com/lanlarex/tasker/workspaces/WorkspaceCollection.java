/*
 * A static table of the loaded workspaces keyed by their file's path, shared by every caller.
 * Putting a workspace whose path is already held replaces the old entry, and remove drops whatever
 * entry is stored under that path.
 */
package com.lanlarex.tasker.workspaces;

import java.util.Hashtable;

/**
 * The loaded workspaces, keyed by the path of their file.
 */
public class WorkspaceCollection
{
    private static final Hashtable<String, WorkspaceFile> COLLECTION = new Hashtable<>();

    public static WorkspaceFile get(String path)
    {
        return COLLECTION.get(path);
    }

    public static boolean containsKey(String path)
    {
        return COLLECTION.containsKey(path);
    }

    public static void put(WorkspaceFile workspaceFile)
    {
        // Two WorkspaceFile objects for the same path share one key, so the later put wins.
        COLLECTION.put(workspaceFile.getFile().getPath(), workspaceFile);
    }

    public static void remove(WorkspaceFile workspaceFile)
    {
        COLLECTION.remove(workspaceFile.getFile().getPath());
    }
}
