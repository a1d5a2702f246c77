/*
 * Builds a parser error that names the expected text and the token actually found, with that
 * token's line and column.
 */
package com.lanlarex.scripting.exceptions;

import com.dallelor.janoslib.lexer.Token;

public class UnexpectedTokenException extends ScriptParserException {
	public UnexpectedTokenException(String expected, Token foundToken) {
		super(String.format("expected %s at %d:%d but found %s", expected, foundToken.lineNo, foundToken.colPos, foundToken.toString()));
	}
}
