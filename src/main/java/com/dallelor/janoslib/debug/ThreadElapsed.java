package com.dallelor.janoslib.debug;

import java.util.Hashtable;

/**
 * This is a helper class to log the elapsed run time of a thread.
 */
public class ThreadElapsed
{
    /**
     * Both tables are keyed by Thread, and each thread only reads and writes its own entries.
     * Hashtable synchronizes the individual calls.
     */
    private static final Hashtable<Thread, Long> THREADS_START_HASHTABLE;
    private static final Hashtable<Thread, Long> THREADS_LAST_LOG_HASHTABLE;
    static
    {
        THREADS_START_HASHTABLE = new Hashtable<Thread, Long>();
        THREADS_LAST_LOG_HASHTABLE = new Hashtable<Thread, Long>();
    }
    
    /**
     * Sets the start time for this thread.
     */
    public static void setStartTime()
    {
        Thread thread = Thread.currentThread();
        long now = System.currentTimeMillis();
        
        THREADS_START_HASHTABLE.put(thread, now);
        THREADS_LAST_LOG_HASHTABLE.put(thread, now);
    }
    
    /**
     * Gets the elapsed time for this thread.
     */
    public static String getElapsed()
    {
        Thread thread = Thread.currentThread();
        long now = System.currentTimeMillis();
        
        // The first call on a thread starts its timing, so that call reports about zero elapsed.
        if (!THREADS_START_HASHTABLE.containsKey(thread))
        {
            setStartTime();
        }
        
        long elapsedSinceStart = now - THREADS_START_HASHTABLE.get(thread);
        long elapsedSinceLastLog = now - THREADS_LAST_LOG_HASHTABLE.get(thread);
        
        String s = String.format("%s, %d, ", thread.getName(), elapsedSinceStart); //$NON-NLS-1$
        
        // Each call resets the last-log time for the next call on this thread.
        THREADS_LAST_LOG_HASHTABLE.put(thread, now);
        
        return s;
    }
}
