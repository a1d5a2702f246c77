/*
 * A static table of trigger profiles shared by every caller; put with a name already held replaces
 * that profile, and clear drops every entry.
 */
package com.lanlarex.tasker.triggers;

import java.util.Hashtable;

/**
 * The trigger profiles loaded last, keyed by name.
 */
public class TriggerProfilesCollection
{

    private static final Hashtable<String, TriggerProfile> COLLECTION = new Hashtable<>();

    public static void clear()
    {
        COLLECTION.clear();
    }

    public static void put(String name, TriggerProfile triggerProfile)
    {
        COLLECTION.put(name, triggerProfile);
    }
}
