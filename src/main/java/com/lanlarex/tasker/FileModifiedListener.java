package com.lanlarex.tasker;

/**
 * Told by FileSystemMonitor about the paths it was added for.
 */
public interface FileModifiedListener
{
    void directoryModified(FileModifiedEvent fileModifiedEvent);

    void fileModified(FileModifiedEvent fileModifiedEvent);

    void fileRemoved(FileModifiedEvent fileModifiedEvent);
}
