/*
 * Builds the Reset named by the JSON's Type string; three of the four types get the whole JSON for
 * their own settings, while NullReset needs none.
 */
package com.lanlarex.tasker.triggers.resettypes;

import com.lanlarex.tasker.triggers.Reset;

import java.util.Json;

public class ResetFactory {

	/**
	 * Type names are matched case-sensitively. Any other value throws.
	 */
	public static Reset getReset(Json resetJson) throws Exception {
		String resetType = resetJson.getString("Type");

		// If getString returns null, this switch throws NullPointerException itself rather than
		// reaching the unknown-type Exception.
		switch (resetType) {
		case "DiscreteSignalReset": return new DiscreteSignalReset(resetJson);
		case "ContinuousSignalReset": return new ContinuousSignalReset(resetJson);
		case "DelayedReset": return new DelayedReset(resetJson);
		case "NullReset": return new NullReset();
		default: throw new Exception(String.format("Unknown Reset type: %s", resetType));
		}
	}
}
