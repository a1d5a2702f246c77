package com.lanlarex.tasker;

/**
 * Something a workspace starts or registers while loading, and undoes when it is stopped.
 */
public interface Unloadable
{
    void unload();
}
