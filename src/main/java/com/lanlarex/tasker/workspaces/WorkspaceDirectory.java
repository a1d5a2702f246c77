/*
 * Watches a directory of workspace JSON files and keeps the shared WorkspaceCollection in step
 * with it. The constructor registers this listener with FileSystemMonitor and runs a first scan
 * flagged as on-boot. Later directory events rescan for files not yet loaded. File-change events
 * reload the matching WorkspaceFile, and removal events stop it and drop it from both the
 * collection and the monitor. Each successfully loaded file is also added to the monitor, which is
 * how per-file modify and remove events reach this listener, and scans are serialized by locking
 * the directory File object.
 */
package com.lanlarex.tasker.workspaces;

import com.lanlarex.tasker.FileModifiedEvent;
import com.lanlarex.tasker.FileModifiedListener;
import com.lanlarex.tasker.FileSystemMonitor;
import com.dallelor.janoslib.logger.AppLog;
import com.dallelor.janoslib.text.QuickDateFormat;

import java.io.File;

public class WorkspaceDirectory implements FileModifiedListener
{
    private final File _workspacesDirectory;
    
    public WorkspaceDirectory(File workspacesDirectory)
    {
        _workspacesDirectory = workspacesDirectory;
        
        monitorWorkspaceDirectory();
        // Passing true marks every workspace found in this first scan as loaded on boot; every
        // later scan passes false.
        loadNewWorkspaceFiles(true);
    }
    
    private void monitorWorkspaceDirectory()
    {
        AppLog.info("monitor workspace directory");
        FileSystemMonitor.addPath(_workspacesDirectory, this);
    }
    
    @Override
    public void directoryModified(FileModifiedEvent fileModifiedEvent)
    {
        File file = fileModifiedEvent.getFile();
        WorkspaceFile.LOG.info("directory " + file.getPath() + " has been modified at "
                        + QuickDateFormat.getDefault().format(file.lastModified()));
        // Only files absent from WorkspaceCollection get loaded here; changes to files already
        // present are handled by fileModified.
        loadNewWorkspaceFiles(false);
    }
    
    @Override
    public void fileModified(FileModifiedEvent fileModifiedEvent)
    {
        File file = fileModifiedEvent.getFile();
        WorkspaceFile.LOG.info("file " + file.getPath() + " has been modified at "
                        + QuickDateFormat.getDefault().format(file.lastModified()));
        
        WorkspaceFile workspaceFile = WorkspaceCollection.get(file.getPath());
        // Events for paths not in the collection, such as a file that failed to load, are ignored.
        if (null != workspaceFile)
        {
            workspaceFile.reload();
        }
    }
    
    @Override
    public void fileRemoved(FileModifiedEvent fileModifiedEvent)
    {
        File file = fileModifiedEvent.getFile();
        WorkspaceFile.LOG.info(file.getPath() + " has been removed");
        
        WorkspaceFile workspaceFile = WorkspaceCollection.get(file.getPath());
        if (null != workspaceFile)
        {
            // Stopping first undoes what the workspace registered before it is forgotten; removing
            // its monitor path then ends further events for it.
            workspaceFile.stop();
            WorkspaceCollection.remove(workspaceFile);
            FileSystemMonitor.removePath(workspaceFile.getFile());
        }
    }
    
    private void loadNewWorkspaceFiles(boolean initialCheck)
    {
        //Synchronized block, due to routines being called from the directory listeners
        synchronized(_workspacesDirectory)
        {
            System.out.println("load workspace files");
            
            // Check for new workspaces in the directory
            String[] workspaceFileStrings = _workspacesDirectory.list();
            for (String workspaceFilename : workspaceFileStrings)
            {
                // Only load .json files
                if (workspaceFilename.endsWith(".json"))
                {
                    // Check to see if the file should be ignored
                    if(workspaceFilename.startsWith("#"))
                    {
                        AppLog.printf("the %s workspace is disabled", workspaceFilename);
                        continue;
                    }
                    
                    //Don't load a file we already have
                    String fullPathName = new File(_workspacesDirectory, workspaceFilename).getPath();
                    File file = new File(fullPathName);
                    // The key is the directory joined with the file name, so a file already loaded
                    // by an earlier scan is skipped and not loaded twice.
                    if (!WorkspaceCollection.containsKey(fullPathName))
                    {
                        // If the file isn't valid, go to the next file
                        AppLog.printf("Loading new workspace: %s", fullPathName);
                        WorkspaceFile workspaceFile = new WorkspaceFile(file);
                        workspaceFile.setOnBoot(initialCheck); //False by default, only TRUE on first check on boot
                        // A failed load leaves the file out of the collection and unmonitored, so
                        // the next directory event tries it again.
                        if(workspaceFile.load())
                        {
                            WorkspaceCollection.put(workspaceFile);
                            FileSystemMonitor.addPath(workspaceFile.getFile(), this);
                        }
                    }
                }
            }
        }
    }
}
