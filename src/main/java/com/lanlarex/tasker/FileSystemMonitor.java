package com.lanlarex.tasker;

import com.dallelor.janoslib.logger.AppLog;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.Objects;

/**
 * Polls the watched files and directories about once a second on one daemon thread. A watched
 * directory whose contents change is reported as directoryModified, a watched file that appears or
 * changes as fileModified, and a watched path that disappears as fileRemoved.
 */
public class FileSystemMonitor implements Runnable
{
    private static final Hashtable<String, Watch> WATCHES = new Hashtable<>();
    private static Thread _thread;

    private static class Watch
    {
        final File _file;
        final FileModifiedListener _listener;
        String _state;

        Watch(File file, FileModifiedListener listener)
        {
            _file = file;
            _listener = listener;
            _state = getState(file);
        }
    }

    public static synchronized void start()
    {
        if (null == _thread)
        {
            _thread = new Thread(new FileSystemMonitor());
            _thread.setDaemon(true);
            _thread.setName(FileSystemMonitor.class.getName());
            _thread.start();
        }
    }

    public static void addPath(File file, FileModifiedListener listener)
    {
        WATCHES.put(file.getPath(), new Watch(file, listener));
    }

    public static void removePath(File file)
    {
        WATCHES.remove(file.getPath());
    }

    /**
     * null when the path is absent; otherwise its time and length, and for a directory its
     * sorted listing.
     */
    private static String getState(File file)
    {
        if (!file.exists())
        {
            return null;
        }
        String state = String.format("%d:%d", file.lastModified(), file.length());
        if (file.isDirectory())
        {
            String[] names = file.list();
            if (null != names)
            {
                Arrays.sort(names);
                state += ":" + String.join("/", names);
            }
        }
        return state;
    }

    @Override
    public void run()
    {
        while (true)
        {
            try
            {
                Thread.sleep(1000);
                for (Watch watch : new ArrayList<>(WATCHES.values()))
                {
                    checkWatch(watch);
                }
            }
            catch (InterruptedException ex)
            {
                break;
            }
            catch (Throwable ex)
            {
                AppLog.error("error monitoring the file system", ex);
            }
        }
    }

    private void checkWatch(Watch watch)
    {
        // A path removed by an earlier listener of this pass is skipped.
        if (WATCHES.get(watch._file.getPath()) != watch)
        {
            return;
        }
        String state = getState(watch._file);
        if (Objects.equals(state, watch._state))
        {
            return;
        }
        FileModifiedEvent event = new FileModifiedEvent(watch._file);
        try
        {
            if (null == state)
            {
                watch._listener.fileRemoved(event);
            }
            else if (watch._file.isDirectory())
            {
                watch._listener.directoryModified(event);
            }
            else
            {
                watch._listener.fileModified(event);
            }
        }
        catch (Throwable ex)
        {
            AppLog.error("error handling a change of " + watch._file.getPath(), ex);
        }
        // Read again after the listener has run, so a change the listener made itself (a
        // workspace rewriting its file) is not reported back to it.
        watch._state = getState(watch._file);
    }
}
