package com.lanlarex.tasker;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * The Unloadable items of one workspace, iterated in the order they were added.
 */
public class UnloadableCollection implements Iterable<Unloadable>
{
    private final ArrayList<Unloadable> _collection = new ArrayList<>();

    public synchronized void add(Unloadable unloadable)
    {
        _collection.add(unloadable);
    }

    public synchronized void clear()
    {
        _collection.clear();
    }

    @Override
    public synchronized Iterator<Unloadable> iterator()
    {
        // Iterates a copy, so an item may be added while the collection is walked.
        return new ArrayList<>(_collection).iterator();
    }
}
