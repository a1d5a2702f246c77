package com.lanlarex.scripting.exceptions;

/**
 * Thrown when a script cannot be parsed.
 */
public class ScriptParserException extends Exception {
	public ScriptParserException(String message) {
		super(message);
	}

	public ScriptParserException(String message, Throwable cause) {
		super(message, cause);
	}
}
