/*
 * Stores signal profiles keyed by lower-cased name, so lookups ignore case. Every put and clear is
 * mirrored into the shared GLOBAL instance. GLOBAL ignores put and clear on itself, so it changes
 * only through other instances and holds the union of their profiles.
 */
package com.lanlarex.tasker.signals;

import java.util.Enumeration;
import java.util.Hashtable;

public class SignalProfilesCollection
{
	/**
	 * GLOBAL is updated automatically for all SignalProfilesCollection instances
	 * with that instance's updates.  _collection is local
	 */
	public static final SignalProfilesCollection GLOBAL = new SignalProfilesCollection();

	private final Hashtable<String, SignalProfile> _collection = new Hashtable<>();

	public SignalProfilesCollection()
	{
	}

	public void clear()
	{
		if(this == GLOBAL)
		{
			return;
		}

		// Each name this instance holds is removed from GLOBAL as well, even if another instance
		// put that name there.
		Enumeration<String> e = _collection.keys();
		while(e.hasMoreElements())
		{
			String signalProfileName = e.nextElement();
			_collection.remove(signalProfileName);
			GLOBAL._collection.remove(signalProfileName);
		}
	}

	public void put(SignalProfile signalProfile)
	{
		if(this == GLOBAL)
		{
			return;
		}

		String lowerCaseSignalProfileName = signalProfile.Name.toLowerCase();
		// The GLOBAL write happens under this instance's lock, not GLOBAL's.
		synchronized(_collection)
		{
			_collection.put(lowerCaseSignalProfileName, signalProfile);
			GLOBAL._collection.put(lowerCaseSignalProfileName, signalProfile);
		}
	}

	public Hashtable<String, SignalProfile> getSignalProfiles()
	{
		// The clone is shallow: callers may change the returned table freely, but the profile
		// objects are shared.
		return (Hashtable<String, SignalProfile>)_collection.clone();
	}

	public boolean containsSignalProfileName(String signalProfileName)
	{
		synchronized(_collection)
		{
			return _collection.containsKey(signalProfileName.toLowerCase());
		}
	}

	public SignalProfile getByName(String signalProfileName)
	{
		System.out.println("is "  + signalProfileName + " in _collection[" + _collection.size() + "]");
		synchronized(_collection)
		{
			return _collection.get(signalProfileName.toLowerCase());
		}
	}
}
