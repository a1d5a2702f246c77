package com.lanlarex.scripting.exceptions;

/**
 * Thrown by a read when the module it needs is not present on the unit.
 */
public class DeviceNotPresentException extends RuntimeException {
	public DeviceNotPresentException(String message) {
		super(message);
	}
}
