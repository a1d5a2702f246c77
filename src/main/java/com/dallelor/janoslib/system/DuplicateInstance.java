package com.dallelor.janoslib.system;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.channels.FileChannel;
import java.nio.channels.FileLock;
import java.nio.file.StandardOpenOption;

/**
 * Keeps a second instance of the application from running in the same working directory.
 */
public class DuplicateInstance {

    private static FileLock _lock;

    /**
     * Locks "<app name>.lock" in the working directory for the life of the process. When another
     * process holds that lock this one prints why and exits with status 1.
     */
    public static synchronized void exitOnDuplicateInstance() {
        File lockFile = new File(Application.getAppName() + ".lock");
        try {
            FileChannel channel = FileChannel.open(lockFile.toPath(), StandardOpenOption.CREATE, StandardOpenOption.WRITE);
            _lock = channel.tryLock();
        } catch (IOException ex) {
            throw new UncheckedIOException("unable to lock " + lockFile.getAbsolutePath(), ex);
        }
        if (null == _lock) {
            System.err.println(String.format("%s is already running here (%s is locked), exiting", Application.getAppName(), lockFile.getAbsolutePath()));
            System.exit(1);
        }
    }
}
