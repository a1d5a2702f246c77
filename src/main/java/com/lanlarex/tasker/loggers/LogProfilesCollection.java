package com.lanlarex.tasker.loggers;

import java.util.Hashtable;

/**
 * Log profiles keyed by name. A later profile with the same name replaces the earlier one.
 */
public class LogProfilesCollection {

	private final Hashtable<String, LogProfile> _collection = new Hashtable<>();

	public void clear() {
		_collection.clear();
	}

	public void put(String name, LogProfile logProfile) {
		_collection.put(name, logProfile);
	}

}
