package com.lanlarex.tasker;

import java.io.File;

/**
 * Names the watched path that changed, as the File it was added with.
 */
public class FileModifiedEvent
{
    private final File _file;

    public FileModifiedEvent(File file)
    {
        _file = file;
    }

    public File getFile()
    {
        return _file;
    }
}
