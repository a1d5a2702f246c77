/*
 * Builds a parser error that quotes an unrecognized token's text with its line and column.
 */
package com.lanlarex.scripting.exceptions;

import com.dallelor.janoslib.lexer.Token;

public class UnknownTokenException extends ScriptParserException {
	public UnknownTokenException(Token foundToken) {
		super(String.format("unknown token '%s' found at %d:%d", foundToken.content, foundToken.lineNo, foundToken.colPos));
	}
}
